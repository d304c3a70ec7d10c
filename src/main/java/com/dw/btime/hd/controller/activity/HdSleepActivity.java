/*
 * Runs a sleep screen for one hardware device, identified by hdUid. The screen shows the current
 * album title, the light-off duration and a ripple animation. The user can switch playback, pick
 * an album or audio, set a light level and a duration, and toggle the loop mode. Data is first
 * drawn from HdMgr caches; each command sent through HdMgr returns a request id, kept in a field
 * so the receivers can match replies, IM responses and timeouts to it. After a reply the screen
 * redraws from the caches through updateDeviceStatusUI and updateConfigUI, which need the views
 * from initViewsV1 and the items from initDataV1.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbumListRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.controller.fragment.HdSleepAlbumSelectFragment;
import com.dw.btime.hd.dialog.BTDialogHd;
import com.dw.btime.hd.item.HdSleepAudioItem;
import com.dw.btime.hd.item.HdTimeItem;
import com.dw.btime.hd.item.ai.HdAisConfigItem;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.BTWaveRippleView;
import com.dw.btime.hd.view.HdActionBar;
import com.dw.btime.hd.view.HdLightSelectView;
import com.dw.btime.hd.view.HdTimeSelectView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks for the switch, music, light and time buttons; onClick routes them by
 * view id after shared checks on status, network and online state.
 */
public class HdSleepActivity extends HdBaseActivity implements View.OnClickListener{

    private TitleBarV1 titleBar;
    private BTWaveRippleView rippleView;
    private TextView musicNameView;
    private TextView musicTimeView;
    private TextView musicView;
    private TextView lightView;
    private TextView timeView;
    private TextView switchView;

    /**
     * Shared manager that holds every cache this screen reads and sends every command it issues.
     */
    private HdMgr hdMgr;
    private HdSleepAlbumSelectFragment albumSelectFragment;
    /**
     * Read from the intent, then compared with the sender uid of each IM message so that replies
     * from other devices are dropped.
     */
    private long hdUid;
    /**
     * The device's bind id, or -1 when the cached bind info has none.
     */
    private long bindId;

    /**
     * Id of the album list request; the get receiver resets it to 0 after a matching reply, so a
     * repeated reply with the same id is dropped.
     */
    private int albumRequestId = 0;

    /**
     * Ids of the last album set, config, play mode, night light close and loop mode commands. The
     * album set, IM and timeout receivers drop any message whose id is 0, so 0 here never matches
     * a reply.
     */
    private int albumSetRequestId = 0;
    private int configRequestId = 0;
    private int playModeRequestId = 0;
    private int closeLightRequestId = 0;
    private int cycleRequestId = 0;

    /**
     * Audio whose album set the server confirmed; sendPlayMode sends its album and audio ids in
     * preference to selectedAlbumId.
     */
    private HdSleepAudioItem selectedAudio;
    /**
     * Audio picked in the album dialog while its set request is in flight; copied to selectedAudio
     * only when the album set reply is OK.
     */
    private HdSleepAudioItem pendingAudio;
    /**
     * Wrapper over the cached device status, created by updateDeviceStatus and then updated in
     * place; onClick does nothing while it is null.
     */
    private HdAisDeviceStatusItem deviceStatus;
    /**
     * Wrapper over the cached config; sendConfig copies every field except light and time from it,
     * so changing one setting resends the others unchanged.
     */
    private HdAisConfigItem configItem;
    private HdActionBar lightActionBar;
    private HdLightSelectView lightSelectView;
    private HdActionBar timeActionBar;
    private HdTimeSelectView timeSelectView;
    /**
     * Duration choices rebuilt on each updateConfigUI call; positions from the time selector index
     * into this list.
     */
    private List<BaseItem> timeItems;

    //缓存中当前选中的相册id
    private long selectedAlbumId;

    /**
     * Set just before sendConfig, so a config timeout can tell whether light or time was being
     * changed.
     */
    private int operateType;//当前设置的类型：亮度或时长
    public static final int S_OPERATE_LIGHT = 0;

    public static final int S_OPERATE_TIME = 1;

