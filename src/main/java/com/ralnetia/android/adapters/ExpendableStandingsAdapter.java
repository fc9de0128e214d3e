/*
 * Shows each season as an expandable group whose rows are drawn by a per-season StandingsAdapter
 * built over the matching entry of childList. The constructor builds one child adapter per season
 * and registers a single shared observer on each, so a change notification from any child adapter
 * is passed on to this adapter's own observers. Group headers are drawn here with a card
 * background and an expand/collapse icon; child views are delegated to the matching child adapter
 * unless the group holds exactly one row. list and childList are read by the same index, so
 * childList needs an entry for every season.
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
import com.ralnetia.android.data.SeasonData;
import com.ralnetia.android.data.StandingsRow;

import java.util.ArrayList;
import java.util.Locale;

public class ExpendableStandingsAdapter extends BaseExpandableListAdapter
{
    Context  	context;
    LayoutInflater inflater;
    ArrayList<SeasonData> list;
    ArrayList<StandingsAdapter> adaptersList;
    ArrayList<ArrayList<StandingsRow>> childList;
    private String sportName;
    protected String assetFolder;
    /**
     * One instance shared by every child adapter, so clearAdapters can unregister the same object
     * from each of them.
     */
    private CascadeDataSetObserver observer;

    public ExpendableStandingsAdapter(Context context, ArrayList<SeasonData> list, ArrayList<ArrayList<StandingsRow>> childList, String sportName) {
        this.context = context;
        this.list = list;
        this.childList = childList;
        this.sportName = sportName;
        inflater = LayoutInflater.from(context);
        adaptersList = new ArrayList<StandingsAdapter>();
        assetFolder = context.getString(R.string.flag_size);
        observer = new CascadeDataSetObserver();
        setAdapters();
    }

    private void setAdapters()
    {
        // Builds adapters for season indices 0 to list.size()-1 and reads childList.get(i) for
        // each; a childList shorter than list throws IndexOutOfBoundsException here.
        for (int i = 0; i < list.size(); i++) {
            StandingsAdapter adapter = new StandingsAdapter(context, childList.get(i), sportName, "");
            adaptersList.add(adapter);
            adapter.registerDataSetObserver(observer);
        }
    }

    public void clearAdapters() {
        // Rebuilds only when the adapter count no longer matches the season count. For example, if
        // list grows from 3 to 4 seasons, the observer is removed from the three old adapters and
        // four new ones are built. If the count is unchanged, the existing adapters stay bound to
        // the row lists they were built with.
        if (adaptersList.size() != list.size())
        {
            for (StandingsAdapter adapter : adaptersList)
            {
                // Unregistering before the list is cleared stops discarded adapters from still
                // forwarding change events.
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
        // Ids use blocks of 1024 per group: group 2 gets 2048 and its child 5 gets 2053. Ids stay
        // distinct only while a group has fewer than 1024 children, and they depend only on
        // position.
        return groupPosition * 1024;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGroup viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.league_expandable_item, null);
            viewHolder = new ViewHolderGroup();
            viewHolder.leagueName = (TextView) convertView.findViewById(R.id.league_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.info_icon);
            convertView.setTag(viewHolder);
        }
        final SeasonData data = list.get(groupPosition);
        // The holder is read from the tag for both new and recycled views, and the background and
        // icon are set in both branches so that a recycled header never keeps the other state.
        viewHolder = (ViewHolderGroup) convertView.getTag();
        viewHolder.leagueName.setText(data.getName().toUpperCase(Locale.US));
        if (isExpanded) {
            convertView.setBackgroundResource(R.drawable.card_top_gc);
            viewHolder.icon.setImageResource(R.drawable.ic_action_navigation_d_collapse);
        } else {
            convertView.setBackgroundResource(R.drawable.card_whole_gc);
            viewHolder.icon.setImageResource(R.drawable.ic_action_navigation_d_expand);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View returnView;
        // A group with exactly one row shows no_live_view and skips its adapter; groups with zero
        // or two or more rows delegate to the child adapter. The placeholder is inflated fresh
        // each time and convertView is ignored.
        if (getChildrenCount(groupPosition) != 1)
        {
            returnView = adaptersList.get(groupPosition).getView(childPosition, convertView, parent);

        } else {
            returnView = inflater.inflate(R.layout.no_live_view, null);
        }

        return returnView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Passes a child adapter's onChanged and onInvalidated on to this adapter, so the expandable
     * list redraws when any season's rows change.
     */
    private class CascadeDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    static class ViewHolderGroup {
        TextView leagueName;
        ImageView icon;
    }
}
