/*
 * A holder whose public titleTv field the constructor does not assign.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class HeadTitleHolder extends BaseRecyclerHolder {
    public TextView titleTv;


    public HeadTitleHolder(View itemView) {
        super(itemView);

    }
}
