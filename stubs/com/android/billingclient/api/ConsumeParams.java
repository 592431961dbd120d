package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing consume request (the purchase token).
 */
public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
