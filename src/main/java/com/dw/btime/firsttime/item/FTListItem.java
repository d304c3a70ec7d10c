/*
 * A list item for a first-time entry that may hold an activity, and that exposes at most that
 * activity's first file.
 */
package com.dw.btime.firsttime.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.view.ActiListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FTListItem extends BaseItem {
    public long ftId = -1;
    public int subType = 0;
    public boolean isCache;
    public Date edcTime;
    public ActiListItem activity;
    public boolean isFirst = false;

    public FTListItem(int viewType) {
        super(viewType);
    }

    /**
     * Returns a new list holding only the activity's first file. The list is empty when there is
     * no activity, no files, or the first file is null.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (activity != null && activity.fileItemList != null && !activity.fileItemList.isEmpty()) {
            FileItem file = activity.fileItemList.get(0);
            if (file != null){
                fileList.add(file);
            }
        }
        return fileList;
    }
}
