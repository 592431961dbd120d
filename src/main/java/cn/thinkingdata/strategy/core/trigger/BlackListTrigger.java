/*
 * Trigger that adds a blacklist and an optional trailing window to the base event rules.
 * parseEvents, called from the base constructor, reads windowGap, relationProps and blackList
 * entries after the base events. checkRules sends events whose name is blacklisted to
 * blackListRules, saving a TriggerRecord when they match and returning false, and sends all other
 * events through the base rules. getPeriod narrows the base period's range with the window when
 * one was configured.
 */
package cn.thinkingdata.strategy.core.trigger;

import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.period.PeriodConfig;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.period.PeriodSpec;
import cn.thinkingdata.strategy.core.period.TrailingPeriod;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.core.trigger.entity.RelationProp;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.support.composite.ActivationRuleGroup;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.storage.db.EventStorage;
import cn.thinkingdata.strategy.storage.db.TriggerRecord;
import cn.thinkingdata.strategy.utils.RuleBuilder;
import cn.thinkingdata.strategy.utils.RuleLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlackListTrigger extends AbstractTrigger {
    /**
     * These fields have no initializers because parseEvents sets them during the super constructor
     * call; an initializer would run afterwards and overwrite those values.
     */
    public ActivationRuleGroup blackListRules;
    public PeriodSpec window;

    public BlackListTrigger(StrategyTask task, JSONObject triggerConfig, int triggerId) {
        super(task, triggerConfig, triggerId);
    }

    @Override
    public final Period getPeriod() {
        if (this.period == null) {
            return null;
        }
        if (this.window == null) {
            return this.period;
        }
        // With a window, the base period's start and end become a PeriodConfig, and the
        // TrailingPeriod built from it and the window spec is returned instead of the base period.
        Pair<Long, Long> range = this.period.getRange();
        PeriodConfig periodConfig = new PeriodConfig();
        periodConfig.startTime = range.first;
        periodConfig.endTime = range.second;
        return new TrailingPeriod(periodConfig, this.window);
    }

    @Override
    public final boolean checkRules(Facts facts) {
        boolean triggered;
        Object eventName = facts.get("#event_name");
        // A name in both eventNames and blackListEvents takes the blacklist branch, so it can
        // never fire the trigger; a missing #event_name fact goes to the normal rules.
        if (eventName == null || !this.blackListEvents.contains(eventName.toString())) {
            triggered = evaluateRules(facts);
        } else {
            // A blacklisted event is only recorded when it matches; it never fires the trigger
            RuleLogger.log("BlackList Event:" + eventName + "------start trigger rules------");
            // blackListRules is non-null here because blackListEvents is only filled in the same
            // block of parseEvents that creates it.
            boolean blackListTriggered = blackListRules.evaluate(facts);
            RuleLogger.log("BlackList Event:" + eventName + "------end trigger rules------result is " + blackListTriggered);
            if (blackListTriggered) {
                TriggerRecord triggerRecord = new TriggerRecord();
                triggerRecord.appId = task.appId;
                triggerRecord.taskName = taskName;
                triggerRecord.taskId = task.taskId;
                triggerRecord.eventName = eventName.toString();
                triggerRecord.triggerId = triggerId;
                // The record is saved with type 1 and the task's appId, taskId and name together
                // with this trigger's id.
                triggerRecord.type = 1;
                EventStorage.getInstance().save(triggerRecord);
            }
            triggered = false;
        }
        return triggered;
    }

    @Override
    public final boolean hasEvent(String eventName) {
        // Blacklisted names also count as events of this trigger, so hasEvent is true for them
        // too.
        return super.hasEvent(eventName) || this.blackListEvents.contains(eventName);
    }

    @Override
    public final void parseEvents(JSONObject triggerConfig) throws JSONException {
       // The base events are parsed first, so ruleGroup and eventNames are filled before the
       // window and blacklist.
       super.parseEvents(triggerConfig);
        int windowGapInt = triggerConfig.optInt("windowGap");
        int timeUnitInt = PeriodFactory.parseUnit(triggerConfig.optString("windowGapTimeUnit"));
        // A window needs a positive gap and a unit that parseUnit does not map to 0. For example,
        // windowGap 7 with a recognised unit gives count 7, while a gap of 0 or less leaves
        // window null.
        if (windowGapInt > 0 && timeUnitInt != 0) {
            this.window = new PeriodSpec();
            this.window.count = windowGapInt;
            this.window.unit = timeUnitInt;
        }
        JSONArray relationPropsJsonArray = triggerConfig.optJSONArray("relationProps");
        if (relationPropsJsonArray != null) {
            for (int i = 0; i < relationPropsJsonArray.length(); i++) {
                JSONObject relationPropJson = relationPropsJsonArray.optJSONObject(i);
                if (relationPropJson != null) {
                    String columnName = relationPropJson.optString("columnName");
                    String columnType = relationPropJson.optString("columnType");
                    // Relation props missing either columnName or columnType are skipped rather
                    // than stored half filled.
                    if (TextUtils.isEmpty(columnName) || TextUtils.isEmpty(columnType)) {
                        continue;
                    }
                    RelationProp relationProp = new RelationProp();
                    relationProp.columnName = columnName;
                    relationProp.columnType = columnType;
                    this.relationProps.add(relationProp);
                }
            }
        }
        JSONArray blackListJsonArray = triggerConfig.optJSONArray("blackList");
        if (blackListJsonArray != null) {
            // A blackList key, even with an empty array, creates blackListRules; without the key
            // it stays null.
            this.blackListRules = new ActivationRuleGroup();
            for (int i = 0; i < blackListJsonArray.length(); i++) {
                JSONObject blackListEntry = blackListJsonArray.optJSONObject(i);
                if (blackListEntry != null) {
                    String eventName = blackListEntry.optString("eventName");
                    this.blackListEvents.add(eventName);
                    // Unlike the base events, a blacklist entry has no analytics rule: its group
                    // holds only the event name match and, when built, the filter rule.
                    CompositeRule unitRuleGroup = new UnitRuleGroup();
                    CompositeRule filterRule = RuleBuilder.buildFilterRule(blackListEntry.optInt("relation"),
                            blackListEntry.optJSONArray("filts"), task.timeZone);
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
                    this.blackListRules.addRule(unitRuleGroup);
                }
            }
        }
    }
}
