/*
 * Tells the script layer that the user cancelled the purchase flow by calling
 * IapUtil.onPurchaseCancel with no arguments.
 */
package com.cocos.game.javascript.iap;

import com.cocos.lib.CocosJavascriptJavaBridge;

class PurchaseCancelRunnable implements Runnable{
    final PurchaseUpdateListener listener;

    PurchaseCancelRunnable(PurchaseUpdateListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseCancel();");
    }
}
