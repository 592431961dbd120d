package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing acknowledge request (the purchase token).
 */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
