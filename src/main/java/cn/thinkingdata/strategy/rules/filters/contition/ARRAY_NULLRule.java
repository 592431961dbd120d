/*
 * Matches when the configured column has no value in the facts. Unlike its siblings, when does not
 * delegate to the inherited isCondition. It reads facts under columnName itself, logs the symbol,
 * column, value, ftv and result through RuleLogger, and returns that result.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.RuleLogger;

import org.json.JSONObject;

@RuleInfo(name = "C18", description = "无值")
public class ARRAY_NULLRule extends PropertiesRule {

    public ARRAY_NULLRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        return false;
    }

    @Action
    public void then(Facts facts) {
    }

    @Condition
    public boolean when(Facts facts) {
        try {
            Object columnValue = facts.get(columnName);
            // Only a null from facts.get matches; an empty string or an empty array counts as a
            // value.
            boolean result = columnValue == null;

            RuleLogger.log("CalcuSymbol：" + symbol + " ColumnName：" + columnName + " Value：" + columnValue + " Ftv:" + ftv.toString() + " Result：" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
