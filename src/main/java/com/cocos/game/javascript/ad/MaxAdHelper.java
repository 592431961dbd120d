/*
 * Wraps the AppLovin MAX SDK behind AdInterface so the game can load and show rewarded,
 * interstitial and banner ads. Rewarded outcomes go to an AdEventListener, while banner and
 * interstitial outcomes go straight into JavaScript through CocosJavascriptJavaBridge on the game
 * thread. init must run first: it stores the listener and context and starts the SDK. When the SDK
 * reports ready, it loads any rewarded and interstitial units already registered and sets
 * isInitialized, after which add*AdCode calls load at once. Each format keeps one lazily created
 * SDK object plus loading and showing flags that gate repeated loads and shows, and each format's
 * revenue listener reports paid impressions to Adjust, RevenueTracker and AnalysisManager.
 */
package com.cocos.game.javascript.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.thinkingdata.analytics.TDAnalytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.game.AppActivity;
import com.cocos.game.javascript.analysis.AnalysisManager;
import com.cocos.game.javascript.analysis.RevenueTracker;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.Date;

import org.json.JSONObject;

public class MaxAdHelper implements AdInterface {
    /**
     * Used as the log tag and as the platform name passed to every listener callback.
     */
    public static String pfName = "max";
    private Context context;
    /**
     * Stays false until the SDK initialization callback runs; add*AdCode methods only start a load
     * when it is true.
     */
    private boolean isInitialized = false;
    private String rewardAdCode;
    private String interstitialAdCode;
    private String bannerAdCode;
    private String nativeAdCode;
    /**
     * Receives rewarded-ad load, reward, interrupt and close events and is used inside those
     * callbacks, so init must have supplied it before a rewarded ad loads.
     */
    private AdEventListener listener;
    /**
     * Set to null after the rewarded ad is hidden or fails to display, so the next loadRewardAd
     * looks it up and wires its listeners again.
     */
    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;
    private MaxAdView adView;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;
    private MaxNativeAdView nativeAdView;
    private boolean isNativeLoading;
    /**
     * True from loadAd until onAdLoaded or onAdLoadFailed; blocks overlapping load requests.
     */
    private boolean isRewardAdLoading;
    /**
     * Set by showRewardAd and cleared on hide or display failure, so a second show while one is on
     * screen returns false.
     */
    private boolean isRewardVideoShowing;
    private boolean isInterstitialAdLoading;
    private boolean isInterstitialAdShowing;
    /**
     * Epoch milliseconds captured in showInterstitialAd and used by onAdHidden to compute watch
     * time.
     */
    private long interstitialStartTime = 0;

    private String interstitialAdScenario;
    private String rewardAdScenario;
    private String rewardAdScenarioSource;
    /**
     * Becomes true on the banner's onAdLoaded and false only in destroyBannerAd; hiding keeps it.
     */
    private boolean isBannerLoaded;
    private boolean isBannerLoading;

    @Override
    public boolean hasRewardAdLoaded() {
        return hasRewardAdLoaded(rewardAdCode);
    }

    @Override
    public void loadRewardAd() {
        loadRewardAd(rewardAdCode);
    }

    @Override
    public void showRewardAd(String scenario, String scenarioSource) {
        // Scenario and source are stored before showing so onAdDisplayed can attach them to the
        // ad_play event; they stay set even if the show is refused.
        rewardAdScenario = scenario;
        rewardAdScenarioSource = scenarioSource;
        showRewardAd(rewardAdCode);
    }

