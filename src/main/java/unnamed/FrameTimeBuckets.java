/*
 * Sorts a frame cost into four non-overlapping ranges: below 200 fast, 200 to 499 normal, 500 to
 * 999 slow, 1000 and up jank.
 */
package unnamed;

public class FrameTimeBuckets {
    public static boolean isFastFrame(long frameCost) {
        return frameCost < 200;
    }

    public static boolean isNormalFrame(long frameCost) {
        return frameCost >= 200 && frameCost < 500;
    }

    public static boolean isSlowFrame(long frameCost) {
        return frameCost >= 500 && frameCost < 1000;
    }

    public static boolean isJankFrame(long frameCost) {
        return frameCost >= 1000;
    }

}
