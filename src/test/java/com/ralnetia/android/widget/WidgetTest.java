/*
 * Checks the home-screen widget. WidgetService's factory must list a starred game with its
 * tournament and teams. A tap on the tournament row must go from StartActivity to MainActivity and
 * then to LeaguesDetailsActivity, which shows the standings. Creating a second widget must not
 * change the list type that the first widget keeps in its per-widget preference.
 */
package com.ralnetia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.activity.FavoriteTest;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.activity.MainActivityTest;
import com.ralnetia.android.activity.StartActivity;
import com.ralnetia.android.service.WidgetService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theWidgetListsMyGames() throws Exception {
        // A live game is starred first so that the games list has something to show.
        FavoriteTest.starTheFirstLiveGame();

        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SofaWidgetProvider.class, R.layout.widget_layout);
        Intent games = new Intent(app, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(SofaWidgetProvider.LIST_TYPE, SofaWidgetProvider.GAME_LIST);
        final RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, games).create().get().onGetViewFactory(games);
        rows.onCreate();
        // onDataSetChanged is run again on each poll until the factory has more than one row,
        // meaning at least the tournament row and one game.
        StandInServer.waitFor(() -> {
            rows.onDataSetChanged();
            return rows.getCount() > 1;
        });
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            RemoteViews row = rows.getViewAt(i);
            // apply inflates each RemoteViews into real views, so allText sees the text a launcher
            // would show.
            shown.append(StandInServer.allText(row.apply(app, new FrameLayout(app))));
        }
        assertTrue(shown.toString(), shown.toString().contains("Premier League") && shown.toString().contains("Arsenal")
                && shown.toString().contains("Chelsea"));

        // a tap on the tournament row launches the list's template (StartActivity) filled in with the
        // row's extras, as a launcher does; the row, applied as a collection's child (flag 2), holds them
        RemoteViews row = rows.getViewAt(0);
        // addFlags is reached by reflection because it is hidden from the public SDK.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(row, 2);
        // The row's response is stored as a tag under the platform's internal fillInIntent id, and
        // its mFillIntent field holds the intent to merge.
        Object response = row.apply(app, new FrameLayout(app)).findViewById(R.id.rlTournamentContainer)
                .getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        Field fillIn = response.getClass().getDeclaredField("mFillIntent");
        fillIn.setAccessible(true);
        Intent tap = new Intent(app, StartActivity.class).putExtra("FLAG_WIDGET", true);
        // fillIn with flags 0 always merges the extras but copies other fields only where the
        // template left them empty, so the StartActivity target is kept.
        tap.fillIn((Intent) fillIn.get(response), 0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        // StartActivity, started with FLAG_WIDGET, starts MainActivity, and MainActivity in turn
        // starts the league's details.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Intent league = shadowOf(main).getNextStartedActivity();
        assertEquals(LeaguesDetailsActivity.class.getName(), league.getComponent().getClassName());
        final LeaguesDetailsActivity details = Robolectric.buildActivity(LeaguesDetailsActivity.class, league).setup().get();
        StandInServer.waitFor(() -> {
            String table = "";
            for (View standings : MainActivityTest.viewsOf(details.getWindow().getDecorView(), ListView.class)) {
                table += MainActivityTest.rows((ListView) standings);
            }
            // The standings header is expected in upper case, while team names keep their own
            // case.
            return table.contains("PREMIER LEAGUE") && table.contains("Arsenal");
        });
    }

    @Test
    public void aSecondWidgetLeavesTheFirstOnItsList() {
        // The list type is kept under LIST_TYPE plus ":" plus the widget id. The read uses
        // GAME_LIST as its default, so a key that the second widget's creation deleted or reset
        // would fail the assertion.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int first = shadowOf(widgets).createWidget(SofaWidgetProvider.class, R.layout.widget_layout);
        // the first widget shows my teams, as its tab leaves it
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(SofaWidgetProvider.LIST_TYPE + ":" + first, SofaWidgetProvider.TEAM_LIST).commit();

        shadowOf(widgets).createWidget(SofaWidgetProvider.class, R.layout.widget_layout);
        assertEquals(SofaWidgetProvider.TEAM_LIST, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(SofaWidgetProvider.LIST_TYPE + ":" + first, SofaWidgetProvider.GAME_LIST));
    }
}
