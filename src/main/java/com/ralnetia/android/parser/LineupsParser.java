/*
 * Builds a Lineups object from the home and away arrays of an event/<id>/lineups response, with
 * one LineupIncident per array entry. Each side is parsed by parseTeamLineup, which swallows its
 * own errors. A bad entry therefore cuts that side short, but the other side and the Lineups
 * result survive. Only an error outside those loops, such as a payload that is not a JSONObject,
 * makes payloadParser return null.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.LineupIncident;
import com.ralnetia.android.data.Lineups;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineupsParser extends AbstractParser {

    public LineupsParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "event/\\d+/lineups");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object obj, Object list, DATE_FILTER date) {
        Lineups lineups = null;

        try {
            JSONObject lineupsData = (JSONObject) obj;

            ArrayList<LineupIncident> homeLineups = new ArrayList<LineupIncident>();
            ArrayList<LineupIncident> awayLineups = new ArrayList<LineupIncident>();

            // A missing home or away key yields null, which parseTeamLineup treats as an empty
            // side.
            JSONArray homeTeam = lineupsData.optJSONArray("home");
            parseTeamLineup(homeTeam, homeLineups);

            JSONArray awayTeam = lineupsData.optJSONArray("away");
            parseTeamLineup(awayTeam, awayLineups);

            lineups = new Lineups(homeLineups, awayLineups);
        }
        catch(Exception e) {
            Crashlytics.logException(e);
            Log.d("MatchCenter", "LineupsParser error");
        }

        return lineups;
    }

    private void parseTeamLineup(JSONArray teamArray, ArrayList<LineupIncident> teamLineups) {
        try {
            if(teamArray == null)
                return;

            LineupIncident lineupIncident = null;
            JSONObject lineupObject = null;

            for (int i = 0, count = teamArray.length(); i < count; i++) {
                lineupObject = teamArray.getJSONObject(i);
                // If getJSONObject or this constructor throws, the entries already added stay in
                // the list and the rest are skipped.
                lineupIncident = new LineupIncident(lineupObject);

                teamLineups.add(lineupIncident);
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("MatchCenter", "LineupsParser.parseTeamLineup() error");
        }
    }

    @Override
    public String toString() {
        return "LineupsParser";
    }
}
