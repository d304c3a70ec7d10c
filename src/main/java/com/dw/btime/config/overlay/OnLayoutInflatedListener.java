package com.dw.btime.config.overlay;

import android.view.View;

/**
 * Called once a guide page's layout is inflated, so the page can fill its views and wire clicks
 * (controller.showNext() moves on).
 */
public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
