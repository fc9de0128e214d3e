/*
 * Converts a JSON array of match incidents into AbstractIncidentData subclasses chosen by
 * "incidentType": goal, substitution, card, period, injuryTime and penalty. Entries of any other
 * type are skipped. Results are built in a local list and copied into the caller's list only after
 * the whole array is read, so an exception leaves the caller's list untouched. Always returns
 * null.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.AbstractIncidentData;
import com.ralnetia.android.data.CardsIncident;
import com.ralnetia.android.data.GoalIncident;
import com.ralnetia.android.data.InjuryTimeIncident;
import com.ralnetia.android.data.MissedPenaltyIncident;
import com.ralnetia.android.data.PeriodsIncident;
import com.ralnetia.android.data.SubstitutionIncident;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncidentsParser extends AbstractParser {

    public IncidentsParser() {
        super();

        String regex = "https?://[^/]+/mobile/v[0-9]+/event/\\d+/incidents";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "IncidentsParser";
    }

    @Override
    protected Object payloadParser(Object headerJson, Object object, AbstractParser.DATE_FILTER dif) {

        try {
            JSONArray jsonArray = (JSONArray) headerJson;
            ArrayList<AbstractIncidentData> list = new ArrayList<>();

            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {

                // JSON null entries are skipped. A non-null entry that is not an object makes the
                // cast throw, which ends in the catch.
                if (!jsonArray.isNull(i)) {
                    JSONObject incident = (JSONObject) jsonArray.opt(i);
                    String type = incident.optString("incidentType");
                    // A missing "incidentType" gives an empty string, which matches no branch, so
                    // such entries are dropped.
                    if (type.equals("goal")) {
                        JSONObject playerJSONObject = incident.optJSONObject("player");
                        // getSecureString gives an empty name when the player object is absent, so
                        // goals without a scorer or assist still produce an incident.
                        String player = getSecureString(playerJSONObject, "name");
                        JSONObject assist1JSONObject = incident.optJSONObject("assist1");
                        String assisting = getSecureString(assist1JSONObject, "name");

                        list.add(new GoalIncident(
                                incident.optString("from"),
                                incident.optInt("homeScore"),
                                incident.optInt("awayScore"),
                                player,
                                incident.optInt("scoringTeam"),
                                assisting,
                                incident.optInt("time")
                        ));
                    } else if (type.equals("substitution")) {
                        // Both sides of a substitution are optional and default to empty names.
                        JSONObject playerJSONObjectIn = incident.optJSONObject("playerIn");
                        String playerIn = getSecureString(playerJSONObjectIn, "name");
                        JSONObject playerJSONObjectOut = incident.optJSONObject("playerOut");
                        String playerOut = getSecureString(playerJSONObjectOut, "name");

                        list.add(new SubstitutionIncident(
                                playerIn,
                                playerOut,
                                incident.optInt("playerTeam"),
                                incident.optInt("time")
                        ));
                    } else if (type.equals("card")) {
                        // The card kind is read from the separate "type" field, not from
                        // "incidentType".
                        JSONObject player = incident.optJSONObject("player");
                        String playerText = getSecureString(player, "name");

                        list.add(new CardsIncident(
                                incident.optString("type"),
                                incident.optInt("time"),
                                playerText,
                                incident.optInt("playerTeam")
                        ));
                    } else if (type.equals("period")) {
                        // Period incidents carry only their text, with no time or team.
                        list.add(new PeriodsIncident(
                                incident.optString("text")
                        ));
                    } else if (type.equals("injuryTime")) {
                        list.add(new InjuryTimeIncident(
                                incident.optInt("length"),
                                incident.optInt("time")
                        ));
                    } else if (type.equals("penalty")) {
                        boolean missed = false;
                        // Read as an integer: only 1 counts as missed, so 0, a missing field or
                        // any other value gives false.
                        int missedOld = incident.optInt("missed");
                        if (missedOld == 1) {
                            missed = true;
                        }
                        JSONObject playerJSONObject = incident.optJSONObject("player");
                        String player = getSecureString(playerJSONObject, "name");
                        // Built for every penalty, scored or missed; the missed flag tells them
                        // apart.
                        list.add(new MissedPenaltyIncident(
                                missed,
                                incident.optInt("scoringTeam"),
                                incident.optInt("time"),
                                player
                        ));
                    }
                }
            }
            ((ArrayList<Object>) object).clear();
            ((ArrayList<Object>) object).addAll(list);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.d("RalneTia", "IncidentsParser error");
        }

        return null;
    }

    /**
     * Returns an empty string for a null object. optString also gives an empty string when the key
     * is missing, so callers never get null.
     */
    private String getSecureString(JSONObject object, String key) {
        return (object != null) ? object.optString(key) : "";
    }

}
