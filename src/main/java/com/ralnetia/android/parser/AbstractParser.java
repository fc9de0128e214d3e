/*
 * Parsers that turn JSON payloads into the app's data objects, each tied to one URL pattern. A
 * subclass sets its regex in its constructor, knowToParse tests a URL against it, and parse hands
 * the payload to that subclass's payloadParser. setPattern must run before knowToParse is called.
 * parseSport is a shared static helper that builds one Sport, holding tournaments that hold
 * events, and several subclasses use it.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventFromJSON;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.CalculateDate;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractParser {

    /**
     * Set by each subclass constructor through setPattern and null until then, so knowToParse
     * depends on construction having finished.
     */
    private Pattern pattern;

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Uses find rather than matches, so the regex only has to occur somewhere in the URL; a query
     * string after the path still matches.
     */
    public boolean knowToParse(String url) {
        Matcher m = pattern.matcher(url);
        return m.find();
    }

    /**
     * Single public entry point. What the two Object arguments mean and what comes back is up to
     * each subclass: some fill the list in place and return null, others return a new object.
     */
    public Object parse(Object headerJson, Object list, DATE_FILTER dif) {
        return payloadParser(headerJson, list, dif);
    }

    protected abstract Object payloadParser(Object headerJson, Object object, AbstractParser.DATE_FILTER dif);

    /**
     * Clears sportList first, then adds at most one Sport, and only if at least one tournament
     * kept an event. A payload without a "sport" object leaves the list empty.
     */
    public static void parseSport(JSONObject payload, ArrayList<Object> sportList, AbstractParser.DATE_FILTER dif) {

        sportList.clear();
        // Today's date string is read once, so every event in the payload is compared with the
        // same value.
        String dateString = CalculateDate.INSTANCE.getDate();

        JSONObject sportJSON = payload.optJSONObject("sport");
        if (null != sportJSON) {
            Sport sport = new Sport();
            sport.setId(sportJSON.optInt("id"));
            sport.setName(sportJSON.optString("slug"));
            // The row count comes from the top level of the payload, not from the sport object.
            sport.setRow(payload.optInt("rows"));
            sport.setTournamentsList(new ArrayList<>());

            JSONArray tournamentList = payload.optJSONArray("tournaments");
            for (int j = 0; j < tournamentList.length(); j++) {
                JSONObject tournamentJSON = tournamentList.optJSONObject(j);

                JSONObject tourJSON = tournamentJSON.optJSONObject("tournament");
                JSONObject catJSON = tournamentJSON.optJSONObject("category");
                JSONObject seasonJSON = tournamentJSON.optJSONObject("season");

                Tournament tournament = new Tournament(sport);
                tournament.setCategoryId(catJSON.optInt("id"));
                tournament.setTournamentId(tourJSON.optInt("id"));
                tournament.setTournamentUniqueId(tourJSON.optInt("uniqueId"));
                tournament.setTournamentName(tourJSON.optString("name"));
                tournament.setCategoryName(catJSON.optString("name"));
                // Season is optional; without it setSeasonId is not called and the tournament
                // keeps its default season id.
                if (seasonJSON != null) {
                    tournament.setSeasonId(seasonJSON.optInt("id"));
                }
                tournament.setFlag(catJSON.optString("flag"));
                tournament.setEventsList(new ArrayList<>());

                JSONArray eventList = tournamentJSON.optJSONArray("events");
                Event event;
                for (int i = 0; i < eventList.length(); i++) {
                    JSONObject eventJSON = eventList.optJSONObject(i);
                    event = new EventFromJSON(tournament, eventJSON);

                    // Only the plain date filter keeps events of the current day; every other filter keeps all
                    if (dif == DATE_FILTER.USE_DATE_FILTER) {
                        if (dateString.equals(CalculateDate.INSTANCE.getDate(event.getStartTimestamp())))
                            tournament.getEventsList().add(event);
                    } else {
                        tournament.getEventsList().add(event);
                    }

                }

                // Tournaments left with no events after filtering are dropped; under
                // USE_DATE_FILTER, a tournament whose events all start on another day disappears.
                if (tournament.getEventsList().size() > 0) {
                    sport.getTournamentsList().add(tournament);
                }

            }

            if (sport.getTournamentsList() != null && !sport.getTournamentsList().isEmpty()) {
                sportList.add(sport);
            }
        }
    }

    /**
     * Only USE_DATE_FILTER is tested in parseSport; the other three values keep every event there.
     * CountryParser also branches only on USE_DATE_FILTER.
     */
    public enum DATE_FILTER {
        USE_DATE_FILTER,
        DONT_USE_DATE_FILTER,
        USE_DATE_FILTER_1,
        USE_DATE_FILTER_2
    }


}
