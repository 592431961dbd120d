/*
 * Tests Google sign-in by answering the sign-in screen that login opens, with a result Robolectric
 * delivers to the activity, then reading the PlatformAuthUtil scripts and the login events.
 */
package com.cocos.game.javascript.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.AppActivity;
import com.cocos.game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google sign-in through the sign-in screen, account info, silent check and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthManagerTest {

    /** Opens the sign-in screen and answers it with the given result. */
    private static void signIn(AppActivity activity, int resultCode, Intent data) {
        GoogleAuthManager.login();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in is started for result with request code 2.
        assertEquals(2, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    @Test
    public void signInGivesTheAccountUntilSignOut() {
        AppActivity activity = Game.start(null).get();
        GoogleAuthManager.getInfo();
        // Before any sign-in, getInfo has no account and fails.
        Game.awaitScript("PlatformAuthUtil.onGetInfoFail();");

        signIn(activity, Activity.RESULT_OK, new Intent().putExtra("accountId", "1234"));
        Game.awaitScript("PlatformAuthUtil.onLoginSuccess();");
        GoogleAuthManager.getInfo();
        GoogleAuthManager.checkLogin();
        Game.settle();
        // Once signed in, both getInfo and the silent check report the account id from the result
        // intent.
        assertEquals(2, Game.scripts().stream().filter("PlatformAuthUtil.onGetInfoSuccess('1234');"::equals).count());
        assertEquals(1, Game.events("login_gg_onSuccess").size());

        GoogleAuthManager.logout();
        GoogleAuthManager.checkLogin();
        // After logout, the silent check reports a logout again.
        Game.awaitScript("PlatformAuthUtil.onLogout();");
    }

    @Test
    public void cancelledSignInFailsAndReportsTheError() throws Exception {
        AppActivity activity = Game.start(null).get();
        signIn(activity, Activity.RESULT_CANCELED, null);
        Game.awaitScript("PlatformAuthUtil.onLoginFail();");
        assertEquals(1, Game.events("login_gg_onError").size());
        assertEquals("login_gg", Game.events("exception").get(0).getString("place"));
        // A cancelled result is reported as an exception event with place login_gg and message 16:
        // CANCELED.
        assertEquals("16: CANCELED", Game.events("exception").get(0).getString("message"));
    }
}
