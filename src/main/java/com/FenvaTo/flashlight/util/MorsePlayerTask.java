/*
 * Plays a list of Morse pattern strings as 800 Hz tones on an AsyncTask worker thread and reports
 * each tone's start and end on the UI thread. doInBackground hands off to sendMorse, which replays
 * the list pass after pass until the task is cancelled. Between passes and symbols it reads the
 * shared AppState: muted ends the task, paused blocks on that object's monitor until another
 * thread notifies it. For each dot or dash it builds PCM with generateTone, plays it with
 * playTone, publishes 1, sleeps the tone length, releases the track and publishes 0.
 * onProgressUpdate routes these values through dispatchProgress to the listener.
 */
package com.FenvaTo.flashlight.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.FenvaTo.flashlight.callbacks.SignalListener;
import com.FenvaTo.flashlight.state.AppState;

import java.util.List;

public class MorsePlayerTask extends AsyncTask<Integer, Integer, Long> {

    private static final String TAG = MorsePlayerTask.class.getSimpleName();
    /**
     * Write offset into pcmBuffer: 0 means the tone is written from its first byte.
     */
    private final int bufferOffset = 0;
    private final int bufferCount = 0;
    /**
     * Used for both the sample count and the AudioTrack rate; if they differ, the tone's pitch and
     * length change.
     */
    private final int sampleRate = 8000;
    /**
     * At 8000 Hz this gives 8000 / 800 = 10 samples per sine cycle.
     */
    private final double toneHz = 800;
    /**
     * Set from outside; read after a paused wait and after each pattern, where it ends the current
     * pass and is cleared.
     */
    private boolean stopRequested = false;
    private AudioTrack audioTrack;
    /**
     * Shared with other threads: its muted and paused flags steer the loop, and its monitor is
     * used for wait and notify.
     */
    private AppState playbackState;
    private List<String> patterns;
    private SignalListener listener;
    private Activity activity;
    /**
     * Set when a mute is seen inside a pattern so the pattern loop breaks as well; cleared when
     * acted on.
     */
    private boolean aborted;
    /**
     * Rebuilt by every generateTone call: 16-bit mono samples, two bytes each.
     */
    private byte[] pcmBuffer;
    private int brightness;

    /**
     * The listener stays null until setProgressListener is called, so progress published before
     * then is dropped.
     */
    public MorsePlayerTask(final Activity activity, List<String> patterns, AppState playbackState) {

        this.activity = activity;
        this.patterns = patterns;
        this.playbackState = playbackState;

    }

