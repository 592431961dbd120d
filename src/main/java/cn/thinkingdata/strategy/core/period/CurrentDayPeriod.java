/*
 * The range moves with the clock each day, unlike PeriodBase's cycles, which are counted from the
 * configured start.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import java.util.Calendar;

import cn.thinkingdata.strategy.utils.Clock;

/**
 * Today, from midnight to the next midnight in the device's default time zone, within the
 * configured range.
 */
public final class CurrentDayPeriod extends Period {
    public CurrentDayPeriod(PeriodConfig config) {
        super(config);
    }

    @Override
    public Pair<Long, Long> getRange() {
        Calendar calendar = Calendar.getInstance();
        // Now comes from Clock, as in Period.isCurrentIncluded, so the day is the one that now is
        // tested against.
        calendar.setTimeInMillis(Clock.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Clipping to the configured bounds means that on the start day the range begins at
        // startTime, not midnight; when the bounds miss today, start exceeds end and nothing is
        // included.
        return new Pair<>(Math.max(start, startTime), Math.min(calendar.getTimeInMillis(), endTime));
    }
}
