package com.ralnetia.android.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.database.DataBaseAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTeamsTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aTeamFollowedFromAMatchBringsItsGamesToMyTeams() throws Exception {
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("notification_event_id", 1001)).setup().get();
        StandInServer.waitFor(() -> details.getSupportActionBar().getTabCount() == 7);
        details.findViewById(R.id.home_selector).performClick();
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            Cursor teams = details.getContentResolver().query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);
            boolean arsenal = teams.moveToFirst() && teams.getInt(0) == 1;
            teams.close();
            return arsenal;
        });

        final MainActivity main = MainActivityTest.launch();
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        // the team and its games: the next one against Liverpool
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            String shown = FavoriteTest.myGames(main);
            return shown.contains("Arsenal") && shown.contains("Liverpool");
        });
        String shown = FavoriteTest.myGames(main);
        assertTrue(shown, shown.indexOf("Arsenal") < shown.indexOf("Liverpool"));
    }
}
