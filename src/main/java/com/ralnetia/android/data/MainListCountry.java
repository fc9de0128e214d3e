/*
 * Country row for the main list: identity (id, name, flag), match counters, tournament ids and two
 * mutable flags. Every field has a setter, so a row is updated in place rather than rebuilt.
 */
package com.ralnetia.android.data;

import java.util.ArrayList;

public class MainListCountry {

    private int id;
    private String name;
    private String flag;
    /**
     * downloading and expand are plain flags that both start false.
     */
    private boolean downloading;
    private boolean expand;
    private int liveGames;
    private int totalGames;
    private int videoCount;
    private ArrayList<Integer> tournamentIds;

    /**
     * Full constructor, used when the counters and tournament ids are known.
     */
    public MainListCountry(int id, String name, String flag, int liveGames, int totalGames, int videoCount, ArrayList<Integer> tournamentIds) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.liveGames = liveGames;
        this.totalGames = totalGames;
        this.videoCount = videoCount;
        this.tournamentIds = tournamentIds;
        expand = false;
        downloading = false;
    }

    /**
     * Short constructor that leaves liveGames, totalGames and videoCount at 0, expand false and
     * tournamentIds null, so getTournamentIds can return null for such rows.
     */
    public MainListCountry(int id, String name, String flag) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        downloading = false;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getLiveGames() {
        return liveGames;
    }

    public void setLiveGames(int liveGames) {
        this.liveGames = liveGames;
    }

    public int getTotalGames() {
        return totalGames;
    }

    public void setTotalGames(int totalGames) {
        this.totalGames = totalGames;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up here.
     */
    public ArrayList<Integer> getTournamentIds() {
        return tournamentIds;
    }

    public void setTournamentIds(ArrayList<Integer> tournamentIds) {
        this.tournamentIds = tournamentIds;
    }
}
