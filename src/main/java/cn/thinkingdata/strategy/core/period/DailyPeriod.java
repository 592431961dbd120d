package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import java.util.Calendar;

import cn.thinkingdata.strategy.utils.Clock;

/**
 * Rolling window of N days or weeks counted back from the end of today,
 * today included. Always includes the current time.
 */
public final class DailyPeriod extends Period {
    public DailyPeriod(PeriodConfig config, PeriodSpec spec) {
        super(config, spec);
    }

    @Override
    public final boolean isCurrentIncluded() {
        return true;
    }

    @Override
    public final Pair<Long, Long> getRange() {
        long time = Clock.currentTimeMillis();
        // Midnight in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long daytime = calendar.getTimeInMillis();
        // number of days; unit codes: 1 day, 2 week
        int offset = 0;
        if (spec != null) {
            if (spec.unit == 1) {
                offset = spec.count;
            } else if (spec.unit == 2) {
                offset = spec.count * 7;
            }
        }
        // Counts back from tomorrow's midnight. Example: 1 day runs from today 00:00 to tomorrow
        // 00:00; 2 weeks covers the last 14 days, today included.
        Long start = daytime + 24 * 60 * 60 * 1000L - offset * 24L * 60 * 60 * 1000;
        Long end = daytime + 24 * 60 * 60 * 1000L;
        return new Pair<>(start, end);
    }
}
