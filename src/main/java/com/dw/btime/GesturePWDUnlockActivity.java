/*
 * Lock screen that lets the user back into the app only after drawing the stored gesture pattern.
 * Each drawn pattern is turned into a string and compared with the saved one. A match finishes the
 * screen. A miss adds to a failure count that is saved, and five failures force the user into
 * account verification. The "forget" link also opens GestureVerifyActivity; that screen finishes
 * this one through the local reset broadcast handled by GesturePWDResetReceiver. The static
 * GESTURE_PWD_LAUNCHED flag is shared with GestureVerifyActivity, and a successful logout message
 * closes this screen.
 */
package com.dw.btime;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.LockPatternView;
import com.dw.core.utils.BTMessageLooper;

import java.util.List;

public class GesturePWDUnlockActivity extends BaseActivity {
    private LockPatternView lockPatternView;
    private TextView tipText;
    private BTMessageLooper.OnMessageListener logoutListener;
    /**
     * Failed attempts, loaded from saved storage in onCreate and saved again after every change.
     * The count is not lost when the back key kills the process. The limit of 5 appears in
     * onPatternDetected, updateTryTip and the dialog text.
     */
    private int tryCount = 0;
    /**
     * Set true while this screen or GestureVerifyActivity is open. It is cleared on a correct
     * pattern, in GestureVerifyActivity.onDestroy, and in onDestroy here unless a verification
     * hand-off is running.
     */
    public static boolean GESTURE_PWD_LAUNCHED = false;
    private GesturePWDResetReceiver resetReceiver;
    private boolean verified = false;
    private ImageView tipImage0;
    private ImageView tipImage1;
    private ImageView tipImage2;
    private ImageView tipImage3;
    private ImageView tipImage4;
    private ImageView tipImage5;
    private ImageView tipImage6;
    private ImageView tipImage7;
    private ImageView tipImage8;
    /**
     * True once startVerify hands control to GestureVerifyActivity, so onDestroy does not clear
     * GESTURE_PWD_LAUNCHED while the verify screen is still up. The reset receiver sets it back to
     * false.
     */
    private boolean verifying = false;

