/*
 * One cell of a calendar grid: the day label, its year and zero-based month, and the text colour
 * and background resource ids used to draw it. Both ids can be changed after creation. toString
 * builds a year-month-day key from the fields.
 */
package com.ralnetia.android.data;

public class CalendarData {

    private String day;
    private int textColorID, backgroundDrawableID;
    /**
     * month is zero-based, since toString adds one before printing.
     */
    private int year, month;

    public CalendarData(String day, int textColorID, int backgroundDrawableID, int year, int month) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.textColorID = textColorID;
        this.backgroundDrawableID = backgroundDrawableID;
    }

    public String getDay() {
        return day;
    }

    /**
     * Returns -1 when day is not a whole number, which includes an empty or null label, because
     * the parse exception is swallowed.
     */
    public int getDayAsInt(){
        int returnValue = -1;
        try {
            returnValue = Integer.parseInt(day);
        } catch (Exception e) {
        }
        return returnValue;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getTextColorID() {
        return textColorID;
    }

    public void setTextColorID(int textColorID) {
        this.textColorID = textColorID;
    }

    public int getBackgroundDrawableID() {
        return backgroundDrawableID;
    }

    public void setBackgroundDrawableID(int backgroundDrawableID) {
        this.backgroundDrawableID = backgroundDrawableID;
    }

    @Override
    public String toString() {
        // Month 0 and day "7" give "-01-07" after the year. A non-numeric day becomes -1, which
        // %02d prints as "-1".
        return  String.format("%d-%02d-%02d", year, month+1, getDayAsInt()).trim();
    }
}
