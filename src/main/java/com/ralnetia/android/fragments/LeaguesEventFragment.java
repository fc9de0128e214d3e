/*
 * Shows a tournament's matches grouped by season in an expandable list. The seasons are loaded
 * first into groupList. When they arrive, onLoadFinish gives each season an empty event list in
 * childsList, at the same index, and opens the first group. Opening any group fires onGroupExpand,
 * which fetches that season's events into its list; on the first events result the list scrolls
 * near the latest started match. Pull-to-refresh re-opens the open groups to fetch them again, and
 * onStop cancels every request sent under REQUEST_TAG.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.adapters.ExpandableEventsAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.SeasonData;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.FavoritesHelper;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Leagues Details Screen: Events Fragment
 */
public class LeaguesEventFragment extends AbstractServerFragment implements ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener {

    private Tournament tournament;
    /**
     * Seasons shown as groups; childsList must keep one entry per season at the same index,
     * because onGroupExpand and onChildClick look up the child list by group position.
     */
    private ArrayList<SeasonData> groupList;

    private ExpandableListView listView;
    private ArrayList<SofaArrayList> childsList;
    /**
     * Cancelled in onStop; the suffix is the current millisecond field (0–999), so separate
     * instances usually get different tags.
     */
    private String REQUEST_TAG;

    private SofaPullToRefresh mPullToRefreshAttacher;
    private ExpandableEventsAdapter adapter;
    /**
     * True until the first events result arrives, so the automatic scroll to recent matches
     * happens only once per view creation.
     */
    private boolean firstLoad;
    private View noStandingsView;

    private Context context;
    private String url;

    /**
     * Constructor
     */
    public LeaguesEventFragment() {
        super();
    }

    public LeaguesEventFragment(SofaPullToRefresh mPullToRefreshAttacher) {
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

        groupList = new ArrayList<SeasonData>();
        childsList = new ArrayList<SofaArrayList>();
        adapter = new ExpandableEventsAdapter(getActivity(), groupList, childsList);

        context = getActivity();
        tournament = ApplicationSingleton.INSTANCE.getTournament();
        REQUEST_TAG = "LEAGUES_EVENT_REQUEST_TAG_" + Calendar.getInstance().get(Calendar.MILLISECOND);

        View emptyView = inflater.inflate(R.layout.no_live_view, container, false);
        View root = inflater.inflate(R.layout.expendable_list, container, false);

        noStandingsView = root.findViewById(R.id.no_standings);
        noStandingsView.setVisibility(View.GONE);

        listView = (ExpandableListView) root.findViewById(android.R.id.list);
        listView.setEmptyView(emptyView);

        listView.setOnGroupExpandListener(this);
        listView.setOnChildClickListener(this);
        listView.setAdapter(adapter);

        firstLoad = true;

        // With the no-argument constructor the refresh helper is taken from the host, which must
        // then be a LeaguesDetailsActivity or the cast fails.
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
        // Calling expandGroup on a group that is already open still fires onGroupExpand, which
        // requests that season's events again. Collapsed seasons are not fetched. With no seasons
        // the seasons are loaded again; with none open the refresh ends here.
        boolean expanded = false;
        for (int idx = 0; idx < groupList.size(); idx++) {
            if (listView.isGroupExpanded(idx)) {
                listView.expandGroup(idx);
                expanded = true;
            }
        }
        if (groupList.isEmpty())
            getSeasons();
        else if (!expanded)
            mPullToRefreshAttacher.finishRefresh();
    }

    /**
     * Picks the scroll target in the first season's list by walking back from the last entry to
     * the newest one whose status is not "notstarted", then backing up three rows. Index 0 is
     * never examined. For 10 entries with the last started one at index 7 it returns 4; at index 3
     * it returns 0; when no entry has started it returns 10 - 3 = 7.
     */
    private int getPosition() {
        int sofaEventSize = childsList.get(0).sofaEventSize();
        for (int id = sofaEventSize - 1; id > 0; id--) {

            Event event = (Event) childsList.get(0).getEvent(id);

            if(!event.getStatusType().equals("notstarted"))
                return id > 4 ? id - 3: 0;

        }
        return childsList.get(0).sofaEventSize() - 3;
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
        // The seasons request reports completion with this string object, compared by reference;
        // any other resource is handled as a finished events list.
        if (resource == "seasons parser") {
            if (groupList.isEmpty()) {
                noStandingsView.setVisibility(View.VISIBLE);
                TextView test = (TextView) noStandingsView.findViewById(R.id.no_games_TV);
                test.setText(context
                        .getString(R.string.no_matches_title));
            } else {
                noStandingsView.setVisibility(View.GONE);
                childsList.clear();
                // The empty event lists must exist before expandGroup(0), because that call runs
                // onGroupExpand, which reads childsList.get(0) to receive the first season's
                // events.
                for (int idx = 0; idx < groupList.size(); idx++)
                    childsList.add(new SofaArrayList());
                listView.expandGroup(0);
                adapter.notifyDataSetChanged();
                adapter.recreateAdapters();
            }
        } else {
            if(firstLoad && (childsList != null && childsList.size() > 0)) {
                // Posted so the selection is applied after the list has laid out the newly loaded
                // rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(getPosition());
                    }
                });
                firstLoad = false;
            }
            // Runs for every season's list, not only the one just loaded.
            for (SofaArrayList temp : childsList)
                FavoritesHelper.favoriteParser(context, temp);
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
        url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LEAGUES_EVENTS, "id", "" + tournament.getTournamentId(),
                "seasonid", "" + groupList.get(groupPosition).getId());
        getListFromServer(url, childsList.get(groupPosition), REQUEST_TAG);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads from one position past the child index; each loaded entry may be an Event, a
        // Tournament or a Sport, and a Sport does nothing. Returning true marks every click as
        // handled.
        Object object = childsList.get(groupPosition).getEvent(childPosition + 1);
        if (object instanceof Event) {
            ApplicationSingleton.INSTANCE.setEvent((Event) object);
            startActivity(new Intent(context, DetailsActivity.class));
        } else if (object instanceof Tournament) {
            // A tournament opens its own details screen only when LeagueHelper allows that sport.
            if (LeagueHelper.myLeagueVisibility(context, ((Tournament) object).getSport().getName())) {
                ApplicationSingleton.INSTANCE.setTournament((Tournament) object);
                Intent intent = new Intent(context, LeaguesDetailsActivity.class);
                startActivity(intent);
            }
        } else if (object instanceof Sport) {
        }
        return true;
    }

    /**
     * method for loading all the seasons for a tournament
     */
    public void getSeasons() {
        // Emptied before the request so the result fills a fresh list; the groups vanish until it
        // arrives.
        groupList.clear();
        url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SEASONS, "id", "" + tournament.getTournamentId());
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((LeaguesDetailsActivity) getActivity()).getPullToRefresh();
        mPullToRefreshAttacher.startRefresh();
        // Unlike the standings screen, which uses DATE_FILTER_1, the events screen requests
        // seasons with DATE_FILTER_2.
        getListFromServer(url, groupList, REQUEST_TAG, AbstractParser.DATE_FILTER.USE_DATE_FILTER_2);
    }
}
