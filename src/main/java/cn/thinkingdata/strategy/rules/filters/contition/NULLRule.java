/*
 * Matches when the configured column's fact is null. It reads the fact directly instead of using
 * isCondition, since that path never reaches executeWhen for a null value.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.RuleLogger;

import org.json.JSONObject;

/**
 * 无值C05
 */
@RuleInfo(description = "无值", name = "C05")
public class NULLRule extends PropertiesRule {
    public NULLRule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        // Never consulted by when here; it only fills the abstract contract.
        return false;
    }

    @Action
    public void then(Facts facts) {
    }

    //当value为NULL时 规则生效
    @Condition
    public boolean when(Facts facts) {
        try {
            Object value = facts.get(columnName);
            // Any null from facts.get counts as a match, including for '#' names, unlike the
            // preset-property rule in isCondition.
            boolean condition = (value == null);
            RuleLogger.log("CalcuSymbol：" + symbol + " ColumnName：" + columnName + " Value：" + value + " Ftv:" + ftv.toString() + " Result：" + condition);
            return condition;
        } catch (Exception e) {
            // A failing lookup or log call ends in false, not a match.
            e.printStackTrace();
        }
        return false;
    }
}
