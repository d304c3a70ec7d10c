/*
 * Bundles ThemeDataNew data, a StickerPage and its StickerInfoParams in one holder with public
 * fields.
 */
package com.dw.btime.module.baopai.sticker;

import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.StickerPage;

public class StickerApplyItem {
    public ThemeDataNew data;
    public StickerPage ui;
    public StickerInfoParams uiParams;
}
