/*
 * Shows the goal scorers for the tournament and season fixed in WorldCupActivity, or a placeholder
 * view when there are none. onCreateView builds the list and adapter around goalScorerDatas, adds
 * the list to the activity's pull-to-refresh attacher and calls refreshView. refreshView cancels
 * pending tagged requests and asks getListFromServer to fill goalScorerDatas. onLoadFinish then
 * chooses which of the two views to show and ends the refresh.
 */
package com.ralnetia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnetia.android.R;
import com.ralnetia.android.activity.WorldCupActivity;
import com.ralnetia.android.adapters.GoalScorersAdapter;
import com.ralnetia.android.data.GoalScorerData;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;

import java.util.ArrayList;

public class WorldScorersFragment extends AbstractServerFragment {
    private String REQUEST_TAG;
    private ListView listView;
    private GoalScorersAdapter goalScorersAdapter;
    private Activity activity;
    private View noGoalScorersView;
    //pull to refresh
    private SofaPullToRefresh mPullToRefreshAttacher;
    /**
     * Shared by the adapter and the request, so both work on the same list instance.
     */
    private ArrayList<GoalScorerData> goalScorerDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.world_cup_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        noGoalScorersView = view.findViewById(R.id.no_goal_scorers);
        // The placeholder starts hidden and is shown only after a finished load leaves the list
        // empty.
        noGoalScorersView.setVisibility(View.GONE);

        activity = getActivity();
        REQUEST_TAG = "WORLD_CUP_GOALSCORERS";

        goalScorerDatas = new ArrayList<>();
        goalScorersAdapter = new GoalScorersAdapter(activity, goalScorerDatas, true);
        listView.setAdapter(goalScorersAdapter);
        if(mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((WorldCupActivity)activity).getPullToRefresh();
        //set if this listview is pullable to refresh
        mPullToRefreshAttacher.addRefreshView(listView, this);

        refreshView();
        return view;
    }

    @Override
    protected void onLoadFinish(Object object) {
        // Both branches set both views, so a non-empty load after an empty one brings the list
        // back.
        if(goalScorerDatas.isEmpty()){
            listView.setVisibility(View.GONE);
            noGoalScorersView.setVisibility(View.VISIBLE);
        }else{
            noGoalScorersView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            goalScorersAdapter.notifyDataSetChanged();
        }
        mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void refreshView() {
        // Cancels any request still pending under this tag before a new one starts.
        getRequestQueue().cancelAll(REQUEST_TAG);
        mPullToRefreshAttacher.resetCounter();
        mPullToRefreshAttacher.startRefresh();

        // A single request covers the whole tournament, keyed by UNIQUE_TOURNAMENT_ID, unlike the
        // per-group requests for matches and standings.
        String scorerUrl = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.GOAL_SCORERS, "id", String.valueOf(WorldCupActivity.UNIQUE_TOURNAMENT_ID), "seasonid", String.valueOf(WorldCupActivity.SEASON_ID));

        // No date filter argument is passed here, unlike the per-group calls in the other World
        // Cup fragments.
        getListFromServer(scorerUrl, goalScorerDatas, REQUEST_TAG);
    }

    @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }
}
