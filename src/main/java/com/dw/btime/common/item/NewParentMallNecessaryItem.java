/*
 * List item built from a mall recommend card, which copies the card's title, subtitle and list of
 * sub-recommends into public fields. A null card leaves all three fields null, so views that read
 * them must allow for that.
 */
package com.dw.btime.common.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PtMallBabySubRecommend;
import com.dw.btime.dto.parenting.PtMallRecommendCard;

import java.util.List;

public class NewParentMallNecessaryItem extends BaseItem {
    public String title;
    public String subTitle;
    public List<PtMallBabySubRecommend> mAreaList;

    public NewParentMallNecessaryItem(int viewType, PtMallRecommendCard cardItem) {
        super(viewType);
        if (cardItem != null) {
            this.title = cardItem.getTitle();
            this.subTitle = cardItem.getSubTitle();
            this.mAreaList = cardItem.getList();
        }
    }
}
