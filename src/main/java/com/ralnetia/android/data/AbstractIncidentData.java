/*
 * Base for a match incident: subclasses set the protected time field and supply the incident's
 * name key, its main and optional sub text, its goal text and which side it belongs to. getTime
 * turns the shared minute into a display label.
 */
package com.ralnetia.android.data;

import android.content.Context;

import com.ralnetia.android.R;

public abstract class AbstractIncidentData {

    /**
     * Minute of the incident. The values -1 to -5 are codes, not minutes (see getTime).
     */
    protected int time;

    public abstract String getIncidentName();

    /**
     * -5, -2 and -1 all give the slash string, -4 gives ft and -3 gives ht. Any other value,
     * including other negatives, is shown as a minute, e.g. 45 gives "45'".
     */
    public String getTime(Context context) {
        String text = "";
        switch (time) {
            case -5:
                text = context.getResources().getString(R.string.slash);
                break;
            case -4:
                text = context.getResources().getString(R.string.ft);
                break;
            case -3:
                text = context.getResources().getString(R.string.ht);
                break;
            case -2:
                text = context.getResources().getString(R.string.slash);
                break;
            case -1:
                text = context.getResources().getString(R.string.slash);
                break;
            default:
                text = String.valueOf(time) + "'";
                break;
        }
        return text;
    }

    public abstract String getMainIncident(Context context);

    public abstract String getGoal();

    public abstract boolean hasSubIncident();

    public abstract boolean hasGoal();

    public abstract String getSubIncident(Context context);

    public abstract int getHomeOrAwayTeam();

}
