/*
 * Deletes the pending-notification rows matching the NotificationID extra from the provider behind
 * PENDING_NOTIFICATIONS_URI.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;

import com.ralnetia.android.database.DataBaseAPI;

public class DeleteNotifications extends IntentService {

	public DeleteNotifications(){
		super("DeleteNotifications");
	}

	public DeleteNotifications(String name) {
		super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		// delete item from DB

		int notificationId = intent.getIntExtra("NotificationID",-1);
		// The id is appended to the clause, e.g. 7 gives "NotificationID=7"; a missing extra gives
		// "NotificationID=-1".
		String where = "NotificationID=" + notificationId;
		ContentResolver resolver = getContentResolver();
		resolver.delete(DataBaseAPI.PENDING_NOTIFICATIONS_URI,where,null);

    }

}
