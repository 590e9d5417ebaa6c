package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play services (not served here): the sign-in's intent and the reading of its result. */
public interface GoogleSignInApi {
    /**
     * Play services' interface also has silentSignIn, signOut and revokeAccess; this stub declares
     * only these two methods.
     */
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
