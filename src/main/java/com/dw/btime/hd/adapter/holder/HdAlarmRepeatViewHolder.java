/*
 * Holder for one repeat option. setInfo shows the title, shows or removes the bottom divider and
 * then the check mark, and notifyFlag can refresh the check mark alone.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdRepeatItem;
import com.dw.core.utils.ViewUtils;

public class HdAlarmRepeatViewHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private ImageView flagIv;
    private View bottomLineView;
    public static int getLayoutId(){
        return R.layout.item_hd_alarm_repeat;
    }
    public HdAlarmRepeatViewHolder(View itemView) {
        super(itemView);
        titleTv = (TextView)itemView.findViewById(R.id.title_tv);
        flagIv = (ImageView) itemView.findViewById(R.id.flag_iv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_view);
    }

    /**
     * The item must not be null. The divider is set to gone rather than invisible, so it takes no
     * space.
     */
    public void setInfo(HdRepeatItem item){
        titleTv.setText(item.getTitle());
        if(item.isHasBottomLine()){
            ViewUtils.setViewVisible(bottomLineView);
        }else{
            ViewUtils.setViewGone(bottomLineView);
        }
        notifyFlag(item);
    }

    /**
     * Refreshes only the check mark, so a selection change does not reset the title or divider.
     */
    public void notifyFlag(HdRepeatItem item){
        if(item.isSelect()){
            ViewUtils.setViewVisible(flagIv);
        }else{
            ViewUtils.setViewGone(flagIv);
        }
    }
}
