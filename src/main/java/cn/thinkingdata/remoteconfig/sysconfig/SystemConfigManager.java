/*
 * Keeps a process-wide list of remote-config on/off switches, one per app id and config type, and
 * answers whether rcc or strategy features are stopped. loadLocalConfig first parses the JSON
 * cached in ConfigPreferences under td_system_config_<appId>. It then requests the same JSON from
 * the report server, and on success caches and parses it again. parseSystemConfig replaces entries
 * of the same app id and type, so the newest data wins. Every read and write of the list holds
 * configLock.
 */
package cn.thinkingdata.remoteconfig.sysconfig;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.thinkingdata.core.network.Request;
import cn.thinkingdata.core.network.TDNetResponse;
import cn.thinkingdata.core.network.TEHttpCallback;
import cn.thinkingdata.core.network.TEHttpClient;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.ConfigPreferences;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置总开关管理类
 */
public class SystemConfigManager {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SystemConfigManager instance;
    /**
     * Entries for all apps. Because parseSystemConfig removes any match before adding, there is at
     * most one entry per app id and config name.
     */
    private final List<SystemConfig> systemConfigs;
    private final Object configLock = new Object();

    private SystemConfigManager() {
        systemConfigs = new ArrayList<>();
    }

    public static SystemConfigManager getInstance() {
        if (instance == null) {
            synchronized (SystemConfigManager.class) {
                if (instance == null) {
                    instance = new SystemConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The first entry matching appId and config type decides. If it is disabled, every version
     * stops. Otherwise only listed versions stop. With no entry nothing stops. An entry parsed
     * later for the same appId and type replaces the earlier one.
     */
    private boolean isStop(String appId, String configType, String libVersion) {
        synchronized (configLock) {
            for (SystemConfig systemConfig : this.systemConfigs) {
                if (TextUtils.equals(appId, systemConfig.appId) && TextUtils.equals(configType, systemConfig.configName)) {
                    if (systemConfig.disabled) {
                        return true;
                    }
                    return systemConfig.disabledVersions != null && systemConfig.disabledVersions.contains(libVersion);
                }
            }
            return false;
        }
    }

    /**
     * 判断 rcc 是否停止采集
     *
     * @param appid appid
     * @return true：停止采集，false：不停止采集
     */
    public boolean isRCCStop(String appid) {
        // Matches disabled_version_list against the fixed library version "1.1.2".
        return isStop(appid, "rcc_client", "1.1.2");
    }

    /**
     * 判断是否停止 rcc 部分功能
     *
     * @param appid appid
     * @param version 上报SDK版本号
     * @return true：停止采集，false：不停止采集
     */
    public boolean isStrategyStop(String appid, String version) {
        // Example: a disabled rcc_client stops strategies at every version; otherwise a
        // strategy_client entry with disabled_version_list ["2.0"] stops only when version is
        // "2.0".
        return isRCCStop(appid) || isStop(appid, "strategy_client", version);
    }

    /**
     * Expects a JSON object keyed by config name, each value an object with optional disabled and
     * disabled_version_list, e.g.
     * {"rcc_client":{"disabled":false,"disabled_version_list":["1.1.2"]}}. Values that are not
     * objects are skipped. Malformed JSON throws before any change is made, so the list is left as
     * it was.
     */
    private void parseSystemConfig(String appid, String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONObject sub;
            SystemConfig systemConfig;
            JSONArray subDisabledVersionList;
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                sub = jsonObject.optJSONObject(key);
                if (sub == null) continue;
                systemConfig = new SystemConfig();
                systemConfig.appId = appid;
                systemConfig.configName = key;
                // An absent disabled field yields false.
                systemConfig.disabled = sub.optBoolean("disabled");
                subDisabledVersionList = sub.optJSONArray("disabled_version_list");
                if (subDisabledVersionList != null) {
                    systemConfig.disabledVersions = new ArrayList<>();
                    for (int i = 0; i < subDisabledVersionList.length(); i++) {
                        // Items are kept as strings so that isStop can match them with contains.
                        systemConfig.disabledVersions.add(subDisabledVersionList.optString(i));
                    }
                }
                // Removal and insertion happen under one lock, so a concurrent isStop never sees
                // the type missing between them.
                synchronized (configLock) {
                    for (Iterator<SystemConfig> old = this.systemConfigs.iterator(); old.hasNext(); ) {
                        SystemConfig entry = old.next();
                        if (TextUtils.equals(appid, entry.appId) && TextUtils.equals(key, entry.configName)) {
                            old.remove();
                        }
                    }
                    this.systemConfigs.add(systemConfig);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 查找缓存 systemConfigs 集合中 是否存在该 appId 的配置信息
     *
     * @param appId appId
     * @return true：存在该 appId 的配置信息，false：不存在该 appId 的配置信息
     */
    public boolean isFindAppIdConfig(String appId) {
        synchronized (configLock) {
            for (SystemConfig systemConfig : this.systemConfigs) {
                if (systemConfig != null && TextUtils.equals(systemConfig.appId, appId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 获取本地缓存的 SystemConfig 配置信息
     *
     * @param appId 项目 appId
     * @param acceptReportUrl 上报地址，用于拼接配置请求地址
     */
    public void loadLocalConfig(String appId, String acceptReportUrl) {

        // 判断 systemConfigs 集合中 是否存在 该 appId，存在则 return
        if (isFindAppIdConfig(appId)) {
            // An entry of any type for the appId skips both the cache and the request. If the
            // parse leaves no entry, for example "{}" with a failed request, each later call reads
            // the cache and requests again.
            return;
        }

        ConfigPreferences configPreferences = ConfigPreferences.getInstance();
        String key = "td_system_config_" + appId;
        SharedPreferences sharedPreferences = configPreferences.preferences;
        // Falls back to "{}" when preferences are unavailable or nothing is cached; that parses to
        // no entries.
        String systemConfig = sharedPreferences != null ? sharedPreferences.getString(key, "{}") : "{}";
        parseSystemConfig(appId, systemConfig);
        // The remote request always follows the local parse, so remote entries replace cached
        // ones of the same type.
        loadRemoteSystemConfig(appId, acceptReportUrl);
    }

    /**
     * 获取远程 SystemConfig 配置信息
     *
     * @param appId 项目 appId
     * @param acceptReportUrl 上报地址，用于拼接配置请求地址
     */
    public void loadRemoteSystemConfig(final String appId, String acceptReportUrl) {
        // Without a report URL nothing is requested or cached.
        if (acceptReportUrl == null) {
            return;
        }
        try {
            // Any exception here, such as a MalformedURLException, is swallowed, leaving only the
            // cached config in effect.
            URL url = new URL(acceptReportUrl);
            String baseUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() > 0 ? ":" + url.getPort() : "");
            new TEHttpClient.Builder().build().newCall(new Request.Builder()
                    .url(baseUrl + "/v1/remote-config/config?appid=" + appId)
                    .get().build()).enqueue(new TEHttpCallback() {
                @Override
                public void onSuccess(TDNetResponse netResponse) {
                    if (netResponse != null) {
                        String configContent = netResponse.responseData;
                        ConfigLogger.logInfo("Get system config success : " + configContent);
                        // The raw response is cached before parsing, so even a body that fails to
                        // parse is stored and later read as the local config.
                        ConfigPreferences.getInstance().save("td_system_config_" + appId, configContent);
                        parseSystemConfig(appId, configContent);
                    }
                }

                // Failures are ignored; whatever was parsed from the cache stays in effect.
                @Override
                public void onFailure(int code, String errorMessage) {

                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }

}
