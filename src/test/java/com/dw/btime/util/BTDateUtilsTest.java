/*
 * Checks the date rules in BTDateUtils: the pregnancy week number, which age string the baby age
 * picks, the due-date test and whether a baby was over one year old when registered. setUp pins
 * the default time zone to UTC so that the date helper and the utility count the same calendar
 * days, and tearDown puts the saved zone back for other tests. Each test builds its own dates,
 * except the countdown test, which reads the real clock.
 */
package com.dw.btime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.dw.baby.dto.BabyData;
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

/** Pregnancy week, baby age strings (timeline / baby list) and the one-year rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BTDateUtilsTest {
    /**
     * Milliseconds in one day. Adding whole multiples of it keeps the same hour of day because UTC
     * has no daylight-saving shifts.
     */
    private static final long DAY = 86_400_000L;
    /**
     * The zone that was in force before setUp, so tearDown can restore it.
     */
    private TimeZone savedZone;
    private Context ctx;
    private Resources res;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ctx = RuntimeEnvironment.getApplication();
        res = ctx.getResources();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * The month argument is 1-based, as written in the tests.
     */
    private static Date date(int y, int m, int d, int hour) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and other fields, so two calls with the same
        // arguments give equal times.
        c.clear();
        // Calendar months are 0-based, so June is passed as 5.
        c.set(y, m - 1, d, hour, 0, 0);
        return c.getTime();
    }

    @Test
    public void pregWeekNumCountsFrom280DaysBeforeDueAndClampsAt40And42() {
        long now = date(2025, 6, 1, 15).getTime();
        // Due in 70 days means 280 - 70 = 210 days have passed, and 210 / 7 = 30 weeks.
        assertEquals(30, BTDateUtils.getPregWeekNum(ctx, new Date(now + 70 * DAY), now));
        assertEquals(40, BTDateUtils.getPregWeekNum(ctx, new Date(now), now));          // due today
        // 280 + 13 = 293 days, and 293 / 7 rounds down to 41. One more day gives exactly 294 / 7 =
        // 42.
        assertEquals(41, BTDateUtils.getPregWeekNum(ctx, new Date(now - 13 * DAY), now)); // day 293
        assertEquals(42, BTDateUtils.getPregWeekNum(ctx, new Date(now - 14 * DAY), now)); // day 294
        assertEquals(40, BTDateUtils.getPregWeekNum(ctx, new Date(now + 280 * DAY), now)); // not yet pregnant
        // A null due date gives 0 instead of failing.
        assertEquals(0, BTDateUtils.getPregWeekNum(ctx, null, now));
    }

    @Test
    public void babyAgePicksTextByAgeAndScreen() {
        // birthday today (later hour) is day 1
        assertEquals(res.getQuantityString(R.plurals.str_timelinestatis_days, 1, 1),
                BTDateUtils.getBabyAge(ctx, date(2025, 6, 1, 22), date(2025, 6, 1, 3), true));
        // under a year: timeline uses birth5, the baby list uses info_1, showSecond=false drops the days
        Date birth = date(2025, 1, 20, 0), cur = date(2025, 6, 5, 0); // 4 months 16 days (May has 31)
        assertEquals(res.getString(R.string.str_parent_task_birth5, 4, 16), BTDateUtils.getBabyAge(ctx, birth, cur, true));
        assertEquals(res.getString(R.string.str_babylist_item_info_1, 4, 16), BTDateUtils.getBabyAge(ctx, birth, cur, false));
        // The five-argument overload with a final false keeps the months and drops the 16 days.
        assertEquals(res.getString(R.string.str_babylist_item_info_3, 4), BTDateUtils.getBabyAge(ctx, birth, cur, false, false));
        // from two years: years, months and days
        assertEquals(res.getString(R.string.str_babylist_item_info_10, 2, 4, 16),
                BTDateUtils.getBabyAge(ctx, date(2023, 1, 20, 0), cur, true));
        // leap-day baby on Feb 28 three years later: borrowed January gives 2 years 11 months 30 days
        assertEquals(res.getString(R.string.str_babylist_item_info_10, 2, 11, 30),
                BTDateUtils.getBabyAge(ctx, date(2020, 2, 29, 0), date(2023, 2, 28, 0), true));
        // exact birthday from two years: full-year text on the timeline, plain years elsewhere
        assertEquals(res.getString(R.string.str_timelinestatis_full_year, 3),
                BTDateUtils.getBabyAge(ctx, date(2022, 6, 5, 0), cur, true));
        // With false, the exact third birthday gives plain years instead of the full-year text.
        assertEquals(res.getString(R.string.str_babylist_item_info_6, 3),
                BTDateUtils.getBabyAge(ctx, date(2022, 6, 5, 0), cur, false));
    }

    @Test
    public void babyAgeBeforeBirthShowsThePregnancyCountdownFromToday() {
        // This is the real current time, not a date built by the helper.
        Date today = new Date();
        Date due = new Date(today.getTime() + 100 * DAY);
        // 100 days before due = day 180 = 25 weeks 5 days
        assertEquals(res.getString(R.string.str_baby_due_time_type_2, 25, 5),
                BTDateUtils.getBabyAge(ctx, due, today, true));
        // A date 100 days ahead passes the due-date test, but the current moment does not.
        assertTrue(BTDateUtils.isDueDate(due));
        assertFalse(BTDateUtils.isDueDate(today));
    }

    @Test
    public void overOneYearsOldIsMeasuredAtRegistrationByWholeMonths() {
        BabyData baby = new BabyData();
        baby.setBirthday(date(2024, 2, 29, 0));
        // From Feb 29 to Feb 28 is 11 whole months, because day 28 comes before day 29. The hour
        // of 23 makes no difference.
        baby.setRegTime(date(2025, 2, 28, 23)); // day 28 < 29: 11 months
        assertFalse(BTDateUtils.overOneYearsOld(baby));
        // March 1 reaches 12 whole months, so the baby counts as over one year.
        baby.setRegTime(date(2025, 3, 1, 0));
        assertTrue(BTDateUtils.overOneYearsOld(baby));
        // A null baby is treated as over one year old.
        assertTrue(BTDateUtils.overOneYearsOld(null));
    }
}
