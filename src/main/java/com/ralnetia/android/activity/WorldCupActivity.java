/*
 * Shows a World Cup screen with three tabbed pages backed by a ViewPager. Creation restores any
 * saved tournament list, shows a blocking progress dialog and requests the tournaments of one
 * category with Volley. When that request succeeds or fails, onLoadFinish adds the tabs, raises
 * tabCount (the page count the adapter reports), selects the start tab and closes the dialog. Tab
 * selection and page swipes keep each other in step, and the filtered list is exposed through
 * getList. Lifecycle methods load, pause, resume or hide the ad depending on network access and an
 * ads preference.
 */
package com.ralnetia.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.Preference;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.fragments.AbstractServerFragment;
import com.ralnetia.android.fragments.WorldMatchesFragment;
import com.ralnetia.android.fragments.WorldScorersFragment;
import com.ralnetia.android.fragments.WorldStandingFragment;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.LeaguesTournamentParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class WorldCupActivity extends SherlockFragmentActivity implements ActionBar.TabListener {


    public static final int SEASON_ID = 7528;
    /**
     * Only parsed tournaments with this unique id are kept in worldChampionshipTournaments.
     */
    public static final int UNIQUE_TOURNAMENT_ID = 16;
    /**
     * Sent as the "id" parameter of the tournaments request.
     */
    public static final int CATEGORY = 4;
    public static String START_TAB = "START_TAB";
    private RequestQueue requestQueue;
    //UI
    private ActionBar actionBar;
    private SofaPullToRefresh mPullToRefreshAttacher;
    private ProgressDialog mConnectionProgressDialog;
    private ViewPager mViewPager;
    private SharedPreferences preferences;
    /**
     * Page count returned by SofaPagerAdapter.getCount; it stays 0 until onLoadFinish adds the
     * tabs, so the pager builds no fragments before the data arrives.
     */
    private int tabCount = 0;
    private ShareActionProvider mShareActionProvider;
    private LinearLayout invisibleView;
    private AdView adView;
    private AdRequest adRequest;
    /**
     * Set to VISIBLE when an ad loads while invisibleView is showing, instead of showing the ad.
     */
    private int visibility;
    private SofaPagerAdapter mSofaPagerAdapter;
    /**
     * Index of the tab selected once tabs exist; it must be 0, 1 or 2 because exactly three tabs
     * are added.
     */
    private int startTab = 0;

    // Tournament
    private ArrayList<Tournament> worldChampionshipTournaments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worldChampionshipTournaments = new ArrayList<Tournament>();
        // The list is rebuilt from keys written by onSaveInstanceState, e.g. a size of 2 reads
        // "SAVE_WORLD 0" and "SAVE_WORLD 1".
        if (savedInstanceState != null) {
            int size = savedInstanceState.getInt("SAVE_WORLD_SIZE");
            for (int i = 0; i < size; i++) {
                worldChampionshipTournaments.add((Tournament) savedInstanceState.getSerializable("SAVE_WORLD " + i));
            }
        }

        // Set the content view and find the view(s) to be changed
        setContentView(R.layout.activity_world_cup);
        if (getIntent().getExtras() != null) {
            // When extras are present, they are expected to hold an Integer under START_TAB,
            // because a missing value cannot be unboxed.
            startTab = (Integer) getIntent().getExtras().get(START_TAB);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        requestQueue = ApplicationSingleton.INSTANCE.getRequestQueue(this);
        mConnectionProgressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. It is closed in onLoadFinish, which a failed
        // load runs too, or when the screen is destroyed.
        mConnectionProgressDialog.setCancelable(false);
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.setMessage(getString(R.string.loading_brazil));

        mConnectionProgressDialog.show();

        // Set up the action bar.
        actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.world_cup));
        actionBar.setIcon(getResources().getDrawable(R.drawable.acbar_wc_brasil_2014));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        /**
         * Sets up the pull to refresh interface.
         */
        if (mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = new SofaPullToRefresh(this);
        }
        /**
         * Setting up the pager
         */
        mViewPager = (ViewPager) findViewById(R.id.world_pager);
        // A limit of 2 keeps all three pages alive around any selected page, so
        // refreshFragmentInPosition can find each fragment by its tag.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the tab to match a swiped page; onTabSelected moves the page to match a
                // tapped tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        /**
         * Initialize the adapter
         */
        mSofaPagerAdapter = new SofaPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSofaPagerAdapter);

        getData();

        /**
         * Sets up the ad view
         */
        invisibleView = (LinearLayout) findViewById(R.id.invisible_view);
        invisibleView.setVisibility(View.GONE);
        adView = (AdView) findViewById(R.id.adView);
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // WC2014 is an event category that you want to monitor in Google Analytics
        easyTracker.send(MapBuilder.createEvent("WC2014", null, null, null).build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The count is stored first so onCreate knows how many numbered entries to read back.
        outState.putInt("SAVE_WORLD_SIZE", worldChampionshipTournaments.size());
        for (int i = 0; i < worldChampionshipTournaments.size(); i++) {
            outState.putSerializable("SAVE_WORLD " + i, worldChampionshipTournaments.get(i));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }



    /**
     * Lazily creates the pull-to-refresh helper so callers get one even if onCreate has not yet
     * made it.
     */
    public SofaPullToRefresh getPullToRefresh(){
        if (mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = new SofaPullToRefresh(this);
        }
       return mPullToRefreshAttacher;
    }
    /**
     * Get data for a category from the server
     */
    private void getData() {
        // If the builder returns null, no request is sent.
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LEAGUES_TOURNAMENTS, "id", String.valueOf(CATEGORY));

        if (url != null) {
            JsonArrayRequest requestArray = new JsonArrayRequest(url,

                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            LeaguesTournamentParser parser = new LeaguesTournamentParser();
                            ArrayList<Tournament> tournaments = new ArrayList<Tournament>();
                            // Parses into a fresh list, then keeps only the World Cup entries
                            // below.
                            parser.parse(response,tournaments,null);
                            // We have our tournaments arraylist
                            worldChampionshipTournaments.clear();
                            for(int i = 0; i < tournaments.size();i++){
                                if(tournaments.get(i).getTournamentUniqueId() == UNIQUE_TOURNAMENT_ID){
                                    worldChampionshipTournaments.add(tournaments.get(i));
                                }
                            }
                            onLoadFinish();
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // When there is no network response, as on a timeout, reading
                            // statusCode throws; Crashlytics then gets the exception and a message
                            // that may still be empty.
                            String message = "";
                            try {
                                message += error.networkResponse.statusCode;
                                String json = new String(error.networkResponse.data,
                                        "utf-8");
                                Log.d("ralnetia ERRORRRRRR", "RESPONSE: " + json);

                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Crashlytics.log(message);
                            }
                            // The error path still builds the tabs, so the pages appear with
                            // whatever list is held, possibly empty.
                            onLoadFinish();
                        }
                    }
            );
            // A 10000 ms timeout with one retry; with a backoff multiplier of 1.0 Volley doubles
            // the timeout, so the retry waits up to 20000 ms.
            requestArray.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
            requestArray.setShouldCache(false);
            // Tagged with this screen, which cancels it when destroyed.
            requestArray.setTag(this);
            requestQueue.add(requestArray);
        }
    }


    /**
     * Loads the ads when the network is available and ads are enabled, otherwise pauses and hides the ad view
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A local copy is read here, and a missing ads preference counts as enabled.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (ApplicationSingleton.INSTANCE.isNetworkAvailable(getApplicationContext()) && (preferences.getBoolean("com.ralnetia.android.PROFILE_ADS", true))) {
            loadAds();
        } else {
            // The ad is paused and hidden when there is no network or ads are turned off.
            adView.pause();
            if (adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Make sure we stop the ad view
     */
    @Override
    protected void onPause() {
        // The ad is paused before the superclass call.
        adView.pause();
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        adView.destroy();
        // Cancels the request tagged in getData, so its callbacks do not run onLoadFinish after
        // the screen is gone.
        requestQueue.cancelAll(this);
        // Closing the dialog here keeps it from outliving the screen if the load never finished.
        mConnectionProgressDialog.dismiss();
        super.onDestroy();
    }



    /**
     * The first call builds the request, loads the ad and attaches a listener; every later call
     * only resumes the existing ad.
     */
    public void loadAds() {
        if (adRequest == null) {
            adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // While invisibleView is showing, the loaded ad stays hidden and only the
                    // visibility field records that it is ready.
                    if (invisibleView.getVisibility() == View.VISIBLE) {
                        visibility = View.VISIBLE;
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            adView.resume();
        }
    }

    /**
     * Called when the tournaments of the category have been downloaded
     */
    private void onLoadFinish() {
        // Each tab's tag is the same string as its text, which is how SofaPagerAdapter.getItem
        // picks the fragment for a position.
        actionBar.addTab(
                actionBar.newTab()
                        .setText(getString(R.string.groups))
                        .setTabListener(this)
                        .setTag(getString(R.string.groups)));
        tabCount++;

        actionBar.addTab(
                actionBar.newTab()
                        .setText(getString(R.string.matches))
                        .setTabListener(this)
                        .setTag(getString(R.string.matches)));
        tabCount++;

        actionBar.addTab(
                actionBar.newTab()
                        .setText(getString(R.string.top_scorers))
                        .setTabListener(this)
                        .setTag(getString(R.string.top_scorers)));
        tabCount++;
        // The adapter is notified only after all three tabs exist, because getItem reads the tab
        // at each position.
        mSofaPagerAdapter.notifyDataSetChanged();
        // The dialog is closed only after the pages and the start tab are in place.
        actionBar.setSelectedNavigationItem(startTab);
        mConnectionProgressDialog.cancel();
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        if (mViewPager != null) {
            // Keeps the pager on the page of the chosen tab.
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }


    /**
     * Returns the live list, which onResponse clears and refills. The list is created in onCreate,
     * so getData runs here only if this is called before that.
     */
    public ArrayList<Tournament> getList(){
       if(worldChampionshipTournaments == null){
           getData();
       }
       return worldChampionshipTournaments;
    }


    private void refreshFragmentInPosition(int position) {
        /**
         * The fragment's tag name (android:switcher:<view id of pager>:<array position this fragment is attached to>)
         */
        AbstractServerFragment fragment = (AbstractServerFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.world_pager + ":" + position);
        // The lookup gives null when the page has not been created yet, and then nothing is
        // refreshed.
        if (fragment != null) {
            fragment.refreshView();
        }
    }


    /**
     * Inflates the menu defined in the xml file
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    /**
     * Handles interactions with the action bar & menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home clears the app's stack and brings MainActivity forward with CLEAR_TOP, then
                // finishes and returns without calling the superclass.
                ApplicationSingleton.INSTANCE.clearStack();
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            case R.id.settings:
                Intent settingsIntent = new Intent(this, Preference.class);
                startActivity(settingsIntent);
                break;
            case R.id.bug_report:
                new SofaPopUp(this).feedback();
                break;
            case R.id.action_refresh:
                // The page to refresh comes from the selected tab, so this relies on onLoadFinish
                // having added the tabs.
                refreshFragmentInPosition(actionBar.getSelectedTab().getPosition());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setShareIntent(Intent shareIntent, int code) {
        // Nothing happens unless a share provider has been set. Otherwise the intent is given to
        // the provider and a chooser is started, with the code as the request code.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_string)), code);
        }
    }

    /**
     * Pager adapter for the World Cup pager
     */
    private class SofaPagerAdapter extends FragmentPagerAdapter {

        public SofaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public AbstractServerFragment getItem(int position) {
            // The position maps to a fragment by tab tag, so tabs must be added before the adapter
            // is asked for items.
            String tabTag = actionBar.getTabAt(position).getTag().toString();
            if (tabTag.equals(getString(R.string.groups))) {
                return new WorldStandingFragment();
            } else if (tabTag.equals(getString(R.string.matches))) {
                return new WorldMatchesFragment();
            } else if (tabTag.equals(getString(R.string.top_scorers))) {
                return new WorldScorersFragment();
            }
            // A tag that matches none of the three strings yields null.
            return null;
        }

        @Override
        public int getCount() {
            // Tracks the tabs added by onLoadFinish, keeping the page count equal to the tab
            // count.
            return tabCount;
        }
    }

}
