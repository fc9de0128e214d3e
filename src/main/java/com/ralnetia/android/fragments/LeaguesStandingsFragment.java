/*
 * Shows a tournament's standings tables grouped by season in an expandable list. getSeasons fills
 * groupList. onLoadFinish then builds one empty row list per season in childsList and opens the
 * first group. Each group opened triggers onGroupExpand, which starts the refresh indicator and
 * fetches that season's standings into its row list. A pull-to-refresh re-expands the open groups
 * to reload them, and onStop cancels outstanding requests by REQUEST_TAG.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.adapters.ExpendableStandingsAdapter;
import com.ralnetia.android.data.SeasonData;
import com.ralnetia.android.data.StandingsRow;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Leagues Details Screen: Standings Fragment
 */
public class LeaguesStandingsFragment extends AbstractServerFragment implements ExpandableListView.OnGroupExpandListener {

    private Tournament tournament;
    private ArrayList<SeasonData> groupList;

    private ExpandableListView listView;
    private ExpendableStandingsAdapter adapter;
    /**
     * Row lists in the same order as groupList; onGroupExpand indexes both with the same group
     * position.
     */
    private ArrayList<ArrayList<StandingsRow>> childsList;
    private String REQUEST_TAG;

    private View noStandingsView;
    private Context context;
    private String url;

    private SofaPullToRefresh mPullToRefreshAttacher;

    /*
     * Constructor
     */
    public LeaguesStandingsFragment() {
        super();
    }

    /*
     * Constructor
     */
    public LeaguesStandingsFragment(SofaPullToRefresh mPullToRefreshAttacher) {
        super();
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }

    /**
     * method called when the fragment is displayed
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null)
            return null;

        context = getActivity();
        tournament = ApplicationSingleton.INSTANCE.getTournament();
        groupList = new ArrayList<SeasonData>();
        childsList = new ArrayList<ArrayList<StandingsRow>>();
        // Cancelled in onStop; the suffix is only the millisecond field (0–999) of the current
        // time.
        REQUEST_TAG = "LEAGUES_STANDING_REQUEST_TAG_" + Calendar.getInstance().get(Calendar.MILLISECOND);
        // Needs the tournament's sport name, so ApplicationSingleton must already hold a
        // tournament with a sport when the view is created.
        adapter = new ExpendableStandingsAdapter(getActivity(), groupList, childsList, tournament.getSport().getName());

        View emptyView = inflater.inflate(R.layout.no_live_view, container, false);
        View root = inflater.inflate(R.layout.expendable_list, container, false);

        noStandingsView = root.findViewById(R.id.no_standings);
        noStandingsView.setVisibility(View.GONE);

        listView = (ExpandableListView) root.findViewById(android.R.id.list);
        listView.setEmptyView(emptyView);

        listView.setOnGroupExpandListener(this);
        listView.setAdapter(adapter);

        // Falls back to the host's helper, assuming the host is a LeaguesDetailsActivity.
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((LeaguesDetailsActivity) getActivity()).getPullToRefresh();

        mPullToRefreshAttacher.addRefreshView(listView, this);

        getSeasons();
        return root;
    }

    /**
     * Reload every child view
     */
    @Override
    public void refreshView() {
        // Re-expanding an open group fires onGroupExpand again, which reloads that season's
        // standings. Collapsed seasons are skipped. With no seasons the seasons are loaded again;
        // with none open the refresh ends here.
        boolean expanded = false;
        for (int idx = 0; idx < groupList.size(); idx++) {
            if (listView.isGroupExpanded(idx)) {
                listView.expandGroup(idx);
                expanded = true;
            }
        }
        if (groupList.isEmpty()) {
            getSeasons();
        } else if (!expanded) {
            mPullToRefreshAttacher.finishRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLoadFinish(Object resource) {
        // Matched by reference against the seasons marker; standings results need no handling here
        // beyond the notify and finishRefresh below.
        if (resource == "seasons parser") {
            if (groupList.isEmpty()) {
                noStandingsView.setVisibility(View.VISIBLE);
            } else {
                noStandingsView.setVisibility(View.GONE);
                childsList.clear();
                // Lists are created before expandGroup(0) because that call immediately requests
                // the first season and reads childsList.get(0).
                for (int idx = 0; idx < groupList.size(); idx++)
                    childsList.add(new ArrayList<StandingsRow>());
                listView.expandGroup(0);
                // Clears the adapter's per-season adapters, so data from an earlier season list is
                // not reused for the new one.
                adapter.clearAdapters();
                adapter.notifyDataSetChanged();
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();

        mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshView();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    	// Each opened season shows the indicator; onLoadFinish hides it when the standings arrive.
    	mPullToRefreshAttacher.startRefresh();
        url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.STANDINGS, "id", "" + tournament.getTournamentId(),
                "seasonid", "" + groupList.get(groupPosition).getId());
        getListFromServer(url, childsList.get(groupPosition), REQUEST_TAG);
    }

    /**
     * method for loading all the seasons for a tournament
     */
    public void getSeasons() {
        groupList.clear();
        url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SEASONS, "id", "" + tournament.getTournamentId());
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((LeaguesDetailsActivity) getActivity()).getPullToRefresh();
        mPullToRefreshAttacher.startRefresh();
        // Also called by refreshView when no seasons were loaded; groupList is cleared first so
        // the result replaces rather than appends.
        getListFromServer(url, groupList, REQUEST_TAG, AbstractParser.DATE_FILTER.USE_DATE_FILTER_1);
    }
}
