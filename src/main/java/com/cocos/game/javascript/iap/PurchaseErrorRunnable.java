/*
 * Reports a purchase flow that ended in an error other than cancel or already-owned. The script
 * receives the response code and debug message through IapUtil.onPurchaseFail.
 */
package com.cocos.game.javascript.iap;

import com.android.billingclient.api.BillingResult;
import com.cocos.lib.CocosJavascriptJavaBridge;

class PurchaseErrorRunnable implements Runnable{
    final PurchaseUpdateListener listener;
    final BillingResult result;

    PurchaseErrorRunnable(PurchaseUpdateListener listener, BillingResult result){
        this.listener = listener;
        this.result = result;
    }


    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseFail('" + result.getResponseCode() + "','" + result.getDebugMessage() + "');");
    }
}
