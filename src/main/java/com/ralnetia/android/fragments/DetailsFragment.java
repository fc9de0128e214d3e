/*
 * Shows the detail screen for one sporting event as a ListView: header views carry the score card,
 * footer views carry fan voting and betting odds, and incidents fill the list rows. onCreateView
 * either takes the event held by DetailsActivity or fetches it by the singleton's event id. init
 * then inflates and attaches the headers and footers and calls refreshView, and each server answer
 * returns through onLoadFinish, which re-runs populateView and refreshes the incidents.
 * populateView fans out to populateHeaderTable, populateVote, populateOdds and setCountDown, all
 * reading the shared event and voteLogic fields. Four selection flags drive the favourite-team
 * checkboxes; CalculateMyTeams fills them from the my-teams content provider.
 */
package com.ralnetia.android.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.adapters.IncidentsAdapter;
import com.ralnetia.android.data.AbstractIncidentData;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.DisplayHelper;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.helper.VoteLogic;
import com.ralnetia.android.network.URLBuilder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DetailsFragment extends AbstractServerFragment implements Serializable {

    /**
     * Set to the hosting activity in onCreateView and used for every resource, preference,
     * database and image-loader call that follows.
     */
    private Context context;

    /**
     * Null until either DetailsActivity supplies it or the first EventDetails response arrives in
     * onLoadFinish; init and every populate method dereference it, so none of them may run while
     * it is null.
     */
    private Event event;
    private LayoutInflater inflater;

    /**
     * Backing list for incidentsAdapter; onLoadFinish clears and refills this same instance so the
     * adapter keeps its reference and only needs notifyDataSetChanged.
     */
    private ArrayList<AbstractIncidentData> incidentsData;
    private IncidentsAdapter incidentsAdapter;

    private ListView detailsList;
    /**
     * view is the fragment root returned from onCreateView; the two footers and the two headers
     * are inflated separately and added to detailsList, with headerTableView left null for sports
     * that have no period table.
     */
    private View view, footerVotesView, footerOddsView, headerMainView, headerTableView;
    private LinearLayout middlePartInfo;

    
    //HEADER
    //match_info:
    private TextView tvCountryName, tvStageName, tvHomeTeamName, tvHomeTeamName2, tvAwayTeamName, tvAwayTeamName2, tvDetailsStatus, tvTime, tvDate;
    private TextView tvHomeTeamScore, tvAwayTeamScore, tvScoreSlash;
    private ImageView imgCountryFlag, imgIconCancelled;
    private NetworkImageView logoHomeTeam, logoAwayTeam, logoHomeTeam2, logoAwayTeam2;
    //team_selection:
    private View homeTeamContainer, awayTeamContainer;
    private LinearLayout middlePartNames;
    private CheckBox cbHomeTeam, cbAwayTeam;
    /**
     * Public so code outside this class can read or change them; the suffix 1 marks the single
     * team or the first sub-team and the suffix 2 the second sub-team of a doubles pair, and the
     * checkbox for a side is ticked when either of its flags is true.
     */
    public boolean homeTeamSelected1, awayTeamSelected1, homeTeamSelected2, awayTeamSelected2;
    private RelativeLayout rlAwayTennisData, rlHomeTennisData;
    //tennis score layout
    private LinearLayout tennisAwayLiveLayout, tennisHomeLiveLayout;
    private ImageView tennisHomeServe, tennisAwayServe;
    private TextView tennisHomeSet, tennisAwaySet, tennisHomeGame, tennisAwayGame;
    //live_percentage_layouts:
    private TextView tvVotePercentage1, tvVotePercentageX, tvVotePercentage2;
    private TextView tvVotePercentage1Decimal, tvVotePercentageXDecimal, tvVotePercentage2Decimal;
    private LinearLayout percentage1Layout, percentageXLayout, percentage2Layout;
    private LinearLayout votePercentage1RelativeLayout, votePercentageXRelativeLayout, votePercentage2RelativeLayout;
    private View votePercentageBarView1, votePercentageBarViewX, votePercentageBarView2;
    private View votePercentageBarContainer;
    private View voteResultsContainer;
    private LinearLayout voteXContainer;
    //live vote view
    private TextView tvVotesHeader;
    private TextView tvVoteCount1, tvVoteCountX, tvVoteCount2;
    private TextView tvVote1PlusYou, tvVoteXPlusYou, tvVote2PlusYou;
    private View verticalVoteDivider, viewSpace;

    //SUBTEAM - AGGREGATES
    //subteam
    private boolean isTwoRowSport = false, hasVoteView = false, hasOddsView = false, hasSubTeam = false;
    //aggregates
    private RelativeLayout llAggregate;
    private ImageView imgHomeAggregateWin, imgAwayAggregateWin;
    private TextView tvHomeAggregateScore, tvAwayAggregateScore;


    //ODDS
    private View verticalOddsDivider;
    private TextView tvOdds1, tvOddsX, tvOdds2;
    private TextView tvOddsTitleDecimal, tvOddsTitleFraction;
    private LinearLayout llDecimalTitle, llFractionTitle, llOddsContainer;


    //EVENT-SCROLL
    private TextView tvRemoveAdsMsg;

    //DRAW LAYOUT
    private int headerTableSectionCount = 0;
    /**
     * Parallel arrays indexed by section: index i holds the views whose ids end in _i and shows
     * the score for the key "period" + (i + 1).
     */
    private TextView[] tvSectionNames, tvHomePeriods, tvAwayPeriods, tvHomeTie, tvAwayTie;
    private LinearLayout llHTContainer;
    private TextView tvHomeScoreHT, tvAwayScoreHT;
    private VoteLogic voteLogic;
    /**
     * Static, so one timer is shared by every instance of this fragment; setCountDown cancels the
     * old timer before it makes a new one, and onStop cancels it and sets it to null.
     */
    private static CountDownTimer countDown;
    /**
     * 1000 ms × 60 × 60 × 24 = 86,400,000 ms; setCountDown uses it to decide between a "in N days"
     * label and a live countdown.
     */
    public static final int ONE_DAY_MILISEC = 1000 * 60 * 60 * 24;
    private final int COUNTDOWN_TEXT_SIZE = 21;
    private final int SLASH_TEXT_SIZE = 21;
    /**
     * Length in milliseconds of the grow-from-zero animation on each vote bar.
     */
    private final int VOTE_BAR_DURATION = 800;
    private CalculateMyTeams myTeamsCheck;
    /**
     * firstLoad stays true until the first refresh of an already known event has finished, and it
     * forces the bar animation and the one-time populateTabs call; setAnimation is raised by a
     * vote click so that the next vote render animates again.
     */
    private boolean firstLoad = true, setAnimation = false;
    /**
     * Cached-response key for the details request; invalidateDetailsURL removes exactly this entry
     * after a vote so the next fetch does not serve stale vote counts.
     */
    private String detailsURL;

    /**
     * Built from the event id as "DETAILS_REQUEST_TAG_" + id; the details and incidents requests
     * share it so that onStop can cancel both with one call.
     */
    private String REQUEST_TAG;
    private SofaPullToRefresh pullToRefreshAttacher;

    /**
     * With this constructor pullToRefreshAttacher stays null and is looked up from DetailsActivity
     * when init or refreshView first needs it.
     */
    public DetailsFragment(){}

    public DetailsFragment(SofaPullToRefresh pullToRefreshAttacher){
        this.pullToRefreshAttacher = pullToRefreshAttacher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        context = getActivity();

        // The cast requires the host to be a DetailsActivity; any other host throws
        // ClassCastException here.
        event = ((DetailsActivity)getActivity()).getEvent();

        view = inflater.inflate(R.layout.sofa_list_view, container, false);
        // The event id comes from the application singleton rather than from fragment arguments,
        // so it must be set before this fragment is created.
        final int ID = ApplicationSingleton.INSTANCE.getEventId();
        REQUEST_TAG = "DETAILS_REQUEST_TAG_" + ID;
        // With no event in hand only the details request is sent; init is deferred until
        // onLoadFinish receives the EventDetails and sets event.
        if (event == null){
            detailsURL = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.DETAILS,"id",String.valueOf(ID));
            if (detailsURL != null){
                // A null URL skips the request, and then nothing ever calls init, so the list
                // stays empty.
                getDataFromServer(detailsURL, REQUEST_TAG);
            }

        }
        else if (event != null) {
            init();
        }

        return view;
    }

    /**
     * Builds the whole screen for a non-null event; it runs once per view, either from
     * onCreateView or from the first onLoadFinish, because running it again would add the headers
     * and footers a second time.
     */
    private void init(){
        voteLogic = new VoteLogic(context, event);

        incidentsData = new ArrayList<AbstractIncidentData>();
        // The adapter gets the sport name so that it can lay out the incident rows for that sport.
        incidentsAdapter = new IncidentsAdapter(context, incidentsData, event.getTournament().getSport().getName());

        detailsList = (ListView) view.findViewById(android.R.id.list);

        // initHeader has to run before initFooter returns nothing to attach, and both before the
        // addHeaderView and addFooterView calls, because those calls pass the views these methods
        // inflate.
        initHeader(inflater);
        initFooter(inflater);
        // Header and footer views are added before setAdapter, which older ListView versions
        // require; passing false makes these rows non-selectable.
        detailsList.addHeaderView(headerMainView, null, false);
        if (headerTableView != null) {
            detailsList.addHeaderView(headerTableView, null, false);
        }
        detailsList.addFooterView(footerVotesView,null,false);
        // Both footers start attached but hidden, so the flags are set true here; populateVote and
        // populateOdds may detach them later and clear the flags.
        hasVoteView = true;
        detailsList.addFooterView(footerOddsView,null,false);
        hasOddsView = true;

        DisplayHelper.addHeaderOrFooter(context, inflater, detailsList, false);
        if (pullToRefreshAttacher == null){
            pullToRefreshAttacher = ((DetailsActivity)getActivity()).getPullToRefresh();
        }
        // Registers the list with the pull-to-refresh helper, which calls back into this
        // fragment's refreshView when the user pulls.
        pullToRefreshAttacher.addRefreshView(detailsList, this);
        detailsList.setAdapter(incidentsAdapter);

        // refreshView only queues network requests, so populateView then draws the event that is
        // already known, and the fresh data arrives later through onLoadFinish.
        refreshView();
        populateView();
        checkMyTeams(context);
        // Cache invalidation is also done in refreshView, which was just called; both go through
        // the singleton.
        ApplicationSingleton.INSTANCE.invalidateCache(context);
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        // The analytics event uses "Details Activity" as category, the event's toString as action
        // and the sport name as label, with "null" strings in place of a missing event.
        easyTracker.send(MapBuilder.createEvent("Details Activity",
                (event == null) ? "null" : event.toString(),
                (event == null) ? "null" : event.getTournament().getSport().getName(), null).build());
    }

    /**
     * Inflates the vote and odds footers, caches their child views in fields and wires the odds
     * tap; both footers start GONE until populateVote and populateOdds decide what to show.
     */
    private void initFooter(LayoutInflater inflater) {
        footerVotesView = inflater.inflate(R.layout.vote_layout, null, true);
        footerOddsView = inflater.inflate(R.layout.odds_layout, null, true);

        footerVotesView.setVisibility(View.GONE);
        footerOddsView.setVisibility(View.GONE);

        //vote
        votePercentageBarContainer= footerVotesView.findViewById(R.id.vote_percentage_bar_view_container);
        voteResultsContainer = footerVotesView.findViewById(R.id.vote_results_container);
        votePercentage1RelativeLayout = (LinearLayout) footerVotesView.findViewById(R.id.percentage_1_relative_layout);
        votePercentageXRelativeLayout = (LinearLayout) footerVotesView.findViewById(R.id.percentage_X_relative_layout);
        votePercentage2RelativeLayout = (LinearLayout) footerVotesView.findViewById(R.id.percentage_2_relative_layout);

        percentage1Layout = (LinearLayout)footerVotesView.findViewById(R.id.percentage1LL);
        percentageXLayout = (LinearLayout)footerVotesView.findViewById(R.id.percentageXLL);
        percentage2Layout = (LinearLayout)footerVotesView.findViewById(R.id.percentage2LL);

        tvVotePercentage1 = (TextView) footerVotesView.findViewById(R.id.percentage1TextView);
        tvVotePercentageX = (TextView) footerVotesView.findViewById(R.id.percentageXTextView);
        tvVotePercentage2 = (TextView) footerVotesView.findViewById(R.id.percentage2TextView);
        tvVotePercentage1Decimal = (TextView)footerVotesView.findViewById(R.id.percentage1decimalTextView);
        tvVotePercentageXDecimal = (TextView)footerVotesView.findViewById(R.id.percentageXdecimalTextView);
        tvVotePercentage2Decimal = (TextView)footerVotesView.findViewById(R.id.percentage2decimalTextView);

        votePercentageBarView1 = footerVotesView.findViewById(R.id.vote_1_percentage);
        votePercentageBarViewX = footerVotesView.findViewById(R.id.vote_x_percentage);
        votePercentageBarView2 = footerVotesView.findViewById(R.id.vote_2_percentage);

        tvVotesHeader = (TextView)footerVotesView.findViewById(R.id.votes_header);
        voteXContainer = (LinearLayout)footerVotesView.findViewById(R.id.votes_x_count_container);
        tvVoteCount1 = (TextView)footerVotesView.findViewById(R.id.votes_1_count);
        tvVoteCountX =(TextView)footerVotesView.findViewById(R.id.votes_x_count);
        tvVoteCount2 = (TextView)footerVotesView.findViewById(R.id.votes_2_count);

        tvVote1PlusYou = (TextView)footerVotesView.findViewById(R.id.votes_1_plusYou);
        tvVoteXPlusYou = (TextView)footerVotesView.findViewById(R.id.votes_x_plusYou);
        tvVote2PlusYou = (TextView)footerVotesView.findViewById(R.id.votes_2_plusYou);
        verticalVoteDivider = footerVotesView.findViewById(R.id.vertical_vote_divider);
        viewSpace = footerVotesView.findViewById(R.id.space);

        //odds
        tvOdds1 = (TextView) footerOddsView.findViewById(R.id.odds_1);
        tvOddsX = (TextView) footerOddsView.findViewById(R.id.odds_x);
        tvOdds2 = (TextView) footerOddsView.findViewById(R.id.odds_2);
        tvOddsTitleDecimal = (TextView) footerOddsView.findViewById(R.id.tvOddsTitleDecimal);
        tvOddsTitleFraction = (TextView) footerOddsView.findViewById(R.id.tvOddsTitleFraction);
        verticalOddsDivider = footerOddsView.findViewById(R.id.vertical_divider);
        llDecimalTitle = (LinearLayout)footerOddsView.findViewById(R.id.llDecimalTitle);
        llFractionTitle = (LinearLayout)footerOddsView.findViewById(R.id.llFractionTitle);
        llOddsContainer = (LinearLayout)footerOddsView.findViewById(R.id.llOddsContainer);

        // Tapping the odds card flips the stored FRACTIONAL_ODDS preference, for example false to
        // true, commits it synchronously, and redraws with populateOdds, which reads the same key
        // back.
        footerOddsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                if (sp.getBoolean("FRACTIONAL_ODDS", false)) {
                    editor.putBoolean("FRACTIONAL_ODDS", false);
                } else {
                    editor.putBoolean("FRACTIONAL_ODDS", true);
                }
                editor.commit();
                populateOdds();
            }
        });

        // Vote targets start inert; populateView later re-enables them by calling
        // addClickListeners only for a not-started event the user has not voted on.
        if (!voteLogic.hasUserVoted()) {
            removeClickListeners();
        }
        // For sports with no draw the X column is hidden in both the vote footer and the odds
        // footer, and the two remaining bars are re-laid out to take up the freed space.
        if (voteLogic.isSportWithNoDraw()) {
            votePercentageXRelativeLayout.setVisibility(View.GONE);
            voteXContainer.setVisibility(View.GONE);
            verticalVoteDivider.setVisibility(View.GONE);
            viewSpace.setVisibility(View.GONE);
            tvOddsX.setVisibility(View.GONE);
            verticalOddsDivider.setVisibility(View.GONE);
            votePercentageBarView1.requestLayout();
            votePercentageBarView2.requestLayout();
        }

    }

    /**
     * Chooses the period-table layout by sport name and resolves the views for each section by id
     * name, so the layout must use ids section_i, home_i, away_i, home_tie_i and away_tie_i for i
     * from 0 to the section count minus 1.
     */
    private void initHeaderTable(LayoutInflater inflater){
        if (event.getTournament().getSport().getName().equals("baseball")){
            headerTableView = inflater.inflate(R.layout.header_2_row_baseball, null, true);
            headerTableSectionCount = 13;
        }
        else{
            headerTableView = inflater.inflate(R.layout.header_2_row, null, true);
            headerTableSectionCount = 5;
        }

        // Views added as list headers need AbsListView layout params; the table spans the full
        // width and wraps its height.
        headerTableView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        tvSectionNames = new TextView[headerTableSectionCount] ;
        tvHomePeriods = new TextView[headerTableSectionCount];
        tvAwayPeriods = new TextView[headerTableSectionCount];
        tvHomeTie = new TextView[headerTableSectionCount];
        tvAwayTie = new TextView[headerTableSectionCount];
        for (int i = 0; i < headerTableSectionCount; i++){
            // getIdentifier returns 0 when no resource of that name exists; an array entry stays
            // null when the layout has no view with the looked-up id, and populateHeaderTable
            // checks for such nulls before it uses most entries.
            int sectionId = context.getResources().getIdentifier("section_"+i, "id", "com.ralnetia.android");
            int homeId = context.getResources().getIdentifier("home_"+i, "id", "com.ralnetia.android");
            int awayId = context.getResources().getIdentifier("away_"+i, "id", "com.ralnetia.android");
            int homeTie = context.getResources().getIdentifier("home_tie_"+i, "id", "com.ralnetia.android");
            int awayTie = context.getResources().getIdentifier("away_tie_"+i, "id", "com.ralnetia.android");
            tvSectionNames[i] = (TextView) headerTableView.findViewById(sectionId);
            tvHomePeriods[i] = (TextView) headerTableView.findViewById(homeId);
            tvAwayPeriods[i] = (TextView) headerTableView.findViewById(awayId);
            tvHomeTie[i] = (TextView) headerTableView.findViewById(homeTie);
            tvAwayTie[i] = (TextView) headerTableView.findViewById(awayTie);
        }

    }

    /**
     * Picks the header layout from the sport's row value, where 2 means a two-row score card with
     * a period table, and caches the header's child views; the half-time and aggregate views are
     * looked up only when the row value is 1, so for other sports they remain null.
     */
    private void initHeader(LayoutInflater inflater) {
        int sportId = event.getTournament().getSport().getRow();
        switch (sportId){
            case 2:
                isTwoRowSport = true;
                headerMainView = inflater.inflate(R.layout.frag_details_header_2_row, null, true);
                initHeaderTable(inflater);
                break;
            default:
                headerMainView = inflater.inflate(R.layout.frag_details_header, null, true);
        }

        headerMainView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        imgCountryFlag = (ImageView) headerMainView.findViewById(R.id.flag);
        imgIconCancelled = (ImageView) headerMainView.findViewById(R.id.icon_cancelled);
        tvCountryName = (TextView) headerMainView.findViewById(R.id.country_name);
        tvStageName = (TextView) headerMainView.findViewById(R.id.stage_name);
        tvHomeTeamName = (TextView) headerMainView.findViewById(R.id.home_team_name);
        tvHomeTeamName2 = (TextView) headerMainView.findViewById(R.id.home_team_name_2);
        tvAwayTeamName = (TextView) headerMainView.findViewById(R.id.away_team_name);
        tvAwayTeamName2 = (TextView) headerMainView.findViewById(R.id.away_team_name_2);

        tvHomeTeamScore = (TextView) headerMainView.findViewById(R.id.home_team_score);
        tvAwayTeamScore = (TextView) headerMainView.findViewById(R.id.away_team_score);
        tvScoreSlash = (TextView) headerMainView.findViewById(R.id.score_slash);
        tvDetailsStatus = (TextView) headerMainView.findViewById(R.id.details_status);
        tvTime = (TextView) headerMainView.findViewById(R.id.details_time);
        tvDate = (TextView) headerMainView.findViewById(R.id.details_date);

        cbHomeTeam = (CheckBox) headerMainView.findViewById(R.id.home_team_checkbox);
        cbAwayTeam = (CheckBox) headerMainView.findViewById(R.id.away_team_checkbox);
        logoHomeTeam = (NetworkImageView) headerMainView.findViewById(R.id.details_home_team_logo);
        logoAwayTeam = (NetworkImageView) headerMainView.findViewById(R.id.details_away_team_logo);
        middlePartNames = (LinearLayout) headerMainView.findViewById(R.id.middle_part_names);
        middlePartInfo = (LinearLayout) headerMainView.findViewById(R.id.middle_part_info);

        // A tennis doubles match, where both sides have sub-teams, gets a second logo per side;
        // the logos get weight 88 and the name blocks weight 376 inside their LinearLayouts.
        if (event.getTournament().getSport().getName().equals("tennis")&&
                event.getHomeTeam().hasSubTeams() && event.getAwayTeam().hasSubTeams()){
            logoHomeTeam2 = (NetworkImageView) headerMainView.findViewById(R.id.details_home_team_logo2);
            logoAwayTeam2 = (NetworkImageView) headerMainView.findViewById(R.id.details_away_team_logo2);
            logoHomeTeam2.setVisibility(View.VISIBLE);
            logoAwayTeam2.setVisibility(View.VISIBLE);
            int logoSize = DisplayHelper.convertDpToPx(context ,36);
            logoHomeTeam.setLayoutParams(new LinearLayout.LayoutParams(0, logoSize, (float) 88));
            logoAwayTeam.setLayoutParams(new LinearLayout.LayoutParams(0, logoSize, (float) 88));
            rlAwayTennisData = (RelativeLayout)headerMainView.findViewById(R.id.rlAwayTennisData);
            rlHomeTennisData = (RelativeLayout)headerMainView.findViewById(R.id.rlHomeTennisData);
            rlAwayTennisData.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 376));
            rlHomeTennisData.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 376));

            // hasSubTeam tells setTeamLogos to load the four sub-team logos instead of the two
            // team logos.
            hasSubTeam = true;
            logoHomeTeam2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tactile feedback
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    onHomeTeamClick();
                }
            });
            logoAwayTeam2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tactile feedback
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    onAwayTeamClick();
                }
            });
        }
        homeTeamContainer = headerMainView.findViewById(R.id.home_selector);
        awayTeamContainer = headerMainView.findViewById(R.id.away_selector);

        //tennis live score
        tennisHomeLiveLayout = (LinearLayout)headerMainView.findViewById(R.id.tennis_header_live_home);
        tennisAwayLiveLayout = (LinearLayout)headerMainView.findViewById(R.id.tennis_header_live_away);
        tennisHomeServe = (ImageView)headerMainView.findViewById(R.id.home_serv);
        tennisAwayServe = (ImageView)headerMainView.findViewById(R.id.away_serv);
        tennisHomeSet = (TextView)headerMainView.findViewById(R.id.home_set);
        tennisAwaySet = (TextView)headerMainView.findViewById(R.id.away_set);
        tennisHomeGame = (TextView)headerMainView.findViewById(R.id.home_game);
        tennisAwayGame = (TextView)headerMainView.findViewById(R.id.away_game);

        // Row-1 sports have half-time and aggregate views; populateView touches them only behind
        // the same row == 1 test.
        if (event.getTournament().getSport().getRow() == 1) {
            llHTContainer = (LinearLayout) headerMainView.findViewById(R.id.llHTContainer);
            tvHomeScoreHT = (TextView) headerMainView.findViewById(R.id.tvHomeScoreHT);
            tvAwayScoreHT = (TextView) headerMainView.findViewById(R.id.tvAwayScoreHT);
            //Aggregates
            llAggregate = (RelativeLayout) headerMainView.findViewById(R.id.rlAggregate);
            tvHomeAggregateScore = (TextView) headerMainView.findViewById(R.id.tvHomeAggregateScore);
            tvAwayAggregateScore = (TextView) headerMainView.findViewById(R.id.tvAwayAggregateScore);
            imgAwayAggregateWin = (ImageView) headerMainView.findViewById(R.id.imgAwayAggregateWin);
            imgHomeAggregateWin = (ImageView) headerMainView.findViewById(R.id.imgHomeAggregateWin);
        }

        // The team container and the team logo both toggle the favourite state of their side, so
        // tapping either one acts the same way.
        homeTeamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tactile feedback
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                onHomeTeamClick();
            }
        });
        awayTeamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tactile feedback
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                onAwayTeamClick();
            }
        });
        logoHomeTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tactile feedback
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                onHomeTeamClick();
            }
        });
        logoAwayTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tactile feedback
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                onAwayTeamClick();
            }
        });
        // Logos are requested here once, when the header is built, and populateView does not
        // reload them.
        setTeamLogos();
    }

    /**
     * Decides between adding and removing from the current flags: with neither home flag set, a
     * single team is added, and otherwise it is removed; a doubles pair always goes to the pop-up,
     * which receives both sub-team ids and names plus this fragment; the checkboxes are then
     * redrawn from the flags.
     */
    private void onHomeTeamClick() {
        if (!homeTeamSelected1 && !homeTeamSelected2) {
            if (event.getHomeTeam().hasSubTeams()){
                SofaPopUp sofaPopUp = new SofaPopUp(getActivity());
                // The pop-up reads sub-teams 0 and 1, so a team that reports sub-teams must have
                // at least two of them, or get throws IndexOutOfBoundsException.
                sofaPopUp.addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName(), event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(), this, "home");
            } else {
                addTeamToFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), event.getTournament().getSport().getName(), "home");
            }
        } else {
            if (event.getHomeTeam().hasSubTeams()){
                SofaPopUp sofaPopUp = new SofaPopUp(getActivity());
                sofaPopUp.addOrRemoveMultipeTeams(event.getHomeTeam().getSubTeams().get(0).getId(), event.getHomeTeam().getSubTeams().get(0).getName(), event.getHomeTeam().getSubTeams().get(1).getId(), event.getHomeTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(), this, "home");
            } else{
                removeTeamFromFavorites(event.getHomeTeam().getId(), event.getHomeTeam().getName(), "home");
            }

        }
        setMyTeamSelectors();
    }

    /**
     * Mirror of onHomeTeamClick for the away side, using the away flags and the "away" tag.
     */
    private void onAwayTeamClick() {
        if (!awayTeamSelected1 && !awayTeamSelected2) {
            if (event.getAwayTeam().hasSubTeams()){
                SofaPopUp sofaPopUp = new SofaPopUp(getActivity());
                sofaPopUp.addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName(), event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(), this, "away");
            } else {
                addTeamToFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), event.getTournament().getSport().getName(), "away");
            }
        } else {
            if (event.getAwayTeam().hasSubTeams()){
                SofaPopUp sofaPopUp = new SofaPopUp(getActivity());
                sofaPopUp.addOrRemoveMultipeTeams(event.getAwayTeam().getSubTeams().get(0).getId(), event.getAwayTeam().getSubTeams().get(0).getName(), event.getAwayTeam().getSubTeams().get(1).getId(), event.getAwayTeam().getSubTeams().get(1).getName(), event.getTournament().getSport().getName(), this, "away");

            } else{
                removeTeamFromFavorites(event.getAwayTeam().getId(), event.getAwayTeam().getName(), "away");
            }
        }
        setMyTeamSelectors();
    }

    /**
     * Stores the team in the user's my-teams table and marks the matching side's first flag; the
     * team argument must be "home" or "away", and any other value changes no flag.
     */
    private void addTeamToFavorites(int id, String name, String sport, String team) {
        try {
            DataBaseHelper.addMyTeams(context, sport, name, id);
            if (team.equals("home")) {
                this.homeTeamSelected1 = true;
            } else if (team.equals("away")) {
                this.awayTeamSelected1 = true;
            }
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes the team by id alone, and the name argument goes unused; it clears only the first
     * flag of the side, which matches the single-team path that is its only caller.
     */
    private void removeTeamFromFavorites(int id, String name, String team) {
        try {
            DataBaseHelper.removeFromMyTeams(context, id);
            if (team.equals("home")) {
                this.homeTeamSelected1 = false;
            } else if (team.equals("away")) {
                this.awayTeamSelected1 = false;
            }
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Makes all three vote targets inert and removes their pressed-state backgrounds so that they
     * no longer look tappable.
     */
    private void removeClickListeners() {
        votePercentage1RelativeLayout.setOnClickListener(null);
        votePercentage1RelativeLayout.setBackgroundResource(android.R.color.transparent);
        votePercentageXRelativeLayout.setOnClickListener(null);
        votePercentageXRelativeLayout.setBackgroundResource(android.R.color.transparent);
        votePercentage2RelativeLayout.setOnClickListener(null);
        votePercentage2RelativeLayout.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Arms the three vote targets; each tap disables all three right away so that a second tap
     * cannot send a second vote before the response comes back.
     */
    private void addClickListeners() {
        final DetailsFragment fragment = this;

        votePercentage1RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising setAnimation makes the next setVotePercentageBarViewItems animate the
                // bars from zero again, instead of setting their heights directly.
                setAnimation = true;
                removeClickListeners();
                voteLogic.vote("1", fragment);
                // Drops the cached details response so the next refresh loads the updated vote
                // totals from the server.
                invalidateDetailsURL();

            }
        });
        votePercentage1RelativeLayout.setBackgroundResource(R.drawable.selector_vote1);
        votePercentageXRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnimation = true;
                removeClickListeners();
                voteLogic.vote("X", fragment);
                invalidateDetailsURL();

            }
        });
        votePercentageXRelativeLayout.setBackgroundResource(R.drawable.selector_votex);
        votePercentage2RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnimation = true;
                removeClickListeners();
                voteLogic.vote("2", fragment);
                invalidateDetailsURL();

            }
        });
        votePercentage2RelativeLayout.setBackgroundResource(R.drawable.selector_vote2);
    }

    /**
     * Loads the logos through the singleton's image loader; the four sub-team logos are used only
     * when initHeader found a tennis doubles match, and otherwise the two team logos.
     */
    private void setTeamLogos() {
        context.getResources().getIdentifier(StringHelper.setForSystemFolders(event.getTournament().getSport().getName()),
        		"drawable", "com.ralnetia.android");
        if (hasSubTeam){
            logoHomeTeam.setImageUrl(event.getHomeSubTeamLogoURL(0), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoAwayTeam.setImageUrl(event.getAwaySubTeamLogoURL(0), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoHomeTeam2.setImageUrl(event.getHomeSubTeamLogoURL(1), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoAwayTeam2.setImageUrl(event.getAwaySubTeamLogoURL(1), ApplicationSingleton.INSTANCE.getImageLoader(context));
        }
        else{
            logoHomeTeam.setImageUrl(event.getHomeLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
            logoAwayTeam.setImageUrl(event.getAwayLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
        }
    }

    /**
     * Redraws the header, vote footer and odds footer from the current event and voteLogic; it is
     * called from init and after every details response, so each branch sets the visibility and
     * colour of the views it touches rather than relying on earlier state.
     */
    public void populateView() throws IllegalStateException {
        final Tournament tournament = event.getTournament();

        imgCountryFlag.setImageBitmap(ApplicationSingleton.INSTANCE.getFlagBitmap(context, 
        		context.getString(R.string.flag_size), tournament.getFlag()));
        if (tvScoreSlash != null) {
            tvScoreSlash.setText(context.getResources().getString(R.string.slash));
        }
        tvStageName.setText(tournament.getTournamentName());
        // Lower-casing with Locale.US keeps the "international" test independent of the device
        // locale; international categories show no country name.
        if (tournament.getCategoryName().toLowerCase(Locale.US).contains("international")) {
            tvCountryName.setVisibility(View.GONE);
        } else {
            tvCountryName.setVisibility(View.VISIBLE);
            tvCountryName.setText(tournament.getCategoryName());
        }

        // Doubles names arrive as "A / B"; on a two-row sport they are split so that, for example,
        // "Smith / Jones" puts Smith on the first line and Jones on the second, and a name with
        // more than one separator keeps only its first two parts.
        if (event.getHomeTeam().getName().contains(" / ") && tournament.getSport().getRow() == 2) {
            String[] subTeams = event.getHomeTeam().getName().split(" / ");
            tvHomeTeamName.setText(subTeams[0]);
            tvHomeTeamName2.setText(subTeams[1]);
            tvHomeTeamName2.setVisibility(View.VISIBLE);
        } else {
            tvHomeTeamName.setText(event.getHomeTeam().getName());
            if (tournament.getSport().getName().equals("tennis")) {
                tvHomeTeamName2.setVisibility(View.GONE);
            }
        }
        if (event.getAwayTeam().getName().contains(" / ") && tournament.getSport().getRow() == 2) {
            String[] subTeams = event.getAwayTeam().getName().split(" / ");
            tvAwayTeamName.setText(subTeams[0]);
            tvAwayTeamName2.setText(subTeams[1]);
            tvAwayTeamName2.setVisibility(View.VISIBLE);
        } else {
            tvAwayTeamName.setText(event.getAwayTeam().getName());
            if (tournament.getSport().getName().equals("tennis")) {
                tvAwayTeamName2.setVisibility(View.GONE);
            }
        }
        //content
        tvHomeTeamScore.setText(String.valueOf(event.getHomeScore().getCurrentToScreen()));
        tvAwayTeamScore.setText(String.valueOf(event.getAwayScore().getCurrentToScreen()));
        tvDetailsStatus.setText(CalculateDate.INSTANCE.calculateTime(event));
        tvTime.setText(event.startTimeDetails());
        tvDate.setText(event.getStartDateDots());

        // Both status strings are lower-cased with Locale.US before they are compared, and
        // statusDescription is not used below.
        String statusType = event.getStatusType().toLowerCase(Locale.US);
        String statusDescription = event.getStatusDescription().toLowerCase(Locale.US);
        if (statusType.equals("finished")) {
            // Winner code 1 keeps the home score in k_00 and greys the away score to k_80, code 2
            // does the reverse, and any other code, such as a draw, keeps both in k_00.
            switch (event.getWinnerCode()) {
                case 1:
                    tvHomeTeamScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    tvAwayTeamScore.setTextColor(context.getResources().getColor(R.color.k_80));
                    break;
                case 2:
                    tvHomeTeamScore.setTextColor(context.getResources().getColor(R.color.k_80));
                    tvAwayTeamScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    break;
                default:
                    tvHomeTeamScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    tvAwayTeamScore.setTextColor(context.getResources().getColor(R.color.k_00));
                    break;
            }

            if (tvScoreSlash != null) {
                tvScoreSlash.setTextColor(context.getResources().getColor(R.color.k_80));
            }
            tvDetailsStatus.setTextColor(context.getResources().getColor(R.color.k_00));
            if (event.getTournament().getSport().getName().equals("tennis")) {
                tennisHomeLiveLayout.setVisibility(View.GONE);
                tennisAwayLiveLayout.setVisibility(View.GONE);
            }
        }/* check if game is in live.*/ else if (statusType.equals("inprogress") ||
                statusType.equals("interrupted")) {
            if (event.getTournament().getSport().getName().equals("tennis")) {
                tennisHomeLiveLayout.setVisibility(View.VISIBLE);
                tennisAwayLiveLayout.setVisibility(View.VISIBLE);
                // Serve value 1 marks home and 2 marks away; any other value hides both markers.
                if (event.getServe() == 1) {
                    tennisHomeServe.setVisibility(View.VISIBLE);
                    tennisAwayServe.setVisibility(View.INVISIBLE);
                } else if (event.getServe() == 2) {
                    tennisAwayServe.setVisibility(View.VISIBLE);
                    tennisHomeServe.setVisibility(View.INVISIBLE);
                } else {
                    tennisHomeServe.setVisibility(View.INVISIBLE);
                    tennisAwayServe.setVisibility(View.INVISIBLE);
                }

                tennisHomeGame.setText(event.getHomeScore().getPoint());
                tennisAwayGame.setText(event.getAwayScore().getPoint());
                // The set column shows each player's games in the period named by getLastPeriod,
                // that is, the set being played.
                tennisHomeSet.setText(event.getHomeScore().getCurrentPeriodToScreen(event
                        .getLastPeriod()));
                tennisAwaySet.setText(event.getAwayScore().getCurrentPeriodToScreen(event
                        .getLastPeriod()));
            }
            if (event.getTournament().getSport().getName().equals("tennis")) {
                tvHomeTeamScore.setTextColor(context.getResources().getColor(R.color.k_00));
                tvAwayTeamScore.setTextColor(context.getResources().getColor(R.color.k_00));
            } else {
                tvHomeTeamScore.setTextColor(context.getResources().getColor(R.color.sofa_red));
                tvAwayTeamScore.setTextColor(context.getResources().getColor(R.color.sofa_red));
            }
            if (tvScoreSlash != null) {
                tvScoreSlash.setTextColor(context.getResources().getColor(R.color.sofa_red));
            }
            tvDetailsStatus.setText(event.getTime());
            tvDetailsStatus.setTextColor(context.getResources().getColor(R.color.sofa_red));
            
        } else if (statusType.equals("canceled") ||
                statusType.equals("postponed") ||
                statusType.equals("suspended")) {
            if (tvScoreSlash != null) {
                // A score of -1 stands for no score here: the separator becomes "-" only when both
                // sides have a score of at least 0, and is blanked otherwise.
                if (event.getHomeScore().getCurrent() > -1 &&
                        event.getAwayScore().getCurrent() > -1) {
                    tvScoreSlash.setText("-");
                } else {
                    tvScoreSlash.setText("");
                }
            }
            imgIconCancelled.setVisibility(View.VISIBLE);
            tvDetailsStatus.setText(event.getTime());
        } else {
            tvDetailsStatus.setText(event.getTime());
            tvDetailsStatus.setTextColor(context.getResources().getColor(R.color.k_00));
            tvHomeTeamScore.setText("");
            tvAwayTeamScore.setText("");
            if (tvScoreSlash != null) {
                tvScoreSlash.setText("");
            }

        }
        // The aggregate row appears only when both aggregates differ from -1 and the sport is row
        // 1, because only row-1 headers looked up llAggregate.
        if (event.getHomeScore().getAggregated() != -1 &&
                event.getAwayScore().getAggregated() != -1 &&
                    event.getTournament().getSport().getRow() == 1) {
            llAggregate.setVisibility(View.VISIBLE);
            imgAwayAggregateWin.setVisibility(View.GONE);
            imgHomeAggregateWin.setVisibility(View.GONE);
            tvHomeAggregateScore.setText(event.getHomeScore().getAggregated() + "");
            tvAwayAggregateScore.setText(event.getAwayScore().getAggregated() + "");
            //aggregate winners
            if (event.getAggregateWinnerCode() == 1) {
                imgHomeAggregateWin.setVisibility(View.VISIBLE);
            } else if (event.getAggregateWinnerCode() == 2) {
                imgAwayAggregateWin.setVisibility(View.VISIBLE);
            }
            //setPadding for middle part
            int sidePaddingDp = 16;
            int sidePadding = DisplayHelper.convertDpToPx(context, sidePaddingDp);
            middlePartInfo.setPadding(sidePadding, 0, sidePadding, 0);
        }
        if (tournament.getSport().getRow() == 2) {
            populateHeaderTable();
        } else if (tournament.getSport().getRow() == 1 && !event.getHomeScore().getPeriodToString("period1").equals("")) {
            llHTContainer.setVisibility(View.VISIBLE);
            int homeHalfTime = Integer.parseInt(event.getHomeScore().getPeriodToString("period1"));
            int awayHalfTime = Integer.parseInt(event.getAwayScore().getPeriodToString("period1"));
            tvHomeScoreHT.setText(homeHalfTime + "");
            tvAwayScoreHT.setText(awayHalfTime + "");
            tvHomeScoreHT.setTextColor(context.getResources().getColor(R.color.k_80));
            tvAwayScoreHT.setTextColor(context.getResources().getColor(R.color.k_80));

            //setPadding for middle part
            int sidePaddingDp = 16;
            int bottomPaddinDp = 12;
            int sidePadding = DisplayHelper.convertDpToPx(context, sidePaddingDp);
            int bottomPadding = DisplayHelper.convertDpToPx(context, bottomPaddinDp);
            middlePartNames.setPadding(sidePadding, 0, sidePadding, bottomPadding);
        }

        populateVote();
        populateOdds();

        // setCountDown runs for every status apart from canceled, postponed and suspended, but it
        // only starts the timer for not-started events.
        if (tvDetailsStatus != null && !statusType.equals("canceled")
                && !statusType.equals("postponed")
                && !statusType.equals("suspended")) {
            setCountDown();
        }

        // The vote targets accept taps only when the vote footer is attached, the user has not
        // voted yet and the event has not started; if the footer is detached, addClickListeners is
        // still called, but on views the list no longer shows.
        if (hasVoteView && (voteLogic.hasUserVoted() || !event.getStatusType().equals("notstarted"))) {
            removeClickListeners();
        } else {
            addClickListeners();
        }
    }

    /**
     * Shows either "in N days" or a per-second countdown to kick-off in tvDetailsStatus; the start
     * timestamp is in seconds and is multiplied by 1000L so that the product is computed in long
     * milliseconds.
     */
    private void setCountDown() {
        if (event.getStatusType().equals("notstarted")) {
            tvDetailsStatus.setText("-");
        }
        long probe = event.getStartTimestamp() * 1000L -System.currentTimeMillis();
        // Integer division by a day's milliseconds: 2.5 days ahead (216,000,000 ms) gives result
        // 2, which is shown with the plural "days" string, while exactly 1 picks the singular
        // string.
        long result = probe / ONE_DAY_MILISEC;
        if (event.getStartTimestamp() * 1000L -System.currentTimeMillis() > ONE_DAY_MILISEC) {
            tvDetailsStatus.setText(context.getResources().getString(R.string.in_with_space) + result + ((result == 1) ? context.getResources().getString(R.string.day_with_space)  : context.getResources().getString(R.string.days_with_space)));
        } else {
            // Cancelling the shared timer first stops an older instance from also writing into a
            // status view.
            if (countDown != null) {
                countDown.cancel();
            }
            // Ticks once a second and formats the remaining milliseconds through CalculateDate;
            // when it ends the label drops back to "-".
            countDown = new CountDownTimer(event.getStartTimestamp() * 1000L -System.currentTimeMillis(), 1000) {

                @Override
                public void onFinish() {
                    tvDetailsStatus.setText("-");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    tvDetailsStatus.setText(CalculateDate.INSTANCE.countDownTime(millisUntilFinished));
                }
            };
        }

        // The timer is started only for a not-started event, so a game already under way never
        // shows a countdown.
        if (event.getStatusType().equals("notstarted") && countDown != null) {
            countDown.start();
        }
    }

    /**
     * Decides whether the vote footer is shown, hidden or detached: with vote data, results are
     * shown unless the event has not started and the user has not voted yet; without vote data, a
     * not-started event still shows the footer for voting, and any other event loses the footer
     * entirely.
     */
    private void populateVote() {
        if (!hasVoteView) {
            // After a detach, the footer is added again below the footers that are attached now,
            // so its position can differ from the one it had in init.
            detailsList.addFooterView(footerVotesView, null, false);
            hasVoteView = true;
        }
        final boolean isStatusNotStarted = event.getStatusType().equals("notstarted");
        if (voteLogic.votes != null) {
            if (isStatusNotStarted && !voteLogic.hasUserVoted()) {
                footerVotesView.setVisibility(View.VISIBLE);
                voteResultsContainer.setVisibility(View.GONE);
            } else if (isStatusNotStarted && voteLogic.hasUserVoted() || !isStatusNotStarted) {
                footerVotesView.setVisibility(View.VISIBLE);
                voteResultsContainer.setVisibility(View.VISIBLE);
                //SetViews
                setVotePercentageBarViewItems();
            }
        } else if (isStatusNotStarted) {
            footerVotesView.setVisibility(View.VISIBLE);
            if (voteLogic.hasUserVoted()) {
                voteResultsContainer.setVisibility(View.VISIBLE);
            } else {
                voteResultsContainer.setVisibility(View.GONE);
            }
        } else {
            detailsList.removeFooterView(footerVotesView);
            hasVoteView = false;
        }
    }

    /**
     * Fills the results part of the vote footer: the "+you" tag next to the user's choice, the raw
     * counts, bar heights relative to the largest count, and percentages split into an integer
     * part and a two-digit decimal part.
     */
    private void setVotePercentageBarViewItems() {
        voteResultsContainer.setVisibility(View.VISIBLE);
        tvVotesHeader.setText(context.getResources().getString(R.string.votes));
        if (voteLogic.hasUserVoted()) {
            String vote = voteLogic.getUserVoteChoice();
            if (vote.equals("1")) {
                tvVote1PlusYou.setVisibility(View.VISIBLE);
                tvVote2PlusYou.setVisibility(View.GONE);
                tvVoteXPlusYou.setVisibility(View.GONE);
            }  else if (vote.equals("X")) {
                tvVoteXPlusYou.setVisibility(View.VISIBLE);
                tvVote2PlusYou.setVisibility(View.GONE);
                tvVote1PlusYou.setVisibility(View.GONE);
            }  else if (vote.equals("2")) {
                tvVote2PlusYou.setVisibility(View.VISIBLE);
                tvVote1PlusYou.setVisibility(View.GONE);
                tvVoteXPlusYou.setVisibility(View.GONE);
            }
        } else {
            tvVote2PlusYou.setVisibility(View.GONE);
            tvVote1PlusYou.setVisibility(View.GONE);
            tvVoteXPlusYou.setVisibility(View.GONE);
        }

        tvVoteCount1.setText(voteLogic.votes.getVote1() + "");
        tvVoteCountX.setText(voteLogic.votes.getVoteX() + "");
        tvVoteCount2.setText(voteLogic.votes.getVote2() + "");
        //ANIMATION
        int maxVoteValue = voteLogic.votes.getVote1();
        if (maxVoteValue < voteLogic.votes.getVoteX()) {
            maxVoteValue = voteLogic.votes.getVoteX();
        }
        if (maxVoteValue < voteLogic.votes.getVote2()) {
            maxVoteValue = voteLogic.votes.getVote2();
        }
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.min_100);
        // The arithmetic is in float, so when all counts are zero the result is 0/0 = NaN, which
        // the int cast turns into a height of 0.
        int percentage1height = (int) ((float) maxHeight * voteLogic.votes.getVote1() / maxVoteValue);
        int percentageXheight = (int) ((float) maxHeight * voteLogic.votes.getVoteX() / maxVoteValue);
        int percentage2height = (int) ((float) maxHeight * voteLogic.votes.getVote2() / maxVoteValue);

        // Animation runs on the first render and after a vote; every other refresh sets the
        // heights directly, so periodic updates do not replay the bars growing.
        if (setAnimation || firstLoad) {
            setAnimationOnVoteBars(VOTE_BAR_DURATION, percentage1height, percentage2height, percentageXheight);
            setAnimation = false;
        } else {
            votePercentageBarView1.getLayoutParams().height = percentage1height;
            votePercentageBarView2.getLayoutParams().height = percentage2height;
            votePercentageBarViewX.getLayoutParams().height = percentageXheight;

            votePercentageBarView1.requestLayout();
            votePercentageBarView2.requestLayout();
            votePercentageBarViewX.requestLayout();
        }

        votePercentage1RelativeLayout.requestLayout();
        votePercentageXRelativeLayout.requestLayout();
        votePercentage2RelativeLayout.requestLayout();

        votePercentageBarContainer.requestLayout();
        context.getResources();
        // The bar container is given a fixed 160 dp height each time, converted to pixels for the
        // current screen density.
        int parentHeight = DisplayHelper.convertDpToPx(context, 160);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parentHeight);
        votePercentageBarContainer.setLayoutParams(params);

        footerVotesView.requestLayout();
        
        BigDecimal percentage1 = new BigDecimal(0);
        BigDecimal percentage2 = new BigDecimal(0);
        BigDecimal percentageX = new BigDecimal(0);
        // Percentages are computed only when at least one vote exists; otherwise all three stay at
        // 0.
        int sumVotes = voteLogic.votes.getVote1() + voteLogic.votes.getVoteX() + voteLogic.votes.getVote2();

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // The decimal separator comes from a DecimalFormat for the default locale, so it is a
        // comma on devices whose locale writes decimals that way.
        String separator =String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator());
        if (sumVotes > 0) {
            // With counts 30, 10 and 20 (60 votes in all) these give 50.00, 16.67 and 33.33, each
            // rounded half-up to two places.
            percentage1 = roundUp(100.0F * voteLogic.votes.getVote1() / sumVotes, 2);
            percentageX = roundUp(100.0F * voteLogic.votes.getVoteX() / sumVotes, 2);
            percentage2 = roundUp(100.0F * voteLogic.votes.getVote2() / sumVotes, 2);
        }
        tvVotePercentage1Decimal.setVisibility(View.VISIBLE);
        tvVotePercentageXDecimal.setVisibility(View.VISIBLE);
        tvVotePercentage2Decimal.setVisibility(View.VISIBLE);

        // The large number is the percentage floored to a whole number; 16.67 shows as 16.
        tvVotePercentage1.setText(roundDown(percentage1.floatValue(), 0) + "");
        // A one-digit decimal part other than "0" gets a leading zero: 7.05 yields "5" from
        // extractDecimal and is shown as separator + "05 %", while 16.67 shows as separator + "67
        // %" and a whole 50.00 as separator + "0 %".
        if (extractDecimal(percentage1).length() == 1 && !extractDecimal(percentage1).equals("0")) {
            tvVotePercentage1Decimal.setText(separator + "0" + String.valueOf(extractDecimal(percentage1)) + " %");
        } else {
            tvVotePercentage1Decimal.setText(separator + String.valueOf(extractDecimal(percentage1)) + " %");
        }

        tvVotePercentageX.setText(roundDown(percentageX.floatValue(), 0) + "");
        if (extractDecimal(percentageX).length() == 1 && !extractDecimal(percentageX).equals("0")) {
            tvVotePercentageXDecimal.setText(separator + "0" +String.valueOf(extractDecimal(percentageX)) + " %");
        } else {
            tvVotePercentageXDecimal.setText(separator +String.valueOf(extractDecimal(percentageX)) + " %");
        }

        tvVotePercentage2.setText(roundDown(percentage2.floatValue(), 0) + "");
        if (extractDecimal(percentage2).length() == 1 && !extractDecimal(percentage2).equals("0")) {
            tvVotePercentage2Decimal.setText(separator + "0" +String.valueOf(extractDecimal(percentage2)) + " %");
        } else {
            tvVotePercentage2Decimal.setText(separator + String.valueOf(extractDecimal(percentage2)) + " %");
        }

        int k_a0Color = context.getResources().getColor(R.color.k_a0);
        int k_ffColor = context.getResources().getColor(R.color.k_ff);
        // The user's own choice gets white (k_ff) text and the other two get k_a0 with transparent
        // cloud backgrounds; with no choice all three are toned down in the same way.
        if (voteLogic.getUserVoteChoice() != null) {
            if (voteLogic.getUserVoteChoice().equals("1")) {
                tvVotePercentage1.setTextColor(k_ffColor);
                tvVotePercentage1Decimal.setTextColor(k_ffColor);
                percentageXLayout.setBackgroundResource(R.drawable.votes_cloud_transparent);
                percentage2Layout.setBackgroundResource(R.drawable.votes_cloud_transparent);
                tvVotePercentageX.setTextColor(k_a0Color);
                tvVotePercentageXDecimal.setTextColor(k_a0Color);
                tvVotePercentage2.setTextColor(k_a0Color);
                tvVotePercentage2Decimal.setTextColor(k_a0Color);
            } else if (voteLogic.getUserVoteChoice().equals("X")) {
                tvVotePercentageX.setTextColor(k_ffColor);
                tvVotePercentageXDecimal.setTextColor(k_ffColor);
                percentage1Layout.setBackgroundResource(R.drawable.votes_cloud_transparent);
                percentage2Layout.setBackgroundResource(R.drawable.votes_cloud_transparent);
                tvVotePercentage1.setTextColor(k_a0Color);
                tvVotePercentage1Decimal.setTextColor(k_a0Color);
                tvVotePercentage2.setTextColor(k_a0Color);
                tvVotePercentage2Decimal.setTextColor(k_a0Color);
            } else if (voteLogic.getUserVoteChoice().equals("2")) {
                tvVotePercentage2.setTextColor(k_ffColor);
                tvVotePercentage2Decimal.setTextColor(k_ffColor);
                percentage1Layout.setBackgroundResource(R.drawable.votes_cloud_transparent);
                percentageXLayout.setBackgroundResource(R.drawable.votes_cloud_transparent);
                tvVotePercentage1.setTextColor(k_a0Color);
                tvVotePercentage1Decimal.setTextColor(k_a0Color);
                tvVotePercentageX.setTextColor(k_a0Color);
                tvVotePercentageXDecimal.setTextColor(k_a0Color);
            }
        } else {
            tvVotePercentage1.setTextColor(k_a0Color);
            tvVotePercentage1Decimal.setTextColor(k_a0Color);
            tvVotePercentageX.setTextColor(k_a0Color);
            tvVotePercentageXDecimal.setTextColor(k_a0Color);
            tvVotePercentage2.setTextColor(k_a0Color);
            tvVotePercentage2Decimal.setTextColor(k_a0Color);
            percentage1Layout.setBackgroundResource(R.drawable.votes_cloud_transparent);
            percentageXLayout.setBackgroundResource(R.drawable.votes_cloud_transparent);
            percentage2Layout.setBackgroundResource(R.drawable.votes_cloud_transparent);
        }
    }

    /**
     * Goes through Float.toString so that the BigDecimal starts from the float's short decimal
     * form rather than its exact binary value; for example 16.666666 becomes 16.67 at two places.
     */
    private BigDecimal roundUp(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

    //rounds toward negative infinity
    private BigDecimal roundDown(float d, int decimalPlace) {
        // Uses the same Float.toString step as roundUp; for example 16.67 becomes 16 at zero
        // places.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_FLOOR);
        return bd;
    }

    /**
     * Returns the two decimal digits of a percentage that has two decimal places, as a string
     * without leading zeros: 7.05 gives "5" and 7.00 gives "0", which is why the callers add the
     * zero back.
     */
    private String extractDecimal(BigDecimal totalPercentage) {
        BigDecimal intPart = roundDown(totalPercentage.floatValue(), 0);

        BigDecimal decimalPart = totalPercentage.subtract(intPart).movePointRight(2); // (51.45) -> 0.45 -> 45
        return String.valueOf(roundDown(decimalPart.floatValue(), 0));
    }
    
    /**
     * Grows each bar from 0 to its target height in pixels over the given duration by writing the
     * animated value into the bar's layout params on every frame; the three animators start
     * together.
     */
    private void setAnimationOnVoteBars(int duration, int percentage1height, int percentage2height, int percentageXheight) {
        ValueAnimator vaVote1 = ValueAnimator.ofInt(0, percentage1height);
        vaVote1.setDuration(duration);
        vaVote1.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                Integer height = (Integer) animation.getAnimatedValue();
                votePercentageBarView1.getLayoutParams().height = height;
                votePercentageBarView1.requestLayout();
            }
        });
        ValueAnimator vaVote2 = ValueAnimator.ofInt(0, percentage2height);
        vaVote2.setDuration(duration);
        vaVote2.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                Integer height = (Integer) animation.getAnimatedValue();
                votePercentageBarView2.getLayoutParams().height = height;
                votePercentageBarView2.requestLayout();
            }
        });

        ValueAnimator vaVoteX = ValueAnimator.ofInt(0, percentageXheight);
        vaVoteX.setDuration(duration);
        vaVoteX.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                Integer height = (Integer) animation.getAnimatedValue();
                votePercentageBarViewX.getLayoutParams().height = height;
                votePercentageBarViewX.requestLayout();
            }
        });
        vaVote1.start();
        vaVote2.start();
        vaVoteX.start();
    }

    /**
     * Shows decimal or fractional odds in the odds footer, or detaches the footer when there are
     * no odds; fractional odds are used only when the user chose them and the odds contain
     * fractions for this sport's layout.
     */
    private void populateOdds() {
        if (!hasOddsView) {
            // The remove-ads message is hidden before the footer is added again and then shown, so
            // that it stays placed around the re-added odds footer.
            DisplayHelper.temporaryHideRemoveAdsMsg(context, detailsList, false);
            detailsList.addFooterView(footerOddsView, null, false);
            hasOddsView = true;
            DisplayHelper.showRemoveAdsMsg(context, detailsList, false);
        }
        if (voteLogic.odds != null) {
            footerOddsView.setVisibility(View.VISIBLE);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showFraction = sp.getBoolean("FRACTIONAL_ODDS", false);

            if (showFraction && voteLogic.odds.hasFractions(isTwoRowSport)) {
                tvOdds1.setText(voteLogic.odds.getfractionalOdds1());
                tvOddsX.setText(voteLogic.odds.getfractionalOddsX());
                tvOdds2.setText(voteLogic.odds.getfractionalOdds2());
                tvOddsTitleDecimal.setVisibility(View.GONE);
                tvOddsTitleFraction.setVisibility(View.VISIBLE);
                llFractionTitle.setVisibility(View.VISIBLE);
                llFractionTitle.setBackgroundResource(R.drawable.card_header);
                llDecimalTitle.setBackgroundResource(R.drawable.card_header_f0);
            } else {
                tvOdds1.setText(voteLogic.odds.getOdd1());
                tvOddsX.setText(voteLogic.odds.getOddX());
                tvOdds2.setText(voteLogic.odds.getOdd2());
                // In decimal mode the fraction title is still shown as an inactive tab
                // (card_header_f0) whenever fractions exist, so the user can see that tapping
                // switches format.
                if (voteLogic.odds.hasFractions(isTwoRowSport)) {
                    tvOddsTitleFraction.setVisibility(View.GONE);
                    llFractionTitle.setVisibility(View.VISIBLE);
                    llFractionTitle.setBackgroundResource(R.drawable.card_header_f0);
                } else {
                    llFractionTitle.setVisibility(View.GONE);
                }
                tvOddsTitleDecimal.setVisibility(View.VISIBLE);
                llDecimalTitle.setBackgroundResource(R.drawable.card_header);
            }
        } else {
            // removeFooterView is called even if the footer is already detached, and the flag then
            // records that it is absent.
            detailsList.removeFooterView(footerOddsView);
            hasOddsView = false;
        }
    }

    /*
        populateHeaderTable -- set section names and populate period table data
        for two-row sports
     */
    private void populateHeaderTable() {
        // The sport name is lower-cased, trimmed and has hyphens replaced to form string names
        // such as "<sport>_s0".
        String sport = event.getTournament().getSport().getName().toLowerCase(Locale.US).trim();
        //resource names use underscores
        sport = sport.replace("-", "_");
    	int rId;
        //set section names
    	for (int i = 0; i < headerTableSectionCount; i++) {
            if (tvSectionNames[i] != null) {
            	// A missing string resource gives rId 0, and that section keeps the label from the
            	// layout.
            	rId = context.getResources().getIdentifier(sport+ "_s" + i, "string", "com.ralnetia.android");
            	if (rId != 0) {
                    tvSectionNames[i].setText(context.getResources().getString(rId));
                    tvSectionNames[i].setTextColor(context.getResources().getColor(R.color.k_ff));
            	}
            }
        }
        //populate
        for (int i = 0; i < headerTableSectionCount; i++) {
            if (tvHomePeriods[i] != null) {
                // Section i shows the score for key "period" + (i + 1), so index 0 shows period1.
                tvHomePeriods[i].setText(String.valueOf(event.getHomeScore().getPeriodToString("period" + (i + 1))));
            }
            if (tvAwayPeriods[i] != null) {
                tvAwayPeriods[i].setText(String.valueOf(event.getAwayScore().getPeriodToString("period" + (i + 1))));
            }
            if (tvHomeTie[i] != null) {
                tvHomeTie[i].setText(String.valueOf(event.getHomeScore().getTieBreakToString("period" + (i + 1))));
            }
            if (tvAwayTie[i] != null) {
                tvAwayTie[i].setText(String.valueOf(event.getAwayScore().getTieBreakToString("period" + (i + 1))));
            }
        }

        final int blackColor = context.getResources().getColor(R.color.k_00);
        final int redColor = context.getResources().getColor(R.color.sofa_red);
        final int grayColor = context.getResources().getColor(R.color.k_a0);

        // Live tennis and volleyball tables colour the period named in getLastPeriod red; the
        // check is a substring match, so a lastPeriod containing "3" marks index 2 as live.
        if (event.getStatusType().equals("inprogress")
                && (event.getTournament().getSport().getName().equals("tennis") ||
                event.getTournament().getSport().getName().equals("volleyball"))) {
            for (int i = 0; i < headerTableSectionCount; i++) {
                if (event.getLastPeriod().contains((i + 1) + "")) { //in_progress
                    if (tvHomePeriods[i] != null) {
                        tvHomePeriods[i].setTextColor(redColor);
                    }
                    if (tvAwayPeriods[i] != null) {
                        tvAwayPeriods[i].setTextColor(redColor);
                    }
                    if (tvHomeTie[i] != null) {
                        tvHomeTie[i].setTextColor(redColor);
                    }
                    if (tvAwayTie[i] != null) {
                        tvAwayTie[i].setTextColor(redColor);
                    }
                } else { //finished for ex.
                    // Finished periods start grey, and the side with the higher score for that
                    // period is turned black; equal scores leave both sides grey.
                    if (tvHomePeriods[i] != null) { //period
                        //paint gray
                        tvHomePeriods[i].setTextColor(grayColor);
                        if (event.getHomeScore().getPeriodToInteger("period" + (i + 1)) >
                                event.getAwayScore().getPeriodToInteger("period" + (i + 1)))
                            //highlight the winner
                            tvHomePeriods[i].setTextColor(blackColor);
                    }
                    if (tvAwayPeriods[i] != null) { //period
                        //paint gray
                        tvAwayPeriods[i].setTextColor(grayColor);
                        if (event.getHomeScore().getPeriodToInteger("period" + (i + 1)) <
                                event.getAwayScore().getPeriodToInteger("period" + (i + 1)))
                            //highlight the winner
                            tvAwayPeriods[i].setTextColor(blackColor);
                    }
                    if (tvHomeTie[i] != null) { //tieBreaks
                        //paint gray
                        tvHomeTie[i].setTextColor(grayColor);
                        if (event.getHomeScore().getTieBreakToInteger("period" + (i + 1)) >
                                event.getAwayScore().getTieBreakToInteger("period" + (i + 1)))
                            //highlight the winner
                            tvHomeTie[i].setTextColor(blackColor);
                    }
                    if (tvAwayTie[i] != null) { //tieBreaks
                        //paint gray
                        tvAwayTie[i].setTextColor(grayColor);
                        if (event.getHomeScore().getTieBreakToInteger("period" + (i + 1)) <
                                event.getAwayScore().getTieBreakToInteger("period" + (i + 1)))
                            //highlight the winner
                            tvAwayTie[i].setTextColor(blackColor);
                    }
                }
            }
        } else {
            // For every other status or sport, all cells start grey and the higher score in each
            // period and in each tie-break is made black.
            for (int i = 0; i < headerTableSectionCount; i++) {
                tvHomePeriods[i].setTextColor(grayColor);
                tvAwayPeriods[i].setTextColor(grayColor);
                tvHomeTie[i].setTextColor(grayColor);
                tvAwayTie[i].setTextColor(grayColor);

                if (event.getHomeScore().getPeriodToInteger("period" + (i + 1)) >
                        event.getAwayScore().getPeriodToInteger("period" + (i + 1))) {
                    tvHomePeriods[i].setTextColor(blackColor);
                } else if (event.getHomeScore().getPeriodToInteger("period" + (i + 1)) <
                        event.getAwayScore().getPeriodToInteger("period" + (i + 1))) {
                    tvAwayPeriods[i].setTextColor(blackColor);
                }

                if (event.getHomeScore().getTieBreakToInteger("period" + (i + 1)) >
                        event.getAwayScore().getTieBreakToInteger("period" + (i + 1))) {
                    tvHomeTie[i].setTextColor(blackColor);
                } else if (event.getHomeScore().getTieBreakToInteger("period" + (i + 1)) <
                        event.getAwayScore().getTieBreakToInteger("period" + (i + 1))) {
                    tvAwayTie[i].setTextColor(blackColor);
                }
            }
        }
    }

    @Override
    protected void onLoadFinish(Object object) {
        if (object instanceof EventDetails) {
            // On the first details response the event becomes known, and init builds the screen,
            // which also sends fresh details and incidents requests.
            if (event == null) {
                event = ((EventDetails) object).getEvent();
                ApplicationSingleton.INSTANCE.setEvent(event);
                init();
            } else {
                // voteLogic is created here if needed because populateView reads it at once.
                if (voteLogic == null) {
                    voteLogic = new VoteLogic(context, event);
                }
                voteLogic.votes = (((EventDetails) object).getVote());
                voteLogic.odds = (((EventDetails) object).getOdds());
                event = ((EventDetails) object).getEvent();
                ApplicationSingleton.INSTANCE.setEvent(event);
                // populateView is skipped while the fragment is detached, and an
                // IllegalStateException it throws is logged to Crashlytics instead of crashing the
                // callback.
                if (!isDetached()) {
                    try {
                        populateView();
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(e);
                    }
                }
                // The activity's tabs are filled from the first refresh of an already known event,
                // and firstLoad then prevents any further tab population and initial bar
                // animations.
                if (firstLoad) {
                    if (getActivity() != null) {
                        ((DetailsActivity) getActivity()).populateTabs(((EventDetails) object));
                    }
                    else {
                        ((DetailsActivity) context).populateTabs((EventDetails) object);
                    }
                    firstLoad = false;
                }
            }
        }
        if (object instanceof ArrayList){
            incidentsData.clear();
            // The server list replaces the old rows in place, so that the adapter, which holds the
            // same list instance, sees the change when it is notified below.
            incidentsData.addAll((ArrayList<AbstractIncidentData>)object);
        }
        checkMyTeams(context);
        if (incidentsAdapter != null) {
            incidentsAdapter.notifyDataSetChanged();
        }
        // The spinner is stopped after every result, both the details and the incidents response.
        pullToRefreshAttacher.finishRefresh();
    }

    /**
     * Starts a background favourites lookup unless one is still running, so that overlapping
     * refreshes never run two queries at once.
     */
    private void checkMyTeams(Context context) {
        if (myTeamsCheck == null || myTeamsCheck.getStatus().equals(AsyncTask.Status.FINISHED)) {
            myTeamsCheck = new CalculateMyTeams();
            myTeamsCheck.execute(context, event);
        }
    }

    /**
     * Removes only the details entry from the request queue's cache; the incidents response stays
     * cached.
     */
    private void invalidateDetailsURL() {
        ApplicationSingleton.INSTANCE.getRequestQueue(context).getCache().remove(detailsURL);
    }

    @Override
    public void onStop() {
        // Cancels every request sent with this event's tag, details and incidents alike.
        if (event != null && REQUEST_TAG != null){
            getRequestQueue().cancelAll(REQUEST_TAG);
        }
        try {
            // The timer is static, so it is cancelled and set to null here to stop ticks reaching
            // this fragment's views after it stops.
            if (countDown != null) { countDown.cancel(); }
            countDown = null;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void refreshView() {
        if (pullToRefreshAttacher == null){
            pullToRefreshAttacher = ((DetailsActivity)getActivity()).getPullToRefresh();
        }
        if (pullToRefreshAttacher != null){
            pullToRefreshAttacher.startRefresh();
        }
        ApplicationSingleton.INSTANCE.invalidateCache(context);
        if (event != null) {
            detailsURL = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.DETAILS,"id",String.valueOf(event.getId()));
            if (detailsURL != null){
                getDataFromServer(detailsURL, REQUEST_TAG);
            }

            final String urlIncidents = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.INCIDENTS,"id",String.valueOf(event.getId()));
            if (urlIncidents != null){
                getListFromServer(urlIncidents, incidentsData, REQUEST_TAG);
            }

        }
    }

    /**
     * AsyncTask class for checking if teams are in users favorites
     */
    private class CalculateMyTeams extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Context context = (Context) params[0];
            Event event = (Event) params[1];
            ContentResolver cr = context.getContentResolver();
            String selection;
            // Sub-team ids are queried only when both sides have sub-teams; otherwise only the two
            // team ids are queried, and each sub-team list must hold at least two entries.
            if (event.getHomeTeam().hasSubTeams() && event.getAwayTeam().hasSubTeams()){
                selection = "_id = " + event.getHomeTeam().getSubTeams().get(0).getId() +
                        " OR _id = " + event.getHomeTeam().getSubTeams().get(1).getId() +
                        " OR _id = " + event.getAwayTeam().getSubTeams().get(0).getId() +
                        " OR _id = " + event.getAwayTeam().getSubTeams().get(1).getId();
            }
            else{
                selection = "_id = " + event.getHomeTeam().getId() +
                        " OR _id = " + event.getAwayTeam().getId();
            }
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, selection, null, null);
            // All four flags are reset before the rows are read, so a team that was removed from
            // favourites elsewhere shows as unselected.
            homeTeamSelected1 = false;
            awayTeamSelected1 = false;
            homeTeamSelected2 = false;
            awayTeamSelected2 = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of each returned row is read as the team id and matched against
                        // the sub-team ids or the team id of each side; a row may match both
                        // sides.
                        int id = cursor.getInt(0);
                        if (event.getHomeTeam().hasSubTeams()){
                            if (id == event.getHomeTeam().getSubTeams().get(0).getId()){
                                homeTeamSelected1 = true;
                            } if (id == event.getHomeTeam().getSubTeams().get(1).getId()){
                                homeTeamSelected2 = true;
                            }
                        }
                        else if (id == event.getHomeTeam().getId()) {
                            homeTeamSelected1 = true;
                        }
                        if(event.getAwayTeam().hasSubTeams()){
                            if (id == event.getAwayTeam().getSubTeams().get(0).getId()){
                                awayTeamSelected1 = true;
                            } if (id == event.getAwayTeam().getSubTeams().get(1).getId()){
                                awayTeamSelected2 = true;
                            }
                        }
                        else if (id == event.getAwayTeam().getId()) {
                            awayTeamSelected1 = true;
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
            // onPostExecute runs on the main thread, so it is where the checkbox views are
            // updated.
            setMyTeamSelectors();
        }

    }


    /**
     * Turns the four selection flags into the two checkboxes: a side is checked when either its
     * team or one of its two sub-teams is a favourite.
     */
    public void setMyTeamSelectors() {
        if (homeTeamSelected1 || homeTeamSelected2) {
            cbHomeTeam.setChecked(true);
        } else {
            cbHomeTeam.setChecked(false);
        }
        if (awayTeamSelected1 || awayTeamSelected2) {
            cbAwayTeam.setChecked(true);
        } else {
            cbAwayTeam.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides and then shows the remove-ads message on each resume so that it is redrawn for the
        // list as it is now.
        DisplayHelper.temporaryHideRemoveAdsMsg(context, detailsList, false);
        DisplayHelper.showRemoveAdsMsg(context, detailsList, false);

    }

}
