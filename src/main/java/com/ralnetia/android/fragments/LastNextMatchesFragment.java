/*
 * Shows, inside the event details screen, an expandable list with five groups: head-to-head
 * meetings of the two teams, then last and next matches of the home team, then of the away team.
 * onCreateView builds the group headers and their child lists in the same index order and adds a
 * header with logos, names, a win/draw/loss bar and favourite checkboxes. refreshView requests
 * head-to-head data, and expanding groups 1 to 4 requests last/next data for that group's team.
 * onLoadFinish sorts each reply by its type into the right child lists or recounts the header bar.
 * A background task reads the stored favourites into four flags that the header checkboxes mirror,
 * and header taps add or remove those teams.
 */
package com.ralnetia.android.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.adapters.LastNextExpandableAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.LastNextMatches;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.SubTeam;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.DisplayHelper;
import com.ralnetia.android.helper.FavoritesHelper;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.network.URLBuilder;

import java.util.ArrayList;

/**
 * One instance handles group expansion, child-row taps and header taps, because it registers
 * itself as all three listeners.
 */
public class LastNextMatchesFragment extends AbstractServerFragment implements ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener, View.OnClickListener {

    /**
     * Group headers, where index i pairs with dataList index i: 0 head-to-head, 1 home last, 2
     * home next, 3 away last, 4 away next.
     */
    private ArrayList<MyTeamData> list;
    /**
     * Child rows per group. Slot 0 holds the very object in listH2H, so anything written into
     * listH2H appears under group 0.
     */
    private ArrayList<SofaArrayList> dataList;

    private ExpandableListView listView;
    private LastNextExpandableAdapter adapter;

    private SofaPullToRefresh mPullToRefreshAttacher;

    private Event event;

    /**
     * Both tags carry the event id. Last/next requests use REQUEST_TAG and the head-to-head
     * request uses REQUEST_TAG_2, so onStop can cancel each kind separately.
     */
    private String REQUEST_TAG;
    private String REQUEST_TAG_2;

    private SofaArrayList listH2H;


    private TextView homeText, drawText, awayText;
    private LinearLayout winDrawLose, homeBar, awayBar, drawBar;

    private SofaLinearLayout home_selector, away_selector;
    private CheckBox homeCheckBox, awayCheckBox;
    private CalculateMyTeams myTeamsCheck;

    /**
     * Suffix 1 marks a single team or a side's first sub-team, and suffix 2 marks the second
     * sub-team. These flags are written by the background lookup and the click handlers, and read
     * by setMyTeamSelectors.
     */
    public boolean homeTeamSelected1;
    public boolean homeTeamSelected2;
    public boolean awayTeamSelected1;
    public boolean awayTeamSelected2;

    private View headerView;
    private Context context;

    public LastNextMatchesFragment() {
    }

    /**
     * A refresher passed here is used as is. Otherwise onCreateView takes the host activity's one.
     */
    public LastNextMatchesFragment(SofaPullToRefresh refresh) {
        this.mPullToRefreshAttacher = refresh;
    }

