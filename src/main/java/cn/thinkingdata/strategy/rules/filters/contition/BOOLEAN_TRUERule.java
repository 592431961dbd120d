/*
 * Matches a boolean column whose value reads as true. The check runs through the inherited
 * isCondition and this executeWhen.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

@RuleInfo(name = "C09", description = "为真")
public class BOOLEAN_TRUERule extends PropertiesRule {
    public BOOLEAN_TRUERule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        if ("boolean".equals(columnType)) {
            // Parsing ignores letter case and accepts only the text true, so "True" matches while
            // "1" and "yes" do not. Other column types give false.
            return Boolean.parseBoolean(columnValue.toString());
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
