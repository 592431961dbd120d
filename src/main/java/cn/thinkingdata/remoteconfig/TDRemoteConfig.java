/*
 * Static entry point for the remote config features. init creates one RemoteConfigManager per
 * appId in the shared RemoteConfigManager.instances map and queues an InitializeTask on the
 * TaskExecutor. Every other call looks up a manager by appId and an AppConfigState by template
 * code, then either acts at once or queues a task on that same executor. Calls made before init,
 * for an unknown appId, or when getTemplate yields null do nothing. Overloads without appId or
 * template code pass the empty constants, and AppRemoteConfig.getTemplate resolves an empty
 * template code to its "default" entry.
 */
package cn.thinkingdata.remoteconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.remoteconfig.core.AppConfigState;
import cn.thinkingdata.remoteconfig.core.FileTimestampTask;
import cn.thinkingdata.remoteconfig.core.InitializeTask;
import cn.thinkingdata.remoteconfig.core.LoadDefaultsTask;
import cn.thinkingdata.remoteconfig.core.RemoteConfigManager;
import cn.thinkingdata.remoteconfig.core.RemoveCustomParamTask;
import cn.thinkingdata.remoteconfig.core.SetCustomParamsTask;
import cn.thinkingdata.remoteconfig.core.TDObject;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class TDRemoteConfig {

    private static final String DEFAULT_TEMPLATE_CODE = "";

    private static final String DEFAULT_APP_ID = "";

    private static final String SDK_VERSION = "1.1.2";

    // 通过 appId 和 serverUrl 初始化
    public static void init(Context context, String appId, String serverUrl){
        // Packs the two values into settings so that both init paths share the same
        // normalize-and-register logic.
        TDRemoteConfigSettings settings = new TDRemoteConfigSettings();
        settings.appId = appId;
        settings.serverUrl = serverUrl;
        init(context,settings);
    }

    /**
     * The instances lock covers both the lookup and the insert, so two concurrent inits for one
     * appId cannot create two managers. Settings rejected by normalizeSettings (null) or a null
     * context are ignored without error.
     */
    public static void init(Context context , TDRemoteConfigSettings settings){
        HashMap<String, RemoteConfigManager> instances = RemoteConfigManager.instances;
        synchronized (instances) {
            TDRemoteConfigSettings checkedSettings = RemoteConfigHelper.normalizeSettings(settings);
            if (checkedSettings != null && context != null) {
                RemoteConfigManager client = instances.get(checkedSettings.appId);
                if (client == null) {
                    // The new manager is registered before its InitializeTask is queued.
                    // getInstance therefore finds it at once, even though local setup and the
                    // first fetch happen later on the executor.
                    RemoteConfigManager newClient = new RemoteConfigManager(context, checkedSettings);
                    // 记录第一个初始化的 appId
                    if (TextUtils.isEmpty(RemoteConfigManager.defaultAppId)) {
                        RemoteConfigManager.defaultAppId = checkedSettings.appId;
                    }
                    instances.put(checkedSettings.appId, newClient);
                    // A brand-new appId gets its first template initialized here. A duplicate
                    // appId and template pair makes addTemplate return false, so nothing is queued
                    // for it.
                    TaskExecutor.getInstance().execute(new InitializeTask(newClient, checkedSettings));
                } else if (client.configStore.addTemplate(checkedSettings)) {
                    // 同一 appId 新增模板时只初始化该模板
                    TaskExecutor.getInstance().execute(new InitializeTask(client, checkedSettings));
                }
            }
        }
    }

    /**
     * The flag is static, so it switches ConfigLogger output for all apps at once.
     */
    public static void enableLog(boolean enable){
        ConfigLogger.enabled = enable;
    }

    public static String getSDKVersion(){
        return SDK_VERSION;
    }
    /**
     * 设置本地默认参数
     * @param path
     */
    public static void setDefaultValues(final String path) {
        setDefaultValues(path, DEFAULT_APP_ID);
    }
    /**
     * Only the default template of the chosen app receives these defaults. A null path is dropped
     * here because LoadDefaultsTask calls path.contains without checking for null. Reading and
     * parsing the file happen later on the executor.
     */
    public static void setDefaultValues(final String path , String appId) {
        RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
        if (client != null) {
            if (path != null) {
                AppConfigState config = client.configStore.getTemplate(DEFAULT_TEMPLATE_CODE);
                if (config != null) {
                    TaskExecutor.getInstance().execute(new LoadDefaultsTask(client, config,path));
                }
            }
        }
    }

    /**
     * 设置本地默认参数
     * @param defaultParamsMap key-默认参数key， value-默认参数值
     */
    public static void setDefaultValues(JSONObject defaultParamsMap) {
        setDefaultValues(defaultParamsMap,DEFAULT_APP_ID);
    }
    /**
     * Unlike the path overload, this one applies the defaults on the calling thread, so they are
     * set before the method returns.
     */
    public static void setDefaultValues(JSONObject defaultParamsMap , String appId){
        RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
        if (client != null) {
            AppConfigState config = client.configStore.getTemplate(DEFAULT_TEMPLATE_CODE);
            if (config != null) {
                config.setDefaultParams(defaultParamsMap);
            }
        }
    }
    /**
     * 清空本地默认参数
     */
    public static void clearDefaultValues() {
        clearDefaultValues(DEFAULT_APP_ID);
    }

    /**
     * Storage is initialized first. Loading the cache, resetting the defaults and saving "{}" to
     * storage slot 1008 then happen as one step under configLock. Only after that is
     * FileTimestampTask queued, so the digest it records in slot 1009 is taken after this save.
     * That digest is what AppRemoteConfig.initialize compares against on a later start. Any
     * exception is printed and swallowed.
     */
    public static void clearDefaultValues(String appId){
        RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
        if (client != null) {
            AppConfigState config = client.configStore.getTemplate(DEFAULT_TEMPLATE_CODE);
            if (config != null) {
                config.initStorage();
                try {
                    synchronized (config.configLock) {
                        config.loadCachedConfigs();
                        config.defaultParams = new JSONObject();
                        ConfigLogger.logInfo("clear default params success");
                        config.storage.save(1008, "{}");
                    }
                    TaskExecutor.getInstance().execute(new FileTimestampTask(config.configStoreRef));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 设置客戶自定义的参数, 可以是uid等服务端区分key的字段
     * @param customParamsJson
     */
    public static void setCustomFetchParams(JSONObject customParamsJson) {
        setCustomFetchParams(customParamsJson,DEFAULT_APP_ID, DEFAULT_TEMPLATE_CODE);
    }

    /**
     * Values are merged into the chosen template's paramsMap later on the executor (see
     * SetCustomParamsTask); an unknown appId or template drops the call.
     */
    public static void setCustomFetchParams(JSONObject customParamsJson , String appId , String templateCode) {
        RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
        if (client != null) {
            AppConfigState config = client.configStore.getTemplate(templateCode);
            if (config != null) {
                TaskExecutor.getInstance().execute(new SetCustomParamsTask(config,customParamsJson));
            }
        }
    }


    /**
     * 删除自定义参数
     * @param key
     */
    public static void removeCustomFetchParam(String key){
        removeCustomFetchParam(key ,DEFAULT_APP_ID, DEFAULT_TEMPLATE_CODE);
    }

    /**
     * The key is removed later on the executor; an unknown appId or template drops the call.
     */
    public static void removeCustomFetchParam(String key , String appId , String templateCode){
        RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
        if (client != null) {
            AppConfigState config = client.configStore.getTemplate(templateCode);
            if (config != null) {
                TaskExecutor.getInstance().execute(new RemoveCustomParamTask(config,key));
            }
        }
    }

    /**
     * 获取本地缓存配置, 如果缓存配置为空, 则使用本地默认参数
     * @return
     */
    public static TDObject getData() {
        return getData(DEFAULT_APP_ID,DEFAULT_TEMPLATE_CODE);
    }

    /**
     * 获取本地缓存配置, 如果缓存配置为空, 则使用本地默认参数
     * @param appId
     * @param templateCode
     * @return
     */
    public static TDObject getData(String appId , String templateCode) {
        // Always returns a TDObject. Without a manager the pair stays null, so every read on the
        // result comes back empty: configValue gives "" and the typed getters give null.
        RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
        Pair<JSONObject, JSONObject> result = null;
        if (client != null) {
            result = client.loadConfigPair(templateCode);
        }
        return new TDObject(result);
    }

    /**
     * 拉取远端配置
     * @return void
     */
    public static void fetch() {
        fetch(DEFAULT_APP_ID, DEFAULT_TEMPLATE_CODE);
    }

    /**
     * The manager is looked up inside the runnable on the executor thread; an unknown appId turns
     * the queued task into a no-op.
     */
    public static void fetch(final String appId, final String templateCode) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RemoteConfigManager client = RemoteConfigManager.getInstance(appId);
                if (client != null) {
                    client.fetchConfigWithParams(templateCode, 1, true);
                }
            }
        });
    }

    /**
     * 增加拉取配置监听
     */
    public static void addConfigFetchListener(OnConfigFetchListener listener) {
        // Only the default app and template can receive listeners; calls before init or with a
        // null listener are ignored. The add holds the list's own monitor, so any code that
        // iterates fetchListeners must lock the same object.
        RemoteConfigManager client = RemoteConfigManager.getInstance(DEFAULT_APP_ID);
        if (client == null) {
            return;
        }
        AppConfigState config = client.configStore.getTemplate(DEFAULT_TEMPLATE_CODE);
        if (config == null || listener == null) {
            return;
        }
        synchronized (config.fetchListeners) {
            config.fetchListeners.add(listener);
        }
    }


    public interface OnConfigFetchListener {
        void onFetchSuccess(JSONObject result);
    }
}
