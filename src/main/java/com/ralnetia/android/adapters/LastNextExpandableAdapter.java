/*
 * Builds an expandable list where each group is a MyTeamData entry and its children come from the
 * SofaArrayList at the same index, with child rows drawn by one SportAdapter per group. Group 0 is
 * drawn as a head-to-head header with only an expand arrow, while every other group shows a team
 * header with a network-loaded logo and a background chosen by matching the home or away ID. Child
 * rows are built by the group's SportAdapter, and groups 1 and 3 also get a win, lose or draw icon
 * for the home or away team. A single observer registered on every SportAdapter passes their
 * change notifications on to this adapter, so list and list2 must stay aligned by index.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.StringHelper;

import java.util.ArrayList;
import java.util.Locale;

public class LastNextExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * The same instance is registered on every child adapter, which lets recreateAdapters detach
     * all of them with one loop.
     */
    private CascadeDataSetObserver observer;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Parallel to list2 by index: group i is list.get(i), and its children come from list2.get(i),
     * so list2 needs at least list.size() entries or setAdapters throws.
     */
    private ArrayList<MyTeamData> list;
    private ArrayList<SofaArrayList> list2;
    private TextView text[];
    private LinearLayout section[];

    private String sport;
    private int homeID, awayID;

    /**
     * Holds one SportAdapter per group index; getChildView reads it by groupPosition.
     */
    private ArrayList<SportAdapter> adaptersList;

    public LastNextExpandableAdapter(Context context, ArrayList<MyTeamData> list, ArrayList<SofaArrayList> list2, int homeID, int awayID, String sport) {
        this.context = context;
        this.list = list;
        this.list2 = list2;
        this.homeID = homeID;
        this.awayID = awayID;
        this.sport = sport;
        observer = new CascadeDataSetObserver();
        inflater = LayoutInflater.from(context);
        adaptersList = new ArrayList<>();
        // Must run before any child row is drawn, because getChildView indexes adaptersList
        // directly.
        setAdapters();
    }

    /**
     * Creates one SportAdapter per group from the list2 entry at the same index and registers the
     * shared observer on it. It only appends, so callers must clear adaptersList first.
     */
    private void setAdapters(){
        for(int i = 0; i<list.size(); i++){
            SportAdapter s = new SportAdapter(context, list2.get(i), SportAdapter.DETAILS_LIST);
            adaptersList.add(s);
            s.registerDataSetObserver(observer);
        }
    }

    /**
     * A change is detected only by count. A same-size change keeps the existing adapters, while a
     * different size unregisters the observer from each old adapter before clearing, so the
     * discarded adapters no longer notify this one.
     */
    public void recreateAdapters(){
        if(adaptersList.size() != list.size()){
            for(SportAdapter s: adaptersList){
                s.unregisterDataSetObserver(observer);
            }
            adaptersList.clear();
            setAdapters();
        }
    }

    // Forwards changes of the child adapters to this adapter
    private class CascadeDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Re-raises a child adapter's change as a change of this whole expandable adapter, so
            // the list view redraws every group.
            notifyDataSetChanged();
        }
        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from sizeWithoutSport, and each childPosition below that count is
        // later passed to getEvent on the same SofaArrayList.
        return list2.get(groupPosition).sizeWithoutSport();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list2.get(groupPosition).getEvent(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs step by 1024, and child IDs add childPosition. For example, group 2, child 5
        // gives 2048 + 5 = 2053. IDs stay distinct only while a group has fewer than 1024
        // children.
        return groupPosition*1024;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (groupPosition*1024)+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs depend only on positions, as computed by getGroupId and getChildId.
        return true;
    }

    /**
     * Caches the views of an inflated group row in its tag, so recycled rows skip the findViewById
     * calls.
     */
    static class ViewHolderGroup {
        TextView teamName;
        TextView sportName;
        NetworkImageView flag;
        CheckBox checkbox;
        ImageView divider;
        ImageView icon;

        LinearLayout teamHeader;
        LinearLayout noNextGames;
        LinearLayout llHeadToHead;

        ImageView expIcon;
        SofaLinearLayout right_layout;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Inflates only when nothing is recycled. Because rows are reused across groups, each
        // branch below sets the visibility of every section the other branch touches.
        if(view == null) {
            view = inflater.inflate(R.layout.last_next_container, null);
            ViewHolderGroup holder = new ViewHolderGroup();

            holder.teamHeader = (LinearLayout) view.findViewById(R.id.team_header_rr);

            holder.flag = (NetworkImageView) view.findViewById(R.id.team_logo);

            holder.teamName = (TextView) view.findViewById(R.id.team_name);
            holder.sportName = (TextView) view.findViewById(R.id.sports_name);
            holder.checkbox = (CheckBox) view.findViewById(R.id.team_checkbox);
            holder.divider = (ImageView) view.findViewById(R.id.vertical_divider);
            // The divider is hidden once at inflation and is never shown again by this adapter.
            holder.divider.setVisibility(View.GONE);

            holder.icon = (ImageView) view.findViewById(R.id.info_icon);

            holder.noNextGames = (LinearLayout) view.findViewById(R.id.no_games);

            holder.llHeadToHead = (LinearLayout) view.findViewById(R.id.llHeadToHead);

            holder.expIcon = (ImageView) view.findViewById(R.id.exp_icon);

            holder.right_layout = (SofaLinearLayout) view.findViewById(R.id.right_layout);

            view.setTag(holder);
        }
        MyTeamData teamData = list.get(groupPosition);

        ViewHolderGroup holder = (ViewHolderGroup) view.getTag();

        holder.right_layout.setSelector(context.getResources().getDrawable(R.drawable.selector_transparent));

        // The first group is the head-to-head section: the team header and the no-games notice are
        // hidden, and only llHeadToHead with its arrow is shown.
        if(groupPosition == 0){
            holder.teamHeader.setVisibility(View.GONE);
            holder.noNextGames.setVisibility(View.GONE);

            holder.llHeadToHead.setVisibility(View.VISIBLE);
            holder.llHeadToHead.setBackgroundResource(R.drawable.card_whole);

            // The arrow points to collapse when expanded and to expand when collapsed.
            if(isExpanded) {
                holder.expIcon.setImageResource(R.drawable.ic_action_navigation_collapse);
            } else {
                holder.expIcon.setImageResource(R.drawable.ic_action_navigation_expand);
            }

            holder.expIcon.setVisibility(View.VISIBLE);

        } else{
            holder.llHeadToHead.setVisibility(View.GONE);
            holder.teamHeader.setVisibility(View.VISIBLE);

            holder.teamName.setText(teamData.getName());
            holder.sportName.setText(teamData.getSportName().toUpperCase(Locale.US));
            holder.flag.setVisibility(View.VISIBLE);

            int flagResource = context.getResources().getIdentifier(StringHelper.setForSystemFolders(sport) + "_white", "drawable", "com.ralnetia.android");

            // The logo URL is derived from the team ID and fetched through the application-wide
            // image loader.
            holder.flag.setImageUrl(LeagueHelper.getTeamLogoURL(teamData.getId()), ApplicationSingleton.INSTANCE.getImageLoader(context));

            holder.teamName.setTextColor(context.getResources().getColor(R.color.k_ff));
            holder.sportName.setTextColor(context.getResources().getColor(R.color.k_f0));

            // The no-games notice appears only when the group is expanded and teamData.isShow() is
            // true. A collapsed group always hides it.
            if(isExpanded) {
                if(teamData.isShow()) {
                    holder.noNextGames.setVisibility(View.VISIBLE);
                } else {
                    holder.noNextGames.setVisibility(View.GONE);
                }
                holder.icon.setImageResource(R.drawable.ic_action_navigation_d_collapse);
            } else {
                holder.noNextGames.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.ic_action_navigation_d_expand);
            }
            holder.icon.setVisibility(View.VISIBLE);

            // The home team gets card_whole_gc and the away team gets card_whole_bc. A team
            // matching neither keeps whatever background the view already had.
            if(teamData.getId() == homeID)
                holder.teamHeader.setBackgroundResource(R.drawable.card_whole_gc);
            else if(teamData.getId() == awayID){
                holder.teamHeader.setBackgroundResource(R.drawable.card_whole_bc);
            }

            holder.checkbox.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // A group with exactly one child gets a freshly inflated no_live_view row, and the
        // recycled view is ignored.
        if(getChildrenCount(groupPosition) == 1){
            view = inflater.inflate(R.layout.no_live_view, null);
        } else {
            // The group's own SportAdapter builds the row and receives the recycled view to reuse.
            SportAdapter adapter = adaptersList.get(groupPosition);
            view = adapter.getView(childPosition, view, viewGroup);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.event_view);

            // Groups 1 and 3 hold the last/next games of the home and away team
            if (groupPosition == 1 || groupPosition == 3) {
                // Group 1 uses homeID and group 3 uses awayID, as the team whose result icon is
                // shown.
                int team;
                if (groupPosition == 1) {
                    team = homeID;
                } else
                    team = awayID;
                // These rows swap the checkbox area for the last/next result area. The else branch
                // reverses this, since views move between groups.
                view.findViewById(R.id.checkbox_holder).setVisibility(View.GONE);
                view.findViewById(R.id.last_next_holder).setVisibility(View.VISIBLE);
                lastNextIconLogic(view, groupPosition, childPosition, team);
                // The row closes its card when it is the last child or when the next entry is a
                // Tournament. Checking isLastChild first keeps getEvent(childPosition + 1) within
                // range.
                if (isLastChild)
                    ll.setBackgroundResource(R.drawable.card_bot);
                else if(list2.get(groupPosition).getEvent(childPosition+1) instanceof Tournament){
                    ll.setBackgroundResource(R.drawable.card_bot);
                }
            } else {
                view.findViewById(R.id.checkbox_holder).setVisibility(View.VISIBLE);
                view.findViewById(R.id.last_next_holder).setVisibility(View.GONE);

                if (isLastChild)
                    ll.setBackgroundResource(R.drawable.card_bot);
                else if(list2.get(groupPosition).getEvent(childPosition+1) instanceof Tournament){
                    ll.setBackgroundResource(R.drawable.card_bot);
                }
            }
        }

        return view;
    }

    /**
     * Only Event entries get an icon. From the given team's side, a home team reads winner code 1
     * as a win and 2 as a loss, an away team reads them the other way round, and code 3 is a draw
     * for both. For example, with the team away and code 2, the result is ic_win. Any other code
     * clears the icon, and a team on neither side leaves it unchanged.
     */
    private void lastNextIconLogic(View convertView, int group, int child, long team) {

        if((list2.get(group).getEvent(child) instanceof Event)) {
            Event event = (Event) list2.get(group).getEvent(child);

            ImageView image = (ImageView) convertView.findViewById(R.id.last_next_icon);
            if (event.getHomeTeam().getId() == team) {
                if (event.getWinnerCode() == 1) {
                    image.setImageResource(R.drawable.ic_win);
                } else if (event.getWinnerCode() == 2) {
                    image.setImageResource(R.drawable.ic_lose);
                } else if (event.getWinnerCode() == 3) {
                    image.setImageResource(R.drawable.ic_draw);
                } else {
                    image.setImageResource(android.R.color.transparent);
                }
            } else if (event.getAwayTeam().getId() == team) {
                if (event.getWinnerCode() == 1) {
                    image.setImageResource(R.drawable.ic_lose);
                } else if (event.getWinnerCode() == 2) {
                    image.setImageResource(R.drawable.ic_win);
                } else if (event.getWinnerCode() == 3) {
                    image.setImageResource(R.drawable.ic_draw);
                } else {
                    image.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
