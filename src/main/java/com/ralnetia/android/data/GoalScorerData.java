/*
 * Holds one scorer's player, team, goal tally and rank, all set by the constructor; there are no
 * setters.
 */
package com.ralnetia.android.data;

/**
 * One row of a tournament's top scorers.
 */
public class GoalScorerData {

    private int playerId;
    private String playerName;
    private int teamId;
    private String teamName;
    private int goals;
    private int matches;
    /**
     * rank is stored as the caller gives it. Nothing here works it out from goals.
     */
    private int rank;

    public GoalScorerData(int playerId, String playerName, int teamId, String teamName, int goals, int matches, int rank) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.teamId = teamId;
        this.teamName = teamName;
        this.goals = goals;
        this.matches = matches;
        this.rank = rank;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getGoals() {
        return goals;
    }

    public int getRank() {
        return rank;
    }
}
