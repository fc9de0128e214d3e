package com.ralnetia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.fragments.DetailsFragment;
import com.ralnetia.android.fragments.Head2HeadFragment;
import com.ralnetia.android.fragments.HighlightsFragment;
import com.ralnetia.android.fragments.LastNextMatchesFragment;
import com.ralnetia.android.fragments.LineupsFragment;
import com.ralnetia.android.fragments.StandingsFragment;
import com.ralnetia.android.fragments.StatisticsFragment;
import com.ralnetia.android.helper.ShareHelper;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.interfaces.IServerReceiver;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A match: its details first, then a tab for each part the details say it has. A tab's fragment
 * loads when the tab is first shown.
 */
public class DetailsActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

    private static final int MENU_PITCH = Menu.FIRST;

    private final ArrayList<Fragment> pages = new ArrayList<Fragment>();
    private final ArrayList<String> titles = new ArrayList<String>();
    private final ArrayList<Fragment> loaded = new ArrayList<Fragment>();
    private SofaPullToRefresh mPullToRefreshAttacher;
    private ShareActionProvider mShareActionProvider;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    private EventDetails eventDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);

        // A notification names the match by id only; DetailsFragment then loads it by that id.
        if (getIntent().hasExtra("notification_event_id")) {
            ApplicationSingleton.INSTANCE.setEvent(null);
            ApplicationSingleton.INSTANCE.setEventId(getIntent().getIntExtra("notification_event_id", 0));
        } else if (getEvent() != null) {
            ApplicationSingleton.INSTANCE.setEventId(getEvent().getId());
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        mViewPager = (ViewPager) findViewById(R.id.details_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                actionBar.setSelectedNavigationItem(position);
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(position);
                    }
                });
            }
        });
        addPage(new DetailsFragment(getPullToRefresh()), R.string.details);
    }

    private void addPage(Fragment fragment, int title) {
        pages.add(fragment);
        titles.add(getString(title).toUpperCase(Locale.US));
        mPagerAdapter.notifyDataSetChanged();
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText(titles.get(titles.size() - 1)).setTabListener(this));
    }

    /**
     * The first time a tab is shown, its fragment is asked to load.
     */
    private void loadPage(int position) {
        Fragment fragment = pages.get(position);
        if (position > 0 && !loaded.contains(fragment) && fragment.getView() != null && fragment instanceof IServerReceiver) {
            loaded.add(fragment);
            ((IServerReceiver) fragment).refreshView();
        }
    }

    /**
     * Adds the tabs the match has, once, when its details first come in.
     */
    public void populateTabs(EventDetails details) {
        if (eventDetails != null) {
            return;
        }
        eventDetails = details;
        if (details.getHasLineups()) {
            addPage(new LineupsFragment(getPullToRefresh(), details.getHasLineupsImage()), R.string.lineups);
        }
        if (details.getHasStatistics()) {
            addPage(new StatisticsFragment(getPullToRefresh()), R.string.statistics);
        }
        if (details.getHasStandings()) {
            addPage(new StandingsFragment(getPullToRefresh()), R.string.standings);
        }
        if (details.getHasHighlights()) {
            addPage(new HighlightsFragment(getPullToRefresh()), R.string.highlights);
        }
        addPage(new Head2HeadFragment(getPullToRefresh()), R.string.headtohead);
        addPage(new LastNextMatchesFragment(getPullToRefresh()), R.string.last_next);
        supportInvalidateOptionsMenu();
        if (getIntent().getBooleanExtra("notification_lineups_id", false)) {
            mViewPager.setCurrentItem(titles.indexOf(getString(R.string.lineups).toUpperCase(Locale.US)));
        } else if (getIntent().getBooleanExtra("notification_highlights_id", false)) {
            mViewPager.setCurrentItem(titles.indexOf(getString(R.string.highlights).toUpperCase(Locale.US)));
        }
    }

    public Event getEvent() {
        return ApplicationSingleton.INSTANCE.getEvent();
    }

    public SofaPullToRefresh getPullToRefresh() {
        if (mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = new SofaPullToRefresh(this);
        }
        return mPullToRefreshAttacher;
    }

    /**
     * @return the share button's provider, null until the menu is made
     */
    public ShareActionProvider getShareActionProvider() {
        return mShareActionProvider;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem share = menu.add(R.string.share);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mShareActionProvider = new ShareActionProvider(this);
        share.setActionProvider(mShareActionProvider);
        if (getEvent() != null) {
            mShareActionProvider.setShareIntent(ShareHelper.setShareLink(this, getEvent()));
        }
        if (eventDetails != null && eventDetails.getHasLineups() && getEvent().getTournament().getSport().getName().equals("football")) {
            menu.add(Menu.NONE, MENU_PITCH, Menu.NONE, R.string.pitch_view);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case MENU_PITCH:
                startActivity(new Intent(this, LineupsTestActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A match opened from another match goes back to that one.
     */
    @Override
    public void onBackPressed() {
        ApplicationSingleton.INSTANCE.setLastEvent();
        super.onBackPressed();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
