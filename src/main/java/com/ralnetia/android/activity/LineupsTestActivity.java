/*
 * Shows the lineupstest_activity layout and stores itself in context; it has no other behavior.
 */
package com.ralnetia.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ralnetia.android.R;

public class LineupsTestActivity extends SherlockFragmentActivity{
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lineupstest_activity);
		context=this;		
	}

}
