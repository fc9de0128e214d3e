/*
 * Shows the head-to-head screen for the event held by the hosting DetailsActivity. A header holds
 * both teams' logos, names, favourite checkboxes and a win/draw/loss bar, and below it sits a list
 * of earlier meetings loaded from the server. refreshView requests the meetings into the shared
 * list, then onLoadFinish marks favourites, redraws the list, reruns the background my-teams check
 * and tallies finished matches into the bar. The four public selection flags are shared state:
 * CalculateMyTeams rewrites them from the my-teams content provider, the add/remove methods change
 * them, and setMyTeamSelectors copies them into the checkboxes.
 */
package com.ralnetia.android.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.adapters.MainListAdapter;
import com.ralnetia.android.adapters.SportAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.SubTeam;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.FavoritesHelper;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.network.URLBuilder;

@Deprecated
public class Head2HeadFragment extends AbstractServerFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Composite adapter that hands item creation to the SportAdapter added in onCreateView.
     */
    private MainListAdapter adapter;
    /**
     * Filled in place by getListFromServer; each entry holds tournaments that hold the past
     * meetings, and both the adapter and populateHeader read it.
     */
    private SofaArrayList list;
    private ListView listView;
    private Event event;
    /**
     * Built from the event id so that onStop cancels only the requests this fragment started.
     */
    private String REQUEST_TAG;
    private Context context;

    private SofaLinearLayout home_selector;
    private SofaLinearLayout away_selector;
    private View headerView;
    private CheckBox homeCheckBox;
    private CheckBox awayCheckBox;
    /**
     * Either passed to the constructor or taken from DetailsActivity in onCreateView; refreshView
     * starts its indicator and onLoadFinish stops it.
     */
    private SofaPullToRefresh mPullToRefreshAttacher;
    private TextView homeText;
    private TextView drawText;
    private TextView awayText;
    private LinearLayout homeBar;
    private LinearLayout awayBar;
    private LinearLayout drawBar;
    private LinearLayout winDrawLose;

    /**
     * Suffix 1 marks the team itself, or its first sub-team, as saved in my teams; suffix 2 marks
     * its second sub-team; either flag checks that side's checkbox.
     */
    public boolean homeTeamSelected1;
    public boolean awayTeamSelected1;
    public boolean homeTeamSelected2;
    public boolean awayTeamSelected2;

    /**
     * Kept so checkMyTeams does not start a second check while one is still pending or running.
     */
    private CalculateMyTeams myTeamsCheck;

    /**
     * Leaves the refresh attacher null, so onCreateView falls back to the one owned by
     * DetailsActivity.
     */
    public Head2HeadFragment(){}

    public  Head2HeadFragment(SofaPullToRefresh mPullToRefreshAttacher){
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }

    /**
     * The hosting activity must be a DetailsActivity, because the refresh attacher and the event
     * are both read from it by cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sofa_list_view,container,false);
        context = getActivity();

        list = new SofaArrayList();

        adapter = new MainListAdapter();

        //Adds a SportAdapter which controls creating items from the list
        adapter.addAdapter(new SportAdapter(getActivity(), list, SportAdapter.DETAILS_LIST));
        if (view != null)
            listView = (ListView) view
                    .findViewById(android.R.id.list);

        if (mPullToRefreshAttacher == null){
            mPullToRefreshAttacher = ((DetailsActivity) getActivity()).getPullToRefresh();
        }
        // Registers the list with this fragment as its target, so a pull gesture leads to
        // refreshView.
        mPullToRefreshAttacher.addRefreshView(listView,this);

        event = ((DetailsActivity) getActivity())
         .getEvent();

        // For example, event id 42 gives "H2H_REQUEST_TAG_42".
        REQUEST_TAG = "H2H_REQUEST_TAG_"+event.getId();

        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        addHeader(inflater);


        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // The event must already be set here, since the background task reads both teams from it.
        checkMyTeams(context);

        return view;
    }

    /**
     * Inflates the header, adds it as the list's non-selectable first row, fills in logos and
     * names, and keeps references to the checkboxes and the win/draw/loss bar views for later
     * updates.
     */
    private void addHeader(LayoutInflater inflater){

        headerView = inflater.inflate(R.layout.h2h_header, null, true);
        //SET "VS" TO H2H EMPTY LABEL TEXTS:
        TextView slice = (TextView) headerView.findViewById(R.id.score_slash);
        slice.setText(getString(R.string.vs));
        listView.addHeaderView(headerView, null, false);

        // Showing header stuff from event
        NetworkImageView homeLogo = (NetworkImageView) headerView
                .findViewById(R.id.details_home_team_logo);
        NetworkImageView awayLogo = (NetworkImageView) headerView
                .findViewById(R.id.details_away_team_logo);

        //show team Icon
        homeLogo.setImageUrl(event.getHomeLogoURL(),
                ApplicationSingleton.INSTANCE.getImageLoader(context));
        awayLogo.setImageUrl(event.getAwayLogoURL(),
                ApplicationSingleton.INSTANCE.getImageLoader(context));

          context.getResources()
                .getIdentifier(StringHelper.setForSystemFolders(event.getTournament().getSport().getName()), "drawable", "com.ralnetia.android");

        TextView homeTeam = (TextView) headerView.findViewById(R.id.home_team_name);
        homeTeam.setText(event.getHomeTeam().getName());
        TextView awayTeam = (TextView) headerView.findViewById(R.id.away_team_name);
        awayTeam.setText(event.getAwayTeam().getName());

        home_selector = (SofaLinearLayout) headerView.findViewById(R.id.home_selector);
        away_selector = (SofaLinearLayout) headerView.findViewById(R.id.away_selector);

        homeCheckBox = (CheckBox) headerView.findViewById(R.id.home_team_checkbox);
        awayCheckBox = (CheckBox) headerView.findViewById(R.id.away_team_checkbox);

        // Logos and selector rows share onClick, so tapping either one toggles the same team.
        homeLogo.setOnClickListener(this);
        awayLogo.setOnClickListener(this);
        home_selector.setOnClickListener(this);
        away_selector.setOnClickListener(this);

        winDrawLose = (LinearLayout) headerView.findViewById(R.id.win_draw_lose);

        homeBar = (LinearLayout) winDrawLose.findViewById(R.id.home_bar);
        awayBar = (LinearLayout) winDrawLose.findViewById(R.id.away_bar);
        drawBar = (LinearLayout) winDrawLose.findViewById(R.id.draw_bar);

        homeText = (TextView) winDrawLose.findViewById(R.id.homeText);
        drawText = (TextView) winDrawLose.findViewById(R.id.drawText);
        awayText = (TextView) winDrawLose.findViewById(R.id.awayText);

    }

    /**
     * Runs after the server fills the list: favourites are marked before the adapter redraws, then
     * the checkboxes are recomputed and the header tallies are rebuilt from the new list.
     */
    @Override
    protected void onLoadFinish(Object response) {
        FavoritesHelper.favoriteParser(getActivity(), list);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        checkMyTeams(context);
        mPullToRefreshAttacher.finishRefresh();
        populateHeader();
    }

     @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }

   /**
    * Rereads the event from the activity before building the HEAD2HEAD URL with the event id as
    * its "id" parameter.
    */
   @Override
    public void refreshView() {
        mPullToRefreshAttacher.startRefresh();
        event = ((DetailsActivity) getActivity())
                .getEvent();
        String url = URLBuilder.INSTANCE.buildURL(
                URLBuilder.URLs.HEAD2HEAD, "id",
                String.valueOf(event.getId()));
        getListFromServer(url, list, REQUEST_TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header, so list entries are offset by one; tapping position 3 reads
        // entry 2 through getEvent.
        if (position > 0) {
            Object data = list.getEvent(position - 1);
            if (data instanceof Event) {
                // The chosen event is handed over through ApplicationSingleton rather than intent
                // extras; CLEAR_TOP brings back an existing DetailsActivity in the task and closes
                // the activities above it.
                ApplicationSingleton.INSTANCE.setEvent((Event) data);
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (data instanceof Tournament) {
                // A league screen opens only if LeagueHelper allows that sport's name; otherwise
                // the tap does nothing.
                if(LeagueHelper.myLeagueVisibility(getActivity(), ((Tournament) data).getSport().getName())) {
                    ApplicationSingleton.INSTANCE.setTournament((Tournament) data);
                    Intent intent = new Intent(getActivity(), LeaguesDetailsActivity.class);

                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            case R.id.home_selector:
                addRemoveHomeTeamLogic();
                break;
            case R.id.details_home_team_logo:
                addRemoveHomeTeamLogic();
                break;
            case R.id.away_selector:
                addRemoveAwayTeamLogic();
                break;
            case R.id.details_away_team_logo:
                addRemoveAwayTeamLogic();
                break;
            default:
                break;
        }
    }

    /**
     * If neither away flag is set, a single team is added to my teams, otherwise it is removed; a
     * team with sub-teams goes to the SofaPopUp chooser in both states, which needs at least two
     * sub-teams since indices 0 and 1 are read. In the pop-up branch no flag changes here, so the
     * setMyTeamSelectors call at the end leaves that checkbox as it was.
     */
    private void addRemoveAwayTeamLogic() {
        if (!awayTeamSelected1 && !awayTeamSelected2) {
            //Away team nije u my teams
            if (event.getAwayTeam().hasSubTeams()) {
                //Away team ima subteamove
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName()
                        , event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(),this, "away");
            } else {
                //Away team nema subteamove
                addTeamToFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), event.getTournament().getSport().getName(),"away");
            }
        } else {
            //Away team je u my teams
            if (event.getAwayTeam().hasSubTeams()) {
                //Away team ima subteamove
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName()
                        , event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(),this, "away");
            } else {
                //Away team nema subteamove
                removeTeamFromFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), "away");

            }
        }
        setMyTeamSelectors();
    }

    /**
     * Same logic as addRemoveAwayTeamLogic, for the home side and its flags.
     */
    private void addRemoveHomeTeamLogic() {
        if (!homeTeamSelected1 && !homeTeamSelected2) {
            //Home Team nije u my teams
            if (event.getHomeTeam().hasSubTeams()) {
                //Home team ima subteamove
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName()
                        , event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(), this,"home");
            } else {
                //Home team nema subteamove
                addTeamToFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(),event.getTournament().getSport().getName(), "home");
            }
        } else {
            //Home team je u my teams
            if (event.getHomeTeam().hasSubTeams()) {
                //Home team ima subteamove
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName()
                        , event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(), this,"home");
            } else {
                //Home team nema subteamove
                removeTeamFromFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), "home");

            }
        }
        setMyTeamSelectors();
    }

    /**
     * Saves the team in the my-teams database and then sets flag 1 for "home" or "away"; any other
     * side string changes no flag. If a BadTokenException escapes, it is logged to Crashlytics and
     * the flag keeps its old value.
     */
    private void addTeamToFavorites(int id, String name, String sport,String side){
        try {
            DataBaseHelper.addMyTeams(context, sport, name, id);
            if (side.equals("home")) {
                homeTeamSelected1 = true;
            } else if (side.equals("away")){
                awayTeamSelected1 = true;
            }
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes the team by id from my teams and then clears flag 1 for the given side; a
     * BadTokenException is logged and leaves the flag unchanged.
     */
    private void removeTeamFromFavorites(int id, String name, String side){
        try {
            DataBaseHelper.removeFromMyTeams(context, id);

            if (side.equals("home")) {
                homeTeamSelected1 = false;
            } else if (side.equals("away")) {
                awayTeamSelected1 = false;
            }
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }

    private void checkMyTeams(Context context){
        // An AsyncTask can execute only once, so a new one is created whenever none exists or the
        // last one has finished.
        if(myTeamsCheck == null || myTeamsCheck.getStatus().equals(AsyncTask.Status.FINISHED)){
            myTeamsCheck = new CalculateMyTeams();
            myTeamsCheck.execute(context,event);
        }
    }

    /**
     * The home checkbox is checked when either home flag is set, and the away checkbox likewise.
     */
    public void setMyTeamSelectors() {
        if (!homeTeamSelected1 && !homeTeamSelected2) {
            homeCheckBox.setChecked(false);
        } else {
            homeCheckBox.setChecked(true);
        }
        if (!awayTeamSelected1 && !awayTeamSelected2) {
            awayCheckBox.setChecked(false);
        } else {
            awayCheckBox.setChecked(true);
        }
    }

    /**
     * Walks list, then tournaments, then events, and counts finished meetings by winner code: 3 is
     * a draw, 1 a win for that match's home side, 2 a win for its away side. Because past meetings
     * may have the sides swapped, each win is credited by comparing that match's home team id with
     * this event's home team id.
     */
    private void populateHeader(){

        int homeCounter = 0;
        int awayCounter = 0;
        int drawCounter = 0;
        // 72 is the layout weight that a bar with a zero count keeps.
        int homeScreen = 72;
        int drawScreen = 72;
        int awayScreen = 72;

    for (int i=0;i<list.size();i++){
        for (int j=0; j<list.get(i).getTournamentsList().size();j++){
            for (int k=0; k<list.get(i).getTournamentsList().get(j).getEventsList().size();k++){
                    Event eventData = list.get(i).getTournamentsList().get(j).getEventsList().get(k);
                    if (eventData.getStatusType().equals("finished")){
                        if (eventData.getWinnerCode() == 3){
                            drawCounter += 1;
                        } else if (eventData.getWinnerCode() == 1){
                            // For example, code 1 where this event's away team hosted the earlier
                            // match counts as an away win.
                            if (eventData.getHomeTeam().getId() == event.getHomeTeam().getId()){
                                homeCounter += 1;
                            } else {
                                awayCounter += 1;
                            }
                        } else if (eventData.getWinnerCode() == 2){
                            if (eventData.getHomeTeam().getId() == event.getHomeTeam().getId()){
                                awayCounter += 1;
                            } else {
                                homeCounter += 1;
                            }
                        }
                    }
            }
        }
    }

        homeText.setText(String.valueOf(homeCounter));
        drawText.setText(String.valueOf(drawCounter));
        awayText.setText(String.valueOf(awayCounter));

        // With no finished meetings the bar is hidden and the weights are left as they were.
        if (homeCounter == 0 && awayCounter == 0 && drawCounter == 0){
            winDrawLose.setVisibility(View.GONE);
        } else {
            winDrawLose.setVisibility(View.VISIBLE);
            int dynamicScreen;
            // One nonzero counter gives 544, two give 616, three give 688; with 72 for each zero
            // bar, the weights sum to about 688 in every case. For example, home 3, draw 1, away 0
            // gives 616/4 = 154, so the weights are 462, 154 and 72.
            if (homeCounter == 0 && awayCounter == 0 || homeCounter == 0 && drawCounter == 0 || drawCounter == 0 && awayCounter == 0){
                dynamicScreen = 544;
            } else if (homeCounter == 0 || awayCounter == 0 || drawCounter == 0){
                dynamicScreen = 616;
            } else {
                dynamicScreen = 688;
            }
            // The divisor is at least 1 in this branch; integer division can leave the weights a
            // few units short of the target.
            int temp = dynamicScreen/(homeCounter+drawCounter+awayCounter);
            if (homeCounter > 0){
                homeScreen = homeCounter*temp;
            }
            if (drawCounter > 0){
                drawScreen = drawCounter*temp;
            }
            if (awayCounter > 0){
                awayScreen = awayCounter*temp;
            }
            setBarsLayout(homeScreen, drawScreen, awayScreen);
        }
    }

    /**
     * Each bar gets width 0 and a weight, so its LinearLayout splits the row in proportion to the
     * three weights.
     */
    private void setBarsLayout(int homeScreen, int drawScreen, int awayScreen){
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, homeScreen);
        homeBar.setLayoutParams(homeParams);

        LinearLayout.LayoutParams drawParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, drawScreen);
        drawBar.setLayoutParams(drawParams);

        LinearLayout.LayoutParams awayParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, awayScreen);
        awayBar.setLayoutParams(awayParams);
    }

    /**
     * Takes the context and the event as parameters, queries the my-teams provider off the main
     * thread, writes the fragment's four flags, and updates the checkboxes on the UI thread once
     * done.
     */
    private class CalculateMyTeams extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... objects) {
            Context context = (Context) objects[0];
            Event event = (Event) objects[1];
            ContentResolver cr = context.getContentResolver();

            String selection;
            if (event.getHomeTeam().hasSubTeams() && event.getAwayTeam().hasSubTeams()) {
                // Sub-team ids are queried only when both teams have sub-teams; otherwise the team
                // ids are used, e.g. home 10 and away 20 give "_id = 10 OR _id = 20".
                selection = "_id = " + event.getHomeTeam().getSubTeams().get(0).getId() + " OR _id = " + event.getHomeTeam().getSubTeams().get(1).getId() + " OR _id = " + event.getAwayTeam().getSubTeams().get(0).getId() + " OR _id = " + event.getAwayTeam().getSubTeams().get(1).getId();
            } else {
                 selection = "_id = " + event.getHomeTeam().getId() + " OR _id = " + event.getAwayTeam().getId();
            }
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, selection, null, null);

            // All flags are reset first, so a team removed since the last check ends up unchecked.
            homeTeamSelected1 = false;
            awayTeamSelected1 = false;
            homeTeamSelected2 = false;
            awayTeamSelected2 = false;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of each row is compared as the team id against every id this
                        // event can match.
                        int id = cursor.getInt(0);
                        if (event.getHomeTeam().hasSubTeams()) {
                            if (id == event.getHomeTeam().getSubTeams().get(0).getId()) {
                                homeTeamSelected1 = true;
                            }
                            if (id == event.getHomeTeam().getSubTeams().get(1).getId()) {
                                homeTeamSelected2 = true;
                            }
                        } else {
                            if (id == event.getHomeTeam().getId()) {
                                homeTeamSelected1 = true;
                            }
                        }
                        if (event.getAwayTeam().hasSubTeams()) {
                            if (id == event.getAwayTeam().getSubTeams().get(0).getId()) {
                                awayTeamSelected1 = true;
                            }
                            if (id == event.getAwayTeam().getSubTeams().get(1).getId()) {
                                awayTeamSelected2 = true;
                            }
                        } else {
                            if (id == event.getAwayTeam().getId()) {
                                awayTeamSelected1 = true;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so the checkbox views can be touched here.
            setMyTeamSelectors();
        }
    }
}