    /**
     * 100 ms gives 100 * 8000 / 1000 = 800 samples (1600 bytes); 300 ms gives 2400 samples (4800
     * bytes).
     */
    private void generateTone(long ms) {

        final int numSamples = (int) ms * sampleRate / 1000;
        final double[] sample = new double[numSamples];
        pcmBuffer = new byte[numSamples * 2];

        for (int i = 0; i < sample.length; ++i) {

            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / toneHz));
        }
        int idx = 0;
        for (final double dVal : sample) {

            // Scales the -1..1 sine to the signed 16-bit range, so 1.0 becomes 32767.
            final short val = (short) (dVal * 32767);

            // Low byte first, then high byte: little-endian order.
            pcmBuffer[idx++] = (byte) (val & 0x00ff);
            pcmBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    /**
     * Called after the sleep that matches the tone length, so the tone plays in full before its
     * track is freed.
     */
    private void releaseTrack() {

        audioTrack.release();
    }

    /**
     * MODE_STATIC with a buffer as large as pcmBuffer loads the whole tone before play(). Any
     * exception here is swallowed: that symbol is silent, but the loop goes on.
     */
    private void playTone() {

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcmBuffer.length, AudioTrack.MODE_STATIC);
            audioTrack.write(pcmBuffer, bufferOffset, pcmBuffer.length);
            audioTrack.play();
        } catch (Exception ignored) {
        }
    }


    public int getBrightness() {

        return brightness;
    }

    /**
     * Always returns null. A dot is 100 ms on, a dash 300 ms on, '/' is 700 ms of silence. Each
     * symbol after the first in a pattern is preceded by a 100 ms gap, and each finished pattern
     * by 300 ms more.
     */
    protected Long sendMorse(Integer... params) {

        // Each iteration is one full pass over patterns, so the text repeats until the task is
        // muted or cancelled.
        while (!isCancelled()) {

            synchronized (playbackState) {
                // Empty text never reaches the state checks below: wait for patterns or a mute
                // here instead of spinning.
                if (patterns.isEmpty() && !playbackState.muted) {
                    try {
                        playbackState.wait();
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    // No pass was running, so a stop asked meanwhile has nothing to end.
                    stopRequested = false;
                }
            }
            // A mute drops the listener so no further on/off callbacks reach it, then cancels the
            // task.
            if (playbackState.muted) {
                listener = null;
                cancel(true);
                break;
            }

            // patterns is read again for each index, so a list swapped in by setPatterns takes
            // effect mid-pass.
            for (int patternIdx = 0; patternIdx < patterns.size(); patternIdx++) {

                String pattern = patterns.get(patternIdx);
                for (int i = 0; i < pattern.length(); i++) {

                    // Checked before every symbol, so a mute takes effect within one symbol.
                    if (playbackState.muted) {

                        aborted = true;
                        listener = null;
                        cancel(true);
                        break;
                    }

                    // While paused is set, the thread blocks on playbackState until another
                    // thread notifies it. wait() needs the monitor of the same object.
                    if (playbackState.paused) {

                        synchronized (playbackState) {

                            try {

                                // wait() releases the monitor while blocked. paused is not checked
                                // again after waking, so any notify resumes play.
                                playbackState.wait();

                            } catch (InterruptedException interruptedException) {

                                interruptedException.printStackTrace();
                                // Kept for the cancelled task, so its later waits don't block.
                                Thread.currentThread().interrupt();
                            }

                            // These breaks leave the symbol loop. The aborted or stopRequested
                            // checks after it then end the pass.
                            if (playbackState.muted) {

                                aborted = true;
                                listener = null;
                                cancel(true);
                                break;
                            }
                            if (stopRequested)
                                break;
                        }
                    }

                    if (!isCancelled()) {

                        // 100 ms gap before each symbol except the first of a pattern.
                        if (i != 0)// single space between signals
                            SystemClock.sleep(100);

                        // The listener sees on for exactly the tone length: 1 is published right
                        // after play starts and 0 after the sleep.
                        if (pattern.charAt(i) == '.' && !isCancelled()) {
                            generateTone(100);
                            playTone();
                            publishProgress(1);
                            SystemClock.sleep(100);
                            releaseTrack();
                            publishProgress(0);
                        } else if (pattern.charAt(i) == '-' && !isCancelled()) {

                            // A dash is three times a dot: 300 ms.
                            generateTone(300);
                            playTone();
                            publishProgress(1);
                            SystemClock.sleep(300);
                            releaseTrack();
                            publishProgress(0);

                        } else if (pattern.charAt(i) == '/' && !isCancelled()) {
                            // 700 ms plus the 100 ms gap before it. Any character other than '.',
                            // '-' or '/' adds only that gap.
                            SystemClock.sleep(700);
                        }
                    }
                }

                if (aborted) {
                    aborted = false;
                    break;
                }
                // Ends this pass. The outer loop then starts again from the first pattern unless
                // the task is cancelled.
                if (stopRequested) {

                    stopRequested = false;
                    break;
                }
                // sleep to seperate each pattern that is being played back
                SystemClock.sleep(300);
            }
        }

        return null;
    }

    public void setProgressListener(SignalListener listener) {
        this.listener = listener;
    }

    /**
     * The worker picks up the new list at its next index check. An empty list parks the next pass
     * in the wait until the AppState object is notified.
     */
    public void setPatterns(List<String> patterns) {

        this.patterns = patterns;
    }

    /**
     * Acted on after the current pattern, or right after waking from a pause.
     */
    public void setStopRequested(boolean stopRequested) {

        this.stopRequested = stopRequested;
    }


    /**
     * Runs on the UI thread. 1 means signal on and 0 means off; any other value is ignored.
     */
    protected void dispatchProgress(Integer... params) {
        // Read once: a mute on the worker drops the field at any time.
        SignalListener listener = this.listener;
        if (listener != null) {
            switch (params[0]) {

                case 0: {
                    listener.onSignalOff();
                    break;
                }
                case 1: {
                    listener.onSignalOn();
                    break;
                }
            }
        }

        super.onProgressUpdate(params);
    }

    /**
     * sendMorse receives params but does not read them.
     */
    @Override
    protected Long doInBackground(Integer... params) {
        return sendMorse(params);
    }

    /**
     * Runs on the UI thread before the worker starts, and captures the activity's brightness for
     * getBrightness.
     */
    @Override
    protected void onPreExecute() {
        brightness = BrightnessUtil.getBrightness(activity);

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dispatchProgress(values);

    }

}
