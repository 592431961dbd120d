package com.applovin.mediation.nativeAds;

/**
 * Stand-in for the MAX native ad loader (only named as a field type).
 */
public class MaxNativeAdLoader {
}
