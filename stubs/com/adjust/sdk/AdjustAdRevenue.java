/*
 * Only stores the ad revenue fields; the Adjust stub's trackAdRevenue logs them and sends nothing.
 */
package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's ad revenue record: source, amount, network, unit and placement.
 */
public class AdjustAdRevenue {
    final String source;
    double revenue;
    String currency;
    String network;
    String unit;
    String placement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }

    public void setAdRevenueUnit(String unit) {
        this.unit = unit;
    }

    public void setAdRevenuePlacement(String placement) {
        this.placement = placement;
    }
}
