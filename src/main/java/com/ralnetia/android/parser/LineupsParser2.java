/*
 * Parses an event/<id>/lineups?formation response into LineupsData: per-player records for each
 * side, plus each side's formation as a list of integers. All steps share one catch, so any
 * failure in either side or either formation yields null instead of a partial result.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.LineupsData;
import com.ralnetia.android.data.LineupsPlayerData;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineupsParser2 extends AbstractParser {

    public LineupsParser2() {
        // The ? is escaped so that it matches the literal query separator.
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "event/\\d+/lineups\\?formation");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object obj, Object object, DATE_FILTER date) {
        // A payload that is not a JSONObject throws here, before the try, so the caller sees the
        // ClassCastException.
        JSONObject payloadObject = (JSONObject)obj;

        LineupsData lineupsData;

        try {
            JSONArray homeTeamJSONArray = payloadObject.optJSONArray("home");
            JSONArray awayTeamJSONArray = payloadObject.optJSONArray("away");

            ArrayList<LineupsPlayerData> homeTeamData = getLineupsPlayerData(homeTeamJSONArray);
            ArrayList<LineupsPlayerData> awayTeamData = getLineupsPlayerData(awayTeamJSONArray);

            // A formation like 4-2-3-1 splits on the dash into 4, 2, 3, 1. Text that is not digits
            // joined by dashes makes Integer.valueOf throw, and the whole result becomes null.
            String[] split = payloadObject.optString("homeFormation").split("-");
            ArrayList<Integer> homeFormation = toIntegerList(split);

            split = payloadObject.optString("awayFormation").split("-");
            ArrayList<Integer> awayFormation = toIntegerList(split);

            lineupsData = new LineupsData(homeTeamData, awayTeamData, homeFormation, awayFormation);
        } catch(Exception e) {
            Crashlytics.logException(e);
            lineupsData = null;
            Log.d("MatchCenter", "LineupsParser error");
        }

        return lineupsData;
    }

    private ArrayList<LineupsPlayerData> getLineupsPlayerData(JSONArray teamArray) {
        ArrayList<LineupsPlayerData> teamData = new ArrayList<>();

        // teamArray must not be null; a missing home or away key throws here and nulls the whole
        // result.
        for(int i=0; i<teamArray.length(); i++) {
            JSONObject playerData = teamArray.optJSONObject(i);
            int id = playerData.optInt("id");
            // -1 marks an absent position key; a value that is present but not numeric becomes 0
            // through optInt.
            int position = -1;
            if(playerData.has("position"))
                position = playerData.optInt("position");
            // Every entry needs a player object; otherwise optJSONObject returns null and this
            // line throws.
            int playerId = playerData.optJSONObject("player").optInt("id");
            String playerName = playerData.optJSONObject("player").optString("name");
            int shirtNumber = playerData.optInt("shirtNumber");
            boolean substitute = playerData.optBoolean("substitute");
            String positionName = playerData.optString("positionName");

            LineupsPlayerData lineupsPlayerData = new LineupsPlayerData(id, position, playerId, playerName, shirtNumber, substitute, positionName);
            teamData.add(lineupsPlayerData);
        }
        return teamData;
    }

    private ArrayList<Integer> toIntegerList(String[] formation) {
        ArrayList<Integer> formationList = new ArrayList<>();
        for(int i=0; i<formation.length; i++)
            formationList.add(Integer.valueOf(formation[i]));
        return formationList;
    }

    @Override
    public String toString() {
        return "LineupsParser2";
    }
}
