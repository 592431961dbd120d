package cn.thinkingdata.strategy.core.task;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.result.TriggerListenerHolder;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.RuleLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The strategy tasks of one app. Used on the strategy thread only.
 */
public final class StrategyTaskManager {
    /** One manager per appId. */
    public static final Map<String, StrategyTaskManager> managers = new HashMap<>();

    public final String appId;
    public List<StrategyTask> strategyTasks = new ArrayList<>();

    private StrategyTaskManager(String appId) {
        this.appId = appId;
    }

    public static StrategyTaskManager getOrCreate(String appId) {
        StrategyTaskManager manager = managers.get(appId);
        if (manager == null) {
            manager = new StrategyTaskManager(appId);
            managers.put(appId, manager);
        }
        return manager;
    }

    /** Builds the app's tasks from the td_strategy config that remote config holds now. */
    public void start() {
        buildTasks(TDRemoteConfig.getData(appId, "td_strategy").objectValue());
    }

    /** Replaces the app's tasks with those of a td_strategy config; null leaves none. */
    public void buildTasks(JSONObject strategyConfig) {
        List<StrategyTask> newTasks = new ArrayList<>();
        JSONArray taskConfigs = strategyConfig != null ? strategyConfig.optJSONArray("tasks") : null;
        for (int i = 0; taskConfigs != null && i < taskConfigs.length(); i++) {
            JSONObject taskConfig = taskConfigs.optJSONObject(i);
            if (taskConfig != null) {
                newTasks.add(new StrategyTask(appId, taskConfig));
            }
        }
        strategyTasks = newTasks;
        RuleLogger.log("appId = " + appId + ": " + newTasks.size() + " strategy tasks");
    }

    /**
     * Runs a tracked event through the app's tasks and hands their results to the listener. No task
     * runs while remote config holds no td_strategy config; reading it lets remote config find an
     * expiry, whose rebuild follows.
     */
    public void handleEvent(Facts facts) {
        JSONObject strategyConfig = TDRemoteConfig.getData(appId, "td_strategy").objectValue();
        if (strategyConfig == null || strategyConfig.length() == 0) {
            return;
        }
        List<TDStrategyResult> results = new ArrayList<>();
        for (StrategyTask task : strategyTasks) {
            TDStrategyResult result = task.handle(facts);
            if (result != null) {
                results.add(result);
            }
        }
        TriggerListenerHolder.deliver(results);
    }
}
