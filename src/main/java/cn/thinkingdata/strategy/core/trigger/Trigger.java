package cn.thinkingdata.strategy.core.trigger;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.rules.api.Facts;

/**
 * A trigger of a strategy task: the events it watches, its period and its rules.
 */
public interface Trigger {
    boolean hasEvent(String eventName);

    Period getPeriod();

    boolean checkRules(Facts facts);
}
