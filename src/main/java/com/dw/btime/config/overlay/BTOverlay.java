/*
 * Entry point for overlays: with(activity) returns a new Builder for that Activity. SUCCESS is 1
 * and FAILED is -1.
 */
package com.dw.btime.config.overlay;

import android.app.Activity;

public class BTOverlay {
    public static final String TAG = "BTOverlay";

    public static final int SUCCESS = 1;
    public static final int FAILED = -1;

    public static Builder with(Activity context) {
        return new Builder(context);
    }



}
