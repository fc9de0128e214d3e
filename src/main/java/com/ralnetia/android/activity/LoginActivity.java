package com.ralnetia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.service.RegistrationService;

/**
 * Leads to signing up or logging in by e-mail. A login leaves the user logged in, tells the
 * server this device belongs to the account, and returns RESULT_OK to the caller.
 */
public class LoginActivity extends SherlockActivity {

    private static final int SIGN_UP = 1;
    private static final int LOG_IN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        getSupportActionBar().setTitle(R.string.user_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SofaSignUpLoginActivity.class).setAction("SIGN_UP"), SIGN_UP);
            }
        });
        findViewById(R.id.log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SofaSignUpLoginActivity.class).setAction("LOG_IN"), LOG_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SIGN_UP) {
            new SofaPopUp(this).verifyMail();
        } else if (requestCode == LOG_IN) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("LOGIN", true).commit();
            ApplicationSingleton.INSTANCE.setCallSync(true);
            startService(new Intent(this, RegistrationService.class));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
