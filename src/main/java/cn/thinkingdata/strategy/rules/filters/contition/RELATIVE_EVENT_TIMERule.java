/*
 * Compares a timestamp fact with a window anchored on the event's own "#time" fact rather than the
 * current clock. With timeRelative "range", the window runs from 'from' to 'to' multiples of the
 * configured time unit around that anchor. With "that_day", "that_week" or "that_month", the
 * window is the calendar day, Sunday-started week or month that contains the anchor. The calendar
 * helpers return a pair of window start and length in days, which executeWhen turns into a
 * half-open interval.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.Clock;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 相对事件时间C14
 */
@RuleInfo(description = "相对事件时间", name = "C14")
public class RELATIVE_EVENT_TIMERule extends PropertiesRule {


    public RELATIVE_EVENT_TIMERule(JSONObject ruleJson) {
        super(ruleJson);
    }

    /**
     * Returns the local midnight of the anchor's day, paired with a length of one day.
     */
    private Pair<Long, Integer> getDayTimeStamp(Facts facts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTargetTimeStamp(facts));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Pair<>(calendar.getTimeInMillis(), 1);  //1:获取天的时间戳，以及离总天数的偏移
    }

    /**
     * 获取时间单位的毫秒数
     */
    private int getMillis() {
        // Turns the parsed "timeUnit" code into milliseconds: 1 gives 86400000 (one day), 4 gives
        // 3600000 (one hour), 5 gives 60000 (one minute), and 0 or any other code gives 0.
        int unit = PeriodFactory.parseUnit(this.ruleJson.optString("timeUnit"));
        if (unit == 0) {
            return 0;
        } else if (unit == 1) {
            return 1000 * 60 * 60 * 24;

        } else if (unit == 4) {
            return 1000 * 60 * 60;
        } else if (unit == 5) {
            return 1000 * 60;
        }
        // A result of 0 shrinks the range window to the anchor instant alone.
        return 0;
    }

    private Pair<Long, Integer> getMonthTimeStamp(Facts facts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTargetTimeStamp(facts));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long start = calendar.getTimeInMillis();
        // getActualMaximum gives the month's real length, for example 29 for a leap February, so
        // the window ends at the first of the next month.
        int day = calendar.getActualMaximum(Calendar.DATE);
        return new Pair<>(start, day);  //day:获取当月的时间戳，以及当前月多少天
    }

    /**
     * The anchor is the "#time" fact parsed with "#zone_offset". If parsing throws, the current
     * Clock time is used instead.
     */
    private long getTargetTimeStamp(Facts facts) {
        try {
            //当前时间&事件时间同当地时区时间
            return RuleBuilder.parseTimestamp(facts.get("#time"), facts.get("#zone_offset"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Clock.currentTimeMillis();
    }

    private Pair<Long, Integer> getWeekTimeStamp(Facts facts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTargetTimeStamp(facts));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back (value - 1) days
        // lands on Sunday. A Wednesday (4) steps back three days.
        calendar.add(Calendar.DAY_OF_MONTH,
            -(calendar.get(Calendar.DAY_OF_WEEK) - 1));  //把当前天切换到本周第一天（周日）
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long millis = calendar.getTimeInMillis();
        return new Pair<>(millis, 7);  //7：获取周的时间戳，以及周7天
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if ("timestamp".equals(columnType)) {
            //获取当前时间&事件时间同当地时区时间
            long eventTime = RuleBuilder.parseTimestamp(value.toString(),
                facts.get("#zone_offset"));
            String timeRelative = ruleJson.optString("timeRelative");
            if (TextUtils.equals(timeRelative, "range")) {//区间
                if (ftv.size() == 2) {
                    long startTime = getTargetTimeStamp(facts);
                    int from = Integer.parseInt(ftv.get(0).toString());
                    int to = Integer.parseInt(ftv.get(1).toString());

                    //先计算时间间隔
                    long unitMillis = getMillis();
                    // The anchor here is the exact event time, not a midnight, and both ends are
                    // inclusive. With an hour unit, from -1 and to 1 accept events within one hour
                    // either side of the anchor, endpoints included.
                    return (eventTime >= from * unitMillis + startTime) && (eventTime <= to * unitMillis + startTime);
                }
            } else {
                Pair<Long, Integer> mark = null;
                if (TextUtils.equals(timeRelative, "that_day")) {//计算当日
                    mark = getDayTimeStamp(facts);
                } else if (TextUtils.equals(timeRelative, "that_week")) {//计算当前周
                    mark = getWeekTimeStamp(facts);
                } else if (TextUtils.equals(timeRelative, "that_month")) { //计算当月
                    mark = getMonthTimeStamp(facts);
                }

                // An unrecognised timeRelative leaves mark null, so the rule fails.
                if (mark != null) {
                    long from = mark.first;
                    long to = from + mark.second * 24L * 60L * 60L * 1000L;
                    // The window is half-open: its end instant, such as the next midnight for
                    // that_day, is excluded.
                    return (eventTime >= mark.first) && (eventTime < to);
                }
            }
        }
        return false;
    }

    @Action
    public void then(Facts facts) {
    }

    @Condition
    public boolean when(Facts facts) {
        return isCondition(facts);
    }
}
