/*
 * Shows an error screen during the Wi-Fi password step, and every way out leads to the bind tip
 * page: the title-bar back item, the next button and the system back key all call goToBindTip. The
 * from and deviceType values arrive as extras through start, are read in initIntent and are passed
 * back unchanged.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;

/**
 * 输入wifi密码的错误页面
 */
public class HdWifiBindErrorActivity extends BTListBaseActivity {
    private TitleBarV1 titleBar;
    private int from;
    private int deviceType;

    /**
     * The extra keys must match the ones initIntent reads; a missing deviceType falls back to 2
     * there.
     */
    public static void start(Context context, int from, int deviceType) {
        Intent starter = new Intent(context, HdWifiBindErrorActivity.class);
        starter.putExtra("from", from);
        starter.putExtra("deviceType", deviceType);
        context.startActivity(starter);
    }

    @Override
    public void initUIParams() {
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_wifi_bind_error;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        from = intent.getIntExtra("from", 0);
        deviceType = intent.getIntExtra("deviceType", 2);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setBtLineVisible(false);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                goToBindTip();
            }
        });
        findViewById(R.id.tv_input_wifi_pw_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBindTip();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        titleBar.setTitleText(R.string.str_hd_input_pw_connect);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does not call super, so back never just pops this screen; it always reopens the tip page
     * first.
     */
    @Override
    public void onBackPressed() {
        goToBindTip();
    }


    /**
     * Uses the tip page's two-argument starter, which sends bid 0, so the tip page looks up a
     * cached bid only when from is 1.
     */
    private void goToBindTip() {
        HdWifiBindTipActivity.startActivity(this, from, deviceType);
        finish();
    }

    @Override
    public String getPageName() {
        return "Ai_Bind_Device";
    }
}
