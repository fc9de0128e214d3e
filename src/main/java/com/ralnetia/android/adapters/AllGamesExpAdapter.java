/*
 * Adapts a list of country groups and their event lists into an expandable list, with group 0
 * styled as the pinned section. groupList and childrenList are read by the same index. Each
 * group's child rows are built by its own SportAdapter, and this adapter then restyles tournament
 * rows and card edges. Every SportAdapter shares one observer that re-fires its change and
 * invalidation notices as this adapter's own, so the list refreshes when any group's data changes.
 * Once the group list changes size, recreateAdapters must run before the next bind so that
 * adaptersList still matches groupList.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.MainListCountry;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.DisplayHelper;
import com.ralnetia.android.helper.SofaArrayList;

import java.util.ArrayList;

public class AllGamesExpAdapter extends BaseExpandableListAdapter {

    /**
     * Group i's children are childrenList.get(i), so both lists must stay in step.
     */
    private ArrayList<MainListCountry> groupList;
    private ArrayList<SofaArrayList> childrenList;
    private Context context;
    private LayoutInflater inflater;
    private String assetFolder;
    /**
     * One observer instance is registered on every SportAdapter, so unregistering it detaches an
     * adapter completely.
     */
    private CascadeDataSetObserver observer;
    /**
     * adaptersList.get(i) renders the children of group i.
     */
    private ArrayList<SportAdapter> adaptersList;

    public AllGamesExpAdapter(Context context, ArrayList<MainListCountry> groupList, ArrayList<SofaArrayList> children) {
        this.context = context;
        this.groupList = groupList;
        childrenList = children;
        inflater = LayoutInflater.from(context);
        adaptersList = new ArrayList<>();
        // Resource-defined folder name passed to every flag bitmap lookup.
        assetFolder = context.getString(R.string.flag_size);
        observer = new CascadeDataSetObserver();
        setAdapters();
    }

    /**
     * Appends without clearing, so callers must empty adaptersList first, as recreateAdapters
     * does. It throws if childrenList has fewer entries than groupList.
     */
    public void setAdapters() {
        for (int i = 0; i < groupList.size(); i++) {
            SportAdapter adapter = new SportAdapter(context, childrenList.get(i), SportAdapter.SCHEDULED_PINNED);
            adaptersList.add(adapter);
            adapter.registerDataSetObserver(observer);
        }
    }

    /**
     * Rebuilds when counts differ, for example 5 adapters for 6 groups, or when the global
     * force-update flag is set. The flag is then cleared so the next call does not rebuild again.
     */
    public void recreateAdapters() {
        if (adaptersList.size() != groupList.size() || ApplicationSingleton.INSTANCE.isForceUpdate()) {
            for (SportAdapter adapter : adaptersList) {
                // Unregistering first stops discarded adapters from still triggering refreshes of
                // this list.
                adapter.unregisterDataSetObserver(observer);
            }
            adaptersList.clear();
            setAdapters();
            ApplicationSingleton.INSTANCE.setForceUpdate(false);
        }
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty childrenList yields 0 for every group instead of an index error. Otherwise the
        // count comes from sizeWithoutSport, not the raw list size.
        return childrenList.size() == 0 ? 0 : childrenList.get(groupPosition).sizeWithoutSport();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenList.get(groupPosition).getEvent(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it carries a group holder; any other view is replaced
        // by a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderGroup)) {
            convertView = inflater.inflate(R.layout.main_list_exp, null);
            ViewHolderGroup holder = new ViewHolderGroup();
            holder.animated = (LinearLayout) convertView.findViewById(R.id.animated);
            holder.header = (LinearLayout) convertView.findViewById(R.id.team_header_rr);
            holder.flag = (ImageView) convertView.findViewById(R.id.team_logo);
            holder.countryName = (TextView) convertView.findViewById(R.id.team_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.info_icon);
            holder.noPinned = (LinearLayout) convertView.findViewById(R.id.no_pinned);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progres_main);
            holder.events = (TextView) convertView.findViewById(R.id.events);
            holder.highlight = (ImageView) convertView.findViewById(R.id.high_icon_main);
            convertView.setTag(holder);
        }

        // Any failure while binding is logged to Crashlytics with the group position, and the view
        // is still returned as far as it was bound.
        try {
            final MainListCountry currentGroup = groupList.get(groupPosition);
            ViewHolderGroup holder = (ViewHolderGroup) convertView.getTag();
            String text = currentGroup.getName();

            holder.countryName.setText(text);
            if (currentGroup.getVideoCount() > 0) {
                holder.highlight.setVisibility(View.VISIBLE);
            } else {
                holder.highlight.setVisibility(View.GONE);
            }

            // A live count of -1 shows no text. A positive count shows "live/total" with only the
            // live digits in red: 3 live of 12 gives "3/12" with span 0..1, and 12 live gives span
            // 0..2.
            if (currentGroup.getLiveGames() == -1) {
                holder.events.setText("");
            } else if (currentGroup.getLiveGames() > 0) {
                int length = String.valueOf(currentGroup.getLiveGames()).length();
                SpannableString s = new SpannableString(currentGroup.getLiveGames() + "/" + currentGroup.getTotalGames());
                s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.sofa_red)), 0, length, 0);
                holder.events.setText(s, TextView.BufferType.SPANNABLE);
            } else
                holder.events.setText(currentGroup.getTotalGames() + "");

            // Expanded groups never show the spinner. Group 0 with no events shows the no-pinned
            // placeholder instead.
            if (isExpanded) {
                holder.progress.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                if (groupPosition == 0 && childrenList.get(groupPosition).sizeWithoutSport() == 0) {
                    holder.noPinned.setVisibility(View.VISIBLE);
                    holder.noPinned.setOnClickListener(null);
                } else {
                    holder.noPinned.setVisibility(View.GONE);
                }
            } else {
                // Collapsed groups show the progress bar in place of the expand icon while their
                // data is downloading.
                if (currentGroup.isDownloading()) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.progress.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                holder.noPinned.setVisibility(View.GONE);
            }

            // Group 0 uses the pinned icon, the "_d" arrows and "_bc" card backgrounds with k_ff
            // text. Other groups load their country flag bitmap and use k_00 text.
            if (groupPosition == 0) {
                if (isExpanded) {
                    holder.icon.setImageResource(R.drawable.ic_action_navigation_d_collapse);
                    holder.header.setBackgroundResource(R.drawable.card_top_bc);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_action_navigation_d_expand);
                    holder.header.setBackgroundResource(R.drawable.card_whole_bc);
                }
                holder.flag.setImageResource(R.drawable.pinned_white);
                holder.countryName.setTextColor(context.getResources().getColor(R.color.k_ff));
            } else {
                if (isExpanded) {
                    holder.icon.setImageResource(R.drawable.ic_action_navigation_collapse);
                    holder.header.setBackgroundResource(R.drawable.card_top);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_action_navigation_expand);
                    holder.header.setBackgroundResource(R.drawable.card_whole);
                }
                holder.flag.setImageBitmap(ApplicationSingleton.INSTANCE.getFlagBitmap(context, assetFolder, currentGroup.getFlag()));
                holder.countryName.setTextColor(context.getResources().getColor(R.color.k_00));
            }

        } catch (Exception e) {
            Crashlytics.log("" + groupPosition);
            Crashlytics.logException(e);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        try {
            // The group's SportAdapter builds or recycles the row; the code below only overrides
            // parts of it.
            view = adaptersList.get(groupPosition).getView(childPosition, view, viewGroup);

            Object aux = childrenList.get(groupPosition).getEvent(childPosition);
            // Tournament rows get a flag override, starting from any special per-tournament
            // bitmap.
            if (aux instanceof Tournament) {
                Bitmap icon = ApplicationSingleton.INSTANCE.getSpecialTournamentFlagBitmap(context, assetFolder, ((Tournament) aux).getTournamentUniqueId());
                // In the pinned group, the special bitmap is used only for category ids 4 and 393;
                // other tournaments show their regular flag.
                if (groupPosition == 0) {
                    if (icon != null && (((Tournament) aux).getCategoryId() == 4 || ((Tournament) aux).getCategoryId() == 393)) {
                        ImageView flag = (ImageView) view.findViewById(R.id.flag);
                        flag.setImageBitmap(icon);
                    } else {
                        ImageView flag = (ImageView) view.findViewById(R.id.flag);
                        flag.setImageBitmap(ApplicationSingleton.INSTANCE.getFlagBitmap(context, assetFolder, ((Tournament) aux).getFlag()));
                    }
                } else {
                    // Outside the pinned group, any special bitmap wins. Otherwise tennis
                    // tournaments whose name contains "Doubles" or "Mixed" get the pair icon,
                    // other tennis tournaments the single icon, and every other sport the about
                    // drawable.
                    if (icon != null) {
                        ImageView flag = (ImageView) view.findViewById(R.id.flag);
                        flag.setImageBitmap(icon);
                    } else {
                        ImageView flag = (ImageView) view.findViewById(R.id.flag);
                        if (((Tournament) aux).getSport().getName().equals("tennis")) {
                            if (((Tournament) aux).getTournamentName().contains("Doubles") || ((Tournament) aux).getTournamentName().contains("Mixed")) {
                                flag.setImageResource(R.drawable.man_two_pair_black);
                            } else {
                                flag.setImageResource(R.drawable.man_one_black);
                            }
                        } else {
                            flag.setImageResource(R.drawable.about);
                        }
                    }
                }
                // Tournament rows sit inside the group's card, so they take the mid-card
                // background and hide the country name.
                view.findViewById(R.id.tournament_view).setBackgroundResource(R.drawable.card_mid);
                view.findViewById(R.id.country_name).setVisibility(View.GONE);
                view.findViewById(R.id.vertical_divider_tournament).setVisibility(View.VISIBLE);
            }

            // The last child closes the group's card with the bottom background.
            if (isLastChild) {
                LinearLayout event = (LinearLayout) view.findViewById(R.id.event_view);
                event.setBackgroundResource(R.drawable.card_bot);
            }

            // Only the very first row of the pinned group gets extra padding: 6dp on top and 2dp
            // at each side.
            if (groupPosition == 0 && childPosition == 0) {
                LinearLayout card_top = (LinearLayout) view.findViewById(R.id.tournament_view);

                context.getApplicationContext().getResources();
                int px = DisplayHelper.convertDpToPx(context, 6);
                int px2 = DisplayHelper.convertDpToPx(context, 2);
                card_top.setPadding(px2, px, px2, 0);

            }

        } catch (Exception e) {
            Crashlytics.log("" + groupPosition);
            Crashlytics.logException(e);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolderGroup {
        TextView countryName;
        ImageView icon;
        ImageView flag;
        LinearLayout header;
        LinearLayout noPinned;
        ProgressBar progress;
        TextView events;
        ImageView highlight;
        LinearLayout animated;
    }

    /**
     * Forwards each SportAdapter's notifications so the expandable list redraws when any child
     * data set changes.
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
