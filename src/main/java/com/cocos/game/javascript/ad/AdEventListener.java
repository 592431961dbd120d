/*
 * Callbacks an ad helper invokes as an ad loads, fails, closes, is interrupted or grants a reward;
 * each passes data and gameCallBack back unchanged.
 */
package com.cocos.game.javascript.ad;

public interface AdEventListener {
    void onLoadFailed(String data,String gameCallBack);
    void onLoadReady(String data,String gameCallBack);//视频缓存成功，播放
    void onAdClose(String data,String gameCallBack);//视频正常播放结束
    void onAdInterrupt(String data,String gameCallBack);//视频播放异常中断
    void onRewardOk(String data,String gameCallBack);//播放的是奖励视频或广告，并且播放完毕
}
