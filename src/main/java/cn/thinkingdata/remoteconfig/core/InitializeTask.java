/*
 * Initializes one app and template on the executor in a fixed order: preferences, system config,
 * the stop check, local state, the update coordinator, the network observer, and then the first
 * fetch. The stop check comes right after system config is loaded, so a stopped app gets no local
 * setup, no observer and no fetch. When the device is offline, the template code goes into the
 * manager's pending list instead, and PendingFetchTask fetches the codes in that list later.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.core.utils.NetWorkUtils;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.ConfigPreferences;

public final class InitializeTask implements Runnable {
    public final RemoteConfigManager client;
    public final TDRemoteConfigSettings settings;

    public InitializeTask(RemoteConfigManager client, TDRemoteConfigSettings settings) {
        this.client = client;
        this.settings = settings;
    }

    @Override
    public final void run() {
        ConfigPreferences.getInstance().init(client.context);
        // 1.通过SystemConfigManager读取本地的系统配置
        SystemConfigManager systemConfigManager = SystemConfigManager.getInstance();
        systemConfigManager.loadLocalConfig(settings.appId,settings.serverUrl);

        if (SystemConfigManager.getInstance().isRCCStop(settings.appId)) {
           return;
        }

        // 2.初始化本地配置
        AppRemoteConfig configStore = RemoteConfigManager.getConfigStore(client);
        // Must run before the fetch so that the template's storage, custom parameters and base URL
        // are set up.
        configStore.initialize(settings.templateCode);

        // 3.更新配置协调器
        ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
        coordinator.setContext(client.context);
        coordinator.update(settings);

        // 4.添加网络变化监听
        RemoteConfigManager.startNetworkObserver(client);

        // 5.拉取远程配置的时候，如果此时没网就添加进待拉取列表, 等监听到了网络才去拉取
        if(NetWorkUtils.isNetWorkAvailable(client.context)){
            client.fetchConfigWithParams(settings.templateCode ,3,false);
        }else {
            RemoteConfigManager.getPendingTemplateCodes(client).add(settings.templateCode);
        }
        String message = String.format("TDRemoteConfig SDK initialize success with appId = %s , templateCode = %s , version = %s",settings.appId,settings.templateCode,"1.1.2");
        ConfigLogger.logInfo(message);
    }
}
