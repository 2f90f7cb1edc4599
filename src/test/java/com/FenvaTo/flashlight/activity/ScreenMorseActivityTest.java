/*
 * Robolectric tests for the screen Morse mode, where an overlay view blinks white and black in
 * place of the torch. The system brightness is stored before the activity is built, so the tests
 * can tell the window's full brightness of 1 during blinking from the restored setting afterwards.
 * Blinking is watched through the overlay's visibility and its background colour.
 */
package com.FenvaTo.flashlight.activity;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenMorseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScreenMorseActivity> controller;
    private ScreenMorseActivity activity;
    private EditText input;
    private View overlay;

    @Before
    public void setUp() {
        // This is stored before setup because the restored window brightness checked later is this
        // setting scaled to 0–1: 100 gives 100/255, about 0.392.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        controller = Robolectric.buildActivity(ScreenMorseActivity.class).setup();
        activity = controller.get();
        input = (EditText) activity.findViewById(R.id.input);
        overlay = activity.findViewById(R.id.screen_light_label);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private void transmitAndSeeTheOverlayBlink() {
        input.setText("sos");
        activity.findViewById(R.id.transmit).performClick();
        final Set<Integer> seen = new HashSet<Integer>();
        // Polls until the overlay has been seen visible in both white and black, which means at
        // least one lit and one dark phase have passed. Colours are collected only while the
        // overlay is visible.
        TestSupport.await(5000, "overlay blinking", new TestSupport.Condition() {
            @Override
            public boolean holds() {
                if (overlay.getVisibility() == View.VISIBLE) {
                    seen.add(((ColorDrawable) overlay.getBackground()).getColor());
                }
                return seen.contains(Color.WHITE) && seen.contains(Color.BLACK);
            }
        });
    }

    @Test
    public void transmitBlinksTheOverlayAtFullBrightness() {
        input.setText("sos");
        activity.findViewById(R.id.transmit).performClick();
        // The first S: three 100 ms white flashes with 100 ms of black between every two.
        List<long[]> s = TestSupport.flashes(3, new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return overlay.getVisibility() == View.VISIBLE
                        && ((ColorDrawable) overlay.getBackground()).getColor() == Color.WHITE;
            }
        });
        TestSupport.assertDots(s);

        assertFalse(input.isEnabled());
        // Window brightness is 1, the maximum, while transmitting.
        assertEquals(1f, brightness(), 0.001f);
    }

    @Test
    public void tapOnTheOverlayStopsAndRestoresBrightnessAndControls() {
        transmitAndSeeTheOverlayBlink();

        overlay.performClick();

        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(100 / 255f, brightness(), 0.001f);
        assertTrue(input.isEnabled());
        assertEquals("On", ((Button) activity.findViewById(R.id.pause)).getText().toString());
        assertEquals("Transmit", ((Button) activity.findViewById(R.id.transmit)).getText().toString());
        // Waiting 500 ms and then idling gives a worker that is still running time to show the
        // overlay again; it must stay gone.
        TestSupport.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void pauseShowsASteadyWhiteOverlayThatPauseOrATapHides() {
        activity.findViewById(R.id.pause).performClick();
        // With nothing transmitting, pause shows the steady white overlay at full brightness at
        // once.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(1f, brightness(), 0.001f);

        activity.findViewById(R.id.pause).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        activity.findViewById(R.id.pause).performClick();
        // A tap on the overlay hides it just as the pause button does.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // The next run's first dot shows white (a second pass would start 400 ms later).
        input.setText("e");
        activity.findViewById(R.id.transmit).performClick();
        // The 300 ms limit is shorter than the 400 ms until a second pass, so this run's first dot
        // must itself show white.
        TestSupport.await(300, "the first dot in white", new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return overlay.getVisibility() == View.VISIBLE
                        && ((ColorDrawable) overlay.getBackground()).getColor() == Color.WHITE;
            }
        });
    }
}
