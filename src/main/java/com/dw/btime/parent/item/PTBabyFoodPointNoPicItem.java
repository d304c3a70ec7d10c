/*
 * Keeps the description, link and tracking info of a baby food tips card that has no picture. The
 * constructor leaves realContent null, hasInit false and spanIndex 0.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PTBabyFoodTipsCard;

public class PTBabyFoodPointNoPicItem extends BaseItem {
    public String content;
    public CharSequence realContent;
    public String qbb6;
    public boolean hasInit = false;
    public int spanIndex = 0;

    public PTBabyFoodPointNoPicItem(int type, PTBabyFoodTipsCard card) {
        super(type);
        if (card != null) {
            logTrackInfoV2 = card.getLogTrackInfo();
            content = card.getDes();
            qbb6 = card.getUrl();

        }
    }
}
