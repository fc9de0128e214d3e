/*
 * Turns an auth/v1/register response into a UserData from fullName and token, the same mapping
 * SofaLoginParser applies to login responses.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.UserData;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class SofaSignUpParser extends AbstractParser {

    public SofaSignUpParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "auth/v1/register");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object payload, Object list, DATE_FILTER date) {
        // A payload that is not a JSONObject throws ClassCastException to the caller; absent
        // fields do not throw.
        JSONObject object = (JSONObject) payload;
        UserData userData = new UserData(object.optString("fullName"),
                object.optString("token")
                );
        return userData;
    }

    @Override
    public String toString() {
        return "SofaSignUpParser";
    }

}
