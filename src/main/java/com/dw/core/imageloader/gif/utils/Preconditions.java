/*
 * Static argument checks that throw at once: IllegalArgumentException on a false condition,
 * NullPointerException on a null reference.
 */
package com.dw.core.imageloader.gif.utils;

/**
 * Utility methods to validate arguments.
 */
public final class Preconditions {

    private Preconditions() {
        // hidden constructor.
    }

    /**
     * 参数校验
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * 空指针校验
     */
    public static <T> T checkNotNull(T reference) {
        // Returns the reference itself, so a check can wrap an assignment, e.g. this.x =
        // checkNotNull(x).
        return checkNotNull(reference, "Argument must not be null");
    }

    /**
     * 空指针校验
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

}
