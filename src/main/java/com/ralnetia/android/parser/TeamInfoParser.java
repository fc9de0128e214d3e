/*
 * Builds a MyTeamData holding the id, name and sport slug from a team details response.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.MyTeamData;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class TeamInfoParser extends AbstractParser {

    @Override
    public String toString() {
        return "TeamInfoParser";
    }

    public TeamInfoParser() {
        // Because the pattern uses [0-9]*, an empty team id segment also matches.
        setPattern(Pattern.compile("https?://[^/]+/mobile/v[0-9]+/team/[0-9]*/details"));
    }

    @Override
    protected Object payloadParser(Object payload, Object list, AbstractParser.DATE_FILTER type) {
        JSONObject payloadObject = (JSONObject) payload;
        int teamId = payloadObject.optInt("id");
        String teamName = payloadObject.optString("name");
        // If the sport object is missing, optJSONObject returns null and this line throws.
        String sportName = payloadObject.optJSONObject("sport").optString("slug");
        return new MyTeamData(teamId, teamName, sportName);
    }

}
