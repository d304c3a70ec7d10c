/*
 * Copies one LibSearchKey into a list item: its key as the title, the redirect URL, the tracking
 * fields kept on BaseItem, a highlight flag, and its source and type codes.
 */
package com.dw.btime.search.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.library.LibSearchKey;

public class HotKeyItem extends BaseItem {
    public String title;
    public String qbb6url;
    public boolean isHighLight;
    /**
     * type and from stay -1 when the search key is null or when its own value is null.
     */
    public int type = -1;

    public int from = -1;

    public HotKeyItem(int itemViewType, LibSearchKey searchKey) {
        super(itemViewType);
        if (null != searchKey) {
            title = searchKey.getKey();
            qbb6url = searchKey.getRedirectUrl();
            logTrackInfoV2 = searchKey.getLogTrackInfo();
            adTrackApiListV2 = searchKey.getTrackApiList();
            // Highlighted only when the boxed value equals 1; a null or any other value gives
            // false.
            isHighLight = null != searchKey.getHighlight() && 1 == searchKey.getHighlight();
            if (null != searchKey.getFrom()) {
                from = searchKey.getFrom();
            }
            if (null != searchKey.getType()) {
                type = searchKey.getType();
            }
        }
    }
}
