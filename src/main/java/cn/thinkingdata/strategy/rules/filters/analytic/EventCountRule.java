package cn.thinkingdata.strategy.rules.filters.analytic;

import android.util.Pair;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.trigger.AbstractTrigger;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.core.BasicRule;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.storage.db.EventStorage;
import cn.thinkingdata.strategy.storage.db.TriggerRecord;
import cn.thinkingdata.strategy.utils.RuleLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A200, the count of the event in the trigger's period. It runs last in its event's unit, so the
 * event has met the name and the filters: it is recorded, then the records of the current range
 * are counted, this one included, and the count is compared as an integer column by the
 * taPropQuota's calcuSymbol and ftv (e.g. C00 [3] holds on the third event). Outside the period,
 * or when a blacklisted event of the trigger was recorded in the range, the rule fails.
 */
public final class EventCountRule extends BasicRule {
    private static final String COUNT_COLUMN_NAME = "event_count";

    private final AbstractTrigger trigger;
    private final String eventName;
    private final JSONObject quota;

    public EventCountRule(JSONObject eventConfig, AbstractTrigger trigger) {
        super("A200", "事件次数");
        this.trigger = trigger;
        this.eventName = eventConfig.optString("eventName");
        this.quota = eventConfig.optJSONObject("taPropQuota");
    }

    @Override
    public boolean evaluate(Facts facts) {
        // Without a period every record counts.
        Period period = trigger.getPeriod();
        if (period != null && !period.isCurrentIncluded()) {
            return false;
        }
        TriggerRecord record = new TriggerRecord();
        record.appId = trigger.task.appId;
        record.taskName = trigger.taskName;
        record.taskId = trigger.task.taskId;
        record.eventName = eventName;
        record.triggerId = trigger.triggerId;
        EventStorage storage = EventStorage.getInstance();
        storage.save(record);
        Pair<Long, Long> range = period != null ? period.getRange() : new Pair<>(0L, Long.MAX_VALUE);
        if (storage.count(record.appId, record.taskId, record.triggerId, null, 1, range.first, range.second) > 0) {
            RuleLogger.log("A200 " + eventName + ": a blacklisted event was recorded in the period");
            return false;
        }
        int count = storage.count(record.appId, record.taskId, record.triggerId, eventName, 0, range.first, range.second);
        JSONObject countRuleJson = new JSONObject();
        try {
            countRuleJson.put("calcuSymbol", quota.optString("calcuSymbol"));
            countRuleJson.put("columnName", COUNT_COLUMN_NAME);
            countRuleJson.put("columnType", "integer");
            countRuleJson.put("ftv", quota.optJSONArray("ftv"));
        } catch (JSONException e) {
            return false;
        }
        Object countRule = RuleFactory.createFilterRule(countRuleJson, trigger.task.timeZone);
        if (countRule == null) {
            return false;
        }
        UnitRuleGroup group = new UnitRuleGroup();
        group.addRule(countRule);
        Facts countFacts = new Facts();
        countFacts.put(COUNT_COLUMN_NAME, count);
        return group.evaluate(countFacts);
    }
}
