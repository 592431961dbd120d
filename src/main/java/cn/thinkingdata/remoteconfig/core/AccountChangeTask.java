package cn.thinkingdata.remoteconfig.core;

import android.text.TextUtils;

import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.user.UserIdentity;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Applies a new account id. It clears the stored client id, records the account and app id, and
 * refetches every template when either differs from what was stored.
 */
public final class AccountChangeTask implements Runnable {
    public final UserChangeListener userChange;
    public final String accountId;

    public AccountChangeTask(UserChangeListener userChange, String accountId) {
        this.userChange = userChange;
        this.accountId = accountId;
    }

    @Override
    public final void run() {
        ConfigLogger.logInfo(String.format("do change account with appId = %s , accountId = %s , distinctId = %s",
                userChange.manager.configStore.appId, userChange.appId, userChange.distinctId));
        AppRemoteConfig configStore = userChange.manager.configStore;
        // The stored client id and its expiry are cleared first, so the refetches below are not
        // sent with the previous account's client id.
        configStore.spStorage.save(1010, "");
        configStore.spStorage.save(1007, -1L);
        // Read before the new account id is saved. It is true when no account was stored before,
        // and in that case the cached configs are kept rather than wiped.
        boolean notLogin = TextUtils.isEmpty((CharSequence) configStore.spStorage.get(1003));
        boolean accountChanged = !TextUtils.equals((String) configStore.spStorage.get(1003), accountId);
        if (accountChanged) {
            configStore.spStorage.save(1003, accountId);
        }
        boolean appIdChanged = !TextUtils.equals((String) configStore.spStorage.get(1004), userChange.appId);
        if (appIdChanged) {
            configStore.spStorage.save(1004, userChange.appId);
        }
        boolean changed = accountChanged || appIdChanged;
        // Set even when nothing changed, so the in-memory id always follows the latest call.
        configStore.clientUserId = accountId;
        if (changed) {
            ConfigLogger.logInfo("change account success");
            AppRemoteConfig currentStore = userChange.manager.configStore;
            Set<String> keys;
            synchronized (currentStore.templates) {
                keys = new HashSet<>(currentStore.templates.keySet());
            }
            for (String key : keys) {
                AppConfigState state = userChange.manager.configStore.getTemplate(key);
                if (state == null) {
                    continue;
                }
                if (!notLogin) {
                    synchronized (state.configLock) {
                        // The previous account's values are dropped from both memory and storage
                        // before the refetch.
                        state.config = new JSONObject();
                    }
                    state.storage.save(1002, "{}");
                    TaskExecutor.getInstance().execute(new FileTimestampTask(state.configStoreRef));
                }

                // Cancels pending delayed message-3 retries posted by throttling, because a fresh
                // fetch follows.
                ConfigUpdateCoordinator.getInstance().handler.removeMessages(3);
                TDRemoteConfigObservable.getInstance().notifyOnChangeAccount(userChange.manager.configStore.appId, key, accountId);
                if (state.shouldThrottleFetch()) {
                    continue;
                }
                String appId = userChange.appId;
                String distinctId = userChange.distinctId;
                String accountId = this.accountId;
                AppRemoteConfig configStore1 = userChange.manager.configStore;
                String clientId = "";
                // run already reset 1007 to -1 at its start, so clientId normally stays empty
                // here.
                long expire = (long) configStore1.spStorage.get(1007);
                if (expire != -1) {
                    if ((System.currentTimeMillis() / 1000) > expire) {
                        configStore1.spStorage.save(1010, "");
                        configStore1.spStorage.save(1007, -1L);
                        ConfigLogger.logInfo("local userId has expired and has been cleared");
                    } else {
                        clientId = (String) configStore1.spStorage.get(1010);
                    }
                }
                UserIdentity identity = new UserIdentity(appId, distinctId, accountId, clientId);
                JSONObject body = RemoteConfigHelper.buildRequestParams(userChange.manager.context, userChange.manager.configStore.appId, userChange.manager.configStore.getTemplate(key), identity);
                // This makes a single attempt, because maxRetryTimes 1 drops to 0 before any retry
                // check.
                userChange.manager.fetchConfig(key, 1, body, true);
            }
        }
    }
}
