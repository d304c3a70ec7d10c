/*
 * Turns activity results from the media picker and video clip screens into listener callbacks.
 * handleMediaResult reads the picked parameters that MediaTmpStorage holds, and reading also
 * removes them from storage, so a result that arrives while no listener is set is lost.
 * handleVideoClip unpacks the values from the result intent and reports either a deletion or the
 * new clip range.
 */
package com.dw.btime.mediapicker;

import android.app.Activity;
import android.content.Intent;

public class MediaResultHandler {
    private OnMediaParamsSelectedListener listener;

    public void setMediaParamsSelectedListener(OnMediaParamsSelectedListener listener) {
        this.listener = listener;
    }

    public void handleMediaResult(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The read clears the stored entry even when listener is null, so the same parameters are
        // never delivered twice.
        PickerParams params = MediaTmpStorage.getInstance().getTmpStorage();
        if (listener != null) {
            listener.onMediaParamsSelected(params);
        }
    }

    public void handleVideoClip(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            boolean isDelete = data.getBooleanExtra("delete", false);
            int start = data.getIntExtra("start", 0);
            int end = data.getIntExtra("end", 0);
            int duration = data.getIntExtra("duration", 0);
            // Trim bar positions and scroll offset default to -1 when absent, while the range and
            // size values default to 0.
            int lTrimLeftDp = data.getIntExtra("left_trim_bar_left", -1);
            int rTrimLeftDp = data.getIntExtra("right_trim_bar_left", -1);
            int scrollX = data.getIntExtra("scrollx", -1);

            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            if (isDelete) {
                if (listener != null) {
                    listener.onVideoClipDelete();
                }
            } else {
                if (listener != null) {
                    listener.onVideoClip(width, height, start, end, duration, lTrimLeftDp, rTrimLeftDp, scrollX);
                }
            }
        }
    }
}
