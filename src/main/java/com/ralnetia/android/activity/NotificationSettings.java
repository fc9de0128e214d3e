/*
 * Displays notification toggles grouped by sport in an expandable list and saves each change
 * through the notification settings content provider. loadSettings fills groupNames with one entry
 * per sport from the notification_sports_value array and details with that sport's rows, and both
 * lists go to NotificationAdapter. onChildClick looks up the sport and the row by the same group
 * position in both lists, so they must stay in step. Closing the screen starts
 * RegistrationService.
 */
package com.ralnetia.android.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.adapters.NotificationAdapter;
import com.ralnetia.android.data.NotificationSettingsData;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.service.RegistrationService;

import java.util.ArrayList;

public class NotificationSettings extends SherlockExpandableListActivity {
	
	
	Context context;
	static String[] sports;
	ArrayList<ArrayList<NotificationSettingsData>> details;
	ArrayList<String> groupNames;
	NotificationAdapter expListAdapter;	
	
	RelativeLayout rlExpListContainer;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(String.format(getString(R.string.notification_settings)));
		setContentView(R.layout.expendable_list);
		
		context = this;

		details = new ArrayList<ArrayList<NotificationSettingsData>>();
		groupNames = new ArrayList<String>();
		loadSettings();		
		
		expListAdapter = new NotificationAdapter(this, groupNames, details);

		setListAdapter(expListAdapter);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(context.getResources().getDrawable(R.drawable.acbar_settings));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);		
		
		rlExpListContainer=(RelativeLayout) findViewById(R.id.rlExpListContainer);
		
		
	}
	
	private void loadSettings(){		
		ContentResolver cr = getContentResolver();
		Cursor cursor;
		String[] av=getResources().getStringArray(R.array.notification_sports_value);		
		
		for(String sportName:av){
			
			groupNames.add(sportName);
			ArrayList<NotificationSettingsData> arrayList=new ArrayList<NotificationSettingsData>();
			// The sport name is passed as a bound argument rather than built into the selection
			// string.
			String where = "SportName LIKE ?";
			cursor = cr.query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null, where, new String[] { sportName }, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {						
						// Column 2 is read as the notification name and column 3 as an integer
						// flag where 1 means on; a row holding "Goals" and 1 becomes a checked
						// "Goals" item.
						NotificationSettingsData nsd= new NotificationSettingsData(cursor.getString(2), cursor.getInt(3)==1);
						arrayList.add(nsd);
						
					} while (cursor.moveToNext());
				}				
				
				details.add(arrayList);			
				
				cursor.close();
			}
		}

	}
	
	@Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// The checkbox is toggled first so that its new state is the value stored below.
		final CheckBox cb=(CheckBox) v.findViewById(R.id.check1);
		if(cb!=null){
			cb.toggle();
		}
		// Changing the item the adapter already holds, then notifying it, redraws the list with
		// the new state.
		details.get(groupPosition).get(childPosition).setValue(cb.isChecked());		
		expListAdapter.notifyDataSetChanged();
		
		ContentValues settings = new ContentValues();
		String sportName = groupNames.get(groupPosition);
		NotificationSettingsData nsd=details.get(groupPosition).get(childPosition);

		settings.put("SportName", sportName);
		settings.put("NotificationName", nsd.getName());
		settings.put("NotificationValue", Boolean.valueOf(nsd.isValue()));
		
		ContentResolver cr = context.getContentResolver();
		// Filtering on both names limits the update to the single row for this sport and
		// notification.
		String where = "SportName LIKE ? AND NotificationName LIKE ?";
		cr.update(DataBaseAPI.NOTIFICATION_SETTINGS_URI, settings, where, new String[] { sportName, nsd.getName() });
			
		// Returning true marks the click as handled.
		return true;
	}	
	
	@Override
	public void onDestroy(){
		
		// The service is started every time this screen is destroyed, whether or not any setting
		// changed.
		Intent msgIntent = new Intent(context, RegistrationService.class);
		context.startService(msgIntent);
		ApplicationSingleton.INSTANCE.unbindDrawables(rlExpListContainer);
		super.onDestroy();
	}
	
	/** handles the action bar menu item selection */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {		
		// Up clears the app's activity stack through ApplicationSingleton and returns to
		// MainActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and
		// drops the activities above it. True is returned for every item, handled or not.
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			ApplicationSingleton.INSTANCE.clearStack();
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}
	
	
}
