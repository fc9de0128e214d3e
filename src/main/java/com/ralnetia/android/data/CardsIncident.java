/*
 * A card incident: it stores the card type, minute, player name and team and maps them onto the
 * AbstractIncidentData contract. It reports no goal and no sub text.
 */
package com.ralnetia.android.data;

import android.content.Context;

public class CardsIncident extends AbstractIncidentData {

    private String typeCard;
    private String playerName;
    private int playerTeam;

    public CardsIncident(String typeCard, int time, String playerName, int playerTeam) {
        this.typeCard = typeCard;
        this.playerName = playerName;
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
    public String getIncidentName() {
        // "Red" maps to red_card, "Yellow" to yellow_card, and any other type to yellow_card_2. A
        // null typeCard throws NullPointerException.
        return typeCard.equals("Red") ? "red_card" : typeCard.equals("Yellow") ? "yellow_card" : "yellow_card_2";
    }

    @Override
    public String getMainIncident(Context context) {
        return playerName;
    }

    @Override
    public String getSubIncident(Context context) {
        // Returns null, which matches hasSubIncident returning false.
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
}
