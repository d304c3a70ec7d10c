/*
 * Plays the enter and exit animations for feed video views and sets the view's final visibility
 * when each ends. Both animations are loaded once per helper and shared by every view it animates.
 * Each start call replaces that animation's listener, so when one instance runs on two views, only
 * the view from the latest call gets the visibility change.
 */
package com.dw.btime.community.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.community.R;

public class FeedVideoAnimationHelp {
    Animation inAnimation;
    Animation outAnimation;
    private Context context;

    public FeedVideoAnimationHelp(Context context) {
        this.context = context;
        // Both animations come from the given context's resources.
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.community_video_in);
        outAnimation = AnimationUtils.loadAnimation(this.context, R.anim.community_video_out);
    }

    public void startInAnimation(final View view) {
        if (view == null || inAnimation == null) {
            return;
        }
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Made visible only when the animation ends, not when it starts.
                DWViewUtils.setViewVisible(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clears any animation still running on the view, so a new start replaces it rather than
        // overlapping it.
        view.clearAnimation();
        view.setAnimation(inAnimation);
        view.startAnimation(inAnimation);
    }

    public void startOutAnimation(final View view) {
        if (view == null || outAnimation == null) {
            return;
        }
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to gone at the end so the view stays hidden after the exit animation instead
                // of snapping back.
                DWViewUtils.setViewGone(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.clearAnimation();
        view.setAnimation(outAnimation);
        view.startAnimation(outAnimation);
    }
}
