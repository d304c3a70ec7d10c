/*
 * Shows the tip text above the list of Bluetooth devices found in a search. It uses the title
 * item's text, or a built-in tip string when there is no text.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.R;

public class HdSearchDeviceTipViewHolder extends BaseRecyclerHolder {

    private TextView tipView;

    public static int getLayoutId(){
        return R.layout.item_hd_search_device_tip;
    }

    public HdSearchDeviceTipViewHolder(View itemView) {
        super(itemView);
        tipView = itemView.findViewById(R.id.tip_tv);
    }

    public void setInfo(TitleItem titleItem){
        // A null item and an empty title both fall back to str_hd_bind_search_device_tip1, and the
        // method returns early.
        if(titleItem==null
                || TextUtils.isEmpty(titleItem.title)){
            tipView.setText(R.string.str_hd_bind_search_device_tip1);
            return;
        }
        tipView.setText(titleItem.title);
    }

}
