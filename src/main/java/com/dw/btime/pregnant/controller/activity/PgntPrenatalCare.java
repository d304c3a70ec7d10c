/*
 * Shows one baby's prenatal checkup records as a list sorted by exam date and moves the selection
 * to the checkup whose exam window covers today, or else to the next upcoming one. onCreate reads
 * the baby id and flags from the intent, sets up the title bar, shows any list PregnantMgr already
 * holds and then asks it to refresh. The refresh reply, and the add, update and exam-date
 * messages, arrive through the receivers registered in onRegisterMessageReceiver, as do results
 * from the add/edit screen. These paths and onActivityResult edit the inherited mItems list in
 * place, and the adapter reads that list directly. After each edit the code recomputes timeStatus
 * on new rows, moves islast when a row is added or removed at the end, then notifies the adapter
 * and moves the selection.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareDataListRes;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.interfaces.OnPgntCheckListener;
import com.dw.btime.pregnant.item.PrenatalCareDataItem;
import com.dw.btime.pregnant.view.PgntPrenatalCareImgView;
import com.dw.btime.pregnant.view.PgntPrenatalCareItemView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntPrenatalCare extends BTListBaseActivity implements OnPgntCheckListener, PgntPrenatalCareImgView.OnToggleListener {

    /**
     * Comes from the "bid" extra and is 0 when none was passed. The list-refresh receiver can fill
     * it in later when isSkip is set.
     */
    private long babyId;
    /**
     * Stays null when babyId is 0 at creation. Its rights value decides whether the add action
     * appears in the title bar.
     */
    private BabyData baby;
    private TitleBarV1 titleBar;
    /**
     * Built on the first showCareList call and set back to null in onDestroy, so callers must
     * null-check it, as notifyAdapter does.
     */
    private PrenatalCareAdapter adapter;
    /**
     * The next three fields hold state between onScroll callbacks. handleScroll uses them to tell
     * the scroll direction, and firstScroll makes the first callback with visible rows only check
     * for header rows.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;
    /**
     * When true and no baby id was passed, the baby is taken from the first successful list
     * response that carries one.
     */
    private boolean isSkip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyId = getIntent().getLongExtra("bid", 0);
        boolean from_timeline = getIntent().getBooleanExtra("pgnt_from_timeline", false);
        isSkip = getIntent().getBooleanExtra("is_skip", false);

        // With babyId 0, no lookup is made and baby stays null until a refresh reply may supply
        // it.
        if(babyId > 0) baby = ParentUtils.getBaby(babyId);
        setContentView(R.layout.list);
        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_pgnt_nav2);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                IdeaViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });

        // Opening from the timeline gives a "more" menu on the right. Otherwise the right side
        // shows an add action, and only when the baby's rights value equals 1.
        if(from_timeline){
            titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    showMoreDialog();
                }
            });

        }else{
            if (BabyDataUtils.getBabyRight(baby) == 1) {
                titleBar.addRightText(R.string.str_vacci_title_right_add, getResources().getColor(R.color.text_primary));
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        openAddPage();
                    }
                });
            }
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs before the analytics check below, so the editor opens even when the
                // position is out of range. In that case it gets no care id extras.
                onEdit(position);
                if (mItems != null && !mItems.isEmpty() && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item != null) {
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Click", item.logTrackInfoV2, null);
                    }
                }
            }
        });

        PregnantMgr pregnantMgr = PregnantMgr.getInstance();
        // A cached list is shown at once and the spinner shows only when nothing is cached. The
        // refresh is always sent, and its reply rebuilds the list in the list/get receiver.
        final List<PrenatalCareData> dataList = pregnantMgr.getCareDataList(babyId);
        if (dataList != null && !dataList.isEmpty()) {
            showLoading(false);
            showCareList(dataList);
        } else {
            showLoading(true);
        }

        pregnantMgr.refreshCareData(babyId);
    }

    private void showMoreDialog(){
        String[] strings = getResources().getStringArray(R.array.pgnt_more);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(R.id.pgnt_select_relative, 1)
                .withValues(strings)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // Only the relative-select entry is handled; any other type returned by the dialog
                // is ignored.
                switch (type){
                    case R.id.pgnt_select_relative:
                        openRelativeSelect();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void openRelativeSelect() {
        // Errors from building or following the route are printed and swallowed, so the page stays
        // open.
        try{
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://activity/relative/select/list")
                    .withLong("bid", babyId)
                    .withBoolean("pgnt_from_care", true)
                    .build();
            QbbRouter.with(this).build(routeUrl).go();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openAddPage() {
        AliAnalytics.logParentingV3(getPageNameWithId(), "Click_Add", null, null);
        Intent intent = new Intent(this, PgntPrenatalCareAdd.class);
        intent.putExtra("bid", babyId);
        // from_edit false is echoed back in the result, and onActivityResult then treats the
        // returned id as a new local record for addLocalCareItem.
        intent.putExtra("from_edit", false);
        startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_PGNT_ADD_CHECK);
    }

    /**
     * Rebuilds mItems from scratch: every non-null record becomes a type-1 row with its timeStatus
     * computed. islast is set when the source index is the last one. The new list replaces the old
     * one before the adapter is created or notified.
     */
    private void showCareList(List<PrenatalCareData> dataList) {
        List<BaseItem> items = new ArrayList<>();
        PrenatalCareData tmp;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                tmp = dataList.get(i);
                if (tmp != null) {
                    PrenatalCareDataItem dataItem = new PrenatalCareDataItem(1, tmp);
                    dataItem.timeStatus = computeTimeStatus(dataItem.status, dataItem.examStartDate, dataItem.examEndDate);
                    dataItem.islast = (i == dataList.size() - 1);
                    items.add(dataItem);
                }
            }
        }
        mItems = items;

        // The target row is found before the adapter is told about the new data. The scroll is
        // done last, once the list holds the new rows.
        int position = findCurrentItemPosition();
        stopFileLoad();
        if (adapter == null) {
            adapter = new PrenatalCareAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Both branches show the empty view when there are no rows; only the second flag differs,
        // depending on whether a network is available.
        if (mItems == null || mItems.isEmpty()) {
            if(DWNetWorkUtils.networkIsAvailable(this))
                setEmptyVisible(true, false, null);
            else
                setEmptyVisible(true, true, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        scrollToPosition(position);
    }

    /**
     * Returns 1 when the reference time lies inside the closed range from beginTime to endTime,
     * else 0. The status argument does not affect the result. Example: start 100, end 200,
     * reference 150 gives 1; a reference of 250, a null date or an end before the start gives 0.
     */
    private int computeTimeStatus(int status, Date beginTime, Date endTime) {
        //判断当前时间和检测时间差
        int nowTime = 0;
        if(beginTime != null && endTime != null) {
            // The reference is derived from the current time through ConfigDateUtils, with zeros
            // for its other arguments, instead of the raw clock.
            long now = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

            long start = beginTime.getTime();
            long end = endTime.getTime();

            if(end >= start && now <= end && now >= start){
                nowTime = 1;
            }
        }
        return nowTime;
    }

    /**
     * Picks the row to scroll to in two passes. First it takes the first row whose timeStatus is 1
     * and returns at once. Otherwise it takes the first row whose examStartDate is later than the
     * current clock time. If neither matches it returns 0. Example: rows whose windows all ended
     * except a future third row give 2.
     */
    private int findCurrentItemPosition() {
        int position = 0;
        if (mItems != null) {
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    if (((PrenatalCareDataItem)item).timeStatus == 1) {
                        position = i;
                        return position;
                    }
                }
            }

            // This pass compares against the raw clock, not the derived reference used in
            // computeTimeStatus.
            long now = System.currentTimeMillis();
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    if (((PrenatalCareDataItem)item).examStartDate != null) {
                        long start = ((PrenatalCareDataItem)item).examStartDate.getTime();
                        if (start > now) {
                            position = i;
                            break;
                        }
                    }
                }
            }
        }
        return position;
    }

    private void closePage() {
        finish();
    }

    private void showLoading(boolean flag) {
        DWViewUtils.displayLoading(mProgress, flag);
    }

    @Override
    public void onToggle(int position) {
        // Moves the list so the toggled row becomes the selected row.
        if(mListView != null) mListView.setSelection(position);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to the refresh sent in onCreate. The loading view is hidden and the list reloaded
        // from the manager even when the message is not OK, so a failed refresh still shows cached
        // data or the empty view.
        registerMessageReceiver("/parenting/pregnant/baby/data/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(BaseActivity.isMessageOK(msg)){
                    PrenatalCareDataListRes res = (PrenatalCareDataListRes)msg.obj;
                    if(isSkip && babyId <= 0 && res != null
                            && res.getBabyData() != null
                            && res.getBabyData().getBID() != null && res.getBabyData().getBID() > 0){
                        // babyId is updated before reloadCareData below runs, so the reload reads
                        // the list for the adopted baby.
                        babyId = res.getBabyData().getBID();
                        baby = res.getBabyData();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The title bar is changed through runOnUiThread. removeRight
                                // clears the current right item first so the add action is not
                                // added twice.
                                if (BabyDataUtils.getBabyRight(baby) == 1) {
                                    titleBar.removeRight();
                                    titleBar.addRightText(R.string.str_vacci_title_right_add, getResources().getColor(R.color.text_primary));
                                    titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                                        @Override
                                        public void onRightItemClick(View v) {
                                            openAddPage();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                showLoading(false);
                reloadCareData();
            }
        });

        registerMessageReceiver("/pregnant/baby/data/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // Applies a changed record in place without re-sorting. The record is matched
                    // by its local id.
                    handleBabyDataUpdate(msg);
                }
            }
        });
        registerMessageReceiver("/pregnant/baby/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    // careid is the server id and lcareid the temporary local id of the same
                    // record. The local babyId shadows the field, hence the qualified comparison.
                    long careId = bundle.getLong("careid", 0);
                    long tmpCareId = bundle.getLong("lcareid", 0);
                    long babyId = bundle.getLong("bid", 0);
                    if (babyId == PgntPrenatalCare.this.babyId) {
                        addCareItem(careId, tmpCareId);
                    }
                }
            }
        });
        // Handled the same way as an add: the row with the temporary id is removed and the record
        // is inserted again by exam date.
        registerMessageReceiver("/pregnant/baby/data/update/examdate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long careId = bundle.getLong("careid", 0);
                    long tmpCareId = bundle.getLong("lcareid", 0);
                    long babyId = bundle.getLong("bid", 0);
                    if (babyId == PgntPrenatalCare.this.babyId) {
                        addCareItem(careId, tmpCareId);
                    }
                }
            }
        });
    }

    /**
     * Swaps the local row for the stored record. It returns early when the manager has no record
     * for careId. When mItems is null nothing is inserted, but the adapter is still notified and
     * the list scrolled to 0.
     */
    private void addCareItem(long careId, long tmpCareId) {
        PregnantMgr pregnantMgr = PregnantMgr.getInstance();
        PrenatalCareData data = pregnantMgr.findPrenatalCareData(babyId, careId);
        if (data == null) return;

        int position = 0;
        if (mItems != null) {
            int i;
            BaseItem item;
            // delete cache local item
            for (i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    if (((PrenatalCareDataItem)item).dataid == tmpCareId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }

            PrenatalCareDataItem newItem = new PrenatalCareDataItem(1, data);
            // A record with no exam date counts as time 0, so it goes before the first dated row.
            // Rows without exam dates are skipped as comparison points.
            long examTime = 0;
            if (newItem.examDate != null) examTime = newItem.examDate.getTime();
            boolean found = false;
            PrenatalCareDataItem dataItem;
            for (i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    dataItem = (PrenatalCareDataItem)item;
                    if (dataItem.examDate != null) {
                        long time = dataItem.examDate.getTime();
                        // Inserts before the first row dated later. Example: rows dated 10, 20, 30
                        // and a new record at 25 put it at index 2, and position 2 is scrolled to.
                        if (examTime < time) {
                            mItems.add(i, newItem);
                            position = i;
                            found = true;
                            newItem.timeStatus = computeTimeStatus(newItem.status, newItem.examStartDate, newItem.examEndDate);
                            newItem.islast = false;
                            break;
                        }
                    }
                }
            }
            if (!found) {
                //add to last
                if (!mItems.isEmpty()) {
                    item = mItems.get(mItems.size() - 1);
                    if (item != null && item.itemType == 1) {
                        ((PrenatalCareDataItem)item).islast = false;
                    }
                }
                newItem.timeStatus = computeTimeStatus(newItem.status, newItem.examStartDate, newItem.examEndDate);
                newItem.islast = true;
                mItems.add(newItem);
                // position becomes the list size after the append, one past the new row's index;
                // for example 4 after appending to three rows.
                position = mItems.size();
            }
            setEmptyVisible(false, false, null);
        }

        notifyAdapter();
        scrollToPosition(position);
    }

    /**
     * The careid extra is passed as ruleId, so the record is looked up by server id while the row
     * is matched by the local id.
     */
    private void handleBabyDataUpdate(Message msg) {
        Bundle bundle = msg.getData();
        long tmpCareId = bundle.getLong("lcareid", 0);
        long ruleId = bundle.getLong("careid", 0);
        long babyId = bundle.getLong("bid", 0);
        if (babyId == PgntPrenatalCare.this.babyId) {
            updateCareItemData(tmpCareId, ruleId, false);
        }
    }

    /**
     * Full rebuild from the manager's current list; it replaces any edits made in place to mItems.
     */
    private void reloadCareData() {
        PregnantMgr pregnantMgr = PregnantMgr.getInstance();
        List<PrenatalCareData> dataList = pregnantMgr.getCareDataList(babyId);
        showCareList(dataList);
    }

    /**
     * Removes the first row whose dataid matches. The adapter is notified only when a row was
     * removed.
     */
    private void removeCareItem(long careId) {
        boolean needRefresh = false;
        if (mItems != null) {
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item instanceof PrenatalCareDataItem) {
                    PrenatalCareDataItem fitem = (PrenatalCareDataItem)item;
                    if (fitem.dataid == careId) {
                        mItems.remove(i);
                        // After the removal, i equal to the new size means the removed row was the
                        // last one, so the row now at the end takes over the islast flag.
                        if (i == mItems.size()) {
                            // The last data is delete,set isLast for last item
                            int index = mItems.size() - 1;
                            if (index >= 0) {
                                item = mItems.get(index);
                                if (item != null && item.itemType == 1) {
                                    ((PrenatalCareDataItem) item).islast = true;
                                }
                            }
                        }
                        needRefresh = true;
                        break;
                    }
                }
            }
        }

        if (needRefresh) {
            notifyAdapter();
        }
    }

    /**
     * Inserts a record that only exists locally, found by its temporary id, using the same
     * exam-date ordering as addCareItem. When the record is missing or mItems is null, no row is
     * added, but the adapter is still notified and the list scrolled to 0.
     */
    private void addLocalCareItem(long tmpCareId) {
        PregnantMgr pregnantMgr = PregnantMgr.getInstance();
        PrenatalCareData newData = pregnantMgr.findLocalPrenatalCareData(babyId, tmpCareId);
        int position = 0;
        if (newData != null && mItems != null) {
            PrenatalCareDataItem newItem = new PrenatalCareDataItem(1, newData);
            long examTime = 0;
            if (newItem.examDate != null) examTime = newItem.examDate.getTime();
            boolean found = false;
            // Example: rows dated 10 and 30 and a new record at 20 give an insert at index 1. A
            // new record at 40 falls through to the append below.
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    PrenatalCareDataItem dataItem = (PrenatalCareDataItem)item;
                    if (dataItem.examDate != null) {
                        long time = dataItem.examDate.getTime();
                        if (examTime < time) {
                            found = true;
                            newItem.timeStatus = computeTimeStatus(newItem.status, newItem.examStartDate, newItem.examEndDate);
                            newItem.islast = false;
                            mItems.add(i, newItem);
                            position = i;
                            break;
                        }
                    }
                }
            }
            if (!found) {
                //add to last
                if (!mItems.isEmpty()) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    if (item != null && item.itemType == 1) {
                        ((PrenatalCareDataItem)item).islast = false;
                    }
                }
                newItem.timeStatus = computeTimeStatus(newItem.status, newItem.examStartDate, newItem.examEndDate);
                newItem.islast = true;
                mItems.add(newItem);
                position = mItems.size();
            }
            setEmptyVisible(false, false, null);
        }

        notifyAdapter();
        scrollToPosition(position);
    }

    /**
     * Refreshes one row after an edit. A ruleId of -1, as sent by onActivityResult, means the
     * record is looked up by tmpCareId itself; any other value is the server id. The row is always
     * matched by dataid against tmpCareId.
     */
    private void updateCareItemData(long tmpCareId, long ruleId, boolean needTimeSort) {
        PregnantMgr pregnantMgr = PregnantMgr.getInstance();
        PrenatalCareData newData = null;
        if(ruleId != -1)
            newData = pregnantMgr.findPrenatalCareData(babyId, ruleId);
        else
            newData = pregnantMgr.findPrenatalCareData(babyId, tmpCareId);
        int position = 0;
        if (newData != null && mItems != null) {
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item instanceof PrenatalCareDataItem) {
                    PrenatalCareDataItem fitem = (PrenatalCareDataItem) item;
                    if (fitem.dataid == tmpCareId) {
                        position = i;
                        // Without re-sorting, the existing row object is updated in place and
                        // keeps its index and islast flag. Only timeStatus is recomputed.
                        if (!needTimeSort) {
                            fitem.update(newData);
                            fitem.timeStatus = computeTimeStatus(fitem.status, fitem.examStartDate, fitem.examEndDate);
                        } else {
                            //ExamDate is change, remove current item and add into new position
                            mItems.remove(i);
                            //remove current item is end, set previous item to is last
                            if (i == mItems.size()) {
                                int index = mItems.size() - 1;
                                if (index >= 0) {
                                    item = mItems.get(index);
                                    if (item != null && item instanceof PrenatalCareDataItem) {
                                        ((PrenatalCareDataItem) item).islast = true;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // The replacement row is built from newData whether or not a matching row was removed
            // above. If no row matched, this inserts the record as a new row.
            if (needTimeSort) {
                //re-sort by examDate
                PrenatalCareDataItem newItem = new PrenatalCareDataItem(1, newData);
                long examTime = 0;
                if (newItem.examDate != null) examTime = newItem.examDate.getTime();
                boolean found = false;
                for (int i = 0; i < mItems.size(); i++) {
                    item = mItems.get(i);
                    if (item != null && item instanceof PrenatalCareDataItem) {
                        PrenatalCareDataItem dataItem = (PrenatalCareDataItem)item;
                        if (dataItem.examDate != null) {
                            long time = dataItem.examDate.getTime();
                            if (examTime < time) {
                                found = true;
                                newItem.timeStatus = computeTimeStatus(newItem.status, newItem.examStartDate, newItem.examEndDate);
                                newItem.islast = false;
                                mItems.add(i, newItem);
                                position = i;
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    //add to last
                    if (!mItems.isEmpty()) {
                        item = mItems.get(mItems.size() - 1);
                        if (item != null && item instanceof PrenatalCareDataItem) {
                            ((PrenatalCareDataItem)item).islast = false;
                        }
                    }
                    newItem.timeStatus = computeTimeStatus(newItem.status, newItem.examStartDate, newItem.examEndDate);
                    newItem.islast = true;
                    mItems.add(newItem);
                    // As in the other insert paths, this is one past the appended row's index.
                    position = mItems.size();
                }
            }
        }

        notifyAdapter();
        scrollToPosition(position);
    }

    private void notifyAdapter() {
        // The adapter may not exist yet before the first showCareList, and it is null again after
        // onDestroy.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void scrollToPosition(int position) {
        if (mListView != null) {
            mListView.setSelection(position);
        }
    }

    /**
     * Opens the editor with from_edit true. Rows held only locally must first pass
     * requestEditLocalCareData: any non-zero result stops here without opening anything.
     */
    public void onEdit(int position) {
        Intent intent = new Intent(this, PgntPrenatalCareAdd.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("from_edit", true);
        if (mItems != null && !mItems.isEmpty() && position >= 0 && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item instanceof PrenatalCareDataItem) {
                PrenatalCareDataItem dataItem = (PrenatalCareDataItem)item;

                if (PregnantMgr.isLocal(dataItem.local)) {
                    PregnantMgr pregnantMgr = PregnantMgr.getInstance();
                    int result = pregnantMgr.requestEditLocalCareData(babyId, dataItem.dataid);
                    if (result != 0) return;
                }

                intent.putExtra("pgnt_care_id", dataItem.dataid);
                intent.putExtra("pgnt_data_local", dataItem.local);
                // A lid of 0 marks a record the user created rather than one taken from the
                // built-in list.
                if (dataItem.lid == 0) {
                    //custom data
                    intent.putExtra("pgnt_is_custom", true);
                } else {
                    intent.putExtra("pgnt_is_custom", false);
                }
            }
        }
        startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_PGNT_ADD_CHECK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        if (requestCode == ParentExInfo.REQUEST_CODE_TO_PGNT_ADD_CHECK && data != null) {
            boolean fromEdit = data.getBooleanExtra("from_edit", false);
            long dataid = data.getLongExtra("pgnt_care_id", 0);
            boolean needSort = data.getBooleanExtra("pgnt_need_sort", false);
            boolean deleted = data.getBooleanExtra("is_pgnt_delete", false);
            if (fromEdit) {
                if (deleted) {
                    removeCareItem(dataid);
                } else {
                    updateCareItemData(dataid, -1,needSort);
                }
            } else {
                addLocalCareItem(dataid);
            }
        }
    }

    @Override
    public void onPhotoClick(long careId, int index) {
        openPhotoViewer(careId, index);
    }

    /**
     * Sends only the reports whose type is 0 to the large-image viewer, with index as its starting
     * position. Nothing opens when the record is missing or has no such reports. Errors are
     * printed and swallowed.
     */
    private void openPhotoViewer(long careId, int index) {
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
            PregnantMgr pregnantMgr = PregnantMgr.getInstance();
            PrenatalCareData data = pregnantMgr.findPrenatalCareData(babyId, careId);
            if (data != null) {
                List<PrenatalCareReportItem> items = filterImageReports(data.getReportList());
                if (!items.isEmpty()) {
                    // The index from the click is used against this filtered list, not the full
                    // report list.
                    LargeViewParams lvps = new LargeViewParams(new ArrayList<LargeViewParam>(items.size()));
                    for (PrenatalCareReportItem item : items) {
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = item.getData();
                        lvps.add(param);
                    }
                    intent.putExtra("extra_large_view_params", lvps);
                    intent.putExtra("can_save", true);
                    intent.putExtra("position", index);
                    intent.putExtra("bid", babyId);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before mItems is cleared and nulled. Later paths that check
        // mItems for null then skip their list edits.
        stopFileLoad();
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading restarts only when the list is not mid-scroll; mIsScroll and startFileLoad
        // come from the base class.
        if (!mIsScroll) {
            startFileLoad();
        }

        if (DWNotificationDialog.getFrom() == DWNotificationDialog.FROM_PRENATAL) {
            // The notification check runs only when the notification dialog's source is the
            // prenatal one.
            ParentUtils.checkNotification(this, getPageNameWithId(), 9);
        }
    }

    @Override
    public void onTextExpand(boolean isExpand, long dataId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof PrenatalCareDataItem) {
                    PrenatalCareDataItem fitem = (PrenatalCareDataItem)item;
                    if (fitem.dataid == dataId) {
                        fitem.isTvExpand = isExpand;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Pregnant_Inspection_Record";
    }

    /**
     * Keeps non-null reports whose type is non-null and equal to 0, in their original order. A
     * null or empty input gives an empty list, never null.
     */
    private List<PrenatalCareReportItem> filterImageReports(List<PrenatalCareReportItem> list) {
        List<PrenatalCareReportItem> filteredList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (PrenatalCareReportItem item : list) {
                if (item != null && item.getType() != null && item.getType().intValue() == 0) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * The first callback that shows rows fires onLoadTrigger once for each visible header row.
     * Later callbacks work out the direction: scrolling is up when the same first row's top offset
     * grew, for example from -40 to -20, or when the first visible index dropped, for example from
     * 3 to 2. An equal top offset keeps the previous direction.
     */
    private void handleScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount) {
        if (firstScroll) {
            if (visibleItemCount <= 0) return;
            firstScroll = false;
            int preCount = getHeaderCount();
            for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
                if (i < preCount) {
                    onLoadTrigger();
                }
            }
        } else {
            View topChild = view.getChildAt(0);
            int top = 0;
            if (topChild != null) {
                top = topChild.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    scrollingUp = true;
                } else {
                    scrollingUp = false;
                }
            }
            int preCount = getHeaderCount();
            // Fires only when moving up onto a new first row that is a header, so repeated
            // callbacks on the same row do not fire again.
            if (scrollingUp && firstVisibleItem != lastFirstVisible
                    && firstVisibleItem < preCount) {
                onLoadTrigger();
            }
            // lastTop is only updated on non-first callbacks, while lastFirstVisible below is
            // updated on every call.
            lastTop = top;
        }
        lastFirstVisible = firstVisibleItem;
    }

    /**
     * Returns 0 when there is no list view or it has no header views.
     */
    private int getHeaderCount() {
        int count = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            count = mListView.getHeaderViewsCount();
        }
        return count;
    }

    private void onLoadTrigger() {

    }

    /**
     * Shows mItems directly, so every change to that list must be followed by
     * notifyDataSetChanged, which notifyAdapter does.
     */
    class PrenatalCareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row index is used as the id, so ids are not kept when rows are inserted or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem info = (BaseItem) getItem(position);
            if (info == null) return null;
            // Only type-1 rows get a new PgntPrenatalCareItemView. A reused convertView is cast to
            // that view for type-1 rows.
            if (convertView == null) {
                if (info.itemType == 1) {
                    convertView = new PgntPrenatalCareItemView(PgntPrenatalCare.this);
                }
            }
            if (convertView != null) {
                if (info.itemType == 1) {
                    PrenatalCareDataItem item = (PrenatalCareDataItem) info;
                    PgntPrenatalCareItemView itemView = (PgntPrenatalCareItemView) convertView;
                    itemView.setInfo(item, PgntPrenatalCare.this, position);
                    itemView.setListener(PgntPrenatalCare.this);
                    if (item.fileItemList != null) {
                        // Each file item gets its index in the list, and every image slot is
                        // cleared before loadImages. A reused row therefore does not keep showing
                        // images from the row it last displayed.
                        for (int i = 0; i < item.fileItemList.size(); i++) {
                            FileItem fileItem = item.fileItemList.get(i);
                            if (fileItem != null) fileItem.index = i;
                            itemView.setImg(i, null);
                        }
                    }
                    ImageLoaderUtil.loadImages(PgntPrenatalCare.this, item.getAllFileList(), itemView);
                    String logTrackInfo = BaseItem.getLogTrackInfo(item);
                    List<AdTrackApi> trackApiList = BaseItem.getAdTrackApiList(item);
                    // Registers the row view for analytics with the item's tracking info and ad
                    // tracking list on every bind.
                    AliAnalytics.instance.monitorParentView(convertView, getPageNameWithId(),
                            logTrackInfo, trackApiList);
                }
            }
            return convertView;
        }
    }
}
