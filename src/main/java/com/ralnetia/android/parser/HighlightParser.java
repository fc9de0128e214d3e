/*
 * Builds one Highlights entry per element of a JSON array, appends one entry made with the
 * no-argument constructor, and replaces the caller's list with the result. Always returns null.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.Highlights;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class HighlightParser extends AbstractParser {

    public HighlightParser() {
        super();

        // Matches event/<digits>/highlights; the digit run may be empty.
        String regex = "https?://[^/]+/mobile/v[0-9]+/event/[0-9]*/highlights";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "Highlights";
    }

    @Override
    protected Object payloadParser(Object object, Object list, AbstractParser.DATE_FILTER dif) {

        ArrayList<Highlights> events = new ArrayList<>();

        try {
            JSONArray headerJson = (JSONArray) object;
            for (int i = 0; i < headerJson.length(); i++) {
                events.add(new Highlights(headerJson.getJSONObject(i)));
            }

            // Reached only when every element parsed, so after an exception no trailing entry is
            // added.
            events.add(new Highlights());

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("RalneTia", "Highlights error");
            e.printStackTrace();
        }

        ((ArrayList<Highlights>) list).clear();
        ((ArrayList<Highlights>) list).addAll(events);

        return null;
    }

}
