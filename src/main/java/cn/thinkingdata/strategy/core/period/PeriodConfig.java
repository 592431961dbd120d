package cn.thinkingdata.strategy.core.period;

/**
 * Bounds of a period: texts in the given pattern and zone offset (hours), or, when the texts are
 * empty, the times themselves. No end text means no end.
 */
public final class PeriodConfig {
    public String startText;
    public String endText;
    public double timeZoneOffset;
    public String pattern;
    public long startTime;
    public long endTime = Long.MAX_VALUE;
}
