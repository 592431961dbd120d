/*
 * Reports a failed consume to the game's script layer. It evaluates IapUtil.onPurchaseFail with
 * the response code and debug message as quoted strings, and is queued by ConsumeListener.
 */
package com.cocos.game.javascript.iap;

import com.android.billingclient.api.BillingResult;
import com.cocos.lib.CocosJavascriptJavaBridge;

class ConsumeFailRunnable implements Runnable{
    final ConsumeListener consumeListener;
    final BillingResult result;

    ConsumeFailRunnable(ConsumeListener consumeListener, BillingResult result){
        this.consumeListener = consumeListener;
        this.result = result;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseFail('" + result.getResponseCode() + "','" + result.getDebugMessage() + "');");
    }
}
