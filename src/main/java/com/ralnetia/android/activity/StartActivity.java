/*
 * Entry screen that prepares preferences, one-time data fixes, notification sounds and caches,
 * then hands off to MainActivity and finishes. onCreate runs every setup step first; then it
 * forwards to MainActivity with the launch extras, or, after a Google Play services check, goes
 * through start. The start method applies stored preferences, registers for cloud messaging and
 * starts background services. The regid and gcm fields carry registration state from onCreate into
 * updateFromPreference and the background registration task. Several one-time steps are each gated
 * by their own boolean preference, which defaults to true and is cleared once the step runs.
 */
package com.ralnetia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.RefreshTrigger;
import com.ralnetia.android.data.PinnedLeague;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.GCMHelper;
import com.ralnetia.android.helper.UpdateHelper;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;
import com.ralnetia.android.service.DeleteNotifications;
import com.ralnetia.android.service.InfoService;
import com.ralnetia.android.service.ProfileService;
import com.ralnetia.android.service.RegistrationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class StartActivity extends Activity{

	/**
	 * Registration id read in onCreate; an empty string (not null) makes updateFromPreference
	 * request a new registration, which then overwrites this field.
	 */
	private String regid;
	/**
	 * Set only when Play services are available; registerBackground creates it lazily because
	 * start also runs on the no-Play-services path.
	 */
	private GoogleCloudMessaging gcm;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The setup steps run on every launch, before the branch below, so sounds, drawer sports
		// and default leagues are prepared whichever way the activity exits.
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		context = this;

		PreferenceManager.setDefaultValues(this, R.xml.preference, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//if update to 4.0.2 get default leagues
		checkUpdateTo402(prefs);
		updateDrawer(prefs);
		addRingtone(prefs);
		ApplicationSingleton.INSTANCE.invalidateCache(context);
		ApplicationSingleton.INSTANCE.deleteCache(this.getApplicationContext());
		ApplicationSingleton.INSTANCE.setServiceSyncCounter(0);
		ApplicationSingleton.INSTANCE.setMyTeamRefreshServiceCounter(0);
		// Any extras (a notification tap or a widget click) skip the Play services check,
		// registration and the review prompt entirely.
		if( getIntent().getExtras() != null ){
			// Always called when extras exist, so a widget click is forwarded to MainActivity as
			// well and only adds an analytics screen hit.
			ifNotification();
			if (getIntent().getExtras().containsKey("FLAG_WIDGET") && getIntent().getExtras().getBoolean("FLAG_WIDGET")) {
				EasyTracker tracker = EasyTracker.getInstance(context);

				tracker.set("&cd", "Widget click");

				tracker.send(MapBuilder.createAppView().build());
			}
		}else{
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = GCMHelper.getRegistrationId(context);
				start(prefs);
				boolean ratePref = prefs.getBoolean("ask_review",true);
				if (ratePref) {
					askForReview(prefs);
				}
			} else {
				EasyTracker tracker = EasyTracker.getInstance(context);

				tracker.set("&cd", "NO PLAY SERVICES");

				tracker.send(MapBuilder.createAppView().build());
				// Clearing the stored id keeps a registration from a device that once had Play
				// services from being used now.
				prefs.edit().putString("registration_id", "").commit();
				Intent intent = new Intent(StartActivity.this,PopUpActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("POPUP_TYPE", PopUpActivity.NO_PLAY_SERVICES);
				intent.putExtra("TITLE_POPUP", getString(R.string.no_play_service_title));
				intent.putExtra("SUBTITLE_POPUP", getString(R.string.no_play_service_text));
				intent.putExtra("INFO_POPUP", getString(R.string.no_play_service_question));
				intent.putExtra("DOWNLOAD_POPUP","market://details?id=com.google.android.gms");

				// MainActivity is still started, then the popup is launched after it so the popup
				// appears on top.
				start(prefs);

				StartActivity.this.finish();
				startActivity(intent);
			}
		}

	}

	/**
	 * Counts launches and shows the review popup once the stored counter has reached 10. Starting
	 * from 0, launches one to ten store 1 to 10, and the eleventh reads 10, resets it to 0 and
	 * shows the popup.
	 */
	private void askForReview(SharedPreferences prefs) {
		int counter = prefs.getInt("ask_counter",0);
		if(counter >= 10){
			prefs.edit().putInt("ask_counter" , 0).commit();

			Intent intent = new Intent(StartActivity.this,PopUpActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("POPUP_TYPE", PopUpActivity.REVIEW);
			intent.putExtra("TITLE_POPUP", getString(R.string.review_title));
			intent.putExtra("SUBTITLE_POPUP", getString(R.string.review_subtitle));
			intent.putExtra("DOWNLOAD_POPUP","market://details?id=com.ralnetia.android");
			startActivity(intent);
		}else{
			prefs.edit().putInt("ask_counter" , ++counter).commit();
		}
	}

	/**
	 * Normal launch path: checks for an app update and applies preferences before MainActivity
	 * starts. It then finishes this activity and starts InfoService, plus ProfileService only when
	 * the LOGIN preference is true.
	 */
	private void start(SharedPreferences prefs){
		UpdateHelper.checkForUpdate(this);
		updateFromPreference(prefs);
		Intent intent = new Intent(context,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
		StartActivity.this.finish();
		Intent infoService = new Intent(context,InfoService.class);
		startService(infoService);
		if(prefs.getBoolean("LOGIN",false)){
			Intent profileService = new Intent(context,ProfileService.class);
			startService(profileService);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the check only for its side effects: it may show the recovery dialog or finish
		// the activity; the result is ignored.
		checkPlayServices();
	}

	/**
	 * Forwards every launch extra to MainActivity. DeleteNotifications gets the notification_id
	 * extra, or 0 when it is absent.
	 */
	private void ifNotification(){
		Intent intent = new Intent(context,MainActivity.class);
		intent.putExtras(getIntent().getExtras());
		Intent deleteService = new Intent(context,DeleteNotifications.class);
		deleteService.putExtra("NotificationID", getIntent().getIntExtra("notification_id", 0));
		startService(deleteService);
		Intent infoService = new Intent(context, InfoService.class);
		startService(infoService);
		StartActivity.this.finish();
		startActivity(intent);
	}

	/*
	 Apply stored preferences: first run setup, GCM registration and refresh alarm
	 */
	protected void updateFromPreference(SharedPreferences prefs){
		SharedPreferences.Editor editor = prefs.edit();
		//treba pozvati da podigne pinned sportove u data
		ApplicationSingleton.INSTANCE.getSportList();
		ApplicationSingleton.INSTANCE.resetCalendar();
		// First-run block: records the install event, writes default settings to the database and
		// clears the flag so it never repeats.
		if(prefs.getBoolean("PREF_FIRST_RUN_V3", true)){
			EasyTracker.getInstance(this).activityStop(this);
			EasyTracker tracker = EasyTracker.getInstance(this);

			tracker.set("&cd", "1st_install");

			tracker.send(MapBuilder.createEvent("First install",                      // Event category (required)
					"null",  // Event action (required)
					"null",                          // Event label
					null)            // Event value
					.build());
			DataBaseHelper.populateDefaultSettings(context);
			editor.putBoolean("PREF_FIRST_RUN_V3", false).commit();
		}
		// A null id falls to the else branch, not to registration. There RegistrationService is
		// started only while the failure flag is still true (its default), and the flag is then
		// cleared.
		if ( regid != null && regid.length() == 0) {
			Log.d("GCM", "registracija");
			registerBackground();
		} else {
			boolean failed = prefs.getBoolean("REGISTARTION_FAILD", true);
			if ( failed ) {
				Intent intent = new Intent(context,RegistrationService.class);
				startService(intent);
				editor.putBoolean("REGISTARTION_FAILD", false);
			}
		}
		editor.commit();
		boolean autoUpdate = prefs.getBoolean("PREF_AUTO_UPDATE", true);
		// The frequency is stored as a string, so a non-numeric value throws here; the default
		// "60" is used only when the key is absent.
		int updateTime = Integer.parseInt(prefs.getString("PREF_UPDATE_FREQ","60"));
		RefreshTrigger.INSTANCE.setRefreshFreq(updateTime);
		if (autoUpdate)
			RefreshTrigger.INSTANCE.createAlarm(this);
	}

	/**
	 * Copies three raw sounds to the app folder on external storage, registers each in MediaStore
	 * as a notification sound and saves its content URI in a preference. Any exception stops the
	 * remaining sounds silently.
	 */
	protected void addRingtone(SharedPreferences prefs) {
		boolean installRingtunes = prefs.getBoolean("ADD_RINGTONE_PREF", true);
		try{
			if(installRingtunes) {
				SharedPreferences.Editor editor = prefs.edit();
				for (int i = 0; i < 3; i++) {
					String name = "";
					String soundName = "";
					InputStream mySound = null;
					switch (i) {
						case 0: {
							name = "RalneTia Goal";
							soundName = "ralnetia_goal";
							mySound = context.getResources().openRawResource(R.raw.ralnetia_goal);
							break;
						}
						case 1: {
							name = "RalneTia Info";
							soundName = "ralnetia_info";
							mySound = context.getResources().openRawResource(R.raw.ralnetia_time);
							break;
						}
						case 2: {
							name = "RalneTia Video";
							soundName = "ralnetia_video";
							mySound = context.getResources().openRawResource(R.raw.ralnetia_info);
							break;
						}
					}
					if (mySound == null) {
						return;
					}
					File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ralnetia.android/");
					if (!path.exists()) {
						path.mkdirs();
					}
					File f = new File(path, soundName + ".mp3");
					OutputStream myOutput = null;
					try {
						myOutput = new FileOutputStream(f);
						byte[] buffer = new byte[1024];
						int length;
						// Copies in 1024-byte chunks until read returns zero or less (end of
						// stream).
						while ((length = mySound.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
					} finally {
						if (myOutput != null) {
							myOutput.close();
						}
						mySound.close();
					}

					// replace any earlier media entry for this file with a notification sound entry
					Uri newUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
					// Deleting by file path first keeps repeated installs from adding duplicate
					// media rows for the same file.
					getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + f.getAbsolutePath() + "\"", null);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, name);
					values.put(MediaStore.MediaColumns.SIZE, f.length());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.AudioColumns.ARTIST, "RalneTia");
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
					// A null result from insert makes uri.toString() throw below, which the outer
					// catch swallows.
					Uri uri = getBaseContext().getContentResolver().insert(newUri, values);
					if (i == 0) {
						editor.putString("PREF_SOUND_GOAL", uri.toString());
					} else if (i == 1) {
						editor.putString("PREF_SOUND_INFO", uri.toString());
					} else if (i == 2) {
						editor.putString("PREF_SOUND_VIDEO", uri.toString());
					}
					// Committed inside the loop, so after the first sound is saved the flag is
					// already false and a failure on a later sound is not retried on the next
					// launch.
					editor.putBoolean("ADD_RINGTONE_PREF", false).commit();
				}
			}
		}catch (Exception ignored){

		}
	}

	/**
	 * Runs the blocking register call off the main thread. On success it stores the id through
	 * GCMHelper and passes it to RegistrationService. Failures are only logged, and onPostExecute
	 * does nothing with the message.
	 */
	private void registerBackground() {
		new AsyncTask<Void, String, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration id=" + regid;
					Log.d("GCM","registracija: Device registered");
					GCMHelper.setRegistrationId(context, regid);
					Intent intent = new Intent(context,RegistrationService.class);
					intent.putExtra("REGISTRATION_ID",regid);
					startService(intent);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.d("GCM","er1: "+msg);
				}catch (SecurityException e){
					Log.d("GCM","er2: "+msg);
					Crashlytics.logException(e);
				}catch (Exception e){
					Log.d("GCM","er2: "+msg);
					Crashlytics.logException(e);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg){

			}
		}.execute(null, null, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Returns true only when the services report SUCCESS. A recoverable error shows the platform's
	 * resolution dialog on API 14 and later. Any other error finishes the activity; both error
	 * cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST);
					if(dialog != null)
						dialog.show();
				}
			} else {
				Log.d( "RalneTia", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * One-shot default-league fetch that runs only when a network is available. The flag is
	 * cleared before the request is sent, so a failed request is not tried again on later
	 * launches.
	 */
	private void checkUpdateTo402(SharedPreferences prefs) {
		boolean shouldInvalidate = prefs.getBoolean("update_fix5",true);
		if(shouldInvalidate && ApplicationSingleton.INSTANCE.isNetworkAvailable(context)){
			prefs.edit().putBoolean("update_fix5" , false).commit();
			getDefaultLeagues();
		}
	}

	/**
	 * One-shot: sets the drawer's sport list to these fourteen slugs, in this order, and clears
	 * the flag.
	 */
	private void updateDrawer(SharedPreferences prefs) {
		boolean shouldUpdate = prefs.getBoolean("update_fix_drawer",true);
		if(shouldUpdate){
			ArrayList<String> sports = new ArrayList<String>();
			sports.add("football");
			sports.add("tennis");
			sports.add("basketball");
			sports.add("ice-hockey");
			sports.add("rugby");
			sports.add("baseball");
			sports.add("american-football");
			sports.add("volleyball");
			sports.add("handball");
			sports.add("futsal");
			sports.add("aussie-rules");
			sports.add("waterpolo");
			sports.add("snooker");
			sports.add("darts");
			ApplicationSingleton.INSTANCE.setSportList(sports);
			prefs.edit().putBoolean("update_fix_drawer" , false).commit();
		}
	}

	/**
	 * Requests default leagues for the device's mobile country code. The code stays 0 when the
	 * operator string is null, shorter than three characters or not numeric.
	 */
	private void getDefaultLeagues(){
		int mcc = 0;

		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// mobile country code is the first three digits of the network operator
		String networkOperator = tel.getNetworkOperator();
		if (networkOperator != null) {
			try {
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
			}catch (Exception ignored){

			}
		}

		final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.DEFAULT_LEAGUE, "mcc", String.valueOf(mcc));
		JsonArrayRequest request = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@SuppressWarnings("unchecked")
					public void onResponse(final JSONArray json) {
						// When no parser matches the URL, the list stays empty and nothing is
						// inserted.
						AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(url);
						ArrayList<PinnedLeague> pinnedLeaguesList = new ArrayList<PinnedLeague>();
						if (parser != null) {
							pinnedLeaguesList = (ArrayList<PinnedLeague>) parser.parse(
									json,
									null, null);
						}
						for(PinnedLeague league : pinnedLeaguesList){
							ContentValues values = new ContentValues();
							ContentResolver cr = context.getContentResolver();
							// Only the tournament id is stored; each row in the league filter
							// table holds just _id.
							values.put("_id", league.getTournamentID());
							cr.insert(DataBaseAPI.LEAGUES_FILTER_URI , values);
						}
						// Clears the singleton's pinned-league list after the inserts.
						ApplicationSingleton.INSTANCE.setPinnedLeaguesList(null);
					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		request.setShouldCache(false);
		// 10000 ms timeout, one retry, backoff multiplier 1.0, so the timeout stays the same on
		// the retry.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f));
		ApplicationSingleton.INSTANCE.getRequestQueue(context).add(request);
	}

	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
