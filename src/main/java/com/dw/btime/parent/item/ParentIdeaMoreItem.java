/*
 * Carries a "more" link and its card log-track string as passed by the caller, with no checks.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class ParentIdeaMoreItem extends BaseItem {
    public String cardLogTrack;
    public String moreUrl;

    public ParentIdeaMoreItem(int itemType, String cardLogTrack, String moreUrl) {
        super(itemType);
        this.cardLogTrack = cardLogTrack;
        this.moreUrl = moreUrl;
    }
}
