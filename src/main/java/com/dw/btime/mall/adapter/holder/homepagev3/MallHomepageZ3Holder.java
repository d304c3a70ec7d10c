/*
 * Binds a block with a title, an optional tag and two goods cards. Each card gets the analytics
 * logger, the page name and fromSecond, and binds itself from its goods object. The tag uses a
 * per-holder GradientDrawable, transparent with 2 dp corners, whose 1 px stroke is recolored with
 * the item's tagColor on each bind.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ3Item;
import com.dw.btime.mall.controller.helper.MallHomeHelper;

public class MallHomepageZ3Holder extends MallBaseHomepageHolder {

    private TextView titleView;
    private TextView tagView;
    private MallHomepageGoodsCardView leftGoodsView;
    private MallHomepageGoodsCardView rightGoodsView;
    private GradientDrawable tagBackground;

    public MallHomepageZ3Holder(View itemView, AliAnalytics mAliLog, String mPageNameWithId, boolean fromSecond) {
        super(itemView, mAliLog, mPageNameWithId, fromSecond);
        titleView = findViewById(R.id.mall_z3_title);
        tagView = findViewById(R.id.mall_z3_tag);
        leftGoodsView = findViewById(R.id.left_goods);
        rightGoodsView = findViewById(R.id.right_goods);
        tagBackground = new GradientDrawable();
        tagBackground.setColor(Color.TRANSPARENT);
        tagBackground.setCornerRadius(BTScreenUtils.dp2px(getContext(), 2f));
        tagBackground.setShape(GradientDrawable.RECTANGLE);
    }

    @Override
    public void setInfo(BaseItem data) {
        if (data instanceof MallHomepageZ3Item) {
            MallHomepageZ3Item item = (MallHomepageZ3Item) data;
            DWViewUtils.setTextView(titleView, item.title);

            // An empty or null tag hides the tag view. Otherwise the text, stroke and text color
            // all take tagColor, and the view is shown again, since an earlier bind may have
            // hidden it.
            if (TextUtils.isEmpty(item.tag)) {
                DWViewUtils.setViewGone(tagView);
            } else {
                tagView.setText(item.tag);
                tagBackground.setStroke(1, item.tagColor);
                tagView.setTextColor(item.tagColor);
                tagView.setBackground(tagBackground);
                DWViewUtils.setViewVisible(tagView);
            }

            // Both cards are always bound, with no check here for missing goods.
            leftGoodsView.setInfo(item.leftGoods, mAliLog, mPageNameWithId, fromSecond);
            rightGoodsView.setInfo(item.rightGoods, mAliLog, mPageNameWithId, fromSecond);
        }
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getShortCartHeight(getContext());
    }
}
