/*
 * Plain record of one video clip that TStory.insertMedia hands to native code: its path, type,
 * rotation, face rectangles with their count, start and end rectangles, and timing.
 */
package com.dw.babystory;

import com.dw.btve.common.TRectF;

import java.util.ArrayList;

/**
 * story media info
 */
public class TMediaInfo {
    public String videoPath;    // video file path
    public long type;
    public long rotation;
    public long faceNum;
    public ArrayList<TRectF>faces;
    public TRectF startRect;
    public TRectF endRect;
    public long start;
    public long duration;
}
