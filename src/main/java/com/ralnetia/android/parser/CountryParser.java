/*
 * Parses a category list payload, a JSON array of countries, into MainListCountry items held in
 * the caller's list. With USE_DATE_FILTER the list is rebuilt from scratch. Any other filter value
 * updates the existing items in place by position. The returned string names which branch ran.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.ralnetia.android.data.MainListCountry;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryParser extends AbstractParser {

    public CountryParser() {
        super();

        // Matches list/categories/ followed by a word slug with an optional dash part, three
        // dash-separated numbers and an optionally negative number. The path after the version is
        // captured as a group.
        String regex = "https?://[^/]+/mobile/v[0-9]+/((list/categories/\\w+(-\\w+)?)/(\\d+)-(\\d+)-(\\d+)/-?\\d+)";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "CountryParser";
    }

    @Override
    protected Object payloadParser(Object headerJson, Object list, AbstractParser.DATE_FILTER dif) {

        JSONArray countryJson = (JSONArray) headerJson;
        MainListCountry country;

        // A full rebuild discards everything in the caller's list and stores the countries from
        // position 0.
        if (dif == AbstractParser.DATE_FILTER.USE_DATE_FILTER) {
            Log.d("------url", "get " + countryJson.length());

            ((ArrayList<Object>) list).clear();

            // A country without a "tournamentIds" array would fail at tournamentIds.length(), so
            // every entry is expected to carry one.
            int length = countryJson.length();
            for (int i = 0; i < length; i++) {
                JSONObject countryJSON = countryJson.optJSONObject(i);
                JSONArray tournamentIds = countryJSON.optJSONArray("tournamentIds");
                ArrayList<Integer> ids = new ArrayList<>();
                for (int j = 0; j < tournamentIds.length(); j++) {
                    // Each id must be a JSON integer, because opt returns the stored object and
                    // the cast to Integer throws for any other type.
                    ids.add((Integer) tournamentIds.opt(j));
                }

                country = new MainListCountry(

                        countryJSON.optInt("id"),
                        countryJSON.optString("name"),
                        countryJSON.optString("flag"),
                        countryJSON.optInt("liveEvents"),
                        countryJSON.optInt("totalEvents"),
                        countryJSON.optInt("totalVideos"),
                        ids
                );
                ((ArrayList<Object>) list).add(country);
            }

            return "country parser";
        } else {
            // The loop runs over the existing list size, not the JSON length. With 5 stored items
            // and 3 JSON entries, items 3 and 4 stay unchanged and extra JSON entries are ignored.
            Log.d("------url", "ref " + countryJson.length());

            // List item i maps to JSON item i, as the rebuild stored them
            for (int i = 0; i < ((ArrayList<Object>) list).size(); i++) {

                JSONObject countryJSON = countryJson.optJSONObject(i);

                // optJSONObject returns null past the end of the array, so positions the payload
                // lacks are skipped.
                if (null != countryJSON) {
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setId(countryJSON.optInt("id"));
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setName(countryJSON.optString("name"));
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setFlag(countryJSON.optString("flag"));
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setLiveGames(countryJSON.optInt("liveEvents"));
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setTotalGames(countryJSON.optInt("totalEvents"));
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setVideoCount(countryJSON.optInt("totalVideos"));
                    // The tournament id list is replaced as a whole, not merged with the old ids.
                    JSONArray tournamentIds = countryJSON.optJSONArray("tournamentIds");
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (int k = 0; k < tournamentIds.length(); k++) {
                        ids.add((Integer) tournamentIds.opt(k));
                    }
                    ((MainListCountry) ((ArrayList<Object>) list).get(i)).setTournamentIds(ids);
                }
            }
            return "country parser refresh";
        }
    }

}
