/*
 * Shows one key and value pair from the device self-check list. A null item leaves the row
 * unchanged.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdSelfCheckItem;

public class HdSelfCheckViewHolder extends BaseRecyclerHolder {

    private TextView keyView;
    private TextView valueView;

    public static int getLayoutId(){
        return R.layout.item_hd_self_check;
    }

    public HdSelfCheckViewHolder(View itemView) {
        super(itemView);
        keyView = itemView.findViewById(R.id.key_tv);
        valueView = itemView.findViewById(R.id.value_tv);

    }

    public void setInfo(HdSelfCheckItem item){
        if(item == null){
            return;
        }

        // Each view is null-checked, so a layout without one of these ids shows just the other
        // field instead of throwing.
        if(keyView!=null){
            keyView.setText(item.getKey());
        }

        if(valueView!=null){
            valueView.setText(item.getValue());
        }
    }
}
