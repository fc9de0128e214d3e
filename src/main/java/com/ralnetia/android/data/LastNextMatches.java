/*
 * Holds an id plus two lists, each created as an empty SofaArrayList but exposed as Object, so
 * callers cast them before using any list methods.
 */
package com.ralnetia.android.data;

import com.ralnetia.android.helper.SofaArrayList;

public class LastNextMatches {

    private int ID;
    private Object lastMatches = new SofaArrayList();
    private Object nextMatches = new SofaArrayList();

    public Object getLastMatches() {
        return lastMatches;
    }

    public Object getNextMatches() {
        return nextMatches;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

}
