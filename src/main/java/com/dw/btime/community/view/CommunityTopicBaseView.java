/*
 * Base list-item layout for event topics. The constructor inflates the topic item layout into this
 * LinearLayout and keeps its banner, status text and divider views in protected fields for
 * subclasses to fill. setDayTime and setBanner are the shared helpers.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.community.R;

public class CommunityTopicBaseView extends LinearLayout {
    protected ImageView mBannerIv;
    protected ImageView mSaleOutIv;
    protected TextView mSecTv;
    protected TextView mRestTv;
    protected TextView mJoinTv;
    protected View mContentLayout;
    protected View mLine;
    protected View mBottomLine;
    /**
     * Field initialisers run after the super constructor has attached the context, so resources
     * are available here.
     */
    protected int mScreenWidth = getResources().getDisplayMetrics().widthPixels;

    public CommunityTopicBaseView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.community_event_topic_list_item, this, true);

        mBannerIv = (ImageView) view.findViewById(R.id.banner_iv);
        mSaleOutIv = (ImageView) view.findViewById(R.id.iv_sale_out);
        mSecTv = (TextView) view.findViewById(R.id.sec_tv);
        mRestTv = (TextView) view.findViewById(R.id.rest_tv);
        mJoinTv = (TextView) view.findViewById(R.id.join_tv);
        mContentLayout = view.findViewById(R.id.layout_topic_list_item_text);
        mLine = view.findViewById(R.id.img_event_topic_item_top_line);
        mBottomLine = view.findViewById(R.id.img_bottom_line);
    }

    /**
     * colorId goes straight to setTextColor, so it must be a resolved colour value, not a resource
     * id. sec is truncated to an int before it is formatted into the string, so 59.9 shows as 59.
     */
    protected void setDayTime(float sec, int colorId){
        mSecTv.setTextColor(colorId);
        mSecTv.setText(getResources().getString(R.string.str_community_event_topic_sec_status2, (int) sec));
    }

    /**
     * A null banner shows the thumb placeholder colour, so a recycled view never keeps a stale
     * image.
     */
    public void setBanner(Drawable banner) {
        if(banner != null){
            mBannerIv.setImageDrawable(banner);
        }else{
            mBannerIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }
}
