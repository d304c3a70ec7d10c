/*
 * Lists the user's bound hardware devices from HdMgr's cache and lets the user either open one
 * (choose mode) or switch the active device, unbind devices and start binding a new one (manage
 * mode). The mode comes from the "from" extra: S_TYPE_ADD_NEW_HARDWARE means choose and
 * S_TYPE_DIVIDER means manage. updateListFromCache rebuilds the rows from the cache after data
 * init, on every onStart, and when the matching "/hd/bind/devices/get" reply succeeds. Request ids
 * stored in fields tie each reply message back to the request this page sent. Device switching and
 * unbinding go out as requests, and their results arrive through registered message receivers,
 * which update the selection, remove rows or leave the page.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.IHDBind;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdChooseDeviceAdapter;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDBindInfoItem;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Taps on any row arrive through onItemClick, while taps on a row's unbind control come through
 * the adapter's onClickUnbind callback.
 */
public class HdChooseDeviceActivity extends BTListBaseActivity implements OnItemClickListener {
    /**
     * Holds only the "changing device" dialog; unbind progress uses the base class's
     * showBTWaittingDialog instead.
     */
    private BTWaittingDialog waittingDialog;
    private RecyclerListView recyclerView;
    private HdChooseDeviceAdapter adapter;
    private HdMgr hdMgr;
    /**
     * The hdUid of the currently active device is -1 when the page is opened without one, and only
     * values above zero mark a row as selected.
     */
    private long selectedHdUid;
    /**
     * Stores the id returned by getBindDevices; replies carrying another requestId are ignored,
     * and 0 means nothing has been requested yet.
     */
    private int bindDevicesRequestId;
    private boolean pendingFirstLoad;
    /**
     * Matched against the requestId in "/hd/bind/remove" replies; 0 means no unbind has been sent
     * from this page.
     */
    private int unbindRequestId;//设备解绑的requestId
    /**
     * The row whose hdUid equals selectedHdUid, compared with an unbind reply's deviceId to tell
     * whether the active device itself was removed.
     */
    private HDBindInfoItem selectedItem;
    private int fromType;
    /**
     * These constants serve both as adapter row types and as values of fromType, where
     * S_TYPE_DIVIDER marks manage mode and S_TYPE_ADD_NEW_HARDWARE marks choose mode.
     */
    public static final int S_TYPE_HARDWARE = 2;//绑定的硬件
    public static final int S_TYPE_DIVIDER = 3;//分割线
    public static final int S_TYPE_ADD_NEW_HARDWARE = 4;//绑定新硬件
    public static final int S_TYPE_MANAGER_UNBIND_HARDWARE = 6;//绑定的硬件

