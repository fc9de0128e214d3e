/*
 * Drives the My teams feature end to end under Robolectric with a StandInServer rule: following a
 * team from its match, ticking and unticking it in My games, finding it through the search on the
 * sort screen and removing it there. Most steps end in StandInServer.waitFor with a condition that
 * also runs started services, so database writes made by services land before the screen is
 * checked. followArsenal returns the main screen's controller so tests can pause and restart it
 * around the sort screen. The last test moves the base URL between a silent socket, the normal
 * server and none to drive the search's loading states.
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
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.SyncCounterReciver;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.fragments.FavoriteFragment;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.network.URLBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyTeamsTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** Follows Arsenal from their match and opens My games, where the team and its games come in. */
    private static ActivityController<MainActivity> followArsenal() throws Exception {
        // Event 1001 is passed under notification_event_id. The match screen counts as ready once
        // its action bar has seven tabs.
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("notification_event_id", 1001)).setup().get();
        StandInServer.waitFor(() -> details.getSupportActionBar().getTabCount() == 7);
        // The tap on home_selector is what follows the team. The wait confirms it when the first
        // row of MY_TEAM_URI holds id 1.
        details.findViewById(R.id.home_selector).performClick();
        StandInServer.waitFor(() -> {
            // Started services are run on each pass, so their writes can reach the table the query
            // reads.
            StandInServer.runStartedServices();
            Cursor teams = details.getContentResolver().query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);
            boolean arsenal = teams.moveToFirst() && teams.getInt(0) == 1;
            // Closed on every pass, since the condition may be checked many times before it holds.
            teams.close();
            return arsenal;
        });

        ActivityController<MainActivity> mainScreen = MainActivityTest.start();
        final MainActivity main = mainScreen.get();
        // Tab 2 is the tab this helper opens as My games, and FavoriteTest.myGames reads its text.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        // the team and its games: the next one against Liverpool; the start's refresh of my teams
        // brings all four of them again
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            String shown = FavoriteTest.myGames(main);
            // REFRESH_END must be counted exactly four times, not at least four, alongside both
            // names being shown.
            return StandInServer.broadcasts(SyncCounterReciver.REFRESH_END) == 4 && shown.contains("Arsenal") && shown.contains("Liverpool");
        });
        // The controller is returned, not just the activity, so callers can pause, stop and
        // restart the main screen.
        return mainScreen;
    }

    @Test
    public void aTeamFollowedFromAMatchBringsItsGamesToMyTeams() throws Exception {
        ActivityController<MainActivity> mainScreen = followArsenal();
        final MainActivity main = mainScreen.get();
        String shown = FavoriteTest.myGames(main);
        // The message is the whole shown text, so a failing order prints what the list held.
        assertTrue(shown, shown.indexOf("Arsenal") < shown.indexOf("Liverpool"));
        // the followed team's circle is ticked
        assertTrue(((CheckBox) myTeamRow(main).findViewById(R.id.team_checkbox)).isChecked());

        // removed on the sort screen, the team leaves My games when the main screen is back
        mainScreen.pause().stop();
        // The sort screen is built while the main screen is stopped, like moving from one screen
        // to the other.
        ActivityController<SortMyTeamsActivity> sort = Robolectric.buildActivity(SortMyTeamsActivity.class).setup();
        final ListView teams = (ListView) sort.get().findViewById(android.R.id.list);
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return MainActivityTest.rows(teams).contains("Arsenal"); });
        // Removal goes through the sort screen's own box and confirm dialog, not through the
        // database.
        remove(teams);
        sort.pause().stop();
        // restart then resume brings the main screen back. Arsenal must then drop out of My games.
        mainScreen.restart().resume();
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return !FavoriteTest.myGames(main).contains("Arsenal"); });
    }

    @Test
    public void aTeamUntickedAndTickedAgainStaysTickedWhenItsRowIsDrawnAgain() throws Exception {
        // Two taps on right_layout untick the team and then tick it again. The row is fetched
        // afresh afterwards, so the check reads a newly drawn view, not the view that was tapped.
        MainActivity main = followArsenal().get();
        View row = myTeamRow(main);
        StandInServer.tap(row.findViewById(R.id.right_layout));
        StandInServer.tap(row.findViewById(R.id.right_layout));
        assertTrue(((CheckBox) myTeamRow(main).findViewById(R.id.team_checkbox)).isChecked());
    }

    /** The first team's row in My games. */
    private static View myTeamRow(MainActivity main) {
        ExpandableListView list = null;
        // Scans every attached fragment, keeping the last FavoriteFragment found, because the
        // fragment manager also holds the other tab pages.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) {
                list = (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
            }
        }
        // Group 0, child 0 is the first team. Passing no convertView makes the adapter build a new
        // row from its current data.
        return list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
    }

    /** Removes the first team of the sort screen through its box and the dialog. */
    private static void remove(final ListView teams) throws Exception {
        // the row's remove box carries the team's id as its own
        MainActivityTest.viewsOf(teams.getAdapter().getView(0, null, teams), SofaLinearLayout.class).get(0).performClick();
        // The remove box opens a confirm dialog, and only its positive button carries out the
        // removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button_remove).performClick();
        // Runs started services on each pass, so the removal is written before the list is checked
        // again.
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return !MainActivityTest.rows(teams).contains("Arsenal"); });
    }

    @Test
    public void aTeamPickedInTheSearchIsFollowedAndRemovedOnTheSortScreen() throws Exception {
        // On a fresh install the sort screen is empty, which shows as its no_sort text.
        final SortMyTeamsActivity sort = Robolectric.buildActivity(SortMyTeamsActivity.class).setup().get();
        final View screen = sort.getWindow().getDecorView();
        StandInServer.waitFor(() -> StandInServer.allText(screen).contains(sort.getString(R.string.no_sort)));

        shadowOf(sort).clickMenuItem(R.id.menu_item_search);
        // Advancing the main looper by 100 ms runs the work the menu click posted to open the
        // search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final AutoCompleteTextView search = (AutoCompleteTextView) sort.findViewById(R.id.test_auto_complete);
        // Typing waits until the field is shown, holds no suggestions and progress is hidden, so
        // loading has ended first.
        StandInServer.waitFor(() -> StandInServer.shown(search) && search.getAdapter().getCount() == 0 && !StandInServer.shown(sort.findViewById(R.id.progress)));
        search.setText("arse");
        // the one suggestion, picked as a tap on the drop-down picks it
        ListAdapter suggestions = search.getAdapter();
        // "arse" must narrow the suggestions to exactly one.
        StandInServer.waitFor(() -> suggestions.getCount() == 1);
        // A plain ListView acts as the parent for getView and for the click call, in place of the
        // real drop-down.
        ListView dropDown = new ListView(sort);
        dropDown.setAdapter(suggestions);
        // allText puts a newline after each text, so the single suggestion reads the team name and
        // then its country.
        assertEquals("Arsenal\nEngland\n", StandInServer.allText(suggestions.getView(0, null, dropDown)));
        // The listener is called directly with position 0 and that item's id, the same arguments a
        // tap on the drop-down passes.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, suggestions.getItemId(0));

        final ListView teams = (ListView) sort.findViewById(android.R.id.list);
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return MainActivityTest.rows(teams).contains("Arsenal"); });
        remove(teams);
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            // The wait ends only once the no_sort text is back, meaning the list is empty again
            // after the removal.
            return StandInServer.allText(screen).contains(sort.getString(R.string.no_sort));
        });
    }

    @Test
    public void aTeamSearchThatCannotLoadOrIsLeftShowsItsCancelIconAgain() throws Exception {
        // The base URL is saved so it can be restored after the silent socket.
        String base = URLBuilder.getBaseURL();
        // left while a server that never answers has the request, the search loads on return
        ActivityController<SortMyTeamsActivity> left;
        // Bound to a free loopback port and never accepted from, so a request sent to it gets no
        // reply.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty(URLBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/mobile/v4");
            left = Robolectric.buildActivity(SortMyTeamsActivity.class).setup();
            shadowOf(left.get()).clickMenuItem(R.id.menu_item_search);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The progress view shows while the request is still unanswered.
            assertTrue(StandInServer.shown(left.get().findViewById(R.id.progress)));
            // The pause happens inside the try, while the socket is still open.
            left.pause();
        }
        // Restored before resume, so the load that follows the return goes to StandInServer.
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, base);
        left.resume();
        final SortMyTeamsActivity back = left.get();
        // After returning, loading must finish: progress is hidden and the cancel icon is shown
        // again.
        StandInServer.waitFor(() -> !StandInServer.shown(back.findViewById(R.id.progress)) && StandInServer.shown(back.findViewById(R.id.add_cancel)));
        ((AutoCompleteTextView) back.findViewById(R.id.test_auto_complete)).setText("arse");
        // A single suggestion for "arse" shows that the reload after the return worked.
        StandInServer.waitFor(() -> ((AutoCompleteTextView) back.findViewById(R.id.test_auto_complete)).getAdapter().getCount() == 1);
        left.pause().stop().destroy();

        // With no server reachable, the next search cannot load.
        StandInServer.noServer();
        final SortMyTeamsActivity failed = Robolectric.buildActivity(SortMyTeamsActivity.class).setup().get();
        shadowOf(failed).clickMenuItem(R.id.menu_item_search);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A failed load must also hide the progress and bring back the cancel icon.
        StandInServer.waitFor(() -> !StandInServer.shown(failed.findViewById(R.id.progress)) && StandInServer.shown(failed.findViewById(R.id.add_cancel)));
    }
}
