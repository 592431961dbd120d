/*
 * Receives each purchase result the BillingClient reports and routes it. PURCHASED entries go to
 * PurchaseProcessor on a background executor. Cancel, already-owned and other errors are reported
 * to the script layer on the game thread, and cancel and generic errors are also logged to
 * ThinkingDataManager.
 */
package com.cocos.game.javascript.iap;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PurchaseUpdateListener implements PurchasesUpdatedListener {
    final IapManager manager;
    /**
     * One worker thread per listener, so purchases are verified and processed one at a time in
     * arrival order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    PurchaseUpdateListener(IapManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // An OK result with a null list matches none of the specific branches and reaches the
        // generic error branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //子线程验证订单收据
                    executor.execute(new PurchaseProcessor(this, purchase));
                } else {
                    // Pending and other non-PURCHASED entries are only logged and get no script
                    // callback; the log shows the overall result code, not the entry's state.
                    Log.d(IapManager.TAG, "IapManager nonConsumablePurchase ERROR: " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(IapManager.TAG, "IapManager purchase USER_CANCELED");
            CocosHelper.runOnGameThread(new PurchaseCancelRunnable(this));
            ThinkingDataManager.getInstance().trackPurchaseProcess("", "", "user_canceled");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(IapManager.TAG, "IapManager purchase ITEM_ALREADY_OWNED");
            // Already-owned is reported to the script but not tracked to ThinkingDataManager,
            // unlike cancel and generic errors.
            CocosHelper.runOnGameThread(new PurchaseOwnedRunnable(this));
        } else {
            Log.d(IapManager.TAG, "IapManager purchase ERROR: " + billingResult.getResponseCode() + ',' + '\'' + billingResult.getDebugMessage());
            // The script receives the response code and debug message; the tracking call below
            // records no product or order id.
            CocosHelper.runOnGameThread(new PurchaseErrorRunnable(this, billingResult));
            ThinkingDataManager.getInstance().trackPurchaseProcess("", "", "purchase_failed");
        }
    }
}
