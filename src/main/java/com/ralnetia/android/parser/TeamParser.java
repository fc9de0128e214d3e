/*
 * Flattens a per-sport teams response, an array of categories that each hold teams, into the
 * caller's list. Every AddMyTeamData entry carries its category's id, name and flag. Results are
 * passed back through the list, and the returned string is a constant.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.AddMyTeamData;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamParser extends AbstractParser {

    @Override
    public String toString() {
        return "TeamParser";
    }

    public TeamParser() {
        // The sport segment is made of word characters with at most one hyphen.
        setPattern(Pattern.compile("https?://[^/]+/mobile/v[0-9]+/sport/\\w*(-)?\\w*/teams"));
    }

    @Override
    protected Object payloadParser(Object payload, Object list, AbstractParser.DATE_FILTER type) {
        ((ArrayList) list).clear();

        // The list is cleared before parsing starts, so an exception partway through leaves only
        // the teams added up to that point.
        JSONArray payloadArray = (JSONArray) payload;
        int arraySize = payloadArray.length();
        for (int i = 0; i < arraySize; i++) {
            JSONObject object = payloadArray.optJSONObject(i);
            JSONObject category = object.optJSONObject("category");
            int categoryId = category.optInt("id");
            String categoryName = category.optString("name");
            String categoryFlag = category.optString("flag");
            JSONArray teams = object.optJSONArray("teams");
            int teamsSize = teams.length();

            for (int j = 0; j < teamsSize; j++) {
                JSONObject team = teams.optJSONObject(j);
                int teamId = team.optInt("id");
                String teamName = team.optString("name");
                int teamPriority = team.optInt("priority");
                ((ArrayList) list).add(new AddMyTeamData(teamId, teamName, categoryId, categoryName, categoryFlag, teamPriority));
            }
        }
        return "team parser";
    }

}
