/*
 * Collects a Wi-Fi name and an optional password, checks their byte lengths, then either moves on
 * in the bind flow or returns the pair to the caller. The "from" extra read in initIntent picks
 * the button label and, in checkAndSubmitWifi, the path: 0 or 6 opens HdRelateBabyActivity or
 * HdBindDeviceActivity depending on HDUtils.isHasBaby, while any other value sends the values back
 * through setResult and finishes. Back, the title bar and two broadcast messages all close the
 * screen through hideKeyboardAndFinish.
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
import android.widget.ImageView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;

public class HdAddNewWifiActivity extends BTListBaseActivity {
    public static final String EXTRA_FROM = "from";
    private TitleBarV1 titleBar;
    private ImageView clearNameButton;
    private ImageView clearPwdButton;
    private MonitorEditText wifiNameEdit;
    private MonitorTextView nextButton;
    private MonitorEditText wifiPwdEdit;
    private int fromType;
    private String address;

    /**
     * Builds the intent without starting it, with from set to 1: the button reads connect, and
     * submitting returns the entered values as a result instead of binding.
     */
    public static Intent generateIntentFromNet(Context context, String address) {
        Intent intent = new Intent(context, HdAddNewWifiActivity.class);
        intent.putExtra(EXTRA_FROM, 1);
        intent.putExtra("address", address);
        return intent;
    }

    /**
     * The caller's action becomes the from value: 0 or 6 take the bind flow, and any other value
     * takes the result path.
     */
    public static void actionStart(Context context, int action, String macAddress) {
        Intent intent = new Intent(context, HdAddNewWifiActivity.class);
        intent.putExtra(EXTRA_FROM, action);
        intent.putExtra("address", macAddress);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // A missing extra falls back to 0, which takes the bind flow in checkAndSubmitWifi.
        fromType = getIntent().getIntExtra(EXTRA_FROM, 0);
        // Null when the extra is absent; it is passed on unchanged to the next bind screen.
        address = getIntent().getStringExtra("address");
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_add_new_wifi;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        clearNameButton = (ImageView) findViewById(R.id.iv_add_wifi_clear_name);
        clearPwdButton = (ImageView) findViewById(R.id.iv_add_wifi_clear_pwd);
        nextButton = (MonitorTextView) findViewById(R.id.tv_add_wifi_next);
        wifiNameEdit = (MonitorEditText) findViewById(R.id.edt_add_wifi_wifi_name);
        wifiPwdEdit = (MonitorEditText) findViewById(R.id.edt_add_wifi_wifi_pw);
        // Only 1 changes the label; 0, 6 and every other value show the next-step text.
        if (fromType == 1) {
            // 由网络连接进来时文字是“连接”，否则是“下一步”
            nextButton.setText(R.string.str_hd_input_pw_connect);
        } else {
            nextButton.setText(R.string.str_hd_input_pw_next);
        }
        titleBar.setTitleText(R.string.str_hd_add_new_wifi_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                hideKeyboardAndFinish();
            }
        });

        // The caret starts at the front of both fields; focus is requested again at the end of
        // this method, just before the keyboard is shown.
        wifiNameEdit.requestFocus();
        wifiNameEdit.setSelection(0);
        wifiPwdEdit.setSelection(0);

        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text, and an empty field
                // hides it.
                if (0 < s.toString().length()) {
                    ViewUtils.setViewVisible(clearNameButton);
                } else {
                    ViewUtils.setViewGone(clearNameButton);
                }
            }
        });

        wifiPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the password clear button.
                if (0 < s.toString().length()) {
                    ViewUtils.setViewVisible(clearPwdButton);
                } else {
                    ViewUtils.setViewGone(clearPwdButton);
                }
            }
        });

        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field, which fires afterTextChanged above with empty
                // text and hides this button.
                wifiNameEdit.setText(null);
            }
        });

        clearPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiPwdEdit.setText(null);
            }
        });

        nextButton.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmitWifi();
            }
        }));
        // Focus and the keyboard are requested last, once every listener is attached.
        wifiNameEdit.requestFocus();
        KeyBoardUtils.showSoftKeyBoard(wifiNameEdit);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The message may arrive on any thread; on the main looper the screen closes at once,
        // otherwise the close is posted to LifeApplication.mHandler.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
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
        // Same thread handling as above; this message also just closes the screen.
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
        // Shows the keyboard again each time the screen comes back to the foreground, but only
        // once the views have been bound.
        if (wifiNameEdit != null) {
            KeyBoardUtils.showSoftKeyBoard(wifiNameEdit);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that the keyboard is hidden before finishing.
        hideKeyboardAndFinish();
    }

    private void hideKeyboardAndFinish() {
        if (wifiNameEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(wifiNameEdit);
        }
        finish();
    }

    /**
     * Checks run in order and stop at the first failure: an empty name, a name over 32 bytes, a
     * password of 1 to 5 bytes, then a password over 36 bytes. An empty password passes every
     * check. Lengths are counted in bytes of the default charset, UTF-8 on Android, not in
     * characters: a name of 11 three-byte characters is 33 bytes and is rejected.
     */
    private void checkAndSubmitWifi() {
        if (TextUtils.isEmpty(wifiNameEdit.getText().toString())) {
            HDCommonUtils.showTipInfo(this, R.string.str_hd_please_input_wifi_name);
            return;
        }
        if (wifiNameEdit.getText().toString().getBytes().length > 32) {
            // Both callbacks are empty, so closing the dialog leaves the user on the form with the
            // input unchanged.
            DWDialog.showCommonHDialog(this, R.string.str_hd_wifi_name_more_length_dlg, true, R.string.str_hd_wifi_limit_tip_dlg_know, 0, new DWDialog.OnDlgClickListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {

                }
            });
            return;
        }

        // For example "abc12" is 5 bytes and is rejected, while "abc123" passes this check.
        if (!TextUtils.isEmpty(wifiPwdEdit.getText().toString()) && wifiPwdEdit.getText().toString().getBytes().length < 6) {
            DWDialog.showCommonHDialog(this, R.string.str_hd_wifi_pw_less_six, true, R.string.str_hd_wifi_limit_tip_dlg_know, 0, new DWDialog.OnDlgClickListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {

                }
            });
            return;
        }
        if (!TextUtils.isEmpty(wifiPwdEdit.getText().toString()) && wifiPwdEdit.getText().toString().getBytes().length > 36) {
            // Only the over-long case is logged, with the byte count as a string, for example "40"
            // for a 40-byte password.
            HashMap<String, String> trackMap = new HashMap<>();
            trackMap.put("ai_wifi_pwd_length", String.valueOf(wifiPwdEdit.getText().toString().getBytes().length));
            AliAnalytics.logAiV3(getPageNameWithId(), "Ai_Wifi_Pwd_More_Long", null, trackMap);
            DWDialog.showCommonHDialog(this, R.string.str_hd_wifi_pw_more_long, true, R.string.str_hd_wifi_limit_tip_dlg_know, 0, new DWDialog.OnDlgClickListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {

                }
            });
            return;
        }
        // When isHasBaby is true the relate screen opens next; otherwise the bind screen opens,
        // with 0L, 0 and "" as its extra arguments. This screen is not finished here, and the
        // entered name is logged after the next screen is started.
        if (fromType == 0 || fromType == 6) {
            if (HDUtils.isHasBaby()) {
                HdRelateBabyActivity.startActivityFromBind(HdAddNewWifiActivity.this, address, wifiNameEdit.getText().toString(), wifiPwdEdit.getText().toString(), fromType);
            } else {
                HdBindDeviceActivity.startActivityFromBind(HdAddNewWifiActivity.this, address, wifiNameEdit.getText().toString(), wifiPwdEdit.getText().toString(), 0L, fromType, 0, "");

            }
            HashMap<String, String> trackMap = new HashMap<>();
            trackMap.put("wifi_name", wifiNameEdit.getText().toString());
            AliAnalytics.logAiV3(getPageNameWithId(), "Click_Next_Action", null, trackMap);
        } else {
            // The keyboard is hidden by hand here because this branch calls finish directly rather
            // than going through hideKeyboardAndFinish.
            if (wifiNameEdit != null) {
                KeyBoardUtils.hideSoftKeyBoard(wifiNameEdit);
            }
            Intent intent = new Intent();
            intent.putExtra("extra_wifi_pwd", wifiPwdEdit.getText().toString());
            intent.putExtra("extra_wifi_ssid", wifiNameEdit.getText().toString());
            // The result carries the password and SSID with item id -1 under RESULT_OK.
            intent.putExtra("extra_wifi_itemid", -1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "Ai_Add_New_Wifi";
    }
}
