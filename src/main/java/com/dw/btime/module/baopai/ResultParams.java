package com.dw.btime.module.baopai;

import com.dw.btime.module.baopai.sticker.StickerApplyItem;

import java.util.List;

/**
 * What to render for the final photo: the display surface, its size and the stickers applied.
 */
public class ResultParams {
    public Object holder;
    public List<StickerApplyItem> list;
    public int width;
    public int height;
}
