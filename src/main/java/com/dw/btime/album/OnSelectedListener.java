/*
 * Callback set through which a host reports, toggles and limits file selection, including whether
 * video may be chosen.
 */
package com.dw.btime.album;

public interface OnSelectedListener {
    boolean isSelected(String file);
    boolean onSelected(long actid, String file, long itemId, boolean select);
    boolean hasLastSelected(String file);
    boolean enableVideo();
    boolean photoCanEnable(final boolean enable, final boolean video, String fileTrackId);
    boolean photoLimited();
}
