/*
 * Lets the user choose which kind of device to set up and opens that kind's first step: the
 * original type goes to the Bluetooth tip screen and the mini type to the Wi-Fi tip screen. The
 * launch source picks the analytics page name and is passed on to the next screen, and a destroy
 * broadcast closes the page.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;

public class HdBindTypeActivity extends BTListBaseActivity {


    /**
     * Launch source from the "from" extra, 0 when absent; onDeviceTypeChosen may rewrite it.
     */
    private int fromType;

    public static void startActivity(Context context, int startFromType) {
        Intent intent = new Intent(context, HdBindTypeActivity.class);
        intent.putExtra("from", startFromType);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_type;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        fromType = intent.getIntExtra("from", 0);
    }

    @Override
    public String getPageName() {

        // 0 reports the bind page name, and any other source reports the config page name.
        return fromType == 0 ? "Ai_Choose_Device_Bind" : "Ai_Choose_Device_Config";
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setBtLineVisible(false);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.view_ori).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // view_ori maps to type 1 and view_mini to type 2; onDeviceTypeChosen acts on no
                // other values.
                onDeviceTypeChosen(1);
            }
        });
        findViewById(R.id.view_mini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeviceTypeChosen(2);
            }
        });
        Group group = findViewById(R.id.hd_group_mini);
        // The mini option's views are always made visible here, whatever the launch source.
        DWViewUtils.setViewVisible(group);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    finish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void onDeviceTypeChosen(int type) {

        // The choice is logged before navigation, with the type and the launch source both sent as
        // strings.
        logAnalytics("Choose_Device_Type",HDWifiConnectUtils.getWifiExtInfo(String.valueOf(type), String.valueOf(fromType)));


        if (type == 1) {
            // Source 2 becomes 0 before opening the Bluetooth tip screen, so that screen shows the
            // bind title and needs the terms box. The field itself changes, so a later tap in this
            // page sends 0.
            if (fromType == 2) {
                fromType = 0;
            }
            HdBindTipActivity.startActivity(this, fromType);
        } else if (type == 2) {
            // The Wi-Fi path also gets the chosen type, unlike the Bluetooth path.
            HdWifiBindTipActivity.startActivity(this, fromType, type);
        }
    }


    private void logAnalytics(String event, HashMap<String, String> params) {
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, params);
    }
}
