/*
 * Holds the home and away lineup rows. setTeamNames turns each list into a header row followed by
 * its players, and getLineups merges both into one flat list.
 */
package com.ralnetia.android.data;

import java.util.ArrayList;

public class Lineups {

    private ArrayList<LineupIncident> homeLineups;
    private ArrayList<LineupIncident> awayLineups;

    public Lineups(ArrayList<LineupIncident> homeLineups, ArrayList<LineupIncident> awayLineups) {
        this.homeLineups = homeLineups;
        this.awayLineups = awayLineups;
    }

    /**
     * Stamps teamName on every row, then returns a new list with a section header at index 0, so 3
     * players become 4 rows.
     */
    private ArrayList<LineupIncident> customizeArray(String teamName, ArrayList<LineupIncident> array) {
        for (LineupIncident lineupIncident : array) {
            lineupIncident.setTeamName(teamName);
        }

        ArrayList<LineupIncident> tempArray = new ArrayList<>();
        tempArray.add(new LineupIncident(teamName));
        tempArray.addAll(array);

        return tempArray;
    }

    /**
     * Each call adds another header in front, so two calls give two headers per team.
     */
    public void setTeamNames(String homeTeamName, String awayTeamName) {

        homeLineups = customizeArray(homeTeamName, homeLineups);
        awayLineups = customizeArray(awayTeamName, awayLineups);
    }

    /**
     * Home rows come first, then away rows; the result is a fresh list.
     */
    public ArrayList<LineupIncident> getLineups() {
        ArrayList<LineupIncident> temp = new ArrayList<>();
        temp.addAll(homeLineups);
        temp.addAll(awayLineups);

        return temp;
    }


}
