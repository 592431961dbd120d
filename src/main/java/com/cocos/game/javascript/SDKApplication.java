/*
 * Application subclass that acts as the static bridge between game script calls and native
 * analytics and ad helpers. Static methods reach the single instance through mThis, which onCreate
 * sets. initSDK stores the activity and registers Adjust lifecycle callbacks. initAd must run
 * after initSDK, because it passes the stored activity to the helper as its context, and it builds
 * the helper map. Load, hide and destroy calls go to every helper, while has* checks and show
 * calls stop at the first helper reporting a loaded ad, and helper events become AdUtil script
 * calls queued on the game thread.
 */
package com.cocos.game.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.AppActivity;
import com.cocos.game.javascript.ad.AdEventListener;
import com.cocos.game.javascript.ad.AdInterface;
import com.cocos.game.javascript.ad.MaxAdHelper;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKApplication extends Application {
    private static String TAG = "SDKApp";
    /**
     * Maps a network name to its helper; it stays null until initAd runs, so every ad method below
     * depends on initAd having been called.
     */
    private HashMap<String, AdInterface> adHelpers;

    /**
     * Set in onCreate; the static methods dereference it, so they cannot be used before the
     * application has been created.
     */
    private static SDKApplication mThis;

    public static SDKApplication getInstance() {
        return mThis;
    }

    /**
     * Parses data as a flat JSON object into a Bundle of strings; malformed JSON is logged and
     * skipped, and data must be non-null because its length is read. An Adjust event is sent only
     * when eventName has an entry in EventIdMap, using the mapped token; other names send nothing.
     */
    public static void trackEvent(String eventName, String data) {
        Log.d(TAG, "trackEvent: " + eventName + " data：" + data);
        Bundle params = new Bundle();

        if (data.length() > 0) {
            try {
                JSONObject dataJson = new JSONObject(data);
                Iterator<String> it = dataJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Android's getString coerces non-string values, so {"level":3} stores "3".
                    String value = dataJson.getString(key);
                    params.putString(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (EventIdMap.eventIdMap.containsKey(eventName)) {
            String eventId = EventIdMap.eventIdMap.get(eventName);
            Adjust.trackEvent(new AdjustEvent(eventId));
        }
    }

    public static void trackRegister(String data) {
    }


    public static void trackLogin(String data) {
    }

    /**
     * adType must match a key put in initAd, such as MaxAdHelper.pfName; any other value makes get
     * return null and the call throws.
     */
    public static void addRewardAdCode(String adType, String adCode) {
        Log.d(TAG, "addRewardAdCode: " + adCode);
        mThis.adHelpers.get(adType).addRewardAdCode(adCode);
    }

    public static void addBannerAdCode(String adType, String adCode) {
        mThis.adHelpers.get(adType).addBannerAdCode(adCode);
    }

    public static void addInterstitialAdCode(String adType, String adCode) {
        mThis.adHelpers.get(adType).addInterstitialAdCode(adCode);
    }

    /**
     * Asks every registered helper to load, so each network fetches on its own.
     */
    public static void loadRewardAd() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            entry.getValue().loadRewardAd();
        }
    }

    public static void loadBannerAd() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            entry.getValue().loadBannerAd();
        }
    }

    public static void loadInterstitialAd() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            entry.getValue().loadInterstitialAd();
        }
    }

    /**
     * True as soon as any helper reports a loaded reward ad; false when there are no helpers.
     */
    public static boolean hasRewardAdLoaded() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            if (entry.getValue().hasRewardAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBannerAdLoaded() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            if (entry.getValue().hasBannerAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasInterstitialAdLoaded() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            if (entry.getValue().hasInterstitialAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the banner on the first helper in map iteration order that has one loaded, and does
     * nothing when none has. HashMap order is unspecified, so with several helpers the chosen
     * network is not fixed.
     */
    public static void showBannerAd(String data) {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            if (entry.getValue().hasBannerAdLoaded()) {
                entry.getValue().showBannerAd(data);
                return;
            }
        }
    }

    /**
     * Hides on every helper rather than only the one that showed, since which helper showed is not
     * recorded.
     */
    public static void hideBannerAd() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            entry.getValue().hideBannerAd();
        }
    }

    public static void destroyBannerAd() {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            entry.getValue().destroyBannerAd();
        }
    }

    public static void showInterstitialAd(String data) {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            if (entry.getValue().hasInterstitialAdLoaded()) {
                entry.getValue().showInterstitialAd(data);
                return;
            }
        }
    }

    /**
     * Uses the same first-loaded selection as showBannerAd; gameCallBack travels with the ad so
     * the listener can hand it back to the script.
     */
    public static void showRewardAd(String data, String gameCallBack) {
        for (Map.Entry<String, AdInterface> entry : SDKApplication.mThis.adHelpers.entrySet()) {
            if (entry.getValue().hasRewardAdLoaded()) {
                entry.getValue().showRewardAd(data, gameCallBack);
                break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // are available from onCreate onward.
        MultiDex.install(this);

    }

    /**
     * Forwards activity resume and pause to Adjust so it can track sessions; all other lifecycle
     * events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {

            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Activity given to initSDK; initAd passes it to the helper as its context, so it must be set
     * first.
     */
    private static AppActivity app;

    /**
     * Stores the activity and registers the Adjust callbacks; only activity resumes after this
     * call are reported.
     */
    public void initSDK(AppActivity app) {
        SDKApplication.app = app;
        //SDK初始化代码 app:当前Activity
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());


    }

    public void initAd() {
        AdEventListener adEventListener = new AdEventListener() {
            @Override
            public void onAdClose(String data, String gameCallBack) {
                // evalString is run on the game thread, so each callback posts a Runnable there
                // instead of evaluating directly.
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // data and gameCallBack are inserted between single quotes, so data "r1"
                        // with callback "cb" produces AdUtil.videoClosed('r1','cb');.
                        CocosJavascriptJavaBridge.evalString("AdUtil.videoClosed('" + data + "','" + gameCallBack + "');");
                        Log.d(TAG, "rewardVideoAd onAdClose");

                    }
                });
                // Starts loading the next reward ad at once on the callback's thread, while the
                // script notification runs later on the game thread.
                SDKApplication.loadRewardAd();
            }

            @Override
            public void onAdInterrupt(String data, String gameCallBack) {

                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("AdUtil.videoInterrupt('" + data + "','" + gameCallBack + "');");
                        Log.d(TAG, "rewardVideoAd onAdInterrupt");

                    }
                });

            }


            @Override
            public void onLoadFailed(String data, String gameCallBack) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("AdUtil.videoPullFail('" + data + "','" + gameCallBack + "');");
                        Log.d(TAG, "rewardVideoAd onLoadFailed");

                    }
                });
            }


            @Override
            public void onLoadReady(String data, String gameCallBack) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("AdUtil.videoCached('" + data + "','" + gameCallBack + "');");
                        Log.d(TAG, "rewardVideoAd onLoadReady");

                    }
                });
            }


            @Override
            public void onRewardOk(String data, String gameCallBack) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("AdUtil.videoFinish('" + data + "','" + gameCallBack + "');");
                        Log.d(TAG, "rewardVideoAd onRewardOk");

                    }
                });

            }

        };
        // Rebuilt on each call, replacing any helpers from an earlier call.
        this.adHelpers = new HashMap<>();

        // Only the MAX helper is registered, under MaxAdHelper.pfName, which is the adType the
        // add*AdCode methods expect; no banner code is added here.
        AdInterface helper = new MaxAdHelper();
        helper.init(adEventListener, app);
        helper.addRewardAdCode("YOUR_MAX_REWARD_AD_UNIT_ID");
        helper.addInterstitialAdCode("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");

        this.adHelpers.put(MaxAdHelper.pfName, helper);


    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/cocos/game/javascript/SDKApplication;->onCreate()V");
        // The SafeDK hook is called before super.onCreate, so it runs ahead of the rest of
        // application startup.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Assigned after super.onCreate, so the static methods become usable only once this method
        // has finished.
        mThis = this;

    }
}
