/*
 * Binds one share-target item, an icon plus a title, chosen from an integer share type. Only types
 * 0, 1, 6, 9, 10 and 11 are mapped. Unlike the action holder, the icon does not depend on the
 * style; style only picks the title color.
 */
package com.dw.btime.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.share.R;

public class BtShareViewHolder extends BtBaseShareViewHolder {

    private ImageView thumbView;
    private TextView titleView;
    private int shareType;

    public static int getLayoutId() {
        return R.layout.item_view_share;
    }

    public BtShareViewHolder(View rootView) {
        super(rootView);

        // All share-target items carry this same id on their root view.
        rootView.setId(R.id.bt_share_view);
        thumbView = rootView.findViewById(R.id.thumb_iv);
        titleView = rootView.findViewById(R.id.title_tv);
    }

    // style：0 浅色背景样式，1 深色背景样式
    public void setInfo(int style, int shareType) {
        this.shareType = shareType;

        // Style is not passed here, so both backgrounds use the same selector drawable.
        int iconRes = getIconRes(shareType);

        if (thumbView != null && iconRes > 0) {
            thumbView.setImageResource(iconRes);
        }
        if (titleView != null) {
            String shareTitle = getTextRes(shareType);
            titleView.setText(shareTitle);
            if (style == 0) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.text_normal));
            } else if (style == 1) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.text_white));
            }
        }
    }

    /**
     * Any share type outside the six mapped values returns 0, and setInfo then leaves the layout's
     * icon in place.
     */
    private int getIconRes(int shareType) {
        int iconRes = 0;
        switch (shareType) {
            case 0:
                iconRes = R.drawable.selector_share_v2_wechat;
                break;
            case 1:
                iconRes = R.drawable.selector_share_v2_moment;
                break;
            case 11:
                iconRes = R.drawable.selector_share_v2_timeline;
                break;
            case 9:
                iconRes = R.drawable.selector_share_v2_community;
                break;
            case 10:
                iconRes = R.drawable.selector_share_v2_chat;
                break;
            case 6:
                iconRes = R.drawable.selector_share_v2_sms;
                break;
        }
        return iconRes;
    }

    /**
     * An unmapped share type yields null, so setInfo clears the title.
     */
    private String getTextRes(int shareType) {
        int textRes = 0;
        switch (shareType) {
            case 0:
                textRes = R.string.str_share_v2_wechat;
                break;
            case 1:
                textRes = R.string.str_share_v2_moment;
                break;
            case 11:
                textRes = R.string.str_share_v2_timeline;
                break;
            case 9:
                textRes = R.string.str_share_v2_community;
                break;
            case 10:
                textRes = R.string.str_share_v2_chat;
                break;
            case 6:
                textRes = R.string.str_share_v2_sms;
                break;
        }
        return textRes == 0 ? null : rootView.getContext().getString(textRes);
    }
}
