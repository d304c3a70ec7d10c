/*
 * Turns one parenting plan task from the server into a list row. It copies the task's text, link,
 * status and brand type, and prepares image loaders for its icon and its webp picture. The plan
 * time is passed in separately and stored before anything else, so it is kept even when the task
 * is null. setShowBottom lets the list change the bottom flag after the row is built.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PtPlanTaskSimple;

import java.util.Date;

public class NewParentTaskPlanItem extends BaseItem {
    public int status;
    public int taskBrandType;
    public String taskId;
    public String title;
    public String url;
    public String icon;
    public FileItem iconFileItem;
    public String webp;
    public FileItem webpFileItem;
    public String content;
    public Date planTime;
    public boolean showBottom = false;


    public NewParentTaskPlanItem(int type, PtPlanTaskSimple planTask, Date planTaskTime) {
        super(type);
        this.planTime = planTaskTime;
        // On a null task, only the type and planTime are set. Every other field keeps its default
        // of zero, null or false.
        if (planTask == null) {
            return;
        }
        // Boxed values are copied only when present, so a missing status or brand type leaves the
        // field at 0 instead of failing on unboxing.
        if (planTask.getStatus() != null) {
            status = planTask.getStatus();
        }
        if (planTask.getTaskBrandType() != null) {
            this.taskBrandType = planTask.getTaskBrandType();
        }
        logTrackInfoV2 = planTask.getLogTrackInfo();
        taskId = planTask.getTaskId();
        title = planTask.getTitleV2();
        url = planTask.getUrl();
        content = planTask.getContentV2();
        this.icon = planTask.getIconV2();
        if (!TextUtils.isEmpty(icon)) {
            // The loader key is the current time in milliseconds as a string, so two rows built in
            // the same millisecond get the same key.
            iconFileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            iconFileItem.fitType = 2;
            iconFileItem.setData(icon);
        }
        this.webp = planTask.getWebp();
        // The webp loader is built only for a non-empty webp string, independently of the icon, so
        // a row can have either loader, both or neither.
        if (!TextUtils.isEmpty(webp)) {
            webpFileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            webpFileItem.fitType = 2;
            webpFileItem.setData(webp);
        }
    }


    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }
}
