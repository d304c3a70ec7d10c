/*
 * Decides whether a baby's vaccine list has a due item to flag, and whether the timeline should
 * pop a dialog about vaccines on one recent day that are still not done. checkVaccPromptDlg
 * gathers uncompleted vaccines dated between the stored last-quit time and today, sorted latest
 * first. It keeps those sharing the first one's day and, after 18:00 of that day, hands them to
 * showVaccineDelayDialog. That dialog is limited to once per 12 hours by a stored prompt time.
 * Confirming saves completed copies through the vaccine manager, and declining opens the vaccine
 * page.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VaccUtils {
    /**
     * Message key used by sendUpdateVaccTip on the engine's message looper.
     */
    public static final String ACTION_UPDATE_VACC_TIP = "action_update_vacc_tip";

    public static boolean hasVaccTask(List<VaccineDetail> vaccList, Date birthday) {
        if (birthday == null) return false;
        if (BTDateUtils.isDueDate(birthday)) return false;// 准妈妈不显示疫苗

        boolean showVaccTip = false;
        if (ArrayUtils.isEmpty(vaccList)) return showVaccTip;

        // Both this and each vaccine time go through the same DateUtils normalisation, so the
        // comparison below is made on like values.
        long curTime = DateUtils.getCustomTimeInMillis(new Date());
        for (int i = 0; i < vaccList.size(); i++) {
            VaccineDetail vacc = vaccList.get(i);
            if (vacc != null) {
                // A null status counts as VACCINE_STATE_NONE, so vaccines with no status still
                // count as pending here.
                int status = V.ti(vacc.getStatus(), CommonUI.VaccineStatus.VACCINE_STATE_NONE);
                if (status == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED ||
                        status == CommonUI.VaccineStatus.VACCINE_STATE_NONE) {
                    long vaccTime = 0;
                    if (vacc.getVaccDate() != null) {// 优先取vaccDate
                        vaccTime = vacc.getVaccDate().getTime();
                    } else if (vacc.getStartTime() != null) {// 否则取startTime
                        // startTime is a month offset from birthday; for example, a birthday of
                        // Jan 15 with startTime 2 gives Mar 15.
                        vaccTime = getVaccineStartTime(birthday.getTime(), vacc.getStartTime());
                    }
                    // vaccTime stays 0 when the vaccine has neither a date nor a start time, so
                    // such entries never trigger the tip.
                    if (vaccTime > 0 && DateUtils.getCustomTimeInMillis(new Date(vaccTime)) <= curTime) {
                        showVaccTip = true;
                        break;
                    }
                }
            }
        }


        return showVaccTip;
    }
    public static boolean checkVaccPromptDlg(List<VaccineDetail> vaccList, TimelineFragment fragment){
        // Start of today; only vaccines dated on or before this are considered.
        long curDate = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        List<VaccineDetail> uncompletedVaccs = getUncompletedVaccinesBefore(vaccList, curDate);
        if(uncompletedVaccs != null && uncompletedVaccs.size() > 0){
            long vaccTime = 0;
            List<VaccineDetail> tempUncompletedVaccs = new ArrayList<>();
            // 只取接种日期与第一个相同的疫苗
            for(int i = 0; i < uncompletedVaccs.size(); i++){
                VaccineDetail vaccineDetail = uncompletedVaccs.get(i);
                if(vaccineDetail == null || vaccineDetail.getVaccDate() == null)
                    continue;
                // 0 marks "no group day chosen yet"; the first dated vaccine sets the day every
                // later entry must match.
                if(vaccTime == 0) {
                    vaccTime = DateUtils.getCustomTimeInMillis(vaccineDetail.getVaccDate(), 0, 0, 0, 0);
                    tempUncompletedVaccs.add(vaccineDetail);
                } else if(DateUtils.getCustomTimeInMillis(vaccineDetail.getVaccDate(), 0, 0, 0, 0) == vaccTime){
                    tempUncompletedVaccs.add(vaccineDetail);
                } else{
                    // The list is sorted latest first, so the first vaccine on a different day
                    // ends the group.
                    break;
                }
            }
            if(tempUncompletedVaccs.size() > 0){
                int vaccStatus = -1;
                // A negative difference means the group day is after today, and no dialog is
                // shown.
                long subTime = curDate - vaccTime;
                if(subTime >= 0){
                    // Whole days since the group day; for example, a group on the 10th checked on
                    // the 12th gives 172800000 ms, so day is 2, which picks the dated message.
                    int day = (int)(subTime / 86400000L);
                    vaccStatus = day;

                    // 接种当天18点之后才提示
                    long startTime = DateUtils.getCustomTimeInMillis(new Date(vaccTime), 18, 0, 0, 0);
                    // Even when due today, the prompt waits until after 18:00 of the group day.
                    if(System.currentTimeMillis() > startTime){
                        if(showVaccineDelayDialog(tempUncompletedVaccs, vaccStatus, vaccTime, fragment)){
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only when no dialog was shown; moving the last-quit time to today means later
        // calls ignore vaccines dated before today.
        BTEngine.singleton().getConfig().setLastQuitTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        return false;
    }
    private static List<VaccineDetail> getUncompletedVaccinesBefore(List<VaccineDetail> vaccList, long time){
        List<VaccineDetail> uncompletedVaccs = null;
        if(vaccList != null){
            // Lower bound for vaccine dates, so vaccines dated before the stored last-quit time
            // are not prompted again.
            long lastQuitTime = BTEngine.singleton().getConfig().getLastQuitTime();
            uncompletedVaccs = new ArrayList<>();
            for(int i = 0; i < vaccList.size(); i++){
                VaccineDetail vaccine = vaccList.get(i);
                // The null check is needed because getStatus() is unboxed in the comparison below.
                if(vaccine == null || vaccine.getStatus() == null)
                    continue;
                // Only VACCINE_STATE_UNCOMPLETEED counts here, unlike hasVaccTask, which also
                // accepts VACCINE_STATE_NONE.
                if(vaccine.getStatus() == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED){
                    if(vaccine.getVaccDate() != null && vaccine.getVaccDate().getTime() >= lastQuitTime && vaccine.getVaccDate().getTime() <= time){
                        uncompletedVaccs.add(vaccine);
                    }
                }
            }
            if(uncompletedVaccs.size() > 0){
                // 按接种日期从晚到早排序
                for(int i = 0; i < uncompletedVaccs.size(); i++){
                    for(int j = i + 1; j < uncompletedVaccs.size(); j++){
                        VaccineDetail vacc1 = uncompletedVaccs.get(i);
                        VaccineDetail vacc2 = uncompletedVaccs.get(j);
                        // Swapping whenever the later index is as late or later leaves position i
                        // holding the latest remaining date, giving a descending order.
                        if(vacc1.getVaccDate().getTime() <= vacc2.getVaccDate().getTime()){
                            Collections.swap(uncompletedVaccs, i, j);
                        }
                    }
                }
            }
        }
        return uncompletedVaccs;
    }

    /**
     * Returns true only when the dialog was actually shown; a null fragment, an empty list, the
     * 12-hour limit or no usable names all return false.
     */
    private static boolean showVaccineDelayDialog(final List<VaccineDetail> vaccines, final int vaccStatus, final long vaccTime, final TimelineFragment fragment){
        if(fragment == null) return false;
        if(vaccines != null && !vaccines.isEmpty()
                && System.currentTimeMillis() - BTEngine.singleton().getConfig().getVacc0DaysPrompt() >= 43200000L) {
            String vaccNames = "";
            for(int i = 0; i < vaccines.size(); i++){
                VaccineDetail vacc = vaccines.get(i);
                // Only entries with a vaccine id add their name, yet the button wording and the
                // positive action still use the whole list.
                if(vacc != null && vacc.getVaccId() != null){
                    if(TextUtils.isEmpty(vaccNames)) {
                        vaccNames = vacc.getName();
                    } else {
                        vaccNames += "," + vacc.getName();
                    }
                }
            }
            if(TextUtils.isEmpty(vaccNames)){
                return false;
            } else {
                String desc = "";
                // vaccStatus is days overdue: 0 means the group day is today, 1 means yesterday,
                // and anything larger shows the formatted group date.
                if(vaccStatus == 0) {
                    desc = fragment.getResources().getString(R.string.str_vaccine_delay_to_complete_0, vaccNames);
                } else if(vaccStatus == 1){
                    desc = fragment.getResources().getString(R.string.str_vaccine_delay_to_complete_1, vaccNames);
                } else{
                    SimpleDateFormat format = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(fragment.getContext()), Locale.getDefault());
                    desc = fragment.getResources().getString(R.string.str_vaccine_delay_to_complete_2, format.format(new Date(vaccTime)), vaccNames);
                }
                String pid;
                String nid;
                // The button texts switch to their plural form when more than one vaccine is in
                // the group.
                if(vaccines.size() > 1){
                    pid = fragment.getResources().getString(R.string.str_vaccine_delay_pid_2);
                    nid = fragment.getResources().getString(R.string.str_vaccine_delay_nid_2);
                } else {
                    pid = fragment.getResources().getString(R.string.str_vaccine_delay_pid_1);
                    nid = fragment.getResources().getString(R.string.str_vaccine_delay_nid_1);
                }
                DWBaseDialog dialog = BTDialog.createCommonDialog(fragment.getContext(),
                        fragment.getResources().getString(R.string.str_prompt), desc,
                        R.layout.bt_custom_hdialog, true,
                        pid, nid, new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Fresh VaccineDetail copies carry the completed status, so the
                                // caller's objects keep their status while the manager updates by
                                // baby id.
                                List<VaccineDetail> vaccList = new ArrayList<>();
                                if(ArrayUtils.isNotEmpty(vaccines)){
                                    for(int i = 0; i < vaccines.size(); i++){
                                        VaccineDetail vaccine = vaccines.get(i);
                                        if(vaccine != null){
                                            VaccineDetail tmpVacc = new VaccineDetail();
                                            tmpVacc.setVaccId(vaccine.getVaccId());
                                            tmpVacc.setItemId(vaccine.getItemId());
                                            tmpVacc.setVaccDate(vaccine.getVaccDate());
                                            tmpVacc.setName(vaccine.getName());
                                            tmpVacc.setDesc(vaccine.getDesc());
                                            tmpVacc.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED);
                                            vaccList.add(tmpVacc);
                                        }
                                    }
                                }
                                BTEngine.singleton().getVaccineMgr().updateVaccinesByBid(fragment.getCurBid(), vaccList);
                                // The wait dialog appears after the update request has been
                                // issued.
                                fragment.showWaitDialog();
                            }

                            @Override
                            public void onNegativeClick() {
                                Intent intent = ToolsContainerActivity.buildIntentToVaccine(fragment.getContext(), fragment.getCurBid(), 1, false);
                                fragment.startActivityForResult(intent, CommonUI.REQUEST_CODE_VACCINE);
                            }
                        }, null);

                // The dialog is shown through the floating-window helper with the current page
                // path key, which is null when no path listener exists.
                IFloatingWindowPathListener pathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(fragment.getContext());
                String pageKey = pathListener != null ? pathListener.getPageWithIdPath() : null;
                BTFloatingWindowHelper.singleton().showFloatingWindow(fragment.getActivity(), dialog, pathListener, pageKey);

                AliAnalytics.logDev(fragment.getPageNameWithId(), "Timeline_Vaccine_PopShow", null);
                // Storing the show time starts the next 12-hour wait.
                BTEngine.singleton().getConfig().setVacc0DaysPrompt(System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    /**
     * Posts an empty message under ACTION_UPDATE_VACC_TIP to the engine's message looper.
     */
    public static void sendUpdateVaccTip() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage(ACTION_UPDATE_VACC_TIP, msg);
    }


    public static long getVaccineStartTime(long birthday, int startTime) {
        // Negative month offsets are clamped to 0, giving the birthday itself.
        if (startTime < 0) startTime = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);
        calendar.add(Calendar.MONTH, startTime);
        return calendar.getTimeInMillis();
    }

    public static long getVaccineEndTime(long birthday, int endTime) {
        // Same month arithmetic as getVaccineStartTime, used for the end of a vaccine window.
        if (endTime < 0) endTime = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);
        calendar.add(Calendar.MONTH, endTime);
        return calendar.getTimeInMillis();
    }
}
