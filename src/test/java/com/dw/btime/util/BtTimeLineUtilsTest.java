package com.dw.btime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dw.btime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Timeline header text for the baby's age and the age rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtTimeLineUtilsTest {
    private TimeZone savedZone;
    private Context ctx;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Date daysFromToday(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c.getTime();
    }

    @Test
    public void formatBirthInfoMarksBirthDayBirthdaysAndThe30DayMilestone() {
        String firstDay = ctx.getString(R.string.str_ft_birthday_item1);
        assertEquals(firstDay, BtTimeLineUtils.formatBirthInfo(new Date(), ctx));
        assertEquals(firstDay, BtTimeLineUtils.formatBirthInfo(daysFromToday(Calendar.DATE, 1), ctx)); // not born yet
        // four years ago today (a leap day stays a leap day) is the 4th birthday
        assertEquals(ctx.getString(R.string.str_babylist_item_birthday_1, "4"),
                BtTimeLineUtils.formatBirthInfo(daysFromToday(Calendar.YEAR, -4), ctx));
        // born 30 days ago -> inclusive day 31 -> the "30 days" milestone
        assertEquals(ctx.getString(R.string.str_babylist_item_info_4, ctx.getString(R.string.str_babyinfo_30days)),
                BtTimeLineUtils.formatBirthInfo(daysFromToday(Calendar.DATE, -30), ctx));
    }

    @Test
    public void lessThanOneDayAndLessThanTwoYearsBoundaries() {
        assertTrue(BtTimeLineUtils.isLessOneDay(0, 0, 0));   // born today
        assertTrue(BtTimeLineUtils.isLessOneDay(0, -1, 5));  // later month of this year
        assertTrue(BtTimeLineUtils.isLessOneDay(-1, 3, 3));  // next year
        assertFalse(BtTimeLineUtils.isLessOneDay(0, 0, 1));
        assertTrue(BtTimeLineUtils.isLess2YearsOld(2, 0, 0)); // exactly two still counts as under two
        assertFalse(BtTimeLineUtils.isLess2YearsOld(2, 0, 1));
        assertTrue(BtTimeLineUtils.isBirthday(0, 0));
        assertFalse(BtTimeLineUtils.isBirthday(0, 1));
    }
}
