/*
 * Thumbnail grid view for the feedback screen that sets its thumb size and add-button drawable
 * from resources, then pads its right edge so the remaining content width equals three thumbs plus
 * the grid margins and paddings.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.R;
import com.dw.btime.config.view.AutoFixedThumbBaseView;

public class AutoFixedFeedBackThumbView extends AutoFixedThumbBaseView {

    public AutoFixedFeedBackThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.feedback_thumb_width);
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.feedback_thumb_height);
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int margin = getResources().getDimensionPixelSize(R.dimen.feedback_grid_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.feedback_thumb_padding);
        // Right padding is whatever screen width is left after two margins, two paddings and three
        // item widths; for example a 1080 px screen with 20 px margins, 10 px paddings and 300 px
        // items leaves 1080 - 40 - 20 - 900 = 120 px.
        setPadding(0, 0, mScreenWidth - margin * 2 - padding * 2 - mItemWidth * 3, 0);
    }

    public int[] getSize() {
        // Returns a new two-element array ordered width first, then height.
        return new int[]{mItemWidth, mItemHeight};
    }
}
