/*
 * Compares a timestamp fact with days counted from the start of the current local day. One filter
 * value N requires the event to be at or before midnight today minus N days. Two values, from and
 * to, require the event to fall in day offsets from through to relative to today, with the whole
 * last day included.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.Clock;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 相对当前时间C13
 */
@RuleInfo(description = "相对当前时间", name = "C13")
public class RELATIVE_CURRENT_TIMERule extends PropertiesRule {


    public RELATIVE_CURRENT_TIMERule(JSONObject ruleJson) {
        super(ruleJson);
    }

    /**
     * Returns midnight, in the default time zone, of the day given by Clock. The facts argument is
     * not read.
     */
    private long getTargetTimeStamp(Facts facts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Clock.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if ("timestamp".equals(columnType)) {
            //获取当前时间&事件时间同当地时区时间
            long eventTime = RuleBuilder.parseTimestamp(value.toString(),
                facts.get("#zone_offset"));
            long startTime = getTargetTimeStamp(facts);
            if (ftv.size() == 1) {
                //小于当前时间
                return eventTime <= startTime - Integer.parseInt(ftv.get(0).toString()) * 24L * 60L * 60L * 1000L;
            } else if (ftv.size() == 2) {
                //天数区间
                int from = Integer.parseInt(ftv.get(0).toString());
                int to = Integer.parseInt(ftv.get(1).toString());
                // Example: from -7 and to -1 cover [M - 7 days, M), so today is excluded. The to +
                // 1 makes the whole 'to' day count.
                return (eventTime >= startTime + from * 24L * 60L * 60L * 1000L)
                    && (eventTime < startTime + (to + 1) * 24L * 60L * 60L * 1000L);
            }
        }
        // Non-timestamp columns, and filter lists of any size other than one or two, end here.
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
