/*
 * Binds two side-by-side image cards from one item that holds a left and a right image, link and
 * tracking info. Each card loads its image and gets a click listener that opens its inner URL and
 * logs a Click event. Each card is also registered for exposure tracking with its own tracking
 * info.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.view.View;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageY2Item;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;

/**
 * 2个1
 */
public class MallHomepageY2Holder extends MallBaseHomepageHolder {

    private MallHomepageImgCardView leftCard;
    private MallHomepageImgCardView rightCard;

    public MallHomepageY2Holder(View itemView, AliAnalytics mAliLog, String mPageNameWithId, boolean fromSecond) {
        super(itemView, mAliLog, mPageNameWithId, fromSecond);
        leftCard = findViewById(R.id.left_card);
        rightCard = findViewById(R.id.right_card);
    }

    @Override
    public void setInfo(BaseItem data) {
        if (data instanceof MallHomepageY2Item) {
            MallHomepageY2Item item = (MallHomepageY2Item) data;
            leftCard.loadImage(item.leftImg);
            // The listener captures this bind's item, so after recycling, a tap follows whichever
            // item was bound last; each bind replaces the previous listener.
            leftCard.setOnClickListener(v -> {
                MallUtils.onQbb6Click(getContext(), item.leftInnerUrl);
                AliAnalytics.logMallV3(mPageNameWithId, "Click", item.leftLogTrackInfo, MallUtils.getExtInfo(fromSecond));
            });

            rightCard.loadImage(item.rightImg);
            rightCard.setOnClickListener(v -> {
                MallUtils.onQbb6Click(getContext(), item.rightInnerUrl);
                AliAnalytics.logMallV3(mPageNameWithId, "Click", item.rightLogTrackInfo, MallUtils.getExtInfo(fromSecond));
            });
            // Both cards are given the same extra info, which is built from fromSecond.
            mAliLog.monitorMallView(leftCard, mPageNameWithId, item.leftLogTrackInfo, MallUtils.getExtInfo(fromSecond));
            mAliLog.monitorMallView(rightCard, mPageNameWithId, item.rightLogTrackInfo, MallUtils.getExtInfo(fromSecond));
        }
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getShortCartHeight(getContext());
    }
}
