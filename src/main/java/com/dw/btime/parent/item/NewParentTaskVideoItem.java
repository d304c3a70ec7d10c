/*
 * Builds a list row for one interactive parenting task from the server summary. It copies the
 * task's ids, texts, link, counts and status codes, and prepares an image loader for the icon when
 * one is given. showLine starts true and is left for callers to change.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PtInteractionTaskSimple;
import com.dw.core.utils.V;

public class NewParentTaskVideoItem extends BaseItem {
    public boolean showLine = true;
    public String taskId;
    public String icon;
    public FileItem iconFileItem;
    public String shortTitle;
    public String title;
    public String content;
    public String url;
    public int mediaType;
    public String scopeAge;
    public int allCount;
    public String taskMark;
    public int repeatType;
    public int recordStatus;
    public int taskStatus;

    public NewParentTaskVideoItem(int type, PtInteractionTaskSimple simple) {
        super(type);
        // A null summary leaves everything but the type at its defaults, with showLine still true
        // and every numeric field at 0.
        if (simple == null) {
            return;
        }
        logTrackInfoV2 = simple.getLogTrackInfo();
        taskId = simple.getTaskId();
        icon = simple.getIcon();
        mediaType = V.ti(simple.getMediaType());
        recordStatus = V.ti(simple.getRecordStatus());
        taskStatus = V.ti(simple.getTaskStatus());
        allCount = V.ti(simple.getAllCount());
        repeatType = V.ti(simple.getRepeatType());
        title = simple.getTitle();
        content = simple.getContent();
        url = simple.getUrl();
        shortTitle = simple.getShortTitle();
        scopeAge = simple.getScopeAge();
        taskMark = simple.getTaskMark();
        // The icon loader is built only for a non-empty icon. Its key is the current time in
        // milliseconds, so rows made in the same millisecond share it.
        if (!TextUtils.isEmpty(icon)) {
            iconFileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            iconFileItem.fitType = 1;
            iconFileItem.setData(icon);
        }
    }
}
