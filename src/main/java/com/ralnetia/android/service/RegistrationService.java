/*
 * Registers the device with the server. onHandleIntent reads the stored registration id, dev
 * settings and app version code into fields. sendToServer then combines them with the user's
 * games, teams, pinned leagues, per-sport enabled notification categories, timezone, language,
 * optional login provider, sync flag and mute time into one JSON body, and POSTs it through
 * Volley. Because sendToServer depends on those fields, the reads must come first. A success
 * stores the parsed user id, clears REGISTARTION_FAILD and broadcasts RALNETIA_REGISTRATION_OK; an
 * error broadcasts RALNETIA_REGISTRATION_FAIL, sends an analytics event and sets
 * REGISTARTION_FAILD.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationService extends IntentService {

	/**
	 * Default shared preferences, reloaded on each intent and also written from the Volley
	 * callbacks after onHandleIntent has returned.
	 */
	protected SharedPreferences prefs;
	/**
	 * Attempts made for the current intent; reset to 0 in onHandleIntent and raised by
	 * sendToServer, so it is 1 once the request is built.
	 */
	protected int count = 0;
	protected double backoff = 4000;
	protected int rand;
	/**
	 * Stored registration id, or an empty string when none has been saved; sent as registrationId.
	 */
	private String regID;
	private String deviceName;
	/**
	 * App versionCode as text; if the package lookup fails it keeps its previous value, which is
	 * null on a fresh instance.
	 */
	private String versionName;
	private ContentResolver cr;
	public RegistrationService() {
		super("RegistrationService");
	}

	/**
	 * Attempt count at which the error listener also sends RALNETIA_ERROR_BROADCAST.
	 */
	private static final int MAX_ATTEMPTS = 2;
	private RequestQueue requestQueueRegistraion;
	/**
	 * Whether the current intent asked for a sync; it is sent as the sync field either way.
	 */
	private boolean sync;
	private Context context;
	private Object pinnedLeagues;
	/**
	 * Read from DEV_MODE; when true, devName is sent as devMod.
	 */
	boolean DEV;
	private String devName;
	public static final String ENABLE_NOTIFICATION_TIME = "com.ralnetia.android.ENABLE_NOTIFICATION_TIME";
	/**
	 * Mute time read from PREF_DISABLE_NOTIFICATION_TIME, 0 when unset, sent as muteUntil.
	 */
	private Long enableNotificationTime;

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("RalneTia", "---------------------- REGISTRATION");

		// Kept in a field because the error listener and the response callback run after
		// onHandleIntent has returned.
		context = this;

		// random number between 1000 and 1999
		Random r = new Random();
		rand = r.nextInt(1000) + 1000;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// registration id
		regID = prefs.getString("registration_id", "");

		// sync requested when the intent action contains "sync"
		if (intent != null && intent.getAction() != null && intent.getAction().contains("sync")) {
			// The action only has to contain "sync" somewhere; a null intent or null action gives
			// false.
			sync = true;
		} else {
			sync = false;
		}

		DEV = prefs.getBoolean("DEV_MODE", false);
		devName = prefs.getString("DEV_NAME", "openGroupsRefresh");

		// get device name
		deviceName = "Android-" + Build.MANUFACTURER + " - " + Build.MODEL;

		// app version
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// The numeric versionCode is used, not the version name, so a code of 57 is sent as
			// "57".
			versionName = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		// Instantiate the RequestQueue.
		requestQueueRegistraion = ApplicationSingleton.INSTANCE.getRequestQueueRegistration(this);

		// content resolver
		cr = getContentResolver();

		// Resetting here makes the attempt count per intent, since one service object can handle
		// several intents in turn.
		count = 0;

		sendToServer();

	}

	/**
	 * Creates a standard error listener that marks the registration as failed,
	 * reports the error and broadcasts the failure
	 */
	private Response.ErrorListener createMyReqErrorListener() {
		// Volley calls this once the request has failed, after its own retry; the listener reads
		// count at that moment.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Intent broadCast = new Intent();
				// Set call id
				broadCast.setAction("com.ralnetia.android.RALNETIA_REGISTRATION_FAIL");
				// The failure broadcast goes out before the error is classified, so receivers get
				// it even if classification throws.
				sendBroadcast(broadCast);

				String errorCode = "Exception";
				String errorBody = errorCode;

				try {

					// No connection gives "No Internet", a timeout gives "Timeout", other errors
					// without a response give "Error", and a response such as status 500 gives
					// "500" with its body decoded as UTF-8; any exception on the way falls back to
					// "Exception".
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
				// For a 404 with body "x" the event label is "Code: 404 ,Body: x".
				easyTracker.send(MapBuilder.createEvent("Developers", "RegistrationService", "Code: " + errorCode + " ,Body: " + errorBody, null).build());

				// The failure flag is set on every error, whatever the attempt count.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("REGISTARTION_FAILD", true).commit();

				// Only when count equals MAX_ATTEMPTS is the flag written again through prefs and
				// the error broadcast sent.
				if (count == MAX_ATTEMPTS) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("REGISTARTION_FAILD", true);
					editor.commit();

					Intent errornBroadcast = new Intent();
					errornBroadcast.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
					context.sendBroadcast(errornBroadcast);

				}
			}
		};
	}

	/**
	 * Collects the integer in the first column of each row, in cursor order; a null cursor or no
	 * rows gives an empty array.
	 */
	private JSONArray getEvents(ContentResolver mContentResolver, final Uri uriContentProv) {

		JSONArray events = new JSONArray();

		Cursor cur = mContentResolver.query(uriContentProv, null, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					// event id
					events.put(cur.getInt(0));

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return events;
	}

	/**
	 * Same as getEvents for the leagues filter, but reads through the cr field, so cr must be set
	 * before the call.
	 */
	private JSONArray getPinnedLeagues() {

		JSONArray events = new JSONArray();

		Cursor cur = cr.query(DataBaseAPI.LEAGUES_FILTER_URI, null, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					// league id
					events.put(cur.getInt(0));

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return events;
	}

	/**
	 * Builds one entry per value in notification_sports_value, mapping the sport to the names in
	 * column 2 of its settings rows whose column 3 equals 1. A sport with row A enabled and row B
	 * disabled maps to ["A"]; a sport with no rows maps to [].
	 */
	private JSONObject getNotification(ContentResolver mContentResolver) {

		JSONObject notification = new JSONObject();

		String[] sports = getResources().getStringArray(R.array.notification_sports_value);

		for (String sport : sports) {

			JSONArray events = new JSONArray();

			// When the value holds no wildcard characters, LIKE compares against the whole sport
			// name.
			String where = "SportName LIKE '" + sport + "'";

			Cursor cur = mContentResolver.query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null, where, null, null);
			if (cur != null) {
				// settings not ready in database, need to populate and read again
				if (cur.getCount() == 0) {
					DataBaseHelper.populateDefaultSettings(context);
					cur.close();
					cur = mContentResolver.query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null, where, null, null);
				}
				if (cur.moveToFirst()) {
					do {

						int enable = cur.getInt(3);
						String name = cur.getString(2);

						// category is enabled, add this category to the json
						if (enable == 1) {
							events.put(name);
						}

					} while (cur.moveToNext());
				}
				cur.close();
			}

			try {

				notification.put(sport, events);

			} catch (JSONException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}

		}

		return notification;
	}

	/**
	 * Raises count, builds the JSON body and queues the POST. A JSONException stops the remaining
	 * fields from being added, but the request is still sent with what was added.
	 */
	private void sendToServer() {

		count++;

		JSONObject parametars = new JSONObject();

		try {

			// add uuid, registration id, device type, version and jsonArray of
			// events
			parametars.put("uuid", ApplicationSingleton.INSTANCE.getUuid(this));
			parametars.put("registrationId", String.valueOf(regID));
			parametars.put("deviceType", "android");
			parametars.put("version", versionName);
			parametars.put("events", getEvents(cr, DataBaseAPI.SELECT_ALL_MY_GAMES));
			parametars.put("teams", getEvents(cr, DataBaseAPI.MY_TEAM_URI));
			parametars.put("pinnedLeagues", getPinnedLeagues());
			parametars.put("notifications", getNotification(cr));
			// The offset string from ApplicationSingleton must parse as a whole number; it is sent
			// as an int.
			parametars.put("timezone", Integer.parseInt(ApplicationSingleton.INSTANCE.getTimeZoneOffset()));
			parametars.put("language", Locale.getDefault().getLanguage());

			// pre login
			if (prefs.getBoolean("PRE_LOGIN", false)) {
				JSONObject provider = new JSONObject();
				provider.put("type", prefs.getString("TYPE", "facebook"));
				provider.put("accessToken", prefs.getString("ACCESS_TOKEN", ""));
				provider.put("tokenSecret", prefs.getString("TOKEN_SECRET", ""));

				parametars.put("provider", provider);

			}

			if (sync) {
				parametars.put("sync", true);
			} else {
				parametars.put("sync", false);
			}

			if (DEV) {

				parametars.put("devMod", devName);

			}

			enableNotificationTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("PREF_DISABLE_NOTIFICATION_TIME", 0L);

			parametars.put("muteUntil", enableNotificationTime);

		} catch (JSONException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		// get url by using url builder
		final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.REGISTRATION);

		// Without a network nothing is queued, the failure flag is left as it was and no broadcast
		// is sent.
		if (ApplicationSingleton.INSTANCE.isNetworkAvailable(this)) {

			if (url != null) {

				// create request
				JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parametars, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// get parser
						AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));

						String userId = "";

						if (parser != null) {
							userId = (String) parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
						}

						// store is registration on server
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("REGISTARTION_FAILD", false);

						editor.putString("USER_ID", userId);

						editor.commit();

						Intent broadCast = new Intent();
						// Set call id
						broadCast.setAction("com.ralnetia.android.RALNETIA_REGISTRATION_OK");
						sendBroadcast(broadCast);

					}
				}, createMyReqErrorListener());

				// retry policy
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
				jsObjRequest.setShouldCache(false);

				// Add the request to the RequestQueue.
				requestQueueRegistraion.add(jsObjRequest);

			} else {
				// store is registration on server
				SharedPreferences.Editor editor = prefs.edit();
				// A null URL counts as a failed registration, but no broadcast is sent.
				editor.putBoolean("REGISTARTION_FAILD", true);
				editor.commit();
			}
		}

	}
}
