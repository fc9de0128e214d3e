/*
 * Shows countries as groups and their Tournament entries as children, and lets the user pin or
 * unpin each tournament. Group rows show the country name and a flag bitmap from
 * ApplicationSingleton, with a progress bar instead of the arrow while a collapsed country is
 * downloading. Child rows show the tournament name, a special flag or a fallback image, and a pin
 * icon. Each bind reloads the pinned list and sets the tournament's pinned flag from it. Tapping
 * the pin area calls DataBaseHelper.pinnedLeagueLogic and redraws the icon from the tournament's
 * pinned flag.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.HapticFeedbackConstants;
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
import com.ralnetia.android.data.LeaguesCountries;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.PinnedLeaguesHelper;

import java.util.ArrayList;

public class LeaguesCountryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LeaguesCountries> groupList;
    /**
     * Read once from a string resource and passed to both flag bitmap lookups.
     */
    private String assetFolder;

    public LeaguesCountryAdapter(Context context, ArrayList<LeaguesCountries> groupList) {
        this.context = context;
        this.groupList = groupList;
        inflater = LayoutInflater.from(context);
        assetFolder = context.getString(R.string.flag_size);
    }

    /**
     * One holder type serves both row kinds: group rows fill the header fields, and child rows
     * fill flagImage, stageName, infoContainer, infoIcon and verticalDivider.
     */
    static class ViewHolderGroup {
        TextView countryName;
        TextView events;
        ImageView flag;
        ImageView highlight;
        ImageView icon;
        LinearLayout header;
        LinearLayout animated;
        LinearLayout noPinned;
        ProgressBar progress;
        ImageView flagImage;
        TextView stageName;
        LinearLayout infoContainer;
        ImageView infoIcon;
        ImageView verticalDivider;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        View view = convertView;
        // Inflates a new group row when nothing is recycled or the recycled view's tag is not a
        // ViewHolderGroup.
        if (view == null || !(view.getTag() instanceof ViewHolderGroup)) {
            view = inflater.inflate(R.layout.main_list_exp, null);
            ViewHolderGroup holder = new ViewHolderGroup();

            holder.animated = (LinearLayout) view.findViewById(R.id.animated);
            holder.header = (LinearLayout) view.findViewById(R.id.team_header_rr);
            holder.flag = (ImageView) view.findViewById(R.id.team_logo);
            holder.countryName = (TextView) view.findViewById(R.id.team_name);
            holder.icon = (ImageView) view.findViewById(R.id.info_icon);
            holder.noPinned = (LinearLayout) view.findViewById(R.id.no_pinned);
            holder.progress = (ProgressBar) view.findViewById(R.id.progres_main);
            holder.events = (TextView) view.findViewById(R.id.events);
            holder.highlight = (ImageView) view.findViewById(R.id.high_icon_main);
            view.setTag(holder);

        }
        // Any exception while binding is logged to Crashlytics under a fixed key, and the view is
        // still returned, possibly only partly updated.
        try {

            final LeaguesCountries country = groupList.get(groupPosition);

            final ViewHolderGroup holder = (ViewHolderGroup) view.getTag();

            holder.countryName.setText(country.getName());
            // The highlight and event text are reset on every bind, because the row may be
            // recycled from another country.
            holder.highlight.setVisibility(View.GONE);
            holder.events.setText("");
            // An expanded group uses card_top so its children continue the card, while a collapsed
            // group uses card_whole. The no-pinned notice is hidden in both cases.
            if (isExpanded) {
                holder.progress.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.ic_action_navigation_collapse);
                holder.header.setBackgroundResource(R.drawable.card_top);
                holder.noPinned.setVisibility(View.GONE);
            } else {
                // While collapsed, the progress bar replaces the arrow for as long as
                // country.isDownloading() is true.
                if (country.isDownloading()) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                } else{
                    holder.progress.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                holder.icon.setImageResource(R.drawable.ic_action_navigation_expand);
                holder.header.setBackgroundResource(R.drawable.card_whole);
                holder.noPinned.setVisibility(View.GONE);
            }


            Bitmap bitmap = ApplicationSingleton.INSTANCE.getFlagBitmap(context, assetFolder, country.getFlag());

            holder.flag.setImageBitmap(bitmap);

            holder.countryName.setTypeface(null, Typeface.NORMAL);
            holder.countryName.setTextColor(context.getResources().getColor(R.color.k_00));
        } catch (Exception e){
            Crashlytics.setString("getGroupView", "openGroupsRefresh");
            Crashlytics.logException(e);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        // Child rows are inflated only when no recycled view is passed, with no tag check.
        if (view == null) {
            view = inflater.inflate(R.layout.new_row_tournament, null);
            ViewHolderGroup holder = new ViewHolderGroup();

            holder.flagImage = (ImageView) view.findViewById(R.id.flag);

            holder.stageName = (TextView) view.findViewById(R.id.stage_name);
            holder.infoIcon = (ImageView) view.findViewById(R.id.info_icon);
            holder.infoContainer = (LinearLayout) view.findViewById(R.id.info_icon_container);
            holder.verticalDivider = (ImageView) view.findViewById(R.id.vertical_divider_tournament);

            view.setTag(holder);
        }
        final Tournament data = groupList.get(groupPosition).getChildList().get(childPosition);

        // Writes the group's ID into the tournament as its category ID on every bind, so this
        // changes the model object and not just the view.
        data.setCategoryId(groupList.get(groupPosition).getId());

        final ViewHolderGroup holder = (ViewHolderGroup) view.getTag();

        holder.stageName.setText(data.getTournamentName());

        holder.infoIcon.setVisibility(View.VISIBLE);
        holder.verticalDivider.setVisibility(View.VISIBLE);

        Bitmap bitmap = ApplicationSingleton.INSTANCE.getSpecialTournamentFlagBitmap(context, assetFolder, data.getTournamentUniqueId());
        // When no special flag bitmap exists for the tournament's unique ID, the row shows the
        // about drawable instead.
        if (bitmap == null)
            holder.flagImage.setImageResource(R.drawable.about);
        else
            holder.flagImage.setImageBitmap(bitmap);

        // The pinned list is reloaded before each child is drawn, so the membership test below
        // sees the stored state. Membership is checked by getTournamentId, and the result
        // overwrites the tournament's pinned flag.
        PinnedLeaguesHelper.loadPinnedList(context);

        if (ApplicationSingleton.INSTANCE.getPinnedLeaguesList().contains(data.getTournamentId())) {
            data.setPinned(true);
        } else data.setPinned(false);
        // The last child uses card_bot to close the card, and every other child uses card_mid.
        if (isLastChild) {
            view.setBackgroundResource(R.drawable.card_bot);
        } else {
            view.setBackgroundResource(R.drawable.card_mid);
        }

        if(data.isPinned()){
            holder.infoIcon.setImageResource(R.drawable.pinned);
        } else holder.infoIcon.setImageResource(R.drawable.pin);

        // A new listener is attached on every bind and captures this row's tournament, so a
        // recycled row acts on the tournament it currently shows.
        holder.infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    // The icon is looked up inside the tapped container, not through the holder.
                    ImageView infoIcon = (ImageView) v.findViewById(R.id.info_icon);

                // Toggles the pinned state of the tournament
                DataBaseHelper.pinnedLeagueLogic(context, data);
                // The icon is chosen from data.isPinned() after pinnedLeagueLogic returns, so it
                // shows whatever pinned state that call leaves on the tournament.
                if (data.isPinned()) {
                    infoIcon.setImageResource(R.drawable.pinned);
                } else
                    infoIcon.setImageResource(R.drawable.pin);


            }
        });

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
}
