/*
 * Wraps one match-statistics JSON object and reads it in fixed orders: two int arrays for the home
 * and away sides from top-level fields, and a label array from the nested "statisticsItems"
 * object. The static strings are the JSON keys used for those lookups. The no-argument constructor
 * sets the error flag and leaves the JSON null, so the readers need an object built with the JSON
 * constructor.
 */
package com.ralnetia.android.data;

import org.json.JSONObject;

public class StatisticsData {

    /**
     * Length of every returned array; the label array fills only the first 10 slots, so indices 10
     * and 11 stay null.
     */
    public static int NUMBER_OF_STATS = 12;

    public static String HomeBallPossession = "homeBallPossession";
    public static String AwayBallPossession = "awayBallPossession";

    public static String HomeShotsOnGoal = "homeShotsOnGoal";
    public static String AwayShotsOnGoal = "awayShotsOnGoal";

    public static String HomeShotsOffGoal = "homeShotsOffGoal";
    public static String AwayShotsOffGoal = "awayShotsOffGoal";

    public static String HomeFreeKicks = "homeFreeKicks";
    public static String AwayFreeKicks = "awayFreeKicks";

    public static String HomeCornerKicks = "homeCornerKicks";
    public static String AwayCornerKicks = "awayCornerKicks";

    public static String HomeOffsides = "homeOffsides";
    public static String AwayOffsides = "awayOffsides";

    public static String HomeThrowIns = "homeThrowIns";
    public static String AwayThrowIns = "awayThrowIns";

    public static String HomeGoalkeeperSaves = "homeGoalkeeperSaves";
    public static String AwayGoalkeeperSaves = "awayGoalkeeperSaves";

    public static String HomeGoalKicks = "homeGoalKicks";
    public static String AwayGoalKicks = "awayGoalKicks";

    public static String HomeFouls = "homeFouls";
    public static String AwayFouls = "awayFouls";

    public static String HomeYellowCards = "homeYellowCards";
    public static String AwayYellowCards = "awayYellowCards";

    public static String HomeRedCards = "homeRedCards";
    public static String AwayRedCards = "awayRedCards";

    public static String BallPossession = "BallPossession";

    public static String ShotsOnGoal = "ShotsOnGoal";

    public static String ShotsOffGoal = "ShotsOffGoal";

    public static String FreeKicks = "FreeKicks";

    public static String CornerKicks = "CornerKicks";

    public static String Offsides = "Offsides";

    public static String ThrowIns = "ThrowIns";

    public static String GoalkeeperSaves = "GoalkeeperSaves";

    public static String GoalKicks = "GoalKicks";

    public static String Fouls = "Fouls";

    /**
     * Set only by the no-argument constructor.
     */
    private boolean error = false;

    private JSONObject statisticsJSON;

    public StatisticsData(JSONObject obj) {
        statisticsJSON = obj;
    }

    public StatisticsData() {
        error = true;
    }

    /**
     * optInt returns 0 for a missing or non-numeric field, so an absent statistic reads as 0
     * instead of failing.
     */
    private int getInt(String s) {
        return statisticsJSON.optInt(s);
    }

    /**
     * Reads a label from the nested "statisticsItems" object; optString gives "" for a missing
     * key.
     */
    private String getString(String s) {
        return statisticsJSON.optJSONObject("statisticsItems").optString(s);
    }

    /**
     * Order: possession, shots on goal, shots off goal, goalkeeper saves, goal kicks, corners,
     * free kicks, throw-ins, offsides, fouls, yellow cards, red cards. getAwayStatisticsArray uses
     * the same order, so index i compares the two sides.
     */
    public int[] getHomeStatisticsArray() {
        int[] temp = new int[NUMBER_OF_STATS];
        temp[0] = getInt(HomeBallPossession);

        temp[1] = getInt(HomeShotsOnGoal);

        temp[2] = getInt(HomeShotsOffGoal);

        temp[3] = getInt(HomeGoalkeeperSaves);

        temp[4] = getInt(HomeGoalKicks);

        temp[5] = getInt(HomeCornerKicks);

        temp[6] = getInt(HomeFreeKicks);

        temp[7] = getInt(HomeThrowIns);

        temp[8] = getInt(HomeOffsides);

        temp[9] = getInt(HomeFouls);

        temp[10] = getInt(HomeYellowCards);

        temp[11] = getInt(HomeRedCards);

        return temp;
    }

    public int[] getAwayStatisticsArray() {
        int[] temp = new int[NUMBER_OF_STATS];
        temp[0] = getInt(AwayBallPossession);

        temp[1] = getInt(AwayShotsOnGoal);

        temp[2] = getInt(AwayShotsOffGoal);

        temp[3] = getInt(AwayGoalkeeperSaves);

        temp[4] = getInt(AwayGoalKicks);

        temp[5] = getInt(AwayCornerKicks);

        temp[6] = getInt(AwayFreeKicks);

        temp[7] = getInt(AwayThrowIns);

        temp[8] = getInt(AwayOffsides);

        temp[9] = getInt(AwayFouls);

        temp[10] = getInt(AwayYellowCards);

        temp[11] = getInt(AwayRedCards);

        return temp;
    }

    /**
     * Labels in the order possession, shots on goal, shots off goal, free kicks, corners,
     * offsides, throw-ins, saves, goal kicks, fouls.
     */
    public String[] getStatisticsString() {
        String[] temp = new String[NUMBER_OF_STATS];
        temp[0] = getString(BallPossession);
        temp[1] = getString(ShotsOnGoal);
        temp[2] = getString(ShotsOffGoal);
        temp[3] = getString(FreeKicks);
        temp[4] = getString(CornerKicks);
        temp[5] = getString(Offsides);
        temp[6] = getString(ThrowIns);
        temp[7] = getString(GoalkeeperSaves);
        temp[8] = getString(GoalKicks);
        temp[9] = getString(Fouls);
        return temp;
    }

}
