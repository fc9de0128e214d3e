/*
 * Moves settings kept by an older release out of the default SharedPreferences and into
 * content-provider tables. checkForUpdate runs the move only while the legacy PREF_FIRST_RUN
 * string is present. startUpdate then turns the comma-separated league filter and the per-sport
 * notification switches into rows, and deletes the legacy keys in one commit. The two static
 * fields are shared state: checkForUpdate must load preferences before startUpdate runs, and the
 * editor must exist before importNotificationSettings queues removals on it.
 */
package com.ralnetia.android.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.R;
import com.ralnetia.android.database.DataBaseAPI;

import java.util.Locale;

public class UpdateHelper {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;


    public static void checkForUpdate(Context context){
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String firstRun = preferences.getString("PREF_FIRST_RUN", null);
        // startUpdate removes PREF_FIRST_RUN, so later calls find null here and skip the
        // migration.
        if ( firstRun != null ) {
            startUpdate(context);
        }
    }

    private static void startUpdate(Context context){
        // The editor is created first because importNotificationSettings queues its removals on
        // this same static editor, and nothing is written until the commit below.
        editor = preferences.edit();
        String filterString = preferences.getString("PREF_FILTER_FOOTBALL", null);
        if ( filterString != null ) {
            importFilterSettings(context, filterString);
        }
        importNotificationSettings(context);
        editor.putBoolean("PREF_FIRST_RUN_V3", false);
        editor.remove("PREF_FILTER_FOOTBALL");
        editor.remove("CACHE_FOOTBAL");
        editor.remove("PUSH_ID");
        editor.remove("TIMESTAMP");
        editor.remove("drt");
        editor.remove("drt_ts");
        editor.remove("PREF_UPDATE_MYTEAM2");
        editor.remove("PREF_HOME_SPORT");
        editor.remove("PREF_FIRST_RUN");
        // The commit still runs after a partial notification import, so the legacy keys are
        // deleted either way.
        editor.commit();
    }

    private static void importFilterSettings(Context context, String filterString){
        ContentResolver cr = context.getContentResolver();
        // Each comma-separated entry becomes one row, with hyphens and underscores stripped and
        // whitespace trimmed, so "12-3, 4_5" gives ids "123" and "45".
        String[] filterArray = filterString.split(",");
        for (String entry : filterArray){
            ContentValues values = new ContentValues();
            if ( entry != null ) {
                values.put("_id",
                        entry.replace("-", "").replace("_", "").trim());
                Uri rez = cr.insert(DataBaseAPI.LEAGUES_FILTER_URI, values);
                // The first failed insert ends the import, and later entries are not added.
                if (rez == null)
                    return;
            }
        }
    }

    private static void importNotificationSettings(Context context){
        ContentResolver cr = context.getContentResolver();
        String[] sports = context.getResources().getStringArray(
                R.array.notification_sports_value);
        try {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);

            for (String sport : sports) {
                // The alias array is looked up by name, so "Ice-Hockey" looks for
                // "ice_hockey_notification_alias". A missing array makes getStringArray throw, and
                // the catch below then skips the remaining sports.
                int resID = context.getResources().getIdentifier(
                        sport.toLowerCase(Locale.US).replace("-", "_")
                                + "_notification_alias", "array",
                        "com.ralnetia.android");
                final String[] notif_settings = context.getResources()
                        .getStringArray(resID);
                for (int j = 0; j < notif_settings.length; j++) {
                    ContentValues values = new ContentValues();
                    values.put("SportName", sport);
                    values.put("NotificationName",
                            notif_settings[j]);
                    // Old switches were stored under the sport name plus the alias index, such as
                    // "tennis0", and a missing key counts as enabled.
                    values.put("NotificationValue",
                            settings.getBoolean(sport + j, true));
                    cr.insert(DataBaseAPI.NOTIFICATION_SETTINGS_URI, values);
                    editor.remove(sport + j);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

}
