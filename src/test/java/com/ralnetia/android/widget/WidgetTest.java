package com.ralnetia.android.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.activity.FavoriteTest;
import com.ralnetia.android.service.WidgetService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theWidgetListsMyGames() throws Exception {
        FavoriteTest.starTheFirstLiveGame();

        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SofaWidgetProvider.class, R.layout.widget_layout);
        Intent games = new Intent(app, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(SofaWidgetProvider.LIST_TYPE, SofaWidgetProvider.GAME_LIST);
        final RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, games).create().get().onGetViewFactory(games);
        rows.onCreate();
        StandInServer.waitFor(() -> {
            rows.onDataSetChanged();
            return rows.getCount() > 1;
        });
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            RemoteViews row = rows.getViewAt(i);
            shown.append(StandInServer.allText(row.apply(app, new FrameLayout(app))));
        }
        assertTrue(shown.toString(), shown.toString().contains("Premier League") && shown.toString().contains("Arsenal")
                && shown.toString().contains("Chelsea"));
    }
}
