/*
 * Blinks a view group's background between a colour and black on a worker thread. It paces the
 * blink with sleeps and sends each change through publishProgress, so that onProgressUpdate paints
 * it on the UI thread. The shared AppState steers the loop: muted ends the task, paused parks it,
 * and a zero on or off duration shows the colour steadily. Whoever changes those flags or the
 * durations must notify on the state object to wake a parked loop.
 */
package com.FenvaTo.flashlight.util;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.FenvaTo.flashlight.state.AppState;

public class ColorBlinkTask extends AsyncTask<Integer, Integer, Long> {

    private ViewGroup container;
    private int color;

    private long onDuration;
    private long offDuration;

    private AppState state;

    public ColorBlinkTask(ViewGroup container, int color, long onDuration, long offDuration, AppState state) {
        this.container = container;
        this.color = color;
        this.onDuration = onDuration;
        this.offDuration = offDuration;
        this.state = state;
    }

    @Override
    protected Long doInBackground(Integer... params) {
        // cancel(true) in the muted branch makes this condition false, which is how the loop ends.
        while (!this.isCancelled()) {
            if (state.muted) {
                cancel(true);
            } else if (state.paused) {
                try {
                    synchronized (state) {
                        state.wait();//Wait indefinitely until the state is notified
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (this.onDuration == 0 || this.offDuration == 0) {
                // Steady colour: paint it once, then sleep until notified, after which every check
                // runs again.
                publishProgress(0);
                try {
                    synchronized (state) {
                        state.wait();//Wait indefinitely until the state is notified
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // One cycle: the colour for onDuration ms, then black for offDuration ms. A new
                // duration or colour applies from the next cycle.
                publishProgress(0);
                SystemClock.sleep(onDuration);
                publishProgress(1);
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

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // 0 paints the current colour, 1 paints black, and other values are ignored.
        switch (values[0]) {
            case 0:
                container.setBackgroundColor(color);
                break;
            case 1:
                container.setBackgroundColor(Color.BLACK);
                break;
            default:
                break;
        }
        super.onProgressUpdate(values);
    }
}
