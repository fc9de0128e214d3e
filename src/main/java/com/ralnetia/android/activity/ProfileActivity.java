/*
 * Hosts the profile screen: on first creation it puts a ProfileFragment into the content view, and
 * it offers public methods that give the profile held by ApplicationSingleton and set the
 * action-bar title from the stored user name. The Up arrow only finishes the activity.
 */
package com.ralnetia.android.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.ProfileData;
import com.ralnetia.android.fragments.ProfileFragment;

/**
 * The signed-in user's profile: what is kept in sync on this account.
 */
public class ProfileActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // ProfileFragment, and adding another here would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commit();
        }
    }

    public ProfileData getProfile() {
        // Read from ApplicationSingleton on every call, so callers get whatever it holds at that
        // moment.
        return ApplicationSingleton.INSTANCE.getProfileData();
    }

    /**
     * Shows the signed-in user's name as the title.
     */
    public void updateUserData() {
        // Falls back to the user_login string when no USER_NAME has been stored.
        getSupportActionBar().setTitle(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("USER_NAME", getString(R.string.user_login)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes this screen. All other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
