/*
 * Holds a player's id and name, fixed at construction. It is Serializable so it can be saved along
 * with the objects that hold it.
 */
package com.ralnetia.android.data;

import java.io.Serializable;

/**
 * One player of a doubles team.
 */
public class SubTeam implements Serializable {

    private int id;
    private String name;

    public SubTeam(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
