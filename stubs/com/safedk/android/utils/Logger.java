package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger (ad-review instrumentation the build injects): logs under tag
 * "SafeDK".
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
