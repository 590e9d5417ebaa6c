package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Play services (not served here): the outcome of a sign-in, with its account on success. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Success here means only a non-null account, whereas Play services reads it from the result's
     * status.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
