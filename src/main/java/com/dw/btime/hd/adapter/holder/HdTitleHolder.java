/*
 * Shows a plain title. Its item view must itself be a TextView.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.utils.StringUtils;

public class HdTitleHolder extends BaseRecyclerHolder {

    private TextView titleView;

    public HdTitleHolder(View itemView) {
        super(itemView);
        // The root view is cast directly, so a layout whose root is not a TextView throws
        // ClassCastException when the holder is created.
        titleView = (TextView) itemView;
    }

    public void setInfo(TitleItem titleItem){
        if(titleItem!=null){
            // A null title is converted by StringUtils.getNoNullString before it is shown.
            titleView.setText(StringUtils.getNoNullString(titleItem.title));
        }
    }

}
