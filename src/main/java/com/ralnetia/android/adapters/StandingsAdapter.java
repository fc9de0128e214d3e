/*
 * Renders a standings table from a flat list of StandingsRow entries of four kinds: main headers
 * (table title and live badge), column headers, team rows and footers. Each row view inflates one
 * layout that holds all four parts, and getView shows the part for the entry and hides the other
 * three. A column header takes its labels from the entry right after it. A team row checks the
 * entry after it to choose a middle or bottom card background, and looks up its promotion id in
 * its footer's maps to pick a rank marker and a toast text. homeID and awayID are passed to
 * StandingsRow.teamStatus to highlight two teams; the four-argument constructor sets both to -1.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.StandingsRow;

import java.util.ArrayList;

public class StandingsAdapter extends ArrayAdapter<StandingsRow> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<StandingsRow> data;
    /**
     * Passed with awayID to StandingsRow.teamStatus for every team row; both are -1 when the
     * four-argument constructor is used.
     */
    private int homeID;
    private int awayID;
    /**
     * When true, every header section gets the top card background; when false, a header at
     * position 0 gets the middle background instead.
     */
    private boolean isDetailsStandings;
    private String sportName;
    private String stageName;
    private boolean addBottomMargin;

    public StandingsAdapter(Context context, ArrayList<StandingsRow> data, String sport, String stage) {
        // Only this constructor also gives the list to ArrayAdapter. getCount and getView read the
        // field, so drawing rows works the same for both constructors.
        super(context, 0, data);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.data = data;
        this.homeID = -1;
        this.awayID = -1;
        this.sportName = sport;
        this.stageName = stage;
        this.addBottomMargin = false;
        this.isDetailsStandings = false;
    }

    public StandingsAdapter(Context context, ArrayList<StandingsRow> data, int homeID, int awayID, String sport, String stage, boolean addBottomMargin, boolean isDetails) {
        super(context, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.data = data;
        this.homeID = homeID;
        this.awayID = awayID;
        this.sportName = sport;
        this.stageName = stage;
        this.addBottomMargin = addBottomMargin;
        this.isDetailsStandings = isDetails;
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list throws here.
        return data.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable; the only interactive element is the rank container's click
        // listener on team rows.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Re-inflates when the recycled view carries no ViewHolder tag, so a view tagged with
        // anything else is never cast.
        if (convertView == null
                || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            // Inflating with a null parent means the root's layout attributes are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.standings_row, null);

            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.standings_rank);
            holder.teamName = (TextView) convertView.findViewById(R.id.standings_team_name);

            holder.headerRank = (TextView) convertView.findViewById(R.id.empty_rank);
            holder.headerTeam = (TextView) convertView.findViewById(R.id.team_rank);

            // Looks up the ids standings1 to standings9 and headerStandings1 to headerStandings9
            // by name to fill the nine slots of each array. A name that does not exist gives
            // getIdentifier a result of 0.
            for (int i = 1; i <= 9; i++) {
                int resInt = context.getResources().getIdentifier("standings" + String.valueOf(i), "id", "com.ralnetia.android");
                int resString = context.getResources().getIdentifier("headerStandings" + String.valueOf(i), "id", "com.ralnetia.android");
                holder.standings[i - 1] = (TextView) convertView.findViewById(resInt);
                holder.headerStandings[i - 1] = (TextView) convertView.findViewById(resString);
            }

            holder.section = (TextView) convertView.findViewById(R.id.section);
            holder.llLiveContainer = (LinearLayout) convertView.findViewById(R.id.llLiveContainer);
            holder.lastUpdate = (TextView) convertView.findViewById(R.id.sectionLastUpdate);

            holder.sectionLL = (LinearLayout) convertView.findViewById(R.id.llStandingsSection);
            holder.rowLL = (LinearLayout) convertView.findViewById(R.id.llStandingsRow);
            holder.headerLL = (LinearLayout) convertView.findViewById(R.id.llStandingsHeader);
            holder.footerLL = (LinearLayout) convertView.findViewById(R.id.llStandingsFooter);

            holder.imgRank = (ImageView) convertView.findViewById(R.id.imgRank);
            holder.rlRankContainer = (RelativeLayout) convertView.findViewById(R.id.rlRankContainer);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        convertView.setClickable(false);

        StandingsRow row = data.get(position);

        //set title and table headers
        if (row.isHeader()) {

            if (!this.isDetailsStandings) {
                switch (position) {
                    case 0:
                        holder.sectionLL.setBackgroundResource(R.drawable.card_mid_gc);
                        break;
                    default:
                        holder.sectionLL.setBackgroundResource(R.drawable.card_top_gc);
                        break;
                }
            } else
                holder.sectionLL.setBackgroundResource(R.drawable.card_top_gc);

            holder.headerLL.setBackgroundResource(R.drawable.card_mid_gc);

            // Main headers show the upper-cased table title and optionally the live badge; column
            // headers show "#", the team label and the key labels.
            if (row.isMain()) {
                holder.section.setText(row.getTableName().toUpperCase());
                if (row.isLive()) {
                    holder.llLiveContainer.setVisibility(View.VISIBLE);
                    holder.lastUpdate.setText(context.getString(R.string.standings_live));
                } else {
                    holder.llLiveContainer.setVisibility(View.GONE);
                }
                holder.footerLL.setVisibility(View.GONE);
                holder.rowLL.setVisibility(View.GONE);
                holder.headerLL.setVisibility(View.GONE);
                holder.sectionLL.setVisibility(View.VISIBLE);
            } else {

                holder.headerRank.setText("#");
                String team_rank = context.getResources().getString(R.string.standings_team_rank);
                holder.headerTeam.setText(team_rank);

                // Labels come from the next entry, so a column header must never be the last
                // entry. That entry's header key count must be at most nine, the size of
                // headerStandings.
                for (int i = 0; i < data.get(position + 1).getHeaderKeysCount(); i++) {
                    holder.headerStandings[i].setText(data.get(position + 1).getKey(i, true));
                    holder.headerStandings[i].setVisibility(View.VISIBLE);
                }
                // Labels a recycled view kept from a header with more keys are hidden.
                for (int i = data.get(position + 1).getHeaderKeysCount(); i < holder.headerStandings.length; i++) {
                    holder.headerStandings[i].setVisibility(View.GONE);
                }

                holder.footerLL.setVisibility(View.GONE);
                holder.rowLL.setVisibility(View.GONE);
                holder.sectionLL.setVisibility(View.GONE);
                holder.headerLL.setVisibility(View.VISIBLE);
            }
        }
        //set footer
        else if (row.isFooter()) {
            holder.footerLL.setBackgroundResource(R.drawable.card_bot_gray_f);
            holder.sectionLL.setVisibility(View.GONE);
            holder.headerLL.setVisibility(View.GONE);
            holder.rowLL.setVisibility(View.GONE);
            holder.footerLL.setVisibility(View.VISIBLE);
        }
        //set rows
        else {

            // A team row closes its card when it is the final entry or the next entry is a header,
            // and then gets a bottom background; otherwise it gets a middle one. A footer does not
            // count as a header here. The home and away teams get their own colors, and other rows
            // alternate by position parity.
            if (position + 1 == data.size() || data.get(position + 1).isHeader()) {
                if (row.teamStatus(homeID, awayID).equals("standings_home")) {
                    holder.rowLL.setBackgroundResource(R.drawable.card_bot_ge);
                } else if (row.teamStatus(homeID, awayID).equals("standings_away")) {
                    holder.rowLL.setBackgroundResource(R.drawable.card_bot_be);
                } else
                    if (position % 2 == 0)
                        holder.rowLL.setBackgroundResource(R.drawable.card_bot);
                    else
                        holder.rowLL.setBackgroundResource(R.drawable.card_bot_gray_f);

            } else {
                if (row.teamStatus(homeID, awayID).equals("standings_home")) {
                    holder.rowLL.setBackgroundResource(R.drawable.card_mid_ge);
                } else if (row.teamStatus(homeID, awayID).equals("standings_away")) {
                    holder.rowLL.setBackgroundResource(R.drawable.card_mid_be);
                } else {
                    if (position % 2 == 0)
                        holder.rowLL.setBackgroundResource(R.drawable.card_mid);
                    else
                        holder.rowLL.setBackgroundResource(R.drawable.card_mid_gray_f);
                }

            }
            // Resets the rank color before a promotion may override it, so recycled views lose an
            // earlier color.
            holder.rank.setTextColor(context.getResources().getColor(R.color.k_00));
            holder.rank.setText(row.getTable().get("position"));
            holder.teamName.setText(row.getTable().get("teamName"));
            // The first three keys are skipped, so key i fills slot i - 3. For example, a row with
            // 8 keys fills slots 0 to 4, and the loop below hides slots 5 to 8. More than 12 keys
            // would exceed the nine slots.
            for (int i = 3; i < row.getKeysCount(); i++) {
                String key = row.getKey(i, false);

                holder.standings[i - 3].setText(row.getTable().get(key));
                holder.standings[i - 3].setVisibility(View.VISIBLE);

                // Only the last column of a live row with points is red; every other cell is set
                // back to the default color so that recycled views lose an old highlight.
                if (row.isLive() && i == row.getKeysCount() - 1 && row.hasPoints()) {   //highlight Points for live matches
                    holder.standings[i - 3].setTextColor(context.getResources().getColor(R.color.sofa_red));
                } else {
                    holder.standings[i - 3].setTextColor(context.getResources().getColor(R.color.k_00));
                }
            }
            // Columns a recycled view kept from a row with more keys are hidden.
            for (int i = Math.max(0, row.getKeysCount() - 3); i < holder.standings.length; i++) {
                holder.standings[i].setVisibility(View.GONE);
            }

            // Starts from the transparent default, and the listener and image are cleared so a
            // recycled view keeps no old promotion marker.
            int res = getResource(0);
            holder.rlRankContainer.setOnClickListener(null);
            holder.imgRank.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_transparent));

            // A promotion id of -1 means none. Otherwise the footer entry at the row's footer
            // position supplies idIndexMap, which maps the id to a selector index, and
            // promotionDescription, which gives the toast text.
            if (row.getPromotionId() != -1) {
                StandingsRow footer = data.get(row.getRespectiveFooterPosition());
                if (!footer.idIndexMap.isEmpty()) {
                    res = getResource(footer.idIndexMap.get(row.getPromotionId()));
                    // Copied into final locals so the anonymous listener can capture them.
                    final String description = footer.promotionDescription.get(row.getPromotionId());
                    final String teamName = row.getTable().get("teamName");

                    //Show colored rank number when there is promotion
                    holder.rank.setTextColor(context.getResources().getColor(R.color.k_ff));

                    holder.rlRankContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reuses the toast instance from ApplicationSingleton and sets its
                            // text to the team name, " - " and the description.
                            Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
                            toast.setText(teamName + " - " + description);
                            toast.show();
                        }
                    });
                }
            }

            holder.imgRank.setImageDrawable(context.getResources().getDrawable(res));
            holder.footerLL.setVisibility(View.GONE);
            holder.sectionLL.setVisibility(View.GONE);
            holder.headerLL.setVisibility(View.GONE);
            holder.rowLL.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Maps indexes 1 to 7 to the matching standings selector drawable; any other value, including
     * 0 and negatives, gives the platform transparent color resource.
     */
    private int getResource(int id) {
        int res = android.R.color.transparent;
        switch (id) {
            case 1:
                res = R.drawable.standings_selector_1;
                break;
            case 2:
                res = R.drawable.standings_selector_2;
                break;
            case 3:
                res = R.drawable.standings_selector_3;
                break;
            case 4:
                res = R.drawable.standings_selector_4;
                break;
            case 5:
                res = R.drawable.standings_selector_5;
                break;
            case 6:
                res = R.drawable.standings_selector_6;
                break;
            case 7:
                res = R.drawable.standings_selector_7;
                break;

        }

        return res;
    }

    /**
     * Maps status ids to one of six drawables in fixed groups: 1 and 5; 2, 6 and 9; 7; 8; 3 and
     * 26; 4, 12 and 27. Any other id gives the transparent color resource.
     */
    private int getResourceId(int status_id){
        int resId = android.R.color.transparent;


        switch(status_id) {
            case 1:
            case 5: resId = R.drawable.g_a; break;
            case 9:
            case 6:
            case 2: resId = R.drawable.g_b; break;
            case 7: resId = R.drawable.r_a; break;
            case 8: resId = R.drawable.r_b; break;
            case 3:
            case 26: resId = R.drawable.b_a; break;
            case 12:
            case 4:
            case 27: resId = R.drawable.b_b; break;
        }

        return resId;
    }

    /**
     * Created once per inflated view and covers all four parts. Each array holds nine column
     * views, matching the nine ids looked up in getView.
     */
    private static class ViewHolder {
        TextView rank;
        TextView teamName;
        TextView section;
        LinearLayout llLiveContainer;
        TextView lastUpdate;
        TextView[] standings = new TextView[9];
        TextView[] headerStandings = new TextView[9];

        TextView headerRank;
        TextView headerTeam;
        LinearLayout sectionLL;
        LinearLayout rowLL;
        LinearLayout headerLL;
        LinearLayout footerLL;
        ImageView imgRank;
        RelativeLayout rlRankContainer;
    }
}
