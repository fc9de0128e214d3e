/*
 * Shown when a SofaWidgetProvider widget is added, this screen asks for a refresh interval and
 * starts the widget with it. onCreate sets RESULT_CANCELED first, reads the widget id, and
 * finishes immediately if there is none. When more than one such widget already exists, it reuses
 * the stored interval instead of asking. startWidget saves the interval and widget id to the
 * default shared preferences, broadcasts FETCH_DATA to the provider and sets the result. It also
 * raises confirmPressed, which onStop checks before deleting the widget id and stopping
 * WidgetService.
 */
package com.ralnetia.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.service.WidgetService;
import com.ralnetia.android.widget.SofaWidgetProvider;

import java.util.HashSet;
import java.util.Set;

public class SofaWidgetConfigureActivity extends Activity {

    private ScrollView svWidgetConfContainer;
    private SharedPreferences sharedPreferences;
    private RadioButton rb30min;
    private RadioButton rb45min;
    private RadioButton rb60min;
    private RadioButton rb120min;
    private RadioButton rb180min;
    private Button btnCancel;
    private Button btnConfirm;
    private int mAppWidgetId;
    private Context context;
    private AppWidgetManager appWidgetManager;

    /**
     * Intervals are in milliseconds: 30 × 60 × 1000 = 1800000 for 30 minutes, up to 10800000 for
     * 180 minutes.
     */
    private static final int INTERVAL_30 = 1800000;
    private static final int INTERVAL_45 = 2700000;
    private static final int INTERVAL_60 = 3600000;
    private static final int INTERVAL_120 = 7200000;
    private static final int INTERVAL_180 = 10800000;
    /**
     * Only startWidget sets this. If it is still false at onStop, the widget was never confirmed
     * and is removed.
     */
    private boolean confirmPressed;

    private void init() {
        confirmPressed = false;
        svWidgetConfContainer = (ScrollView) findViewById(R.id.svWidgetConfContainer);
        rb30min = (RadioButton) findViewById(R.id.rb30min);
        rb45min = (RadioButton) findViewById(R.id.rb45min);
        rb60min = (RadioButton) findViewById(R.id.rb60min);
        rb120min = (RadioButton) findViewById(R.id.rb120min);
        rb180min = (RadioButton) findViewById(R.id.rb180min);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int interval;
                if (rb30min.isChecked()) {
                    interval = INTERVAL_30;
                } else if (rb45min.isChecked()) {
                    interval = INTERVAL_45;
                } else if (rb60min.isChecked()) {
                    interval = INTERVAL_60;
                } else if (rb120min.isChecked()) {
                    interval = INTERVAL_120;
                } else { // default is 180min
                    interval = INTERVAL_180;
                }
                // getAppWidgetInfo returns null for an id the manager does not know, hence the
                // check. The interval is also saved by startWidget.
                AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);

                if (widgetInfo != null) {
                    widgetInfo.updatePeriodMillis = interval;
                }

                startWidget(interval);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.widget_config_layout);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        setTitle(context.getString(R.string.select_refresh_interval));
        setTitleColor(getResources().getColor(R.color.sb_d));
        // Set before any early exit, so that backing out or finishing without a valid id tells the
        // host the configuration was not completed.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, SofaWidgetProvider.class);
        int[] allAppWidgetIds = appWidgetManager.getAppWidgetIds(cn);
        // don't show config activity if more then 1 widget is on home screen
        if (allAppWidgetIds.length > 1) {
            // The interval is stored as a string. A missing value falls back to 60 minutes
            // (3600000 ms).
            int updateFreq = Integer.valueOf(sharedPreferences.getString("PREF_WIDGET_UPDATE_FREQ", "" + INTERVAL_60));
            startWidget(updateFreq);
            // finish() does not end this method, so init() below still runs on this path.
            finish();
        }

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also true after the multi-widget path in onCreate called startWidget, so that widget is
        // kept.
        if (!confirmPressed) {
            // delete recently added widget
            stopWidgetService();
            AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 0);
            mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
        }
        // The screen is closed whenever it stops, for example when the user switches away, so it
        // never comes back half-configured.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationSingleton.INSTANCE.unbindDrawables(svWidgetConfContainer);
    }

    private void stopWidgetService() {
        Intent intent = new Intent(context, WidgetService.class);
        context.stopService(intent);
    }

    private void startWidget(int interval) {
        // updatePreferences runs first and returns the list type that is sent with both intents.
        int tabId = updatePreferences(interval);
        // Trigger broadcast receiver
        Intent intentUpdate = new Intent(context, SofaWidgetProvider.class);
        intentUpdate.setAction(SofaWidgetProvider.FETCH_DATA);
        intentUpdate.putExtra(SofaWidgetProvider.LIST_TYPE, tabId);
        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // With a network, the broadcast fetches data now and the result intent carries LOAD_DATA.
        // Without one, only a toast is shown and the result carries the unsent FETCH_DATA intent.
        // Both paths return RESULT_OK, so the widget is kept either way.
        if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context)) {
            context.sendBroadcast(intentUpdate);
            Intent resultValue = new Intent(context, SofaWidgetProvider.class);
            resultValue.setAction(SofaWidgetProvider.LOAD_DATA);
            resultValue.putExtra(SofaWidgetProvider.LIST_TYPE, tabId);
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.widget_no_internet), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK, intentUpdate);
        }
        confirmPressed = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int updatePreferences(int interval) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // copy, the set returned by the preferences must not be modified
        Set<String> allAppWidgetIds = new HashSet<String>(sharedPreferences.getStringSet("appWidgetIds", new HashSet<String>()));
        allAppWidgetIds.add(String.valueOf(mAppWidgetId));
        editor.putStringSet("appWidgetIds", allAppWidgetIds);
        editor.putString("PREF_WIDGET_UPDATE_FREQ", String.valueOf(interval));
        editor.commit();
        // Returns the stored default tab, or GAME_LIST when none is saved. The stored string must
        // parse as an int.
        return Integer.parseInt(sharedPreferences.getString("PREF_WIDGET_DEFAULT_TAB", String.valueOf(SofaWidgetProvider.GAME_LIST)));
    }

    private void deleteOldestWidget(int oldestWidgetId) {
        AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 1);
        mAppWidgetHost.deleteAppWidgetId(oldestWidgetId);
        Toast.makeText(context, context.getResources().getString(R.string.widget_conf_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * This method convert supplied pixels into density independent pixels (dp) in accordance with device resolution.
     *
     * @param pixels
     * @return float value
     */
    public float convertPixelsToDp(float pixels) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor: at 320 dpi, 100 px becomes 100 / 2 = 50 dp.
        float dp = pixels / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * This method convert dp unit to equivalent device specific value in pixels.
     *
     * @param dp A value in dp(Device independent pixels) unit. Which we need to convert into pixels
     * @return A float value to represent Pixels equivalent to dp depending on device density
     */
    public float convertDpToPixel(float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At 480 dpi the factor is 480 / 160 = 3, so 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

}
