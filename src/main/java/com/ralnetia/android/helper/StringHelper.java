/*
 * Static string helpers for display and resource lookup. They split names on hyphens, underscores
 * or spaces and recase each word, turn sport and notification keys into localized resource
 * strings, parse integers without throwing, and strip accents to build folder-style names.
 * Failures in resource lookup and integer parsing are logged to Crashlytics and become an empty
 * string or null.
 */
package com.ralnetia.android.helper;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.R;

import java.text.Normalizer;
import java.util.Locale;

public class StringHelper {

    /**
     * Example: "ice-hockey" becomes "Ice Hockey". A null input gives an empty string.
     */
    public static String prettyStringOnScreen(String toShow) {
        String toPrint = "";

        if (toShow != null) {
            String[] helper = toShow.replace("-", " ").replace("_", " ").split(" ");
            for (int i = 0; i < helper.length; i++) {
                // Each piece must be non-empty. A leading separator or two separators in a row
                // produce an empty piece, and subSequence(0, 1) then throws
                // StringIndexOutOfBoundsException.
                toPrint += (helper[i].subSequence(0, 1).toString().toUpperCase(Locale.US)) + helper[i].substring(1).toLowerCase(Locale.US) + " ";
            }
        }

        return toPrint.trim();
    }

    public static String getSportStringFromResource(String sportName, Context context) {
        String returnString = "";

        try {
            // Example: "Ice-Hockey" looks up the string resource named ice_hockey. If none exists,
            // getIdentifier returns 0 and getString throws; the exception is logged and the empty
            // string is returned.
            sportName = sportName.replace("-", "_").toLowerCase(Locale.US);
            returnString = context.getString(context.getResources().getIdentifier(sportName, "string", "com.ralnetia.android"));
        } catch (Exception e) {
            Crashlytics.setString("getSportStringFromResource", sportName);
            Crashlytics.logException(e);
        }

        return returnString;
    }

    public static Integer parseInt(String str) {
        Integer rez = null;
        try {
            // Returns null instead of throwing for non-numeric or null input; the failure is
            // logged.
            rez = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        return rez;
    }

    // First letter of each word is capitalized, and everything else is set to lowercase
    public static String capitalizeString(String string) {
        String capitalizedString = "";

        // Splits on hyphens or spaces and rejoins with hyphens, so "new york" becomes "New-York".
        // As above, every word must be non-empty.
        String[] word = string.split("(-)|( )");
        for (String i : word) {
            capitalizedString += i.substring(0, 1).toUpperCase() + i.substring(1, i.length()).toLowerCase(Locale.US) + "-";
        }

        return capitalizedString.substring(0, capitalizedString.length() - 1);
    }

    public static String setForSystemFolders(String stringToSet) {
        String modifyString = "";

        // Lowercases, strips accents, removes dots and the digit 1, then joins the words with
        // underscores. For example, "Real Madrid 1" becomes "real madrid ", which splits into two
        // words and returns "real_madrid".
        stringToSet = removeSpecialCharachters(stringToSet.toLowerCase(Locale.US)).replace(".", "").replace("1", "");

        String[] word = stringToSet.split("(-)|( )");
        for (String i : word) {
            modifyString += i.substring(0, i.length()) + "_";
        }

        return modifyString.substring(0, modifyString.length() - 1).trim();
    }

    public static String removeSpecialCharachters(String string) {
        // NFD splits accented letters into a base letter plus a combining mark, and the regex
        // drops every non-ASCII character, so "é" becomes "e". Characters with no ASCII base are
        // removed entirely.
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public static String getNotificationName(String name, String league, Context context){
        // Maps a notification type key to its localized label, and the score and period keys also
        // depend on the sport. Unknown keys come back unchanged, as do period_score and
        // period_start for sports not listed.
        if(name.equals("start")){
            name = context.getResources().getString(R.string.start);
        }
        else if(name.equals("halftime")){
            name = context.getResources().getString(R.string.halftime);
        }
        else if(name.equals("current_score")){
            // Futsal and ice-hockey share football's score label, while tennis and volleyball use
            // the set label.
            if(league.equals("football") || league.equals("ice-hockey") || league.equals("futsal")){
                name = context.getResources().getString(R.string.score_football);
            }
            else if(league.equals("tennis") || league.equals("volleyball")){
                name = context.getResources().getString(R.string.score_set);
            }
            else {
                name = context.getResources().getString(R.string.score);
            }
        }
        else if(name.equals("redcard")){
            name = context.getResources().getString(R.string.card);
        }
        else if(name.equals("finish")){
            name = context.getResources().getString(R.string.finish);
        }
        else if(name.equals("highlights")){
            name = context.getResources().getString(R.string.highlights);
        }
        else if(name.equals("ot_start")){
            name = context.getResources().getString(R.string.ot_start);
        }
        else if(name.equals("pen_start")){
            name = context.getResources().getString(R.string.pen_start);
        }
        else if(name.equals("period_score")){
            if(league.equals("tennis")){
                name = context.getResources().getString(R.string.period_score_tennis);
            }
            else if(league.equals("basketball") || league.equals("waterpolo")){
                name = context.getResources().getString(R.string.period_score_quarter);
            }
        }
        else if(name.equals("lineups")){
            name = context.getResources().getString(R.string.lineups);
        }
        else if(name.equals("prestart")){
            name = context.getResources().getString(R.string.prestart);
        }
        else if(name.equals("period_start")){
            if(league.equals("ice-hockey")){
                name = context.getResources().getString(R.string.period_start);
            }
            else if (league.equals("american-football") || league.equals("aussie-rules") || league.equals("waterpolo"))
                name = context.getResources().getString(R.string.period_start_quarter);
        }

        return name;
    }
}
