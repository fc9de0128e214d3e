/*
 * myLeagueVisibility returns false only for the sport string "tennis" and throws on a null sport.
 * getTeamLogoURL builds a team's logo URL from its id through URLBuilder.
 */
package com.ralnetia.android.helper;

import android.content.Context;

import com.ralnetia.android.network.URLBuilder;

public class LeagueHelper {

    public static boolean myLeagueVisibility(Context context, String sport) {
        if (sport.equals("tennis")) {
            return false;
        }
        return true;
    }

    public static String getTeamLogoURL(long teamId) {
        return URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.TEAMLOGO, "id", "" + teamId);
    }
}
