/*
 * Builds a pressed look from the view's own background: a second drawable from the same constant
 * state, shifted in brightness and paired with the original in a StateListDrawable.
 */
package com.FenvaTo.flashlight.util;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class StateDrawableFactory {

    /**
     * Returns the view's current background, shown with its brightness shifted by brightness
     * (-255..255 on each colour channel) while pressed.
     */
    public static Drawable createStateDrawable(Context context, View view, int brightness) {
        Drawable normal = view.getBackground();
        // mutate gives the copy its own state, so the colour filter does not reach the normal
        // drawable. The view needs a background that has a constant state.
        Drawable pressed = normal.getConstantState().newDrawable(context.getResources()).mutate();
        // The matrix adds brightness to red, green and blue and leaves alpha alone; with 40, a
        // grey of 100 becomes 140.
        pressed.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0})));
        StateListDrawable states = new StateListDrawable();
        // Pressed is added first because the empty state set added next matches anything, and the
        // first match wins.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        return states;
    }
}
