/*
 * Robolectric tests for the colour screen. Tapping points on the colour ring around its centre
 * changes the container's background and the stored COLOR preference, and a new activity reads
 * that preference back. The back icon draws darker while pressed and finishes the activity when
 * its parent is clicked. The helpers find views by type inside the container instead of by id.
 */
package com.FenvaTo.flashlight.activity;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.TestSupport;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.FenvaTo.flashlight.widget.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ColorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int background(ColorActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.container).getBackground()).getColor();
    }

    /**
     * Looks only at the container's direct children and at the first child of any child group. The
     * first match in layout order wins, and the test fails if nothing matches.
     */
    private static <T extends View> T child(ColorActivity activity, Class<T> type) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup && type.isInstance(((ViewGroup) view).getChildAt(0))) {
                return type.cast(((ViewGroup) view).getChildAt(0));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Taps at the given offset from the picker's centre and reads the background right after the
     * up event, with no looper idle. The colour must therefore be applied during touch handling.
     */
    private static int tapRing(ColorActivity activity, float dx, float dy) {
        View picker = child(activity, ColorPickerView.class);
        float x = picker.getWidth() / 2f + dx;
        float y = picker.getHeight() / 2f + dy;
        TestSupport.touch(picker, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(picker, MotionEvent.ACTION_UP, x, y);
        return background(activity);
    }

    @Test
    public void pickedColourLightsTheScreenAndIsRestored() {
        ColorActivity activity = Robolectric.setupActivity(ColorActivity.class);
        assertEquals(0xFFFFFFFF, background(activity));

        int right = tapRing(activity, 225, 0);
        int below = tapRing(activity, 0, 225);

        assertNotEquals(0xFFFFFFFF, right);
        assertNotEquals(right, below);
        // The preference holds the last pick, so the second tap's colour has replaced the first.
        assertEquals(below, PreferenceStore.loadInt(app, "COLOR", 0));
        assertEquals(below, background(Robolectric.setupActivity(ColorActivity.class)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backIconShowsDarkerWhilePressedAndCloses() {
        ColorActivity activity = Robolectric.setupActivity(ColorActivity.class);
        ImageView back = child(activity, ImageView.class);
        int normal = TestSupport.draw(back).getPixel(back.getWidth() / 2, back.getHeight() / 4);

        back.setPressed(true);
        int pressed = TestSupport.draw(back).getPixel(back.getWidth() / 2, back.getHeight() / 4);

        // Only the lowest byte (blue) of the pixel a quarter of the way down the icon is compared;
        // NATIVE graphics mode makes the drawn pixels real.
        assertTrue((pressed & 0xFF) < (normal & 0xFF));
        ((View) back.getParent()).performClick();
        assertTrue(activity.isFinishing());
    }
}
