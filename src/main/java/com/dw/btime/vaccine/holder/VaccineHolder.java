/*
 * Row view for one vaccine in the schedule, showing its name, a completed or uncompleted state
 * label and a date line. setInfo writes the name first. For completed entries it shows the
 * vaccination date in grey. Otherwise setDateStatus styles the label and builds the date line from
 * today's date and the baby's birthday, looked up by item.bid. That line uses either the item's
 * start and end window or its set vaccDate. The divider and buffer are toggled last from the
 * item's flags.
 */
package com.dw.btime.vaccine.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.fragment.VaccUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.vaccine.item.VaccineItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VaccineHolder extends BaseRecyclerHolder {

    private TextView stateView;
    private TextView titleView;
    private TextView descView;
    private View dividerView;
    private View bufferView;

    public VaccineHolder(View itemView) {
        super(itemView);
        stateView = itemView.findViewById(R.id.tv_state);
        titleView = itemView.findViewById(R.id.tv_title);
        descView = itemView.findViewById(R.id.tv_des);
        dividerView = itemView.findViewById(R.id.view_div);
        bufferView = itemView.findViewById(R.id.view_buffer);
    }

    public void setInfo(VaccineItem item){
        if (item == null){
            return;
        }
        StringBuilder nameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(item.name)){
            nameBuilder.append(item.name);
            if (item.times > 0 && item.allTimes > 0){
                nameBuilder.append(getResources().getString(R.string.str_vaccine_times_format,item.times,item.allTimes));
            }
        }
        String name = nameBuilder.toString();
        DWViewUtils.setTextView(titleView,name);

        // Both branches set the label's text and size, 14 sp here and 13 sp below. The completed
        // branch also clears the background, so a recycled row does not keep the uncompleted pill
        // shape.
        if (item.status == CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED){
            stateView.setText(R.string.str_vaccine_status_compelete);
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stateView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            stateView.setBackground(null);
            SimpleDateFormat sdf = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(getContext()));
            // The date line is hidden first and shown again only when a vaccDate exists and
            // formats to a non-empty string.
            DWViewUtils.setViewGone(descView);
            if (item.vaccDate != null){
                String timeStr = sdf.format(item.vaccDate);
                if (!TextUtils.isEmpty(timeStr)){
                    DWViewUtils.setViewVisible(descView);
                    descView.setText(timeStr);
                    descView.setTextColor(getResources().getColor(R.color.text_prompt_1));
                }
            }
        }else{
            stateView.setText(R.string.str_vaccine_status_uncompelete);
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Only the text and size are set here; the colour, background and date line all come
            // from setDateStatus.
            setDateStatus(item);
        }
        if ((item).needLine){
            DWViewUtils.setViewVisible(dividerView);
        }else {
            DWViewUtils.setViewGone(dividerView);
        }
        if ((item).showBottom){
            DWViewUtils.setViewVisible(bufferView);
        }else {
            DWViewUtils.setViewGone(bufferView);
        }
    }

    /**
     * Styles an uncompleted entry. Without a vaccDate it compares today against the window
     * VaccUtils derives from the birthday. With a vaccDate it writes that date plus a countdown or
     * delay phrase.
     */
    private void setDateStatus(VaccineItem item){
        if (item != null){
            // Stays 0 when the baby or its birthday is missing, and that 0 is what VaccUtils then
            // receives.
            long birthday = 0;
            BabyData babyData = BabyDataMgr.getInstance().getBaby(item.bid);
            Date babyDate = null;
            if (babyData != null){
                babyDate = babyData.getBirthday();
            }
            if (babyDate != null){
                birthday = babyDate.getTime();
            }
            Date curDate = new Date();
            // The same DateUtils.getCustomTimeInMillis conversion is applied to vaccDate below, so
            // both values are compared on one basis.
            long currentDate = DateUtils.getCustomTimeInMillis(curDate);

            if (item.vaccDate == null){
                // One millisecond before the time VaccUtils gives for endTime + 1, the last
                // instant still inside the window.
                long limitLong = VaccUtils.getVaccineEndTime(birthday, item.endTime + 1) - 1;
                // Despite its name, this holds the window's start time derived from
                // item.startTime, not the current time.
                long now = VaccUtils.getVaccineEndTime(birthday, item.startTime);
                DWViewUtils.setViewGone(descView);
                // Once past the deadline, the label gets the overdue colour and background, and
                // the date line stays hidden.
                if (currentDate > limitLong){ //截止日期已经过了
                    stateView.setTextColor(getResources().getColor(R.color.text_Y1));
                    stateView.setBackgroundResource(R.drawable.shape_vaccine_uncomplete_passed);
                }else{//未过截止日期
                    // The green prompt appears only when today has reached the window start and
                    // closeRelative returns true for this baby's data.
                    boolean isFutureDate = ConfigUtils.closeRelative(babyData);
                    if (currentDate >= now && isFutureDate){
                        descView.setText(getResources().getString(R.string.str_vaccine_list_prompt));
                        descView.setTextColor(getResources().getColor(R.color.vaccine_green));
                        DWViewUtils.setViewVisible(descView);
                    }
                    stateView.setTextColor(getResources().getColor(R.color.vaccine_green));
                    stateView.setBackgroundResource(R.drawable.shape_vaccine_uncomplete_unpassed);
                }
            }else{
                long tempDate = DateUtils.getCustomTimeInMillis(item.vaccDate);
                SimpleDateFormat sdf = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(getContext()));
                String timeStr = sdf.format(item.vaccDate);
                StringBuilder statusStrBuilder = new StringBuilder();
                if (tempDate >= currentDate){  //正常日期
                    stateView.setTextColor(getResources().getColor(R.color.vaccine_green));
                    stateView.setBackgroundResource(R.drawable.shape_vaccine_uncomplete_unpassed);
                    // Integer division truncates to whole days; for example a date 36 hours ahead
                    // gives days = 1.
                    int days = (int) ((tempDate - currentDate) / (1000*60*60*24));
                    String douhao = getResources().getString(R.string.str_dou_hao);
                    statusStrBuilder.append(timeStr);
                    // More than 30 days ahead shows only the date in grey. From 8 to 30 days,
                    // str_vaccine_statues_days_0 follows a separator. Up to 7 days, a per-day
                    // phrase follows instead.
                    if (days > 30){  //月份
                        descView.setTextColor(getResources().getColor(R.color.text_prompt_1));
                    }else if (days > 7){ //周
                        statusStrBuilder.append(douhao);
                        statusStrBuilder.append(getResources().getString(R.string.str_vaccine_statues_days_0));
                        descView.setTextColor(getResources().getColor(R.color.vaccine_green));
                    }else { //天
                        statusStrBuilder.append(douhao);
                        // Today (0) and tomorrow (1) get fixed phrases; from 2 to 7 days the count
                        // is formatted in, for example days 5 goes into
                        // str_vaccine_statues_days_1.
                        if (days == 0){
                            statusStrBuilder.append(getResources().getString(R.string.str_vaccine_statues_days_3));
                        }else if (days == 1){
                            statusStrBuilder.append(getResources().getString(R.string.str_vaccine_statues_days_2));
                        }else {
                            statusStrBuilder.append(getResources().getString(R.string.str_vaccine_statues_days_1,days));
                        }
                        descView.setTextColor(getResources().getColor(R.color.vaccine_green));
                    }
                }else{  //逾期
                    stateView.setTextColor(getResources().getColor(R.color.text_Y1));
                    stateView.setBackgroundResource(R.drawable.shape_vaccine_uncomplete_passed);
                    int monthNum = 30;
                    // Truncated like the countdown, so a date only hours in the past gives
                    // delayDays 0, which is reported through str_delay_n_days.
                    int delayDays = (int) ((currentDate - tempDate) / (1000*60*60*24));
                    statusStrBuilder.append(timeStr);
                    // Under 30 days the count is shown in days. Up to 180 days it is shown in
                    // 30-day months, so 95 days gives month 3. Beyond that a plain delay text is
                    // used.
                    if (delayDays < monthNum){//天
                        statusStrBuilder.append(getResources().getString(R.string.str_delay_n_days,delayDays));
                    }else if (delayDays <= 6 * monthNum){//月
                        int month = delayDays / monthNum;
                        statusStrBuilder.append(getResources().getString(R.string.str_delay_n_months,month));
                    }else{//延期
                        statusStrBuilder.append(getResources().getString(R.string.str_delay));
                    }
                    descView.setTextColor(getResources().getColor(R.color.text_Y1));
                }
                String statusStr = statusStrBuilder.toString();
                // The builder always starts with the formatted date, so the date line is hidden
                // here only when that date formats to an empty string.
                if (!TextUtils.isEmpty(statusStr)){
                    descView.setText(statusStr);
                    DWViewUtils.setViewVisible(descView);
                }else {
                    DWViewUtils.setViewGone(descView);

                }
            }
        }else {
            // With a null item the date line is hidden and the label keeps the colour and
            // background it had before.
            DWViewUtils.setViewGone(descView);
        }
    }
}
