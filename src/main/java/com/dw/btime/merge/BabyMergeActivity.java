/*
 * Shows pairs of baby records that may be duplicates and lets the user merge one pair. On setup
 * the current baby list is reordered by buildBabyItems, handed to the baby manager to compute
 * merge pairs, and shown below one header row through BabyMergeAdapter. Confirming a pair sends a
 * merge request whose id is kept in mergeRequestId. When the matching start reply succeeds, a
 * background loop sends a check request every 10 seconds; each matching check reply either
 * finishes the merge (status 1), fails it, or leaves polling running. The checkStopped flag is
 * shared between that loop and the main-thread handlers, and it is set on success, on failure and
 * on destroy.
 */
package com.dw.btime.merge;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BabyMergeActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private RecyclerListView mergeList;
    private LinearLayoutManager layoutManager;
    private BabyMergeAdapter adapter;
    private View progressView, emptyView;
    private List<MergeItem> mergeItems;
    private List<BaseItem> items;
    /**
     * Index 0 holds the creator baby id and index 1 the other baby id, both filled by
     * requestMerge. resetMergedBabyIds builds its "creator-other" key from them, and the timeline
     * jump after success uses index 1.
     */
    private long[] mergedBabyIds = new long[2];
    private long creatorBabyId = 0;
    private long otherBabyId = 0;
    private long userId = 0;
    /**
     * Zero means no start request is pending. It is cleared as soon as the matching reply arrives,
     * so a repeated reply with the same id is ignored.
     */
    private int mergeRequestId = 0;//申请合并时requestId
    /**
     * This is written on the polling thread and read and cleared by the main-thread handler, which
     * is why it is volatile. Each poll overwrites it, so only the reply to the latest poll is
     * acted on.
     */
    private volatile int mergeCheckId = 0;//检查合并状态时requestId
    private BabyMergeMaskDialog maskDialog;//请求进度dialog
    /**
     * The polling loop reads this on an executor thread; volatile lets a stop set on the main
     * thread end the loop after its current sleep.
     */
    private volatile boolean checkStopped = false;//是否停止mergeCheck执行

    @Override
    public int generateIdLayout() {
        return R.layout.activity_merge_baby;
    }

    @Override
    public String getPageName() {
        return "Merge_Baby";
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mergeList = (RecyclerListView) findViewById(R.id.list_merge_baby);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        titleBar.setTitleText(R.string.str_merge_baby_space);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        items = new ArrayList<>();
        adapter = new BabyMergeAdapter(mergeList, this);
        layoutManager = new LinearLayoutManager(this);
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        // buildBabyItems returns null only for a null baby list. With no babies, mergeItems stays
        // null and the empty view is shown instead of the list.
        List<BaseItem> babyItems = buildBabyItems(BabyDataMgr.getInstance().getBabyList());
        if (babyItems != null && !babyItems.isEmpty()) {
            mergeItems = babyMgr.calculateMergeForActivity(babyItems);
        }
        if (mergeItems != null && !mergeItems.isEmpty()) {
            BTViewUtils.setViewGone(emptyView);
            buildItems();
        } else {
            BTViewUtils.setViewVisible(emptyView);
        }
        adapter.setItems(items);
        adapter.setMergeBabyListener(new BabyMergeAdapter.MergeBabyListener() {
            @Override
            public void onMerge(final BabyItem babyItem1, final BabyItem babyItem2) {
                logClickEvent("Button", "Merge_Baby_Zone");
                BTDialog.showCommonDialog(BabyMergeActivity.this,
                        R.string.str_prompt, R.string.str_merge_dialog_tip, R.layout.bt_custom_hdialog,
                        false, R.string.str_confirm, R.string.str_cancel,
                        new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                logClickEvent("Button", "Merge_Baby_True");
                                // The request is sent before the progress dialog appears. Only a
                                // failed start reply, or a finished or failed check reply, hides
                                // the dialog again.
                                requestMerge(babyItem1, babyItem2);
                                showMergeMaskDialog();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
        mergeList.setLayoutManager(layoutManager);
        mergeList.setAdapter(adapter);
    }

    /**
     * A null or empty argument is left out of the property map rather than logged as an empty
     * value.
     */
    private void logClickEvent(String itemType, String itemId) {
        HashMap<String, String> prop = new HashMap<String, String>();
        if (!TextUtils.isEmpty(itemType)) {
            prop.put("itemType", itemType);
        }
        if (!TextUtils.isEmpty(itemId)) {
            prop.put("itemId", itemId);
        }
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, prop);
    }

    /**
     * 添加顶部提示项和待合并的宝宝项
     */
    private void buildItems() {
        if (items == null) {
            items = new ArrayList<BaseItem>();
        }
        // Item type 1 matches the adapter's header view type. Because the header is always added
        // first, merge pairs start at position 1.
        items.add(new BaseItem(1));
        if (mergeItems != null && !mergeItems.isEmpty()) {
            items.addAll(mergeItems);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/meger/start", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int id = b.getInt("requestId", 0);

                // Replies that carry another id, or that arrive after the id was cleared, are
                // dropped, so each start request is handled once.
                if (mergeRequestId != 0 && mergeRequestId == id) {
                    mergeRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {//申请成功，则定时查询合并进度情况
                        startCheckMergeBaby();
                    } else {//申请失败
                        hideMergingDialog();
                        CommonUI.showTipInfo(BabyMergeActivity.this, R.string.str_merge_fail);
                    }
                }
            }
        });
        registerMessageReceiver("/baby/meger/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle argument = msg.getData();
                int requestId = argument.getInt("requestId", 0);
                BTLog.i("BabyMergeActivity", "onMessage: requestId = " + requestId + ", mergeCheckId = " + mergeCheckId);
                // This has the same matching rule as the start reply. Clearing the id here means a
                // late reply to the same poll does nothing.
                if (mergeCheckId != 0 && mergeCheckId == requestId) {
                    mergeCheckId = 0;
                    if (BaseActivity.isMessageOK(msg)) {//查询成功
                        BabyMegerRes babyMegerRes = (BabyMegerRes) msg.obj;
                        if (babyMegerRes != null) {
                            // Any other status is ignored. The loop keeps running, and its next
                            // request stores a fresh mergeCheckId to wait for.
                            if (babyMegerRes.getStatus() == 1) {//合并成功
                                stopCheckMergeBaby();
                                hideMergingDialog();
                                // Runs before the timeline jump, so the stored not-to-merge list
                                // no longer holds this pair.
                                resetMergedBabyIds();
                                //跳转到宝宝的时间线
                                if (mergedBabyIds[1] > 0) {
                                    BTUrl.jumpToTimeline(BabyMergeActivity.this, mergedBabyIds[1]);
                                }
                                //刷新宝宝和班级列表
                                BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();

                                ParentAstMgr parentAstMgr = ParentAstMgr.getInstance();
                                parentAstMgr.requestParentingNewParentTypeDelay400ms();
                            }
                        }
                    } else {//查询失败，则关闭弹框
                        // A failed check also ends the polling loop, so no further requests are
                        // sent after the failure tip.
                        stopCheckMergeBaby();
                        hideMergingDialog();
                        CommonUI.showTipInfo(BabyMergeActivity.this, R.string.str_merge_fail);
                    }
                }
            }
        });
    }

    /**
     * 向服务器发送检查合并状态的请求
     */
    private void requestCheckMerge() {
        // Called from the polling thread. The new id replaces the previous one, so a reply to an
        // older poll no longer matches in the check handler.
        mergeCheckId = BTEngine.singleton().getBabyMgr().requestCheckMergeBaby(userId, creatorBabyId, otherBabyId);
        BTLog.i("BabyMergeActivity", "requestCheckMergeBaby , mergeCheckId = " + mergeCheckId);
    }

    /**
     * 请求后台，开始合并宝宝
     */
    private void requestMerge(BabyItem babyItem1, BabyItem babyItem2) {
        if (babyItem1 != null && babyItem2 != null) {
            userId = BTEngine.singleton().getUserMgr().getUID();
            // babyItem1 is tested first, so when the user created both babies, babyItem1 becomes
            // the creator and babyItem2 the other baby.
            if (Utils.isBabyCreator(babyItem1.babyId)) {
                creatorBabyId = babyItem1.babyId;
                otherBabyId = babyItem2.babyId;
            } else if (Utils.isBabyCreator(babyItem2.babyId)) {
                creatorBabyId = babyItem2.babyId;
                otherBabyId = babyItem1.babyId;
            }
            mergedBabyIds[0] = creatorBabyId;
            mergedBabyIds[1] = otherBabyId;
            mergeRequestId = BTEngine.singleton().getBabyMgr().requestMergeBaby(userId, creatorBabyId, otherBabyId);
        }
    }


    /**
     * Wraps every BabyData in a BabyItem and regroups the list by priority. The order is: babies
     * with a positive order value (highest first), then babies created by the current user, then
     * babies with right == 1, then babies whose relationship counts as older, then the rest in
     * their original order. Each group is removed from the working list before the next is picked,
     * so a baby lands in only one group. Null input returns null; an empty list returns an empty
     * list.
     */
    private List<BaseItem> buildBabyItems(List<BabyData> items) {
        if (items == null) {
            return null;
        }
        //转换成BabyItem
        List<BaseItem> list = new ArrayList<>();
        for (BabyData babyData : items) {
            list.add(new BabyItem(babyData, 0));
        }

        //列表过滤，展示冲突宝宝的顺序
        List<BabyItem> tempList1 = new ArrayList<BabyItem>();
        List<BaseItem> tempList2 = new ArrayList<BaseItem>();
        //添加带order的宝宝
        for (BaseItem babyItem : list) {
            if (babyItem != null && babyItem.itemType == 0) {
                BabyItem it = (BabyItem) babyItem;
                if (it.order > 0) {
                    tempList1.add(it);
                }
            }
        }
        list.removeAll(tempList1);
        if (tempList1.size() > 1) {
            // Sorts in descending order; orders 2, 5, 3 become 5, 3, 2. Collections.sort is
            // stable, so equal orders keep their list order.
            Collections.sort(tempList1, new Comparator<BabyItem>() {
                @Override
                public int compare(BabyItem o1, BabyItem o2) {
                    if (o1.order > o2.order) {
                        return -1;
                    } else if (o1.order == o2.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }

        if (!tempList1.isEmpty()) {
            tempList2.addAll(tempList1);
        }

        //自己持有的宝宝，需要排在正妈排期宝宝的前面
        List<BabyItem> items1 = getOwnedBabyItems(list);
        list.removeAll(items1);
        if (!items1.isEmpty()) {
            tempList2.addAll(items1);
        }

        //正妈排期的宝宝，需要排在前面
        List<BabyItem> babyItems1 = getRightBabyItems(list);
        list.removeAll(babyItems1);
        if (!babyItems1.isEmpty()) {
            tempList2.addAll(babyItems1);
        }
        //关系为长辈的宝宝，排在其他宝宝之前
        List<BabyItem> tempList3 = new ArrayList<BabyItem>();
        for (BaseItem babyItem : list) {
            if (babyItem != null && babyItem.itemType == 0) {
                BabyItem it = (BabyItem) babyItem;
                if (ConfigUtils.isOlder(it.relationship)) {
                    tempList3.add(it);
                }
            }
        }
        list.removeAll(tempList3);
        if (!tempList3.isEmpty()) {
            tempList2.addAll(tempList3);
        }

        //其他的排在最后
        if (!list.isEmpty()) {
            tempList2.addAll(list);
        }
        return tempList2;
    }

    private List<BabyItem> getRightBabyItems(List<BaseItem> items) {
        List<BabyItem> babyItems = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(items)) {
            for (BaseItem baseItem : items) {
                if (baseItem != null && baseItem.itemType == 0) {
                    BabyItem itemTmp = (BabyItem) baseItem;
                    if (itemTmp.right == 1) {//正妈排期
                        babyItems.add(itemTmp);
                    }
                }
            }
        }
        return babyItems;
    }

    private List<BabyItem> getOwnedBabyItems(List<BaseItem> items) {
        List<BabyItem> babyItems = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(items)) {
            for (BaseItem baseItem : items) {
                if (baseItem != null && baseItem.itemType == 0) {
                    BabyItem itemTmp = (BabyItem) baseItem;
                    // A baby counts as owned when its creator equals the current user id, which is
                    // read again for each item.
                    if (itemTmp.creator == BTEngine.singleton().getUserMgr().getUID()) {
                        babyItems.add(itemTmp);
                    }
                }
            }
        }
        return babyItems;
    }

    /**
     * 把已合并宝宝的id从不需合并的列表中删除，并清空需合并的列表
     */
    public void resetMergedBabyIds() {
        Config config = BTEngine.singleton().getConfig();
        List<String> repeatedBabysList = config.getRepeatedBabysNot2Merge();
        if (repeatedBabysList == null) {
            repeatedBabysList = new ArrayList<String>();
        }
        if (mergedBabyIds != null) {
            String key = mergedBabyIds[0] + "-" + mergedBabyIds[1];
            repeatedBabysList.remove(key);
        }
        config.setRepeatedBabysNot2Merge(repeatedBabysList);
        config.setRepeatedBabysNeed2Merge(null);
    }

    private void setCheckStopped(boolean isStopped) {
        checkStopped = isStopped;
    }

    /**
     * 停止检查合并进度任务
     */
    public void stopCheckMergeBaby() {
        // Only the flag changes. A sleeping loop finishes its current 10 second sleep and then
        // exits without sending another request.
        setCheckStopped(true);
    }

    @Override
    public void onDestroy() {
        // Stops polling before teardown, so no more check requests are sent once the page is gone;
        // at most one sleep still runs out.
        stopCheckMergeBaby();
        super.onDestroy();
    }

    /**
     * 每隔10s查询一次合并情况
     */
    public void startCheckMergeBaby() {
        // The flag is cleared before the task is submitted so the loop does not exit at once. The
        // first check goes out immediately and then one follows every 10 seconds.
        setCheckStopped(false);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                while (!checkStopped) {
                    requestCheckMerge();
                    // 10 * 1000 ms is the 10 second gap between checks; the flag is tested only
                    // after this sleep.
                    SystemClock.sleep(10 * 1000);
                }
            }
        });
    }

    /**
     * 加载请求进度dialog
     */
    private void showMergeMaskDialog() {
        // Created once and reused, so a second merge attempt on the same page shows the same
        // dialog.
        if (maskDialog == null) {
            maskDialog = new BabyMergeMaskDialog(this);
        }
        String tip = getResources().getString(R.string.str_merge_is_doing);
        maskDialog.showWaittingDialog(tip, false);

    }

    /**
     * 关闭请求进度dialog
     */
    private void hideMergingDialog() {
        if (maskDialog != null) {
            maskDialog.hideWaittingDialog();
        }
    }
}
