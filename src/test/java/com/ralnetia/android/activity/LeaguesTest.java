/*
 * Exercises the football leagues screens against StandInServer. screen joins the visible text of
 * an activity with the adapter-rendered rows of every list, and the tests poll it for expected
 * strings. openLeague expands a country, clicks a tournament and replays the intent it started
 * into a built LeaguesDetailsActivity. The tests cover pinning a league so it heads the live list,
 * the three detail tabs, a one-game season's header, and the end of loading indicators when the
 * server is gone or no season is open.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.adapters.ExpandableEventsAdapter;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.fragments.EventListFragment;
import com.ralnetia.android.fragments.GoalScorersFragment;
import com.ralnetia.android.fragments.LeaguesEventFragment;
import com.ralnetia.android.fragments.LeaguesStandingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaguesTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * ExpandableListView is a ListView, so its flattened group and child rows are included as
     * well. Rows come from each adapter, which can reach entries the decor view's text alone does
     * not hold.
     */
    private static String screen(android.app.Activity activity) {
        String shown = StandInServer.allText(activity.getWindow().getDecorView());
        for (View list : MainActivityTest.viewsOf(activity.getWindow().getDecorView(), ListView.class)) {
            shown += MainActivityTest.rows((ListView) list);
        }
        return shown;
    }

    @Test
    public void aPinnedLeagueComesFirstOnTheMainScreen() throws Exception {
        final LeaguesCountryActivity leagues = Robolectric.buildActivity(LeaguesCountryActivity.class).setup().get();
        StandInServer.waitFor(() -> screen(leagues).contains("Spain"));
        final ExpandableListView countries = (ExpandableListView) leagues.findViewById(android.R.id.list);
        // Spain, the second country, opens on its tournaments
        countries.performItemClick(null, 1, 0);
        StandInServer.waitFor(() -> screen(leagues).contains("Primera Division"));
        // Child 0 of group 1 is Spain's first tournament. The click goes to its info icon, and the
        // query below checks that something was stored at LEAGUES_FILTER_URI.
        countries.getExpandableListAdapter().getChildView(1, 0, true, null, countries).findViewById(R.id.info_icon_container).performClick();
        Cursor pinned = leagues.getContentResolver().query(DataBaseAPI.LEAGUES_FILTER_URI, null, null, null, null);
        // Only the first stored row is checked, so extra pinned rows would not fail the test.
        assertTrue(pinned.moveToFirst());
        assertEquals(8, pinned.getInt(0));
        pinned.close();

        MainActivity main = MainActivityTest.launch();
        final EventListFragment live = MainActivityTest.liveList(main);
        StandInServer.waitFor(() -> !live.list.isEmpty());
        String shown = MainActivityTest.rows(live.listView);
        // The live rows are the assertion message, so a failure prints the whole order that was
        // seen.
        assertTrue(shown, shown.indexOf("Primera Division") < shown.indexOf("Premier League"));
    }

    /** Opens, from the football leagues, the tournament at flat row tournamentRow of the country at row country. */
    private static LeaguesDetailsActivity openLeague(int country, String countryName, String tournament, int tournamentRow) throws Exception {
        final LeaguesCountryActivity leagues = Robolectric.buildActivity(LeaguesCountryActivity.class).setup().get();
        StandInServer.waitFor(() -> screen(leagues).contains(countryName));
        ExpandableListView countries = (ExpandableListView) leagues.findViewById(android.R.id.list);
        countries.performItemClick(null, country, 0);
        StandInServer.waitFor(() -> screen(leagues).contains(tournament));
        // tournamentRow is a flat position over country rows and expanded children. For example,
        // England at 0 expanded puts its first tournament at 1. World at 2 with groups 0 and 1
        // collapsed has children from 3, so row 4 is its second tournament.
        countries.performItemClick(null, tournamentRow, 0);
        // Robolectric only records started intents, so the detail screen is built here from the
        // exact intent the click produced.
        Intent opened = shadowOf(leagues).getNextStartedActivity();
        assertEquals(LeaguesDetailsActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(LeaguesDetailsActivity.class, opened).setup().get();
    }

    @Test
    public void aLeaguesStandingsMatchesAndTopScorersOfTheSeason() throws Exception {
        final LeaguesDetailsActivity details = openLeague(0, "England", "Premier League", 1);
        // allText ends each text with a newline, so the expected string is one standings row's
        // cells in order, starting with position 1 and Arsenal.
        StandInServer.waitFor(() -> screen(details).contains("1\nArsenal\n2\n1\n1\n0\n3:2\n4\n"));
        details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(1));
        StandInServer.waitFor(() -> screen(details).contains("Liverpool") && screen(details).contains("Everton"));
        details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(2));
        // On tab 2 the row joins player, club and count, each on its own line.
        StandInServer.waitFor(() -> screen(details).contains("Kai Archer\nArsenal\n4"));
    }

    @Test
    public void aSeasonWithOneGameListsItUnderItsReadableName() throws Exception {
        // World Cup, Group B has one game
        final LeaguesDetailsActivity details = openLeague(2, "World", "World Cup, Group B", 4);
        details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(1));
        ExpandableListView matches = null;
        // Lists are told apart by adapter type; if several carry an ExpandableEventsAdapter, the
        // last one found is used.
        for (View list : MainActivityTest.viewsOf(details.getWindow().getDecorView(), ExpandableListView.class)) {
            if (((ExpandableListView) list).getExpandableListAdapter() instanceof ExpandableEventsAdapter) {
                matches = (ExpandableListView) list;
            }
        }
        // Copied into a final local because matches is reassigned above and the polling lambda can
        // only capture an effectively final variable.
        final ExpandableListView seasons = matches;
        StandInServer.waitFor(() -> MainActivityTest.rows(seasons).contains("Spain\n") && MainActivityTest.rows(seasons).contains("Netherlands\n"));
        View season = seasons.getExpandableListAdapter().getGroupView(0, true, null, seasons);
        // Group 0's header must hold exactly one text, the season name, and nothing more.
        assertEquals("WORLD CUP 2014\n", StandInServer.allText(season));
        assertTrue(StandInServer.contrast((TextView) season.findViewById(R.id.league_name)) >= 3);
    }

    @Test
    public void listsThatCannotLoadStopShowingThatTheyLoad() throws Exception {
        final LeaguesCountryActivity leagues = Robolectric.buildActivity(LeaguesCountryActivity.class).setup().get();
        StandInServer.waitFor(() -> screen(leagues).contains("Spain"));
        // The server is cut only after the countries have loaded, so only Spain's expansion and
        // the second activity's first load meet the failure.
        StandInServer.noServer();
        final ExpandableListView countries = (ExpandableListView) leagues.findViewById(android.R.id.list);
        countries.performItemClick(null, 1, 0);
        // Spain's row shows its expand icon again in place of the progress bar
        StandInServer.waitFor(() -> !StandInServer.shown(MainActivityTest.viewsOf(
                countries.getExpandableListAdapter().getGroupView(1, false, null, countries), ProgressBar.class).get(0)));

        // A second screen built with no server must also end its pull-to-refresh state, which
        // covers the initial load rather than a group expansion.
        final LeaguesCountryActivity offline = Robolectric.buildActivity(LeaguesCountryActivity.class).setup().get();
        StandInServer.waitFor(() -> !PullToRefreshAttacher.get(offline).isRefreshing());
    }

    @Test
    public void aPullWithNoSeasonOpenEnds() throws Exception {
        final LeaguesDetailsActivity details = openLeague(0, "England", "Premier League", 1);
        final PullToRefreshAttacher refresh = PullToRefreshAttacher.get(details);
        // Tabs 0 to 2 are paired with these fragment classes, and each page's list is found by
        // class, not by tab position.
        Class<?>[] tabs = {LeaguesStandingsFragment.class, LeaguesEventFragment.class, GoalScorersFragment.class};
        for (int tab = 0; tab < tabs.length; tab++) {
            details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(tab));
            ExpandableListView seasons = null;
            for (Fragment page : details.getSupportFragmentManager().getFragments()) {
                if (tabs[tab].isInstance(page)) {
                    seasons = (ExpandableListView) page.getView().findViewById(android.R.id.list);
                }
            }
            final ExpandableListView list = seasons;
            // Before pulling, each tab must finish its first load and have season 0 expanded.
            StandInServer.waitFor(() -> !refresh.isRefreshing() && list.isGroupExpanded(0));
            // with the season open, a pull reloads it
            StandInServer.pull(list);
            // Read right after the pull with no waiting, so the pull must begin the refresh
            // synchronously.
            assertTrue(refresh.isRefreshing());
            StandInServer.waitFor(() -> !refresh.isRefreshing());
            // Every season is collapsed, and the main looper is idled so the collapses take effect
            // before the second pull. That pull, with nothing open, must still end the refresh.
            for (int season = 0; season < list.getExpandableListAdapter().getGroupCount(); season++) {
                list.collapseGroup(season);
            }
            shadowOf(Looper.getMainLooper()).idle();
            StandInServer.pull(list);
            StandInServer.waitFor(() -> !refresh.isRefreshing());
        }
    }
}
