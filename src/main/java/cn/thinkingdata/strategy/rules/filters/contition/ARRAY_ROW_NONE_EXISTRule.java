/*
 * Matches an array_row column when no row satisfies the nested filter group. Row extraction and
 * rule building come from ARRAY_ROW_EXIST_INCLUDERule. Only isRowTypeCondition is replaced, which
 * negates the any-row test.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;

import java.util.List;

import org.json.JSONObject;

@RuleInfo(name = "C23", description = "没有对象满足")
public class ARRAY_ROW_NONE_EXISTRule extends ARRAY_ROW_EXIST_INCLUDERule {

    public ARRAY_ROW_NONE_EXISTRule(JSONObject jsonObject, double timeZoneOffset) {
        super(jsonObject, timeZoneOffset);
    }

    @Override
    public boolean isRowTypeCondition(CompositeRule rule, List<Facts> factsList) {
        // A rule that could not be built gives false, not true, while an empty row list gives
        // true. The scan stops at the first matching row.
        if (rule == null) return false;
        for (Facts facts : factsList) {
            if (rule.evaluate(facts)) {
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
