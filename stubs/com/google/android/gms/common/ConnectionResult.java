package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services connection result. The api client stand-in always
 * connects, so none is ever made.
 */
public class ConnectionResult {
}
