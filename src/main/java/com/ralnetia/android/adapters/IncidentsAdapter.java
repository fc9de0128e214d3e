/*
 * Builds the rows of a match incident list, where each record is a half-time divider (side 0), a
 * home team incident (side 1) or an away team incident (side 2). getView picks a card background
 * from the row's side and its neighbours, then shows the one matching container. populateRow then
 * fills the time, main text, optional goal and sub-incident lines, and an icon. The icon is found
 * by building drawable names from the sport and incident names and trying several fallbacks,
 * ending with the launcher icon. populateRow works through shared instance fields that it
 * reassigns for each row before use.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetia.android.R;
import com.ralnetia.android.data.AbstractIncidentData;
import com.ralnetia.android.helper.StringHelper;

import java.util.ArrayList;
import java.util.Locale;

public class IncidentsAdapter extends ArrayAdapter<AbstractIncidentData> {

    /**
     * Same list handed to the superclass; the background choice reads neighbouring elements from
     * it.
     */
    private ArrayList<AbstractIncidentData> incidentsData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used both normalized, as part of icon resource names, and raw, in exact comparisons with
     * football or ice-hockey.
     */
    private String sportName;
    /**
     * Scratch references that populateRow points at the home or away views of the row being
     * filled. They carry no meaning between calls.
     */
    TextView resMinField;
    TextView mainIncident;
    TextView goalIncident;
    TextView subIncident;
    ImageView incidentIcon;

    public IncidentsAdapter(Context context, ArrayList incidentsData, String sportName) {
        super(context, R.layout.incident_row_layout, incidentsData);
        this.context = context;
        this.incidentsData = incidentsData;
        this.sportName = sportName;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rows cannot be selected as list items; only the incident icon reacts to taps, through its
     * own listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every view passed back for recycling comes from this adapter, so only a null view needs
        // inflating and a holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.incident_row_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.header = (LinearLayout) convertView.findViewById(R.id.incident_header);
            holder.halfTimeTextView = (TextView) convertView.findViewById(R.id.half_time_text_view);

            holder.homeIncidentLayout = convertView.findViewById(R.id.incident_home_team_layout);
            holder.homeIncidentIcon = (ImageView) convertView.findViewById(R.id.incident_home_icon);
            holder.homeResMinField = (TextView) convertView.findViewById(R.id.incident_home_result_minute_field);
            holder.homeTeamPlayer = (TextView) convertView.findViewById(R.id.incident_home_player_name);
            holder.homeGoal = (TextView) convertView.findViewById(R.id.incident_home_goal);
            holder.homeTeamSubstitute = (TextView) convertView.findViewById(R.id.incident_home_player_substitute);

            holder.awayIncidentLayout = convertView.findViewById(R.id.incident_away_team_layout);
            holder.awayIncidentIcon = (ImageView) convertView.findViewById(R.id.incident_away_icon);
            holder.awayResMinField = (TextView) convertView.findViewById(R.id.incident_away_result_minute_field);
            holder.awayTeamPlayer = (TextView) convertView.findViewById(R.id.incident_away_player_name);
            holder.awayGoal = (TextView) convertView.findViewById(R.id.incident_away_goal);
            holder.awayTeamSubstitute = (TextView) convertView.findViewById(R.id.incident_away_player_substitute);
            convertView.setTag(holder);
        }
        AbstractIncidentData data = incidentsData.get(position);

        // Half-time rows get card_mid_x. A team row followed by a half-time row closes its card
        // with card_bot. Otherwise first, last, single and middle positions get top, bottom, whole
        // and middle cards. Example with home, home, half-time, away: positions 0 to 3 get
        // card_top, card_bot, card_mid_x and card_bot.
        if (data.getHomeOrAwayTeam() == 0) {
            convertView.setBackgroundResource(R.drawable.card_mid_x);
        } else {
            if (position != incidentsData.size() - 1) {
                if (incidentsData.get(position + 1).getHomeOrAwayTeam() == 0)
                    convertView.setBackgroundResource(R.drawable.card_bot);
                else if (position == 0 && getCount() > 1)
                    convertView.setBackgroundResource(R.drawable.card_top);
                else if (position == getCount() - 1)
                    convertView.setBackgroundResource(R.drawable.card_bot);
                else if (getCount() == 1) {
                    convertView.setBackgroundResource(R.drawable.card_whole);
                } else
                    convertView.setBackgroundResource(R.drawable.card_mid);
            } else {
                if (getCount() == 1)
                    convertView.setBackgroundResource(R.drawable.card_whole);
                else if (position == 0)
                    convertView.setBackgroundResource(R.drawable.card_top);
                else if (position == getCount() - 1)
                    convertView.setBackgroundResource(R.drawable.card_bot);
                else
                    convertView.setBackgroundResource(R.drawable.card_mid);
            }
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Exactly one of the three containers is made visible for sides 0, 1 and 2, since a
        // recycled view may have shown another side.
        if (data.getHomeOrAwayTeam() == 0) { //half_time row

            holder.header.setVisibility(View.VISIBLE);
            holder.homeIncidentLayout.setVisibility(View.GONE);
            holder.awayIncidentLayout.setVisibility(View.GONE);
        } else if (data.getHomeOrAwayTeam() == 1) {

            holder.header.setVisibility(View.GONE);
            holder.homeIncidentLayout.setVisibility(View.VISIBLE);
            holder.awayIncidentLayout.setVisibility(View.GONE);

        } else if (data.getHomeOrAwayTeam() == 2) {

            holder.header.setVisibility(View.GONE);
            holder.homeIncidentLayout.setVisibility(View.GONE);
            holder.awayIncidentLayout.setVisibility(View.VISIBLE);

        }

        populateRow(holder, data);

        return convertView;
    }

    /**
     * Tries, in order, ico_<sport>_<incident>, ico_<incident>, the same two with a related
     * incident name, then launcher. Example: sport ice-hockey with incident Short Handed Goal
     * tries ico_ice_hockey_short_handed_goal and ico_short_handed_goal, then
     * ico_ice_hockey_regular_goal and ico_regular_goal.
     */
    private void getImage(ImageView image, final String incident) {
        String sport = sportName.toLowerCase(Locale.US);
        sport = sport.replace('-', '_');
        sport = sport.replace(' ', '_');
        final String incidentName = incident.toLowerCase(Locale.US).replace(' ', '_');
        final String resourceName = "ico_";
        String sportAdded = resourceName + sport + "_" + incidentName;
        String noSportName = resourceName + incidentName;

        // getIdentifier returns 0 when no resource of that name and type exists in the package;
        // each following check tests for that.
        int res = context.getResources().getIdentifier(sportAdded, "drawable", "com.ralnetia.android");
        if (res == 0) {
            res = context.getResources().getIdentifier(noSportName, "drawable", "com.ralnetia.android");
        }
        if (res == 0) {
            // fall back to the icon of a related incident
            String helper = incidentName;
            if (helper.equals("extratime_goal")) {
                helper = "regular_goal";
            } else if (helper.equals("extratime_own_goal")) {
                helper = "own_goal";
            } else if (helper.equals("extratime_missed_penalty")) {
                helper = "missed_penalty";
            } else if (helper.equals("penalty_shootout_scored")) {
                // The shootout icon depends on the raw sport name. Any other sport leaves helper
                // unchanged, so the retry below repeats the first two names.
                if (sportName.equals("football"))
                    helper = "football_penalty";
                else if (sportName.equals("ice-hockey"))
                    helper = "ice_hockey_penalty";
            } else if (helper.equals("penalty_shootout_missed")) {
                helper = "missed_penalty";
            } else if (helper.equals("extratime_penalty_scored")) {
                helper = "football_penalty";
            } else if (helper.equals("short_handed_goal") && sportName.equals("ice-hockey")) {
                helper = "regular_goal";
            }

            // Retries with the related name, sport-specific first.
            sportAdded = resourceName + sport + "_" + helper;
            res = context.getResources().getIdentifier(sportAdded, "drawable", "com.ralnetia.android");
            if (res == 0) {
                res = context.getResources().getIdentifier(resourceName + helper, "drawable", "com.ralnetia.android");
            }
        }
        if (res == 0) {
            // Last resort when neither the incident name nor its related name has a drawable.
            res = context.getResources().getIdentifier("launcher", "drawable", "com.ralnetia.android");
        }
        image.setImageDrawable(context.getResources().getDrawable(res));
        // The raw incident name becomes the content description, and tapping the icon shows it in
        // prettified form as a short toast. The listener is replaced on each bind, so a recycled
        // icon shows its current incident.
        image.setContentDescription(incident);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast t = Toast.makeText(context, StringHelper.prettyStringOnScreen(incident), Toast.LENGTH_SHORT);
                t.show();
            }
        });
    }

    private void populateRow(ViewHolder holder, AbstractIncidentData data) {
        // Points the scratch fields at the home or away views. For a half-time row they are
        // nulled, and only the half-time text is set below.
        if (data.getHomeOrAwayTeam() == 1) {
            resMinField = holder.homeResMinField;
            mainIncident = holder.homeTeamPlayer;
            goalIncident = holder.homeGoal;
            incidentIcon = holder.homeIncidentIcon;
            subIncident = holder.homeTeamSubstitute;
        } else if (data.getHomeOrAwayTeam() == 2) {
            resMinField = holder.awayResMinField;
            mainIncident = holder.awayTeamPlayer;
            goalIncident = holder.awayGoal;
            incidentIcon = holder.awayIncidentIcon;
            subIncident = holder.awayTeamSubstitute;
        } else {
            resMinField = null;
            mainIncident = null;
            goalIncident = null;
            incidentIcon = null;
            subIncident = null;
        }
        if (data.getHomeOrAwayTeam()!=0) {
            resMinField.setText(data.getTime(context));
            mainIncident.setText(data.getMainIncident(context));

            // The goal and sub-incident lines are shown only when the record has them and hidden
            // otherwise, so a recycled row does not keep stale text visible.
            if (data.hasGoal()) {
                goalIncident.setVisibility(View.VISIBLE);

                goalIncident.setText(data.getGoal());
            } else {
                goalIncident.setVisibility(View.GONE);
            }
            if (data.hasSubIncident()) {
                subIncident.setVisibility(View.VISIBLE);
                subIncident.setText(data.getSubIncident(context));
            } else {
                subIncident.setVisibility(View.GONE);
            }
            // The icon uses the incident name, not the displayed text, to find its drawable.
            getImage(incidentIcon, data.getIncidentName());
        } else {
            holder.halfTimeTextView.setText(data.getMainIncident(context));
        }
    }

    /**
     * Holds both the home and away views of a row, since one recycled view may serve either side
     * or a half-time divider.
     */
    public static class ViewHolder {
        public LinearLayout header;
        public TextView halfTimeTextView;

        public View homeIncidentLayout;
        public ImageView homeIncidentIcon;
        public TextView homeResMinField;
        public TextView homeTeamPlayer;
        public TextView homeGoal;
        public TextView homeTeamSubstitute;

        public View awayIncidentLayout;
        public ImageView awayIncidentIcon;
        public TextView awayResMinField;
        public TextView awayTeamPlayer;
        public TextView awayGoal;
        public TextView awayTeamSubstitute;
    }
}
