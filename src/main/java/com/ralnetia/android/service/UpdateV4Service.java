/*
 * Accepts intents on the service's worker thread and returns from each without doing any work.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.Intent;

public class UpdateV4Service extends IntentService {
	
	public UpdateV4Service() {
	    super("UpdateV4Service");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
