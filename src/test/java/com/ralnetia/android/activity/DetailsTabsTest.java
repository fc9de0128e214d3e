package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.fragments.StatisticsFragment;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTabsTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** Arsenal - Chelsea, in progress, opened as a notification opens it, on the tab named. */
    private static DetailsActivity openOnTab(String tab) throws Exception {
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("notification_event_id", 1001)).setup().get();
        // Waits until all seven tabs exist, so the named one can be found.
        StandInServer.waitFor(() -> details.getSupportActionBar().getTabCount() == 7);
        for (int i = 0; i < 7; i++) {
            // A title that matches no tab leaves the default tab selected.
            if (details.getSupportActionBar().getTabAt(i).getText().equals(tab)) {
                details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(i));
            }
        }
        return details;
    }

    /** The text on the screen and on every row of its lists, shown or scrolled off. */
    private static boolean shows(DetailsActivity details, String... texts) {
        // Texts are matched as substrings of one joined string, so a single text can span views,
        // as in "Everton\n".
        String shown = StandInServer.allText(details.getWindow().getDecorView());
        for (View list : MainActivityTest.viewsOf(details.getWindow().getDecorView(), ListView.class)) {
            shown += MainActivityTest.rows((ListView) list);
        }
        for (String text : texts) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }

    /** The row of list's adapter at position, as the list shows it. */
    private static View row(ListView list, int position) {
        // A null convertView gives a fresh row, not a recycled one.
        View row = list.getAdapter().getView(position, null, list);
        // Called for its side effect: the detached row is laid out at screen width, so its
        // children have positions and sizes.
        StandInServer.shown(row);
        return row;
    }

    @Test
    public void lineupsListBothTeamsAndThePitchViewPlacesTheStarters() throws Exception {
        final DetailsActivity details = openOnTab("LINEUPS");
        StandInServer.waitFor(() -> shows(details, "Kai Archer", "Kai Blake"));
        // the team's header is readable; row 0 is the lineups picture
        ListView lineups = (ListView) details.findViewById(R.id.llLineupsImageContainer).getParent().getParent();
        assertTrue(StandInServer.contrast((TextView) row(lineups, 1).findViewById(R.id.team_name)) >= 3);

        // the picture shows, not covered, and opens full screen
        final View picture = details.findViewById(R.id.llLineupsImageContainer);
        StandInServer.waitFor(() -> StandInServer.shown(picture));
        // The picture's size is nonzero because shown was awaited, and createBitmap needs that.
        Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(drawn));
        // The centre pixel must be exactly this opaque ARGB colour, which anything drawn over the
        // picture would change.
        assertEquals(0xff66bb6a, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        StandInServer.tap(picture);
        Intent fullScreen = shadowOf(details).getNextStartedActivity();
        LineupsImageActivity image = Robolectric.buildActivity(LineupsImageActivity.class, fullScreen).setup().get();
        // the action bar hides after three seconds and lies over the picture, which keeps its size and zoom
        View photo = image.findViewById(R.id.lineups_image);
        int height = photo.getHeight();
        // Four seconds of looper time runs every callback due in that span, which covers the hide
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(image.getSupportActionBar().isShowing());
        assertEquals(height, photo.getHeight());

        final LineupsTestActivity pitch = Robolectric.buildActivity(LineupsTestActivity.class).setup().get();
        StandInServer.waitFor(() -> pitch.findViewById(R.id.home_goalkeeper) != null
                && StandInServer.allText(pitch.findViewById(R.id.home_goalkeeper)).contains("Adam Archer"));
        // 4-4-2: the two forwards stand in the third line
        String forwards = StandInServer.allText(pitch.findViewById(R.id.home_2));
        assertTrue(forwards, forwards.contains("Jon Archer") && forwards.contains("Kai Archer"));
        // The forwards' line is shown and the line after it stays GONE, because this formation
        // uses only three lines.
        assertEquals(View.VISIBLE, pitch.findViewById(R.id.home_2).getVisibility());
        assertEquals(View.GONE, pitch.findViewById(R.id.home_3).getVisibility());
    }

    @Test
    public void headToHeadAndLastNextListTheTeamsOtherGames() throws Exception {
        final DetailsActivity details = openOnTab("HEAD TO HEAD");
        // Chelsea - Arsenal two weeks ago
        StandInServer.waitFor(() -> shows(details, "Chelsea", "Arsenal", "FT"));
        // Index 6 is LAST / NEXT in the tab order.
        details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(6));
        // Arsenal's last games, loaded when their group opens: the draw at Everton
        StandInServer.waitFor(() -> !MainActivityTest.viewsOf(details.getWindow().getDecorView(), ExpandableListView.class).isEmpty());
        ((ExpandableListView) MainActivityTest.viewsOf(details.getWindow().getDecorView(), ExpandableListView.class).get(0)).expandGroup(1);
        // Each newline ties a text to the end of a TextView's line.
        StandInServer.waitFor(() -> shows(details, "Everton\n", "1\n", "Arsenal\n"));
        ExpandableListView lastNext = (ExpandableListView) MainActivityTest.viewsOf(details.getWindow().getDecorView(), ExpandableListView.class).get(0);
        // Group 1's header, built detached; allText lays it out before reading it.
        View label = lastNext.getExpandableListAdapter().getGroupView(1, true, null, lastNext);
        assertTrue(StandInServer.allText(label), StandInServer.allText(label).contains("LAST MATCHES"));
        assertTrue(StandInServer.contrast((TextView) label.findViewById(R.id.sports_name)) >= 3);
    }

    @Test
    public void standingsAndScorersOfTheMatchsLeague() throws Exception {
        final DetailsActivity details = openOnTab("STANDINGS");
        // Arsenal's whole standings row must appear as consecutive TextViews, in this order.
        StandInServer.waitFor(() -> shows(details, "1\nArsenal\n2\n1\n1\n0\n3:2\n4\n", "Kai Archer"));
        // each value stands under its heading: row 1 holds the headings, row 2 Arsenal's values
        ListView table = null;
        for (View list : MainActivityTest.viewsOf(details.getWindow().getDecorView(), ListView.class)) {
            // The table is a list with more than two rows whose row 0 holds the standings header.
            // If several lists match, the last one wins.
            if (((ListView) list).getCount() > 2 && row((ListView) list, 0).findViewById(R.id.llStandingsHeader) != null) {
                table = (ListView) list;
            }
        }
        // Comparing left edges works because both rows are laid out detached at the same screen
        // width.
        assertEquals(row(table, 1).findViewById(R.id.headerStandings6).getLeft(), row(table, 2).findViewById(R.id.standings6).getLeft());
    }

    @Test
    public void aHighlightOpensItsLinkAfterTheDisclaimerAndTheMatchIsShared() throws Exception {
        final DetailsActivity details = openOnTab("HIGHLIGHTS");
        StandInServer.waitFor(() -> shows(details, "First half goals"));
        ListView highlights = null;
        // The highlights list is found by its visible text; if several lists hold it, the last one
        // is used.
        for (View list : MainActivityTest.viewsOf(details.getWindow().getDecorView(), ListView.class)) {
            if (StandInServer.allText(list).contains("First half goals")) {
                highlights = (ListView) list;
            }
        }
        // Item 0 is clicked through the list's listener, passing its current child view.
        highlights.performItemClick(highlights.getChildAt(0), 0, 0);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        disclaimer.findViewById(R.id.positive_button_disclaimer).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/video/1001", opened.getDataString());

        // the last row shares the match
        int last = highlights.getAdapter().getCount() - 1;
        StandInServer.tap(row(highlights, last).findViewById(R.id.highlights_share_container));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The started intent is a chooser, and the share intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Arsenal"));
    }

    @Test
    public void aPlayersDetails() throws Exception {
        final PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
                new Intent().putExtra(PlayerDetailsActivity.PLAYER_ID, "111")).setup().get();
        StandInServer.waitFor(() -> StandInServer.allText(player.getWindow().getDecorView()).contains("Kai Archer"));
        String shown = StandInServer.allText(player.getWindow().getDecorView());
        assertTrue(shown, shown.contains("F") && shown.contains("190") && shown.contains("England"));
    }

    @Test
    public void aStatisticThatWasNoneShowsWhenARefreshBringsIt() throws Exception {
        // Event 1001's statistics get awayYellowCards 0 and are served before the screen opens.
        // The yellow card row is expected to start hidden.
        JSONObject data = StandInServer.data();
        JSONObject statistics = StandInServer.find(data, "events", 1001).getJSONObject("statistics");
        statistics.put("awayYellowCards", 0);
        server.serve(data);
        final DetailsActivity details = openOnTab("STATISTICS");
        View page = null;
        // The statistics page is found among the activity's fragments; it exists once openOnTab
        // has selected its tab.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatisticsFragment) {
                page = fragment.getView();
            }
        }
        final View yellowCards = page.findViewById(R.id.rlField10);
        final PullToRefreshAttacher refresh = PullToRefreshAttacher.get(details);
        // Waiting for the refresh to end as well makes sure the first load has finished before the
        // hidden row is checked.
        StandInServer.waitFor(() -> shows(details, "58") && !refresh.isRefreshing());
        assertFalse(StandInServer.shown(yellowCards));

        // The served object is edited in place, so the refresh that the pull below starts brings
        // homeYellowCards 2.
        statistics.put("homeYellowCards", 2);
        StandInServer.pull(page.findViewById(android.R.id.list));
        StandInServer.waitFor(() -> StandInServer.shown(yellowCards));
        assertEquals("2", ((TextView) page.findViewById(R.id.statistics_home_field_10)).getText().toString());
    }

    @Test
    public void aMatchOfASportWithAnotherRowCountShowsItsHeader() throws Exception {
        JSONObject data = StandInServer.data();
        // Sport 1 is served with rows set to 3 before the screen opens, and the header must still
        // show both team names.
        StandInServer.find(data, "sports", 1).put("rows", 3);
        server.serve(data);
        final DetailsActivity details = openOnTab("DETAILS");
        StandInServer.waitFor(() -> shows(details, "Arsenal", "Chelsea"));
    }
}
