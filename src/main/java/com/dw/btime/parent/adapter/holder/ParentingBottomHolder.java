/*
 * Bottom row of the parenting list that binds no data and only wraps its item view.
 */
package com.dw.btime.parent.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class ParentingBottomHolder extends BaseRecyclerHolder {

    public ParentingBottomHolder(View itemView) {
        super(itemView);
    }
}
