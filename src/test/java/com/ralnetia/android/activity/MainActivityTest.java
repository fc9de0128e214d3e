package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.fragments.EventListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    static MainActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static EventListFragment liveList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventListFragment) {
                return (EventListFragment) fragment;
            }
        }
        throw new AssertionError("no list");
    }

    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            text.append(StandInServer.allText(adapter.getView(i, null, list)));
        }
        return text.toString();
    }

    @Test
    public void firstLaunchListsLiveFootballAndTheDrawerSwitchesSport() throws Exception {
        MainActivity main = launch();
        final EventListFragment live = liveList(main);
        StandInServer.waitFor(() -> !live.list.isEmpty());

        String shown = rows(live.listView);
        assertTrue(shown, shown.contains("Arsenal") && shown.contains("Chelsea") && shown.contains("Real Madrid"));
        assertTrue(shown, !shown.contains("Liverpool"));

        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.drawer_list);
        drawer.expandGroup(2);
        int basketball = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
        drawer.performItemClick(drawer.getExpandableListAdapter().getChildView(2, 2, false, null, drawer), basketball, 0);
        StandInServer.waitFor(() -> rows(live.listView).contains("Lakers"));

        assertEquals("Basketball", main.getSupportActionBar().getTitle());
        assertTrue(!rows(live.listView).contains("Arsenal"));
    }
}
