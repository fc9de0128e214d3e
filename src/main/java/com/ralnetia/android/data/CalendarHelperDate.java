/*
 * Pairs a date string with a list of integers and two flags, show and pinned. Both flags start
 * false and are changed only through their setters.
 */
package com.ralnetia.android.data;

import java.util.ArrayList;

public class CalendarHelperDate {

    private String date;
    /**
     * Stored as the caller's own list object, so later changes the caller makes to it are seen
     * here.
     */
    private ArrayList<Integer> dateList;
    private boolean show, pinned;

    public CalendarHelperDate(String date, ArrayList<Integer> dateList) {
        this.date = date;
        this.dateList = dateList;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Integer> getDateList() {
        return dateList;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

}
