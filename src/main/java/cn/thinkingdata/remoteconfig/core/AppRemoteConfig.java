/*
 * Holds the per-app state: templates keyed by template code, the shared storage plugin and the
 * client user ID. It also runs the local setup that InitializeTask triggers before the first
 * fetch. initialize does the app-wide work once (storage plugin, user ID lookup, preferences
 * timestamp check). On every call it also trims the local user table and prepares the requested
 * template's base URL, custom parameters and cached configs. getTemplate is the gate the rest of
 * the code goes through, and it returns null for every code while SystemConfigManager reports
 * isRCCStop for this app.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.thinkingdata.core.router.provider.IAnalyticsProvider;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.model.FetchResult;
import cn.thinkingdata.remoteconfig.sp.AppConfigStoragePlugin;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.user.ClientUserDatabaseHelper;
import cn.thinkingdata.remoteconfig.user.ClientUserManager;
import cn.thinkingdata.remoteconfig.utils.ConfigDebugUtils;
import cn.thinkingdata.remoteconfig.utils.ConfigLogger;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AppRemoteConfig {

    public final Context context;

    /**
     * Set at the end of the first initialize call; later calls, made for templates added
     * afterwards, skip the one-time setup but still prepare their own template.
     */
    public boolean initialized = false;

    /**
     * Guarded by its own monitor in both getTemplate and addTemplate.
     */
    public final HashMap<String, AppConfigState> templates = new HashMap<>();

    public String clientUserId;

    public final String appId;

    /**
     * Created in the first initialize and null before that, so saveLocalUserInfo and
     * FileTimestampTask rely on initialize having run.
     */
    public AppConfigStoragePlugin spStorage;

    public AppRemoteConfig(Context context, TDRemoteConfigSettings settings){
        this.appId = settings.appId;
        this.context = context;
        addTemplate(settings);
    }

    public final AppConfigState getTemplate(String templateCode) {
        if (SystemConfigManager.getInstance().isRCCStop(appId)){
            return null;
        }
        AppConfigState config;
        synchronized (templates) {
            if (TextUtils.isEmpty(templateCode)) {
                config = templates.get("default");
            } else {
                config = templates.get(templateCode);
            }
        }
        return config;
    }

    /**
     * Returns false and leaves the existing template untouched when the code is already
     * registered; TDRemoteConfig.init relies on this to avoid initializing a template twice.
     */
    public final boolean addTemplate(TDRemoteConfigSettings settings){
        synchronized (templates) {
            if (templates.containsKey(settings.templateCode)) {
                return false;
            }
            AppConfigState template = new AppConfigState(this.context,settings,this);
            templates.put(settings.templateCode,template);
            return true;
        }
    }

    /**
     * Returns an empty string when the template is missing or the app is stopped.
     */
    public final String getTemplateBaseUrl(String templateCode) {
        AppConfigState template = getTemplate(templateCode);
        if (template == null) {
            return "";
        }
        return template.baseUrl;
    }

    public final void initialize(String templateCode){
        if (!initialized) {
            spStorage = new AppConfigStoragePlugin(context,appId);
            String loginId = getLoginId();
            String distinctId = getDistinctId();
            ClientUserManager userManagerOfApp = ClientUserManager.getInstance(context);
            Future<String> future = userManagerOfApp.getClientUserId(appId, loginId, distinctId);
            try {
                // Waits at most 3 seconds for the user ID. A timeout or failure is swallowed and
                // leaves clientUserId as it was, which is null on a fresh instance.
                clientUserId = future.get(3, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
            try {
                ApplicationInfo appInfo = context.getApplicationInfo();
                String dataDir = appInfo.dataDir;
                File sharedPreferencesDir = new File(dataDir, "shared_prefs");
                File configFile = new File(sharedPreferencesDir, "td.remote.config." + appId + ".xml");
                // Compares the salted MD5 of the preferences file's current lastModified with the
                // digest FileTimestampTask saved in slot 1009 and reports any mismatch through
                // recordConfigChange. If no digest has been saved yet, or the file is missing, no
                // check is made.
                String savedConfigLastModified = (String) spStorage.get(1009);
                if (configFile.exists() && !TextUtils.isEmpty(savedConfigLastModified)) {
                    long lastModified = configFile.lastModified();
                    String lastModifiedMd5 = RemoteConfigHelper.md5Salted(String.valueOf(lastModified));
                    if (!TextUtils.equals(savedConfigLastModified, lastModifiedMd5)) {
                        ConfigDebugUtils.recordConfigChange(appId, "2");
                    }
                }
            } catch (Exception e ) {
            }
        }
        // 本地用户表超过 1000 条时删除最早更新的记录
        SQLiteOpenHelper databaseHelper = ClientUserDatabaseHelper.getInstance(context);
        try {
            Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_users", null);
            cursor.moveToFirst();
            long userCount = cursor.getInt(0);
            cursor.close();
            if (userCount > 1000L) {
                SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
                // Deletes (count − 900) of the rows with the oldest update_time, so trimming
                // leaves 900 rows rather than 1000. For example, 1200 rows give LIMIT 300.
                String oldestIds = "(SELECT id FROM t_users ORDER BY update_time ASC LIMIT " + (userCount - 900L) + ")";
                writableDatabase.delete("t_users", "id IN " + oldestIds, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConfigState config = getTemplate(templateCode);
        if (config != null) {
            // Runs only when the template exists and the app is not stopped; the base URL is built
            // before any storage read.
            config.buildBaseUrl();
            // 在初始化时添加自定义拉取参数
            JSONObject customFetchParams = config.settings.getCustomFetchParams();
            if (customFetchParams != null) {
                HashMap customParams = config.paramsMap;
                if (customParams != null) {
                    Iterator<String> keys = customFetchParams.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = customFetchParams.opt(key);
                        if (value != null) {
                            // Settings values are stored as their toString text; keys that already
                            // exist are overwritten.
                            customParams.put(key, value.toString());
                        }
                    }
                }
                ConfigLogger.logFormattedInfo("custom fetch params result is %s", config.paramsMap);
            }
            // initStorage must come before any use of config.storage. The last fetch time is then
            // read from slot 1001, and the cached configs are loaded under configLock, the same
            // lock clearDefaultValues holds.
            config.initStorage();
            config.lastFetchTime = (Long) config.storage.get(1001);
            synchronized (config.configLock) {
                config.loadCachedConfigs();
            }
        }
        initialized = true;
    }

    /**
     * Returns an empty string when no analytics provider is present; getDistinctId behaves the
     * same way.
     */
    public final String getLoginId(){
        IAnalyticsProvider provider = ConfigDebugUtils.getProvider();
        if (provider != null) {
            return provider.getLoginId(appId);
        }
        return "";
    }

    public final String getDistinctId(){
        IAnalyticsProvider provider = ConfigDebugUtils.getProvider();
        if (provider != null) {
            return provider.getDistinctId(appId);
        }
        return "";
    }

    /**
     * Saves a non-empty localUserId from the response in slot 1010 and its expiry, in epoch
     * seconds, in slot 1007. A missing or non-positive templateInfo.userIdPeriod falls back to 30
     * days, which is 2,592,000 seconds; at now = 1,000,000 the stored expiry is 3,592,000. A
     * response without localUserId changes nothing.
     */
    public final void saveLocalUserInfo(FetchResult fetchResult) {
        JSONObject response = fetchResult.config;
        if (response != null) {
            String localUserId = response.optString("localUserId");
            if (!TextUtils.isEmpty(localUserId)) {
                spStorage.save(1010,localUserId);
                JSONObject templateInfo = response.optJSONObject("templateInfo");
                long userIdPeriod = 0;
                if (templateInfo != null) {
                    userIdPeriod = templateInfo.optLong("userIdPeriod");
                }
                long DEFAULT = 30 * 24 * 60 * 60;
                if (userIdPeriod <= 0) {
                    userIdPeriod = DEFAULT;
                }
                long nowTimeStamp = System.currentTimeMillis() / 1000;
                long expiredTimeStamp = nowTimeStamp + userIdPeriod;
                spStorage.save(1007,expiredTimeStamp);
            }
        }
    }

    public final String getAppId() {
        return appId;
    }


}
