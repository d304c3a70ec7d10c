/*
 * Shows a rebate tip as a tag label and a text line taken from MallRebateItem.tip.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallRebateItem;

public class MallRebateHolder extends BaseRecyclerHolder {
    private TextView tagTv;
    private TextView textTv;

    public MallRebateHolder(View itemView) {
        super(itemView);
        tagTv = (TextView) findViewById(R.id.tv_tag);
        textTv = (TextView) findViewById(R.id.tv_text);
    }

    public void setInfo(MallRebateItem item) {
        // With a null tip nothing is set, so a recycled holder keeps the previous item's texts.
        if (item.tip != null) {
            // An empty tag or text is set to "" rather than skipped, which clears leftovers from
            // an earlier bind.
            if (!TextUtils.isEmpty(item.tip.getTag())) {
                tagTv.setText(item.tip.getTag());
            }else {
                tagTv.setText("");
            }
            if (!TextUtils.isEmpty(item.tip.getText())) {
                textTv.setText(item.tip.getText());
            }else {
                textTv.setText("");
            }
        }
    }
}
