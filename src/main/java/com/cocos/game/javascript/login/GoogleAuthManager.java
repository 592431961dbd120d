/*
 * Connects Google sign-in to the game's JavaScript layer through a singleton that is created
 * lazily. Static entry points called from script forward to instance methods, which run Google
 * Play services tasks and report results by evaluating PlatformAuthUtil callbacks on the game
 * thread. init must run first, because it builds the One Tap client, its request and the dialog
 * sign-in client that every flow uses. login starts a sign-in flow with request code 2, and the
 * host activity must pass the result to onActivityResult, which reads the account, records
 * analytics and signals success or failure.
 */
package com.cocos.game.javascript.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class GoogleAuthManager {

    private static String TAG = "GoogleAuthManager";
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    private GoogleSignInClient googleSignInClient;
    /**
     * Decides which flow login starts and how onActivityResult reads the returned intent; a
     * canceled result resets it to false, so later logins use the dialog flow.
     */
    private boolean showOneTapUI = false;

    /**
     * Built on the first getInstance call and reused after that, so the clients set by init belong
     * to this one object.
     */
    private static GoogleAuthManager instance;

    public static void checkLogin() {
        getInstance().checkSilentLogin();
    }

    private void checkSilentLogin() {
        // Silent sign-in reuses an earlier grant without showing any UI. A successful task with a
        // null account and a failed task both end in onLogout, while a found account passes its id
        // to onGetInfoSuccess.
        googleSignInClient
                .silentSignIn()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "checkSilentLogin success.");
                        GoogleSignInAccount signInAccount = task.getResult();
                        if (signInAccount == null) {
                            // The callback is posted to the game thread because script is
                            // evaluated there, not on the thread that completes the task.
                            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onLogout();"));
                        } else {
                            final String personId = signInAccount.getId();
                            Log.d(TAG, "personId: " + personId);
                            // The id is placed between single quotes in the script text, so an id
                            // of 123 evaluates PlatformAuthUtil.onGetInfoSuccess('123');.
                            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onGetInfoSuccess('" + personId + "');"));
                        }
                    } else {
                        Log.d(TAG, "checkSilentLogin fail.");
                        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onLogout();"));
                    }
                });
    }

    /**
     * Unlike checkSilentLogin, reads the cached last signed-in account synchronously and reports
     * onGetInfoFail instead of onLogout when none is cached.
     */
    private void getAccountInfo() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(AppActivity.getAppActivity());
        if (signInAccount != null) {
            final String personId = signInAccount.getId();
            Log.d(TAG, "personId: " + personId);
            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onGetInfoSuccess('" + personId + "');"));
        } else {
            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onGetInfoFail();"));
        }
    }

    public static void getInfo() {
        getInstance().getAccountInfo();
    }

    public static GoogleAuthManager getInstance() {
        if (instance == null) {
            instance = new GoogleAuthManager();
        }
        return instance;
    }

    private boolean isLogin() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(AppActivity.getAppActivity());
        return signInAccount != null;
    }

    public static void login() {
        // When showOneTapUI is false the account-picker dialog runs; otherwise One Tap begins.
        // Both flows return their result under request code 2.
        if (!getInstance().showOneTapUI) {
            getInstance().showLogin();
        } else {
            getInstance().showOneTapLogin();
        }
    }

    public static void logout() {
        getInstance().signOut();
    }

    /**
     * Called only from signOut's completion listener, so revocation starts after the sign-out task
     * finishes. The listener is scoped to the activity, so it is removed if the activity stops
     * first.
     */
    private void revokeAccess() {
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(AppActivity.getAppActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        Log.d(TAG, "revokeAccess onComplete");
                    }
                });
    }

    /**
     * Starts an activity for result after reporting the intent to SafeDK's brand safety detection.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns before any start call; the log line above is still written.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivityForResult(intent, requestCode);
    }

    private void showLogin() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Uses the same request code as One Tap, so onActivityResult tells the two flows apart by
        // showOneTapUI and not by the code.
        safeStartActivityForResult(AppActivity.getAppActivity(), signInIntent, 2);
    }

    private void showOneTapLogin() {
        // beginSignIn resolves to a pending intent that must be launched with
        // startIntentSenderForResult so its outcome reaches onActivityResult; if no matching
        // credential is found, the failure listener tells script that login failed.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(AppActivity.getAppActivity(), new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        launchOneTapUi(result);
                    }

                    /**
                     * 启动One Tap登录
                     */
                    public void launchOneTapUi(BeginSignInResult result) {
                        try {
                            AppActivity.getAppActivity().startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), 2,
                                    null, 0, 0, 0
                            );
                        } catch (IntentSender.SendIntentException e) {
                            // A launch failure is only logged; script gets no callback on this
                            // path.
                            Log.d(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(AppActivity.getAppActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, e.getLocalizedMessage());
                        CocosHelper.runOnGameThread(() -> {
                            notifyLoginFail();
                        });
                    }

                    private void notifyLoginFail() {
                        CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onLoginFail();");
                    }
                });
    }

    /**
     * onComplete runs whether or not sign-out succeeded, so revocation is always attempted
     * afterward.
     */
    private void signOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(AppActivity.getAppActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        Log.d(TAG, "signOut onComplete");
                        revokeAccess();
                    }
                });
    }

    public void init(Context context) {
        // One Tap UI
        oneTapClient = Identity.getSignInClient(context);
        // The One Tap request accepts both saved passwords and Google ID tokens. Filtering by
        // authorized accounts limits it to accounts that have already granted this app access.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .build();

        // Dialog UI
        googleSignInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
    }

    /**
     * Ignores requestCode and resultCode and reads data according to showOneTapUI. A canceled or
     * failed result arrives as an ApiException, which the catch turns into analytics and an
     * onLoginFail callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (!showOneTapUI) {
                // getResult(ApiException.class) rethrows the task's ApiException, so the dialog
                // path shares the catch below with One Tap.
                GoogleSignInAccount signInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                final String personId = signInAccount.getId();
                Log.d(TAG, "personId: " + personId);
            } else {
                SignInCredential signInCredential = oneTapClient.getSignInCredentialFromIntent(data);
                String username = signInCredential.getId();

                Log.d(TAG, "username: " + username);
            }

            // trackLogin
            ThinkingDataManager.getInstance().trackLogin("login_gg_onSuccess");

            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onLoginSuccess();"));
        } catch (ApiException e) {
            // Only CANCELED changes state. Network and other errors are only logged, and every
            // branch then goes on to the same failure reporting.
            switch (e.getStatusCode()) {
                case CommonStatusCodes.CANCELED:
                    Log.d(TAG, "One-tap dialog was closed.");
                    // Don't re-prompt the user.
                    showOneTapUI = false;
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    Log.d(TAG, "One-tap encountered a network error.");
                    break;
                default:
                    Log.d(TAG, "Couldn't get credential from result." + e.getLocalizedMessage());
                    break;
            }

            // trackLogin
            ThinkingDataManager.getInstance().trackLogin("login_gg_onError");
            // The failure event mirrors the success event (login_gg_onError versus
            // login_gg_onSuccess), and the exception itself is also recorded under login_gg.
            ThinkingDataManager.getInstance().trackException("login_gg", e);

            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("PlatformAuthUtil.onLoginFail();"));
        }
    }
}
