package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

/**
 * Stand-in for SafeDK's ad-click detection (ad-review instrumentation the build injects): does
 * nothing.
 */
public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
