/*
 * Shows a static sync-information layout under an action bar titled from a string resource, with
 * the home button enabled as up navigation.
 */
package com.ralnetia.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;

public class SyncInfoActivity extends SherlockFragmentActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sync_info_layout);

    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setTitle(getString(R.string.sync_info));
    supportActionBar.setDisplayHomeAsUpEnabled(true);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Tapping home clears the singleton's activity stack before finishing; the event still
        // passes on to the superclass.
        ApplicationSingleton.INSTANCE.clearStack();
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
