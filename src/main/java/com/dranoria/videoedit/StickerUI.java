/*
 * Holds one sticker's placement settings and converts them to an engine TSticker. Each sticker()
 * call builds a new TSticker and applies init, flip, rotation and rect in that order. A TException
 * at any step is printed, and the partly set-up sticker is still returned.
 */
package com.dranoria.videoedit;

import com.dw.babystory.TSticker;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;
import com.dw.btve.common.TRectF;

public class StickerUI {

    /** 贴纸资源路径*/
    public String resources;
    /** 贴纸展示时间范围*/
    public TRange range = new TRange(0, -1);
    /** 贴纸位置对齐 */
    public int alignment;
    /** 贴纸展示矩形区域*/
    public TRectF rect;
    /** 贴纸展示方式*/
    public int mode;
    /** 水平翻转*/
    public boolean flipX;
    /** 垂直翻转*/
    public boolean flipY;
    /** 旋转角度*/
    public float rotation;

    public TSticker sticker() {
        TSticker sticker = new TSticker();
        try {
            sticker.init(resources);
            sticker.flip(flipX, flipY);
            sticker.rotate(rotation);
            sticker.setRect(rect, 0, alignment);
        } catch (TException e) {
            e.printStackTrace();
        }
        return sticker;
    }
}
