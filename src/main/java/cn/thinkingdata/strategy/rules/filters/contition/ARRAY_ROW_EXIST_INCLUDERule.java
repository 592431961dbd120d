/*
 * Matches when at least one row of an array_row column satisfies a nested filter group.
 * executeWhen turns the column value into one Facts per row. It builds a CompositeRule from the
 * filts array and the relation code in ruleJson, using the zone offset, and passes both to
 * isRowTypeCondition. Subclasses override that method to require all rows or no rows instead.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RuleInfo(name = "C22", description = "存在对象满足")
public class ARRAY_ROW_EXIST_INCLUDERule extends PropertiesRule {

    /**
     * Handed to RuleBuilder.buildFilterRule for the nested filters.
     */
    private final double zoneOffset;

    public ARRAY_ROW_EXIST_INCLUDERule(JSONObject jsonObject, double timeZoneOffset) {
        super(jsonObject);
        this.zoneOffset = timeZoneOffset;
    }

    @Override
    public boolean executeWhen(Object columnValue, Facts facts) {

        if ("array_row".equals(columnType)) {
            List<Facts> rows = new ArrayList<>();
            // Three row containers are accepted: a JSONArray, a List and a JSONObject array.
            // Entries that are not JSONObjects, and null slots, are skipped. Any other container
            // leaves the row list empty.
            if (columnValue instanceof JSONArray) {
                JSONArray rowArray = (JSONArray) columnValue;
                for (int i = 0; i < rowArray.length(); i++) {
                    Object row = rowArray.opt(i);
                    if (row instanceof JSONObject) {
                        rows.add(RuleBuilder.buildFacts((JSONObject) row));
                    }
                }
            } else if (columnValue instanceof List) {
                List<Object> rowList = (List) columnValue;
                for (Object row : rowList) {
                    if (row instanceof JSONObject) {
                        rows.add(RuleBuilder.buildFacts((JSONObject) row));
                    }
                }
            } else if (columnValue instanceof JSONObject[]) {
                JSONObject[] rowList = (JSONObject[]) columnValue;
                for (JSONObject row : rowList) {
                    if (row != null) {
                        rows.add(RuleBuilder.buildFacts(row));
                    }
                }
            }
            // The nested rule is rebuilt from ruleJson on every evaluation. A missing filts key
            // gives null here, and a missing relation gives 0 through optInt.
            JSONArray filtsJson = ruleJson.optJSONArray("filts");
            int relation = ruleJson.optInt("relation");
            CompositeRule compositeRule = RuleBuilder.buildFilterRule(relation, filtsJson, zoneOffset);
            return isRowTypeCondition(compositeRule, rows);
        }
        return false;
    }

    public boolean isRowTypeCondition(CompositeRule rule, List<Facts> factsList) {
        // A null rule or an empty row list gives false. The scan stops at the first matching row.
        if (rule == null) return false;
        for (Facts facts : factsList) {
            if (rule.evaluate(facts)) {
                return true;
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
