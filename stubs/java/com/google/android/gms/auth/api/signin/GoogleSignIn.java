package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for Google's sign-in service: it keeps the account last signed in on this device.
 */
public final class GoogleSignIn {

    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }
}
