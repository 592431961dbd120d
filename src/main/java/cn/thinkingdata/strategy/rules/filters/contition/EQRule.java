/*
 * Equality filter that matches when the column value equals any ftv entry. Both sides are parsed
 * according to the configured column type. The @Condition method delegates to the inherited
 * isCondition, and column types not listed here give false.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import android.text.TextUtils;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.math.BigDecimal;

import org.json.JSONObject;

@RuleInfo(name = "C00", description = "等于")
public class EQRule extends PropertiesRule {
    public EQRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        if ("varchar".equals(columnType)
                || "timestamp".equals(columnType)
                || "array(varchar)".equals(columnType)) {
            // String-like types, array(varchar) included, compare the value's toString form
            // exactly against each entry's toString.
            String columnStr = columnValue.toString();
            for (Object o : ftv) {
                if (TextUtils.equals(columnStr, o.toString())) {
                    return true;
                }
            }
        } else if ("integer".equals(columnType)) {
            // The numeric branches parse both the column value and each entry from text, so "07"
            // equals 7. Text that does not parse throws NumberFormatException.
            int columnInt = Integer.parseInt(columnValue.toString());
            for (Object o : ftv) {
                if (columnInt == Integer.parseInt(o.toString())) {
                    return true;
                }
            }
        } else if ("bigint".equals(columnType)) {
            long columnLong = Long.parseLong(columnValue.toString());
            for (Object o : ftv) {
                if (columnLong == Long.parseLong(o.toString())) {
                    return true;
                }
            }
        } else if ("double".equals(columnType)) {
            // Doubles are compared with ==, so a stored 0.30000000000000004 does not equal a
            // filter of 0.3.
            double columnDouble = Double.parseDouble(columnValue.toString());
            for (Object o : ftv) {
                if (columnDouble == Double.parseDouble(o.toString())) {
                    return true;
                }
            }
        } else if ("decimal".equals(columnType)) {
            // Decimal values are cast directly to BigDecimal. compareTo ignores scale, so 2.50
            // equals a filter of 2.5.
            BigDecimal colValue=(BigDecimal) columnValue;
            for (Object o : ftv) {
                if(colValue.compareTo(BigDecimal.valueOf(Double.parseDouble(o.toString())))==0){
                    return true;
                }
            }
        } else if ("boolean".equals(columnType)) {
            // Any text other than true, in any case, parses to false, so a filter of "no" matches
            // a false column.
            boolean columnBoolean = Boolean.parseBoolean(columnValue.toString());
            for (Object o : ftv) {
                if (columnBoolean == Boolean.parseBoolean(o.toString())) {
                    return true;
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
