package com.dravevex.guardian.tools;

import com.dravevex.guardian.GuardianTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The week rows of the course schedule (CourseScheduleTabFragment and its list adapter). */
@RunWith(GuardianTestRunner.class)
public class CalendarUtilTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Test
    public void everyDayLiesInTheMondayToSundayWeekItsYearAndWeekNumberGiveBack() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2022, Calendar.DECEMBER, 20);
        Calendar stop = Calendar.getInstance();
        stop.clear();
        stop.set(2027, Calendar.JANUARY, 10);
        for (; day.before(stop); day.add(Calendar.DAY_OF_MONTH, 1)) {
            // as the schedule does: the week number and the year both come from the shown day
            int week = CalendarUtil.getDateToWeekOfYear(day.getTime());
            Date start = CalendarUtil.getWeekToStartDate(day.get(Calendar.YEAR), week);
            Date end = CalendarUtil.getWeekToEndDate(day.get(Calendar.YEAR), week);
            String shown = DAY.format(day.getTime());
            assertEquals(shown, "周一", CalendarUtil.getDateToWeekStr(start));
            assertEquals(shown, "周日", CalendarUtil.getDateToWeekStr(end));
            assertTrue(shown, !start.after(day.getTime()) && !end.before(day.getTime()));
        }
    }

    @Test
    public void weeksAcrossTheNewYear() throws Exception {
        // 2023-01-01 is a Sunday: it ends the week begun on Monday 2022-12-26
        assertEquals(1, CalendarUtil.getDateToWeekOfYear(DAY.parse("2023-01-01")));
        assertEquals("2022-12-26", DAY.format(CalendarUtil.getWeekToStartDate(2023, 1)));
        assertEquals(2, CalendarUtil.getDateToWeekOfYear(DAY.parse("2023-01-02")));
        // 2025-12-31 (a Wednesday) and 2026-01-01 lie in the same week, counted in each one's year
        assertEquals(53, CalendarUtil.getDateToWeekOfYear(DAY.parse("2025-12-31")));
        assertEquals("2025-12-29", DAY.format(CalendarUtil.getWeekToStartDate(2025, 53)));
        assertEquals("2026-01-04", DAY.format(CalendarUtil.getWeekToEndDate(2026, 1)));
        assertEquals("2025-12-29", DAY.format(CalendarUtil.getWeekToStartDate(2026, 1)));
    }
}
