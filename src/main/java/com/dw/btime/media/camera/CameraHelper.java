package com.dw.btime.media.camera;

import android.graphics.Rect;
import android.view.OrientationEventListener;

import java.util.List;

/**
 * Static helpers for choosing camera sizes and snapping device orientation.
 */
public class CameraHelper {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    // Orientation hysteresis amount used in rounding, in degrees
    public static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Returns the first rect in list order whose area lies within [min, max] and whose long/short
     * side ratio is within tolerance of ratio. Returns null on a null or empty list or when
     * nothing fits.
     */
    public static Rect findNestedSize(List<Rect> sizes,
                                              int maxWidth,
                                              int maxHeight,
                                              int minWidth,
                                              int minHeight,
                                              float ratio,
                                              float tolerance) {
        if (null == sizes || sizes.isEmpty()) {
            return null;
        }
        // Normalises to long/short so portrait and landscape sizes compare alike, e.g. 0.75
        // becomes 1.333.
        if (ratio < 1.0f) {
            ratio = 1 / ratio;
        }
        for (Rect r : sizes) {
            if (null == r) {
                continue;
            }
            if ((r.width() * r.height()) <= maxWidth * maxHeight &&
                    (r.width() * r.height()) >= minWidth * minHeight) {
                float temp = Math.max(r.width(), r.height()) /
                        (Math.min(r.width(), r.height()) * 1.0f);
                float delta = Math.abs(temp - ratio);
                if (delta <= tolerance) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Rounds the orientation so that the directions are aligned with the
     * hinted orientation.
     *
     * @param orientation The degree of rotation to rotate clockwise.
     *      This number is likely from
     *      {@code      android.view.OrientationEventListener}.
     * @param orientationHistory Used to keep a history of previous result.
     * @return The rounded value of the orientation.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        // With no history the result always snaps to the nearest quadrant.
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Wrap-around distance: 350 against 0 is 10, not 350.
            dist = Math.min(dist, 360 - dist);
            // Needs 50 degrees to move, e.g. history 0 keeps 0 for 49 but gives 90 for 50.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Nearest multiple of 90 in [0, 270], e.g. 320 gives 365 / 90 * 90 = 360, which wraps
            // to 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
