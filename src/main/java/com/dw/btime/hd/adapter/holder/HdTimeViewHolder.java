/*
 * Shows one option in a list of sleep-light times, with an optional divider and a selected state.
 * The two text colors are read once in the constructor. setSelectStatus can also be called on its
 * own to change the selection without binding again.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdTimeItem;
import com.dw.core.utils.ViewUtils;

public class HdTimeViewHolder extends BaseRecyclerHolder{
    private TextView titleView;
    private ImageView selectView;
    private View dividerView;

    private int selectColor;
    private int normalColor;


    public static int getLayoutId(){
        return R.layout.item_hd_time;
    }

    public HdTimeViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_tv);
        selectView = itemView.findViewById(R.id.select_iv);
        dividerView = itemView.findViewById(R.id.divider_view);

        selectColor = itemView.getContext().getResources().getColor(R.color.text_Y1);
        normalColor = itemView.getContext().getResources().getColor(R.color.text_normal);
    }

    public void setInfo(HdTimeItem item){
        if(item == null){
            return;
        }

        // A time of 10000 or more shows the "always" string. Any smaller value is formatted into
        // str_hd_sleep_light_minute_time. For example, 30 fills that string with 30.
        if(item.getTime() >= 10000){
            titleView.setText(R.string.str_hd_sleep_light_time_always);
        }else{
            titleView.setText(itemView.getContext().getString(R.string.str_hd_sleep_light_minute_time, item.getTime()));
        }

        if(item.isDivider()){
            ViewUtils.setViewVisible(dividerView);
        }else{
            ViewUtils.setViewGone(dividerView);
        }

        setSelectStatus(item.isSelect());
    }


    /**
     * When selected, the check icon is visible and the title uses the Y1 color. When not selected,
     * the icon is gone and the title uses the normal text color.
     */
    public void setSelectStatus(boolean isSelect){
        if(isSelect){
            ViewUtils.setViewVisible(selectView);
            titleView.setTextColor(selectColor);
        }else{
            ViewUtils.setViewGone(selectView);
            titleView.setTextColor(normalColor);
        }
    }
}
