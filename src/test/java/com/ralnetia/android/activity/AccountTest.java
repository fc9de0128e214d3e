/*
 * Checks the navigation drawer for a logged-in user. LOGIN and USER_NAME are set in preferences
 * before launch. The drawer's first group must show the name and expand to Profile and Log out.
 * Profile is followed into ProfileActivity, whose counts and sync info link are checked. Log out
 * is confirmed in its dialog, and the preferences are read back.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theDrawerOpensTheProfileOfTheUserAndLogsOut() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("LOGIN", true).putString("USER_NAME", "Ana Lee").commit();
        MainActivity main = MainActivityTest.launch();
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.drawer_list);
        // The group view comes straight from the adapter, so allText lays it out at screen width
        // first; trim drops the trailing newline.
        assertEquals("Ana Lee", StandInServer.allText(drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer)).trim());

        drawer.expandGroup(0);
        assertEquals("Profile\n", StandInServer.allText(drawer.getExpandableListAdapter().getChildView(0, 0, false, null, drawer)));
        assertEquals("Log out\n", StandInServer.allText(drawer.getExpandableListAdapter().getChildView(0, 1, true, null, drawer)));
        // The child's packed position is turned into the flat position that performItemClick
        // takes.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        ProfileActivity profileActivity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        assertEquals("Ana Lee", profileActivity.getSupportActionBar().getTitle());
        // the counts with their words, and the way to the sync info
        String shown = StandInServer.allText(profileActivity.getWindow().getDecorView());
        // A new account has zero of each, and each count comes before its label in view order.
        assertTrue(shown, shown.contains("0\nMy games\n0\nMy teams\n0\nPinned leagues\n"));
        StandInServer.tap(profileActivity.findViewById(R.id.tvInfo));
        assertEquals(SyncInfoActivity.class.getName(), shadowOf(profileActivity).getNextStartedActivity().getComponent().getClassName());

        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // The latest dialog is the logout confirmation that the click just opened.
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.btnConfirm).performClick();
        assertFalse(prefs.getBoolean("LOGIN", true));
        // After logging out, USER_NAME holds the log in prompt's text; it is not emptied.
        assertEquals(main.getString(R.string.user_login), prefs.getString("USER_NAME", ""));
    }
}
