/*
 * Turns an auth/v1/login response into a UserData built from its fullName and token fields; absent
 * fields do not throw, because optString is used.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.UserData;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class SofaLoginParser extends AbstractParser {

    public SofaLoginParser() {
        // The result has the same shape as SofaSignUpParser's; the two parsers differ only in the
        // endpoint they match.
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "auth/v1/login");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object payload, Object list, DATE_FILTER date) {
        JSONObject object = (JSONObject) payload;
        UserData userData = new UserData(object.optString("fullName"),
                object.optString("token")
                );
        return userData;
    }

    @Override
    public String toString() { return "SofaLoginParser"; }
}
