/*
 * On each broadcast it receives, asks every IServerReceiver in the singleton's notify list to
 * refresh its view.
 */
package com.ralnetia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnetia.android.interfaces.IServerReceiver;

import java.util.ArrayList;

public class RefreshListener extends BroadcastReceiver {
	ArrayList<IServerReceiver> notifyList;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("RalneTia", "--------------------REFRESH-------------------");

		notifyList = ApplicationSingleton.INSTANCE
				.getNotifyList(context);
		for (IServerReceiver receiver : notifyList)
			receiver.refreshView();
		// When no receivers are registered, the loop does nothing and RefreshTrigger's repeating
		// alarm is cancelled.
		if(notifyList.isEmpty()){
			RefreshTrigger.INSTANCE.stopRefresh();
		}
	}

}
