/*
 * Thumbnail grid whose cell size comes from fixed dimension resources rather than the screen
 * width. After inflation it pads its right edge so four cells fill the screen. File lists are
 * handed to the base class's updateList overloads.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.R;

import java.util.List;

public class AutoFixedNewActThumbView extends AutoFixedThumbBaseView {
    public AutoFixedNewActThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int margin = getResources().getDimensionPixelSize(R.dimen.addnew_grid_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_padding);
        // The padding is the screen width left after two margins, three inter-cell paddings and
        // four cells. For example, 1080 - 60 - 30 - 960 = 30 for margin 30, padding 10 and cell
        // 240.
        int paddingRight = mScreenWidth - margin * 2 - padding * 3 - mItemWidth * 4;
        setPadding(0, 0, paddingRight, 0);
    }

    public void setFiles(List<String> list) {
        updateList(list);
    }

    public void setFiles(List<FileItem> localList, List<String> cloudList) {
        // The cloud list is passed first, then the local list.
        updateList(cloudList, localList);
    }

}
