package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing owned purchases query (the product type).
 */
public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
