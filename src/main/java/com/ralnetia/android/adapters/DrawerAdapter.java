/*
 * Feeds the navigation drawer's expandable list from a list of DrawerData groups, and each group's
 * Type decides where its children come from and how its row looks. LOGIN and WORLD groups take
 * children from getOptions(), SPORT_LIST groups from getSports(), and every other type has none.
 * Group rows read the default SharedPreferences for login state, user name and profile image. They
 * write the results back into the DrawerData items, so for a LOGIN group isExpandable() reflects
 * the last getGroupView call for it. Group and child rows share one ViewHolder class, but each
 * layout fills only the fields it contains.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.DrawerChild;
import com.ralnetia.android.data.DrawerData;
import com.ralnetia.android.helper.StringHelper;

import java.util.ArrayList;

public class DrawerAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference from the constructor and read on every call, so callers' changes show once
     * the adapter is notified.
     */
    public ArrayList<DrawerData> list;

    /**
     * Default preferences, read on every group bind for the LOGIN, USER_NAME, HAS_PROFILE_IMG and
     * PROFILE_IMG_PATH keys.
     */
    private SharedPreferences preferences;

    public DrawerAdapter(Context context, ArrayList<DrawerData> list) {
        this.list = list;
        this.context = context;
        preferences =  PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts by type: LOGIN and WORLD give the size of getOptions(), SPORT_LIST the size
        // of getSports(), and any other type gives 0, so SECTION, LEAGUES and POPULAR groups have
        // no children.
        return list.get(groupPosition).getType() == DrawerData.Type.LOGIN ? list.get(groupPosition).getOptions().size() : list.get(groupPosition).getType() == DrawerData.Type.SPORT_LIST ? list.get(groupPosition).getSports().size() : list.get(groupPosition).getType() == DrawerData.Type.WORLD ? list.get(groupPosition).getOptions().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same type-to-source mapping as getChildrenCount, and returns null for types
        // without children.
        return list.get(groupPosition).getType() == DrawerData.Type.LOGIN ? list.get(groupPosition).getOptions().get(childPosition) : list.get(groupPosition).getType() == DrawerData.Type.SPORT_LIST ? list.get(groupPosition).getSports().get(childPosition) : list.get(groupPosition).getType() == DrawerData.Type.WORLD ? list.get(groupPosition).getOptions().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Groups and children all report id 0, and hasStableIds returns false, so the list is told
        // not to rely on these ids.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // The holder is built only when a fresh drawer_list_item is inflated; recycled views reuse
        // the holder stored in their tag.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.drawer_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv = (TextView)convertView.findViewById(R.id.text);
            holder.imageView = (ImageView)convertView.findViewById(R.id.sport_image);
            holder.dragImage = (ImageView)convertView.findViewById(R.id.drag_image);
            holder.handle = (LinearLayout)convertView.findViewById(R.id.drag_handle);
            holder.sectionText = (TextView)convertView.findViewById(R.id.text_section);
            holder.section = (LinearLayout)convertView.findViewById(R.id.section_drawer);
            holder.pbDrawer = (ProgressBar)convertView.findViewById(R.id.pbDrawer);
            holder.padding = convertView.findViewById(R.id.padding);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();


        // Padding shows only for LEAGUES, POPULAR and WORLD groups; the else branch hides it again
        // because a recycled view may still show it.
        if(list.get(position).getType() == DrawerData.Type.LEAGUES || list.get(position).getType() == DrawerData.Type.POPULAR || list.get(position).getType() == DrawerData.Type.WORLD) holder.padding.setVisibility(View.VISIBLE);
        else holder.padding.setVisibility(View.GONE);

        // A SECTION group becomes a disabled header with no click listener: only the section block
        // with the group name shows, and text, icon and handle are hidden.
        if(list.get(position).getType() == DrawerData.Type.SECTION) {
            holder.tv.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.handle.setVisibility(View.GONE);
            holder.section.setVisibility(View.VISIBLE);
            holder.sectionText.setText(list.get(position).getName());
            holder.section.setEnabled(false);
            holder.section.setOnClickListener(null);
        }
        else {
            // Both branches set every visibility, so a view recycled from a SECTION row does not
            // keep that layout's hidden or shown parts.
            holder.section.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.handle.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.VISIBLE);
            if (list.get(position).getType() == DrawerData.Type.LOGIN) {
                // When logged in, the row shows the stored user name (falling back to the
                // user_login string) and marks the group expandable so its options can open. When
                // logged out, it shows the group name and the group cannot expand.
                if(preferences.getBoolean("LOGIN", false)) {
                    holder.tv.setText(preferences.getString("USER_NAME", context.getString(R.string.user_login)));
                    list.get(position).setExpandable(true);
                } else {
                    holder.tv.setText(list.get(position).getName());
                    list.get(position).setExpandable(false);
                }
            } else if (list.get(position).getType() == DrawerData.Type.SPORT_LIST) {
                // SPORT_LIST and LEAGUES titles come from the sport currently held by
                // ApplicationSingleton rather than from the group name; LEAGUES wraps that name in
                // the sport_leagues format string.
                holder.tv.setText(StringHelper.getSportStringFromResource(ApplicationSingleton.INSTANCE.getSportName(context), context));
            } else if (list.get(position).getType() == DrawerData.Type.LEAGUES) {
                holder.tv.setText(context.getString(R.string.sport_leagues, StringHelper.getSportStringFromResource(ApplicationSingleton.INSTANCE.getSportName(context), context)));
            } else {
                holder.tv.setText(list.get(position).getName());
            }
            // An expandable group shows a progress bar while isDownloading() is true, otherwise an
            // arrow matching isExpanded; a non-expandable group hides both.
            if (list.get(position).isExpandable()) {
                if(list.get(position).isDownloading()){
                    holder.dragImage.setVisibility(View.GONE);
                    holder.pbDrawer.setVisibility(View.VISIBLE);
                }
                else {
                    holder.pbDrawer.setVisibility(View.GONE);
                    holder.dragImage.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        holder.dragImage.setImageResource(R.drawable.ic_action_navigation_d_collapse);
                    } else {
                        holder.dragImage.setImageResource(R.drawable.ic_action_navigation_d_expand);
                    }
                }
            } else {
                holder.dragImage.setVisibility(View.GONE);
                holder.pbDrawer.setVisibility(View.GONE);
            }
            // The icon is looked up by name: the current sport name passed through
            // setForSystemFolders, plus a _white suffix, as a drawable in the app package.
            // getIdentifier returns 0 when no drawable has that name.
            if(list.get(position).getType() == DrawerData.Type.SPORT_LIST){
                holder.imageView.setImageResource(context.getResources().getIdentifier(
                        StringHelper.setForSystemFolders(ApplicationSingleton.INSTANCE.getSportName(context)) + "_white",
                        "drawable",
                        "com.ralnetia.android"));
            }
            else if(preferences.getBoolean("LOGIN", false) && list.get(position).getType() == DrawerData.Type.LOGIN && preferences.getBoolean("HAS_PROFILE_IMG", false)) {
                // The profile picture is loaded only for the LOGIN group, and only when the user
                // is logged in and HAS_PROFILE_IMG is set. It is decoded from the file on every
                // bind and stored on the item; Drawable.createFromPath returns null if the file
                // cannot be decoded. Every other group uses its resource id.
                list.get(position).setProfileLogo(
                        Drawable.createFromPath(preferences.getString("PROFILE_IMG_PATH", "")));
                holder.imageView.setImageDrawable(list.get(position).getProfileLogo());
            }
            else holder.imageView.setImageResource(list.get(position).getResId());
        }

        return convertView;
    }

    @Override
    public View getChildView(int position, int position2, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // A child holder fills tv, imageView, handle and the no-picture block; dragImage, section
        // and padding stay null on child views.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.drawer_child_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv = (TextView)convertView.findViewById(R.id.text);
            holder.imageView = (ImageView)convertView.findViewById(R.id.sport_image);
            holder.handle = (LinearLayout)convertView.findViewById(R.id.drag_handle);
            holder.noPictureView = (LinearLayout)convertView.findViewById(R.id.drawer_item_text);
            holder.noPictureText = (TextView)convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // LOGIN and SPORT_LIST children show icon and text, while WORLD children show text only in
        // the no-picture block. Other types change nothing, since their groups report no children.
        if(list.get(position).getType() == DrawerData.Type.LOGIN) {
            holder.noPictureView.setVisibility(View.GONE);
            holder.tv.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.handle.setVisibility(View.VISIBLE);
            // LOGIN and WORLD options hold DrawerChild objects. SPORT_LIST entries are sport name
            // strings.
            holder.tv.setText(list.get(position).getOptions().get(position2).getName());
            holder.imageView.setImageResource(list.get(position).getOptions().get(position2).getResId());
        }
        else if(list.get(position).getType() == DrawerData.Type.SPORT_LIST) {
            holder.noPictureView.setVisibility(View.GONE);
            holder.tv.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.handle.setVisibility(View.VISIBLE);
            // Sport children are plain name strings: the label is resolved to a display string,
            // and the icon uses the same name-plus-_white drawable lookup as the SPORT_LIST group
            // row.
            holder.tv.setText(StringHelper.getSportStringFromResource(list.get(position).getSports().get(position2), context));
            holder.imageView.setImageResource(context.getResources().getIdentifier(
                StringHelper.setForSystemFolders(list.get(position).getSports().get(position2)) + "_white",
                "drawable",
                "com.ralnetia.android"));
        }
        else if(list.get(position).getType() == DrawerData.Type.WORLD) {
            holder.tv.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.handle.setVisibility(View.GONE);
            holder.noPictureView.setVisibility(View.VISIBLE);
            holder.noPictureText.setText(list.get(position).getOptions().get(position2).getName());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int position, int position2) {
        // Refuses only children of SECTION groups, which report no children anyway.
        return list.get(position).getType() != DrawerData.Type.SECTION;
    }

    /**
     * One holder shape serves both layouts; group and child views each set only the fields their
     * layout has.
     */
    class ViewHolder{
        TextView tv;
        ImageView imageView;
        ImageView dragImage;
        ProgressBar pbDrawer;
        LinearLayout handle;
        RelativeLayout data;
        TextView sectionText;
        TextView noPictureText;
        LinearLayout noPictureView;
        LinearLayout section;
        View padding;
    }
}
