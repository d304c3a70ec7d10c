/*
 * A mutable holder for the per-frame layout that TFrame.init receives for the text and tietu frame
 * types. It holds one TAnimatedImage reference, together with a count, zoom and alignment codes, a
 * window rectangle and a margin point. Every setter returns this so calls can be chained. No field
 * is derived from another: for example, tietuCount is whatever value the caller stores.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRectF;

public class TFrameData {
    public TRectF window;
    public TAnimatedImage paryImages;

    public int tietuCount;/* 贴图数量*/
    public int zoomMode;/* 缩放模式*/
    public int alignment;/* 对齐模式*/

    public TPoint margin; /* Margin */


    public TFrameData() {
    }
  
    /**
     * The constructor takes its arguments in a different order from the field declarations, so
     * callers must follow this parameter list.
     */
    public TFrameData(int tietuCount, TAnimatedImage paryImages, int zoomMode, int alignment, TRectF window, TPoint margin) {
        this.tietuCount = tietuCount;
        this.paryImages = paryImages;
        this.zoomMode = zoomMode;
        this.alignment = alignment;
        this.window = window;
        this.margin = margin;
    }

    public int getAlignment()
    {return this.alignment;}
    public TPoint getMargin() {
        return margin;
    }

    public TAnimatedImage getParyImages() {
        return paryImages;
    }

    public int getTietuCount() {
        return tietuCount;
    }

    public TRectF getWindow() {
        return window;
    }

    public int getZoomMode() {
        return zoomMode;
    }

    public TFrameData setAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    public TFrameData setMargin(TPoint margin) {
        this.margin = margin;
        return this;
    }

    public TFrameData setParyImages(TAnimatedImage paryImages) {
        this.paryImages = paryImages;
        return this;
    }

    public TFrameData setTietuCount(int tietuCount) {
        this.tietuCount = tietuCount;
        return this;
    }

    public TFrameData setWindow(TRectF window) {
        this.window = window;
        return this;
    }

    public TFrameData setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
        return this;
    }
}
