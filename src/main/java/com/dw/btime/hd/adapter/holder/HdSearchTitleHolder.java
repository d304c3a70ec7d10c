/*
 * Shows a section title in the search results. A null or empty title is shown as "".
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.R;

public class HdSearchTitleHolder extends BaseRecyclerHolder {

    private MonitorTextView titleView;

    public HdSearchTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_hd_search_title);
    }

    public void setInfo(TitleItem item){
        // When the item is null, the view is not touched, so it keeps whatever text it had before.
        if(item != null){
            titleView.setBTText(TextUtils.isEmpty(item.title) ? "" : item.title);
        }
    }
}
