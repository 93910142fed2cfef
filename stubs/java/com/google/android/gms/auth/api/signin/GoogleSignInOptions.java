package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google's sign-in options: the picker that would read them is not rebuilt.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestId() { return this; }
        public Builder requestProfile() { return this; }
        public Builder requestServerAuthCode(String serverClientId) { return this; }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
