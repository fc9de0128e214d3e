/*
 * Turns the string extras of a push-notification Intent into typed fields: a screen target, a
 * notification type, sport, event id, a parsed Event, a talk text, three boolean flags and a
 * NotificationData. All parsing happens once in the constructor, which hands the two JSON-bearing
 * extras to parseEvent and parseNotificationData; the getters only return the stored values. A
 * JSON parse failure is reported to Crashlytics and leaves the affected field null, while the
 * event id is parsed with Integer.parseInt outside any try block.
 */
package com.ralnetia.android.data;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalneTiaNotification {

    /**
     * Screen to open; EMPTY when the "open" extra is absent or null, and left null when the extra
     * holds a value none of the branches below match.
     */
    private Type open;

    private String notificationType;

    private String sport;

    private NotificationData notification;

    private int eventId;

    private String talk;

    private Event event;

    // Bool para saber si es un ping o no
    private boolean ping;

    private boolean highlights;

    private boolean sync;

    /**
     * Each extra follows the same pattern: a present, non-null value is parsed, otherwise a
     * default is stored ("" for strings, 0, false or null). Boolean extras are true only for the
     * exact string "true", so "TRUE" or "1" give false.
     */
    public RalneTiaNotification(Intent intent) {
        if(intent.getExtras().containsKey("open") && intent.getExtras().getString("open") != null) {
            String temp = intent.getExtras().getString("open");
            if (temp.equals("details")) {
                this.open = Type.DETAILS;
            } else if (temp.equals("main")) {
                this.open = Type.MAIN;
            } else if (temp.equals("login")) {
                this.open = Type.LOGIN;
            } else if (temp.equals("tell-a-friend")) {
                this.open = Type.FRIEND;
            } else if(temp.equals("highlights")) {
                this.open = Type.HIGHLIGHTS;
            } else if(temp.equals("lineups")) {
                this.open = Type.LINEUPS;
            }
        }
        else {
            this.open = Type.EMPTY;
        }

        if(intent.getExtras().containsKey("notificationType") && intent.getExtras().getString("notificationType") != null) {

            // 先以JSON形式取出後, 再读取内容
            try {
                // The extra is a JSON array string and only its first element is kept, e.g.
                // ["goal","card"] gives "goal"; an empty array or malformed JSON leaves
                // notificationType null rather than "".
                JSONArray test = new JSONArray(intent.getExtras().getString("notificationType"));
                if(test.length() > 0) {
                    this.notificationType = test.getString(0);
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        } else {
            this.notificationType = "";
        }

        if(intent.getExtras().containsKey("sport") && intent.getExtras().getString("sport") != null) {
            this.sport = intent.getExtras().getString("sport");
        }
        else {
            this.sport = "";
        }

        if(intent.getExtras().containsKey("eventId") && intent.getExtras().getString("eventId") != null) {
            // The value must be a plain decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise, and nothing here catches it.
            this.eventId = Integer.parseInt(intent.getExtras().getString("eventId"));
        }
        else {
            this.eventId = 0;
        }

        // Attaches the event id, 0 when absent, as a custom key on later Crashlytics reports.
        Crashlytics.setInt("eventId", this.eventId);

        if(intent.getExtras().containsKey("event") && intent.getExtras().getString("event") != null) {
            this.event = parseEvent(intent.getExtras().getString("event"));
        }
        else {
            this.event = null;
        }

        if(intent.getExtras().containsKey("talk") && intent.getExtras().getString("talk") != null) {
            this.talk = intent.getExtras().getString("talk");
        }
        else {
            this.talk = "";
        }

        if(intent.getExtras().containsKey("ping") && intent.getExtras().getString("ping") != null) {
            if(intent.getExtras().getString("ping").equals("true")) {
                this.ping = true;
            }
            else {
                this.ping = false;
            }
        }
        else {
            this.ping = false;
        }

        if(intent.getExtras().containsKey("notification") && intent.getExtras().getString("notification") != null) {
            this.notification = parseNotificationData(intent.getExtras().getString("notification"));
        }
        else {
            this.notification = null;
        }

        if(intent.getExtras().containsKey("highlights") && intent.getExtras().getString("highlights") != null) {
            if(intent.getExtras().getString("highlights").equals("true")) {
                this.highlights = true;
            }
            else {
                this.highlights = false;
            }
        }
        else {
            this.highlights = false;
        }

        // There is no else branch here; when the extra is missing, sync keeps the field default
        // false.
        if(intent.getExtras().containsKey("sync") && intent.getExtras().getString("sync") != null) {
            if(intent.getExtras().getString("sync").equals("true")) {
                this.sync = true;
            }
            else {
                this.sync = false;
            }
        }
    }

    /**
     * Builds NotificationData from a JSON object string, defaulting id to 0 and title and message
     * to "", and trimming the message. If the JSON does not parse, json stays null, the optInt
     * call then throws, and the second catch logs the raw string and returns null, so callers must
     * handle a null result.
     */
    private NotificationData parseNotificationData(String notification) {
        JSONObject json = null;
        NotificationData data;
        try {
            json = new JSONObject(notification);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        try {
            data = new NotificationData(
                    json.optInt("id", 0),
                    json.optString("title", ""),
                    json.optString("message", "").trim());
        }catch (Exception e) {
            Crashlytics.setString("Notification", notification);
            Crashlytics.logException(e);
            data = null;
        }
        return data;
    }

    /**
     * Runs the shared sport parser on the event JSON, which fills the events list, then keeps the
     * first event of the first tournament of the first sport. An empty list, a first element that
     * is not a Sport, or empty nested lists all land in the second catch, which logs the raw JSON
     * and returns null.
     */
    private Event parseEvent(String event) {
        ArrayList<Object> events = new ArrayList<>();
        JSONObject json;
        Event event1 = null;
        try {
            json = new JSONObject(event);
            AbstractParser.parseSport(json, events, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        try {
            event1 = ((Sport) events.get(0)).getTournamentsList().get(0).getEventsList().get(0);
        }catch (Exception e) {
            Crashlytics.setString("Event", event);
            Crashlytics.logException(e);
            event1 = null;
        }
        return event1;
    }


    public int getEventId() {
        return this.eventId;
    }

    public Event getEvent() {
        return this.event;
    }

    public boolean isPing() {
        return this.ping;
    }

    public  NotificationData getNotificationData() {
        return this.notification;
    }

    public boolean isHighlights() {
        return this.highlights;
    }

    public String getTalk() {
        return this.talk;
    }

    public String getNotificationType() {
        return this.notificationType;
    }

    public boolean isSync() {
        return this.sync;
    }

    public Type getOpen() {
        return this.open;
    }

    public String getSport() {
        return this.sport;
    }

    public enum Type {
        DETAILS,
        MAIN,
        LOGIN,
        FRIEND,
        HIGHLIGHTS,
        LINEUPS,
        EMPTY
    }

}
