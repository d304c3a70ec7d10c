package com.dw.btime;

/**
 * @ClassName: OnScrolledListener
 * @Description: 回调每次滚动的距离，一个回调为正在=滚动中，另外一个回调为已经停止滚动，没有惯量。
 */

public interface OnScrolledListener {

    /**
     * 已经停止滚动，没有惯量
     */
    void onIde(boolean isStackFromEnd);

    /**
     * 每次滚动的距离
     */
    void onScrolled(int dy);
}
