/*
 * Parses a head-to-head payload into the caller's list with parseSport, passing the date filter
 * through, and returns null.
 */
package com.ralnetia.android.parser;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class H2HParser extends AbstractParser {

    public H2HParser() {
        super();

        // Matches event/<id>/head2head.
        String regex = "https?://[^/]+/mobile/v[0-9]+/event/\\d+/head2head";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "Head2HeadParser";
    }

    @Override
    protected Object payloadParser(Object headerJson, Object list, AbstractParser.DATE_FILTER dif) {

        ((ArrayList<Object>) list).clear();
        parseSport((JSONObject)headerJson, (ArrayList<Object>)list, dif);

        return null;
    }

}
