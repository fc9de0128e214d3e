/*
 * Tests two settings screens. NotificationSettings must write a switched-off sport notification to
 * the settings table and start RegistrationService once the screen is left. The app's Preference
 * screen must show each switch's state in its summary and keep sound and speech from both being
 * on. It must also store a home tab that a newly built MainActivity then opens on.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.ralnetia.android.Preference;
import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.service.RegistrationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aSportsNotificationSwitchIsStoredAndSentOnLeaving() {
        ActivityController<NotificationSettings> controller = Robolectric.buildActivity(NotificationSettings.class);
        // Default settings are seeded through the application before setup, so the rows exist when
        // the screen first builds its list.
        DataBaseHelper.populateDefaultSettings(controller.get().getApplication());
        NotificationSettings settings = controller.setup().get();
        ExpandableListView sports = (ExpandableListView) settings.findViewById(android.R.id.list);
        // Child rows only exist once their group is expanded.
        sports.expandGroup(0);
        // football's first switch, "start", is turned off
        sports.performItemClick(sports.getExpandableListAdapter().getChildView(0, 0, false, null, sports), 1, 0);

        // SQLite LIKE without wildcards matches the whole value, ignoring case for ASCII letters.
        Cursor start = settings.getContentResolver().query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null,
                "SportName LIKE ? AND NotificationName LIKE ?", new String[]{"football", "start"}, null);
        assertTrue(start.moveToFirst());
        // Column 3 holds the switch state, and 0 means off after the click.
        assertEquals(0, start.getInt(3));
        start.close();

        // RegistrationService is checked only after the full pause, stop, destroy sequence, since
        // leaving the screen is what should start it.
        controller.pause().stop().destroy();
        assertEquals(RegistrationService.class.getName(),
                shadowOf(settings.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void switchesSayTheirStateSoundAndSpeechExcludeEachOtherAndTheHomeTabOpens() {
        // This Preference is the app's own activity class from com.ralnetia.android, not
        // android.preference.Preference.
        Preference screen = Robolectric.buildActivity(Preference.class).setup().get();
        CheckBoxPreference led = (CheckBoxPreference) screen.findPreference(Preference.PREF_NOTIFICATION_LED);
        led.setChecked(false);
        // A switched-off LED shows the enable text as its summary. allText adds the trailing
        // newline.
        assertEquals(screen.getString(R.string.enable_notification_led) + "\n",
                StandInServer.allText(led.getView(null, screen.getListView()).findViewById(android.R.id.summary)));

        CheckBoxPreference sound = (CheckBoxPreference) screen.findPreference(Preference.PREF_NOTIFICATION_SOUND);
        CheckBoxPreference speech = (CheckBoxPreference) screen.findPreference(Preference.PREF_NOTIFICATION_TTS);
        sound.setChecked(true);
        speech.setChecked(true);
        // Ticking speech after sound unticks sound, and sound's summary goes back to its enable
        // text.
        assertFalse(sound.isChecked());
        assertEquals(screen.getString(R.string.enable_notification_sound), sound.getSummary());
        sound.setChecked(true);
        assertFalse(speech.isChecked());
        // The reverse also holds. The stored value is read with a default of true, so a missing
        // key also fails.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(Preference.PREF_NOTIFICATION_TTS, true));

        // the home tab chosen by its name is the tab the main screen opens on
        ListPreference tab = (ListPreference) screen.findPreference(Preference.PREF_HOME_TAB);
        // Searches the entries by the displayed Live label, so the test does not depend on where
        // that entry sits in the list.
        for (int i = 0; i < tab.getEntries().length; i++) {
            if (tab.getEntries()[i].toString().equals(screen.getString(R.string.live))) {
                tab.setValueIndex(i);
            }
        }
        // The main screen is built after the value is stored, so the tab it selects at setup comes
        // from that value.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(screen.getString(R.string.live), main.getSupportActionBar().getSelectedTab().getText());
    }
}
