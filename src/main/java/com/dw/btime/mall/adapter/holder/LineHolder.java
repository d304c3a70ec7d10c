/*
 * Holder for a row that binds no data; the view is shown as inflated.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class LineHolder extends BaseRecyclerHolder{
    public LineHolder(View itemView) {
        super(itemView);
    }
}
