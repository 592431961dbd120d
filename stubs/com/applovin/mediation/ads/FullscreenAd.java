package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * The MAX stand-in's full-screen ad (rewarded and interstitial): a load keeps one ad ready; a show
 * displays it, pays its impression and closes it, each reported to the listeners on the main
 * thread.
 */
abstract class FullscreenAd {
    private final String format;
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AdService.post(() -> {
            ready = !AdService.loadFails(format);
            if (ready) {
                listener.onAdLoaded(AdService.impression(adUnitId));
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        AdService.post(() -> {
            MaxAd ad = AdService.impression(adUnitId);
            if (!ready) {
                listener.onAdDisplayFailed(ad, new MaxError("Ad not ready"));
                return;
            }
            ready = false;
            listener.onAdDisplayed(ad);
            onShown(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            listener.onAdHidden(ad);
        });
    }

    /** What the viewer gets between display and close. */
    void onShown(MaxAd ad) {
    }
}
