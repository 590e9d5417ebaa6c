package com.google.android.gms.maps;

/** Stand-in for Google Play services maps (not served here). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
