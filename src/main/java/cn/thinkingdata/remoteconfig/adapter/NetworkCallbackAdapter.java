package cn.thinkingdata.remoteconfig.adapter;

import cn.thinkingdata.core.receiver.TDNetWorkObservable;

/**
 * Turns the network observable's callback into onNetworkAvailable, which subclasses override.
 */
public class NetworkCallbackAdapter implements TDNetWorkObservable.TDNetWorkObserver {
    @Override
    public void onAvailable() {
        onNetworkAvailable();
    }

    public void onNetworkAvailable() {
    }
}
