/*
 * Set options are stored but never read; unlike Play services, where builder() returns a separate
 * Builder and build() makes a new request, here both return the same object.
 */
package com.google.android.gms.auth.api.identity;

/**
 * Stand-in for the One Tap sign-in request: which credentials it offers. Its builders build in
 * place.
 */
public class BeginSignInRequest {
    private PasswordRequestOptions passwordRequestOptions;
    private GoogleIdTokenRequestOptions googleIdTokenRequestOptions;

    public static BeginSignInRequest builder() {
        return new BeginSignInRequest();
    }

    public BeginSignInRequest setPasswordRequestOptions(PasswordRequestOptions options) {
        passwordRequestOptions = options;
        return this;
    }

    public BeginSignInRequest setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
        googleIdTokenRequestOptions = options;
        return this;
    }

    public BeginSignInRequest build() {
        return this;
    }

    public static class PasswordRequestOptions {
        private boolean supported;

        public static PasswordRequestOptions builder() {
            return new PasswordRequestOptions();
        }

        public PasswordRequestOptions setSupported(boolean supported) {
            this.supported = supported;
            return this;
        }

        public PasswordRequestOptions build() {
            return this;
        }
    }

    public static class GoogleIdTokenRequestOptions {
        private boolean supported;
        private String serverClientId;
        private boolean filterByAuthorizedAccounts;

        public static GoogleIdTokenRequestOptions builder() {
            return new GoogleIdTokenRequestOptions();
        }

        public GoogleIdTokenRequestOptions setSupported(boolean supported) {
            this.supported = supported;
            return this;
        }

        public GoogleIdTokenRequestOptions setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleIdTokenRequestOptions setFilterByAuthorizedAccounts(boolean filter) {
            this.filterByAuthorizedAccounts = filter;
            return this;
        }

        public GoogleIdTokenRequestOptions build() {
            return this;
        }
    }
}
