package com.ralnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.activity.StartActivity;
import com.ralnetia.android.service.TextToSpeechService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aGoalMessageBecomesANotificationThatOpensTheMatch() throws Exception {
        // Writes the defaults from the preference XML, so the notification settings the push
        // handling reads have their default values.
        PreferenceManager.setDefaultValues(app, R.xml.preference, false);
        // The notification extra is JSON whose id, title and message become the posted
        // notification; eventId is sent as a string and is expected back as an int extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ralnetia.android")
                .putExtra("open", "details")
                .putExtra("notificationType", "[\"current_score\"]")
                .putExtra("sport", "football")
                .putExtra("eventId", "1001")
                .putExtra("notification", "{\"id\":7,\"title\":\"Arsenal - Chelsea\",\"message\":\"Goal! 2 - 1\"}");
        app.sendOrderedBroadcast(push, null);
        // Idling delivers the broadcast, and runStartedServices then runs what it started, because
        // Robolectric only records started services.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StandInServer.runStartedServices();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can appear only after further looper work, so this polls, idling the
        // looper, for up to twenty seconds.
        StandInServer.waitFor(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Arsenal - Chelsea", shadowOf(shown).getContentTitle().toString());
        assertEquals("Goal! 2 - 1", shadowOf(shown).getContentText().toString());
        // the goal sound, by the number the helper names it with
        assertEquals("android.resource://com.ralnetia.android/" + R.raw.ralnetia_goal, String.valueOf(shown.sound));

        // a tap goes through the launcher screen to the match
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap opens StartActivity, which starts MainActivity, which starts DetailsActivity.
        // Each hop is built by hand, because Robolectric only records the next activity and does
        // not launch it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent details = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default of 0 makes a missing event id fail instead of passing.
        assertEquals(1001, details.getIntExtra("notification_event_id", 0));
    }

    @Test
    public void withSpeechOnTheMessageIsSpokenInsteadOfRung() throws Exception {
        PreferenceManager.setDefaultValues(app, R.xml.preference, false);
        // With sound off and speech on, the talk extra should go to TextToSpeechService and the
        // notification should be posted without a sound.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_NOTIFICATION_SOUND", false).putBoolean("PREF_NOTIFICATION_TTS", true).commit();
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ralnetia.android")
                .putExtra("open", "details").putExtra("notificationType", "[\"current_score\"]").putExtra("sport", "football")
                .putExtra("eventId", "1001").putExtra("talk", "Goal for Arsenal")
                .putExtra("notification", "{\"id\":8,\"title\":\"Arsenal - Chelsea\",\"message\":\"Goal! 2 - 1\"}"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The GCM service is run by hand here instead of through runStartedServices. This leaves
        // the TextToSpeechService intent it starts queued, so the check below can read it.
        Intent gcm = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, gcm).create().get().onStartCommand(gcm, 0, 1);

        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        final Intent[] speech = new Intent[1];
        // getNextStartedService removes the intent from the queue, so it must be stored the moment
        // it is non-null.
        StandInServer.waitFor(() -> (speech[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(TextToSpeechService.class.getName(), speech[0].getComponent().getClassName());
        assertEquals("Goal for Arsenal", speech[0].getStringExtra("TALK_STRING"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInServer.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(null, shadowOf(manager).getAllNotifications().get(0).sound);
    }

    @Test
    public void anOlderMessageThatOpensTheMainScreenStillOpensItAfterANewerOne() throws Exception {
        PreferenceManager.setDefaultValues(app, R.xml.preference, false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two informational pushes with ids 8 and 9 that open the main screen; after each one the
        // count must reach id - 7, which is 1 and then 2.
        for (int id = 8; id <= 9; id++) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ralnetia.android")
                    .putExtra("open", "main").putExtra("notificationType", "[\"info\"]")
                    .putExtra("notification", "{\"id\":" + id + ",\"title\":\"RalneTia\",\"message\":\"News " + id + "\"}");
            app.sendOrderedBroadcast(push, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            StandInServer.runStartedServices();
            final int shown = id - 7;
            StandInServer.waitFor(() -> shadowOf(manager).size() == shown);
        }
        // Every posted notification's pending intent must still be live, so a tap on the older one
        // still opens the main screen.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            assertFalse(shadowOf(shown.contentIntent).isCanceled());
        }
    }
}
