/*
 * Shows a match header and a home-versus-away statistics panel for one event, and lets the user
 * add either team to or remove it from a favourites table. The header (score, logos, names,
 * checkboxes) and the statistics panel are both added as non-selectable list headers above an
 * empty MainListAdapter, so the list shows nothing else. refreshView fetches StatisticsData, and
 * onLoadFinish fills the bars and then re-runs the favourites lookup. Favourite state lives in
 * four flags. They are written by the CalculateMyTeams background query and by the click handlers,
 * and setMyTeamSelectors copies them into the two checkboxes.
 */
package com.ralnetia.android.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.adapters.MainListAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.StatisticsData;
import com.ralnetia.android.data.SubTeam;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.network.URLBuilder;

@SuppressWarnings("ConstantConditions")
public class StatisticsFragment extends AbstractServerFragment implements
        View.OnClickListener {

    private SofaLinearLayout home_selector;
    private SofaLinearLayout away_selector;

    private String REQUEST_TAG;

    private ImageView imgStatX;

    private CheckBox homeCheckBox;
    private CheckBox awayCheckBox;

    private ListView listView;

    private Context context;

    private Event event;
    private StatisticsData statisticsData;

    /**
     * These four arrays are parallel and indexed by statistic number, each holding NUMBER_OF_STATS
     * entries. Their views are found by id names that end in that index.
     */
    private RelativeLayout[] statisticFields;
    private ProgressBar[] progressBars;
    private TextView[] homeFields;
    private TextView[] awayFields;

    public static String IMPROVED_STAT_MSG = "IMPROVED_STAT_MSG";

    private SofaPullToRefresh pullToRefreshAttacher;

    private CalculateMyTeams myTeamsCheck;
    /**
     * Flags ending in 1 mean the whole team or its first sub-team is a favourite. Flags ending in
     * 2 mean its second sub-team is. doInBackground writes them off the UI thread, and
     * setMyTeamSelectors reads them on it.
     */
    public boolean homeTeamSelected1;
    public boolean homeTeamSelected2;
    public boolean awayTeamSelected1;
    public boolean awayTeamSelected2;

    private LinearLayout llImrpovedMsg;

    private SharedPreferences sharedPreferences;

    private View headerView;
    private View headerView2;

    public StatisticsFragment(SofaPullToRefresh pullToRefreshAttacher) {
        this.pullToRefreshAttacher = pullToRefreshAttacher;
    }

    public StatisticsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Here the event comes from ApplicationSingleton, while refreshView later takes it from
        // DetailsActivity.
        event = ApplicationSingleton.INSTANCE.getEvent();
        REQUEST_TAG = "STATISTICS_REQUEST_TAG_" + event.getId();

        View view = inflater.inflate(R.layout.sofa_list_view, container, false);

        if (view != null) {
            listView = (ListView) view.findViewById(android.R.id.list);
        }

        // addHeader needs listView and event to be set first. It also runs before setAdapter
        // below, because older ListView versions reject addHeaderView once an adapter is set.
        addHeader(inflater);

        if(pullToRefreshAttacher == null) {
            pullToRefreshAttacher = ((DetailsActivity) getActivity()).getPullToRefresh();
        }
        pullToRefreshAttacher.addRefreshView(listView, this);

        // The adapter stays empty and is there only so the list renders its header views.
        MainListAdapter mainListAdapter = new MainListAdapter();

        listView.setAdapter(mainListAdapter);

        // This starts the background favourites lookup. The checkboxes update when it completes,
        // not on return.
        checkMyTeams(context);

        return view;
    }

    private void addHeader(LayoutInflater inflater) {
        headerView = (inflater.inflate(R.layout.statistics_header, null, false));

        TextView slice = (TextView) headerView.findViewById(R.id.score_slash);
        TextView homeScore = (TextView) headerView.findViewById(R.id.home_team_score);
        TextView awayScore = (TextView) headerView.findViewById(R.id.away_team_score);
        slice.setText(getString(R.string.slash));
        homeScore.setText("" + event.getHomeScore().getCurrent());
        awayScore.setText("" + event.getAwayScore().getCurrent());

        // For a finished match, winner code 1 keeps home at k_00 and greys away to k_80, and code
        // 2 does the reverse. Any other code, such as a draw, keeps both at k_00. In-progress or
        // interrupted matches show all three texts in sofa_red. Any other status blanks the scores
        // and turns the slash into the vs string.
        if (event.getStatusType().equals("finished")) {

            switch (event.getWinnerCode()) {
                case 1:
                    homeScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    awayScore.setTextColor(context.getResources().getColor(R.color.k_80));
                    break;
                case 2:
                    homeScore.setTextColor(context.getResources().getColor(R.color.k_80));
                    awayScore.setTextColor(context.getResources().getColor(R.color.k_00));

                    break;
                default:
                    homeScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    awayScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    break;
            }

            if (slice != null) {
                slice.setTextColor(context.getResources().getColor(R.color.k_80));
            }
        } else if (event.getStatusType().equals("inprogress") || event.getStatusType().equals("interrupted")) {
            homeScore.setTextColor(context.getResources().getColor(R.color.sofa_red));
            awayScore.setTextColor(context.getResources().getColor(R.color.sofa_red));
            if (slice != null) {
                slice.setTextColor(context.getResources().getColor(R.color.sofa_red));
            }
        } else {
            homeScore.setText("");
            awayScore.setText("");
            if (slice != null) {
                slice.setTextColor(context.getResources().getColor(R.color
                        .k_00));
                slice.setText(context.getResources().getString(R.string.vs));
            }
        }

        NetworkImageView homeLogo = (NetworkImageView) headerView.findViewById(R.id.details_home_team_logo);
        NetworkImageView awayLogo = (NetworkImageView) headerView.findViewById(R.id.details_away_team_logo);

        homeLogo.setImageUrl(event.getHomeLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
        awayLogo.setImageUrl(event.getAwayLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));

        context
                .getResources()
                .getIdentifier(
                        StringHelper.setForSystemFolders(event.getTournament()
                                .getSport().getName()), "drawable",
                        "com.ralnetia.android");

        TextView homeTeam = (TextView) headerView.findViewById(R.id.home_team_name);
        homeTeam.setText(event.getHomeTeam().getName());

        TextView awayTeam = (TextView) headerView.findViewById(R.id.away_team_name);
        awayTeam.setText(event.getAwayTeam().getName());

        homeCheckBox = (CheckBox) headerView.findViewById(R.id.home_team_checkbox);
        awayCheckBox = (CheckBox) headerView.findViewById(R.id.away_team_checkbox);

        // The logos and the selector rows all route through onClick to the same add/remove logic.
        homeLogo.setOnClickListener(this);
        awayLogo.setOnClickListener(this);

        home_selector = (SofaLinearLayout) headerView.findViewById(R.id.home_selector);

        away_selector = (SofaLinearLayout) headerView.findViewById(R.id.away_selector);

        home_selector.setOnClickListener(this);
        away_selector.setOnClickListener(this);

        // The false argument makes the header non-selectable, so tapping it produces no list item
        // click.
        listView.addHeaderView(headerView, null, false);

        headerView2 = inflater.inflate(R.layout.fragment_statistics, null, false);

        progressBars = new ProgressBar[StatisticsData.NUMBER_OF_STATS];
        homeFields = new TextView[StatisticsData.NUMBER_OF_STATS];
        awayFields = new TextView[StatisticsData.NUMBER_OF_STATS];
        statisticFields = new RelativeLayout[StatisticsData.NUMBER_OF_STATS];

        Resources resources = getResources();
        // Each view is found by building its id name from the index. For example, i = 3 looks up
        // stat_home_pb_3, statistics_home_field_3, statistics_away_field_3 and rlField3.
        for (int i = 0; i < StatisticsData.NUMBER_OF_STATS; i++) {
            progressBars[i] = (ProgressBar) (headerView2.findViewById(resources.getIdentifier("stat_home_pb_" + i, "id", "com.ralnetia.android")));
            homeFields[i] = (TextView) (headerView2.findViewById(resources.getIdentifier("statistics_home_field_" + i, "id", "com.ralnetia.android")));
            awayFields[i] = (TextView) (headerView2.findViewById(resources.getIdentifier("statistics_away_field_" + i, "id", "com.ralnetia.android")));
            statisticFields[i] = (RelativeLayout) (headerView2.findViewById(resources.getIdentifier("rlField" + i, "id", "com.ralnetia.android")));

        }

        listView.addHeaderView(headerView2, null, false);

    }

    @Override
    protected void onLoadFinish(Object object) {

        // Only a StatisticsData result fills the bars and ends the refresh indicator. Any result,
        // including others, re-runs the favourites check.
        if (object instanceof StatisticsData) {
            StatisticsData holder = (StatisticsData) object;
            populateStatFields(progressBars, homeFields, awayFields, holder.getHomeStatisticsArray(), holder.getAwayStatisticsArray());
            pullToRefreshAttacher.finishRefresh();
        }

        checkMyTeams(context);

    }

    @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }

    @Override
    public void refreshView() {
        pullToRefreshAttacher.startRefresh();
        // The event is reloaded from the activity on each refresh, so the URL uses its current id.
        event = ((DetailsActivity) getActivity()).getEvent();
        String url = URLBuilder.INSTANCE
                .buildURL(URLBuilder.URLs.STATISTICS, "id", "" + event.getId());
        getDataFromServer(url, REQUEST_TAG);
    }

    private void populateStatFields(ProgressBar[] progressBars,
                                    TextView[] homeFields, TextView[] awayFields,
                                    int[] homeStatData, int[] awayStatData) {


        for (int i = 0; i < StatisticsData.NUMBER_OF_STATS; i++) {
            // A statistic with both sides at zero hides its row. This also prevents the share
            // calculation below from dividing zero by zero.
            if (homeStatData[i] == 0 && awayStatData[i] == 0) {
                statisticFields[i].setVisibility(View.GONE);
            } else {
                statisticFields[i].setVisibility(View.VISIBLE);
                // The bars are reused across refreshes, and the later setters are skipped for zero
                // values. Resetting to 0 here clears any value left from an earlier load.
                if (homeStatData[i] == 0){
                    progressBars[i].setProgress(0);
                }
                if (awayStatData[i] == 0){
                    progressBars[i].setSecondaryProgress(0);
                }
                    
                // This is the home share as a percentage of the total. For example, home 6 and
                // away 4 gives 600 / 10 = 60, so the primary bar is at 60 and the secondary bar at
                // 100 shows away as the remaining 40. With away 0 the share is 100 and the
                // secondary bar stays at 0.
                int progress = (int)(((homeStatData[i] * 100.0f) / (homeStatData[i] + awayStatData[i])));
                if (homeStatData[i]!=0 ) {
                    progressBars[i].setProgress(progress);
                }
                if (awayStatData[i]!=0) {
                    progressBars[i].setSecondaryProgress(100);
                }
                homeFields[i].setText("" + (homeStatData[i]));
                awayFields[i].setText("" + awayStatData[i]);

            }

        }
    }

    /**
     * The task queries the my-teams content provider for the ids on both sides and records which
     * ones are present. It takes the Context as params[0] and the Event as params[1], in that
     * order.
     */
    private class CalculateMyTeams extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Context context = (Context) params[0];
            Event event = (Event) params[1];

            String selection;
            ContentResolver cr = context.getContentResolver();

            // The four-id selection is used only when both sides have sub-teams. It reads indices
            // 0 and 1, so each side must have at least two sub-teams.
            if (event.getHomeTeam().hasSubTeams() && event.getAwayTeam().hasSubTeams()) {

                selection = "_id = "
                        + event.getHomeTeam().getSubTeams().get(0).getId()
                        + " OR _id = "
                        + event.getHomeTeam().getSubTeams().get(1).getId()
                        + " OR _id = "
                        + event.getAwayTeam().getSubTeams().get(0).getId()
                        + " OR _id = "
                        + event.getAwayTeam().getSubTeams().get(1).getId();

            }

            else {

                selection = "_id = "
                        + event.getHomeTeam().getId() + " OR _id = "
                        + event.getAwayTeam().getId();
            }
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, selection,
                    null, null);

            // All flags are cleared before the scan, so a team that is no longer stored ends up
            // unselected.
            homeTeamSelected1 = false;
            awayTeamSelected1 = false;
            homeTeamSelected2 = false;
            awayTeamSelected2 = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of each returned row is taken as the team id and compared
                        // against each id of the event.
                        int id = cursor.getInt(0);

                        if (event.getHomeTeam().hasSubTeams()) {
                            if (id == event.getHomeTeam().getSubTeams().get(0).getId()) {
                                homeTeamSelected1 = true;
                            }
                            if (id == event.getHomeTeam().getSubTeams()
                                    .get(1).getId()) {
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
                            if (id == event.getAwayTeam().getSubTeams()
                                    .get(1).getId()) {
                                awayTeamSelected2 = true;
                            }
                        }

                        else {
                            if (id == event.getAwayTeam().getId()) {
                                awayTeamSelected1 = true;
                            }
                        }

                    } while (cursor.moveToNext());
                }
                // The cursor is closed only when the query returned one, which covers both the
                // empty and the non-empty result.
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so it is where the checkboxes can be updated
            // from the flags.
            setMyTeamSelectors();
        }
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // Six view ids map onto two handlers, one for the home side and one for the away side.
        switch (v.getId()) {
            case R.id.home_selector:
                addRemoveHomeTeamLogic();
                break;
            case R.id.home_team_checkbox:
                addRemoveHomeTeamLogic();
                break;
            case R.id.details_home_team_logo:
                addRemoveHomeTeamLogic();
                break;
            case R.id.away_selector:
                addRemoveAwayTeamLogic();
                break;
            case R.id.away_team_checkbox:
                addRemoveAwayTeamLogic();
                break;
            case R.id.details_away_team_logo:
                addRemoveAwayTeamLogic();
                break;
        }

    }

    /**
     * When no away flag is set, the team is added, and otherwise it is removed. A team with
     * sub-teams opens the same SofaPopUp in either case, passing both sub-team ids and names, the
     * sport and the away tag.
     */
    private void addRemoveAwayTeamLogic() {
        if (!awayTeamSelected1 && !awayTeamSelected2) {

            if (event.getAwayTeam().hasSubTeams()) {
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName(),
                        event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(),
                        this, "away");
            } else {
                addTeamToFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), event.getTournament().getSport().getName(), "away");
            }

        } else {

            if (event.getAwayTeam().hasSubTeams()) {
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName(),
                        event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(),
                        this, "away");
            } else {
                removeTeamFromFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), "away");
            }

        }
        // This redraws the checkboxes straight away. On the popup path the flags have not been
        // changed here, so the boxes keep their earlier state.
        setMyTeamSelectors();
    }

    /**
     * This mirrors addRemoveAwayTeamLogic for the home side and uses the home tag.
     */
    private void addRemoveHomeTeamLogic() {
        if (!homeTeamSelected1 && !homeTeamSelected2) {

            if (event.getHomeTeam().hasSubTeams()) {
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName(),
                        event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(),
                        this, "home");
            } else {
                addTeamToFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), event.getTournament().getSport().getName(), "home");
            }

        } else {

            if (event.getHomeTeam().hasSubTeams()) {
                new SofaPopUp(getActivity()).addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName(),
                        event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(),
                        this, "home");
            } else {
                removeTeamFromFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), "home");
            }

        }
        setMyTeamSelectors();
    }

    /**
     * The team is written to the favourites store, then flag 1 of the tagged side is set. If
     * BadTokenException is thrown, it is logged and the flag stays unchanged. A tag other than
     * home or away changes no flag.
     */
    private void addTeamToFavorites(int id, String name, String sport, String tag) {

        try {
            DataBaseHelper.addMyTeams(context, sport, name, id);
            if (tag.equals("home")) {
                homeTeamSelected1 = true;
            } else if (tag.equals("away")) {
                awayTeamSelected1 = true;
            }
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The team is deleted by id, then flag 1 of the tagged side is cleared. If BadTokenException
     * is thrown, it is logged and the flag stays as it was.
     */
    private void removeTeamFromFavorites(int id, String name, String tag) {

        try {
            DataBaseHelper.removeFromMyTeams(context, id);
            if (tag.equals("home")) {
                homeTeamSelected1 = false;
            } else if (tag.equals("away")) {
                awayTeamSelected1 = false;
            }
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }

    }

    private void checkMyTeams(Context context) {

        // An AsyncTask instance can run only once, so a new task is created each time. A call made
        // while a check is still pending is ignored, not queued.
        if (myTeamsCheck == null
                || myTeamsCheck.getStatus().equals(AsyncTask.Status.FINISHED)) {
            myTeamsCheck = new CalculateMyTeams();
            myTeamsCheck.execute(context, event);
        }
    }

    /**
     * A side's checkbox is checked when either of its two flags is set, whether for the whole team
     * or for a sub-team.
     */
    public void setMyTeamSelectors() {
        if (homeTeamSelected1 || homeTeamSelected2) {
            homeCheckBox.setChecked(true);
        } else {
            homeCheckBox.setChecked(false);
        }

        if (awayTeamSelected1 || awayTeamSelected2) {
            awayCheckBox.setChecked(true);
        } else {
            awayCheckBox.setChecked(false);
        }

    }

}
