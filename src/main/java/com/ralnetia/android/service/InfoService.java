/*
 * Runs on the IntentService worker thread. It builds the info URL from the app's version code and
 * the platform SDK level, queues one GET request on the shared Volley queue and returns. The
 * answer is parsed by the parser chosen for that URL and turned into popups; errors are only
 * logged. A notice is marked as shown before its popup starts, so each notice id leads to at most
 * one popup.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.activity.PopUpActivity;
import com.ralnetia.android.data.InfoData;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import org.json.JSONObject;

/**
 * Asks the server for the app info of this device and version, and shows what it sends as popups:
 * every message on each start, and each notice once, remembered by its id. The time zones it
 * lists are not used: ApplicationSingleton works the offset out on the device.
 */
public class InfoService extends IntentService {

    private static final String SHOWN_NOTICE = "INFO_NOTICE_SHOWN_";

    public InfoService() {
        super("InfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        // Sent as "0" when the package info cannot be read.
        String version = "0";
        try {
            version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.INFO,
                "device", "android", "version", version, "android_version", String.valueOf(Build.VERSION.SDK_INT));

        // The callbacks run later, after onHandleIntent has returned and the service may have
        // stopped. That is why they use the application context captured above.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(url);
                        // When selectParser gives null, the answer is ignored.
                        if (parser != null) {
                            // The cast relies on the parser for this URL returning InfoData.
                            show(context, (InfoData) parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Crashlytics.log("InfoService: " + error);
                    }
                });
        ApplicationSingleton.INSTANCE.getRequestQueue(context).add(request);
    }

    private static void show(Context context, InfoData info) {
        // Messages carry no id, so every message is shown again on each run.
        for (InfoData.Message message : info.getMessagesList()) {
            popUp(context, message);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (InfoData.Notifications notice : info.getNotificationsList()) {
            // The key is the prefix plus the id, e.g. INFO_NOTICE_SHOWN_42. A missing key means
            // the notice has not been shown yet.
            if (!prefs.getBoolean(SHOWN_NOTICE + notice.getId(), false)) {
                prefs.edit().putBoolean(SHOWN_NOTICE + notice.getId(), true).commit();
                popUp(context, notice.getMsg());
            }
        }
    }

    private static void popUp(Context context, InfoData.Message message) {
        Intent popUp = new Intent(context, PopUpActivity.class);
        // Needed because the context here is the application context, not an activity.
        popUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        popUp.putExtra("TITLE_POPUP", message.getTitle());
        popUp.putExtra("SUBTITLE_POPUP", message.getMessage());
        // An empty link adds no DOWNLOAD_POPUP extra. A null link would throw here.
        if (!message.getDownloadLink().isEmpty()) {
            popUp.putExtra("DOWNLOAD_POPUP", message.getDownloadLink());
        }
        context.startActivity(popUp);
    }
}
