/*
 * Parses one sport payload into the caller's list with parseSport, then returns the category id
 * read through the list's first entry, or 0. The list must be a SofaArrayList for the cast to
 * succeed.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.SofaArrayList;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EventsParser extends AbstractParser {

    public EventsParser() {
        super();

        // Covers live or popular lists for a sport slug, scheduled lists with a number and a
        // four-two-two digit date segment, and team/<id>/events.
        String regex = "https?://[^/]+/mobile/v[0-9]+/(list/(((live|popular)/[\\w]+(-\\w)?)|(scheduled/\\w+(-\\w+){0,1}/\\d+/\\d{4}-\\d{2}-\\d{2}))|(team/\\d+/events))";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "EventsParser";
    }

    @Override
    protected Object payloadParser(Object headerJson, Object list, AbstractParser.DATE_FILTER dif) {

        parseSport((JSONObject) headerJson, (ArrayList<Object>) list, dif);
        int categoryId = 0;
        try {
            // If any step of this chain throws NullPointerException, categoryId stays 0.
            categoryId = ((Tournament) ((SofaArrayList) list).getEvent(0)).getCategoryId();
        } catch (NullPointerException np) {
        }

        return categoryId;
    }



}
