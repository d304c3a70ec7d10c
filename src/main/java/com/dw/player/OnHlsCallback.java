package com.dw.player;

import com.google.android.exoplayer2.Format;

import java.util.List;

/**
 * hls 格式视频的清晰度回调
 */
public interface OnHlsCallback {

    /**
     * 可选的清晰度列表
     */
    void onVideoDefinitionList(List<Format> formatList);

    /**
     * 当前选中的清晰度在列表中的序号
     */
    void onFormatSelect(int index);
}
