package com.applovin.mediation;

/**
 * Stand-in for the MAX rewarded ad listener: the ad listener plus video and reward events.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
