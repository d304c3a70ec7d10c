/*
 * Container that finds an inner vertical topic ad view after inflation and forwards data,
 * thumbnail, close-button and title-mode calls to it. Both setInfo overloads turn off the top
 * divider, but they lay out differently. The promotion-item overload keeps the 14 dp top padding
 * from initViews. The banner overload replaces it with 16 dp, and that value stays if the same
 * view is later bound to a promotion item.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;

/**
 * 社区帖子广告容器控件
 */
public class CommunityAdVerticalView extends LinearLayout {
    private PgntTopicAdVerticalView topicAdView;

    public CommunityAdVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        topicAdView = findViewById(R.id.topic_ad_vertical_community);
        // Padding is 16 dp left and right and 14 dp top and bottom, converted to pixels.
        topicAdView.setAllPadding(BTScreenUtils.dp2px(getContext(), 16), BTScreenUtils.dp2px(getContext(), 14),
                BTScreenUtils.dp2px(getContext(), 16), BTScreenUtils.dp2px(getContext(), 14));
    }

    public void setInfo(CommunityPromItem promItem) {
        topicAdView.setNeedTopDivider(false);
        topicAdView.setInfo(promItem);
    }

    public void setInfo(AdBannerItem adBannerItem) {
        // Only the top value changes from initViews (14 dp to 16 dp). The new padding persists
        // across later binds.
        topicAdView.setAllPadding(BTScreenUtils.dp2px(getContext(), 16), BTScreenUtils.dp2px(getContext(), 16),
                BTScreenUtils.dp2px(getContext(), 16), BTScreenUtils.dp2px(getContext(), 14));
        topicAdView.setNeedTopDivider(false);
        topicAdView.setInfo(adBannerItem);
    }

    public void setThumb(Drawable drawable) {
        topicAdView.setThumb(drawable);
    }

    public void setOnCloseBtnClick(View.OnClickListener l) {
        topicAdView.setOnCloseBtnClick(l);
    }

    /**
     * 单行标题
     */
    public void setTitleSingleLine() {
        // The only forwarding method that checks for a missing inner view, so it can be called
        // before onFinishInflate without failing.
        if (null != topicAdView) {
            topicAdView.setTitleSigleLine();
        }
    }

    /**
     * Returns the inner view's picture ImageView; it is reachable only after inflation.
     */
    public ImageView getImageView() {
        return topicAdView.getPicImg();
    }
}
