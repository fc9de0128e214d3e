/*
 * Turns a JSON object keyed by date strings into CalendarHelperDate entries, one per key, each
 * with its array of ids. The caller's list is cleared first, and null is always returned. On any
 * exception the error goes to Crashlytics, and the list keeps whatever entries were added before
 * the failure.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.CalendarHelperDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatesParser extends AbstractParser {

    public DatesParser() {
        super();

        // Matches list/eventdates/ followed by a segment of word characters, '|' or '-', then a
        // four-digit and two-digit number pair, then an optional, optionally negative number.
        String regex = "https?://[^/]+/mobile/v[0-9]+/list/eventdates/[\\w|-]*/[\\d]{4}-[\\d]{2}/-?[\\d]*";
        setPattern(Pattern.compile(regex));
    }

    @Override
    public String toString() {
        return "DatesParser";
    }

    @Override
    protected Object payloadParser(Object headerJson, Object list, AbstractParser.DATE_FILTER dif) {

        try {
            JSONObject datesJSON = (JSONObject) headerJson;

            ((ArrayList<CalendarHelperDate>) list).clear();

            ArrayList<Integer> ids;

            Iterator<String> iterator = datesJSON.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ids = new ArrayList<>();
                JSONArray jsonArray = datesJSON.optJSONArray(key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optInt yields 0 for entries that are not numbers.
                    ids.add(jsonArray.optInt(i));
                }
                ((ArrayList<CalendarHelperDate>) list).add(new CalendarHelperDate(key, ids));
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("RalneTia", "DateParser error");
            e.printStackTrace();
        }

        return null;
    }

}
