/*
 * Reports a failed purchase acknowledgement to the game's script layer. It evaluates
 * IapUtil.onPurchaseFail with the billing response code and debug message, each quoted as a
 * string. AcknowledgeListener queues it on the game thread.
 */
package com.cocos.game.javascript.iap;

import com.android.billingclient.api.BillingResult;
import com.cocos.lib.CocosJavascriptJavaBridge;

class AcknowledgeFailRunnable implements Runnable{
    final AcknowledgeListener acknowledgeListener;
    final BillingResult result;

    AcknowledgeFailRunnable(AcknowledgeListener acknowledgeListener, BillingResult result){
        this.acknowledgeListener = acknowledgeListener;
        this.result = result;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseFail('" + result.getResponseCode() + "','" + result.getDebugMessage() + "');");
    }
}
