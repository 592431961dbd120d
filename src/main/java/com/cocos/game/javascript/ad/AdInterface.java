/*
 * Contract each ad network helper implements: init with a listener and context, register ad unit
 * codes per format, then load, query, show, hide or destroy ads. SDKApplication keys helpers by
 * name and sends calls out to them.
 */
package com.cocos.game.javascript.ad;

import android.content.Context;

public interface AdInterface {
    void init(AdEventListener adEventListener, Context ctx) ;

    void addRewardAdCode(String code) ;

    void addBannerAdCode(String code) ;

    void addInterstitialAdCode(String code) ;

    void loadRewardAd() ;

    void loadRewardAd(String code) ;

    void loadBannerAd() ;

    void loadInterstitialAd() ;

    boolean hasRewardAdLoaded() ;

    boolean hasRewardAdLoaded(String code) ;

    boolean hasBannerAdLoaded() ;

    boolean hasInterstitialAdLoaded() ;

    boolean showRewardAd(String code) ;
    void showRewardAd(String code,String gameCallBack) ;//code:广告id，用来回传。gameCallBack(游戏回调)
    boolean showBannerAd(String code) ;

    boolean hideBannerAd() ;
    boolean destroyBannerAd() ;
    boolean showInterstitialAd(String code) ;

}
