/*
 * Holds one template's fetch state for an app: the in-memory config and default params, the
 * storage plugin created on demand, the request URL and a per-minute fetch counter.
 * loadCachedConfigs fills config and defaultParams from storage on first use, and initStorage must
 * have run first, which setDefaultParams does itself. handleFetchResult saves each successful
 * response with an absolute expiry and, for the "immediately" strategy, swaps it into config and
 * tells listeners. recordFetchAttempt, shouldThrottleFetch and handleFetchResult together limit
 * non-debug fetches within one clock minute, while DEBUG mode skips the counter and uses the debug
 * endpoint until switchToNormalMode.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.model.FetchResult;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.sp.RemoteConfigStoragePlugin;
import cn.thinkingdata.remoteconfig.task.ConfigTask;
import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.utils.ConfigDebugUtils;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.JsonUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfigState {
    public final TDRemoteConfigSettings settings;
    public final Context context;
    /**
     * Holds TDRemoteConfig.OnConfigFetchListener instances; handleFetchResult casts each element
     * to that type and calls it while holding this list's monitor.
     */
    public final ArrayList fetchListeners;
    public final AppRemoteConfig configStoreRef;

    /**
     * Counted up by recordFetchAttempt outside DEBUG mode; handleFetchResult resets it to 1 when a
     * success lands in a new minute.
     */
    public int fetchCount;
    public long lastFetchTime;
    /**
     * Clock minute (epoch seconds divided by 60) of the last successful non-debug fetch, which
     * shouldThrottleFetch compares with the current minute.
     */
    public long lastFetchMinute;
    public JSONObject config;
    public JSONObject defaultParams;
    /**
     * An absolute expiry in epoch seconds, not a period; 0 means no usable result, and
     * loadConfigPair then treats the config as invalid.
     */
    public long expireTime;
    public String activationStrategy;
    public String configMd5;

    /**
     * Volatile so the double-checked creation in initStorage hands other threads a fully built
     * plugin.
     */
    public volatile RemoteConfigStoragePlugin storage;

    public String baseUrl;
    public final HashMap paramsMap = new HashMap();
    public final Object storageLock = new Object();
    /**
     * A JSONObject used as a monitor around replacing and reading config and defaultParams.
     */
    public final JSONObject configLock = new JSONObject();

    /**
     * Static, so shared by every instance: once set by reportFetchError, no later debug error is
     * reported for any app or template.
     */
    public static boolean debugWarned;

    public AppConfigState(Context context, TDRemoteConfigSettings config, AppRemoteConfig configStoreRef) {
        this.context = context;
        fetchListeners = new ArrayList();
        settings = config;
        fetchCount = 0;
        lastFetchTime = 0;
        this.configStoreRef = configStoreRef;
    }
    
    public final void initStorage() {
        if (storage == null) {
            synchronized (storageLock) {
                if (storage == null) {
                    // Created at most once per state, for this state's app id and template code.
                    storage = new RemoteConfigStoragePlugin(context, settings.appId, settings.templateCode);
                }
            }
        }
    }

    /**
     * Leaves DEBUG mode: the URL is rebuilt for the normal endpoint and the template's task moves
     * from the coordinator's debug list to its normal list. A fresh ConfigTask serves as the
     * search key, so remove and contains find the entry through ConfigTask's equals.
     */
    public final void switchToNormalMode() {
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            settings.mode = TDRemoteConfigSettings.TDRemoteConfigMode.NORMAL;
            buildBaseUrl();

            ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
            ConfigTask task = new ConfigTask(settings.appId, settings.templateCode);
            coordinator.debugTasks.remove(task);
            // Message 2 is cancelled once no debug task remains.
            if (coordinator.debugTasks.size() == 0) {
                coordinator.handler.removeMessages(2);
            }
            if (!coordinator.normalTasks.contains(task)) {
                task.isDebug = false;
                coordinator.normalTasks.add(task);
                // Message 1 is posted 30 s out only when none is pending, so several switches
                // share one.
                if (!coordinator.handler.hasMessages(1)) {
                    coordinator.handler.sendEmptyMessageDelayed(1, 30000L);
                }
            }
        }
    }

    public final String getTemplateCode() {
        // The template code "default" goes out as an empty template_code header.
        if (TextUtils.equals(settings.templateCode, "default")) {
            return "";
        }
        return settings.templateCode;
    }

    public final HashMap getParamsMap() {
        return paramsMap;
    }

    public final void recordFetchAttempt() {
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            return;
        }
        fetchCount++;
    }

    /**
     * Throttles when more than three attempts are counted in the minute of the last success.
     * Example: a success in a new minute M sets fetchCount to 1; three more attempts in M raise it
     * to 2, 3 and 4 through recordFetchAttempt, and the one reaching 4 is refused. In any other
     * minute the check is false whatever the count. When throttled, message 3 carrying this
     * template's task is posted 60 s later.
     */
    public final boolean shouldThrottleFetch() {
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            return false;
        }

        long currentMinute = (System.currentTimeMillis() / 1000) / 60;
        boolean shouldThrottle = currentMinute == lastFetchMinute;
        if (shouldThrottle) {
            shouldThrottle = fetchCount > 3;
            if (shouldThrottle) {
                ConfigLogger.logInfo("fetch config too frequently , try again 60s later");
                ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
                ConfigTask task = new ConfigTask(settings.appId, settings.templateCode);
                Message message = Message.obtain();
                message.what = 3;
                message.obj = task;
                coordinator.handler.sendMessageDelayed(message, 60000L);
            }
        }
        return shouldThrottle;
    }

    /**
     * Cached values are loaded first, so the stored defaults are already in defaultParams when
     * params is copied in. The result is converted by toDateTypedConfig and saved under key 1008,
     * which loadCachedConfigs reads back as config and type objects.
     */
    public final void setDefaultParams(JSONObject params) {
        initStorage();
        try {
            synchronized (configLock) {
                loadCachedConfigs();
                JsonUtils.copyInto(params, defaultParams);
                ConfigLogger.logFormattedInfo("set default params success , final result is %s", defaultParams.toString(4));
                storage.save(1008, JsonUtils.toDateTypedConfig(defaultParams).toString());
            }
            // The file timestamp task is queued on the executor after the lock is released.
            TaskExecutor.getInstance().execute(new FileTimestampTask(configStoreRef));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Reports only in DEBUG mode and only while debugWarned is unset.
     */
    public final void reportFetchError(int errCode) {
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            if (!debugWarned) {
                debugWarned = true;

                ConfigDebugUtils.reportError(settings.appId, errCode);
            }
        }
    }

    /**
     * Each half loads once, while its field is null, so later calls keep what is in memory. Key
     * 1008 holds the default params and key 1002 the last fetched result; restoreDates is applied
     * before copying. A parse failure is printed and leaves an empty object rather than null.
     * setDefaultParams and loadConfigPair call it under configLock after initStorage.
     */
    public final void loadCachedConfigs() {
        if (defaultParams == null) {
            defaultParams = new JSONObject();
            String data = (String) storage.get(1008);
            try {
                JSONObject params = new JSONObject(data);
                JSONObject config = params.optJSONObject("config");
                JSONObject type = params.optJSONObject("type");
                JsonUtils.restoreDates(config, type);
                if (config != null) {
                    JsonUtils.copyInto(config, defaultParams);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (config == null) {
            config = new JSONObject();
            String data = (String) storage.get(1002);
            try {
                JSONObject params = new JSONObject(data);
                JSONObject configValue = params.optJSONObject("config");
                JSONObject type = params.optJSONObject("type");
                // The stored expirationPeriod is the absolute expiry written by handleFetchResult,
                // so it becomes expireTime unchanged.
                expireTime = params.optLong("expirationPeriod");
                JsonUtils.restoreDates(configValue, type);
                if (configValue != null) {
                    JsonUtils.copyInto(configValue, config);
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Ignores results without config. The response is saved, but config in memory only changes for
     * the "immediately" strategy; otherwise the saved copy is read only when loadCachedConfigs
     * runs with config null.
     */
    public final void handleFetchResult(FetchResult fetchResult) {
        if (fetchResult.config != null) {
            if (settings.mode != TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
                long currentMinute = (System.currentTimeMillis() / 1000) / 60;

                // A success in the same minute does not reset the counter, so earlier attempts
                // stay counted.
                if (currentMinute != lastFetchMinute) {
                    fetchCount = 1;
                }
                lastFetchMinute = currentMinute;
            }

            lastFetchTime = fetchResult.timestamp;
            storage.save(1001, fetchResult.timestamp);

            JSONObject configValue = fetchResult.config.optJSONObject("config");
            JSONObject type = fetchResult.config.optJSONObject("type");
            JSONObject info = fetchResult.config.optJSONObject("templateInfo");
            long expirePeriod = 0;
            if (info != null) {
                // When templateInfo is missing, activationStrategy keeps its value from an earlier
                // result.
                activationStrategy = info.optString("activationStrategy");
                expirePeriod = info.optLong("expirationPeriod");
            }

            // A missing or non-positive period falls back to 43200 seconds. Example: at
            // 1,700,000,000 s with no period, expireTime becomes 1,700,043,200.
            if (expirePeriod <= 0) {
                expirePeriod = 43200;
            }
            expireTime = (System.currentTimeMillis() / 1000) + expirePeriod;

            JSONObject result = new JSONObject();
            try {
                result.put("config", configValue);
                result.put("type", type);
                // The absolute expireTime goes under the expirationPeriod key, and
                // loadCachedConfigs reads it straight back into expireTime.
                result.put("expirationPeriod", expireTime);
                storage.save(1002, result.toString());
                TaskExecutor.getInstance().execute(new FileTimestampTask(configStoreRef));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            // The debug config is written for the default template only when templateInfo's md5
            // differs from the last one written, so repeated identical results are skipped.
            if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG && TextUtils.equals(settings.templateCode, "default")) {
                String currentMd5 = "";
                if (info != null) {
                    currentMd5 = info.optString("md5");
                }

                if (!TextUtils.equals(configMd5, currentMd5)) {
                    ConfigDebugUtils.writeDebugConfig(settings.appId, configValue);
                    configMd5 = currentMd5;
                }
            }

            if (TextUtils.equals(activationStrategy, "immediately")) {
                JsonUtils.restoreDates(configValue, type);
                synchronized (configLock) {
                    // A new object replaces config, so keys absent from the new result do not
                    // survive.
                    config = new JSONObject();
                    if (configValue != null) {
                        try {
                            JsonUtils.copyInto(configValue, config);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                }

                TDRemoteConfigObservable.getInstance().notifyOnConfigApplySuccess(settings.appId, settings.templateCode, configStoreRef.clientUserId);

                // Listeners get only the #strategy_status_map entry, renamed strategy_status_map;
                // when it is absent, optJSONObject gives null and put with null leaves the key
                // out.
                JSONObject jsonObject = new JSONObject();
                if (configValue != null) {
                    try {
                        jsonObject.put("strategy_status_map", configValue.optJSONObject("#strategy_status_map"));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                synchronized (fetchListeners) {
                    for (Object listener : fetchListeners) {
                        ((TDRemoteConfig.OnConfigFetchListener) listener).onFetchSuccess(jsonObject);
                    }
                }
            }
        }
    }

    /**
     * Keeps only the protocol, host and any explicit port of serverUrl, dropping its path, then
     * appends the debug or get endpoint for the current mode. getPort gives -1 when no port is
     * written, so no colon part is added. A malformed URL is printed and leaves baseUrl as it was.
     */
    public final void buildBaseUrl() {
        try {
            URL serverUrl = new URL(settings.serverUrl);
            baseUrl = serverUrl.getProtocol() + "://" + serverUrl.getHost() + (serverUrl.getPort() > 0 ? (":" + serverUrl.getPort()) : "");

            if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
                baseUrl = baseUrl + "/v1/remote-config/debug";
            } else {
                baseUrl = baseUrl + "/v1/remote-config/get";
            }
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        }
    }
}
