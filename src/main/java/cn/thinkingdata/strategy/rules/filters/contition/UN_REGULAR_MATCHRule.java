/*
 * Inverse of the regular-expression condition: a varchar fact matches when the first filter value,
 * compiled case-insensitively, finds no match anywhere in its text. An empty filter list or
 * another column type fails rather than passing.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 正则不匹配C12
 */
@RuleInfo(description = "正则不匹配", name = "C12")
public class UN_REGULAR_MATCHRule extends PropertiesRule {


    public UN_REGULAR_MATCHRule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if (ftv.size() > 0) {
            if ("varchar".equals(columnType)) {
                String data = value.toString();
                // Only the first filter value is used. An invalid pattern throws and isCondition
                // returns false, so a bad pattern never counts as "no match".
                Pattern pattern = Pattern.compile(ftv.get(0).toString(), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(data);
                // Because find searches substrings, pattern "abc" rejects "xABCx" as well as
                // "abc".
                return !matcher.find();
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
