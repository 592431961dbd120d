/*
 * Less-or-equal filter that compares the column value with the first ftv entry, parsed according
 * to columnType; later entries are ignored. Timestamps are compared in milliseconds. The column
 * side is parsed with the #zone_offset fact and the filter side with the zone offset given to the
 * constructor.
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

@RuleInfo(name = "C020", description = "小于等于")
public class LTERule extends PropertiesRule {
    private final double zoneOffset;

    public LTERule(JSONObject jsonObject, double zoneOffset) {
        super(jsonObject);
        this.zoneOffset = zoneOffset;
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        boolean result = false;
        // An empty ftv or a column type not listed here leaves result false.
        if (ftv.size() > 0) {
            if ("integer".equals(columnType)) {
                int columnInt = Integer.parseInt(columnValue.toString());
                int filterInt = Integer.parseInt(ftv.get(0).toString());
                // Both sides are parsed from text, so a column value 4 and a filter "4" give 4 <=
                // 4, which is true.
                result =  columnInt <= filterInt;
            } else if ("bigint".equals(columnType)) {
                long columnLong = Long.parseLong(columnValue.toString());
                long filterLong = Long.parseLong(ftv.get(0).toString());
                result =  columnLong <= filterLong;
            } else if ("double".equals(columnType)) {
                double columnDouble = Double.parseDouble(columnValue.toString());
                double filterDouble = Double.parseDouble(ftv.get(0).toString());
                result =  columnDouble <= filterDouble;
            }else if("decimal".equals(columnType)) {
                BigDecimal colValue=(BigDecimal) columnValue;
                // The filter goes through a double and then BigDecimal.valueOf, which uses
                // Double.toString. compareTo ignores scale, so 2.50 <= 2.5 holds.
                result = colValue.compareTo(BigDecimal.valueOf(Double.parseDouble(ftv.get(0).toString())))<=0;
            } else if ("timestamp".equals(columnType)) {
                // The filter text must follow yyyy-MM-dd HH:mm:ss and is read with this rule's
                // zoneOffset. The column text is read with the event's own offset fact.
                long userValue = RuleBuilder.parseTimestamp(columnValue.toString(), facts.get("#zone_offset"));
                long filterValue = TimeUtil.getFormatDate(ftv.get(0).toString(), "yyyy-MM-dd HH:mm:ss", zoneOffset).getTime();
                // A zero millisecond value on either side makes the result false, even when the
                // comparison alone would hold.
                result =  userValue != 0 && filterValue != 0 && userValue <= filterValue;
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
