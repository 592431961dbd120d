/*
 * Tests whether a fact lies within the closed interval formed by the first two filter values.
 * Numbers are compared according to the column type. For timestamps, the event value and both
 * bounds are first converted to epoch milliseconds. The zone offset given to the constructor is
 * used only to parse the bounds; the event value is parsed with the facts' own "#zone_offset".
 * Evaluation runs through when and the shared isCondition.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.core.utils.TimeUtil;
import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 区间C06
 */
@RuleInfo(description = "区间", name = "C06")
public class RANGERule extends PropertiesRule {

    /**
     * Offset handed to TimeUtil.getFormatDate when turning the "yyyy-MM-dd HH:mm:ss" bounds into
     * instants.
     */
    private final double zoneOffset;

    public RANGERule(JSONObject ruleJson, double zoneOffset) {
        super(ruleJson);
        this.zoneOffset = zoneOffset;
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        // Fewer than two filter values means there is no interval, so the rule fails. Values
        // beyond the second are ignored.
        if (ftv.size() >= 2) {
            if ("integer".equals(columnType)) {
                int data = Integer.parseInt(value.toString());
                int startData = Integer.parseInt(ftv.get(0).toString());
                int endData = Integer.parseInt(ftv.get(1).toString());
                // Both ends are inclusive: with ftv [1, 10], 1 and 10 match but 11 does not.
                return data >= startData && data <= endData;
            } else if ("bigint".equals(columnType)) {
                long data = Long.parseLong(value.toString());
                long startData = Long.parseLong(ftv.get(0).toString());
                long endData = Long.parseLong(ftv.get(1).toString());
                return data >= startData && data <= endData;
            } else if ("double".equals(columnType)) {
                double data = Double.parseDouble(value.toString());
                double startData = Double.parseDouble(ftv.get(0).toString());
                double endData = Double.parseDouble(ftv.get(1).toString());
                return data >= startData && data <= endData;
            } else if ("decimal".equals(columnType)) {
                BigDecimal data = (BigDecimal) value;
                // The bounds pass through double before becoming BigDecimal, so they carry
                // double's precision.
                BigDecimal startData = BigDecimal.valueOf(Double.parseDouble(ftv.get(0).toString()));
                BigDecimal endData = BigDecimal.valueOf(Double.parseDouble(ftv.get(1).toString()));
                return (data.compareTo(startData) >= 0 && data.compareTo(endData) <= 0);
            } else if ("timestamp".equals(columnType)) {
                long timestamp = RuleBuilder.parseTimestamp(value.toString(),
                    facts.get("#zone_offset"));

                long startTimestamp =
                    TimeUtil.getFormatDate(ftv.get(0).toString(), "yyyy-MM-dd HH:mm:ss", zoneOffset).getTime();
                long endTimestamp =
                    TimeUtil.getFormatDate(ftv.get(1).toString(), "yyyy-MM-dd HH:mm:ss", zoneOffset).getTime();

                // A zero from any of the three conversions is treated as unusable, and the method
                // falls through to false instead of comparing.
                if (timestamp != 0 && startTimestamp != 0 && endTimestamp != 0) {
                    return timestamp >= startTimestamp && timestamp <= endTimestamp;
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
