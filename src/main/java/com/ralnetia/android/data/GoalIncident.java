/*
 * Goal event as one kind of AbstractIncidentData: the constructor stores the score, scorer, assist
 * and goal type, and the overrides turn them into display text, a side marker and an incident key.
 * The minute goes into the inherited time field.
 */
package com.ralnetia.android.data;

import android.content.Context;

import com.ralnetia.android.R;

public class GoalIncident extends AbstractIncidentData {

    private String typeGoal;
    private int homeScore;
    private int awayScore;
    private String playerName;
    private int scoringTeam;
    private String playerAssist;

    public GoalIncident(String typeGoal, int homeScore, int awayScore, String playerName, int scoringTeam, String playerAssist, int time) {
        this.typeGoal       = typeGoal;
        this.homeScore      = homeScore;
        this.awayScore      = awayScore;
        this.playerName     = playerName;
        this.scoringTeam    = scoringTeam;
        this.playerAssist   = playerAssist;
        this.time = time;

    }

    @Override
    public String getGoal() {

        // Builds the padded score shown beside the goal, with the home score always first;
        // homeScore 2 and awayScore 1 give " 2 - 1 ".
        return getHomeOrAwayTeam() == 1 ? (" " + homeScore + " - " + awayScore + " ") : (" " + homeScore + " - " + awayScore + " ");
    }

    @Override
    public int getHomeOrAwayTeam() {

        return scoringTeam;
    }

    @Override
    public String getMainIncident(Context context) {

        return playerName;
    }

    @Override
    public String getSubIncident(Context context) {
        // Joins the localized assist label and the assist name with ": ".
        return context.getResources().getString(R.string.assist) + ": " + playerAssist;
    }

    @Override
    public boolean hasSubIncident() {

        // True only for a non-empty assist name; an empty string means there was no assist.
        return !playerAssist.equals("");
    }

    @Override
    public boolean hasGoal() {
        return true;
    }

    @Override
    public String getIncidentName() {

        // Maps the goal type to a key: "owngoal" gives "own_goal", "penalty" gives "penalty", and
        // any other value, including unknown types, gives "regular_goal".
        return typeGoal.equals("owngoal") ? "own_goal" : (typeGoal.equals("penalty") ? "penalty" : "regular_goal");
    }

}
