/*
 * Groups a card title with one PtInteractiveTaskDetailMall; PtInteractionTaskDetailRes holds this
 * card as its mallCard, and either field may stay null.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PtInteractiveTaskDetailMallCard extends BaseObject {

    private String cardTitle;
    private PtInteractiveTaskDetailMall mallDetail;

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public PtInteractiveTaskDetailMall getMallDetail() {
        return mallDetail;
    }

    public void setMallDetail(PtInteractiveTaskDetailMall mallDetail) {
        this.mallDetail = mallDetail;
    }
}
