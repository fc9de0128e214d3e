/*
 * Fills the caller's list with GoalScorerData rows from the payload's "scorers" array and returns
 * null. The list is cleared first. Rows are gathered in a local list and added only after the
 * whole array parses, so a failure partway leaves the list empty rather than partly filled.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.GoalScorerData;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalScorersParser extends AbstractParser {

    public GoalScorersParser() {
        super();

        // Matches unique-tournament/<id>/season/<id>/goal-scorers.
        String regex = "https?://[^/]+/mobile/v[0-9]+/unique-tournament/\\d+/season/\\d+/goal-scorers";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "GoalScorersParser";
    }

    @Override
    protected Object payloadParser(Object object, Object list, AbstractParser.DATE_FILTER dif) {

        try {

            ArrayList<GoalScorerData> goalScorers = new ArrayList<>();
            JSONObject goalScorersJSONObject = (JSONObject) object;
            ((ArrayList<Object>) list).clear();

            // A null payload or a missing "scorers" array leaves the list empty with no error.
            if (null != goalScorersJSONObject) {

                JSONArray jsonArray = goalScorersJSONObject.optJSONArray("scorers");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject scorer = jsonArray.getJSONObject(i);

                        // A scorer without a "player" or "team" object throws here, and the catch
                        // then leaves the list empty.
                        String playerName = scorer.optJSONObject("player").optString("name");
                        int playerId = scorer.optJSONObject("player").optInt("id");
                        String teamName = scorer.optJSONObject("team").optString("name");
                        int teamId = scorer.optJSONObject("team").optInt("id");
                        int goals = scorer.optInt("goals");
                        int matches = scorer.optInt("matches");
                        // Rank is read from the payload, not derived from the array position.
                        int rank = scorer.optInt("rank");

                        goalScorers.add(new GoalScorerData(playerId, playerName, teamId, teamName, goals, matches, rank));
                    }
                    ((ArrayList<GoalScorerData>) list).addAll(goalScorers);
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("RalneTia", "GoalScorersParser.payloadParser error");
        }

        return null;
    }

}
