package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: no ad service can be reached here. The app
 * overrides a(), b() and c() for events of a shown ad; since no ad ever loads, only
 * onAdFailedToLoad is called.
 */
public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
