/*
 * Serializable country entry in a league list: id, name and flag are fixed at construction, while
 * the tournament child list starts empty and the downloading flag starts false.
 */
package com.ralnetia.android.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaguesCountries implements Serializable{

    private int id;
    private String name;
    private String flag;
    /**
     * Mutable flag that stays false until setDownloading changes it.
     */
    private boolean downloading;
    private ArrayList<Tournament> childList;

    public LeaguesCountries(int id, String name, String flag) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.childList = new ArrayList<>();
        downloading = false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Returns the live list, not a copy, so callers add tournaments to it directly.
     */
    public ArrayList<Tournament> getChildList() {
        return childList;
    }
}
