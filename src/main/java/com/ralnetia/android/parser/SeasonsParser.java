/*
 * Refills a caller-owned list of SeasonData from a tournament/<id>/seasons array, keeping only the
 * seasons that suit the requested DATE_FILTER.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.SeasonData;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonsParser extends AbstractParser {


	public SeasonsParser() {
		Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "tournament/\\d+/seasons");
		setPattern(urlPattern);
	}

	@Override
	protected Object payloadParser(Object obj, Object seasonList, DATE_FILTER date) {
		ArrayList<SeasonData> list = (ArrayList<SeasonData>) seasonList;
		// Cleared first, so repeated calls replace the list's contents rather than append to them.
		list.clear();

		JSONArray array = (JSONArray) obj;
		JSONObject item;
		for (int i = 0, size = array.length(); i < size; i++) {

			item = array.optJSONObject(i);

			boolean hasScorers = item.optBoolean("hasGoalScorers");
			boolean hasStandings = item.optBoolean("hasStandings");
			boolean hasEvents = item.optBoolean("hasEvents");

			// USE_DATE_FILTER keeps seasons with goal scorers, _1 those with standings, _2 those
			// with events, and any other value keeps every season. For example, a season with
			// hasStandings true and hasEvents false is kept for _1 and dropped for _2. Missing
			// flags read as false, and a null date throws NullPointerException here.
			if (date.equals(DATE_FILTER.USE_DATE_FILTER)) {
				if (hasScorers) {
					list.add(new SeasonData(
							item.optInt("id"),
							item.optString("name"),
							item.optString("year"),
							item.optString("slug")
					));
				}
			} else if (date.equals(DATE_FILTER.USE_DATE_FILTER_1)) {
				if (hasStandings) {
					list.add(new SeasonData(
							item.optInt("id"),
							item.optString("name"),
							item.optString("year"),
							item.optString("slug")
					));
				}
			} else if(date.equals(DATE_FILTER.USE_DATE_FILTER_2)) {
				if (hasEvents) {
					list.add(new SeasonData(
							item.optInt("id"),
							item.optString("name"),
							item.optString("year"),
							item.optString("slug")
					));
				}

			} else{
				list.add(new SeasonData(
						item.optInt("id"),
						item.optString("name"),
						item.optString("year"),
						item.optString("slug")
				));
			}
		}
		// A fixed marker string; the real output is the list.
		return "seasons parser";
	}

	@Override
	public String toString() {
		return "SeasonsParser";
	}

}
