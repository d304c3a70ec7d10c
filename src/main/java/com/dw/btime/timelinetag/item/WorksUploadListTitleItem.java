/*
 * Holds the heading text that WorksUploadListTimeHolder shows for one group of the works upload
 * list.
 */
package com.dw.btime.timelinetag.item;

import com.dw.btime.base_library.base.BaseItem;

/***
 * 作品上传列表
 */
public class WorksUploadListTitleItem extends BaseItem {

    public String title;

    public WorksUploadListTitleItem(int itemType, String title) {
        super(itemType);
        this.title = title;
    }

}
