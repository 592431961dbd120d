/*
 * Tells the script layer the product is already owned by calling IapUtil.onPurchaseOwned with no
 * arguments.
 */
package com.cocos.game.javascript.iap;

import com.cocos.lib.CocosJavascriptJavaBridge;

class PurchaseOwnedRunnable implements Runnable{
    final PurchaseUpdateListener listener;

    PurchaseOwnedRunnable(PurchaseUpdateListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseOwned();");
    }
}
