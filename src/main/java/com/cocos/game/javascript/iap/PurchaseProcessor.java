/*
 * Finishes one PURCHASED purchase on PurchaseUpdateListener's background executor rather than the
 * billing callback thread. It checks the order id, verifies the signature, then consumes or
 * acknowledges through the shared BillingClient. The script callback for those steps comes later
 * from ConsumeListener or AcknowledgeListener, while a failed check reports at once through
 * PurchaseFailRunnable.
 */
package com.cocos.game.javascript.iap;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;

class PurchaseProcessor implements Runnable{
    final PurchaseUpdateListener listener;
    final Purchase purchase;

    PurchaseProcessor(PurchaseUpdateListener listener, Purchase purchase){
        this.listener = listener;
        this.purchase = purchase;
    }

    @Override
    public void run(){
        // Only the first product of the purchase is handled, so a multi-product purchase is
        // treated as that one id.
        String productId = purchase.getProducts().get(0);
        String orderId = purchase.getOrderId();
        ThinkingDataManager.getInstance().trackPurchaseProcess(productId, orderId, "onPurchasesUpdatedPurchased");
        // The result is ignored: a failing order id only flags the user through
        // IapUtil.markCrackUser, and processing continues.
        listener.manager.checkOrderId(orderId);
        // A product id missing from productTypeMap is reported as a failure, the same as a bad
        // signature, and this check also keeps the get below from returning null.
        if (listener.manager.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())  && listener.manager.productTypeMap.get(productId) != null) {
            ThinkingDataManager.getInstance().trackPurchaseProcess(productId, orderId, "verifyPurchaseSuccess");
            Log.d(IapManager.TAG, "IapManager onPurchasesUpdated 收据验证通过: "+productId);
            // "consumable" purchases are consumed; every other type is acknowledged. An already
            // acknowledged one gets no further billing call and no script callback.
            if (listener.manager.productTypeMap.get(productId).equals("consumable")) {
                // 消耗型商品：consume
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                ConsumeListener consumeListener = new ConsumeListener(this, productId, orderId);
                listener.manager.billingClient.consumeAsync(consumeParams, consumeListener);
            } else {
                // 其他商品：未确认时acknowledge
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    listener.manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(this, productId, orderId));
                }
            }
        }else{
            Log.d(IapManager.TAG, "IapManager checkPurchase ERROR");
            CocosHelper.runOnGameThread(new PurchaseFailRunnable(this));
        }
    }
}
