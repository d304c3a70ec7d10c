/*
 * Builds a placeholder goods card sized like a real card in a two-column grid. The card width is
 * (screen width - 42dp) / 2, and a helper view gets height width * 256 / 166. For example, a
 * 1080px screen at density 3 gives (1080 - 126) / 2 = 477 and a height of 735. The goods image is
 * made a 477px square. The goods info is made invisible, not gone, so it still takes its space in
 * the layout.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

public class EmptyGoodsHolder extends BaseRecyclerHolder {

    public EmptyGoodsHolder(View itemView) {
        super(itemView);
        RelativeLayout rlLayout = itemView.findViewById(R.id.root);
        rlLayout.setBackgroundResource(R.drawable.bg_mall_home_goods_gradient);
        View mVHelpLeft = itemView.findViewById(R.id.view_help_left);
        View mVHelpRight = itemView.findViewById(R.id.view_help_right);
        View mGoodsInfoParent = itemView.findViewById(R.id.goods_info_parent);
        View mIvHelpHeight = itemView.findViewById(R.id.iv_help_height);
        View mIvGood = itemView.findViewById(R.id.iv_mall_home_good);

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int itemWidth = (screenWidth - ScreenUtils.dp2px(getContext(), 42)) / 2;
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mIvHelpHeight.getLayoutParams();
        Params.height = itemWidth * 256 / 166;
        mIvHelpHeight.setLayoutParams(Params);
        FrameLayout.LayoutParams mIvGoodParams = (FrameLayout.LayoutParams) mIvGood.getLayoutParams();
        mIvGoodParams.width = itemWidth;
        mIvGoodParams.height = itemWidth;
        mIvGood.setLayoutParams(mIvGoodParams);

        ViewUtils.setViewGone(mVHelpLeft);
        ViewUtils.setViewVisible(mVHelpRight);
        ViewUtils.setViewInVisible(mGoodsInfoParent);
    }
}
