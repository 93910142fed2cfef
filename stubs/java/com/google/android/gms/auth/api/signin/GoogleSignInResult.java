package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google's sign-in result: the picked account, null unless it succeeded, and its
 * status.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public GoogleSignInAccount getSignInAccount() { return account; }
    public Status getStatus() { return status; }
    public boolean isSuccess() { return status.isSuccess(); }
}
