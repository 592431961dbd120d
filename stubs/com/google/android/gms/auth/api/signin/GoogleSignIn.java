package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In (the Google account service can't be reached from here). The
 * sign-in screen is the intent of {@link GoogleSignInClient#getSignInIntent()}: the host answers
 * it through the activity's onActivityResult with an intent whose extra "accountId" is the chosen
 * account, or without it when the user cancels (status 16). The signed-in account is kept in the
 * app's SharedPreferences "google_sign_in" until sign-out.
 */
public class GoogleSignIn {
    static final String EXTRA_ACCOUNT_ID = "accountId";
    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String id = store(context).getString(EXTRA_ACCOUNT_ID, null);
        return id == null ? null : new GoogleSignInAccount(id);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new Task<>(null, new ApiException(CommonStatusCodes.CANCELED));
        }
        store(appContext).edit().putString(EXTRA_ACCOUNT_ID, id).apply();
        return new Task<>(new GoogleSignInAccount(id), null);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
