/*
 * Builds an EventDetails from an event details payload. The "game" object goes through parseSport
 * into a local list, and the first Sport there becomes the event's sport. Optional vote and odds
 * blocks and the availability flags are then attached. On any exception the error is logged and
 * the caller's list argument comes back instead, so callers must check the result's type.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.data.Sport;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DetailsParser extends AbstractParser {

    public DetailsParser() {
        super();

        String regex = "https?://[^/]+/mobile/v[0-9]+/event/\\d+/details";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "DetailsParser";
    }

    @Override
    protected Object payloadParser(Object object, Object list, AbstractParser.DATE_FILTER dif) {

        ArrayList<Object> detailsList = new ArrayList<>();

        try {

            JSONObject detailsJSON = (JSONObject) object;
            // getJSONObject throws when "game" is missing, which sends control to the catch.
            JSONObject gameJSON = detailsJSON.getJSONObject("game");
            parseSport(gameJSON, detailsList, dif);

            EventDetails.Vote vote = null;
            // isNull is true both for an absent key and for JSON null, and either case leaves vote
            // null.
            if (!detailsJSON.isNull("vote")) {
                JSONObject voteJSON = detailsJSON.optJSONObject("vote");

                int voteX = 0;
                int winner1 = voteJSON.optInt("vote1");

                int winner2 = voteJSON.optInt("vote2");
                voteX = voteJSON.optInt("voteX");


                vote = new EventDetails.Vote(winner1, voteX, winner2);
            }

            EventDetails.Odds odds = null;
            // Odds are kept as strings; a missing field becomes an empty string rather than
            // failing.
            if (!detailsJSON.isNull("odds")) {
                JSONObject oddsJSON = detailsJSON.getJSONObject("odds");
                String winner1 = oddsJSON.optString("odds1");
                String oddsX = oddsJSON.optString("oddsX");
                String winner2 = oddsJSON.optString("odds2");

                String fractionalWinner1 = oddsJSON.optString("fractionalOdds1");
                String fractionalOddsX = oddsJSON.optString("fractionalOddsX");
                String fractionalWinner2 = oddsJSON.optString("fractionalOdds2");

                odds = new EventDetails.Odds(
                        winner1,
                        oddsX,
                        winner2,
                        fractionalWinner1,
                        fractionalOddsX,
                        fractionalWinner2
                );
            }

            boolean hasLineups = detailsJSON.optBoolean("hasLineups");
            boolean hasLineupsImage = detailsJSON.optBoolean("hasLineupsImage");
            boolean hasStandings = detailsJSON.optBoolean("hasStandings");
            boolean hasStatistics = detailsJSON.optBoolean("hasStatistics");
            boolean hasComments = detailsJSON.optBoolean("hasComments");
            boolean hasInnings = detailsJSON.optBoolean("hasInnings");
            boolean hasHighlights = detailsJSON.optBoolean("hasHighlights");

            // get(0) throws when parseSport added no Sport, for example when no event survives the
            // date filter, and that also ends in the catch.
            return new EventDetails(
                    (Sport) detailsList.get(0),
                    vote, // winner vote points
                    odds, // winner event odds
                    hasLineups,
                    hasLineupsImage,
                    hasStandings,
                    hasStatistics,
                    hasComments,
                    hasInnings,
                    hasHighlights
            );
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("RalneTia", "DetailsParser.payloadParser() error");
            e.printStackTrace();
        }

        // On failure the object passed in is handed back unchanged
        return list;
    }
}
