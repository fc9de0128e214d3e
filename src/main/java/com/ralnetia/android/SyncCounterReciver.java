/*
 * Counts down two groups of running services. Each SYNC_END or REFRESH_END broadcast subtracts one
 * from its own counter on ApplicationSingleton, and reaching zero triggers refreshFavorite. When
 * REFRESH_END is the one that reaches zero, the current time is also saved under TIMESTAMP.
 */
package com.ralnetia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SyncCounterReciver extends BroadcastReceiver{

	public static String SYNC_END = "com.ralnetia.android.SYNC_END";
	public static String REFRESH_END = "com.ralnetia.android.REFRESH_END";
	/**
	 * This is set at the start of each onReceive so that refreshFavorite can send broadcasts with
	 * it.
	 */
	private Context context;
	private SharedPreferences preferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(intent.getAction() != null && intent.getAction().equals(SYNC_END)){
		ApplicationSingleton.INSTANCE.subtractServiceSyncCounter(1);
		Log.d("RECIVER", "current counter: "+ApplicationSingleton.INSTANCE.getServiceSyncCounter());
		// The check is for exactly zero, so the refresh fires on the broadcast that reaches zero
		// and not again unless the counter comes back to zero.
		if(ApplicationSingleton.INSTANCE.getServiceSyncCounter() == 0){
			refreshFavorite();
		}
	}else
		if(intent.getAction() != null && intent.getAction().equals(REFRESH_END)){
			ApplicationSingleton.INSTANCE.subtractMyTeamRefreshServiceCounter(1);
			Log.d("RECIVER", "current counter: "+ApplicationSingleton.INSTANCE.getMyTeamRefreshServiceCounter());
			if(ApplicationSingleton.INSTANCE.getMyTeamRefreshServiceCounter() == 0){
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// The timestamp is written only after the last refresh service has reported.
				preferences.edit().putLong(Preference.TIMESTAMP, System.currentTimeMillis()).commit();
				refreshFavorite();	
			}
		}			
	}
	
	
	/**
	 * Sends two broadcasts: the same action RefreshTrigger's alarm uses, and the FavoriteFragment
	 * receiver action.
	 */
	private void refreshFavorite(){
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("com.ralnetia.android.ALARM_REFRESH_BROADCAST");
		context.sendBroadcast(refreshIntent);
		
		Intent favoritesIntent = new Intent();
		favoritesIntent.setAction("com.ralnetia.android.fragments.FavoriteFragment.receiver");
		context.sendBroadcast(favoritesIntent);
		Log.d("RECIVER", "refresh");
	}

}
