/*
 * Holds a section title row with an optional "more" link, built either from plain strings or from
 * a card, plus flags for a divider and an extra text view.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.ParentingBaseCard;

public class ParentingTitleItem extends BaseItem{
    public String title;
    public String moreUrl;
    public boolean needDiv;
    public boolean isAddTv;
    public int type;

    /**
     * This form leaves type at 0 and needDiv false and sets no tracking info.
     */
    public ParentingTitleItem(int itemType,String title, String moreUrl) {
        super(itemType);
        this.title = title;
        this.moreUrl = moreUrl;
    }

    public ParentingTitleItem(int itemType, ParentingBaseCard card, boolean needDiv) {
        super(itemType);
        this.needDiv = needDiv;
        if (card != null) {
            title = card.getTitle();
            moreUrl = card.getMoreUrl();
            logTrackInfoV2 = card.getLogTrackInfo();
            // -1 stands for a card without a type.
            type = card.getType()==null?-1:card.getType();
        }
    }

    public void setAddTv(boolean isAddTv) {
        this.isAddTv = isAddTv;
    }
}
