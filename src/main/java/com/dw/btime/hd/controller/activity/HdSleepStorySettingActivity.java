/*
 * Shows and edits a bedtime-story setting on a paired device: an enable toggle, an automatic-start
 * toggle and a start time. initDataV1 draws the screen from the cached device status and config,
 * then asks the device for a fresh config. Message receivers match replies, timeouts and offline
 * notices against the stored request ids, and they either cache new content or reapply the old
 * cache. Each user change takes the same path: check the network and the online state, record the
 * operation, show a wait dialog and send the whole config. applyConfig alone redraws the controls,
 * and it closes the wait dialog first.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTTimePickerDialog;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class HdSleepStorySettingActivity extends HdBaseActivity {

    /**
     * Operation codes kept in pendingOperation so the timeout handler knows which change was last
     * sent.
     */
    public static final int S_OPERATE_OPEN = 0;
    public static final int S_OPERATE_AUTO_OPEN = 1;
    public static final int S_OPERATE_TIME = 2;
    private TitleBarV1 titleBar;

    private ToggleButtonH openToggle;
    private ToggleButtonH autoOpenToggle;
    private MonitorTextView autoOpenText;
    private MonitorTextView timeText;
    private MonitorTextView timeTitleText;
    private BTTimePickerDialog timePickerDialog;

    /**
     * At most one wait dialog exists at a time; showSettingWaitDialog replaces it and
     * dismissSettingWaitDialog clears it to null.
     */
    private BTWaittingDialog waittingDialog2;

    private HdMgr hdMgr;
    private long deviceUid;
    /**
     * Stays null when deviceUid is not positive. A null item counts as offline, so every edit is
     * refused with the offline toast.
     */
    private HdAisDeviceStatusItem deviceStatusItem;
    private int pendingOperation;
    /**
     * Ids returned by hdMgr for the get and set requests still in flight. Zero means none, and it
     * never matches because receivers ignore messages whose what is 0.
     */
    private int getConfigRequestId;
    private int setConfigRequestId;


    /**
     * The activity reads the device uid from HdMgr itself, so the intent carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HdSleepStorySettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_sleep_story_setting;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_sleep_story_setting_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        openToggle = (ToggleButtonH) findViewById(R.id.tg_sleep_story_open);
        autoOpenToggle = (ToggleButtonH) findViewById(R.id.tg_sleep_story_auto_open);
        autoOpenText = (MonitorTextView) findViewById(R.id.tv_sleep_story_auto_open);
        timeText = (MonitorTextView) findViewById(R.id.tv_sleep_story_time);
        timeTitleText = (MonitorTextView) findViewById(R.id.tv_sleep_story_time_text);

        openToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // By the time onToggle runs the toggle has already flipped. sendAisConfig reads
                // isChecked, so the new state is what gets sent. Each failure branch reapplies the
                // cached config to flip it back on screen.
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Before", null, null);
                if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                    applyConfig(hdMgr.getAisConfigCache(deviceUid));
                } else if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                    pendingOperation = S_OPERATE_OPEN;
                    showSettingWaitDialog();
                    sendAisConfig();
                } else {
                    showOfflineSettingToast();
                    applyConfig(hdMgr.getAisConfigCache(deviceUid));
                }
            }
        });

        autoOpenToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // Analytics is wrapped in try/catch so a logging failure cannot stop the config
                // from being sent below.
                try {
                    HashMap<String, String> statusMap = new HashMap<>();
                    String timeValue = timeText.getText().toString();
                    statusMap.put("time", timeValue);
                    AliAnalytics.logAiV3(getPageNameWithId(), "Click_Auto", null, statusMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                    applyConfig(hdMgr.getAisConfigCache(deviceUid));
                } else if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                    pendingOperation = S_OPERATE_AUTO_OPEN;
                    showSettingWaitDialog();
                    sendAisConfig();
                } else {
                    showOfflineSettingToast();
                    applyConfig(hdMgr.getAisConfigCache(deviceUid));
                }
            }
        });

        // Swallow toggle touches while the device is offline
        View.OnTouchListener offlineListener = new View.OnTouchListener() {
            // Shared by both toggles. It is checked on every touch rather than once, so it follows
            // online changes pushed by the status receivers.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isDeviceOnline()) {
                    // Returning true for DOWN and UP consumes the gesture so the toggle cannot
                    // flip. Other actions such as MOVE fall through to false. The toast fires
                    // once, on release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_UP:
                            showOfflineSettingToast();
                            return true;
                    }
                }
                return false;
            }
        };
        openToggle.setOnTouchListener(offlineListener);
        autoOpenToggle.setOnTouchListener(offlineListener);

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time row is refused the same way while offline, before any picker is opened.
                if (!isDeviceOnline()) {
                    showOfflineSettingToast();
                    return;
                }
                String text = timeText.getText().toString();
                showTimePicker(text);
            }
        });
    }

    private boolean isDeviceOnline() {
        return deviceStatusItem != null && deviceStatusItem.isOnLine();
    }

    private void showTimePicker(String text) {
        // The picker starts at 20:30 unless the shown text parses as five characters "HH?MM". For
        // example, "07:05" gives h "7" and mi "5", so hour 7 and minute 5.
        int hour = 20;
        int min = 30;
        try {
            if (!TextUtils.isEmpty(text) && text.length() == 5) {
                String h = text.substring(0, 2);
                if (h.length() > 1 && h.startsWith("0")) {
                    h = h.substring(1);
                }
                String mi = text.substring(3);
                if (mi.length() > 1 && mi.startsWith("0")) {
                    mi = mi.substring(1);
                }
                int parsedHour = Integer.parseInt(h);
                min = Integer.parseInt(mi);
                // hour is assigned only after both parses succeed. A bad hour or bad minute
                // therefore leaves hour at 20, though a good minute already parsed is kept.
                hour = parsedHour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is created once and reused. The listener is replaced on each open so it
        // captures the current state.
        if (timePickerDialog == null) {
            timePickerDialog = new BTTimePickerDialog(this, true);
        }
        timePickerDialog.setTime(hour, min);
        timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hour, int minute) {
                if (timeText != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    // Midnight alone gets a second and millisecond set to 1 before formatting.
                    // Every other time keeps the current clock's seconds.
                    if (hour == 0 && minute == 0) {
                        calendar.set(Calendar.SECOND, 1);
                        calendar.set(Calendar.MILLISECOND, 1);
                    }
                    Date sDate = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
                    String timeText1 = sdf.format(sDate);
                    // The config is sent only when the formatted time differs from the shown text.
                    // The text is set before sending because sendAisConfig reads the time back
                    // from timeText.
                    if (TextUtils.isEmpty(timeText.getText().toString()) ||
                            !timeText1.equals(timeText.getText().toString())) {
                        timeText.setText(timeText1);
                        if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                            applyConfig(hdMgr.getAisConfigCache(deviceUid));
                        } else if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                            pendingOperation = S_OPERATE_TIME;
                            showSettingWaitDialog();
                            sendAisConfig();
                        } else {
                            showOfflineSettingToast();
                            applyConfig(hdMgr.getAisConfigCache(deviceUid));
                        }
                    }
                }
            }
        });
        timePickerDialog.show();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        hdMgr = HdMgr.getInstance();
        deviceUid = hdMgr.getHdUid();

        // With no valid uid nothing is loaded or requested, and the screen keeps its layout
        // defaults.
        if (deviceUid > 0) {
            AISDeviceStatusRespData deviceStatusData = hdMgr.getAisDeviceStatusCache(deviceUid);
            // The status item starts from cache so online checks work before the first status
            // message arrives. The get request id is saved so only its reply or timeout is
            // handled.
            deviceStatusItem = new HdAisDeviceStatusItem(0, deviceStatusData);
            AISConfigPushRespData configData = hdMgr.getAisConfigCache(deviceUid);
            applyConfig(configData);
            getConfigRequestId = hdMgr.sendGetAisConfig(deviceUid);
        }
    }

    private void applyConfig(AISConfigPushRespData data) {
        // The dialog is closed before the null check. Any reply, timeout or offline notice ends
        // the wait even when no config is cached.
        dismissSettingWaitDialog();
        if (data == null) {
            return;
        }
        // A missing field counts as on for both toggles.
        boolean open = true;
        boolean autoOpen = true;
        if (data.getBedtimeStoryEn() != null) {
            open = data.getBedtimeStoryEn();
        }
        if (data.getBedtimeStorySwitch() != null) {
            autoOpen = data.getBedtimeStorySwitch();
        }
        // When the toggle reports it is not enabled, the value is set again once after 500 ms
        // instead of now. Only that one retry is made.
        if (openToggle.isToggleEnable()) {
            openToggle.setChecked(open);
        } else {
            final boolean finalOpen = open;
            openToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openToggle.setChecked(finalOpen);
                }
            }, 500);
        }
        if (autoOpenToggle.isToggleEnable()) {
            autoOpenToggle.setChecked(autoOpen);
        } else {
            final boolean finalAutoOpen = autoOpen;
            autoOpenToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoOpenToggle.setChecked(finalAutoOpen);
                }
            }, 500);
        }

        // Turning the story off greys the time and auto-start rows, disables them and forces
        // auto-start unchecked, whatever bedtimeStorySwitch holds.
        if (open) {
            timeTitleText.setTextColor(getResources().getColor(R.color.text_normal));
            timeText.setTextColor(getResources().getColor(R.color.text_normal));
            timeText.setEnabled(true);
            autoOpenToggle.setEnabled(true);
            autoOpenText.setTextColor(getResources().getColor(R.color.text_normal));
        } else {
            timeTitleText.setTextColor(getResources().getColor(R.color.text_assist));
            timeText.setTextColor(getResources().getColor(R.color.text_assist));
            autoOpenText.setTextColor(getResources().getColor(R.color.text_assist));
            timeText.setEnabled(false);
            autoOpenToggle.setEnabled(false);
            if (autoOpenToggle.isToggleEnable()) {
                autoOpenToggle.setChecked(false);
            } else {
                autoOpenToggle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoOpenToggle.setChecked(false);
                    }
                }, 500);
            }
        }

        // The time is stored as an integer with hours and minutes run together, e.g. 2145 for
        // 21:45. A missing value, or one HdMgr cannot format, falls back to "2030".
        String time = data.getBedtimeStoryTime() == null ? "2030" : String.valueOf(data.getBedtimeStoryTime());
        String showTime = HdMgr.getShowPlayTime(time);
        if (TextUtils.isEmpty(showTime)) {
            showTime = HdMgr.getShowPlayTime("2030");
        }
        timeText.setText(showTime);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerStatusReceivers();
        registerMsgReceiver();
        registerTimeOutReceivers();
    }

    private void registerStatusReceivers() {
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any status message from this device with a nonzero id refreshes online state
                // from the status cache. Its content is then treated as a config;
                // saveConfigAndApply ignores empty content.
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int mid = msg.what;
                int errorCode = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                long sendUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                String content = baseMsg.getContent();

                if (mid != 0 && sendUid == deviceUid) {
                    AISDeviceStatusRespData deviceStatusData = hdMgr.getAisDeviceStatusCache(deviceUid);
                    if (deviceStatusItem == null) {
                        deviceStatusItem = new HdAisDeviceStatusItem(deviceStatusData);
                    } else {
                        deviceStatusItem.update(deviceStatusData);
                    }

                    saveConfigAndApply(content);
                }
            }
        });
    }

    private void registerMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // Handling is moved to the UI thread because it redraws views and touches the
                // request ids.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                        int mid = msg.what;
                        int errorCode = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                        long sendUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                        if (mid != 0 && deviceUid == sendUid) {
                            String content = baseMsg.getContent();

                            // For type 3, content is cached only when the id matches a pending get
                            // or set. Zeroing the id makes a repeated reply with the same id fall
                            // through unhandled. Type 5 only refreshes the status item.
                            switch (errorCode) {
                                case 3:
                                    if (mid == getConfigRequestId) {
                                        getConfigRequestId = 0;
                                        saveConfigAndApply(content);
                                    } else if (mid == setConfigRequestId) {
                                        setConfigRequestId = 0;
                                        saveConfigAndApply(content);
                                    }
                                    break;
                                case 5:
                                    AISDeviceStatusRespData deviceStatusData = hdMgr.getAisDeviceStatusCache(deviceUid);
                                    if (deviceStatusItem == null) {
                                        deviceStatusItem = new HdAisDeviceStatusItem(deviceStatusData);
                                    } else {
                                        deviceStatusItem.update(deviceStatusData);
                                    }
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    private void registerTimeOutReceivers() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                // arg1 decides the branch. When it is 1, both get and set timeouts redraw from
                // cache. Otherwise only a pending get timeout is handled, and set timeouts are
                // ignored.
                int errorCode = msg.arg1;
                int parserMsgErrorCode = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                int parserConnErrorCode = msg.arg2;
                long sendUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                int mid = msg.what;

                if (mid != 0 && deviceUid == sendUid) {
                    if (errorCode == 1) {
                        if (mid == getConfigRequestId) {
                            getConfigRequestId = 0;
                            AISConfigPushRespData data = hdMgr.getAisConfigCache(deviceUid);
                            applyConfig(data);
                        } else if (mid == setConfigRequestId) {
                            setConfigRequestId = 0;
                            AISConfigPushRespData data = hdMgr.getAisConfigCache(deviceUid);
                            applyConfig(data);
                            // After a set times out, the cache is reapplied to undo the change on
                            // screen. The tip shows a network error when the network is down or
                            // arg2 is 1; otherwise it shows the timeout toast.
                            if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this) || parserConnErrorCode == 1) {
                                BTLog.d("network_error", getClass().getName());
                                HDCommonUtils.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                            } else {
                                // All three operation codes lead to the same timeout toast, so
                                // pendingOperation does not change the message here.
                                if (pendingOperation == S_OPERATE_OPEN) {
                                    showTimeoutSettingToast();
                                } else if (pendingOperation == S_OPERATE_AUTO_OPEN) {
                                    showTimeoutSettingToast();
                                } else if (pendingOperation == S_OPERATE_TIME) {
                                    showTimeoutSettingToast();
                                }
                            }
                        }
                    } else if (mid == getConfigRequestId) {
                        getConfigRequestId = 0;
                        AISConfigPushRespData data = hdMgr.getAisConfigCache(deviceUid);
                        applyConfig(data);
                    }
                }
            }
        });
        // An offline notice reapplies the cache, which also closes any open wait dialog.
        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISConfigPushRespData data = hdMgr.getAisConfigCache(deviceUid);
                applyConfig(data);
            }
        });
    }

    /**
     * The raw JSON string is cached first and then read back parsed, so the screen always shows
     * what the cache holds. Empty content leaves both the cache and the screen unchanged.
     */
    private void saveConfigAndApply(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hdMgr.putAisConfigCache(deviceUid, content);
        AISConfigPushRespData data = hdMgr.getAisConfigCache(deviceUid);
        applyConfig(data);
    }

    /**
     * Builds a full config: the three story fields come from the current UI, and the remaining
     * fields are copied from the cache. Without a cache, only the story fields are set.
     */
    private void sendAisConfig() {
        AISConfigPushRespData data = hdMgr.getAisConfigCache(deviceUid);
        AISConfigPushRespData configData = new AISConfigPushRespData();

        configData.setBedtimeStoryEn(openToggle.isChecked());
        configData.setBedtimeStorySwitch(autoOpenToggle.isChecked());

        // "21:45" becomes "2145" and then 2145. If parsing fails the time stays 2030.
        if (timeText != null && !TextUtils.isEmpty(timeText.getText().toString())) {
            String text = timeText.getText().toString();
            text = text.replace(":", "");
            int time = 2030;
            try {
                time = Integer.parseInt(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            configData.setBedtimeStoryTime(time);
        } else {
            configData.setBedtimeStoryTime(data.getBedtimeStoryTime());
        }

        if (data != null) {
            configData.setMaxVoice(data.getMaxVoice());
            configData.setMaxLight(data.getMaxLight());
            configData.setMaxNightLight(data.getMaxNightLight());
            configData.setLightEnable(data.getLightEnable());
            configData.setChildLock(data.getChildLock());
            configData.setCoaxSleepLight(data.getCoaxSleepLight());
            configData.setCoaxSleepTime(data.getCoaxSleepTime());
            configData.setPoseEn(data.getPoseEn());
            configData.setNightLightTime(data.getNightLightTime());
            configData.setNightLightTimeEn(data.getNightLightTimeEn());
            configData.setSilenceStartUp(data.getSilenceStartUp());
        }

        String content = GsonUtil.createGsonWithoutFormat().toJson(configData);
        // The id is kept so the matching reply or timeout can clear it and redraw the screen.
        setConfigRequestId = hdMgr.sendSetAisConfig(deviceUid, content);
    }

    private void showSettingWaitDialog() {
        // Any earlier dialog is hidden before a new one is made, so rapid repeated edits do not
        // stack dialogs.
        if (waittingDialog2 != null) {
            waittingDialog2.hideWaittingDialog();
            waittingDialog2 = null;
        }
        waittingDialog2 = new BTWaittingDialog(this, false, null);
        waittingDialog2.updateTitleVisible(View.GONE);
        waittingDialog2.showWaittingDialog();
        // Cancelling the wait closes the whole screen instead of leaving a request unresolved on
        // it.
        waittingDialog2.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void dismissSettingWaitDialog() {
        if (waittingDialog2 != null) {
            waittingDialog2.hideWaittingDialog();
            waittingDialog2 = null;
        }
    }

    @Override
    public String getPageName() {
        return "AI_SleepStory";
    }
}
