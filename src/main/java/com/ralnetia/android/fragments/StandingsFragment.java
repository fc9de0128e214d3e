/*
 * Shows a league table followed by a goal-scorer list for the current event's tournament in a
 * single ListView. It does this by chaining a StandingsAdapter and a GoalScorersAdapter inside one
 * MainListAdapter. onCreateView builds both backing lists and adapters and registers the list with
 * the pull-to-refresh helper. refreshView then starts two requests under separate tags,
 * onLoadFinish redraws and stops the refresh indicator, and onStop cancels both tags. refreshView
 * depends on the event and tournamentId that onCreateView sets, so it must run after it.
 */
package com.ralnetia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnetia.android.R;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.adapters.GoalScorersAdapter;
import com.ralnetia.android.adapters.MainListAdapter;
import com.ralnetia.android.adapters.StandingsAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.GoalScorerData;
import com.ralnetia.android.data.StandingsRow;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;

import java.util.ArrayList;

public class StandingsFragment extends AbstractServerFragment {



    /**
     * Both tags end with the event id, so onStop cancels only the requests made for this event.
     */
    private String REQUEST_TAG, SECOND_REQUEST_TAG;

    private ListView standingsList;


    private MainListAdapter mainListAdapter;

    private GoalScorersAdapter mGoalScorersAdapter;
    private StandingsAdapter mStandingsAdapter;
    private Event event;
    /**
     * The same list instance is given to the StandingsAdapter and to getListFromServer in
     * refreshView. Replacing it with a new list would break that link.
     */
    private ArrayList<StandingsRow> list;

    private ArrayList<GoalScorerData> scorerList;


    private int tournamentId;
    private SofaPullToRefresh mPullToRefreshAttacher;

    public StandingsFragment(SofaPullToRefresh mPullToRefreshAttacher) {
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }

    public StandingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sofa_list_view, container, false);
        list = new ArrayList<>();
        scorerList = new ArrayList<>();
        event = ((DetailsActivity) getActivity()).getEvent();
        REQUEST_TAG = "STANDINGS_REQUEST_TAG_" + event.getId();
        SECOND_REQUEST_TAG = "GOAL_SCORERS_REQUEST_TAG" + event.getId();
        tournamentId = event.getTournament().getTournamentId();

        mStandingsAdapter = new StandingsAdapter(getActivity(), list, event.getHomeTeam().getId(), event.getAwayTeam().getId(), event.getTournament().getSport().getName(), event.getTournament().getTournamentName(), true, true);
        mGoalScorersAdapter = new GoalScorersAdapter(getActivity(), scorerList, true);
        mainListAdapter = new MainListAdapter();
        mainListAdapter.addAdapter(mStandingsAdapter);
        mainListAdapter.addAdapter(mGoalScorersAdapter);
        standingsList = (ListView) view.findViewById(android.R.id.list);
        // The no-argument constructor leaves the helper null, so the helper is taken from the
        // hosting DetailsActivity instead.
        if(mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = ((DetailsActivity) getActivity()).getPullToRefresh();
        }
        mPullToRefreshAttacher.addRefreshView(standingsList, this);
        standingsList.setAdapter(mainListAdapter);

        return view;
    }

    @Override
    protected void onLoadFinish(Object object) {
        // Both sections share one outer adapter, so a single notification redraws the table and
        // the scorers after either request.
        mainListAdapter.notifyDataSetChanged();
        mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        getRequestQueue().cancelAll(SECOND_REQUEST_TAG);
        super.onStop();
    }

    @Override
    public void refreshView() {
        mPullToRefreshAttacher.startRefresh();
        // The standings URL uses the tournament id, while the scorers URL below uses the unique
        // tournament id. Both pass the same season id.
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.STANDINGS, "id", "" + tournamentId, "seasonid", "" + event.getTournament().getSeasonId());
        getListFromServer(url, list, REQUEST_TAG);
        String scorerUrl = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.GOAL_SCORERS, "id", "" + event.getTournament().getTournamentUniqueId(), "seasonid", "" + event.getTournament().getSeasonId());
        getListFromServer(scorerUrl, scorerList, SECOND_REQUEST_TAG);
    }

}
