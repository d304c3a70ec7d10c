/*
 * Shows a waiting overlay inside the activity's own content frame instead of a separate window, by
 * adding an inflated layout there and switching its visibility between VISIBLE and GONE. Taps on
 * the root outside the inner panel hide the overlay while hideOnClick is true, and the inner panel
 * takes its own clicks so they never reach that handler. The progress image's animation is
 * restarted on show and cleared on hide.
 */
package com.dw.btime.base_library.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.R;

public class BTWaittingView {

    private View rootView;
    private TextView titleView;
    private ImageView progressView;
    private Animation animation;
    /**
     * Starts true, and only the boolean overloads of show and hide change it.
     */
    private boolean hideOnClick = true;
    public BTWaittingView(Activity context) {
        initView(context);
    }

    private void initView(Activity context) {
        // A null activity leaves rootView null, so every later call does nothing.
        if (rootView != null || context == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) context.findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and then calling addView gives the view layout params
        // from the content frame.
        View view = inflater.inflate(R.layout.bt_custom_waitting_view, viewGroup, false);
        this.rootView = view;
        viewGroup.addView(view);
        View waittingView = view.findViewById(R.id.wait_view);
        waittingView.setClickable(true);
        // Consumes clicks on the inner view so they do not reach the root's hide handler
        waittingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        titleView = (TextView) view.findViewById(R.id.wait_view_title_tv);
        progressView = (ImageView) view.findViewById(R.id.wait_view_progress);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideOnClick) {
                    hideWaittingView();
                }
            }
        });
        try {
            animation = AnimationUtils.loadAnimation(context, R.anim.bt_waitting_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void showWaittingView() {
        if (rootView != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                startWaitAnimation();
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * canCancel is stored only when the view becomes visible; if it is already visible,
     * hideOnClick keeps its old value.
     */
    public void showWaittingView(boolean canCancel) {
        if (rootView != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                startWaitAnimation();
                rootView.setVisibility(View.VISIBLE);
                hideOnClick = canCancel;
            }
        }
    }

    public void hideWaittingView() {
        if (isShowing()) {
            try {
                stopWaitAnimation();
                rootView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * hideOnClick is set even when the view is hidden, so it affects taps after the next show.
     */
    public void hideWaittingView(boolean canCancel) {
        hideOnClick = canCancel;
        if (isShowing()) {
            try {
                stopWaitAnimation();
                rootView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startWaitAnimation() {
        if (progressView == null) {
            return;
        }
        progressView.clearAnimation();
        progressView.startAnimation(animation);
    }

    private void stopWaitAnimation() {
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }
}
