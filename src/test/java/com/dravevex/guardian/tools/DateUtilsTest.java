/*
 * Checks DateUtils' formatting of picked dates, server timestamps and chat time labels under a
 * fixed zone. The Before method saves the JVM default zone and switches it to Asia/Shanghai, and
 * the After method puts the saved one back, so results do not depend on the machine running the
 * tests.
 */
package com.dravevex.guardian.tools;

import com.dravevex.guardian.GuardianTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Dates as the birthday pickers send them and as the chat and detail screens show them. */
@RunWith(GuardianTestRunner.class)
public class DateUtilsTest {

    /**
     * The default zone found before each test, restored afterwards so later tests see the
     * machine's own zone.
     */
    private TimeZone mZone;

    @Before
    public void inChina() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void pickedAndServerDates() {
        // a date picker reports January as month 0
        assertEquals("2015-01-05", DateUtils.convertDateToFormattedString(2015, 0, 5));
        // Month 11 is December, so the last day of the year comes out as 12-31.
        assertEquals("2016-12-31", DateUtils.convertDateToFormattedString(2016, 11, 31));
        // the server's UTC times are shown on the local day: 16:30 UTC is past midnight in China
        assertEquals("2015-03-09", DateUtils.dateFormat("2015-03-08T16:30:00.000Z", "yyyy-MM-dd"));
        // 00:05 UTC plus the eight-hour offset gives 08:05 on the same day.
        assertEquals("2015-03-08 08:05", DateUtils.dateFormat("2015-03-08T00:05:00.000Z", "yyyy-MM-dd HH:mm"));
        // A bare date with no time part still comes back as the same day.
        assertEquals("2015-03-08", DateUtils.dateFormat("2015-03-08", "yyyy-MM-dd"));
    }

    @Test
    public void chatTimeLabels() throws Exception {
        Calendar now = Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(now.getTime());
        // Today's times show only hours and minutes; the expected text is formatted from the same
        // instant, so the check holds however long the call takes.
        assertEquals(time, DateUtils.getTimestampString(now.getTime()));

        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 " + time, DateUtils.getTimestampString(day.getTime()));
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Two days back the label drops the year only within the current year, so the expected
        // pattern is chosen the same way; early in January the day may fall in the previous year.
        String older = day.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "M月d日 HH:mm" : "yyyy年M月d日 HH:mm";
        assertEquals(new SimpleDateFormat(older, Locale.US).format(day.getTime()), DateUtils.getTimestampString(day.getTime()));

        Date longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2020-03-08 14:05");
        assertEquals("2020年3月8日 14:05", DateUtils.getTimestampString(longAgo));

        // Up to 59999 ms apart the times count as close; 60000 ms apart they do not, even with the
        // later time given first.
        assertTrue(DateUtils.isCloseEnough(longAgo.getTime(), longAgo.getTime() + 59999));
        assertFalse(DateUtils.isCloseEnough(longAgo.getTime() + 60000, longAgo.getTime()));
    }
}
