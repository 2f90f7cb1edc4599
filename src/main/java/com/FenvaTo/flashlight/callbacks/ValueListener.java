/*
 * This callback receives one integer each time a watched value changes.
 */
package com.FenvaTo.flashlight.callbacks;

public interface ValueListener {
    void onValueChanged(int value);
}
