/*
 * Renders a drawable at a chosen pixel size into a new ARGB_8888 bitmap. The drawable keeps those
 * bounds afterwards, which affects any later draw of it.
 */
package com.FenvaTo.flashlight.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

    /**
     * Draws the drawable into a new bitmap of width x height pixels.
     */
    public static Bitmap createScaledBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
