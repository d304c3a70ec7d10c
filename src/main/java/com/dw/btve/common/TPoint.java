package com.dw.btve.common;

/**
 * Integer point; the native side reads and writes its coordinates.
 */
public class TPoint {
    private int mX;
    private int mY;

    public TPoint() {
    }

    public TPoint(int x, int y) {
        mX = x;
        mY = y;
    }
}
