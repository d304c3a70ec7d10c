/*
 * Row for a full-reward gift. It shows an optional tag, a title and a count formatted through
 * str_mall_order_goods_num. The child views and a 12dp top padding are resolved in
 * onFinishInflate, so setInfo requires an instance inflated from XML.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.mall.MallFullReward;
import com.dw.btime.mall.R;

public class MallOrderRewardItemView extends ConstraintLayout {
    private int paddingTop;
    private TextView nameView;
    private TextView tagView;
    private TextView numView;

    public MallOrderRewardItemView(Context context) {
        super(context);
    }

    public MallOrderRewardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallOrderRewardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tagView = findViewById(R.id.mall_order_gift_tag);
        nameView = findViewById(R.id.mall_order_gift_name);
        numView = findViewById(R.id.mall_order_gift_num);
        // 12dp is converted to pixels once here, using the current screen density.
        paddingTop = BTScreenUtils.dp2px(getContext(), 12.0F);
    }

    /**
     * item is used directly without a null check, so callers must pass a non-null reward.
     */
    public void setInfo(MallFullReward item, boolean isFirst) {
        if (TextUtils.isEmpty(item.getTag())) {
            DWViewUtils.setViewGone(tagView);
        } else {
            DWViewUtils.setViewVisible(tagView);
            DWViewUtils.setTextView(tagView, item.getTag());
        }
        DWViewUtils.setTextView(nameView, item.getTitle());
        numView.setText(getResources().getString(R.string.str_mall_order_goods_num, item.getCount()));

        // The first row gets no top padding and later rows get 12dp. The left, right and bottom
        // padding are copied from nameView's padding, not from this view's own.
        setPadding(nameView.getPaddingLeft(),isFirst ? 0 : paddingTop,nameView.getPaddingRight(),nameView.getPaddingBottom());
    }
}
