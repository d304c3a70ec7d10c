/*
 * Model for a row that shows one image. It carries the file to load, the size, scale type,
 * rounding and a preset color value.
 */
package com.dw.btime.base_library.adapter;

import android.widget.ImageView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

public class ImageItem extends BaseItem {
    public Integer defaultImgId;
    public float aspectRatio;
    public Integer color = 0xffebebeb;
    public int width;
    public FileItem fileItem;
    public ImageView.ScaleType scaleType;
    public int roundPx;
    public Integer corners;

    public ImageItem(int itemType) {
        super(itemType);
    }
}
