/*
 * Record of one lineup player: the constructor sets every field once and the getters only read
 * them; hasPosition tells whether the numeric position holds a real value.
 */
package com.ralnetia.android.data;

public class LineupsPlayerData {

    private int lineupId;
    private int position;
    private int playerId;
    private String playerName;
    private int shirtNumber;
    private boolean substitute;
    private String positionName;

    public LineupsPlayerData(int lineupId, int position, int playerId, String playerName, int shirtNumber, boolean substitute, String positionName) {
        this.lineupId = lineupId;
        this.position = position;
        this.playerId = playerId;
        this.playerName = playerName;
        this.shirtNumber = shirtNumber;
        this.substitute = substitute;
        this.positionName = positionName;
    }

    public int getLineupId() {
        return lineupId;
    }

    public int getPosition() {
        return position;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getShirtNumber() {
        return shirtNumber;
    }

    public boolean isSubstitute() {
        return substitute;
    }

    public String getPositionName() {
        return positionName;
    }

    /**
     * Both -1 and 0 count as no position, so only other values, such as 3, return true.
     */
    public boolean hasPosition() {
        return position != -1 && position != 0;
    }
}
