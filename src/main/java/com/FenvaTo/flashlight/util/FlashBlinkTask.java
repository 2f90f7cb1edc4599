/*
 * Blinks the camera flash through the FlashController singleton on a worker thread, with the same
 * loop shape as the colour blink. AppState's muted flag ends the task and frees the flash, paused
 * turns the flash off and parks the loop, and a zero on or off duration keeps it lit. Every flash
 * call is gated on the HAS_PERMISSION_CAMERA preference, read afresh each time; without it the
 * loop keeps its timing but touches no hardware. A change to the state flags needs a notify on the
 * state object to wake a parked loop.
 */
package com.FenvaTo.flashlight.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.FenvaTo.flashlight.state.AppState;

public class FlashBlinkTask extends AsyncTask<Integer, Void, Long> {

    private Context context;

    private long onDuration;
    private long offDuration;
    private AppState state;

    public FlashBlinkTask(Context context, long onDuration, long offDuration, AppState state) {
        this.context = context;
        this.onDuration = onDuration;
        this.offDuration = offDuration;
        this.state = state;
    }

    @Override
    protected Long doInBackground(Integer... params) {
        while (!this.isCancelled()) {
            if (state.muted) {
                // Cancelling first makes this the loop's last pass; the flash is then switched off
                // and released.
                cancel(true);
                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                    FlashController.getInstance().off();
                    FlashController.getInstance().release();
                }
            } else if (state.paused) {
                // The flash is switched off before parking, so it never stays lit during a pause.
                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                    FlashController.getInstance().off();
                }
                try {
                    synchronized (state) {
                        state.wait();//Wait indefinitely until the state is notified
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (this.onDuration == 0 || this.offDuration == 0) {
                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                    // Steady light: switch on once, then wait until notified and re-check
                    // everything.
                    FlashController.getInstance().on();
                }
                try {
                    synchronized (state) {
                        state.wait();//Wait indefinitely until the state is notified
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                    FlashController.getInstance().on();
                }
                // One cycle lasts onDuration plus offDuration ms; 500 and 500 give one flash per
                // second.
                SystemClock.sleep(onDuration);
                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                    FlashController.getInstance().off();
                }
                SystemClock.sleep(offDuration);
            }
        }
        return null;
    }

    public void setOnDuration(long onDuration) {
        this.onDuration = onDuration;
    }

    public void setOffDuration(long offDuration) {
        this.offDuration = offDuration;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        // Runs only after the background loop has ended, then drops the context reference.
        super.onCancelled();
        context = null;
    }
}
