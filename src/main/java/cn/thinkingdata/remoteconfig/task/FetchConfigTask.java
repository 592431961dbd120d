/*
 * Gathers the coordinator's normal and then debug templates and asks each template's
 * RemoteConfigManager to fetch it.
 */
package cn.thinkingdata.remoteconfig.task;

import cn.thinkingdata.remoteconfig.core.RemoteConfigManager;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.util.ArrayList;

/**
 * Fetches every template the coordinator knows, once and throttled. Runs on TaskExecutor, the
 * thread that changes the coordinator's lists.
 */
public final class FetchConfigTask implements Runnable {
    public final ConfigUpdateCoordinator coordinator;

    public FetchConfigTask(ConfigUpdateCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void run() {
        // The copies give the loop a fixed list, and normal templates are fetched before debug
        // ones.
        ArrayList tasks = RemoteConfigHelper.copyTasks(coordinator.normalTasks);
        tasks.addAll(RemoteConfigHelper.copyTasks(coordinator.debugTasks));
        for (Object task : tasks) {
            fetch((ConfigTask) task);
        }
    }

    static void fetch(ConfigTask task) {
        RemoteConfigManager client = RemoteConfigManager.getInstance(task.appId);
        // A template whose appId has no manager is skipped without a fetch.
        if (client != null) {
            client.fetchConfigWithParams(task.templateCode, 1, true);
        }
    }
}
