/*
 * Slides a view vertically by animating its top and bottom margins, and shows or hides a companion
 * collapseView. The constructor computes animeHeight as the title-bar height plus the given
 * height. Expand moves topMargin from animeHeight down to 0 or to height, depending on
 * displayBarHeight, and shrink runs the reverse. Expand reveals collapseView and sets MATCH_PARENT
 * height only when it ends, while shrink hides collapseView before starting. A null animeView
 * makes the constructor return early, so both animators stay null and expand/shrink do nothing.
 */
package com.dw.btime.module.baopai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.module.baopai.R;
import com.dw.core.utils.ViewUtils;

public class DisplayViewAnimator {
    private View collapseView;
    private View animatedView;
    private ValueAnimator expandAnimator;
    private ValueAnimator shrinkAnimator;

    public DisplayViewAnimator(View animeView, View collapseView, int height, boolean displayBarHeight) {
        if (animeView == null) {
            return;
        }
        this.collapseView = collapseView;
        this.animatedView = animeView;
        final int titleHeight = animeView.getContext().getResources().getDimensionPixelOffset(R.dimen.bp_title_bar_height);
        final int animeHeight = titleHeight + height;
        final int basehHeight = animeView.getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_bar_base_height);
        final int confirmHeight = animeView.getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_confirm_bar_height);

        // With a 48 px title bar and height 100, animeHeight is 148. The top margin then runs
        // 148→0 when displayBarHeight is true, or 148→100 when it is false.
        expandAnimator = ValueAnimator.ofInt(animeHeight, displayBarHeight ? 0 : height);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                if (animatedView != null) {
                    ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
                    // Margins can only be written for MarginLayoutParams; other param types leave
                    // the view unchanged.
                    if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = height;
                        // The bottom margin grows by exactly as much as the top margin shrinks.
                        // With a base of 60 and the numbers above, top 148 gives bottom 60, and
                        // top 0 gives bottom 208.
                        marginLayoutParams.bottomMargin = basehHeight + animeHeight - height;
                        animatedView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewUtils.setViewVisible(collapseView);
                // Runs only after the final frame, so the view keeps its pre-animation height
                // while the margins move, then fills its parent.
                ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                animatedView.setLayoutParams(layoutParams);
            }
        });
        expandAnimator.setDuration(150);


        shrinkAnimator = ValueAnimator.ofInt((displayBarHeight ? 0 : height), animeHeight);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int topMargin = (int) animation.getAnimatedValue();
                if (animatedView != null) {
                    ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
                    if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = topMargin;
                        // The expand end value is subtracted so that at the start of shrink the
                        // bottom margin equals base plus confirm. With base 60, confirm 40, height
                        // 100 and displayBarHeight false, top 100 gives bottom 100, and top 148
                        // gives bottom 52.
                        marginLayoutParams.bottomMargin = basehHeight + confirmHeight -
                                (topMargin - (displayBarHeight ? 0 : height));
                        animatedView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        shrinkAnimator.setDuration(150);
    }

    public void expand() {
        if (animatedView == null) {
            return;
        }
        animatedView.clearAnimation();
        if (expandAnimator != null) {
            expandAnimator.start();
        }
    }

    public void shrink() {
        if (animatedView == null) {
            return;
        }
        // The companion view is hidden before shrinking starts, whereas expand only reveals it
        // after finishing.
        ViewUtils.setViewGone(collapseView);
        animatedView.clearAnimation();
        if (shrinkAnimator != null) {
            shrinkAnimator.start();
        }
    }
}
