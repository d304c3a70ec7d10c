package com.dw.btime.config.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.widget.EditText;

import com.dw.btime.base_library.helper.SmileyParser;

import com.dw.btime.config.R;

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

/** Day counts, month anniversaries, age strings and due-date countdowns used by the baby/pregnancy screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigDateUtilsTest {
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

    private static Date date(int y, int m, int d, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, hour, 0, 0);
        return c.getTime();
    }

    @Test
    public void calculateDayCountsInclusiveAndSurvivesDaylightSaving() {
        // same date at different times is day 1, next day is day 2, an end before the birth is not incremented
        assertEquals(1, ConfigDateUtils.calculateDay(date(2026, 3, 5, 23), date(2026, 3, 5, 1)));
        assertEquals(2, ConfigDateUtils.calculateDay(date(2026, 3, 5, 23), date(2026, 3, 6, 0)));
        assertEquals(-1, ConfigDateUtils.calculateDay(date(2026, 3, 5, 0), date(2026, 3, 4, 0)));
        assertEquals(0, ConfigDateUtils.calculateDay(null, date(2026, 3, 4, 0)));
        // a span over the spring-forward change (8 Mar 2026) still counts whole days: 31 days apart -> 32
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals(32, ConfigDateUtils.calculateDay(date(2026, 3, 1, 12), date(2026, 4, 1, 12)));
    }

    @Test
    public void getFullMonthsOnlyCountsExactAnniversariesWithinAYear() {
        assertEquals(2, ConfigDateUtils.getFullMonths(date(2025, 1, 15, 0), date(2025, 3, 15, 0)));
        assertEquals(3, ConfigDateUtils.getFullMonths(date(2024, 11, 15, 0), date(2025, 2, 15, 0)));
        assertEquals(-1, ConfigDateUtils.getFullMonths(date(2025, 1, 15, 0), date(2025, 2, 15, 0))); // 1 month
        assertEquals(-1, ConfigDateUtils.getFullMonths(date(2025, 1, 15, 0), date(2026, 1, 15, 0))); // 12 months
        assertEquals(-1, ConfigDateUtils.getFullMonths(date(2025, 1, 15, 0), date(2025, 3, 14, 0))); // other day
        assertEquals(-1, ConfigDateUtils.getFullMonths(null, date(2025, 3, 14, 0)));
    }

    @Test
    public void getBabyAgeShowsDaysUnder100ThenBorrowsMonthsAndYears() {
        // birthday today -> inclusive day 1; day 99 still a day count
        assertEquals(res.getQuantityString(R.plurals.str_timelinestatis_days, 1, 1),
                ConfigDateUtils.getBabyAge(ctx, date(2025, 6, 1, 20), date(2025, 6, 1, 8), 0));
        assertEquals(res.getQuantityString(R.plurals.str_timelinestatis_days, 99, 99),
                ConfigDateUtils.getBabyAge(ctx, date(2025, 1, 1, 0), date(2025, 4, 9, 0), 0));
        // month borrow: Mar 20 -> Jul 5 is 3 months 15 days (June has 30 days)
        assertEquals(res.getString(R.string.str_parent_task_birth5, 3, 15),
                ConfigDateUtils.getBabyAge(ctx, date(2025, 3, 20, 0), date(2025, 7, 5, 0), 0));
        // born on the 31st, previous month too short: only the end day counts
        assertEquals(res.getString(R.string.str_parent_task_birth5, 4, 1),
                ConfigDateUtils.getBabyAge(ctx, date(2025, 5, 31, 0), date(2025, 10, 1, 0), 0));
        // year borrow in the second year: Nov 10 2024 -> Feb 10 2026 is 15 months
        assertEquals(res.getString(R.string.str_babylist_item_info_3, 15),
                ConfigDateUtils.getBabyAge(ctx, date(2024, 11, 10, 0), date(2026, 2, 10, 0), 0));
        // leap-day baby: on Mar 1 three years later it is 3 years 1 day (Feb 2023 has no 29th)
        assertEquals(res.getString(R.string.str_babylist_item_info_7, 3, 1),
                ConfigDateUtils.getBabyAge(ctx, date(2020, 2, 29, 0), date(2023, 3, 1, 0), 0));
        // start after end goes to the due-date countdown: 100 days before due = 25 weeks 5 days
        assertEquals(res.getString(R.string.str_baby_due_time_type_2, 25, 5),
                ConfigDateUtils.getBabyAge(ctx, date(2025, 4, 11, 0), date(2025, 1, 1, 0), 0));
    }

    @Test
    public void getDueDateStringCoversTheWholePregnancyWindow() {
        Date ref = date(2025, 1, 1, 10);
        int[] offsets = {0, 279, 280, -14, -15};
        String[] expected = {
                res.getString(R.string.str_baby_due_time_type_1, 40),  // due date far ahead: week 40
                res.getString(R.string.str_baby_due_time_type_4, 1),   // due tomorrow: day 1
                res.getString(R.string.str_baby_due_time),            // 280+ days: plain text
                res.getString(R.string.str_baby_due_time_type_1, 42),  // 14 days overdue: 42 weeks
                res.getString(R.string.str_baby_due_time),            // more than 14 days overdue
        };
        for (int i = 0; i < offsets.length; i++) {
            Date lmp = new Date(ref.getTime() + offsets[i] * 86_400_000L);
            assertEquals("n=" + offsets[i], expected[i],
                    ConfigDateUtils.getDueDateString(ctx, lmp, ref, false, false));
        }
        // onlyCountDays returns just the days-left count
        assertEquals(res.getQuantityString(R.plurals.str_baby_due_time_type_3, 100, 100),
                ConfigDateUtils.getDueDateString(ctx, new Date(ref.getTime() + 100 * 86_400_000L), ref, true, true));
        assertEquals("", ConfigDateUtils.getDueDateString(ctx, null, ref, false, false));
        // calculateBorn: 30 days apart -> day 250 of the 280-day count; a null date gives 0
        assertEquals(250, ConfigDateUtils.calculateBorn(date(2025, 1, 31, 9), date(2025, 1, 1, 20)));
        assertEquals(0, ConfigDateUtils.calculateBorn(null, ref));
    }

    @Test
    public void smileyInsertedBeforeTextNearTheLimitLosesNoText() {
        // a box of at most 10 characters holding 8, the cursor at its start: "[Grin]" there would
        // push the last characters past the limit, so the text stays as it was
        SmileyParser smileys = SmileyParser.getInstance();
        smileys.init(ctx);
        EditText box = new EditText(ctx);
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        box.setText("abcdefgh");
        box.setSelection(0);
        EmojiUtils.onExpressionItemClick(smileys, box, 0, 2000, false);
        assertEquals("abcdefgh", box.getText().toString());
    }
}
