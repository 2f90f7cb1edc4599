/*
 * An abstract base for MorseProgressListener that adds nothing, so subclasses implement both
 * methods.
 */
package com.FenvaTo.flashlight.util;

import com.FenvaTo.flashlight.callbacks.MorseProgressListener;

public abstract class AbstractMorseProgressListener implements MorseProgressListener {
}
