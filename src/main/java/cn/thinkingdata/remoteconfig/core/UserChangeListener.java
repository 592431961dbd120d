package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.user.ClientUserManager;

/**
 * Carries the manager and the app and distinct ids captured at creation, for AccountChangeTask to
 * read. The resolved client user id starts that task on the executor.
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

    @Override
    public void onUserChange(String clientUserId) {
        TaskExecutor.getInstance().execute(new AccountChangeTask(this, clientUserId));
    }
}
