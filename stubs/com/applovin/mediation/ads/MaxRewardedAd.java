package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for the MAX rewarded ad: a full-screen ad that, once shown, plays to the end and
 * rewards the viewer before it closes.
 */
public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        super("rewarded", adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    @Override
    void onShown(MaxAd ad) {
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, new MaxReward());
    }
}
