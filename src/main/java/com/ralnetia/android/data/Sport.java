/*
 * Mutable, serializable sport record with its tournaments. Besides the setters, it has a filtering
 * copy constructor that builds a sport holding a chosen subset of another sport's tournaments.
 */
package com.ralnetia.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sport with its tournaments. name is the sport's slug; row tells how scores are laid out
 * (1 a half-time row, 2 a period table).
 */
public class Sport implements Serializable {

    private int id;
    private String name;
    private int row;
    private ArrayList<Tournament> tournamentsList = new ArrayList<Tournament>();

    public Sport() {
    }

    /**
     * A copy of source that keeps only its tournaments with the given ids, in the order of the ids.
     */
    public Sport(Sport source, ArrayList<Integer> tournamentIds) {
        this.id = source.id;
        this.name = source.name;
        this.row = source.row;
        // The outer loop over the ids gives the result the ids' order. A missing id adds nothing,
        // and a repeated id adds the tournament again. Example: ids [7, 3] over tournaments 3, 5,
        // 7 give 7, 3.
        for (Integer tournamentId : tournamentIds) {
            for (Tournament tournament : source.tournamentsList) {
                // Comparing with the Integer unboxes it, so a null id in the list throws
                // NullPointerException.
                if (tournament.getTournamentId() == tournamentId) {
                    // The Tournament objects are shared with source, not copied, so changes such
                    // as setPinned show in both. Each still points back at its original Sport.
                    tournamentsList.add(tournament);
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public ArrayList<Tournament> getTournamentsList() {
        return tournamentsList;
    }

    public void setTournamentsList(ArrayList<Tournament> tournamentsList) {
        this.tournamentsList = tournamentsList;
    }
}
