/*
 * Substring filter: a varchar column matches when its text contains any ftv entry. Other column
 * types give false.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

@RuleInfo(name = "C07", description = "包括")
public class INCLUDERule extends PropertiesRule {

    public INCLUDERule(JSONObject jsonObject) {
        super(jsonObject);
    }


    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        if ("varchar".equals(columnType)) {
            String columnStr = columnValue.toString();

            for (Object o : ftv) {
                // Matching is case-sensitive: "level_10" contains "10" but not "Level".
                if (columnStr.contains(o.toString())) {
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
