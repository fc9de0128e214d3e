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

/**
 * Each season group is backed by its own SportAdapter over the matching childList entry. Changes
 * in those adapters are forwarded to this one.
 */
public class ExpandableEventsAdapter extends BaseExpandableListAdapter {

    protected String assetFolder;
    private ArrayList<SportAdapter> adaptersList;
    private Context context;
    private ArrayList<SeasonData> list;
    private ArrayList<SofaArrayList> childList;
    private LayoutInflater inflater;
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
     * Builds one child adapter per group index. childList needs at least list.size() entries.
     */
    public void setAdapters(){
        for(int i = 0; i < list.size(); i++) {
            SportAdapter adt = new SportAdapter(context, childList.get(i), 300);
            adaptersList.add(adt);
            adt.registerDataSetObserver(observer);
        }
    }

    public void recreateAdapters(){
        // Rebuilds only when the group count has changed. Old adapters are unregistered first so
        // they no longer trigger refreshes here.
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
    public int getChildrenCount(int i) {
        return childList.get(i).sofaEventSize();
    }

    @Override
    public Object getGroup(int i) {
        return list.get(i);
    }

    @Override
    public Object getChild(int i, int i2) {
        return childList.get(i).getEvent(i2);
    }

    @Override
    public long getGroupId(int i) {
        // Group ids are multiples of 1024 and child ids fill the gaps after them. For example,
        // group 2, child 5 gives 2*1024+5 = 2053.
        return i*1024;
    }

    @Override
    public long getChildId(int i, int i2) {
        return i*1024+i2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.league_expandable_item, null);
            ViewHolderGroup holder = new ViewHolderGroup();
            holder.leagueName = (TextView) convertView.findViewById(R.id.league_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.info_icon);
            convertView.setTag(holder);
        }
        SeasonData data = list.get(i);
        ViewHolderGroup holder = (ViewHolderGroup) convertView.getTag();

        // Locale.US keeps the upper-casing independent of the device locale.
        holder.leagueName.setText(data.getName().toUpperCase(Locale.US));

        holder.leagueName.setTextColor(context.getResources().getColor(R.color.k_ff));

        // An expanded header is the top of a card continued by its children. A collapsed one is
        // the whole card.
        if(b) {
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
    public View getChildView(int i, int i2, boolean b, View convertView, ViewGroup viewGroup) {
        View row;
        if(getChildrenCount(i) > 0) {
            // The sport adapter is asked for position i2 + 1, one past the child index. Only the
            // last child gets the card_bot background here.
            row = adaptersList.get(i).getView(i2 + 1, convertView, viewGroup);
            LinearLayout ll = (LinearLayout) row.findViewById(R.id.event_view);
            if(b) ll.setBackgroundResource(R.drawable.card_bot);
        }
        else{
            // With no child, a no_live_view row is inflated instead of an event row.
            row = inflater.inflate(R.layout.no_live_view,null);
        }
        return row;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    static class ViewHolderGroup {
        TextView leagueName;
        ImageView icon;
    }

    /**
     * Relays child adapter changes so the expandable list redraws.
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
}
