/*
 * Shows a read-only page with a user's gender and signature, taken from the "user_gender" and
 * "user_sign" intent extras, and logs a page view. Both values are read once in onCreate and
 * written into two text views.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;

public class UserMoreInfoActivity extends BaseActivity {
    private MonitorTextView genderView;
    private MonitorTextView signView;

    private String gender;
    private String sign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_more_info);

        Intent intent = getIntent();
        // With no intent, both fields stay null and the page falls back to placeholder text.
        if (intent != null) {
            gender = intent.getStringExtra("user_gender");
            sign = intent.getStringExtra("user_sign");
        }

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_im_more_info);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        genderView = (MonitorTextView) findViewById(R.id.tv_person_gender);
        signView = (MonitorTextView) findViewById(R.id.tv_person_sign);
        // The same placeholder string is used for an unrecognised gender and for an empty
        // signature.
        String defaultGenderText = getResources().getString(R.string.str_account_info_nick_null);
        // An empty or missing gender leaves the gender view with its layout text. A gender that
        // ConfigUtils matches as neither male nor female shows the placeholder.
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                genderView.setBTTextSmall(getResources().getString(R.string.str_man));
            } else if (ConfigUtils.isFemale(gender)) {
                genderView.setBTTextSmall(getResources().getString(R.string.str_woman));
            } else {
                genderView.setBTTextSmall(defaultGenderText);
            }
        }
        if (!TextUtils.isEmpty(sign)) {
            signView.setBTTextSmall(sign);
        } else {
            signView.setBTTextSmall(defaultGenderText);
        }


        // Logs the page view under the page name returned by getPageName.
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    public String getPageName() {
        return "IM_More_User_Info";
    }
}
