package com.dw.btime.config.overlay;

import android.graphics.RectF;

/**
 * One area of a guide page left clear of the dimmed background (in window coordinates).
 */
public class HighLight {

    public static class Shape {
        public static final int ROUND_RECTANGLE = 3;
    }

    final RectF rectF;
    final int shape;
    final int round;
    final HighlightOptions options;

    HighLight(RectF rectF, int shape, int round, HighlightOptions options) {
        this.rectF = rectF;
        this.shape = shape;
        this.round = round;
        this.options = options;
    }
}
