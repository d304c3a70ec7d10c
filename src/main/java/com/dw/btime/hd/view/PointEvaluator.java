/*
 * Interpolates a PointF linearly between two points for property animators, returning a new point
 * for each frame.
 */
package com.dw.btime.hd.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointEvaluator implements TypeEvaluator<PointF> {
    @Override
    public PointF evaluate(float fraction, PointF startValue,
                           PointF endValue) {
        // A fraction of 0.5 between (0,0) and (100,40) gives (50,20); fractions outside 0 to 1
        // from overshooting interpolators extend past the ends.
        float x = startValue.x
                + (endValue.x - startValue.x) * fraction;
        float y = startValue.y
                + (endValue.y - startValue.y) * fraction;
        PointF pointF = new PointF(x,y);
        return pointF;
    }
}
