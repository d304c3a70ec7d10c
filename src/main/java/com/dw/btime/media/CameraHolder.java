package com.dw.btime.media;

import android.app.Activity;
import android.view.Surface;

/**
 * Camera helpers.
 */
public class CameraHolder {

    /**
     * @return how far the screen is turned from its natural orientation: 0, 90, 180 or 270
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
