/*
 * Binds a single image card whose item view is itself the image card. When it is, the item's image
 * is loaded into it, and for every matching item the whole view is registered for exposure
 * tracking.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.view.View;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ4Item;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;

/**
 * 单图
 */
public class MallHomepageZ4Holder extends MallBaseHomepageHolder {
    public MallHomepageZ4Holder(View itemView, AliAnalytics mAliLog, String mPageNameWithId, boolean fromSecond) {
        super(itemView, mAliLog, mPageNameWithId, fromSecond);
    }

    @Override
    public void setInfo(BaseItem data) {
        if (data instanceof MallHomepageZ4Item) {
            if (itemView instanceof MallHomepageImgCardView) {
                MallHomepageImgCardView view = (MallHomepageImgCardView) itemView;
                view.loadImage(((MallHomepageZ4Item) data).img);
            }
            // Tracking runs even when the item view is not an image card, using logTrackInfoV2
            // from the base item.
            mAliLog.monitorMallView(itemView, mPageNameWithId, data.logTrackInfoV2, MallUtils.getExtInfo(fromSecond));
        }
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getShortCartHeight(getContext());
    }
}
