/*
 * Read-only view of one highlight JSON object: the public getters pass fixed keys to two private
 * helpers, which read the payload with opt* calls and log any exception.
 */
package com.ralnetia.android.data;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class Highlights {

    private JSONObject privateJSONObject;

    public Highlights(JSONObject payload) {
        this.privateJSONObject = payload;
    }

    public Highlights() {
    }

    /**
     * Returns optString's result, which is "" for a missing key; null comes back only when the
     * call throws, e.g. when the no-argument constructor left the payload null.
     */
    private String getString(String key) {
        String temp = null;

        try {
            temp = privateJSONObject.optString(key);

        } catch (Exception e) {
            Crashlytics.logException(e);

            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Same pattern for numbers: a missing or non-numeric key gives 0, while a thrown exception
     * leaves null.
     */
    private Long getLong(String key) {

        Long temp = null;
        try {
            temp = privateJSONObject.optLong(key);

        } catch (Exception e) {

            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return temp;
    }

    public String getTitle() {
        return getString("title");
    }

    public String getSubTitle() {
        return getString("subtitle");
    }

    public String getURL() {
        return getString("url");
    }

    public Long getTimestamp() {
        return getLong("createdAtTimestamp");
    }

}
