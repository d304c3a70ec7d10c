/*
 * Configures the shared thumbnail grid base for mall comment photos. It sets a fixed cell size
 * from dimension resources, the mall add-photo drawable, four columns, and enables deletion.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.mall.R;

public class AutoFixedMallCommentThumbView extends AutoFixedThumbBaseView {
    public AutoFixedMallCommentThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_height);
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_width);
        mResourceAdd = R.drawable.btn_addnew_add_photo_mall;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setNumColumns(4);
    }

    /**
     * Returns a new two-element array holding each cell's width, then height, in pixels.
     */
    public int[] getSize() {
        int[] size = new int[2];
        size[0] = mItemWidth;
        size[1] = mItemHeight;
        return size;
    }

    @Override
    public void notifyData() {
        // Captured before the super call, so the relayout below happens only when an adapter
        // already existed before this refresh.
        boolean isInit = mAdapter != null;
        super.notifyData();
        if (isInit) {
            requestLayout();
        }
    }

    @Override
    public boolean isSupportDel() {
        return true;
    }
}
