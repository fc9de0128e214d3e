/*
 * Turns a standings response, a JSON array of tables, into one flat list of StandingsRow items.
 * Each table adds a title row, a row built with no arguments, one row per team and, if the table
 * has promotions, a footer row describing them. A running counter follows the list index so that
 * each team row can record where its table's footer sits. The caller's list is replaced only after
 * the whole payload parses, and the method always returns null.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.StandingsRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandingsParser extends AbstractParser {

    @Override
    public String toString() {
        return "StandingsParser";
    }

    public StandingsParser() {
        setPattern(Pattern.compile("https?://[^/]+/mobile/v[0-9]+/tournament/\\d+/season/\\d+/standings"));
    }

    @Override
    protected Object payloadParser(Object payload, Object list, DATE_FILTER type) {
        try {
            ArrayList<StandingsRow> standings = new ArrayList<>();
            JSONArray payloadObject = (JSONArray) payload;
            int tableSizeCounter = 0;
            for (int i = 0; i < payloadObject.length(); i++) {
                JSONObject tableObject = payloadObject.optJSONObject(i);
                String tableName = tableObject.optString("name");
                String sportSlug = tableObject.optJSONObject("sport").optString("slug");
                JSONArray tableRows = tableObject.optJSONArray("tableRows");
                JSONObject tableHeaderKeysObject = tableObject.optJSONObject("totalTableKeys");
                JSONArray orderTableKeys = tableObject.optJSONArray("tableKeysOrder");
                String updatedAt = tableObject.optString("updatedAt");
                // At the start of each table, tableSizeCounter equals the list index of the next
                // row. Example: a first table with 3 teams and promotions puts its title at 0, the
                // no-argument row at 1, teams at 2 to 4 and the footer at 5, which leaves the
                // counter at 6.
                int sectionIndex = tableSizeCounter;
                standings.add(new StandingsRow(tableName, updatedAt));
                tableSizeCounter++;
                standings.add(new StandingsRow());
                tableSizeCounter++;
                JSONObject promotions = tableObject.optJSONObject("promotions");
                for (int j = 0; j < tableRows.length(); j++) {
                    // Counter skips ahead to the index of this table's promotions footer
                    if (j == 0) {
                        tableSizeCounter = tableSizeCounter + tableRows.length();
                    }
                    JSONObject item = tableRows.optJSONObject(j);
                    String promotioName;
                    int promotioId;
                    if (item.optJSONObject("promotion") != null) {
                        promotioName = item.optJSONObject("promotion").optString("name");
                        promotioId = item.optJSONObject("promotion").optInt("id");
                    } else {
                        promotioName = "";
                        promotioId = -1;
                    }
                    int id = item.optJSONObject("team").optInt("id");
                    String teamName = item.optJSONObject("team").optString("name");
                    String position = item.optString("position");
                    boolean live = item.optBoolean("isLive");
                    JSONObject totalFields = item.optJSONObject("totalFields");
                    // The first three keys are fixed and are filled from the team data; the loop
                    // below starts at k = 3, so only the ordered table keys are read from
                    // totalFields.
                    ArrayList<String> hashKeys = new ArrayList<>();
                    hashKeys.add("id");
                    hashKeys.add("position");
                    hashKeys.add("teamName");
                    ArrayList<String> tableHeaderKeys = new ArrayList<>();
                    for (int k = 0; k < orderTableKeys.length(); k++) {
                        String key = orderTableKeys.optString(k);
                        hashKeys.add(key);
                        // tableHeaderKeys holds the display label for each ordered key, in the
                        // same order as the keys after the first three.
                        tableHeaderKeys.add(tableHeaderKeysObject.optString(key));
                    }
                    HashMap<String, String> table = new HashMap<>();
                    table.put("id", String.valueOf(id));
                    table.put("position", position);
                    table.put("teamName", teamName);
                    for (int k = 3; k < hashKeys.size(); k++) {
                        String key = hashKeys.get(k);
                        table.put(key, totalFields.optString(key));
                    }
                    StandingsRow newRow = new StandingsRow(tableName, sportSlug, table, hashKeys, tableHeaderKeys, promotioName, promotioId, live);
                    if (promotions != null) {
                        // This is set only when a footer will follow, because only then does the
                        // counter point at that footer's index.
                        newRow.setRespectiveFooterPosition(tableSizeCounter);
                    }
                    if (live) {
                        // A live team marks its table's title row as live.
                        standings.get(sectionIndex).setLive(live);
                    }
                    standings.add(newRow);
                }
                if (promotions != null) {
                    HashMap<Integer, String> promotionDescription = new HashMap<>();
                    Iterator<String> promIds = promotions.keys();
                    while (promIds.hasNext()) {
                        String promId = promIds.next();
                        // Maps each promotion id to its name; a repeated id keeps the last name
                        // read.
                        promotionDescription.put(promotions.optJSONObject(promId).optInt("id"),
                                promotions.optJSONObject(promId).optString("name"));
                    }
                    standings.add(new StandingsRow(promotionDescription));
                    tableSizeCounter++;
                }
            }
            ((ArrayList) list).clear();
            ((ArrayList) list).addAll(standings);
        } catch (Exception e) {
            // This is reached when a table or team lacks sport, tableRows or team, since those
            // lookups return null. The caller's list is left unchanged because it is only modified
            // after the loop.
            Crashlytics.logException(e);
            Log.d("RalneTia", "StandingsParser.payloadParser error");
            e.printStackTrace();
        }
        return null;
    }
}
