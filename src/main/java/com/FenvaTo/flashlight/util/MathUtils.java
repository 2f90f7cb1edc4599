/*
 * One rounding helper; for example 7 / 2 = 3.5 rounds to 4.
 */
package com.FenvaTo.flashlight.util;

public class MathUtils {

    /**
     * a / b rounded to the nearest whole number.
     */
    public static int roundDivide(float a, float b) {
        return Math.round(a / b);
    }
}
