/*
 * Checks two dialogs on the main screen: the exit dialog and the mute dialog. Each test opens its
 * screen through MainActivityTest.launch and then reads ShadowDialog.getLatestDialog, so a dialog
 * is read only after the click that opens it. The exit test launches twice, because the don't-show
 * choice only matters on the next launch. The mute test reads the stored end time and the next
 * started service to see what a confirmed choice leaves behind.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.service.RegistrationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void exitAsksUntilToldNotTo() throws Exception {
        MainActivity main = MainActivityTest.launch();
        // Back does not finish the screen straight away. It opens the exit dialog, and isFinishing
        // staying false confirms that.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        // The box is ticked before confirming, so the choice is made by the time the activity
        // finishes.
        exit.findViewById(R.id.dont_show_check_exit).performClick();
        exit.findViewById(R.id.positive_button_exit).performClick();
        assertTrue(main.isFinishing());

        // Resetting clears the recorded latest dialog, so a null below can only mean the second
        // launch opened none.
        ShadowDialog.reset();
        MainActivity again = MainActivityTest.launch();
        again.onBackPressed();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void muteStopsNotificationsForTheHoursPicked() throws Exception {
        MainActivity main = MainActivityTest.launch();
        // Drains every service started during launch, so the next service read after the mute
        // comes from the mute alone.
        while (shadowOf(main.getApplication()).getNextStartedService() != null) {
            // what the start sent
        }
        shadowOf(main).clickMenuItem(R.id.menu_mute);
        Dialog mute = ShadowDialog.getLatestDialog();
        ((RadioButton) mute.findViewById(R.id.radio_4)).setChecked(true);
        // before is taken just ahead of the click, so it is a lower bound for the time the end was
        // computed from.
        long before = System.currentTimeMillis();
        mute.findViewById(R.id.positive_button_delete).performClick();

        long until = PreferenceManager.getDefaultSharedPreferences(main).getLong("PREF_DISABLE_NOTIFICATION_TIME", 0);
        // Four hours is 4 * 3600000 = 14,400,000 ms. The end must lie between before plus that and
        // now plus that, which allows for the time the click took.
        assertTrue(until >= before + 4 * 3600000L && until <= System.currentTimeMillis() + 4 * 3600000L);
        Intent told = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), told.getComponent().getClassName());
    }
}
