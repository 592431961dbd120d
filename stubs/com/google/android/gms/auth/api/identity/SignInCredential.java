package com.google.android.gms.auth.api.identity;

/**
 * Stand-in for a One Tap credential: the account id.
 */
public class SignInCredential {
    private final String id;

    SignInCredential(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
