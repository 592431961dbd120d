/*
 * Network callback for a single manager: on an availability event it re-checks connectivity with
 * NetWorkUtils, and only then calls RemoteConfigManager.scheduleFetch for that client.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.core.utils.NetWorkUtils;
import cn.thinkingdata.remoteconfig.adapter.NetworkCallbackAdapter;

public final class NetworkAvailableCallback extends NetworkCallbackAdapter {
    public final RemoteConfigManager client;
    public NetworkAvailableCallback(RemoteConfigManager client) {
        this.client = client;
    }
    @Override
    public final void onNetworkAvailable() {
        if (NetWorkUtils.isNetWorkAvailable(client.context)){
            RemoteConfigManager.scheduleFetch(client);
        }
    }
}
