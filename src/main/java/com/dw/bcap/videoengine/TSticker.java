/*
 * Sticker description plus two native helpers. createSticker turns a sticker path into a TSticker
 * built by native code. calcRealRect maps a float rectangle onto a base size using an alignment
 * and a zoom mode, and native code fills a fresh TRect with the result. Alignment packs a
 * horizontal value in the low two bits and a vertical value in the next two.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TParamChecker;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;

import java.util.List;

public final class TSticker {
    // 对齐方式，x为水平方向对齐方式，y为垂直方向对齐方式    
    public final static int ALIGN_MIDDLE = 0x00;    // x与y比较，取最大的进行适配，保持原图横纵比，左右或者上下对齐
    public final static int ALIGN_TOP    = 0x04;    // y进行适配
    public final static int ALIGN_BOTTOM = 0x08;    // y进行适配

    public final static int ALIGN_CENTER = 0x00;    // x进行适配
    public final static int ALIGN_LEFT   = 0x01;    // x进行适配
    public final static int ALIGN_RIGHT  = 0x02;    // x进行适配
    // 缩放方式    
    public final static int ZOOM_MODE_NONE      = 0x00;    // 按原始方式显示
    public final static int ZOOM_MODE_STRETCH   = 0x01;    // 拉伸以适配width与height，不保持原图横纵比
    public final static int ZOOM_MODE_FILL_X    = 0x02;    // 保持原图横纵比，x充满，y适配，即有可能上下留空或者上下截断
    public final static int ZOOM_MODE_FILL_Y    = 0x03;    // 保持原图横纵比，y充满，x适配，即有可能左右留空或者左右截断
    public final static int ZOOM_MODE_PIXEL     = 0x04;
    
    public static class TStickerItem {
        public String path;        // 贴纸路径
        public int    duration;    // 单位毫秒    
    }

    public static class TRRect {
        public TRect rect;       // 实际区域
        public TSize baseSize;   // 该区域是以该TRRect在该尺寸上的画面内左部，进行兼容
        public int   alignment;  // 适配对齐方式，值为 ALIGN_* 的取值
        public int   zoomMode;   // 适配方式，值为 ZOOM_MODE_* 的取值
    }

    public long id;               // id 可以作为唯一标识

    public String path;
    public String showName;
    public String thumbnailPath;
    public int    type;
    public int    subType;
    public int    fillMode;
    public int    alignment;      // see ALIGN_* define
    public int    duration;       // 本贴纸单次有效时间，单位毫秒
    public int    minDuration;    // 与合成总时长无关，表示当前张贴纸至少增加的显示时间

    public TRectF locationRect;

    public TMediaText mediaText;
    public List<TStickerItem> itemList;

    /**
     * Null for a null or empty path; otherwise it returns whatever nativeCreateSticker returns,
     * which is not checked here.
     */
    public static TSticker createSticker(String stickerPath) {
        if (TParamChecker.isEmpty(stickerPath)) {
            return null;
        }

        return nativeCreateSticker(stickerPath);
    }

    /**
     * Null if either input is null. Otherwise it returns a new TRect filled by nativeCalcRealRect,
     * whatever that call did. alignment combines one horizontal and one vertical ALIGN_* value,
     * e.g. ALIGN_BOTTOM | ALIGN_LEFT = 0x08 | 0x01 = 0x09.
     */
    public static TRect calcRealRect(TRectF rectf, TSize baseSize, int alignment, int zoomMode) {
        if (null == rectf || null == baseSize) {
            return null;
        }

        TRect rect = new TRect();
        nativeCalcRealRect(rectf, baseSize, alignment, zoomMode, rect);
        return rect;
    }

    static native TSticker nativeCreateSticker(String stickerPath);

    static native void nativeCalcRealRect(TRectF rectf, TSize baseSize, int alignment, int zoomMode, TRect rect);
}
