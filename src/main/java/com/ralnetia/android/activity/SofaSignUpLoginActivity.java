/*
 * Serves as both the sign-up and the login screen for the app's own account, chosen by the
 * launching intent's action: "SIGN_UP" selects sign-up, and any other action selects login.
 * onCreate wires the views and a shared Volley queue, then initSignUp or initLogin decides which
 * fields are visible. onClick validates the fields for the same mode and posts a JSON body through
 * sofaSignUpData or sofaLoginData. On success the screen returns RESULT_OK and finishes, and a
 * successful login also stores the user name, token and type in the default shared preferences. On
 * failure, either error listener shows the server's message, resets those preferences to a
 * logged-out state and sets RESULT_CANCELED without finishing.
 */
package com.ralnetia.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.UserData;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SofaSignUpLoginActivity extends SherlockActivity implements View.OnClickListener {

    private final static int REQUEST_CODE_SOFA_LOGIN = 5000;

    private IntentFilter filter;
    private SharedPreferences preferences;
    private ActionBar actionBar;
    private ConnectionResult mConnectionResult;
    /**
     * One dialog is reused by both requests. It cannot be cancelled by the user, so only a
     * response, an error listener or onDestroy closes it.
     */
    private ProgressDialog mConnectionProgressDialog;
    private RequestQueue requestQueue;

    private EditText name;
    private EditText email;
    private EditText password;
    private EditText confirm;
    private TextView passRecovery;
    private Button sofaButton;

    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sofa_login_activity);

        toast = ApplicationSingleton.INSTANCE.getToastInstance(this);
        requestQueue = ApplicationSingleton.INSTANCE.getRequestQueue(this);

        name = (EditText) findViewById(R.id.full_name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        confirm = (EditText) findViewById(R.id.password2);
        passRecovery = (TextView) findViewById(R.id.pass_recovery);

        sofaButton = (Button) findViewById(R.id.sofa_button);
        sofaButton.setOnClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(SofaSignUpLoginActivity.this);

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mConnectionProgressDialog = new ProgressDialog(SofaSignUpLoginActivity.this);
        mConnectionProgressDialog.setCancelable(false);
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);

        // The launching intent must carry a non-null action, because getAction() is compared
        // directly. Any value other than "SIGN_UP" leads to login.
        if (getIntent().getAction().equals("SIGN_UP")) {
            initSignUp();
        } else {
            initLogin();
        }

        filter = new IntentFilter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                ApplicationSingleton.INSTANCE.clearStack();
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and removes the
                // screens above it, rather than stacking a new copy.
                Intent parentActivityIntent = new Intent(this, MainActivity.class);
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentActivityIntent);
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones the switch ignores.
        return true;
    }

    private void initLogin() {
        name.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        sofaButton.setText(R.string.user_login);
        actionBar.setTitle(this.getResources().getString(R.string.user_login));

        // The recovery text is wrapped in an anchor so that Html.fromHtml turns it into a link
        // span. The LinkMovementMethod set below is what lets a tap open it.
        String text = "<a href=\"http://www.sportsapp.example/user/forgot-password\">" + this.getResources().getString(R.string.pass_recovery) + "</a>";

        passRecovery.setMovementMethod(LinkMovementMethod.getInstance());
        passRecovery.setText(Html.fromHtml(text));
        Pattern pattern = Pattern.compile("www.sportsapp.example/user/forgot-password");
        Linkify.addLinks(passRecovery, pattern, "http://");
    }

    private void initSignUp() {
        name.setVisibility(View.VISIBLE);
        confirm.setVisibility(View.VISIBLE);
        passRecovery.setVisibility(View.GONE);
        sofaButton.setText(R.string.user_sign_up);
        actionBar.setTitle(this.getResources().getString(R.string.user_sign_up));

        AccountManager accM = AccountManager.get(this);
        Account[] accounts = accM.getAccounts();
        // only the first account is used to prefill the email
        if (accounts.length > 0) {
            Account account = accounts[0];
            // An account with an empty name leaves the email field blank for the user to fill in.
            if (account.name.length() != 0) {
                email.setText(account.name);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Uses the same action test as onCreate, so the checks match the visible fields. Checks
        // run in order and only the first failure is shown: for example, a one-letter name reports
        // login_text_1 even if the email is also invalid.
        if (getIntent().getAction().equals("SIGN_UP")) {
            // Lengths below 2 are rejected: a single character fails and two characters pass.
            if (name.getText().length() < 2) {
                toast.setText(getString(R.string.login_text_1));
                toast.show();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                toast.setText(getString(R.string.login_text_2));
                toast.show();
            } else if (password.getText().length() < 2) {
                toast.setText(getString(R.string.login_text_3));
                toast.show();
            } else if (!(confirm.getText().toString().equals(password.getText().toString()))) {
                toast.setText(getString(R.string.login_text_4));
                toast.show();
            } else {
                sofaSignUpData();
            }
        } else {
            // Login skips the name and confirmation checks, because initLogin hid those fields.
            if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                toast.setText(getString(R.string.login_text_2));
                toast.show();
            } else if (password.getText().length() < 2) {
                toast.setText(getString(R.string.login_text_3));
                toast.show();
            } else {
                sofaLoginData();
            }
        }
    }

    private void sofaLoginData() {
        // The message is set first, but the dialog is shown only once a URL has been built.
        mConnectionProgressDialog.setMessage(getString(R.string.signing_in, "SportsApp"));
        JSONObject parametars = new JSONObject();
        // A JSONException is only logged, so the request still goes out with whichever keys were
        // put before the failure.
        try {
            parametars.put("password", password.getText().toString());
            parametars.put("email", email.getText().toString());
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SOFA_LOGIN);
        // When no URL is built, no request is sent and no dialog shown.
        if (url != null) {
            mConnectionProgressDialog.show();
            JsonRequest<Object> req = new JsonRequest<Object>(Request.Method.POST, url, parametars.toString(), new Response.Listener<Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(Object res) {
                    // The parser is chosen by the request URL. The login URL must therefore map to
                    // a parser that yields UserData, or the cast below fails.
                    AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));
                    UserData data = (UserData) parser.parse(res, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
                    // Each key gets its own editor and a synchronous commit. PRE_LOGIN is written
                    // last, after the name, type and token.
                    preferences.edit().putString("USER_NAME", data.getFullName()).commit();
                    preferences.edit().putString("TYPE", "sofa").commit();
                    preferences.edit().putString("ACCESS_TOKEN", data.getToken()).commit();
                    preferences.edit().putBoolean("PRE_LOGIN", true).commit();
                    // The dialog is closed before finish() so it is not left showing over a
                    // finished screen.
                    mConnectionProgressDialog.cancel();
                    setResult(RESULT_OK);
                    finish();
                }
            }, this.loginErrorListener()) {
                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes the body with the charset from the Content-Type header, falling
                        // back to Volley's default when none is given.
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        Object result = null;
                        try {
                            result = new JSONObject(jsonString);
                        } catch (Exception e) {
                        }
                        if (result == null) {
                            try {
                                result = new JSONArray(jsonString);
                            } catch (Exception e) {
                            }
                        }
                        if (result == null) {
                            return Response.error(new VolleyError());
                        }
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };
            int socketTimeout = 10000;
            // The first attempt waits 10000 ms. The single retry adds 10000 × 1.0 to reach 20000
            // ms, so a server that never answers is reported after about 30 seconds.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
            req.setRetryPolicy(policy);
            // With caching off, a stored response for this URL is never returned in place of a
            // fresh login.
            req.setShouldCache(false);
            // Tagged with this screen, which cancels it when destroyed.
            req.setTag(this);
            requestQueue.add(req);
        }
    }

    /**
     * Follows the same flow as sofaLoginData, but adds fullName to the body and uses the sign-up
     * URL and error listener.
     */
    private void sofaSignUpData() {
        mConnectionProgressDialog.setMessage(getString(R.string.signing_in, "SportsApp"));
        JSONObject parametars = new JSONObject();
        try {
            parametars.put("fullName", name.getText().toString());
            parametars.put("password", password.getText().toString());
            parametars.put("email", email.getText().toString());
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SOFA_SIGN_UP);
        if (url != null) {
            mConnectionProgressDialog.show();
            JsonRequest<Object> req = new JsonRequest<Object>(Request.Method.POST, url, parametars.toString(), new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    mConnectionProgressDialog.cancel();
                    setResult(RESULT_OK);
                    finish();
                }
            }, this.signUpErrorListener()) {
                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        Object result = null;
                        try {
                            result = new JSONObject(jsonString);
                        } catch (Exception e) {
                        }
                        if (result == null) {
                            try {
                                result = new JSONArray(jsonString);
                            } catch (Exception e) {
                            }
                        }
                        if (result == null) {
                            return Response.error(new VolleyError());
                        }
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };
            // Uses the same policy as login: 10-second timeout and a single retry.
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
            req.setRetryPolicy(policy);
            req.setShouldCache(false);
            // Tagged with this screen, which cancels it when destroyed.
            req.setTag(this);
            requestQueue.add(req);
        }
    }

    /**
     * Expects the sign-up error body to be a JSON array whose first element is an object with a
     * "message" field.
     */
    private Response.ErrorListener signUpErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mConnectionProgressDialog.cancel();

                try {
                    // For timeouts and connection failures error.networkResponse is absent. The
                    // resulting exception, like any parse failure, is caught and sent to
                    // Crashlytics, so no toast appears.
                    Log.d("sportsappERRORRRRRR", "RESPONSE: " + error.networkResponse.statusCode);
                    Log.d("sportsappERRORRRRRR", "RESPONSE: " + error.networkResponse.headers);
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONArray jsonArray = new JSONArray(responseBody);
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(0);
                    jsonObject.optString("message");
                    toast.setText(jsonObject.optString("message"));
                    toast.show();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // Runs whether or not the message was shown. It leaves the preferences logged out:
                // both flags false, the name set to the login label, and the type and token empty.
                preferences.edit().putBoolean("PRE_LOGIN", false).commit();
                preferences.edit().putBoolean("LOGIN", false).commit();
                preferences.edit().putString("USER_NAME", getString(R.string.user_login)).commit();
                preferences.edit().putString("TYPE", "").commit();
                preferences.edit().putString("ACCESS_TOKEN", "").commit();
                preferences.edit().putBoolean("com.ralnetia.android.PROFILE_ADS", true).commit();

                // Sets the result but does not finish, so the user can correct the form and try
                // again. The result reaches the caller only when the screen later closes.
                setResult(RESULT_CANCELED);
            }
        };

    }

    /**
     * Unlike sign-up, the login error body is expected to be a single JSON object with a "message"
     * field.
     */
    private Response.ErrorListener loginErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mConnectionProgressDialog.cancel();

                try {
                    Log.d("sportsappERRORRRRRR", "RESPONSE: " + error.networkResponse.statusCode);
                    Log.d("sportsappERRORRRRRR", "RESPONSE: " + error.networkResponse.headers);
                    Log.d("sportsappERRORRRRRR", "RESPONSE: " + error.networkResponse.data);
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject jsonArray = new JSONObject(responseBody);
                    jsonArray.optString("message");
                    toast.setText(jsonArray.optString("message"));
                    toast.show();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                preferences.edit().putBoolean("PRE_LOGIN", false).commit();
                preferences.edit().putBoolean("LOGIN", false).commit();
                preferences.edit().putString("USER_NAME", getString(R.string.user_login)).commit();
                preferences.edit().putString("TYPE", "").commit();
                preferences.edit().putString("ACCESS_TOKEN", "").commit();
                preferences.edit().putBoolean("com.ralnetia.android.PROFILE_ADS", true).commit();

                setResult(RESULT_CANCELED);
            }
        };

    }

    @Override
    protected void onDestroy() {
        // A pending request goes with the screen, and its dialog is closed.
        requestQueue.cancelAll(this);
        mConnectionProgressDialog.dismiss();
        super.onDestroy();
    }

}
