/*
 * Strict greater-than filter that compares the column value with the first ftv entry for integer,
 * bigint, double and decimal columns. Other types, timestamp among them, give false, and so does
 * an empty ftv.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.math.BigDecimal;

import org.json.JSONObject;

@RuleInfo(name = "C03", description = "大于")
public class GTRule extends PropertiesRule {

    public GTRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        boolean result = false;
        if (ftv.size() > 0) {
            if ("integer".equals(columnType)) {
                // Both sides are parsed from text, so a column value 5 and a filter "4" give 5 >
                // 4, which is true. Equal values give false.
                int columnInt = Integer.parseInt(columnValue.toString());
                int filterInt = Integer.parseInt(ftv.get(0).toString());
                result = columnInt > filterInt;
            } else if ("bigint".equals(columnType)) {
                long columnLong = Long.parseLong(columnValue.toString());
                long filterLong = Long.parseLong(ftv.get(0).toString());
                result = columnLong > filterLong;
            } else if ("double".equals(columnType)) {
                double columnDouble = Double.parseDouble(columnValue.toString());
                double filterDouble = Double.parseDouble(ftv.get(0).toString());
                // Both sides are parsed as doubles, so "3.0" against a filter "3" gives false,
                // since the values are equal.
                result = columnDouble > filterDouble;
            }else if("decimal".equals(columnType)) {
                BigDecimal colValue=(BigDecimal) columnValue;
                // compareTo ignores scale, so 2.50 is not greater than a filter of 2.5.
                result = colValue.compareTo(BigDecimal.valueOf(Double.parseDouble(ftv.get(0).toString())))>0;
            }
        }
        return result;
    }

    @Action
    public void then(Facts facts) {
    }

    @Condition
    public boolean when(Facts facts) {
        return isCondition(facts);
    }

}
