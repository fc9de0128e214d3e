/*
 * Formats and compares times for display, starting from the calendar held in ApplicationSingleton,
 * from a Calendar passed in, or from raw timestamps. The methods that take startDate or startTime
 * treat them as Unix seconds and multiply by 1000 first, while getFullTime takes milliseconds.
 * Every SimpleDateFormat here uses Locale.US and the device's default time zone. startTime and
 * isFutureDay check against the current time, using one lazily created Calendar kept in a static
 * field.
 */
package com.ralnetia.android.helper;

import android.content.Context;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public enum CalculateDate {
    INSTANCE;

    /**
     * Reused by startTime and isFutureDay; each call sets its time before reading, so no value
     * carries over between calls.
     */
    private static Calendar calB = null;

    // returns short date yyyy-MM-dd of the selected calendar
    public String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(ApplicationSingleton.INSTANCE.getCalendar().getTime());
    }

    // returns pretty date string dd.MMM.yyyy. of the selected calendar
    public String getPrettyDate() {
        SimpleDateFormat df = new SimpleDateFormat("dd.MMM.yyyy.", Locale.US);
        // The long from getTimeInMillis is accepted because DateFormat.format(Object) takes a
        // Number as milliseconds.
        return df.format(ApplicationSingleton.INSTANCE.getCalendar().getTimeInMillis());
    }

    // returns short date yyyy-MM-dd from given timestamp in seconds
    public String getDate(long startDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // 1000 * startDate is long arithmetic, so it does not overflow int; e.g. 86400 seconds
        // becomes 86400000 ms.
        return df.format(1000 * startDate);
    }

    public String getDateYM() {
        return getDateYM(ApplicationSingleton.INSTANCE.getCalendar());
    }

    public String getDateDMY(long startDate) {
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy.", Locale.US);
        return df.format(1000 * startDate);
    }

    public String getDateYM(Calendar calendar) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        return df.format(calendar.getTime());
    }

    // returns short date dd.MM.yyyy. from given timestamp in seconds
    public String startDateDots(long startDate) {
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy.", Locale.US);
        return df.format(1000 * startDate);
    }

    // returns short time HH:mm from given timestamp in seconds
    public String startTimeDetails(long startTime) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(1000 * startTime);
    }

    private static Calendar getCalendar() {
        // Created on first use and then kept for later calls.
        if (calB == null)
            calB = Calendar.getInstance();

        return calB;
    }

    // returns short time HH:mm if the timestamp is today, otherwise the date dd.MMM.
    public String startTime(long startTime) {
        String that_day;
        Calendar cal_a = Calendar.getInstance();
        long current_timestamp = cal_a.getTimeInMillis();
        // A day is identified by its day of month, month and year as text, so two times match only
        // on the same local calendar day, whatever the hour.
        String cur_day = String.format("%te %tm %tY", cal_a, cal_a, cal_a);

        Calendar cal_b = CalculateDate.getCalendar();
        cal_b.setTimeInMillis(1000 * startTime);
        that_day = String.format("%te %tm %tY", cal_b, cal_b, cal_b);

        // Only equality with today matters; past and future days both get the day and month form.
        if (cur_day.equals(that_day)) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            return df.format(1000 * startTime);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("dd.MMM.", Locale.US);
            return df.format(1000 * startTime);
        }
    }

    public boolean isFutureDay(long startTime) {
        Calendar cal_a = Calendar.getInstance();
        long current_timestamp = cal_a.getTimeInMillis();

        Calendar cal_b = CalculateDate.getCalendar();
        cal_b.setTimeInMillis(1000 * startTime);

        // Compares year, then month, then day of month; true only when the start falls on a later
        // calendar day, so a later hour today gives false.
        if (cal_a.get(Calendar.YEAR) < cal_b.get(Calendar.YEAR) ||
                (cal_a.get(Calendar.YEAR) == cal_b.get(Calendar.YEAR) &&
                        cal_a.get(Calendar.MONTH) < cal_b.get(Calendar.MONTH)) ||
                (cal_a.get(Calendar.YEAR) == cal_b.get(Calendar.YEAR) &&
                        cal_a.get(Calendar.MONTH) == cal_b.get(Calendar.MONTH) &&
                        cal_a.get(Calendar.DATE) < cal_b.get(Calendar.DATE)))
            return true;

        return false;
    }

    // returns full time yyyy-MM-dd HH:mm from given timestamp in milliseconds
    public String getFullTime(long startTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return df.format(startTime);
    }

    public String getTimeZoneOffsetInSeconds(Calendar calendar) {
        TimeZone tz = TimeZone.getDefault();
        Date date = calendar.getTime();
        // getOffset returns milliseconds, including any daylight-saving shift at that instant;
        // e.g. UTC+2 gives 7200 seconds, returned as text.
        int offset = tz.getOffset(date.getTime()) / 1000;
        return "" + offset;
    }

    public String getTime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return df.format(date);
    }

    public String calculateTime(Event game) {
        String res = game.getStatusDescription();
        // A purely numeric status such as 45 becomes 45' as a minute mark; any other description
        // is returned unchanged.
        if (res.matches("[0-9]*")) {
            res += "\'";
        }
        return res;
    }

    //returns how long ago the given timestamp (in seconds) was
    public String HighlightTime(long time, Context context){
        // The bounds are strict: exactly 86400 seconds ago falls through to hours_ago with 24.
        // 90000 gives 1 via day_ago, 180000 gives 2 via days_ago, and 60 or fewer seconds, or a
        // future time, gives now.
        Long now = System.currentTimeMillis() / 1000;
        Long secondsAgo = now-time;
        if(secondsAgo > 24*3600){
            if(secondsAgo < 48*3600)
                return context.getResources().getString(R.string.day_ago,secondsAgo/(24*3600));
            return context.getResources().getString(R.string.days_ago,secondsAgo/(24*3600));
        }
        if(secondsAgo > 3600){
            if(secondsAgo < 2*3600)
                return context.getResources().getString(R.string.hour_ago,secondsAgo/3600);
            return context.getResources().getString(R.string.hours_ago,secondsAgo/3600);
        }
        if(secondsAgo > 60){
            if(secondsAgo < 2*60)
                return context.getResources().getString(R.string.minute_ago, secondsAgo / 60);
            return context.getResources().getString(R.string.minutes_ago, secondsAgo / 60);
        }
        return context.getResources().getString(R.string.now);
    }

    public String countDownTime(Long millisUntilFinished) {
        // Hours are not wrapped at 24, and minutes and seconds are the remainders; e.g. 90061000
        // ms gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
    }
}
