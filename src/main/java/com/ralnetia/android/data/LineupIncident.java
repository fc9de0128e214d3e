/*
 * One row of a lineup list: either a player backed by a JSON object or a section header carrying
 * only a team name. Lineups builds these rows, putting one header before each team and stamping
 * the team name on every player row.
 */
package com.ralnetia.android.data;

import org.json.JSONObject;

public class LineupIncident {

    private JSONObject lineupsJSON;
    private boolean isSection = false;
    private String teamName;

    public LineupIncident(JSONObject lineupsJSON) {
        this.lineupsJSON = lineupsJSON;
    }

    /**
     * Section header with no JSON behind it, so the data getters below must not be called on it.
     */
    public LineupIncident(String teamName) {
        this.lineupsJSON = null;

        this.isSection = true;
        this.teamName = teamName;

    }

    public boolean isSection() {
        return isSection;
    }

    public String getTeamName() {
        return teamName;
    }

    private String getString(String key) {
        return lineupsJSON.optString(key);
    }

    /**
     * Reads key from the nested object. optJSONObject gives null when objectKey is absent; the
     * resulting NullPointerException is swallowed and "" is returned.
     */
    private String getString(String objectKey, String key) {
        String s = "";
        try {

            s = lineupsJSON.optJSONObject(objectKey).optString(key);

        } catch (NullPointerException e) {

        }

        return s;
    }

    /**
     * optInt gives 0 for a missing or non-numeric key, so the result is then "0".
     */
    private String getStringFromInt(String key) {

        return "" + lineupsJSON.optInt(key);
    }

    public String getId() {

        return getStringFromInt("id");
    }

    public String getPlayerID() {

        return getString("player", "id");
    }

    public String getName() {

        return getString("player", "name");
    }

    public String getShirtNumber() {

        return getString("shirtNumber");
    }

    public String getPositionInt() {
        return getStringFromInt("position");
    }

    public boolean isSubstitute() {

        // Gives false when the key is absent.
        return lineupsJSON.optBoolean("substitute");
    }

    public String getRole() {

        return getString("positionName");
    }

    public void setTeamName(String name) {

        this.teamName = name;
    }

}
