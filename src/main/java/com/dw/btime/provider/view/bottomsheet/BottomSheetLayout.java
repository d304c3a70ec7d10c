/*
 * Keeps at most one sheet, plus its dim view, as children on top of the content. showWithSheetView
 * drops any earlier pair and adds a full-size dim view whose click calls dismissSheet. It then
 * adds the sheet at the bottom and, once laid out, slides it up while the dim fades in.
 * dismissSheet plays both animations backwards; when the slide ends it removes both views and
 * notifies every listener. The dismissing flag covers that animation, so isSheetShowing turns
 * false at once and repeated dismiss calls are ignored.
 */
package com.dw.btime.provider.view.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A layout that shows a sheet view over its content: the sheet slides in from the bottom over a
 * dimmed background, and a tap on the background (or dismissSheet) slides it out again and
 * tells the dismissed listeners.
 */
public class BottomSheetLayout extends FrameLayout {
    private static final long ANIMATION_DURATION = 250L;
    private static final int DIM_COLOR = 0x80000000;

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onDismissed without
     * breaking the loop that is notifying them.
     */
    private final CopyOnWriteArraySet<OnSheetDismissedListener> dismissedListeners = new CopyOnWriteArraySet<>();
    private View dimView;
    private View sheetView;
    /**
     * Set from the start of the slide-out until its end callback removes the views, and cleared
     * again when a new sheet is shown.
     */
    private boolean dismissing;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        if (listener != null) {
            dismissedListeners.add(listener);
        }
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.remove(listener);
    }

    public boolean isSheetShowing() {
        return sheetView != null && !dismissing;
    }

    /**
     * Shows this view as the sheet, replacing a sheet already shown.
     */
    public void showWithSheetView(final View view) {
        if (view == null) {
            return;
        }
        // The old sheet and its dim view go first, so only one pair is ever attached.
        if (sheetView != null) {
            removeSheetViews();
        }
        dismissing = false;
        // A view can have only one parent, so it is detached first; otherwise addView would throw.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(DIM_COLOR);
        dimView.setAlpha(0f);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Keeps the sheet's own FrameLayout params when it has them, else uses full width and
        // wrapped height; gravity is forced to bottom either way.
        LayoutParams params = view.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        sheetView = view;
        // Clicks inside the sheet must not reach the background.
        sheetView.setClickable(true);
        addView(sheetView, params);
        // Hidden until the posted runnable runs, because its height is unknown before layout and
        // it would appear at its final place before sliding.
        sheetView.setVisibility(INVISIBLE);
        sheetView.post(new Runnable() {
            @Override
            public void run() {
                // Another sheet may have replaced this one before the post ran; this stale start
                // is then skipped.
                if (sheetView != view) {
                    return;
                }
                // Starts one full height below its resting place: a 600px sheet begins at
                // translationY 600 and animates to 0.
                view.setTranslationY(view.getHeight());
                view.setVisibility(VISIBLE);
                // The null listener clears any end listener left over from an earlier dismiss of
                // the same view.
                view.animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(null).start();
                if (dimView != null) {
                    dimView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
                }
            }
        });
    }

    public void dismissSheet() {
        if (sheetView == null || dismissing) {
            return;
        }
        dismissing = true;
        final View view = sheetView;
        if (dimView != null) {
            dimView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        }
        // The target is at least 1px, so a sheet measured at zero height still moves.
        view.animate().translationY(Math.max(view.getHeight(), 1)).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Detaches this listener so a later animation of the same view does not
                        // run it again.
                        view.animate().setListener(null);
                        // Skipped when another sheet was shown in the meantime, since that call
                        // already removed this one.
                        if (sheetView == view) {
                            removeSheetViews();
                            dismissing = false;
                            for (OnSheetDismissedListener listener : dismissedListeners) {
                                listener.onDismissed(BottomSheetLayout.this);
                            }
                        }
                    }
                }).start();
    }

    /**
     * Cancels running animations before detaching each view; either field may already be null.
     */
    private void removeSheetViews() {
        if (sheetView != null) {
            sheetView.animate().cancel();
            removeView(sheetView);
            sheetView = null;
        }
        if (dimView != null) {
            dimView.animate().cancel();
            removeView(dimView);
            dimView = null;
        }
    }
}
