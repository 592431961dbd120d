package cn.thinkingdata.strategy.receiver;

import cn.thinkingdata.strategy.core.task.StrategyTaskManager;

/**
 * Runs on the strategy thread when remote config has applied a config: a td_strategy config
 * rebuilds the tasks of its app, if TDStrategy was initialized for it. Other templates are ignored.
 */
public class ConfigApplyTask implements Runnable {
    private final String appId;
    private final String templateCode;

    public ConfigApplyTask(String appId, String templateCode, String clientUserId) {
        this.appId = appId;
        this.templateCode = templateCode;
    }

    @Override
    public void run() {
        StrategyTaskManager manager = StrategyTaskManager.managers.get(appId);
        if (manager != null && "td_strategy".equals(templateCode)) {
            manager.start();
        }
    }
}
