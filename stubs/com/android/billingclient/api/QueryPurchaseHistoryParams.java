package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing purchase history query (the product type).
 */
public class QueryPurchaseHistoryParams {
    String productType;

    public static QueryPurchaseHistoryParams newBuilder() {
        return new QueryPurchaseHistoryParams();
    }

    public QueryPurchaseHistoryParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchaseHistoryParams build() {
        return this;
    }
}
