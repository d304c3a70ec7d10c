/*
 * Copies one AuthoringStickerSeries into a list item: its scId, ssId and title. Missing ids become
 * 0, and a null source leaves every field at its default.
 */
package com.dw.btime.module.baopai.sticker;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;

public class StickerSeriesItem extends BaseItem {
    public long scid;
    public long ssid;
    public String title;
    public StickerSeriesItem(int categoryId, AuthoringStickerSeries item) {
        super(categoryId);
        if (item != null) {
            this.scid = item.getScId() == null ? 0 : item.getScId();
            this.ssid = item.getSsId() == null ? 0 : item.getSsId();
            this.title = item.getTitle();
        }
    }
}
