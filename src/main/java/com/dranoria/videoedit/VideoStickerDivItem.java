/*
 * A list row that carries only a height, set when it is built.
 */
package com.dranoria.videoedit;

import com.dw.btime.base_library.base.BaseItem;

public class VideoStickerDivItem extends BaseItem {

    public int h;
    public VideoStickerDivItem(int viewType, int height) {
        super(viewType);
        this.h = height;
    }
}
