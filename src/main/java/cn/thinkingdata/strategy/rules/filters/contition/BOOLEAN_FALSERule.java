/*
 * Matches a boolean column whose value does not read as true. The check runs through the inherited
 * isCondition and this executeWhen.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

@RuleInfo(name = "C10", description = "为假")
public class BOOLEAN_FALSERule extends PropertiesRule {
    public BOOLEAN_FALSERule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        if ("boolean".equals(columnType)) {
            // Boolean.parseBoolean returns true only for the text true in any letter case. So
            // "TRUE" does not match here, while "false", "1" and "yes" all match.
            return !Boolean.parseBoolean(columnValue.toString());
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
