/*
 * Pairs a position with an offset in a mutable holder with public fields.
 */
package com.dw.btime.module.baopai.sticker;

public class ScrollInfo {
    public int position;
    public int offset;

    public ScrollInfo(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }
}
