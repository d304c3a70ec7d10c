/*
 * Runs a settings screen for a bound hardware device. It shows the linked baby's profile, recent
 * play-time totals and the device's options, and sends option changes to the device as a JSON
 * config through HdMgr. Cached bind info, device status and config from HdMgr fill the screen
 * first, and a get-config request then refreshes it. Replies, timeouts and offline notices come in
 * through message-loop receivers, which match on request id and sender uid. Each option change
 * checks network and online status, shows a waiting dialog and sends a full config built from the
 * current controls plus cached fields. Every path ends in applyAisConfig, which closes the dialog
 * and redraws the controls from the config it is given.
 */
package com.dw.btime.hd.controller.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDShareInfo;
import com.dw.btime.dto.hardware.bind.HDShareRelative;
import com.dw.btime.dto.hardware.bind.IHDBind;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.home.HDHomeStatisInfo;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.ble.BtBluetoothClient;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.item.HDBindInfoItem;
import com.dw.btime.hd.item.HdVolumeItem;
import com.dw.btime.hd.item.ai.HdAisConfigItem;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.HdActionBar;
import com.dw.btime.hd.view.HdScrollView;
import com.dw.btime.hd.view.HdVolumeSelectView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for the volume row, the greetings row, the network,
 * device, about, self-check and release-notes items, and the debug-only environment switch.
 */
public class HdSettingActivity extends HdBaseActivity implements View.OnClickListener{

    /**
     * Request code for the system Bluetooth-enable prompt. onActivityResult matches it so that
     * startNetSetting runs again once the user turns Bluetooth on.
     */
    public static final int REQUEST_ENABLE_BT = 0;
    //操作类型
    public static final int S_OPERATE_LIGHT = 0;
    /**
     * Each change stores one of these values in operateType just before sending. The timeout
     * receiver reads it back and shows the timeout toast for every value listed in its switch.
     */
    public static final int S_OPERATE_VOLUME = 1;
    public static final int S_OPERATE_POSE = 2;
    public static final int S_OPERATE_CHILD_LOCK = 3;
    public static final int S_OPERATE_SYSTEM_REPAIR = 4;
    public static final int S_OPERATE_SILENT_BOOT = 5;

    /**
     * Starting progress of the light seek bar, used until a cached or fetched config sets the real
     * value.
     */
    public static final int S_MAX_LIGHT = 100;

    private HdMgr hdMgr;
    /**
     * Uid of the device this screen controls. It is replaced when a device-change or relate-baby
     * message arrives, and every AIS receiver ignores messages whose sender uid differs from it.
     */
    private long hdUid;
    private long babyBid;

    private HdScrollView scrollView;
    private TitleBarV1 titleBar;
    private ImageView lollipopImage;
    private ImageView lollipopImage2;

    private RelativeLayout babyLayout;
    private ImageView avatarImage;
    private RelativeLayout timeLayout;
    private MonitorTextView relativeCountText;
    private ImageView relativeRedPoint;
    /**
     * Cloud remind time seen when the red point was last shown. Clicking the baby row saves it as
     * the local setting time, so the same reminder does not show the point again.
     */
    private long lastCloudRemindTime;
    private MonitorTextView nickNameText;
    private MonitorTextView ageText;
    private TextView yesterdayTimeText;
    private TextView weekTimeText;
    private TextView yesterdayLabelText;
    private TextView weekLabelText;
    private MonitorTextView defaultTimeText;

    private SeekBar lightSeekBar;

    private TextView volumeText;
    private View poseContainer;
    private View poseLine;
    private HdVolumeSelectView volumeSelectView;
    /**
     * The six HdVolumeItem choices, 50 to 100 in steps of 10, which updateVolumeListView indexes
     * directly.
     */
    private List<BaseItem> volumeItems;
    private HdActionBar actionBar;
    private ToggleButtonH poseToggle;
    private ToggleButtonH childLockToggle;
    private ToggleButtonH silentBootToggle;

    private FrameLayout envSwitchLayout;
    /**
     * Id of the last share-info request. The share-info receiver refreshes only when a reply
     * carries this id; 0 means none has been sent.
     */
    private int hdShareRequestId = 0;

    //业务参数
    private int operateType;
    /**
     * Ids of the pending get-config and set-config requests, compared with msg.what in the reply
     * and timeout receivers. A matched id is reset to 0, so a later duplicate reply with that id
     * is ignored.
     */
    private int getConfigRequestId;
    private int setConfigRequestId;
    private HDBindInfoItem bindInfoItem;
    private HdAisDeviceStatusItem deviceStatusItem;
    /**
     * True while a light change is waiting for its reply. The seek bar's touch listener then
     * consumes touches, and applyAisConfig clears the flag.
     */
    boolean seekBarTouchBlocked = false;

    //加载框
    private BTWaittingDialog waitingDialog;

    private int deviceType;
    /**
     * Baby profile from the cached share info. It is passed on to the change-baby screen when the
     * baby row is clicked.
     */
    private BabyData babyData;
    /**
     * Bluetooth client, fetched only for deviceType 1; startNetSetting fetches it on first use if
     * it is still null.
     */
    private BtBluetoothClient btClient;

