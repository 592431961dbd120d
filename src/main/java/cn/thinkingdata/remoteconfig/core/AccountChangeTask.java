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
 * Applies a new client user id. It clears the stored local user id, records the client user id and
 * the account id, and refetches every template when either differs from what was stored.
 */
public final class AccountChangeTask implements Runnable {
    public final UserChangeListener userChange;
    public final String clientUserId;

    public AccountChangeTask(UserChangeListener userChange, String clientUserId) {
        this.userChange = userChange;
        this.clientUserId = clientUserId;
    }

    @Override
    public final void run() {
        ConfigLogger.logInfo(String.format("do change account with appId = %s , accountId = %s , distinctId = %s",
                userChange.manager.configStore.appId, userChange.accountId, userChange.distinctId));
        AppRemoteConfig configStore = userChange.manager.configStore;
        // The stored local user id and its expiry are cleared first, so the refetches below are not
        // sent with the previous account's local user id.
        configStore.spStorage.save(1010, "");
        configStore.spStorage.save(1007, -1L);
        // Read before the new client user id is saved. It is true when no account was stored
        // before, and in that case the cached configs are kept rather than wiped.
        boolean notLogin = TextUtils.isEmpty((CharSequence) configStore.spStorage.get(1003));
        boolean clientUserIdChanged = !TextUtils.equals((String) configStore.spStorage.get(1003), clientUserId);
        if (clientUserIdChanged) {
            configStore.spStorage.save(1003, clientUserId);
        }
        boolean accountIdChanged = !TextUtils.equals((String) configStore.spStorage.get(1004), userChange.accountId);
        if (accountIdChanged) {
            configStore.spStorage.save(1004, userChange.accountId);
        }
        boolean changed = clientUserIdChanged || accountIdChanged;
        // Set even when nothing changed, so the in-memory id always follows the latest call.
        configStore.clientUserId = clientUserId;
        if (changed) {
            ConfigLogger.logInfo("change account success");
            Set<String> keys;
            synchronized (configStore.templates) {
                keys = new HashSet<>(configStore.templates.keySet());
            }
            for (String key : keys) {
                AppConfigState state = configStore.getTemplate(key);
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
                TDRemoteConfigObservable.getInstance().notifyOnChangeAccount(configStore.appId, key, clientUserId);
                if (state.shouldThrottleFetch()) {
                    continue;
                }
                String localUserId = "";
                // run already reset 1007 to -1 at its start, so localUserId normally stays empty
                // here.
                long expire = (long) configStore.spStorage.get(1007);
                if (expire != -1) {
                    if ((System.currentTimeMillis() / 1000) > expire) {
                        configStore.spStorage.save(1010, "");
                        configStore.spStorage.save(1007, -1L);
                        ConfigLogger.logInfo("local userId has expired and has been cleared");
                    } else {
                        localUserId = (String) configStore.spStorage.get(1010);
                    }
                }
                UserIdentity identity = new UserIdentity(userChange.accountId, userChange.distinctId, clientUserId, localUserId);
                JSONObject body = RemoteConfigHelper.buildRequestParams(userChange.manager.context, configStore.appId, configStore.getTemplate(key), identity);
                // This makes a single attempt, because maxRetryTimes 1 drops to 0 before any retry
                // check.
                userChange.manager.fetchConfig(key, 1, body, true);
            }
        }
    }
}
