/*
 * Turns the app-info response into an InfoData holding time zones, messages and notifications, for
 * URLs of the form app/info/<word>/<number>. The three sections are read in that order inside one
 * try block, so a JSONException in one stops the later sections. The InfoData is still returned,
 * holding whatever was added before the error.
 */
package com.ralnetia.android.parser;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.InfoData;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoParser extends AbstractParser {

    public InfoParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "app/info/\\w+/\\d+");
        setPattern(urlPattern);
    }


    @Override
    protected Object payloadParser(Object obj, Object list, DATE_FILTER date){

        InfoData data = new InfoData();
        try {
            // A payload that is not a JSONObject throws ClassCastException, which the
            // JSONException handler does not catch.
            JSONObject res = (JSONObject) obj;

            // optJSONObject and optJSONArray return null for a missing or wrongly typed key, so an
            // absent section just leaves its list empty.
            JSONObject timezones = res.optJSONObject("timezones");
            JSONArray messages = res.optJSONArray("messages");
            JSONArray notifications = res.optJSONArray("notifications");

            if (timezones != null) {
                Iterator<String> iter = timezones.keys();
                while (iter.hasNext()) {
                    String key = iter.next();   //tzone
                    // Each zone key maps to an object with required integer from and to fields; a
                    // missing one makes getInt throw and ends parsing.
                    JSONObject j = timezones.getJSONObject(key);
                    data.getTimeZonesList().add(new InfoData.TimeZone(key, j.getInt("from"), j.getInt("to")));
                }

            }

            if (messages != null) {
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject j       = messages.getJSONObject(i);
                    // optString never throws here; absent text fields become the library's default
                    // string rather than null.
                    String title        = j.optString("title");
                    String message      = j.optString("message");
                    String downloadLink = j.optString("downloadLink");
                    String ok           = j.optString("okText");
                    String cancel       = j.optString("cancelText");

                    data.getMessagesList().add(new InfoData.Message(title, message, downloadLink, ok, cancel));
                }
            }

            if (notifications != null) {
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject j       = notifications.getJSONObject(i);
                    String title        = j.optString("title");
                    String message      = j.optString("message");
                    String downloadLink = j.optString("downloadLink");
                    String ok           = j.optString("okText");
                    String cancel       = j.optString("cancelText");
                    // Unlike the text fields, id is required: getInt throws when it is absent,
                    // which drops this notification and every later one.
                    int id              = j.getInt("id");

                    data.getNotificationsList().add(new InfoData.Notifications(id, new InfoData.Message(title, message, downloadLink, ok, cancel)));
                }
            }

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String toString() {
        return "InfoParser";
    }
}
