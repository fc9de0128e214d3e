/*
 * Opens WorldCupActivity on its first tab against StandInServer and steps through its three tabs:
 * group tables, matches and top scorers, checking what each shows once loaded. A second test
 * checks that the loading dialog closes both when the load fails and when the screen is destroyed
 * while a request is still unanswered. The silent socket is closed when its try ends.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.fragments.WorldMatchesFragment;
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

@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theWorldCupShowsItsGroupsMatchesAndScorers() throws Exception {
        // START_TAB 0 opens the groups tab first.
        final WorldCupActivity worldCup = Robolectric.buildActivity(WorldCupActivity.class,
                new Intent().putExtra(WorldCupActivity.START_TAB, 0)).setup().get();
        final View screen = worldCup.getWindow().getDecorView();
        // the groups' tables, counted from their games
        StandInServer.waitFor(() -> StandInServer.allText(screen).contains("WORLD CUP, GROUP A")
                && StandInServer.allText(screen).contains("1\nBrazil\n1\n1\n0\n0\n3:1\n3\n"));
        // every group's games, the last of each group too
        worldCup.getSupportActionBar().selectTab(worldCup.getSupportActionBar().getTabAt(1));
        StandInServer.waitFor(() -> {
            String matches = "";
            for (Fragment page : worldCup.getSupportFragmentManager().getFragments()) {
                if (page instanceof WorldMatchesFragment) {
                    // The matches page's first ListView, found among all views under its fragment.
                    matches = MainActivityTest.rows((ListView) MainActivityTest.viewsOf(page.getView(), ListView.class).get(0));
                }
            }
            return matches.contains("Croatia") && matches.contains("Cameroon") && matches.contains("Netherlands");
        });
        // the top scorers of all groups, most goals first
        worldCup.getSupportActionBar().selectTab(worldCup.getSupportActionBar().getTabAt(2));
        StandInServer.waitFor(() -> StandInServer.allText(screen).contains("Nico Silva"));
        String shown = StandInServer.allText(screen);
        // Checks the order of three scorers by their positions in the screen text.
        assertTrue(shown, shown.indexOf("Daan de Vries") < shown.indexOf("Nico Silva") && shown.indexOf("Nico Silva") < shown.indexOf("Alvaro Diaz"));
    }

    @Test
    public void theLoadingDialogClosesWhenTheLoadFailsOrTheScreenIsLeft() throws Exception {
        StandInServer.noServer();
        final WorldCupActivity failed = Robolectric.buildActivity(WorldCupActivity.class,
                new Intent().putExtra(WorldCupActivity.START_TAB, 0)).setup().get();
        // The latest dialog here is the loading dialog, and it must close after the failed load.
        StandInServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Even when the load fails, all three tabs are present.
        assertEquals(3, failed.getSupportActionBar().getTabCount());

        // a server that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty(URLBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/mobile/v4");
            ActivityController<WorldCupActivity> left = Robolectric.buildActivity(WorldCupActivity.class,
                    new Intent().putExtra(WorldCupActivity.START_TAB, 0)).setup();
            // While the request is unanswered, the loading dialog is still showing.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            left.pause().stop().destroy();
            // Destroying the screen must also close the dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
