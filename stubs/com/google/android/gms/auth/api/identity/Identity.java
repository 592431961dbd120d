package com.google.android.gms.auth.api.identity;

import android.content.Context;

/**
 * Stand-in for the One Tap sign-in entry point.
 */
public class Identity {
    public static SignInClient getSignInClient(Context context) {
        return new SignInClient();
    }
}
