/*
 * Builds an Event from the row the cursor currently points at. It copies ids, timestamps, team
 * names, status, scores, period scores and flags through the Event setters. Period and tie-break
 * columns hold comma-separated scores, which calculateFields turns into period1 to period5 maps.
 * The cursor must already be on a row, and it is neither moved nor closed here.
 */
package com.ralnetia.android.data;

import android.database.Cursor;

import com.ralnetia.android.database.DataBaseContract.EventsTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Columns are read by their EventsTable indexes, e.g. ID_COLUMN and START_TIMESTAMP_COLUMN. The
 * query's column order must match these indexes exactly.
 */
public class EventFromCursor extends Event {

    /**
     * type is stored as given. The visible and highlights columns count as true only when they
     * hold 1.
     */
    public EventFromCursor(Tournament tournament, Cursor c, Type type) {
        super(tournament);
        setId(c.getInt(EventsTable.ID_COLUMN));
        setStartTimestamp(c.getLong(EventsTable.START_TIMESTAMP_COLUMN));
        ArrayList<SubTeam> subteams1 = null;
        ArrayList<SubTeam> subteams2 = null;
        // Sub teams are built only when both home sub-team ids are positive. Otherwise both teams
        // get null lists.
        if (c.getInt(EventsTable.HOME_1_ID_COLUMN) > 0 && c.getInt(EventsTable.HOME_2_ID_COLUMN) > 0) {
            subteams1 = new ArrayList<>();
            subteams2 = new ArrayList<>();
            subteams1.add(new SubTeam(c.getInt(EventsTable.HOME_1_ID_COLUMN), c.getString(EventsTable.HOME_1_NAME_COLUMN)));
            subteams1.add(new SubTeam(c.getInt(EventsTable.HOME_2_ID_COLUMN), c.getString(EventsTable.HOME_2_NAME_COLUMN)));
            subteams2.add(new SubTeam(c.getInt(EventsTable.AWAY_1_ID_COLUMN), c.getString(EventsTable.AWAY_1_NAME_COLUMN)));
            subteams2.add(new SubTeam(c.getInt(EventsTable.AWAY_2_ID_COLUMN), c.getString(EventsTable.AWAY_2_NAME_COLUMN)));
        }
        // Without sub teams, both Team objects receive null lists here, whereas EventFromJSON
        // passes empty lists.
        setHomeTeam(new Team(c.getInt(EventsTable.HOME_ID_COLUMN), c.getString(EventsTable.HOME_TEAM_COLUMN), subteams1));
        setAwayTeam(new Team(c.getInt(EventsTable.AWAY_ID_COLUMN), c.getString(EventsTable.AWAY_TEAM_COLUMN), subteams2));
        setGameEnded(c.getLong(EventsTable.GAME_FINISHED_COLUMN));
        setLastUpdate(c.getLong(EventsTable.LAST_UPDATE_COLUMN));
        setStatusType(c.getString(EventsTable.STATUS_TYPE_COLUMN));
        setStatusDescription(c.getString(EventsTable.STATUS_DESCRIPTION_COLUMN));
        setRedCard(c.getString(EventsTable.RED_CARD_COLUMN));
        setLastPeriod(c.getString(EventsTable.LAST_PERIOD_COLUMN));
        // Both Score objects are created empty first so the setters that follow have objects to
        // fill.
        setHomeScore(new Score());
        setAwayScore(new Score());
        getHomeScore().setCurrent(c.getInt(EventsTable.HOME_SCORE_COLUMN));
        getAwayScore().setCurrent(c.getInt(EventsTable.AWAY_SCORE_COLUMN));
        getHomeScore().setPoint(c.getString(EventsTable.HOME_POINT_COLUMN));
        getAwayScore().setPoint(c.getString(EventsTable.AWAY_POINT_COLUMN));
        setServe(c.getInt(EventsTable.SERVE_COLUMN));
        getHomeScore().setPeriod(calculateFields(c.getString(EventsTable.P1_COLUMN)));
        getAwayScore().setPeriod(calculateFields(c.getString(EventsTable.P2_COLUMN)));
        getHomeScore().setTieBreak(calculateFields(c.getString(EventsTable.P1_TIE_BREAK_COLUMN)));
        getAwayScore().setTieBreak(calculateFields(c.getString(EventsTable.P2_TIE_BREAK_COLUMN)));
        getHomeScore().setOvertime(c.getInt(EventsTable.HOME_OVERTIME_COLUMN));
        getHomeScore().setPenalties(c.getInt(EventsTable.HOME_PENALTIES_COLUMN));
        getHomeScore().setAggregated(c.getInt(EventsTable.HOME_AGGREGATED_COLUMN));
        getAwayScore().setOvertime(c.getInt(EventsTable.AWAY_OVERTIME_COLUMN));
        getAwayScore().setPenalties(c.getInt(EventsTable.AWAY_PENALTIES_COLUMN));
        getAwayScore().setAggregated(c.getInt(EventsTable.AWAY_AGGREGATED_COLUMN));
        setAggregateWinnerCode(c.getInt(EventsTable.AGGREGATED_WINNER_CODE));
        // Any value other than 1, such as 0 or 2, gives false.
        setVisible(c.getInt(EventsTable.VISIBLE_COLUMN) == 1);
        setHighlights(c.getInt(EventsTable.HIGHLIHTS_COLUMN) == 1);
        setWinnerCode(c.getInt(EventsTable.WINNER_CODE_COLUMN));
        setCurrentPeriod(c.getInt(EventsTable.CURRENT_PERIOD_COLUMN));
        setType(type);
    }

    /**
     * Splits on commas into at most five periods, keyed period1 to period5. Missing or empty
     * entries become -1 and entries past the fifth are ignored. Example: "6,4,,7" gives 6, 4, -1,
     * 7, -1. split drops trailing empty parts, and the length check covers that case. A null
     * string throws NullPointerException, and a non-numeric entry throws NumberFormatException.
     */
    private HashMap<String, Integer> calculateFields(String unformatedScores) {
        HashMap<String, Integer> returnPeriods = new HashMap<>();
        int maxPeriods = 5;
        String reg = ",";

        String[] dirtyTieBreak = unformatedScores.split(reg);
        for (int i = 0; i < maxPeriods; i++) {
            if (i >= dirtyTieBreak.length || dirtyTieBreak[i].equals("")) {
                returnPeriods.put("period" + (i + 1), -1);
            } else {
                returnPeriods.put("period" + (i + 1), Integer.valueOf(dirtyTieBreak[i]));
            }
        }
        return returnPeriods;
    }
}
