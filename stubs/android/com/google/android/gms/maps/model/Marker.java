package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps (not served here): a marker placed on the map. */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** The icon's drawable resource, or 0 for the default icon. */
    public int getIconResource() {
        return options.getIcon() == null ? 0 : options.getIcon().getResourceId();
    }
}
