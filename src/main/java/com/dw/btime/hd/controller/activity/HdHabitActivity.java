/*
 * Lets the user choose which habits are active for the current hardware account, add up to five
 * custom habits and delete custom ones. Data arrives through three message receivers, each matched
 * to a stored request id. After each successful response, loadHabits rebuilds the shared mItems
 * list from the HdMgr full-list cache rather than from the message payload. Selection toggles
 * change only mItems until the page is left, when exitPage sends them all in one request.
 * Successful adds and deletes also push the cached custom habit list as JSON through HdMgr.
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
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnItemLongClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.HDHabitData;
import com.dw.btime.dto.hardware.habit.HDHabitFullListRes;
import com.dw.btime.dto.hardware.habit.HDHabitSetReq;
import com.dw.btime.dto.hardware.habit.IHDHabit;
import com.dw.btime.dto.hardware.im.AisHabitData;
import com.dw.btime.dto.hardware.im.AisHabitPushData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdHabitAdapter;
import com.dw.btime.hd.dialog.BTDialogHd;
import com.dw.btime.hd.dialog.BTHdTipDialog;
import com.dw.btime.hd.item.HdHabitItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * mItems, mEmpty, mProgress, setState, setEmptyVisible and registerMessageReceiver are not
 * declared here, so they come from HdBaseActivity or its parents.
 */
public class HdHabitActivity extends HdBaseActivity {
    private TitleBarV1 titleBar;
    private HdHabitAdapter adapter;

    /**
     * These hold the ids returned by HdMgr for the latest list, add and delete requests. Each
     * receiver ignores a reply whose requestId is zero or differs from the stored id.
     */
    private int fullListRequestId = 0;
    private int addRequestId = 0;
    private int deleteRequestId = 0;

    private HdMgr hdMgr;
    private long hdUid;
    private long bid;
    /**
     * This is today's weekday index, 0 for Sunday through 6 for Saturday. It selects which default
     * habit set is shown and is sent with deletions.
     */
    private int week;
    /**
     * This is the number of custom habits in the last loaded cache, and at five or more the add
     * action is blocked. It is only assigned when the cached custom list is non-empty.
     */
    private int customCount;

    /**
     * The dialog is created lazily by addHabit and released in onDestroy.
     */
    private BTHdTipDialog tipDialog;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HdHabitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // hdUid and bid are read from the HdMgr singleton, not from the intent extras, so HdMgr
        // must already hold them when this page starts.
        hdMgr = HdMgr.getInstance();
        hdUid = hdMgr.getHdUid();
        bid = hdMgr.mBid;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_hd_habit;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // The list is created here so that initViewsV1 has a non-null list to hand to the adapter.
        mItems = new ArrayList<>();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_welcome_note_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        // The right title action adds a custom habit, and updateRightTextState greys it out at the
        // five-habit limit.
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Add", null, null);
                addHabit();
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        RecyclerListView list = (RecyclerListView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new HdHabitAdapter(list);
        adapter.setItems(mItems);
        list.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }

