package com.ralnetia.android.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.SofaLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void aFollowedTeamIsRemovedOnTheSortScreen() throws Exception {
        final SortMyTeamsActivity sort = Robolectric.buildActivity(SortMyTeamsActivity.class).setup().get();
        DataBaseHelper.addMyTeams(sort, "football", "Arsenal", 1);
        final ListView teams = (ListView) sort.findViewById(android.R.id.list);
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            return MainActivityTest.rows(teams).contains("Arsenal");
        });

        // the row's remove box carries the team's id as its own
        MainActivityTest.viewsOf(teams.getAdapter().getView(0, null, teams), SofaLinearLayout.class).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button_remove).performClick();
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            return !MainActivityTest.rows(teams).contains("Arsenal");
        });
    }
}
