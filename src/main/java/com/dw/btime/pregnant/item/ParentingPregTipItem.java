/*
 * List item built from a pregnancy tip card: it keeps the card's fetus info and wraps the card's
 * tool list in a PgntNavItem with the same view type.
 */
package com.dw.btime.pregnant.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.pregnant.FetusInfo;
import com.dw.btime.dto.pregnant.ParentingPregTipCard;

public class ParentingPregTipItem extends BaseItem {
    public FetusInfo mFetusInfo;
    public PgntNavItem mPgntNavItem;
    /**
     * The card must be non-null, because it is dereferenced straight away.
     */
    public ParentingPregTipItem(int viewType, ParentingPregTipCard parentingPregTipCard, Context mContext) {
        super(viewType);
        mFetusInfo = parentingPregTipCard.getFetusInfo();
        mPgntNavItem = new PgntNavItem(viewType,parentingPregTipCard.getToolList(),mContext);
        // Missing log-track info becomes an empty string, so this field is never null.
        this.logTrackInfoV2 = parentingPregTipCard.getLogTrackInfo() == null ? "" : parentingPregTipCard.getLogTrackInfo();
    }
}
