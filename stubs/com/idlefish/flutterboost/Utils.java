// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class Utils {
    /**
     * Dark status bar icons when lightMode is true (API 23+).
     */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
