/*
 * Reads an event's three vote counts into an EventDetails.Vote and returns it directly.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.EventDetails;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class VoteParser extends AbstractParser {

    @Override
    public String toString() {
        return "VoteParser";
    }

    public VoteParser() {
        // Unlike the other parsers here, this pattern requires a single-digit version, so
        // /mobile/v10/ does not match.
        setPattern(Pattern.compile("https?://[^/]+/mobile/v[0-9]/event/\\d+/vote"));
    }

    @Override
    protected Object payloadParser(Object payload, Object list, DATE_FILTER type) {
        JSONObject payloadObject = (JSONObject) payload;
        // A missing count becomes 0.
        int vote1 = payloadObject.optInt("vote1");
        int voteX = payloadObject.optInt("voteX");
        int vote2 = payloadObject.optInt("vote2");
        EventDetails.Vote vote = new EventDetails.Vote(vote1, voteX, vote2);
        return vote;
    }

}
