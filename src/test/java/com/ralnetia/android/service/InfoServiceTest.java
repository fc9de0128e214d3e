/*
 * Runs InfoService twice against the StandInServer rule. The first run must start PopUpActivity
 * with the title and subtitle served. The second run must start nothing, so the service has to
 * remember which notice it has already shown.
 */
package com.ralnetia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.activity.PopUpActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoServiceTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    private void runInfoService() {
        // The service is built and created, and then onStartCommand is called by hand with an
        // empty intent, flags 0 and start id 1.
        Robolectric.buildService(InfoService.class).create().get().onStartCommand(new Intent(), 0, 1);
    }

    @Test
    public void aNoticeFromTheServerIsShownOnce() throws Exception {
        runInfoService();
        // A one-element array lets the polling lambda keep the intent it finds.
        final Intent[] shown = new Intent[1];
        StandInServer.waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PopUpActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals("Welcome", shown[0].getStringExtra("TITLE_POPUP"));
        assertEquals("Follow your teams and get their goals as they happen.", shown[0].getStringExtra("SUBTITLE_POPUP"));

        runInfoService();
        // Waiting and then draining the main looper means the null check cannot pass just because
        // the second run had not finished yet.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
