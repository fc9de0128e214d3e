/*
 * Maps a JSON array of default tournaments to a new list of PinnedLeague pairs of category and
 * tournament id, and returns it. The second argument and the filter are not used, and exceptions
 * are not caught here.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.PinnedLeague;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultLeaguesParser extends AbstractParser {

    public DefaultLeaguesParser() {
        super();

        String regex = "https?://[^/]+/mobile/v[0-9]+/list/default-tournaments/\\d+";
        setPattern(Pattern.compile(regex));
    }

    @Override
    protected Object payloadParser(Object object, Object o, AbstractParser.DATE_FILTER dif) {

        ArrayList<PinnedLeague> dfLeagues = new ArrayList<>();

        JSONArray dfLeaguesJSONArray = (JSONArray) object;

        for (int i=0; i<dfLeaguesJSONArray.length(); i++) {
            JSONObject dfLeagueJSONObject = dfLeaguesJSONArray.optJSONObject(i);

            dfLeagues.add(
                    new PinnedLeague(
                            dfLeagueJSONObject.optInt("categoryId"),
                            dfLeagueJSONObject.optInt("tournamentId")
                    )
            );
        }

        return dfLeagues;
    }
}
