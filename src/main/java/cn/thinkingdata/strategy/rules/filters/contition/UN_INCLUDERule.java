/*
 * Matches a varchar fact whose text contains none of the filter values as a substring. An empty
 * filter list matches every non-null text value, and other column types fail.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

/**
 * 不包括C08
 */
@RuleInfo(description = "不包括", name = "C08")
public class UN_INCLUDERule extends PropertiesRule {


    public UN_INCLUDERule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if ("varchar".equals(columnType)) {
            String data = value.toString();
            boolean matched = false;
            for (Object filterValue : ftv) {
                // Containment is case-sensitive: with ftv ["test"], "my_test_user" fails and
                // "Tester" passes. An empty-string filter value is contained in every text, so it
                // makes the rule fail.
                if (data.contains(filterValue.toString())) {
                    matched = true;
                    break;
                }
            }
            return !matched;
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
