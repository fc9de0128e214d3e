/*
 * Shows one month as a grid, fetches from the server which days of that month have events, and
 * marks those days, with a separate pinned mark when a pinned league is among them.
 * CalendarFrameFragment creates one per pager page and handles the back and forward arrows.
 * onCreateView builds the adapter over the daysWithEvents list and calls refreshView, which queues
 * a tagged request through getListFromServer. onLoadFinish then sets the show and pinned flags on
 * the list entries and redraws the grid. Tapping a day stores its CalendarData in the application
 * singleton and asks MainActivity to refresh.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.adapters.CalendarAdapter;
import com.ralnetia.android.data.CalendarData;
import com.ralnetia.android.data.CalendarHelperDate;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.PinnedLeaguesHelper;
import com.ralnetia.android.network.URLBuilder;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class CalendarFragment extends AbstractServerFragment implements AdapterView.OnItemClickListener, PullToRefreshAttacher.OnRefreshListener {

    /**
     * month is zero-based like java.util.Calendar, since it indexes getMonths() and is passed
     * directly to Calendar.set.
     */
    private int month, year;
    private GridView calendarView;
    private CalendarAdapter adapter;// adapter instance
    @SuppressWarnings("unused")
    private TextView sampleTextView;
    private LinearLayout llCalendarContainer;
    private ImageView imgBack, imgForward;
    /**
     * The same list goes to the adapter and to getListFromServer, so data the parser puts in it
     * shows up on the next notifyDataSetChanged.
     */
    private ArrayList<CalendarHelperDate> daysWithEvents;

    /**
     * May be null after recreation; onCreateView then falls back to the activity.
     */
    private Context context;
    /**
     * Holds month and year so each page cancels only its own request, for example
     * "CALENDAR_REQUEST_TAG_-2-2014" for March 2014.
     */
    private String REQUEST_TAG;

    /**
     * Receives the arrow clicks; set from the constructor, or from getParentFragment after
     * recreation.
     */
    private CalendarFrameFragment calendarFrameFragment;

    /**
     * Used when Android recreates the fragment; onCreateView then reads month and year back from
     * the arguments, makes the list and tag again and takes the frame as the parent fragment.
     */
    public CalendarFragment() {
    }

    public CalendarFragment(int month, int year, Context context, CalendarFrameFragment frameFragment) {
        this.month = month;
        this.year = year;
        daysWithEvents = new ArrayList<CalendarHelperDate>();
        REQUEST_TAG = "CALENDAR_REQUEST_TAG_-" + month + "-" + year;
        this.context = context;
        calendarFrameFragment = frameFragment;
        Bundle arguments = new Bundle();
        arguments.putInt("month", month);
        arguments.putInt("year", year);
        // Month and year are also saved as arguments because only these survive when the system
        // rebuilds the fragment with the empty constructor.
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // A null list means the empty constructor was used, so state is rebuilt from the
        // arguments.
        if (daysWithEvents == null) {
            month = getArguments().getInt("month");
            year = getArguments().getInt("year");
            daysWithEvents = new ArrayList<CalendarHelperDate>();
            REQUEST_TAG = "CALENDAR_REQUEST_TAG_-" + month + "-" + year;
            calendarFrameFragment = (CalendarFrameFragment) getParentFragment();
        }
        // With no container, rootView stays null and no request is started.
        if (container == null) {
            // currently in a layout without a container, so no
            // reason to create our view.
        } else {
            rootView = inflater.inflate(R.layout.calendar_view, null);

            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            imgForward = (ImageView) rootView.findViewById(R.id.imgForward);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both arrows delegate to the frame, which moves the pager one page.
                    calendarFrameFragment.goBack();
                }
            });

            imgForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarFrameFragment.goForward();
                }
            });

            llCalendarContainer = (LinearLayout) rootView.findViewById(R.id.llCalendarContainer);

            calendarView = (GridView) rootView.findViewById(R.id.calendar);

            // Initialised
            sampleTextView = (TextView) rootView.findViewById(R.id.luka_test_text_view);

            // Display Text
            sampleTextView.setText((new DateFormatSymbols()).getMonths()[month]
                    + " " + year);

            // Falls back to the activity, which is needed after recreation when the constructor
            // never set a context.
            if (context == null) {
                context = getActivity();
            }

            // Create Adapter
            adapter = new CalendarAdapter(context, month,
                    year, daysWithEvents);

            // The adapter is shown at once over the current list, which may still be empty; the
            // dots appear after onLoadFinish.
            adapter.notifyDataSetChanged();
            // Set Adapter
            calendarView.setAdapter(adapter);
            // Register
            calendarView.setOnItemClickListener(this);

            // Starts the month's download as soon as the view exists.
            refreshView();

        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Cancels this month's pending request, by its tag, when the page pauses, before
        // super.onPause unregisters the fragment.
        ApplicationSingleton.INSTANCE.getRequestQueue(context).cancelAll(REQUEST_TAG);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refreshView() {

        Calendar calendar = Calendar.getInstance();
        // The first day of the shown month is the reference for both the year-month string and the
        // time-zone offset in the URL.
        calendar.set(year, month, 1);

        String sportName = ApplicationSingleton.INSTANCE.getSportName(context);
        String date = CalculateDate.INSTANCE.getDateYM(calendar);
        String timeZone = CalculateDate.INSTANCE.getTimeZoneOffsetInSeconds(calendar);

        // Query parameters are the sport name, the year-month date and the offset in seconds.
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.EVENTDATES, "sport", sportName, "date", date, "offset", timeZone);
        // Uses the overload without a date filter, so DONT_USE_DATE_FILTER applies.
        getListFromServer(url, daysWithEvents, REQUEST_TAG);
    }

    // Inherited methods

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Expects each grid cell view to carry its CalendarData as its tag; anything else fails
        // the cast.
        CalendarData calendarData = (CalendarData) v.getTag();

        ApplicationSingleton.INSTANCE.setCalendarDate(calendarData);

        MainActivity mActivity = (MainActivity) getSherlockActivity();
        // Asks the hosting MainActivity to reload and to hide its fragment view; the cast assumes
        // MainActivity hosts this fragment.
        mActivity.forceRefresh();
        mActivity.removeFragmentViewIfVisible();
        // Sets the singleton's force-update flag after the selected date has been stored.
        ApplicationSingleton.INSTANCE.setForceUpdate(true);

    }

    @Override
    protected void onLoadFinish(Object obj) {
        // Flags must be computed before notifyDataSetChanged so the redraw sees them.
        calculateCalendarDots();
        adapter.notifyDataSetChanged();
    }

    private void calculateCalendarDots(){
        // Reloads the pinned leagues first, so the check below uses the current pins.
        PinnedLeaguesHelper.loadPinnedList(context);
        if (daysWithEvents != null) {
            for (int i = 0; i < daysWithEvents.size(); i++) {
                ArrayList<Integer> integers = daysWithEvents.get(i).getDateList();
                // A day with a non-empty id list gets a dot; this loop only sets flags to true and
                // never clears them.
                if (!integers.isEmpty())
                    daysWithEvents.get(i).setShow(true);
                // Stops at the first pinned id found in the day's list, since one match is enough
                // to mark the day pinned.
                for (int j = 0; j < ApplicationSingleton.INSTANCE.getPinnedLeaguesList().size(); j++) {
                    if (integers.contains(ApplicationSingleton.INSTANCE.getPinnedLeaguesList().get(j))) {
                        daysWithEvents.get(i).setPinned(true);
                        break;
                    }
                }
            }
        }
    }
}
