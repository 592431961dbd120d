package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.javascript.SDKApplication;
import com.cocos.game.javascript.analysis.RevenueTracker;
import com.cocos.game.javascript.login.GoogleAuthManager;
import com.cocos.lib.CocosActivity;

/**
 * The game's activity. onCreate keeps the running instance for the bridge classes, lays the
 * banner strip over the bottom of the game, starts the SDKs (initSDK before initAd) and Google
 * sign-in, and reads the payload of the notification that opened the app.
 */
public class AppActivity extends CocosActivity {
    private static AppActivity appActivity;

    /** Holds the banner view, at the bottom of the screen. */
    public FrameLayout mBannerContainer;
    /** The backdrop behind the banner; MaxAdHelper sizes and tints it. */
    public FrameLayout mBannerBgContainer;

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appActivity = this;
        // Keeps the first-open time for the three-day revenue tiers.
        RevenueTracker.getInstance().init(this);

        FrameLayout bannerLayer = new FrameLayout(this);
        mBannerBgContainer = new FrameLayout(this);
        bannerLayer.addView(mBannerBgContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        mBannerContainer = new FrameLayout(this);
        bannerLayer.addView(mBannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addContentView(bannerLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SDKApplication.getInstance().initSDK(this);
        SDKApplication.getInstance().initAd();
        GoogleAuthManager.getInstance().init(this);
        readNotificationPayload(getIntent());
    }

    /** The activity is singleTask, so a notification tapped while the game runs arrives here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readNotificationPayload(intent);
    }

    /**
     * Only the sign-in screen's result (request 2) goes to GoogleAuthManager, which reads any
     * result it gets as a sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            GoogleAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void readNotificationPayload(Intent intent) {
        if (intent != null && NotificationHelper.MY_INTENT_TYPE.equals(intent.getType()) && intent.hasExtra(NotificationHelper.PAYLOAD_KEY)) {
            NotificationHelper.payload = intent.getStringExtra(NotificationHelper.PAYLOAD_KEY);
        }
    }
}
