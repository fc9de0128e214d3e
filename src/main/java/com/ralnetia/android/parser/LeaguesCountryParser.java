/*
 * Refills a caller-owned list of LeaguesCountries from a JSON array of id, name and flag objects,
 * clearing it first; it is not an AbstractParser.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.LeaguesCountries;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaguesCountryParser {

	public Object parse(Object obj,Object list,Object tag){
		ArrayList<LeaguesCountries> listOfCountries = (ArrayList<LeaguesCountries>) list;
		listOfCountries.clear();
		JSONArray array = (JSONArray) obj;

		JSONObject item;
		for(int i = 0,size = array.length();i < size; i++){
			// optJSONObject gives null for an element that is not an object, and the next line
			// then throws NullPointerException.
			item =array.optJSONObject(i);
			listOfCountries.add(new LeaguesCountries(
					item.optInt("id"),
					item.optString("name"),
					item.optString("flag")
			));
		}

		return "country parser";
	}
	@Override
	public String toString() {
		return "LeaguesCountryParser";
	}

}
