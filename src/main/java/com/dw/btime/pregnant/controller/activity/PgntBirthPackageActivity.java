/*
 * Shows a baby's birth-package list in a RecyclerView and keeps it in step with the server through
 * PregnantMgr, whose results come back to message receivers registered here. First-page loads
 * (start, reload, refresh, and return from the add screen) rebuild the rows through resetList,
 * while load-more responses go through refreshList, which strips the trailing topic and more rows,
 * appends the new page and adds them back. Tapping a package asks the server to flip its check
 * state, and long-pressing asks to cancel adding it; the operate receiver then patches the
 * matching row and the counts. The activity and its inner PackageAdapter share the items list, the
 * fold flags, the header TitleItem and the checked/total counters shown in that header. The paging
 * cursors from each response are stored so that onBTMore can continue from them.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PgntBirthPackageItem;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.item.BirthPackageBottomItem;
import com.dw.btime.pregnant.view.BirthPackageStrokedTextView;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own refresh, item-click and load-more listener; the list view and refresh
 * view register it in initViewsV1.
 */
public class PgntBirthPackageActivity extends BTListBaseActivity
        implements RefreshableView.RefreshListener, OnItemClickListener, OnLoadMoreListener {
    /**
     * Passed to startActivityForResult in openAddPackageList; onActivityResult acts only on
     * results that carry this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_FOR_LIST = 2;
    /**
     * Rows backing the adapter, handed to it in initDataV1 and changed in place afterwards. After
     * resetList, index 0 is always a divider and index 1 the header when packages exist, so
     * package rows start at index 2.
     */
    private List<BaseItem> items;
    private long babyId;
    /**
     * Id of the latest list request. The list receiver drops any response whose id differs and
     * sets this to 0 once a response matches, so only the newest request's result is applied.
     */
    private int requestId;
    private RecyclerListView listView;
    private PackageAdapter packageAdapter;
    private LinearLayoutManager layoutManager;
    private RefreshableView refreshView;
    private RefreshProgressView refreshProgressView;
    private View emptyView;
    private View reloadButton;
    private View progressView;
    /**
     * Paging cursors copied from each successful list response and sent back by onBTMore;
     * first-page loads reset them to null, null and 0.
     */
    private Long startId;
    private Long listId;
    private Integer startIndex;
    /**
     * Checked and total package counts formatted into the header title. They are taken from the
     * server counts when present and adjusted locally after operations or edits; updateTitle
     * raises negative values to 0.
     */
    private int checkCount;
    private int totalCount;
    /**
     * Baby data from the latest successful response; null until then. It gates the right button,
     * toggling, cancelling and opening the add screen through isCloseRelative.
     */
    private BabyData babyData;
    /**
     * Header row, created by resetList only when a response has packages. While it is null, every
     * title update is skipped.
     */
    private TitleItem titleItem;
    /**
     * Per-package-id flags read when rows are built to set isUnFold; an entry is deleted when its
     * package is operated on and all are cleared in releaseCache.
     */
    private LongSparseArray<Boolean> foldStates;
    private TitleBarV1 titleBar;
    /**
     * View-type ids used both as BaseItem.itemType and by PackageAdapter to choose a holder.
     */
    public static final int TYPE_DIV = 3;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_HEAD = 4;
    public static final int TYPE_TOPIC = 5;
    public static final int TYPE_MORE = 6;
    /**
     * Caps the avatars in the topic row; for example, six file items give four avatars and two
     * give two.
     */
    public static final int MAX_TOPIC_AVATAR_COUNT = 4;

    @Override
    public void initIntent(Intent intent) {
        // A missing "bid" extra leaves babyId at 0, which also stops openAddPackageList and makes
        // the operate receiver ignore every result.
        babyId = intent.getLongExtra("bid", 0L);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_child_birth_package;
    }

    @Override
    public void initViewsV1() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // The left title-bar item only closes the page.
                finish();
            }
        });
        titleBar.setTitleText(R.string.birth_package_title);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshProgressView = findViewById(R.id.refresh_progress_view);
        refreshView.setRefreshProgressView(refreshProgressView);
        // The progress view is attached and made visible, while top pull-to-refresh is turned off.
        refreshProgressView.setVisibility(View.VISIBLE);
        refreshView.setNeedRefreshTop(false);
        emptyView = findViewById(R.id.empty);
        reloadButton = findViewById(R.id.reload_btn);
        progressView = findViewById(R.id.progress);
        refreshView.setRefreshListener(this);
        listView = (RecyclerListView) findViewById(R.id.rlv_content);
        listView.setItemClickListener(this);
        listView.setLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // initDataV1 calls setItems on this adapter, so it relies on this method having run first.
        packageAdapter = new PackageAdapter(listView);
        listView.setAdapter(packageAdapter);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload shows only the progress view and asks for the first page again with no
                // cursors, passing false as the last argument like the other first-page loads
                // (onBTMore passes true).
                setStateViews(true, false, false);
                requestId = PregnantMgr.getInstance().requestBirthPackageList(babyId, null, null, null, false);
            }
        });
    }

    /**
     * Adds a submit text on the right that opens the add-package screen, but only for babies that
     * pass isCloseRelative. The existing right item is removed first because this runs after every
     * successful response with baby data, and adding without removing would stack buttons.
     */
    private void updateRightButton() {
        if (babyData == null || !isCloseRelative()) {
            return;
        }
        if (titleBar != null) {
            titleBar.removeRight();
            titleBar.addRightText(R.string.str_lit_submit, getResources().getColor(R.color.text_primary));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    // The click is logged before the add screen opens.
                    addLog("Click_Add", null, null);
                    openAddPackageList();
                }
            });
        }
    }

    @Override
    public void initDataV1() {
        // Starts with an empty row list and fold map, resets the cursors to the first page and
        // shows only the progress view until the list receiver answers.
        items = new ArrayList<BaseItem>();
        foldStates = new LongSparseArray<>();
        packageAdapter.setItems(items);
        startId = null;
        startIndex = 0;
        listId = null;
        setStateViews(true, false, false);
        requestId = PregnantMgr.getInstance().requestBirthPackageList(babyId, null, startIndex, listId, false);
    }

    /**
     * Toggles the loading, empty and list views. Callers turn on one at a time: (true, false,
     * false) while loading, (false, false, true) once data arrives, and (false, true, false) when
     * a load ends with no rows to show.
     */
    private void setStateViews(boolean isShowProgress, boolean isShowEmpty, boolean isShowRefresh) {
        if (progressView != null) {
            progressView.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(isShowEmpty ? View.VISIBLE : View.GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(isShowRefresh ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Receives list responses for both first pages and later pages; the bundle's
        // "is_load_more" flag decides which path builds the rows.
        registerMessageReceiver("/pregnant/childbirth/package/list/for/baby/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting view is hidden before the id check, so even a stale response
                // dismisses it.
                hideBTWaittingView();
                Bundle bundle = msg.getData();
                final int requestId = bundle.getInt("requestId", 0);
                if (PgntBirthPackageActivity.this.requestId != requestId) {
                    return;
                }
                // Clearing the id means a duplicate delivery of the same response is dropped.
                PgntBirthPackageActivity.this.requestId = 0;
                boolean isOK = isMessageOK(msg);
                if (isOK) {
                    ChildbirthPackageListRes res = (ChildbirthPackageListRes) msg.obj;
                    if (res != null) {
                        setStateViews(false, false, true);
                        babyData = res.getBabyData();
                        // The cursors are stored before the rows are built so the next onBTMore
                        // continues after this page.
                        startId = res.getStartId();
                        listId = res.getListId();
                        startIndex = res.getStartIndex();
                        // A missing flag counts as false, so the response rebuilds the whole list
                        // rather than appending.
                        boolean isLoadMore = bundle.getBoolean("is_load_more", false);
                        if (!isLoadMore) {
                            resetList(res);
                        } else {
                            refreshList(res);
                        }
                        if (refreshView != null) {
                            // Ends any pull-refresh indicator once data has arrived.
                            refreshView.finishRefresh();
                        }
                        if (babyData != null) {
                            updateRightButton();
                        }
                    } else if (items == null || items.isEmpty()) {
                        setStateViews(false, true, false);
                    }
                } else {
                    // On failure, rows already loaded stay; the empty view appears only when there
                    // is nothing to show.
                    if (items == null || items.isEmpty()) {
                        setStateViews(false, true, false);
                    }
                    // Network errors are reported by their code, and other failures by the
                    // message's error text.
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(PgntBirthPackageActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(PgntBirthPackageActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        // Receives the results of check toggles and cancellations. There is no request-id filter,
        // so any successful operate result for this baby patches the list.
        registerMessageReceiver("/pregnant/childbirth/package/list/operate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();

                Bundle bundle = msg.getData();
                boolean isOK = isMessageOK(msg);
                if (isOK) {
                    // The bundle carries the baby id, the package id and the requested add and
                    // check states.
                    long qbbBabyId = bundle.getLong("bid", 0);
                    long birthPackageId = bundle.getLong("birth_package_id", 0);
                    boolean isAdding = bundle.getBoolean("birth_package_is_add", false);
                    boolean isCheck = bundle.getBoolean("birth_package_is_check", false);
                    // Results for another baby, or ones missing a baby or package id, are ignored.
                    if (qbbBabyId == 0 || qbbBabyId != babyId) {
                        return;
                    }
                    if (birthPackageId == 0) {
                        return;
                    }
                    if (items == null) {
                        return;
                    }

                    // Every non-null row is offered to updateItem, which acts only on the content
                    // row whose pkgId matches.
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem temp = items.get(i);
                        if (temp == null) continue;
                        updateItem(birthPackageId, isAdding, isCheck, temp);
                    }
                    // updateTitle only rewrites the header text, so the adapter still has to be
                    // notified for it to show.
                    updateTitle();
                    if (packageAdapter != null) {
                        packageAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(PgntBirthPackageActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(PgntBirthPackageActivity.this, getErrorInfo(msg));
                    }
                }
            }

            // Applies one operate result to a row. A result with adding false removes the row and
            // lowers totalCount, and also checkCount if the row was checked. The row's check flag,
            // and that of its ChildbirthPackage, are then set to the result's value. For example,
            // toggling an unchecked row that has isAdd true sends adding true and check true, so
            // the row stays and checkCount rises by one.
            private void updateItem(long birthPackageId, boolean isAdding, boolean isCheck, BaseItem temp) {
                if (temp.itemType == TYPE_CONTENT) {
                    PgntBirthPackageItem item = (PgntBirthPackageItem) temp;
                    if (item.pkgId != birthPackageId) {
                        return;
                    }
                    // LongSparseArray.get returns the given default of false when the id has no
                    // entry.
                    boolean isExist = foldStates.get(birthPackageId, false);
                    if (isExist) {
                        foldStates.delete(birthPackageId);
                    }
                    if (!isAdding) {
                        items.remove(item);
                        totalCount--;
                        if (item.isCheck) {
                            checkCount--;
                        }
                    }
                    // The count moves only when the state actually changes, so a repeated result
                    // with the same check state leaves it as it is.
                    if (item.isCheck && !isCheck) {
                        checkCount--;
                    } else if (!item.isCheck && isCheck) {
                        checkCount++;
                    }
                    item.isCheck = isCheck;
                    if (item.getChildbirthPackage() != null) {
                        // The package's isCheck is written as 1 or 0 so that the next toggleCheck
                        // reads the new state and flips from it.
                        item.getChildbirthPackage().setIsCheck(isCheck ? 1 : 0);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the header text from the counters, raising negative counts to 0 first; for example,
     * counts of -1 and 3 are formatted as 0 and 3. Babies that fail isCloseRelative get the bare
     * title without counts.
     */
    private void updateTitle() {
        if (titleItem != null) {
            if (checkCount < 0) {
                checkCount = 0;
            }
            if (totalCount < 0) {
                totalCount = 0;
            }
            if (isCloseRelative()) {
                titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, totalCount);
            } else {
                titleItem.title = getString(R.string.birth_package_my_list);
            }
        }
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
        // Drops all fold flags, so rows built afterwards all start folded.
        foldStates.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On return from the add screen, edits are applied before additions, so only rows that existed
     * before are matched against the edit list. Counts and title are updated and the adapter is
     * notified at once, and the first page is then requested again so the server's list replaces
     * the local patch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_LIST && resultCode == RESULT_OK) {
            if (data != null && items != null) {
                // Either extra may be absent; both helpers return at once on a null or empty list.
                ArrayList<ChildbirthPackage> editList = (ArrayList<ChildbirthPackage>) data.getSerializableExtra("birth_package_edit_list");
                ArrayList<ChildbirthPackage> addList = (ArrayList<ChildbirthPackage>) data.getSerializableExtra("birth_package_add_list");
                removeOperatedPackages(editList);
                insertAddedPackages(addList);

                if (titleItem != null) {
                    if (isCloseRelative()) {
                        titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, totalCount);
                    } else {
                        titleItem.title = getString(R.string.birth_package_my_list);
                    }
                }
                if (packageAdapter != null) {
                    packageAdapter.notifyDataSetChanged();
                }
                startId = null;
                listId = null;
                startIndex = 0;
                requestId = PregnantMgr.getInstance().requestBirthPackageList(babyId, null, startIndex, listId, false);
            }
        }
    }

    /**
     * Matches each content row with a nonzero pkgId against the edit list. A matching entry with
     * status 1 marks the row for deletion and lowers the counts; any other status updates the row
     * from the entry. Matched entries are removed from the caller's list so each applies only
     * once, and the scan stops as soon as the list is empty. Rows are collected and removed after
     * the loop so the indices stay valid during the scan.
     */
    private void removeOperatedPackages(ArrayList<ChildbirthPackage> editList) {
        if (!ArrayUtils.isNotEmpty(editList)) return;
        List<BaseItem> tempDeleteList = new ArrayList<BaseItem>();
        for (int i = 0; i < items.size(); i++) {
            BaseItem temp = items.get(i);
            if (temp == null) continue;
            if (temp.itemType != TYPE_CONTENT) {
                continue;
            }
            PgntBirthPackageItem item = (PgntBirthPackageItem) temp;
            long pkgId = item.pkgId;
            if (pkgId == 0) {
                continue;
            }
            for (int j = 0; j < editList.size(); j++) {
                ChildbirthPackage birthPackage = editList.get(j);
                // getPkgId() returns a Long that is unboxed when compared with the primitive
                // pkgId, so ids are compared by value; the null check comes first so unboxing
                // cannot fail.
                if (birthPackage != null && birthPackage.getPkgId() != null &&
                        birthPackage.getPkgId() == pkgId) {
                    if (birthPackage.getStatus() == 1) {
                        tempDeleteList.add(temp);
                        totalCount--;
                        if (item.isCheck) {
                            checkCount--;
                        }
                    } else {
                        item.update(birthPackage);
                        // checkCount rises when the edit carries isCheck 1 and the row's isCheck
                        // reads false after update.
                        if (!item.isCheck && birthPackage.getIsCheck() != null && birthPackage.getIsCheck() == 1) {
                            checkCount++;
                        }
                    }
                    editList.remove(j);
                    break;
                }
            }
            if (editList.isEmpty()) {
                break;
            }
        }
        items.removeAll(tempDeleteList);
    }

    /**
     * Inserts the added packages as new content rows just before the first existing content row,
     * raising totalCount for each and checkCount for each checked one. For example, with rows
     * [div, head, pkgA, pkgB] the position is 2, so new rows go in at index 2 and pkgA follows
     * them. If no content row exists, position stays 0, the position > 0 test fails and nothing is
     * inserted or counted.
     */
    private void insertAddedPackages(ArrayList<ChildbirthPackage> addList) {
        if (!ArrayUtils.isNotEmpty(addList)) return;
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType == TYPE_CONTENT) {
                position = i;
                break;
            }
        }
        if (position > 0 && position < items.size()) {
            List<PgntBirthPackageItem> tempList = new ArrayList<>();
            for (ChildbirthPackage item : addList) {
                PgntBirthPackageItem newItem = new PgntBirthPackageItem(TYPE_CONTENT, item);
                tempList.add(newItem);
                if (newItem.isCheck) {
                    checkCount++;
                }
                totalCount++;
            }
            items.addAll(position, tempList);
        }
    }

    /**
     * Returns false without baby data; otherwise ConfigUtils.closeRelative decides.
     */
    private boolean isCloseRelative() {
        if (babyData == null) {
            return false;
        }
        return ConfigUtils.closeRelative(babyData);
    }

    /**
     * Asks for confirmation before removing a package from the list. It runs only for babies that
     * pass isCloseRelative, for a row still present in items, and when the row's package has a
     * non-null isAdd. The request body carries only the package id, the baby id and isAdd 0.
     */
    private void cancelAddingPackage(final PgntBirthPackageItem temp) {
        if (babyData == null || !isCloseRelative()) {
            return;
        }
        if (temp == null) {
            return;
        }
        if (items != null && items.contains(temp)) {
            final ChildbirthPackage birthPackage = temp.getChildbirthPackage();
            if (birthPackage == null) {
                return;
            }
            if (birthPackage.getIsAdd() == null) {
                return;
            }
            final ChildbirthPackage item = new ChildbirthPackage();
            item.setPkgId(birthPackage.getPkgId());
            item.setBid(babyId);
            item.setIsAdd(0);
            String[] strArray = getResources().getStringArray(R.array.birth_package_cancel_adding);
            // The dialog offers a confirm and a cancel choice; only confirm sends a request.
            DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.birth_package_cancel))
                    .withCanCancel(true)
                    .withTypes(IListDialogConst.S_TYPE_CONFIRM, IListDialogConst.S_TYPE_CANCEL)
                    .withValues(strArray)
                    .build(), new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int which) {
                    if (which == IListDialogConst.S_TYPE_CONFIRM) {
                        // The waiting view shown here is hidden by the operate receiver. Passing
                        // !temp.isAdd sends adding false for a row whose isAdd is true, which
                        // makes updateItem remove that row.
                        showBTWaittingView(false);
                        PregnantMgr.getInstance().requestOperateBirthPackage(item, babyId, temp.pkgId, !temp.isAdd, temp.isCheck);
                    }
                }
            });
        }
    }

    /**
     * Opens a goods link. URLs that BTUrl.parser accepts go to loadBTUrl; any other non-empty URL
     * opens the router's help web page with the URL and title type 1 as extras. Errors while
     * building or starting that route are only printed.
     */
    private void openGoodsUrl(PgntBirthPackageItem.PgntBirthPackageGoodsItem goodsItem) {
        if (goodsItem == null) {
            return;
        }
        String url = goodsItem.url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(url, null, 1,
                    getPageName());
        } else {
            try {
                Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips the check state on the server with no dialog and no waiting view; the row itself
     * changes only when the operate receiver gets a success. For example, a package with isCheck 1
     * is sent with isCheck 0 and the check flag false. Rows whose package isCheck is null are left
     * alone.
     */
    private void toggleCheck(final PgntBirthPackageItem temp) {
        if (babyData == null || !isCloseRelative()) {
            return;
        }
        if (temp == null) {
            return;
        }
        if (items != null && items.contains(temp)) {
            final ChildbirthPackage birthPackage = temp.getChildbirthPackage();
            if (birthPackage == null) {
                return;
            }
            if (birthPackage.getIsCheck() == null) {
                return;
            }
            final ChildbirthPackage item = new ChildbirthPackage();
            item.setPkgId(birthPackage.getPkgId());
            item.setBid(babyId);
            if (birthPackage.getIsCheck() == 1) {
                item.setIsCheck(0);
            } else {
                item.setIsCheck(1);
            }
            PregnantMgr.getInstance().requestOperateBirthPackage(item, babyId, temp.pkgId, temp.isAdd, !temp.isCheck);
        }
    }

    /**
     * Opens the add-package screen with the baby id and data, only when all three gates hold; its
     * result comes back through onActivityResult with REQUEST_CODE_FOR_LIST.
     */
    private void openAddPackageList() {
        if (babyId != 0 && babyData != null && isCloseRelative()) {
            Intent intent = new Intent(this, PgntBirthPackageListActivity.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("baby_data", babyData);
            startActivityForResult(intent, REQUEST_CODE_FOR_LIST);
        }
    }

    /**
     * Any error from the router is swallowed, so a failed route does nothing.
     */
    private void openTopicPage() {
        try {
            QbbRouter.with(this).build("qbb6url://community/birth/package/topic").go();
        } catch (Exception e) {
        }
    }

    /**
     * Index 0 is skipped because resetList always puts a divider there; out-of-range positions are
     * skipped too. Topic rows open the topic page and package rows toggle their check state, with
     * each action logged.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (items == null) return;
        if (holder == null) return;
        if (position <= 0 || position >= items.size()) return;
        BaseItem baseItem = items.get(position);
        if (baseItem == null) {
            return;
        }
        if (baseItem.itemType == TYPE_TOPIC) {
            openTopicPage();
            addLog("Click_More", null, null);
        }
        if (baseItem.itemType == TYPE_CONTENT) {
            if (baseItem instanceof PgntBirthPackageItem) {
                PgntBirthPackageItem item = (PgntBirthPackageItem) baseItem;
                toggleCheck(item);
                addLog("Click", item.logTrackInfoV2, null);
            }
        }
    }

    /**
     * Requests the first page from index 0 with no cursors, leaving the stored cursors in place
     * until the response overwrites them.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        requestId = PregnantMgr.getInstance().requestBirthPackageList(babyId, null, 0, null, false);
    }

    @Override
    public void onUpMore() {
    }

    /**
     * Appends a load-more page. If items is null it builds a fresh list and falls back to
     * resetList. For a non-empty page it strips the old topic and more rows, appends only packages
     * whose isAdd is 1 (resetList takes every non-null package), restores fold flags, refreshes
     * the counts and title when a header exists, and re-adds the bottom rows. An empty page
     * removes only the more row.
     */
    private void refreshList(ChildbirthPackageListRes res) {
        if (items == null) {
            items = new ArrayList<BaseItem>();
            resetList(res);
            return;
        }
        if (foldStates == null) {
            foldStates = new LongSparseArray<>();
        }
        if (res == null) {
            packageAdapter.notifyDataSetChanged();
            return;
        }
        List<ChildbirthPackage> packages = res.getPackages();
        if (ArrayUtils.isNotEmpty(packages)) {
            removeTopicAndMoreItems();

            for (int i = 0; i < packages.size(); i++) {
                ChildbirthPackage item = packages.get(i);
                if (item != null && item.getIsAdd() != null && item.getIsAdd() == 1) {
                    PgntBirthPackageItem packageItem = new PgntBirthPackageItem(TYPE_CONTENT, item);
                    // The flag is restored by package id, so a package keeps its unfold state
                    // across reloads.
                    boolean isExist = foldStates.get(packageItem.pkgId, false);
                    if (isExist) {
                        packageItem.isUnFold = true;
                    } else {
                        packageItem.isUnFold = false;
                    }
                    items.add(packageItem);
                }
            }
            // Counts and title are touched only when a header exists, that is, when resetList has
            // seen packages.
            if (titleItem != null) {
                if (res.getCheckCount() != null) {
                    checkCount = res.getCheckCount();
                }
                if (res.getCount() != null) {
                    totalCount = res.getCount();
                }
                if (isCloseRelative()) {
                    titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, totalCount);
                } else {
                    titleItem.title = getString(R.string.birth_package_my_list);
                }
            }
            addBottomItems(res, packages);
        } else {
            // With no new packages, only the more row is removed; the topic block stays in place.
            List<BaseItem> baseItems = new ArrayList<BaseItem>();
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) continue;
                if (item.itemType == TYPE_MORE) {
                    baseItems.add(item);
                }
            }
            items.removeAll(baseItems);
        }
        packageAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the topic row together with the dividers directly before and after it, and every
     * more row. For example, [pkgZ, div, topic, div, more] ends as [pkgZ]. Rows are collected
     * first and removed after the loop so the index arithmetic is not disturbed.
     */
    private void removeTopicAndMoreItems() {
        List<BaseItem> baseItems = new ArrayList<BaseItem>();
        for (int i = 0; i < items.size(); i++) {
            BaseItem temp = items.get(i);
            if (temp == null) continue;
            if (temp.itemType == TYPE_TOPIC) {
                if (i > 0) {
                    BaseItem pre = items.get(i - 1);
                    if (pre != null && pre.itemType == TYPE_DIV) {
                        baseItems.add(pre);
                    }
                }
                baseItems.add(temp);
                if (i < items.size() - 1) {
                    BaseItem next = items.get(i + 1);
                    if (next != null && next.itemType == TYPE_DIV) {
                        baseItems.add(next);
                    }
                }
            }
            if (temp.itemType == TYPE_MORE) {
                baseItems.add(temp);
            }
        }
        items.removeAll(baseItems);
    }

    /**
     * Replaces every row with the response's first page. A divider is always added first. The
     * header, the package rows and the bottom rows follow only when the response has packages, so
     * an empty page leaves just the divider. totalCount is cleared before the rows are built,
     * while checkCount keeps its old value unless the response carries one.
     */
    private void resetList(ChildbirthPackageListRes res) {
        if (items == null) {
            items = new ArrayList<BaseItem>();
        } else {
            items.clear();
        }
        if (foldStates == null) {
            foldStates = new LongSparseArray<>();
        }
        if (res == null) {
            packageAdapter.notifyDataSetChanged();
            return;
        }
        BaseItem divItem = new BaseItem(TYPE_DIV);
        items.add(divItem);
        List<ChildbirthPackage> packages = res.getPackages();
        if (packages != null && packages.size() > 0) {
            // A new header object replaces the old one, so later title updates go to the row now
            // shown.
            titleItem = new TitleItem(TYPE_HEAD, "");
            items.add(titleItem);
            totalCount = 0;
            for (int i = 0; i < packages.size(); i++) {
                ChildbirthPackage item = packages.get(i);
                if (item != null) {
                    PgntBirthPackageItem packageItem = new PgntBirthPackageItem(TYPE_CONTENT, item);
                    boolean isExist = foldStates.get(packageItem.pkgId, false);
                    if (isExist) {
                        packageItem.isUnFold = true;
                    } else {
                        packageItem.isUnFold = false;
                    }
                    items.add(packageItem);
                }
            }
            if (res.getCheckCount() != null) {
                checkCount = res.getCheckCount();
            }
            if (res.getCount() != null) {
                totalCount = res.getCount();
            }
            if (isCloseRelative()) {
                titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, totalCount);
            } else {
                titleItem.title = getString(R.string.birth_package_my_list);
            }
            addBottomItems(res, packages);
        }
        packageAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the topic block, wrapped in a divider on each side, when the response has a bottom
     * item. It then adds a more row when the page has 100 or more packages; for example, a page of
     * 100 gets one and a page of 99 does not.
     */
    private void addBottomItems(ChildbirthPackageListRes res, List<ChildbirthPackage> packages) {
        if (res.getBottomItem() != null) {
            items.add(new BaseItem(TYPE_DIV));
            BirthPackageBottomItem bottomItem = new BirthPackageBottomItem(TYPE_TOPIC, res.getBottomItem());
            items.add(bottomItem);
            items.add(new BaseItem(TYPE_DIV));
        }
        if (packages.size() >= 100) {
            BaseItem moreItem = new BaseItem(TYPE_MORE);
            items.add(moreItem);
        }
    }

    @Override
    public void onBTMore() {
        // Continues from the stored cursors, sending 0 when startIndex is null; the last argument
        // true marks the response for refreshList.
        requestId = PregnantMgr.getInstance().requestBirthPackageList(babyId, startId, startIndex == null ? 0 : startIndex, listId, true);
    }

    protected void addLog(String event, String trackInfo, HashMap<String, String> params) {
        // Events are logged under the page name with id.
        AliAnalytics.logParentingV3(getPageNameWithId(), event, trackInfo, params);
    }

    @Override
    public String getPageName() {
        return "Child_Package_List";
    }

    /**
     * Topic row: a title and a horizontal strip of round avatars.
     */
    static class TopicHolder extends BaseRecyclerHolder {

        private MonitorTextView titleView;
        private LinearLayout avatarContainer;

        private int avatarSize;

        public TopicHolder(View itemView) {
            super(itemView);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_title);
            avatarContainer = (LinearLayout) itemView.findViewById(R.id.ll_topic_avatar_list);

            Context context = itemView.getContext();
            if (context != null) {
                // The avatar size is 21dp in pixels; if the context is null it stays 0,
                // createAvatarView then returns null and no avatars are added.
                avatarSize = BTScreenUtils.dp2px(context, 21);
            }
        }

        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        /**
         * Clears the strip first because holders are recycled, then adds up to
         * MAX_TOPIC_AVATAR_COUNT avatars in list order. Each file item is given the square avatar
         * size and fitType 2 before loading. An avatar view is added even when its file item is
         * null, and in that case it is left without an image.
         */
        public void loadAvatars(List<FileItem> list) {
            int count = list.size();
            if (list.size() < MAX_TOPIC_AVATAR_COUNT) {
                count = list.size();
            } else {
                count = MAX_TOPIC_AVATAR_COUNT;
            }
            avatarContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView imageView = createAvatarView();
                if (imageView == null) {
                    continue;
                }
                avatarContainer.addView(imageView);
                if (itemView == null) {
                    continue;
                }
                FileItem item = list.get(i);
                if (item == null) {
                    continue;
                }
                item.displayHeight = avatarSize;
                item.displayWidth = avatarSize;
                item.fitType = 2;
                ImageLoaderUtil.loadImage(itemView.getContext(), item, imageView);
            }
        }

        /**
         * Builds one avatar view sized avatarSize by avatarSize, or returns null when there is no
         * item view or the size is 0.
         */
        private ImageView createAvatarView() {
            if (itemView == null || avatarSize == 0) {
                return null;
            }
            CircleImageView imageView = new CircleImageView(itemView.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(avatarSize, avatarSize);
            imageView.setLayoutParams(params);
            return imageView;
        }
    }

    /**
     * Package row. It implements ITarget so an image loader can deliver the goods picture through
     * loadResult; error and placeholder callbacks are ignored.
     */
    static class BirthPackageContentHolder extends BaseRecyclerHolder implements ITarget {

        private ImageView checkIcon;
        private ImageView foldIcon;
        private RelativeLayout mainContainer;
        private MonitorTextView titleView;
        private MonitorTextView subTitleView;
        private LinearLayout tagContainer;
        private LinearLayout hideContainer;
        private MonitorTextView descView;
        private MonitorTextView prepareDetailView;
        private RelativeLayout goodsContainer;
        private ImageView goodsIcon;
        private MonitorTextView priceTypeView;
        private MonitorTextView priceView;
        private MonitorTextView goodsTitleView;
        private View bottomLine;
        private BirthPackageItemSelectListener selectListener;
        /**
         * Adapter position from the last bind, -1 before any bind; the long-click listener reports
         * this value.
         */
        private int position = -1;
        /**
         * Paddings of 5dp and 10dp in pixels, applied to the main container in bind.
         */
        private int smallPadding;
        private int largePadding;
        private boolean checked;

        public void setSelectListener(BirthPackageItemSelectListener listener) {
            this.selectListener = listener;
        }

        public BirthPackageContentHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_birth_package);
            foldIcon = (ImageView) itemView.findViewById(R.id.iv_more);
            mainContainer = (RelativeLayout) itemView.findViewById(R.id.rl_main_container);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_list_title);
            subTitleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_list_sub_title);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_birth_package_tag_container);
            hideContainer = (LinearLayout) itemView.findViewById(R.id.ll_birth_package_hide_container);
            descView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_item_description);
            prepareDetailView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_prepare_detail);
            goodsContainer = (RelativeLayout) itemView.findViewById(R.id.rl_birth_package_goods_container);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_birth_package_goods_icon);
            priceTypeView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_price_type);
            priceView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_price);
            goodsTitleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_goods_title);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            // The fold area starts visible with the fold-up icon, the row unchecked, the goods
            // area hidden and the fold icon invisible but still taking space.
            showFoldButton();
            setChecked(false);
            setLongClickListener();
            goodsContainer.setVisibility(View.GONE);
            foldIcon.setVisibility(View.INVISIBLE);
            smallPadding = BTScreenUtils.dp2px(itemView.getContext(), 5);
            largePadding = BTScreenUtils.dp2px(itemView.getContext(), 10);
        }

        /**
         * The long click is consumed (returns true) and passes the bound position to the select
         * listener, if one is set.
         */
        private void setLongClickListener() {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (selectListener != null) {
                        selectListener.onLongClick(position);
                    }
                    return true;
                }
            });
        }

        /**
         * Fills the row from the item: check icon, title, amount, then tags rebuilt from scratch
         * because recycled holders keep old children. Empty tag names are skipped and each tag
         * gets a 7dp right margin. The description is hidden when empty or when the item's type is
         * 1; the prepare count line shows only when prepareNum is above 0 and the type is not 1.
         */
        public void bind(PgntBirthPackageItem virtual, int position, LongSparseArray<Boolean> foldStates) {
            if (itemView == null) return;
            Context context = itemView.getContext();
            if (context == null) return;
            this.position = position;

            setChecked(virtual.isCheck);

            titleView.setText(virtual.title);
            subTitleView.setText(virtual.amount);
            tagContainer.removeAllViews();
            List<String> tags = virtual.tags;
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    String tagName = tags.get(i);
                    if (TextUtils.isEmpty(tagName)) {
                        continue;
                    }
                    BirthPackageStrokedTextView textView = new BirthPackageStrokedTextView(context, tagName);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = BTScreenUtils.dp2px(context, 7);
                    textView.setLayoutParams(params);
                    tagContainer.addView(textView);
                }
            }

            if (TextUtils.isEmpty(virtual.desc) || virtual.type == 1) {
                descView.setVisibility(View.GONE);
                descView.setText("");
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(virtual.desc);
            }

            if (virtual.prepareNum > 0 && virtual.type != 1) {
                prepareDetailView.setVisibility(View.VISIBLE);
                prepareDetailView.setText(String.format(context.getString(R.string.birth_package_prepare_detail), ConfigUtils.getCommunityFormatNum(context, virtual.prepareNum)));
            } else {
                prepareDetailView.setText("");
                prepareDetailView.setVisibility(View.GONE);
            }

            // When both text lines are hidden the container gets the larger bottom padding, giving
            // (0, 5dp, 0, 10dp); otherwise the bottom padding is 0.
            if (descView.getVisibility() == View.GONE && prepareDetailView.getVisibility() == View.GONE) {
                mainContainer.setPadding(0, smallPadding, 0, largePadding);
            } else {
                mainContainer.setPadding(0, smallPadding, 0, 0);
            }
        }

        /**
         * Stores the state and swaps the check icon between selected and unselected images.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
            checkIcon.setImageResource(checked ? R.drawable.ic_select_baby_selected : R.drawable.ic_select_baby_unselected);
        }

        /**
         * Select mode shows the check icon and sets the title's left margin to 0, with the fold
         * area and bottom line indented 50dp; otherwise the icon is gone and all three use 15dp.
         * Setting the layout params again makes the new margins take effect.
         */
        public void setSelectMode(boolean isSelectMode) {
            if (checkIcon != null) {
                checkIcon.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
            }
            if (titleView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                if (params != null) {
                    if (isSelectMode) {
                        params.leftMargin = 0;
                    } else {
                        params.leftMargin = BTScreenUtils.dp2px(titleView.getContext(), 15);
                    }
                }
                titleView.setLayoutParams(params);
            }
            if (hideContainer != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hideContainer.getLayoutParams();
                if (params != null) {
                    if (isSelectMode) {
                        params.leftMargin = BTScreenUtils.dp2px(hideContainer.getContext(), 50);
                    } else {
                        params.leftMargin = BTScreenUtils.dp2px(hideContainer.getContext(), 15);
                    }
                }
                hideContainer.setLayoutParams(params);
            }
            if (bottomLine != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
                if (params != null) {
                    if (isSelectMode) {
                        params.leftMargin = BTScreenUtils.dp2px(hideContainer.getContext(), 50);
                    } else {
                        params.leftMargin = BTScreenUtils.dp2px(hideContainer.getContext(), 15);
                    }
                }
                bottomLine.setLayoutParams(params);
            }
        }

        /**
         * Shows the fold area with the fold-up icon; the icon is not changed when the fold area is
         * missing.
         */
        public void showFoldButton() {
            if (hideContainer != null) {
                hideContainer.setVisibility(View.VISIBLE);
                foldIcon.setImageResource(R.drawable.ic_birth_package_fold_up);
            }
        }

        /**
         * Passing null clears the picture, as the adapter does before each bind.
         */
        public void setGoodsIcon(Drawable drawable) {
            if (goodsIcon != null) {
                goodsIcon.setImageDrawable(drawable);
            }
        }

        public void setBottomLineVisible(boolean isVisible) {
            if (bottomLine != null) {
                bottomLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Callbacks from a package row: a long click with its position, and a click on its goods
         * item.
         */
        public interface BirthPackageItemSelectListener {
            void onLongClick(int position);

            void onGoodsViewClick(PgntBirthPackageItem.PgntBirthPackageGoodsItem bean);
        }

        @Override
        public void loadError(Drawable drawable, int i) {

        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {

        }

        /**
         * Expects the loaded result to be a Drawable; any other type would throw
         * ClassCastException on the cast.
         */
        @Override
        public void loadResult(Object o, int i) {
            loadGoodsIcon((Drawable) o, i);
        }

        public void loadGoodsIcon(Drawable drawable, int i) {
            setGoodsIcon(drawable);
        }

    }

    /**
     * Inner (non-static) adapter so it can read the activity's items, foldStates and helper
     * methods. A view type outside the five known ids gets a null holder.
     */
    class PackageAdapter extends BaseRecyclerAdapter {

        public PackageAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(PgntBirthPackageActivity.this);
            BaseRecyclerHolder holder = null;
            if (viewType == TYPE_CONTENT) {
                View itemView = inflater.inflate(R.layout.view_birth_package_content, parent, false);
                holder = new BirthPackageContentHolder(itemView);
            } else if (viewType == TYPE_DIV) {
                View divItemView = inflater.inflate(R.layout.pgnt_main_list_div_item, parent, false);
                holder = new DividerHolder(divItemView);
            } else if (viewType == TYPE_HEAD) {
                View itemHeadView = inflater.inflate(R.layout.view_birth_package_head, parent, false);
                holder = new HeadHolder(itemHeadView);
            } else if (viewType == TYPE_TOPIC) {
                View topicView = inflater.inflate(R.layout.view_birth_package_topic, parent, false);
                holder = new TopicHolder(topicView);
            } else if (viewType == TYPE_MORE) {
                View moreView = inflater.inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(moreView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder baseHolder, int position) {
            BaseItem baseItem = getItem(position);
            if (baseItem == null) return;
            int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_CONTENT) {
                if (baseHolder instanceof BirthPackageContentHolder) {
                    BirthPackageContentHolder holder = (BirthPackageContentHolder) baseHolder;
                    PgntBirthPackageItem tempItem = (PgntBirthPackageItem) baseItem;
                    // The holder keeps the row's track info for logging.
                    holder.logTrackInfo = tempItem.logTrackInfoV2;
                    if (tempItem.goodsItem != null && tempItem.goodsItem.avatarItem != null) {
                        PgntBirthPackageItem.PgntBirthPackageGoodsItem goodsItem = tempItem.goodsItem;
                        // The goods avatar is given its display size from dimension resources
                        // before the row is drawn.
                        goodsItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_package_width);
                        goodsItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_package_height);
                    }
                    // The goods icon is cleared first so a recycled holder does not show the
                    // previous row's picture.
                    holder.setGoodsIcon(null);
                    holder.bind(tempItem, position, foldStates);
                    // Select mode follows isCloseRelative on every bind, so rows redrawn after the
                    // baby data arrives pick up the check icons.
                    holder.setSelectMode(isCloseRelative());
                    // A new listener is set on each bind. It reads items at the reported position
                    // when the long press happens and cancels only content rows.
                    holder.setSelectListener(new BirthPackageContentHolder.BirthPackageItemSelectListener() {
                        @Override
                        public void onLongClick(int position) {
                            if (items.get(position) != null) {
                                BaseItem baseItem = items.get(position);
                                if (baseItem.itemType == TYPE_CONTENT) {
                                    PgntBirthPackageItem packageItem = (PgntBirthPackageItem) baseItem;
                                    cancelAddingPackage(packageItem);
                                }
                            }
                        }

                        @Override
                        public void onGoodsViewClick(PgntBirthPackageItem.PgntBirthPackageGoodsItem bean) {
                            if (bean != null) {
                                openGoodsUrl(bean);
                                // Logs with the track info of the row this listener was bound for.
                                addLog("Click", ((PgntBirthPackageItem) baseItem).logTrackInfoV2, null);
                            }
                        }
                    });
                    // The divider line is shown only when another package item follows
                    if (items.size() - 1 > position) {
                        BaseItem item = items.get(position + 1);
                        // A null next row also shows the line. For example, with [pkgA, pkgB,
                        // div], pkgA shows its line and pkgB hides it; the last row in the list
                        // always hides it.
                        if (item == null || item.itemType == TYPE_CONTENT) {
                            holder.setBottomLineVisible(true);
                        } else {
                            holder.setBottomLineVisible(false);
                        }
                    } else {
                        holder.setBottomLineVisible(false);
                    }
                }
            } else if (itemViewType == TYPE_DIV) {
                if (baseHolder instanceof DividerHolder) {
                    DividerHolder holder = (DividerHolder) baseHolder;
                    // INVISIBLE rather than GONE hides the line but keeps its space.
                    holder.topLine.setVisibility(View.INVISIBLE);
                }
            } else if (itemViewType == TYPE_HEAD) {
                if (baseHolder instanceof HeadHolder) {
                    HeadHolder holder = (HeadHolder) baseHolder;
                    TitleItem titleItem = (TitleItem) baseItem;
                    holder.setHeadText(titleItem.title);
                }
            } else if (itemViewType == TYPE_TOPIC) {
                if (baseHolder instanceof TopicHolder) {
                    BirthPackageBottomItem item = (BirthPackageBottomItem) baseItem;
                    TopicHolder holder = (TopicHolder) baseHolder;
                    holder.loadAvatars(item.fileItemList);
                    holder.setTitle(item.title);
                }
            } else if (itemViewType == TYPE_MORE) {
                if (baseHolder instanceof RecyclerMoreHolder) {
                    RecyclerMoreHolder refreshHodler = (RecyclerMoreHolder) baseHolder;
                    // The more row is always drawn in its loading state.
                    refreshHodler.setLoading(true);
                }
            }

            // Every bound row, of any type, is registered for view tracking with its track info
            // and ad track list.
            String trackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> tracks = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorParentView(baseHolder.itemView, getPageNameWithId(),
                    trackInfo,
                    tracks);
        }
    }

    /**
     * Header row holding the title text built from the counters.
     */
    static class HeadHolder extends BaseRecyclerHolder {

        private TextView headView;

        public HeadHolder(View itemView) {
            super(itemView);
            headView = (TextView) itemView.findViewById(R.id.tv_birth_package_head);
        }

        public void setHeadText(String title) {
            if (headView != null) {
                headView.setText(title);
            }
        }

    }

    /**
     * Divider row; the adapter hides its top line while keeping its space.
     */
    static class DividerHolder extends BaseRecyclerHolder {

        private View topLine;

        public DividerHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
        }

    }

    /**
     * Avatar image view that draws bitmaps with a circle-corner treatment; only setImageBitmap is
     * overridden, so images set through other setters are shown as given.
     */
    static class CircleImageView extends ImageView {
        public CircleImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            // A null bitmap hides the view instead of showing an empty space.
            if (bm == null) {
                setVisibility(View.GONE);
                return;
            }
            try {
                Bitmap resultBm = DWBitmapUtils.getCircleCornerBitmap(bm, 0);
                super.setImageBitmap(resultBm);
                setVisibility(View.VISIBLE);
            } catch (OutOfMemoryException e) {
                setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

    }

}
