/*
 * Incident for a player change: the incoming player is the main line and the outgoing player the
 * sub-line, each prefixed with a localized label, and it never carries a goal.
 */
package com.ralnetia.android.data;

import android.content.Context;

import com.ralnetia.android.R;

public class SubstitutionIncident extends AbstractIncidentData {

	private String playerIn, playerOut;

	private int playerTeam;

	/**
	 * time is the incident field inherited from AbstractIncidentData.
	 */
	public SubstitutionIncident(String playerIn, String playerOut,
			int playerTeam, int time) {
		this.playerIn = playerIn;
		this.playerOut = playerOut;
		this.playerTeam = playerTeam;
		this.time = time;
	}

	@Override
	public String getGoal() {
		return "";
	}

	@Override
	public int getHomeOrAwayTeam() {
		return playerTeam;
	}

	@Override
	public String getMainIncident(Context context) {
		return context.getResources().getString(R.string.in) + ": " + playerIn;
	}

    @Override
    public String getSubIncident(Context context) {
        return context.getResources().getString(R.string.out) + ": " + playerOut;
    }

    @Override
	public boolean hasSubIncident() {
		return true;
	}

	@Override
	public boolean hasGoal() {
		return false;
	}

	@Override
	public String getIncidentName() {
		// Returns "substitution_in" whichever side playerTeam denotes.
		return "substitution_in";
	}

}
