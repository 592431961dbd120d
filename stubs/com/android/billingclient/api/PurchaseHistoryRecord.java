package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for a Play Billing purchase history record: the store's purchase data (JSON with
 * productIds and purchaseToken) and its signature.
 */
public class PurchaseHistoryRecord {
    private final JSONObject json;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public List<String> getProducts() {
        return Purchase.products(json);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
