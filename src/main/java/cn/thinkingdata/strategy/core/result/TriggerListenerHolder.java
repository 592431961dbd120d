package cn.thinkingdata.strategy.core.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the trigger listener set through TDStrategy.setTriggerListener. The holder is the lock
 * for its list.
 */
public final class TriggerListenerHolder {
    public static volatile TriggerListenerHolder instance;

    public final List<TDStrategyResultListener> listeners = new ArrayList<>();

    /** Hands the results to the listeners; does nothing while none is set. */
    public static void deliver(List<TDStrategyResult> results) {
        TriggerListenerHolder holder = instance;
        if (holder == null || results.isEmpty()) {
            return;
        }
        synchronized (holder) {
            for (TDStrategyResultListener listener : holder.listeners) {
                if (listener != null) {
                    listener.onTriggerResult(results);
                }
            }
        }
    }
}
