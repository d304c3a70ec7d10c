package com.dw.btime.view.drag;

/**
 * 交换的回调
 */
public interface OnExchangeListener {
    //元素改变了位置的回调
    void onExchange(int fromPos, int toPos);
    //回调,告知当前拖动事件
    void onDragging();
}
