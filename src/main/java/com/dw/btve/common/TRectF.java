/*
 * Float counterpart of the integer rectangle: four mutable edges whose width and height are
 * computed on demand by subtraction, with no ordering check between opposite edges.
 */
package com.dw.btve.common;

/**
 * Float rectangle (often in parts of the output, 0..1) given by its edges.
 */
public class TRectF {
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    public TRectF() {
    }

    public TRectF(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public float getLeft() {
        return mLeft;
    }

    public void setLeft(float left) {
        mLeft = left;
    }

    public float getTop() {
        return mTop;
    }

    public void setTop(float top) {
        mTop = top;
    }

    public float getRight() {
        return mRight;
    }

    public void setRight(float right) {
        mRight = right;
    }

    public float getBottom() {
        return mBottom;
    }

    public void setBottom(float bottom) {
        mBottom = bottom;
    }

    /**
     * With left 0.25 and right 0.75 this gives 0.5, subject to the usual float rounding of the
     * subtraction.
     */
    public float getWidth() {
        return mRight - mLeft;
    }

    public float getHeight() {
        return mBottom - mTop;
    }
}
