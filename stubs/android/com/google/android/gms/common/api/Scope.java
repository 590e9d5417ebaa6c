package com.google.android.gms.common.api;

/** Stand-in for Google Play services (not served here): an OAuth scope that a sign-in asks for. */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
