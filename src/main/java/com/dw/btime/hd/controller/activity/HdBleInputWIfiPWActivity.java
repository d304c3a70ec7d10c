/*
 * Collects the password for a Wi-Fi network chosen earlier, checks its byte length, then continues
 * binding or returns the credentials to the caller. generateIntentFromNet fixes the source to 1
 * and adds an item id. actionStart takes any source and sends no item id, which is then read as
 * -1. On submit, sources 0 and 6 move on to linking a baby or binding the device with the
 * credentials; every other source ends the page with a result Intent. Two broadcasts close the
 * page, hiding the keyboard first.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;

/**
 * 输入wifi密码
 */
public class HdBleInputWIfiPWActivity extends BTListBaseActivity {

    /**
     * Extra keys shared by the two entry points and initIntent.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_WIFI_NAME = "extra_wifi_name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ITEMID = "itemid";

    private TitleBarV1 titleBar;
    private MonitorTextView wifiNameView;
    private EditText pwEditText;
    private MonitorTextView nextView;
    private ImageView clearPwdView;

    private String wifiName;
    private int sourceFrom;
    private String deviceAddress;
    private int itemId;


    /**
     * Source is fixed to 1, so the button reads "connect" and submitting returns the SSID,
     * password and item id through setResult instead of opening a new screen.
     */
    public static Intent generateIntentFromNet(Context context, String wifiName, String deviceAddress, int itemId) {
        Intent intent = new Intent(context, HdBleInputWIfiPWActivity.class);
        intent.putExtra(EXTRA_WIFI_NAME, wifiName);
        intent.putExtra(EXTRA_FROM, 1);
        intent.putExtra(EXTRA_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_ITEMID, itemId);
        return intent;
    }

