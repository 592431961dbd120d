/*
 * Decides whether a fact's numeric value is strictly below the first filter value, parsing both
 * sides according to the configured column type. The engine calls when, which goes through the
 * shared isCondition, so a null value is settled there before executeWhen runs.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 小于C02
 */
@RuleInfo(description = "小于", name = "C02")
public class LTRule extends PropertiesRule {


    public LTRule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if (ftv.size() > 0) {
            if ("integer".equals(columnType)) {
                // Example: value "3" and ftv [5] give 3 < 5, so true. Text that does not parse as
                // an int throws, and isCondition turns that into false.
                return Integer.parseInt(value.toString()) < Integer.parseInt(ftv.get(0).toString());
            } else if ("bigint".equals(columnType)) {
                return Long.parseLong(value.toString()) < Long.parseLong(ftv.get(0).toString());
            } else if ("double".equals(columnType)) {
                return Double.parseDouble(value.toString()) < Double.parseDouble(ftv.get(0).toString());
            } else if ("decimal".equals(columnType)) {
                // The value must already be a BigDecimal. The threshold passes through double, so
                // "1.1" becomes BigDecimal.valueOf(1.1).
                return ((BigDecimal) value).compareTo(BigDecimal.valueOf(Double.parseDouble(ftv.get(0).toString()))) < 0;
            }
        }
        // Reached when ftv is empty or the column type is anything else, such as varchar.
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
