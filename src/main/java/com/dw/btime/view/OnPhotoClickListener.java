/*
 * Callbacks keyed by a long id for photo taps, add-photo taps and video playback.
 */
package com.dw.btime.view;

public interface OnPhotoClickListener {
    void onPhotoClick(long id, int position);
    void onAddPhotoClick(long id);
    void onPlayVideo(long id);
}