                // This counts the selected habits and stops once two are found, because the check
                // below only needs to know whether exactly one is selected.
                int count = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item instanceof HdHabitItem) {
                        HdHabitItem habitItem = (HdHabitItem) item;
                        if (habitItem.getIsSelect() == IHDHabit.HabitIsSelect.SELECT) {
                            count++;
                        }

                        if (count > 1) {
                            break;
                        }
                    }
                }
                BaseItem bi = mItems.get(position);
                if (bi instanceof HdHabitItem) {
                    HdHabitItem habitItem = (HdHabitItem) bi;
                    boolean isSelected = habitItem.getIsSelect() == IHDHabit.HabitIsSelect.SELECT;
                    // Deselecting the only selected habit is refused, so at least one habit stays
                    // selected. With two selected, count reaches 2 and the toggle goes ahead.
                    if (isSelected && count == 1) {
                        HDCommonUtils.showTipInfo(HdHabitActivity.this, R.string.str_hd_add_habit_cacel_null_tip);
                        return;
                    }

                    // The toggle changes only the local item and its row. The server learns of it
                    // when the page exits through saveSelection.
                    habitItem.setIsSelect(isSelected ? IHDHabit.HabitIsSelect.NOT_SELECT : IHDHabit.HabitIsSelect.SELECT);
                    adapter.notifyItemChanged(position);
                }
            }
        });
        // A long press asks to delete the item, and deleteHabit ignores the header and default
        // habits.
        adapter.setItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BaseRecyclerHolder holder, int position) {
                deleteHabit(position);
            }
        });
    }

    /**
     * Builds one request from the local selection, where each selected item's id goes into
     * customSelectIds, default and custom alike. defaultIsSelect becomes SELECT if any selected
     * item has DEFAULT type. When nothing is selected, the id array is left unset. The return
     * value of requestHabitSelect is not kept, so no receiver here handles the reply.
     */
    private void saveSelection() {
        HDHabitSetReq req = new HDHabitSetReq();
        req.setDefaultIsSelect(IHDHabit.HabitIsSelect.NOT_SELECT);
        List<Long> idList = new ArrayList<>();
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof HdHabitItem) {
                    HdHabitItem habitItem = (HdHabitItem) item;
                    if (habitItem.getIsSelect() == IHDHabit.HabitIsSelect.SELECT) {
                        idList.add(habitItem.getId());
                    } else {
                        continue;
                    }

                    // This is reached only for selected items because of the continue above. The
                    // first selected DEFAULT habit flips the flag to SELECT, and later ones find
                    // it already set.
                    if (habitItem.getType() == IHDHabit.HabitType.DEFAULT
                            && req.getDefaultIsSelect() != null
                            && req.getDefaultIsSelect() != IHDHabit.HabitIsSelect.SELECT) {
                        req.setDefaultIsSelect(IHDHabit.HabitIsSelect.SELECT);
                    }
                }
            }
        }

        if (!idList.isEmpty()) {
            req.setCustomSelectIds(idList.toArray(new Long[idList.size()]));
        }
        HdMgr.getInstance().requestHabitSelect(hdUid, req);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
        // For example, Wednesday's 4 becomes 3, which loadHabits compares with
        // HDHabitData.getWeek.
        week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        setState(1, false, true, false);
        // The reply is handled by the "/hd/habit/list/full/get" receiver, which matches it against
        // this id.
        fullListRequestId = hdMgr.getFullHabitList(hdUid, bid);
    }

    private void updateRightTextState() {
        if (titleBar == null) {
            return;
        }
        // This uses the same threshold of five as addHabit, so the button state and the add guard
        // agree.
        if (customCount >= 5) {
            titleBar.setRightTextEnable(false);
            titleBar.setRightTextColor(getResources().getColor(R.color.text_assist));
        } else {
            titleBar.setRightTextColor(getResources().getColor(R.color.text_normal));
            titleBar.setRightTextEnable(true);
        }
    }

    /**
     * Rebuilds mItems from the HdMgr cache: first the default habits of the entry whose week
     * equals today's index, then every custom habit. A header item of type 1 goes at index 0 when
     * any habit exists. When keepSelectState is true, selections already in mItems are carried
     * over by id before the list is replaced.
     */
    private void loadHabits(boolean keepSelectState) {
        setEmptyVisible(false, false, null);
        HDHabitFullListRes habitCache = hdMgr.getHabitFullListCache(hdUid);
        // With no cache yet, the empty view shows only if nothing is on screen, and any current
        // list is left as it is.
        if (habitCache == null) {
            if (ArrayUtils.isEmpty(mItems)) {
                setEmptyVisible(true, false, null);
            }
            return;
        }

        List<BaseItem> habits = new ArrayList<>();
        List<HDHabitData> defaultList = habitCache.getList();
        HDHabitData defaultHabitData = null;
        if (ArrayUtils.isNotEmpty(defaultList)) {
            // Each miss resets defaultHabitData to null, so it ends up null when no entry matches
            // today. For example, a list with entries only for weeks 1 to 5 gives no default
            // habits on a Sunday (week 0).
            for (int i = 0; i < defaultList.size(); i++) {
                defaultHabitData = defaultList.get(i);
                if (defaultHabitData != null && defaultHabitData.getWeek() != null
                        && defaultHabitData.getWeek() == week) {
                    break;
                } else {
                    defaultHabitData = null;
                }
            }
        }
        List<HDHabit> defaultHabits;
        if (defaultHabitData != null && ArrayUtils.isNotEmpty(defaultHabitData.getList())) {
            defaultHabits = defaultHabitData.getList();
            for (int i = 0; i < defaultHabits.size(); i++) {
                HDHabit record = defaultHabits.get(i);
                if (record != null) {
                    HdHabitItem item = new HdHabitItem(0, record);
                    habits.add(item);
                }
            }
        }

        List<HDHabit> customList = habitCache.getCustomList();
        if (ArrayUtils.isNotEmpty(customList)) {
            // This takes the list size before null entries are skipped, so it counts null entries
            // too.
            customCount = customList.size();
            for (int i = 0; i < customList.size(); i++) {
                HDHabit habitItem = customList.get(i);
                if (habitItem != null) {
                    HdHabitItem item = new HdHabitItem(0, habitItem);
                    habits.add(item);
                }
            }
        }

        // This must run before mItems is cleared below, because it reads the previous items to
        // copy their selection.
        restoreSelectState(keepSelectState, habits);

        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        mItems.addAll(habits);

        if (!mItems.isEmpty()) {
            // The type 1 header is inserted only when habits exist, so an empty result shows the
            // empty view instead of a lone header.
            mItems.add(0, new BaseItem(1));
        } else {
            setEmptyVisible(true, false, null);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * For each new item of itemType 0, finds the previous item with the same id and copies its
     * select flag. Habits absent from the previous list keep the flag from the cache. The casts
     * rely on itemType 0 items being HdHabitItem instances. Nothing happens when keepSelectState
     * is false or either list is empty.
     */
    private void restoreSelectState(boolean keepSelectState, List<BaseItem> habits) {
        if (keepSelectState) {
            if (ArrayUtils.isEmpty(mItems)) {
                return;
            }

            if (habits.isEmpty()) {
                return;
            }

            for (int i = 0; i < habits.size(); i++) {
                BaseItem bi = habits.get(i);
                if (bi != null && bi.itemType == 0) {
                    HdHabitItem item = (HdHabitItem) bi;
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem != null && baseItem.itemType == 0) {
                            HdHabitItem pre = (HdHabitItem) baseItem;
                            if (item.getId() == pre.getId()) {
                                item.setIsSelect(pre.getIsSelect());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAddReceiver();
        registerDeleteReceiver();
        registerFullListReceiver();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Both the system back press and the title bar back button come here, so the selection is sent
     * on either exit.
     */
    private void exitPage() {
        saveSelection();
        finish();
    }

    private void registerFullListReceiver() {
        registerMessageReceiver("/hd/habit/list/full/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);
                if ((requestId != 0) && requestId == fullListRequestId) {
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        // The payload is only checked for null, and the list itself is read from
                        // the cache. Passing false discards local selection changes in favour of
                        // the cached values.
                        HDHabitFullListRes fullList = (HDHabitFullListRes) msg.obj;
                        if (fullList != null) {
                            loadHabits(false);
                            updateRightTextState();
                        }
                    } else {
                        // On failure, the empty view appears only if nothing is loaded yet. The
                        // network-unavailable message takes priority over the server's errorInfo.
                        if (mItems == null || mItems.size() == 0) {
                            setEmptyVisible(true, true, null);
                        }
                        if (!NetWorkUtils.networkIsAvailable(HdHabitActivity.this)) {
                            HDCommonUtils.showError(HdHabitActivity.this, R.string.err_network);
                        } else {
                            HDHabitFullListRes res = (HDHabitFullListRes) msg.obj;
                            if (res != null && !TextUtils.isEmpty(res.getErrorInfo())) {
                                HDCommonUtils.showError(HdHabitActivity.this, res.getErrorInfo());
                            }
                        }
                    }
                }
            }
        });
    }

    private void registerAddReceiver() {
        registerMessageReceiver("/hd/habit/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);
                if ((requestId != 0) && requestId == addRequestId) {
                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(msg)) {
                        AliAnalytics.logAiV3(getPageNameWithId(), "Add", null, null);
                        // Passing false makes the selection come from the cache, and the new habit
                        // was posted as selected. Any unsaved local toggles are replaced.
                        loadHabits(false);
                        updateRightTextState();
                        // The device gets the refreshed custom list after every successful add.
                        pushAisHabits();
                    } else {
                        if (!NetWorkUtils.networkIsAvailable(HdHabitActivity.this)) {
                            HDCommonUtils.showTipInfo(HdHabitActivity.this, R.string.err_network);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the cached custom habits, id and content only, as AisHabitPushData JSON through HdMgr
     * for this hdUid. Null entries are skipped. A missing cache or custom list sends nothing,
     * while an empty custom list still sends an empty list.
     */
    private void pushAisHabits() {
        HDHabitFullListRes fullList = hdMgr.getHabitFullListCache(hdUid);
        if (fullList == null || fullList.getCustomList() == null) {
            return;
        }

        List<HDHabit> customList = fullList.getCustomList();
        List<AisHabitData> pushHabits = new ArrayList<>();
        for (int i = 0; i < customList.size(); i++) {
            HDHabit habit = customList.get(i);
            if (habit != null) {
                AisHabitData data = new AisHabitData();
                data.setId(habit.getId());
                data.setContent(habit.getContent());
                pushHabits.add(data);
            }
        }

        AisHabitPushData data = new AisHabitPushData();
        data.setList(pushHabits);

        String content = GsonUtil.createGsonWithoutFormat().toJson(data);
        hdMgr.sendSetAisTalkMIUrl(hdUid, content);
    }

    private void registerDeleteReceiver() {
        registerMessageReceiver("/hd/habit/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);
                if ((requestId != 0) && requestId == deleteRequestId) {
                    // The payload is read before the ok check because the failure branch needs its
                    // errorInfo.
                    CommonRes res = (CommonRes) msg.obj;
                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(msg)) {
                        AliAnalytics.logAiV3(getPageNameWithId(), "Delete", null, null);
                        // Passing true keeps unsaved local selections across the reload.
                        // ensureOneHabitSelected then handles the case where the deleted habit was
                        // the only one selected.
                        loadHabits(true);
                        updateRightTextState();
                        pushAisHabits();
                        ensureOneHabitSelected();
                    } else {
                        if (!NetWorkUtils.networkIsAvailable(HdHabitActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showTipInfo(HdHabitActivity.this, R.string.err_network);
                        } else if (res != null && !TextUtils.isEmpty(res.getErrorInfo())) {
                            HDCommonUtils.showTipInfo(HdHabitActivity.this, res.getErrorInfo());
                        }
                    }
                }
            }
        });
    }

    /**
     * If no HdHabitItem in mItems is selected, this selects the first one and notifies the adapter
     * at its index in mItems. That index is 1 when the header sits at 0. Otherwise nothing
     * changes.
     */
    private void ensureOneHabitSelected() {
        boolean allCancelSelect = true;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem bi = mItems.get(i);
                if (bi instanceof HdHabitItem) {
                    HdHabitItem habitItem = (HdHabitItem) bi;
                    if (habitItem.getIsSelect() == IHDHabit.HabitIsSelect.SELECT) {
                        allCancelSelect = false;
                        break;
                    }
                }
            }
        }

        if (allCancelSelect && mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem bi = mItems.get(i);
                if (bi instanceof HdHabitItem) {
                    HdHabitItem habitItem = (HdHabitItem) bi;
                    habitItem.setIsSelect(IHDHabit.HabitIsSelect.SELECT);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the lazily created tip dialog from outliving the activity window.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    private void createTipDialog() {
        tipDialog = new BTHdTipDialog(this, R.layout.dialog_hd_habit_tip);
        tipDialog.setOnConfirmClickListener(new BTHdTipDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View view) {
                // The dialog is only dismissed, not cleared, so later calls to addHabit reuse it.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    public void addHabit() {
        // At five or more custom habits, the tip dialog is shown instead of the input dialog.
        if (customCount >= 5) {
            if (tipDialog == null) {
                createTipDialog();
            }
            tipDialog.show();
            return;
        }
        BTDialogHd.showAddSecretDialog(this, new BTDialogHd.OnAddSecretClickListener() {
            @Override
            public void onAddSecretClick(String info) {
                // Empty input shows a tip and sends nothing. TextUtils.isEmpty does not trim, so
                // whitespace-only text passes this check.
                if (TextUtils.isEmpty(info)) {
                    HDCommonUtils.showTipInfo(HdHabitActivity.this, R.string.str_hd_add_habit_null_add);
                    return;
                }
                // The add receiver hides the waiting dialog on both success and failure.
                showBTWaittingDialog();
                HDHabit req = new HDHabit();
                req.setContent(info);
                req.setHdUid(hdUid);
                req.setType(IHDHabit.HabitType.CUSTOM);
                req.setUid(UserDataMgr.getInstance().getUID());
                req.setStatus(IHDHabit.HabitStatus.NORMAL);
                // New habits are created already selected and with CUSTOM type, which is the type
                // deleteHabit allows removing.
                req.setIsSelect(IHDHabit.HabitIsSelect.SELECT);
                req.setBid(bid);
                addRequestId = hdMgr.postAddHabit(hdUid, req);
            }
        });
    }

    /**
     * Ignores positions outside mItems, non-habit items and habits that are not CUSTOM. For a
     * custom habit, it asks for confirmation and then posts the delete with today's week index and
     * bid. The returned id is stored for the delete receiver.
     */
    public void deleteHabit(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem bi = mItems.get(position);
        if (bi != null && bi.itemType == 0) {
            // The item is captured as final at long-press time, so the confirmation callback
            // deletes the habit that was pressed.
            final HdHabitItem habitItem = (HdHabitItem) bi;
            if (habitItem.getType() != IHDHabit.HabitType.CUSTOM) {
                return;
            }
            DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_hd_habit_delete_tip,
                    R.layout.bt_custom_hdialog, true, R.string.str_hd_common_delete, R.string.str_hd_common_cancel,
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            showBTWaittingDialog();
                            deleteRequestId = hdMgr.postDeleteHabit(hdUid, habitItem.getId(),
                                    habitItem.getType(), week, bid);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        return "AI_HABIT";
    }
}
