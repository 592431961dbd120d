package cn.thinkingdata.remoteconfig.utils;

import cn.thinkingdata.core.router.ProviderRegistry;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request timestamps, the analytics SDK's provider, and the reports of debug errors, tampering
 * and debug configs, which go to the SDK's log.
 */
public final class ConfigDebugUtils {

    /**
     * Epoch milliseconds, sent in the timestamp header and signed with the body.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The analytics SDK, or null before it started.
     */
    public static IAnalyticsProvider getProvider() {
        return ProviderRegistry.getAnalyticsProvider();
    }

    public static void reportError(String appId, int errCode) {
        reportError(appId, String.valueOf(errCode));
    }

    public static void reportError(String appId, String code) {
        ConfigLogger.logError(String.format("remote config error with appId = %s , code = %s", appId, code));
    }

    public static void recordConfigChange(String appId, String code) {
        ConfigLogger.logError(String.format("remote config file changed outside the SDK with appId = %s , code = %s", appId, code));
    }

    public static void writeDebugConfig(String appId, JSONObject config) {
        try {
            ConfigLogger.logInfo(String.format("debug config with appId = %s : %s", appId, config == null ? null : config.toString(4)));
        } catch (JSONException e) {
            ConfigLogger.logException(e);
        }
    }
}
