/*
 * Plain mutable holder of four integer edges; width and height are worked out on each call by
 * subtraction, so they always match the current edges.
 */
package com.dw.btve.common;

/**
 * Integer rectangle given by its edges.
 */
public class TRect {
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public TRect() {
    }

    public TRect(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        mTop = top;
    }

    public int getRight() {
        return mRight;
    }

    public void setRight(int right) {
        mRight = right;
    }

    public int getBottom() {
        return mBottom;
    }

    public void setBottom(int bottom) {
        mBottom = bottom;
    }

    /**
     * With left 10 and right 30 this returns 20; there is no clamping, so a right edge left of the
     * left edge gives a negative width.
     */
    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }
}
