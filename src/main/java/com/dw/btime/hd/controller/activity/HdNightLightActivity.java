/*
 * Screen that switches a hardware device's night light and sets its brightness through requests
 * sent by HdMgr. Device status and config come from HdMgr's caches and are wrapped in
 * HdAisDeviceStatusItem and HdAisConfigItem. Each send call returns an id kept in one of the
 * *ReqWhat fields; the registered receivers match replies and timeouts to those ids through
 * msg.what and clear each id once it is handled. Replies reach onStatusUpdate or onConfigUpdate,
 * which redraw the control from the caches. The control either snaps to one of its two positions
 * or moves there through brightnessAnimator.
 */
package com.dw.btime.hd.controller.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.dialog.BTDialogHd;
import com.dw.btime.hd.item.ai.HdAisConfigItem;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdActionBar;
import com.dw.btime.hd.view.HdLightSelectView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;

public class HdNightLightActivity extends HdBaseActivity implements View.OnClickListener {
    private HdMgr hdMgr;
    private HdAisDeviceStatusItem deviceStatusItem;
    private HdAisConfigItem configItem;
    /**
     * Every incoming message is compared with this id, and all cache reads and sends use it.
     */
    private long hdUid;
    /**
     * 与硬件最后那次通信时，请求的what
     */
    private int statusReqWhat;
    /**
     * A value of 0 means no request is pending; since every receiver drops messages whose what is
     * 0, a cleared slot can never match a message.
     */
    private int playModeReqWhat;
    private int configReqWhat;
    private int extraReqWhat;
    private View controlLayout;
    private TextView openTv;
    private ImageView closeIv;
    private TextView tipTv;
    private TextView lightTv;
    private TextView clockTv;
    private HdActionBar actionBar;
    private HdLightSelectView lightSelectView;
    private ValueAnimator brightnessAnimator;
    /**
     * Distance in pixels (81 dp) between the control layout's two resting scroll positions; the
     * animator moves the layout across it.
     */
    private int overlayOffset;
    private View keyDesOverlayView;
    private ImageView overlayIv;

