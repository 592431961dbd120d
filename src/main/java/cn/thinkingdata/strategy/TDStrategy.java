/*
 * Public entry point for the strategy SDK. Loading the class registers observers for analytics
 * events and remote config status. init then queues all setup on StrategyExecutor: it loads cached
 * system config, honors a stop switch, starts remote config with the template "td_strategy",
 * initializes shared storage once and starts one task per appId. addClientParams and
 * removeClientParam run on the same executor and act only after an init task has completed; they
 * keep an in-memory client parameter object mirrored into preferences under "td_client_value".
 */
package cn.thinkingdata.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.utils.ConfigPreferences;
import cn.thinkingdata.remoteconfig.utils.JsonUtils;
import cn.thinkingdata.strategy.core.result.TDStrategyResultListener;
import cn.thinkingdata.strategy.core.result.TriggerListenerHolder;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.receiver.AnalyticsObserver;
import cn.thinkingdata.strategy.receiver.ConfigStatusReceiver;
import cn.thinkingdata.strategy.storage.db.EventStorage;
import cn.thinkingdata.strategy.task.ClientParamsStore;
import cn.thinkingdata.strategy.task.StrategyExecutor;
import cn.thinkingdata.strategy.utils.RuleLogger;
import cn.thinkingdata.strategy.utils.StrategyPrefs;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TD 触发策略管理类
 *
 */
public class TDStrategy {

    /**
     * Public and static so other components can read it; stays null until a valid init call.
     */
    public static Context mContext;

    static {
        // 监听触发策略事件通道发来的事件
        TDAnalyticsObservable.getInstance().registerObserver(new AnalyticsObserver());

        // 监听远程配置事件
        TDRemoteConfigObservable.getInstance().addObserver(new ConfigStatusReceiver());
    }

    // region 初始化

    private static boolean isHasInit = false;

