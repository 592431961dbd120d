package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's event: its token, and revenue and order id when set.
 */
public class AdjustEvent {
    final String token;
    double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
