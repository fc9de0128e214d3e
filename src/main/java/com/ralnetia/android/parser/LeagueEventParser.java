/*
 * Parses a tournament season's events response by handing it, with the date filter, to parseSport,
 * which writes into the list the caller passes in.
 */
package com.ralnetia.android.parser;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LeagueEventParser extends AbstractParser {


	public LeagueEventParser() {
		Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "tournament/\\d+/season/\\d+/events");
		setPattern(urlPattern);
	}

	@Override
	protected Object payloadParser(Object obj, Object eventList, DATE_FILTER date) {
		JSONObject data = (JSONObject) obj;
		ArrayList list  = (ArrayList) eventList;
		parseSport(data,list,date);

		// Always null: callers read the results from the list they supplied.
		return null;
	}


	@Override
	public String toString() {
		return "LeagueEventParser";
	}
}
