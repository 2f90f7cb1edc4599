/*
 * Reads the system screen brightness and overrides brightness for a single activity window.
 */
package com.FenvaTo.flashlight.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtil {

    private static final String TAG = BrightnessUtil.class.getSimpleName();

    public static int getBrightness(Context context) {
        int result = 0;
        ContentResolver cResolver = context.getContentResolver();
        try {
            // Returns 0 when the setting can't be read.
            result = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Maps the 0–255 scale to the window's 0.0–1.0 range, e.g. 128 becomes about 0.502. Only
        // this window changes, not the system setting.
        layoutParams.screenBrightness = value / 255.0f;
        activity.getWindow().setAttributes(layoutParams);
    }
}
