/*
 * Binds a cursor of saved teams to draggable rows and saves the new order after each drop.
 * bindView fills each row from the TEAM_SPORT, TEAM_NAME and _id columns and loads the team logo
 * by id through the shared image loader. Each row's checkbox holder opens a removal dialog for its
 * team. drop lets the drag-sort base class reorder its positions, then updateMyTeam writes each
 * row's new position into KEY_ORDER through the content resolver.
 */
package com.ralnetia.android.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.StringHelper;

public class EditMyTeamsAdapter extends SimpleDragSortCursorAdapter {

    private Context context;
    /**
     * sportname, teamname and teamid are overwritten on every bindView, so between binds they hold
     * the values of the last row bound.
     */
    private String sportname;
    private String teamname;
    private int teamid;

    public EditMyTeamsAdapter(Context ctxt, int rmid,
                              Cursor c, String[] cols, int[] ids) {
        // Passing 0 as flags means the cursor adapter base registers no content observer of its
        // own.
        super(ctxt, rmid, c, cols, ids, 0);
        context = ctxt;
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.sort_myteams_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.name = (TextView) view.findViewById(R.id.team_name);
        viewHolder.sport = (TextView) view.findViewById(R.id.sports_name);
        viewHolder.logoImage = (NetworkImageView) view.findViewById(R.id.team_logo);
        viewHolder.divider = (LinearLayout) view.findViewById(R.id.drag_handle);
        viewHolder.drag = (ImageView) view.findViewById(R.id.drag_team);
        viewHolder.checkBox = (SofaLinearLayout) view.findViewById(R.id.checkbox_holder);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        context.getResources().getIdentifier(
                StringHelper.setForSystemFolders(cursor.getString(cursor.getColumnIndex("TEAM_SPORT"))),
                "drawable",
                "com.ralnetia.android");

        sportname = cursor.getString(cursor.getColumnIndex("TEAM_SPORT"));
        teamname = cursor.getString(cursor.getColumnIndex("TEAM_NAME"));
        teamid = cursor.getInt(cursor.getColumnIndex("_id"));

        viewHolder.logoImage.setImageUrl(LeagueHelper.getTeamLogoURL(teamid), ApplicationSingleton.INSTANCE.getImageLoader(context));
        viewHolder.sport.setText(StringHelper.prettyStringOnScreen(sportname));
        viewHolder.name.setText(teamname);

        viewHolder.drag.setImageResource(R.drawable.ic_drawer);
        // The team id and name ride on the checkbox view so the click handler can read them back
        viewHolder.checkBox.setId(teamid);
        viewHolder.checkBox.setTag(teamname);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reads id and name from the clicked view rather than from the fields,
                // so it gets the clicked row even after other rows were bound.
                new SofaPopUp(context).removeMyTeamDialog(v.getId(), v.getTag().toString(), v);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void drop(int from, int to) {
        // The base drop updates the adapter's position mapping; the stored order changes only in
        // updateMyTeam, so both calls are needed for the new order to outlast a reload.
        super.drop(from, to);
        updateMyTeam();
    }

    /**
     * Walks positions 0 to count-1 and gives the row shown at each position a KEY_ORDER equal to
     * that position, matching rows by getItemId(i). For example, rows with ids 7, 3, 9 become 3,
     * 9, 7 after 7 is dragged to the end, and get orders 0, 1, 2 in that order. The queried cursor
     * supplies only the row count.
     */
    private void updateMyTeam(){
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);
        for (int i = 0; i < cursor.getCount(); i++){
            ContentValues values = new ContentValues();
            values.put("KEY_ORDER", i);
            cr.update(DataBaseAPI.MY_TEAM_URI, values, "_id = " + getItemId(i), null);
        }
        cursor.close();
    }

    static class ViewHolder {
        NetworkImageView logoImage;
        TextView name;
        TextView sport;
        SofaLinearLayout checkBox;
        LinearLayout divider;
        ImageView drag;
    }
}
