/*
 * Shows the current sport's leagues as an expandable list of countries whose tournaments load only
 * when asked for. onCreate fetches the country list through getListFromServer. Its Volley request
 * turns the body into a JSONObject or JSONArray, picks a parser by URL and hands the parser's
 * result to onLoadFinish. Tapping a country fetches its tournaments into that group's child list,
 * and onLoadFinish then expands and scrolls to that group. Tapping a tournament stores it in
 * ApplicationSingleton and opens LeaguesDetailsActivity, which reads it back from there. The
 * banner ad is loaded once, then paused, resumed or hidden with the lifecycle and the ads
 * preference.
 */
package com.ralnetia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.Preference;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.adapters.LeaguesCountryAdapter;
import com.ralnetia.android.data.LeaguesCountries;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.LeaguesCountryParser;
import com.ralnetia.android.parser.LeaguesTournamentParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaguesCountryActivity extends SherlockActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private Context context;
	private ArrayList<LeaguesCountries> groupList;
	private ExpandableListView listView;
	private LeaguesCountryAdapter adapter;
	private AdView adView;
	private String REQUEST_TAG;
	private SofaPullToRefresh mPullToRefreshAttacher;
	private int visibility;
	private LinearLayout invisibleView;
	private AdRequest adRequest;

	private SharedPreferences preferences;
	private ActionBar actionBar;
	private ShareActionProvider mShareActionProvider;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leagues_countries);
		listView = (ExpandableListView) findViewById(android.R.id.list);

		context = this;

		// get shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// action bar settings
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		String sportString = StringHelper.getSportStringFromResource(ApplicationSingleton.INSTANCE.getSportName(this), this);
		String temp = context.getResources().getString(R.string.sport_leagues, sportString);
		actionBar.setTitle(temp);
		actionBar.setLogo(context.getResources().getDrawable(R.drawable.acbar_league));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The suffix is the millisecond field of the current time, 0 to 999, so a tag created at
		// second 12.347 ends in "_347". onStop cancels requests by this tag, and only the
		// country-list request carries it.
		REQUEST_TAG = "LEAGUES_COUNTRIES_REQUEST_TAG_" + Calendar.getInstance().get(Calendar.MILLISECOND);

		// init list
		groupList = new ArrayList<LeaguesCountries>();
		// The adapter is given this same groupList, so the view updates when the list is cleared
		// or filled and notifyDataSetChanged is called.
		adapter = new LeaguesCountryAdapter(context, groupList);

		listView.setAdapter(adapter);
		listView.setDrawSelectorOnTop(true);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);

		// Must run before getCountries, which starts the refresh indicator only when the attacher
		// exists.
		mPullToRefreshAttacher = getPullToRefresh();
		getCountries();

		invisibleView = (LinearLayout) findViewById(R.id.invisible_view);
		invisibleView.setVisibility(View.GONE);
		adView = (AdView) findViewById(R.id.adView);

		EasyTracker easyTracker = EasyTracker.getInstance(context);
		// Sends one analytics event per creation, labelled with the current sport name.
		easyTracker.send(MapBuilder.createEvent("Leagues list", ApplicationSingleton.INSTANCE.getSportName(context), null, null).build());

	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Ads are on by default; they load only with a network connection and the PROFILE_ADS
		// preference not turned off.
		if (ApplicationSingleton.INSTANCE.isNetworkAvailable(this.getApplicationContext()) && preferences.getBoolean("com.ralnetia.android.PROFILE_ADS", true)) {
			loadAds();
		} else {
			// Without network, or with ads disabled, the ad is paused and hidden rather than
			// destroyed, so a later resume can show it again.
			adView.pause();
			// if ads are disabled or there is no network
			if (adView.getVisibility() == View.VISIBLE) {
				adView.setVisibility(View.GONE);
			}
		}
	}

	public void loadAds() {

		// The first call builds and loads the request; later calls only resume the view that is
		// already loaded.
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
					// While invisibleView is showing, the loaded ad is not displayed and only its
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
	public void onStop() {
		// Cancels pending country-list requests so their callbacks do not act on a stopped
		// activity. Requests tagged with a group index do not match this tag.
		getRequestQueue().cancelAll(REQUEST_TAG);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		ApplicationSingleton.INSTANCE.unbindDrawables(findViewById(R.id.rlExpListContainer));
		super.onDestroy();
	}

	/**
	 * This method does a server call to get the list of countries
	 */
	private void getCountries() {

		if (mPullToRefreshAttacher != null) {
			mPullToRefreshAttacher.startRefresh();
		}

		// Cleared before the call so the parser fills an empty list and a refresh does not repeat
		// countries.
		groupList.clear();

		// build URL for server call
		String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LEAGUES_COUNTRIES, "sport", ApplicationSingleton.INSTANCE.getSportName(context));

		// do server call
		getListFromServer(url, groupList, REQUEST_TAG, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
	}

	/**
	 * Any value other than the country-parser marker is taken as the Integer index of the group
	 * whose tournaments just loaded. That group is expanded, scrolled to the top and its
	 * downloading flag cleared. In both cases the adapter is refreshed and the pull-to-refresh is
	 * ended.
	 */
	public void onLoadFinish(@SuppressWarnings("rawtypes") Object type) {

		// expand list
		if (type != "country parser") {
			final int group = (Integer) type;
			listView.expandGroup(group);

			// smoothScrollToPositionFromTop needs API 11. Posting the scroll lets the expanded
			// group be laid out first.
			if (Build.VERSION.SDK_INT > 10) {
				listView.post(new Runnable() {
					public void run() {
						listView.smoothScrollToPositionFromTop(getPosition(group), 0);

					}
				});
			}
			groupList.get(group).setDownloading(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		mPullToRefreshAttacher.finishRefresh();
	}

	/**
	 * Turns a group index into a flat list position: each earlier group counts one header row,
	 * plus its children when expanded. With group 0 expanded holding 3 tournaments and group 1
	 * collapsed, selected 2 gives 1 + 3 + 1 = 5.
	 */
	private int getPosition(int selected) {
		int counter = 0;
		LeaguesCountries category = null;
		for (int i = 0; i < selected; i++) {
			counter++;
			if (listView.isGroupExpanded(i)) {
				category = groupList.get(i);
				counter = counter + category.getChildList().size();
			}

		}
		return counter;
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

		// The current sport is attached before the tournament is stored, because the detail screen
		// sizes its tabs from the stored tournament's sport name.
		Tournament data = groupList.get(groupPosition).getChildList().get(childPosition);
		Sport sport = new Sport();
		sport.setName(ApplicationSingleton.INSTANCE.getSportName(context));
		data.setSport(sport);
		ApplicationSingleton.INSTANCE.setTournament(data);
		Intent intent = new Intent(context, LeaguesDetailsActivity.class);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
		if (expandableListView.isGroupExpanded(groupPosition)) {
			expandableListView.collapseGroup(groupPosition);
		} else {
			String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LEAGUES_TOURNAMENTS, "id", "" + groupList.get(groupPosition).getId());
			getListFromServer(url, groupList.get(groupPosition).getChildList(), groupPosition, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
			// The downloading flag lets the adapter show progress for this group until
			// onLoadFinish or the error listener clears it.
			groupList.get(groupPosition).setDownloading(true);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	/**
	 * Method that centralizes all server calls in order to have the same logic on the same place.
	 * 
	 * @param url
	 *            sends the rest endpoint
	 * @param list
	 *            the list of objects where info will be inserted from the server
	 * @param tag
	 *            used for later cancellations if needed
	 * @param filter
	 *            date filter type
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected void getListFromServer(final String url, final ArrayList list, final Object tag, final AbstractParser.DATE_FILTER filter) {
		// With a null url nothing is queued and the refresh indicator is never ended. The parser
		// is chosen by a substring of the url, and the tag serves both as the Volley cancel tag
		// and as the value passed to the parser.
		if (url != null) {
			JsonRequest<Object> requestNew = new JsonRequest<Object>(Request.Method.GET, url, null,

			new Response.Listener<Object>() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onResponse(Object response) {
					Object parser = null;
					if (url.contains("sport")) {
						LeaguesCountryParser lp = new LeaguesCountryParser();
						parser = lp.parse(response, list, tag);
					} else if (url.contains("category")) {
						LeaguesTournamentParser tp = new LeaguesTournamentParser();
						parser = tp.parse(response, list, tag);
					}
					// Called even when no parser matched the url, in which case it receives null.
					onLoadFinish(parser);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// Errors are reported by a broadcast that carries a title, the formatted
					// current time and the error text.
					Intent intent = new Intent();
					intent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
					intent.putExtra("TITLE_POPUP", this.getClass().getName());
					intent.putExtra("SUBTITLE_POPUP", CalculateDate.INSTANCE.getFullTime(System.currentTimeMillis()));
					intent.putExtra("INFO_POPUP", error.toString());
					context.sendBroadcast(intent);
					// The group asked for stops showing that it is downloading, and the refresh ends.
					if (tag instanceof Integer) {
						groupList.get((Integer) tag).setDownloading(false);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mPullToRefreshAttacher.finishRefresh();
				}
			}) {

				@Override
				protected Response<Object> parseNetworkResponse(NetworkResponse response) {
					try {

						// Decodes with the charset named in the response headers; Volley falls
						// back to ISO-8859-1 when none is given.
						String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
						// try to catch exception at parsing for bad json
						// response
						Object jsonObj = null;
						try {
							jsonObj = new JSONObject(json);
						} catch (Exception e) {
							// this only catches exception if it's not
							// a jsonObject but it's a jsonArray
						}
						if (jsonObj == null) {
							try {
								jsonObj = new JSONArray(json);
							} catch (Exception e) {
								// this only catches exception if it's not
								// a jsonArray
							}
						}
						// A body that is neither an object nor an array becomes an error and
						// reaches onErrorResponse.
						if (jsonObj == null) {
							return Response.error(new VolleyError());
						}

						return Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
					} catch (UnsupportedEncodingException e) {
						return Response.error(new ParseError(e));
					}
				}

			};
			requestNew.setTag(tag);
			requestNew.setShouldCache(false);
			// The initial timeout is 10 s, with one retry and a backoff multiplier of 1, so the
			// retry waits up to 20 s.
			requestNew.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
			getRequestQueue().add(requestNew);
		}
	}

	/** Creates the action bar buttons */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.leagues_counties, menu);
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
		}

		return super.onOptionsItemSelected(item);

	}

	/** Gets the reference to the pull to refresh library */
	public SofaPullToRefresh getPullToRefresh() {
		// Creates the attacher lazily; every refresh call in this activity then uses the same
		// instance.
		if (mPullToRefreshAttacher == null) {
			mPullToRefreshAttacher = new SofaPullToRefresh(this);
		}
		return mPullToRefreshAttacher;
	}

	protected RequestQueue getRequestQueue() {
		return ApplicationSingleton.INSTANCE.getRequestQueue(this);
	}

	/** Share Methods */

	/**
	 * Call to update the share intent
	 */
	private void setShareIntent(Intent shareIntent, int code) {
		// Does nothing unless a share provider has been set. When one is set, it also opens a
		// chooser for the intent and expects a result under the given code.
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
			startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_string)), code);
		}
	}

}
