/*
 * Checks DateUtils' month start and end instants and its whole-month counts. setUp pins the JVM
 * default time zone to Asia/Shanghai and tearDown restores it, so other tests in the same JVM are
 * unaffected. The expected instants come from millis, which builds local midnights in that pinned
 * zone.
 */
package com.dw.btime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Month bounds used to group the timeline by month, and month counts across years. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {
    /**
     * Holds the zone found before each test, so tearDown can put it back.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // millis reads the default zone through Calendar.getInstance, so pinning it makes the
        // expected values the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static long millis(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes hour, minute, second and millisecond, so the result is local midnight;
        // without it, the current time of day would leak into every expected value.
        c.clear();
        // Calendar months are zero-based, so millis(2024, 2, 1) sets month 1, which is February 1.
        c.set(y, m - 1, d);
        return c.getTimeInMillis();
    }

    @Test
    public void monthBoundsHandleLeapFebruaryAndDecemberRollover() {
        assertEquals(millis(2024, 2, 1), DateUtils.getMonthStartTime(2024, 2));
        // A month's end is one millisecond before the next month's start.
        assertEquals(millis(2024, 3, 1) - 1, DateUtils.getMonthEndTime(2024, 2)); // ends after Feb 29
        assertEquals(millis(2026, 1, 1) - 1, DateUtils.getMonthEndTime(2025, 12));
        // 23 hours after midnight on Feb 28 2025 is still February, so the start is Feb 1.
        assertEquals(millis(2025, 2, 1), DateUtils.getMonthStartTime(new Date(millis(2025, 2, 28) + 23 * 3_600_000L)));
        // year or month 0 means "no value"
        assertEquals(0, DateUtils.getMonthEndTime(2025, 0));
        assertNull(DateUtils.getMonthStartTimeForLong(0, 5));
        assertNull(DateUtils.getMonthEndTimeForLong(2025, 0));
    }

    @Test
    public void fullMonthsNoLimitCountsSameDayAcrossYears() {
        // Mar 5 2024 to Jan 5 2025 is 10 months, with the same day of the month at both ends.
        assertEquals(10, DateUtils.getFullMonthsNoLimit(new Date(millis(2024, 3, 5)), new Date(millis(2025, 1, 5))));
        assertEquals(26, DateUtils.getFullMonthsNoLimit(new Date(millis(2023, 1, 5)), new Date(millis(2025, 3, 5))));
        // Two dates in the same year give -1, as do a different day of the month (next line) and
        // an end before the start.
        assertEquals(-1, DateUtils.getFullMonthsNoLimit(new Date(millis(2025, 1, 5)), new Date(millis(2025, 2, 5))));
        assertEquals(-1, DateUtils.getFullMonthsNoLimit(new Date(millis(2025, 1, 5)), new Date(millis(2025, 3, 6))));
        assertEquals(-1, DateUtils.getFullMonthsNoLimit(new Date(millis(2025, 3, 5)), new Date(millis(2024, 5, 5))));
    }
}
