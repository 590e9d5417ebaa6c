package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps (not served here): a marker icon, kept as its drawable resource. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
