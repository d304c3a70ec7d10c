package com.dw.btime.view;

/**
 * Declares two boolean-returning callbacks, one for sliding up and one for sliding down.
 */
public interface OnBTDatePickerSlideListener {
    boolean onSlideUp();

    boolean onSlideDown();
}
