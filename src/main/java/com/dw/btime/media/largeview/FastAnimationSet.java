package com.dw.btime.media.largeview;

import android.view.animation.AnimationSet;

/**
 * An animation set that only transforms (no layout change), so the view isn't laid out again on
 * every frame. Its child animations share the set's interpolator.
 */
public class FastAnimationSet extends AnimationSet {

    public FastAnimationSet() {
        super(true);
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
