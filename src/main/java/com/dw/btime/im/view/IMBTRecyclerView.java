/*
 * A list view that jumps to the last adapter item whenever its height shrinks, so the newest entry
 * stays in view. The status bar height is read once at construction and used to ignore a shrink of
 * exactly that amount.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

public class IMBTRecyclerView extends RecyclerListView {
    private int statusBarHeight = 0;
    public IMBTRecyclerView(Context context) {
        super(context);
        updateStatusBarHeight();
    }

    public IMBTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateStatusBarHeight();
    }

    private void updateStatusBarHeight() {
        statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A shrink equal to the status bar height is skipped. For example, 1920 to 1857 with a 63
        // px bar does not scroll.
        if (oldh == h + statusBarHeight) {
            return;
        }
        if (getChildCount() > 0 && oldh > h) {
            if (getAdapter() == null) {
                return;
            }
            final int itemCount = getAdapter().getItemCount();
            if (itemCount <= 0) {
                return;
            }
            // Posted so the scroll runs after the current layout at the new size; itemCount is
            // captured now and not read again when the runnable runs.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(itemCount - 1);
                }
            });
        }
    }
}
