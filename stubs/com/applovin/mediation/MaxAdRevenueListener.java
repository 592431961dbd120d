package com.applovin.mediation;

/**
 * Stand-in for the MAX listener of paid impressions.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
