/*
 * Clamps a value into min..max: below min gives min, above max gives max, otherwise the value.
 */
package com.dw.btime.config.utils;

public class MathUtils {
    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
