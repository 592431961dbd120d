/*
 * Trigger with no extra behaviour: getPeriod returns the base period as is and checkRules is just
 * the base evaluateRules over the event rules built in AbstractTrigger.
 */
package cn.thinkingdata.strategy.core.trigger;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.rules.api.Facts;

import org.json.JSONObject;

public final class DefaultTrigger extends AbstractTrigger {
    @Override
    public final Period getPeriod() {
        return period;
    }

    @Override
    public final boolean checkRules(Facts facts) {
        return evaluateRules(facts);
    }

    public DefaultTrigger(StrategyTask task, JSONObject triggerConfig, int triggerId) {
        super(task, triggerConfig, triggerId);
    }
}
