/*
 * Matches when a fact's value equals none of the filter values, comparing as text, int, long,
 * double or BigDecimal according to the column type. An empty filter list therefore matches every
 * non-null value of a supported type, while an unsupported type always fails.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import android.text.TextUtils;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 不等于C01
 */
@RuleInfo(description = "不等于", name = "C01")
public class UN_EQRule extends PropertiesRule {


    public UN_EQRule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if ("varchar".equals(columnType)) {
            String data = value.toString();
            boolean matched = false;
            // Exact, case-sensitive text comparison: with ["a", "b"], "a" is rejected and "A" is
            // accepted.
            for (Object filterValue : ftv) {
                if (TextUtils.equals(data, filterValue.toString())) {
                    matched = true;
                    break;
                }
            }
            return !matched;
        } else if ("integer".equals(columnType)) {
            int data = Integer.parseInt(value.toString());
            boolean matched = false;
            for (Object filterValue : ftv) {
                // Each filter value is parsed only when the loop reaches it, so a malformed entry
                // throws only if no earlier entry matched. isCondition then reports false.
                if (data == Integer.parseInt(filterValue.toString())) {
                    matched = true;
                    break;
                }
            }
            return !matched;
        } else if ("bigint".equals(columnType)) {
            long data = Long.parseLong(value.toString());
            boolean matched = false;
            for (Object filterValue : ftv) {
                if (data == Long.parseLong(filterValue.toString())) {
                    matched = true;
                    break;
                }
            }
            return !matched;
        } else if ("double".equals(columnType)) {
            double data = Double.parseDouble(value.toString());
            boolean matched = false;
            for (Object filterValue : ftv) {

                // Plain double equality after parsing, so "1.0" and "1" count as equal.
                if (data == Double.parseDouble(filterValue.toString())) {
                    matched = true;
                    break;
                }
            }
            return !matched;
        } else if ("decimal".equals(columnType)) {
            BigDecimal data = (BigDecimal) value;
            boolean matched = false;
            for (Object filterValue : ftv) {
                // compareTo ignores scale, so 2.50 and 2.5 count as equal. The value must already
                // be a BigDecimal.
                if (data.compareTo(BigDecimal.valueOf(Double.parseDouble(filterValue.toString()))) == 0) {
                    matched = true;
                    break;
                }
            }
            return !matched;
        }
        // Any other column type, such as timestamp, fails whatever ftv holds.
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
