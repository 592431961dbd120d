/*
 * Accepts any column value: executeWhen returns true whatever it receives, and the @Condition
 * method delegates to the inherited isCondition. Any other test for this rule is made in
 * isCondition.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

@RuleInfo(name = "C19", description = "有值")
public class ARRAY_NON_NULLRule extends PropertiesRule {

    public ARRAY_NON_NULLRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        return true;
    }

    @Action
    public void then(Facts facts) {
    }

    @Condition
    public boolean when(Facts facts) {
        return isCondition(facts);
    }
}
