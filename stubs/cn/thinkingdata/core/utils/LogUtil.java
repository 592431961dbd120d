package cn.thinkingdata.core.utils;

import android.util.Log;

/**
 * Stand-in for the analytics library's logger (the library can't be had): android.util.Log.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
