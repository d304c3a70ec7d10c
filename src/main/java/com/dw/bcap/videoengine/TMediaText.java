/*
 * Plain data holder describing a piece of text: its string, alignment, direction, reserved type,
 * character and line limits, location rectangle and font. The alignment values are taken from
 * TSticker, so both classes share one encoding.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRectF;

public class TMediaText {
    /**
     * Horizontal values use the low two bits and vertical values the next two, so one of each can
     * be ORed into align, e.g. ALIGN_TOP | ALIGN_RIGHT = 0x04 | 0x02 = 0x06. ALIGN_MIDDLE and
     * ALIGN_CENTER are both 0.
     */
    public static final int ALIGN_MIDDLE = TSticker.ALIGN_MIDDLE;
    public static final int ALIGN_TOP    = TSticker.ALIGN_TOP;
    public static final int ALIGN_BOTTOM = TSticker.ALIGN_BOTTOM;

    public static final int ALIGN_CENTER = TSticker.ALIGN_CENTER;
    public static final int ALIGN_LEFT   = TSticker.ALIGN_LEFT;
    public static final int ALIGN_RIGHT  = TSticker.ALIGN_RIGHT;

    public static final int TEXT_DIRECTION_HORIZTION = 0x00;
    public static final int TEXT_DIRECTION_VERTICAL = 0x01;
    // text reserved type    
    public static final int TEXT_TYPE_NORMAL = 0x00;
    public static final int TEXT_TYPE_DATE   = 0x01;
    public static final int TEXT_TYPE_AGE    = 0x02;

    public String text;
    public int    align;
    public int    direction;    //0x00>horiztion, 0x01>vertical.
    public int    type;         //0x00>normal, 0x01>date, 0x02>age
    public int    charCount;    //constrain char count
    public int    lineCount;    //constrain line count
    public TRectF rtLocation; 
    public TFont  font;
}
