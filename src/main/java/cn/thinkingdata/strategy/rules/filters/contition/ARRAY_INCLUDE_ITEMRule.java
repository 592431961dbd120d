/*
 * Matches an array(varchar) column that holds at least one of the filter values in ftv. The
 * @Condition method hands the facts to the inherited isCondition. executeWhen converts the column
 * value with RuleBuilder.toArrayList and passes the list to isArrayVarCondition, which scans ftv.
 * ARRAY_UN_INCLUDE_ITEMRule reuses this path and replaces only that scan.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.util.List;

import org.json.JSONObject;

@RuleInfo(name = "C15", description = "存在元素")
public class ARRAY_INCLUDE_ITEMRule extends PropertiesRule {

    public ARRAY_INCLUDE_ITEMRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        // Every other column type gives false, so this rule does not match scalar columns.
        if ("array(varchar)".equals(columnType)) {
            return isArrayVarCondition(RuleBuilder.toArrayList(columnValue));
        }
        return false;
    }

    public boolean isArrayVarCondition(List<String> columnValue) {
        // Each ftv entry is compared by its toString form, so a numeric filter 3 matches the
        // element "3". An empty ftv gives false.
        for (Object o : ftv) {
            if (columnValue.contains(o.toString())) {
                return true;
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
