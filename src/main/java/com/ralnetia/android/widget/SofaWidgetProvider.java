/*
 * Runs a home-screen widget that shows either a games list or a teams list for each placed
 * instance, with tabs that switch between them. onUpdate settles the list type for each widget id
 * and broadcasts FETCH_DATA, plus LOAD_DATA when online, back to this provider. onReceive saves
 * the list type carried by every intent, then acts on it. FETCH_DATA and CHANGE_LIST rebuild the
 * whole layout; REFRESH and LOAD_DATA only toggle the refresh button and progress bar. A
 * database-flagged update reruns onUpdate. Default SharedPreferences hold the shared state: one
 * list-type key per widget id and a string set of known ids, which updatePreferences prunes.
 */
package com.ralnetia.android.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.StartActivity;
import com.ralnetia.android.service.RefreshMyGames;
import com.ralnetia.android.service.WidgetEmptyStateService;
import com.ralnetia.android.service.WidgetService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SofaWidgetProvider extends AppWidgetProvider {
    /**
     * Ids this object has already sent fetch broadcasts for. An id already in the list is skipped,
     * so a repeated id within one onUpdate call is fetched only once.
     */
    private ArrayList<Integer> firstTimeAdded = new ArrayList<Integer>();
    /**
     * Assigned by onReceive and by updatePreferences. onUpdate reads it only after
     * updatePreferences has set it.
     */
    SharedPreferences sharedPreferences;
    public static final String LOAD_DATA = "com.ralnetia.android.LOAD_DATA";
    public static final String CHANGE_LIST = "com.ralnetia.android.CHANGE_LIST";
    public static final String REFRESH = "com.ralnetia.android.REFRESH";
    public static final String FETCH_DATA = "com.ralnetia.android.FETCH_DATA_WIDGET";
    public static final String START_FAV = "com.ralnetia.android.START_FAV";
    public static final String LIST_TYPE = "com.ralnetia.android.LIST_TYPE";
    public static final String FROM_DATABASE_HELPER = "com.ralnetia.android.FROM_DATABASE_HELPER";
    /**
     * GAME_LIST and TEAM_LIST are list-type codes. The layout methods treat any value other than
     * TEAM_LIST as the games list.
     */
    public static final int GAME_LIST = 64113;
    public static final int TEAM_LIST = 73411;
    public static final String TAG = "com.ralnetia.WIDGET";
    /**
     * Feeds the "random" extra of each adapter intent. That extra ends up in the intent's data
     * URI, so two built intents compare as different.
     */
    Random rand = new Random();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // A null or empty id array does nothing, not even the superclass call.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            // Must run before the loop. It assigns sharedPreferences, which is read below, and
            // drops the keys of removed widgets.
            int defaultList = updatePreferences(context, appWidgetIds);

            for (int i = 0; i < appWidgetIds.length; i++) {

                if (!firstTimeAdded.contains(appWidgetIds[i])) {
                    firstTimeAdded.add(appWidgetIds[i]);

                    // Uses the type last saved for this widget. Otherwise it falls back to the
                    // default-tab preference, for example GAME_LIST for a new widget.
                    int listType = sharedPreferences.getInt(LIST_TYPE + ":" + String.valueOf(appWidgetIds[i]), defaultList);

                    Intent dataIntent = new Intent(context, SofaWidgetProvider.class);
                    dataIntent.setAction(FETCH_DATA);
                    dataIntent.putExtra(LIST_TYPE, listType);
                    dataIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                    // FETCH_DATA builds the full layout. LOAD_DATA below shows the progress bar
                    // and starts RefreshMyGames, but only when the network is up.
                    context.sendBroadcast(dataIntent);
                    if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context)) {
                        Intent updateIntent = new Intent(context, SofaWidgetProvider.class);
                        updateIntent.setAction(LOAD_DATA);
                        updateIntent.putExtra(LIST_TYPE, listType);
                        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                        context.sendBroadcast(updateIntent);
                    }
                }
            }
            super.onUpdate(context, appWidgetManager, appWidgetIds);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the framework widget actions. The custom actions are handled
        // by the branches below.
        super.onReceive(context, intent);

        // Intents without a widget id fall back to INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default tab is stored as a string. A value that is not numeric makes parseInt throw
        // NumberFormatException.
        int defaultList = Integer.parseInt(sharedPreferences.getString("PREF_WIDGET_DEFAULT_TAB", String.valueOf(GAME_LIST)));

        String action = intent.getAction();
        // An intent with no LIST_TYPE extra uses the default tab.
        int listType = intent.getIntExtra(LIST_TYPE, defaultList);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written for every action, before dispatch. CHANGE_LIST therefore makes the new tab the
        // type that onUpdate reads back for this widget later.
        editor.putInt(LIST_TYPE + ":" + String.valueOf(appWidgetId), listType);
        editor.commit();

        // An intent without an action would throw NullPointerException here.
        if (action.equals(FETCH_DATA)) {
            RemoteViews remoteViews = updateWidgetListView(context, appWidgetId, listType);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        } else if (action.equals(REFRESH)) {
            // Hides the progress bar and shows the refresh button again. The partial update leaves
            // the rest of the layout as it is. Notifying lvWidgetList makes its adapter reload its
            // data.
            RemoteViews rv = getPartialRemoteView(context, false, listType);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvWidgetList);

        } else if (action.equals(LOAD_DATA)) {
            // The network is checked again because this intent can also come from a tap on the
            // refresh button.
            if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context)) {
                RemoteViews rv = getPartialRemoteView(context, true, listType);
                // Partial update: only the button and progress-bar visibility change.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);

                Intent refreshMyGameIntent = new Intent(context, RefreshMyGames.class);
                refreshMyGameIntent.putExtra(LIST_TYPE, listType);
                // FORCE_UPDATE is passed as false, together with the list type and widget id.
                refreshMyGameIntent.putExtra("FORCE_UPDATE", false);
                refreshMyGameIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                context.startService(refreshMyGameIntent);
            } else {
                showToastMsg(context);
            }
        } else if (action.equals(CHANGE_LIST)) {

            // CHANGE_LIST carries the other tab's type (listToShow), so the layout is rebuilt for
            // the new list.
            RemoteViews remoteViews = updateWidgetListView(context, appWidgetId, listType);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            try {
                boolean fromDatabase = intent.getBooleanExtra(FROM_DATABASE_HELPER, false);

                // Only an update flagged by FROM_DATABASE_HELPER reruns onUpdate, and then for
                // every id of this provider. Any exception is logged to Crashlytics and swallowed.
                if (fromDatabase) {
                    ComponentName cn = new ComponentName(context, SofaWidgetProvider.class);
                    this.onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(cn));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the complete layout for one widget. For TEAM_LIST, listToShow becomes GAME_LIST, so
     * tapping the games tab sends CHANGE_LIST with GAME_LIST. Any other type gets the mirror
     * setup, and its other tab sends TEAM_LIST.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private RemoteViews updateWidgetListView(Context context, int appWidgetId, int listType) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        int listToShow = 0;
        int otherTab = 0;
        int currentTab = 0;
        int listRefreshImgBtn = 0;
        int sofaIconLl = 0;
        int emptyViewList = 0;

        if (listType == TEAM_LIST) {
            listToShow = GAME_LIST;
            otherTab = R.id.btnMyGamesBlueContainer;
            currentTab = R.id.btnMyTeamsBlueContainer;
            listRefreshImgBtn = R.id.imgBtnUpdateTeams;
            sofaIconLl = R.id.llSofaIconTeams;
            emptyViewList = R.id.lvEmptyTeams;

            // Only the header of the current list is shown. The other list's empty view is hidden,
            // and the current one is bound as the empty view of lvWidgetList.
            remoteViews.setViewVisibility(R.id.llHeaderGames, View.GONE);
            remoteViews.setViewVisibility(R.id.llHeaderTeams, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.llEmptyViewMyGames, View.GONE);
            remoteViews.setEmptyView(R.id.lvWidgetList, R.id.llEmptyViewMyTeams);

        } else {
            listToShow = TEAM_LIST;
            otherTab = R.id.btnMyTeamsGreenContainer;
            currentTab = R.id.btnMyGamesGreenContainer;
            listRefreshImgBtn = R.id.imgBtnUpdateGames;
            sofaIconLl = R.id.llSofaIconGames;
            emptyViewList = R.id.lvEmptyGames;

            remoteViews.setViewVisibility(R.id.llHeaderTeams, View.GONE);
            remoteViews.setViewVisibility(R.id.llHeaderGames, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.llEmptyViewMyTeams, View.GONE);
            remoteViews.setEmptyView(R.id.lvWidgetList, R.id.llEmptyViewMyGames);
        }


        // call EmptyStateService when listView viewcount is 0
        Intent intent = new Intent(context, WidgetEmptyStateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(LIST_TYPE, listType);
        // Both empty-state lists get an adapter whatever the type. Each adapter carries the widget
        // id, the list type and its own random number.
        intent.putExtra("random", rand.nextInt(50000));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // important for data refresh
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.lvEmptyTeams, intent);


        Intent emptyList = new Intent(context, WidgetEmptyStateService.class);
        emptyList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        emptyList.putExtra(LIST_TYPE, listType);
        emptyList.putExtra("random", rand.nextInt(50000));

        emptyList.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // important for data refresh
        emptyList.setData(Uri.parse(emptyList.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.lvEmptyGames, emptyList);


        Intent adapter = new Intent(context, WidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        adapter.putExtra(LIST_TYPE, listType);
        adapter.putExtra("random", rand.nextInt(50000));

        adapter.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // important for data refresh
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));

        // The main list is filled by WidgetService for this widget and list type.
        remoteViews.setRemoteAdapter(R.id.lvWidgetList, adapter);


        //intent to refresh the remote view with new updated data
        Intent load = new Intent(context, SofaWidgetProvider.class);
        load.setAction(LOAD_DATA);
        load.putExtra(LIST_TYPE, listType);
        load.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Using the widget id as the request code keeps one widget's pending intents from
        // replacing another's. FLAG_UPDATE_CURRENT swaps in the newest extras.
        PendingIntent loadPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, load, PendingIntent.FLAG_UPDATE_CURRENT);

        //intent to change the tab (games<->teams)
        Intent changeTab = new Intent(context, SofaWidgetProvider.class);
        changeTab.setAction(CHANGE_LIST);
        changeTab.putExtra(LIST_TYPE, listToShow);
        changeTab.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Shares its request code with loadPendingIntent but has a different action, so the two
        // stay separate pending intents.
        PendingIntent changeTabIntent = PendingIntent.getBroadcast(context, appWidgetId, changeTab, PendingIntent.FLAG_UPDATE_CURRENT);

        // intent to start the activity from a list item
        Intent intentMainActivity = new Intent(context, StartActivity.class);
        intentMainActivity.putExtra("FLAG_WIDGET", true);
        PendingIntent intentSplash = PendingIntent.getActivity(context, appWidgetId, intentMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        //intent to start the app
        Intent intentStart = new Intent(context, StartActivity.class);
        intentStart.putExtra(SofaWidgetProvider.START_FAV, false);
        intentStart.putExtra("FLAG_WIDGET", true);
        // Intent equality ignores extras. This pending intent and intentSplash therefore resolve
        // to the same one, which carries the extras of this later call.
        PendingIntent intentStartPending = PendingIntent.getActivity(context, appWidgetId, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);

        //intent that does nothing when the open tab is clicked
        Intent intentNull = new Intent();
        // An empty intent, bound below to the tab that is already open.
        PendingIntent intentNullPending = PendingIntent.getActivity(context, appWidgetId, intentNull, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(listRefreshImgBtn, loadPendingIntent);
        // List rows need a template pending intent. Each row's click fills it in.
        remoteViews.setPendingIntentTemplate(R.id.lvWidgetList, intentSplash);
        remoteViews.setOnClickPendingIntent(sofaIconLl, intentStartPending);

        remoteViews.setOnClickPendingIntent(otherTab, changeTabIntent);
        remoteViews.setOnClickPendingIntent(currentTab, intentNullPending);
        // Rows of the empty-state list open the app through the start intent.
        remoteViews.setPendingIntentTemplate(emptyViewList, intentStartPending);

        return remoteViews;
    }

    /**
     * Builds a layout that changes only two visibilities, for use with partiallyUpdateAppWidget.
     * For example, true with TEAM_LIST hides imgBtnUpdateTeams and shows pbRefreshTeams.
     */
    private RemoteViews getPartialRemoteView(Context context, boolean showProgressBar, int listType) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        int listRefreshImgBtn;
        int pblistRefresh;

        if (listType == TEAM_LIST) {
            listRefreshImgBtn = R.id.imgBtnUpdateTeams;
            pblistRefresh = R.id.pbRefreshTeams;
        } else {
            listRefreshImgBtn = R.id.imgBtnUpdateGames;
            pblistRefresh = R.id.pbRefreshGames;
        }

        if (showProgressBar) {
            remoteViews.setViewVisibility(listRefreshImgBtn, View.GONE);
            remoteViews.setViewVisibility(pblistRefresh, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(pblistRefresh, View.GONE);
            remoteViews.setViewVisibility(listRefreshImgBtn, View.VISIBLE);
        }
        return remoteViews;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
        toast.setText(context.getResources().getString(R.string.update_interval));
        toast.show();

        Tracker tracker = EasyTracker.getInstance(context);
        tracker.set("&cd", "Widget");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed. It stops WidgetService.
        super.onDisabled(context);
        Intent updateIntent = new Intent(context, WidgetService.class);
        context.stopService(updateIntent);
    }

    private void showToastMsg(Context context) {
        Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
        toast.setText(context.getResources().getString(R.string.widget_no_internet));
        toast.show();
    }

    /**
     * Linear search. An empty array gives false.
     */
    private boolean contains(int array[], int key) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each given id as a string. The set would ignore duplicates anyway.
     */
    private void addNewIds(Set<String> activeIds, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {

            if (!activeIds.contains(String.valueOf(appWidgetIds[i]))) {
                activeIds.add(String.valueOf(appWidgetIds[i]));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int updatePreferences(Context context, int[] appWidgetIds) {
        // Remove preference when the widget instance have been deleted
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Set<String> activeIds = sharedPreferences.getStringSet("appWidgetIds", new HashSet<String>());

        // The returned stored set is only read. The surviving ids go into this fresh set.
        Set<String> newActiveIds = new HashSet<String>();
        // onUpdate may name only a newly placed widget, so the live ids are asked for here.
        int[] liveIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SofaWidgetProvider.class));

        for (String id : activeIds) {
            // Locate if active id is part of the ids for
            // widget instances currently active
            if (contains(liveIds, Integer.valueOf(id))) {
                // keep ids that still have active widget
                // instances
                newActiveIds.add(id);
            } else {
                editor.remove(LIST_TYPE + ":" + id);
            }

        }
        addNewIds(newActiveIds, appWidgetIds);
        // Save back the list of ids still active in targeted context
        editor.putStringSet("appWidgetIds", newActiveIds);
        editor.commit();


        // appWidgetIds[0] exists because onUpdate calls this only with a non-empty array.
        if (newActiveIds.size() > 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo appInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds[0]);

            // The frequency preference is in milliseconds. The default 1800000 is 30 minutes. The
            // value is written into the returned provider info object.
            int updateMills = Integer.parseInt(sharedPreferences.getString("PREF_WIDGET_UPDATE_FREQ", "1800000"));

            if (appInfo != null) {
                appInfo.updatePeriodMillis = updateMills;
            }

        }
        // Parsed the same way as in onReceive, with GAME_LIST as the fallback.
        int defaultList = Integer.parseInt(sharedPreferences.getString("PREF_WIDGET_DEFAULT_TAB", String.valueOf(GAME_LIST)));
        return defaultList;
    }
}
