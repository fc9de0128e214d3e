/*
 * Builds an Event from one JSON event object. Most fields are read with opt methods, so missing
 * keys give 0, false or an empty string instead of throwing. Each side's Score is parsed from its
 * score object together with the shared sportPeriods object. Sub teams come from each team's
 * subTeams array.
 */
package com.ralnetia.android.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFromJSON extends Event {

    public EventFromJSON(Tournament tournament, JSONObject eventJSON) {
        super(tournament);
        // optJSONObject returns null for absent keys. status, homeTeam and awayTeam are
        // dereferenced below, so those keys must be present.
        JSONObject statusObject = eventJSON.optJSONObject("status");
        JSONObject homeTeamObject = eventJSON.optJSONObject("homeTeam");
        JSONObject awayTeamObject = eventJSON.optJSONObject("awayTeam");
        JSONObject homeScoreObject = eventJSON.optJSONObject("homeScore");
        JSONObject awayScoreObject = eventJSON.optJSONObject("awayScore");
        JSONObject sportPeriodObject = eventJSON.optJSONObject("sportPeriods");

        setId(eventJSON.optInt("id"));
        setStatusDescription(eventJSON.optString("statusDescription"));
        setStartTimestamp(eventJSON.optLong("startTimestamp"));
        // A missing cardsCode becomes an empty string rather than null, so Event's red card
        // getters skip their null branch and parse it.
        setRedCard(eventJSON.optString("cardsCode"));
        setWinnerCode(eventJSON.optInt("winnerCode"));
        setVisible(eventJSON.optBoolean("visible"));
        setHighlights(eventJSON.optBoolean("hasHighlights"));
        setServe(eventJSON.optInt("firstToServe"));
        setAggregateWinnerCode(eventJSON.optInt("aggregatedWinnerCode"));
        setHomeScore(new Score(homeScoreObject, sportPeriodObject));
        setAwayScore(new Score(awayScoreObject, sportPeriodObject));
        setHomeTeam(new Team(homeTeamObject.optInt("id"),

                homeTeamObject.optString("name"),
                parseSubTeam(homeTeamObject)));
        setAwayTeam(new Team(awayTeamObject.optInt("id"),

                awayTeamObject.optString("name"),
                parseSubTeam(awayTeamObject)));
        setStatusType(statusObject.optString("type"));
        setLastPeriod(eventJSON.optString("lastPeriod"));
        setWebUrl(eventJSON.optString("webUrl"));
    }

    /**
     * Returns an empty list rather than null when there are no sub teams, unlike the cursor path.
     * Entries that are not objects are skipped, so the list's indexes may not match the JSON
     * array's.
     */
    private ArrayList<SubTeam> parseSubTeam(JSONObject TeamObject) {
        ArrayList<SubTeam> subteamsArray = new ArrayList<>();
        JSONArray JSONSubTeams = TeamObject.optJSONArray("subTeams");
        // Teams without sub teams have no "subTeams" array
        if (JSONSubTeams == null) {
            return subteamsArray;
        }
        JSONObject object;
        for (int i = 0; i < JSONSubTeams.length(); i++) {
            object = JSONSubTeams.optJSONObject(i);
            if (object != null) {
                subteamsArray.add(new SubTeam(object.optInt("id"),
                        object.optString("name")));
            }
        }
        return subteamsArray;
    }
}
