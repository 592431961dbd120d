/*
 * Turns a JSON request into a rule object by mapping a code string to one rule class and building
 * that class from the same request. createAnalyticsRule reads the code from "analysis" inside the
 * nested "taPropQuota" object and passes the trigger to the rule it builds. createFilterRule reads
 * "calcuSymbol" from the top level of the request and passes zoneOffset to some of the rules it
 * builds. Both methods return Object, so callers must check the type or cast the result
 * themselves. A null request or a code with no case gives null.
 */
package cn.thinkingdata.strategy.rules.filters.factory;

import cn.thinkingdata.strategy.core.trigger.AbstractTrigger;
import cn.thinkingdata.strategy.rules.filters.analytic.EventCountRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_INCLUDE_ITEMRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_ITEM_POSRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_NON_NULLRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_NULLRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_ROW_ALL_INCLUDERule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_ROW_EXIST_INCLUDERule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_ROW_NONE_EXISTRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_UN_INCLUDE_ITEMRule;
import cn.thinkingdata.strategy.rules.filters.contition.BOOLEAN_FALSERule;
import cn.thinkingdata.strategy.rules.filters.contition.BOOLEAN_TRUERule;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.filters.contition.GTERule;
import cn.thinkingdata.strategy.rules.filters.contition.GTRule;
import cn.thinkingdata.strategy.rules.filters.contition.INCLUDERule;
import cn.thinkingdata.strategy.rules.filters.contition.LTERule;
import cn.thinkingdata.strategy.rules.filters.contition.LTRule;
import cn.thinkingdata.strategy.rules.filters.contition.NOT_NULLRule;
import cn.thinkingdata.strategy.rules.filters.contition.NULLRule;
import cn.thinkingdata.strategy.rules.filters.contition.RANGERule;
import cn.thinkingdata.strategy.rules.filters.contition.REGULAR_MATCHRule;
import cn.thinkingdata.strategy.rules.filters.contition.RELATIVE_CURRENT_TIMERule;
import cn.thinkingdata.strategy.rules.filters.contition.RELATIVE_EVENT_TIMERule;
import cn.thinkingdata.strategy.rules.filters.contition.UN_EQRule;
import cn.thinkingdata.strategy.rules.filters.contition.UN_INCLUDERule;
import cn.thinkingdata.strategy.rules.filters.contition.UN_REGULAR_MATCHRule;

import org.json.JSONObject;

public class RuleFactory {
    /**
     * Only "A200" produces a rule. The whole request goes to EventCountRule along with the
     * trigger, not just the taPropQuota part, so the rule can read keys outside the nested object.
     */
    public static Object createAnalyticsRule( JSONObject request, AbstractTrigger trigger){
        if(null == request){
            return null;
        }
        // org.json's optJSONObject returns null both when the key is absent and when its value is
        // not a JSON object, so either case leads to null here.
        JSONObject taPropQuota = request.optJSONObject("taPropQuota");
        if(null == taPropQuota){
            return null;
        }
        // optString returns its default instead of null when the key is missing, so the switch
        // below cannot throw a NullPointerException. A missing code simply matches no case.
        String analysis = taPropQuota.optString("analysis");
        Object rule = null;
        switch (analysis){
            case "A200":
                rule = new EventCountRule(request, trigger);
                break;
            default:
                break;
        }
        // Still null when the analysis code had no matching case.
        return rule;
    }


    /**
     * zoneOffset is passed only to the comparison (C020, C030), range (C06), array-position
     * (C17) and array-row (C22 to C24) rules; the other rules never receive it. A missing or
     * unlisted calcuSymbol, such as C20 or C21, yields null.
     */
    public static Object createFilterRule(JSONObject request, double zoneOffset){
        if(null == request){
            return null;
        }

        // The code comes from the top level of the request, while the analytics code is one level
        // down, so the two factories expect differently shaped input.
        String calcuSymbol = request.optString("calcuSymbol");
        Object rule = null;
        // Matching is exact and case-sensitive. For example "C02" builds LTRule without an offset,
        // while "C020" builds LTERule with zoneOffset; the longer codes are separate cases, not
        // variants found by prefix.
        switch (calcuSymbol){
            case "C00":
                rule = new EQRule(request);
                break;
            case "C01":
                rule = new UN_EQRule(request);
                break;
            case "C02":
                rule = new LTRule(request);
                break;
            case "C020":
                rule = new LTERule(request, zoneOffset);
                break;
            case "C03":
                rule = new GTRule(request);
                break;
            case "C030":
                rule = new GTERule(request, zoneOffset);
                break;
            case "C04":
                rule = new NOT_NULLRule(request);
                break;
            case "C05":
                rule = new NULLRule(request);
                break;
            case "C06":
                rule = new RANGERule(request, zoneOffset);
                break;
            case "C07":
                rule = new INCLUDERule(request);
                break;
            case "C08":
                rule = new UN_INCLUDERule(request);
                break;
            case "C09":
                rule = new BOOLEAN_TRUERule(request);
                break;
            case "C10":
                rule = new BOOLEAN_FALSERule(request);
                break;
            case "C11":
                rule = new REGULAR_MATCHRule(request);
                break;
            case "C12":
                rule = new UN_REGULAR_MATCHRule(request);
                break;
            case "C13":
                rule = new RELATIVE_CURRENT_TIMERule(request);
                break;
            case "C14":
                rule = new RELATIVE_EVENT_TIMERule(request);
                break;
            case "C15":
                rule = new ARRAY_INCLUDE_ITEMRule(request);
                break;
            case "C16":
                rule = new ARRAY_UN_INCLUDE_ITEMRule(request);
                break;
            case "C17":
                rule = new ARRAY_ITEM_POSRule(request, zoneOffset);
                break;
            case "C18":
                rule = new ARRAY_NULLRule(request);
                break;
            case "C19":
                rule = new ARRAY_NON_NULLRule(request);
                break;
            // Each array-row rule below gets the full request plus zoneOffset. The trailing
            // comments give the rule each code selects.
            case "C22": // ARRAY_ROW_EXIST_INCLUDE
                rule = new ARRAY_ROW_EXIST_INCLUDERule(request, zoneOffset);
                break;
            case "C23": // ARRAY_ROW_NONE_EXIST
                rule = new ARRAY_ROW_NONE_EXISTRule(request, zoneOffset);
                break;
            case "C24":  // ARRAY_ROW_ALL_INCLUDE
                rule = new ARRAY_ROW_ALL_INCLUDERule(request, zoneOffset);
                break;

            default:
                break;
        }
        // Null unless exactly one case above assigned a rule. Every case builds a fresh instance,
        // so repeated calls never share rule objects.
        return rule;
    }
}
