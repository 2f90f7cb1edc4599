package com.google.android.gms.maps;

/**
 * Stand-in for the maps ready callback.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
