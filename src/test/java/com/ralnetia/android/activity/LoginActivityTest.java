/*
 * Covers e-mail sign-up and login from LoginActivity. send clicks a button, builds the form
 * activity from the intent started for a result, fills and submits it, and then passes its result
 * code back to LoginActivity by hand. The test expects that signing up alone leaves LOGIN false
 * and that a wrong password is refused with a toast. Only the right password must set LOGIN, store
 * the user's name, and finish the login screen with RESULT_OK.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** Fills the e-mail form opened by button and sends it; returns the form once it is answered. */
    public static SofaSignUpLoginActivity send(LoginActivity login, int button, String name, String email, String password) throws Exception {
        // The toast shadow is cleared so the wait below cannot be ended by a toast left from an
        // earlier call.
        ShadowToast.reset();
        login.findViewById(button).performClick();
        Intent form = shadowOf(login).getNextStartedActivityForResult().intent;
        final SofaSignUpLoginActivity activity = Robolectric.buildActivity(SofaSignUpLoginActivity.class, form).setup().get();
        ((EditText) activity.findViewById(R.id.full_name)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password2)).setText(password);
        activity.findViewById(R.id.sofa_button).performClick();
        // A successful form finishes and a refused one shows a toast; either ends the wait, so
        // callers must check which happened.
        StandInServer.waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        // Robolectric does not deliver results between activities, so the form's result code is
        // handed to LoginActivity with the original intent and no data.
        shadowOf(login).receiveResult(form, shadowOf(activity).getResultCode(), null);
        return activity;
    }

    @Test
    public void signUpThenLogInAndAWrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);

        // A successful sign-up must return RESULT_OK from the form while leaving the user logged
        // out.
        assertEquals(Activity.RESULT_OK, shadowOf(send(login, R.id.sign_up, "Ana Lee", "ana@example.org", "secret")).getResultCode());
        assertFalse(prefs.getBoolean("LOGIN", false));

        send(login, R.id.log_in, "", "ana@example.org", "wrong");
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("LOGIN", false));

        send(login, R.id.log_in, "", "ana@example.org", "secret");
        assertTrue(prefs.getBoolean("LOGIN", false));
        assertEquals("Ana Lee", prefs.getString("USER_NAME", ""));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
