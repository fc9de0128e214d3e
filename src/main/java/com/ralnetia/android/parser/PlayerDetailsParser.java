/*
 * Copies the flat fields of a player/<id>/details response into one PlayerDetails object.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.PlayerDetails;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PlayerDetailsParser extends AbstractParser {

    public PlayerDetailsParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "player/\\d+/details");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object payload, Object object, DATE_FILTER date) {

        // A payload that is not a JSONObject throws ClassCastException to the caller.
        JSONObject playerDetailsJSON = (JSONObject) payload;

        // Every read uses an opt method, so a missing key never throws: numbers such as weight,
        // height or shirtNumber default to 0, and strings to the library's default value.
        int id = playerDetailsJSON.optInt("id");
        String name = playerDetailsJSON.optString("name");
        String position = playerDetailsJSON.optString("position");
        int weight = playerDetailsJSON.optInt("weight");
        int height = playerDetailsJSON.optInt("height");
        int shirtNumber = playerDetailsJSON.optInt("shirtNumber");
        // The date of birth is kept as the raw string from the response; no date parsing happens
        // here.
        String dateOfBirth = playerDetailsJSON.optString("dateOfBirth");
        String preferredFoot = playerDetailsJSON.optString("preferredFoot");
        String nationality = playerDetailsJSON.optString("nationality");
        String flag = playerDetailsJSON.optString("flag");

        PlayerDetails playerDetails = new PlayerDetails(id, name, position, weight, height, shirtNumber, dateOfBirth, preferredFoot, nationality, flag);

        return playerDetails;
    }

    @Override
    public String toString() {
        return "PlayerDetailsParser";
    }
}
