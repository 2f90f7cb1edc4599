package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the location entry point of Google Play services: API is the token for
 * GoogleApiClient.Builder.addApi, FusedLocationApi the fused location provider stand-in.
 */
public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
