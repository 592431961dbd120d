/*
 * Defines a period of whole calendar months that starts at local midnight on a chosen day of the
 * month. The constructor normalizes the spec. alignToPeriodStart snaps startTime back to the first
 * of its month and records that year and month. countDays then sums the real lengths of spec.count
 * months from there, so alignToPeriodStart must run before countDays.
 */
package cn.thinkingdata.strategy.core.period;

import java.util.Calendar;

/**
 * Rolling months: N months anchored to startDay (day-of-month) at midnight.
 */
public final class MonthPeriod extends PeriodBase {
    public MonthPeriod(PeriodConfig config, PeriodSpec spec) {
        super(config, spec);
        if (spec.count < 1) {
            spec.count = 1;
        }
        if (spec.startDay < 1) {
            spec.startDay = 1;
        }
        // Capping at 28 keeps the start day present in every month, February included.
        if (spec.startDay >= 28) {
            spec.startDay = 28;
        }
        spec.startHour = 0;
        spec.startMinute = 0;
    }


    public int year;

    public int month;

    @Override
    public final int countDays() {
        int day = 0;
        for (int i = 0; i < spec.count; i++) {
            Calendar calendar = Calendar.getInstance();
            // Day 1 is set so getActualMaximum reports that month's real length. The year and
            // month fields advance as the loop goes, so starting at January 2024 with count 2
            // gives 31 + 29 = 60 and leaves month at 3.
            calendar.set(year, month - 1, 1);
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
            day += calendar.getActualMaximum(Calendar.DATE);
        }
        return day;
    }

    @Override
    public final int getStartOffset() {
        // Turns the 1-based start day into a zero-based day count: startDay 15 gives 14.
        return spec.startDay - 1;
    }

    @Override
    public final long alignToPeriodStart() {
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(startTime);
        dayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dayCalendar.set(Calendar.MINUTE, 0);
        dayCalendar.set(Calendar.SECOND, 0);
        dayCalendar.set(Calendar.MILLISECOND, 0);
        year = dayCalendar.get(Calendar.YEAR);
        month = dayCalendar.get(Calendar.MONTH) + 1;
        return dayCalendar.getTimeInMillis();
    }
}
