package cn.thinkingdata.strategy.core.period;

/**
 * The cycle of a period: count units (1 day, 2 week, 3 month, 4 hour, 5 minute), starting on
 * startDay at startHour:startMinute.
 */
public final class PeriodSpec {
    public int count;
    public int unit;
    public int startDay;
    public int startHour;
    public int startMinute;
}
