/*
 * Lets the user choose which relatives a bound device is shared with. initDataV1 reads the cached
 * share info for the device id. With two or more relatives, showRelatives builds a header and one
 * row per relative; otherwise the page jumps to HdHomeActivity and closes. Tapping a non-admin row
 * toggles its check, and the right title button sends a bind-share request carrying the checked
 * uids plus the admin. The "/hd/bind/share" receiver opens the home page and finishes whether the
 * request succeeds or fails. Both title buttons log their choice through trackSelection.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindShareParam;
import com.dw.btime.dto.hardware.bind.HDShareInfo;
import com.dw.btime.dto.hardware.bind.HDShareRelative;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdChooseRelativeAdapter;
import com.dw.btime.hd.item.HdShareRelativeItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdChooseRelativeActivity extends BTListBaseActivity {
    public static final String EXTRA_DEVICEID = "extra_deviceId";
    public static final int S_TYPE_HEADER = 0;
    public static final int S_TYPE_RELATIVE = 1;

    private String deviceId;
    private TitleBarV1 titleBar;
    private RecyclerListView recyclerView;
    private HdChooseRelativeAdapter adapter;

    /**
     * Id of the pending bind-share request; the reply receiver acts only on a reply carrying this
     * id.
     */
    private int shareRequestId = 0;

    public static void actionStart(Context context , String deviceId){
        Intent intent = new Intent(context , HdChooseRelativeActivity.class);
        intent.putExtra(EXTRA_DEVICEID , deviceId);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Null when the extra is missing; initDataV1 checks it with TextUtils.isEmpty.
        deviceId = intent.getStringExtra(EXTRA_DEVICEID);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_choose_relative;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        recyclerView = (RecyclerListView) findViewById(R.id.list);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        titleBar.setTitleText(R.string.str_hd_choose_relative_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // Cancel logs the current selection, then goes to the home page without sending a
                // share request.
                trackSelection(false);
                HdHomeActivity.actionStart(HdChooseRelativeActivity.this, deviceId);
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                trackSelection(true);
                HDBindShareParam param = new HDBindShareParam();
                // With an empty device id, the param is sent with none of bid, hdUid, deviceId or
                // uids set.
                if (!TextUtils.isEmpty(deviceId)){
                    HDBindInfo bindInfo = HdMgr.getInstance().getBindDeviceCache(deviceId);
                    if (bindInfo != null){
                        // Each field is copied only when the cached bind info holds a non-null
                        // value, so missing fields keep the param's defaults.
                        if (bindInfo.getBid() != null){
                            param.setBid(bindInfo.getBid());
                        }
                        if (bindInfo.getHdUid() != null){
                            param.setHdUid(bindInfo.getHdUid());
                        }
                        if (bindInfo.getDeviceId() != null){
                            param.setDeviceId(bindInfo.getDeviceId());
                        }
                    }
                    List<Long> uids = getCheckedUids();
                    param.setUids(uids);
                }
                // The wait dialog is closed by the "/hd/bind/share" receiver once the matching
                // reply arrives.
                showWaitDialog();
                shareRequestId = HdMgr.getInstance().requestHdBindShare(param);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems != null && position >= 0 && position < mItems.size()){
                    BaseItem item = mItems.get(position);
                    // Header taps are ignored, and admin rows never toggle; the admin is still
                    // always shared because getCheckedUids adds rows that have isAdmin set.
                    if (item.itemType == S_TYPE_RELATIVE){
                        HdShareRelativeItem shareRelative = (HdShareRelativeItem) mItems.get(position);
                        if (shareRelative != null && !shareRelative.isAdmin){
                            toggleItem(shareRelative);
                        }
                    }
                }
            }
        });
    }

    // uids of the checked relatives plus the admin
    private List<Long> getCheckedUids(){
        List<Long> uids = new ArrayList<>();
        if (mItems != null && !mItems.isEmpty()){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == S_TYPE_RELATIVE){
                    HdShareRelativeItem item = (HdShareRelativeItem) baseItem;
                    // The admin row counts whether it is checked or not; an admin plus two checked
                    // rows out of four relatives gives three uids, in list order.
                    if (item.isChecked || item.isAdmin){
                        uids.add(item.uid);
                    }
                }
            }
        }
        return uids;
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // State 1 lasts until showRelatives sets state 0.
        setState(1 , false , false , false);

        if (TextUtils.isEmpty(deviceId)){
            finish();
        }
        HDShareInfo info = HdMgr.getInstance().getBindShareInfoCache(deviceId);
        // Zero or one relative leaves nothing to choose between, so the page opens the home page
        // and closes.
        if (info != null && info.getShareRelatives() != null && info.getShareRelatives().size() >= 2){
            showRelatives(info);
        }else {
            HdHomeActivity.actionStart(this , deviceId);
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/bind/share", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = 0;
                if (bundle != null){
                    requestId = bundle.getInt("requestId" , 0);
                }

                // Replies with id 0 or belonging to another request are ignored.
                if (requestId != 0 && requestId == shareRequestId){
                    hideWaitDialog();
                    // Success and failure both open the home page and finish; failure also shows
                    // the error info from the message.
                    if (BaseActivity.isMessageOK(message)){
                        HdHomeActivity.actionStart(HdChooseRelativeActivity.this , deviceId);
                        finish();
                    }else {
                        HdHomeActivity.actionStart(HdChooseRelativeActivity.this , deviceId);
                        HDCommonUtils.showError(HdChooseRelativeActivity.this , BaseActivity.getErrorInfo(message));
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the share info as a header row followed by one row for each non-null
     * relative.
     */
    private void showRelatives(HDShareInfo info){
        setState(0 , false, false, false);
        List<BaseItem> items = new ArrayList<>();
        if (info != null && info.getShareRelatives() != null && info.getShareRelatives().size() >= 2){
            BaseItem header = new BaseItem(S_TYPE_HEADER);
            items.add(header);
            List<HDShareRelative> relatives = info.getShareRelatives();
            // The admin uid stays -1 when the cached bind info has none, and the same value is
            // passed to every relative row.
            long adminUid = -1;
            HDBindInfo bindInfo = HdMgr.getInstance().getBindDeviceCache(deviceId);
            if (bindInfo != null && bindInfo.getAdminUid() != null){
                adminUid = bindInfo.getAdminUid();
            }
            for (int i = 0; i < relatives.size(); i++) {
                HDShareRelative relative = relatives.get(i);
                if (relative != null){
                    HdShareRelativeItem item = new HdShareRelativeItem(S_TYPE_RELATIVE , relative , adminUid);
                    items.add(item);
                }
            }

            if (mItems == null){
                mItems = new ArrayList<>();
            }
            // Clearing before adding means a repeated call replaces the rows instead of appending
            // to them.
            mItems.clear();
            mItems.addAll(items);
            boolean newList = false;
            // The first call creates the adapter and attaches it to the list; later calls reuse it
            // and refresh it.
            if (adapter == null){
                adapter = new HdChooseRelativeAdapter(recyclerView);
                newList = true;
            }
            if (newList){
                adapter.setItems(mItems);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.setItems(mItems);
                adapter.notifyDataSetChanged();
            }

            if (mItems.isEmpty()){
                setEmptyVisible(true , false , null);
            }
        }else {
            HdHomeActivity.actionStart(this , deviceId);
            finish();
        }
    }

    /**
     * Finds the row by uid, flips its check, and refreshes the whole list; the search stops at the
     * first match.
     */
    private void toggleItem(HdShareRelativeItem item){
        if (item == null || mItems == null){
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == S_TYPE_RELATIVE){
                HdShareRelativeItem relativeItem = (HdShareRelativeItem) baseItem;
                if (relativeItem.uid == item.uid){
                    relativeItem.isChecked = !relativeItem.isChecked;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "AI_CHOOSE_RELATIVE";
    }

    /**
     * Logs a "Sure" or "Cancel" event with the device's bid (0 when not cached), the number of
     * uids getCheckedUids returns (admin included), and that list as text such as "[11, 42]".
     */
    private void trackSelection(boolean sure){
        long bid = 0;
        HDBindInfo bindInfo = HdMgr.getInstance().getBindDeviceCache(deviceId);
        if (bindInfo != null && bindInfo.getBid() != null){
            bid = bindInfo.getBid();
        }
        HashMap<String , String> args = new HashMap<>();
        args.put("bid" , String.valueOf(bid));
        List<Long> uids = getCheckedUids();
        args.put("relnum", String.valueOf(uids.size()));
        args.put("uidlist" , uids.toString());
        AliAnalytics.logAiV3(getPageNameWithId() , sure ? "Sure" : "Cancel" , null , args);
    }
}
