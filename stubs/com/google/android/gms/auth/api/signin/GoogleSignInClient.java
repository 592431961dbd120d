package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Google Sign-In client: the sign-in screen's intent, silent sign-in with the
 * kept account, and sign-out, which forgets it.
 */
public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return new Task<>(account, account == null ? new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED) : null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().clear().apply();
        return new Task<>(null, null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}
