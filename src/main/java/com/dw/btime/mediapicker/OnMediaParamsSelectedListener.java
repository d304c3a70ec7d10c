/*
 * Receives the results MediaResultHandler unpacks: picked media parameters, a trimmed clip range,
 * or a clip deletion.
 */
package com.dw.btime.mediapicker;

public interface OnMediaParamsSelectedListener {
    void onMediaParamsSelected(PickerParams params);

    void onVideoClip(int videoWidth, int videoHeight, int startMs, int endMs, int playDuration, int lTrimLeftDp, int rTrimLeftDp, int rulerScrollX);

    void onVideoClipDelete();
}
