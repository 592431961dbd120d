package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing purchase history listener.
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
