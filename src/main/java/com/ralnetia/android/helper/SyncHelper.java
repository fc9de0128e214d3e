/*
 * Starts SyncService when a sync has been requested through ApplicationSingleton and the user is
 * logged in.
 */
package com.ralnetia.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.service.SyncService;

public class SyncHelper {

    public static void SyncIfNeeded(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is cleared before the service starts, so repeat calls do nothing until it is
        // set again. If LOGIN is false, the flag stays set and a later call can still sync.
        if (ApplicationSingleton.INSTANCE.callSync() && prefs.getBoolean("LOGIN", false)) {
            ApplicationSingleton.INSTANCE.setCallSync(false);
            Intent intent = new Intent(context, SyncService.class);
            context.startService(intent);
        }
    }
}
