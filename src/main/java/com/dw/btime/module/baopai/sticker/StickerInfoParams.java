/*
 * Holds rectangles and sizes for a sticker's background, display layout, sticker layout, image and
 * text, plus the text, a text flag and a rotation; it has no logic.
 */
package com.dw.btime.module.baopai.sticker;

import android.graphics.Rect;

import com.dw.btve.common.TSize;

public class StickerInfoParams {
    public Rect stickerBgRect;
    public TSize stickerBgSize;
    public Rect displayLayoutRect;
    public TSize displayLayoutSize;
    public TSize stickerLayoutSize;
    public Rect stickerLayoutRect;
    public Rect stickerImgRect;
    public TSize textViewSize;
    public Rect textRect;
    public boolean isText;
    public String text;
    public TSize stickerImgSize;
    public float stickerRotation;
}
