package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the One Tap sign-in client. The stand-in offers no One Tap screen: beginSignIn
 * fails as cancelled; a result intent is read as in Google Sign-In (extra "accountId").
 */
public class SignInClient {
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        return new Task<>(null, new ApiException(CommonStatusCodes.CANCELED));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String id = data == null ? null : data.getStringExtra("accountId");
        if (id == null) {
            throw new ApiException(CommonStatusCodes.CANCELED);
        }
        return new SignInCredential(id);
    }
}
