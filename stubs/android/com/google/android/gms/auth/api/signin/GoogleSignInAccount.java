/*
 * Holds four account fields set once by a public constructor, which the Play services class does
 * not offer.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google Play services (not served here): the account a sign-in hands back. */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
