/*
 * Binds one feeding-record row of a recycler list from a PTParentFeedingItem. The constructor
 * looks up the row's views once and converts the two top margins from dp to pixels. setInfo then
 * fills the icon, title, texts, action button and top spacing from the item. Each of these is
 * written on every bind, so a recycled holder does not keep values from the item it showed before.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentFeedingItem;

public class PTParentFeedHolder extends BaseRecyclerHolder{
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private TextView detailView;
    private TextView actionView;

    /**
     * Pixel margins are computed once in the constructor from 16dp and 4dp, so binds do no unit
     * conversion. The larger one is used only for an item flagged isTop.
     */
    private int topMarginLarge;
    private int topMarginSmall;

    public PTParentFeedHolder(View itemView) {
        super(itemView);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
        detailView = (TextView) itemView.findViewById(R.id.tv_detail);
        actionView = (TextView) itemView.findViewById(R.id.tv_action);
        topMarginLarge = BTScreenUtils.dp2px(getContext(), 16.0F);
        topMarginSmall = BTScreenUtils.dp2px(getContext(), 4.0F);
    }

    /**
     * A null item returns early and leaves whatever the holder last showed.
     */
    public void setInfo(PTParentFeedingItem item) {
        if (item == null) {
            return;
        }
        // action: 0 nurse, 1 diaper, 2 sleep, 3 supplementary food
        switch (item.action) {
            // Each known action sets both a drawable and a title string, and it makes both views
            // visible again to undo the default branch on a recycled row. Any other value, such as
            // 4 or -1, takes the default branch, which sends both views through setViewGone.
            case 0:
                iconView.setImageResource(R.drawable.ic_parent_record_nurse_mid);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_nurse);
                DWViewUtils.setViewVisible(titleView);
                break;
            case 1:
                iconView.setImageResource(R.drawable.ic_parent_record_diaper_mid);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_diaper);
                DWViewUtils.setViewVisible(titleView);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_parent_record_sleep_mid);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_sleep);
                DWViewUtils.setViewVisible(titleView);
                break;
            case 3:
                iconView.setImageResource(R.drawable.ic_parent_record_food_mid);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_supplementary_food);
                DWViewUtils.setViewVisible(titleView);
                break;
            default:
                DWViewUtils.setViewGone(iconView);
                DWViewUtils.setViewGone(titleView);
                break;
        }

        // Empty or null text is written as "" instead of being skipped, so a recycled row does not
        // keep the previous item's summary. The detail text below follows the same rule.
        if (TextUtils.isEmpty(item.summary)) {
            summaryView.setText("");
        } else {
            summaryView.setText(item.summary);
        }

        if (TextUtils.isEmpty(item.detail)) {
            detailView.setText("");
        } else {
            detailView.setText(item.detail);
        }

        if (TextUtils.isEmpty(item.btnTitle)) {
            actionView.setText("");
            DWViewUtils.setViewInVisible(actionView);
        } else {
            actionView.setText(item.btnTitle);
            DWViewUtils.setViewVisible(actionView);
        }

        // The cast expects contentLayout's params to be FrameLayout params, and null params skip
        // the margin change entirely. Example: an item with isTop true gets the 16dp margin and
        // every other item gets the 4dp one. setLayoutParams is called again so that the changed
        // margin is applied.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (lp != null) {
            if (item.isTop) {
                lp.topMargin = topMarginLarge;
            } else {
                lp.topMargin = topMarginSmall;
            }
            contentLayout.setLayoutParams(lp);
        }
    }
}
