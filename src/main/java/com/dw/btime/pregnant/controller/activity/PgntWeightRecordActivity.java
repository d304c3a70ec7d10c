/*
 * Shows a pregnant baby's weight records in a pager, with a record list page and, when records
 * exist and the manager reports BMI, a second curve page behind two tabs. Each screen is drawn
 * first from PregnantMgr's cache and then refreshed by list and suggest-range requests. Their
 * replies arrive as messages registered by path and are matched by baby id or by the stored
 * request id. Tapping an item opens a modify/delete dialog; adding and editing go to
 * PgntWeightAddRecordActivity, and the results update the list and the tracked activity ids. On
 * back, the deleted and updated ids and an added flag are returned to the caller, and the same
 * state is kept across instance-state saves.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.item.PgntWeightItem;
import com.dw.btime.pregnant.view.PgntWeightCurveView;
import com.dw.btime.pregnant.view.PgntWeightRecordListView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle hooks of BTListBaseActivity set it up; the fields below hold the page's views plus the
 * state returned to the caller and kept in the saved bundle.
 */
public class PgntWeightRecordActivity extends BTListBaseActivity {
    private TitleBarV1 titleBar;

    /**
     * Zero means no baby; both the intent path and the saved-bundle path call finish when no
     * nonzero id is found.
     */
    private long babyId;
    /**
     * May be null; rights checks, the EDC time and the delete prompt all guard against that.
     */
    private BabyData baby;

    private LinearLayout tabsLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WeightPagerAdapter pagerAdapter;

    private PgntWeightRecordListView listView;
    private PgntWeightCurveView curveView;

    private View progressView;
    private View emptyView;

    /**
     * Created on the first delete or update and null until then; returned in onBackPressed and
     * written in onSaveInstanceState.
     */
    private ArrayList<Long> deletedActIds;
    private ArrayList<Long> updatedActIds;
    /**
     * Set only when an add result carries a nonzero actId; returned as the "pgnt_weight_add"
     * extra.
     */
    private boolean hasAddedWeight = false;
    /**
     * When true, a list reply with data opens the add screen at once, and the next add/edit result
     * finishes this page.
     */
    private boolean checkToAdd;
    /**
     * Id of the latest suggest-range request; replies carrying another id are ignored, and it is
     * reset to 0 once the matching reply arrives.
     */
    private int suggestRequestId;
    /**
     * Id of the pending status update sent from the delete dialog, matched the same way as
     * suggestRequestId.
     */
    private int statusRequestId;

    /**
     * One-shot flag set by handleAddResult; the next list reply scrolls the list to its end and
     * clears it.
     */
    private boolean needScrollToEnd;

    @Override
    public void initIntent(Intent intent) {
        babyId = intent.getLongExtra("bid", 0);
        if (babyId == 0) {
            finish();
        }
        baby = ParentUtils.getBaby(babyId);
        checkToAdd = intent.getBooleanExtra("pgnt_weight_check_to_add", false);
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The saved id is used only when the intent gave none; if both are zero the page finishes.
        long savedBabyId = savedInstanceState.getLong("bid", 0);
        if (babyId == 0 && savedBabyId != 0) {
            babyId = savedBabyId;
        } else if (babyId == 0 && savedBabyId == 0) {
            finish();
        }
        // Unchecked casts; a null result is fine because every reader of these lists checks for
        // null first.
        deletedActIds = (ArrayList<Long>) savedInstanceState.getSerializable("deleted_actIds");
        updatedActIds = (ArrayList<Long>) savedInstanceState.getSerializable("updated_actIds");
        hasAddedWeight = savedInstanceState.getBoolean("pgnt_weight_add", false);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_weight_page;
    }

