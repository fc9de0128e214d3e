/*
 * Hosts a ViewPager with one CalendarFragment per month, running from January 2010 to 23 months
 * after the month in the application singleton's calendar, and opens on that month. Page positions
 * map to months through offsetFromBeginning and calculateDesignatedDate. onPageSelected keeps
 * mFocusedPage current, so the arrows in each month page can move one page through goBack and
 * goForward.
 */
package com.ralnetia.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;

import java.util.Calendar;

/**
 * Controls gallery for the calendars
 */
public class CalendarFrameFragment extends Fragment {
    private RelativeLayout rlCalendarContainer;

    private ViewPager mPager;

    private int monthToDisplay;
    private int yearToDisplay;

    /**
     * These field initializers run in the order written: the calendar must come first, then
     * selectedMonth and selectedYear, then the offset that uses them.
     */
    private Calendar calendar = ApplicationSingleton.INSTANCE.getCalendar();
    private final int selectedMonth = calendar.get(Calendar.MONTH);
    private final int selectedYear = calendar.get(Calendar.YEAR);

    /**
     * Months from January 2010 to the selected month, minus one; for March 2014, 4*12 + 2 - 1 =
     * 49.
     */
    private int offsetFromBeginning = calculateMonthOffset(selectedMonth, selectedYear);
    private CalendarFrameFragment fragment;

    /**
     * Updated by onPageSelected; the arrows step from this position.
     */
    int mFocusedPage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the adapter can hand this frame to each CalendarFragment as the target of its
        // arrows.
        fragment = this;

        View rootView = inflater.inflate(R.layout.calendar_frame, null);
        mPager = (ViewPager) rootView.findViewById(R.id.calendar_pager);
        rlCalendarContainer = (RelativeLayout) rootView.findViewById(R.id.rlCalendarContainer);

        CircularPagerAdapter mAdapter = new CircularPagerAdapter(mPager);

        mPager.setAdapter(mAdapter);
        // Page offset+1 shows the selected month, because calculateDesignatedDate goes back one
        // month; for March 2014 the pager opens on page 50.
        mPager.setCurrentItem(offsetFromBeginning + 1);


        return rootView;
    }

    public class CircularPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixed when the adapter is built; with an offset of 49 there are 74 pages, the last being
         * 23 months after the selected one.
         */
        private final int LOOPS_COUNT = offsetFromBeginning + 25;

        public CircularPagerAdapter(ViewPager pager) {
            super(getChildFragmentManager());

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mFocusedPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        @Override
        public Fragment getItem(int position) {

            calculateDesignatedDate(position);
            // Each page gets a new CalendarFragment for the month computed from its position.
            return new CalendarFragment(monthToDisplay, yearToDisplay, getActivity(),fragment);
        }

        @Override
        public int getCount() {
            return LOOPS_COUNT;
        }
    }

    private void calculateDesignatedDate(int position) {

        int difference = position - offsetFromBeginning;

        Calendar calendar = Calendar.getInstance();

        // Day 0 rolls back to the last day of the previous month; page 50 with an offset of 49
        // gives set(2014, 3, 0), which is 31 March 2014, and page 0 gives set(2014, -47, 0), which
        // is January 2010.
        calendar.set(selectedYear, selectedMonth + difference, 0);

        monthToDisplay = calendar.get(Calendar.MONTH);
        yearToDisplay = calendar.get(Calendar.YEAR);
    }

    private int calculateMonthOffset(int month, int year) {
        int mReferenceYear = 2010;
        int mReferenceMonth = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.set(mReferenceYear, mReferenceMonth, 1);

        int monthDifference = month - calendar.get(Calendar.MONTH);
        int yearDifference = year - calendar.get(Calendar.YEAR);
        // The minus one pairs with the day-0 step in calculateDesignatedDate.
        int result = yearDifference * 12 + monthDifference - 1;

        return result;
    }

    public void goBack(){
        // No bounds check here; the ViewPager clamps the position to its page range.
        mPager.setCurrentItem(mFocusedPage-1);
    }

    public void goForward(){
        mPager.setCurrentItem(mFocusedPage+1);
    }
}
