/*
 * Callback receiving the PhotoItem whose thumbnail was clicked.
 */
package com.dw.btime.album;

public interface OnThumbClickListener {
    void onThumbClick(PhotoItem item);
}
