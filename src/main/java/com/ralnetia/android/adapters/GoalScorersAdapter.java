/*
 * Binds a list of goal scorer records to list rows, one row per record, each showing a rank, name,
 * team and goal count. The first row also shows the section title and column headers. Row
 * backgrounds alternate by position, and the last row gets a closing drawable. Tapping a row's
 * inner layout starts PlayerDetailsActivity with the player id read back from a text view in that
 * row, plus the team id and name captured when the row was bound.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.activity.PlayerDetailsActivity;
import com.ralnetia.android.data.GoalScorerData;

import java.util.ArrayList;

public class GoalScorersAdapter extends ArrayAdapter<GoalScorerData> {

    /**
     * Same list handed to the superclass; getView and getCount read it directly.
     */
    ArrayList<GoalScorerData> data;
    Context context;
    LayoutInflater inflater;
    /**
     * Overwritten on every getView call with the current row's team. Only its value at bind time
     * matters, because that value is copied into the row's click listener.
     */
    int teamId;
    String teamName;
    /**
     * Chooses the section background on the first row: card_top_gc when true, card_mid_gc
     * otherwise.
     */
    boolean isDetailsGoalScorers;

    public GoalScorersAdapter(Context context, ArrayList<GoalScorerData> data, boolean goalScorers) {
        super(context, 0, data);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.data = data;
        isDetailsGoalScorers = goalScorers;
    }

    /**
     * Rows are not selectable as list items; taps are caught instead by the listener that getView
     * sets on each row's inner layout.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // Inflates a fresh row when there is nothing to recycle or the recycled view carries no
        // holder, so the cast when reading the tag below always gets a ViewHolder.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.top_scorers_row, null);
            ViewHolder holder = new ViewHolder();
            holder.scorerRank = (TextView) view.findViewById(R.id.scorer_rank);
            holder.scorerName = (TextView) view.findViewById(R.id.scorer_name);
            holder.scorerTeam = (TextView) view.findViewById(R.id.scorer_team);
            holder.scorerGoals = (TextView) view.findViewById(R.id.scorer_goals);
            holder.scorerRankHeader = (TextView) view.findViewById(R.id.scorer_rank_header);
            holder.scorerNameHeader = (TextView) view.findViewById(R.id.scorer_name_header);
            holder.scorerTeamHeader = (TextView) view.findViewById(R.id.scorer_team_header);
            holder.scorerGoalsHeader = (TextView) view.findViewById(R.id.scorer_goals_header);
            holder.getScorerSection = (TextView) view.findViewById(R.id.top_scorers_section);
            holder.tvPlayerId = (TextView) view.findViewById(R.id.tvPlayerId);
            holder.scorerRowLL = (LinearLayout) view.findViewById(R.id.llGoalScorerRow);
            holder.scorerHeaderLL = (LinearLayout) view.findViewById(R.id.llGoalScorerHeader);
            holder.scorerSectionLL = (LinearLayout) view.findViewById(R.id.llScorersSection);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        view.setClickable(false);
        final GoalScorerData goalScorerData = data.get(position);

        // Background example with three records: position 0 gets card_mid, 1 gets card_mid_gray_f,
        // and 2, being last and even, gets card_bot. Odd positions use the gray variants.
        if (position + 1 == (data.size())) {
            if (position % 2 == 0) {
                holder.scorerRowLL.setBackgroundResource(R.drawable.card_bot);
            } else {
                holder.scorerRowLL.setBackgroundResource(R.drawable.card_bot_gray_f);
            }
        } else {
            if (position % 2 == 0) {
                holder.scorerRowLL.setBackgroundResource(R.drawable.card_mid);
            } else {
                holder.scorerRowLL.setBackgroundResource(R.drawable.card_mid_gray_f);
            }
        }

        // Rank 3 shows as "3.". The goal count and player id are concatenated with a string so
        // that setText receives text rather than an int, which TextView would treat as a resource
        // id.
        holder.scorerRank.setText(goalScorerData.getRank() + ".");
        holder.scorerName.setText(goalScorerData.getPlayerName());
        holder.scorerTeam.setText(goalScorerData.getTeamName());
        holder.scorerGoals.setText("" + goalScorerData.getGoals());
        // The player id written here is what PlayerClickListener reads back when the row is
        // tapped.
        holder.tvPlayerId.setText(goalScorerData.getPlayerId() + "");
        teamId = goalScorerData.getTeamId();
        teamName = goalScorerData.getTeamName();

        // Only the first row carries the section title and column headers. Every other row must
        // hide them explicitly, because a recycled view may still have them visible.
        if (position == 0) {
            holder.scorerRankHeader.setText("#");
            holder.scorerNameHeader.setText(context.getResources().getString(R.string.player));
            holder.scorerTeamHeader.setText(context.getResources().getString(R.string.scorers_team));
            holder.scorerGoalsHeader.setText(context.getResources().getString(R.string.goals));
            holder.getScorerSection.setText(context.getResources().getString(R.string.top_scorers));

            if(isDetailsGoalScorers)
                holder.scorerSectionLL.setBackgroundResource(R.drawable.card_top_gc);
            else
                holder.scorerSectionLL.setBackgroundResource(R.drawable.card_mid_gc);
            holder.scorerHeaderLL.setBackgroundResource(R.drawable.card_mid_gc);

            holder.scorerHeaderLL.setVisibility(View.VISIBLE);
            holder.scorerSectionLL.setVisibility(View.VISIBLE);
        } else {
            holder.scorerSectionLL.setVisibility(View.GONE);
            holder.scorerHeaderLL.setVisibility(View.GONE);
        }

        holder.scorerRowLL.setVisibility(View.VISIBLE);

        // A new listener is attached on every bind, so a recycled row never keeps a previous
        // record's team.
        holder.scorerRowLL.setOnClickListener(new PlayerClickListener(teamId, teamName));

        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    private static class ViewHolder {
        TextView scorerRank;
        TextView scorerName;
        TextView scorerTeam;
        TextView scorerGoals;
        TextView getScorerSection;
        TextView scorerRankHeader;
        TextView scorerNameHeader;
        TextView scorerTeamHeader;
        TextView scorerGoalsHeader;
        TextView tvPlayerId;
        LinearLayout scorerRowLL;
        LinearLayout scorerHeaderLL;
        LinearLayout scorerSectionLL;
    }

    /**
     * Holds the team of one row. The player id is not stored here but taken from the tapped view
     * at click time.
     */
    public class PlayerClickListener implements View.OnClickListener {

        int teamId;
        String teamName;

        public PlayerClickListener(int teamId, String teamName) {
            this.teamId = teamId;
            this.teamName = teamName;

        }

        @Override
        public void onClick(View v) {
            // Looks up the id view under the clicked view, here the row layout, and passes its
            // text as a CharSequence extra rather than a number.
            TextView playerIdTv = (TextView) v.findViewById(R.id.tvPlayerId);
            Intent intent = new Intent(context, PlayerDetailsActivity.class);
            intent.putExtra(PlayerDetailsActivity.PLAYER_ID, playerIdTv.getText());
            intent.putExtra(PlayerDetailsActivity.TEAM_ID, teamId);
            intent.putExtra(PlayerDetailsActivity.TEAM_NAME, teamName);
            context.startActivity(intent);
        }

    }
}
