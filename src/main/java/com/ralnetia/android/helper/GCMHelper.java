/*
 * Reads and writes one string in the default preferences. Each call fetches the preferences
 * afresh, so there is no cached copy.
 */
package com.ralnetia.android.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The push registration id, kept in the default preferences under "registration_id", where
 * RegistrationService and the screens read it too.
 */
public class GCMHelper {

    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * @return the stored id, or "" when there is none
     */
    public static String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegistrationId(Context context, String regId) {
        // commit writes synchronously, so the id is saved by the time this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }
}
