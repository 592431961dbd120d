/*
 * Matches a varchar fact whose text contains a case-insensitive match of the regular expression in
 * the first filter value. Other column types, or an empty filter list, fail.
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
 * 正则匹配C11
 */
@RuleInfo(description = "正则匹配", name = "C11")
public class REGULAR_MATCHRule extends PropertiesRule {
    public REGULAR_MATCHRule(JSONObject ruleJson) {
        super(ruleJson);
    }

    @Override
    public boolean executeWhen(Object value, Facts facts) {
        if (ftv.size() > 0) {
            if ("varchar".equals(columnType)) {
                String data = value.toString();
                // The pattern is compiled on every evaluation. An invalid pattern throws, and
                // isCondition reports false.
                Pattern pattern = Pattern.compile(ftv.get(0).toString(), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(data);
                // find succeeds on any substring, so pattern "ab" matches "xaby". Anchors are
                // needed to match the whole value.
                if (matcher.find()) {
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
