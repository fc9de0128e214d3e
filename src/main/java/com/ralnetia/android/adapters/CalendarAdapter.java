/*
 * Builds one month's grid as a flat list of cells for a seven-column view. The list holds 7
 * weekday headers, then the previous month's trailing days so weeks start on Monday, then the
 * month's days, then next-month days padding the last row. Today's date is read from the system
 * calendar and the selected date from the application singleton's calendar, both once in the
 * constructor. getView inflates a header or day cell by position and marks days listed in
 * daysWithEvents.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.CalendarData;
import com.ralnetia.android.data.CalendarHelperDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Today's date, fixed when the adapter is constructed.
     */
    private final int realCurrentDay;
    private final int realCurrentMonth;
    private final int realCurrentYear;
    private final List<CalendarData> calendarDataList;
    private final Context context;
    private LayoutInflater inflater;
    private int daysInMonth;
    private int selectedDay;
    /**
     * The highlighted date, copied from the singleton's calendar at construction; later changes to
     * it are not seen.
     */
    private int selectedMonth;
    private int selectedYear;
    /**
     * Matched against each cell by comparing date strings in getView.
     */
    private ArrayList<CalendarHelperDate> daysWithEvents;
    /**
     * Short weekday names, used in order for the seven header cells starting with Monday.
     */
    private String[] weekdays;

    public CalendarAdapter(Context context, int month, int year, ArrayList<CalendarHelperDate> aux) {
        super();
        this.context = context;
        calendarDataList = new ArrayList<>();
        daysWithEvents = aux;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /* current calendar */
        Calendar calendar = Calendar.getInstance();
        realCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
        realCurrentMonth = calendar.get(Calendar.MONTH);
        realCurrentYear = calendar.get(Calendar.YEAR);

        /* selected calendar */
        Calendar calendarSelected = ApplicationSingleton.INSTANCE.getCalendar();
        selectedDay = calendarSelected.get(Calendar.DAY_OF_MONTH);
        selectedMonth = calendarSelected.get(Calendar.MONTH);
        selectedYear = calendarSelected.get(Calendar.YEAR);

        weekdays = context.getResources().getStringArray(R.array.days_in_week_short_names);

        /* create date array */
        createDateArray(month, year);
    }

    @Override
    public CalendarData getItem(int position) {
        return calendarDataList.get(position);
    }

    @Override
    public int getCount() {
        return calendarDataList.size();
    }

    /**
     * month is zero-based as in Calendar.MONTH, so 0 is January and 11 is December.
     */
    private void createDateArray(int month, int year) {
        int numberOfDaysInPrevMonth = 0;
        int prevMonth = 0;
        int nextMonth = 0;
        int yearOfPrevMonth = 0;
        int yearOfNextMonth = 0;

        Calendar c = new GregorianCalendar();
        daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // December wraps forward: the next month is January of year + 1. January, below, wraps
        // back to December of year - 1.
        if (month == 11) {
            prevMonth = 10;
            c.set(year, prevMonth, 1);
            numberOfDaysInPrevMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            nextMonth = 0;
            yearOfPrevMonth = year;
            yearOfNextMonth = year + 1;
        } else if (month == 0) {
            prevMonth = 11;
            yearOfPrevMonth = year - 1;
            c.set(yearOfPrevMonth, prevMonth, 1);
            numberOfDaysInPrevMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            nextMonth = 1;
            yearOfNextMonth = year;
        } else {
            prevMonth = month - 1;
            nextMonth = month + 1;
            yearOfNextMonth = year;
            yearOfPrevMonth = year;
            c.set(yearOfPrevMonth, prevMonth, 1);
            numberOfDaysInPrevMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        GregorianCalendar cal = new GregorianCalendar(year, month, 1);
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        /* print 7 day names */
        for (int i = 0; i < 7; i++) {
            CalendarData day = new CalendarData(
                    weekdays[i],
                    context.getResources().getColor(R.color.k_80),
                    R.color.k_f0,
                    0,
                    0);
            calendarDataList.add(day);
        }

        /* print days from previous month, weeks start on Monday */
        int currentWeekDay = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < currentWeekDay; i++) {
            CalendarData day = new CalendarData(
                    String.valueOf(numberOfDaysInPrevMonth - currentWeekDay + 1 + i),
                    context.getResources().getColor(R.color.k_80),
                    R.color.k_f0,
                    yearOfPrevMonth,
                    prevMonth);
            calendarDataList.add(day);
        }

        /* print days */
        for (int i = 1; i <= daysInMonth; i++) {
            CalendarData day = new CalendarData(String.valueOf(i), context.getResources().getColor(R.color.k_40), R.drawable.calendar_cell_current_month_day_selector, year, month);
            // The selected day takes priority over today when both fall on the same cell.
            if (day.getYear() == selectedYear && day.getMonth() == selectedMonth && day.getDayAsInt() == selectedDay) {
                day.setBackgroundDrawableID(R.drawable.calendar_cell_current_month_selected_day_selector);
            }
            else if(day.getYear() == realCurrentYear && day.getMonth() == realCurrentMonth && day.getDayAsInt() == realCurrentDay) {
                day.setBackgroundDrawableID(R.drawable.calendar_cell_current_month_current_day_selector);
            }
            calendarDataList.add(day);
        }

        /* print days from next month */
        for (int i = 0; i < calendarDataList.size() % 7; i++) {
            CalendarData day = new CalendarData(String.valueOf(i + 1), context.getResources().getColor(R.color.k_80), R.color.k_f0, yearOfNextMonth, nextMonth);
            calendarDataList.add(day);
        }

        /* set color of the last column */
        int size = calendarDataList.size();
        // Index 6 and every seventh cell after it form the last (Sunday) column. That header, if
        // its text equals the uppercased last weekday name, and days of the shown month there, get
        // the sg_a color.
        for (int i = 6; i < size; i += 7) {
            CalendarData tempDay = calendarDataList.get(i);
            if (tempDay.getDay().equals(weekdays[6].toUpperCase(Locale.US)) || tempDay.getMonth() == month) {
                tempDay.setTextColorID(context.getResources().getColor(R.color.sg_a));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = null;

        // The first 7 positions are the weekday headers. Every call inflates a new row because the
        // recycled view is ignored.
        if(position < 7) {
            row = inflater.inflate(R.layout.calendar_header_cell,parent,false);
            row.setClickable(true);
        }
        else {
            row = inflater.inflate(R.layout.calendar_cell,parent,false);
            row.setClickable(false);
        }

        TextView gridcell = ((TextView) row.findViewById(R.id.day_gridcell));

        CalendarData day = calendarDataList.get(position);
        row.setTag(day);

        gridcell.setText(day.getDay());
        gridcell.setTextColor(day.getTextColorID());
        row.setBackgroundResource(day.getBackgroundDrawableID());

        // The first entry whose date string equals the cell's string ends the scan. Its indicator
        // appears only when isShow is set, with a different background for pinned dates.
        for (CalendarHelperDate date : daysWithEvents) {
            if (date.getDate().equals(day.toString())) {

                if (date.isShow()) {
                    try {
                        row.findViewById(R.id.has_events_id).setVisibility(View.VISIBLE);
                        if (date.isPinned())
                            row.findViewById(R.id.has_events_id).setBackgroundResource(R.drawable.selected_sb_c);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                break;
            }
        }
        return row;
    }
}
