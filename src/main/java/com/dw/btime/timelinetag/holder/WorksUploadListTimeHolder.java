/*
 * Shows the group title text in the works upload list. A null item leaves the previous text in
 * place.
 */
package com.dw.btime.timelinetag.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.timelinetag.item.WorksUploadListTitleItem;

/**
 * 作品上传列表
 */
public class WorksUploadListTimeHolder extends BaseRecyclerHolder {

    private TextView titleView;

    public WorksUploadListTimeHolder(View itemView) {
        super(itemView);
        titleView = findViewById(R.id.works_upload_list_title_tv);
    }

    public void setInfo(WorksUploadListTitleItem item) {
        if (item == null) {
            return;
        }
        // TextView shows an empty string for a null title.
        titleView.setText(item.title);
    }
}