    // -------------------------------------------------------------------|
    // --------------------------Fragment Methods-------------------------|
    @SuppressWarnings("RedundantCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View emptyView = inflater.inflate(R.layout.no_live_view, container, false);

        View view = inflater.inflate(R.layout.expendable_list, container, false);

        // The host must be a DetailsActivity, or this cast throws a ClassCastException. The event
        // read here drives every request and header value below.
        event = ((DetailsActivity) getActivity()).getEvent();
        REQUEST_TAG = "LASTNEXT_REQUEST_TAG_" + event.getId();
        REQUEST_TAG_2 = "H2H_REQUEST_TAG_" + event.getId();
        context = getActivity();

        // Populate the dataList
        listH2H = new SofaArrayList();
        list = new ArrayList<>();
        dataList = new ArrayList<>();
        // The add order fixes group indexes 0 to 4, and it must match the order of the group
        // headers added further down.
        dataList.add(listH2H);
        dataList.add(new SofaArrayList());
        dataList.add(new SofaArrayList());
        dataList.add(new SofaArrayList());
        dataList.add(new SofaArrayList());

        // Create adapter with dataList for ExpandableListView
        adapter = new LastNextExpandableAdapter(getActivity(), list, dataList,
                event.getHomeTeam().getId(), event.getAwayTeam().getId(), event.getTournament().getSport().getName());
        listView = (ExpandableListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(emptyView);

        listView.setOnGroupExpandListener(this);
        listView.setOnChildClickListener(this);

        // The header is added before setAdapter, which ListView on older platform versions
        // requires.
        addHeader(inflater);
        // Set adapter for ExpandableListView
        listView.setAdapter(adapter);
        // This fallback guarantees a refresher before addRefreshView and every later
        // startRefresh/finishRefresh call.
        if (mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = ((DetailsActivity) getActivity()).getPullToRefresh();
        }
        mPullToRefreshAttacher.addRefreshView(view, this);

        // Populate the group list
        list.clear();
        // Groups 0 to 2 carry the home team's id and name, and groups 3 and 4 the away team's.
        // Each header gets a localized title for its kind of group.
        list.add(new MyTeamData(event.getHomeTeam().getId(), event.getHomeTeam().getName(), context
                .getResources().getString(R.string.headtohead)));
        list.add(new MyTeamData(event.getHomeTeam().getId(), event.getHomeTeam().getName(), context
                .getResources().getString(R.string.last_matches)));
        list.add(new MyTeamData(event.getHomeTeam().getId(), event.getHomeTeam().getName(), context
                .getResources().getString(R.string.next_matches)));
        list.add(new MyTeamData(event.getAwayTeam().getId(), event.getAwayTeam().getName(), context
                .getResources().getString(R.string.last_matches)));
        list.add(new MyTeamData(event.getAwayTeam().getId(), event.getAwayTeam().getName(), context
                .getResources().getString(R.string.next_matches)));

        // Update & notify adapter
        adapter.notifyDataSetChanged();


        // Starts the favourites lookup, so the checkboxes show stored state even before any reply
        // arrives.
        checkMyTeams(context);

        return view;
    }

    /**
     * Inflates the header and adds it as a non-selectable list header. It loads logos and names,
     * then keeps references to the selectors, checkboxes and bar views that later methods update.
     * Every logo and selector sends its taps to onClick.
     */
    private void addHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.h2h_header, null, true);
        TextView slice = (TextView) headerView.findViewById(R.id.score_slash);

        slice.setText(getString(R.string.vs));

        this.listView.addHeaderView(headerView, null, false);

        NetworkImageView logoHome = (NetworkImageView) headerView.findViewById(R.id.details_home_team_logo);
        NetworkImageView logoAway = (NetworkImageView) headerView.findViewById(R.id.details_away_team_logo);

