/*
 * Wraps an event statistics response, from URLs of the form /mobile/v<n>/event/<id>/statistics, in
 * a StatisticsData object.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.StatisticsData;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class StatisticsParser extends AbstractParser {

    @Override
    public String toString() {
        return "StatisticsParser";
    }

    public StatisticsParser() {
        setPattern(Pattern.compile("https?://[^/]+/mobile/v[0-9]+/event/\\d+/statistics"));
    }

    @Override
    protected Object payloadParser(Object payload, Object list, DATE_FILTER type) {
        StatisticsData statisticsData = null;
        try {
            JSONObject payloadObject = (JSONObject) payload;
            statisticsData = new StatisticsData(payloadObject);
        } catch (Exception e) {
            // A payload that is not a JSONObject, or a StatisticsData constructor that throws, is
            // logged here, and the method returns null.
            Crashlytics.logException(e);
            Log.d("RalneTia", "StatisticsParser error");
            e.printStackTrace();
        }
        return statisticsData;
    }

}
