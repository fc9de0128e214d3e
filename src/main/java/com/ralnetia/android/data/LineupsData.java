/*
 * Lineups split into home and away player lists, plus each side's formation. The constructor sorts
 * both lists with LineupsPositionComparator, and the starter getters and the flat index rely on
 * that order.
 */
package com.ralnetia.android.data;

import com.ralnetia.android.helper.LineupsPositionComparator;

import java.util.ArrayList;
import java.util.Collections;

public class LineupsData {

    private ArrayList<LineupsPlayerData> homeTeam;
    private ArrayList<LineupsPlayerData> awayTeam;

    private ArrayList<Integer> homeFormation;
    private ArrayList<Integer> awayFormation;

    public LineupsData(ArrayList<LineupsPlayerData> homeTeam, ArrayList<LineupsPlayerData> awayTeam, ArrayList<Integer> homeFormation, ArrayList<Integer> awayFormation) {
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.homeFormation = homeFormation;
        this.awayFormation = awayFormation;

        // Collections.sort reorders the caller's own lists, not copies.
        Collections.sort(this.homeTeam, new LineupsPositionComparator());
        Collections.sort(this.awayTeam, new LineupsPositionComparator());
    }

    public ArrayList<LineupsPlayerData> getHomeTeam() {
        return homeTeam;
    }

    public ArrayList<LineupsPlayerData> getAwayTeam() {
        return awayTeam;
    }

    public ArrayList<Integer> getHomeFormation() {
        return homeFormation;
    }

    public ArrayList<Integer> getAwayFormation() {
        return awayFormation;
    }

    /**
     * Maps one flat index over both teams: with 18 home and 20 away players, index 5 gives
     * homeTeam[5] and index 20 gives awayTeam[2]. Indexes at or past getSize throw, and a negative
     * index fails in homeTeam.get.
     */
    public LineupsPlayerData getPlayerData(int index) {
        if (index >= this.getSize()) throw new IndexOutOfBoundsException();
        if (index < homeTeam.size()) {
            return homeTeam.get(index);
        } else {
            return awayTeam.get(index - homeTeam.size());
        }
    }

    public int getSize() {
        return homeTeam.size() + awayTeam.size();
    }

    /**
     * Takes the first 11 entries in sorted order; a list with fewer than 11 players throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<LineupsPlayerData> getHomeTeamStarters(){
        ArrayList<LineupsPlayerData> starters = new ArrayList<>();
        for (int i = 0; i < 11; i++){
            starters.add(homeTeam.get(i));
        }
        return starters;
    }

    /**
     * Same as the home starters, applied to the sorted away list.
     */
    public ArrayList<LineupsPlayerData> getAwayTeamStarters(){
        ArrayList<LineupsPlayerData> starters = new ArrayList<>();
        for (int i = 0; i < 11; i++){
            starters.add(awayTeam.get(i));
        }
        return starters;
    }
}
