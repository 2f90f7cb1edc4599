/*
 * Robolectric tests for the torch Morse screen, run in real time so that the flashes of its
 * background worker can be timed. Before each test the shared camera is reset, a camera flash is
 * reported and the camera permission is granted. open then starts the activity with the
 * INTENT_KEY_INIT_FLASH_STATUS extra. The torch is watched through the camera's flash mode, and
 * the Morse output through its text and yellow spans. Each test ends with back pressed.
 */
package com.FenvaTo.flashlight.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MorseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MorseActivity> controller;
    private MorseActivity activity;
    private EditText input;
    private TextView output;
    private Button pause;
    private Button transmit;

    @Before
    public void setUp() {
        TestSupport.resetCamera();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // activity is assigned only in open, so every test must call open before this runs.
        activity.onBackPressed();
    }

    private void open(boolean torchOn) {
        Intent intent = new Intent(app, MorseActivity.class).putExtra("INTENT_KEY_INIT_FLASH_STATUS", torchOn);
        controller = Robolectric.buildActivity(MorseActivity.class, intent).setup();
        activity = controller.get();
        input = (EditText) activity.findViewById(R.id.input);
        output = (TextView) activity.findViewById(R.id.morse_input);
        pause = (Button) activity.findViewById(R.id.pause);
        transmit = (Button) activity.findViewById(R.id.transmit);
    }

    /** How far the yellow highlight reaches into the text. */
    private static int yellowEnd(TextView view) {
        int end = 0;
        if (view.getText() instanceof Spanned) {
            Spanned text = (Spanned) view.getText();
            // Keeps the furthest end among all yellow spans, so several highlighted pieces count
            // as one reach. Text without spans gives 0.
            for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.YELLOW) {
                    end = Math.max(end, text.getSpanEnd(span));
                }
            }
        }
        return end;
    }

    /** The next n torch flashes, each as its {start, end} in ms. */
    private static List<long[]> flashes(int n) {
        return TestSupport.flashes(n, new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return Camera.Parameters.FLASH_MODE_TORCH.equals(TestSupport.flashMode());
            }
        });
    }

    /**
     * The output must match exactly and must be highlighted at least to highlightedTo. In "...
     * ---    ...", a value of 8 reaches past the first S and its four spaces into the first dash.
     */
    private void awaitOutput(final String text, final int highlightedTo) {
        TestSupport.await(5000, "Morse output " + text, new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return output.getText().toString().equals(text) && yellowEnd(output) >= highlightedTo;
            }
        });
    }

    @Test
    public void transmitSendsTheTextByTorchWithTheSentPartHighlighted() {
        open(false);
        input.setText("sos");

        transmit.performClick();
        assertFalse(input.isEnabled());
        // The pause button reads Off as soon as transmitting starts, before any flash.
        assertEquals("Off", pause.getText().toString());
        // The first S: three 100 ms flashes with 100 ms of dark between every two.
        List<long[]> s = flashes(3);
        TestSupport.assertDots(s);
        awaitOutput("...    ---    ...", 8);

        // The layout shows SOS for the typed sos, so the input is displayed in upper case.
        assertEquals("SOS", input.getLayout().getText().toString());
        assertTrue(yellowEnd(input) >= 1);
    }

    @Test
    public void stopClearsAndUnlocksAndTheNextRunSendsTheEditedText() {
        open(false);
        input.setText("sos");
        transmit.performClick();
        awaitOutput("...    ---    ...", 1);

        transmit.performClick();
        assertEquals("", output.getText().toString());
        assertTrue(input.isEnabled());
        assertEquals("Transmit", transmit.getText().toString());
        // Waiting 400 ms and then idling gives a worker that has not stopped time to post more
        // output; the output must still be empty.
        TestSupport.sleep(400);
        shadowOf(getMainLooper()).idle();
        assertEquals("", output.getText().toString());

        input.setText("et");
        transmit.performClick();
        // The output for et is the dot for E, four spaces and the dash for T, and the highlight
        // reaches all 6 characters.
        awaitOutput(".    -", 6);
    }

    @Test
    public void pauseLightsTheTorchSteadilyWhenNotTransmitting() {
        open(true);
        TestSupport.awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        assertEquals("Off", pause.getText().toString());

        pause.performClick();
        // With no transmission running, each pause click switches the torch at once, so the mode
        // is checked without waiting.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, TestSupport.flashMode());
        pause.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TestSupport.flashMode());
    }

    @Test
    public void emptyTextSendsNothingLeavesTheNextRunWholeAndBackEndsTheWorker() {
        open(false);

        // With empty input, transmit shows nothing within 300 ms, and the second click returns the
        // screen to idle so that et starts a new run.
        transmit.performClick();
        TestSupport.sleep(300);
        assertEquals("", output.getText().toString());

        transmit.performClick();
        input.setText("et");
        transmit.performClick();
        List<long[]> run = flashes(2);
        // E gives one flash under 170 ms and T one over 200 ms, so the run starts at the first
        // character.
        assertTrue("E once, then T", run.get(0)[1] - run.get(0)[0] < 170 && run.get(1)[1] - run.get(1)[0] > 200);

        transmit.performClick();
        input.setText("");
        transmit.performClick();
        // Even with an empty-text run active, pressing back must cancel morseTask within two
        // seconds.
        activity.onBackPressed();
        TestSupport.await(2000, "the worker to end", new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.morseTask.isCancelled();
            }
        });
    }
}
