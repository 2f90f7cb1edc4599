/*
 * A Morse sender uses this to report where it is in the text, by word and by symbol.
 */
package com.FenvaTo.flashlight.callbacks;

/**
 * Told of a Morse run: onFinished as each pass through the words starts, onProgress for each
 * symbol sent.
 */
public interface MorseProgressListener {
    void onFinished();

    void onProgress(int wordIndex, int symbolIndex);
}
