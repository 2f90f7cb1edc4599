/*
 * Wraps the context's DisplayMetrics. getInstance builds a new wrapper on each call, and the
 * getters read width and height from that metrics object when asked.
 */
package com.FenvaTo.flashlight.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and its font scale, read from the display metrics.
 */
public class ScreenMetrics {

    /**
     * This is read once, at construction, unlike width and height.
     */
    public final float scaledDensity;
    private final DisplayMetrics metrics;

    private ScreenMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        scaledDensity = metrics.scaledDensity;
    }

    public static ScreenMetrics getInstance(Context context) {
        return new ScreenMetrics(context);
    }

    public int getWidthPixels() {
        return metrics.widthPixels;
    }

    public int getHeightPixels() {
        return metrics.heightPixels;
    }
}
