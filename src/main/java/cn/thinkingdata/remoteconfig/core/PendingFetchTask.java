/*
 * Fetches every template code that InitializeTask left in the manager's pending list while
 * offline, then clears the list so that each code is fetched once.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.utils.ConfigLogger;

public final class PendingFetchTask implements Runnable{
    public final RemoteConfigManager client;
    public PendingFetchTask(RemoteConfigManager client){
        this.client = client;
    }

    @Override
    public final void run() {
        for (String templateCode: client.pendingTemplateCodes){
            ConfigLogger.logInfo("network is available , fetch remote config");
            // The last flag is false here, whereas TDRemoteConfig.fetch passes true.
            client.fetchConfigWithParams(templateCode ,1,false);
        }
        client.pendingTemplateCodes.clear();
    }
}