    @Override
    public void initViewsV1() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.pgnt_weight_manage);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.vp_pgnt_weight_pager);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        View reloadBtn = findViewById(R.id.reload_btn);

        // Pager swipes select the matching tab, and the tab listener below moves the pager, so the
        // two stay in step in both directions.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }
        });

        // A new adapter has the curve disabled, so the pager starts with only the list page.
        pagerAdapter = new WeightPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.pgnt_weight_tablayout);
        tabsLayout = findViewById(R.id.ll_pgnt_weight_tabs);
        ArrayList<String> tabs = new ArrayList<>();

        //初始化tab标签
        //随身记录
        //成长曲线
        if (tabs.isEmpty()) {
            tabs.add(getResources().getString(R.string.growth_record_title));
            tabs.add(getResources().getString(R.string.growth_weight_lines_title));
        }
        tabLayout.setTabs(tabs);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int idx) {
                // A negative index means no tab, so the pager is left where it is.
                if (idx >= 0) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(idx);
                    }
                }
            }

            @Override
            public void onTabReselected(int idx) {

            }
        });

        // Progress stays visible until the first list reply or until cached data is bound in
        // instantiateItem.
        setLoadingState(true, false);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries both requests; only the suggest id is stored because list replies are
                // matched by baby id instead.
                PregnantMgr mgr = PregnantMgr.getInstance();
                mgr.requestWeightListGet(babyId);
                suggestRequestId = mgr.requestWeightSuggestRangeList(babyId);
            }
        });
    }

    /**
     * Callers pass hasBMI as "records exist and BMI known", so the curve page appears only when
     * both hold.
     */
    private void switchContent(boolean hasBMI, boolean isEmptyData) {
        if (hasBMI) {
            showCurveView(isEmptyData);
        } else {
            showRecordsOnly(isEmptyData);
        }
    }

    /**
     * Drops the curve page from the pager and hides the tabs; the add button shows only when there
     * is data.
     */
    private void showRecordsOnly(boolean isEmptyData) {
        if (pagerAdapter != null) {
            pagerAdapter.setCurveEnabled(false);
            pagerAdapter.notifyDataSetChanged();
        }
        if (tabsLayout != null) {
            tabsLayout.setVisibility(View.GONE);
        }
        updateTitleRight(!isEmptyData);
    }

    private void showCurveView(boolean isEmptyData) {
        // A count of 2 means the curve was already on. The pager jumps to page 0 only on the
        // switch from one page to two, so later refreshes leave the user on the curve page.
        boolean wasCurveEnabled = pagerAdapter != null && pagerAdapter.getCount() >= 2;
        if (pagerAdapter != null) {
            pagerAdapter.setCurveEnabled(true);
            pagerAdapter.notifyDataSetChanged();
        }
        if (viewPager != null && !wasCurveEnabled) {
            viewPager.setCurrentItem(0);
        }
        if (tabsLayout != null) {
            tabsLayout.setVisibility(View.VISIBLE);
        }
        updateTitleRight(!isEmptyData);
    }

    /**
     * Empty and progress views are set on their own, so a caller can show either one, both or
     * neither.
     */
    private void setLoadingState(boolean isLoading, boolean isEmptyData) {
        if (emptyView != null) {
            emptyView.setVisibility(isEmptyData ? View.VISIBLE : View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the right items first so repeated calls don't stack buttons; the add text needs both
     * data and a baby right of 1 or 0.
     */
    private void updateTitleRight(boolean showAdd) {
        if (titleBar == null) {
            return;
        }
        titleBar.removeRight();
        if (showAdd && hasBabyRight()) {
            titleBar.addRightText(R.string.str_title_bar_rbtn_add, getResources().getColor(R.color.text_primary));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    addLog("Click_Add", null, null);
                    // openAddRecord(false) passes hasBMI false to the add screen and keeps the
                    // transition animation.
                    openAddRecord(false);
                }
            });
        }
    }

    /**
     * Renders from cache first so the page is not blank, then asks the server for fresh list and
     * range data.
     */
    @Override
    public void initDataV1() {
        PregnantMgr mgr = PregnantMgr.getInstance();
        if (mgr != null) {
            List<PregnantWeight> list = mgr.getPgntWeightList(babyId, false);
            boolean hasBMI = mgr.hasBMI(babyId);
            boolean isEmptyData = list == null || list.isEmpty();
            // Both branches equal switchContent(!empty && hasBMI, empty); for example, 3 cached
            // records with hasBMI false give the records-only page with an add button.
            if (!isEmptyData && hasBMI) {
                switchContent(true, false);
            } else {
                switchContent(false, isEmptyData);
            }
            // With no cached data in check-to-add mode, the back arrow becomes a cancel text that
            // calls finish directly, so onBackPressed's result intent is not set on that path.
            if (checkToAdd && isEmptyData) {
                titleBar.removeLeft();
                titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_Y1));
                titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View view) {
                        finish();
                    }
                });
            }

            mgr.requestWeightListGet(babyId);
            suggestRequestId = mgr.requestWeightSuggestRangeList(babyId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // List replies are filtered by baby id rather than request id, so refreshes started from
        // reload, onLoadData or after a result are all handled here.
        registerMessageReceiver("/pregnant/weight/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long bId = bundle.getLong("bid", 0);
                if (bId != babyId) {
                    return;
                }
                boolean noData = true;
                boolean hasBMI = false;

                // The UI is updated only after the adapter has created listView and the baby is
                // known; otherwise noData stays true and hasBMI stays false.
                if (listView != null && baby != null) {
                    List<PregnantWeight> list = PregnantMgr.getInstance().getPgntWeightList(babyId, false);
                    hasBMI = PregnantMgr.getInstance().hasBMI(babyId);
                    noData = list == null || list.isEmpty();

                    switchContent(!noData && hasBMI, noData);

                    // The EDC time is passed in milliseconds, or 0 when the baby has no EDC date.
                    listView.updateList(list, getEdcTimeMillis(), hasBMI);
                    if (needScrollToEnd) {
                        needScrollToEnd = false;
                        listView.toEnd();
                    }
                    if (hasBMI) {
                        List<PregnantWeightSuggestRange> rangeList = PregnantMgr.getInstance().getRangeList(babyId);
                        // The curve is refreshed only when both weights and suggested ranges
                        // exist, since it plots one against the other.
                        if (list != null && list.size() > 0 &&
                                rangeList != null && rangeList.size() > 0) {
                            if (curveView != null) {
                                curveView.onUpdateDatas();
                            }
                        }
                    }
                }
                if (BaseActivity.isMessageOK(msg)) {
                    // In check-to-add mode with data, the add screen opens without animation and
                    // with hasBMI inverted; otherwise loading simply ends.
                    if (checkToAdd && !noData) {
                        startAddRecordActivity(!hasBMI, false);
                    } else {
                        setLoadingState(false, false);
                    }
                } else {
                    // On failure the empty view is shown only when there is nothing to list; the
                    // server's error text is preferred over the numeric code in arg1.
                    if (noData) {
                        setLoadingState(false, true);
                    }
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        ConfigCommonUtils.showError(PgntWeightRecordActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(PgntWeightRecordActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Only the reply to the stored suggest request is used; its data goes to the curve through
        // onUpdateDatas.
        registerMessageReceiver("/pregnant/weight/suggest/range/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (suggestRequestId != requestId) {
                    return;
                }
                suggestRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    if (curveView != null) {
                        curveView.onUpdateDatas();
                    }
                }
            }
        });

        // Handles the reply to the status update sent from the delete dialog, first closing the
        // waiting dialog shown there.
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (statusRequestId != requestId) {
                    return;
                }
                boolean isEmptyData = true;
                statusRequestId = 0;
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    List<PregnantWeight> pgntWeightList = PregnantMgr.getInstance().getPgntWeightList(babyId, false);
                    boolean hasBMI = PregnantMgr.getInstance().hasBMI(babyId);
                    if (pgntWeightList != null && !pgntWeightList.isEmpty()) {
                        isEmptyData = false;
                    }
                    
                    // Refreshes pager shape, list and curve from the cache, which the manager has
                    // updated by the time this reply arrives.
                    switchContent(!isEmptyData && hasBMI, isEmptyData);
                    listView.updateList(pgntWeightList, getEdcTimeMillis(), hasBMI);
                    if (curveView != null) {
                        curveView.onUpdateDatas();
                    }
                    // The reply object supplies the activity id to report back; if the activity or
                    // its actid is missing, 0 is recorded.
                    if (msg.obj != null) {
                        PregnantWeightRes ret = (PregnantWeightRes) msg.obj;
                        long actId = 0;
                        if (ret.getActivity() != null && ret.getActivity().getActid() != null) {
                            actId = ret.getActivity().getActid();
                        }
                        if (deletedActIds == null) {
                            deletedActIds = new ArrayList<>();
                        }
                        deletedActIds.add(actId);
                    }
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        ConfigCommonUtils.showError(PgntWeightRecordActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(PgntWeightRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * List callbacks: the start entry opens the add screen with hasBMI true, item taps open the
     * options dialog, and load requests only refresh the list.
     */
    private PgntWeightRecordListView.OnPgntWeightListListener listListener = new PgntWeightRecordListView.OnPgntWeightListListener() {
        @Override
        public void onStart() {
            addLog("Click_Start", null, null);
            openAddRecord(true);
        }

        @Override
        public void onItemClick(PgntWeightItem item) {
            showItemOptions(item);
        }

        @Override
        public void onLoadData() {
            PregnantMgr.getInstance().requestWeightListGet(babyId);
        }
    };

    /**
     * The delete flag is always true and the result is always RESULT_OK; the id lists are attached
     * only when non-empty, so the caller must treat missing extras as none.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("pgnt_weight_delete", true);
        if (deletedActIds != null && !deletedActIds.isEmpty()) {
            intent.putExtra("deleted_actIds", deletedActIds);
        }

        if (updatedActIds != null && !updatedActIds.isEmpty()) {
            intent.putExtra("updated_actIds", updatedActIds);
        }

        intent.putExtra("pgnt_weight_add", hasAddedWeight);

        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Returns 0 when the baby or its EDC date is missing, and list views get that value as is.
     */
    private long getEdcTimeMillis() {
        long edcTimeMillis = 0;
        if (baby != null) {
            Date edcDate = baby.getEdcTime();
            if (edcDate != null) {
                edcTimeMillis = edcDate.getTime();
            }
        }
        return edcTimeMillis;
    }

    private void openAddRecord(boolean hasBMI) {
        startAddRecordActivity(hasBMI, true);
    }

    /**
     * Request code 1 is for adds; when showAnim is false, overridePendingTransition(0, 0) turns
     * off the transition so the jump looks seamless.
     */
    private void startAddRecordActivity(boolean hasBMI, boolean showAnim) {
        Intent intent = PgntWeightAddRecordActivity.buildAddPgntWeightIntent(this, babyId, hasBMI);
        startActivityForResult(intent, 1);
        if (!showAnim) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Records without weight data are skipped; request code 2 marks edits, though onActivityResult
     * handles codes 1 and 2 the same way.
     */
    private void editRecord(PgntWeightItem item) {
        if (item == null || item.pregnantWeight == null) {
            return;
        }

        Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(this, babyId, item.pregnantWeight);
        startActivityForResult(intent, 2);
    }

    /**
     * actId falls back to 0 when the record has none. The prompt text comes from a router provider
     * call and stays null if the provider returns nothing.
     */
    private void deleteRecord(final PgntWeightItem item) {
        if (item == null) {
            return;
        }
    
        long actId = 0;
        if (item.pregnantWeight != null && item.pregnantWeight.getActid() != null) {
            actId = item.pregnantWeight.getActid();
        }

        if (baby == null) {
            return;
        }

        Object obj = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "getDeleteActPrompt", String.class, this, baby, actId);
        String text = null;
        if (obj != null){
            text = (String) obj;
        }

        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                text, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        statusRequestId = PregnantMgr.getInstance().requestWeightStatusUpdate(babyId, item.wid, 1);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Only right values 1 and 0 allow adding; a missing baby allows nothing.
     */
    private boolean hasBabyRight() {
        if (baby == null) {
            return false;
        }
        int right = BabyDataUtils.getBabyRight(baby);
        return right == 1 || right == 0;
    }

    /**
     * Right value 1 allows editing any record. Otherwise the record's uid must equal the signed-in
     * user's UID, and a missing user or UID returns false.
     */
    private boolean canOperate(long uid) {
        if (baby == null) {
            return false;
        }
        int right = BabyDataUtils.getBabyRight(baby);
        if (right == 1) {
            return true;
        }
        UserData userData = UserDataMgr.getInstance().getUser();
        if (userData == null) {
            return false;
        }
        boolean isUser = userData.getUID() != null && userData.getUID() == uid;
        return isUser;
    }

    /**
     * Records of type 1 get modify and cancel only; the others also get delete. Each types array
     * lines up by index with its string array, so their orders must match the resources.
     */
    private void showItemOptions(final PgntWeightItem item) {
        if (item != null && canOperate(item.uid)) {
            String[] values;
            int[] types;
            if (item.type == 1) {
                values = getResources().getStringArray(R.array.relative_oper_modify_only);
                types = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_CANCEL};
            } else {
                values = getResources().getStringArray(R.array.growth_item_opt_all);
                types = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
            }
            ListDialogConfig config = new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_operation))
                    .withCanCancel(true)
                    .withTypes(types)
                    .withValues(values)
                    .build();
            DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    if (type == IListDialogConst.S_TYPE_MODIFY) {
                        editRecord(item);
                    } else if (type == IListDialogConst.S_TYPE_DELETE) {
                        if (item.type != 1) {
                            deleteRecord(item);
                        }
                    }
                }
            });

        }
    }

    /**
     * Saves the same keys that initSavedBundle reads back, so the id lists and added flag survive
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("bid", babyId);
        savedInstanceState.putSerializable("deleted_actIds", deletedActIds);
        savedInstanceState.putSerializable("updated_actIds", updatedActIds);
        savedInstanceState.putBoolean("pgnt_weight_add", hasAddedWeight);
    }

    /**
     * In check-to-add mode the flag is cleared and, if the child succeeded, a list refresh is
     * started. The page then finishes with RESULT_OK whatever the child returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == requestCode || 1 == requestCode) {
            Log.d("dbg", "mCheckToAdd ==" + checkToAdd);
            if (checkToAdd) {
                checkToAdd = false;
                if (resultCode == RESULT_OK) {
                    PregnantMgr.getInstance().requestWeightListGet(babyId);
                }
                setResult(RESULT_OK);
                finish();
            } else {
                // Cancelled results change nothing; successful ones are handled, redrawn from
                // cache and then re-requested.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        handleAddResult(data);
                    }

                    // Puts back the back arrow in place of the cancel text that initDataV1 may
                    // have set, so leaving now goes through onBackPressed and returns results.
                    if (titleBar != null) {
                        titleBar.removeLeft();
                        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                            @Override
                            public void onLeftItemClick(View view) {
                                onBackPressed();
                            }
                        });
                    }

                    // Redraws at once from cache before the fresh list arrives; the scroll flag is
                    // left set so the list reply scrolls again.
                    if (listView != null) {
                        List<PregnantWeight> pgntWeightList = PregnantMgr.getInstance().getPgntWeightList(babyId, false);
                        boolean hasBMI = PregnantMgr.getInstance().hasBMI(babyId);
                        listView.updateList(pgntWeightList, getEdcTimeMillis(), hasBMI);
                        if (needScrollToEnd) {
                            listView.toEnd();
                        }
                    }
                    // 请求最新的列表、曲线数据
                    PregnantMgr.getInstance().requestWeightListGet(babyId);
                    suggestRequestId = PregnantMgr.getInstance().requestWeightSuggestRangeList(babyId);

                    // After any add or edit the pager returns to the record list page.
                    viewPager.setCurrentItem(0);

                }
            }
        }
    }

    /**
     * Add takes precedence over update when both flags are set, and either one is recorded only
     * for a nonzero actId.
     */
    private void handleAddResult(Intent data) {
        PregnantWeight pWeight = (PregnantWeight) data.getSerializableExtra("pgnt_weight_data_body");
        long actId = data.getLongExtra("actId", 0);

        boolean update = data.getBooleanExtra("pgnt_weight_update", false);
        boolean add = data.getBooleanExtra("pgnt_weight_add", false);

        // 处理添加、编辑记录留下的痕迹
        if (add && actId != 0) {
            hasAddedWeight = true;
        } else if (update && actId != 0) {
            if (updatedActIds == null) {
                updatedActIds = new ArrayList<>();
            }
            updatedActIds.add(actId);
        }
        // A returned record of type 1 reverts the page to records-only, shows progress and empties
        // the list until the fresh list reply repopulates it and scrolls to the end.
        if (pWeight != null && pWeight.getType() != null) {
            if (pWeight.getType() == 1) {
                switchContent(false, true);

                setLoadingState(true, false);
      
                if (listView != null) {
                    listView.clearAllData();
                }

                if (pagerAdapter != null) {
                    // 加成长记录
                    if (add) {
                        pagerAdapter.setCurveEnabled(false);
                    }

                    pagerAdapter.notifyDataSetChanged();
                }

                needScrollToEnd = true;
            }
        }
    }

    /**
     * Empty URLs are ignored, so the curve view can report clicks on items without a link.
     */
    private PgntWeightCurveView.OnPgntWeightUrlClickListener urlClickListener = new PgntWeightCurveView.OnPgntWeightUrlClickListener() {
        @Override
        public void onClick(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            onQbb6Click(url);
        }
    };

    @Override
    public String getPageName() {
        return "Pregnant_Weight";
    }

    /**
     * Logs under this page's name with id; label and args may be null, as the title and start
     * clicks pass.
     */
    protected void addLog(String action, String label, HashMap<String, String> args) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, label, args);
    }

    /**
     * Holds at most two pages: position 0 is always the record list and position 1 is the curve,
     * present only while curveEnabled is true.
     */
    class WeightPagerAdapter extends PagerAdapter {
        private boolean curveEnabled = false;

        void setCurveEnabled(boolean curveEnabled) {
            this.curveEnabled = curveEnabled;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            if (curveEnabled) {
                return 2;
            }
            return 1;
        }

        /**
         * The list keeps position 0, and the curve keeps 1 while enabled or gets POSITION_NONE, so
         * notifyDataSetChanged destroys it. Any other object falls back to the base answer.
         */
        @Override
        public int getItemPosition(Object object) {
            int result = -1;
            if (object == null) {
                result = -1;
            } else if (object instanceof PgntWeightRecordListView) {
                result = 0;
            } else if (object instanceof PgntWeightCurveView) {
                result = getCount() >= 2 ? 1 : POSITION_NONE;
            }

            if (result == -1) {
                result = super.getItemPosition(object);
            }
            return result;
        }

        /**
         * One listView and one curveView are kept and reused across instantiations. The list is
         * bound to cached data, and progress is hidden, only when the cache is non-empty; the
         * curve is re-initialised each time.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            Object view = null;
            if (position == 0) {
                if (listView == null) {
                    listView = new PgntWeightRecordListView(PgntWeightRecordActivity.this);
                }
      
                listView.setHasRight(hasBabyRight());
                listView.setPgntWeightListener(listListener);
                List<PregnantWeight> list = PregnantMgr.getInstance().getPgntWeightList(babyId, false);
                if (list != null && list.size() > 0) {
                    setLoadingState(false, false);
                    boolean hasBMI = PregnantMgr.getInstance().hasBMI(babyId);
                    listView.updateList(list, getEdcTimeMillis(), hasBMI);
                }
                viewGroup.addView(listView);
                view = listView;
            } else if (position == 1) {
                if (curveView == null) {
                    curveView = (PgntWeightCurveView) LayoutInflater.from(PgntWeightRecordActivity.this)
                            .inflate(R.layout.pgnt_weight_curves, viewGroup, false);
                }
                curveView.init(babyId, baby);
                curveView.setOnPgntWeightUrlClickListener(urlClickListener);
                curveView.onUpdateDatas();
                viewGroup.addView(curveView);
                view = curveView;
            }

            if (view != null) return view;
            else return super.instantiateItem(viewGroup, position);
        }

        /**
         * Only detaches the view; the field keeps the instance, so instantiateItem can add it
         * again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null) return;
            if (object instanceof View && container != null) {
                container.removeView((View) object);
            }
        }
    }
}
