/*
 * Renders a match's lineup as a flat list of LineupIncident entries, where section entries draw a
 * team header card and all other entries draw a player row. Callers supply rows through
 * notifyDataSetChanged(ArrayList), which copies them into the adapter's own list, and getCount and
 * getView read that list rather than the ArrayAdapter's storage. For every entry, getView finds
 * the team by comparing the entry's team name with the event's home and away team names. Player
 * rows get a PlayerClickListener carrying that team's id and name, and a click opens
 * PlayerDetailsActivity with the player id read back from the row's tvPlayerId view.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.PlayerDetailsActivity;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.LineupIncident;
import com.ralnetia.android.helper.StringHelper;

import java.util.ArrayList;

public class LineupsAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LineupIncident> data;
    private Event event;
    /**
     * Color resolved once in the constructor; it is the background of player rows at even
     * positions and the text color of both labels in section headers.
     */
    private int lineupPlayer;
    /**
     * Background of player rows at odd positions; the choice depends only on list position, not on
     * the player's role.
     */
    private int lineupGoalkeeper;
    /**
     * teamId and teamName are overwritten on every getView call and handed to the listener of the
     * row being bound, so their values only matter during that call.
     */
    int teamId;
    String teamName;
    /**
     * Drawable id found by name; getIdentifier returns 0 when no drawable of that name exists in
     * the package.
     */
    private int res;


    public LineupsAdapter(Context context, Event event) {
        // Resource 0 is passed because getView inflates its own layout, and the ArrayAdapter's
        // internal list stays empty.
        super(context, 0);
        this.context = context;
        this.event = event;
        lineupPlayer = context.getResources().getColor(R.color.k_ff);
        lineupGoalkeeper = context.getResources().getColor(R.color.k_f0);
        // The name is whatever StringHelper.setForSystemFolders returns for the sport name, with
        // "_white" appended. The event, its tournament and its sport must be non-null here.
        res = context.getResources().getIdentifier(StringHelper.setForSystemFolders(event.getTournament().getSport().getName()) + "_white", "drawable", "com.ralnetia.android");
    }

    /**
     * The first call copies dataParam into a new list; later calls clear and refill the existing
     * list, so it keeps its identity. A null dataParam throws in either branch. The no-argument
     * notifyDataSetChanged then asks the list view to redraw.
     */
    public void notifyDataSetChanged(ArrayList<LineupIncident> dataParam) {
        if (data != null) {
            data.clear();
            data.addAll(dataParam);
        } else {
            data = new ArrayList<LineupIncident>(dataParam);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first notifyDataSetChanged(ArrayList) call this falls back to the
        // ArrayAdapter count, which is zero because the constructor gave it no items.
        return data != null ? data.size() : super.getCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a list item; taps on players are handled by the listener on the
        // inner data layout.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineupIncident lineup;
        ViewHolder vh;

        if (convertView == null) {
            // Creates the inflater on the first inflation and reuses it after that.
            getInflater();
            convertView = inflater.inflate(R.layout.lineups_row_layout, parent, false);

            vh = new ViewHolder();
            vh.playerId = (TextView) convertView.findViewById(R.id.tvPlayerId);
            vh.playerName = (TextView) convertView.findViewById(R.id.lineups_player_name);
            vh.playerNumber = (TextView) convertView.findViewById(R.id.lineups_shirt_number);
            vh.playerPosition = (TextView) convertView.findViewById(R.id.lineups_position_name);
            vh.teamName = (TextView) convertView.findViewById(R.id.team_name);
            vh.sportName = (TextView) convertView.findViewById(R.id.sports_name);
            vh.teamHeader = (LinearLayout) convertView.findViewById(R.id.team_header_rr);
            vh.sectionDescription = (LinearLayout) convertView.findViewById(R.id.section_description);
            vh.divider = (ImageView) convertView.findViewById(R.id.vertical_divider);
            // The divider and the right-hand layout are hidden only when the view is created, and
            // no later code shows them, so recycled views keep them hidden.
            vh.divider.setVisibility(View.GONE);
            vh.checkBoxLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            vh.checkBoxLayout.setVisibility(View.GONE);
            vh.sectionLayoutLL = (LinearLayout) convertView.findViewById(R.id.section_layout);
            vh.lineupsDataRL = (LinearLayout) convertView.findViewById(R.id.lineups_data_id);
            vh.logo = (NetworkImageView) convertView.findViewById(R.id.team_logo);

            convertView.setTag(vh);
        }

        lineup = data.get(position);
        vh = (ViewHolder) convertView.getTag();
        convertView.setBackgroundColor(context.getResources().getColor(R.color.list_background));
        // Clears any listener left from a player row this view showed before, so a section row
        // reused from a player row is not clickable.
        vh.lineupsDataRL.setOnClickListener(null);
        //set team id
        if (event.getHomeTeam().getName().equals(lineup.getTeamName())) {
            teamId = event.getHomeTeam().getId();
            teamName = event.getHomeTeam().getName();
        } else if (event.getAwayTeam().getName().equals(lineup.getTeamName())) {
            teamId = event.getAwayTeam().getId();
            teamName = event.getAwayTeam().getName();
        } else {
            teamId = 0;
            teamName = "";
        }
        if (lineup.isSection()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The first entry sits flush at the top; later sections get an 8-pixel top margin,
            // because setMargins takes pixels.
            if (position != 0) {
                params.setMargins(0, 8, 0, 0); //top
                vh.sectionLayoutLL.setLayoutParams(params);
            } else {
                params.setMargins(0, 0, 0, 0);
                vh.sectionLayoutLL.setLayoutParams(params);
            }
            vh.sectionLayoutLL.setVisibility(View.VISIBLE);
            vh.lineupsDataRL.setVisibility(View.GONE);
            vh.teamName.setText(lineup.getTeamName());
            vh.sportName.setText(context.getString(R.string.lineups));
            vh.teamName.setTextColor(lineupPlayer);
            vh.sportName.setTextColor(lineupPlayer);

            // Any team name that is not the home name, including one matching neither team, gets
            // the away logo and the away card backgrounds.
            if(event.getHomeTeam().getName().equals(lineup.getTeamName())){
                vh.logo.setImageUrl(event.getHomeLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
                vh.teamHeader.setBackgroundResource(R.drawable.card_top_gc);
                vh.sectionDescription.setBackgroundResource(R.drawable.card_mid_gc);
            }else{
                vh.logo.setImageUrl(event.getAwayLogoURL(), ApplicationSingleton.INSTANCE.getImageLoader(context));
                vh.teamHeader.setBackgroundResource(R.drawable.card_top_bc);
                vh.sectionDescription.setBackgroundResource(R.drawable.card_mid_bc);
            }
        } else {
            // Parity uses the absolute list position, which counts section entries too, so the
            // alternating pattern can shift after each header.
            if (position % 2 == 0) {
                vh.lineupsDataRL.setBackgroundColor(lineupPlayer);
            } else {
                vh.lineupsDataRL.setBackgroundColor(lineupGoalkeeper);
            }

            vh.sectionLayoutLL.setVisibility(View.GONE);
            vh.lineupsDataRL.setVisibility(View.VISIBLE);
            vh.playerName.setText(lineup.getName());
            // Appends a period to the shirt number, so 10 is shown as "10.".
            vh.playerNumber.setText(lineup.getShirtNumber() + ".");
            vh.playerPosition.setText(mapDataOnString(lineup.getRole()));
            // The id is stored in the row so that PlayerClickListener can read it back when the
            // row is clicked.
            vh.playerId.setText(lineup.getPlayerID());
            vh.lineupsDataRL.setOnClickListener(new PlayerClickListener(teamId, teamName));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView playerName;
        TextView playerPosition;
        TextView playerNumber;
        TextView playerId;
        TextView teamName;
        TextView sportName;
        LinearLayout teamHeader;
        LinearLayout sectionDescription;
        ImageView divider;
        LinearLayout checkBoxLayout;
        LinearLayout sectionLayoutLL;
        LinearLayout lineupsDataRL;
        NetworkImageView logo;
    }

    private void getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }


    /**
     * Compares the lower-cased role with four fixed names and returns the matching localized
     * string; any other value is returned as given. For example, "GoalKeeper" becomes the
     * goalkeeper string and "Winger" stays "Winger". A null role throws.
     */
    private String mapDataOnString(String position) {

        String role;
        role = position;

        if (position.toLowerCase().equals("goalkeeper"))
            role = context.getResources().getString(R.string.goalkeeper);
        else if (position.toLowerCase().equals("defender"))
            role = context.getResources().getString(R.string.defender);
        else if (position.toLowerCase().equals("midfielder"))
            role = context.getResources().getString(R.string.midfielder);
        else if (position.toLowerCase().equals("forward"))
            role = context.getResources().getString(R.string.forward);

        return role;
    }

    /**
     * Click listener for a player row. Opens the player details screen.
     */
    public class PlayerClickListener implements
            View.OnClickListener {
        /**
         * These are copied at construction because the adapter's own teamId and teamName change
         * with every row that is bound.
         */
        int teamId;
        String teamName;

        public PlayerClickListener(int teamId, String teamName) {
            this.teamId = teamId;
            this.teamName = teamName;
        }

        @Override
        public void onClick(View view) {

            // Searches the clicked layout and its children for tvPlayerId, whose text getView set
            // to the player id.
            TextView tv = (TextView) view.findViewById(R.id.tvPlayerId);

            Intent openPlayerDetails = new Intent(context,PlayerDetailsActivity.class);
            openPlayerDetails.putExtra(PlayerDetailsActivity.PLAYER_ID, tv.getText());
            openPlayerDetails.putExtra(PlayerDetailsActivity.TEAM_ID, teamId);
            openPlayerDetails.putExtra(PlayerDetailsActivity.TEAM_NAME, teamName);

            context.startActivity(openPlayerDetails);
        }
    }
}
