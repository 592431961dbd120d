package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.user.ClientUserManager;

/**
 * Carries the manager and the app and distinct ids captured at creation, for AccountChangeTask to
 * read.
 */
public final class UserChangeListener implements ClientUserManager.UserChangeCallback {

    public final RemoteConfigManager manager;
    public final String appId;
    public final String distinctId;

    public UserChangeListener(RemoteConfigManager manager, String appId, String distinctId) {
        this.manager = manager;
        this.appId = appId;
        this.distinctId = distinctId;
    }
}
