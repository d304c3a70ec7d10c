/*
 * DragHolder calls onAdd, onThumbClick and onThumbLongClick from its tap handlers.
 */
package com.dw.btime.view.drag;

/**
 * 缩略图及添加按钮点击的回调
 */
public interface OnThumbClickListener {
    void onAdd();
    void onThumbClick(int position);
    boolean onThumbLongClick();
    boolean onAddTouch();
    void onThumbSpread();
}
