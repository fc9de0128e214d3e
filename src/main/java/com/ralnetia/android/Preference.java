/*
 * Settings screen that loads its layout from R.xml.preference and keeps the summary texts of the
 * notification checkboxes in step with their state. It also holds the SharedPreferences key names
 * that the rest of the app reads and writes. While visible it listens for preference changes,
 * registering in onResume and unregistering in onPause, and it keeps sound and text-to-speech from
 * being on together. On stop it passes the chosen update frequency to RefreshTrigger and
 * reschedules the refresh alarm. Leaving through Back or the home button sets a RESULT_OK result
 * carrying a marker extra for the calling activity.
 */
package com.ralnetia.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.activity.MainActivity;

public class Preference extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private CheckBoxPreference notificationSoundButton;
	private CheckBoxPreference notificationVibraButton;
	private CheckBoxPreference notificationTts;
	private CheckBoxPreference notificationLED;
	private ListPreference tabSelect;
	private ListPreference sportSelect;
	/**
	 * This comes from getPreferences, which is private to this activity. It is separate from the
	 * default shared preferences that the screen's widgets and the rest of the app use.
	 */
	SharedPreferences prefs;
	private android.preference.Preference ringtoneManagerGoal;
	private android.preference.Preference ringtoneManagerInfo;
	private android.preference.Preference ringtoneManagerVideo;
	// REFRESH
	public static final String PREF_UPDATE_FREQ = "PREF_UPDATE_FREQ";
	/**
	 * GCMIntentService reads this key with a default of true to decide whether to show push
	 * notifications.
	 */
	public static final String PREF_NOTIFICATION = "PREF_NOTIFICATION";	
	public static final String PREF_PUSH_ID = "PUSH_ID";
	public static final String DEVMOD = "DEV_MODE";
	public static final String PREF_STATUS_BAR_ICON = "PREF_STATUS_BAR_ICON";

	public static final String DEVNAME = "DEV_NAME";
	public static final String PREF_HOME_TAB = "PREF_HOME_TAB";
	public static final String PREF_HOME_SPORT = "PREF_HOME_SPORT";
	
    public static final String PREF_WIDGET_UPDATE_FREQ = "PREF_WIDGET_UPDATE_FREQ";

	public static final String PREF_WIDGET_DEFAULT_TAB = "PREF_WIDGET_DEFAULT_TAB";
 
	// NOTIFICATION
	public static final String PREF_NOTIFICATION_VIBRA = "PREF_NOTIFICATION_VIBRA";
	public static final String PREF_NOTIFICATION_SOUND = "PREF_NOTIFICATION_SOUND";
	
	public static final String PREF_NOTIFICATION_TTS = "PREF_NOTIFICATION_TTS";
	public static final String PREF_NOTIFICATION_LED = "PREF_NOTIFICATION_LED";
	public static final String PREF_SOUND_GOAL = "PREF_SOUND_GOAL";
	public static final String PREF_SOUND_INFO = "PREF_SOUND_INFO";
	public static final String PREF_SOUND_VIDEO = "PREF_SOUND_VIDEO";
	
	public static final String PREF_AUTO_UPDATE = "PREF_AUTO_UPDATE";
	
	public static final String PREF_FIRST_RUN = "PREF_FIRST_RUN";
	public static final String PREF_FIRST_RUN_V3 = "PREF_FIRST_RUN_V3";

	public static final String PREF_APP_RATE_COMPLETE = "PREF_APP_RATE_COMPLETE";
	public static final String PREF_APP_COUNT = "PREF_APP_COUNT";
	public static final String PREF_FAV_SYNC_MSG = "PREF_FAV_SYNC_MSG";
	/**
	 * For several constants the key value differs from the constant's name, so look keys up by
	 * constant, not by text.
	 */
	public static final String PREF_THIS_IS_UPDATE = "first6";
	public static final String PREF_DISABLE_NOTIFICATION = "PREF_DISABLE_NOTIFICATION";
	public static final String PREF_DISABLE_NOTIFICATION_TIME = "PREF_DISABLE_NOTIFICATION_TIME";
	public static final String PREF_DONT_SHOW_LOGOUT = "PREF_DONT_SHOW_LOGOUT";
	public static final String REGISTRATION_FAILED = "REGISTARTION_FAILD";
	public static final String PREF_DONT_SHOW_EXIT = "PREF_DONT_SHOW_EXIT";
	public static final String PREF_DONT_SHOW_DISCLAIMER = "PREF_DONT_SHOW_DISCLAIMER";
	public static final String PREF_NOTIFICATION_DETAILD = "PREF_NOTIFICATION_DETAILD";
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String LAST_SYSTEM_NOTIFICATION = "LAST_SYSTEM_NOTIFICATION2";
	public static final String PREF_NOTIFICATION_ID = "PREF_NOTIFICATION_ID";
	public static final String HASH = "HASH_";
	public static final String HASH_ELSE ="CACHE_ELSE";

	
	public static final String PREF_UPDATE_COUNTER = "PREF_UPDATE_COUNTER_V2";
	public static final String PREF_UPDATE_DONE = "PREF_UPDATE_DONE_V2";
	public static final String PREF_CANONICAL = "PREF_CANONICAL";
	public static final String PREF_DETAILS_ADS_MSG = "PREF_DETAILS_ADS_MSG";
	
	public static final String ADD_RINGTONE_PREF = "ADD_RINGTONE_PREF";
	
	public static final String FRACTIONAL_ODDS = "FRACTIONAL_ODDS";

	public static final String FIRST_TIME_DRAWER_OPEN = "FIRST_TIME_DRAWER_OPEN";

	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		prefs = getPreferences(MODE_PRIVATE);
		// The layout must be loaded before any findPreference call. Otherwise those calls find
		// nothing.
		addPreferencesFromResource(R.xml.preference);
		
		// These casts assume the XML declares each key with the matching preference type. Any
		// other type throws ClassCastException here.
		notificationSoundButton = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_NOTIFICATION_SOUND);
		notificationVibraButton = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_NOTIFICATION_VIBRA);
		notificationTts = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_NOTIFICATION_TTS);
		notificationLED = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_NOTIFICATION_LED);
		tabSelect = (ListPreference) getPreferenceScreen().findPreference(PREF_HOME_TAB);	
		sportSelect = (ListPreference) getPreferenceScreen().findPreference(PREF_HOME_SPORT);	
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		ringtoneManagerGoal = getPreferenceScreen().findPreference(PREF_SOUND_GOAL);
		// Each ringtone preference defaults to its saved value. If none is saved, it falls back to
		// the system's default notification sound URI.
		ringtoneManagerGoal.setDefaultValue(preferences.getString(PREF_SOUND_GOAL, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
		
		ringtoneManagerInfo = getPreferenceScreen().findPreference(PREF_SOUND_INFO);
		ringtoneManagerInfo.setDefaultValue(preferences.getString(PREF_SOUND_INFO, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));

		ringtoneManagerVideo = getPreferenceScreen().findPreference(PREF_SOUND_VIDEO);
		ringtoneManagerVideo.setDefaultValue(preferences.getString(PREF_SOUND_VIDEO, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(getResources().getDrawable(R.drawable.acbar_settings));
		// Enabling up navigation makes the logo deliver android.R.id.home to
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
            try{
            	// The singleton's stack is cleared first. CLEAR_TOP then closes any activities
            	// above an existing MainActivity instead of stacking a new one on top.
            	ApplicationSingleton.INSTANCE.clearStack();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The result is set before finish() so that it is delivered to the caller.
                setMyResult();
                finish();
            }
            catch(Exception ex){
				Crashlytics.logException(ex);
            }
                // This returns true even when an exception was caught and logged, so the event is
                // always consumed.
                return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so no change callbacks arrive while the
		// screen is paused.
		getPreferenceScreen().getSharedPreferences().
		unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are rebuilt from the current state because changes made while paused were not
		// heard. For example, a checked sound box shows the "disable" text.
		notificationSoundButton.setSummary( notificationSoundButton.isChecked() ? getString(R.string.disable_notification_sound) : getString(R.string.enable_notification_sound));
		
		notificationVibraButton.setSummary( notificationVibraButton.isChecked() ? getString(R.string.disable_notification_vibration) : getString(R.string.enable_notification_vibration));

		// The TTS checkbox may be absent from the layout, so it is null-checked. The other three
		// boxes are used without a check.
		if(notificationTts != null){
			notificationTts.setSummary( notificationTts.isChecked() ? getString(R.string.disable_notification_tts) : getString(R.string.enable_notification_tts));
		}

		notificationLED.setSummary( notificationLED.isChecked() ? getString(R.string.disable_notification_led) : getString(R.string.enable_notification_led));

		getPreferenceScreen().getSharedPreferences().
		registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals(PREF_NOTIFICATION_SOUND)){
			// Turning sound on unchecks TTS. That setChecked writes the TTS key and calls this
			// listener again, where TTS reads false, so only its summary changes and no loop
			// follows.
			if(sharedPreferences.getBoolean(key, false) && notificationTts != null){
				notificationTts.setChecked(false);
			}
			notificationSoundButton.setSummary( sharedPreferences.getBoolean(key, false)  ? getString(R.string.disable_notification_sound) : getString(R.string.enable_notification_sound));
		}
		else if(key.equals(PREF_NOTIFICATION_VIBRA)){
			// Vibration only updates its summary. Keys with no branch here, including LED, are
			// ignored until the next onResume.
			notificationVibraButton.setSummary( sharedPreferences.getBoolean(key, false) ? getString(R.string.disable_notification_vibration) : getString(R.string.enable_notification_vibration));
			
		}
		else if(key.equals(PREF_NOTIFICATION_TTS)){
			if(sharedPreferences.getBoolean(key, false)){
				// This mirrors the sound branch: turning TTS on unchecks sound, which re-enters
				// with sound false and only updates its summary.
				notificationSoundButton.setChecked(false);
			}
			if(notificationTts != null){
				notificationTts.setSummary( sharedPreferences.getBoolean(key, false) ? getString(R.string.disable_notification_tts) : getString(R.string.enable_notification_tts));
			}
		}
	}
	
	@Override
	protected void onStop () {
		super.onStop();
		SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		// The frequency is stored as a string, and "30" is used when nothing is saved.
		// setRefreshFreq ignores values below 15, so for example "10" keeps the previous
		// frequency.
		RefreshTrigger.INSTANCE.setRefreshFreq(Integer.parseInt(preferences.getString(Preference.PREF_UPDATE_FREQ, "30")));
		// The alarm is rescheduled with whatever frequency RefreshTrigger now holds.
		RefreshTrigger.INSTANCE.createAlarm(this);
	}
	
	public void setMyResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "RETURN_PREFERENCE_RESULTS");
		// The "result" extra marks the returned intent as coming from this settings screen.
		setResult(RESULT_OK, returnIntent);
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed() finishes the activity.
		setMyResult();
		super.onBackPressed();
	}

	
	
}