        // A doubles layout is used only for tennis when both sides have sub-teams. It shows two
        // logos per side, and the away side puts sub-team 1 in the first logo and sub-team 0 in
        // the second, the reverse of the home side.
        if (event.getTournament().getSport().getName().equals("tennis") && event.getHomeTeam().hasSubTeams() && event.getAwayTeam().hasSubTeams()) {
            LinearLayout llMiddleContainer = (LinearLayout) headerView.findViewById(R.id.llMiddleContainer);
            NetworkImageView logoHome2 = (NetworkImageView) headerView.findViewById(R.id.details_home_team_logo2);
            NetworkImageView logoAway2 = (NetworkImageView) headerView.findViewById(R.id.details_away_team_logo2);

            // With width 0, LinearLayout sizes each child by weight, so the two logos at 88 and
            // the middle block at 104 split the row 88:104:88.
            logoHome.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayHelper.convertDpToPx(context, 36), 88));
            logoAway.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayHelper.convertDpToPx(context, 36), 88));

            logoHome.setPadding(0, 0, DisplayHelper.convertDpToPx(context, 6), 0);
            logoAway.setPadding(DisplayHelper.convertDpToPx(context, 6), 0, 0, 0);

            llMiddleContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 104));

            logoHome.setImageUrl(event.getHomeSubTeamLogoURL(0), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoHome2.setImageUrl(event.getHomeSubTeamLogoURL(1), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoAway.setImageUrl(event.getAwaySubTeamLogoURL(1), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoAway2.setImageUrl(event.getAwaySubTeamLogoURL(0), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoHome2.setVisibility(View.VISIBLE);
            logoAway2.setVisibility(View.VISIBLE);

            // The extra logos are tap targets too and lead to the same add/remove logic as the
            // first logos.
            logoHome2.setOnClickListener(this);
            logoAway2.setOnClickListener(this);
        } else {
            logoHome.setImageUrl(event.getHomeLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoAway.setImageUrl(event.getAwayLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
        }

        Resources resources = context.getResources();
        resources.getIdentifier(
                StringHelper.setForSystemFolders(event.getTournament().getSport().getName()),
                "drawable", "com.ralnetia.android");

        TextView homeTeamName = (TextView) headerView.findViewById(R.id.home_team_name);
        homeTeamName.setText(event.getHomeTeam().getName());
        TextView awayTeamName = (TextView) headerView.findViewById(R.id.away_team_name);
        awayTeamName.setText(event.getAwayTeam().getName());

        // These views are kept in fields because setMyTeamSelectors and populateHeader update them
        // long after the header is built.
        this.home_selector = (SofaLinearLayout) headerView.findViewById(R.id.home_selector);
        this.away_selector = (SofaLinearLayout) headerView.findViewById(R.id.away_selector);

        this.homeCheckBox = (CheckBox) headerView.findViewById(R.id.home_team_checkbox);
        this.awayCheckBox = (CheckBox) headerView.findViewById(R.id.away_team_checkbox);

        logoHome.setOnClickListener(this);
        logoAway.setOnClickListener(this);
        home_selector.setOnClickListener(this);
        away_selector.setOnClickListener(this);

        this.winDrawLose = (LinearLayout) headerView.findViewById(R.id.win_draw_lose);
        this.homeBar = (LinearLayout) winDrawLose.findViewById(R.id.home_bar);
        this.awayBar = (LinearLayout) winDrawLose.findViewById(R.id.away_bar);
        this.drawBar = (LinearLayout) winDrawLose.findViewById(R.id.draw_bar);
        this.homeText = (TextView) winDrawLose.findViewById(R.id.homeText);
        this.drawText = (TextView) winDrawLose.findViewById(R.id.drawText);
        this.awayText = (TextView) winDrawLose.findViewById(R.id.awayText);


    }

    @Override
    protected void onLoadFinish(Object response) {

        // The two id checks are separate ifs, not else-if, so a reply whose id equals both team
        // ids fills all four last/next slots.
        if (response instanceof LastNextMatches) {
            LastNextMatches matches = (LastNextMatches) response;
            if (matches.getID() == event.getHomeTeam().getId()) {
                // Clearing before addAll makes a repeated fetch replace the rows instead of
                // appending duplicates.
                dataList.get(1).clear();
                dataList.get(2).clear();

                dataList.get(1).addAll((SofaArrayList) matches.getLastMatches());
                dataList.get(2).addAll((SofaArrayList) matches.getNextMatches());
                // A group's show flag is set true exactly when its list holds no rows besides
                // sport rows. Non-empty lists go through FavoritesHelper.favoriteParser first.
                if (dataList.get(1).sizeWithoutSport() == 0)
                    list.get(1).setShow(true);
                else {
                    list.get(1).setShow(false);
                    FavoritesHelper.favoriteParser(context, dataList.get(1));
                }
                if (dataList.get(2).sizeWithoutSport() == 0)
                    list.get(2).setShow(true);
                else {
                    list.get(2).setShow(false);
                    FavoritesHelper.favoriteParser(context, dataList.get(2));
                }
            }
            if (matches.getID() == event.getAwayTeam().getId()) {
                dataList.get(3).clear();
                dataList.get(4).clear();

                dataList.get(3).addAll((SofaArrayList) matches.getLastMatches());
                dataList.get(4).addAll((SofaArrayList) matches.getNextMatches());
                if (dataList.get(3).sizeWithoutSport() == 0)
                    list.get(3).setShow(true);
                else {
                    list.get(3).setShow(false);
                    FavoritesHelper.favoriteParser(context, dataList.get(3));
                }
                if (dataList.get(4).sizeWithoutSport() == 0)
                    list.get(4).setShow(true);
                else {
                    list.get(4).setShow(false);
                    FavoritesHelper.favoriteParser(context, dataList.get(4));
                }
            }

            // Update & notify adapter
            adapter.notifyDataSetChanged();
            adapter.recreateAdapters();
            mPullToRefreshAttacher.finishRefresh();
        } else {
            FavoritesHelper.favoriteParser(getActivity(), listH2H);
            checkMyTeams(context);
            populateHeader();
        }

        // Update & notify adapter
        adapter.notifyDataSetChanged();
        adapter.recreateAdapters();
        mPullToRefreshAttacher.finishRefresh();

    }

    /**
     * Counts finished head-to-head events, walking each listH2H item, then its tournaments, then
     * their events. Winner code 3 counts a draw. Codes 1 and 2 credit that event's home or away
     * side, mapped to the current fixture by comparing team ids. For example, a past event where
     * the current away team was at home with code 1 adds to awayCounter.
     */
    private void populateHeader() {
        int homeCounter = 0, awayCounter = 0, drawCounter = 0;
        // A zero counter keeps 72 as its bar weight, so an empty segment still shows with a
        // minimum width.
        int homeScreen = 72, drawScreen = 72, awayScreen = 72;
        int dynamicScreen;
        for (int i = 0; i < listH2H.size(); i++) {
            for (int j = 0; j < listH2H.get(i).getTournamentsList().size(); j++) {
                for (int k = 0; k < listH2H.get(i).getTournamentsList().get(j).getEventsList().size(); k++) {
                    Event eventData = listH2H.get(i).getTournamentsList().get(j).getEventsList().get(k);
                    if (eventData.getStatusType().equals("finished")) {
                        if (eventData.getWinnerCode() == 3)
                            drawCounter++;
                        else if (eventData.getWinnerCode() == 1) {
                            if (eventData.getHomeTeam().getId() == event.getHomeTeam().getId())
                                homeCounter++;
                            else awayCounter++;
                        } else if (eventData.getWinnerCode() == 2) {
                            if (eventData.getHomeTeam().getId() == event.getHomeTeam().getId())
                                awayCounter++;
                            else homeCounter++;
                        }
                    }
                }
            }
        }
        homeText.setText(String.valueOf(homeCounter));
        drawText.setText(String.valueOf(drawCounter));
        awayText.setText(String.valueOf(awayCounter));
        // With no finished meetings the bar is hidden, which also keeps the division below from
        // running with a zero total.
        if (homeCounter == 0 && awayCounter == 0 && drawCounter == 0)
            winDrawLose.setVisibility(View.GONE);
        else {
            winDrawLose.setVisibility(View.VISIBLE);
            // The budget is 544 when at most one counter is non-zero, 616 when exactly two are,
            // and 688 when all three are. Adding 72 for each zero segment brings the total to
            // about 688 in every case: 544 + 2×72 = 688 and 616 + 72 = 688.
            if ((homeCounter == 0 && awayCounter == 0) || ((homeCounter == 0) && (drawCounter == 0)) || ((drawCounter == 0) && (awayCounter == 0)))
                dynamicScreen = 544;
            else if ((homeCounter != 0) && (awayCounter != 0) && (drawCounter != 0))
                dynamicScreen = 688;
            else dynamicScreen = 616;
            int temp;
            // Integer division gives each result its share. For home 2, draw 1, away 1 the sum is
            // 4, so 688/4 = 172 and the weights are 344, 172 and 172. For home 3, away 1, draw 0
            // the share is 616/4 = 154, giving 462, 72 and 154.
            temp = dynamicScreen / (homeCounter + drawCounter + awayCounter);
            if (homeCounter > 0)
                homeScreen = homeCounter * temp;
            if (drawCounter > 0)
                drawScreen = drawCounter * temp;
            if (awayCounter > 0)
                awayScreen = awayCounter * temp;

            setBarsLayout(homeScreen, drawScreen, awayScreen);
        }
    }

    /**
     * Each bar gets width 0 with its value as weight, so the three segments split the row in
     * proportion to the values passed in.
     */
    private void setBarsLayout(int homeScreen, int drawScreen, int awayScreen) {
        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, homeScreen);
        homeBar.setLayoutParams(params);


        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, drawScreen);
        drawBar.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, awayScreen);
        awayBar.setLayoutParams(params);
    }

    // -------------------------------------------------------------------|
    // ---------------------Pull To Refresh Listener----------------------|
    @Override
    public void onStop() {
        // Cancel pending requests when the fragment stops
        getRequestQueue().cancelAll(REQUEST_TAG);
        // Cancelling by both tags drops any pending last/next and head-to-head replies for this
        // event once the fragment stops.
        getRequestQueue().cancelAll(REQUEST_TAG_2);
        super.onStop();
    }

    /**
     * Only head-to-head data is requested here. The event is re-read from the activity first, so
     * the URL uses its current id. Last/next data is fetched only when groups 1 to 4 are expanded.
     */
    @Override
    public void refreshView() {
        mPullToRefreshAttacher.startRefresh();
        event = ((DetailsActivity) getActivity()).getEvent();
        String urlH2H = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.HEAD2HEAD, "id",
                String.valueOf(event.getId()));
        getListFromServer(urlH2H, listH2H, REQUEST_TAG_2);
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshView();
    }

    // -------------------------------------------------------------------|
    // ----------------------ExpandableListView Listener------------------|

    @Override
    public void onGroupExpand(int i) {
        // Group 0 has no case because refreshView loads head-to-head. Both groups of a team
        // request the same URL under the same tag, and one reply fills both groups. Every
        // expansion fetches again.
        String url;
        switch (i) {
            case 1:
            case 2:
                url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LASTNEXT, "id",
                        "" + event.getHomeTeam().getId());
                getDataFromServer(url, REQUEST_TAG);
                mPullToRefreshAttacher.startRefresh();
                break;
            case 3:
            case 4:
                url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LASTNEXT, "id",
                        "" + event.getAwayTeam().getId());
                getDataFromServer(url, REQUEST_TAG);
                mPullToRefreshAttacher.startRefresh();
                break;

        }

    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                int childPosition, long l) {
        // The child row can be an Event, a Tournament or a Sport. Event rows open details and
        // tournament rows open league details. Sport rows do nothing, and returning true consumes
        // every child click.
        Object object = dataList.get(groupPosition).getEvent(childPosition);
        if (object instanceof Event) {

            // The current event is pushed onto the singleton's stack before the tapped event
            // replaces it as the current one.
            ApplicationSingleton.INSTANCE.addCurrentEventToStack();
            ApplicationSingleton.INSTANCE.setEvent(((Event) object));

            Intent intent = new Intent(context, DetailsActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing DetailsActivity in the task has the
            // activities above it cleared instead of another copy stacking on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (object instanceof Tournament) {
            // League details open only when LeagueHelper.myLeagueVisibility allows it for the
            // tournament's sport. Otherwise the tap is consumed with no effect.
            if (LeagueHelper.myLeagueVisibility(context, ((Tournament) object).getSport().getName())) {
                ApplicationSingleton.INSTANCE.setTournament(((Tournament) object));
                Intent intent = new Intent(context, LeaguesDetailsActivity.class);
                startActivity(intent);
            }
        } else if (object instanceof Sport) {
        }
        return true;

    }

// -------------------------------------------------------------------|
// ----------------- MyTeams Add-Remove----------------------------------|

    private class CalculateMyTeams extends AsyncTask<Object, Void, Void> {
        /**
         * Runs off the main thread and expects objects[0] to be a Context and objects[1] the
         * Event. It queries the favourites store for either all four sub-team ids or the two team
         * ids, then sets a flag for each returned id that matches.
         */
        @Override
        protected Void doInBackground(Object... objects) {
            Context context = (Context) objects[0];
            Event event = (Event) objects[1];

            ContentResolver cr = context.getContentResolver();
            String selection;
            if (event.getHomeTeam().hasSubTeams() && event.getAwayTeam().hasSubTeams()) {

                // The four sub-team ids are used only when both sides have sub-teams. Ids are
                // joined into a selection such as "_id = 5 OR _id = 9".
                selection = "_id = " + event.getHomeTeam().getSubTeams().get(0).getId() + " OR " +
                        "_id = " + event.getHomeTeam().getSubTeams().get(1).getId() + " OR " +
                        "_id = " + event.getAwayTeam().getSubTeams().get(0).getId() + " OR " +
                        "_id = " + event.getAwayTeam().getSubTeams().get(1).getId();
            } else {
                selection = "_id = " + event.getHomeTeam().getId() + " OR " +
                        "_id = " + event.getAwayTeam().getId();
            }
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, selection, null, null);

            // All flags are reset before reading, so a team no longer stored ends up unselected. A
            // null cursor leaves all four false.
            homeTeamSelected1 = false;
            awayTeamSelected1 = false;
            homeTeamSelected2 = false;
            awayTeamSelected2 = false;

            int id;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of each row is read as the id. A side with sub-teams is matched
                        // against its two sub-team ids, and a side without them against its team
                        // id.
                        id = cursor.getInt(0);
                        if (event.getHomeTeam().hasSubTeams()) {
                            if (id == event.getHomeTeam().getSubTeams().get(0).getId())
                                homeTeamSelected1 = true;
                            if (id == event.getHomeTeam().getSubTeams().get(1).getId())
                                homeTeamSelected2 = true;
                        } else if (id == event.getHomeTeam().getId())
                            homeTeamSelected1 = true;

                        if (event.getAwayTeam().hasSubTeams()) {
                            if (id == event.getAwayTeam().getSubTeams().get(0).getId())
                                awayTeamSelected1 = true;
                            if (id == event.getAwayTeam().getSubTeams().get(1).getId())
                                awayTeamSelected2 = true;
                        } else if (id == event.getAwayTeam().getId())
                            awayTeamSelected1 = true;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            return null;
        }

        /**
         * onPostExecute runs on the main thread, so the checkboxes can be updated here from the
         * flags set in the background.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setMyTeamSelectors();
        }
    }

    /**
     * An AsyncTask instance can execute only once, so a new one is made, but only when none exists
     * or the last one has finished. A call while one is pending or running is dropped.
     */
    private void checkMyTeams(Context context) {
        if (myTeamsCheck == null || myTeamsCheck.getStatus().equals(AsyncTask.Status.FINISHED)) {
            this.myTeamsCheck = new CalculateMyTeams();
            this.myTeamsCheck.execute(context, event);
        }
    }


    // -------------------------------------------------------------------|
// -----------------------------------Home-Away Selector--------------------------------|

    @Override
    public void onClick(View v) {
        // Every handled tap gives haptic feedback. The home selector and both home logos lead to
        // the home logic, and the three away views to the away logic.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            case R.id.home_selector:
                addRemoveHomeTeamLogic();
                break;
            case R.id.details_home_team_logo:
                addRemoveHomeTeamLogic();
                break;

            case R.id.details_home_team_logo2:
                addRemoveHomeTeamLogic();
                break;
            case R.id.away_selector:
                addRemoveAwayTeamLogic();
                break;
            case R.id.details_away_team_logo:
                addRemoveAwayTeamLogic();
                break;
            case R.id.details_away_team_logo2:
                addRemoveAwayTeamLogic();
                break;


        }


    }

    /**
     * With no away flag set, the team is added, and otherwise removed. A side with sub-teams
     * instead gets the popup, tagged "away" with this fragment passed in. For that path the
     * checkbox repaint below runs before any popup choice, so it shows the current flags.
     */
    private void addRemoveAwayTeamLogic() {
        if (!awayTeamSelected1 && !awayTeamSelected2) {
            if (event.getAwayTeam().hasSubTeams()) {
                SofaPopUp popUp = new SofaPopUp(getActivity());
                popUp.addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName(),
                        event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(),
                        event.getTournament().getSport().getName(), this, "away");
            } else addTeamToFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), event.getTournament().getSport().getName(), "away");


        } else {
            if (event.getAwayTeam().hasSubTeams()) {
                SofaPopUp popUp = new SofaPopUp(getActivity());
                popUp.addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName(),
                        event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(),
                        event.getTournament().getSport().getName(), this, "away");
            } else removeTeamFromFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), "away");
        }
        setMyTeamSelectors();
    }

    /**
     * Mirrors addRemoveAwayTeamLogic for the home side, using the home flags and the "home" tag.
     */
    private void addRemoveHomeTeamLogic() {
        if (!homeTeamSelected1 && !homeTeamSelected2) {
            if (event.getHomeTeam().hasSubTeams()) {
                SofaPopUp popUp = new SofaPopUp(getActivity());
                popUp.addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName(),
                        event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(),
                        event.getTournament().getSport().getName(), this, "home");
            } else {
                addTeamToFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), event.getTournament().getSport().getName(), "home");

            }

        } else {
            if (event.getHomeTeam().hasSubTeams()) {
                SofaPopUp popUp = new SofaPopUp(getActivity());
                popUp.addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName(),
                        event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(),
                        event.getTournament().getSport().getName(), this, "home");
            } else removeTeamFromFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), "home");

        }
        setMyTeamSelectors();
    }

    /**
     * Stores the team, then sets suffix-1 flag for the side named by team. Only
     * WindowManager.BadTokenException is caught and logged to Crashlytics, and in that case the
     * flag stays unchanged.
     */
    private void addTeamToFavorites(int id, String name, String sport, String team) {
        try {
            DataBaseHelper.addMyTeams(context, sport, name, id);
            if (team.equals("home"))
                this.homeTeamSelected1 = true;
            else if (team.equals("away"))
                this.awayTeamSelected1 = true;
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes the stored team by id and clears only the suffix-1 flag for the named side. A
     * BadTokenException is logged and leaves the flag as it was.
     */
    private void removeTeamFromFavorites(int id, String name, String team) {
        try {
            DataBaseHelper.removeFromMyTeams(context, id);
            if (team.equals("home"))
                this.homeTeamSelected1 = false;
            else if (team.equals("away"))
                this.awayTeamSelected1 = false;
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * A side's checkbox is checked when either of its two flags is true. It is called after the
     * background lookup and after each add/remove tap.
     */
    public void setMyTeamSelectors() {
        if (!homeTeamSelected1 && !homeTeamSelected2) {
            this.homeCheckBox.setChecked(false);
        } else {
            this.homeCheckBox.setChecked(true);
        }
        if (!awayTeamSelected1 && !awayTeamSelected2) {
            this.awayCheckBox.setChecked(false);
        } else {
            this.awayCheckBox.setChecked(true);
        }
    }


}