    /**
     * 初始化 TDStrategy SDK
     *
     * @param context application context for activity
     */
    public static void init(final Context context, final TDStrategySettings strategySettings) {

        // Invalid arguments return silently: nothing is logged or queued, and mContext is left
        // unchanged.
        if (context == null || strategySettings == null
                || TextUtils.isEmpty(strategySettings.appId)
                || TextUtils.isEmpty(strategySettings.serverUrl)) {
            return;
        }
        // Stored before queuing, so the task and any later readers hold the application context
        // rather than an activity.
        mContext = context.getApplicationContext();

        StrategyExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // When the stop switch is set for this version nothing is initialized and
                // isHasInit stays false. Later addClientParams and removeClientParam calls are
                // then dropped. The cached system config is loaded first, so the switch reflects
                // it.
                ConfigPreferences.getInstance().init(mContext);
                SystemConfigManager.getInstance().loadLocalConfig(strategySettings.appId, strategySettings.serverUrl);
                if (SystemConfigManager.getInstance().isStrategyStop(strategySettings.appId, "1.1.2")) {
                    return;
                }
                TDRemoteConfigSettings remoteConfigSettings = new TDRemoteConfigSettings();
                remoteConfigSettings.appId = strategySettings.appId;
                remoteConfigSettings.serverUrl = strategySettings.serverUrl;
                remoteConfigSettings.templateCode = "td_strategy";

                // Only DEBUG maps to the remote config DEBUG mode; NORMAL and a null mode both
                // give NORMAL.
                remoteConfigSettings.mode =
                        strategySettings.mode == TDStrategyMode.DEBUG
                        ? TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG
                        : TDRemoteConfigSettings.TDRemoteConfigMode.NORMAL;

                // Gets the caller's context; the remote config settings carry only appId,
                // serverUrl, template and mode.
                TDRemoteConfig.init(context, remoteConfigSettings);

                // Prefs, event storage and logger are set up only on the first successful init, even
                // across several appIds.
                if (!isHasInit) {
                    StrategyPrefs.getInstance().init(mContext);
                    EventStorage.getInstance().init(mContext);
                    RuleLogger.init();
                }
                // A repeated init with the same appId does not create or restart its task, but it
                // still re-runs TDRemoteConfig.init and logs success.
                if (!StrategyTaskManager.managers.containsKey(strategySettings.appId)) {
                    //创建 StrategyTask
                    StrategyTaskManager
                            .getOrCreate(strategySettings.appId)
                            .start();
                }
                isHasInit = true;
                RuleLogger.log("TDStrategy SDK init success with appId = " + strategySettings.appId + " and version = 1.1.2");
            }
        });
    }

    /**
     * 初始化 TDStrategy SDK
     *
     * @param context application context for activity
     */
    public static void init(Context context,String appId, String serverUrl) {
       // Delegates, so the same validation and queued setup apply.
       init(context,new TDStrategySettings(appId,serverUrl));
    }

    /**
     * Merges top-level keys into the stored client params: stored {"a":1,"b":2} plus {"b":3} gives
     * {"a":1,"b":3}. params is read later on the executor thread, so changes the caller makes
     * before the task runs are included.
     */
    public static void addClientParams(final JSONObject params) {

        StrategyExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!isHasInit) {
                    return;
                }
                // The store is created lazily on the first call that gets past the init check.
                if (ClientParamsStore.instance == null) {
                    ClientParamsStore.instance = new ClientParamsStore();
                }
                ClientParamsStore store = ClientParamsStore.instance;
                if (params == null) {
                    return;
                }
                // 首次使用时从本地缓存加载客户端参数
                if (store.clientParams == null) {
                    try {
                        SharedPreferences preferences = StrategyPrefs.getInstance().preferences;
                        store.clientParams = new JSONObject(preferences != null ? preferences.getString("td_client_value", "{}") : "{}");
                    } catch (JSONException e) {
                        store.clientParams = new JSONObject();
                    }
                }
                try {
                    JSONObject clientParams = store.clientParams;
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = params.get(key);
                        // Nested arrays and objects are deep-copied, so later edits by the caller
                        // do not change the stored params.
                        if (value instanceof JSONArray) {
                            value = JsonUtils.copyArray((JSONArray) value);
                        } else if (value instanceof JSONObject) {
                            value = JsonUtils.copyObject((JSONObject) value);
                        }
                        clientParams.put(key, value);
                    }
                    // The whole object is rewritten on every call. If a JSONException interrupts
                    // the loop, the save is skipped and the keys merged so far exist only in
                    // memory.
                    StrategyPrefs.getInstance().save("td_client_value", store.clientParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void enableLog(final boolean enable) {

        StrategyExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only a switch from off to on takes effect: once RuleLogger reports enabled,
                // enableLog(false) does nothing.
                if (!RuleLogger.isEnabled()) {
                    RuleLogger.enabled = enable;
                }
            }
        });
    }

    public static void removeClientParam(final String key) {
        StrategyExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!isHasInit) {
                    return;
                }
                if (ClientParamsStore.instance == null) {
                    ClientParamsStore.instance = new ClientParamsStore();
                }
                ClientParamsStore store = ClientParamsStore.instance;
                // A null key is ignored, but only after the store has been created.
                if (key == null) {
                    return;
                }
                // 首次使用时从本地缓存加载客户端参数
                if (store.clientParams == null) {
                    try {
                        SharedPreferences preferences = StrategyPrefs.getInstance().preferences;
                        store.clientParams = new JSONObject(preferences != null ? preferences.getString("td_client_value", "{}") : "{}");
                    } catch (JSONException e) {
                        store.clientParams = new JSONObject();
                    }
                }
                store.clientParams.remove(key);
                // The full object is saved again even when the key was not present.
                StrategyPrefs.getInstance().save("td_client_value", store.clientParams.toString());
            }
        });
    }

    // endregion

    /**
     * 设置TD触发策略触发监听器，仅在尚未设置监听器时生效
     *
     * @param triggerListener 回调触发策略结果列表的监听器
     */
    public static void setTriggerListener(TDStrategyResultListener triggerListener) {
        if (TriggerListenerHolder.instance == null) {
            // Double-checked creation of the holder, then a lock on the holder itself guards the
            // listener list.
            synchronized (TriggerListenerHolder.class) {
                if (TriggerListenerHolder.instance == null) {
                    TriggerListenerHolder.instance = new TriggerListenerHolder();
                }
            }
        }
        TriggerListenerHolder holder = TriggerListenerHolder.instance;
        synchronized (holder) {
            // The first listener, even a null one, stays for good; later calls with a different
            // listener are ignored.
            if (holder.listeners.size() == 0) {
                holder.listeners.add(triggerListener);
            }
        }
    }

    /**
     * 触发策略模式枚举
     */
    public enum TDStrategyMode {
        NORMAL,
        /**
         * Read only by init, where it selects the remote config mode.
         */
        DEBUG,
    }


}