    public static void actionStart(Context context, String wifiName, int pageFrom, String deviceAddress) {
        Intent intent = new Intent(context, HdBleInputWIfiPWActivity.class);
        intent.putExtra(EXTRA_WIFI_NAME, wifiName);
        intent.putExtra(EXTRA_FROM, pageFrom);
        intent.putExtra(EXTRA_ADDRESS, deviceAddress);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        wifiName = getIntent().getStringExtra(EXTRA_WIFI_NAME);
        sourceFrom = getIntent().getIntExtra(EXTRA_FROM, 0);
        deviceAddress = getIntent().getStringExtra(EXTRA_ADDRESS);
        // -1 when no item id was sent, as with actionStart; it is passed back unchanged in the
        // result.
        itemId = getIntent().getIntExtra(EXTRA_ITEMID, -1);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_input_wifi_pw;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        wifiNameView = findViewById(R.id.tv_input_wifi_pw_wifi_name);
        pwEditText = findViewById(R.id.edt_input_wifi_pw_wifi_pw);
        clearPwdView = findViewById(R.id.iv_input_wifi_pw_clear_pwd);
        nextView = findViewById(R.id.tv_input_wifi_pw_next);
        // Only source 1 gets the "connect" label; all other sources show "next".
        if (sourceFrom == 1) {
            nextView.setText(R.string.str_hd_input_pw_connect);
        } else {
            nextView.setText(R.string.str_hd_input_pw_next);
        }
        titleBar.setTitleText(R.string.str_hd_input_wifi_pw_title);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboardAndFinish();
            }
        });

        // A null or empty network name shows as blank, and checkAndSubmitWifi then does nothing on
        // submit.
        wifiNameView.setText(TextUtils.isEmpty(wifiName) ? "" : wifiName);
        pwEditText.setSelection(0);
        pwEditText.requestFocus();
        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text; setting null text on click
                // triggers this watcher again and hides it.
                if (s.toString().length() > 0) {
                    ViewUtils.setViewVisible(clearPwdView);
                } else {
                    ViewUtils.setViewGone(clearPwdView);
                }
            }
        });
        clearPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwEditText.setText(null);
            }
        });

        nextView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmitWifi();
            }
        }));

        pwEditText.requestFocus();
        KeyBoardUtils.showSoftKeyBoard(pwEditText);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //销毁页面
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Both broadcasts close the page the same way: directly on the main thread, or
                // posted to the application handler from other threads.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    hideKeyboardAndFinish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboardAndFinish();
                        }
                    });
                }
            }
        });
        //退回选择wifi页面
        registerMessageReceiver("s_message_back_to_select_wifi_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    hideKeyboardAndFinish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboardAndFinish();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (pwEditText != null) {
            KeyBoardUtils.hideSoftKeyBoard(pwEditText);
        }
        // Logs a view event with the BLE info map from HdBleMgr on every resume, not just the
        // first.
        AliAnalytics.logAiV3(getPageNameWithId(),"HD_View",null,getBleExtInfo());
    }

    @Override
    public void onBackPressed() {
        // Back goes through hideKeyboardAndFinish so the soft keyboard does not stay open after
        // the page closes.
        hideKeyboardAndFinish();
    }

    private void hideKeyboardAndFinish() {
        if (pwEditText != null) {
            KeyBoardUtils.hideSoftKeyBoard(pwEditText);
        }
        finish();
    }

    private void checkAndSubmitWifi() {
        // An empty password skips both length checks and is submitted as is.
        String wifiPW = pwEditText.getText().toString();
        if (TextUtils.isEmpty(wifiName)) {
            return;
        }

        // getBytes uses the platform default charset (UTF-8 on Android). So "abc12" is 5 bytes and
        // is rejected, while two Chinese characters come to 6 bytes and pass.
        if (!TextUtils.isEmpty(wifiPW) && wifiPW.getBytes().length < 6) {
            //密码不为空的时候，密码的字节就小于6位，直接提示
            DWDialog.showCommonHDialog(HdBleInputWIfiPWActivity.this,
                    R.string.str_hd_wifi_pw_less_six,
                    true, R.string.str_hd_wifi_limit_tip_dlg_know,
                    0, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            return;
        }

        // Accepted non-empty passwords are 6 to 36 bytes inclusive; 37 bytes or more logs the
        // length as an event and then shows the limit dialog.
        if (!TextUtils.isEmpty(wifiPW) && wifiPW.getBytes().length >36){
            //密码不为空的时候，密码的字节就大于36位，直接提示
            HashMap<String,String> exts = new HashMap<>();
            exts.put("ai_wifi_pwd_length",String.valueOf(wifiPW.getBytes().length));
            AliAnalytics.logAiV3(getPageNameWithId(),"Ai_Wifi_Pwd_More_Long",null,exts);
            DWDialog.showCommonHDialog(HdBleInputWIfiPWActivity.this,
                    R.string.str_hd_wifi_pw_more_long,
                    true, R.string.str_hd_wifi_limit_tip_dlg_know,
                    0, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            return;
        }

        //绑定
        if (sourceFrom == 0 || sourceFrom == 6) {
            //有宝宝时先关联宝宝
            if (HDUtils.isHasBaby()) {
                // With a baby on record, the credentials go to the baby-linking screen first;
                // otherwise the bind screen opens with them directly. In both cases this page
                // stays open.
                HdRelateBabyActivity.startActivityFromBind(this, deviceAddress, wifiName, wifiPW, sourceFrom);
            } else {
                HdBindDeviceActivity.startActivityFromBind(this, deviceAddress, wifiName, wifiPW, 0L, sourceFrom, 0, "");
            }
            // The next-action event is logged after navigation starts, with the network name added
            // to the BLE info map.
            HashMap<String,String> exts = getBleExtInfo();
            exts.put("wifi_name",wifiName);
            AliAnalytics.logAiV3(getPageNameWithId(),"Click_Next_Action",null,exts);
        } else {
            if (pwEditText != null) {
                KeyBoardUtils.hideSoftKeyBoard(pwEditText);
            }
            // The item id is sent back next to the SSID and password, together with RESULT_OK,
            // before the page closes.
            Intent intent = new Intent();
            intent.putExtra("extra_wifi_ssid", wifiName);
            intent.putExtra("extra_wifi_pwd", wifiPW);
            intent.putExtra("extra_wifi_itemid", itemId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private HashMap<String,String> getBleExtInfo(){
        return HdBleMgr.getsInstance().getBleExtInfo();
    }

    @Override
    public String getPageName() {
        return "Ai_Input_Wifi_PW";
    }
}
