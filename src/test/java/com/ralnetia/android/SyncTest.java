package com.ralnetia.android;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralnetia.android.activity.LoginActivity;
import com.ralnetia.android.activity.LoginActivityTest;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.activity.MainActivityTest;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.service.SyncService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** What another device of the same user does: a POST to the server. */
    private static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLBuilder.getBaseURL() + path).openConnection();
        // setDoOutput switches the default method from GET to POST, and the body is written before
        // the response is read.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body, which must be JSON.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void aSyncPushBringsTheGamesStarredOnAnotherDevice() throws Exception {
        // The token from registration is used both by the other device's record and by this app's
        // preferences.
        String token = post("/auth/v1/register", "{\"fullName\":\"Ana Lee\",\"email\":\"ana@example.org\",\"password\":\"secret\"}").getString("token");
        // The other device, with uuid tablet, registers with sync on and game 1005 starred.
        post("/app/register", "{\"uuid\":\"tablet\",\"sync\":true,\"events\":[1005],\"teams\":[],\"pinnedLeagues\":[],"
                + "\"provider\":{\"type\":\"sofa\",\"accessToken\":\"" + token + "\"}}");
        // These preferences make the app start logged in with that token, so its own registration
        // joins the account.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN", true).putBoolean("PRE_LOGIN", true)
                .putString("TYPE", "sofa").putString("ACCESS_TOKEN", token).commit();
        MainActivityTest.launch();
        // this phone registers with the account; then the server's sync push arrives
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return userIdStored(); });
        // A push whose only extra is sync set to true.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ralnetia.android")
                .putExtra("sync", "true"), null);

        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return StandInServer.stored(1005); });
    }

    @Test
    public void aLogInBringsTheAccountsListsAndARestartWhatAnotherDeviceChanged() throws Exception {
        String token = post("/auth/v1/register", "{\"fullName\":\"Ana Lee\",\"email\":\"ana@example.org\",\"password\":\"secret\"}").getString("token");
        // The JSON is left open at events, so each post appends its own games array: first [1005],
        // then [1002].
        String tablet = "{\"uuid\":\"tablet\",\"sync\":true,\"teams\":[],\"pinnedLeagues\":[],\"provider\":{\"type\":\"sofa\",\"accessToken\":\"" + token + "\"},\"events\":";
        post("/app/register", tablet + "[1005]}");

        // from the main screen, this phone logs in to the account
        ActivityController<MainActivity> main = MainActivityTest.start();
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return userIdStored(); });
        // Pausing and resuming the main screen around the login matches leaving it for the login
        // screen and coming back.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.send(login, R.id.log_in, "", "ana@example.org", "secret");
        main.resume();
        // the sync waits until this phone is registered with the account
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(SyncService.class.getName(), service.getComponent().getClassName());
        }
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return StandInServer.stored(1005); });

        // the tablet changes its games; this phone, started again, takes the change
        post("/app/register", tablet + "[1002]}");
        MainActivityTest.launch();
        // After the restart 1002 must be stored and 1005 gone, so the tablet's list replaces the
        // phone's instead of being added to it.
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return StandInServer.stored(1002) && !StandInServer.stored(1005); });
    }

    private boolean userIdStored() {
        // A missing USER_ID reads as the empty string, so this stays false until the app stores
        // one.
        return !PreferenceManager.getDefaultSharedPreferences(app).getString("USER_ID", "").isEmpty();
    }
}
