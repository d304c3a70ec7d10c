/*
 * Pairs a page number with the image page shown on it.
 */
package com.dw.btime.mall.bbbook;

import com.dw.btime.dto.img.ImgPage;

public class BookPageData {
    public int pageNum;

    public ImgPage mImagePage;
}
