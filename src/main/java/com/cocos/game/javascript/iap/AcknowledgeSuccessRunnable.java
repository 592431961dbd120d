/*
 * Runs on the game thread after a successful acknowledgement, tells the script layer the purchase
 * succeeded and then logs that step to ThinkingDataManager.
 */
package com.cocos.game.javascript.iap;

import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosJavascriptJavaBridge;

class AcknowledgeSuccessRunnable implements Runnable{
    final AcknowledgeListener acknowledgeListener;

    AcknowledgeSuccessRunnable(AcknowledgeListener acknowledgeListener){
        this.acknowledgeListener = acknowledgeListener;
    }

    @Override
    public void run() {
        // Sends the pack id, product id, order id and purchase token. The pack id is read from
        // IapManager at run time, so it is whatever the most recent launched purchase flow stored.
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseSuccess('" + acknowledgeListener.processor.listener.manager.purchasePackId + "','" + acknowledgeListener.productId + "','" + acknowledgeListener.orderId + "','" + acknowledgeListener.processor.purchase.getPurchaseToken() + "');");
        ThinkingDataManager.getInstance().trackPurchaseProcess(acknowledgeListener.productId, acknowledgeListener.orderId, "afterEvalString_onPurchaseSuccess");
    }
}
