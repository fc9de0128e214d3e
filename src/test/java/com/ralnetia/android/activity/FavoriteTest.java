/*
 * Drives the favourite-game flow under Robolectric against the StandInServer rule.
 * starTheFirstLiveGame launches the main screen, clicks the checkbox holder of the second live
 * row, and waits until a row is stored at EVENT_URI. The test then opens action bar tab 2 and
 * reads the favourite list with myGames, which turns every group and child view into text. It
 * checks that the starred game is listed and the other is not, then deletes everything through the
 * menu dialog and waits for the game to leave the list.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.R;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.fragments.EventListFragment;
import com.ralnetia.android.fragments.FavoriteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Returns the text of the first FavoriteFragment that has a view, or an empty string when none
     * is attached yet, so a polling caller just sees no match instead of failing.
     */
    public static String myGames(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment && fragment.getView() != null) {
                ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
                ExpandableListAdapter adapter = list.getExpandableListAdapter();
                StringBuilder text = new StringBuilder();
                // Each group and child is rendered through the adapter with no convert view, so
                // the text covers every entry whether or not it is laid out on screen.
                for (int g = 0; g < adapter.getGroupCount(); g++) {
                    text.append(StandInServer.allText(adapter.getGroupView(g, true, null, list)));
                    for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                        text.append(StandInServer.allText(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list)));
                    }
                }
                return text.toString();
            }
        }
        return "";
    }

    /** Starts the app, stars the first live game and waits until it is saved. */
    public static MainActivity starTheFirstLiveGame() throws Exception {
        MainActivity main = MainActivityTest.launch();
        final EventListFragment live = MainActivityTest.liveList(main);
        StandInServer.waitFor(() -> !live.list.isEmpty());

        live.listView.getAdapter().getView(1, null, live.listView).findViewById(R.id.checkbox_holder).performClick();
        // Each poll first runs any started services and then counts rows at EVENT_URI; any stored
        // row ends the wait, and the cursor is closed on every poll.
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            Cursor stored = main.getContentResolver().query(DataBaseAPI.EVENT_URI, null, null, null, null);
            boolean saved = stored.getCount() > 0;
            stored.close();
            return saved;
        });
        return main;
    }

    @Test
    public void aStarredGameIsListedUnderMyGames() throws Exception {
        MainActivity main = starTheFirstLiveGame();
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));

        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return myGames(main).contains("Arsenal"); });
        assertTrue(!myGames(main).contains("Real Madrid"));

        // deleting all my games from the main screen's menu empties the list
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        // The dialog is taken as the latest one Robolectric saw, so nothing may open another
        // dialog between the menu click and this line.
        Dialog delete = ShadowDialog.getLatestDialog();
        ((RadioButton) delete.findViewById(R.id.radio_all_delete)).setChecked(true);
        delete.findViewById(R.id.positive_button_delete).performClick();
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return !myGames(main).contains("Arsenal"); });
    }
}
