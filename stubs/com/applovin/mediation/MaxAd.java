package com.applovin.mediation;

/**
 * Stand-in for a MAX ad: its unit, the network that served it and the revenue (USD) it reports.
 */
public class MaxAd {
    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId, double revenue) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** No placement is set when an ad is shown, so there is none. */
    public String getPlacement() {
        return null;
    }
}
