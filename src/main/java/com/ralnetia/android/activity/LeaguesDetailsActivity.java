/*
 * Shows one tournament's details as swipeable pages with matching action bar tabs: standings,
 * matches and, for football and ice-hockey, top scorers. The tournament comes from
 * ApplicationSingleton, where the league list stores it. When the activity is recreated, onCreate
 * restores it from the saved state before the pager adapter reads its sport to count the pages.
 * The pager and the tabs drive each other through onPageSelected and onTabSelected, and every page
 * fragment receives the activity's single pull-to-refresh attacher. A menu refresh sends a
 * broadcast instead of calling the fragments, and the banner ad follows the same lifecycle and
 * preference rules as the league list.
 */
package com.ralnetia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.Preference;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.fragments.AbstractServerFragment;
import com.ralnetia.android.fragments.GoalScorersFragment;
import com.ralnetia.android.fragments.LeaguesEventFragment;
import com.ralnetia.android.fragments.LeaguesStandingsFragment;
import com.ralnetia.android.helper.SofaPullToRefresh;

import java.util.Locale;

public class LeaguesDetailsActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	private RelativeLayout llDrawerLayout;

	Context context;
	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	public SofaPullToRefresh mPullToRefreshAttacher;
	private ShareActionProvider mShareActionProvider;
	private AdView adView;
	private int visibility;
	private LinearLayout invisibleView;

	public static String ACTION_WIDGET_TOURNAMENT = "ACTION_WIDGET_TOURNAMENT";
	public static String TOURNAMENT_NAME = "TOURNAMENT_NAME";
	public static String TOURNAMENT_ID = "TOURNAMENT_ID";
	public static String TOURNAMENT_UNQ_ID = "TOURNAMENT_UNQ_ID";
	public static String SPORT_NAME = "SPORT_NAME";
	private SharedPreferences preferences;
	private AdRequest adRequest;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// restore the tournament from saved state
		if (icicle != null) {
			// Restored before the adapter and tabs are built, since getCount reads the
			// tournament's sport.
			ApplicationSingleton.INSTANCE.setTournament((Tournament) icicle.getSerializable("SAVE_TOURNAMENT"));
		}
		context = this;
		setContentView(R.layout.leagues_details_layout);

		// get preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// action bar settings
		final ActionBar actionBar = getSupportActionBar();
		String temp = getResources().getString(R.string.league_details);
		actionBar.setTitle(temp);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Created before the pager adapter because each page fragment is constructed with this
		// attacher.
		if (mPullToRefreshAttacher == null) {
			mPullToRefreshAttacher = new SofaPullToRefresh(this);
		}

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager_leagues);

		// A limit of 2 keeps two pages on each side of the current one alive, so with at most
		// three pages none is torn down when switching.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Adds one tab per page, in page order, so a tab's position equals its page index.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}

		llDrawerLayout = (RelativeLayout) findViewById(R.id.drawer_layout);
		invisibleView = (LinearLayout) findViewById(R.id.invisible_view);
		invisibleView.setVisibility(View.GONE);
		adView = (AdView) findViewById(R.id.adView);
	}

	/** Handles lifecycle changes and saves tournament object */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save current tournament
		outState.putSerializable("SAVE_TOURNAMENT", ApplicationSingleton.INSTANCE.getTournament());
	}

	/** Restores state */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Ads are on by default; they load only with a network connection and the PROFILE_ADS
		// preference not turned off. Otherwise the view is paused and hidden.
		if (ApplicationSingleton.INSTANCE.isNetworkAvailable(this.getApplicationContext()) && preferences.getBoolean("com.ralnetia.android.PROFILE_ADS", true)) {
			loadAds();
		} else {
			adView.pause();
			// if ads are disabled or there is no network
			if (adView.getVisibility() == View.VISIBLE) {
				adView.setVisibility(View.GONE);
			}
		}
	}

	public void loadAds() {

		// The first call builds and loads the request; later calls only resume the view.
		if (adRequest == null) {
			adRequest = new AdRequest.Builder().build();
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
					// While invisibleView is showing, the loaded ad stays hidden and only its
					// wanted visibility is recorded.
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

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ApplicationSingleton.INSTANCE.unbindDrawables(llDrawerLayout);
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Builds the pages by position, and each page shares the activity's pull-to-refresh attacher.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			AbstractServerFragment fragment = null;

			switch (position) {
				case 0:
					fragment = new LeaguesStandingsFragment(mPullToRefreshAttacher);
					break;
				case 1:
					fragment = new LeaguesEventFragment(mPullToRefreshAttacher);
					break;
				case 2:
					fragment = new GoalScorersFragment(mPullToRefreshAttacher);
					break;

			}
			// Null for positions above 2, which getCount keeps from being requested.
			return fragment;

		}

		@Override
		public int getCount() {
			// "football" or "ice-hockey" gets 3 pages, including top scorers; any other sport gets
			// 2.
			String sport = ApplicationSingleton.INSTANCE.getTournament().getSport().getName();
			if (sport.equals("football") || sport.equals("ice-hockey")) {
				return 3;
			} else {
				return 2;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-cases with a fixed locale so the titles do not change letters under locale
			// rules such as the Turkish dotted I.
			Locale l = Locale.US;
			switch (position) {
				case 0:
					return getString(R.string.standings).toUpperCase(l);
				case 1:
					return getString(R.string.matches).toUpperCase(l);
				case 2:
					return getString(R.string.top_scorers).toUpperCase(l);

			}
			return null;
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab and page positions match, as set up in onCreate.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/** Creates the action bar buttons */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	/** Listens for clicks on the action bar */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home (Up) button pressed in the action bar: go back to the
				// main activity.

				ApplicationSingleton.INSTANCE.clearStack();
				Intent upIntent = new Intent(this, MainActivity.class);
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				finish();
				return true;
			// Settings button
			case R.id.settings:
				// starts settings activity
				Intent loginIntent = new Intent(this, Preference.class);
				startActivity(loginIntent);
				break;
			case R.id.bug_report:
				SofaPopUp feedback = new SofaPopUp(this);
				feedback.feedback();
				break;
			case R.id.action_refresh:
				refreshFragment();
				break;
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Sends a broadcast to refresh the fragments
	 */
	private void refreshFragment() {
		// Refresh is requested by a broadcast with this action rather than by a direct call on the
		// pages.
		Intent intentRefresh = new Intent();
		intentRefresh.setAction("com.ralnetia.android.ALARM_REFRESH_BROADCAST");
		sendBroadcast(intentRefresh);
	}

	/** Gets the reference to the pull to refresh library */
	public SofaPullToRefresh getPullToRefresh() {
		// Creates the attacher lazily if onCreate has not; callers get the same instance the
		// fragments received.
		if (mPullToRefreshAttacher == null) {
			mPullToRefreshAttacher = new SofaPullToRefresh(this);
		}
		return mPullToRefreshAttacher;
	}

	/**
	 * Call to update the share intent
	 */
	private void setShareIntent(Intent shareIntent, int code) {
		// Does nothing unless a share provider is set. When one is set, it also opens a chooser
		// and expects a result under the given code.
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
			startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_string)), code);
		}
	}

}
