/*
 * Thumbnail grid sized for four square cells across the screen width, with an add-photo icon. The
 * constructor computes the cell size from the base class's screen width, and onFinishInflate
 * applies it as the column width. File lists are passed straight to the base class's updateList
 * overloads.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.R;
import com.dw.btime.mediapicker.LargeViewParams;

import java.util.List;

public class AutoFixedAddCareThumbView extends AutoFixedThumbBaseView {

    public AutoFixedAddCareThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_addcheck_thumb_margin);
        // Five margins (both edges and three gaps) are removed before dividing by four. For
        // example, width 1080 and margin 20 give (1080 - 100) / 4 = 245.
        mItemHeight = (mScreenWidth - margin * 5) / 4;
        mItemWidth = (mScreenWidth - margin * 5) / 4;
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }

    /**
     * Returns a new {width, height} array on each call.
     */
    public int[] getSize() {
        int[] size = {mItemWidth, mItemHeight};
        return size;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setColumnWidth(mItemWidth);
    }

    public void setFiles(List<String> list) {
        updateList(list);
    }

    public void setFiles(List<FileItem> localList, List<String> cloudList) {
        // The cloud list is passed first, then the local list.
        updateList(cloudList, localList);
    }

    public void setFilesWithParams(LargeViewParams params) {
        updateList(params);
    }

}
