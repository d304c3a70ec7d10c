/*
 * Translate animation that reports it never changes view bounds but always changes the
 * transformation matrix; the viewer's top bar slide-out uses it, with constructor arguments passed
 * straight through.
 */
package com.dw.btime.media.largeview;

import android.view.animation.TranslateAnimation;

public class FastTranslateAnimation extends TranslateAnimation {
    public FastTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                  int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }
}
