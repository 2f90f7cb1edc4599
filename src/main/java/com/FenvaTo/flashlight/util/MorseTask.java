/*
 * Plays a list of Morse-coded words, written with '.', '-' and '/', as beeps and camera-flash
 * pulses on a worker thread, and repeats the list until AppState's muted flag is set. Each pass
 * over a non-empty list begins with the listener's onFinished. On devices with a flash, every
 * symbol is then reported as a word and symbol index that onProgressUpdate hands to the listener
 * on the UI thread. Paused parks the loop on the state monitor. setSkipped ends the current pass
 * so playback restarts from the first word, and setMorseWords swaps the list being played. Every
 * tone builds, plays and releases its own AudioTrack from freshly generated PCM data.
 */
package com.FenvaTo.flashlight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.FenvaTo.flashlight.callbacks.MorseProgressListener;
import com.FenvaTo.flashlight.state.AppState;

import java.util.List;

public class MorseTask extends AsyncTask<Integer, Integer, Long> {

    private static final String TAG = MorseTask.class.getSimpleName();
    // audio
    private final int zeroOffset = 0;
    private final int zeroLevel = 0;
    /**
     * Samples per second of the generated PCM; with the 800 Hz tone, one sine period is 10
     * samples.
     */
    private final int sampleRate = 8000;
    private final double toneFrequency = 800;
    private AudioTrack audioTrack;
    /**
     * 16-bit PCM bytes for the current tone, rebuilt for every symbol.
     */
    private byte generatedSnd[];
    private AppState state;
    /**
     * Set once from the device's camera-flash feature; when false, no progress is published.
     */
    private boolean hasFlash = true;
    private Context context;
    private List<String> morseWords;
    private MorseProgressListener callback;
    /**
     * Set by setSkipped from another thread; it ends the current pass and is cleared when
     * consumed.
     */
    private boolean skipped = false;
    /**
     * Marks a mute seen inside the symbol loop so that the word loop breaks too.
     */
    private boolean stopped = false;

    public MorseTask(Context context, List<String> morseWords, AppState state) {
        this.context = context;
        this.morseWords = morseWords;

        this.state = state;

        hasFlash = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected Long doInBackground(Integer... params) {
        // Each iteration is one full pass over the word list.
        while (!isCancelled()) {
                synchronized (state) {
                    // Empty text never reaches the state checks below: wait for words or a mute
                    // here instead of spinning.
                    if (morseWords.isEmpty() && !state.muted) {
                        try {
                            state.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // No pass was running, so a skip asked meanwhile has nothing to end.
                        skipped = false;
                    }
                }
                if (state.muted) {
                    callback = null;
                    cancel(true);
                    break;
                }
                // morseWords is re-read on every iteration, so a list swapped in by setMorseWords
                // is used from the next word on.
                for (int j = 0; j < morseWords.size(); j++) {
                    if (j == 0) {
                        // Called at the start of every pass without a null check, so setCallback
                        // must run before a pass begins.
                        callback.onFinished();
                    }
                    String item = morseWords.get(j);
                    for (int k = 0; k < item.length(); k++) {
                        if (state.muted) {
                            stopped = true;
                            if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                FlashController.getInstance().off();
                            }
                            callback = null;
                            cancel(true);
                            break;
                        }
                        if (state.paused) {
                            if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                FlashController.getInstance().off();
                            }
                            synchronized (state) {
                                try {
                                    // Waits while paused is set. On notify it re-checks muted
                                    // and then skipped before playing on.
                                    state.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Kept for the cancelled task, so its later waits don't block.
                                    Thread.currentThread().interrupt();
                                }
                            }
                            if (state.muted) {
                                stopped = true;
                                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                    FlashController.getInstance().off();
                                }
                                callback = null;
                                cancel(true);
                                break;
                            }
                            if (skipped) {
                                break;
                            }
                        }
                        if (!isCancelled()) {
                            // A 100 ms gap separates symbols inside a word: one before every
                            // symbol but the first.
                            if (k != 0)
                                SystemClock.sleep(100);
                            // Progress for a symbol goes out before the symbol sounds.
                            if (hasFlash) {
                                publishProgress(j, k);
                            }
                            // A dot is a 100 ms tone and flash, a dash 300 ms. The word ".-" takes
                            // 100 ms dot, 100 ms gap, 300 ms dash and then the 300 ms word gap,
                            // about 800 ms in all.
                            if (item.charAt(k) == '.' && !isCancelled()) {
                                generateTone(100);
                                startTone();
                                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                    FlashController.getInstance().on();
                                }
                                SystemClock.sleep(100);
                                releaseTrack();
                                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                    FlashController.getInstance().off();
                                }
                            } else if (item.charAt(k) == '-' && !isCancelled()) {
                                generateTone(300);
                                startTone();
                                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                    FlashController.getInstance().on();
                                }
                                SystemClock.sleep(300);
                                releaseTrack();
                                if (PreferenceStore.loadBoolean(context, "HAS_PERMISSION_CAMERA", false)) {
                                    FlashController.getInstance().off();
                                }
                            } else if (item.charAt(k) == '/' && !isCancelled()) {
                                // '/' is 700 ms of silence; any other character adds only the
                                // symbol gap.
                                SystemClock.sleep(700);
                            }
                        }

                    }
                    // After a mute the pass ends here, and the outer loop stops because the task
                    // is cancelled.
                    if (stopped) {
                        stopped = false;
                        break;
                    }
                    // A skip ends the pass after the current word, or at once if it came during a
                    // pause; the outer loop then starts over from word 0.
                    if (skipped) {
                        skipped = false;
                        break;
                    }

                    // A 300 ms gap follows every word, the last one included, before the list
                    // repeats.
                    SystemClock.sleep(300);
                }
            }
        return null;
    }

    /**
     * Frees the track made by the last startTone, once per symbol after the tone's sleep.
     */
    protected void releaseTrack() {
        audioTrack.release();
    }

    void generateTone(long duration) {
        // Sample count is duration × 8000 / 1000: 100 ms gives 800 samples and a 1600-byte buffer,
        // and 300 ms gives 2400 samples.
        int numSamples = ((int) duration * sampleRate) / 1000;
        double sample[] = new double[numSamples];
        generatedSnd = new byte[2 * numSamples];
        for (int i = 0; i < numSamples; ++i) {
            // Dividing i by 8000 / 800 advances one full sine cycle every 10 samples.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / toneFrequency));
        }
        int idx = 0;
        for (final double dVal : sample) {
            // Scales to the full 16-bit range and stores each sample low byte first.
            final short val = (short) ((dVal * 32767));
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    public void setCallback(MorseProgressListener callback) {
        this.callback = callback;
    }

    public void setMorseWords(List<String> morseWords) {
        this.morseWords = morseWords;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    void startTone() {
        try {
            // Static mode with a buffer exactly the tone's size: the whole tone is written once
            // and then played. A failure is swallowed, so that symbol makes no sound.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                    AudioTrack.MODE_STATIC);
            audioTrack.write(generatedSnd, zeroOffset, generatedSnd.length);
            audioTrack.play();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // callback is null after a mute, so later updates are dropped. It is read once, as the
        // worker drops it at any time.
        MorseProgressListener callback = this.callback;
        if (callback != null) {
            callback.onProgress(values[0], values[1]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Runs only after the background loop has ended, then drops the context reference.
        context = null;
    }
}
