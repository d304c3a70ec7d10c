/*
 * Wraps one AuthoringSticker as a list item. It copies the sticker's sid and tracking info, and
 * builds a thumbnail FileItem when a thumbnail URL exists. The static equal method compares items
 * by sid alone.
 */
package com.dw.btime.module.baopai.sticker;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.authoring.api.AuthoringSticker;

public class StickerItem extends BaseItem {
    public AuthoringSticker sticker;
    public FileItem mThumbFileItem;
    public String logTrackInfo;
    public long sid;

    StickerItem(int categoryId, AuthoringSticker item) {
        super(categoryId);
        this.sticker = item;
        if (item != null) {
            logTrackInfo = item.getLogTrackInfo();
            // A null sid becomes 0, so any stickers lacking an id compare as equal to one another
            // in equal.
            this.sid = item.getSid() == null ? 0 : item.getSid();
            String thumbUrl = item.getThumbnail();
            if (!TextUtils.isEmpty(thumbUrl)) {
                // The third argument is the current time in milliseconds as a string; without a
                // thumbnail URL, mThumbFileItem stays null.
                mThumbFileItem = new FileItem(categoryId, 0, String.valueOf(System.currentTimeMillis()));
                mThumbFileItem.fitType = 1;
                mThumbFileItem.setData(thumbUrl);
            }
        }
    }

    /**
     * The same object or two nulls are equal, and a single null is not; otherwise only sid is
     * compared, so distinct stickers with the same sid count as equal.
     */
    public static boolean equal(StickerItem a, StickerItem b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.sid != b.sid) {
            return false;
        }
        return true;
    }
}
