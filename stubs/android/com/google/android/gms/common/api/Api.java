package com.google.android.gms.common.api;

/** Stand-in for Google Play services (not served here): one API of the services, with its options type. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
