/*
 * Callbacks a large-view page raises for slide-out alpha and dismissal, for drag and recovery, and
 * for taps and long presses.
 */
package com.dw.btime.media.largeview.adapter.holder;

import android.view.View;

public interface AutoPlayLargeViewActionListener {
    public void updateAlpha(int alpha);

    public void slideOut();

    public void onDrag(View v);

    public void onRecover();

    public void onImageViewClick();

    public void onImageViewLongClick();
}
