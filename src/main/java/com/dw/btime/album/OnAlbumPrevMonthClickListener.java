/*
 * Single-method callback for a click on the previous-month tip.
 */
package com.dw.btime.album;

public interface OnAlbumPrevMonthClickListener {
    void onPrevMonthTipClick();
}
