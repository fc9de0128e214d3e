/*
 * Builds a LastNextMatches for one team from a team/<id>/lastnext response. It takes the team id
 * from the URL and fills the last and next match lists through parseSport.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.LastNextMatches;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LastNextParser extends AbstractParser {
    /**
     * Replaced on every payloadParser call, so it holds only the most recent result of this
     * instance.
     */
    LastNextMatches object;


    public LastNextParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "team/\\d+" + "/lastnext");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object obj, Object url, DATE_FILTER date) {
        // Everything up to "/team/" and the "/lastnext" suffix are stripped, e.g.
        // ".../v4/team/17/lastnext" gives "17"; what is left must parse as an int.
        String teamIDStr = ((String) url).replaceAll(".*/team/", "");
        teamIDStr = teamIDStr.replace("/lastnext", "");

        object = new LastNextMatches();
        // A URL with anything after /lastnext, such as a query string, leaves extra text behind
        // and makes parseInt throw.
        object.setID(Integer.parseInt(teamIDStr));

        JSONObject main = (JSONObject) obj;
        JSONObject last = main.optJSONObject("last");
        JSONObject next = main.optJSONObject("next");

        if (last != null) {
            parseSport(last, (ArrayList) object.getLastMatches(), date);
        }
        if (next != null) {
            parseSport(next, (ArrayList) object.getNextMatches(), date);
        }

        return object;
    }

    @Override
    public String toString() {
        return "LastNextParser";
    }

}