    public static void startActivity(Context context){
        Intent intent = new Intent(context, HdSleepActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_sleep;
    }

    @Override
    public void initUIParams() {
        hdMgr = HdMgr.getInstance();
        // A missing or 0 extra falls back to the uid hdMgr holds, which is what the plain
        // startActivity helper relies on.
        hdUid = getIntent().getLongExtra("hdUid",0);
        if(hdUid == 0){
            hdUid = hdMgr.getHdUid();
        }
        // The bind info is used without a null check, so a cached entry for hdUid is expected
        // before this screen opens.
        HDBindInfo device = hdMgr.getBindDeviceCacheByHdUid(hdUid);
        bindId = device.getBid() == null ? -1 : device.getBid();

    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(255);
        titleBar = findViewById(R.id.title_bar);
        rippleView = findViewById(R.id.ripple_view);
        musicNameView = findViewById(R.id.tv_sleep_music_name);
        musicTimeView = findViewById(R.id.tv_sleep_music_time);
        musicView = findViewById(R.id.tv_sleep_music);
        lightView = findViewById(R.id.tv_sleep_light);
        timeView = findViewById(R.id.tv_sleep_time);
        switchView = findViewById(R.id.tv_sleep_switch);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        // Only the switch button goes through the DWViewUtils wrapper; the music, light and time
        // buttons call onClick directly.
        switchView.setOnClickListener(DWViewUtils.createInternalClickListener(this));
        musicView.setOnClickListener(this);
        lightView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        // Built here so the dialog exists before initDataV1 may call bindAlbumsToFragment, which
        // calls setInfo on it.
        initAlbumSelectFragment();
        initLightActionBar();
        initTimeSelectView();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // configItem and deviceStatus (through updateDeviceStatus) must exist before updateConfigUI
        // and updateDeviceStatusUI, which call update on them.
        AISConfigPushRespData config = hdMgr.getAisConfigCache(hdUid);
        configItem = new HdAisConfigItem(config);
        updateDeviceStatus();
        // Passing 0 means no override, so the time list marks the duration stored in the cached
        // config.
        updateConfigUI(0);
        updateDeviceStatusUI();
        // Cached albums are bound at once; the list request below refreshes the dialog when the
        // album get receiver sees its reply.
        List<HDSleepAlbum> albums = hdMgr.getSleepAlbumsCache(hdUid);
        if(albums != null && albums.size() > 0){
            bindAlbumsToFragment();
        }
        albumRequestId = hdMgr.getSleepAlBumList(hdUid);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAlbumGetReceiver();
        registerAlbumSetReceiver();
        registerImStatusReceiver();
        registerImMsgReceiver();
        registerImTimeOutReceiver();
    }

    @Override
    public void onClick(final View v) {
        // No command goes out until status exists; without network or while the device is offline,
        // a tip is shown instead.
        if(deviceStatus == null){
            return;
        }
        if (!NetWorkUtils.networkIsAvailable(HdSleepActivity.this)) {
            HDCommonUtils.showTipInfo(HdSleepActivity.this,
                    R.string.err_network);
            return;
        }
        if (!deviceStatus.isOnLine()) {
            showOfflineSettingToast();
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_sleep_switch) {
            // Toggles playback: play mode 4 sends 8, and any other mode sends 4. sendPlayMode may
            // still show the night light dialog or send nothing.
            if(deviceStatus.getPlayMode() == 4){
                sendPlayMode(8);
            }else{
                sendPlayMode(4);
            }

        } else if (id == R.id.tv_sleep_music) {
            // The dialog is recreated if needed, and shown only when canShow allows it, after its
            // loop mode display is synced.
            if (albumSelectFragment == null) {
                initAlbumSelectFragment();
            }
            if (albumSelectFragment != null && albumSelectFragment.canShow()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Type", "theme");
                AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
                albumSelectFragment.setCurCycleMode();
                albumSelectFragment.show(getSupportFragmentManager(), "HdSleepAlbumSelectFragment");
            }
        } else if (id == R.id.tv_sleep_light) {
            // The bar and its view are rebuilt if either is missing, so showActionBar has a view
            // to show.
            if (lightActionBar == null || lightSelectView == null) {
                initLightActionBar();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "light");
            AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
            lightActionBar.showActionBar(lightSelectView);
        }else if(id == R.id.tv_sleep_time){
            if (timeActionBar == null || timeSelectView == null) {
                initTimeSelectView();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "time");
            AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
            timeActionBar.showActionBar(timeSelectView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animation, dismisses the album dialog if visible, and unregisters both action
        // bars, clearing each reference.
        if(rippleView != null){
            rippleView.stop();
        }
        if(albumSelectFragment != null){
            if (albumSelectFragment.isVisible()) {
                albumSelectFragment.dismiss();
            }
            albumSelectFragment = null;
        }
        if(timeActionBar != null){
            timeActionBar.unRegister();
            timeActionBar = null;
        }
        if(lightActionBar != null){
            lightActionBar.unRegister();
            lightActionBar = null;
        }
    }

    private void initAlbumSelectFragment() {
        // Creates the dialog only once; its listener handles audio picks, the loop button and
        // closing.
        if (albumSelectFragment == null) {
            albumSelectFragment = new HdSleepAlbumSelectFragment();
            albumSelectFragment.setOnThemeSelectListener(new HdSleepAlbumSelectFragment.OnThemeSelectListener() {
                @Override
                public void onThemeAudioSelected(final HdSleepAudioItem audioItem) {
                    if (audioItem != null) {
                        // Online state here comes from the status cache, not the deviceStatus
                        // field. A null cache entry makes the pick do nothing, and a null online
                        // flag counts as online.
                        AISDeviceStatusRespData deviceStatus = hdMgr.getAisDeviceStatusCache(hdUid);
                        if(deviceStatus != null){
                            if(deviceStatus.getOnLine() != null && !deviceStatus.getOnLine()){
                                showOfflineSettingToast();
                                logManualPlayAudio(audioItem.logTrackInfoV2, "0");
                                return;
                            }
                            // With play mode 5 the night light must be closed first, so the
                            // confirm dialog is shown and no album is set.
                            if(HdSleepActivity.this.deviceStatus.getPlayMode() == 5){
                                showNightLightCloseDialog();
                                return;
                            }
                            // The audio stays pending until the album set receiver sees an OK
                            // reply; only then does it become selectedAudio and play mode 4 get
                            // sent.
                            albumSetRequestId = hdMgr.postSetSleepAlbum(hdUid, audioItem.albumId, audioItem.aid);
                            pendingAudio = audioItem;
                            logManualPlayAudio(audioItem.logTrackInfoV2, "1");
                        }
                    }
                }

                @Override
                public void onCycleClick() {
                    // The loop button works only while the cached play mode is 4 or null;
                    // otherwise a tip asks the user to start playing first.
                    AISDeviceStatusRespData deviceStatus = hdMgr.getAisDeviceStatusCache(hdUid);
                    if(deviceStatus != null){
                        if(deviceStatus.getOnLine() != null && !deviceStatus.getOnLine()){
                            showOfflineSettingToast();
                            return;
                        }
                        if(deviceStatus.getPlayMode() != null && deviceStatus.getPlayMode() != 4){
                            String tip = getString(R.string.str_hd_sleep_open_play);
                            HDCommonUtils.showTipInfo(HdSleepActivity.this, tip);
                            return;
                        }
                        // A cached loop mode of 2 sends 3, and anything else, null included, sends
                        // 2. Example: mode 2 gives loopMode 3, which is logged as Type 1.
                        int loopMode = 2;
                        if(deviceStatus.getPlayloopmode() != null && deviceStatus.getPlayloopmode() == 2){
                            loopMode = 3;
                        }
                        cycleRequestId = hdMgr.sendSetPlayCycle(hdUid, loopMode);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Type", loopMode == 3 ? "1" : "0");
                        AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
                    }
                }

                @Override
                public void onCloseClick(View v) {
                    if(albumSelectFragment != null){
                        albumSelectFragment.dismiss();
                    }
                }
            });
        }
    }

    /**
     * State is 1 when the album set was sent and 0 when the cached status said the device was
     * offline.
     */
    private void logManualPlayAudio(String trackInfo, String state) {
        HashMap<String, String> map = new HashMap<>();
        map.put("State", state);
        AliAnalytics.logAiV3(getPageNameWithId(), "Manual_Play_Audio", trackInfo, map);
    }

    /**
     * 初始化设置亮度 View
     */
    private void initLightActionBar() {
        // Each call builds a new bar and selector; onLightSelect uses the seek bar progress as the
        // new light level.
        lightActionBar = new HdActionBar(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        lightSelectView = (HdLightSelectView) inflater.inflate(R.layout.view_hd_light, null);
        lightSelectView.setTitle(getString(R.string.str_hd_sleep_light_title));
        lightSelectView.setOnLightSelectListener(new HdLightSelectView.OnLightSelectListener() {
            @Override
            public void onLightSelect(SeekBar seekBar) {
                AliAnalytics.logAiV3(getPageNameWithId(), "Drag", null, null);
                int light = seekBar.getProgress();
                // On failure the selector is reset from the cached config; -1 is not above 0, so
                // the cached duration is kept, just as with 0.
                if (!NetWorkUtils.networkIsAvailable(HdSleepActivity.this)) {
                    BTLog.d("network_error", this.getClass().getName());
                    HDCommonUtils.showTipInfo(HdSleepActivity.this,
                            R.string.err_network);
                    updateConfigUI(-1);
                    return;
                }

                // Only the light changes, and the cached duration is sent with it; nothing is sent
                // while deviceStatus is null.
                if (deviceStatus != null) {
                    if (deviceStatus.isOnLine()) {
                        operateType = S_OPERATE_LIGHT;
                        sendConfig(light, configItem.getCoaxSleepTime());
                    } else {
                        showOfflineSettingToast();
                        updateConfigUI(-1);
                    }
                }

            }

            @Override
            public void onClose(View v) {
                if (lightActionBar != null) {
                    lightActionBar.dismiss();
                }
            }
        });
    }

    /**
     * 初始化设置睡眠灯时 View
     */
    public void initTimeSelectView() {
        // Each call builds a new bar and selector; positions passed to onThemeSelected index
        // timeItems, so updateConfigUI must have filled it first.
        timeActionBar = new HdActionBar(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        timeSelectView = (HdTimeSelectView) inflater.inflate(R.layout.view_hd_time, null);
        timeSelectView.setTitle(getString(R.string.str_hd_sleep_time_title));
        timeSelectView.setOnTimeSelectListener(new HdTimeSelectView.OnTimeSelectListener() {
            @Override
            public void onThemeSelected(View v, final int position) {
                timeActionBar.dismiss();
                // Reads the duration from the list the selector was given, not from the view.
                HdTimeItem item = (HdTimeItem) timeItems.get(position);
                final int selectTime = item.getTime();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("itemType", "time");
                map.put("long", String.valueOf(selectTime));
                AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);

                if (!DWNetWorkUtils.networkIsAvailable(HdSleepActivity.this)) {
                    BTLog.d("network_error", this.getClass().getName());
                    HDCommonUtils.showTipInfo(HdSleepActivity.this,
                            R.string.err_network);
                    updateConfigUI(0);
                    return;
                }

                // The chosen duration is marked before any reply; the network check above and the
                // offline branch below both undo this with updateConfigUI(0).
                updateConfigUI(selectTime);
                if (deviceStatus != null) {
                    if(deviceStatus.isOnLine()){
                        operateType = S_OPERATE_TIME;
                        // Only the duration changes, and the cached light level is sent with it.
                        sendConfig(configItem.getCoaxSleepLight(), selectTime);
                    }else{
                        showOfflineSettingToast();
                        updateConfigUI(0);
                    }
                }
            }

            @Override
            public void onCloseClick(View v) {
                if (timeActionBar != null) {
                    timeActionBar.dismiss();
                }
            }
        });
    }

    private void updateDeviceStatus(){
        // The wrapper is created on the first call and updated after that. Online with play mode 4
        // gives the stop drawable, white text and the open tip; every other case gives the play
        // drawable, purple text and the close tip.
        AISDeviceStatusRespData status = hdMgr.getAisDeviceStatusCache(hdUid);
        if(deviceStatus == null){
            deviceStatus = new HdAisDeviceStatusItem(status);
        }else{
            deviceStatus.update(status);
        }
        if(deviceStatus.isOnLine()){
            if(deviceStatus.getPlayMode() == 4){
                switchView.setText(R.string.str_hd_sleep_open_tip_2);
                switchView.setBackgroundResource(R.drawable.ic_hd_sleep_story_stop);
                switchView.setTextColor(getResources().getColor(R.color.text_white));
            }else{
                switchView.setText(R.string.str_hd_sleep_close_tip_2);
                switchView.setBackgroundResource(R.drawable.ic_hd_sleep_story_play);
                switchView.setTextColor(getResources().getColor(R.color.color_hd_home_sleep_switch_purple));
            }
        }else{
            switchView.setText(R.string.str_hd_sleep_close_tip_2);
            switchView.setBackgroundResource(R.drawable.ic_hd_sleep_story_play);
            switchView.setTextColor(getResources().getColor(R.color.color_hd_home_sleep_switch_purple));
        }
    }

    /**
     * 更新亮度及灭灯时间相关UI
     */
    public void updateConfigUI(int selectTime) {
        // configItem is refreshed from the cache first, so the light and duration shown match the
        // cache unless selectTime overrides the duration.
        AISConfigPushRespData config = hdMgr.getAisConfigCache(hdUid);
        configItem.update(config);

        int light = configItem.getCoaxSleepLight();
        lightSelectView.setInfo(light);

        int sleepTime = configItem.getCoaxSleepTime();
        // Only a positive selectTime overrides; 0 and -1 keep the cached value. Example: a cached
        // 15 with selectTime 30 marks the 30 item and shows the minute text for 30.
        if(selectTime > 0){
            sleepTime = selectTime;
        }
        // Items are new on each call, so only the one equal to sleepTime is marked; a duration not
        // in the list leaves none marked.
        if (timeItems == null) {
            timeItems = new ArrayList<>();
        } else {
            timeItems.clear();
        }
        // The choices are 10, 15, 20, 30 and 60, plus 10000, which the text below shows with the
        // always string instead of a minute count.
        timeItems.add(new HdTimeItem(0, 10));
        timeItems.add(new HdTimeItem(0, 15));
        timeItems.add(new HdTimeItem(0, 20));
        timeItems.add(new HdTimeItem(0, 30));
        timeItems.add(new HdTimeItem(0, 60));
        timeItems.add(new HdTimeItem(0, 10000));
        for (int i = 0; i < timeItems.size(); i++) {
            HdTimeItem item = (HdTimeItem) timeItems.get(i);
            item.setDivider(true);
            if (item.getTime() == sleepTime) {
                item.setSelect(true);
            }
            // Every item gets a divider except the last one.
            if (i == timeItems.size() - 1) {
                item.setDivider(false);
            }
        }
        timeSelectView.setInfo(timeItems);
        timeSelectView.setInfo(timeItems);
        if(sleepTime == 10000){
            musicTimeView.setText(R.string.str_hd_sleep_light_time_always);
        }else{
            musicTimeView.setText(getString(R.string.str_hd_sleep_light_minute_time, sleepTime));
        }
    }

    public void updateDeviceStatusUI(){
        // Reloads the cached status into deviceStatus and restyles the switch. The ripple runs
        // only when the device is online with play mode 4. Then the title is updated and the album
        // dialog's loop display is resynced.
        AISDeviceStatusRespData status = hdMgr.getAisDeviceStatusCache(hdUid);
        deviceStatus.update(status);
        updateDeviceStatus();
        if(deviceStatus.getPlayMode() == 4){
            if(deviceStatus.isOnLine()){
                rippleView.start();
            }else{
                rippleView.stop();
            }
        }else{
            rippleView.stop();
        }
        updateAlbumTitle(status);
        if(albumSelectFragment != null){
            albumSelectFragment.setCurCycleMode();
        }
    }

    private void updateAlbumTitle(AISDeviceStatusRespData status) {
        // The title changes only while play mode is 4 and the status names an album. The first
        // cached album with that id supplies it, and an empty title leaves the text as it was.
        if(deviceStatus == null || deviceStatus.getPlayMode() != 4 || status == null || status.getAlbumId() == null){
            return;
        }
        long albumId = status.getAlbumId();
        List<HDSleepAlbum> albums = hdMgr.getSleepAlbumsCache(hdUid);
        if(albums == null || albums.isEmpty()){
            return;
        }
        for(int i = 0; i< albums.size(); i++){
            HDSleepAlbum album = albums.get(i);
            if(album != null && album.getId() != null && album.getId() == albumId){
                if(musicNameView != null && !TextUtils.isEmpty(album.getTitle())){
                    musicNameView.setText(album.getTitle());
                }
                return;
            }
        }
    }

    /**
     * 注册设备状态返回的监听
     */
    private void registerImStatusReceiver() {
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The request id travels in what; unlike the other IM receivers, a mismatched id
                // is not dropped, so every status message from this device is applied.
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                long sendBid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                String content = baseMsg.getContent();

                if (requestId == 0 || sendBid != hdUid) {
                    //若收到其他设备发送的信息，不做处理
                    return;
                }
                // For the switch command's reply, logs open or close from the play mode held
                // before the status below is applied: mode 4 logs close.
                if (requestId == playModeRequestId ) {
                    int  state = deviceStatus.getPlayMode();
                    HashMap<String, String> map = new HashMap<String, String>();
                    if(state == 4){
                        map.put("Type", "close");
                    }else{
                        map.put("Type", "open");
                    }
                    AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
                }
                // The same content goes to both handlers: the status one redraws from the status
                // cache, and the config one stores the content as the config cache.
                handleStatusMessage(content);
                handleConfigMessage(content);

            }
        });
    }
    /**
     * 注册智能响应的返回
     */
    private void registerImMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                long sendBid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (requestId == 0 || hdUid != sendBid) {
                    //若收到其他设备发送的信息，不做处理
                    return;
                }

                String content = baseMsg.getContent();
                // Each message type is acted on only when its id matches the command that produces
                // it.
                switch (msgType) {
                    //设备配置返回
                    case 3:
                        if (requestId == configRequestId) {
                            handleConfigMessage(content);
                        }
                        break;
                    //设置播放模式
                    case 5:
                        if(msg.what == playModeRequestId){
                            int  state = deviceStatus.getPlayMode();
                            HashMap<String, String> map = new HashMap<String, String>();
                            if(state == 4){
                                map.put("Type", "close");
                            }else{
                                map.put("Type", "open");
                            }
                            AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
                        }
                        break;
                    //设置循环模式
                    case 1:
                        // Flips the cached loop mode the same way onCycleClick chose it (2 becomes
                        // 3, anything else 2), saves it back and pushes it to the dialog. Example:
                        // cached 2 becomes 3 and the single loop tip is shown.
                        if(msg.what == cycleRequestId){
                            AISDeviceStatusRespData status = hdMgr.getAisDeviceStatusCache(hdUid);
                            if(status != null && status.getPlayloopmode() != null){
                                int loopMode = status.getPlayloopmode();
                                int toMode = 2;
                                if(loopMode == 2){
                                    toMode = 3;
                                }
                                status.setPlayloopmode(toMode);
                                hdMgr.putAisDeviceStatusCache(hdUid, status);
                                hdMgr.updateAisLoopMode(hdUid, 4, toMode);
                                if (albumSelectFragment != null) {
                                    albumSelectFragment.updateCycleMode(toMode);
                                }
                                if(requestId == cycleRequestId){
                                    if(toMode == 3){
                                        HDCommonUtils.showTipInfo(HdSleepActivity.this, R.string.str_hd_play_cycle_single);
                                    }else{
                                       HDCommonUtils.showTipInfo(HdSleepActivity.this, R.string.str_hd_play_cycle_list);
                                    }
                                }
                            }
                        }
                        break;
                }

            }
        });
    }

    private void registerImTimeOutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                // arg1 carries an error code and arg2 an operation flag; only error code 1 is
                // handled below.
                int errCode = msg.arg1;
                int oper = msg.arg2;
                long sendBid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (requestId == 0 ||
                        hdUid != sendBid) {
                    //若收到其他设备发送的信息，不做处理
                    return;
                }

                if(errCode != 1){
                    return;
                }

                switch (msgType) {
                    //设备配置返回
                    case 3:
                        // Clears the id, then shows the timeout toast and reloads status when the
                        // network is up and oper is not 1, or a network tip otherwise. Either way
                        // the selectors return to the cached config.
                        if (configRequestId == requestId) {
                            configRequestId = 0;
                            if (NetWorkUtils.networkIsAvailable(HdSleepActivity.this) && oper != 1) {
                                if (operateType == S_OPERATE_LIGHT) {
                                    showTimeoutSettingToast();
                                } else {
                                    showTimeoutSettingToast();
                                }
                                updateDeviceStatusUI();
                            } else {
                                BTLog.d("network_error", this.getClass().getName());
                                HDCommonUtils.showTipInfo(HdSleepActivity.this, R.string.err_network);
                            }
                            updateConfigUI(0);
                        }
                        break;
                    //设置播放模式
                    case 8:
                        // The play mode id is cleared after the same network and oper check; a
                        // timeout on the night light close command only shows the toast.
                        if(playModeRequestId == requestId){
                            if(NetWorkUtils.networkIsAvailable(HdSleepActivity.this) && oper != 1){
                                showTimeoutSettingToast();
                                updateDeviceStatusUI();
                            }else{
                                BTLog.d("network_error", this.getClass().getName());
                                HDCommonUtils.showTipInfo(HdSleepActivity.this, R.string.err_network);
                            }
                            playModeRequestId = 0;
                        }else if(closeLightRequestId == requestId){
                            showTimeoutSettingToast();
                            closeLightRequestId = 0;
                        }
                        break;
                }
            }
        });

        //设备离线消息
        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Marks the held status offline and redraws the switch, ripple and title.
                if(deviceStatus != null){
                    deviceStatus.setOnLine(false);
                    updateDeviceStatusUI();
                }
            }
        });
    }

    /**
     * 设置专辑回复
     */
    private void registerAlbumSetReceiver() {
        registerMessageReceiver("/hd/sleep/album/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This reply carries its request id in the message bundle, not in what.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != albumSetRequestId) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    // Success promotes the pending audio and sets the title from the album flagged
                    // selected in the cache.
                    selectedAudio = pendingAudio;
                    List<HDSleepAlbum> albums = hdMgr.getSleepAlbumsCache(hdUid);
                    showSelectedAlbumTitle(albums);
                    if(deviceStatus.isOnLine()){
                        // Starting play mode 4 here depends on selectedAudio having just been set,
                        // because sendPlayMode sends its album and audio ids.
                        sendPlayMode(4);
                        if(albumSelectFragment != null && selectedAudio != null){
                            albumSelectFragment.checkCurrentPlayingAlbum(selectedAudio.albumId);
                        }
                    }
                } else {
                    String errorInfo = BaseActivity.getErrorInfo(msg);
                    HDCommonUtils.showError(HdSleepActivity.this, errorInfo);
                }
            }
        });
    }

    private void registerAlbumGetReceiver(){
        registerMessageReceiver("/hd/sleep/album/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A match clears the id so repeats are dropped. The rebind reads the album cache;
                // the reply object is only checked for null.
                if (albumRequestId != requestId || albumRequestId == 0) {
                    return;
                }
                albumRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    HDSleepAlbumListRes hds = (HDSleepAlbumListRes) msg.obj;
                    if(hds != null){
                        bindAlbumsToFragment();
                    }
                }
            }
        });
    }

    private void handleStatusMessage(String content) {
        if(TextUtils.isEmpty(content)){
            return;
        }
        // The content is not parsed here: the screen redraws from the status cache, then
        // broadcasts that cached status on s_message_update_device_status.
        updateDeviceStatusUI();
        sendDeviceStatusUpdate();
    }

    private void sendDeviceStatusUpdate() {
        AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);
        Message message = new Message();
        message.obj = data;
        DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_update_device_status", message);
    }

    private void handleConfigMessage(String content) {
        if(TextUtils.isEmpty(content)){
            return;
        }
        // Stores the raw content as the config cache, then redraws from it with no duration
        // override.
        hdMgr.putAisConfigCache(hdUid, content);
        updateConfigUI(0);
    }

    /**
     * 发送设置播放模式指令
     */
    private void sendPlayMode(int mode) {
        int playMode = deviceStatus.getPlayMode();
        if(playMode == 5 && mode == 4){
            //当前处于模式5时，需先弹窗确认关闭
            showNightLightCloseDialog();
            return;
        }

        // Without a confirmed audio or a selected album nothing is sent; with only the album, the
        // audio id is sent as 0. Example: no pick yet and a selected album id of 12 sends album 12
        // with audio 0.
        if(selectedAudio == null && selectedAlbumId == 0){
            return;
        }
        AISPlayModePushData data = new AISPlayModePushData();
        data.setPlayMode(mode);
        if(selectedAudio != null){
            data.setAlbumId(selectedAudio.albumId);
            data.setaId(selectedAudio.aid);
        }else{
            data.setAlbumId(selectedAlbumId);
            data.setaId(0);
        }

        // The payload is sent as JSON, and the returned id lets the IM and timeout receivers match
        // its reply.
        String mData = GsonUtil.createGsonWithoutFormat().toJson(data);
        playModeRequestId = hdMgr.sendSetAisPlayMode(hdUid, mData);
    }

    //关闭夜灯模式的确认弹窗
    private void showNightLightCloseDialog() {
        String title = getString(R.string.str_prompt);
        String message = getString(R.string.str_hd_night_light_title);
        // Both dialog texts insert the night light title. Confirming sends the close command,
        // whose timeout is reported through closeLightRequestId.
        String contentText = getString(R.string.str_hd_play_close_play_mode, message);
        String confirmText = getString(R.string.str_hd_play_close_play_mode_confirm, message);
        String cancelText = getString(R.string.str_hd_common_cancel);
        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "View", null, null);
        BTDialogHd.showCommonDialog(this, title, contentText, R.layout.bt_custom_hdialog, true,
                confirmText, cancelText, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Close", null, null);
                        closeLightRequestId = hdMgr.sendCloseSleepLightMode(hdUid);
                    }

                    @Override
                    public void onNegativeClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Cancel", null, null);
                    }
                });
    }



    private void sendConfig(int coaxLight, int coaxTime) {
        // Builds a full config so the device gets every field: light and time come from the
        // arguments and the rest from configItem.
        AISConfigPushRespData data = new AISConfigPushRespData();
        data.setCoaxSleepLight(coaxLight);
        data.setCoaxSleepTime(coaxTime);

        data.setChildLock(configItem.isChildLock());
        data.setMaxVoice(configItem.getMaxVoice());
        data.setPoseEn(configItem.isPoseEn());
        data.setMaxNightLight(configItem.getMaxNightLight());
        data.setLightEnable(configItem.isLightEnable());
        data.setMaxLight(configItem.getMaxLight());
        data.setBedtimeStorySwitch(configItem.isBedtimeStorySwitch());
        data.setBedtimeStoryEn(configItem.isBedtimeStoryEn());
        data.setBedtimeStoryTime(configItem.getBedtimeStoryTime());
        data.setNightLightTimeEn(configItem.getNightLightTimeEn());
        data.setNightLightTime(configItem.getNightLightTime());
        data.setSilenceStartUp(configItem.getSilentBoot());
        String mData = GsonUtil.createGsonWithoutFormat().toJson(data);
        // The returned id lets the config reply and the config timeout be matched to this send.
        configRequestId = hdMgr.sendSetAisConfig(hdUid, mData);
    }

    private void bindAlbumsToFragment() {
        List<HDSleepAlbum> albums = hdMgr.getSleepAlbumsCache(hdUid);
        showSelectedAlbumTitle(albums);
        if (albums != null && !albums.isEmpty()) {
            // Position defaults to 0. The loop does not stop, so the last album flagged selected
            // sets both the position and selectedAlbumId, and a null id gives -1.
            int selectPosition = 0;
            for (int i = 0; i < albums.size(); i++) {
                HDSleepAlbum album = albums.get(i);
                if (album != null && (album.getSelected() == null ? false
                        : album.getSelected())) {
                    selectedAlbumId = album.getId() == null ? -1 : album
                            .getId();
                    selectPosition = i;
                }
            }
            // albumSelectFragment must be non-null here; initAlbumSelectFragment creates it.
            albumSelectFragment.setInfo(albums, selectPosition);
            albumSelectFragment.setPageNameWithId(getPageNameWithId());
        }
    }

    // 标题显示选择的相册
    private void showSelectedAlbumTitle(List<HDSleepAlbum> albums) {
        // The first album flagged selected supplies the title, shown empty if its title is empty;
        // when no album is flagged, the text is unchanged.
        if (albums == null || albums.isEmpty()) {
            return;
        }
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i) != null && albums.get(i).getSelected() != null && albums.get(i).getSelected()) {
                String title = "";
                if (!TextUtils.isEmpty(albums.get(i).getTitle())) {
                    title = albums.get(i).getTitle();
                }
                musicNameView.setText(title);
                return;
            }
        }
    }

    @Override
    public String getPageName() {
        return "AI_SLEEP";
    }

}
