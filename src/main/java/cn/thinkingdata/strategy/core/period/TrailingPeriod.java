package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import cn.thinkingdata.strategy.utils.Clock;

/**
 * Sliding window: the last N weeks/days/hours/minutes up to now, clamped to the
 * configured start and end. Without a known unit the whole configured range is used.
 */
public final class TrailingPeriod extends Period {
    public TrailingPeriod(PeriodConfig config, PeriodSpec spec) {
        super(config, spec);
    }


    @Override
    public final Pair<Long, Long> getRange() {
        long time = Clock.currentTimeMillis();
        // window length in minutes; unit codes: 2 week, 1 day, 4 hour, 5 minute
        int offset = 0;
        if (spec != null) {
            if (spec.unit == 2) {
                offset = spec.count * 7 * 24 * 60;
            } else if (spec.unit == 1) {
                offset = spec.count * 24 * 60;
            } else if (spec.unit == 4) {
                offset = spec.count * 60;
            } else if (spec.unit == 5) {
                offset = spec.count;
            }
        }
        // Month (3), an unknown unit, a null spec or a count of 0 all fall back to the configured
        // range.
        if (offset == 0) {
            return new Pair<>(startTime, endTime);
        }

        // Cast to long before multiplying by 60000, since 20160 minutes is 1,209,600,000 ms and
        // larger counts would overflow int.
        Long start = time - (long) offset * 60 * 1000;
        if (start < startTime) {
            start = startTime;
        }
        Long end = time;
        // Only the end is capped by endTime; the start is only raised to startTime.
        if (time > endTime) {
            end = endTime;
        }
        return new Pair<>(start, end);
    }

}
