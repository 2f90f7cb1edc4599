/*
 * This is the contract for following each Morse signal's on and off edges.
 */
package com.FenvaTo.flashlight.callbacks;

/**
 * Told when a Morse signal starts and ends.
 */
public interface SignalListener {
    void onSignalOn();

    void onSignalOff();
}
