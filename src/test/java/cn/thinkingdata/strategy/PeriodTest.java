/*
 * Each period kind that PeriodFactory builds from JSON is checked against the same range computed
 * with java.util.Calendar in the device zone. lastStart steps back from a target hh:mm, and an
 * optional calendar field, until it is at or before now. assertRange then expects the period's
 * range to start there and end one step later, with now inside it. The periods are given the same
 * zone that Calendar.getInstance uses, so the two sides agree.
 */
package cn.thinkingdata.strategy;

import static cn.thinkingdata.strategy.StrategyTestSupport.APP_ID;
import static cn.thinkingdata.strategy.StrategyTestSupport.deviceZone;
import static cn.thinkingdata.strategy.StrategyTestSupport.json;
import static cn.thinkingdata.strategy.StrategyTestSupport.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.task.StrategyTask;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The current range of each kind of period, against the device clock. */
@RunWith(RobolectricTestRunner.class)
public class PeriodTest {
    /**
     * One day in milliseconds, used to place periodStart and periodEnd in the past.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static Period period(String config) {
        // deviceZone matches the zone Calendar.getInstance uses in lastStart; a different zone
        // would shift every boundary.
        return PeriodFactory.create(json(config), deviceZone());
    }

    /** The latest instant at or before now on which the calendar field has the value at hh:mm. */
    private static Calendar lastStart(int field, int value, int hour, int minute, int step) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Field 0 means no calendar field to pin, which gives a daily boundary at hour:minute.
        if (field != 0) {
            calendar.set(field, value);
        }
        // Walks back one step until the start is not after now. For example, at 05:00 with a 06:30
        // target, today's 06:30 is later, so one day back gives yesterday 06:30. For day 28 on the
        // 10th, one month back gives last month's 28th.
        while (calendar.getTimeInMillis() > now) {
            calendar.add(step, -1);
        }
        return calendar;
    }

    private static void assertRange(Calendar start, int step, Period period) {
        Pair<Long, Long> range = period.getRange();
        assertEquals(start.getTimeInMillis(), (long) range.first);
        // start is changed in place: it now holds the expected range end, exactly one step after
        // the start.
        start.add(step, 1);
        assertEquals(start.getTimeInMillis(), (long) range.second);
        assertTrue(period.isCurrentIncluded());
    }

    @Test
    public void dailyCycles() {
        // A start three days back makes the current daily cycle fall inside the period.
        String start = "'periodStart':'" + time(-3 * DAY) + "'";
        // TS01 with dayStartTime 06:30 starts each day's cycle at 06:30.
        assertRange(lastStart(0, 0, 6, 30, Calendar.DAY_OF_MONTH), Calendar.DAY_OF_MONTH,
                period("{'periodTimeSymbol':'TS01','dayStartTime':'06:30'," + start + "}"));
        // TS02 without dayStartTime starts each cycle at midnight.
        assertRange(lastStart(0, 0, 0, 0, Calendar.DAY_OF_MONTH), Calendar.DAY_OF_MONTH,
                period("{'periodTimeSymbol':'TS02'," + start + "}"));
        // A period that has ended no longer includes now.
        assertFalse(period("{'periodTimeSymbol':'TS01'," + start + ",'periodEnd':'" + time(-DAY) + "'}").isCurrentIncluded());
    }

    @Test
    public void weeklyCycles() {
        // Weeks run from Sunday plus startDay days: 1 is Monday.
        assertRange(lastStart(Calendar.DAY_OF_WEEK, Calendar.MONDAY, 0, 0, Calendar.WEEK_OF_YEAR), Calendar.WEEK_OF_YEAR,
                period("{'periodTimeSymbol':'TS03','startDay':1,'periodStart':'" + time(-30 * DAY) + "'}"));
    }

    @Test
    public void monthlyCycles() {
        // startDay is capped at 28.
        assertRange(lastStart(Calendar.DAY_OF_MONTH, 28, 0, 0, Calendar.MONTH), Calendar.MONTH,
                period("{'periodTimeSymbol':'TS04','startDay':40,'periodStart':'" + time(-100 * DAY) + "'}"));
    }

    @Test
    public void trailingWindowOfBlackListTrigger() {
        // Building through StrategyTask runs the trigger's own period setup. With windowGap 2 in
        // hours, the range is the trailing two hours up to now.
        StrategyTask task = new StrategyTask(APP_ID, json("{'taskId':'w','timeZone':" + deviceZone()
                + ",'triggers':[{'periodTimeSymbol':'TS05','periodStart':'" + time(-10 * DAY)
                + "','windowGap':2,'windowGapTimeUnit':'hour','blackList':[]}],'template':{}}"));
        long now = System.currentTimeMillis();
        Pair<Long, Long> range = task.triggers.get(0).getPeriod().getRange();
        // A 2000 ms delta covers the time between building the task and reading now.
        assertEquals(now - 2 * 3600 * 1000L, range.first, 2000);
        assertEquals(now, range.second, 2000);
    }
}
