/*
 * Supplies a grow-in effect for a view: two animators that scale X and Y together from a starting
 * factor up to full size, 0.5 unless another value is given.
 */
package com.dw.btime.view.recyclerview.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 *
 * 动画
 * item大小动画
 */
public class ScaleInAnimation implements BaseAnimation {

    private final static float DEFAULT_SCALE_FROM = .5f;
    private final float mFrom;

    public ScaleInAnimation() {
        this(DEFAULT_SCALE_FROM);
    }

    public ScaleInAnimation(float from) {
        mFrom = from;
    }

    @Override
    public Animator[] getAnimators(final View view) {
        // With the default factor, a 200px-wide view starts drawn at 100px and grows back to
        // 200px; scaleY follows the same range, so the aspect ratio is kept throughout.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", mFrom, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", mFrom, 1f);

        return new ObjectAnimator[]{scaleX, scaleY};
    }
}
