/*
 * Shows the user's saved teams from a content provider in a drag-sort list and offers a search
 * panel for adding new ones. A CursorLoader reads the saved teams ordered by KEY_ORDER, and a
 * "MY_TEAM_ACTION" broadcast received while the screen is resumed restarts that loader. The menu's
 * search item toggles a panel with a sport spinner and an autocomplete field. Choosing a sport
 * clears the shared list and downloads that sport's teams with Volley, and the parser fills the
 * list the autocomplete adapter wraps. Picking a suggestion stores the team through
 * DataBaseHelper.addMyTeams. Every download carries REQUEST_TAG, so onPause and a sport change
 * cancel pending ones, and onResume starts it again while the progress bar still shows.
 */
package com.ralnetia.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.Preference;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.adapters.CustomSpinnerAdapter;
import com.ralnetia.android.adapters.EditMyTeamsAdapter;
import com.ralnetia.android.adapters.FindMyTeamAdapter;
import com.ralnetia.android.data.AddMyTeamData;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.interfaces.IServerReceiver;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edit My Teams menu
 */
public class SortMyTeamsActivity extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,IServerReceiver {
	/* DragSortListView list */
	private DragSortListView dslv;
	/**
	 * Shown in place of the drag-sort list whenever the loaded cursor has zero rows.
	 */
	private View noSortView;
	/**
	 * Root whose drawables are unbound in onDestroy.
	 */
	private LinearLayout llSortTeamsContainer;
	/**
	 * Holds this activity, so initLoader and the receiver's restartLoader use the same callbacks
	 * for loader id 0.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> callbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_activity_list);
		
		context=this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		actionBar=getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(getResources().getString(R.string.my_teams));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Must be set before any download, because getListFromServer tags every request with it
		// and cancelAll uses the same value.
		REQUEST_TAG = "ADD_TEAMS__REQUEST_TAG_";
		// Initial sport, later used to position the spinner with sAdapter.getPosition and to build
		// the teams URL.
		selectedSport = ApplicationSingleton.INSTANCE.getSportName(context);

		dslv=(DragSortListView)findViewById(android.R.id.list);
		
		
		noSortView=findViewById(R.id.no_sort);

		/* Find views of the team search layout */
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		textView = (AutoCompleteTextView) llSearch.findViewById(R.id.test_auto_complete);
		image=(ImageView)llSearch.findViewById(R.id.add_cancel);
		progress=(ProgressBar) llSearch.findViewById(R.id.progress);
		spinner = (Spinner) llSearch.findViewById(R.id.spinner);

		llSortTeamsContainer=(LinearLayout)findViewById(R.id.llSortTeamsContainer);
		

		//Declare objects for storage data about teams
		list = new ArrayList<AddMyTeamData>();
		// The adapter wraps this same list instance: parsed teams added to it appear after
		// notifyDataSetChanged, so the list is only cleared, never replaced.
		adapter = new FindMyTeamAdapter(this, list);
			

		

		// Spinner positions index getSportList, which onItemSelected reads again by position.
		sAdapter = new CustomSpinnerAdapter(
				context,
				ApplicationSingleton.INSTANCE.getSportList());

		spinner.setAdapter(sAdapter);
		textView.setAdapter(adapter);
		// The first two columns pair in order with the two view ids below; the adapter starts with
		// a null cursor until the loader delivers one.
		String[] cols = new String[] {
			"TEAM_NAME",
			"TEAM_SPORT","_id"};
		//adapter reference for SortListView
		mAdapter = new EditMyTeamsAdapter(
				context,
				R.layout.sort_myteams_row,
				null, 
				cols,
				new int[] { R.id.team_name,
			R.id.sports_name});
		
		/* Define SortList Adapter  */
		dslv.setAdapter(mAdapter);
		
		callbacks=this;
		// Loader id 0 is the same id the broadcast receiver restarts.
		getSupportLoaderManager().initLoader(0, null,callbacks);

		mSlideInTop = AnimationUtils.loadAnimation(this,
		R.anim.empty_animation);
		
