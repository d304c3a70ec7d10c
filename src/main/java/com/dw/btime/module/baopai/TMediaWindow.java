package com.dw.btime.module.baopai;

import com.dw.btve.common.TRectF;

/**
 * One window of a theme's frame where the photo shows, in parts of the frame (0..1).
 */
public class TMediaWindow {
    public TRectF rect;
}
