package com.google.android.gms.maps;

/**
 * Stand-in for the maps UI settings: the three map controls the app switches. All start on, as
 * on the real map.
 */
public class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
