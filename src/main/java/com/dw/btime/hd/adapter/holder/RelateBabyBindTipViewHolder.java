/*
 * Holder for the tip row about binding a related baby; it binds no data.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;

public class RelateBabyBindTipViewHolder extends BaseRecyclerHolder {

    /**
     * Layout to inflate for this holder: item_hd_relate_baby_bind_tip.
     */
    public static int getLayoutId(){
        return R.layout.item_hd_relate_baby_bind_tip;
    }

    public RelateBabyBindTipViewHolder(View itemView) {
        super(itemView);
    }
}