    @Override
    public boolean hasRewardAdLoaded(String adCode) {
        // The adCode argument is not consulted; readiness comes only from the single rewardedAd
        // instance and the SDK's isReady.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void loadRewardAd(String adCode) {
        // Refreshes the is_rv_ready super property on every call, including calls that return
        // early; a call while an ad is ready publishes true and then returns.
        uploadRewardReady();
        // Skips if a load is already in flight or an ad is ready, so repeated calls leave at most
        // one outstanding load.
        if (isRewardAdLoading || hasRewardAdLoaded()) {
            return;
        }
        Log.d(pfName, "max loadRewardAd: " + adCode);
        isRewardAdLoading = true;
        // Listeners are attached only when the instance is created; after onAdHidden or
        // onAdDisplayFailed clear the field, the next call attaches them again.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(adCode, AppActivity.getAppActivity());
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    // Revenue goes to Adjust in USD with network, unit and placement, then to
                    // RevenueTracker and AnalysisManager; the banner and interstitial listeners
                    // repeat these steps.
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    double revenue = ad.getRevenue();
                    adRevenue.setRevenue(revenue, "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());

                    Adjust.trackAdRevenue(adRevenue);

                    RevenueTracker.getInstance().trackRevenue(revenue, true);
                    AnalysisManager.getInstance().trackMaxAdRevenue(ad, revenue);
                }
            });
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                    Log.d(pfName, "max onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                    Log.d(pfName, "max onRewardedVideoCompleted");
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    Log.d(pfName, "max onUserRewarded");
                    // Reward grant is reported separately from close, so the listener can get
                    // onRewardOk and later onAdClose for the same ad.
                    listener.onRewardOk(pfName, maxAd.getAdUnitId());
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    Log.d(pfName, "max onRewardedAdLoaded");
                    // Clearing the flag before uploadRewardReady lets the super property switch to
                    // true now that isReady holds.
                    isRewardAdLoading = false;
                    uploadRewardReady();
                    listener.onLoadReady(pfName, maxAd.getAdUnitId());
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    Log.d(pfName, "max onRewardedAdLoadFailed" + maxError.getMessage());
                    // Resetting the flag lets the next loadRewardAd call start a new attempt; the
                    // listener gets the unit id the SDK reports.
                    isRewardAdLoading = false;
                    listener.onLoadFailed(pfName, adUnitId);
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    // Fires the ad_play ThinkingData event with the scenario and source stored by
                    // showRewardAd(String, String) and a duration of 0.
                    Log.d(pfName, "max onRewardedAdDisplayed");
                    //视频打开，视频播放开始
                    ThinkingDataManager.getInstance().trackAd("ad_play", rewardAdScenario, rewardAdScenarioSource, "激励视频", 0);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    Log.d(pfName, "max onRewardedAdDisplayFailed" + maxError.getMessage());
                    // Resetting the showing flag and dropping the instance lets the game request a
                    // fresh load; onAdInterrupt tells the listener the show did not complete.
                    isRewardVideoShowing = false;
                    rewardedAd = null;
                    listener.onAdInterrupt(pfName, maxAd.getAdUnitId());
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    Log.d(pfName, "max onRewardedAdClicked");
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    Log.d(pfName, "max onRewardedAdHidden");
                    // Same cleanup as a display failure but reported as onAdClose; loading the
                    // next rewarded ad needs another loadRewardAd call.
                    isRewardVideoShowing = false;
                    rewardedAd = null;
                    listener.onAdClose(pfName, maxAd.getAdUnitId());
                }
            });
        }
        rewardedAd.loadAd();
    }

    @Override
    public boolean showRewardAd(String adCode) {
        // Returns false without side effects when nothing is ready or a video is already playing.
        if (!hasRewardAdLoaded(adCode) || isRewardVideoShowing) {
            return false;
        }
        // The flag is set on the calling thread before showAd is posted to the UI thread, so a
        // second call arriving before the post runs is already refused.
        isRewardVideoShowing = true;
        AppActivity.getAppActivity().runOnUiThread(() -> {
            rewardedAd.showAd();
        });
        return true;
    }

    // Publishes whether a rewarded ad is ready as a ThinkingData super property
    private void uploadRewardReady() {
        try {
            JSONObject properties = new JSONObject();
            // hasRewardAdLoaded() is false while rewardedAd is null, so before the first load and
            // after each close this publishes false.
            properties.put("is_rv_ready", hasRewardAdLoaded());
            TDAnalytics.setSuperProperties(properties);
        } catch (Exception e) {
            // Exceptions from JSON building or the analytics call are printed and swallowed so ad
            // flow continues regardless of tracking.
            e.printStackTrace();
        }
    }

    @Override
    public boolean destroyBannerAd() {
        Log.d(pfName, "max destroyBannerAd");
        // A shown or hidden banner is destroyed. The fields are cleared on the UI thread, after
        // this method has already returned true.
        if (adView == null) {
            return false;
        }
        AppActivity.getAppActivity().runOnUiThread(() -> {
            // The view may already be detached by hideBannerAd, so removal is only attempted when
            // it still has a parent.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            // Clearing adView and isBannerLoaded lets the next loadBannerAd create a new view with
            // fresh listeners.
            adView = null;
            isBannerLoaded = false;
        });
        return true;
    }

    @Override
    public void addBannerAdCode(String adCode) {
        this.bannerAdCode = adCode;
        // The init callback does not load banners, so a code set before initialization waits for
        // an explicit loadBannerAd.
        if (isInitialized) {
            loadBannerAd();
        }
    }

    @Override
    public void addInterstitialAdCode(String adCode) {
        this.interstitialAdCode = adCode;
        Log.d(pfName, "max addInterstitialAdCode: " + adCode);
        // Before initialization the code is only stored; the SDK init callback picks it up and
        // loads.
        if (isInitialized) {
            loadInterstitialAd();
        }
    }

    @Override
    public void addRewardAdCode(String adCode) {
        this.rewardAdCode = adCode;
        Log.d(pfName, "max addRewardAdCode: " + adCode);
        if (isInitialized) {
            loadRewardAd();
        }
    }

    @Override
    public boolean hasBannerAdLoaded() {
        // Needs both a view and a completed load; a hidden banner still counts as loaded.
        return adView != null && isBannerLoaded;
    }

    @Override
    public boolean hasInterstitialAdLoaded() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public boolean hideBannerAd() {
        Log.d(pfName, "max hideBannerAd");
        if (adView == null || AppActivity.getAppActivity().mBannerContainer == null) {
            return false;
        }
        // Hiding keeps adView and isBannerLoaded, so showBannerAd can reattach the same banner
        // without a reload. The view is detached here, and a later destroyBannerAd still destroys
        // it.
        AppActivity.getAppActivity().runOnUiThread(() -> {
            try {
                // Auto-refresh is stopped while detached; showBannerAd restarts it when the view
                // is reattached.
                adView.stopAutoRefresh();
                AppActivity.getAppActivity().mBannerContainer.removeAllViews();
                // Reverts the tinted background and fixed-height strip set in loadBannerAd to
                // transparent and zero height, so no empty bar remains at the bottom.
                AppActivity.getAppActivity().mBannerBgContainer.setBackgroundColor(Color.argb(0, 0, 0, 0));
                AppActivity.getAppActivity().mBannerBgContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("max", "bannerAd hide exception:" + e);
            }
        });
        return true;

    }

    @Override
    public void init(AdEventListener adEventListener, Context context) {
        this.listener = adEventListener;
        this.context = context;
        // The mediation provider is set before initializeSdk so initialization runs as MAX.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration) {
                Log.d(pfName, "max onSdkInitialized");
                // Start loading ads here...
                if (rewardAdCode != null) {
                    // Only units registered before the callback are loaded here; codes added later
                    // load through add*AdCode once isInitialized is true.
                    loadRewardAd();
                    Log.d(pfName, "max onSdkInitialized loadRewardAd");
                }
                if (interstitialAdCode != null) {
                    loadInterstitialAd();
                    Log.d(pfName, "max onSdkInitialized loadInterstitialAd");
                }
                isInitialized = true;
            }
        });

        // Verbose SDK logging stays off
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(false);
    }

    @Override
    public void loadBannerAd() {
        // Guards against overlapping loads and against reloading a banner that is already loaded,
        // including a hidden one.
        if (isBannerLoading || hasBannerAdLoaded()) {
            return;
        }
        isBannerLoading = true;
        if (adView == null) {
            // Uses bannerAdCode as it stands at first creation; a later addBannerAdCode does not
            // rebuild an existing view.
            adView = new MaxAdView(bannerAdCode, context);
            adView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(final MaxAd ad) {
                    Log.d(pfName, "收益已上报");
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    double revenue = ad.getRevenue();
                    adRevenue.setRevenue(revenue, "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adRevenue);
                    RevenueTracker.getInstance().trackRevenue(revenue, true);
                    AnalysisManager.getInstance().trackMaxAdRevenue(ad, revenue);
                }
            });
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(final MaxAd maxAd) {
                    Log.d(pfName, "max onBannerAdLoaded");
                    // Both flags are set before notifying JavaScript, so a showBannerAd triggered
                    // by AdUtil.onBannerAdLoaded sees the banner as loaded.
                    isBannerLoaded = true;
                    isBannerLoading = false;
                    // evalString is posted to the Cocos game thread rather than run on the SDK
                    // callback thread.
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("AdUtil.onBannerAdLoaded();");
                        }
                    });
                }

                @Override
                public void onAdDisplayed(final MaxAd maxAd) {
                    Log.d(pfName, "max onBannerAdDisplayed");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d(pfName, "max onBannerAdHidden");
                }

                @Override
                public void onAdClicked(final MaxAd maxAd) {
                    // Optional click callback
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.d(pfName, "max onBannerAdFailed: " + error.getMessage());
                    // isBannerLoaded stays as it was; the game learns of the failure only through
                    // AdUtil.onBannerAdLoadFailed.
                    isBannerLoading = false;
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("AdUtil.onBannerAdLoadFailed();");
                        }
                    });
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d(pfName, "max onBannerAdDisplayFailed");
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                    Log.d(pfName, "max onBannerAdExpanded");
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    Log.d(pfName, "max onBannerAdCollapsed");
                }
            });

            // Banner height is 90dp on tablets and 50dp on phones
            boolean isTablet = AppLovinSdkUtils.isTablet(context);
            // For example, a phone at density 3.0 gets 50dp = 150 px, filling the container width
            // at that height.
            int heightPx = AppLovinSdkUtils.dpToPx(context, isTablet ? 90 : 50);
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        }

        // Load the ad
        adView.loadAd();

        // The strip is tinted at alpha 25 of 255 and given a fixed 137 px height at the bottom as
        // soon as the load starts, before the ad has loaded; hideBannerAd undoes it.
        if (AppActivity.getAppActivity().mBannerBgContainer != null) {

            AppActivity.getAppActivity().runOnUiThread(() -> {
                AppActivity.getAppActivity().mBannerBgContainer.setBackgroundColor(Color.argb(25, 23, 25, 26));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 137);
                params.gravity = Gravity.BOTTOM;
                AppActivity.getAppActivity().mBannerBgContainer.setLayoutParams(params);
            });
        }
    }

    @Override
    public void loadInterstitialAd() {
        // Same load guard as the rewarded path: one load in flight at a time and none while an ad
        // is ready.
        if (isInterstitialAdLoading || hasInterstitialAdLoaded()) {
            return;
        }
        isInterstitialAdLoading = true;
        if (interstitialAd == null) {
            // Listeners are bound once and the instance is kept across shows, so later loads reuse
            // it.
            interstitialAd = new MaxInterstitialAd(interstitialAdCode, AppActivity.getAppActivity());
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    double revenue = ad.getRevenue();
                    adRevenue.setRevenue(revenue, "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adRevenue);

                    RevenueTracker.getInstance().trackRevenue(revenue, true);
                    AnalysisManager.getInstance().trackMaxAdRevenue(ad, revenue);
                }
            });
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    Log.d(pfName, "max onInterstitialAdLoaded");
                    // No listener or JavaScript callback fires on load; callers check
                    // hasInterstitialAdLoaded.
                    isInterstitialAdLoading = false;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    Log.d(pfName, "max onInterstitialAdLoadFailed" + maxError.getMessage());
                    // Only the flag is reset, so the next loadInterstitialAd call starts another
                    // attempt.
                    isInterstitialAdLoading = false;
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    Log.d(pfName, "max onInterstitialAdDisplayed");
                    ThinkingDataManager.getInstance().trackAd("ad_play", interstitialAdScenario, null, "插屏视频", 0);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    Log.d(pfName, "max onInterstitialAdDisplayFailed" + maxError.getMessage());
                    // A failed display is reported to JavaScript as a close, so the game resumes
                    // the same way as after a normal close.
                    isInterstitialAdShowing = false;

                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("AdUtil.onInterstitialClose();");
                        }
                    });
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    Log.d(pfName, "max onInterstitialAdClicked");
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    Log.d(pfName, "max onInterstitialAdHidden");
                    // Watch time is whole seconds since showInterstitialAd: shown at 10,000 ms and
                    // hidden at 25,500 ms gives 15,500 / 1000 = 15, truncated by long division.
                    isInterstitialAdShowing = false;
                    //视频关闭，视频播放结束
                    ThinkingDataManager.getInstance().trackAd("ad_finish", interstitialAdScenario, null, "插屏视频", (new Date().getTime() - interstitialStartTime) / 1000);
                    // The next interstitial is requested right after close; the showing flag is
                    // already cleared and the loading guard prevents duplicates.
                    loadInterstitialAd();

                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("AdUtil.onInterstitialClose();");
                        }
                    });
                }
            });
        }
        // Load the ad
        interstitialAd.loadAd();
    }

    @Override
    public boolean showBannerAd(String scenario) {
        // Requires a container to attach to and a loaded banner; if either is missing it returns
        // false without tracking.
        if (AppActivity.getAppActivity().mBannerContainer == null || !hasBannerAdLoaded()) {
            return false;
        }
        Log.d(pfName, "max showBannerAd");

        AppActivity.getAppActivity().runOnUiThread(() -> {
            adView.startAutoRefresh();
            // Clearing the container first keeps at most one banner view in it, even if
            // showBannerAd is called twice.
            AppActivity.getAppActivity().mBannerContainer.removeAllViews();
            AppActivity.getAppActivity().mBannerContainer.addView(adView);
            // ad_play is tracked on the UI thread once the view is attached, with a duration of 0.
            ThinkingDataManager.getInstance().trackAd("ad_play", scenario, null, "横幅", 0);
        });
        return true;

    }

    @Override
    public boolean showInterstitialAd(String interstitialAdScenario) {
        // Refused when no interstitial is ready or one is already on screen; the scenario is only
        // stored for accepted shows.
        if (!hasInterstitialAdLoaded() || isInterstitialAdShowing) {
            return false;
        }
        this.interstitialAdScenario = interstitialAdScenario;
        isInterstitialAdShowing = true;
        // Start time and flags are set before posting to the UI thread, so the hide callback has
        // the start time of this show.
        interstitialStartTime = new Date().getTime();
        AppActivity.getAppActivity().runOnUiThread(() -> {
            interstitialAd.showAd();
        });
        return true;
    }
}
