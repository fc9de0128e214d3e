/*
 * Serves both the app/register and app/feedback endpoints, returning the response's id field as a
 * String.
 */
package com.ralnetia.android.parser;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistrationParser extends AbstractParser {




	public RegistrationParser() {
		Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "app/(register|feedback)");
		setPattern(urlPattern);
	}


	@Override
	protected Object payloadParser(Object obj, Object list, DATE_FILTER date) {
		JSONObject object = (JSONObject) obj;
		// A missing id yields optString's default rather than null.
		String sofaID = object.optString("id");


		return sofaID;
	}
}
