/*
 * Copies a supplementary food card's meal times, tips, link and button title for display. The list
 * is held as the same reference the card returns, and a null card leaves every field at its
 * default.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.SupplementaryFoodCard;
import com.dw.btime.dto.parenting.SupplementaryFoodMealTimes;
import com.dw.core.utils.V;

import java.util.List;

public class PTParentSupplementaryFoodItem extends BaseItem {

    public List<SupplementaryFoodMealTimes> timesList;
    public String tips;
    public String url;
    public String btnTitle;

    public int contentType;

    public PTParentSupplementaryFoodItem(int itemType, SupplementaryFoodCard card) {
        super(itemType);
        if (card != null) {
            logTrackInfoV2 = card.getLogTrackInfo();
            tips = card.getTips();
            timesList = card.getTimesList();
            btnTitle = card.getBtnTitle();
            url = card.getUrl();
            // contentType is converted to an int by V.ti.
            contentType = V.ti(card.getContentType());
        }
    }
}
