package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import java.util.Calendar;

import cn.thinkingdata.strategy.utils.Clock;

/**
 * Repeating cycles from the configured start: daily by default, every spec.count days starting at
 * startHour:startMinute. Subclasses give other cycle lengths, anchors and start offsets.
 */
public class PeriodBase extends Period {
    public PeriodBase(PeriodConfig config, PeriodSpec spec) {
        super(config, spec);
        if (spec.count < 1) {
            spec.count = 1;
        }
    }

    /** Days in the next cycle. Called once per cycle, in order. */
    public int countDays() {
        return spec.count;
    }

    /** Days from the anchor to the first cycle start. */
    public int getStartOffset() {
        return 0;
    }

    /** The anchor: midnight of the configured start day. */
    public long alignToPeriodStart() {
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(startTime);
        dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dayCalendar.set(Calendar.MINUTE, 0);
        dayCalendar.set(Calendar.SECOND, 0);
        dayCalendar.set(Calendar.MILLISECOND, 0);
        return dayCalendar.getTimeInMillis();
    }

    /**
     * The cycle that holds now, within the configured range. Before the first cycle start, the
     * part from the configured start up to it.
     */
    @Override
    public Pair<Long, Long> getRange() {
        long now = Clock.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // alignToPeriodStart runs first: MonthPeriod counts its days from the month it sets.
        calendar.setTimeInMillis(alignToPeriodStart());
        calendar.add(Calendar.DAY_OF_MONTH, getStartOffset());
        calendar.set(Calendar.HOUR_OF_DAY, spec.startHour);
        calendar.set(Calendar.MINUTE, spec.startMinute);
        long start = startTime;
        long end = calendar.getTimeInMillis();
        while (end <= now) {
            start = end;
            calendar.add(Calendar.DAY_OF_MONTH, countDays());
            end = calendar.getTimeInMillis();
        }
        return new Pair<>(Math.max(start, startTime), Math.min(end, endTime));
    }
}
