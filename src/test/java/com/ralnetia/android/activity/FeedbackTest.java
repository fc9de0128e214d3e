package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void feedbackFromTheMenuReachesTheServer() throws Exception {
        MainActivity main = MainActivityTest.launch();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.bug_report);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_email)).setText("ana@example.org");
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Please add darts.");
        feedback.findViewById(R.id.positive_button_feedback).performClick();
        // The toast is read before any waiting, so the click has to show it synchronously.
        assertEquals(main.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());

        // The upload lands later, so the server's recorded list is polled until non-empty before
        // index 0 is read.
        StandInServer.waitFor(() -> !server.api().feedback().isEmpty());
        JSONObject sent = server.api().feedback().get(0);
        assertEquals("Please add darts.", sent.getString("feedback"));
        assertEquals("ana@example.org", sent.getString("email"));
    }
}
