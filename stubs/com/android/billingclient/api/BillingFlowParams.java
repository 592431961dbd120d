/*
 * Imitates Play Billing's flow parameters, except that newBuilder and build both hand back one and
 * the same object instead of going through a separate Builder.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing purchase flow parameters: the products (and offer) to buy.
 */
public class BillingFlowParams {
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products) {
        this.products = products;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams setOfferToken(String offerToken) {
            this.offerToken = offerToken;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
