/*
 * A debug screen that sends one integer command type and one integer value to the device whose uid
 * HdMgr reports, then shows the device's answer as a tip. sendDebugCmd serializes the two numbers
 * with Gson, sends them through HdMgr and stores the returned request id. Two receivers registered
 * on the message looper compare each incoming message's `what` with that stored id and its sender
 * uid with hdUid, and ignore anything else. hdUid is read in initViewsV1, so the receivers can
 * only match after the views are set up.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISBaseRespData;
import com.dw.btime.dto.hardware.im.AISDebugCmdPushData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;

public class HdSwitchEnvActivity extends BTListBaseActivity {

    private TitleBarV1 titleBar;
    private MonitorEditText cmdTypeEdit;
    private MonitorEditText cmdValueEdit;
    private MonitorTextView sureButton;

    /**
     * Device uid read once in initViewsV1; any message whose sender uid differs is dropped.
     */
    private long hdUid;
    /**
     * Id returned by the latest send. It stays 0 until the first send, and messages with `what` 0
     * are dropped, so nothing matches before a command goes out. Each send replaces it, so only
     * the newest command's reply is shown.
     */
    private int requestId = 0;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, HdSwitchEnvActivity.class));
    }


    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_switch_env;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_switch_env_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        cmdTypeEdit = findViewById(R.id.switch_hd_env_cmd_type_edt);
        cmdValueEdit = findViewById(R.id.switch_hd_env_cmd_value_edt);
        sureButton = findViewById(R.id.switch_hd_env_sure_btn);
        sureButton.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDebugCmd();
            }
        }));
        hdUid = HdMgr.getInstance().getHdUid();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply handler: `what` carries the request id and obj the AISBaseMsg. For message type 1,
        // status 0 shows the success tip and status 1 the failure tip; any other status, or
        // content that fails to parse, shows nothing.
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int arg1 = msg.what;
                // Null type or sender uid become -1, so they fail the comparisons instead of
                // throwing when unboxed.
                int pushCmdType = aisBaseMsg.getMsgType() == null ? -1 : aisBaseMsg.getMsgType();
                long uid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (arg1 == 0 || uid != hdUid) {
                    return;
                }
                String content = aisBaseMsg.getContent();
                if (arg1 == requestId && pushCmdType == 1) {
                    AISBaseRespData respData = null;
                    try {
                        // A parse exception is only printed; respData stays null and no tip
                        // appears.
                        respData = GsonUtil.createGsonWithoutFormat().fromJson(content, AISBaseRespData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (respData != null && respData.getStatus() == 0) {
                        HDCommonUtils.showTipInfo(HdSwitchEnvActivity.this, R.string.str_hd_switch_env_set_success_tip);
                    } else if (respData != null && respData.getStatus() == 1) {
                        HDCommonUtils.showTipInfo(HdSwitchEnvActivity.this, R.string.str_hd_sleep_story_setting_failure);
                    }
                }
            }
        });

        // Timeout handler, matched the same way but on cmdType 1, with msg.arg2 as the error code.
        // It shows the network-error tip when the network is down or the error code is 1, and the
        // generic failure tip otherwise.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;

                int arg1 = msg.what;
                int cmd = baseMsg.getCmdType() == null ? -1 : baseMsg.getCmdType();
                int errorCode = msg.arg2;
                long uid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (arg1 == 0) {
                    return;
                }

                if (hdUid == uid && arg1 == requestId) {
                    if (cmd == 1) {
                        if (NetWorkUtils.networkIsAvailable(HdSwitchEnvActivity.this) && errorCode != 1) {
                            HDCommonUtils.showTipInfo(HdSwitchEnvActivity.this, R.string.str_hd_setting_failure);
                        } else {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdSwitchEnvActivity.this, R.string.err_network);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads both fields trimmed; if either is empty it shows the matching prompt and returns
     * without sending. Type "3" and value "1" become an AISDebugCmdPushData with type 3 and value
     * 1, serialized to JSON.
     */
    private void sendDebugCmd() {
        String cmdType = cmdTypeEdit.getText().toString().trim();
        String cmdValue = cmdValueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cmdType)) {
            HDCommonUtils.showTipInfo(this, R.string.str_hd_switch_env_input_type_tip);
            return;
        }
        if (TextUtils.isEmpty(cmdValue)) {
            HDCommonUtils.showTipInfo(this, R.string.str_hd_switch_env_input_value_tip);
            return;
        }
        int type = Integer.parseInt(cmdType);
        int value = Integer.parseInt(cmdValue);
        HdMgr hdMgr = HdMgr.getInstance();
        AISDebugCmdPushData data = new AISDebugCmdPushData();
        data.setType(type);
        data.setValue(value);
        String content = GsonUtil.createGsonWithoutFormat().toJson(data);
        // Keeping the returned id lets the receivers above recognise the reply to this command.
        requestId = hdMgr.sendSetDebugCmd(hdUid, content);
    }
}
