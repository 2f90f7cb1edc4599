/*
 * This callback has one method for each outcome of a two-way event, on or off.
 */
package com.FenvaTo.flashlight.callbacks;

public interface ToggleListener {
    void onOn();

    void onOff();
}
