/*
 * Tells the script layer a completed purchase failed verification, calling IapUtil.onPurchaseFail
 * with no arguments, unlike the billing-error variants.
 */
package com.cocos.game.javascript.iap;

import com.cocos.lib.CocosJavascriptJavaBridge;

class PurchaseFailRunnable implements Runnable{
    final PurchaseProcessor processor;

    PurchaseFailRunnable(PurchaseProcessor processor){
        this.processor = processor;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseFail();");
    }
}