    public static void startActivity(Context context, long hdUid) {
        Intent intent = new Intent(context, HdNightLightActivity.class);
        intent.putExtra("hdUid", hdUid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF000000);
        DWStatusBarUtils.setSystemFullScreenSpecial(this, true);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_night_light;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        hdMgr = HdMgr.getInstance();
        hdUid = getIntent().getLongExtra("hdUid", 0L);
        if (hdUid == 0L) {
            // When the intent carries no id (0), the device currently held by HdMgr is used.
            hdUid = hdMgr.getHdUid();
        }
        overlayOffset = BTScreenUtils.dp2px(this, 81);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_hd_night_light_title);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                HdNightLightActivity.this.onBackPressed();
            }
        });
        mBaseTitleBar.removeRight();
        mBaseTitleBar.addRightText(R.string.str_hd_night_light_key_des, getResources().getColor(R.color.text_desc));
        mBaseTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                setKeyDesOverlayVisible(true);
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Explain", null, null);
            }
        });

        controlLayout = findViewById(R.id.control_layout);
        openTv = findViewById(R.id.open_tv);
        closeIv = findViewById(R.id.close_iv);
        tipTv = findViewById(R.id.tip_tv);
        lightTv = findViewById(R.id.light_tv);
        clockTv = findViewById(R.id.clock_tv);
        overlayIv = findViewById(R.id.hd_iv_overlay);
        controlLayout.setOnClickListener(ViewUtils.createInternalClickListener(this, 800L));
        lightTv.setOnClickListener(this);
        clockTv.setOnClickListener(this);
        DWStatusBarUtils.layoutTitleBarFrameParams(mBaseTitleBar);
        initKeyDesOverlay();
        initActionBar();
        initBrightnessAnimator();
    }

    private void initKeyDesOverlay() {
        keyDesOverlayView = findViewById(R.id.key_des_overlay_view);
        keyDesOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyDesOverlayVisible(false);
            }
        });

        // Device type 2 picks the kids image and any other type the old one; with no bind info or
        // a null type, the image from the layout stays.
        HDBindInfo bindInfo = HdMgr.getInstance().getBindDeviceCacheByHdUid(hdUid);
        if (bindInfo != null && bindInfo.getDeviceType() != null) {
            if (bindInfo.getDeviceType() == 2) {
                overlayIv.setImageResource(R.drawable.ic_hd_key_des_overlay_kids);
            } else {
                overlayIv.setImageResource(R.drawable.ic_hd_key_des_overlay_old);
            }
        }
        // The overlay opens by itself until it has been dismissed once, because hiding it stores 1
        // in HdMgr.
        if(HdMgr.getInstance().getHardwareKeyDesOverlay() == 0){
            setKeyDesOverlayVisible(true);
        }
    }

    private void initActionBar() {
        actionBar = new HdActionBar(this);
        lightSelectView = (HdLightSelectView) LayoutInflater.from(this).inflate(R.layout.view_hd_light, null);
        lightSelectView.setTitle(getString(R.string.str_hd_night_light_progress_title));
        lightSelectView.setOnLightSelectListener(new HdLightSelectView.OnLightSelectListener() {
            @Override
            public void onLightSelect(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Without a status item the selection is dropped. With no network or an offline
                // device, updateConfigUI puts the slider back to the cached brightness instead of
                // sending.
                if (deviceStatusItem != null) {
                    if (!NetWorkUtils.networkIsAvailable(HdNightLightActivity.this)) {
                        BTLog.d("network_error", this.getClass().getName());
                        HDCommonUtils.showTipInfo(HdNightLightActivity.this, R.string.err_network);
                        updateConfigUI();
                    } else if (deviceStatusItem.isOnLine()) {
                        sendNightLightConfig(progress);
                    } else {
                        showOfflineSettingToast();
                        updateConfigUI();
                    }
                }
            }

            @Override
            public void onClose(View v) {
                if (actionBar != null) {
                    actionBar.dismiss();
                }
            }
        });
    }

    private void initBrightnessAnimator() {
        // One shared animator runs from 0 to 1 over 500 ms; its update listener reads the play
        // mode on each frame to pick the direction.
        brightnessAnimator = ValueAnimator.ofFloat(0, 1);
        brightnessAnimator.setDuration(500);
        brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float value1;
                int value2;
                // Mode 5 moves the layout from overlayOffset down to 0 while openTv fades out and
                // closeIv fades in; any other mode runs the reverse. Example: at value 0.25 in
                // mode 5, scroll is 0.75 × overlayOffset, openTv alpha is 0.75 and closeIv alpha
                // is 0.25.
                if (deviceStatusItem != null && deviceStatusItem.getPlayMode() == 5) {
                    value2 = (int) (overlayOffset * (1 - value));
                    value1 = 1 - value;
                } else {
                    value2 = (int) (overlayOffset * value);
                    value1 = value;
                    value = 1f - value;
                }
                controlLayout.setScrollY(value2);
                closeIv.setAlpha(value);
                openTv.setAlpha(value1);
            }
        });
        brightnessAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The status item and config item must exist before the two update calls below, because
        // both dereference them.
        loadDeviceStatus();
        AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
        configItem = new HdAisConfigItem(configData);
        // Draws the cached state without animation; the live status request is sent only
        // afterwards and only for a positive device id.
        updateDeviceStatusUI(false, false);
        updateConfigUI();

        if (hdUid > 0) {
            statusReqWhat = hdMgr.sendGetAisStatus(hdUid);
        }
    }

    /**
     * Only hiding the overlay records it as seen; showing it changes no stored flag.
     */
    private void setKeyDesOverlayVisible(boolean visible){
        if(visible){
            ViewUtils.setViewVisible(keyDesOverlayView);
        }else {
            ViewUtils.setViewGone(keyDesOverlayView);
            HdMgr.getInstance().setHardwareKeyDesOverlay(1);
        }
    }

    /**
     * Creates the status item on the first call and refreshes it from the cache on later calls.
     * The tip text changes only while the device is online, so an offline device keeps the
     * previous tip.
     */
    private void loadDeviceStatus() {
        AISDeviceStatusRespData deviceStatusData = hdMgr.getAisDeviceStatusCache(hdUid);
        if (deviceStatusItem == null) {
            deviceStatusItem = new HdAisDeviceStatusItem(deviceStatusData);
        } else {
            deviceStatusItem.update(deviceStatusData);
        }
        if (deviceStatusItem.isOnLine()) {
            int playMode = deviceStatusItem.getPlayMode();
            if (playMode == 5) {
                tipTv.setText(R.string.str_hd_night_light_open_tip_v2);
            } else {
                tipTv.setText(R.string.str_hd_night_light_close_tip_v2);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAisStatusReceiver();
        registerAisMsgReceiver();
        registerTimeOutReceivers();
    }

    private void registerAisStatusReceiver() {
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int what = msg.what;
                int type = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                long hdUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                String content = baseMsg.getContent();
                // A what of 0 never matches a pending request, so such messages are dropped before
                // any work.
                if (what == 0) {
                    return;
                }
                // Only messages from this screen's device are handled; each pushed message is
                // applied as both a status update and a config update, and both handlers ignore
                // empty content.
                if (hdUid == HdNightLightActivity.this.hdUid) {
                    int playMode = deviceStatusItem.getPlayMode();
                    HashMap<String, String> map = new HashMap<>();
                    if (playMode == 5) {
                        map.put("Type", "close");
                    } else {
                        map.put("Type", "open");
                    }
                    onStatusUpdate(content);
                    onConfigUpdate(content);
                }
            }
        });
    }

    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int what = msg.what;
                int type = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                long hdUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (what == 0) {
                    return;
                }
                if (HdNightLightActivity.this.hdUid == hdUid) {
                    String content = baseMsg.getContent();
                    // Replies are matched to the pending request they answer, and that id is
                    // cleared first so a second copy of the reply is not taken as a match. The
                    // play-mode reply logs the mode held before the refresh below.
                    if (what == statusReqWhat) {
                        statusReqWhat = 0;
                        onStatusUpdate(content);
                    } else if (what == playModeReqWhat) {
                        int playMode = deviceStatusItem.getPlayMode();
                        HashMap<String, String> map = new HashMap<>();
                        if (playMode == 5) {
                            map.put("Type", "close");
                        } else {
                            map.put("Type", "open");
                        }
                        AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
                        playModeReqWhat = 0;
                        onStatusUpdate(content);
                    } else if (what == configReqWhat) {
                        configReqWhat = 0;
                        onConfigUpdate(content);
                    } else if (what == extraReqWhat) {
                        extraReqWhat = 0;
                        onConfigUpdate(content);
                    } else if (type == 5) {
                        onStatusUpdate(content);
                    }
                }
            }
        });
    }

    private void registerTimeOutReceivers() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int what = msg.what;
                int category = msg.arg1;
                int subCategory = msg.arg2;
                String content = baseMsg.getContent();
                int type = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                long hdUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (what == 0) {
                    return;
                }

                if (HdNightLightActivity.this.hdUid == hdUid) {
                    // With category 1, message type 3 pairs with the config request and type 8
                    // with the play-mode request, each only if its id is still pending. Every
                    // other category simply refreshes the status.
                    if (category == 1) {
                        switch (type) {
                            case 3: {
                                if (configReqWhat == what) {
                                    configReqWhat = 0;
                                    // No network, or a subCategory of 1, shows the network error;
                                    // otherwise the timeout toast is shown and the control is
                                    // redrawn from the cache.
                                    if (!NetWorkUtils.networkIsAvailable(HdNightLightActivity.this) || subCategory == 1) {
                                        HDCommonUtils.showTipInfo(HdNightLightActivity.this, R.string.err_network);
                                    } else {
                                        showTimeoutSettingToast();
                                        updateDeviceStatusUI(true, true);
                                    }
                                    updateConfigUI();
                                    updateDeviceStatusUI(true, true);
                                }
                                break;
                            }
                            case 8: {
                                if (playModeReqWhat == what) {
                                    playModeReqWhat = 0;
                                    if (!NetWorkUtils.networkIsAvailable(HdNightLightActivity.this) || subCategory == 1) {
                                        BTLog.d("network_error", this.getClass().getName());
                                        HDCommonUtils.showTipInfo(HdNightLightActivity.this, R.string.err_network);
                                    } else {
                                        showTimeoutSettingToast();
                                        updateDeviceStatusUI(true, true);
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        updateDeviceStatusUI(true, true);
                    }
                }
            }
        });

        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Marks the device offline, then reloads the tip and the control from the cache;
                // nothing happens before the status item exists.
                if (deviceStatusItem != null) {
                    deviceStatusItem.setOnLine(false);
                    loadDeviceStatus();
                    updateDeviceStatusUI(true, true);
                }
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws without animation, because the status may have changed while the screen was
        // stopped.
        updateDeviceStatusUI(false, false);
    }

    private void onStatusUpdate(String content) {
        // Empty content is ignored. The new status is read from HdMgr's cache, which this method
        // does not write.
        if (TextUtils.isEmpty(content)) return;
        updateDeviceStatusUI(true, false);
        // Passes the cached status on to other receivers of "s_message_update_device_status"
        // through a new Message.
        sendDeviceStatusMessage();
    }

    private void sendDeviceStatusMessage() {
        AISDeviceStatusRespData deviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
        Message notifyMsg = new Message();
        notifyMsg.obj = deviceStatusRespData;
        DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_update_device_status", notifyMsg);
    }

    private void onConfigUpdate(String content) {
        if (TextUtils.isEmpty(content)) return;
        // The raw content is stored in the config cache first, because updateConfigUI reads only
        // the cache.
        hdMgr.putAisConfigCache(hdUid, content);
        updateConfigUI();
    }

    /**
     * Compares the mode now in the cache with the mode the item held before this update. Animation
     * stays on only when the caller asks for it, the mode changed and no animation is running.
     * Each branch then animates only if the layout is not already at its target, and otherwise
     * snaps there. Example: the item was at 8 with scroll 81 dp and the cache now says 5, so
     * scrollY > 0 and the animator moves the layout to 0.
     */
    public void updateDeviceStatusUI(boolean hasAni, boolean forceUpdate) {
        AISDeviceStatusRespData deviceStatusDate = hdMgr.getAisDeviceStatusCache(hdUid);
        // A missing play mode in the cache counts as 8.
        int lastPlayMode = deviceStatusDate.getPlayMode() == null ? 8 : deviceStatusDate.getPlayMode();
        int maxNightMode = deviceStatusItem.getPlayMode();
        hasAni = hasAni && (lastPlayMode != maxNightMode) && !brightnessAnimator.isRunning();
        deviceStatusItem.update(deviceStatusDate);
        loadDeviceStatus();
        if (deviceStatusItem.getPlayMode() == 5) {
            hasAni = hasAni && controlLayout.getScrollY() > 0;
            if (hasAni) {
                if (brightnessAnimator == null) {
                    initBrightnessAnimator();
                }
                brightnessAnimator.start();
            } else {
                controlLayout.setScrollY(0);
                closeIv.setAlpha(1f);
                openTv.setAlpha(0f);
            }
        } else {
            hasAni = hasAni && controlLayout.getScrollY() == 0;
            if (hasAni) {
                if (brightnessAnimator == null) {
                    initBrightnessAnimator();
                }
                brightnessAnimator.start();
            } else {
                controlLayout.setScrollY(BTScreenUtils.dp2px(this, 81));
                openTv.setAlpha(1f);
                closeIv.setAlpha(0f);
            }
        }
    }

    public void updateConfigUI() {
        AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
        configItem.update(configData);
        // The slider shows the cached maximum night-light value, so any value not confirmed by a
        // reply is replaced here.
        int systemMaxDB = configItem.getMaxNightLight();
        lightSelectView.setInfo(systemMaxDB);
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: no status item, no network, offline device; each one stops the
        // click before anything is sent or logged.
        if (deviceStatusItem == null) return;
        if (!NetWorkUtils.networkIsAvailable(this)) {
            BTLog.d("network_error", this.getClass().getName());
            HDCommonUtils.showTipInfo(this, R.string.err_network);
            return;
        }
        if (!deviceStatusItem.isOnLine()) {
            showOfflineSettingToast();
            return;
        }
        HashMap<String, String> map = new HashMap<>();

        int id = view.getId();
        if (id == R.id.control_layout) {
            // Taps on the control are ignored while it is moving, so only one play-mode request
            // goes out per transition.
            if (brightnessAnimator != null && brightnessAnimator.isRunning()) return;
            int playMode = deviceStatusItem.getPlayMode();
            // Mode 5 requests mode 8 and any other mode requests mode 5.
            if (playMode == 5) {
                sendPlayMode(8);
            } else {
                sendPlayMode(5);
            }
        } else if (id == R.id.light_tv) {
            // The action bar is built again if onDestroy cleared it.
            if (actionBar == null) {
                initActionBar();
            }
            map.put("Type", "light");
            AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
            actionBar.showActionBar(lightSelectView);
        } else if (id == R.id.clock_tv) {
            map.put("Type", "TimeOpen");
            AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
            HdNightLightTimerActivity.start(this);
        }
    }

    private void sendPlayMode(int mode) {
        int currentMode = deviceStatusItem.getPlayMode();
        // Moving from mode 4 to mode 5 goes through a confirmation dialog. Confirming sends
        // sendCloseSleepLightMode, a play-mode request for mode 8, whose id is kept in
        // playModeReqWhat as well.
        if (currentMode == 4 && mode == 5) {
            showCloseSleepDialog();
        } else {
            // Only the play mode is set; the object is sent as compact JSON and the reply is
            // awaited through playModeReqWhat.
            AISPlayModePushData playModeData = new AISPlayModePushData();
            playModeData.setPlayMode(mode);
            String json = GsonUtil.createGsonWithoutFormat().toJson(playModeData);
            playModeReqWhat = hdMgr.sendSetAisPlayMode(hdUid, json);
        }
    }

    private void showCloseSleepDialog() {
        String title = getString(R.string.str_prompt);
        String musicTitle = getString(R.string.str_hd_sleep_title);
        String content = getString(R.string.str_hd_play_close_play_mode, musicTitle);
        String positive = getString(R.string.str_hd_play_close_play_mode_confirm, musicTitle);
        String negative = getString(R.string.str_hd_common_cancel);

        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "View", null, null);
        BTDialogHd.showCommonDialog(this, title, content, R.layout.bt_custom_hdialog, true, positive, negative, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Close", null, null);
                // The request is sent only when the user confirms; cancelling just logs the
                // choice.
                playModeReqWhat = hdMgr.sendCloseSleepLightMode(hdUid);
            }

            @Override
            public void onNegativeClick() {
                AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Cancel", null, null);
            }
        });
    }


    private void sendNightLightConfig(int progress) {
        // Every other field is copied from the cached config so that only the night-light maximum
        // changes. The cache is updated only when the reply reaches onConfigUpdate.
        AISConfigPushRespData data = new AISConfigPushRespData();
        data.setMaxNightLight(progress);
        data.setChildLock(configItem.isChildLock());
        data.setMaxVoice(configItem.getMaxVoice());
        data.setPoseEn(configItem.isPoseEn());
        data.setLightEnable(configItem.isLightEnable());
        data.setMaxLight(configItem.getMaxLight());
        data.setCoaxSleepLight(configItem.getCoaxSleepLight());
        data.setCoaxSleepTime(configItem.getCoaxSleepTime());
        data.setBedtimeStorySwitch(configItem.isBedtimeStorySwitch());
        data.setBedtimeStoryEn(configItem.isBedtimeStoryEn());
        data.setBedtimeStoryTime(configItem.getBedtimeStoryTime());
        data.setNightLightTime(configItem.getNightLightTime());
        data.setNightLightTimeEn(configItem.getNightLightTimeEn());
        data.setSilenceStartUp(configItem.getSilentBoot());
        String dataJson = GsonUtil.createGsonWithoutFormat().toJson(data);
        configReqWhat = hdMgr.sendSetAisConfig(hdUid, dataJson);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the animator so that no update runs against views after the screen is destroyed;
        // the action bar is unregistered and cleared as well.
        if (brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator = null;
        }
        if (actionBar != null){
            actionBar.unRegister();
            actionBar = null;
        }
    }

    @Override
    public String getPageName() {
        return "AI_NIGHT_LIGHT";
    }
}
