/*
 * Matches whenever the configured column has a value, because isCondition only calls executeWhen
 * for non-null values and executeWhen always agrees. A null value yields true only for column
 * names containing '#'.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

/**
 * 有值C04
 */
@RuleInfo(description = "有值", name = "C04")
public class NOT_NULLRule extends PropertiesRule {
    public NOT_NULLRule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        return true;
    }

    @Action
    public void then(Facts facts) {
    }

    //当value不为NULL时 规则生效
    @Condition
    public boolean when(Facts facts) {
        return isCondition(facts);
    }
}
