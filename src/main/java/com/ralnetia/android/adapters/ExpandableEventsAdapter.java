/*
 * Shows events grouped by season in an expandable list: one group per SeasonData, whose events
 * come from the SofaArrayList at the same index. Child rows are not built here. Each group gets
 * its own SportAdapter in DETAILS_LIST mode over its event list, and getChildView borrows that
 * adapter's rows. A shared observer on every per-group adapter passes their changes on to this
 * adapter. list and childList are held by reference, and childList needs an entry for every index
 * below list.size().
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.data.SeasonData;
import com.ralnetia.android.helper.SofaArrayList;

import java.util.ArrayList;
import java.util.Locale;

public class ExpandableEventsAdapter extends BaseExpandableListAdapter {

    protected String assetFolder;
    private ArrayList<SportAdapter> adaptersList;
    private Context context;
    private ArrayList<SeasonData> list;
    private ArrayList<SofaArrayList> childList;
    private LayoutInflater inflater;
    /**
     * One instance is registered on every per-group adapter and is unregistered from each before
     * adaptersList is cleared.
     */
    private CascadeDataSetObserver observer;

    public ExpandableEventsAdapter(Context context, ArrayList<SeasonData> list,
                                   ArrayList<SofaArrayList> childList) {
        this.context = context;
        this.list = list;
        this.childList = childList;
        this.inflater = LayoutInflater.from(context);
        this.adaptersList = new ArrayList<SportAdapter>();
        this.assetFolder = context.getString(R.string.flag_size);
        observer = new CascadeDataSetObserver();

        setAdapters();
    }

    /**
     * Appends to adaptersList without clearing it, so a caller must clear it first, as
     * recreateAdapters does.
     */
    public void setAdapters(){
        for(int i = 0; i < list.size(); i++) {
            SportAdapter adt = new SportAdapter(context, childList.get(i), SportAdapter.DETAILS_LIST);
            adaptersList.add(adt);
            adt.registerDataSetObserver(observer);
        }
    }

    public void recreateAdapters(){
        // Rebuilds only when the adapter count differs from the group count; if the counts match,
        // the existing adapters and the lists they were built over stay in place.
        if (adaptersList.size() != list.size()){
            for (SportAdapter adapter : adaptersList) {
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
        // Events are counted with sofaEventSize() and read back in getChild with getEvent.
        return childList.get(groupPosition).sofaEventSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).getEvent(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids put the group in multiples of 1024 and add the child index: group 2, child 5 gives 2
        // * 1024 + 5 = 2053, and hasStableIds reports these ids as stable.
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

        // Uppercasing with Locale.US keeps the header text the same whatever the device language.
        holder.leagueName.setText(data.getName().toUpperCase(Locale.US));

        holder.leagueName.setTextColor(context.getResources().getColor(R.color.k_ff));

        // An expanded header takes card_top_gc and the collapse arrow; a collapsed one takes
        // card_whole_gc and the expand arrow.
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
        View row;
        if(getChildrenCount(groupPosition) > 0) {
            // The sport adapter is asked for position childPosition + 1, one past the child index.
            // Only the last child gets the card_bot background here.
            row = adaptersList.get(groupPosition).getView(childPosition + 1, convertView, viewGroup);
            // The borrowed row must contain an event_view LinearLayout, otherwise this lookup
            // yields null before the background call.
            LinearLayout ll = (LinearLayout) row.findViewById(R.id.event_view);
            if(isLastChild) ll.setBackgroundResource(R.drawable.card_bot);
        }
        else{
            // With no child, a no_live_view row is inflated instead of an event row.
            row = inflater.inflate(R.layout.no_live_view,null);
        }
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolderGroup {
        TextView leagueName;
        ImageView icon;
    }

    private class CascadeDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Forwards a per-group adapter's change or invalidation to this adapter's own
            // observers.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }
}
