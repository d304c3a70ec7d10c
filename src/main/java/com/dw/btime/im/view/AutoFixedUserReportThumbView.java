/*
 * Sets up the shared auto-fixed thumbnail base view with cell width, cell height and the add-photo
 * drawable from resources. After inflation it sets a right padding so that four cells, three gaps
 * and two margins take up the screen width.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.R;
import com.dw.btime.config.view.AutoFixedThumbBaseView;

public class AutoFixedUserReportThumbView extends AutoFixedThumbBaseView {
    public AutoFixedUserReportThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int padding = getResources().getDimensionPixelSize(R.dimen.addnew_grid_margin);
        int thumbPadding = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_padding);
        // Right padding is what is left of the screen width after two margins, three gaps and four
        // cells. For example, 1080 − 2·30 − 3·10 − 4·240 = 30 px.
        setPadding(0, 0, mScreenWidth - 2 * padding - 3 * thumbPadding - 4 * mItemWidth, 0);
    }
}
