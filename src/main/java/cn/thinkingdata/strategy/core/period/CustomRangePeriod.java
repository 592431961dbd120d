package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

/**
 * The fixed configured range, periodStart to periodEnd.
 */
public final class CustomRangePeriod extends Period {
    public CustomRangePeriod(PeriodConfig config) {
        super(config);
    }

    @Override
    public Pair<Long, Long> getRange() {
        return new Pair<>(startTime, endTime);
    }
}
