package cn.thinkingdata.strategy.core.period;

import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.core.utils.TimeUtil;
import cn.thinkingdata.strategy.utils.Clock;

/**
 * A time range, configured between startTime and endTime, whose current part getRange gives.
 */
public abstract class Period {
    public final PeriodSpec spec;
    public final long startTime;
    public final long endTime;

    public Period(PeriodConfig config, PeriodSpec spec) {
        this.spec = spec;
        // Unparseable text gives 0, so an unparseable end ends the period at once.
        this.startTime = TextUtils.isEmpty(config.startText) ? config.startTime
                : TimeUtil.getFormatDate(config.startText, config.pattern, config.timeZoneOffset).getTime();
        this.endTime = TextUtils.isEmpty(config.endText) ? config.endTime
                : TimeUtil.getFormatDate(config.endText, config.pattern, config.timeZoneOffset).getTime();
    }

    public Period(PeriodConfig config) {
        this(config, null);
    }

    /** The current range, as (start, end) in epoch milliseconds. */
    public abstract Pair<Long, Long> getRange();

    /** True when now lies in the current range. */
    public boolean isCurrentIncluded() {
        // Now is read before the range, so a range ending at now still includes it.
        long now = Clock.currentTimeMillis();
        Pair<Long, Long> range = getRange();
        return now >= range.first && now <= range.second;
    }
}
