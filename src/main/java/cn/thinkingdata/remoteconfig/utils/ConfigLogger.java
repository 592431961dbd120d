/*
 * Forwards log messages to LogUtil under a single tag, but only while the static enabled flag is
 * true; every call is otherwise a no-op.
 */
package cn.thinkingdata.remoteconfig.utils;

import cn.thinkingdata.core.utils.LogUtil;

public final class ConfigLogger {

    /**
     * Starts false and has no setter, so callers assign it directly to turn logging on.
     */
    public static boolean enabled = false;

    public static void logException(Exception exception) {
        if (enabled) {
            LogUtil.e("TDRemoteConfigSDK", "[ThinkingData] Error: " + "get config fail with reason ", exception);
        }
    }

    public static void logError(String message) {
        if (enabled) {
            LogUtil.e("TDRemoteConfigSDK", "[ThinkingData] Error: " + message);
        }
    }

    public static void logInfo(String info) {
        if (enabled) {
            LogUtil.i("TDRemoteConfigSDK", "[ThinkingData] Info: " + info);
        }
    }

    public static void logFormattedInfo(String format, Object... params) {
        if (enabled) {
            // String.format runs only inside the enabled check, so no formatting work is done
            // while logging is off.
            LogUtil.i("TDRemoteConfigSDK", "[ThinkingData] Info: " + String.format(format, params));
        }
    }
}
