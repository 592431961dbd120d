/*
 * Imitates Play Billing's product details query, except that newBuilder and build both return the
 * params object itself instead of using a separate Builder.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing product details query: the products asked for.
 */
public class QueryProductDetailsParams {
    List<Product> products;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> products) {
        this.products = products;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static class Product {
        String productId;
        String productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