    /**
     * The device type is read back in initIntent, which falls back to 1 when the extra is absent.
     */
    public static void startSettingActivity(Context context, long tid, int type){
        Intent intent = new Intent(context, HdSettingActivity.class);
        intent.putExtra("extra_remind_tid", tid);
        intent.putExtra("deviceType", type);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_hd_setting;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdMgr = HdMgr.getInstance();
        hdUid = hdMgr.getHdUid();
        // Missing extra defaults to 1. That type uses the Bluetooth network setup and shows the
        // pose row; type 2 uses the Wi-Fi setup.
        deviceType = intent.getIntExtra("deviceType", 1);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        if(deviceType == 1) {
            btClient = BtBluetoothClient.getInstance();
        }

        HDBindInfo bindInfo = hdMgr.getBindDeviceCacheByHdUid(hdUid);
        // The item is built even when no bind info is cached, so later update calls from the bind
        // receivers always have an object to update.
        bindInfoItem = new HDBindInfoItem(0, bindInfo);
        // babyBid keeps its old value when the cache has no bid. This matters on a device switch,
        // where this method runs again.
        if(bindInfo != null && bindInfo.getBid() != null){
            babyBid = bindInfo.getBid();
        }

        final AISDeviceStatusRespData deviceStatus = hdMgr.getAisDeviceStatusCache(hdUid);
        // Status comes from the cache only. The status and message receivers refresh this item
        // later, and isDeviceOnline reads it before every change.
        deviceStatusItem = new HdAisDeviceStatusItem(0, deviceStatus);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(15);

        scrollView = (HdScrollView)findViewById(R.id.sv_hd_setting);
        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.transparent));
        lollipopImage = (ImageView)findViewById(R.id.top_lollipop);
        lollipopImage2 = (ImageView)findViewById(R.id.top_lollipop1);
        DWStatusBarUtils.layoutLollipopImg(lollipopImage);
        DWStatusBarUtils.layoutLollipopImg(lollipopImage2);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });


        babyLayout = (RelativeLayout)findViewById(R.id.rl_baby);
        timeLayout = (RelativeLayout)findViewById(R.id.rl_time);
        defaultTimeText = findViewById(R.id.tv_time_default);
        avatarImage = (ImageView)findViewById(R.id.head_img_iv);
        relativeCountText = findViewById(R.id.relative_count_tv);
        relativeRedPoint = findViewById(R.id.relative_count_red_point);
        nickNameText = findViewById(R.id.nick_name_tv);
        ageText = findViewById(R.id.age_tv);
        yesterdayTimeText = (TextView)findViewById(R.id.tv_yesterday_time);
        weekTimeText = (TextView)findViewById(R.id.tv_week_time);
        yesterdayLabelText = (TextView)findViewById(R.id.tv_yesterday_str);
        weekLabelText = (TextView)findViewById(R.id.tv_week_str);

        lightSeekBar = (SeekBar)findViewById(R.id.light_seek_bar);
        // The bar starts at full light until applyAisConfig sets the cached or fetched value.
        lightSeekBar.setProgress(S_MAX_LIGHT);

        volumeText = (TextView)findViewById(R.id.volume_tv);
        poseContainer = findViewById(R.id.hd_pose_container);
        poseLine = findViewById(R.id.hd_pose_line);

        findViewById(R.id.rl_volume).setOnClickListener(this);
        findViewById(R.id.rl_greetings).setOnClickListener(this);

        findViewById(R.id.tv_net_setting).setOnClickListener(this);
        findViewById(R.id.tv_device_manager).setOnClickListener(this);
        findViewById(R.id.tv_setting_about).setOnClickListener(this);
        findViewById(R.id.tv_net_setting_self_check).setOnClickListener(this);
        findViewById(R.id.tv_net_setting_release_notes).setOnClickListener(this);

        envSwitchLayout = findViewById(R.id.switch_hd_env_fl);
        // The environment-switch entry is shown and clickable only in debug builds; otherwise it
        // is removed from layout.
        if(ConfigUtils.DEBUG){
            ViewUtils.setViewVisible(envSwitchLayout);
            envSwitchLayout.setOnClickListener(this);
        }else{
            ViewUtils.setViewGone(envSwitchLayout);
        }

        poseToggle = (ToggleButtonH)findViewById(R.id.pose_tg);
        childLockToggle = (ToggleButtonH)findViewById(R.id.child_lock_tg);
        silentBootToggle = findViewById(R.id.silent_boot_tg);

        // initVolume must run before any config is applied, because applyAisConfig calls
        // updateVolumeListView, which reads volumeItems and volumeSelectView. updateTitleBar(0)
        // starts the bar transparent with no title.
        initVolume();
        initListeners();
        updateTitleBar(0);
    }

    /**
     * Scroll offsets above 20 give the title bar and status-bar strip a solid card colour and show
     * the title. For example, 21 turns it solid, while 20 or less keeps it transparent and clears
     * the title.
     */
    private void updateTitleBar(int scrollY) {
        if (scrollY > 20) {
            titleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.bg_card_item));
            lollipopImage2.setBackgroundColor(this.getResources().getColor(R.color.bg_card_item));
            titleBar.setTitleText(R.string.str_hd_setting_title);
        } else {
            lollipopImage2.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            titleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.transparent));
            titleBar.setTitleText("");
        }
    }

    private void initListeners() {

        scrollView.setScrollListener(new HdScrollView.OnScrollListener() {
            @Override
            public void onScrollY(int scrollY) {
                // Negative offsets, as during overscroll, are clamped to 0 and so take the
                // transparent branch.
                if(scrollY < 0){
                    scrollY = 0;
                }

                updateTitleBar(scrollY);
            }
        });

        lightSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the bar cannot be dragged while a light
                // change is pending. Returning false lets the SeekBar handle it normally.
                return seekBarTouchBlocked;
            }
        });

        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The light is sent only when the finger lifts, so one drag gives at most one
                // request. With no network the bar snaps back to the cached config, and
                // applyAisConfig also closes any dialog.
                if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.err_network);
                    applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                    return;
                }

                if (HdSettingActivity.this.deviceStatusItem == null || !HdSettingActivity.this.deviceStatusItem.isOnLine()) {//离线
                    showOfflineSettingToast();
                    applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                    return;
                }
                // Touches are blocked before sending, so a second drag cannot start a new request.
                // The block lasts until a reply, timeout or offline message reaches
                // applyAisConfig.
                seekBarTouchBlocked = true;
                operateType = S_OPERATE_LIGHT;
                showWaitingDialog();
                sendAisConfig();
            }
        });

        poseToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(final boolean on) {
                // For the pose toggle the waiting dialog appears at once, before the delayed
                // checks. The offline and no-network branches close it again through
                // applyAisConfig.
                showWaitingDialog();
                // The checks and the send run after the toggle's scroll duration. sendAisConfig
                // reads poseToggle.isChecked() at that moment, not the value passed to onToggle.
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.err_network);
                            applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }

                        if (HdSettingActivity.this.deviceStatusItem == null || !HdSettingActivity.this.deviceStatusItem.isOnLine()) {//离线
                            showOfflineSettingToast();
                            applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }
                        operateType = S_OPERATE_POSE;
                        sendAisConfig();
                    }
                }, poseToggle.getScrollDuration());

                // The click is logged right away with the requested state, whatever the send later
                // does.
                HashMap<String, String> uts = new HashMap<>();
                uts.put("status", on ? "1" : "0");
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Posture", null, uts);
            }
        });

        childLockToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(final boolean on) {
                // Unlike the pose toggle, the child-lock dialog is shown only after the network
                // and online checks pass, just before sending.
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.err_network);
                            applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }

                        if (HdSettingActivity.this.deviceStatusItem == null || !HdSettingActivity.this.deviceStatusItem.isOnLine()) {//离线
                            showOfflineSettingToast();
                            applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }

                        operateType = S_OPERATE_CHILD_LOCK;
                        showWaitingDialog();
                        sendAisConfig();
                    }
                }, childLockToggle.getScrollDuration());

                HashMap<String, String> uts = new HashMap<>();
                uts.put("status", on ? "1" : "0");
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Lock", null, uts);
            }
        });

        silentBootToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(final boolean on) {
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.err_network);
                            applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }

                        // Support is checked before online status. When it is not supported, the
                        // toggle is forced off and nothing is sent, without calling
                        // applyAisConfig.
                        boolean checkSlentBoot = hdMgr.checkHdSupportSilentBoot(hdUid);
                        if(!checkSlentBoot){
                            HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.str_hd_open_slent_boot_failed_tip);
                            silentBootToggle.setChecked(false);
                            return;
                        }

                        if (HdSettingActivity.this.deviceStatusItem == null || !HdSettingActivity.this.deviceStatusItem.isOnLine()) {//离线
                            showOfflineSettingToast();
                            applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }

                        operateType = S_OPERATE_SILENT_BOOT;
                        showWaitingDialog();
                        sendAisConfig();
                    }
                }, silentBootToggle.getScrollDuration());

                HashMap<String, String> uts = new HashMap<>();
                uts.put("itemType", "Button");
                uts.put("itemId", "silent_open");
                uts.put("State", on ? "1" : "0");
                AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, uts);
            }
        });

        // Shared by the three toggles. When online it returns false and the toggle works normally.
        // When offline it consumes the press and the release, shows the offline toast on release,
        // and passes any other action through unconsumed.
        View.OnTouchListener checkListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isDeviceOnline()) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        showOfflineSettingToast();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        };

        poseToggle.setOnTouchListener(checkListener);
        childLockToggle.setOnTouchListener(checkListener);
        silentBootToggle.setOnTouchListener(checkListener);
    }

    /**
     * A missing status item counts as offline.
     */
    private boolean isDeviceOnline() {
        return deviceStatusItem != null && deviceStatusItem.isOnLine();
    }

    /**
     * Also called again from the device-change receiver after hdUid has been replaced. With no
     * valid uid, neither config is applied nor requested.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        if(hdUid > 0){
            // Cached config is shown first so the controls have values right away. The get-config
            // reply then overwrites them via onAisConfigReceived.
            AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
            applyAisConfig(aisConfigCache);
            getConfigRequestId = hdMgr.sendGetAisConfig(hdUid);
        }
        refreshBindInfo(true);
        updateTimeStatistics();
        updatePoseVisible();
    }

    private void updatePoseVisible() {
        if(deviceType == 1){
            DWViewUtils.setViewVisible(poseContainer);
            DWViewUtils.setViewVisible(poseLine);
        }else{
            DWViewUtils.setViewGone(poseContainer);
            DWViewUtils.setViewGone(poseLine);
        }
    }

    /**
     * Reads the cached home-page data for this device and chooses between the play-time card and a
     * default text line.
     */
    private void updateTimeStatistics() {
        HDHomePageRes pageRes = HdMgr.getInstance().getHomePageData(hdUid);
        if(pageRes != null && pageRes.getStatisInfo() != null){
            DWViewUtils.setViewVisible(timeLayout);
            DWViewUtils.setViewGone(defaultTimeText);

            HDHomeStatisInfo statisInfo = pageRes.getStatisInfo();
            long yesterdayTime = 0;
            long weekTime = 0;
            if(statisInfo.getLastWeekPlayDuration() != null){
                weekTime = statisInfo.getLastWeekPlayDuration();
            }
            if(statisInfo.getYesterdayPlayDuration() != null){
                yesterdayTime = statisInfo.getYesterdayPlayDuration();
            }
            // Durations are in milliseconds and are divided down to whole minutes. For example,
            // 150000 ms gives 2, and 59999 ms gives 0, which counts as no play.
            long yesterdayTimeInMinute = yesterdayTime / (1000 * 60);
            long weekTimeInMinute = weekTime / (1000 * 60);

            // Four cases: both totals 0 shows the default text, and the other three show the card.
            // When only one total is nonzero, it goes in the first slot with a matching label and
            // the second slot is hidden but keeps its space.
            if(yesterdayTimeInMinute == 0 && weekTimeInMinute == 0){
                //昨日和上周都为0,不显示时长卡片,显示默认文案
                DWViewUtils.setViewGone(timeLayout);
                DWViewUtils.setViewVisible(defaultTimeText);
                String defaultTimeString = getString(R.string.str_hd_setting_time_default);
                // The default text includes the baby's nickname when share info has one. A null
                // nickname becomes an empty string in the parametrised message.
                if(pageRes.getShareInfo() != null && pageRes.getShareInfo().getBabyData() != null) {
                    BabyData babyData = pageRes.getShareInfo().getBabyData();
                    String nickName = "";
                    if (!TextUtils.isEmpty(babyData.getNickName())) {
                        nickName = babyData.getNickName();
                    }
                    defaultTimeString = getString(R.string.str_hd_setting_time_default_params, nickName);
                }
                defaultTimeText.setBTText(defaultTimeString);
            }else if(yesterdayTimeInMinute == 0){
                //昨日为0
                DWViewUtils.setViewInVisible(weekLabelText);
                DWViewUtils.setViewInVisible(weekTimeText);

                // Only the week total is nonzero, so it goes in the yesterday slot with the week
                // label.
                yesterdayLabelText.setText(R.string.str_hd_week_time);
                yesterdayTimeText.setText(getString(R.string.str_hd_setting_time_params, weekTimeInMinute));
            }else if(weekTimeInMinute == 0){
                //上周为0
                DWViewUtils.setViewInVisible(weekLabelText);
                DWViewUtils.setViewInVisible(weekTimeText);

                // Only yesterday's total is nonzero, so the week slot stays hidden.
                yesterdayLabelText.setText(R.string.str_hd_yestoday_play);
                yesterdayTimeText.setText(getString(R.string.str_hd_setting_time_params, yesterdayTimeInMinute));
            }else{
                //都不为0
                DWViewUtils.setViewVisible(weekLabelText);
                DWViewUtils.setViewVisible(weekTimeText);

                yesterdayLabelText.setText(R.string.str_hd_yestoday_play);
                yesterdayTimeText.setText(getString(R.string.str_hd_setting_time_params, yesterdayTimeInMinute));
                weekTimeText.setText(getString(R.string.str_hd_setting_time_params, weekTimeInMinute));
            }
        }else{
            // No home-page data or no statistics block falls back to the default text, with the
            // nickname when share info is present.
            DWViewUtils.setViewGone(timeLayout);
            DWViewUtils.setViewVisible(defaultTimeText);
            String defaultTimeString = getString(R.string.str_hd_setting_time_default);
            if(pageRes != null && pageRes.getShareInfo() != null && pageRes.getShareInfo().getBabyData() != null){
                BabyData babyData = pageRes.getShareInfo().getBabyData();
                String nickName = "";
                if(!TextUtils.isEmpty(babyData.getNickName())){
                    nickName = babyData.getNickName();
                }
                defaultTimeString = getString(R.string.str_hd_setting_time_default_params, nickName);
            }
            defaultTimeText.setBTText(defaultTimeString);
        }
    }

    /**
     * Builds the volume picker and its action bar. onClick calls it again when the action bar has
     * been cleared by onDestroy.
     */
    public void initVolume() {
        volumeItems = new ArrayList<>();
        //音量档位50~100
        for (int i = 0; i < 6; i++) {
            // Values are 50 + i * 10: 50, 60, 70, 80, 90, 100. Position i holds volume 50 + 10i,
            // and updateVolumeListView relies on this.
            volumeItems.add(new HdVolumeItem(0, 50 + i * 10, false));
        }
        volumeSelectView = (HdVolumeSelectView) LayoutInflater.from(this).inflate(R.layout.view_hd_volume, null);
        volumeSelectView.setOnVolumeSelectClickListener(new HdVolumeSelectView.OnVolumeSelectClickListener() {
            @Override
            public void onVolumeCloseClick() {
                actionBar.dismiss();
            }

            @Override
            public void onVolumeSelectClick(int pos) {
                // pos is the picker's list position, so it indexes volumeItems directly.
                HdVolumeItem volumeItem = (HdVolumeItem) volumeItems.get(pos);
                int volume = volumeItem.getValue();
                // The picker's selection moves before the network check. The volume label is
                // changed only after the network check passes, and a failed check redraws both
                // from the cached config.
                updateVolumeListView(volume);
                actionBar.dismiss();

                if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.err_network);
                    applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                    return;
                }

                // sendAisConfig reads the volume back from this label, so the text must be set
                // before the send.
                volumeText.setText(String.valueOf(volume));

                if (HdSettingActivity.this.deviceStatusItem == null || !HdSettingActivity.this.deviceStatusItem.isOnLine()) {//离线
                    showOfflineSettingToast();
                    applyAisConfig(hdMgr.getAisConfigCache(hdUid));
                    return;
                }

                operateType = S_OPERATE_VOLUME;
                showWaitingDialog();
                sendAisConfig();
            }
        });
        volumeSelectView.setInfo(volumeItems);
        // The action bar is created last. onClick tests it for null to decide whether to rebuild
        // the picker.
        actionBar = new HdActionBar(this);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerAisStatusReceiver();
        registerAisMsgReceiver();
        registerAisTimeoutReceivers();
        registerBindReceivers();

        registerMessageReceiver("/hd/bind/share/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The request id is carried in the message bundle; a missing bundle or key gives
                // 0, which never matches.
                Bundle bundle = msg.getData();
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if(requestId != 0 && requestId == hdShareRequestId){
                    //刷新
                    refreshBindInfo(false);
                }
            }
        });

        registerMessageReceiver("/hd/home/page/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Every home-page reply redraws the play-time card from the cache, without
                // checking which device it was for.
                updateTimeStatistics();
            }
        });

    }

    private void registerAisStatusReceiver() {
        // A nonzero msg.what marks a usable message. For this device it refreshes the status item
        // from the cache and treats the message content as a config.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisMsg = (AISBaseMsg) msg.obj;
                int success = msg.what;
                int msgType = -1;
                if (aisMsg.getMsgType() != null) {
                    msgType = aisMsg.getMsgType();
                }
                long uid = -1;
                if (aisMsg.getSendUid() != null) {
                    uid = aisMsg.getSendUid();
                }
                String content = aisMsg.getContent();
                if (success != 0) {
                    if (uid == hdUid) {//进式器在线与离线状态是根据uid来确定的
                        AISDeviceStatusRespData aisDeviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
                        if (deviceStatusItem == null) {
                            // The item is created here when initUIParams left none, so
                            // isDeviceOnline can pass once status arrives.
                            deviceStatusItem = new HdAisDeviceStatusItem(aisDeviceStatusCache);
                        } else {
                            deviceStatusItem.update(aisDeviceStatusCache);
                        }
                        onAisConfigReceived(content);
                    }
                }
            }
        });
    }

    private void registerBindReceivers() {
        // Switching device replaces hdUid and deviceType, installs a new intent carrying the uid,
        // reruns the UI-param and data setup for the new device, and then re-posts the same
        // message as the switch result.
        registerMessageReceiver("s_message_change_device", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                HDBindInfo hdBindInfo = (HDBindInfo) message.obj;
                if(hdBindInfo != null){
                    bindInfoItem.update(hdBindInfo);
                    hdUid = bindInfoItem.getHdUid();
                    // A missing device type is treated as type 1, the same default initIntent
                    // uses.
                    deviceType = hdBindInfo.getDeviceType() == null ? 1 : hdBindInfo.getDeviceType();

                    Intent intent = new Intent();
                    intent.putExtra("hdUid", bindInfoItem.getHdUid());
                    setIntent(intent);

                    // initUIParams must run before initDataV1, so bind info, babyBid and the
                    // status item belong to the new uid before config is applied and requested.
                    initUIParams();
                    initDataV1();

                    //通知切换结果
                    DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_change_device_result", message);
                }
            }
        });

        registerMessageReceiver("S_MESSAGE_RELATE_BABY", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Updates the bound baby and uid from the message and redraws the baby section,
                // requesting share info if it is not cached. Any exception, such as a failed cast,
                // is caught and the handler returns.
                try{
                    HDBindInfo info = (HDBindInfo) message.obj;
                    bindInfoItem.update(info);
                    babyBid = bindInfoItem.getBid();
                    hdUid = bindInfoItem.getHdUid();
                    refreshBindInfo(true);

                }catch (Exception e){

                }
            }
        });
    }

    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // The handler's work is posted to the UI thread because it touches views through
                // applyAisConfig.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AISBaseMsg aisMsg = (AISBaseMsg) msg.obj;
                        int success = msg.what;
                        int msgType = -1;
                        if (aisMsg.getMsgType() != null) {
                            msgType = aisMsg.getMsgType();
                        }
                        long uid = -1;
                        if (aisMsg.getSendUid() != null) {
                            uid = aisMsg.getSendUid();
                        }

                        // Replies with what equal to 0 carry no request id and are dropped, as are
                        // replies from any other device.
                        if (success == 0) {
                            return;
                        }
                        if(hdUid != uid){
                            return;
                        }

                        String content = aisMsg.getContent();
                        switch (msgType) {
                            case 3:
                                // Message type 3 is handled as a config reply only when it answers
                                // the pending get or set request. The matched id is reset first,
                                // so a repeat of the same reply is ignored.
                                if (success == getConfigRequestId) {
                                    getConfigRequestId = 0;
                                    onAisConfigReceived(content);
                                } else if (success == setConfigRequestId) {
                                    setConfigRequestId = 0;
                                    onAisConfigReceived(content);
                                }
                                break;
                            case 5:
                                // Message type 5 only refreshes the cached online status; it does
                                // not change the controls.
                                AISDeviceStatusRespData aisDeviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
                                if (deviceStatusItem == null) {
                                    deviceStatusItem = new HdAisDeviceStatusItem(aisDeviceStatusCache);
                                } else {
                                    deviceStatusItem.update(aisDeviceStatusCache);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    private void registerAisTimeoutReceivers() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisMsg = (AISBaseMsg) msg.obj;
                int success = msg.what;
                String content = aisMsg.getContent();
                // arg1 holds the error code and arg2 the retry marker. Code 1 is handled for both
                // get and set requests, and any other code only for the get request.
                int errorCode = msg.arg1;

                int msgType = -1;
                if (aisMsg.getMsgType() != null) {
                    msgType = aisMsg.getMsgType();
                }
                int retry = msg.arg2;
                long uid = -1;
                if (aisMsg.getSendUid() != null) {
                    uid = aisMsg.getSendUid();
                }
                if (success == 0) {
                    return;
                }
                if(hdUid != uid){
                    return;
                }

                if (errorCode == 1) {
                    // A failed get falls back to the last saved config, so the controls still show
                    // values.
                    if (success == getConfigRequestId) {
                        getConfigRequestId = 0;
                        //当请求进式器配置出现服务器异常及超时时，以最近一次保存的配置信息进度条控制操作回显
                        AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
                        applyAisConfig(aisConfigCache);
                    } else if (success == setConfigRequestId) {
                        setConfigRequestId = 0;
                        AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
                        applyAisConfig(aisConfigCache);
                        // After a failed set, the controls revert to the cache. No network or a
                        // retry value of 1 shows the network error; otherwise the toast depends on
                        // operateType.
                        if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this) || retry == 1) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdSettingActivity.this, R.string.err_network);
                            return;
                        }

                        switch (operateType) {
                            case S_OPERATE_LIGHT:
                            case S_OPERATE_VOLUME:
                            case S_OPERATE_POSE:
                            case S_OPERATE_CHILD_LOCK:
                            case S_OPERATE_SILENT_BOOT:
                            case S_OPERATE_SYSTEM_REPAIR:
                                showTimeoutSettingToast();
                                break;
                        }
                    }
                } else {
                    // For other error codes only a pending get is handled. A failed set is left
                    // waiting, with its dialog still shown.
                    if (success == getConfigRequestId) {
                        getConfigRequestId = 0;
                        //当请求进式器配置出现服务器异常及超时时，以最近一次保存的配置信息进度条控制操作回显
                        AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
                        applyAisConfig(aisConfigCache);
                    }
                }
            }
        });

        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // When the device goes offline, redrawing from the cache closes any waiting dialog
                // and unblocks the seek bar.
                AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
                applyAisConfig(aisConfigCache);
            }
        });
    }

    /**
     * Builds the full config sent to the device. Volume, light, pose, child lock and silent boot
     * come from the controls, and the rest is copied from the cached config.
     */
    private void sendAisConfig() {
        int normalVolue = 100;
        try {
            // Volume is parsed back from the label. Text that is not an integer leaves the default
            // of 100.
            normalVolue = Integer.parseInt(volumeText.getText().toString());
        } catch (Exception e) {

        }
        int normalLight = lightSeekBar.getProgress();

        AISConfigPushRespData config = hdMgr.getAisConfigCache(hdUid);
        AISConfigPushRespData aisConfigPushRespData = new AISConfigPushRespData();
        aisConfigPushRespData.setPoseEn(poseToggle.isChecked());
        aisConfigPushRespData.setMaxVoice(normalVolue);
        aisConfigPushRespData.setMaxLight(normalLight);
        aisConfigPushRespData.setChildLock(childLockToggle.isChecked());
        // Silent boot is sent as 0x5a when checked and 0xa5 otherwise. applyAisConfig treats only
        // 0x5a as checked.
        aisConfigPushRespData.setSilenceStartUp(silentBootToggle.isChecked() ? 0x5a : 0xa5);
        // Copying the cached fields keeps the settings this screen does not edit at their current
        // values. With no cache they are left unset on the new object.
        if (config != null) {
            aisConfigPushRespData.setLightEnable(config.getLightEnable());
            aisConfigPushRespData.setCoaxSleepLight(config.getCoaxSleepLight());
            aisConfigPushRespData.setCoaxSleepTime(config.getCoaxSleepTime());
            aisConfigPushRespData.setMaxNightLight(config.getMaxNightLight());
            aisConfigPushRespData.setBedtimeStoryTime(config.getBedtimeStoryTime());
            aisConfigPushRespData.setBedtimeStoryEn(config.getBedtimeStoryEn());
            aisConfigPushRespData.setBedtimeStorySwitch(config.getBedtimeStorySwitch());
            aisConfigPushRespData.setNightLightTimeEn(config.getNightLightTimeEn());
            aisConfigPushRespData.setNightLightTime(config.getNightLightTime());
        }

        String json = GsonUtil.createGsonWithoutFormat().toJson(aisConfigPushRespData);
        // The returned id is what the reply and timeout receivers match against msg.what.
        setConfigRequestId = hdMgr.sendSetAisConfig(hdUid, json);
    }

    /**
     * Empty content is ignored and leaves any dialog open. Otherwise the raw content is stored in
     * the cache and read back parsed, so the screen and the cache agree.
     */
    private void onAisConfigReceived(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hdMgr.putAisConfigCache(hdUid, content);
        AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
        applyAisConfig(aisConfigCache);
    }


    /**
     * Ends every pending change, so the dialog is closed and the seek bar unblocked before the
     * null check. A null config therefore still ends the wait but leaves the controls as they are.
     */
    private void applyAisConfig(AISConfigPushRespData aisConfig) {
        dismissWaitingDialog();
        if (seekBarTouchBlocked) {
            seekBarTouchBlocked = false;
        }
        if (aisConfig == null) {
            return;
        }
        final HdAisConfigItem info = new HdAisConfigItem(aisConfig);

        int volume = info.getMaxVoice();
        // Volumes below 50 show as 100. A value above 100 is shown as is in the label, while the
        // picker selects 100.
        if (volume < 50) {
            volume = 100;
        }
        volumeText.setText(String.valueOf(volume));
        updateVolumeListView(volume);
        int lightProgress = info.getMaxLight();
        lightSeekBar.setProgress(lightProgress);

        final boolean poseEn = info.isPoseEn();
        // A toggle that is not enabled is set later instead: after a fixed 1000 ms for pose, and
        // after the toggle's scroll duration for the other two.
        if(poseToggle.isToggleEnable()) {
            poseToggle.setChecked(poseEn);
        }else{
            poseToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    poseToggle.setChecked(poseEn);
                }
            }, 1000);
        }

        final boolean childLockEn = info.isChildLock();
        if(childLockToggle.isToggleEnable()) {
            childLockToggle.setChecked(childLockEn);
        }else{
            childLockToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    childLockToggle.setChecked(childLockEn);
                }
            }, childLockToggle.getScrollDuration());
        }

        // Only the value 0x5a counts as on; any other value, including 0xa5, shows the toggle off.
        final boolean isChecked = info.getSilentBoot() == 0x5a;
        if(silentBootToggle.isToggleEnable()){
            silentBootToggle.setChecked(isChecked);
        }else{
            silentBootToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    silentBootToggle.setChecked(isChecked);
                }
            }, silentBootToggle.getScrollDuration());
        }
    }

    /**
     * Does nothing without cached bind info. isRequestHdShare controls whether missing share info
     * triggers a request, and the share-info receiver passes false.
     */
    private void refreshBindInfo(boolean isRequestHdShare) {
        HDBindInfo mHdBindInfo = HdMgr.getInstance().getBindDeviceCacheByHdUid(hdUid);
        if (mHdBindInfo == null) {
            return;
        }
        // Only admins see the relative count and get a click handler that opens the change-baby
        // screen. For other users the count is hidden, which also skips the red-point logic below.
        if (mHdBindInfo.getPermission() != null && mHdBindInfo.getPermission().intValue() == IHDBind.Permission.ADMIN) {
            DWViewUtils.setViewVisible(relativeCountText);
            babyLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HdChangeBabyActivity.actionStart(HdSettingActivity.this, hdUid, babyBid, babyData);
                    // Clicking saves the remembered cloud remind time as the local setting time
                    // and hides the point, so the next refresh compares equal times and keeps it
                    // hidden.
                    if (relativeRedPoint.getVisibility() == View.VISIBLE) {
                        HdMgr.getInstance().putLocalBabySettingTime(hdUid, lastCloudRemindTime);
                        relativeRedPoint.setVisibility(View.GONE);
                    }
                }
            }));
        } else {
            DWViewUtils.setViewGone(relativeCountText);
        }

        HDShareInfo mHdShareInfo = HdMgr.getInstance().getBindShareInfoCache(hdUid, babyBid);
        if (mHdShareInfo == null || mHdShareInfo.getBabyData() == null) {
            // Without share info or baby data, the count is hidden and the baby section keeps its
            // previous content.
            if (isRequestHdShare)
                hdShareRequestId = hdMgr.requestHDShareInfo(hdUid, babyBid);
            ViewUtils.setViewGone(relativeCountText);
        } else {
            babyData = mHdShareInfo.getBabyData();
            showBabyInfo(babyData);
            int relativeCount = 0;
            // Counts only non-null relatives whose bound flag is true.
            if (ArrayUtils.isNotEmpty(mHdShareInfo.getShareRelatives())) {
                for (int i = 0; i < mHdShareInfo.getShareRelatives().size(); i++) {
                    HDShareRelative temp = mHdShareInfo.getShareRelatives().get(i);
                    if (temp != null && V.tb(temp.getIsBinded())) {
                        relativeCount++;
                    }
                }
            }
            // The count shown is at least 1. For example, zero bound relatives still shows 1.
            relativeCountText.setText(getString(R.string.str_hd_setting_count_relative_param, relativeCount <= 0 ? 1 : relativeCount));

            if (relativeCountText.getVisibility() == View.VISIBLE) {
                HdMgr hdMgr = HdMgr.getInstance();
                // Red-point check: with no cloud remind time nothing changes. A missing local time
                // counts as -1.
                Long mCloudRemindTime = hdMgr.getCloudRemindTime(hdUid);
                if (mCloudRemindTime == null) return;
                long mLocalBabySettingTime = -1;
                if (hdMgr.getLocalBabySettingTime(hdUid) != null) {
                    mLocalBabySettingTime = hdMgr.getLocalBabySettingTime(hdUid);
                }
                // When no local time was ever saved and the cloud reminder is over a month old,
                // the point stays hidden.
                if (mLocalBabySettingTime < 0 && ConfigUtils.isTimeExceedOneMonth(mCloudRemindTime)) {
                    ViewUtils.setViewGone(relativeRedPoint);
                    return;
                }
                // A newer cloud time shows the point and replaces the count text. For example,
                // cloud 2000 and local 1500 show it, and after a click saves 2000 the point stays
                // hidden.
                if (mCloudRemindTime > mLocalBabySettingTime) {
                    lastCloudRemindTime = mCloudRemindTime;
                    ViewUtils.setViewVisible(relativeRedPoint);
                    relativeCountText.setText(getString(R.string.str_hd_setting_have_new_relative));
                } else {
                    ViewUtils.setViewGone(relativeRedPoint);
                }
            }
        }
    }

    /**
     * Fills the nickname, avatar and age. An empty nickname falls back to a generic baby label.
     */
    private void showBabyInfo(BabyData babyData) {
        if (babyData == null) return;
        String nickName = TextUtils.isEmpty(babyData.getNickName()) ? getString(R.string.str_pgnt_baby) : babyData.getNickName();
        nickNameText.setText(nickName);
        SimpleITarget target = new SimpleITarget() {
            @Override
            public void loadResult(Object result, int from) {
                // A null drawable from the loader shows the default avatar image.
                applyAvatar((Drawable)result, from);
            }
            public void applyAvatar(Drawable avatar, int from) {
                if (avatar != null) {
                    avatarImage.setImageDrawable(avatar);
                } else {
                    avatarImage.setImageResource(R.drawable.ic_default_avatar);
                }
            }
        };

        // A new FileItem is built on each call. Only when the baby has an avatar are its size,
        // square and avatar flags and data filled in.
        FileItem avatarFileItem = new FileItem(0, 0, 2, String.valueOf(System.nanoTime()));

        if(!TextUtils.isEmpty(babyData.getAvatar())) {
            avatarFileItem.isSquare = true;
            avatarFileItem.isAvatar = true;
            avatarFileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.hd_setting_avatar_width);
            avatarFileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.hd_setting_avatar_height);
            avatarFileItem.setData(babyData.getAvatar());
        }
        ImageLoaderUtil.loadImage(this, avatarFileItem, target);

        // Pregnancy profiles use the pregnancy age text; others use the baby age text. Both are
        // computed from the birthday.
        if (BabyDataUtils.isPregnancy(babyData)) {
            ageText.setText(HDUtils.getHdPgntBabyAge(this, babyData.getBirthday()));
        } else {
            ageText.setText(HDUtils.getHdBabyAge(this, babyData.getBirthday()));
        }
    }


    /**
     * Selects exactly one picker item. Out-of-range volumes become 100, and the index is (volume -
     * 50) / 10. For example, 75 gives index 2, so 70 is marked.
     */
    public void updateVolumeListView(int volume) {
        if (volume < 50 || volume > 100) {
            volume = 100;
        }
        int j = (volume - 50) / 10;
        for (int i = 0; i < 6; i++) {
            HdVolumeItem volumeItem = (HdVolumeItem) volumeItems.get(i);
            if (i == j) {
                volumeItem.setSelect(true);
            } else {
                volumeItem.setSelect(false);
            }
        }
        volumeSelectView.notifyDataChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_volume) {
            // The volume picker opens only for an online device; otherwise the offline toast
            // shows.
            if (!isDeviceOnline()) {
                showOfflineSettingToast();
                return;
            }
            // The picker and action bar are rebuilt when onDestroy has cleared them.
            if (actionBar == null) {
                initVolume();
            }
            actionBar.showActionBar(volumeSelectView);
        } else if (id == R.id.rl_greetings) {
            HdHabitActivity.startActivity(this);
        } else if (id == R.id.tv_net_setting) {
            //网络设置
            startNetSetting();
        } else if (id == R.id.tv_device_manager) {
            HdChooseDeviceActivity.startActivityFromSetting(this, hdUid);
        } else if (id == R.id.tv_setting_about) {
            HashMap<String, String> uts = new HashMap<>();
            uts.put("itemType", "Button");
            uts.put("itemId", "instruction");
            AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, uts);
            // Opens the help web page through the router with the current deviceType as a query
            // parameter. Routing errors are caught and printed.
            try {
                String url = "http://docs.example/cnt0/html/app/instructions/dist/index.html?deviceType=" + deviceType;
                QbbRouter.with(HdSettingActivity.this).build(
                        new RouteUrl.Builder("qbb6url://help")
                                .withString("webview_url", url)
                                .withInt("webview_title_type", 1).build()).go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tv_net_setting_self_check) {
            HdSelfCheckActivity.startActivity(this, hdUid, deviceType);
        } else if (id == R.id.tv_net_setting_release_notes) {
            // Each device type opens its own fixed release-notes route. Other types do nothing.
            if(deviceType == 1){
                onQbb6Click("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522ege15bEB%2522%257D");
            }else if(deviceType == 2){
                onQbb6Click("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522jyD8PbGz%2522%257D");
            }
        } else if (id == R.id.switch_hd_env_fl) {
            HdSwitchEnvActivity.actionStart(HdSettingActivity.this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The action bar is unregistered and cleared here; later uses of actionBar are guarded by
        // null checks.
        if (actionBar != null) {
            actionBar.unRegister();
            actionBar = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open volume picker, and only leaves the screen when none is
        // showing.
        if (null != actionBar && actionBar.isShowing()) {
            actionBar.dismiss();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Only one waiting dialog exists at a time. An old one is hidden before a new one is made, and
     * applyAisConfig closes whichever is current.
     */
    private void showWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
        waitingDialog = new BTWaittingDialog(this, false, null);
        waitingDialog.updateTitleVisible(View.GONE);
        waitingDialog.showWaittingDialog();
        // Cancelling the waiting dialog closes the whole screen, not just the pending request.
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
     * Location permission is required first. When missing, a request is made and
     * onPermissionsAllGranted calls this method again.
     */
    private void startNetSetting() {

        if (!checkLocationPermission()) {
            permissionRationaleShown = false;
            return;
        }

        // Type 1 goes through Bluetooth setup and type 2 through Wi-Fi setup; other types do
        // nothing.
        if(deviceType == 1) {
            // 检查蓝牙是否支持及打开
            if (btClient == null) {
                btClient = BtBluetoothClient.getInstance();
            }
            if (!btClient.isSupportBluetooth()) {//检查是否支持蓝牙设备
                // 设备不支持蓝牙
                HDCommonUtils.showTipInfo(this, R.string.str_hd_need_support_bluetooth);
                return;
            }

            // 为了确保设备上蓝牙能使用, 如果当前蓝牙设备没启用,弹出对话框向用户要求授予权限来启用
            if (!btClient.isBluetoothEnable()) {
                // When Bluetooth is off, the system enable prompt is shown and onActivityResult
                // resumes this method after the user agrees.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                return;
            }

            // Any current BLE connection is closed before searching; failures are printed and the
            // flow continues.
            try {
                HdBleMgr.getsInstance().disconnect();
                HdBleMgr.getsInstance().setCloseBluetoothConnectState();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The address is taken from the bound device id. When none can be derived, setup stops
            // without a message.
            String address = HDUtils.getAddress(bindInfoItem.getDeviceId());
            if(TextUtils.isEmpty(address)){
                return;
            }

            // The address is stored in HdMgr before the search screen opens.
            hdMgr.setCurHdAddress(address);

            // 根据蓝牙mac地址获取蓝牙设备
            HdSearchDeviceActivity.startActivity(HdSettingActivity.this, 1);
        } else if(deviceType == 2) {
            HdWifiBindTipActivity.startActivity(this, 1, babyBid, deviceType);
        }
    }

    /**
     * Returns true below Android M, where runtime permission is not needed. Otherwise it keeps
     * only the missing location permissions in permissionObjs and requests them.
     */
    private boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionObj coarseLocationPermission = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.location_coarse_des));
            PermissionObj fineLocationPermission = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_fine_des));
            permissionObjs = new ArrayList<>();
            permissionObjs.add(coarseLocationPermission);
            permissionObjs.add(fineLocationPermission);
            permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
            if (permissionObjs != null && !permissionObjs.isEmpty()) {
                // The request uses code 6000, and the result comes back through the two permission
                // callbacks below.
                PermissionTool.requestPermissions(this, 6000, permissionObjs);
                return false;
            }
        }
        return true;
    }

    /**
     * permissionObjs holds the permissions still missing after the last check.
     * permissionRationaleShown lets the rationale dialog appear once per denial cycle.
     */
    private List<PermissionObj> permissionObjs = new ArrayList<>();
    private boolean permissionRationaleShown = false;

    /**
     * Any full grant restarts network setup from the permission check.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        startNetSetting();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasPermanentlyDenied) {
        // After a denial the still-missing set is rechecked. The rationale dialog is shown once
        // unless the user chose never to be asked, and the next denial resets the flag.
        super.onPermissionsDenied(requestCode, perms, hasPermanentlyDenied);
        if (permissionObjs != null && !permissionObjs.isEmpty()) {
            permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
            if (permissionObjs != null && !hasPermanentlyDenied && !permissionRationaleShown) {
                PermissionTool.showRationalesDialog(this, requestCode, permissionObjs, true);
                permissionRationaleShown = true;
            } else {
                permissionRationaleShown = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Network setup resumes only if the user agreed and the Bluetooth client reports Bluetooth
        // enabled.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                if (btClient != null && btClient.isBluetoothEnable()) {
                    startNetSetting();
                }
            }
        }
    }

    /**
     * Fixed page name for this screen.
     */
    @Override
    public String getPageName() {
        return "AI_SETTING";
    }
}
