/*
 * Shows each lowercase ASCII letter as its capital, for display only, by pairing two equal-length
 * arrays by index.
 */
package com.FenvaTo.flashlight.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters as capitals, as Morse code knows no case. The text itself is unchanged.
 */
public class MorseTransformation extends ReplacementTransformationMethod {

    /**
     * Index i of LOWER is shown as index i of UPPER, so a appears as A.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
