/*
 * Checks that ColorPicker reports a colour for a touch inside its circle, once it has been
 * measured and laid out at 300 x 300 px.
 */
package com.FenvaTo.flashlight;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.FenvaTo.flashlight.widget.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    @Test
    public void aTouchInsideTheCircleAfterTheFirstMeasurePicksAColour() {
        ColorPicker picker = new ColorPicker(Robolectric.setupActivity(Activity.class), null, 0);
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        picker.measure(size, size);
        picker.layout(0, 0, 300, 300);
        final boolean[] picked = {false};
        picker.setOnColorSelectListener(new ColorPicker.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                picked[0] = true;
            }
        });

        // The centre is (150, 150), and (100, 200) lies about 71 px from it, well inside the 150
        // px half-size.
        TestSupport.touch(picker, MotionEvent.ACTION_DOWN, 100, 200);

        assertTrue(picked[0]);
    }
}
