package com.FenvaTo.flashlight.callbacks;

/**
 * Told when a Morse signal starts and ends.
 */
public interface BannerListener {
    void onSignalOn();

    void onSignalOff();
}
