/*
 * Replaces SystemClock.sleep under Robolectric with real Thread.sleep calls timed against the wall
 * clock, while the other clock behaviour comes from the paused-looper parent shadow.
 */
package com.FenvaTo.flashlight;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock, except that SystemClock.sleep takes real time as on a device (Robolectric's
 * own only moves its clock on), so the app's blink and Morse workers keep their timing. Like the
 * platform's, it sleeps the whole time through interrupts and then restores the interrupt.
 * Registered for all tests and the start in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        long end = System.currentTimeMillis() + ms;
        boolean interrupted = false;
        // After each wake the time left is worked out again from the wall-clock deadline. An
        // interrupt 30 ms into a 100 ms sleep leads to a second sleep of about 70 ms, and a ms of
        // zero or less skips the loop.
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
