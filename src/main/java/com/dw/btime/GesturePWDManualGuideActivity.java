/*
 * Shows a guide screen whose button opens GesturePWDCreateActivity for a result. When creation
 * returns RESULT_OK, this screen also returns RESULT_OK and closes, so its own caller learns that
 * a password was set.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.util.BTViewUtils;

public class GesturePWDManualGuideActivity extends BaseActivity {

    private TextView tipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_pwd_manual_guide);
        TitleBarV1 titleV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleV1.setTitleText(R.string.str_lock_pwd_title);
        titleV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btn_create);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GesturePWDManualGuideActivity.this, GesturePWDCreateActivity.class);
                // The request code is what onActivityResult matches to pass the success on.
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_GESTURE_PWD_CREATE);
            }
        });
        tipText = (TextView) findViewById(R.id.tv_set_lock_tip);
        // The extra tip text is kept only for Chinese; every other language hides it.
        if(!LanguageConfig.isChinese()){
            BTViewUtils.setViewGone(tipText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed creation leaves the guide open, so the user can try again.
        if (resultCode != RESULT_OK) {
            return ;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_GESTURE_PWD_CREATE:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
