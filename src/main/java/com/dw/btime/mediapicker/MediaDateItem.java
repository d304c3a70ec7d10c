/*
 * Groups media taken between a start and end time under a title, keeping two alternative image
 * lists.
 */
package com.dw.btime.mediapicker;

import java.util.List;

/**
 * 按日期分组
 */
public class MediaDateItem {
    public long mStartTime;
    public long mEndTime;
    public String mTitle;
    public IImageList fdImageList;
    public IImageList allImageList;
    public boolean toggleUp = true;
    public List<Long> fdPathIdList;

    public MediaDateItem(long start, long end, String title) {
        mStartTime = start;
        mEndTime = end;
        mTitle = title;
    }

    /**
     * toggleUp, true by default, selects allImageList; false selects fdImageList.
     */
    public IImageList getImageList() {
        return toggleUp ? allImageList : fdImageList;
    }
}
