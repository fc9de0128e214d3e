/*
 * Builds one combined standings table from the tournament groups listed by the hosting
 * WorldCupActivity. onCreateView connects a StandingsAdapter to worldStandings, prepares one row
 * list per group and calls refreshView. refreshView requests STANDINGS for each group's tournament
 * id and SEASON_ID, and sets counter to the number of groups. onLoadFinish counts the responses
 * down; on the last one it replaces worldStandings with every group's rows appended in turn, ends
 * the refresh and redraws. REQUEST_TAG lets refreshView and onStop cancel pending fetches.
 */
package com.ralnetia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnetia.android.R;
import com.ralnetia.android.activity.WorldCupActivity;
import com.ralnetia.android.adapters.StandingsAdapter;
import com.ralnetia.android.data.StandingsRow;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;

public class WorldStandingFragment extends AbstractServerFragment {

    private ListView listView;
    private String REQUEST_TAG;

    private ArrayList<Tournament> groups;
    private ArrayList<ArrayList<StandingsRow>> groupStandings;
    /**
     * The list the adapter was built on; refilled in place so the adapter keeps the same
     * reference.
     */
    private ArrayList<StandingsRow> worldStandings;

    private StandingsAdapter adapter;

    /**
     * Group responses still awaited in the current round.
     */
    private int counter = 0;

    private SofaPullToRefresh mPullToRefreshAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        worldStandings = new ArrayList<>();
        adapter = new StandingsAdapter(getActivity(), worldStandings, 0, 0,
                "football", "", true,true);

        REQUEST_TAG = "WORLD_CUP_STANDINGS";

        View view = inflater.inflate(R.layout.world_cup_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        // The cast means the host must be a WorldCupActivity; the attacher is kept once fetched.
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((WorldCupActivity) getActivity()).getPullToRefresh();

        // groupStandings holds one row list per group at the same index as groups. Each response
        // fills only its own slot.
        groups = ((WorldCupActivity) getActivity()).getList();
        groupStandings = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++)
            groupStandings.add(new ArrayList<StandingsRow>());


        mPullToRefreshAttacher.addRefreshView(listView, this);

        refreshView();

        return view;
    }

    @Override
    public void refreshView() {
        // Pending fetches from an earlier round are cancelled before counter is set for this one.
        getRequestQueue().cancelAll(REQUEST_TAG);
        mPullToRefreshAttacher.resetCounter();
        mPullToRefreshAttacher.startRefresh();

        // One request per group; rows are merged only after all of them report. With no groups
        // nothing is requested and the refresh ends here.
        counter = groups.size();
        for (int i = 0; i < groups.size(); i++) {
            String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.STANDINGS, "id",
                    groups.get(i).getTournamentId() + "", "seasonid", String.valueOf(WorldCupActivity.SEASON_ID));
            getListFromServer(url, groupStandings.get(i), REQUEST_TAG, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
        }
        if (groups.size() == 0) {
            mPullToRefreshAttacher.finishRefresh();
        }
    }

    @Override
    protected void onLoadFinish(Object object) {
        counter--;
        // Merged in groups order, not in the order the responses arrive, because each response
        // lands in its own groupStandings slot.
        if(counter == 0){
            // Cleared first so that a repeat refresh replaces the rows instead of appending a
            // second copy of each group.
            worldStandings.clear();
            for (int i = 0; i < groupStandings.size(); i++)
                worldStandings.addAll(groupStandings.get(i));
            mPullToRefreshAttacher.finishRefresh();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // Stops pending fetches when the fragment stops; refreshView resets counter on the next
        // round.
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }
}
