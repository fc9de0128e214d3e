/*
 * Covers what StartActivity does on launch: seeding notification settings, scheduling an alarm,
 * registering, pinning a league and opening MainActivity with or without a popup. It also checks
 * what RegistrationService sends. startedActivities builds StartActivity once and drains the
 * activities it started into a printable list, so each assertion compares one string. Play
 * services availability is set statically, so it is put back after every test. The last test swaps
 * the base URL for a local HttpServer to capture the request body.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.GCMHelper;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.service.RegistrationService;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * The single application instance, shared by every helper in the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void playServicesBack() {
        // Availability is set through a static call, so without this a missing-services test would
        // affect the tests after it.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    private List<String> startedActivities() {
        // Each call is one more launch of StartActivity, and the launch test relies on the calls
        // adding up.
        Robolectric.buildActivity(StartActivity.class).setup();
        List<String> started = new ArrayList<String>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Each entry is inserted at the front, so the order is reversed from the order
            // getNextStartedActivity returns them. An entry is the short class name plus
            // POPUP_TYPE, with 0 when the extra is absent, for example ".activity.MainActivity 0".
            started.add(0, next.getComponent().getShortClassName() + " " + next.getIntExtra("POPUP_TYPE", 0));
        }
        return started;
    }

    private int count(String where, String... args) {
        // Counts matching rows in the notification settings table, closing the cursor before
        // returning.
        Cursor cursor = app.getContentResolver().query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void firstRunSeedsSettingsRegistersAndOpensTheMainScreen() throws Exception {
        // Set before launch, because the league pinned at the end depends on the operator.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23415");

        assertEquals("[.activity.MainActivity 0]", startedActivities().toString());

        // The first run must seed eight football rows.
        assertEquals(8, count("SportName LIKE ?", "football"));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        StandInServer.waitFor(() -> !GCMHelper.getRegistrationId(app).isEmpty());
        boolean registered = false;
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Every started service is drained, and |= makes any one RegistrationService start
            // count.
            registered |= service.getComponent().getClassName().equals(RegistrationService.class.getName());
        }
        assertTrue(registered);
        // the default league of the SIM's country is pinned
        StandInServer.waitFor(() -> {
            Cursor pinned = app.getContentResolver().query(DataBaseAPI.LEAGUES_FILTER_URI, null, null, null, null);
            boolean has17 = false;
            while (pinned.moveToNext()) {
                // Passes if any pinned row holds 17 in column 0.
                has17 |= pinned.getInt(0) == 17;
            }
            pinned.close();
            return has17;
        });
    }

    @Test
    public void theEleventhLaunchAsksForAReview() {
        for (int launch = 1; launch <= 10; launch++) {
            // The first ten launches open only the main screen.
            assertEquals("[.activity.MainActivity 0]", startedActivities().toString());
        }
        // The eleventh launch also opens PopUpActivity with POPUP_TYPE 303.
        assertEquals("[.activity.MainActivity 0, .activity.PopUpActivity 303]", startedActivities().toString());
        // The counter must be stored and back at 0. The default of -1 makes a missing key fail.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("ask_counter", -1));
    }

    @Test
    public void withoutPlayServicesAPopupSaysSo() {
        // Reset by playServicesBack after the test.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);

        assertEquals("[.activity.MainActivity 0, .activity.PopUpActivity 302]", startedActivities().toString());
        // Without play services no registration id is stored, so the read gives an empty string.
        assertEquals("", GCMHelper.getRegistrationId(app));
    }

    @Test
    public void withoutTheRightToReadThePhonesIdsTheDeviceKeepsOneId() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String id = ApplicationSingleton.INSTANCE.getUuid(app);
        // Two reads without the phone permission must give the same id.
        assertEquals(id, ApplicationSingleton.INSTANCE.getUuid(app));
    }

    @Test
    public void aRegistrationBeforeTheSettingsExistSendsTheDefaultNotifications() throws Exception {
        // what the app server is sent
        final String[] sent = new String[1];
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        HttpServer appServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        appServer.createContext("/", exchange -> {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body at once.
            sent[0] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] reply = "{\"id\":\"7\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        appServer.start();
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:" + appServer.getAddress().getPort() + "/mobile/v4");
        try {
            // The service is created and started once with flags 0 and start id 1. No settings
            // were seeded in this test.
            Robolectric.buildService(RegistrationService.class, new Intent()).create().startCommand(0, 1);
            StandInServer.waitFor(() -> sent[0] != null);
        } finally {
            // Stopped in finally, so the server is shut even when the wait fails.
            appServer.stop(0);
        }
        // Even with no stored settings, the JSON must carry a non-empty football array under
        // notifications.
        assertTrue(sent[0], new JSONObject(sent[0]).getJSONObject("notifications").getJSONArray("football").length() > 0);
    }
}
