package com.ralnetia.android.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Columns are read by fixed position, e.g. id at 0, start time at 25 and status type at 9. The
 * query's column order must match these indexes exactly.
 */
public class EventFromCursor extends Event {

    public EventFromCursor(Tournament tournament, Cursor c, Type type) {
        super(tournament);
        EventFromCursor.this.setId(c.getInt(0));
        EventFromCursor.this.setStartTimestamp(c.getLong(25));
        ArrayList<SubTeam> subteams1 = null;
        ArrayList<SubTeam> subteams2 = null;
        // Sub teams are built only when columns 35 and 36 are both positive. Home gets ids 35/36
        // with names 39/40, away gets 37/38 with 41/42. Otherwise both teams get null lists.
        if (c.getInt(35) > 0 && c.getInt(36) > 0) {
            subteams1 = new ArrayList<>();
            subteams2 = new ArrayList<>();
            subteams1.add(new SubTeam(c.getInt(35), c.getString(39)));
            subteams1.add(new SubTeam(c.getInt(36), c.getString(40)));
            subteams2.add(new SubTeam(c.getInt(37), c.getString(41)));
            subteams2.add(new SubTeam(c.getInt(38), c.getString(42)));
        }
        EventFromCursor.this.setHomeTeam(new Team(c.getInt(14), c.getString(12), subteams1));
        EventFromCursor.this.setAwayTeam(new Team(c.getInt(15), c.getString(13), subteams2));
        EventFromCursor.this.setGameEnded(c.getLong(29));
        EventFromCursor.this.setLastUpdate(c.getLong(28));
        EventFromCursor.this.setStatusType(c.getString(9));
        EventFromCursor.this.setStatusDescription(c.getString(8));
        EventFromCursor.this.setRedCard(c.getString(27));
        EventFromCursor.this.setLastPeriod(c.getString(32));
        // Both scores must exist before the setters below call methods on them.
        EventFromCursor.this.setHomeScore(new Score());
        EventFromCursor.this.setAwayScore(new Score());
        EventFromCursor.this.getHomeScore().setCurrent(c.getInt(16));
        EventFromCursor.this.getAwayScore().setCurrent(c.getInt(17));
        EventFromCursor.this.getHomeScore().setPoint(c.getString(18));
        EventFromCursor.this.getAwayScore().setPoint(c.getString(19));
        EventFromCursor.this.setServe(c.getInt(26));
        EventFromCursor.this.getHomeScore().setPeriod(calculateFields(c.getString(20)));
        EventFromCursor.this.getAwayScore().setPeriod(calculateFields(c.getString(21)));
        EventFromCursor.this.getHomeScore().setTieBreak(calculateFields(c.getString(22)));
        EventFromCursor.this.getAwayScore().setTieBreak(calculateFields(c.getString(23)));
        EventFromCursor.this.getHomeScore().setOvertime(c.getInt(43));
        EventFromCursor.this.getHomeScore().setPenalties(c.getInt(44));
        EventFromCursor.this.getHomeScore().setAggregated(c.getInt(45));
        EventFromCursor.this.getAwayScore().setOvertime(c.getInt(46));
        EventFromCursor.this.getAwayScore().setPenalties(c.getInt(47));
        EventFromCursor.this.getAwayScore().setAggregated(c.getInt(48));
        EventFromCursor.this.setAggregateWinnerCode(c.getInt(49));
        // Only the value 1 counts as true. 0 or any other value is false.
        EventFromCursor.this.setVisible(c.getInt(10) == 1 ? true : false);
        EventFromCursor.this.setHighlights(c.getInt(31) == 1 ? true : false);
        EventFromCursor.this.setWinnerCode(c.getInt(11));
        EventFromCursor.this.setCurrentPeriod(c.getInt(24));
        EventFromCursor.this.setType(type);
    }

    /**
     * Always yields exactly five keys, period1 to period5. Missing or empty positions become -1
     * and entries beyond five are ignored. For example, "6,4,,7" gives 6, 4, -1, 7, -1. A null or
     * non-numeric entry throws.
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
