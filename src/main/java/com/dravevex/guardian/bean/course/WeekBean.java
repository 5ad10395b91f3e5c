/*
 * Holds a week's index within the year and its start and end dates, and derives day-of-month
 * numbers and formatted text from those dates using the default calendar and time zone.
 */
package com.dravevex.guardian.bean.course;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeekBean {
    private int yearToWeekIndex;

    public int getYearToWeekIndex() {
        return yearToWeekIndex;
    }

    public void setYearToWeekIndex(int yearToWeekIndex) {
        this.yearToWeekIndex = yearToWeekIndex;
    }

    private java.util.Date start;

    public java.util.Date getStart() {
        return start;
    }

    /**
     * Reads the day of month from start, so a start on the 3rd gives 3; start must be set first,
     * because setTime throws on null.
     */
    public int getStartDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public void setStart(java.util.Date start) {
        this.start = start;
    }

    private java.util.Date end;

    public Date getEnd() {
        return end;
    }

    public int getEndDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(end);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Formats only start, never end, with the given pattern; an invalid pattern makes the
     * constructor throw.
     */
    public String getDateFormat(String format) {
        SimpleDateFormat utcFormatter = new SimpleDateFormat(format);
        return utcFormatter.format(start);
    }
}
