/*
 * Feeds each element of a JSON array of sport payloads to parseSport with the caller's list and
 * the given filter. Always returns null. Exceptions are sent to Crashlytics and logged without a
 * stack trace.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFavoritesParser extends AbstractParser {

    public EventsFavoritesParser() {
        super();

        // Matches sport/<slug>/categories, where the slug may have one dash-separated part.
        String regex = "https?://[^/]+/mobile/v[0-9]+/sport/\\w+(-\\w+)?/categories";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "EventsFavoritesParser";
    }

    @Override
    protected Object payloadParser(Object headerJson, Object list, AbstractParser.DATE_FILTER dif) {

        try {
            JSONArray sportsJSONArray = (JSONArray) headerJson;
            int sportsCount = sportsJSONArray.length();
            for (int z = 0; z < sportsCount; z++) {
                // getJSONObject throws on an element that is not an object, which stops the loop
                // at that element.
                JSONObject sportJSONObject = sportsJSONArray.getJSONObject(z);

                parseSport(sportJSONObject, (ArrayList<Object>) list, dif);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("RalneTia", "EventsFavoritesParser.payloadParser error");
        }

        return null;
    }

}
