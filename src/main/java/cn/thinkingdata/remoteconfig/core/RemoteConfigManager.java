/*
 * Runs remote config fetching for one app: it owns the app's AppRemoteConfig store and builds,
 * signs and sends fetch requests for its templates, while a static map holds one manager per app
 * id. fetchConfigWithParams builds the user identity, including a local user id that expires, and
 * passes the body to fetchConfig, which throttles, posts, and routes the response code to success
 * handling, retry, the update coordinator or leaving debug mode. loadConfigPair is the read side,
 * returning the cached config, blanked once expired, with the default params.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.core.network.Request;
import cn.thinkingdata.core.network.TEHttpClient;
import cn.thinkingdata.core.preset.TDPresetModel;
import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.core.receiver.TDNetWorkObservable;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.model.FetchResult;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.receiver.UserEventObserver;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.user.UserIdentity;
import cn.thinkingdata.remoteconfig.utils.ConfigDebugUtils;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.JsonUtils;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class RemoteConfigManager {
    /**
     * Keyed by app id; getInstance reads it under its own monitor.
     */
    public static final HashMap<String, RemoteConfigManager> instances = new HashMap<>();
    /**
     * Used when getInstance gets a null or empty app id.
     */
    public static String defaultAppId;

    public final AppRemoteConfig configStore;
    public final Context context;
    public final ArrayList<String> pendingTemplateCodes;
    public boolean netObserverRegistered = false;

    static {
        // Runs once when the class loads, so a single UserEventObserver is registered however many
        // managers exist.
        TDAnalyticsObservable.getInstance().registerObserver(new UserEventObserver());
    }

    public static AppRemoteConfig getConfigStore(RemoteConfigManager manager) {
        return manager.configStore;
    }

    public static RemoteConfigManager getInstance(String appId) {
        synchronized (instances) {
            if (TextUtils.isEmpty(appId)) {
                return instances.get(defaultAppId);
            } else {
                return instances.get(appId);
            }
        }
    }

    public static ArrayList<String> getPendingTemplateCodes(RemoteConfigManager manager) {
        return manager.pendingTemplateCodes;
    }

    public static void scheduleFetch(RemoteConfigManager manager) {
        TaskExecutor.getInstance().execute(new PendingFetchTask(manager));
    }

    public static void startNetworkObserver(RemoteConfigManager manager) {
        // The flag turns later calls into no-ops, so each manager adds one network observer.
        if (!manager.netObserverRegistered) {
            manager.netObserverRegistered = true;
            TDNetWorkObservable.getInstance(manager.context).addNetWorkObserver(new NetworkAvailableCallback(manager));
        }
    }

    public RemoteConfigManager(Context context, TDRemoteConfigSettings config) {
        // Keeping the application context stops the manager from holding a shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
        configStore = new AppRemoteConfig(this.context, config);
        pendingTemplateCodes = new ArrayList<>();
    }

    /**
     * The attempt is counted before the throttle check, so refused attempts also raise the
     * per-minute count. On failure the code decides what follows: -1 to -99 reports the debug
     * error and enqueues the template; -100 to -200 and -201 retry here; -202 and -203 leave debug
     * mode without refetching; 5xx, -10001 and -10002 are dropped; any other code is enqueued. Any
     * exception, an interrupted sleep included, is only logged.
     */
    public final void fetchConfig(final String templateCode, int maxRetryTimes, JSONObject body, boolean withThrottle) {
        AppConfigState state = configStore.getTemplate(templateCode);
        if (state == null) {
            return;
        }

        state.recordFetchAttempt();
        if (withThrottle && state.shouldThrottleFetch()) {
            return;
        }

        try {
            TEHttpClient httpClient = new TEHttpClient.Builder()
                    .readTimeout(30000)
                    .connectTimeout(30000)
                    .build();
            String requestBody = body.toString();
            long timeStamp = ConfigDebugUtils.getTimestamp();
            // The signature covers the timestamp and the exact body string, and the same timestamp
            // goes out in its own header.
            String sign = RemoteConfigHelper.sha256Signed(timeStamp + "", requestBody);
            ConfigLogger.logInfo(String.format("fetch config start with appId = %s，template = %s，params = %s", configStore.getAppId(), templateCode, body.toString(4)));
            Request request = new Request.Builder()
                    .url(configStore.getTemplateBaseUrl(templateCode))
                    .addHeader("sign", sign)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Connection", "close")
                    .addHeader("device_id", TDPresetModel.getInstance(context).getDeviceId())
                    .addHeader("template_code", state.getTemplateCode())
                    .addHeader("timestamp", timeStamp + "")
                    .addHeader("appid", configStore.getAppId())
                    .post(requestBody)
                    .build();
            FetchResult fetchResult = RemoteConfigHelper.parseResponse(httpClient.newCall(request).execute(), configStore.getAppId());

            // success
            if (fetchResult.code == 0) {
                ConfigLogger.logInfo(String.format("get remote config success = %s", fetchResult.config.toString(4)));
                // Local user info is saved before the result is applied to the template state.
                configStore.saveLocalUserInfo(fetchResult);
                state.handleFetchResult(fetchResult);
            } else {
                ConfigLogger.logError(String.format("get remote config fail with reason %s", fetchResult.message));
                int code = fetchResult.code;

                if (code < 0 && code > -100) {
                    state.reportFetchError(code);
                    ConfigUpdateCoordinator.getInstance().enqueue(configStore.getAppId(), templateCode);
                }
                else if ((code <= -100 && code >= -200) || code == -201) {
                    // Retries run recursively on this thread, sleeping 3 s each. Example:
                    // maxRetryTimes 3 allows three requests at most; failures drop it to 2 and 1
                    // with a retry each, and 0 stops. A caller passing 1 gets no retry. Each retry
                    // passes through recordFetchAttempt and the throttle again.
                    maxRetryTimes--;
                    if(maxRetryTimes > 0) {
                        ConfigLogger.logInfo("retry fetch after 3 seconds");
                        Thread.sleep(3000);
                        fetchConfig(templateCode, maxRetryTimes, body, withThrottle);
                    }
                }
                else if (code == -202 || code == -203) {
                    state.switchToNormalMode();
                }
                else if ((code >= 500 && code < 600) || code == -10001 || code == -10002) {
                    // not retried
                } else {
                    ConfigUpdateCoordinator.getInstance().enqueue(configStore.getAppId(), templateCode);
                }
            }
        } catch (Exception e) {
            ConfigLogger.logException(e);
        }
    }

    public final void fetchConfigWithParams(final String template, final int maxRetryTimes, final boolean withThrottle) {
        // Returns without fetching while the system config reports this app stopped.
        if (SystemConfigManager.getInstance().isRCCStop(configStore.appId)) {
            return;
        }

        String distinctId = configStore.getDistinctId();
        String loginId = configStore.getLoginId();

        String clientUserId = configStore.clientUserId;
        String localUserId = "";
        // -1 means no local user id is stored. Otherwise the value is in epoch seconds:
        // 1,700,000,000 stays usable until the clock passes it, then both entries are cleared and
        // an empty id is sent.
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

        UserIdentity identity = new UserIdentity(loginId, distinctId, clientUserId, localUserId);
        JSONObject body = RemoteConfigHelper.buildRequestParams(context, configStore.appId, configStore.getTemplate(template), identity);
        fetchConfig(template, maxRetryTimes, body, withThrottle);
    }

    /**
     * Returns the config, or an empty object when it is invalid, paired with defaultParams copied
     * into a second fresh object. An unknown template gets two empty objects, and an exception
     * partway returns whatever was copied so far.
     */
    public final Pair<JSONObject, JSONObject> loadConfigPair(String templateCode) {
        AppConfigState state = configStore.getTemplate(templateCode);
        if (state != null) {
            state.initStorage();

            JSONObject configBody = new JSONObject();
            JSONObject configType = new JSONObject();
            Pair<JSONObject, JSONObject> result = new Pair<>(configBody, configType);
            try {
                synchronized (state.configLock) {
                    state.loadCachedConfigs();

                    boolean invalidConfig = false;
                    // With the "next" strategy expiry is not checked, so the cached config is
                    // returned even past expireTime. Otherwise a zero expireTime also blanks it.
                    // Example: expireTime 1,700,043,200 at a clock of 1,700,050,000 is expired, so
                    // the config is left out of the pair.
                    if (!TextUtils.equals(state.activationStrategy, "next")) {
                        invalidConfig =
                                (System.currentTimeMillis() / 1000) > state.expireTime;
                        if (invalidConfig) {
                            ConfigLogger.logInfo("remote config is expired");
                            // Observers are told once: the expiry is then cleared, as if no
                            // result had been loaded.
                            if (state.expireTime != 0) {
                                state.expireTime = 0;
                                TDRemoteConfigObservable.getInstance().notifyOnConfigExpired(configStore.appId, state.settings.templateCode, configStore.clientUserId);
                            }
                        }
                        invalidConfig = state.expireTime == 0 || invalidConfig;
                    }

                    if (!invalidConfig) {
                        JsonUtils.copyInto(state.config, configBody);
                    }
                    // Defaults are copied even when the config is blanked.
                    JsonUtils.copyInto(state.defaultParams, configType);
                }
            } catch (Exception ignored) {
            }

            return result;
        }
        return new Pair<>(new JSONObject(), new JSONObject());
    }
}
