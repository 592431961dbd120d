package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/**
 * Stand-in for the One Tap start result. The stand-in's beginSignIn always fails, so none is made.
 */
public class BeginSignInResult {
    private PendingIntent pendingIntent;

    private BeginSignInResult() {
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
