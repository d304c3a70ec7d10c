/*
 * Base row for a topic list item that inflates one layout and keeps its banner, text, sale-out
 * badge and divider views in protected fields for subclasses. Screen width is read once at
 * construction, and subclasses fill the row through setDayTime, setBanner and setSaleOutVisible.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.event.R;

public class TopicBaseView extends LinearLayout {
    /**
     * Read only once, so a later change of display width is not reflected.
     */
    protected int mScreenWidth;
    protected ImageView mBannerIv;
    protected TextView mSecTv;
    protected TextView mRestTv;
    protected TextView mJoinTv;
    protected ImageView mSaleOutIv;
    protected View mLine;
    protected View mBottomLine;
    protected View mContentLayout;

    public TopicBaseView(Context context) {
        super(context);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        View view = LayoutInflater.from(context).inflate(R.layout.event_topic_list_item, this, true);
        mBannerIv = view.findViewById(R.id.banner_iv);
        mSaleOutIv = view.findViewById(R.id.iv_sale_out);
        mSecTv = view.findViewById(R.id.sec_tv);
        mRestTv = view.findViewById(R.id.rest_tv);
        mJoinTv = view.findViewById(R.id.join_tv);
        mContentLayout = view.findViewById(R.id.layout_topic_list_item_text);
        mLine = view.findViewById(R.id.img_event_topic_item_top_line);
        mBottomLine = view.findViewById(R.id.img_bottom_line);
    }

    protected void setDayTime(float time, int color) {
        mSecTv.setTextColor(color);
        // The time is cast to int, so 3.9 becomes 3 before being formatted into the string.
        mSecTv.setText(getResources().getString(R.string.str_event_topic_sec_status2,
                (int) time));
    }

    public void setBanner(Drawable drawable) {
        if (drawable != null) {
            mBannerIv.setImageDrawable(drawable);
        } else {
            // A null drawable shows the thumb_color resource as a placeholder instead of clearing
            // the banner.
            mBannerIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    public ImageView getBannerIv() {
        return mBannerIv;
    }

    /**
     * Visibility is changed only when it differs; INVISIBLE counts as hidden, and hiding uses GONE
     * so the badge takes no space.
     */
    protected void setSaleOutVisible(boolean show) {
        if (mSaleOutIv == null) return;
        if (show) {
            if (mSaleOutIv.getVisibility() == View.INVISIBLE || mSaleOutIv.getVisibility() == View.GONE) {
                mSaleOutIv.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSaleOutIv.getVisibility() == View.VISIBLE) {
                mSaleOutIv.setVisibility(View.GONE);
            }
        }
    }

}
