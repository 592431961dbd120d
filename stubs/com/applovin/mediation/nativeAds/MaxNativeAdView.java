package com.applovin.mediation.nativeAds;

/**
 * Stand-in for the MAX native ad view (only named as a field type).
 */
public class MaxNativeAdView {
}