		// The search panel becomes visible only when this animation ends, not when it starts.
		mSlideInTop.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llSearch.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	
/**
 * Loader for reading row from database
 */

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri;
			baseUri=DataBaseAPI.MY_TEAM_URI;
		// No selection arguments, so every saved team is returned, ordered by KEY_ORDER ascending
		// so rows follow the stored order.
		return new CursorLoader(this,baseUri,
				MY_TEAMS_PROJECTION,
				null, null,"KEY_ORDER ASC");
	}
	
	/* Fill the SortList from data from database */
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// The new cursor is swapped in first; a null cursor leaves the list and the empty view as
		// they were.
		mAdapter.swapCursor(cursor);
		if(cursor!=null)
		{
			if(cursor.getCount()==0)
			{
				dslv.setVisibility(View.GONE);
				noSortView.setVisibility(View.VISIBLE);
			}
			else
			{
				dslv.setVisibility(View.VISIBLE);
				noSortView.setVisibility(View.GONE);

			}
		}
			}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

		// Drops the adapter's cursor reference when the loader's data goes away.
		mAdapter.swapCursor(null);		
	}

	/**
	 * Analytics event codes for 'edit my teams'
	 */
	private int START_SEARCH=1;
	/**
	 * START_SEARCH and TEAM_ADDED are the only codes sendOnAnalytics handles; any other value
	 * sends nothing.
	 */
	private int TEAM_ADDED=2;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/*Inflate menu item for edit my teams*/
		getSupportMenuInflater().inflate(R.menu.sort_activity_menu,menu);
		// Kept for onBackPressed, which checks and restores its visibility.
		menuAddMyTeams=menu.findItem(R.id.menu_item_search);
		// Starting the screen with the "sort_search" extra opens the search panel at once by
		// replaying the menu selection, which can only happen after the menu exists.
		if(getIntent().hasExtra("sort_search"))
		{
			onOptionsItemSelected(menuAddMyTeams);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The home case returns early; the other handled cases break and still reach
		// super.onOptionsItemSelected.
		switch (item.getItemId())
		{
			/* Return to MainActivity when the home button is pressed */
			case android.R.id.home:
			{
				// Clears the app's stack, then brings MainActivity forward with CLEAR_TOP and
				// finishes this screen.
				ApplicationSingleton.INSTANCE.clearStack();
				Intent intent = new Intent(this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
			/* Open Settings activity */
			case R.id.settings:
				Intent settingsIntent=new Intent(this,Preference.class);
				startActivity(settingsIntent);
				
									break;
			/** Start Feedback popup */
			case R.id.bug_report:
			{
				new SofaPopUp(this).feedback();
			}
				break;

			case R.id.menu_item_search:
			{
			//Check if user are on search mode or not
				if (llSearch.getVisibility() == View.VISIBLE) 
				{
					/*Hide searchable elements*/
					llSearch.setVisibility(View.GONE);
					// Closing the panel restores the search icon and hides the keyboard.
					item.setIcon(context.getResources().getDrawable(
							R.drawable.search_favorite_team));
					imm.hideSoftInputFromWindow(
							textView.getWindowToken(),
							0);
				} 
				else 
				{
					// Opening the panel logs the search event, plays the slide-in and shows the
					// accept icon.
					sendOnAnalytics(START_SEARCH, "");
					llSearch.startAnimation(mSlideInTop);
					item.setIcon(context.getResources().getDrawable(
							R.drawable.ic_action_navigation_accept));
					spinner.setSelection(sAdapter
							.getPosition(selectedSport));
					// A new listener is attached on each opening; within the panel, this
					// listener's onItemSelected is the path that starts a team download.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> adapterView,
										View view, int position, long id) {
									// The same list that feeds sAdapter, so the position maps to
									// the sport shown.
									selectedSport = ApplicationSingleton.INSTANCE.getSportList().get(
													position);
									// The last sport's pending answer must not fill the new list.
									ApplicationSingleton.INSTANCE.getRequestQueue(context).cancelAll(REQUEST_TAG);
									// Emptying the list lets refreshView pass its isEmpty check
									// and fetch the new sport; the progress bar stays visible
									// until onLoadFinish or the error listener hides it.
									list.clear();
									refreshView();
									textView.setText("");
									image.setVisibility(View.GONE);
									progress.setVisibility(View.VISIBLE);

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> adapterView) {

								}
							});

					
					// Suggestions appear only after three characters are typed.
					textView.setThreshold(3);
					textView.requestFocus();
					textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The suggestion's text is stored as the team name and the adapter's
							// row id, narrowed to int, as its id, under the sport currently
							// selected.
							DataBaseHelper.addMyTeams(context,
									selectedSport,
									String.valueOf(parent
											.getItemAtPosition(position)),
									(int) id);
							sendOnAnalytics(TEAM_ADDED,String.valueOf(parent
									.getItemAtPosition(position)));
							// Cleared once the picked team is read: the text filters the adapter.
							textView.setText("");


						}
					});

					textView.setHint(getString(R.string.search)
							+ " " + getString(R.string.teams));
					// Flag 1 is InputMethodManager.SHOW_IMPLICIT.
					imm.showSoftInput(textView, 1);

					// Local variable shadowing the field; both refer to the same add_cancel view,
					// here given a handler that clears the hint and the text.
					ImageView image = (ImageView) llSearch
							.findViewById(R.id.add_cancel);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							textView.setHint("");
							textView.setText("");
						}
					});
				}
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Both events use the category "Search"; data is sent as the label only for TEAM_ADDED.
	 */
	private void sendOnAnalytics(int start_search, String data) {
		if(start_search==START_SEARCH)
		{
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder
					.createEvent("Search", "Open search ","search", null)
					.build());
		}
		else if(start_search==TEAM_ADDED)
		{
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder
					.createEvent("Search", "Add team",data,null)
					.build());

		}
		
		
	}
