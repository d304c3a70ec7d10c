/*
 * Shows one baby's childbirth packages as a paged list and lets the user add a package to the
 * baby's list, cancel it, or open a screen to create or edit one. Each list request goes through
 * PregnantMgr and stores its requestId. The "/pregnant/childbirth/package/list/get" receiver
 * accepts only the reply with that id. It then rebuilds items, or appends to them on load-more,
 * and saves the paging cursor (startId, startIndex, listId) that onBTMore sends next. Add and
 * cancel taps send an operate request, and the "/pregnant/childbirth/package/list/operate"
 * receiver applies the result to the matching row and to addList. editList and addList are handed
 * back to the caller when the user presses back.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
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
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PgntBirthPackageItem;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.view.BirthPackageStrokedTextView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh, item-click and load-more listener for its own views. items is handed to the
 * adapter once in initDataV1 and is then edited in place, each change followed by
 * notifyDataSetChanged.
 */
public class PgntBirthPackageListActivity extends BaseActivity
        implements RefreshableView.RefreshListener, OnItemClickListener, OnLoadMoreListener {

    /**
     * Baby id read from the intent extra "bid". It defaults to 0, and 0 makes initIntent finish
     * the activity. The operate receiver also compares replies against it.
     */
    private long bid;
    private RecyclerListView recyclerView;
    private PackageListAdapter adapter;

    private RefreshableView refreshView;
    private RefreshProgressView refreshProgressView;
    private View emptyView;
    private View reloadBtn;
    private View progressView;

    //message相关
    private int requestId;

    /**
     * Paging cursor copied from the latest list reply. Every first-page request resets it to
     * null/0/null, and onBTMore sends it back to fetch the next page.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;

    /**
     * Starts from the "baby_data" intent extra and is replaced by the reply's baby data whenever
     * that is non-null. Both add-related handlers return without acting while it is null.
     */
    private BabyData babyData;

    //放置base  item 的地方
    private ArrayList<BaseItem> items;

    //编辑后状态发生变化的服务包
    private ArrayList<ChildbirthPackage> editList;
    //存放添加，取消添加状态变化的服务包
    private ArrayList<ChildbirthPackage> addList;

    //列表中出现的item type
    public static final int TYPE_CONTENT = 1;
    /**
     * Row kinds kept in items. Only TYPE_CONTENT rows are PgntBirthPackageItem instances; the
     * other kinds are plain BaseItem markers. The adapter compares view types against these same
     * values.
     */
    public static final int TYPE_DIV = 2;
    public static final int TYPE_HEAD = 3;
    public static final int TYPE_MORE = 4;

    @Override
    public void initIntent(Intent intent) {
        this.bid = intent.getLongExtra("bid", 0);
        this.babyData = (BabyData) intent.getSerializableExtra("baby_data");
        // With no baby id there is nothing to load, so the activity closes.
        if (this.bid == 0) {
            finish();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_birth_package_list;
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.birth_package_add_package);
        titleBar.setOnLeftItemClickListener(
                new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View v) {
                        onBackPressed();
                    }
                });

        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        emptyView = findViewById(R.id.empty);
        reloadBtn = findViewById(R.id.reload_btn);
        progressView = findViewById(R.id.progress);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshProgressView = (RefreshProgressView) findViewById(R.id.refresh_progress_view);
        refreshView.setRefreshProgressView(refreshProgressView);
        refreshProgressView.setVisibility(View.VISIBLE);
        refreshView.setNeedRefreshTop(false);
        refreshView.setRefreshListener(this);

        recyclerView = (RecyclerListView) findViewById(R.id.rlv_content);
        recyclerView.setItemClickListener(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PackageListAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path from the empty view: show only the spinner, reset the cursor and ask
                // for the first page again.
                updateViewState(true, false, false);
                startId = null;
                startIndex = 0;
                listId = null;
                // Storing the id lets the list receiver ignore replies to any earlier request.
                requestId = PregnantMgr.getInstance().requestAllBirthPackageList(bid, null, null, null, false);
            }
        });
    }

    @Override
    public void initDataV1() {
        updateViewState(true, false, false);
        startId = null;
        startIndex = 0;
        listId = null;
        items = new ArrayList<>();
        // Gives the adapter the list that bindPackageList and appendPackageList later clear, fill
        // and trim.
        adapter.setItems(items);
        requestId = PregnantMgr.getInstance().requestAllBirthPackageList(bid, null, startIndex, null, false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles every list reply, both first pages and load-more pages.
        registerMessageReceiver("/pregnant/childbirth/package/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        // A reply whose id differs from the latest request is stale (for example,
                        // a refresh sent after it) and is dropped. The wait dialog is hidden
                        // before this check, so it is hidden even for stale replies.
                        if (PgntBirthPackageListActivity.this.requestId != requestId) {
                            return;
                        }
                        // Clearing the id after a match means a second delivery carrying the same
                        // id no longer matches and is ignored.
                        PgntBirthPackageListActivity.this.requestId = 0;
                        if (isMessageOK(msg)) {
                            ChildbirthPackageListRes res = (ChildbirthPackageListRes) msg.obj;
                            if (res != null) {
                                updateViewState(false, false, true);
                                if (res.getBabyData() != null) {
                                    babyData = res.getBabyData();
                                }
                                // The cursor is saved before binding so that the next onBTMore
                                // continues from this page.
                                startId = res.getStartId();
                                listId = res.getListId();
                                startIndex = res.getStartIndex();
                                // The flag in the reply bundle decides whether the page replaces
                                // the list or is added to its end.
                                boolean isMoreCall = bundle.getBoolean("is_load_more", false);
                                if (!isMoreCall) {
                                    bindPackageList(res);
                                } else {
                                    appendPackageList(res);
                                }
                                if (refreshView != null) {
                                    refreshView.finishRefresh();
                                }
                            } else {
                                updateViewState(false, true, false);
                            }
                        } else {
                            // A failed load-more keeps the rows already shown. Only a failed
                            // first-page load switches to the empty/reload view.
                            if (!bundle.getBoolean("is_load_more", false)) {
                                updateViewState(false, true, false);
                            }
                            // Network failures are reported through the error code in arg1; any
                            // other failure is reported with the message's error text.
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(
                                        PgntBirthPackageListActivity.this,
                                        msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(PgntBirthPackageListActivity.this, BaseActivity.getErrorInfo(msg));
                            }
                        }
                    }
                });

        // Result of an add or cancel request. Rows change only here, after the server has
        // answered, never at tap time.
        registerMessageReceiver("/pregnant/childbirth/package/list/operate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                if (isMessageOK(msg)) {
                    long babyId = bundle.getLong("bid", 0);
                    long packageId = bundle.getLong("birth_package_id", 0);
                    boolean isAdd = bundle.getBoolean("birth_package_is_add", false);
                    boolean isCheck = bundle.getBoolean("birth_package_is_check", false);
                    // A reply is applied only when it belongs to this baby and names a real
                    // package id. Otherwise nothing changes.
                    if (babyId != 0 && babyId == bid && packageId != 0) {
                        //assemble添加和取消添加的service package
                        setResult(RESULT_OK);
                        if (items == null) {
                            return;
                        }
                        for (int i = 0; i < items.size(); i++) {
                            BaseItem item = items.get(i);
                            if (item == null) {
                                continue;
                            }
                            if (item.itemType == TYPE_CONTENT) {
                                // This cast holds because every row added with TYPE_CONTENT in
                                // this activity is built as a PgntBirthPackageItem.
                                PgntBirthPackageItem pgntBirthPackageItem = (PgntBirthPackageItem) item;
                                if (pgntBirthPackageItem.pkgId == packageId) {
                                    ChildbirthPackage servicePkg = pgntBirthPackageItem.getChildbirthPackage();
                                    if (servicePkg != null) {
                                        // The new flags are written both to the package DTO, which
                                        // is what addList returns, and to the row fields that the
                                        // holder reads.
                                        servicePkg.setIsCheck(isCheck ? 1 : 0);
                                        servicePkg.setIsAdd(isAdd ? 1 : 0);
                                        if (addList == null) {
                                            addList = new ArrayList<>();
                                        }
                                        // The package object that goes into addList is the same
                                        // instance taken from the row, so remove finds it by
                                        // identity on a later cancel. Newly added packages go to
                                        // the front.
                                        if (isAdd) {
                                            addList.add(0, servicePkg);
                                        } else {
                                            addList.remove(servicePkg);
                                        }
                                    }
                                    pgntBirthPackageItem.isAdd = isAdd;
                                    pgntBirthPackageItem.isCheck = isCheck;
                                    // Only the first row with the matching package id is updated.
                                    break;
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(
                                PgntBirthPackageListActivity.this,
                                msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(
                                PgntBirthPackageListActivity.this,
                                getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Each flag controls one view on its own. For example, (true, false, false) shows only the
     * spinner and (false, false, true) shows only the list.
     */
    private void updateViewState(boolean showProgress, boolean showEmpty, boolean showList) {
        if (progressView != null) {
            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(showList ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // The edit and add lists become extras only when non-empty. The activity always closes
        // with RESULT_OK, even when nothing changed.
        Intent intent = new Intent();
        if (editList != null && !editList.isEmpty()) {
            intent.putExtra("birth_package_edit_list", editList);
        }
        if (addList != null && !addList.isEmpty()) {
            intent.putExtra("birth_package_add_list", addList);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds the whole list as divider, add-header, divider, then one row per non-null package.
     * For example, 40 packages give 43 rows and 100 packages give 104 rows, because a more row is
     * appended.
     */
    private void bindPackageList(ChildbirthPackageListRes res) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // A null reply leaves the list empty.
        if (res == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        items.add(new BaseItem(TYPE_DIV));
        items.add(new BaseItem(TYPE_HEAD));
        items.add(new BaseItem(TYPE_DIV));

        List<ChildbirthPackage> packages = res.getPackages();
        if (packages != null && packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                ChildbirthPackage servicePkg = packages.get(i);
                if (servicePkg != null) {
                    PgntBirthPackageItem item = new PgntBirthPackageItem(TYPE_CONTENT, servicePkg);
                    items.add(item);
                }
            }
            // A page of 100 or more entries is taken to mean more may exist, so a load-more row is
            // added. The count includes null entries even though they produce no row.
            if (packages.size() >= 100) {//如果item多于100
                items.add(new BaseItem(TYPE_MORE));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the next page below the rows already shown. Any old more row is removed first, so at
     * most one more row sits at the bottom.
     */
    private void appendPackageList(ChildbirthPackageListRes res) {
        if (items == null) {
            items = new ArrayList<>();
            // Without an existing list, the page is bound as a first page, header rows included.
            bindPackageList(res);
            return;
        }
        if (res == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        List<ChildbirthPackage> packages = res.getPackages();
        if (packages != null && packages.size() > 0) {
            // Matching rows are gathered first and removed with one removeAll call, which avoids
            // deleting from items while indexing through it.
            List<BaseItem> moreItems = new ArrayList<>();
            //删掉原来的more
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_MORE) {
                    moreItems.add(item);
                }
            }
            items.removeAll(moreItems);
            for (int i = 0; i < packages.size(); i++) {
                ChildbirthPackage package_ = packages.get(i);
                if (package_ != null) {
                    PgntBirthPackageItem item = new PgntBirthPackageItem(TYPE_CONTENT, package_);
                    items.add(item);
                }
            }

            // As on the first page, a full page of 100 or more keeps paging going by adding a new
            // more row at the end.
            if (packages.size() >= 100) {//如果item多于100
                items.add(new BaseItem(TYPE_MORE));
            }
        } else {
            //把more删除掉
            List<BaseItem> moreItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_MORE) {
                    moreItems.add(item);
                }
            }
            // An empty page ends paging: the more row is removed and no rows are added.
            items.removeAll(moreItems);
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * 打开添加服务包界面
     */
    private void openAddPackage() {
        //本地添加服务包
        Intent intent = new Intent(this, PgntBirthPackageAddingActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("is_edit", false);
        // Request code 1 marks the add flow in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 打开编辑服务包界面
     */
    private void openEditPackage(PgntBirthPackageItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, PgntBirthPackageAddingActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("birth_package_id", item.pkgId);
        intent.putExtra("bid", bid);
        intent.putExtra("is_edit", true);
        // Request code 2 marks the edit flow. The screen receives the row's title and package id
        // so it can load that package.
        startActivityForResult(intent, 2);
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh always restarts from the first page with a reset cursor. The reply then
        // replaces the whole list.
        startId = null;
        startIndex = 0;
        listId = null;
        requestId = PregnantMgr.getInstance().requestAllBirthPackageList(bid, null, startIndex, null, false);
    }

    private void toggleAddPackage(PgntBirthPackageItem item) {
        if (babyData == null) {
            return;
        }
        // When BabyDataUtils.getBabyRight reports 2, the tap is ignored and no request is sent.
        if (BabyDataUtils.getBabyRight(babyData) == 2) {
            return;
        }
        if (item == null) {
            return;
        }
        // The row must still be in the current list, so a tap on a row that a rebuild has already
        // replaced does nothing.
        if (items == null || !items.contains(item)) {
            return;
        }
        ChildbirthPackage servicePkg = item.getChildbirthPackage();
        // Sends a fresh DTO with only the package id, baby id and the flipped add flag. For
        // example, isAdd 0 is sent as 1 and 1 as 0. Nothing is sent when the current flag is
        // unknown (null).
        if (servicePkg != null && servicePkg.getIsAdd() != null) {
            ChildbirthPackage pkg = new ChildbirthPackage();
            pkg.setPkgId(servicePkg.getPkgId());
            pkg.setBid(bid);
            if (servicePkg.getIsAdd() == 1) {
                //取消添加
                pkg.setIsAdd(0);
            } else {
                //添加
                pkg.setIsAdd(1);
            }
            // The row's text and selection stay unchanged until the operate receiver reports
            // success.
            showWaitDialog();
            //本来添加，调接口成功才改变状态和文字
            PregnantMgr.getInstance().requestOperateBirthPackage(
                    pkg, bid, item.pkgId, !item.isAdd, item.isCheck);
        }
    }

    /**
     * Removing an added package needs a confirmation from a list dialog. The request always
     * carries isAdd 0.
     */
    private void cancelAddPackage(final PgntBirthPackageItem item) {
        if (babyData == null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (items == null || !items.contains(item)) {
            return;
        }
        ChildbirthPackage servicePkg = item.getChildbirthPackage();
        if (servicePkg == null) {
            return;
        }
        if (servicePkg.getIsAdd() == null) {
            return;
        }
        final ChildbirthPackage pkg = new ChildbirthPackage();
        pkg.setPkgId(servicePkg.getPkgId());
        pkg.setBid(bid);//取消添加
        pkg.setIsAdd(0);
        // Option labels for the confirmation dialog come from a string array resource.
        final String[] titles = getResources().getStringArray(R.array.birth_package_cancel_adding);
        DWDialog.showListDialogV2(PgntBirthPackageListActivity.this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.birth_package_cancel))
                        .withCanCancel(true)
                        .withTypes(IListDialogConst.S_TYPE_CONFIRM, IListDialogConst.S_TYPE_CANCEL)
                        .withValues(titles)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Only the confirm option sends the request. Choosing cancel or dismissing
                        // the dialog leaves everything as it was.
                        if (type == IListDialogConst.S_TYPE_CONFIRM) {
                            showWaitDialog();
                            //本来添加，调接口成功才改变状态和文字
                            PregnantMgr.getInstance().requestOperateBirthPackage(
                                    pkg, bid, item.pkgId, !item.isAdd, item.isCheck);
                        }
                    }
                });
    }


    /**
     * A header tap opens the add screen. A content tap opens the edit screen only for rows whose
     * type is 1. Dividers, the more row and other content rows do nothing.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (items == null) {
            return;
        }
        if (holder != null) {
            // The adapter position is used directly as an index into items, which relies on the
            // adapter showing that same list.
            BaseItem item = items.get(position);
            if (item == null)
                return;
            switch (item.itemType) {
                case TYPE_HEAD: {
                    openAddPackage();
                }
                break;
                case TYPE_CONTENT: {
                    //详情
                    PgntBirthPackageItem pgntBirthPackageItem = (PgntBirthPackageItem) item;
                    if (pgntBirthPackageItem.type == 1) {
                        openEditPackage(pgntBirthPackageItem);
                    }
                }
            }
        }
    }

    @Override
    public void onBTMore() {
        requestId = PregnantMgr.getInstance().requestAllBirthPackageList(
                bid, startId, startIndex == null ? 0 : startIndex, listId, true);
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Both child screens are handled only when they return RESULT_OK with data. In both cases the
     * list is updated locally at once and then reloaded from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        //编辑服务包后逻辑
        if (requestCode == 2) {
            if (items == null) {
                return;
            }
            ChildbirthPackage servicePkg = (ChildbirthPackage) data.getSerializableExtra("birth_package_data");
            //状态已发生变化
            if (servicePkg != null && servicePkg.getStatus() != null) {
                long pkgId = V.tl(servicePkg.getPkgId(), 0L);
                // A package id of 0 skips the local update.
                if (pkgId != 0) {
                    updatePackageStatus(servicePkg, pkgId);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // After an edit, the first page is fetched again so the list matches the server.
            startId = null;
            startIndex = 0;
            listId = null;
            requestId = PregnantMgr.getInstance().requestAllBirthPackageList(bid, null, startIndex, null, false);
        } else if (requestCode == 1) {
            ChildbirthPackage servicePkg = (ChildbirthPackage) data.getSerializableExtra("birth_package_data");
            // The new package is inserted just before the first content row. With header rows
            // present, that is index 3. If no content row exists yet, no local row is added and
            // the reload below supplies it.
            if (servicePkg != null && items != null) {
                //本地添加后，插入到第一条服务包之前
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == TYPE_CONTENT) {
                        PgntBirthPackageItem item1 = new PgntBirthPackageItem(TYPE_CONTENT, servicePkg);
                        items.add(i, item1);
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // As after an edit, the first page is reloaded so the list is rebuilt from the server.
            startId = null;
            startIndex = 0;
            listId = null;
            requestId = PregnantMgr.getInstance().requestAllBirthPackageList(bid, null, startIndex, null, false);
        }
    }

    //更新服务包状态
    private void updatePackageStatus(ChildbirthPackage servicePkg, long pkgId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof PgntBirthPackageItem) {
                PgntBirthPackageItem pkgItem = (PgntBirthPackageItem) items.get(i);
                if (pkgItem.itemType == TYPE_CONTENT && pkgItem.pkgId == pkgId) {
                    if (servicePkg.getStatus() == 1) {//unchecked,删掉，且返回editList
                        // The loop breaks right after this removal, so the shifted indexes are
                        // never read.
                        items.remove(pkgItem);
                        if (editList == null) {
                            editList = new ArrayList<>();
                        }
                        editList.add(servicePkg);
                        if (ArrayUtils.isNotEmpty(addList)) {
                            for (int j = 0; j < addList.size(); j++) {
                                ChildbirthPackage pkg = addList.get(j);
                                // The null check comes first because comparing a null Long with
                                // the long id would throw when unboxed.
                                if (pkg != null && pkg.getPkgId() != null && pkgId == pkg.getPkgId()) {
                                    addList.remove(pkg);
                                    break;
                                }
                            }
                        }
                    } else if (servicePkg.getStatus() == 0) {//checked，更新并返回editList，替换adapter里的，刷新列表
                        if (editList == null) {
                            editList = new ArrayList<>();
                        }
                        editList.add(servicePkg);
                        pkgItem.update(servicePkg);
                    }
                    break;
                }
            }
        }

    }


    /**
     * Holder for divider rows. Its top line is hidden at bind time.
     */
    static class DivHolder extends BaseRecyclerHolder {
        private View topLine;

        public DivHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
        }
    }

    /**
     * Not static, because setAddState reads strings through the activity's getString.
     */
    class PackageItemHolder extends BaseRecyclerHolder {

        private MonitorTextView titleView;
        private MonitorTextView subTitleView;
        private LinearLayout tagContainer;
        private MonitorTextView descView;
        private MonitorTextView addView;
        private final LinearLayout titleContainer;
        private View bottomLine;
        private int position = -1;

        /**
         * 10dp in pixels, computed once per holder and used as bottom padding when a row has no
         * description.
         */
        private final int paddingPx;

        public PackageItemHolder(View itemView) {
            super(itemView);
            this.titleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_list_title);
            this.subTitleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_list_sub_title);
            this.tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_birth_package_tag_container);
            this.descView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_item_description);
            this.titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
            this.addView = (MonitorTextView) itemView.findViewById(R.id.tv_add);
            this.bottomLine = itemView.findViewById(R.id.bottom_line);

            this.paddingPx = BTScreenUtils.dp2px(itemView.getContext(), 10.0F);
        }


        public void setAddClickListener(View.OnClickListener listener) {
            if (addView != null) {
                addView.setOnClickListener(listener);
            }
        }

        /**
         * Every field is reset on each bind, so a recycled holder shows nothing from the package
         * it showed before.
         */
        public void bind(PgntBirthPackageItem item, int position) {
            if (item == null) {
                return;
            }
            if (itemView == null) {
                return;
            }
            Context context = itemView.getContext();
            if (context == null) {
                return;
            }
            this.position = position;
            this.titleView.setText(item.title);
            this.subTitleView.setText(item.amount);
            // Old tag views are cleared before new ones are added. Otherwise tags would pile up as
            // the holder is reused. Empty tag strings get no view.
            this.tagContainer.removeAllViews();
            List<String> tags = item.tags;
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    String tagText = tags.get(i);
                    if (!TextUtils.isEmpty(tagText)) {
                        TextView tagView = new BirthPackageStrokedTextView(context, tagText);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = BTScreenUtils.dp2px(context, 7.0F);
                        tagView.setLayoutParams(params);
                        tagContainer.addView(tagView);
                    }
                }
            }
            setAddState(item.isAdd);
            if (!TextUtils.isEmpty(item.desc)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(item.desc);
            } else {
                descView.setVisibility(View.GONE);
                descView.setText("");
            }
            // Rows with no description get 10dp of bottom padding under the title block, and rows
            // with one get none.
            if (descView.getVisibility() == View.GONE) {
                titleContainer.setPadding(0, 0, 0, paddingPx);
            } else {
                titleContainer.setPadding(0, 0, 0, 0);
            }

        }

        public void setBottomLineVisible(boolean visible) {
            if (bottomLine != null) {
                bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The text and the selected state always change together, so the button's look matches the
         * text.
         */
        public void setAddState(boolean isAdd) {
            if (isAdd) {
                addView.setText(getString(R.string.str_pgnt_add_already));
                addView.setSelected(true);
            } else {
                addView.setText(getString(R.string.str_lit_submit));
                addView.setSelected(false);
            }
        }
    }

    class PackageListAdapter extends BaseRecyclerAdapter {
        public PackageListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            if (viewType == TYPE_CONTENT) {
                View itemView = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.view_birth_package_list_item, parent, false);
                holder = new PackageItemHolder(itemView);
            } else if (viewType == TYPE_DIV) {
                View itemView = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                holder = new DivHolder(itemView);
            } else if (viewType == TYPE_HEAD) {
                View itemView = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.view_add_birth_package, parent, false);
                holder = new BaseRecyclerHolder(itemView);
            } else if (viewType == TYPE_MORE) {
                View itemView = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            final BaseItem item = getItem(position);
            if (item == null) {
                return;
            }
            int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_CONTENT) {
                if (holder instanceof PackageItemHolder) {
                    final PackageItemHolder itemHolder = (PackageItemHolder) holder;
                    final PgntBirthPackageItem pkgItem = (PgntBirthPackageItem) item;
                    itemHolder.bind(pkgItem, position);
                    // The bottom line is drawn only when the next row is another content row (or
                    // null). For example, the last content row above a more row has no line, and
                    // neither does the last row in the list.
                    if (items.size() - 1 > position) {
                        if (items.get(position + 1) == null || items.get(position + 1).itemType == TYPE_CONTENT) {
                            itemHolder.setBottomLineVisible(true);
                        } else {
                            itemHolder.setBottomLineVisible(false);
                        }
                    } else {
                        itemHolder.setBottomLineVisible(false);
                    }
                    // The listener is set on every bind and captures this row. An added row asks
                    // for confirmation before cancelling; a row not yet added sends the add
                    // request at once.
                    itemHolder.setAddClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pkgItem.isAdd) {
                                cancelAddPackage(pkgItem);
                            } else {
                                toggleAddPackage(pkgItem);
                            }
                        }
                    });
                }

            } else if (itemViewType == TYPE_DIV) {
                if (holder instanceof DivHolder) {
                    DivHolder divHolder = (DivHolder) holder;
                    // INVISIBLE hides the line but keeps its space, so divider height does not
                    // change.
                    divHolder.topLine.setVisibility(View.INVISIBLE);
                }

            } else if (itemViewType == TYPE_MORE) {
                if (holder instanceof RecyclerMoreHolder) {
                    RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
                    // A bound more row always shows its loading state, because the page request is
                    // sent through the load-more listener.
                    moreHolder.setLoading(true);
                }
            }
        }
    }
}
