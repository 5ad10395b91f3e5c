package com.dravevex.guardian.tools;

import java.util.Calendar;
import java.util.Date;

/**
 * Weeks of the course schedule. Weeks run Monday to Sunday; week 1 of a year is the week holding
 * 1 January, so a date and its own calendar year always give back the week it lies in.
 */
public class CalendarUtil {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static int getDateToWeekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int offset = mondayOffsetOfNewYear(calendar.get(Calendar.YEAR));
        return (calendar.get(Calendar.DAY_OF_YEAR) - 1 + offset) / 7 + 1;
    }

    /** Monday (00:00) of the week. */
    public static Date getWeekToStartDate(int year, int week) {
        Calendar calendar = newYearsDay(year);
        calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 - mondayOffsetOfNewYear(year));
        return calendar.getTime();
    }

    /** Sunday (00:00) of the week. */
    public static Date getWeekToEndDate(int year, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getWeekToStartDate(year, week));
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return calendar.getTime();
    }

    /** "周一" … "周日". */
    public static String getDateToWeekStr(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static Calendar newYearsDay(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar;
    }

    /** Days from the Monday of 1 January's week to 1 January (0 when it is a Monday). */
    private static int mondayOffsetOfNewYear(int year) {
        return (newYearsDay(year).get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
    }
}
