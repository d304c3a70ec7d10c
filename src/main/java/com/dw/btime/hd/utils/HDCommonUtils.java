/*
 * Shows HD-specific UI on top of ConfigCommonUtils: a centred custom toast for collect tips, and a
 * check that asks the user to close sleep-aid or night-light play mode. The toast code uses the
 * handler and toast fields inherited from the parent, so all calls share one toast slot.
 * checkNightSleepMode reads the cached device status for the current HD uid from HdMgr. For play
 * modes 4 or 5 it shows a confirmation dialog on the top activity, logs each button click to
 * analytics, then passes the click on to the caller's listener.
 */
package com.dw.btime.hd.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.mgr.HdMgr;

public class HDCommonUtils extends ConfigCommonUtils {
    public static void showHdCollectTipToast(Context context, int strId) {
        // The work is posted to the inherited handler, so the toast is built and shown on that
        // handler's thread rather than the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancelling the previous toast first keeps the shared slot to one visible
                    // tip, so rapid calls replace each other rather than queue.
                    if (mCustomThemeToast != null) {
                        mCustomThemeToast.cancel();
                    }
                    // The string comes from the passed context, but the toast and inflater use the
                    // application context. Any failure, such as a bad string id, is swallowed and
                    // nothing is shown.
                    String text = context.getResources().getString(strId);
                    mCustomThemeToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                    LayoutInflater toastInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View toastLayout = toastInflater.inflate(R.layout.layout_hd_collect_tip, null);
                    toastLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    TextView textView = (TextView) toastLayout.findViewById(R.id.tv_collect_tip);
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                    }
                    LinearLayout linearLayout = (LinearLayout) toastLayout.findViewById(R.id.ll_collect_tip);
                    // The tip box is fixed at 200 by 150 dp, converted to pixels for the current
                    // screen density.
                    int width = BTScreenUtils.dp2px(context.getApplicationContext(), 200.0F);
                    int height = BTScreenUtils.dp2px(context.getApplicationContext(), 150.0F);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
                    linearLayout.setLayoutParams(linearLayoutParams);
                    mCustomThemeToast.setView(toastLayout);
                    mCustomThemeToast.setGravity(Gravity.CENTER, 0, 0);
                    mCustomThemeToast.show();
                } catch (Exception ignore) {
                }
            }
        });
    }

    public static boolean checkNightSleepMode(DWDialog.OnDlgClickListener listener) {
        HdMgr mgr = HdMgr.getInstance();
        // -1 stands for unknown when there is no cached status or it has no play mode, and it
        // falls through to false.
        int mode = -1;
        AISDeviceStatusRespData data = mgr.getAisDeviceStatusCache(mgr.getHdUid());
        if (data != null && data.getPlayMode() != null) {
            mode = data.getPlayMode();
        }
        // Returns true whenever the cached mode is 4 or 5, even when no dialog can appear because
        // there is no top activity.
        if (mode == 4 || mode == 5) {//4：助眠模式  5：夜灯模式
            showClosePlayModeDialog(mode, listener);
            return true;
        }
        return false;
    }

    private static void showClosePlayModeDialog(int playMode,
                                                final DWDialog.OnDlgClickListener listener) {
        // This repeats the caller's mode check, so a dialog is only built for the two modes that
        // have titles.
        if (playMode != 4 && playMode != 5)
            return;
        // The dialog is attached to the activity on top of ActivityStack; if there is none, the
        // method returns silently and the listener is never called.
        Activity curAct = ActivityStack.getTopActivity();
        if (curAct == null)
            return;
        String title = curAct.getString(R.string.str_prompt);
        String mode = "";
        if (playMode == 4) {
            mode = curAct.getString(R.string.str_hd_sleep_title);
        } else {
            mode = curAct.getString(R.string.str_hd_night_light_title);
        }
        // The mode title is inserted into both the message and the confirm button text, so one set
        // of strings serves both modes.
        String message = curAct.getString(R.string.str_hd_play_close_play_mode, mode);
        String ok = curAct.getString(R.string.str_hd_play_close_play_mode_confirm, mode);
        String cancel = curAct.getString(R.string.str_hd_common_cancel);
        // "View" is logged when the dialog is shown, and "Close" or "Cancel" records the button
        // choice before the listener hears of it.
        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "View", null, null);
        DWDialog.showCommonDialog(curAct, title, message, R.layout.bt_custom_hdialog, true, ok, cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Close", null, null);
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }

            @Override
            public void onNegativeClick() {
                AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Cancel", null, null);
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }
}
