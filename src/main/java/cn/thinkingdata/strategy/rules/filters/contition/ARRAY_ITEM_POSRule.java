/*
 * Matches when the element at one position of an array(varchar) column satisfies a nested
 * comparison. ftv is laid out as [position, operator symbol, operand...]. executeWhen picks the
 * element and stores it in a fresh Facts under a fixed key. It then builds a one-column varchar
 * filter JSON around that key, creates the rule through RuleFactory with the stored zone offset,
 * and evaluates it in a UnitRuleGroup.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RuleInfo(name = "C17", description = "元素位置")
public class ARRAY_ITEM_POSRule extends PropertiesRule {

    /**
     * Fact key that holds the selected element; the nested filter reads the same key as its
     * columnName, so the two must stay equal.
     */
    private final static String ARRAY_COLUMN_NAME = "array_column_name";
    /**
     * Passed on to RuleFactory so that a nested filter built there receives the same offset as
     * this rule.
     */
    private final double zoneOffset;

    public ARRAY_ITEM_POSRule(JSONObject ruleJson, double zoneOffset) {
        super(ruleJson);
        this.zoneOffset = zoneOffset;
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {
        if ("array(varchar)".equals(columnType)) {
            // With fewer than three entries there is no position, symbol and operand, so the rule
            // does not match.
            if (ftv.size() >= 3) {
                Integer pos = (Integer) ftv.get(0);
                ArrayList<String> strings = RuleBuilder.toArrayList(columnValue);
                // The array must hold at least |pos| elements. A 3-element array accepts pos 1 to
                // 3 and -1 to -3.
                if (strings.size() < Math.abs(pos)) return false;

                // A positive position counts from 1 at the front and a negative one from the end.
                // For [a, b, c], pos 2 gives get(1) = b and pos -1 gives get(3 - 1) = c.
                String arrayValue = pos >= 1
                        ? strings.get(pos - 1)
                        : strings.get(strings.size() + pos);

                Facts arrayColFacts = new Facts();
                arrayColFacts.put(ARRAY_COLUMN_NAME, arrayValue);

                String calcuSymbol = (String) ftv.get(1);
                // Every ftv entry from index 2 on becomes an operand of the nested filter, so ftv
                // [1, symbol, x, y] gives operands [x, y].
                JSONArray arrayFtv = new JSONArray();
                for (int i = 2; i < ftv.size(); i++) {
                    arrayFtv.put(ftv.get(i));
                }

                JSONObject filterRuleJson = new JSONObject();
                try {
                    filterRuleJson.put("calcuSymbol", calcuSymbol);
                    filterRuleJson.put("columnName", ARRAY_COLUMN_NAME);
                    filterRuleJson.put("columnType", "varchar");
                    filterRuleJson.put("ftv", arrayFtv);
                } catch (JSONException e) {
                    e.printStackTrace();
                    filterRuleJson = null;
                }
                // A JSON build failure is printed in the catch and counts as no match.
                if (filterRuleJson == null) return false;

                // A null rule from the factory counts as no match.
                Object filterRule = RuleFactory.createFilterRule(filterRuleJson, zoneOffset);
                if (filterRule == null) {
                    return false;
                } else {
                    // The group evaluates the nested rule against arrayColFacts alone, so the
                    // outer facts are not visible to it.
                    UnitRuleGroup unitRuleGroup = new UnitRuleGroup();
                    unitRuleGroup.addRule(filterRule);
                    return unitRuleGroup.evaluate(arrayColFacts);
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
