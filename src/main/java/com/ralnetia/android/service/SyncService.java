/*
 * Brings local state in line with the user's profile on the server. onHandleIntent queues a Volley
 * GET of the sync URL. On success the parsed ProfileData goes to onLoadFinish, which stores it
 * with its ads flag, share link and friend count, then reconciles games, teams and pinned leagues
 * in that order before RALNETIA_SYNC_OK is broadcast. Each reconcile step finds the ids that exist
 * only locally and only on the server, adds those counts to the shared sync counter, then removes
 * and adds them. Games and teams go through DatabaseService intents, pinned leagues directly
 * through the content resolver.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.SyncCounterReciver;
import com.ralnetia.android.data.ProfileData;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.PinnedLeaguesHelper;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class SyncService extends IntentService {

	private RequestQueue mRequestQueue;
	/**
	 * Set by the success callback before onLoadFinish runs; all three sync steps read it.
	 */
	private ProfileData profileData;
	private SharedPreferences prefs;
	private ContentResolver cr;
	private Context context;
	/**
	 * Extra key, set to true on every DatabaseService intent started here.
	 */
	public static String SYNC_FLAG = "SYNC_FLAG";

	public SyncService() {
		super("SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		context = this;
		cr = getContentResolver();

		// preference manager
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The app's shared queue, so no new dispatcher threads are started on each intent.
		mRequestQueue = ApplicationSingleton.INSTANCE.getRequestQueue(this);

		// The uuid is passed to the URL builder under the name uuid; a null URL means no request
		// and no broadcast.
		final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SYNC, "uuid", ApplicationSingleton.INSTANCE.getUuid(context));

		if (url != null) {

			// create request
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					// get parser
					AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));

					Object result = null;

					if (parser != null) {
						result = parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
					}

					// The cast requires the parser chosen for the sync URL to return a
					// ProfileData.
					profileData = (ProfileData) result;
					// RALNETIA_SYNC_OK is sent only after onLoadFinish returns, by which time
					// every DatabaseService intent has been started and the pinned league rows
					// have been written.
					onLoadFinish(profileData);

					Intent broadCast = new Intent();
					// Set call id
					broadCast.setAction("com.ralnetia.android.RALNETIA_SYNC_OK");
					sendBroadcast(broadCast);

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// The failure is broadcast first; the error is then classified as no
					// connection, timeout, no response, or a status code with its UTF-8 body, and
					// sent as an analytics event.
					error.printStackTrace();

					Intent broadCast = new Intent();
					// Set call id
					broadCast.setAction("com.ralnetia.android.RALNETIA_SYNC_FAIL");
					sendBroadcast(broadCast);

					String errorCode = "Exception";
					String errorBody = errorCode;

					try {

						if (error instanceof NoConnectionError) {
							// handle no internet case;
							errorCode = "No Internet";
							errorBody = errorCode;

						} else if (error instanceof TimeoutError) {
							errorCode = "Timeout";
							errorBody = errorCode;
						} else {

							// check if the error has network response
							if (error.networkResponse == null) {
								errorCode = "Error";
								errorBody = errorCode;
							} else {
								errorCode = String.valueOf(error.networkResponse.statusCode);

								// get body
								errorBody = new String(error.networkResponse.data, "utf-8");
							}
						}

					} catch (Exception e) {
						errorCode = "Exception";
						errorBody = errorCode;
					}

					EasyTracker easyTracker = EasyTracker.getInstance(context);
					// A timeout gives the label "Code: Timeout ,Body: Timeout".
					easyTracker.send(MapBuilder.createEvent("Developers", "SyncService", "Code: " + errorCode + " ,Body: " + errorBody, null).build());

				}
			});

			// retry policy
			jsObjRequest.setShouldCache(false);
			// One retry; with multiplier 1 Volley doubles the 10 s timeout, so the retry gets 20
			// s.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));

			// Add the request to the RequestQueue.
			mRequestQueue.add(jsObjRequest);

		}
	}

	/**
	 * Profile fields are saved and the ads check runs before the three sync steps, each of which
	 * reads the profileData field.
	 */
	private void onLoadFinish(ProfileData profileData) {

		ApplicationSingleton.INSTANCE.setProfileData(profileData);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.edit().putBoolean("com.ralnetia.android.PROFILE_ADS", profileData.hasAds()).commit();

		pref.edit().putString("com.ralnetia.android.PROFILE_SHARE_LINK", profileData.getShareLink()).commit();

		// friend count went from below 3 to at least 3: remove ads forever

		int temp = pref.getInt("com.ralnetia.android.ADS_COUNT", -1);

		// ADS_COUNT holds the friend count from the previous sync, or -1 if none was stored. A
		// stored 2 and a new 3 set the flag; a stored 3 and a new 5, or a first sync with -1, do
		// not.
		if (temp >= 0 && temp < 3 && profileData.getFriendCount() >= 3) {

			ApplicationSingleton.INSTANCE.setShowRemovedAdsForever(true);

		}

		// Saved after the check, so the next sync compares against this count.
		pref.edit().putInt("com.ralnetia.android.ADS_COUNT", profileData.getFriendCount()).commit();

		// syncing my games
		syncMyGames();

		// syncing my teams
		syncMyTeams();

		// syncing pinned Leagues
		syncPinnedLeagues();

	}

	/**
	 * Returns the first-column integer of each row; the list is empty when the cursor is null or
	 * has no rows.
	 */
	private ArrayList<Integer> getEvents(ContentResolver cr, Uri selectAllMyGames) {

		ArrayList<Integer> list = new ArrayList<Integer>();

		Cursor cur = cr.query(selectAllMyGames, null, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					list.add(cur.getInt(0));

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Same as getEvents for the leagues filter, read through the cr field.
	 */
	private ArrayList<Integer> getPinnedLeagues() {

		ArrayList<Integer> list = new ArrayList<Integer>();

		Cursor cur = cr.query(DataBaseAPI.LEAGUES_FILTER_URI, null, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					list.add(cur.getInt(0));

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * With database {1,2,3} and server {2,3,4}, id 1 is removed with code 201 and id 4 is added
	 * with code 200; the saved list then holds 2, 3 and 4 in set iteration order.
	 */
	private void syncMyGames() {

		// get all my games on the database
		Set<Integer> setDataBase = new HashSet<Integer>(getEvents(cr, DataBaseAPI.SELECT_ALL_MY_GAMES));

		// backup database current list
		Set<Integer> listDataBaseCopy = new HashSet<Integer>();
		// The copy keeps the original local ids, because removeAll shrinks setDataBase before the
		// add step needs them.
		listDataBaseCopy.addAll(setDataBase);

		// get all my games on server
		Set<Integer> setServer = new HashSet<Integer>(profileData.getEventsIds());

		// list of games that needs to be saved to app
		ArrayList<Integer> listSave = new ArrayList<Integer>();

		// convert set to array list
		Iterator<Integer> iter = setServer.iterator();
		while (iter.hasNext()) {

			Integer next = iter.next();

			listSave.add(next);
		}

		// games that are not on server get removed
		setDataBase.removeAll(setServer);

		// The cached games list stays null while intents are being started, and is set to the
		// server ids only at the end of the method.
		ApplicationSingleton.INSTANCE.setMyGamesID(null);
		// The sync counter is raised by the number of removals before any of them starts; the add
		// step does the same with its count.
		ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(setDataBase.size());

		Log.d("RECIVER", "GAMES REMOVE count " + setDataBase.size());

		iter = setDataBase.iterator();

		while (iter.hasNext()) {

			Integer next = iter.next();

			Intent serviceIntent = new Intent(context, DatabaseService.class);
			serviceIntent.putExtra("ADD_MY_GAMES", 201);
			serviceIntent.putExtra("BACKGROUND_SERVICE_SEND_TO_SERVER", false);
			serviceIntent.putExtra("BACKGROUND_SERVICE_EVENT", next);
			serviceIntent.putExtra(SYNC_FLAG, true);

			context.startService(serviceIntent);

		}

		// games that are only on server get added
		setServer.removeAll(listDataBaseCopy);

		ApplicationSingleton.INSTANCE.setMyGamesID(null);
		ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(setServer.size());

		Log.d("RECIVER", "GAMES ADD count " + setServer.size());

		iter = setServer.iterator();

		while (iter.hasNext()) {

			Integer next = iter.next();

			Intent serviceIntent = new Intent(context, DatabaseService.class);
			serviceIntent.putExtra("ADD_MY_GAMES", 200);
			serviceIntent.putExtra("BACKGROUND_SERVICE_SEND_TO_SERVER", false);
			serviceIntent.putExtra("BACKGROUND_SERVICE_EVENT", next.intValue());
			serviceIntent.putExtra(SYNC_FLAG, true);

			context.startService(serviceIntent);

		}

		ApplicationSingleton.INSTANCE.setMyGamesID(listSave);

	}

	/**
	 * Same reconcile as syncMyGames, applied to team ids: code 205 removes and code 204 adds, and
	 * no BACKGROUND_SERVICE_SEND_TO_SERVER extra is set.
	 */
	private void syncMyTeams() {

		// get all my teams on the database
		Set<Integer> setDataBase = new HashSet<Integer>(getEvents(cr, DataBaseAPI.MY_TEAM_URI));

		// backup database current list
		Set<Integer> listDataBaseCopy = new HashSet<Integer>();
		listDataBaseCopy.addAll(setDataBase);

		// get all my teams on server
		Set<Integer> setServer = new HashSet<Integer>(profileData.getTeamIds());

		// list of teams that needs to be saved to app
		ArrayList<Integer> listSave = new ArrayList<Integer>();

		// convert set to array list
		Iterator<Integer> iter = setServer.iterator();
		while (iter.hasNext()) {

			Integer next = iter.next();

			listSave.add(next);
		}

		// teams that are not on server get removed
		setDataBase.removeAll(setServer);

		// As with games, the cached teams list is null until the end of this method.
		ApplicationSingleton.INSTANCE.setMyTeamsID(null);
		ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(setDataBase.size());

		Log.d("RECIVER", "TEAMS REMOVE count " + setDataBase.size());

		iter = setDataBase.iterator();

		while (iter.hasNext()) {

			Integer next = iter.next();

			Intent serviceIntent = new Intent(context, DatabaseService.class);
			serviceIntent.putExtra("ADD_MY_GAMES", 205);
			serviceIntent.putExtra("BACKGROUND_SERVICE_EVENT", next);
			serviceIntent.putExtra(SYNC_FLAG, true);

			context.startService(serviceIntent);

		}

		// teams that are only on server get added
		setServer.removeAll(listDataBaseCopy);

		ApplicationSingleton.INSTANCE.setMyTeamsID(null);
		ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(setServer.size());

		Log.d("RECIVER", "TEAMS ADD count " + setServer.size());

		iter = setServer.iterator();

		while (iter.hasNext()) {

			Integer next = iter.next();

			Intent serviceIntent = new Intent(context, DatabaseService.class);
			serviceIntent.putExtra("ADD_MY_GAMES", 204);
			serviceIntent.putExtra("BACKGROUND_SERVICE_EVENT", next);
			serviceIntent.putExtra(SYNC_FLAG, true);

			context.startService(serviceIntent);

		}

		ApplicationSingleton.INSTANCE.setMyTeamsID(listSave);

	}

	/**
	 * Pinned leagues are changed directly: each local-only id is deleted by _id and each
	 * server-only id is inserted as _id, and every change is followed by one SYNC_END broadcast.
	 */
	private void syncPinnedLeagues() {

		// get all pinned leagues on the database
		Set<Integer> setDataBase = new HashSet<Integer>(getPinnedLeagues());

		// backup database current list
		Set<Integer> listDataBaseCopy = new HashSet<Integer>();
		listDataBaseCopy.addAll(setDataBase);

		// get all pinned leagues on server
		Set<Integer> setServer = new HashSet<Integer>(profileData.getPinnedLeagues());

		// delete leagues that are not on server
		setDataBase.removeAll(setServer);

		ApplicationSingleton.INSTANCE.setPinnedLeaguesList(null);
		// The counter is raised by exactly the number of deletes, and each delete sends one
		// SYNC_END, so the two counts match; the add step does the same.
		ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(setDataBase.size());

		Log.d("RECIVER", "PINN REMOVE count " + setDataBase.size());

		Iterator<Integer> iter = setDataBase.iterator();
		while (iter.hasNext()) {

			Integer next = iter.next();

			ContentResolver cr = context.getContentResolver();

			// With id 7 the clause is "_id = 7"; the id is an integer, so the clause holds only
			// its digits.
			String whereClause = "_id = " + next;

			cr.delete(DataBaseAPI.LEAGUES_FILTER_URI, whereClause, null);

			serviceEndBroadcast("pinned delete");

		}

		// add leagues that are only on server
		setServer.removeAll(listDataBaseCopy);

		ApplicationSingleton.INSTANCE.setPinnedLeaguesList(null);
		ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(setServer.size());

		Log.d("RECIVER", "PINN ADD count " + setServer.size());

		iter = setServer.iterator();
		while (iter.hasNext()) {

			Integer next = iter.next();

			ContentValues cv = new ContentValues();

			ContentResolver cr = context.getContentResolver();

			cv.put("_id", next);

			cr.insert(DataBaseAPI.LEAGUES_FILTER_URI, cv);

			serviceEndBroadcast("pinned add");

		}
		// Called after every delete and insert, so it runs on the final rows.
		PinnedLeaguesHelper.loadPinnedList(this);
	}

	/**
	 * Sends one SyncCounterReciver.SYNC_END broadcast per call.
	 */
	private void serviceEndBroadcast(String string) {
		Intent intent = new Intent();
		intent.setAction(SyncCounterReciver.SYNC_END);
		context.sendBroadcast(intent);
	}

}
