/*
 * Holder for the add-new-device row; it only supplies its layout id and binds no data.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;

public class HdAddNewDeviceViewHolder extends BaseRecyclerHolder {

    public static int getLayoutId() {
        return R.layout.item_hd_add_new_device;
    }

    public HdAddNewDeviceViewHolder(View itemView) {
        super(itemView);
    }
}
