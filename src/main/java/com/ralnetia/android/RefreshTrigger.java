/*
 * Single shared instance that schedules and cancels a repeating ALARM_REFRESH_BROADCAST, timed in
 * elapsed real time.
 */
package com.ralnetia.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public enum RefreshTrigger {
	INSTANCE;
	private int refreshFreq;
	private PendingIntent alarmIntent;
	private AlarmManager alarmManager;
	private int alarmType;
	private long timeToRefresh;

public void createAlarm(Context context){
	Intent intentToFire = new Intent("com.ralnetia.android.ALARM_REFRESH_BROADCAST");
	// With the same action, request code 0 and no flags, each call matches the same PendingIntent,
	// which stopRefresh cancels.
	alarmIntent = PendingIntent.getBroadcast(context, 0, intentToFire, 0);
	alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    alarmType = AlarmManager.ELAPSED_REALTIME;
    // refreshFreq is in seconds. For example, 30 makes the first broadcast fire 30000 ms from now
    // and repeat every 30000 ms.
    timeToRefresh =  SystemClock.elapsedRealtime() +refreshFreq*1000;
    alarmManager.setRepeating(alarmType, timeToRefresh, refreshFreq*1000, alarmIntent);
    
    }
public void setRefreshFreq(int refreshFreq) {
	// Values below 15 are ignored and the previous frequency is kept.
	if(refreshFreq >= 15){
		this.refreshFreq = refreshFreq;
	}
}
public void stopRefresh(){
	// Before the first createAlarm call there is no manager, so nothing is cancelled.
	if(alarmManager != null){
		alarmManager.cancel(alarmIntent);
	}
}
}
