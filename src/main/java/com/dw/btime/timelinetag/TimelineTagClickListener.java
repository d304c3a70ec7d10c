package com.dw.btime.timelinetag;

/**
 * 时间轴标签内容点击监听器
 */
public interface TimelineTagClickListener {
    // 标签内容点击回调
    void onTagClick(String tag);
}
