/*
 * Period separator in the incident list: it shows only its text, belongs to neither side, and has
 * no goal, no sub-line and an empty incident key.
 */
package com.ralnetia.android.data;

import android.content.Context;

public class PeriodsIncident extends AbstractIncidentData {

    private String text;

    public PeriodsIncident(String text) {
        this.text = text;
    }

    @Override
    public String getGoal() {
        return "";
    }

    @Override
    public int getHomeOrAwayTeam() {
        // Returns 0, whereas the other incident kinds return a stored side or 1.
        return 0;
    }

    @Override
    public String getMainIncident(Context context) {
        return text;
    }

    @Override
    public String getSubIncident(Context context) {
        return null;
    }

    @Override
    public boolean hasSubIncident() {
        return false;
    }

    @Override
    public boolean hasGoal() {
        return false;
    }

    @Override
    public String getIncidentName() {
        return "";
    }

}
