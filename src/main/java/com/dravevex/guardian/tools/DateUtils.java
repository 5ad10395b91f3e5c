package com.dravevex.guardian.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the screens show them and as the server takes them ("yyyy-MM-dd").
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String SERVER_UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** Chat messages closer than this share one time header. */
    private static final long CLOSE_ENOUGH_MILLIS = 60 * 1000;

    /**
     * A date picker's choice (month 0-based) as "yyyy-MM-dd".
     */
    public static String convertDateToFormattedString(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * date written with pattern, or as "yyyy-MM-dd" when pattern is null.
     */
    public static String convertDateToFormattedString(Date date, String pattern) {
        return new SimpleDateFormat(pattern == null ? DATE_PATTERN : pattern, Locale.getDefault()).format(date);
    }

    /**
     * A server time (UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") written in local time with pattern; text
     * of another form is returned as it is.
     */
    public static String dateFormat(String serverTime, String pattern) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(SERVER_UTC_PATTERN, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(utcFormat.parse(serverTime));
        } catch (ParseException e) {
            return serverTime;
        }
    }

    /**
     * Time label of a chat message: "14:05" today, "昨天 14:05", "3月8日 14:05" this year, else
     * "2015年3月8日 14:05".
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (isSameDate(date, now.getTime())) {
            pattern = "HH:mm";
        } else {
            now.add(Calendar.DAY_OF_MONTH, -1);
            if (isSameDate(date, now.getTime())) {
                pattern = "昨天 HH:mm";
            } else if (then.get(Calendar.YEAR) == thisYear) {
                pattern = "M月d日 HH:mm";
            } else {
                pattern = "yyyy年M月d日 HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < CLOSE_ENOUGH_MILLIS;
    }

    public static boolean isSameDate(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
