/*
 * Plain holder for one photo's path, rotation, start and end rectangles, and face rectangles.
 */
package com.dranoria.media;

import com.dw.btve.common.TRectF;

import java.util.ArrayList;

public final class QMPhotoInfo {
    public String imgPath;
    public int rotation;
    public TRectF startRect;
    public TRectF endRect;
    public ArrayList<TRectF> faces;
}
