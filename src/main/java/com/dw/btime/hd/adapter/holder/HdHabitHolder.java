/*
 * Binds one habit row: its text and a check mark whose selected state mirrors the item's selection
 * flag.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.hardware.habit.IHDHabit;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdHabitItem;

public class HdHabitHolder extends BaseRecyclerHolder{
    private ImageView checkIv;
    private TextView contentTv;

    public HdHabitHolder(View itemView) {
        super(itemView);
        checkIv = itemView.findViewById(R.id.iv_hd_habit_check);
        contentTv = itemView.findViewById(R.id.content_tv);
    }

    public static int getLayoutId(){
        return R.layout.item_hd_habit;
    }

    /**
     * Empty or null content shows as blank text. The check is selected only when the flag equals
     * HabitIsSelect.SELECT, so any other value shows it unchecked.
     */
    public void setInfo(HdHabitItem item){
        if(item == null) return;
        contentTv.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
        checkIv.setSelected(item.getIsSelect() == IHDHabit.HabitIsSelect.SELECT);
    }


}
