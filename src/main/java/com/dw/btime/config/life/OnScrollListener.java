package com.dw.btime.config.life;

/**
 * Scroll states of a list, the same values as AbsListView.OnScrollListener.
 */
public class OnScrollListener {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;
}
