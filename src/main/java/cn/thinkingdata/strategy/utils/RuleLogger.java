package cn.thinkingdata.strategy.utils;

import android.util.Log;

/**
 * The strategy module's log, off until enabled.
 */
public final class RuleLogger {
    private static final String TAG = "TDStrategy";

    public static boolean enabled = false;

    /** Turns the log on when the system's log level for the tag allows debug output. */
    public static void init() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            enabled = true;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, "[ThinkingData] Info: " + message);
        }
    }
}
