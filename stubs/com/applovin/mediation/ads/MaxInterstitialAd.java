package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for the MAX interstitial ad: a full-screen ad that is displayed and then closed.
 */
public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super("interstitial", adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
