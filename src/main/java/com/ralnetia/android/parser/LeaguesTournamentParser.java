/*
 * Refills a caller-owned list of Tournament entries from a JSON array of id, name and uniqueId
 * objects, clearing the list first.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.Tournament;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaguesTournamentParser {

	public Object parse(Object obj, Object list, Object tag) {
		ArrayList<Tournament> listOfTournments = (ArrayList<Tournament>) list;
		listOfTournments.clear();
		JSONArray array = (JSONArray) obj;
		JSONObject item;

		for (int i = 0, size = array.length(); i < size; i++) {
			item = array.optJSONObject(i);
			listOfTournments.add(new Tournament(
					item.optInt("id"),
					item.optString("name"),
					item.optInt("uniqueId")
			));
		}
		// The tag argument is handed back unchanged; the real output is the list.
		return tag;
	}

	@Override
	public String toString() {
		return "LeaguesTournamentParser";
	}

}
