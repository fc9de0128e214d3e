/*
 * Stand-in for the Crashlytics crash-report SDK, which no package registry serves.
 * Nothing is sent anywhere: what the app reports is written to the Android log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /**
     * start installs no crash handler here, so uncaught crashes are not recorded as the real SDK
     * records them.
     */
    public static void start(Context context) {
        Log.d(TAG, "crash reports started for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception reported", throwable);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }
}
