/*
 * Checks two list screens against StandInServer: the popular games screen, by the teams it shows,
 * and the main screen's live list, which must fill again when the refresh alarm's broadcast
 * arrives.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.fragments.EventListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopularAndRefreshTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void popularGamesAreTodaysGamesOfTheSport() throws Exception {
        final PopularGamesActivity popular = Robolectric.buildActivity(PopularGamesActivity.class).setup().get();
        final ListView list = (ListView) popular.findViewById(android.R.id.list);
        // Waits for one game to appear, then checks the whole text: two teams must be present and
        // the Lakers game absent.
        StandInServer.waitFor(() -> MainActivityTest.rows(list).contains("Liverpool"));
        String shown = MainActivityTest.rows(list);
        assertTrue(shown, shown.contains("Arsenal") && shown.contains("Real Madrid") && !shown.contains("Lakers"));
    }

    @Test
    public void theRefreshAlarmReloadsTheVisibleList() throws Exception {
        MainActivity main = MainActivityTest.launch();
        final EventListFragment live = MainActivityTest.liveList(main);
        StandInServer.waitFor(() -> !live.list.isEmpty());
        // The list is emptied by hand, so only a reload caused by the broadcast can fill it again.
        live.list.clear();

        // Sends the alarm's broadcast action directly instead of waiting for the alarm to fire.
        main.sendBroadcast(new Intent("com.ralnetia.android.ALARM_REFRESH_BROADCAST"));
        StandInServer.waitFor(() -> !live.list.isEmpty());
    }
}
