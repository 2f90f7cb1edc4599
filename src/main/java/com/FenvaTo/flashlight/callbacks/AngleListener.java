/*
 * This is the contract for anything that turns to follow compass headings.
 */
package com.FenvaTo.flashlight.callbacks;

/**
 * Receives compass angles in degrees.
 */
public interface AngleListener {
    void onAngleChanged(float angle);
}
