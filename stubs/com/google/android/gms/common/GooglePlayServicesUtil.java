/*
 * Stand-in for Play Services' availability check, which no package registry serves.
 * It answers SUCCESS unless a test sets another code with setAvailability.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private static int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    public static void setAvailability(int resultCode) {
        availability = resultCode;
    }

    /**
     * Ignores context and returns the stored code, where the real method checks the services
     * installed on the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    public static boolean isUserRecoverableError(int resultCode) {
        return resultCode == ConnectionResult.SERVICE_MISSING
                || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || resultCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Ignores requestCode and only shows a message, where the real dialog can start resolving the
     * error.
     */
    public static Dialog getErrorDialog(int resultCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + resultCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
