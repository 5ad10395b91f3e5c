/*
 * Holds a year, a month and a day, and formats them on demand by building a fresh Calendar on each
 * call.
 */
package com.dravevex.guardian.bean.course;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day of the schedule week list; month is 1 to 12.
 */
public class DateBean {
    private int year;
    private int month;
    private int day;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getDateFormat(String format) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time so the result falls at midnight. month - 1 turns the
        // 1-based month 3 into Calendar's 0-based index 2.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }
}
