/*
 * A StyleSpan that also stores a user id and a start/end character range, so the id and its text
 * range travel with the span. The three-argument constructor uses style 0, which is
 * Typeface.NORMAL, so it adds no bold or italic.
 */
package com.dw.btime.im.view;

import android.os.Parcel;
import android.text.style.StyleSpan;

public class IMAtStyleSpan extends StyleSpan {
    private long uid;
    private int start;
    private int end;

    public IMAtStyleSpan(int style) {
        super(style);
    }

    /**
     * Only the style is read from the parcel; uid, start and end stay at their default of 0.
     */
    public IMAtStyleSpan(Parcel src) {
        super(src);
    }

    public IMAtStyleSpan(long uid, int start, int end) {
        super(0);
        this.uid = uid;
        this.start = start;
        this.end = end;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
