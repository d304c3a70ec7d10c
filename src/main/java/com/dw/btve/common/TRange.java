package com.dw.btve.common;

/**
 * A range given by its start and its length; a length of -1 runs to the end.
 */
public class TRange {
    private int mStart;
    private int mLen;

    public TRange(int start, int len) {
        mStart = start;
        mLen = len;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public int getLen() {
        return mLen;
    }

    public void setLen(int len) {
        mLen = len;
    }
}
