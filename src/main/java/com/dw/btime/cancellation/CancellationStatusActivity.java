/*
 * Shows how long remains until a scheduled account cancellation and lets the user either revoke it
 * or log out. The target time arrives as an intent extra. It is turned into a highlighted day/hour
 * message on first data load and again after each pause, and it triggers an automatic logout once
 * it has passed. Revoke and logout start from the two buttons and finish in the message receivers.
 * A successful revoke runs a two-second progress animation that ends by opening the home tabs, and
 * a successful logout restarts through Launcher.
 */
package com.dw.btime.cancellation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.Launcher;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;

public class CancellationStatusActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarV1 titleBar;
    private TextView timeText;

    private TextView enterButton;
    private TextView logoutButton;
    private View recoverView;
    private ProgressBar progressBar;
    private ValueAnimator animator;
    /**
     * Set by onPause so that onResume recomputes the remaining time only when returning to the
     * screen, not on the first resume after initDataV1 already did it.
     */
    private boolean paused;

    /**
     * Cancellation moment on the same milliseconds-since-epoch scale as System.currentTimeMillis,
     * which updateRemainingTime subtracts from it.
     */
    private long cancellationDate;

    public static void open(Context context, long date) {
        // The date is saved through the preferences manager before the screen starts, as well as
        // being passed in the intent.
        BTEngine.singleton().getSpMgr().updateCancellationDate(date);
        Intent intent = new Intent(context, CancellationStatusActivity.class);
        intent.putExtra("cancellation_date", date);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        // A missing extra gives 0, which makes the remaining time negative and triggers the
        // automatic logout in updateRemainingTime.
        cancellationDate = intent.getLongExtra("cancellation_date", 0);
    }

    @Override
    public void initViewsV1() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_cancellation_status_title);
        timeText = findViewById(R.id.time_format_tv);
        enterButton = findViewById(R.id.enter_button);
        logoutButton = findViewById(R.id.logout_button);
        enterButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);
        recoverView = findViewById(R.id.recover_view);
        BTViewUtils.setViewGone(recoverView);
    }

    @Override
    public void initDataV1() {
        paused = false;
        updateRemainingTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            updateRemainingTime();
            paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Anything up to one hour, including a negative remainder, is shown as 1 hour. Under a day it
     * shows whole hours, truncated. Otherwise it shows days plus leftover hours, or days alone
     * when the leftover is zero. For example, 50 hours left gives day 2 and hourOfDay 2 via
     * format1, exactly 48 hours gives format3 with 2, and 30 minutes gives format2 with 1.
     */
    private void updateRemainingTime() {
        try {
            long time = cancellationDate - System.currentTimeMillis();
            long timeFormatDay = 1000 * 3600 * 24;
            long timeFormatHour = 1000 * 3600;
            String msgTemp;
            if (time <= timeFormatHour) {
                msgTemp = getResources().getString(R.string.str_cancellation_status_time_format2, 1);
            } else if (time < timeFormatDay) {
                int hour = (int) (time / timeFormatHour);
                msgTemp = getResources().getString(R.string.str_cancellation_status_time_format2, hour);
            } else {
                int day = (int) (time / timeFormatDay);
                int hourOfDay = (int) (time % timeFormatDay / timeFormatHour);
                if (hourOfDay > 0) {
                    msgTemp = getResources().getString(R.string.str_cancellation_status_time_format1, day, hourOfDay);
                } else {
                    msgTemp = getResources().getString(R.string.str_cancellation_status_time_format3, day);
                }
            }
            // The inner text length is kept so the color span can cover the last tempLen
            // characters of the wrapped message. This marks the inserted time only while the outer
            // format places its argument at the end.
            int tempLen = msgTemp.length();
            msgTemp = getResources().getString(R.string.str_cancellation_status_time_format, msgTemp);
            int all = msgTemp.length();

            SpannableString ss = new SpannableString(msgTemp);
            ForegroundColorSpan cs = new ForegroundColorSpan(0xFFFFAA2D);
            ss.setSpan(cs, all - tempLen, all, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            timeText.setText(ss);
            // Checked after the text is set, so an expired date still shows the one-hour message
            // behind the wait dialog. The logout reply is handled by the /user/logout receiver.
            if (time < 0) {
                showBTWaittingDialog(getResources().getString(R.string.str_cancellation_status_logouting), false);
                BTEngine.singleton().getUserMgr().logout(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseCache() {
        // Null until startRecoverAnim runs, and cleared here so that a later release does nothing.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Success switches to the local recovery animation. Failures show a network error by its
        // code and any other error by the server message text.
        registerMessageReceiver("/user/account/cancellation/revoke", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    // 撤销在本地显示等待动画
                    startRecoverAnim();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(CancellationStatusActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(CancellationStatusActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        // Reached both after the logout button and after the automatic logout on an expired date.
        // Success leaves for Launcher; failure keeps the user here with the error shown.
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    logoutAndRestart();
                } else {
                    if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                        CommonUI.showError(CancellationStatusActivity.this, msg.arg1);
                    }else{
                        CommonUI.showError(CancellationStatusActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Switches the title to the recovering text and reveals the progress view hidden in
     * initViewsV1. It then animates 0 to 100 linearly over 2000 ms, so at 1000 ms the bar reads
     * 50. The end listener then opens the home tabs and finishes this screen.
     */
    private void startRecoverAnim() {
        if (titleBar != null) {
            titleBar.setTitleText(R.string.str_cancellation_status_recovering);
        }
        BTViewUtils.setViewVisible(recoverView);

        int from = 0;
        int to = 100;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                updateRecoverProgress(progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Animator.cancel() also calls onAnimationEnd, so releaseCache removes this listener
            // before cancelling.
            @Override
            public void onAnimationEnd(Animator animation) {
                openMainAndExit();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void updateRecoverProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void openMainAndExit() {
        startActivity(new Intent(this, MainHomeTabActivity.class));
        finish();
    }

    /**
     * Restarts at Launcher with is_logout set to true and finishes this screen so that back cannot
     * return to it.
     */
    private void logoutAndRestart() {
        hideWaitDialog();
        Intent intent = new Intent(this, Launcher.class);
        intent.putExtra("is_logout",true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        // Both buttons only show the wait dialog and send a request. The outcome arrives through
        // the receivers registered in onRegisterMessageReceiver.
        if ( v == enterButton) {
            showBTWaittingDialog();
            userMgr.requestCancellationRevoke();
        } else if ( v == logoutButton) {
            showBTWaittingDialog();
            userMgr.logout(false);
        }
    }

    /**
     * Records that a back key-down reached this screen, so the matching key-up acts only once and
     * only for a press that started here.
     */
    private boolean backPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down so the default handling never finishes this screen. The
        // key-up then calls Utils.backHome instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed) {
                Utils.backHome(this);
                backPressed = false;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_status_activity;
    }
}
