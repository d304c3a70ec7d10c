/*
 * Holds a file path and a location rectangle, both public, and both null after construction.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRectF;

/**
 * 媒体图片信息
 */
public class TMediaImage {
    public String filePath; //文件路径
    public TRectF rtLocation; //位置区域

    public TMediaImage(){

    }
}
