/*
 * Redirects every incoming GCM broadcast to this app's GCMIntentService under a wake lock.
 * GCMIntentService releases the lock with completeWakefulIntent.
 */
package com.ralnetia.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent notificationIntent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName());
		// The intent is reused with its component set explicitly, so it reaches this package's
		// service.
		startWakefulService(context, notificationIntent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}
}
