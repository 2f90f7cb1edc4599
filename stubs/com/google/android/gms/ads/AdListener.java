package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: no ad service can be reached here. Since no ad
 * ever loads, only onAdFailedToLoad is called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
