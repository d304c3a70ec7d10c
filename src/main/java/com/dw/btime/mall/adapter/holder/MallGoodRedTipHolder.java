/*
 * Holder whose item view must be a MallGoodRedTipView; setInfo casts it and passes the item on,
 * printing and swallowing any exception from the cast or binding.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.item.MallGoodRedTipItem;
import com.dw.btime.mall.view.MallGoodRedTipView;

public class MallGoodRedTipHolder extends BaseRecyclerHolder {


    public MallGoodRedTipHolder(View itemView) {
        super(itemView);

    }

    public void setInfo(MallGoodRedTipItem item) {
        try {
            MallGoodRedTipView view = (MallGoodRedTipView) itemView;
            view.setInfo(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
