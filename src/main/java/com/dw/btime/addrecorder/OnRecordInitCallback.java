/*
 * Callback that receives LargeViewParams through onInited.
 */
package com.dw.btime.addrecorder;

import com.dw.btime.mediapicker.LargeViewParams;

public interface OnRecordInitCallback {
    void onInited(LargeViewParams resultParams);
}
