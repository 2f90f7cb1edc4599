package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps LatLng, with the fields under the names the app reads: a the latitude,
 * b the longitude, in degrees.
 */
public class LatLng {

    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}
