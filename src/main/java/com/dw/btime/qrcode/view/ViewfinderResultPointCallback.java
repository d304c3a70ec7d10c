package com.dw.btime.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Simple {@link ResultPointCallback} implementation that forwards to the
 * {@link ViewfinderView} on found possible {@link ResultPoint}s.
 *
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    /**
     * Null when built with the no-arg constructor. Points are then dropped.
     */
    private final ViewfinderView viewfinderView;

    /***
     * 创建一个new ViewfinderResultPointCallback
     */
    public ViewfinderResultPointCallback() {
        viewfinderView = null;
    }

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Guards the no-arg case, so callbacks are silent no-ops instead of failing.
        if (viewfinderView != null) {
            viewfinderView.addPossibleResultPoint(point);
        }
    }
}
