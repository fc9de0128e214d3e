/*
 * Feeds an expandable list with one group per sport slug. The children of a group are the switches
 * stored at the same index of settings, so the two lists are matched by position. Group rows show
 * the sport's display name. Child rows show a name resolved from the switch name and its sport,
 * with the check box set from the switch's value. The lists are held, not copied, so after
 * changing a value the caller must call notifyDataSetChanged to redraw.
 */
package com.ralnetia.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.data.NotificationSettingsData;
import com.ralnetia.android.helper.StringHelper;

import java.util.ArrayList;

/**
 * The sports and, under each, its notification switches. The CheckBox check1 shows a switch's
 * value; the screen flips it on a child click.
 */
public class NotificationAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final ArrayList<String> sports;
    /**
     * settings.get(i) holds the switches of sports.get(i). A missing index throws when that group
     * is counted or drawn.
     */
    private final ArrayList<ArrayList<NotificationSettingsData>> settings;

    public NotificationAdapter(Activity activity, ArrayList<String> sports, ArrayList<ArrayList<NotificationSettingsData>> settings) {
        this.activity = activity;
        this.sports = sports;
        this.settings = settings;
    }

    @Override
    public int getGroupCount() {
        return sports.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return settings.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sports.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return settings.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Since hasStableIds is false, the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused row keeps its old text and check state, so both are set again below every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.league_expandable_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.league_name))
                .setText(StringHelper.getSportStringFromResource(sports.get(groupPosition), activity));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.notification_settings_child, parent, false);
        }
        // The check box only mirrors data. To change it, set the value on this
        // NotificationSettingsData and redraw.
        NotificationSettingsData data = settings.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.text))
                .setText(StringHelper.getNotificationName(data.getName(), sports.get(groupPosition), activity));
        ((CheckBox) convertView.findViewById(R.id.check1)).setChecked(data.isValue());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Without this, the expandable list would report no child clicks.
        return true;
    }
}
