/*
 * Shows the user's favourites as two expandable groups: group 0 lists each followed team followed
 * by its events, and group 1 lists the user's saved games. refreshView asks RefreshMyGames to
 * sync, and asks MyTeamService to sync when the stored TIMESTAMP is old enough. A broadcast with
 * BROADCAST_ACTION, received only between onResume and onPause, runs LoadMyGamesFromDatabase,
 * which reads the content provider off the UI thread. onPostExecute then refills the lists shared
 * with the adapter, and onLoadFinish updates the section flags and ends the pull-to-refresh
 * indicator. Whether each group is open is kept in the preferences "open_teams" and "open_games".
 */
package com.ralnetia.android.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.activity.LoginActivity;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.adapters.FavoriteSectionAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.FavoriteSectionData;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.ParseFromCursor;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.service.MyTeamService;
import com.ralnetia.android.service.RefreshMyGames;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FavoriteFragment extends AbstractServerFragment implements PullToRefreshAttacher.OnRefreshListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Action that refreshReceiver is registered for; a matching broadcast triggers reloadData.
	 */
	public static final String BROADCAST_ACTION = "com.ralnetia.android.fragments.FavoriteFragment.receiver";
	public static final String BACKGROUND_REFRESH_SERVICE = "BACKGROUND_REFRESH_SERVICE";
	protected SofaArrayList myGamesList;
	/**
	 * These lists are the same instances passed to the adapter, so they are refilled in place in
	 * onPostExecute and never reassigned.
	 */
	protected ArrayList<Object> myTeamsList;
	protected FavoriteSectionAdapter mainAdapter;
	protected ArrayList<MyTeamData> teamsList;
	/**
	 * The running or last load task; its status is checked so that no second load starts while one
	 * is running.
	 */
	protected LoadMyGamesFromDatabase loadData;
	private ExpandableListView listView;
	private MainActivity activity;
	private SharedPreferences preferences;
	private SofaPullToRefresh mPullToRefreshAttacher;
	/**
	 * Keeps repeated refreshView calls from restarting the indicator; onLoadFinish clears it.
	 */
	private boolean downloading = false;
	private LinearLayout headerView;
	/**
	 * 6 h = 21,600,000 ms, the least time between MyTeamService starts that refreshView checks
	 * for.
	 */
	final long SIX_HOURS = 1000 * 60 * 60 * 6;
	final long TWO_MIN = 1000 * 60 * 2;
	/**
	 * 20 s = 20,000 ms, added to the stored timestamp in refreshView.
	 */
	final long TWENTY_SEC = 1000 * 20;
	private RelativeLayout rlExpListContainer;
	private FavoriteSectionData teams;
	private FavoriteSectionData games;

	public FavoriteFragment() {
	}

	/**
	 * When no attacher is given here, onCreateView takes it from the host MainActivity.
	 */
	public FavoriteFragment(SofaPullToRefresh refreshAttacher) {
		this.mPullToRefreshAttacher = refreshAttacher;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.expendable_list, container, false);
		rlExpListContainer = (RelativeLayout) view.findViewById(R.id.rlExpListContainer);
		// The host must be a MainActivity; the casts here and below fail otherwise.
		activity = (MainActivity) getActivity();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		myTeamsList = new ArrayList<Object>();
		myGamesList = new SofaArrayList();
		teamsList = new ArrayList<MyTeamData>();
		// Flags for the teams group (0) and the games group (1); onLoadFinish sets their show
		// value.
		teams = new FavoriteSectionData(111, false);
		games = new FavoriteSectionData(222, false);
		mainAdapter = new FavoriteSectionAdapter(activity, teams, games, myTeamsList, myGamesList);
		listView = (ExpandableListView) view.findViewById(android.R.id.list);
		listView.setSmoothScrollbarEnabled(true);

		if (mPullToRefreshAttacher == null) {
			mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefresh();
		}
		// Wires pull gestures on the list to onRefreshStarted.
		mPullToRefreshAttacher.addRefreshView(listView, this);
		if (preferences.getBoolean("PREF_FAV_SYNC_MSG", true)
				&& !preferences.getBoolean("LOGIN", true)) {
		}
		// The header is added before setAdapter; ListView on older Android releases rejects a
		// header added after an adapter is set.
		addHeader(inflater);
		listView.setAdapter(mainAdapter);
		listView.setDrawSelectorOnTop(true);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		// Starts a sync as soon as the view is built; the lists fill when the reload broadcast
		// arrives.
		refreshView();

		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "MainView Favorites");
		easyTracker.send(MapBuilder.createAppView().build());
		return view;
	}

	/**
	 * Builds the sync-message header. The cancel area dismisses it for good through hideMsg, and
	 * the message area opens login.
	 */
	private void addHeader(LayoutInflater inflater) {
		headerView = (LinearLayout) inflater.inflate(R.layout.favorites_header, null, false);

		LinearLayout llCancelContainer = (LinearLayout) headerView.findViewById(R.id.llCancelContainer);
		LinearLayout llMsgContainer = (LinearLayout) headerView.findViewById(R.id.llMsgContainer);

		llCancelContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMsg();
			}
		});

		llMsgContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String regId = preferences.getString("registration_id", "");
				// With no stored registration_id the user gets a toast and no login screen.
				if (regId.equals("")) {
					Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(activity);
					toast.setText(getString(R.string.no_reg_id));
					toast.show();
				} else {
					Intent login = new Intent(activity, LoginActivity.class);
					// Started through the activity so that MainActivity receives the result under
					// LOGIN_REQUEST.
					activity.startActivityForResult(login, MainActivity.LOGIN_REQUEST);
				}
			}
		});
		listView.addHeaderView(headerView, null, false);
	}

	/**
	 * The stored false value makes onResume remove the header again each time a new view re-adds
	 * it.
	 */
	private void hideMsg() {
		listView.removeHeaderView(headerView);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PREF_FAV_SYNC_MSG", false);
		editor.commit();
	}

	/**
	 * Without network, no indicator or game sync starts, but the MyTeamService check below still
	 * runs.
	 */
	@Override
	public void refreshView() {
		if (ApplicationSingleton.INSTANCE.isNetworkAvailable(activity)) {
			if (mPullToRefreshAttacher != null && !downloading) {
				mPullToRefreshAttacher.startRefresh();
				downloading = true;
			}
			if (preferences.getBoolean("open_teams", true)){
				listView.expandGroup(0);
			}
			if (preferences.getBoolean("open_games", true)){
				listView.expandGroup(1);
			}
			Intent intent = new Intent(activity, RefreshMyGames.class);
			intent.putExtra("FORCE_UPDATE", false);
			activity.startService(intent);
		}
		// The default of 0 means the first check always starts the service.
		long timestamp = preferences.getLong("TIMESTAMP", 0);
		long currentTime = System.currentTimeMillis();
		if ((currentTime - timestamp) > SIX_HOURS) {
			Intent intent = new Intent(getActivity(), MyTeamService.class);
			activity.startService(intent);
			// Stores now − 6 h + 20 s. Example: saved at t0, the next check passes once more than
			// 20 s have elapsed, since (t − t0) + 6 h − 20 s > 6 h.
			preferences.edit().putLong("TIMESTAMP", currentTime - SIX_HOURS + TWENTY_SEC)
					.commit();
		}
	}

	/**
	 * Sets each group's show flag to whether its list is empty, using sofaEventSize for the games,
	 * then redraws and lets refreshView start the indicator again.
	 */
	@Override
	public void onLoadFinish(Object response) {
		if (myTeamsList.isEmpty()) {
			teams.setShow(true);
		} else {
			teams.setShow(false);
		}
		if (myGamesList.sofaEventSize() == 0) {
			games.setShow(true);
		} else {
			games.setShow(false);
		}
		mainAdapter.notifyDataSetChanged();
		mPullToRefreshAttacher.finishRefresh();
		downloading = false;
	}

	/**
	 * A reload request made while a load is running is dropped, not queued.
	 */
	private void reloadData() {
		if (loadData == null || loadData.getStatus().equals(AsyncTask.Status.FINISHED)) {
			loadData = new LoadMyGamesFromDatabase();
			loadData.execute();
		}
	}

	/**
	 * Also skips the load while ApplicationSingleton reports a running game sync or team refresh.
	 */
	public void reloadDataOnResumeFragment() {
		if ((loadData == null || loadData.getStatus().equals(AsyncTask.Status.FINISHED))
				&& ApplicationSingleton.INSTANCE.getServiceSyncCounter() < 1
				&& ApplicationSingleton.INSTANCE.getMyTeamRefreshServiceCounter() < 1) {
			loadData = new LoadMyGamesFromDatabase();
			loadData.execute();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshView();
	}

	/**
	 * Group 0 mixes MyTeamData rows with Event rows, so a team row gives no Intent and opens
	 * nothing. Returning true consumes every child click.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Object obj = null;
		if (groupPosition == 0) {
			obj = myTeamsList.get(childPosition);
		} else if (groupPosition == 1) {
			obj = myGamesList.getEvent(childPosition);
		}

		final Intent intent = selectEvent(obj);

		if (intent != null) {
			startActivity(intent);
		}
		return true;
	}

	/**
	 * An Event opens DetailsActivity. A Tournament opens LeaguesDetailsActivity only when
	 * LeagueHelper allows its sport. Anything else returns null. The chosen item is handed over
	 * through ApplicationSingleton.
	 */
	private Intent selectEvent(Object object) {
		Intent intent = null;
		if (object instanceof Event) {
			ApplicationSingleton.INSTANCE.setEvent((Event) object);
			intent = new Intent(activity, DetailsActivity.class);
		} else if (object instanceof Tournament) {
			if (LeagueHelper.myLeagueVisibility(activity, ((Tournament) object).getSport().getName())) {
				ApplicationSingleton.INSTANCE.setTournament((Tournament) object);
				intent = new Intent(activity, LeaguesDetailsActivity.class);
			}
		}
		return intent;
	}

	/**
	 * Toggles the group by hand and saves its state, so refreshView can restore it; returning true
	 * suppresses the list's own toggle.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (listView.isGroupExpanded(groupPosition)) {
			listView.collapseGroup(groupPosition); // collapse group
			if (groupPosition == 0) {
				preferences.edit().putBoolean("open_teams", false).commit();
			} else if (groupPosition == 1) {
				preferences.edit().putBoolean("open_games", false).commit();
			}
		} else {
			if (groupPosition == 0) {
				preferences.edit().putBoolean("open_teams", true).commit();
			} else if (groupPosition == 1) {
				preferences.edit().putBoolean("open_games", true).commit();
			}
			listView.expandGroup(groupPosition);
		}
		return true;
	}

	public void onResume() {
		super.onResume();
		if (!preferences.getBoolean("PREF_FAV_SYNC_MSG", true)) {
			listView.removeHeaderView(headerView);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION);

		// Paired with unregisterReceiver in onPause, so reloads happen only while the fragment is
		// resumed.
		activity.registerReceiver(refreshReceiver, filter);
	};

	public void onPause() {
		super.onPause();
		// Pull to refresh
		mPullToRefreshAttacher.finishRefresh();
		activity.unregisterReceiver(refreshReceiver);
	};

	public void onStop() {
		super.onStop();
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadData();
		}
	};

	/**
	 * Builds new lists in its own fields in the background; only onPostExecute, on the UI thread,
	 * copies them into the lists the adapter shows.
	 */
	private class LoadMyGamesFromDatabase extends AsyncTask<Void, Void, Void> {

		SofaArrayList teamList;
		SofaArrayList gameList;
		ArrayList<Object> teamFinalList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			teamList = new SofaArrayList();
			gameList = new SofaArrayList();
			teamFinalList = new ArrayList<Object>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Uri[] uriList = {DataBaseAPI.SELECT_ALL_MY_GAMES, DataBaseAPI.SELECT_ALL_MY_TEAMS};

			// The activity is fetched again if it is still null; a failure is sent to Crashlytics.
			if (activity == null) {
				try {
					activity = (MainActivity) getActivity();
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}

			ContentResolver cr = activity.getContentResolver();

			Cursor mGameCursor;
			// Each query result is parsed by URI into the games or the teams list, and each cursor
			// is closed after parsing.
			for (Uri uri : uriList) {
				mGameCursor = cr.query(uri, null, null, null, null);
				if (mGameCursor != null) {
					if (uri.equals(DataBaseAPI.SELECT_ALL_MY_GAMES)) {
						gameList.clear();
						ParseFromCursor.parseFromCursor(mGameCursor, gameList, Event.Type.MY_GAMES);
					} else if (uri.equals(DataBaseAPI.SELECT_ALL_MY_TEAMS)) {
						teamList.clear();
						ParseFromCursor.parseFromCursor(mGameCursor, teamList, Event.Type.MY_TEAMS);
					}
					mGameCursor.close();
				}
			}

			teamFinalList.clear();
			Cursor cursor;
			String selection = null;
			String sortOrder = "KEY_ORDER ASC";
			String[] selectionArgs = null;
			// Followed teams come in ascending KEY_ORDER; columns 0–2 are read by position into
			// MyTeamData.
			cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, selection, selectionArgs, sortOrder);
			teamsList.clear();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// every team of MyTeamTable is followed, so its circle is drawn checked
						MyTeamData team = new MyTeamData(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
						team.setSelected(true);
						teamsList.add(team);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}

			teamFinalList.clear();
			// Flattens the list so that each team is followed by every event where it is home or
			// away. Example: teams 5 and 7 with one event 5 vs 7 give [team 5, event, team 7,
			// event].
			for (MyTeamData teamData : teamsList) {
				teamFinalList.add(teamData);
				int size = teamFinalList.size();
				Object object;
				for (int i = 0; i < teamList.sizeWithoutSport(); i++) {
					object = teamList.getEvent(i);
					if (object instanceof Event) {
						if (((Event) object).getHomeTeam().getId() == teamData.getId()
								|| ((Event) object).getAwayTeam().getId() == teamData.getId()) {
							teamFinalList.add(object);
						}
					}
				}
				if (size == teamFinalList.size()) {
				}
			}
			return null;
		}

		/**
		 * The string passed to onLoadFinish is not read there.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myGamesList.clear();
			myGamesList.addAll(gameList);

			myTeamsList.clear();
			myTeamsList.addAll(teamFinalList);
			onLoadFinish("openGroupsRefresh");
		}
	}
}
