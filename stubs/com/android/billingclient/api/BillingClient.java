package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing client (the store can't be reached from here). It answers as a
 * store where nothing is paid: the connection succeeds; product details come from the catalogue
 * data file billing/catalogue.json (stubs/billing, on the class path); a purchase flow launches
 * and ends cancelled; nothing is owned and the history is empty. Every answer comes on the main
 * thread. {@link #answers} decides the purchase flows and what is owned; only tests replace it.
 */
public class BillingClient {
    private static final String TAG = "Billing";
    /** What the store answers: the default answers unpaid. */
    public static Answers answers = new Answers() {
    };
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            try {
                InputStream in = BillingClient.class.getResourceAsStream("/billing/catalogue.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                JSONArray catalogue = new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
                for (QueryProductDetailsParams.Product product : params.products) {
                    for (int i = 0; i < catalogue.length(); i++) {
                        ProductDetails details = new ProductDetails(catalogue.getJSONObject(i));
                        if (details.getProductId().equals(product.productId) && details.productType.equals(product.productType)) {
                            found.add(details);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "catalogue", e);
                detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.toString()), found);
                return;
            }
            Log.d(TAG, "productDetails " + found.size() + " of " + params.products.size());
            detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.products.get(0).productDetails;
        Log.d(TAG, "launchBillingFlow " + product.getProductId());
        post(() -> {
            List<Purchase> purchases = answers.purchase(product);
            if (purchases == null) {
                Log.d(TAG, "purchase flow cancelled");
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), answers.history(params.productType)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), answers.owned(params.productType)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** What the store answers; by default every flow is cancelled and nothing is owned. */
    public interface Answers {
        /** The purchases a flow for the product ends with, or null when the user cancels it. */
        default List<Purchase> purchase(ProductDetails product) {
            return null;
        }

        default List<Purchase> owned(String productType) {
            return new ArrayList<>();
        }

        default List<PurchaseHistoryRecord> history(String productType) {
            return new ArrayList<>();
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
