/*
 * Accepts intents and does nothing with them, as its onHandleIntent body is empty.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.Intent;

public class FavoriteRefreshService extends IntentService{

	public FavoriteRefreshService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
