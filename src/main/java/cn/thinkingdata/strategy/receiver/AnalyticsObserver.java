/*
 * Only onDataEnqueued does work; the login, init, calibration, logout and distinct-id callbacks
 * are empty. The event is turned into facts on the caller's thread. On the strategy executor, the
 * app's zone offset is then stored in Clock and the facts go to that app's StrategyTaskManager.
 */
package cn.thinkingdata.strategy.receiver;

import cn.thinkingdata.core.receiver.TDObserver;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.task.StrategyExecutor;
import cn.thinkingdata.strategy.utils.Clock;
import cn.thinkingdata.strategy.utils.RuleBuilder;

import org.json.JSONObject;

/**
 * Takes each tracked event, on the strategy thread, to the tasks of the app it was tracked for.
 */
public final class AnalyticsObserver implements TDObserver {
    @Override
    public void onLoginReceived(String accountId, String distinctId, String appId) {
    }

    @Override
    public void onSdkInitReceived(String appId) {
    }

    @Override
    public void onTimeCalibrated() {
    }

    @Override
    public void onLogoutReceived(String distinctId, String appId) {
    }

    @Override
    public void onDistinctIdReceived(String accountId, String distinctId, String appId) {
    }

    @Override
    public void onDataEnqueued(String eventName, JSONObject eventData) {
        // A null event has no app to route to, so nothing is queued for it.
        if (eventData == null) {
            return;
        }
        // The facts are built here, before the caller can change the event.
        final Facts facts = RuleBuilder.buildFacts(eventData);
        final String appId = eventData.optString("#app_id");
        // optDouble with no fallback gives NaN for a missing or non-numeric offset, so the check
        // below keeps the last stored offset.
        final double zoneOffset = eventData.optDouble("#zone_offset");
        StrategyExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!Double.isNaN(zoneOffset)) {
                    // The offset is stored before handleEvent, so it is in place before this
                    // event's rules run.
                    Clock.zoneOffsets.put(appId, zoneOffset);
                }
                // Apps with no manager in the map are skipped, and their events go nowhere.
                StrategyTaskManager manager = StrategyTaskManager.managers.get(appId);
                if (manager != null) {
                    manager.handleEvent(facts);
                }
            }
        });
    }
}
