/*
 * Matches an array_row column when every row satisfies the nested filter group. Row extraction and
 * rule building are inherited from ARRAY_ROW_EXIST_INCLUDERule. Only isRowTypeCondition is
 * replaced, which turns the any-row test into an all-rows test.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;

import java.util.List;

import org.json.JSONObject;

@RuleInfo(name = "C24", description = "全部对象满足")
public class ARRAY_ROW_ALL_INCLUDERule extends ARRAY_ROW_EXIST_INCLUDERule {

    public ARRAY_ROW_ALL_INCLUDERule(JSONObject jsonObject, double timeZoneOffset) {
        super(jsonObject, timeZoneOffset);
    }

    @Override
    public boolean isRowTypeCondition(CompositeRule rule, List<Facts> factsList) {
        // A rule that could not be built gives false. An empty row list gives true, since no row
        // fails. The scan stops at the first failing row.
        if (rule == null) return false;
        for (Facts facts : factsList) {
            if (!rule.evaluate(facts)) {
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
