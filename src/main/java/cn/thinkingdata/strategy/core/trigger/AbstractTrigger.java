/*
 * Base for triggers that turn a JSON trigger config into rules: the constructor builds the period
 * and then calls parseEvents, which for each configured event records its name and adds a rule
 * group to ruleGroup. hasEvent answers from the recorded names, and evaluateRules runs ruleGroup
 * against a Facts set with log lines around it. Subclasses supply getPeriod and checkRules and may
 * override parseEvents, which runs inside this constructor before any subclass constructor body.
 */
package cn.thinkingdata.strategy.core.trigger;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.ActivationRuleGroup;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.utils.RuleBuilder;
import cn.thinkingdata.strategy.utils.RuleLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractTrigger implements Trigger {
    public ArrayList relationProps;
    public ActivationRuleGroup ruleGroup;

    public final StrategyTask task;

    public Period period;

    public String taskName;

    public int triggerId;

    public final ArrayList eventNames = new ArrayList();

    public final ArrayList blackListEvents = new ArrayList();

    public AbstractTrigger(StrategyTask task, JSONObject triggerConfig, int triggerId) {
        // relationProps and ruleGroup are created before parseEvents runs, since an overriding
        // parseEvents fills relationProps and the base one fills ruleGroup; moving them after the
        // call would leave those writes on a null field.
        this.relationProps = new ArrayList();
        this.task = task;
        this.taskName = task.taskName;
        this.triggerId = triggerId;
        this.ruleGroup = new ActivationRuleGroup();
        this.period = PeriodFactory.create(triggerConfig, task.timeZone);
        // Any exception from parsing is printed and swallowed, so the trigger is still built with
        // whatever rules were added before the failure.
        try {
            parseEvents(triggerConfig);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean hasEvent(String eventName) {
        return this.eventNames.contains(eventName);
    }

    public void parseEvents(JSONObject triggerConfig) throws JSONException {
        JSONArray eventConfigs = triggerConfig.optJSONArray("events");
        if (eventConfigs != null) {
            for (int i = 0; i < eventConfigs.length(); i++) {
                JSONObject eventConfig = eventConfigs.optJSONObject(i);
                if (eventConfig != null) {
                    // A missing eventName gives an empty string, and the name is recorded even
                    // when no analytics rule is built, so hasEvent can be true for an event that
                    // has no entry in ruleGroup.
                    String eventName = eventConfig.optString("eventName");
                    this.eventNames.add(eventName);
                    Rule rule = (Rule) RuleFactory.createAnalyticsRule(eventConfig, this);
                    if (rule != null) {
                        // Each event needs its name to match, its filters to pass and its analytics rule to hold
                        CompositeRule unitRuleGroup = new UnitRuleGroup();
                        CompositeRule filterRule = RuleBuilder.buildFilterRule(eventConfig.optInt("relation"),
                                eventConfig.optJSONArray("filts"), task.timeZone);
                        // The name check is an EQRule on #event_name whose ftv array holds just
                        // this event name.
                        JSONObject eventNameRuleJson = new JSONObject();
                        eventNameRuleJson.put("calcuSymbol", "C00");
                        eventNameRuleJson.put("columnName", "#event_name");
                        eventNameRuleJson.put("columnType", "varchar");
                        JSONArray ftv = new JSONArray();
                        ftv.put(eventName);
                        eventNameRuleJson.put("ftv", ftv);
                        unitRuleGroup.addRule(new EQRule(eventNameRuleJson));
                        if (filterRule != null) {
                            unitRuleGroup.addRule(filterRule);
                        }
                        unitRuleGroup.addRule(rule);
                        ruleGroup.addRule(unitRuleGroup);
                    }
                }
            }
        }
    }

    public final boolean evaluateRules(Facts facts) {
        RuleLogger.log("TriggerID：" + this.triggerId + "------start trigger rules------");
        boolean result = ruleGroup.evaluate(facts);
        RuleLogger.log("TriggerID：" + this.triggerId + "------end trigger rules------result is " + result);
        return result;
    }
}
