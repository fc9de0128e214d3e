/*
 * Shows goal scorers grouped by season in an expandable list: one group per SeasonData, whose
 * scorers are the list at the same index of childList. Each group gets its own GoalScorersAdapter,
 * built with false as its third argument, and getChildView returns that adapter's view for the
 * same child position. A shared observer on every per-group adapter forwards their changes to this
 * adapter. Group headers are built here from the season name and the expansion state.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.data.GoalScorerData;
import com.ralnetia.android.data.SeasonData;

import java.util.ArrayList;
import java.util.Locale;

public class ExpendableGoalScorersAdapter extends BaseExpandableListAdapter {

    Context context;
    ArrayList<GoalScorersAdapter> adaptersList;
    ArrayList<SeasonData> list;
    /**
     * Kept in step with list: group i's scorers are childList.get(i), and setAdapters reads one
     * entry for each group.
     */
    ArrayList<ArrayList<GoalScorerData>> childList;
    LayoutInflater inflater;
    protected String assetFolder;
    private String sportName;

    private CascadeDataSetObserver observer;

    public ExpendableGoalScorersAdapter(Context context, ArrayList<SeasonData> list,
            ArrayList<ArrayList<GoalScorerData>> childList, String sportName) {
        this.context = context;
        this.list = list;
        this.childList = childList;
        this.sportName = sportName;
        this.inflater = LayoutInflater.from(context);
        this.adaptersList = new ArrayList<GoalScorersAdapter>();
        this.assetFolder = context.getString(R.string.flag_size);
        observer = new CascadeDataSetObserver();

        setAdapters();
    }

    private void setAdapters(){
        for(int i = 0; i < list.size(); i++) {
            GoalScorersAdapter adt = new GoalScorersAdapter(context, childList.get(i), false);
            adaptersList.add(adt);
            adt.registerDataSetObserver(observer);
        }
    }

    /**
     * Rebuilds rather than only clears: when the adapter count differs from the group count, it
     * detaches the observer from each old adapter, drops them all and creates one per group again.
     * With equal counts it does nothing.
     */
    public void clearAdapters(){
        if (adaptersList.size() != list.size()){
            for (GoalScorersAdapter adapter : adaptersList) {
                adapter.unregisterDataSetObserver(observer);
            }
            adaptersList.clear();
            setAdapters();
        }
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
        // Children are counted straight from the scorer list, and getChild returns the
        // GoalScorerData at that index.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group 1, child 3 gets 1 * 1024 + 3 = 1027; hasStableIds reports these ids as stable.
        return groupPosition*1024;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition*1024+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.league_expandable_item, null);
            ViewHolderGroup holder = new ViewHolderGroup();
            holder.leagueName = (TextView) convertView.findViewById(R.id.league_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.info_icon);
            convertView.setTag(holder);
        }
        SeasonData data = list.get(groupPosition);
        ViewHolderGroup holder = (ViewHolderGroup) convertView.getTag();

        // Uppercasing with Locale.US keeps the header text independent of the device language.
        holder.leagueName.setText(data.getName().toUpperCase(Locale.US));

        if(isExpanded) {
            convertView.setBackgroundResource(R.drawable.card_top_gc);
            holder.icon.setImageResource(R.drawable.ic_action_navigation_d_collapse);
        }
        else{
            convertView.setBackgroundResource(R.drawable.card_whole_gc);
            holder.icon.setImageResource(R.drawable.ic_action_navigation_d_expand);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // A group with exactly one scorer shows a no_live_view row in place of that entry. Any
        // other count delegates to the group's adapter at the same child position, with no offset.
        if(getChildrenCount(groupPosition) != 1){
            return adaptersList.get(groupPosition).getView(childPosition, convertView, viewGroup);
        }
        return inflater.inflate(R.layout.no_live_view,null);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row reports itself as not selectable, so the list treats scorer rows as
        // disabled.
        return false;
    }

    private class CascadeDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Passes a per-group adapter's change or invalidation on to this adapter's observers.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    static class ViewHolderGroup {
        ImageView icon;
        TextView leagueName;
    }
}
