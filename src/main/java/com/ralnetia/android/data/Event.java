/*
 * Abstract match event filled by the cursor and JSON subclasses through the setters. Event then
 * derives display text from the stored state. Date and time strings come from CalculateDate using
 * startTimestamp, and logo URLs come from LeagueHelper by team id. toString and the red card
 * getters depend on statusType, both teams, both scores and redCard having been set first.
 */
package com.ralnetia.android.data;

import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.LeagueHelper;

import java.io.Serializable;

public abstract class Event implements Serializable {

    /**
     * redCard packs both sides' red card counts into one string: the first character is the home
     * count and the rest is the away count.
     */
    private String lastPeriod,statusType, statusDescription, redCard,webUrl;
    private int serve, aggregateWinnerCode, winnerCode, id, currentPeriod;
    private long startTimestamp, gameEnded, lastUpdate;
    private boolean visible, highlights;
    private Type type;
    private Team homeTeam, awayTeam;
    private Score homeScore, awayScore;
    private Tournament tournament;

    public enum Type {
        MY_GAMES, MY_TEAMS, EMPTY
    }

    /**
     * Only the tournament is set here. All other fields keep Java defaults (null, 0, false) until
     * a subclass calls the setters.
     */
    public Event(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public String toString() {
        String returnData = "";
        // statusType must be non-null here. Any status other than notstarted shows current scores,
        // and a score below zero is left blank. For example, home 2 and away -1 give "A 2- B".
        if (!statusType.equals("notstarted")) {
            String homeScoreCurrent = "";
            String awayScoreCurrent = "";
            if (getHomeScore().getCurrent() > -1) {
                homeScoreCurrent = String.valueOf(getHomeScore().getCurrent());
            }
            if (getAwayScore().getCurrent() > -1) {
                awayScoreCurrent = String.valueOf(getAwayScore().getCurrent());
            }
            returnData = homeTeam.getName() + " " + homeScoreCurrent + "-" + awayScoreCurrent + " " + awayTeam.getName();
        } else {
            // Not started: team names only, e.g. "A - B".
            returnData = homeTeam.getName() + " - " + awayTeam.getName();
        }
        return returnData;
    }

    public String getStartDateDots() {
        return CalculateDate.INSTANCE.startDateDots(startTimestamp);
    }

    public String startTimeDetails() {
        return CalculateDate.INSTANCE.startTimeDetails(startTimestamp);
    }

    public String getStartTime() {
        return CalculateDate.INSTANCE.startTime(startTimestamp);
    }

    public String getTime() {
        // Hands the whole event to CalculateDate, so the result depends on the event's fields
        // rather than on startTimestamp alone.
        return CalculateDate.INSTANCE.calculateTime(this);
    }

    public boolean isFutureDayEvent() {
        return CalculateDate.INSTANCE.isFutureDay(startTimestamp);
    }

    public int getCurrentPeriod() {
        return currentPeriod;
    }

    public void setHighlights(boolean highlights) {
        this.highlights = highlights;
    }

    public boolean isHighlights() {
        return highlights;
    }

    public int getId() {
        return id;
    }

    public String getHomeLogoURL() {
        return LeagueHelper.getTeamLogoURL(homeTeam.getId());
    }

    public String getAwayLogoURL() {
        return LeagueHelper.getTeamLogoURL(awayTeam.getId());
    }

    /**
     * Sub-team lists are null for cursor events without sub teams and empty for JSON events
     * without them. index must be valid: a null list throws NullPointerException and an empty one
     * IndexOutOfBoundsException.
     */
    public String getHomeSubTeamLogoURL(int index) {
        return LeagueHelper.getTeamLogoURL(homeTeam.getSubTeams().get(index).getId());
    }

    public String getAwaySubTeamLogoURL(int index) {
        return LeagueHelper.getTeamLogoURL(awayTeam.getSubTeams().get(index).getId());
    }

    public Score getHomeScore() {
        return homeScore;
    }

    public Score getAwayScore() {
        return awayScore;
    }

    public int getServe() {
        return serve;
    }

    /**
     * Reads the first character as the home count, e.g. "12" gives 1, and null gives 0. An empty
     * string throws StringIndexOutOfBoundsException, and a non-digit character throws
     * NumberFormatException.
     */
    public int getHomeTeamRedCard() {
        int returnValue = 0;
        if (redCard != null) {
            returnValue = Integer.parseInt(redCard.substring(0, 1));
        }
        return returnValue;
    }

    /**
     * Everything after the first character is the away count, e.g. "12" gives 2 and "110" gives
     * 10. null gives 0.
     */
    public int getAwayTeamRedCard() {
        int returnValue = 0;
        if (redCard != null) {
            returnValue = Integer.parseInt(redCard.substring(1));
        }

        return returnValue;
    }

    public String getRedCard() {
        return redCard;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public long getGameEnded() {
        return gameEnded;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getWinnerCode() {
        return winnerCode;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServe(int serve) {
        this.serve = serve;
    }

    public void setCurrentPeriod(int currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public void setWinnerCode(int winnerCode) {
        this.winnerCode = winnerCode;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setGameEnded(long gameEnded) {
        this.gameEnded = gameEnded;
    }

    public void setHomeScore(Score homeScore) {
        this.homeScore = homeScore;
    }

    public void setAwayScore(Score awayScore) {
        this.awayScore = awayScore;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setRedCard(String redCard) {
        this.redCard = redCard;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getLastPeriod() {
        return lastPeriod;
    }

    public void setLastPeriod(String lastPeriod) {
        this.lastPeriod = lastPeriod;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setAggregateWinnerCode(int aggregateWinnerCode) {
        this.aggregateWinnerCode = aggregateWinnerCode;
    }

    public int getAggregateWinnerCode() {
        return aggregateWinnerCode;
    }
}
