package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner: a plain, empty view. loadAd reaches no ad server,
 * so no ad is ever shown in it, and it takes no room.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Never throws, unlike the real view when size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
    }

    /** Frees the banner. This stand-in loads no ad, so it holds nothing to free. */
    public void destroy() {
    }
}
