/*
 * Handles the billing client's reply when PurchaseProcessor consumes a "consumable" purchase. On
 * an OK response it queues ConsumeSuccessRunnable on the game thread, logs progress and records
 * revenue through IapManager.trackPurchaseEvent. Any other response code queues
 * ConsumeFailRunnable, and no revenue is tracked.
 */
package com.cocos.game.javascript.iap;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;

class ConsumeListener implements ConsumeResponseListener{
    final PurchaseProcessor processor;
    final String productId, orderId;

    ConsumeListener(PurchaseProcessor processor, String productId, String orderId){
        this.processor = processor;
        this.productId = productId;
        this.orderId = orderId;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(IapManager.TAG, "IapManager onConsumeResponse OK");
            try {
                // If queuing or logging throws, the exception is sent to ThinkingDataManager and
                // the revenue tracking below still runs.
                CocosHelper.runOnGameThread(new ConsumeSuccessRunnable(this));
                ThinkingDataManager.getInstance().trackPurchaseProcess(productId, orderId, "afterRunOnGLThread_onPurchaseSuccess");
            }catch (Exception e){
                ThinkingDataManager.getInstance().trackException("runOnGLThread_onPurchaseSuccess",e);
            }
            // Revenue uses the track data stored on IapManager by the last launched flow, not the
            // returned purchaseToken argument.
            IapManager.getInstance().trackPurchaseEvent(productId, orderId, processor.listener.manager.purchaseTrackData);
        }else{
            Log.d(IapManager.TAG, "IapManager onConsumeResponse ERROR: " + billingResult.getResponseCode() + billingResult.getDebugMessage());
            CocosHelper.runOnGameThread(new ConsumeFailRunnable(this, billingResult));
        }
    }
}
