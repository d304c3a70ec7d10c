/*
 * Lets the user choose which baby a hardware device (identified by hdUid) is bound to and which
 * relatives share it, then saves that choice to the server. The screen requests the device's share
 * info, builds a list with a baby header row followed by one row per relative, and lets the user
 * toggle relatives or switch to another baby from a pop-up bar. Each switch triggers a new
 * share-info request and shows a loading row until it returns. Saving or leaving compares the
 * current baby and checked uids against the values first loaded: if nothing changed, the screen
 * just finishes; otherwise it submits a bind-share request, and on success it broadcasts the new
 * bind info on "S_MESSAGE_RELATE_BABY".
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.bind.HDBindShareParam;
import com.dw.btime.dto.hardware.bind.HDShareInfo;
import com.dw.btime.dto.hardware.bind.HDShareInfoRes;
import com.dw.btime.dto.hardware.bind.HDShareRelative;
import com.dw.btime.dto.hardware.im.AisBidPushData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdChangeBabyAdapter;
import com.dw.btime.hd.item.HdBabyDataItem;
import com.dw.btime.hd.item.HdShareRelativeItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdChooseBabyListBar;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HdChangeBabyActivity extends BTListBaseActivity {
    /**
     * Item types used in mItems: the baby header is always at index 0, relatives follow, and the
     * error and loading types are single placeholder rows shown in place of the relatives.
     */
    public static final int S_TYPE_BABY           = 0;
    public static final int S_TYPE_RELATIVE       = 1;
    public static final int S_TYPE_RELATIVE_ERROR = 2;
    public static final int S_TYPE_RELATIVE_LOADING = 3;
    /**
     * Text given to the TitleItem placeholder row so the adapter can tell "no relatives" apart
     * from "request failed".
     */
    public static final String S_ITEM_EMPTY = "empty";
    public static final String S_ITEM_ERROR = "error";

    public static final String EXTRA_HDUID    = "extra_hdUid";
    public static final String EXTRA_BID      = "extra_bid";
    public static final String EXTRA_DEVICEID = "extra_deviceId";
    public static final String EXTRA_BABY_DATA = "extra_baby_data";

    private TitleBarV1                 titleBar;
    private RecyclerListView           listView;

    private HdChooseBabyListBar        babyListBar;
    private HdChangeBabyAdapter        adapter;
    /**
     * Ids of the latest share-info and bind-share requests; responses whose id is 0 or differs
     * from these are ignored, so only the newest request's reply updates the screen.
     */
    private int                        shareInfoRequestId = 0;
    private int                        bindRequestId      = 0;
    private long                       hdUid;
    /**
     * initialBid keeps the baby the screen opened with, while bid follows the user's current
     * choice; comparing the two decides whether anything must be saved.
     */
    private long                       initialBid;
    private long                       bid;
    /**
     * Stays -1 when no cached bind info or admin uid is found.
     */
    private long                       adminUid    = -1;
    private String                     deviceId;
    /**
     * Uids bound to the initial baby as reported by the first share-info response; compared, after
     * sorting, with the current checked uids to detect changes.
     */
    private List<Long>                 initialUids = new ArrayList<>();
    private BabyData babyData;

    /**
     * babyData is optional; without it, showBabyOnly has no header to draw and shows the empty
     * view instead.
     */
    public static void actionStart(Context context, long hdUid, long bid, BabyData babyData) {
        Intent in = new Intent(context, HdChangeBabyActivity.class);
        in.putExtra(HdChangeBabyActivity.EXTRA_BID, bid);
        in.putExtra(HdChangeBabyActivity.EXTRA_HDUID, hdUid);
        if (babyData != null) {
            in.putExtra(HdChangeBabyActivity.EXTRA_BABY_DATA, babyData);
        }
        context.startActivity(in);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Missing extras default to -1, which the bind-share handler treats as no valid baby
        // because it only acts when bid > 0.
        hdUid = intent.getLongExtra(EXTRA_HDUID, -1);
        bid   = intent.getLongExtra(EXTRA_BID, -1);
        try {
            // A failed cast or deserialization only logs the error and leaves babyData null.
            babyData = (BabyData) intent.getSerializableExtra(EXTRA_BABY_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialBid = bid;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_setting_change_baby;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_setting_change_baby_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                confirmExit();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Both lists are sorted before equals so the order of rows does not matter; for
                // example, initial [7, 3] and checked [3, 7] compare equal and the screen simply
                // finishes.
                List<Long> uids = getCheckedUids();
                Collections.sort(initialUids);
                Collections.sort(uids);
                logSaveAction();
                if (initialBid == bid && initialUids.equals(uids)) {
                    finish();
                } else {
                    submitBindShare(uids);
                }
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The pop-up baby bar is created lazily on the first header tap and then reused.
        adapter = new HdChangeBabyAdapter(listView) {
            @Override
            public void onClickChangeBaby(BabyItem item) {
                if (item == null) {
                    return;
                }
                if (babyListBar == null) {
                    babyListBar = new HdChooseBabyListBar(HdChangeBabyActivity.this);
                    babyListBar.setListener(new HdChooseBabyListBar.OnBabyListItemClickListener() {
                        @Override
                        public void onItemClick(BaseItem baseItem) {
                            if (baseItem == null) {
                                return;
                            }
                            BabyItem item = (BabyItem) baseItem;
                            // Picking a baby updates bid right away and replaces the list with the
                            // header plus a loading row; the new request id makes any reply still
                            // pending for the previous baby be dropped.
                            bid = item.babyId;
                            showBabyOnly(true);
                            shareInfoRequestId = HdMgr.getInstance().requestHDShareInfo(hdUid, bid);
                            babyListBar.updateItem(item.babyId);
                        }
                    });
                }
                // Opens the bar with the currently shown baby marked.
                babyListBar.showActionBar(item.babyId);
            }
        };
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against stale positions after the list is swapped out by showShareInfo or
                // showBabyOnly.
                if(position >= 0 && mItems != null && position < mItems.size() && mItems.get(position) != null) {
                    int type = mItems.get(position).itemType;
                    if (type == S_TYPE_RELATIVE) {
                        HdShareRelativeItem item = (HdShareRelativeItem) mItems.get(position);
                        // The admin row cannot be toggled; getCheckedUids always includes it.
                        if (item != null && !item.isAdmin) {
                            toggleRelativeChecked(item);
                        }
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Records the current baby id, the number of checked uids (admin included) and the uid list
     * with the Save event.
     */
    private void logSaveAction() {
        HashMap<String, String> args = new HashMap<>();
        args.put("bid", String.valueOf(bid));
        args.put("relnum", String.valueOf(getCheckedUids().size()));
        args.put("uidlist", getCheckedUids().toString());
        AliAnalytics.logAiV3(getPageNameWithId(), "Save", null, args);
    }

    /**
     * deviceId comes from the cached bind info and may be null if no cache entry was found in
     * initDataV1.
     */
    private void submitBindShare(List<Long> uids) {
        HDBindShareParam shareParam = new HDBindShareParam();
        shareParam.setBid(bid);
        shareParam.setHdUid(hdUid);
        shareParam.setDeviceId(deviceId);
        shareParam.setUids(uids);
        // The waiting dialog stays up until the "/hd/bind/share" reply with a matching
        // bindRequestId hides it.
        showBTWaittingDialog(false);
        bindRequestId = HdMgr.getInstance().requestHdBindShare(shareParam);
    }

    /**
     * Flips the checked state of the row with the same uid and keeps the header's count in step.
     * For example, admin plus two checked relatives gives mCount 3, and unchecking one makes it 2.
     */
    private void toggleRelativeChecked(HdShareRelativeItem item) {
        if (item == null || mItems == null || mItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == S_TYPE_RELATIVE) {
                HdShareRelativeItem relativeItem = (HdShareRelativeItem) baseItem;
                if (relativeItem.uid == item.uid) {
                    relativeItem.isChecked = !relativeItem.isChecked;
                    // Relies on the header always being at index 0, which showShareInfo and
                    // showBabyOnly both ensure.
                    HdBabyDataItem babyDataItem = (HdBabyDataItem) mItems.get(0);
                    if (relativeItem.isChecked) {
                        babyDataItem.mCount = babyDataItem.mCount + 1;
                    } else {
                        babyDataItem.mCount = babyDataItem.mCount - 1;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Collects uids from relative rows only, so placeholder rows add nothing; an empty or null
     * list returns an empty list rather than null.
     */
    private List<Long> getCheckedUids() {
        List<Long> uids = new ArrayList<>();
        if (mItems == null || mItems.isEmpty()) {
            return uids;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == S_TYPE_RELATIVE) {
                HdShareRelativeItem relativeItem = (HdShareRelativeItem) baseItem;
                if (relativeItem.isChecked || relativeItem.isAdmin) {
                    uids.add(relativeItem.uid);
                }
            }
        }
        return uids;
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Device id and admin uid are read from the local bind cache, not from the network, so
        // they reflect whatever was cached before this screen opened.
        HDBindInfo bindInfo = HdMgr.getInstance().getBindDeviceCacheByHdUid(hdUid);
        if (bindInfo != null) {
            deviceId = bindInfo.getDeviceId();
            adminUid = bindInfo.getAdminUid() != null ? bindInfo.getAdminUid() : -1;
        }
        // Puts the screen into its waiting state until the share-info reply arrives.
        setState(1, false, false, false);
        //请求hd获取分享信息接口,获取相关宝宝及其相关人员
        shareInfoRequestId = HdMgr.getInstance().requestHDShareInfo(hdUid, bid);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 注册网络返回消息监听
        registerMessageReceiver("/hd/bind/share/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // A reply for an earlier baby (after the user switched again) carries an old id
                // and is ignored here.
                if (requestId == 0 || requestId != shareInfoRequestId) {
                    return;
                }
                // Leaves the waiting state whether the request succeeded or not.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    HDShareInfoRes res = (HDShareInfoRes) msg.obj;
                    // A missing body or share info is passed as null, which shows the empty view.
                    if (res == null || res.getShareInfo() == null) {
                        showShareInfo(null);
                    } else {
                        showShareInfo(res.getShareInfo());
                    }
                } else {
                    // With no rows yet, the full-screen empty view is shown with its second flag
                    // set, unlike the null-share-info case above.
                    if(mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    } else {
                        // 切换宝宝后请求失败，显示错误项
                        BaseItem second = ArrayUtils.getItem(mItems, 1);
                        if (initialBid != bid || (second != null
                                && second.itemType == S_TYPE_RELATIVE_LOADING)) {
                            // After a baby switch, or while the loading row is still shown, that
                            // row is replaced by an error row. Otherwise, the earlier list stays
                            // as it was.
                            showBabyOnly(false);
                        }
                    }
                    HDCommonUtils.showError(HdChangeBabyActivity.this, BaseActivity.getErrorInfo(msg));
                }
            }
        });

        // Handles the save reply; on failure the screen stays open with its current choices so the
        // user can retry or leave.
        registerMessageReceiver("/hd/bind/share", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (requestId == 0 || requestId != bindRequestId) {
                    return;
                }
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The device is told to switch babies only when the saved baby differs from
                    // the initial one; the new bid is sent as JSON built from AisBidPushData.
                    if (bid > 0 && bid != initialBid) {
                        HdMgr mgr = HdMgr.getInstance();
                        if (bid > 0) {
                            AisBidPushData aisBidPushData = new AisBidPushData();
                            aisBidPushData.setBid(bid);
                            String content = GsonUtil.createGsonWithoutFormat().toJson(aisBidPushData);
                            mgr.sendSetBaby(hdUid, content);
                        }
                    }
                    // Other screens receive the updated bind info from the response on
                    // "S_MESSAGE_RELATE_BABY" before this one closes.
                    HDBindInfoRes res = (HDBindInfoRes) msg.obj;
                    if (res != null) {
                        Message message = new Message();
                        message.obj = res.getHdBindInfo();
                        DWMessageLoopMgr.getMessageLooper().sendMessage("S_MESSAGE_RELATE_BABY", message);
                    }
                    finish();
                } else {
                    HDCommonUtils.showError(HdChangeBabyActivity.this, BaseActivity.getErrorInfo(msg));
                }
            }
        });
    }

    /**
     * Rebuilds the whole list from a share-info reply: header first, one row per non-null
     * relative, or one empty placeholder row if none remain.
     */
    private void showShareInfo(HDShareInfo shareInfo) {
        if (shareInfo == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        HdBabyDataItem babyDataItem = new HdBabyDataItem(S_TYPE_BABY, shareInfo.getBabyData(), 0);
        if (shareInfo.getShareRelatives() != null && !shareInfo.getShareRelatives().isEmpty()) {
            List<HDShareRelative> shareRelatives = shareInfo.getShareRelatives();
            if (initialUids == null) {
                initialUids = new ArrayList<>();
            }
            initialUids.clear();
            int count = 0;
            for (int i = 0; i < shareRelatives.size(); i++) {
                HDShareRelative shareRelative = shareRelatives.get(i);
                if (shareRelative != null) {
                    // A relative counts as initially bound only if the server marks it bound and
                    // the reply is for the initial baby; after a switch to another baby with
                    // relatives, initialUids is cleared and stays empty.
                    if (shareRelative.getIsBinded() != null && shareRelative.getIsBinded()
                            && shareInfo.getBabyData() != null && shareInfo.getBabyData().getBID() != null && shareInfo.getBabyData().getBID() == initialBid
                            && shareRelative.getUid() != null) {
                        initialUids.add(shareRelative.getUid());
                    }
                    // The last argument is true when the shown baby is not the one the screen
                    // opened with.
                    HdShareRelativeItem item = new HdShareRelativeItem(S_TYPE_RELATIVE, shareRelative, adminUid, initialBid != bid);
                    items.add(item);
                    // Header count starts as the number of admin or checked rows, which
                    // toggleRelativeChecked then adjusts by one per tap.
                    if (item.isAdmin || item.isChecked) {
                        count++;
                    }
                }
            }
            babyDataItem.mCount = count;
        }
        if (items.isEmpty()) {
            items.add(new TitleItem(S_TYPE_RELATIVE_ERROR, S_ITEM_EMPTY));
        }
        // Header is inserted last at index 0 so it precedes the relatives or the placeholder.
        items.add(0, babyDataItem);
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.clear();
        mItems = items;
        adapter.setItems(mItems);
        adapter.notifyDataSetChanged();
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Shows the header built from the intent's babyData plus one placeholder row: loading while a
     * share-info request is pending, or error after it fails.
     */
    private void showBabyOnly(boolean isLoading) {
        if (babyData == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        HdBabyDataItem babyDataItem = new HdBabyDataItem(S_TYPE_BABY, babyData, 0);
        items.add(babyDataItem);
        if (isLoading) {
            items.add(new BaseItem(S_TYPE_RELATIVE_LOADING));
        } else {
            items.add(new TitleItem(S_TYPE_RELATIVE_ERROR, S_ITEM_ERROR));
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // The existing list is cleared and refilled in place, unlike showShareInfo, which replaces
        // mItems with a new list.
        mItems.clear();
        mItems.addAll(items);
        adapter.setItems(mItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Back is routed through the same unsaved-changes check as the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Uses the same sorted comparison as the save button, but an unchanged state also rebroadcasts
     * the cached bind info so listeners get a reply even when nothing was submitted.
     */
    private void confirmExit() {
        List<Long> uids = getCheckedUids();
        Collections.sort(initialUids);
        Collections.sort(uids);
        if (initialBid == bid && initialUids.equals(uids)) {
            Message msg = new Message();
            msg.obj = HdMgr.getInstance().getBindDeviceCacheByHdUid(hdUid);
            DWMessageLoopMgr.getMessageLooper().sendMessage("S_MESSAGE_RELATE_BABY", msg);
            finish();
        } else {
            // With changes pending, the user can save (log, then submit the current checked uids)
            // or discard and close without any request.
            DWDialog.showCommonDialog(this, getString(R.string.str_prompt),
                    getString(R.string.str_hd_setting_change_baby_dlg_msg), R.layout.bt_custom_hdialog, true, getString(R.string.str_hd_setting_change_baby_save),
                    getString(R.string.str_hd_setting_change_baby_no_save),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            logSaveAction();
                            submitBindShare(getCheckedUids());
                        }

                        @Override
                        public void onNegativeClick() {
                            finish();
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name for this screen.
        return "AI_CHANGE_BABY";
    }
}
