/*
 * Fetches the user's profile from the server and publishes the outcome by broadcast.
 * onHandleIntent builds the profile URL from the stored user id and queues a Volley GET request.
 * On success the parsed ProfileData is stored in the singleton and preferences by onLoadFinish,
 * which can also start SyncService; then an OK broadcast follows, or a FAIL broadcast when parsing
 * gave no data. On error a FAIL broadcast is sent and the error is classified into a code and body
 * for an analytics event.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.data.ProfileData;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import org.json.JSONObject;

/**
 * IntentService that fetch profile data 
 * <br/>data can be found in ApplicationSingleton
 */
public class ProfileService extends IntentService{

    private Context context;
    private ContentResolver cr;

    /**
     * Shared application queue, fetched fresh on each intent.
     */
    private RequestQueue mRequestQueue;

    private SharedPreferences prefs;

    /**
     * Result of the last successful parse; null when no parser matched the URL.
     */
    private ProfileData profileData;

    public ProfileService() {
        super("ProfileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = this;
        cr = this.getContentResolver();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The singleton's sync call flag is set to false at the start of every fetch, before the
        // request is even queued.
        ApplicationSingleton.INSTANCE.setCallSync(false);

        mRequestQueue = ApplicationSingleton.INSTANCE.getRequestQueue(context);

        // Without a stored USER_ID the builder receives an empty id.
        final String url = URLBuilder.INSTANCE.buildURL(
                URLBuilder.URLs.PROFILE,
                "id",
                prefs.getString("USER_ID", ""));

        if(url != null) {

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));
                            if(parser != null){
                                // The cast relies on the parser for the profile URL returning
                                // ProfileData; a different type would throw inside the listener.
                                profileData = (ProfileData) parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
                            }else{
                                profileData = null;
                            }

                            // Data is stored in the singleton and preferences before the OK
                            // broadcast, so receivers can read it. Without data, FAIL is sent.
                            Intent intent = new Intent();
                            if (profileData != null) {
                                onLoadFinish(profileData);
                                intent.setAction("com.ralnetia.android.RALNETIA_PROFILE_OK");
                            } else {
                                intent.setAction("com.ralnetia.android.RALNETIA_PROFILE_FAIL");
                            }
                            sendBroadcast(intent);


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The FAIL broadcast is sent first, so receivers hear of the failure even if
                    // the analytics step below throws.
                    Intent intent = new Intent();
                    intent.setAction("com.ralnetia.android.RALNETIA_PROFILE_FAIL");
                    sendBroadcast(intent);

                    String code;
                    String body;

                    try {
                        // Checked in order: no connection, timeout, then any HTTP response with
                        // its status and body; anything else is reported as "Error".
                        if ( error instanceof NoConnectionError) {
                            code = "No Internet";
                            body = "No Internet";
                        }else if( error instanceof TimeoutError){
                            code = "Timeout";
                            body = "Timeout";
                        }else if ( error.networkResponse != null ) {
                            code = String.valueOf(error.networkResponse.statusCode);
                            // The body is decoded as UTF-8; a decoding failure sets both fields to
                            // "Exception".
                            body = new String(error.networkResponse.data, "utf-8");
                        }else{
                            code = "Error";
                            body = "Error";
                        }
                    } catch ( Exception e ) {
                        code = "Exception";
                        body = "Exception";
                    }

                    EasyTracker easyTracker = EasyTracker.getInstance(context);

                    // Sent as a "Developers" event with action "ProfileService" and a label like
                    // "Code: 404 ,Body: ...".
                    easyTracker.send(MapBuilder.createEvent(
                            "Developers",
                            "ProfileService",
                            "Code: " + code + " ,Body: " + body,
                            null)
                            .build());
                }
            });
            // Caching is off so each profile request reaches the server.
            jsObjRequest.setShouldCache(false);

            RetryPolicy policy = new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);

            mRequestQueue.add(jsObjRequest);
        }
    }

    /**
     * Stores the fetched profile data and starts a sync when this device is listed for it
     * @param profileData parsed profile data
     */
    private void onLoadFinish(ProfileData profileData) {

        // Stored in the singleton before the preferences and before the caller's OK broadcast, so
        // receivers can read it.
        ApplicationSingleton.INSTANCE.setProfileData(profileData);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putBoolean("com.ralnetia.android.PROFILE_ADS", profileData.hasAds()).commit();
        pref.edit().putString("com.ralnetia.android.PROFILE_SHARE_LINK", profileData.getShareLink()).commit();

        // ADS_COUNT holds the friend count from the previous load, or -1 if never stored. Example:
        // stored 2 and now 3 friends sets the flag; stored -1 or stored 3 does not.
        int temp = pref.getInt("com.ralnetia.android.ADS_COUNT", -1);
        if(temp >= 0 && temp < 3){
            if(profileData.getFriendCount() >= 3){
                ApplicationSingleton.INSTANCE.setShowRemovedAdsForever(true);
            }
        }
        // The new friend count replaces the old one for the next comparison.
        pref.edit().putInt("com.ralnetia.android.ADS_COUNT", profileData.getFriendCount()).commit();

        // SyncService starts only when this device's uuid appears in the profile's sync list.
        if(profileData.getSync().contains(ApplicationSingleton.INSTANCE.getUuid(context) )) {

            Intent intent = new Intent(context, SyncService.class);
            startService(intent);

        }
    }
}