    public static boolean gesturePWDLaunched() {
        return GESTURE_PWD_LAUNCHED;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageConfig.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        registerLogoutReceiver();
        GESTURE_PWD_LAUNCHED = true;
        // Window features must be requested before setContentView; Android throws if this call
        // comes after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gesture_pwd_unlock);
        tipImage0 = (ImageView) findViewById(R.id.iv_lock_tip_0);
        tipImage1 = (ImageView) findViewById(R.id.iv_lock_tip_1);
        tipImage2 = (ImageView) findViewById(R.id.iv_lock_tip_2);
        tipImage3 = (ImageView) findViewById(R.id.iv_lock_tip_3);
        tipImage4 = (ImageView) findViewById(R.id.iv_lock_tip_4);
        tipImage5 = (ImageView) findViewById(R.id.iv_lock_tip_5);
        tipImage6 = (ImageView) findViewById(R.id.iv_lock_tip_6);
        tipImage7 = (ImageView) findViewById(R.id.iv_lock_tip_7);
        tipImage8 = (ImageView) findViewById(R.id.iv_lock_tip_8);
        // Marks the unlock UI as showing. The back-key handler clears it before leaving the app,
        // and onResume sets it again.
        GesturePWDUtils.setGesturePWDUnlockShow(true);
        // The saved pattern is read once here. A pattern changed while this screen stays open is
        // not seen by the listener below.
        final String pwdString = GesturePWDUtils.getGesturePWD();
        tryCount = GesturePWDUtils.getGestureUnlockTryCount();
        tipText = (TextView) findViewById(R.id.tv_lock_tip);
        final TextView forgetBtn = (TextView) findViewById(R.id.tv_lock_pwd_forget);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // State 1 means the user came from the forget link. This screen stays open
               // underneath, so GestureVerifyActivity can return to it with its back arrow.
               startVerify(1);
            }
        });

        lockPatternView = (LockPatternView) findViewById(R.id.lock_view);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // A null pattern only clears the view and does not count as a failed attempt.
                if (pattern == null) {
                    lockPatternView.clearPattern();
                    return;
                }

                String password = GesturePWDUtils.patternToString(pattern);
                // An empty conversion is ignored entirely: no tip update, no count change and the
                // pattern stays drawn.
                if (!TextUtils.isEmpty(password)) {
                    showPatternTips(pattern);
                    // password is non-empty here, so a null pwdString simply fails to match and
                    // counts as a wrong attempt.
                    if (password.equals(pwdString)) {
                        verified = true;
                        GesturePWDUtils.setGestureUnlockTryCount(0);
                        GESTURE_PWD_LAUNCHED = false;
                        finish();
                    }else{
                        // Example: a saved count of 3 followed by two wrong patterns gives 4, then
                        // 5, and the fifth shows the dialog. Later misses keep increasing the
                        // count, but updateTryTip ignores values above 5.
                        tryCount++;
                        GesturePWDUtils.setGestureUnlockTryCount(tryCount);
                        updateTryTip(tryCount);
                        if (tryCount >= 5) {
                            showTooManyTriesDialog();
                        }
                        lockPatternView.clearPattern();
                    }
                }
            }
        });

        // Shows the remaining-tries text straight away when earlier failures were saved, for
        // counts from 1 to 5.
        if (tryCount > 0 && tryCount <= 5) {
            updateTryTip(tryCount);
        }
        registerResetReceiver();
        AliAnalytics.logAppMonitor("gesture_unlock", "Page_Gesture_Unlock");
    }

    @Override
    public void onResume() {
        super.onResume();
        GesturePWDUtils.setGesturePWDUnlockShow(true);
    }

    private void registerLogoutReceiver() {
        if (logoutListener == null) {
            logoutListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if (ErrorCode.isOK(msg.arg1)) {
                        finish();
                    }
                }
            };
        }
        // The listener object is created only once, but registration runs on every call.
        BTEngine.singleton().getMessageLooper().registerReceiver("/user/logout", logoutListener);
    }

    private void unregisterLogoutReceiver() {
        if (logoutListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(logoutListener);
            logoutListener = null;
        }
    }

    /**
     * Draws a 3x3 preview of the pattern just entered. All nine tips are reset to the plain image,
     * then each cell's tip is highlighted. The index is row * 3 + column, so row 1, column 2 gives
     * 5 and lights tipImage5. Cells repeated or outside 0..8 add nothing.
     */
    private void showPatternTips(List<LockPatternView.Cell> pattern) {
        resetTipImages();
        if (pattern == null) {
            return;
        }
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            if (cell != null) {
                int index = cell.getRow() * 3 + cell.getColumn();
                if (index == 0) {
                    BTViewUtils.setImageResToView(tipImage0, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 1) {
                    BTViewUtils.setImageResToView(tipImage1, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 2) {
                    BTViewUtils.setImageResToView(tipImage2, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 3) {
                    BTViewUtils.setImageResToView(tipImage3, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 4) {
                    BTViewUtils.setImageResToView(tipImage4, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 5) {
                    BTViewUtils.setImageResToView(tipImage5, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 6) {
                    BTViewUtils.setImageResToView(tipImage6, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 7) {
                    BTViewUtils.setImageResToView(tipImage7, R.drawable.ic_lock_pwd_top_tip_2);
                } else if (index == 8) {
                    BTViewUtils.setImageResToView(tipImage8, R.drawable.ic_lock_pwd_top_tip_2);
                }
            }
        }
    }

    private void resetTipImages() {
        BTViewUtils.setImageResToView(tipImage0, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage1, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage2, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage3, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage4, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage5, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage6, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage7, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipImage8, R.drawable.ic_lock_pwd_top_tip_1);
    }

    /**
     * Reacts to the reset broadcast sent after account verification. A true extra opens the
     * pattern-creation screen before this one finishes; with false or no extra, this screen only
     * finishes. Clearing verifying lets onDestroy reset GESTURE_PWD_LAUNCHED.
     */
    public class GesturePWDResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_need_reset_gesture_pwd".equals(intent.getAction())) {
                verified = true;
                verifying = false;
                boolean needReset = intent.getBooleanExtra("need_reset_gesture_pwd", false);
                if (needReset) {
                    Intent gesturePwdCreateIntent = new Intent(GesturePWDUnlockActivity.this, GesturePWDCreateActivity.class);
                    startActivity(gesturePwdCreateIntent);
                }
                finish();
            }
        }
    }

    private void registerResetReceiver() {
        // The null check keeps a second call from registering a second receiver.
        if (resetReceiver == null) {
            resetReceiver = new GesturePWDResetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_need_reset_gesture_pwd");
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(resetReceiver, intentFilter);
        }
    }
    private void unregisterResetReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(resetReceiver);
        resetReceiver = null;
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its OK button. That button opens
     * verification in state 2 and finishes this screen.
     */
    private void showTooManyTriesDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.str_lock_app_view_fail_title);
        // The same limit of 5 is formatted into the message, so it must change together with the
        // checks in onPatternDetected and updateTryTip.
        builder.setMessage(getString(R.string.str_lock_app_view_fail_msg, 5));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startVerify(2);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Any exception while creating or showing the styled dialog is printed and swallowed.
            // In that case no dialog appears, but the failure count is already saved.
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        DWDialog.changeTitleDividerColor((AlertDialog)dialogInterface);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            builder.show();
        }
    }


    /**
     * Shows how many tries remain as 5 - count: count 2 shows 3, and count 5 shows 0. Counts above
     * 5 leave the text unchanged.
     */
    private void updateTryTip(int count) {
        if (count <= 5 && tipText != null) {
            tipText.setText(getResources().getString(R.string.str_lock_app_view_try, 5 - count));
            tipText.setTextColor(getResources().getColor(R.color.text_notice));
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back does not return to the screen underneath. It clears the showing flag, opens the
        // home screen and then kills the whole process. It returns false in every case, including
        // other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GesturePWDUtils.setGesturePWDUnlockShow(false);
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // While verifying, the launched flag is left set, because GestureVerifyActivity sets it
        // itself and clears it in its own onDestroy.
        if (!verifying) {
            GESTURE_PWD_LAUNCHED = false;
        }
        unregisterLogoutReceiver();
        super.onDestroy();
        unregisterResetReceiver();
    }

    /**
     * The state is saved through GesturePWDUtils rather than put in the intent, and
     * GestureVerifyActivity reads it back. State 1 comes from the forget link and keeps this
     * screen open; state 2 comes after too many tries and finishes this screen.
     */
    private void startVerify(int state) {
        verifying = true;
        GesturePWDUtils.setGesturePWDUnlockState(state);
        Intent verifyIntent = new Intent(GesturePWDUnlockActivity.this, GestureVerifyActivity.class);
        startActivity(verifyIntent);
        if (state == 2) {
            finish();
        }
    }
}
