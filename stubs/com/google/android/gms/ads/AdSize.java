package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size the app uses. A banner stand-in never shows an
 * ad, so a size is only recorded.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
