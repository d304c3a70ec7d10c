/*
 * Fixed once built: the fields have getters but no setters, and the no-argument constructor leaves
 * both at zero.
 */
package com.dw.btve.common;

/**
 * Width and height.
 */
public class TSize {
    private int mWidth;
    private int mHeight;

    public TSize() {
    }

    public TSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
