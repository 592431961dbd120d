package com.safedk.android.internal;

import android.content.Context;

/**
 * Stand-in for SafeDK's application hook (ad-review instrumentation the build injects): does
 * nothing.
 */
public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
