package com.google.android.gms.location;

import android.location.LocationManager;

/**
 * Stand-in for the fused location request of Google Play services: the update interval in ms,
 * the fastest interval and the priority (high accuracy from GPS, otherwise the network).
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0, where the real request defaults to one hour.
     */
    long interval;
    String provider = LocationManager.NETWORK_PROVIDER;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        // android.location.LocationManager takes no fastest interval: its updates come at the
        // interval asked.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        provider = priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return this;
    }
}
