package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for the Google Sign-In options: what the sign-in asks for (the stand-in's account
 * has only an id, so the options change nothing).
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
