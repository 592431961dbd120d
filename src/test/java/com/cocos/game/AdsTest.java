/*
 * Tests the ad and event bridge in a Robolectric app started by Game.start: each test calls
 * SDKApplication statics, then reads the evaluated scripts, the Adjust log lines and the
 * TDAnalytics events. Game.start clears the applovin.loadFail and applovin.revenue system
 * properties, so a value a test sets lasts only until the next start.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.javascript.EventIdMap;
import com.cocos.game.javascript.SDKApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Event tracking, rewarded, interstitial and banner ads, with their analytics events. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String CACHED = "AdUtil.videoCached('max','YOUR_MAX_REWARD_AD_UNIT_ID');";

    /**
     * Keeps only trackEvent lines, so other Adjust lines such as onResume or trackAdRevenue stay
     * out of the comparisons.
     */
    private static List<String> adjustEvents() {
        return Game.logs("Adjust").stream().filter(l -> l.startsWith("trackEvent ")).collect(Collectors.toList());
    }

    /**
     * Builds the expected log line for an event name; a name absent from EventIdMap gives
     * trackEvent null.
     */
    private static String token(String name) {
        return "trackEvent " + EventIdMap.eventIdMap.get(name);
    }

    @Test
    public void trackEventSendsMappedNamesOnly() {
        Game.start(null);
        SDKApplication.trackEvent("passlvl1", "{\"level\":\"1\"}");
        SDKApplication.trackEvent("no_such_event", "");
        // passlvl1 maps to token uwc4t7; the unmapped name leaves no line at all.
        assertEquals(List.of("trackEvent uwc4t7"), adjustEvents());
    }

    @Test
    public void rewardedAdRewardsClosesReloadsAndPaysItsTiers() throws Exception {
        Game.start(null);
        SDKApplication.loadRewardAd();
        assertTrue(SDKApplication.hasRewardAdLoaded());
        System.setProperty("applovin.revenue", "0.05");
        // This makes the reload after the rewarded close fail, which produces the videoPullFail
        // awaited below.
        System.setProperty("applovin.loadFail", "rewarded");
        SDKApplication.showRewardAd("shop", "double_coins");
        Game.awaitScript("AdUtil.videoPullFail('max','YOUR_MAX_REWARD_AD_UNIT_ID');");

        // The ad is cached on load, then finished and closed on show, then the reload fails.
        assertEquals(List.of(CACHED, "AdUtil.videoFinish('max','YOUR_MAX_REWARD_AD_UNIT_ID');",
                "AdUtil.videoClosed('max','YOUR_MAX_REWARD_AD_UNIT_ID');",
                "AdUtil.videoPullFail('max','YOUR_MAX_REWARD_AD_UNIT_ID');"), Game.scripts());
        assertFalse(SDKApplication.hasRewardAdLoaded());
        assertTrue(Game.logs("Adjust").contains("trackAdRevenue applovin_max_sdk revenue=0.05 USD network=AppLovin"
                + " unit=YOUR_MAX_REWARD_AD_UNIT_ID placement=null"));
        // One 0.05 revenue crosses three tiers at once, each sent once, in this order.
        assertEquals(List.of(token("ad_r_003"), token("ad_r_005"), token("ad_rd3_0045")), adjustEvents());
        // The scenario source is the second argument of showRewardAd, not the placement shop.
        assertEquals("double_coins", Game.events("ad_play").get(0).getString("scenario_source"));
    }

    @Test
    public void interstitialShowsClosesReloadsAndReportsItsEvents() throws Exception {
        Game.start(null);
        assertTrue(SDKApplication.hasInterstitialAdLoaded());
        SDKApplication.showInterstitialAd("level_end");
        Game.awaitScript("AdUtil.onInterstitialClose();");
        // Lets the reload queued by the close finish, so the ad is ready again.
        Game.settle();
        assertTrue(SDKApplication.hasInterstitialAdLoaded());

        JSONObject play = Game.events("ad_play").get(0);
        assertEquals("level_end", play.getString("scenario"));
        assertEquals("插屏视频", play.getString("ad_type"));
        assertTrue(play.getBoolean("is_rv_ready"));
        assertEquals("level_end", Game.events("ad_finish").get(0).getString("scenario"));
        JSONObject revenue = Game.events("ad_revenue").get(0);
        // With applovin.revenue cleared by start, the interstitial reports 0.01.
        assertEquals(0.01, revenue.getDouble("revenue"), 1e-9);
        assertEquals("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", revenue.getString("ad_unit_id"));
    }

    @Test
    public void bannerLoadsShowsHidesAndDestroysInTheActivityStrip() {
        AppActivity activity = Game.start(null).get();
        SDKApplication.addBannerAdCode("max", "banner-unit");
        Game.awaitScript("AdUtil.onBannerAdLoaded();");
        // A loaded banner opens the background strip to 137 pixels before it is shown.
        assertEquals(137, activity.mBannerBgContainer.getLayoutParams().height);
        SDKApplication.showBannerAd("home");
        Game.settle();
        assertEquals(1, activity.mBannerContainer.getChildCount());

        SDKApplication.hideBannerAd();
        Game.settle();
        assertEquals(0, activity.mBannerContainer.getChildCount());
        // Hiding removes the banner view and collapses the strip to zero.
        assertEquals(0, activity.mBannerBgContainer.getLayoutParams().height);
        SDKApplication.showBannerAd("home");
        // Destroy is called right after show, with no settle between; once settled, the banner is
        // still gone and unloaded.
        SDKApplication.destroyBannerAd();
        Game.settle();
        assertEquals(0, activity.mBannerContainer.getChildCount());
        assertFalse(SDKApplication.hasBannerAdLoaded());

        System.setProperty("applovin.loadFail", "banner");
        SDKApplication.loadBannerAd();
        Game.awaitScript("AdUtil.onBannerAdLoadFailed();");
    }
}
