/*
 * Serializable team holding an id, a name and an optional list of sub-teams.
 */
package com.ralnetia.android.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Team implements Serializable {

    private int id;
    private String name;
    /**
     * May be null; hasSubTeams checks for that.
     */
    private ArrayList<SubTeam> SubTeams;

    public Team(int id, String name, ArrayList<SubTeam> SubTeams) {
        this.id = id;
        this.name = name;
        this.SubTeams = SubTeams;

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

    public ArrayList<SubTeam> getSubTeams() {
        return SubTeams;
    }

    /**
     * True only when the list exists and holds exactly two entries; a null list, or one with zero,
     * one or three sub-teams, gives false.
     */
    public boolean hasSubTeams() {
        if (getSubTeams() != null && getSubTeams().size() == 2) {
            return true;
        } else {
            return false;
        }
    }

    public void setSubTeams(ArrayList<SubTeam> SubTeams) {
        this.SubTeams = SubTeams;
    }
}
