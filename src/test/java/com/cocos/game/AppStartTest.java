/*
 * Checks what one Game.start wires up, and how launch and new intents, notification permission and
 * the notification settings screen reach NotificationHelper. Results are read from singletons, the
 * view tree, the Adjust log and the evaluated scripts.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.cocos.game.javascript.SDKApplication;
import com.cocos.game.javascript.login.GoogleAuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** App start and notifications. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startJoinsTheApplicationAdsSignInAndBanners() {
        AppActivity activity = Game.start(null).get();

        assertSame(RuntimeEnvironment.getApplication(), SDKApplication.getInstance());
        assertSame(activity, AppActivity.getAppActivity());
        // Both banner containers share one FrameLayout parent.
        assertTrue(activity.mBannerContainer.getParent() instanceof FrameLayout);
        assertSame(activity.mBannerContainer.getParent(), activity.mBannerBgContainer.getParent());
        // onResume reaching Adjust shows the activity ran through its resume step during setup.
        assertTrue(Game.logs("Adjust").contains("onResume"));
        assertTrue(Game.scripts().contains("AdUtil.videoCached('max','YOUR_MAX_REWARD_AD_UNIT_ID');"));
        // With nobody signed in, the silent check reports a logout.
        GoogleAuthManager.checkLogin();
        Game.awaitScript("PlatformAuthUtil.onLogout();");
    }

    @Test
    public void notificationsSettingsAndPayloadReadOnce() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setType(NotificationHelper.MY_INTENT_TYPE)
                .putExtra(NotificationHelper.PAYLOAD_KEY, "daily_reward");
        ActivityController<AppActivity> controller = Game.start(launch);
        assertEquals("daily_reward", NotificationHelper.getPayload());
        // The payload is handed out once; a second read gives the empty string.
        assertEquals("", NotificationHelper.getPayload());
        // A new intent of the notification type replaces the payload even after it was read.
        controller.newIntent(new Intent().setType(NotificationHelper.MY_INTENT_TYPE).putExtra(NotificationHelper.PAYLOAD_KEY, "comeback"));
        assertEquals("comeback", NotificationHelper.getPayload());

        assertTrue(NotificationHelper.isNotificationEnabled());
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning notifications off in the shadow manager flips isNotificationEnabled to false.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationHelper.isNotificationEnabled());

        NotificationHelper.gotoNotificationSetting();
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The settings screen is opened for result with request code 101, distinct from the 2 used
        // by Google sign-in.
        assertEquals(101, settings.requestCode);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals("com.cocos.game", settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Coming back from the settings is no sign-in result.
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Game.settle();
        // Neither a login success script nor a login failure script follows the cancelled 101
        // result.
        assertTrue(Game.scripts().stream().noneMatch(s -> s.startsWith("PlatformAuthUtil")));
    }
}
