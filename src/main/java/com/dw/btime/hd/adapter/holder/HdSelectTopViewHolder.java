/*
 * Shows the prompt at the top of the baby selection list. The baby's nickname is inserted into
 * str_hd_home_select_bottom_tip.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.R;

public class HdSelectTopViewHolder extends BaseRecyclerHolder {

    private TextView promptView;

    public static int getLayoutId(){
        return R.layout.item_hd_home_select_top;
    }


    public HdSelectTopViewHolder(View itemView) {
        super(itemView);
        promptView = itemView.findViewById(R.id.tv_content_prompt);
    }

    public void setInfo(BabyItem item){
        if(item != null){
            // An empty nickname is replaced with str_hd_setting_change_baby_title. The replacement
            // is written back into the BabyItem itself, so other readers of that item also see the
            // fallback name.
            if(TextUtils.isEmpty(item.nickName)){
                item.nickName = promptView.getContext().getString(R.string.str_hd_setting_change_baby_title);
            }
            promptView.setText(itemView.getContext().getString(R.string.str_hd_home_select_bottom_tip, item.nickName));
        }
    }
}
