/*
 * List item copying a care card's remind text, tip, more-URL and log-track info.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.pregnant.ParentingPregCareCard;

public class PgntCareItem extends BaseItem {
    public String careRemind;
    public String careTip;
    public String url;
    public boolean hasCareRemind;

    /**
     * The card must be non-null; each value is copied as is, nulls included.
     */
    public PgntCareItem(ParentingPregCareCard parentingPregCareCard, int viewType){
        super(viewType);
        careRemind = parentingPregCareCard.getCareRemind();
        careTip = parentingPregCareCard.getCareTip();
        this.logTrackInfoV2 = parentingPregCareCard.getLogTrackInfo();
        this.url = parentingPregCareCard.getMoreUrl();

    }
}
