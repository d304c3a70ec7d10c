/*
 * Binds a four-card block: a background image, loaded through a target built once in the
 * constructor, and up to four goods cards filled by position from the item's card list. Every card
 * is bound on each setInfo whether or not its index exists in the list, and its visibility is then
 * set from the list size. The height comes from the long card height, unlike the short-height
 * holders beside it.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageY1Item;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

/**
 * 四合一
 */
public class MallHomepageY1Holder extends MallBaseHomepageHolder {

    private MallHomepageGoodsCardView card1;
    private MallHomepageGoodsCardView card2;
    private MallHomepageGoodsCardView card3;
    private MallHomepageGoodsCardView card4;
    
    private ITarget<Drawable> bgTarget;
    
    public MallHomepageY1Holder(View itemView, AliAnalytics mAliLog, String mPageNameWithId, boolean fromSecond) {
        super(itemView, mAliLog, mPageNameWithId, fromSecond);
        ImageView imageView = findViewById(R.id.mall_home_y1_bg);
        card1 = findViewById(R.id.card_01);
        card2 = findViewById(R.id.card_02);
        card3 = findViewById(R.id.card_03);
        card4 = findViewById(R.id.card_04);

        bgTarget = MallUtils.createCommonTarget(imageView);
    }

    @Override
    public void setInfo(BaseItem data) {
        // Items of any other type are ignored, so the views keep whatever was bound before.
        if (data instanceof MallHomepageY1Item) {
            MallHomepageY1Item item = (MallHomepageY1Item) data;
            ImageLoaderUtil.loadImage(getContext(), item.bgImg, bgTarget);
            // count drives visibility below. With three units, card1 to card3 show because count >
            // 0, > 1 and > 2 hold, and card4 does not, since 3 > 3 is false. A count of 0 leaves
            // all four not visible.
            int count = ArrayUtils.getSize(item.cardUnitList);
            card1.setInfo(ArrayUtils.getItem(item.cardUnitList, 0), mAliLog, mPageNameWithId, fromSecond);
            card2.setInfo(ArrayUtils.getItem(item.cardUnitList, 1), mAliLog, mPageNameWithId, fromSecond);
            card3.setInfo(ArrayUtils.getItem(item.cardUnitList, 2), mAliLog, mPageNameWithId, fromSecond);
            card4.setInfo(ArrayUtils.getItem(item.cardUnitList, 3), mAliLog, mPageNameWithId, fromSecond);

            DWViewUtils.setViewVisibleOrInVisible(card1, count > 0);
            DWViewUtils.setViewVisibleOrInVisible(card2, count > 1);
            DWViewUtils.setViewVisibleOrInVisible(card3, count > 2);
            DWViewUtils.setViewVisibleOrInVisible(card4, count > 3);
        }
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getLongCartHeight(getContext());
    }
}
