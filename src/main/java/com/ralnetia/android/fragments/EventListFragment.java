/*
 * Shows one sport's games in a pull-to-refresh list: live games when position is 0, otherwise
 * games scheduled for the date from CalculateDate. onCreateView builds the list, its adapters and
 * the "no games" and "no connection" views. refreshView then builds the URL and hands the shared
 * list to getDataFromServer under REQUEST_TAG. onLoadFinish, the INotifyAdapter callback, moves
 * pinned leagues to the top, applies favorites and picks which of the three views is visible;
 * onStop cancels requests carrying the tag. A tap on a row puts the event or tournament on
 * ApplicationSingleton and then opens its details screen.
 */
package com.ralnetia.android.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.adapters.MainListAdapter;
import com.ralnetia.android.adapters.SportAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.FavoritesHelper;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.PinnedLeaguesHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.interfaces.INotifyAdapter;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class EventListFragment extends AbstractServerListFragment implements INotifyAdapter, PullToRefreshAttacher.OnRefreshListener {

    public static final int LEAGUES_FRAGMENT = 5;

    /**
     * Bundle key under which onSaveInstanceState stores position, so onCreateView can restore it
     * when the fragment is re-created.
     */
    private static final String POSITION = "POSITION_SAVE";

    /**
     * Built in onCreateView from the current millisecond; refreshView tags its requests with it
     * and onStop cancels by the same tag.
     */
    private String REQUEST_TAG;

    /**
     * The same instance is given to SportAdapter and to getDataFromServer, so whatever the request
     * puts into it shows in the list once notifyDataSetChanged runs.
     */
    public SofaArrayList list;
    protected MainListAdapter adapter;
    protected URLBuilder.URLs TAB;
    protected View headerView;
    protected String url;
    /**
     * -1 means no constructor set it; 0 selects the live feed and any other value the scheduled
     * feed.
     */
    protected int position = -1;
    protected int mCurCheckPosition = 0;


    private View noGamesView;
    private View noConnectionView;

    public ListView listView;
    Context context;


    private SofaPullToRefresh mPullToRefreshAttacher;

    public EventListFragment() {
    }

    /**
     * Android re-creates fragments through the no-argument constructor, so these values can be
     * lost; onCreateView then restores position from the bundle and takes the attacher from
     * MainActivity.
     */
    public EventListFragment(int position, SofaPullToRefresh mPullToRefreshAttacher) {
        this.position = position;
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }

    private RelativeLayout rlEventListContainer;

    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a parent container no view is built and no fields are set up.
        if (container == null) {
            return null;
        }
        // A saved value is used only when the constructor gave no position, so an explicit
        // position always wins.
        if (position == -1 && savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION);
        }


        View view = inflater.inflate(R.layout.event_list_fragment, null);

        // Cached because refreshView, the click handler and the helpers all need a Context outside
        // this method.
        context = getActivity();

        rlEventListContainer = (RelativeLayout) view.findViewById(R.id.rlEventListContainer);

        listView = (ListView) view.findViewById(android.R.id.list);

        // The cast means that, without an attacher from the constructor, the host activity must be
        // a MainActivity.
        if (mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefresh();
        }
        // Now set the ListView as the refreshable view
        mPullToRefreshAttacher.addRefreshView(listView, this);
        //set visibility view

        noGamesView = view.findViewById(R.id.no_live);
        noGamesView.setVisibility(View.GONE);

        noConnectionView = view.findViewById(R.id.no_connection);
        noConnectionView.setVisibility(View.GONE);


        REQUEST_TAG = "LIVE_REQUEST_TAG_" + Calendar.getInstance().get(Calendar.MILLISECOND);

        // Create an empty adapter we will use to display the loaded data.
        list = new SofaArrayList();

        // MainListAdapter wraps SportAdapter, which draws rows from list.
        adapter = new MainListAdapter();
        SportAdapter adp = new SportAdapter(context, list);
        adapter.addAdapter(adp);
        listView.setAdapter(adapter);
        listView.setDrawSelectorOnTop(true);
        listView.setSmoothScrollbarEnabled(true);


        // Offline, no request is made: the no-connection view replaces the list and the refresh
        // indicator is stopped so it does not keep spinning.
        if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context)) {
            refreshView();
        } else {
            noGamesView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mPullToRefreshAttacher.resetCounter();
            mPullToRefreshAttacher.finishRefresh();
        }

        //google analytics
        Tracker easyTracker = EasyTracker.getInstance(getActivity());
        // Screen name for analytics; for position 0 and the sport name "football" it becomes
        // "MainView Live  football", with two spaces, because "Live " is followed by " ".
        easyTracker.set("&cd", "MainView " + (position == 0 ? "Live " : "Scheduled ") + " " + ApplicationSingleton.INSTANCE.getSportName(context));
        easyTracker.send(MapBuilder.createAppView().build()
        );


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a re-created fragment load the same tab again.
        outState.putInt(POSITION, position);
    }


    @Override
    public void onResume() {
        // adapter is still null if onCreateView returned early, so the check keeps onResume from
        // failing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the indicator so it does not stay on screen while the fragment is paused.
        mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void onStop() {

        super.onStop();
        //cancel the live request if it is still in progress
        getRequestQueue().cancelAll(REQUEST_TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void refreshView() {
        // The network is checked again on every refresh, not only when the view is created.
        if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context)) {
            // With data already present the list stays visible while it reloads; with an empty
            // list the current views remain until onLoadFinish decides.
            if (!list.isEmpty()) {
                noGamesView.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // Position 0 lists the live games; any other the games of the date picked in the
            // calendar, all countries (id 0).
            AbstractParser.DATE_FILTER filter = AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER;
            if (position == 0) {
                url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LIVE, "sport", ApplicationSingleton.INSTANCE.getSportName(context));
            } else {
                filter = AbstractParser.DATE_FILTER.USE_DATE_FILTER;
                url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SCHEDULED, "sport", ApplicationSingleton.INSTANCE.getSportName(context), "id", "0", "date", CalculateDate.INSTANCE.getDate());
            }
            // Started before the request; onLoadFinish calls finishRefresh to end it.
            mPullToRefreshAttacher.startRefresh();
            // Only the scheduled feed asks the parser to filter by date.
            getDataFromServer(url, list, REQUEST_TAG, filter);
        } else {
            noGamesView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinish() {

        // An empty result shows the "no games" view rather than the no-connection view.
        if (list.isEmpty()) {
            noConnectionView.setVisibility(View.GONE);
            noGamesView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // Pinning rebuilds list first, so favoriteParser works on the reordered entries.
            pinnedLeaguesOnTop();
            FavoritesHelper.favoriteParser(context, list);

            noGamesView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        mPullToRefreshAttacher.finishRefresh();
    }

    /**
     * Splits the tournaments in list into a pinned group and an unpinned group and rebuilds list
     * as two Sport entries, pinned first. Example: pinned ids [7] and tournaments 3 and 7 give a
     * pinned group [7] and an unpinned group [3]. If the pinned list is empty the inner loop never
     * runs, addSportFlag stays false and list is left as it was.
     */
    private void pinnedLeaguesOnTop() {
        PinnedLeaguesHelper.loadPinnedList(context);
        ArrayList<Integer> pinnedList = ApplicationSingleton.INSTANCE.getPinnedLeaguesList();
        ArrayList<Integer> newListPinned = new ArrayList<Integer>();
        ArrayList<Integer> newList = new ArrayList<Integer>();
        int size = list.sizeWithoutSport();
        boolean addSportFlag = false;
        for (int i = 0; i < size; i++) {
            // Only Tournament entries are sorted; other entries are dropped when list is rebuilt.
            if (list.getEvent(i) instanceof Tournament) {
                Tournament tournament = (Tournament) list.getEvent(i);
                for (int j = 0; j < pinnedList.size(); j++) {
                    addSportFlag = true;
                    // An id enters the pinned group at most once, even when several tournaments
                    // share it.
                    if(tournament.getTournamentId() == pinnedList.get(j))
                        if(!newListPinned.contains(tournament.getTournamentId()))
                         newListPinned.add(tournament.getTournamentId());

                    // Only after the last pinned id has been compared is a tournament known to be
                    // unpinned, so it goes to the unpinned group.
                    if(j == pinnedList.size()-1)//end of the list
                        if(!newListPinned.contains(tournament.getTournamentId()))
                            newList.add(tournament.getTournamentId());
                }
            }
        }
        if (addSportFlag) {
            // Read before clear() because the first entry is gone afterwards; the cast expects
            // entry 0 to be a Tournament.
            Sport sport = ((Tournament) list.getEvent(0)).getSport();
            list.clear();
            list.add(new Sport(sport, newListPinned));
            list.add(new Sport(sport, newList));

        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The parameter position here is the tapped row and hides the tab field of the same name.
        Object data = list.getEvent(position);
        Intent intent;
        if (data instanceof Event) {
            // The intent carries no extras; the selected event is handed over through
            // ApplicationSingleton before the activity starts.
            ApplicationSingleton.INSTANCE.setEvent((Event) data);
            intent = new Intent(context, DetailsActivity.class);
            startActivity(intent);
            mCurCheckPosition = position;

        } else if (data instanceof Tournament) {
            // League details open only when LeagueHelper.myLeagueVisibility allows it for the
            // tournament's sport; otherwise the tap does nothing.
            if (LeagueHelper.myLeagueVisibility(context,((Tournament) data).getSport().getName())) {
                ApplicationSingleton.INSTANCE.setTournament((Tournament) data);
                intent = new Intent(context, LeaguesDetailsActivity.class);
                startActivity(intent);


            }
        } else if (data instanceof Sport) {
            //do nothing
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull gesture simply reruns refreshView, network check included.
        refreshView();
    }

    /**
     * Loads the default preferences on first use and reads the value stored under "HASH_" plus the
     * sport name, returning an empty string when none is stored.
     */
    private String getHashString() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.getString("HASH_" + ApplicationSingleton.INSTANCE.getSportName(context), "");
    }


    /**
     * Returns true only for football when the leagues filter table has no rows; every other sport
     * returns false.
     */
    private boolean checkFilter() {
        if (ApplicationSingleton.INSTANCE.getSportName(context).equals("football")) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.LEAGUES_FILTER_URI, null, null, null, null);
            // The cursor is closed on both branches before returning.
            if (cursor.getCount() == 0) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }
        return false;
    }

    public void goOnTopOfList() {
        if (listView != null) {
            // Posted so the selection runs after pending layout passes, moving the list to its
            // first row.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }
}
