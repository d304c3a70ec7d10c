/*
 * Holds one process-wide ImgPageSet in a static field, initially null.
 */
package com.dw.btime.mall.helper;

import com.dw.btime.dto.img.ImgPageSet;

public class BBBookMakeHelper {
    public static ImgPageSet previewImgPageSet = null;
}
