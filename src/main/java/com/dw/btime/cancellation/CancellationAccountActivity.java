/*
 * Drives the step of account cancellation that checks verification status. The response arrives on
 * "/user/account/cancellation/verify". Code 2 shows a list of verification items; code 1 pages
 * through warning items in a view pager. The list and the pager share the screen: showPager
 * toggles which one is visible, and inPagerMode decides whether back steps through pages. Warnings
 * chosen through deleteOnClickLister gather in selectedWarnings. openVerify sends them to
 * CancellationVerifyActivity inside a CancelationInfo. Every way back resets the verify timer.
 */
package com.dw.btime.cancellation;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.cancellation.adapter.CancellationAccountAdapter;
import com.dw.btime.cancellation.adapter.CancellationAccountPagerAdapter;
import com.dw.btime.cancellation.view.CancellationAccountViewPager;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.cancellation.VerificationInfo;
import com.dw.btime.dto.cancellation.VerificationInfoRes;
import com.dw.btime.dto.cancellation.VerificationItemInfo;
import com.dw.btime.dto.cancellation.WarningInfo;
import com.dw.btime.dto.cancellation.WarningItemInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class CancellationAccountActivity extends BTListBaseActivity implements CancellationAccountPagerAdapter.OperateListener {
    private RecyclerListView recyclerList;
    private CancellationAccountAdapter adapter;
    private CancellationAccountViewPager viewPager;
    private CancellationAccountPagerAdapter pagerAdapter;
    private View progressView;
    /**
     * Zero means no request is outstanding, so releaseCache cancels only a nonzero id.
     */
    private int requestId = 0;
    private View emptyView;
    private List<BaseItem> items;
    private List<WarningItemInfo> warningItems;
    /**
     * Set by the response code. While false, getCurrentPosition returns 0, so back always leaves
     * the screen.
     */
    private boolean inPagerMode = false;
    /**
     * When set, the baby-relative warning is the last page, and save or delete on it advances the
     * pager instead of opening verification.
     */
    private boolean hasBabyRelative = false;
    /**
     * Filled from the response. openVerify passes the phone raw as an extra and encoded through
     * PwdMakerUtils inside CancelationInfo.
     */
    private String phone = "";
    private String areaCode = "";

    public static void open(Context context) {
        Intent intent = new Intent(context, CancellationAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_cancellation_account);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                goBack();
            }
        });
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        recyclerList = findViewById(R.id.recycler_list);
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CancellationAccountAdapter(recyclerList);
        adapter.setMovementListener(movementListener);
        adapter.setCloseListener(closeClickListener);
        recyclerList.setAdapter(adapter);
        //init pager
        viewPager = findViewById(R.id.vp_account_info);
        // warningItems is still null at this point; the real pages are supplied later through
        // setItems in showWarningInfo.
        pagerAdapter = new CancellationAccountPagerAdapter(this, warningItems);
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void initDataV1() {
        showEmptyView(false, false);
        DWViewUtils.displayLoading(progressView, true);
        // The result is delivered to the receiver registered in onRegisterMessageReceiver.
        requestId = BTEngine.singleton().getUserMgr().requestCancellationVerify();
    }

    private void goBack() {
        // In pager mode this steps back one page, e.g. from page 2 to page 1. On page 0, or in
        // list mode, it finishes the activity.
        if(inPagerMode&&getCurrentPosition()!=0){
            viewPager.setCurrentItem(getCurrentPosition()-1);
        }else{
            finish();
        }
        //reset time
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    private void showEmptyView(boolean show, boolean canReload) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, canReload, null);
    }

    /**
     * Only starts the verify screen; callers in showWarningInfo finish this activity themselves,
     * while the pager callbacks leave it on the stack.
     */
    private void openVerify(){
        CancelationInfo ci = new CancelationInfo();
        ci.setActivityInfos(selectedWarnings);
        ci.setPhone(PwdMakerUtils.encode(phone));
        ci.setAreaCode(areaCode);
        Intent intent = new Intent(CancellationAccountActivity.this, CancellationVerifyActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("intel_code", areaCode);
        intent.putExtra("cancellation_info", ci);
        startActivity(intent);
    }

    /**
     * One head row comes first, then one row per item. A null or empty list leaves the adapter's
     * previous rows unchanged.
     */
    private void showVerificationItems(List<VerificationItemInfo> verificationItemInfos) {
        if (verificationItemInfos != null && verificationItemInfos.size() > 0) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            CancellationAccountItem item;
            CancellationAccountItem headItem = new CancellationAccountItem(CancellationAccountItem.TYPE_HEAD);
            items.add(headItem);
            for (VerificationItemInfo info : verificationItemInfos) {
                item = new CancellationAccountItem(info, CancellationAccountItem.TYPE_ITEM);
                items.add(item);
            }
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showPager(boolean showList) {
        if (showList) {
            recyclerList.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            recyclerList.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Holds the warnings marked through deleteOnClickLister; saveOnClickLister removes them again.
     */
    private List<WarningItemInfo> selectedWarnings = new ArrayList<>();

    /**
     * Activity warnings come first and the baby-relative warning is appended last, e.g. two
     * activity infos plus a baby info give three pages, with the baby info on page 2. With no
     * warnings at all, or a null WarningInfo, verification opens directly and this screen closes.
     */
    private void showWarningInfo(WarningInfo warningInfo) {
        if (warningInfo != null) {
            if (warningItems == null) {
                warningItems = new ArrayList<>();
            } else {
                warningItems.clear();
            }
            List<WarningItemInfo> activityInfos = warningInfo.getActivityInfos();
            if (activityInfos != null && activityInfos.size() > 0) {
                warningItems.addAll(activityInfos);
            }
            WarningItemInfo babyInfo = warningInfo.getBabyRelativeInfo();
            if (babyInfo != null) {
                hasBabyRelative = true;
                warningItems.add(babyInfo);
            }
            if(warningItems.isEmpty()){
                openVerify();
                finish();
                return;
            }
            if (pagerAdapter != null) {
                pagerAdapter.setItems(warningItems);
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            openVerify();
            finish();
        }
    }

    private BTMovementMethod.OnBTMovementListener movementListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String content, BTMovementMethod.LinkType type, String typeName, long value, String typeStr) {
            onQbb6Click(typeName);
        }
    };

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_account_list;
    }

    @Override
    public void onRegisterMessageReceiver() {
        String key = "/user/account/cancellation/verify";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                DWViewUtils.displayLoading(progressView, false);
                // Loading is hidden for every outcome. Codes other than 1 or 2 change neither
                // view, and a failure shows an empty view that can reload.
                if (isMessageOK(msg)) {
                    VerificationInfoRes res = (VerificationInfoRes) msg.obj;
                    if (res != null) {
                        VerificationInfo info = res.getVerificationInfo();
                        if (info != null) {
                            // Stored before branching, because openVerify reads them in either
                            // mode.
                            phone = info.getPhone();
                            areaCode = info.getAreaCode();
                            BTLog.i(TAG,"cancellation is success："+info.getCode());
                            if (info.getCode() == 2) {
                                List<VerificationItemInfo> infos = info.getVierificationItemInfos();
                                inPagerMode = false;
                                showPager(true);
                                showVerificationItems(infos);
                            } else if (info.getCode() == 1) {
                                WarningInfo warningInfo = info.getInfos();
                                inPagerMode = true;
                                showPager(false);
                                showWarningInfo(warningInfo);
                            }
                        }
                    }
                } else {
                    showEmptyView(true, true);
                }

            }
        });
    }

    @Override
    public void releaseCache() {
        if (requestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.setListener(null);
        }
        if (adapter != null) {
            adapter.setCloseListener(null);
        }
        BTMovementMethod.getInstance().removeOnBTMovementListener(movementListener);
    }

    @Override
    public void onBackPressed() {
        if(inPagerMode&&getCurrentPosition()!=0){
            viewPager.setCurrentItem(getCurrentPosition()-1);
        }else{
            super.onBackPressed();
        }
        //reset time
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    /*
     * close
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The current page's warning is removed from the selection before moving on. With 3 warnings
     * and no baby relative, page 2 satisfies 3 == 2 + 1 and opens verification. Any exception,
     * such as warningItems still being null in list mode, is logged and swallowed.
     */
    @Override
    public void saveOnClickLister() {
        try{
            selectedWarnings.remove(warningItems.get(getCurrentPosition()));
            if (!hasBabyRelative && warningItems.size() == getCurrentPosition() + 1) {
                openVerify();
            } else {
                viewPager.setCurrentItem(getCurrentPosition() + 1);
            }
        }catch (Exception e){
            BTLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Outside pager mode this is always 0, which makes the back handlers finish instead of paging.
     */
    private int getCurrentPosition(){
        if(viewPager!=null&&inPagerMode){
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * The contains check keeps a warning from being added twice. The navigation that follows
     * matches saveOnClickLister.
     */
    @Override
    public void deleteOnClickLister() {
        try{
            if (!selectedWarnings.contains(warningItems.get(getCurrentPosition()))) {
                selectedWarnings.add(warningItems.get(getCurrentPosition()));
            }
            if (!hasBabyRelative && warningItems.size() == getCurrentPosition() + 1) {
                openVerify();
            } else {
                viewPager.setCurrentItem(getCurrentPosition() + 1);
            }
        }catch (Exception e){
            BTLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void confirmOnClickLister() {
        // Opens verification with whatever is selected so far, regardless of the current page.
        openVerify();
    }

    private final String TAG = "CancellationAccountActivity";
}
