/*
 * Evaluator for Point-valued animations that moves linearly from the start point to the end point
 * by the animation fraction. It clamps each coordinate so it stays between the two end values.
 * Each call also logs both points.
 */
package com.dw.btime.base_library.view;

import android.animation.TypeEvaluator;
import android.graphics.Point;

import com.dw.btime.base_library.utils.BTLog;

public class PointEvaluator implements TypeEvaluator<Point> {
    // Returns an interpolated Point object
    // based on current animation fraction
    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        BTLog.d("PointEvaluator", "evaluate: " + startValue.toString() + "\n " + endValue.toString());
        int x,y ;
        int start_x = startValue.x;
        int start_y = startValue.y;
        int end_x = endValue.x;
        int end_y = endValue.y;
        // Both branches use the same linear step. They differ only in which end value is the lower
        // bound for the clamp, so a fraction outside 0 to 1 cannot carry the point past either
        // end.
        if(start_y < end_y)
        {
            if (start_x < end_x) {
                // For start x 10, end x 50 and fraction 0.25, the result is 10 + 0.25 * 40 = 20.
                x = (int)(start_x + fraction * (end_x - start_x));
                x = (x>end_x?end_x:x);
                x = (x<start_x?start_x:x);
            } else {
                // For start x 50, end x 10 and fraction 0.25, the result is 50 - 0.25 * 40 = 40; a
                // fraction of 1.2 gives 2, which the next lines clamp to 10.
                x = (int)(start_x - fraction * (start_x - end_x));
                x = (x>start_x?start_x:x);
                x = (x<end_x?end_x:x);
            }
            y = (int)(start_y + fraction * (end_y - start_y));
            y = (y>end_y?end_y:y);
            y = (y<start_y?start_y:y);
        }

        else
        {
            if (start_x < end_x) {
                x = (int)(start_x + fraction * (end_x - start_x));
                x = (x>end_x?end_x:x);
                x = (x<start_x?start_x:x);
            } else {
                x = (int)(start_x - fraction * (start_x - end_x));
                x = (x>start_x?start_x:x);
                x = (x<end_x?end_x:x);
            }
            y = (int)(start_y - fraction * (start_y - end_y));
            y = (y>start_y?start_y:y);
            y = (y<end_y?end_y:y);
        }
        // A new Point is returned on every call, so the start and end points are never changed.
        return new Point(x, y);
    }
}