    /**
     * Opens choose mode with no preselected device, so selectedHdUid stays -1 and no row is
     * marked.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HdChooseDeviceActivity.class);
        intent.putExtra("from", S_TYPE_ADD_NEW_HARDWARE);
        context.startActivity(intent);
    }

    /**
     * Opens manage mode; hdUid is the active device, whose row gets the selected mark and ignores
     * taps.
     */
    public static void startActivityFromSetting(Activity activity, long hdUid) {
        Intent intent = new Intent(activity, HdChooseDeviceActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("from", S_TYPE_DIVIDER);
        activity.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_choose_device;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        hdMgr = HdMgr.getInstance();
        Intent intent = getIntent();
        // Falls back to choose mode when the extra is absent.
        fromType = intent.getIntExtra("from", S_TYPE_ADD_NEW_HARDWARE);
        selectedHdUid = intent.getLongExtra("hdUid", -1);
        pendingFirstLoad = true;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = findViewById(R.id.title_bar);
        if (fromType == S_TYPE_DIVIDER) {
            mBaseTitleBar.setTitleText(R.string.str_hd_manager_hardware_title);
        } else {
            mBaseTitleBar.setTitleText(R.string.str_hd_choose_hardware_title);
        }
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This adapter is not attached to the RecyclerView here; updateListFromCache builds and
        // attaches a fresh one each time it has rows.
        adapter = new HdChooseDeviceAdapter(recyclerView, getPageNameWithId()) {
            @Override
            public void onClickUnbind(HDBindInfoItem item) {
                showUnbindDialog(item);
            }
        };
        recyclerView.setItemClickListener(this);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        List<HDBindInfo> list = HdMgr.getInstance().getBindDevicesCache();
        // With an empty cache a different state is set and no rows are built; with a cache the
        // rows show at once while the request below refreshes them.
        if (list == null || list.isEmpty()) {
            setState(1, false, true, true);
        } else {
            updateListFromCache();
            setState(0, false, false, true);
        }
        // Each mode requests the device list through a different HdMgr overload. The returned id
        // is matched in registerBindDevicesReceiver.
        if (fromType == S_TYPE_DIVIDER) {
            bindDevicesRequestId = HdMgr.getInstance().getBindDevices();
        } else {
            bindDevicesRequestId = HdMgr.getInstance().getBindDevices(true);
        }
    }

    /**
     * 通过缓存设备列表,初始化列表
     */
    private void updateListFromCache() {
        // Rebuilds the whole row list. Each cached device reuses its existing row when
        // findAndUpdateItem finds one by deviceId; otherwise a new row is created with a type that
        // depends on the mode. Old rows that are not reused are dropped because mItems is replaced
        // by the new list.
        List<HDBindInfo> localList = HdMgr.getInstance().getBindDevicesCache();
        boolean isNew = false;
        List<BaseItem> items = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(localList)) {
            for (int i = 0; i < localList.size(); i++) {
                HDBindInfo item = localList.get(i);
                HDBindInfoItem HDBindInfoItem;
                if (item != null) {
                    HDBindInfoItem = findAndUpdateItem(item, item.getDeviceId());
                    // Reused rows keep their earlier isNew flag; only newly created rows compute
                    // it.
                    if (HDBindInfoItem == null) {
                        // In choose mode a new row is flagged isNew unless its hdUid is in HdMgr's
                        // local device list. For example, with locals [5, 9] a device with hdUid 9
                        // is not new and one with hdUid 7 is. An empty or missing local list marks
                        // every new row as new.
                        if (fromType == S_TYPE_ADD_NEW_HARDWARE) {
                            HDBindInfoItem = new HDBindInfoItem(S_TYPE_HARDWARE, item);
                            List<Long> locals = HdMgr.getInstance().getLocalDeviceList();
                            if (ArrayUtils.isEmpty(locals)) {
                                isNew = true;
                            } else {
                                isNew = true;
                                for (int m = 0; m < locals.size(); m++) {
                                    Long l = locals.get(m);
                                    if (l != null && l == HDBindInfoItem.getHdUid()) {
                                        isNew = false;
                                        break;
                                    }
                                }
                            }
                            HDBindInfoItem.isNew = isNew;
                        } else {
                            HDBindInfoItem = new HDBindInfoItem(S_TYPE_MANAGER_UNBIND_HARDWARE, item);
                        }
                    }
                    HDBindInfoItem.setFrom(fromType);
                    // Selection is recomputed on every rebuild, so the selectedHdUid set by the
                    // change-result receiver decides which row is marked next time.
                    if (HDBindInfoItem.getHdUid() == selectedHdUid && selectedHdUid > 0) {
                        selectedItem = HDBindInfoItem;
                        HDBindInfoItem.setSelected(true);
                    } else {
                        HDBindInfoItem.setSelected(false);
                    }
                    HDBindInfoItem.setHasBottomLine(true);
                    items.add(HDBindInfoItem);
                }
            }
        }
        // Manage mode always ends with a spacer row and an "add new hardware" row, so this
        // method's empty view can only appear in choose mode.
        if (fromType == S_TYPE_DIVIDER) {
            HdDividerItem hdDividerItem = new HdDividerItem(S_TYPE_DIVIDER, HdDividerItem.S_HEIGHT_56);
            items.add(hdDividerItem);
            BaseItem baseItem = new BaseItem(S_TYPE_ADD_NEW_HARDWARE);
            items.add(baseItem);
        }
        mItems = items;
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            // A new adapter replaces the previous one on each non-empty rebuild; its unbind
            // callback routes to showUnbindDialog just like the one built in initViewsV1.
            adapter = new HdChooseDeviceAdapter(recyclerView, getPageNameWithId()) {
                @Override
                public void onClickUnbind(HDBindInfoItem item) {
                    showUnbindDialog(item);
                }
            };
            adapter.setItems(mItems);
            recyclerView.setAdapter(adapter);
            setEmptyVisible(false, false, null);
        }
    }

    /*
        通过item对应的deviceId，内部完成mItems中item的消除和更新，然后将更新后的item返回
     */
    private HDBindInfoItem findAndUpdateItem(HDBindInfo hdBindInfo, String deviceId) {
        // Only S_TYPE_HARDWARE rows are searched, so manage-mode rows are never reused and are
        // rebuilt each time. An empty deviceId never matches. The found row is removed from the
        // old list, so a second cached entry with the same deviceId cannot claim it again.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == S_TYPE_HARDWARE) {
                    HDBindInfoItem HDBindInfoItem = (HDBindInfoItem) mItems.get(i);
                    if (TextUtils.equals(HDBindInfoItem.getDeviceId(), deviceId)) {
                        if (!TextUtils.isEmpty(deviceId)) {
                            HDBindInfoItem.update(hdBindInfo);
                            mItems.remove(i);
                            return HDBindInfoItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds from cache each time the page becomes visible again, picking up changes made on
        // pages opened from here, such as binding a new device.
        updateListFromCache();
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerBindDevicesReceiver();
        registerUnbindReceiver();
        // Handles the reply to the delayed "s_message_change_device" message posted from
        // onItemClick. It always closes the changing dialog, but only manage mode updates the
        // selection.
        registerMessageReceiver("s_message_change_device_result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                dismissWaittingDialog();
                if (fromType != S_TYPE_DIVIDER) {
                    return;
                }
                HDBindInfo info = (HDBindInfo) msg.obj;
                if (info == null || TextUtils.isEmpty(info.getDeviceId())) {
                    return;
                }
                String id = info.getDeviceId();
                // Marks the row with the reported deviceId as selected, unmarks any row that was
                // selected before, and notifies only rows whose state changed. Both row types are
                // checked because manage-mode rows use S_TYPE_MANAGER_UNBIND_HARDWARE.
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == S_TYPE_HARDWARE) {
                        HDBindInfoItem HDBindInfoItem = (HDBindInfoItem) mItems.get(i);
                        if (TextUtils.equals(id, HDBindInfoItem.getDeviceId())) {
                            HDBindInfoItem.setSelected(true);
                            selectedHdUid = HDBindInfoItem.getHdUid();
                            selectedItem = HDBindInfoItem;
                            adapter.notifyItemChanged(i, i);
                        } else if (HDBindInfoItem.isSelected()) {
                            HDBindInfoItem.setSelected(false);
                            adapter.notifyItemChanged(i, i);
                        }
                    }
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == S_TYPE_MANAGER_UNBIND_HARDWARE) {
                        HDBindInfoItem hdBindInfoItem = (HDBindInfoItem) item;
                        if (TextUtils.equals(id, hdBindInfoItem.getDeviceId())) {
                            hdBindInfoItem.setSelected(true);
                            selectedHdUid = hdBindInfoItem.getHdUid();
                            selectedItem = hdBindInfoItem;
                            adapter.notifyItemChanged(i, i);
                        } else if (hdBindInfoItem.isSelected()) {
                            hdBindInfoItem.setSelected(false);
                            adapter.notifyItemChanged(i, i);
                        }
                    }
                }
            }
        });
    }

    private void registerBindDevicesReceiver() {
        registerMessageReceiver("/hd/bind/devices/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies that arrive before any request id is stored are skipped.
                if (bindDevicesRequestId == 0) return;
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == bindDevicesRequestId) {
                    // Any matching reply, success or not, applies the same state as a filled
                    // cache. On failure, the empty view with its second flag set appears only when
                    // there are no rows to show.
                    setState(0, false, false, true);
                    if (BaseActivity.isMessageOK(msg)) {
                        updateListFromCache();
                    } else {
                        if (mItems == null || mItems.size() == 0) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    private void registerUnbindReceiver() {
        registerMessageReceiver("/hd/bind/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Both dialogs are closed: the changing dialog here, and the base class's unbind
                // progress dialog once the reply matches.
                dismissWaittingDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                String deviceId = bundle.getString("deviceId");
                // Missing extras default to visitor permission and hdUid 0.
                int permission = bundle.getInt("permission", IHDBind.Permission.VISITOR);
                long hdUid = bundle.getLong("hdUid", 0);
                if (unbindRequestId != 0 && requestId == unbindRequestId) {
                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(msg)) {
                        // Only a successful unbind with admin permission triggers HdMgr.sendUnBind
                        // for that hdUid.
                        if (permission == IHDBind.Permission.ADMIN) {
                            HdMgr.getInstance().sendUnBind(hdUid);
                        }
                        if (!TextUtils.isEmpty(deviceId) &&
                                selectedItem != null && deviceId.equals(selectedItem.getDeviceId())) {//解绑的硬件是当前选中的硬件
                            //解绑了选中的硬件
                            HdMusicController.getInstance().unBindHdUid(hdUid);
                            // When the active device was removed, its hdUid is released from
                            // HdMusicController and the app routes to the main page with a fixed
                            // flag value. A routing exception is only printed, and the analytics
                            // event is still logged.
                            try {
                                QbbRouter.with(HdChooseDeviceActivity.this).build("qbb6url://app/main")
                                        .withFlags(71303168).go();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AliAnalytics.logAiV3(getPageNameWithId(), "Relieve", null, null);
                        } else {
                            if (!TextUtils.isEmpty(deviceId)) {
                                if (mItems == null || mItems.isEmpty()) return;
                                // Otherwise only the manage-mode row with that deviceId is
                                // removed, scanning from the end and stopping at the first match.
                                for (int i = mItems.size() - 1; i >= 0; i--) {
                                    BaseItem item = mItems.get(i);
                                    if (item != null && item.itemType == S_TYPE_MANAGER_UNBIND_HARDWARE) {
                                        HDBindInfoItem hdBindInfoItem = (HDBindInfoItem) item;
                                        if (hdBindInfoItem.getDeviceId().equals(deviceId)) {
                                            mItems.remove(i);
                                            adapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {//解绑失败
                        // Shows the server's error text when there is one, and otherwise falls
                        // back to the numeric code in arg1.
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            HDCommonUtils.showError(HdChooseDeviceActivity.this, BaseActivity.getErrorInfo(msg));
                        } else {
                            HDCommonUtils.showError(HdChooseDeviceActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingFirstLoad) {
            pendingFirstLoad = false;
        }
        // The adapter's isResume flag follows the page's visible state: it is set here and cleared
        // in onStop. onStart's rebuild runs first, so the adapter present at resume is the one
        // flagged.
        adapter.isResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.isResume = false;
    }

    @Override
    public String getPageName() {
        // The analytics page name depends on the mode; any other value falls back to the base
        // name.
        if (fromType == S_TYPE_ADD_NEW_HARDWARE) {
            return "AI_CHOOSE_DEVICE";
        }else if(fromType == S_TYPE_DIVIDER){
            return "AI_DEVICE_MANAGE";
        }
        return super.getPageName();
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Ignores taps when the list is empty or the position is outside mItems.
        if (ArrayUtils.isEmpty(mItems)) return;
        if (ArrayUtils.inRange(mItems, position)) {
            BaseItem baseItem = mItems.get(position);
            if (baseItem == null) return;
            switch (baseItem.itemType) {
                case S_TYPE_HARDWARE:
                    if (baseItem instanceof HDBindInfoItem) {
                        // Row data is re-read from HdMgr's cache by deviceId; a missing hdUid
                        // becomes -1 through V.tl.
                        HDBindInfo hdBindInfo = HdMgr.getInstance().getBindDeviceCache(((HDBindInfoItem) baseItem).getDeviceId());
                        long hdUid = V.tl(hdBindInfo.getHdUid(), -1L);
                        // In choose mode a tap opens the device home page for that deviceId.
                        if (fromType == S_TYPE_ADD_NEW_HARDWARE) {
                            HdHomeActivity.actionStart(this, hdBindInfo.getDeviceId());
                        } else if (fromType == S_TYPE_DIVIDER) {
                            // Switching needs the network; without it a tip is shown and nothing
                            // is sent.
                            if (!NetWorkUtils.networkIsAvailable(this)) {
                                BTLog.d("network_error", getClass().getName());
                                HDCommonUtils.showTipInfo(this, R.string.err_network);
                                return;
                            }
                            // Tapping the device that is already active does nothing.
                            if (hdUid == selectedHdUid) {
                                return;
                            }
                            // Shows the changing dialog, then posts the switch request after 500
                            // ms; the result comes back through "s_message_change_device_result".
                            showChangingDialog();
                            final Message msg = new Message();
                            msg.obj = hdBindInfo;
                            LifeApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_change_device", msg);
                                }
                            }, 500);
                        }
                        AliAnalytics.logAiV3(getPageNameWithId(), "Click", hdBindInfo.getLogTrackInfo(), null);
                        HDBindInfoItem item = (HDBindInfoItem) baseItem;
                        // The first tap on a new row clears its flag and records its hdUid in
                        // HdMgr's local device list, so later rebuilds no longer mark it as new.
                        if (item.isNew) {
                            item.isNew = false;
                            HdMgr.getInstance().putLocalDeviceMap(item.getHdUid());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Manage-mode rows follow the same switch flow as above: network check, skip if
                // already active, then a delayed "s_message_change_device" message.
                case S_TYPE_MANAGER_UNBIND_HARDWARE:
                    if (baseItem instanceof HDBindInfoItem) {
                        HDBindInfo hdBindInfo = HdMgr.getInstance().getBindDeviceCache(((HDBindInfoItem) baseItem).getDeviceId());
                        long hdUid = V.tl(hdBindInfo.getHdUid(), -1L);
                        if (!NetWorkUtils.networkIsAvailable(this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(this, R.string.err_network);
                            return;
                        }
                        if (hdUid == selectedHdUid) {
                            return;
                        }
                        showChangingDialog();
                        final Message msg = new Message();
                        msg.obj = hdBindInfo;
                        LifeApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_change_device", msg);
                            }
                        }, 500);
                    }
                    break;
                // Logs a "Bind" click, then opens the bind-type page with the value 2.
                case S_TYPE_ADD_NEW_HARDWARE:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Type", "Bind");
                    AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, map);
                    HdBindTypeActivity.startActivity(this, 2);
                    break;
            }
        }
    }

    /**
     * Asks for confirmation before unbinding. The network is checked both before showing the
     * dialog and again on confirm, because it can drop while the dialog is open.
     */
    private void showUnbindDialog(final HDBindInfoItem item) {
        if (!NetWorkUtils.networkIsAvailable(this)) {
            BTLog.d("network_error", getClass().getName());
            HDCommonUtils.showTipInfo(this, R.string.err_network);
            return;
        }
        if (item == null) {
            return;
        }
        String title, content;
        // The dialog names the device by its user-set screen name, or by the default AI name when
        // the row has no user data.
        if (item.getHdUserData() != null) {//HD自定义了名字
            title = getString(R.string.str_hd_unbind_device_dialog_tip, item.getHdUserData().getScreenName());
            content = getString(R.string.str_hd_unbind_device_dialog_content, item.getHdUserData().getScreenName());
        } else {//HD未自定义名字
            title = getString(R.string.str_hd_unbind_device_dialog_tip, getString(R.string.str_hd_ai_name));
            content = getString(R.string.str_hd_unbind_device_dialog_content, getString(R.string.str_hd_ai_name));
        }
        DWDialog.showCommonDialog(this, title, content, R.layout.bt_custom_hdialog, true,
                getString(R.string.str_hd_unbind_device_dialog_confirm), getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (!NetWorkUtils.networkIsAvailable(HdChooseDeviceActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdChooseDeviceActivity.this, R.string.err_network);
                            return;
                        }
                        String deviceId = item.getDeviceId();
                        String productId = item.getProductId();
                        String deviceSn = item.getDeviceSn();
                        long hdUid = item.getHdUid();
                        // The returned request id is stored so the "/hd/bind/remove" receiver
                        // reacts only to this page's request; -1L is passed as the second
                        // argument.
                        showBTWaittingDialog();
                        unbindRequestId = hdMgr.postUnbindHardware(deviceId, -1L, productId, deviceSn, hdUid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Replaces any existing changing dialog so only one is shown; cancelling it finishes the whole
     * page rather than just hiding the dialog.
     */
    private void showChangingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        waittingDialog = new BTWaittingDialog(this, false, null);
        waittingDialog.updateTitle(getString(R.string.str_hd_changing_device));
        waittingDialog.showWaittingDialog();

        waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Does nothing when no changing dialog is open, and clears the field so the next
     * showChangingDialog starts fresh.
     */
    private void dismissWaittingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
    }
}
