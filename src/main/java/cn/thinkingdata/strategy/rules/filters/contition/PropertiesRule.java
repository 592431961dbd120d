/*
 * Base for the condition rules. The constructor reads the column name, column type, operator
 * symbol and filter-value list from the rule JSON. isCondition then fetches the fact for that
 * column, settles null values by the '#' name test, and otherwise defers to the subclass's
 * executeWhen. Exceptions in either stage are printed; in isCondition they produce false.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.RuleLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 策略规则公共类
 */
public abstract class PropertiesRule {

    public String columnName;
    public String columnType;
    /**
     * Filter values in the order of the ftv array. The list stays empty when the key is missing or
     * is not an array.
     */
    public List<Object> ftv;
    public String symbol;

    public JSONObject ruleJson;

    public PropertiesRule(JSONObject ruleJson) {
        try {
            // A null ruleJson is replaced by an empty object, so each opt lookup falls back to its
            // default: "" for strings and null for the array.
            this.ruleJson = ruleJson != null ? ruleJson : new JSONObject();
            columnName = this.ruleJson.optString("columnName");
            columnType = this.ruleJson.optString("columnType");
            symbol = this.ruleJson.optString("calcuSymbol");
            ftv = new ArrayList<>();
            JSONArray ftvArray = this.ruleJson.optJSONArray("ftv");
            if (ftvArray != null) {
                for (int i = 0; i < ftvArray.length(); i++) {
                    if (ftvArray.get(i) != null) {
                        ftv.add(ftvArray.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean executeWhen(Object value, Facts facts);

    public boolean isCondition(Facts facts) {
        try {
            Object value = facts.get(columnName);
            // A null value never reaches executeWhen. The result depends only on the column name:
            // "#os" gives true and "level" gives false.
            if (value == null) {
                boolean result = isPresetProperties(columnName);
                RuleLogger.log(
                    "CalcuSymbol：" + symbol + " Value is null and ColumnName：" + columnName + " is Preset: " + result);
                return result;
            }
            boolean executeWhen = executeWhen(value, facts);
            RuleLogger.log(
                "CalcuSymbol：" + symbol + " ColumnName：" + columnName + " Value：" + value + " Ftv:" + ftv.toString()
                    + " Result：" + executeWhen);
            return executeWhen;
        } catch (Exception e) {
            // Any failure inside executeWhen, such as a parse error or a failed BigDecimal cast,
            // lands here, and the method returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否是预置属性
     */
    public boolean isPresetProperties(String columnName) {
        // 只要包含 # 号的字段 都认为是预置属性
        return columnName != null && columnName.contains("#");
    }
}
