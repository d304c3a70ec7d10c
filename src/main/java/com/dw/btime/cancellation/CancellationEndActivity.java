/*
 * Final cancellation screen. It logs the user out as soon as its data is initialised, and its
 * button sends the user to Launcher flagged as logged out.
 */
package com.dw.btime.cancellation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.Launcher;
import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;

public class CancellationEndActivity extends BaseActivity {
    private TextView outButton;

    public static void open(Context context) {
        Intent intent = new Intent(context, CancellationEndActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task, so the earlier cancellation screens
        // are gone. The pair also lets a non-Activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_cancellation_account);
        outButton = findViewById(R.id.out_button);
        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLauncher();
            }
        });
    }

    @Override
    public void initDataV1() {
        //自动退出登录
        BTEngine.singleton().getUserMgr().logout(false);
    }

    /**
     * Any wait dialog is dismissed before leaving. Launcher receives is_logout set to true, and
     * this screen finishes so back cannot return to it.
     */
    private void backToLauncher() {
        hideWaitDialog();
        // back to launcher
        Intent intent = new Intent(CancellationEndActivity.this, Launcher.class);
        intent.putExtra("is_logout", true);
        startActivity(intent);
        finish();
    }

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_end_view;
    }

    private final String TAG = "CancellationEndActivity";
}
