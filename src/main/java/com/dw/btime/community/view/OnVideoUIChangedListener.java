package com.dw.btime.community.view;

/**
 * UI相关回调
 */
public interface OnVideoUIChangedListener {
    /**
     * 单击
     */
    void onSingleTap();
    /**
     * 双击
     */
    void onDoubleTap();
    /**
     * 拖动进度条
     */
    void onSeek(int progress);
    /**
     * 切换播放暂停状态
     */
    void togglePlay();
    /**
     * 返回
     */
    void onBack();
}
