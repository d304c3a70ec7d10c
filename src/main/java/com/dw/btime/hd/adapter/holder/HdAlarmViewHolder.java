/*
 * Binds one alarm row and reports user actions back through two listener interfaces. setInfo
 * stores the bound item, which the settings click and the long press later pass on, and fills in
 * the tag, description, time and repeat text. When the alarm is not open, setInfo dims that text
 * and turns the switch off. The switch reports a toggle by adapter position rather than by item,
 * after a short delay.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.ai.HdAisAlarmItem;
import com.dw.btime.hd.view.ToggleButtonHd;

/**
 * 闹钟
 */
public class HdAlarmViewHolder extends BaseRecyclerHolder {
    private MonitorTextView titleTv;
    private TextView descTv;
    private TextView timeTv;
    private  TextView settingTv;
    private TextView repeatTv;
    private ToggleButtonHd switchButton;
    /**
     * Both listeners are optional; each callback checks for null before calling.
     */
    private OnAlarmItemListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Last item given to setInfo. It stays null until the first non-null bind, and the click
     * handlers do nothing while it is null.
     */
    private HdAisAlarmItem alarmItem;

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setListener(OnAlarmItemListener listener) {
        this.listener = listener;
    }

    public static int getLayoutId(){
        return R.layout.item_hd_alarm;
    }

    public HdAlarmViewHolder(View itemView) {
        super(itemView);
        titleTv = (MonitorTextView) itemView.findViewById(R.id.tv_alarm_title);
        descTv = (TextView) itemView.findViewById(R.id.tv_alarm_des);
        timeTv = (TextView) itemView.findViewById(R.id.tv_alarm_time);
        settingTv = (TextView) itemView.findViewById(R.id.tv_alarm_setting);
        repeatTv = (TextView) itemView.findViewById(R.id.tv_alarm_repeat);
        switchButton = (ToggleButtonHd) itemView.findViewById(R.id.tg_alarm_switch);

        // The settings click needs both a listener and a bound item.
        settingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    if(alarmItem != null){
                        listener.onClickSetting(alarmItem);
                    }
                }
            }
        });

        switchButton.setListener(new ToggleButtonHd.OnToggleChangeListener() {
            @Override
            public void onToggle(final boolean isChecked) {
                // The toggle is reported after a delay equal to the switch's scroll bar fade
                // duration, using the position at that moment. If the row has left the adapter by
                // then, getAdapterPosition returns RecyclerView.NO_POSITION.
                switchButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null){
                            listener.onClockSwitch(getAdapterPosition(),isChecked);
                        }
                    }
                },switchButton.getScrollBarFadeDuration());
            }
        });
        // A long press on the content area always returns true, so the press is consumed even when
        // no listener or item is set.
        findViewById(R.id.rl_alarm_content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null){
                    if(alarmItem != null){
                        longClickListener.onItemLongClick(alarmItem, getAdapterPosition());
                    }
                }
                return true;
            }
        });

    }

    public void setInfo(HdAisAlarmItem item){
        // A null item changes nothing, so the row and alarmItem keep whatever was bound before.
        if(item != null){
            alarmItem = item;
            String alarmTitle = "";
            // An empty tag falls back to the default tag string from resources.
            if(!TextUtils.isEmpty(item.getTag())){
                alarmTitle = item.getTag();
            }else{
                alarmTitle = getResources().getString(R.string.str_hd_alarm_default_tag);
            }
            titleTv.setText(alarmTitle);
            // Whether the alarm is open is derived from its repeat value, and the result sets both
            // the text colors and the switch state.
            final boolean isClockOpen = HdAisAlarmItem.isAlarmOpen(item.getRepeat());
            if(isClockOpen){
                descTv.setTextColor(getResources().getColor(R.color.text_desc));
                timeTv.setTextColor(getResources().getColor(R.color.text_normal));
                repeatTv.setTextColor(getResources().getColor(R.color.text_assist));
            }else{
                descTv.setTextColor(getResources().getColor(R.color.hd_alarm_off));
                timeTv.setTextColor(getResources().getColor(R.color.hd_alarm_off));
                repeatTv.setTextColor(getResources().getColor(R.color.hd_alarm_off));
            }
            // When the switch is not usable yet, its state is tried once more after 1000 ms and
            // applied only if it has become usable by then; otherwise the switch keeps its old
            // state.
            boolean isToggleEnable = switchButton.isToggleEnable();
            if(isToggleEnable){
                switchButton.setChecked(isClockOpen);
            }else{
                // 开关暂不可用时延迟再设置状态
                switchButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(switchButton != null){
                            if(switchButton.isToggleEnable()){
                                switchButton.setChecked(isClockOpen);
                            }
                        }
                    }
                },1000);
            }


            String desc = "";
            if(!TextUtils.isEmpty(item.getTitle())){
                desc = item.getTitle();
            }
            descTv.setText(desc);
            // Time and repeat text come from static helpers on HdAisAlarmItem; a null or empty
            // repeat text is shown as empty.
            String alarmTime = HdAisAlarmItem.getAlarmTimeDesc(item.getAlarm());
            timeTv.setText(alarmTime);
            String repeatStr = HdAisAlarmItem.getRepeatDesc(getContext(), item.getRepeat());
            if(TextUtils.isEmpty(repeatStr)){
                repeatStr = "";
            }
            repeatTv.setText(repeatStr);
        }
    }

    /**
     * onClockSwitch receives the adapter position and the new checked state; onClickSetting
     * receives the bound item.
     */
    public  interface OnAlarmItemListener{
        void onClockSwitch(int index, boolean enable);
        void onClickSetting(HdAisAlarmItem item);
    }

    /**
     * Called on a long press of the content area with the bound item and its current adapter
     * position.
     */
    public interface OnItemLongClickListener{
        void onItemLongClick(HdAisAlarmItem item,int position);
    }
}
