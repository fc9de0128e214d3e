/*
 * Converts the team object of a map/team/<id> response into a MyTeamData with id, name and sport,
 * or returns null when the response has no team object.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.MyTeamData;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class MapTeamParser extends AbstractParser {

    public MapTeamParser() {
        // [0-9]* also accepts map/team/ with no number after it.
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "map/team/" + "[0-9]*");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object payload, Object object, DATE_FILTER date) {
        MyTeamData t = null;
        JSONObject data = (JSONObject) payload;
        JSONObject team = data.optJSONObject("team");
        if (team != null) {
            t = new MyTeamData(team.optInt("id"), team.optString("name"), team.optString("sport"));
        }
        return t;
    }

    @Override
    public String toString() {
        return "MapTeamParser";
    }


}
