/*
 * Reacts to login, logout and distinct-id events from the core SDK by resolving a client user id
 * for the affected app. Each handler looks up the RemoteConfigManager for the incoming appId. It
 * does nothing when no manager exists or when SystemConfigManager reports the rcc_client switch
 * stopped for that app. Otherwise it asks ClientUserManager for the client user id, passing a
 * UserChangeListener bound to the manager and the new identity. SDK init, time calibration and
 * enqueued-data events are ignored.
 */
package cn.thinkingdata.remoteconfig.receiver;

import cn.thinkingdata.core.receiver.TDObserver;
import cn.thinkingdata.remoteconfig.core.UserChangeListener;
import cn.thinkingdata.remoteconfig.core.RemoteConfigManager;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.user.ClientUserManager;

import org.json.JSONObject;

/**
 * 用户相关事件观察者
 */

public final class UserEventObserver implements TDObserver {
    @Override
    public void onLoginReceived(String accountId, String distinctId, String appId) {
        RemoteConfigManager instance = RemoteConfigManager.getInstance(appId);
        // The stop check and the lookup use the appId stored in the manager's config store rather
        // than the argument.
        if (instance != null && !SystemConfigManager.getInstance().isRCCStop(instance.configStore.appId)) {
            ClientUserManager.getInstance(instance.context).getClientUserId(instance.configStore.appId, accountId, distinctId, new UserChangeListener(instance, accountId, distinctId));
        }
    }

    @Override
    public void onSdkInitReceived(String appId) {
    }

    @Override
    public void onTimeCalibrated() {

    }

    @Override
    public void onLogoutReceived(String distinctId, String appId) {
        RemoteConfigManager instance = RemoteConfigManager.getInstance(appId);
        if (instance != null && !SystemConfigManager.getInstance().isRCCStop(instance.configStore.appId)) {
            // A logout is handled as an identity with an empty account id that keeps only the
            // distinct id.
            ClientUserManager.getInstance(instance.context).getClientUserId(instance.configStore.appId, "", distinctId, new UserChangeListener(instance, "", distinctId));
        }
    }

    @Override
    public void onDistinctIdReceived(String accountId, String distinctId, String appId) {
        RemoteConfigManager instance = RemoteConfigManager.getInstance(appId);
        if (instance != null && !SystemConfigManager.getInstance().isRCCStop(instance.configStore.appId)) {
            // Same flow as login: a new distinct id re-resolves the client user id together with
            // the current account id.
            ClientUserManager.getInstance(instance.context).getClientUserId(instance.configStore.appId, accountId, distinctId, new UserChangeListener(instance, accountId, distinctId));
        }
    }

    @Override
    public void onDataEnqueued(String eventName, JSONObject eventData) {

    }
}