//Return to primary menu on back 
	@Override
	public void onBackPressed()
	{
		// When the search item is hidden, Back shows it again and turns off the custom action bar
		// view instead of leaving; only with the item visible does Back close the screen.
		if(!menuAddMyTeams.isVisible())
		{
			actionBar.setDisplayShowCustomEnabled(false);
			menuAddMyTeams.setVisible(true);
		}
		else
		{
			super.onBackPressed();
		}
	}
	/** Objects for work with list and adapter **/
	private FindMyTeamAdapter adapter;
	/*Adapter to cursor loader*/
	private SimpleDragSortCursorAdapter mAdapter;
	private InputMethodManager imm;
	private Context context;
	private LinearLayout llSearch;
	private Animation mSlideInTop;
	private ArrayList<AddMyTeamData> list;
	private CustomSpinnerAdapter sAdapter;
	private Spinner spinner;
	private ImageView image;
	private ProgressBar progress;
	private String selectedSport;
	private MenuItem menuAddMyTeams;
	private ActionBar actionBar;
	private AutoCompleteTextView textView;
	private String REQUEST_TAG;
	@Override
	public void refreshView() {
		// The URL carries the sport as the "sport" parameter, so each sport has its own team list.
		String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.TEAMS,
				"sport", selectedSport);
		// Nothing is fetched while the list holds items; to refetch, the list must first be
		// emptied, as onItemSelected does. No date filter is passed.
		if(list.isEmpty())
		 getListFromServer(url,list,REQUEST_TAG,null);
		
		
	}
	/**
	 * The response argument is not read; the parser has already written into list. The comparator
	 * orders by ascending priority, so priorities 3, 1, 2 become 1, 2, 3, and Collections.sort is
	 * stable, so equal priorities keep their order.
	 */
	public void onLoadFinish(Object response) {
		if (adapter != null) 
		adapter.notifyDataSetChanged();

		Comparator<AddMyTeamData> comparator=new Comparator<AddMyTeamData>() {
			@Override
			public int compare(AddMyTeamData addMyTeam, AddMyTeamData addMyTeam2) {
				if(addMyTeam.getPriority()<addMyTeam2.getPriority()) return -1;
				else if(addMyTeam.getPriority()>addMyTeam2.getPriority()) return 1;
				else return 0;
			}
		};
		Collections.sort(list,comparator);
		// Swapping the progress bar for the cancel icon also marks the download as done for the
		// check in onResume.
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}
	@Override
	public void onPause() {
		// Cancels every pending team request and unregisters the receiver that onResume
		// registered, keeping the two calls paired.
		ApplicationSingleton.INSTANCE.getRequestQueue(context).cancelAll(REQUEST_TAG);
		unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	/* Broadcast receiver reloading the sort list */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts loader 0 so the list re-queries the provider.
			getSupportLoaderManager().restartLoader(0, null, callbacks);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		 // Registered only while resumed, so broadcasts sent while paused do not reload the list.
		 registerReceiver(mMessageReceiver, new IntentFilter("MY_TEAM_ACTION"));
		// A team download that onPause cancelled starts again.
		if (progress.getVisibility() == View.VISIBLE)
			refreshView();
	}
	/*Unbind drawables of the layout*/
	@Override
	protected void onDestroy() {
		// Unbinds drawables before the superclass tears the activity down.
		ApplicationSingleton.INSTANCE.unbindDrawables(llSortTeamsContainer);
		super.onDestroy();
	}
	/**
	 * Projection using when read data from database
	 */
	static final String[] MY_TEAMS_PROJECTION = new String[] {
		 "_id",
		 "TEAM_NAME",
		 "TEAM_SPORT"};
	/* Get list from server method */
	protected void getListFromServer(final String url, final ArrayList list,
			Object tag, final AbstractParser.DATE_FILTER DATE_FILTER_TYPE) {
		// A null url sends nothing, and the progress bar is not hidden.
		if (url != null) {
				JsonRequest<Object> requestNew = new JsonRequest<Object>(
						Request.Method.GET, url, null,
						new Response.Listener<Object>() {
							@Override
							public void onResponse(Object response) {
								// The parser is picked from the URL and fills the given list;
								// without one the list stays as it was, yet onLoadFinish still
								// runs.
								AbstractParser parser = MainParserSingleton.INSTANCE
										.selectParser(String.valueOf(url));
								Object objectForBack = null;
								if (parser != null)
									objectForBack = parser.parse(response, list,
											DATE_FILTER_TYPE);
								onLoadFinish(objectForBack);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							// Start crash popup broadcast
										Intent errorIntent = new Intent();
									// Inside the anonymous listener, getClass() names that
									// listener class; the popup also gets the current time and the
									// error text.
									errorIntent
											.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
									errorIntent.putExtra("TITLE_POPUP", getClass()
											.getName());
									errorIntent.putExtra("SUBTITLE_POPUP",
											CalculateDate.INSTANCE
											.getFullTime(System
													.currentTimeMillis()));
									errorIntent
											.putExtra("INFO_POPUP", error.toString());
									context.sendBroadcast(errorIntent);
									// The cancel icon comes back in place of the progress bar.
									image.setVisibility(View.VISIBLE);
									progress.setVisibility(View.GONE);
							}
						}) {
					@Override
					protected Response<Object> parseNetworkResponse(NetworkResponse response) {
					
						try {
							// Bytes are decoded with the charset named in the response headers.
							String jsonString = new String(
									response.data,
									HttpHeaderParser.parseCharset(response.headers));
							JSONObject jsonObject = null;
							// The body is parsed as an object first, then as an array: "[1,2]"
							// fails as an object and is returned as a JSONArray, while "abc" fails
							// both and becomes an error that reaches onErrorResponse.
							try {
								jsonObject = new JSONObject(
										jsonString);
							} catch (Exception e) {
								// not a JSON object; tried as an array below
							}
							if (jsonObject == null)
								try {
									JSONArray jsonArray = new JSONArray(
											jsonString);
									return Response
											.success(
													jsonArray,
													HttpHeaderParser
															.parseCacheHeaders(response));
								} catch (Exception exception) {
									// neither a JSON object nor a JSON array
								}
							if (jsonObject == null) {
								return Response.error(new VolleyError());
							}
							
							return Response
									.success(
											jsonObject,
											HttpHeaderParser
													.parseCacheHeaders(response));
						} catch (UnsupportedEncodingException e) {
							// An unknown charset name ends as a ParseError.
							return Response.error(new ParseError(e));
						}
					}
				};
				// The tag lets cancelAll in onPause and onItemSelected drop this request.
				requestNew.setTag(tag);

				// Caching is off, so every call fetches fresh data.
				requestNew.setShouldCache(false);
				// Timeout 10,000 ms with one retry and multiplier 1: Volley adds timeout ×
				// multiplier before retrying, so the second attempt waits 20,000 ms.
				RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10000, 1, 1);
				requestNew.setRetryPolicy(mRetryPolicy);
				getRequestQueue().add(requestNew);
		}

	}


		/**
		 * Uses the same singleton call as the cancelAll calls, with this activity as the context.
		 */
		protected RequestQueue getRequestQueue() {
			return ApplicationSingleton.INSTANCE.getRequestQueue(this);

		}
}
