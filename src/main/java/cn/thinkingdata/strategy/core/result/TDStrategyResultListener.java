package cn.thinkingdata.strategy.core.result;

import java.util.List;

/**
 * Receives the strategy results, on the strategy thread.
 */
public interface TDStrategyResultListener {
    /**
     * @param results the results one tracked event produced, one per task that fired
     */
    void onTriggerResult(List<TDStrategyResult> results);
}
