// Stand-in for AppBarLayoutSpringBehavior, which is not in material (a customised AppBarLayout behaviour no registry serves): only the members the app calls. It keeps the settings and callbacks but draws no spring overscroll; the app bar scrolls as with AppBarLayout.Behavior.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {

    public interface SpringOffsetCallback {
        void springCallback(int offset);

        /** The app bar moved (its top changed). */
        void onScroll();

        /** The user let go of the app bar. */
        void recover();
    }

    public interface RecoverOffsetCallback {
        void recoverOffset(int offset);
    }

    public interface ScrollCallback {
    }

    private SpringOffsetCallback springOffsetCallback;
    private RecoverOffsetCallback recoverOffsetCallback;
    private ScrollCallback scrollCallback;
    private boolean needRefreshView;
    private int refreshViewHeight;
    private int headerHeight;
    private int maxAppBarLayoutHeight;

    public AppBarLayoutSpringBehavior() {
    }

    public AppBarLayoutSpringBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        boolean changed = super.setTopAndBottomOffset(offset);
        if (changed && springOffsetCallback != null) {
            springOffsetCallback.onScroll();
        }
        return changed;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (springOffsetCallback != null) {
            springOffsetCallback.recover();
        }
    }

    public void setSpringOffsetCallback(SpringOffsetCallback callback) {
        this.springOffsetCallback = callback;
    }

    public void setRecoverOffsetCallback(RecoverOffsetCallback callback) {
        this.recoverOffsetCallback = callback;
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public void setNeedRefreshView(boolean needRefreshView) {
        this.needRefreshView = needRefreshView;
    }

    public void setRefreshViewHeight(int refreshViewHeight) {
        this.refreshViewHeight = refreshViewHeight;
    }

    /**
     * The app bar's normal (not stretched) height.
     */
    public void manualSetHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setMaxAppBarLayoutHeight(int maxAppBarLayoutHeight) {
        this.maxAppBarLayoutHeight = maxAppBarLayoutHeight;
    }

    /**
     * Puts the app bar back to its normal height at once and reports offset 0.
     */
    public void animateRecoverByFinishRecover(CoordinatorLayout parent, AppBarLayout appBarLayout) {
        if (appBarLayout != null && headerHeight > 0) {
            ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
            if (lp != null && lp.height != headerHeight) {
                lp.height = headerHeight;
                appBarLayout.setLayoutParams(lp);
            }
        }
        if (springOffsetCallback != null) {
            springOffsetCallback.springCallback(0);
        }
        if (recoverOffsetCallback != null) {
            recoverOffsetCallback.recoverOffset(0);
        }
    }
}
