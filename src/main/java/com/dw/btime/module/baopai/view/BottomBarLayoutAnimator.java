/*
 * Animates a view's layout height between a base bottom-bar height and that height plus a
 * confirm-bar height, taking 150 ms each way. The constructor reads both dimensions once and
 * builds two fixed ValueAnimators. Their update listeners write each animated value into the
 * view's LayoutParams.height and reapply the params. expand() and shrink() only start the matching
 * animator.
 */
package com.dw.btime.module.baopai.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.module.baopai.R;

public class BottomBarLayoutAnimator {
    private View view;
    private ValueAnimator expandAnimator;
    private ValueAnimator shrinkAnimator;

    public BottomBarLayoutAnimator(View view) {
        this.view = view;

        // Both values are pixel offsets resolved once here. With a base of 48 px and a confirm bar
        // of 40 px, expand runs 48→88 and shrink runs 88→48.
        final int basehHeight = view.getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_bar_base_height);
        final int confirmHeight = view.getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_confirm_bar_height);
        expandAnimator = ValueAnimator.ofInt(basehHeight, basehHeight + confirmHeight);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                // The field is only assigned in the constructor, so this check covers a null view
                // being passed in.
                if (BottomBarLayoutAnimator.this.view != null) {
                    ViewGroup.LayoutParams layoutParams = BottomBarLayoutAnimator.this.view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = height ;
                        // Reassigning the params is what requests a new layout pass. Mutating the
                        // height field alone would not resize the view on screen.
                        BottomBarLayoutAnimator.this.view.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        expandAnimator.setDuration(150);

        shrinkAnimator = ValueAnimator.ofInt(basehHeight + confirmHeight, basehHeight);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                if (BottomBarLayoutAnimator.this.view != null) {
                    ViewGroup.LayoutParams layoutParams = BottomBarLayoutAnimator.this.view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = height ;
                        BottomBarLayoutAnimator.this.view.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        shrinkAnimator.setDuration(150);

    }

    public void expand() {
        if (view == null) {
            return;
        }
        // clearAnimation only stops a legacy view Animation set on the view; it does not touch
        // either ValueAnimator.
        view.clearAnimation();
        if (expandAnimator != null) {
            expandAnimator.start();
        }
    }

    public void shrink() {
        if (view == null) {
            return;
        }
        // Same guard and sequence as expand(), but it starts the reverse animator, which begins at
        // the expanded height whatever the view's current height is.
        view.clearAnimation();
        if (shrinkAnimator != null) {
            shrinkAnimator.start();
        }
    }

}
