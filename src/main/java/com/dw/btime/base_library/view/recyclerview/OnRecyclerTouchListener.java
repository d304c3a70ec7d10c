/*
 * Receives each touch event on an item view without being able to consume it.
 */
package com.dw.btime.base_library.view.recyclerview;

import android.view.MotionEvent;

public interface OnRecyclerTouchListener {
    void onTouch(MotionEvent event);
}
