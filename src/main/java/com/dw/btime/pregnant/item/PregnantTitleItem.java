/*
 * Holds the title, more link and card type of a PregnantBaseCard for a section header row, along
 * with two display flags.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.pregnant.PregnantBaseCard;

public class PregnantTitleItem extends BaseItem {
    public String title;
    public String moreUrl;

    //progress param
    public int type;
    public boolean needDiv;
    public boolean isAddTv;

    public PregnantTitleItem(int itemType, PregnantBaseCard card, boolean needDiv) {
        super(itemType);
        this.needDiv = needDiv;
        // needDiv is set even when the card is null; in that case the text fields stay null and
        // type stays 0.
        if (card == null) return;
        title = card.getTitle();
        moreUrl = card.getMoreUrl();
        logTrackInfoV2 = card.getLogTrackInfo();
        type = card.getType() == null ? -1 : card.getType();
    }

    public void setAddTv(boolean addTv) {
        isAddTv = addTv;
    }
}
