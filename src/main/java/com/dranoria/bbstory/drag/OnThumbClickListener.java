/*
 * Thumbnail cell callbacks; DragHolder calls onThumbLongClick, and its result decides whether the
 * long press is consumed.
 */
package com.dranoria.bbstory.drag;

public interface OnThumbClickListener {

    void onThumbClick(int position);

    boolean onThumbLongClick();

    void onAdd();

    boolean onAddTouch();

    void onThumbSpread();
}
