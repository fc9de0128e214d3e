/*
 * Mutable holder filled through setters after the no-arg constructor. The four id lists start
 * empty rather than null. Their getters and setters pass the live list, so adding to getTeamIds()
 * changes the profile itself, and a list given to a setter stays shared with the caller.
 */
package com.ralnetia.android.data;

import java.util.ArrayList;

/**
 * The user's profile as the server sends it, with the ids it keeps in sync across devices.
 */
public class ProfileData {

    private String id;
    private int points;
    /**
     * False on a new object until setAds is called; hasAds reads it.
     */
    private boolean ads;
    private String shareLink;
    private long timestamp;
    private int friendCount;
    /**
     * Each list starts empty, but a setter given null leaves null in its place.
     */
    private ArrayList<String> sync = new ArrayList<String>();
    private ArrayList<Integer> eventsIds = new ArrayList<Integer>();
    private ArrayList<Integer> teamIds = new ArrayList<Integer>();
    private ArrayList<Integer> pinnedLeagues = new ArrayList<Integer>();

    public ProfileData() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean hasAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public ArrayList<String> getSync() {
        return sync;
    }

    public void setSync(ArrayList<String> sync) {
        this.sync = sync;
    }

    public ArrayList<Integer> getEventsIds() {
        return eventsIds;
    }

    public void setEventsIds(ArrayList<Integer> eventsIds) {
        this.eventsIds = eventsIds;
    }

    public ArrayList<Integer> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(ArrayList<Integer> teamIds) {
        this.teamIds = teamIds;
    }

    public ArrayList<Integer> getPinnedLeagues() {
        return pinnedLeagues;
    }

    public void setPinnedLeagues(ArrayList<Integer> pinnedLeagues) {
        this.pinnedLeagues = pinnedLeagues;
    }
}
