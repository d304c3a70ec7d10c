/*
 * Shows and edits a smart device's night-light timer, which is a switch and a time of day. On data
 * init it paints the cached config for the device uid from HdMgr, then requests the live config
 * and keeps that request id. When the switch or the time changes and the network is up and the
 * status item says online, it shows a waiting dialog and sends a full config built from the cache
 * plus the two edited values. Otherwise it repaints from the cache. Three receivers match replies,
 * timeouts and offline notices to the saved request ids, update the cache and repaint through
 * showConfig, which also closes the waiting dialog.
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

public class HdNightLightTimerActivity extends HdBaseActivity {


    /**
     * Starts the screen with a plain intent that carries no extras; the device uid comes from
     * HdMgr in initDataV1.
     */
    public static void start(Context context) {
        Intent intent= new Intent(context, HdNightLightTimerActivity.class);
        context.startActivity(intent);
    }

    private TitleBarV1 titleBar;
    private ToggleButtonH toggleOpen;
    private MonitorTextView timeText;
    private MonitorTextView tipText;
    private BTTimePickerDialog timePicker;
    /**
     * Ids of the pending set and get requests. The config-reply and timeout paths compare msg.what
     * against them and reset the matched id to 0, so a second message with the same id is ignored
     * there.
     */
    private int setRequestId;
    private int getRequestId;
    /**
     * Decides whether a change is sent. It is built from the cached status in initDataV1 and
     * refreshed from the cache on status messages.
     */
    private HdAisDeviceStatusItem deviceStatusItem;
    private long hdUid;
    private HdMgr hdMgr;
    private BTWaittingDialog waitingDialog;
    public static final int S_OPERATE_OPEN = 0;
    public static final int S_OPERATE_TIME = 1;
    /**
     * Records which control started the pending set; it is read only when that set times out.
     */
    private int operateType = -1;       //1: 时间，0:开关


    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_night_light_timer;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_night_light_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        toggleOpen = findViewById(R.id.tg_night_light_timer_open);
        timeText = findViewById(R.id.tv_night_light_timer_time);
        tipText = findViewById(R.id.tv_night_light_timer_text);

        // Logs the change, then sends the new config. When it can't be sent, it repaints from the
        // cache so the switch returns to the stored state.
        toggleOpen.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean toggleOn) {
                String type = "";
                // The time text is passed with its colon; trackSwitchEvent removes it.
                if (timeText != null && !TextUtils.isEmpty(timeText.getText())) {
                    type = timeText.getText().toString().trim();
                }
                trackSwitchEvent(type);
                if (!NetWorkUtils.networkIsAvailable(HdNightLightTimerActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdNightLightTimerActivity.this, R.string.err_network);
                    AISConfigPushRespData cacheConfig = hdMgr.getAisConfigCache(hdUid);
                    showConfig(cacheConfig);
                    return;
                }
                
                // deviceStatusItem is still null when initDataV1 found no uid and no status
                // message has come, so the change is handled as offline.
                if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                    operateType = S_OPERATE_OPEN;
                    showWaitingDialog();
                    sendTimerConfig();

                } else {
                    showOfflineSettingToast();
                    AISConfigPushRespData cacheConfig = hdMgr.getAisConfigCache(hdUid);
                    showConfig(cacheConfig);
                }
            }
        });

        // When HdMgr reports the device offline, returning true for down and up consumes the
        // gesture, so the switch doesn't toggle and only the offline toast shows. Other actions,
        // and every event while online, return false so normal toggle handling runs.
        toggleOpen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (hdMgr.checkHdOnline()) {
                    return false;
                }

                // device offline: swallow the touch and show a toast on release
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        showOfflineSettingToast();
                        return true;
                }
                return false;
            }
        });
        // The picker opens even when offline; the toast is only a hint, and the picker listener's
        // own online check decides whether anything is sent.
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hdMgr.checkHdOnline()) {
                    showOfflineSettingToast();
                }
                String time = timeText.getText().toString();
                showTimePicker(time);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        hdMgr = HdMgr.getInstance();
        hdUid = hdMgr.getHdUid();
        // With a uid of 0 or less nothing is painted, no get request is sent, and deviceStatusItem
        // stays null.
        if (hdUid > 0) {
            AISDeviceStatusRespData statusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
            deviceStatusItem = new HdAisDeviceStatusItem(0, statusRespData);
            AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
            // Painting the cache first gives an immediate view; the kept getRequestId lets the
            // live reply or its timeout be matched later.
            showConfig(respData);
            getRequestId = hdMgr.sendGetAisConfig(hdUid);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerStatusReceiver();
        registerAisMsgReceiver();
        registerTimeoutReceivers();
    }

    /**
     * Builds a full config rather than a partial one. The switch state and time come from the
     * views, and every other field listed below is copied from the cached config, so those are
     * sent with their cached values. The time text loses its colon and is parsed as an integer,
     * e.g. "07:30" becomes "0730" and then 730. Unparseable text falls back to 2200, matching the
     * picker's default of hour 22, minute 0.
     */
    private void sendTimerConfig() {
        AISConfigPushRespData oldRespData = hdMgr.getAisConfigCache(hdUid);
        AISConfigPushRespData newRespData = new AISConfigPushRespData();
        newRespData.setNightLightTimeEn(toggleOpen.isChecked());
        if (timeText != null && !TextUtils.isEmpty(timeText.getText().toString())) {
            String timeStr = timeText.getText().toString().replace(":", "");
            int time;
            try {
                time = Integer.parseInt(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
                time = 2200;
            }
            newRespData.setNightLightTime(time);
        } else {
            newRespData.setNightLightTime(oldRespData.getNightLightTime());
        }
        if (oldRespData != null) {
            newRespData.setMaxVoice(oldRespData.getMaxVoice());
            newRespData.setMaxLight(oldRespData.getMaxLight());
            newRespData.setMaxNightLight(oldRespData.getMaxNightLight());
            newRespData.setLightEnable(oldRespData.getLightEnable());
            newRespData.setChildLock(oldRespData.getChildLock());
            newRespData.setCoaxSleepLight(oldRespData.getCoaxSleepLight());
            newRespData.setCoaxSleepTime(oldRespData.getCoaxSleepTime());
            newRespData.setPoseEn(oldRespData.getPoseEn());
            newRespData.setBedtimeStoryEn(oldRespData.getBedtimeStoryEn());
            newRespData.setBedtimeStorySwitch(oldRespData.getBedtimeStorySwitch());
            newRespData.setBedtimeStoryTime(oldRespData.getBedtimeStoryTime());
            newRespData.setSilenceStartUp(oldRespData.getSilenceStartUp());
        }
        String content = GsonUtil.createGsonWithoutFormat().toJson(newRespData);
        // The returned id is stored so the reply or the timeout for this set can be matched.
        setRequestId = hdMgr.sendSetAisConfig(hdUid, content);
    }

    private void registerStatusReceiver() {
        // Reads the status from HdMgr's cache rather than from the message, then passes the
        // message content to handleConfigContent, which ignores empty content.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                long uid = -1;
                if (baseMsg.getSendUid() != null) {
                    uid = baseMsg.getSendUid();
                }
                String content = baseMsg.getContent();
                // A missing sender uid becomes -1, which doesn't match a positive hdUid; messages
                // with request id 0 are skipped as well.
                if (requestId != 0 && uid == hdUid) {
                    AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);
                    if (deviceStatusItem == null) {
                        deviceStatusItem = new HdAisDeviceStatusItem(data);
                    } else {
                        deviceStatusItem.update(data);
                    }
                    handleConfigContent(content);
                }
            }
        });
    }


    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // Work is posted to the UI thread because the config path updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                        int requestId = msg.what;
                        int msgType = -1;
                        if (baseMsg.getMsgType() != null) {
                            msgType = baseMsg.getMsgType();
                        }
                        long uid = -1;
                        if (baseMsg.getSendUid() != null) {
                            uid = baseMsg.getSendUid();
                        }
                        if (requestId == 0 || hdUid != uid) {
                            return;
                        }
                        String content = baseMsg.getContent();
                        switch (msgType) {
                            case 3:
                                // config response
                                if (requestId == getRequestId) {
                                    getRequestId = 0;
                                    handleConfigContent(content);
                                } else if (requestId == setRequestId) {
                                    setRequestId = 0;
                                    handleConfigContent(content);
                                }
                                break;
                            case 5:
                                // device status response
                                AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);
                                if (deviceStatusItem == null) {
                                    deviceStatusItem = new HdAisDeviceStatusItem(data);
                                } else {
                                    deviceStatusItem.update(data);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Timeout messages carry the request id in what, a source flag in arg1 and a retry flag in
     * arg2. Each matched case repaints from the cache, which closes the waiting dialog and puts
     * the controls back to the stored values.
     */
    private void registerTimeoutReceivers() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int sourceId = msg.arg1;
                int retry = msg.arg2;
                long uid = -1;
                if (baseMsg.getSendUid() != null) {
                    uid = baseMsg.getSendUid();
                }
                if (requestId == 0 || hdUid != uid) {
                    return;
                }
                // With source 1, a timed-out set also shows a tip: the network error when the
                // network is down or arg2 is 1, otherwise the timeout toast. With any other
                // source, only a get timeout is handled and setRequestId keeps its value.
                if (sourceId == 1) {
                    if (requestId == getRequestId) {
                        getRequestId = 0;
                        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                        showConfig(respData);
                    } else if (requestId == setRequestId) {
                        setRequestId = 0;
                        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                        showConfig(respData);
                        if (!NetWorkUtils.networkIsAvailable(HdNightLightTimerActivity.this) ||
                                retry == 1) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdNightLightTimerActivity.this, R.string.err_network);
                        } else {
                            if (operateType == S_OPERATE_OPEN) {
                                 showTimeoutSettingToast();
                            } else if (operateType == S_OPERATE_TIME) {
                                 showTimeoutSettingToast();
                            }
                        }
                    }
                } else {
                    if (requestId == getRequestId) {
                        getRequestId = 0;
                        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                        showConfig(respData);
                    }
                }
            }
        });

        // Offline notices aren't filtered by uid; any of them repaints from the cache and closes
        // the waiting dialog.
        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                showConfig(respData);
            }
        });

    }

    /**
     * Stores the raw content in the cache and reads it back, so the view is painted from the
     * cache's parsed form. Empty content leaves the cache and the view unchanged and doesn't close
     * the waiting dialog.
     */
    private void handleConfigContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hdMgr.putAisConfigCache(hdUid, content);
        AISConfigPushRespData configPushRespData = hdMgr.getAisConfigCache(hdUid);
        showConfig(configPushRespData);

    }

    /**
     * Hides any dialog already showing so only one is open. Cancelling this dialog finishes the
     * whole screen.
     */
    private void showWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
        waitingDialog = new BTWaittingDialog(HdNightLightTimerActivity.this,
                false, null);
        waitingDialog.updateTitleVisible(View.GONE);
        waitingDialog.showWaittingDialog();
        waitingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
    }


    /**
     * The waiting dialog is closed first, even for null data, so every repaint ends a pending
     * wait.
     */
    private void showConfig(AISConfigPushRespData respData) {
        dismissWaitingDialog();
        if (respData == null) {
            return;
        }
        boolean enabled = false;
        // A missing enable flag counts as off.
        if (respData.getNightLightTimeEn() != null) {
            enabled = respData.getNightLightTimeEn();
        } 

        // When isToggleEnable is false, the state is applied 500 ms later through postDelayed
        // instead of now.
        if (toggleOpen.isToggleEnable()) {
            toggleOpen.setChecked(enabled);
        } else {
            final boolean finalEnabled = enabled;
            toggleOpen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleOpen.setChecked(finalEnabled);
                }
            },500);
        }
        
        // Off greys the label and time and disables the time text, so the picker can only be
        // opened while the timer is on.
        if (enabled) {
            tipText.setTextColor(getResources().getColor(R.color.text_normal));
            timeText.setTextColor(getResources().getColor(R.color.text_normal));
            timeText.setEnabled(true);
        } else {
            tipText.setTextColor(getResources().getColor(R.color.text_assist));
            timeText.setTextColor(getResources().getColor(R.color.text_assist));
            timeText.setEnabled(false);
        }

        // The stored time is an integer such as 730 for 07:30; it is passed to getShowPlayTime as
        // text, and an empty result falls back to the 2200 default.
        String timeValue = "2200";
        if (respData.getNightLightTime() != null) {
            timeValue = String.valueOf(respData.getNightLightTime());
        }
        String timeStr = HdMgr.getShowPlayTime(timeValue);
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = HdMgr.getShowPlayTime("2200");
        }
        timeText.setText(timeStr);

    }

    /**
     * Expects five characters with the hour in the first two and the minute after the third, e.g.
     * "07:05" gives hour 7, minute 5. Any other length keeps the defaults of 22 and 0. If a parse
     * throws, whichever of the two was not yet parsed keeps its default.
     */
    private void showTimePicker(String timers) {
        int hour = 22;
        int minute = 0;
        try {
            if (!TextUtils.isEmpty(timers) && timers.length() == 5) {
                String hourStr = timers.substring(0, 2);
                if (hourStr.length() > 1 && hourStr.startsWith("0")) {
                    hourStr = hourStr.substring(1);
                }
                String minuteStr = timers.substring(3);
                if (minuteStr.length() > 1 && minuteStr.startsWith("0")) {
                    minuteStr = minuteStr.substring(1);
                }
                hour = Integer.parseInt(hourStr);
                minute = Integer.parseInt(minuteStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is created once and reused, but its listener is replaced on each open.
        if (timePicker == null) {
            timePicker = new BTTimePickerDialog(HdNightLightTimerActivity.this, true);
        }
        timePicker.setTime(hour, minute);
        timePicker.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hourOfDay, int minute) {
                if (timeText != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    // Only the hour and minute are set. Second and millisecond keep the current
                    // clock's values, except at 00:00, where both are set to 1.
                    if (hourOfDay == 0 && minute == 0) {
                        calendar.set(Calendar.SECOND, 1);
                        calendar.set(Calendar.MILLISECOND, 1);
                    }
                    Date date = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.
                            data_format_10));
                    String text = sdf.format(date);
                    trackSwitchEvent(text);
                    // Choosing the time already shown sends nothing, though the event is still
                    // logged above.
                    if (!TextUtils.isEmpty(timeText.getText().toString()) && text.equals(timeText.getText().toString())) {
                        return;
                    }
                    // The new text is shown before sending because sendTimerConfig reads the time
                    // from timeText. When the send can't happen, showConfig puts back the cached
                    // time.
                    timeText.setText(text);
                    if (!NetWorkUtils.networkIsAvailable(HdNightLightTimerActivity.this)) {
                        BTLog.d("network_error", getClass().getName());
                        HDCommonUtils.showTipInfo(HdNightLightTimerActivity.this, R.string.err_network);
                        
                        AISConfigPushRespData cacheConfig = hdMgr.getAisConfigCache(hdUid);
                        showConfig(cacheConfig);
                        return;
                    }

                    if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                        operateType = S_OPERATE_TIME;
                        showWaitingDialog();
                        sendTimerConfig();

                    } else {
                        showOfflineSettingToast();
                        AISConfigPushRespData cacheConfig = hdMgr.getAisConfigCache(hdUid);
                        showConfig(cacheConfig);
                    }

                    
                }

            }
        });
        timePicker.show();
    }


    /**
     * Logs Type as "1" or "0" from the switch, or "0" if the switch is null. The time is logged
     * without colons, e.g. "22:30" becomes "2230"; empty time logs an empty value.
     */
    private void trackSwitchEvent(String time) {
        HashMap<String, String> params = new HashMap<>();
        if (toggleOpen != null) {
            params.put("Type", toggleOpen.isChecked() ? "1" : "0");
        } else {
            params.put("Type", "0");
        }
        params.put("time", !TextUtils.isEmpty(time) ? time.replace(":", "") : "");
        AliAnalytics.logAiV3(getPageNameWithId(), "Open", null, params);
    }

    @Override
    public String getPageName() {
        return "AI_NIGHT_LIGHT_TIMER";
    }
}
