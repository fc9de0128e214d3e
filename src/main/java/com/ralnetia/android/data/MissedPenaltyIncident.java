/*
 * Missed-penalty event: stores the side, minute and taker, shows the taker's name or a localized
 * fallback, and reports no goal and no sub-line under the key "missed_penalty".
 */
package com.ralnetia.android.data;

import android.content.Context;

import com.ralnetia.android.R;

public class MissedPenaltyIncident extends AbstractIncidentData {

    private boolean missed;
    private int scoringTeam;
    private String playerName;

    public MissedPenaltyIncident(boolean missed, int scoringTeam, int time, String playerName) {
        this.missed = missed;
        this.scoringTeam = scoringTeam;
        this.time = time;
        this.playerName = playerName;
    }

    @Override
    public String getGoal() {

        return "";

    }

    @Override
    public int getHomeOrAwayTeam() {

        return scoringTeam;
    }

    @Override
    public String getMainIncident(Context context) {

        // An empty name falls back to the missed_penalty string; a null name would throw in
        // equals.
        return !playerName.equals("") ? playerName : context.getResources().getString(R.string.missed_penalty);
    }

    @Override
    public String getSubIncident(Context context) {

        // Returns "" here, while hasSubIncident reports false.
        return "";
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
        return "missed_penalty";
    }
}
