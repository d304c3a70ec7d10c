package com.dw.babystory;

import com.dw.btve.common.TRectF;

import java.util.ArrayList;

/**
 * Photo INFO
 */
public final class TPhotoInfo {
    /**
     * TStory.insertPhoto rejects the photo when this is null.
     */
    public String imgPath; //image Path
    public int rotation;   //image rotation
    public TRectF startRect;   //Pan And Zoom start rect
    public TRectF endRect;  //Pan And Zoom end rect
    public ArrayList<TRectF> faces;
}
