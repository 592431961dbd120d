/*
 * Runs on the game thread after a successful consume, notifies the script layer of success and
 * logs that step.
 */
package com.cocos.game.javascript.iap;

import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosJavascriptJavaBridge;

class ConsumeSuccessRunnable implements Runnable{
    final ConsumeListener consumeListener;

    ConsumeSuccessRunnable(ConsumeListener consumeListener){
        this.consumeListener = consumeListener;
    }

    @Override
    public void run() {
        // Unlike the acknowledgement path, no purchase token is passed, so the script receives
        // only pack id, product id and order id.
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseSuccess('" + consumeListener.processor.listener.manager.purchasePackId + "','" + consumeListener.productId + "','" + consumeListener.orderId + "');");
        ThinkingDataManager.getInstance().trackPurchaseProcess(consumeListener.productId, consumeListener.orderId, "afterEvalString_onPurchaseSuccess");
    }
}
