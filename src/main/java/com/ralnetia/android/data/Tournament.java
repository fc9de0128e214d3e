/*
 * Mutable tournament record with its category, season, flag, pin state and events, plus a back
 * reference to its Sport. The two constructors fill different parts: one links only the sport, the
 * other only the ids and name, and setters fill the rest. Serializing a tournament also writes the
 * whole Sport it points to, and that sport's tournaments in turn.
 */
package com.ralnetia.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tournament of a sport with the events listed under it. Saved in Bundles, so its sport and
 * events must be serializable too.
 */
public class Tournament implements Serializable {

    /**
     * When the Sport also lists this tournament, the two refer to each other. Java serialization
     * handles such cycles by writing each object once.
     */
    private Sport sport;
    private int categoryId;
    private String categoryName;
    private int tournamentId;
    private String tournamentName;
    private int tournamentUniqueId;
    private int seasonId;
    /**
     * Asset name of the category's flag.
     */
    private String flag;
    /**
     * Starts empty. setEventsList replaces it with the caller's list, which stays shared.
     */
    private ArrayList<Event> eventsList = new ArrayList<Event>();
    private boolean pinned;

    public Tournament(Sport sport) {
        this.sport = sport;
    }

    /**
     * sport stays null with this constructor, so getSport returns null until setSport is called.
     */
    public Tournament(int tournamentId, String tournamentName, int tournamentUniqueId) {
        this.tournamentId = tournamentId;
        this.tournamentName = tournamentName;
        this.tournamentUniqueId = tournamentUniqueId;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(int tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public int getTournamentUniqueId() {
        return tournamentUniqueId;
    }

    public void setTournamentUniqueId(int tournamentUniqueId) {
        this.tournamentUniqueId = tournamentUniqueId;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public ArrayList<Event> getEventsList() {
        return eventsList;
    }

    public void setEventsList(ArrayList<Event> eventsList) {
        this.eventsList = eventsList;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public String toString() {
        // Category "A" and tournament "B" give "A - B". A field that is not yet set prints as
        // null.
        return categoryName + " - " + tournamentName;
    }
}
