/*
 * Parses a match score JSON object into fixed fields plus two period maps keyed "period1",
 * "period2" and so on. Fields default to -1 for values the payload lacks. The getters turn -1 into
 * "" for display or 0 for arithmetic, and getPeriodString and getTieBreakString join up to five
 * periods as comma-separated text.
 */
package com.ralnetia.android.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Score implements Serializable {

    /**
     * -1 marks a value missing from the payload.
     */
    private int current = -1, extra1 = -1, extra2 = -1, overtime = -1, penalties = -1, aggregated = -1, normalTime = -1;
    private String point = "";
    /**
     * Both maps stay null with the no-argument constructor or a null payload, so the period
     * getters need setPeriod and setTieBreak first.
     */
    private HashMap<String, Integer> period;
    private HashMap<String, Integer> tieBreak;

    public Score() {

    }

    public Score(JSONObject payload, JSONObject sportPeriodsJSON) {

        // Calculating number of periods
        int size = 0;
        // Counts the keys containing "period" in sportPeriodsJSON, or else in payload; in payload
        // the tie-break keys match too, so period1, period2 and period1TieBreak give size 3.
        if (sportPeriodsJSON != null) {
            for (Iterator<String> iter = sportPeriodsJSON.keys(); iter.hasNext(); ) {
                String key = iter.next();
                if (key.contains("period"))
                    size++;
            }
        } else if (payload != null) {
            for (Iterator<String> iter = payload.keys(); iter.hasNext(); ) {
                String key = iter.next();
                if (key.contains("period"))
                    size++;
            }
        }

        if (payload != null) {
            period = new HashMap<>();
            tieBreak = new HashMap<>();
            // Fills period1 through periodN, using -1 for gaps so that every index up to size has
            // an entry; tie-break values use the same "periodN" keys in their own map.
            for (int i = 1; i <= size; i++) {
                if (payload.has("period" + i)) {
                    period.put("period" + i, payload.optInt("period" + i));
                } else {
                    period.put("period" + i, -1);
                }
                if (payload.has("period" + i + "TieBreak")) {
                    tieBreak.put("period" + i, payload.optInt("period" + i + "TieBreak"));
                } else {
                    tieBreak.put("period" + i, -1);
                }
            }
            if (payload.has("current"))
                current = payload.optInt("current");

            if (payload.has("extra1"))
                extra1 = payload.optInt("extra1");

            if (payload.has("extra2"))
                extra2 = payload.optInt("extra2");

            if (payload.has("overtime")) {
                overtime = payload.optInt("overtime");
                // Overtime is added as the next period, so with period1 and period2 present it
                // becomes period3.
                period.put("period" + (period.size() + 1), overtime);
            }

            if (payload.has("penalties")) {
                penalties = payload.optInt("penalties");
                // Penalties come after that: period4 when overtime was added, otherwise period3.
                period.put("period" + (period.size() + 1), penalties);
            }

            if (payload.has("aggregated"))
                aggregated = payload.optInt("aggregated");

            if (payload.has("normaltime"))
                normalTime = payload.optInt("normaltime");

            if (payload.has("point"))
                point = payload.optString("point");
        }
    }

    public int getCurrent() {
        return current;
    }

    /**
     * -1 becomes "", and 2 becomes "2".
     */
    public String getCurrentToScreen() {
        return getCurrent() == -1 ? "" : getCurrent() + "";
    }

    /**
     * A missing key or -1 gives ""; otherwise the number as text.
     */
    public String getPeriodToString(String period) {

        return getPeriod().containsKey(period) ? (getPeriod().get(period) == -1 ? "" : getPeriod().get(period) + "") : "";
    }

    /**
     * Same lookup as above, but returns 0 for a missing key or -1.
     */
    public int getPeriodToInteger(String period) {

        return getPeriod().containsKey(period) ? (getPeriod().get(period) == -1 ? 0 : getPeriod().get(period)) : 0;
    }

    /**
     * Tie-break counterpart: 0 for a missing key or -1.
     */
    public int getTieBreakToInteger(String period) {
        return getTieBreak().containsKey(period) ? (getTieBreak().get(period) == -1 ? 0 : getTieBreak().get(period)) : 0;

    }

    /**
     * Tie-break text: "" for a missing key or -1.
     */
    public String getTieBreakToString(String period) {

        return getTieBreak().containsKey(period) ? (getTieBreak().get(period) == -1 ? "" : getTieBreak().get(period) + "") : "";
    }

    /**
     * Same rule as getPeriodToString: "" for a missing key or -1.
     */
    public String getCurrentPeriodToScreen(String period) {

        return getPeriod().containsKey(period) ? (getPeriod().get(period) == -1 ? "" : getPeriod().get(period) + "") : "";

    }

    public int getExtra1() {
        return extra1;
    }

    public int getExtra2() {
        return extra2;
    }

    public int getOvertime() {
        return overtime;
    }

    public int getPenalties() {
        return penalties;
    }

    public int getAggregated() {
        return aggregated;
    }

    public int getNormalTime() {
        return normalTime;
    }

    public String getPoint() {
        return point;
    }

    public HashMap<String, Integer> getPeriod() {
        return period;
    }

    public HashMap<String, Integer> getTieBreak() {
        return tieBreak;
    }

    public String getPeriodString() {

        return getPToString(getPeriod());

    }

    public String getTieBreakString() {
        return getPToString(getTieBreak());
    }

    /**
     * Joins period1 through period5 in order with commas, then drops the final comma, so
     * {period1=6, period2=4, period3=-1} gives "6,4,-1". Entries of -1 are kept, and keys past
     * period5, such as penalties stored as period6, are left out.
     */
    private String getPToString(HashMap<String, Integer> map) {
        String results = "";

        for (int i = 1; i <= 5; i++) {
            if (map.containsKey("period" + i) && !map.get("period" + i).equals("")) {
                results = results + (map.get("period" + i)) + ",";
            }
        }

        if (results.length() > 0)
            results = results.substring(0, results.length() - 1);

        return results;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setExtra1(int extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(int extra2) {
        this.extra2 = extra2;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public void setPenalties(int penalties) {
        this.penalties = penalties;
    }

    public void setAggregated(int aggregated) {
        this.aggregated = aggregated;
    }

    public void setNormalTime(int normalTime) {
        this.normalTime = normalTime;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setPeriod(HashMap<String, Integer> period) {
        this.period = period;
    }

    public void setTieBreak(HashMap<String, Integer> tieBreak) {
        this.tieBreak = tieBreak;
    }
}
