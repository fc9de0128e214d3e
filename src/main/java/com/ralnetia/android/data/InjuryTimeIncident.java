/*
 * Added-time event: stores the number of extra minutes and the event time, and reports no goal, no
 * sub-line, side 1 and the key "injury_time".
 */
package com.ralnetia.android.data;

import android.content.Context;

import com.ralnetia.android.R;

public class InjuryTimeIncident extends AbstractIncidentData {

    public InjuryTimeIncident(int length, int time) {
        this.length = length;
        this.time = time;
    }

    /**
     * Extra minutes announced; set only by the constructor.
     */
    private int length;


    @Override
    public String getGoal() {
        return "";
    }

    @Override
    public int getHomeOrAwayTeam() {
        return 1;
    }

    @Override
    public String getMainIncident(Context context) {
        // Formats the localized injury_time string with length as its argument.
        return context.getResources().getString(R.string.injury_time, length);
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
        return "injury_time";
    }

}
