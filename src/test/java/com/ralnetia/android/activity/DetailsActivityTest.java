/*
 * Opens a live match's details from the main screen's live list. It checks the score, an entry in
 * the incidents list, the tab titles, and that a tab's data loads only once the tab is selected.
 * It then opens a live tennis match by event id, as a notification does, and measures the gap
 * between the set's games and the current point.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.fragments.EventListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aMatchInProgressShowsItsScoreIncidentsAndTabs() throws Exception {
        MainActivity main = MainActivityTest.launch();
        final EventListFragment live = MainActivityTest.liveList(main);
        StandInServer.waitFor(() -> !live.list.isEmpty());
        // row 0 is the Premier League, row 1 its game in progress
        live.listView.performItemClick(null, 1, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());

        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, opened).setup().get();
        // Waits for both the extra tabs and the incidents row, because they arrive separately.
        StandInServer.waitFor(() -> details.getSupportActionBar().getTabCount() > 1
                && MainActivityTest.rows((ListView) details.findViewById(android.R.id.list)).contains("Kai Archer"));

        assertEquals("2", ((TextView) details.findViewById(R.id.home_team_score)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.away_team_score)).getText().toString());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < details.getSupportActionBar().getTabCount(); i++) {
            tabs.append(details.getSupportActionBar().getTabAt(i).getText()).append(' ');
        }
        // The trailing space comes from the space appended after every title.
        assertEquals("DETAILS LINEUPS STATISTICS STANDINGS HIGHLIGHTS HEAD TO HEAD LAST / NEXT ", tabs.toString());

        // a tab loads when it is first shown
        details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(2));
        StandInServer.waitFor(() -> details.findViewById(R.id.statistics_home_field_0) != null
                && "58".equals(((TextView) details.findViewById(R.id.statistics_home_field_0)).getText().toString()));

        // a tennis match in progress: the set's games and the point stand apart
        final DetailsActivity tennis = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("notification_event_id", 3001)).setup().get();
        // The live home column must read 3 games and then 30 points, one TextView per line.
        StandInServer.waitFor(() -> tennis.findViewById(R.id.tennis_header_live_home) != null
                && "3\n30\n".equals(StandInServer.allText(tennis.findViewById(R.id.tennis_header_live_home))));
        TextView games = (TextView) tennis.findViewById(R.id.home_set);
        TextView point = (TextView) tennis.findViewById(R.id.home_game);
        // Measures from the right edge of the games text to the left edge of the point text,
        // counting both paddings as space, and needs at least 4 px. For example, games with right
        // 100 and padding 2 end at 98, and a point with left 100 and padding 3 starts at 103, a
        // gap of 5.
        assertTrue(point.getLeft() + point.getPaddingLeft() - games.getRight() + games.getPaddingRight() >= 4);
    }
}
