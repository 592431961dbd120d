/*
 * Negation of ARRAY_INCLUDE_ITEMRule: an array(varchar) column matches when it holds none of the
 * ftv values. The column-type check and the list conversion are inherited; only the scan is
 * replaced.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.util.List;

import org.json.JSONObject;

@RuleInfo(name = "C16", description = "不存在元素")
public class ARRAY_UN_INCLUDE_ITEMRule extends ARRAY_INCLUDE_ITEMRule {

    public ARRAY_UN_INCLUDE_ITEMRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean isArrayVarCondition(List<String> columnValue) {
        // An empty ftv gives true. For other column types the inherited executeWhen still returns
        // false.
        for (Object o : ftv) {
            if (columnValue.contains(o.toString())) {
                return false;
            }
        }
        return true;
    }

    @Override
    @Action
    public void then(Facts facts) {
    }

    @Override
    @Condition
    public boolean when(Facts facts) {
        return isCondition(facts);
    }

}
