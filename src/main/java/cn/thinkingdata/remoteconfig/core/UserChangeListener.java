package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.user.ClientUserManager;

/**
 * Carries the manager and the account and distinct ids captured at creation, for
 * AccountChangeTask to read. The resolved client user id starts that task on the executor.
 */
public final class UserChangeListener implements ClientUserManager.UserChangeCallback {

    public final RemoteConfigManager manager;
    public final String accountId;
    public final String distinctId;

    public UserChangeListener(RemoteConfigManager manager, String accountId, String distinctId) {
        this.manager = manager;
        this.accountId = accountId;
        this.distinctId = distinctId;
    }

    @Override
    public void onUserChange(String clientUserId) {
        TaskExecutor.getInstance().execute(new AccountChangeTask(this, clientUserId));
    }
}
