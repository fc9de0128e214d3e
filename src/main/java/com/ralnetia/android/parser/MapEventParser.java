/*
 * Reads the newId field from a map/event/<id> response and returns it as an Integer.
 */
package com.ralnetia.android.parser;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class MapEventParser extends AbstractParser {

    public MapEventParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "map/event/" + "[0-9]*");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object payload, Object object, DATE_FILTER date) {
        int id = -1;
        JSONObject data = (JSONObject) payload;
        // optInt returns 0 when newId is absent, so the -1 above never reaches the caller.
        id = data.optInt("newId");
        return id;
    }//end payloadParser

    @Override
    public String toString() {
        return "MapEventParser";
    }

}
