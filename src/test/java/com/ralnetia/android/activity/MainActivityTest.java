/*
 * Holds the launch and view-reading helpers the other activity tests share, plus tests of the main
 * screen. start builds StartActivity, checks that it forwards to MainActivity, and builds that
 * activity from the forwarded intent. liveList, rows and viewsOf find fragments and turn adapter
 * rows or view trees into text. The tests cover the live list and the sport drawer, picking today
 * in the calendar to open a date list, and calendar pages that survive recreation.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;
import com.ralnetia.android.data.CalendarData;
import com.ralnetia.android.fragments.CalendarFrameFragment;
import com.ralnetia.android.fragments.EventListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public StandInServer server = new StandInServer();

    public static MainActivity launch() {
        return start().get();
    }

    /** Starts the app as a launcher does; the main screen's controller. */
    public static ActivityController<MainActivity> start() {
        // StartActivity's next started intent must target MainActivity. Building MainActivity from
        // that intent keeps whatever extras StartActivity put in it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * Returns the first EventListFragment the manager lists, which the tests treat as the live
     * list; the calendar test relies on this to tell the date list apart.
     */
    public static EventListFragment liveList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventListFragment) {
                return (EventListFragment) fragment;
            }
        }
        // An AssertionError makes a missing list a test failure rather than a null dereference
        // later.
        throw new AssertionError("no list");
    }

    /**
     * Every adapter position is rendered with no convert view and the texts are joined, so rows
     * outside the visible area are counted too.
     */
    public static String rows(ListView list) {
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
        // the "Sports" section is its title alone, with no empty band below it
        View section = drawer.getExpandableListAdapter().getGroupView(1, false, null, drawer);
        assertEquals("Sports\n", StandInServer.allText(section));
        // Equal heights mean the title view fills the whole section row, leaving no empty band.
        assertEquals(section.findViewById(R.id.section_drawer).getHeight(), section.getHeight());
        // Group 2 must be expanded before getFlatListPosition can give child 2 a flat position for
        // the click.
        drawer.expandGroup(2);
        int basketball = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
        View child = drawer.getExpandableListAdapter().getChildView(2, 2, false, null, drawer);
        assertEquals("Basketball\n", StandInServer.allText(child));
        drawer.performItemClick(child, basketball, 0);
        StandInServer.waitFor(() -> rows(live.listView).contains("Lakers"));

        assertEquals("Basketball", main.getSupportActionBar().getTitle());
        assertTrue(!rows(live.listView).contains("Arsenal"));
    }

    /** The views of a type under view. */
    public static List<View> viewsOf(View view, Class<?> type) {
        List<View> found = new ArrayList<View>();
        // A view that matches is not searched further, so a matching view nested inside another
        // match is not returned.
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(viewsOf(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void aDayPickedInTheCalendarListsThatDaysGames() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_calendar);
        StandInServer.waitFor(() -> !viewsOf(main.findViewById(R.id.calendar_container), GridView.class).isEmpty());
        Calendar today = Calendar.getInstance();
        GridView month = null;
        int cell = -1;
        for (View grid : viewsOf(main.findViewById(R.id.calendar_container), GridView.class)) {
            ListAdapter days = ((GridView) grid).getAdapter();
            // Cells before index 7 are skipped, and every later cell is cast to CalendarData.
            for (int i = 7; i < days.getCount(); i++) {
                CalendarData day = (CalendarData) days.getItem(i);
                // A later match overwrites an earlier one, so the last grid and cell holding
                // today's month and day are kept.
                if (day.getMonth() == today.get(Calendar.MONTH) && day.getDayAsInt() == today.get(Calendar.DAY_OF_MONTH)) {
                    month = (GridView) grid;
                    cell = i;
                }
            }
        }
        // Copied into final locals because month and cell are reassigned and the polling lambdas
        // need effectively final captures.
        final GridView calendar = month;
        final int todayCell = cell;
        // today has games, so its cell gets a dot
        StandInServer.waitFor(() -> calendar.getAdapter().getView(todayCell, null, calendar)
                .findViewById(R.id.has_events_id).getVisibility() == View.VISIBLE);

        calendar.performItemClick(calendar.getAdapter().getView(todayCell, null, calendar), todayCell, 0);
        // picked, today's cell is drawn as selected and its dot still stands out
        View picked = calendar.getAdapter().getView(todayCell, null, calendar);
        assertTrue(StandInServer.shown(picked.findViewById(R.id.has_events_id)));
        assertTrue(StandInServer.contrast(StandInServer.colourBehind(picked.findViewById(R.id.has_events_id)), StandInServer.colourBehind(picked)) >= 3);
        assertTrue(StandInServer.contrast((TextView) picked.findViewById(R.id.day_gridcell)) >= 3);

        // After a day is picked, the calendar container must be gone and navigation index 1
        // selected.
        assertEquals(View.GONE, main.findViewById(R.id.calendar_container).getVisibility());
        assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
        // the date list has today's game that has not started, which the live list leaves out
        StandInServer.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // The date list is any EventListFragment with a view other than the live one;
                // until it exists the poll returns false.
                if (fragment instanceof EventListFragment && fragment != liveList(main) && fragment.getView() != null) {
                    String shown = rows(((EventListFragment) fragment).listView);
                    return shown.contains("Liverpool") && shown.contains("Arsenal");
                }
            }
            return false;
        });
    }

    @Test
    public void theCalendarsPagesKeepTheirMonthsWhenTheScreenTurns() throws Exception {
        final ActivityController<MainActivity> screen = start();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_calendar);
        StandInServer.waitFor(() -> !viewsOf(screen.get().findViewById(R.id.calendar_container), GridView.class).isEmpty());
        // recreate rebuilds the activity as a configuration change would, so the calendar frame
        // and its pages are restored by the fragment managers, not built fresh.
        screen.recreate();

        // the pages Android makes again show their own months, and their arrows turn them
        CalendarFrameFragment frame = (CalendarFrameFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.calendar_container);
        Calendar today = Calendar.getInstance();
        // The expected title is the default locale's full month name, a space, then the current
        // year.
        String thisMonth = new DateFormatSymbols().getMonths()[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR);
        String months = "";
        for (Fragment page : frame.getChildFragmentManager().getFragments()) {
            // Each page's title is read before its back arrow is clicked, so the text is the
            // restored month, and the click checks that the arrow still works after recreation.
            months += ((TextView) page.getView().findViewById(R.id.luka_test_text_view)).getText() + "\n";
            page.getView().findViewById(R.id.imgBack).performClick();
        }
        // Only one page has to show the current month; the others may show neighbouring months.
        assertTrue(months, months.contains(thisMonth + "\n"));
        // turned again, the pages pause and go
        screen.recreate();
    }
}
