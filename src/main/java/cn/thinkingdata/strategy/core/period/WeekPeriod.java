/*
 * Defines a period of whole weeks anchored at local Sunday midnight. The constructor forces a
 * count of at least one and a start day in 0 to 6, and alignToPeriodStart snaps startTime back to
 * its week's Sunday. countDays gives the length as seven days per week, and getStartOffset returns
 * the start day unchanged.
 */
package cn.thinkingdata.strategy.core.period;

import java.util.Calendar;

/**
 * Rolling weeks: N weeks, anchored to startDay (week-start weekday offset).
 */
public final class WeekPeriod extends PeriodBase {
    public WeekPeriod(PeriodConfig config, PeriodSpec spec) {
        super(config, spec);
        if (spec.count < 1) {
            spec.count = 1;
        }
        if (spec.startDay < 1 || spec.startDay >= 7) {
            spec.startDay = 0;
        }
    }

    @Override
    public final int countDays() {
        return spec.count * 7;
    }

    @Override
    public final int getStartOffset() {
        return spec.startDay;
    }

    @Override
    public final long alignToPeriodStart() {
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(startTime);
        // DAY_OF_WEEK is 1 for Sunday, so a Wednesday (4) steps back 3 days.
        int daysSinceSunday = dayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        dayCalendar.add(Calendar.DAY_OF_MONTH, -daysSinceSunday);
        dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dayCalendar.set(Calendar.MINUTE, 0);
        dayCalendar.set(Calendar.SECOND, 0);
        dayCalendar.set(Calendar.MILLISECOND, 0);
        return dayCalendar.getTimeInMillis();
    }
}
