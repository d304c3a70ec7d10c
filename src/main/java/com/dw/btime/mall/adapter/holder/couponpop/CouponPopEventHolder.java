/*
 * Binds an event row in the coupon pop-up. The text is split into up to two lines, the tag is
 * shortened to five characters, and the arrow and row click exist only when the item has a url.
 * Each view is set to visible or gone on every bind, so a recycled row carries nothing over.
 */
package com.dw.btime.mall.adapter.holder.couponpop;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.PopCouponAdapter;
import com.dw.btime.mall.item.PopCouponEventItem;

public class CouponPopEventHolder extends BaseRecyclerHolder {
    private TextView tagTv;
    private TextView contentTv;
    private TextView content02Tv;
    private View arrowView;

    public CouponPopEventHolder(View itemView) {
        super(itemView);
        tagTv = (TextView) findViewById(R.id.item_tag);
        contentTv = (TextView) findViewById(R.id.item_content);
        content02Tv = (TextView) findViewById(R.id.item_content_02);
        arrowView = findViewById(R.id.item_arrow);
    }

    public void setInfo(PopCouponEventItem item, PopCouponAdapter.OnItemViewClickListener listener) {
        if (item == null) {
            return;
        }
        {
            // Only the first two newline-separated parts are shown. For example, "A\nB\nC" shows A
            // and B and drops C. Empty text clears the first line and hides the second.
            String str = item.text;
            if (!TextUtils.isEmpty(str)) {
                String[] strArr = str.split("\n");
                if (strArr.length >= 2) {
                    contentTv.setText(strArr[0]);
                    DWViewUtils.setViewVisible(content02Tv);
                    content02Tv.setText(strArr[1]);
                } else {
                    contentTv.setText(strArr[0]);
                    DWViewUtils.setViewGone(content02Tv);
                }
            } else {
                contentTv.setText("");
                DWViewUtils.setViewGone(content02Tv);
            }
        }
        if (!TextUtils.isEmpty(item.tag)) {
            String tag = item.tag;
            // The tag is cut to its first five characters, so "ABCDEFG" shows as "ABCDE".
            if (tag.length() > 5) {
                tag = tag.substring(0, 5);
            }
            DWViewUtils.setViewVisible(tagTv);
            tagTv.setText(tag);
        } else {
            DWViewUtils.setViewGone(tagTv);
        }

        if (!TextUtils.isEmpty(item.url)) {
            DWViewUtils.setViewVisible(arrowView);
            itemView.setOnClickListener(view -> handleClick(listener, item, view));
        } else {
            DWViewUtils.setViewGone(arrowView);
            // The listener is cleared so a row recycled from an item with a url stops reacting to
            // taps.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * It forwards the url and the tracking info to the listener. A null listener does nothing.
     */
    private static void handleClick(PopCouponAdapter.OnItemViewClickListener listener, PopCouponEventItem item, View view) {
        if (listener != null) {
            listener.onEventClick(item.url, item.logTrackInfoV2);
        }
    }
}
