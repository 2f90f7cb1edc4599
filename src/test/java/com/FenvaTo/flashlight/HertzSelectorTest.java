/*
 * Lays a HertzSelector out 720 px wide and draws it once. It then drags the thumb right, part way
 * back, and fully left, checking after each drag the step the listener last received.
 */
package com.FenvaTo.flashlight;

import android.app.Activity;
import android.view.ViewGroup;

import com.FenvaTo.flashlight.callbacks.ValueListener;
import com.FenvaTo.flashlight.widget.HertzSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HertzSelectorTest {

    @Test
    public void dragReportsTheNearestStepFromZeroToTen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HertzSelector selector = new HertzSelector(activity);
        // 720 px is 360 dp at xhdpi's density of 2, which is the configured screen width.
        activity.setContentView(selector, new ViewGroup.LayoutParams(720, ViewGroup.LayoutParams.WRAP_CONTENT));
        selector.measure(720, 1280);
        selector.layout(0, 0, 720, selector.getMeasuredHeight());
        TestSupport.draw(selector);
        // -1 means nothing has been reported yet.
        final int[] reported = {-1};
        selector.setHertzListener(new ValueListener() {
            @Override
            public void onValueChanged(int value) {
                reported[0] = value;
            }
        });

        // A drag from the left edge to the right edge lands on the top step, 10.
        TestSupport.drag(selector, 0, 720);
        assertEquals(10, reported[0]);

        // The thumb moves by the drag. Steps are 65.5 px apart at this size: 3.4 steps left of 10
        // is nearest to 7.
        TestSupport.drag(selector, 720, 720 - 3.4f * 65.5f);
        assertEquals(7, reported[0]);

        // Dragging back to the left edge gives step 0.
        TestSupport.drag(selector, 720, 0);
        assertEquals(0, reported[0]);
    }
}
