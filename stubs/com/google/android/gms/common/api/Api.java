package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API token, handed to GoogleApiClient.Builder.addApi.
 */
public class Api {
}
