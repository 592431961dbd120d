package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK (its server can't be reached from here): every call is
 * logged under tag "Adjust" and nothing is sent.
 */
public class Adjust {
    private static final String TAG = "Adjust";

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event.token
                + (event.currency == null ? "" : " revenue=" + event.revenue + " " + event.currency)
                + (event.orderId == null ? "" : " orderId=" + event.orderId));
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue.source + " revenue=" + adRevenue.revenue + " " + adRevenue.currency
                + " network=" + adRevenue.network + " unit=" + adRevenue.unit + " placement=" + adRevenue.placement);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }
}
