/*
 * Shows and edits the alarm list of one device, chosen by the "hdUid" intent extra, and keeps the
 * screen in step with a per-device cache in HdMgr. initDataV1 draws from that cache, then asks the
 * device for its alarms. Replies and timeouts come back as bus messages whose `what` is a request
 * id; they are matched against alarmRequestId, switchRequestId, deleteRequestId and
 * templatesRequestId. A toggle or delete edits mItems first, then sends the full remaining alarm
 * list through sendSetAisAlarm. A successful reply is written back to the cache, and
 * refreshAlarmList rebuilds the rows from it. initIntent must run before initDataV1, because it
 * sets mgr and hdUid.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmPushData;
import com.dw.btime.dto.hardware.im.AISAlarmRespData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdAlarmAdapter;
import com.dw.btime.hd.adapter.holder.HdAlarmViewHolder;
import com.dw.btime.hd.config.IHDRequestCode;
import com.dw.btime.hd.item.ai.HdAisAlarmItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Receives switch taps and long presses from the rows of HdAlarmAdapter. It holds the inherited
 * row list mItems: alarm rows sorted by time, plus one trailing prompt row when at least one alarm
 * exists.
 */
public class HdAlarmActivity extends HdBaseActivity implements HdAlarmViewHolder.OnAlarmItemListener
        , HdAlarmViewHolder.OnItemLongClickListener {
    private HdMgr mgr;
    private long hdUid;
    private HdAlarmAdapter adapter;
    private BTWaittingDialog waitingDialog;
    private View emptyAlarmView;
    private View emptyAiView;
    private View addAlarmView;
    /**
     * Each request id below stays 0 while no request of that kind is pending. Incoming ids are
     * checked for being non-zero before comparison, so resetting a field to 0 makes later messages
     * with the old id fall through.
     */
    private int alarmRequestId;
    /**
     * Adapter position of the row whose switch is awaiting the device's answer; handlers set it
     * back to -1 once that answer is applied.
     */
    private int clockPosition;
    private int switchRequestId;
    private int deleteRequestId;
    private int templatesRequestId;
    /**
     * Item type of a row built from one AISAlarmData.
     */
    public static final int S_TYPE_ALARM = 1;
    /**
     * Item type of the single prompt row appended after the last alarm.
     */
    public static final int S_TYPE_ALARM_PROMPT = 2;

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        mgr = HdMgr.getInstance();
        // Defaults to -1 when the extra is missing; every bus handler compares the sender uid
        // against this value.
        hdUid = intent.getLongExtra("hdUid", -1);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_hd_parent_alarm_title);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        RecyclerListView recyclerListView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerListView.setHasFixedSize(true);
        recyclerListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HdAlarmAdapter(recyclerListView);
        adapter.setAlarmItemListener(this);
        adapter.setLongClickListener(this);
        recyclerListView.setAdapter(adapter);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty_net);
        emptyAlarmView = findViewById(R.id.empty_alarm);
        TextView txtAddAlarm = (TextView) findViewById(R.id.tv_empty_add_alarm);
        emptyAiView = findViewById(R.id.empty_ai);
        // Empty-state add button; logs type "0", while the title-bar button in showAddButton logs
        // "1".
        txtAddAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HdAlarmAddActivity.startActivityForAdd(HdAlarmActivity.this, hdUid, IHDRequestCode.S_REQUEST_CODE_ALARM_ADD);
                logAddClick("0");
            }
        });
    }

    /**
     * Used whenever at least one alarm row exists. It hides both empty-state views and puts an add
     * text button on the right of the title bar.
     */
    private void showAddButton(){
        ViewUtils.setViewGone(emptyAiView);
        ViewUtils.setViewGone(emptyAlarmView);
        mBaseTitleBar.removeRight();
        addAlarmView = mBaseTitleBar.addRightText(R.string.str_title_bar_rbtn_add, getResources().getColor(
                R.color.text_primary));
        addAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAddClick("1");
                // mItems.size() counts every row, including the trailing prompt row appended by
                // refreshAlarmList. So five alarms plus the prompt give 6, and the tip is shown
                // instead of the editor.
                if(mItems != null && mItems.size() >= 6){
                    HDCommonUtils.showTipInfo(HdAlarmActivity.this, R.string.str_hd_alarm_num_limit_tip);
                }else {
                    HdAlarmAddActivity.startActivityForAdd(HdAlarmActivity.this, hdUid, IHDRequestCode.S_REQUEST_CODE_ALARM_ADD);
                }
            }
        });
        setEmptyVisible(false, false, null);
    }

    /**
     * The three empty states below are mutually exclusive: each one shows its own view and hides
     * or resets the other two.
     */
    private void showEmptyAlarmView() {
        ViewUtils.setViewVisible(emptyAlarmView);
        ViewUtils.setViewInVisible(emptyAiView);
        setEmptyVisible(false, false, null);
    }

    private void showEmptyAiView() {
        ViewUtils.setViewVisible(emptyAiView);
        ViewUtils.setViewInVisible(emptyAlarmView);
        setEmptyVisible(false, false, null);
    }

    /**
     * Animation is only requested from the alarm-request timeout path.
     */
    private void showEmptyNetwork(boolean animated) {
        setEmptyVisible(true, animated, null);
        ViewUtils.setViewInVisible(emptyAiView);
        ViewUtils.setViewInVisible(emptyAlarmView);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The device is treated as offline only when the cached status holds an explicit false. In
        // that case no requests are sent and the screen stays on the AI empty view.
        AISDeviceStatusRespData data = mgr.getAisDeviceStatusCache(hdUid);
        if (data != null && data.getOnLine() != null && !data.getOnLine()) {
            setState(0, false, false, false);
            showEmptyAiView();
            return;
        }
        // mItems must be a non-null list before refreshAlarmList runs, because that method looks
        // up existing rows in it by id.
        mItems = new ArrayList<>();
        List<AISAlarmData> cacheList = mgr.getAisAlarmListCache(hdUid);
        // With cached alarms the list is drawn at once and then updated by the reply. Without
        // them, the loading state shows until a reply or timeout arrives.
        if (cacheList != null && cacheList.size() != 0) {
            setState(0, false, false, false);
            refreshAlarmList();
        } else {
            setState(1, false, true, false);
        }
        alarmRequestId = mgr.sendGetAisAlarm(hdUid);
        mgr.requestAlarmRingList(hdUid);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAisMessageReceiver();
        registerTimeoutReceivers();
        // The ring list is requested in initDataV1. When it arrives, rows are only redrawn, not
        // rebuilt, so adapter rows can pick up the new data.
        registerMessageReceiver("/hd/ring/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        registerMessageReceiver("/hd/alarm/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // Only reached after an empty alarm reply made the AIS handler request templates.
                // The list is then rebuilt from the cache.
                if (requestId != 0 && requestId == templatesRequestId) {
                    hideWaitingDialog();
                    setState(0, false, false, false);
                    refreshAlarmList();
                }
            }
        });

    }

    private void registerAisMessageReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The message carries the request id in `what` and an AISBaseMsg in `obj`. Replies
                // for other devices, or with id 0, are ignored.
                AISBaseMsg baseMsg = (AISBaseMsg) message.obj;
                int requestId = message.what;
                long hdUserId = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (requestId != 0 && hdUserId == hdUid) {
                    String content = baseMsg.getContent();
                    if (requestId == alarmRequestId) {
                        alarmRequestId = 0;
                        AISAlarmRespData responseData = null;
                        try {
                            Gson gson = GsonUtil.createGsonWithoutFormat();
                            responseData = gson.fromJson(content, AISAlarmRespData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An unparseable reply or an empty list does not clear the screen. It
                        // triggers a template request and returns early, so the waiting dialog and
                        // loading state stay until "/hd/alarm/list/get" delivers.
                        if (responseData == null || CollectionUtils.isNullOrEmpty(responseData.getList())) {
                            templatesRequestId = HdMgr.getInstance().getAlarmTemplatesList(hdUid);
                            return;
                        } else {
                            handleAlarmListResponse(content);
                        }
                    } else if (requestId == deleteRequestId) {
                        deleteRequestId = 0;
                        handleAlarmListResponse(content);
                    } else if (requestId == switchRequestId) {
                        switchRequestId = 0;
                        handleSwitchResponse(content);
                    }
                    hideWaitingDialog();
                    setState(0, false, false, false);
                }
            }
        });
    }

    /**
     * Called for a switch reply. onClockSwitch has already set the new switch bit on the row.
     */
    private void handleSwitchResponse(String content) {
        AISAlarmRespData switchRest = null;
        try {
            Gson gson = GsonUtil.createGsonWithoutFormat();
            switchRest = gson.fromJson(content, AISAlarmRespData.class);
        } catch (Exception e) {

        }
        if (switchRest == null) {
            return;
        }
        // A null status or status 1 flips the row's switch bit back, undoing the change made in
        // onClockSwitch. Any other status keeps the change and stores the reply content as the new
        // cache.
        if (switchRest.getStatus() == null || switchRest.getStatus() == 1) {
            if (clockPosition >= 0 && clockPosition < mItems.size()) {
                HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(clockPosition);
                int repeat = item.getRepeat();
                item.setRepeat(HdAisAlarmItem.addOrRemoveSwitch(!HdAisAlarmItem.isAlarmOpen(repeat), repeat));
                adapter.notifyItemChanged(clockPosition);
                clockPosition = -1;
            }
        } else {
            adapter.notifyItemChanged(clockPosition);
            clockPosition = -1;
            mgr.putAisAlarmListCache(hdUid, content);
        }
    }

    /**
     * Content is parsed only to check that it is a valid AISAlarmRespData. The raw string itself
     * is stored as the cache, and refreshAlarmList reads it back from there. If parsing fails or
     * yields null, nothing changes.
     */
    private void handleAlarmListResponse(String content) {
        AISAlarmRespData data = null;
        try {
            Gson gson = GsonUtil.createGsonWithoutFormat();
            data = gson.fromJson(content, AISAlarmRespData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        mgr.putAisAlarmListCache(hdUid, content);
        setState(0, false, false, false);
        refreshAlarmList();
    }

    /**
     * Timeout and offline messages use the same layout as AIS replies. arg2 == 1 marks a timeout.
     */
    private void registerTimeoutReceivers() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitingDialog();
                AISBaseMsg baseMsg = (AISBaseMsg) message.obj;
                int requestId = message.what;
                // A missing message type becomes -1 and a missing sender becomes -1, so such
                // messages match no valid device.
                int msgType = V.ti(baseMsg.getMsgType(), -1);
                boolean isTimeOut = message.arg2 == 1;
                long hdUserId = V.tl(baseMsg.getSendUid() , -1);
                if(requestId != 0 && hdUid == hdUserId) {
                    // For message type 5, only the empty AI view is shown, and only when no rows
                    // exist. It returns before any request id is reset.
                    if (msgType == 5) {
                        if (ArrayUtils.isEmpty(mItems)) {
                            showEmptyAiView();
                        }
                        return;
                    }

                    if (requestId == alarmRequestId) {
                        // When the network is up and arg2 is not 1, the alarm request just shows
                        // the AI empty view if nothing is drawn. Otherwise a network error tip is
                        // shown, and with no rows the network empty state appears.
                        if (NetWorkUtils.networkIsAvailable(HdAlarmActivity.this) && !isTimeOut) {
                            if (ArrayUtils.isEmpty(mItems)) {
                                showEmptyAiView();
                            }
                        } else {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                            if (ArrayUtils.isEmpty(mItems)) {
                                showEmptyNetwork(true);
                            }
                        }
                        alarmRequestId = 0;
                        setState(0, false, false, false);
                    } else if (requestId == switchRequestId) {
                        if (NetWorkUtils.networkIsAvailable(HdAlarmActivity.this) && !isTimeOut) {
                            showTimeoutSettingToast();
                        } else {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                        }
                        switchRequestId = 0;
                        // Undoes the bit set in onClockSwitch, because the device never confirmed
                        // it. Unlike handleSwitchResponse, clockPosition is left as is here.
                        if (clockPosition >= 0 && clockPosition < mItems.size()) {
                            HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(clockPosition);
                            item.setRepeat(HdAisAlarmItem.addOrRemoveSwitch(!HdAisAlarmItem.isAlarmOpen(item.getRepeat()), item.getRepeat()));
                            adapter.notifyItemChanged(clockPosition);
                        }
                    } else if (requestId == deleteRequestId) {
                        if (NetWorkUtils.networkIsAvailable(HdAlarmActivity.this) && !isTimeOut) {
                            showTimeoutSettingToast();
                        } else {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                        }
                        deleteRequestId = 0;
                        // deleteAlarmAt removed the row locally but the cache was not updated.
                        // Rebuilding from the cache therefore brings the deleted alarm back.
                        refreshAlarmList();
                    }
                }
            }
        });
        // This handler does not check the sender uid or request id, so any offline message hides
        // the dialog.
        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitingDialog();
                if (ArrayUtils.isEmpty(mItems)) {
                    showEmptyAiView();
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the cached AISAlarmData list, reusing existing row objects by id. It
     * also picks the empty or add-button state.
     */
    private void refreshAlarmList() {
        List<AISAlarmData> data = mgr.getAisAlarmListCache(hdUid);
        List<BaseItem> items = new ArrayList<>();
        if (data != null) {
            // Sorts ascending by the alarm value, with a null value counted as 0; a null element
            // compares equal to anything. With values 480 and 390, the 390 alarm comes first.
            Collections.sort(data, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((AISAlarmData) o1, (AISAlarmData) o2);
                }

                public int compare(AISAlarmData data1, AISAlarmData data2) {
                    if (data1 == null || data2 == null) return 0;
                    int alarmTime1 = data1.getAlarm() == null ? 0 : data1.getAlarm();
                    int alarmTime2 = data2.getAlarm() == null ? 0 : data2.getAlarm();
                    return alarmTime1 - alarmTime2;
                }
            });
            for (int i = 0; i < data.size(); i++) {
                AISAlarmData alarmData = data.get(i);
                if (alarmData == null) continue;
                int id = alarmData.getId() == null ? -1 : alarmData.getId();
                HdAisAlarmItem item = null;
                // Rows without an id (-1) are always created fresh. A matched old row is updated
                // in place and removed from the old list, so two cached entries with the same id
                // cannot both reuse it.
                if (mItems != null && id > -1) {
                    for (int index = 0; index < mItems.size(); index++) {
                        if (mItems.get(index) == null || mItems.get(index).itemType != S_TYPE_ALARM) {
                            continue;
                        }
                        HdAisAlarmItem localAlarm = (HdAisAlarmItem) mItems.get(index);
                        if (localAlarm.getId() == id) {
                            localAlarm.update(alarmData);
                            item = localAlarm;
                            mItems.remove(item);
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new HdAisAlarmItem(S_TYPE_ALARM, alarmData);
                }
                item.setHasDivider(true);
                items.add(item);
            }
            // Every alarm row gets a divider except the last one. The prompt row is added only
            // when at least one alarm exists, so three alarms make four rows with dividers on the
            // first two.
            if (items.size() > 0) {
                ((HdAisAlarmItem) items.get(items.size() - 1)).setHasDivider(false);
                items.add(new BaseItem(S_TYPE_ALARM_PROMPT));
            }
        }
        mItems = items;
        if (mItems.size() == 0) {
            showEmptyAlarmView();
            // addAlarmView is still null until showAddButton has run once; ViewUtils is given
            // whatever reference exists at that moment.
            ViewUtils.setViewInVisible(addAlarmView);
        } else {
            ViewUtils.setViewVisible(addAlarmView);
            showAddButton();
        }
        // mItems and the adapter share the same list object, so the row edits made by toggles and
        // deletes are the ones the adapter draws.
        adapter.setItems(mItems);
        adapter.notifyDataSetChanged();

    }

    /**
     * Removes the row at position at once, then sends every remaining alarm row to the device. An
     * empty tag is replaced by the default tag string.
     */
    private void deleteAlarmAt(int position) {
        List<AISAlarmData> children = new ArrayList<>();
        if (position >= 0 && mItems != null && position < mItems.size()) {
            mItems.remove(position);
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) == null || mItems.get(i).itemType != S_TYPE_ALARM)
                    continue;
                HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(i);
                AISAlarmData alarmData = new AISAlarmData();
                alarmData.setId(item.getId());
                alarmData.setAlarm(item.getAlarm());
                alarmData.setRepeat(item.getRepeat());
                String tag = TextUtils.isEmpty(item.getTag()) ? getString(R.string.str_hd_alarm_default_tag) : item.getTag();
                alarmData.setTag(tag);
                alarmData.setaId(item.getaId());
                alarmData.setTitle(item.getTitle());
                alarmData.setrId(item.getrId());
                children.add(alarmData);
            }
        }
        // The remaining rows still include the prompt row, so the counts differ whenever it is
        // present. With three alarms plus the prompt, deleting one leaves three rows and two
        // alarms; since 2 != 3, those two alarms are sent. If only the prompt is left, an empty
        // list is sent.
        if (children.size() != mItems.size()) {
            showWaitingDialog();
            AISAlarmPushData alarmPushData = new AISAlarmPushData();
            alarmPushData.setList(children);
            Gson gson = GsonUtil.createGsonWithoutFormat();
            String json = gson.toJson(alarmPushData);
            deleteRequestId = mgr.sendSetAisAlarm(hdUid, json);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // The add/edit screen returns the device's list reply under this key. It goes through
            // the same parse-cache-refresh path as a delete reply.
            String content = data.getStringExtra("larm_content");
            handleAlarmListResponse(content);
        }
    }

    @Override
    public String getPageName() {
        return "AI_ALARM_LIST";
    }

    /**
     * Sets the new switch bit on the row before the device answers and remembers its position.
     * Later, handleSwitchResponse or the switch timeout may flip it back.
     */
    @Override
    public void onClockSwitch(int position, boolean to) {
        HdAisAlarmItem item = (HdAisAlarmItem) adapter.getItem(position);
        if (item == null) return;
        showWaitingDialog();
        item.setRepeat(HdAisAlarmItem.addOrRemoveSwitch(to, item.getRepeat()));
        clockPosition = position;
        List<AISAlarmData> children = new ArrayList<>();
        // The whole alarm list is sent, not just the changed row. Tags are copied as they are,
        // without the default substitution used when deleting.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == null || mItems.get(i).itemType != S_TYPE_ALARM)
                continue;
            HdAisAlarmItem hdAisAlarmItem = (HdAisAlarmItem) mItems.get(i);
            AISAlarmData alarmData = new AISAlarmData();
            alarmData.setId(hdAisAlarmItem.getId());
            alarmData.setAlarm(hdAisAlarmItem.getAlarm());
            alarmData.setRepeat(hdAisAlarmItem.getRepeat());
            alarmData.setTag(hdAisAlarmItem.getTag());
            alarmData.setaId(hdAisAlarmItem.getaId());
            alarmData.setTitle(hdAisAlarmItem.getTitle());
            alarmData.setrId(hdAisAlarmItem.getrId());
            children.add(alarmData);
        }
        AISAlarmPushData alarmPushData = new AISAlarmPushData();
        alarmPushData.setList(children);
        Gson gson = GsonUtil.createGsonWithoutFormat();
        String json = gson.toJson(alarmPushData);
        switchRequestId = mgr.sendSetAisAlarm(hdUid, json);
    }

    @Override
    public void onClickSetting(HdAisAlarmItem item) {
        if (item == null) return;
        // Edits use the same request code as adds; the result is handled in onActivityResult.
        HdAlarmAddActivity.startActivityForUpdate(this, hdUid, item.getId(), IHDRequestCode.S_REQUEST_CODE_ALARM_ADD);
    }

    @Override
    public void onItemLongClick(HdAisAlarmItem item, final int position) {
        DWDialog.showCommonHDialog(this, R.string.str_delete_hd_alarm_tip,
                false, R.string.str_hd_common_ok, R.string.str_hd_common_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The delete is only sent when the network is available; otherwise a tip
                        // is shown and no row is removed.
                        if (!DWNetWorkUtils.networkIsAvailable(HdAlarmActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                            return;
                        }
                        deleteAlarmAt(position);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * At most one waiting dialog exists: any earlier one is hidden first. Cancelling the dialog
     * closes the whole screen, not just the pending request.
     */
    private void showWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
        waitingDialog = new BTWaittingDialog(this, false, getString(R.string.waiting));
        waitingDialog.showWaittingDialog();
        waitingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void hideWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
    }

    /**
     * type is "0" for the empty-state add button and "1" for the title-bar add button.
     */
    private void logAddClick(String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type);
        AliAnalytics.logAiV3(getPageNameWithId(), "Click_Add", null, map);
    }
}
