/*
 * Pair of a category id and a tournament id whose identity is the tournament id alone.
 */
package com.ralnetia.android.data;

public class PinnedLeague {

    int categoryID;
    int tournamentID;

    public PinnedLeague(int categoryID, int tournamentID) {
        this.categoryID = categoryID;
        this.tournamentID = tournamentID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getTournamentID() {
        return tournamentID;
    }

    public void setTournamentID(int tournamentID) {
        this.tournamentID = tournamentID;
    }

    /**
     * hashCode and equals both use only tournamentID, so {3:17} and {5:17} are equal and a HashSet
     * keeps just one of them; categoryID plays no part.
     */
    @Override
    public int hashCode() {
        return tournamentID;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof PinnedLeague && tournamentID == ((PinnedLeague) o).tournamentID);

    }

    @Override
    public String toString() {
        // Gives "{3:17}" for category 3 and tournament 17.
        return "{" + categoryID + ":" + tournamentID + "}";
    }
}
