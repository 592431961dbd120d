/*
 * Handles the billing client's reply when PurchaseProcessor acknowledges a purchase whose type is
 * not "consumable". On an OK response it queues AcknowledgeSuccessRunnable on the game thread,
 * logs progress to ThinkingDataManager and records revenue through IapManager.trackPurchaseEvent.
 * On any other response code it queues AcknowledgeFailRunnable instead.
 */
package com.cocos.game.javascript.iap;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener{
    final PurchaseProcessor processor;
    final String productId, orderId;

    AcknowledgeListener(PurchaseProcessor processor, String productId, String orderId){
        this.processor = processor;
        this.productId = productId;
        this.orderId = orderId;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(IapManager.TAG, "IapManager onAcknowledgePurchaseResponse OK");
            try {
                // Only the posting and logging are guarded: if queuing throws, the exception is
                // tracked and revenue tracking below still runs.
                CocosHelper.runOnGameThread(new AcknowledgeSuccessRunnable(this));
                ThinkingDataManager.getInstance().trackPurchaseProcess(productId, orderId, "afterRunOnGLThread_onPurchaseSuccess");
            }catch (Exception e){
                ThinkingDataManager.getInstance().trackException("runOnGLThread_onPurchaseSuccess",e);
            }
            // The track data comes from the shared IapManager, where the last successful
            // startPurchaseProcess stored it, not from this purchase.
            IapManager.getInstance().trackPurchaseEvent(productId, orderId, processor.listener.manager.purchaseTrackData);
        } else {
            Log.d(IapManager.TAG, "IapManager onAcknowledgePurchaseResponse ERROR: " + billingResult.getResponseCode() + billingResult.getDebugMessage());
            // No revenue is tracked on failure; the script only receives the response code and
            // debug message.
            CocosHelper.runOnGameThread(new AcknowledgeFailRunnable(this, billingResult));
        }
    }
}
