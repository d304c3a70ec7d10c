/*
 * A Flutter container screen that styles the status bar from the system dark mode and two intent
 * options, and keeps the app-wide foreground flag in step. In onCreate it reads the options and,
 * in auto mode, listens for dark mode switch messages; onDestroy unregisters that listener under
 * the same condition. Resuming marks the app active; stopping marks it inactive when no app screen
 * is resumed. Finishing also hides the soft keyboard.
 */
package com.dw.btime.flutterbtime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.idlefish.flutterboost.Utils;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;

public class BTFlutterContainerActivity extends BoostFlutterActivity {

    private boolean autoStatusBar = true;
    private boolean darkStatusBarOnLight = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Both options default to true when the extras are absent.
            autoStatusBar = intent.getBooleanExtra("auto_status_bar", true);
            darkStatusBarOnLight = intent.getBooleanExtra("dark_status_bar_on_light_mode", true);
        }
        // Registered only in auto mode, which matches the unregister condition in onDestroy.
        if (autoStatusBar){
            DWMessageLoopMgr.getMessageLooper().registerReceiver("DARK_MODE_SWITCH", darkModeListener);
        }
    }

    private final BTMessageLooper.OnMessageListener darkModeListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (autoStatusBar && msg != null) {
                Bundle bundle = msg.getData();
                // A missing flag counts as light mode. In dark mode the inverse of
                // darkStatusBarOnLight is passed.
                boolean isDarkModeOpen = bundle.getBoolean("DARK_MODE_OPEN_STATUS", false);
                if (isDarkModeOpen) {
                    Utils.setStatusBarLightMode(BTFlutterContainerActivity.this, !darkStatusBarOnLight);
                }else {
                    Utils.setStatusBarLightMode(BTFlutterContainerActivity.this, darkStatusBarOnLight);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after going to the background fires the foreground callback.
        if (!LifeProcessorActivity.mIsAppActive) {
            LifeProcessorActivity.mIsAppActive = true;
            ActivityStack.callOnForeground();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Applied on every resume so the bar matches the current system theme. Without auto mode,
        // the light-mode value is used whatever the theme.
        if (autoStatusBar) {
            if (DarkCompat.getDarkModeStatus(this)) {//当前系统是否是深色模式。
                Utils.setStatusBarLightMode(this, !darkStatusBarOnLight);
            } else {
                Utils.setStatusBarLightMode(this, darkStatusBarOnLight);
            }
        }else {
            Utils.setStatusBarLightMode(this, darkStatusBarOnLight);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Background is reported only when no app screen is resumed and the app was marked active,
        // so it fires once per switch.
        if (!LifeApplication.isAppResume(this) && LifeProcessorActivity.mIsAppActive) {
            LifeProcessorActivity.mIsAppActive = false;
            ActivityStack.callOnBackground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoStatusBar) {
            DWMessageLoopMgr.getMessageLooper().unregisterReceiver(darkModeListener);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish. Any exception is printed and then ignored.
        try {
            KeyBoardUtils.hideSoftKeyBoard(this, getFlutterView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
