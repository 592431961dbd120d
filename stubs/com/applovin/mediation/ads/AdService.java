package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;

/**
 * The MAX stand-in's ad service: ads load and show on the main thread, as the SDK reports them.
 * Two system properties set what it answers:
 * <ul>
 * <li>{@code applovin.loadFail}: comma-separated formats whose loads fail ({@code rewarded},
 * {@code interstitial}, {@code banner}, or {@code all}); none by default;</li>
 * <li>{@code applovin.revenue}: the revenue (USD) each impression reports; 0.01 by default.</li>
 * </ul>
 */
final class AdService {
    private AdService() {
    }

    static boolean loadFails(String format) {
        String failing = "," + System.getProperty("applovin.loadFail", "") + ",";
        return failing.contains("," + format + ",") || failing.contains(",all,");
    }

    /** The ad of an impression, with the revenue set now. */
    static MaxAd impression(String adUnitId) {
        return new MaxAd(adUnitId, Double.parseDouble(System.getProperty("applovin.revenue", "0.01")));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
