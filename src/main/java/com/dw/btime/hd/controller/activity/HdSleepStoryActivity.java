/*
 * Screen that shows and controls bedtime-story playback for the one device whose uid it reads from
 * HdMgr. initDataV1 asks the device for its config and draws the screen at once from HdMgr's
 * cached config and status; the message receivers redraw from the same cache when config, status,
 * timeout or offline messages arrive. The play/stop button and the close-mode dialog send requests
 * through HdMgr, and the returned request ids are kept in fields so that replies and timeouts can
 * be matched to the request that caused them. updateUIFromCache needs hdMgr assigned and the views
 * bound before it runs.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.dialog.BTDialogHd;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdBedTimeStoryView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;

import java.util.HashMap;

public class HdSleepStoryActivity extends HdBaseActivity{

    private TitleBarV1          titleBar;
    private HdBedTimeStoryView  storyView;
    private MonitorTextView     timerText ;
    private MonitorTextView     switchText;

    private long                hdUid;
    private HdMgr               hdMgr;

    /**
     * Request ids returned by HdMgr for outstanding requests; 0 means none is pending. Each is
     * reset to 0 when a reply or timeout with the same id arrives, and the handlers drop any
     * message whose id is 0.
     */
    private int                 configRequestId         = 0;
    private int                 playModeRequestId       = 0;
    private int                 lightModeRequestId      = 0;

    /**
     * No extras are passed; the device uid is read from HdMgr in initDataV1.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, HdSleepStoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_sleep_story;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        setStatusBarFlag(255);

        titleBar    = (TitleBarV1) findViewById(R.id.title_bar);
        storyView   = (HdBedTimeStoryView) findViewById(R.id.anim_view);
        timerText   = (MonitorTextView) findViewById(R.id.tv_sleep_story_timer_open);
        switchText  = (MonitorTextView) findViewById(R.id.tv_sleep_story_switch);

        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Set", null, null);
                HdSleepStorySettingActivity.start(HdSleepStoryActivity.this);
            }
        });

        // Does nothing, and logs nothing, when no status is cached. A network failure is checked
        // before the device state, and the device counts as offline only when online is explicitly
        // false, so a null online flag goes on to the play logic.
        switchText.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AISDeviceStatusRespData statusCache = hdMgr.getAisDeviceStatusCache(hdUid);
                if(statusCache == null){
                    return;
                }

                String state = "0";
                if (!NetWorkUtils.networkIsAvailable(HdSleepStoryActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdSleepStoryActivity.this, R.string.err_network);
                    return;
                }else if(statusCache.getOnLine() != null && !statusCache.getOnLine()){
                    showOfflineSettingToast();
                    return;
                }

                // Stop branch: cached mode 14 with playstatus 1 sends mode 8. Otherwise the state
                // becomes "1" and mode 14 is sent, unless the current mode is 4 or 5. For those
                // two modes a dialog is shown first and no play-mode request is sent. A null mode
                // sends 14 directly.
                if(statusCache.getPlayMode() != null && statusCache.getPlayMode() == 14
                        && (statusCache.getPlaystatus() != null && statusCache.getPlaystatus() == 1)){
                    sendPlayMode(8);

                }else{
                    state = "1";
                    if(statusCache.getPlayMode() != null){
                        int mode = statusCache.getPlayMode();
                        if(mode != 5 && mode != 4){
                            sendPlayMode(14);
                        }else{
                            showClosePlayModeDialog(mode);
                        }
                    }else{
                        sendPlayMode(14);
                    }
                }

                // Logged only after both early returns are passed. "State" is "1" even when the
                // dialog was shown instead of sending a request.
                HashMap<String,String> params = new HashMap<>();
                params.put("State",state);
                AliAnalytics.logAiV3(getPageNameWithId(),"Manual_Play_Audio",null,params);
            }
        }));
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

        hdMgr   = HdMgr.getInstance();
        hdUid   = hdMgr.getHdUid();
        // The reply arrives later through the im_ais_msg receiver. Until then the screen shows
        // whatever the cache already holds.
        configRequestId = hdMgr.sendGetAisConfig(hdUid);

        updateUIFromCache();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Replies are accepted only when they have a non-zero id and come from this device. A
        // missing sender becomes -1. Type 3 carries config JSON and type 5 only triggers a redraw;
        // any other type is ignored. The UI is refreshed even when the id differs from the stored
        // one; the stored id is cleared only on a match.
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int msgType = baseMsg.getMsgType() ==null ? -1: baseMsg.getMsgType();
                long clientId = baseMsg.getSendUid() == null ? -1L : baseMsg.getSendUid();
                if(requestId == 0 || hdUid != clientId){
                    return;
                }

                String jsonMsg = baseMsg.getContent();
                if(msgType == 3){
                    if(TextUtils.isEmpty(jsonMsg)){
                        return;
                    }

                    // The cache must be written before the refresh, because
                    // updateUIFromCache reads the config back from HdMgr rather than from
                    // this message.
                    hdMgr.putAisConfigCache(hdUid,jsonMsg);
                    updateUIFromCache();

                    if(requestId == configRequestId){
                        configRequestId = 0;
                    }
                }else if(msgType == 5){
                    updateUIFromCache();

                    if(playModeRequestId == requestId){
                        playModeRequestId = 0;
                    }
                }
            }
        });

        // Any status message from this device with a non-zero id redraws the screen from the
        // cache. Its type and content are not read here.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                AISBaseMsg baseMsg  = (AISBaseMsg) msg.obj;
                int requestId       = msg.what;
                int msgType         = baseMsg.getMsgType()==null?-1:baseMsg.getMsgType();
                long clientId       = baseMsg.getSendUid() == null ? -1L : baseMsg.getSendUid();
                String jsonMsg      = baseMsg.getContent();
                if(requestId == 0 || clientId != hdUid ){
                    return;
                }

                updateUIFromCache();
            }
        });

        // Only timeouts with resultCode 1 are handled. A type 8 timeout is matched against the
        // play-mode id first and then the close-light id, and both cases show the same toast. A
        // type 3 timeout clears the config id without telling the user.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                AISBaseMsg baseMsg  = (AISBaseMsg) msg.obj;
                String json         = baseMsg.getContent();
                int requestId       = msg.what;
                int msgType         = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                int resultCode      = msg.arg1;
                int errorCode       = msg.arg2;
                long clientId       = baseMsg.getSendUid() == null ? -1L : baseMsg.getSendUid();

                if(requestId == 0 || hdUid != clientId || resultCode != 1){
                    return;
                }

                switch (msgType){
                    case 8: // play mode request timeout
                        if(playModeRequestId == requestId){
                            playModeRequestId = 0;
                            showTimeoutSettingToast();
                        }else if(lightModeRequestId == requestId){
                            showTimeoutSettingToast();
                            lightModeRequestId = 0;
                        }
                        break;
                    case 3:
                        if(configRequestId == requestId){
                            configRequestId = 0;
                        }
                        break;
                }
            }
        });

        // Redraws on any offline message, without checking the request id or the sender.
        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateUIFromCache();
            }
        });
    }

    /**
     * Reads the cached config and device status and updates the ui
     */
    private void updateUIFromCache(){

        // When no config is cached, the raw "2030" string is put into the timer text without going
        // through getShowPlayTime, and the visibility of timerText is left as it was.
        AISDeviceStatusRespData statusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        AISConfigPushRespData config        = hdMgr.getAisConfigCache(hdUid);

        if(config != null){
            // A missing enable flag counts as enabled. A missing time falls back to "2030", and so
            // does a time that getShowPlayTime turns into an empty string. The text is set even
            // when the view is then hidden.
            boolean storyEnable             = config.getBedtimeStoryEn() == null ? true :config.getBedtimeStoryEn();
            String showTime                 = null;
            String bedtimeStr               = config.getBedtimeStoryTime() == null ? "2030":
                                                        String.valueOf(config.getBedtimeStoryTime());
            showTime                        = HdMgr.getShowPlayTime(bedtimeStr);

            if(TextUtils.isEmpty(showTime)){
                showTime = HdMgr.getShowPlayTime("2030");
            }
            timerText.setText(getString(R.string.str_hd_sleep_story_timer_param,showTime));
            if(storyEnable){
                DWViewUtils.setViewVisible(timerText);
            }else{
                DWViewUtils.setViewGone(timerText);
            }
        }else{
            timerText.setText(getString(R.string.str_hd_sleep_story_timer_param, "2030"));
        }

        // The stop appearance needs all three of mode 14, online explicitly true and playstatus 1.
        // The click handler does not need online to be true. For example, mode 14 with playstatus
        // 1 and a null online flag draws the play look, while a click still sends mode 8.
        if (statusCache != null && statusCache.getPlayMode() != null && statusCache.getPlayMode() == 14
                && (statusCache.getOnLine() != null && statusCache.getOnLine())
                && (statusCache.getPlaystatus() != null && statusCache.getPlaystatus() == 1)) {
            switchText.setText(R.string.str_hd_sleep_story_stop);
            switchText.setTextColor(getResources().getColor(R.color.text_white));
            switchText.setBackgroundResource(R.drawable.ic_hd_sleep_story_stop);
            storyView.play();
        }else{
            switchText.setText(R.string.str_hd_sleep_story_play);
            switchText.setTextColor(getResources().getColor(R.color.color_hd_sleep_story_yellow));
            switchText.setBackgroundResource(R.drawable.ic_hd_sleep_story_play);
            storyView.pause();
        }
    }

    /**
     * Asks the user to close the current play mode before playing the story
     *
     * @param type current play mode
     */
    private void showClosePlayModeDialog(int type) {
        // A type of 5 picks the night-light label and any other type picks the coax-sleep label.
        // The label is inserted into both the message and the confirm button text.
        String title = getString(R.string.str_prompt);
        String content = getString(type == 5 ? R.string.str_hd_night_light_title
                : R.string.str_hd_play_mode_coax_sleep);
        String mainContent = getString(R.string.str_hd_play_close_play_mode, content);
        String okStr = getString(R.string.str_hd_play_close_play_mode_confirm, content);
        String cancelStr = getString(R.string.str_hd_common_cancel);

        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "View", null, null);
        BTDialogHd.showCommonDialog(this, title, mainContent, R.layout.bt_custom_hdialog, true, okStr, cancelStr,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog",
                                "Close", null, null);
                        // Confirming only sends the close request and keeps its id for timeout
                        // matching. It does not send a play-mode change afterwards.
                        lightModeRequestId = hdMgr.sendCloseSleepLightMode(hdUid);
                    }

                    @Override
                    public void onNegativeClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog",
                                "Cancel", null, null);
                    }
                });
    }

    /**
     * Sends a play mode change to the device
     * @param mode play mode to set
     */
    private void sendPlayMode(int mode){
        // Only playMode is set before the object is serialised to JSON. The new id overwrites
        // playModeRequestId, so a timeout for an earlier request that is still pending no longer
        // matches and shows no toast.
        AISPlayModePushData d = new AISPlayModePushData();
        d.setPlayMode(mode);
        String payload  = GsonUtil.createGsonWithoutFormat().toJson(d);
        playModeRequestId = hdMgr.sendSetAisPlayMode(hdUid,payload);
    }

    @Override
    public String getPageName() {
        return "AI_Play_sleep_Story";
    }
}
