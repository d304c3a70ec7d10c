/*
 * Lays out a three-column grid of square community post thumbnails, with a custom add-photo
 * button. Once the layout is inflated, it computes the cell size from the screen width, and
 * getSize exposes that size.
 */
package com.dw.btime.bridge.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.bt_bridge.R;
import com.dw.btime.config.view.AutoFixedThumbBaseView;

public class CommunityFixedThumbView extends AutoFixedThumbBaseView {

    public CommunityFixedThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        int margin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        // The 10 px slack plus both sides' padding and margin are removed before integer division,
        // e.g. width 1080, padding 30, margin 15: (1080-60-30-10)/3 = 980/3 = 326.
        mItemWidth = (mScreenWidth - padding * 2 - margin * 2 - 10) / 3;
        mItemHeight = mItemWidth;
    }

    public int[] getSize() {
        return new int[]{mItemWidth, mItemHeight};
    }
}
