/*
 * Helpers the activity tests use to drive the app's camera, worker threads and views under
 * Robolectric. All waiting goes through await, which repeats a check, a main-looper idle and a
 * short real sleep until a deadline passes. flashes and awaitFlashMode build on await by sampling
 * a condition on each pass. The flash mode is read through a new Camera.open on every call, which
 * relies on the shared parameters that resetCamera creates, so tests call resetCamera before they
 * read it.
 */
package com.FenvaTo.flashlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.FenvaTo.flashlight.util.FlashController;

import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: the camera's flash mode, waiting on the app's worker threads, and
 * touches.
 */
@SuppressWarnings("deprecation")
public final class TestSupport {

    /**
     * A check that await calls many times on the test thread; it should change nothing apart from
     * what a caller records on purpose, as flashes does.
     */
    public interface Condition {
        boolean holds();
    }

    /** Frees the torch and forgets the camera parameters that earlier tests left. */
    public static void resetCamera() {
        FlashController.getInstance().release();
        ShadowCamera.clearCameraInfo();
        // The first open after the clear makes the parameters that later cameras share; taken
        // here, the app's worker and the test's reads can't each make their own.
        Camera.open();
    }

    /** The flash mode of the back camera; Robolectric's cameras share their parameters. */
    public static String flashMode() {
        return Camera.open().getParameters().getFlashMode();
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    public static void await(long timeoutMs, String what, Condition condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs main-thread work that the app's workers posted, such as view updates,
            // and the 5 ms real sleep lets those workers move on between checks.
            shadowOf(getMainLooper()).idle();
            sleep(5);
        }
    }

    /** The next n flashes of a light that is on while lit holds, each as its {start, end} in ms. */
    public static List<long[]> flashes(final int n, final Condition lit) {
        final List<long[]> flashes = new ArrayList<long[]>();
        await(5000, n + " flashes", new Condition() {
            @Override
            public boolean holds() {
                boolean on = lit.holds();
                long[] last = flashes.isEmpty() ? null : flashes.get(flashes.size() - 1);
                // A new entry opens when the light is on and no entry is open, with an end slot of
                // 0 marking it as open. Because sampling happens every few ms, each start and end
                // is late by up to one poll.
                if (on && (last == null || last[1] != 0)) {
                    flashes.add(new long[]{System.currentTimeMillis(), 0});
                } else if (!on && last != null && last[1] == 0) {
                    last[1] = System.currentTimeMillis();
                }
                // Finishes only when the nth flash has also ended. With n = 3, the third flash
                // lighting up is not enough until it goes dark, and since await then stops
                // polling, no extra entries are added.
                return flashes.size() == n && flashes.get(n - 1)[1] != 0;
            }
        });
        return flashes;
    }

    /** Each flash a dot (under 170 ms), with at least 60 ms of dark before each but the first. */
    public static void assertDots(List<long[]> flashes) {
        for (int i = 0; i < flashes.size(); i++) {
            assertTrue("flash " + i + " too long", flashes.get(i)[1] - flashes.get(i)[0] < 170);
            // Each gap runs from the previous flash's end to this flash's start; flashes {0,100}
            // and {200,300} give a gap of 100 ms, which passes.
            assertTrue("no dark before flash " + i, i == 0 || flashes.get(i)[0] - flashes.get(i - 1)[1] >= 60);
        }
    }

    public static void awaitFlashMode(final String mode) {
        await(2000, "flash mode " + mode, new Condition() {
            @Override
            public boolean holds() {
                return mode.equals(flashMode());
            }
        });
    }

    /**
     * Turns an interrupt into a test failure, so callers need no throws clause.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the view once, as the screen would; some views take their sizes from drawing. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time both come from uptimeMillis, and the event is recycled after
        // dispatch because MotionEvent.obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags on the view from one x to another and lets go. */
    public static void drag(View view, float fromX, float toX) {
        // All three events stay on one row 10 px above the bottom edge, so the drag is purely
        // horizontal.
        float y = view.getHeight() - 10;
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }
}
