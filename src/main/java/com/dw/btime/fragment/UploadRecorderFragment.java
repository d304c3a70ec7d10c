/*
 * Shows the upload list for either one baby or one class, the mode being chosen by the hosting
 * activity's intent. The list holds the activities the managers report as local or from the last
 * upload run. Baby data is queried on a background executor and handed to the main thread through
 * UploadHandler, while class data is loaded synchronously. Receivers registered with the message
 * looper keep row states, progress bars and the list in step with upload, update and delete
 * events. A tip row at index 0 and a bottom bar with a reupload-all button are recomputed from
 * manager state counts, and retries set matching rows to state 1 before the managers are asked to
 * upload again.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GeneralSettingsActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.ActivityLocalState;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.timeline.ActiListItemViewHolder;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the row reupload callback so a single row can retry its activity. The list fields
 * mItems, mAdapter, mDataChanged, mCurBid, mCurCid and mFromLitClass are inherited from the parent
 * fragment and rebuilt here.
 */
public class UploadRecorderFragment extends ActiListFragment implements ActiListItemView.OnReuploadListener {
    /**
     * Delay before the waiting dialog appears. A query that finishes sooner cancels the pending
     * message, so short loads show no dialog at all.
     */
    private static final int QUERY_UPLOAD_DATA_DELAY_MILLIS = 500;
    /**
     * Handler message that shows the waiting dialog once the delay has passed without a result.
     */
    private static final int MSG_QUERY_UPLOAD_DATA_DELAY = 1001;
    /**
     * Handler message carrying the queried baby activity list in obj.
     */
    private static final int MSG_UPLOAD_LOADED = 1002;
    /**
     * Row type for baby activities. Click, progress and retry code casts to ActiListItem on this
     * value, so it must stay distinct from class type 5 and tip type 99.
     */
    private static final int ITEM_TYPE_ACTI = 1;
    private static final int ITEM_TYPE_LIT_ACTI = 5;
    /**
     * Request code for the comment and detail screens. A RESULT_OK result rebuilds the returned
     * actId row and marks activityChanged.
     */
    private static final int REQUEST_ACTIVITY_COMMENT = 29;
    /**
     * A RESULT_OK result for this code marks activityChanged and, in baby mode only, updates the
     * list through updateListAfterChangeSecretTip.
     */
    private static final int REQUEST_TIMELINE_SECRET = 119;
    /**
     * Tip states decide what a click on the tip row does: 0 does nothing, 1 opens general
     * settings, and 2 logs a click and opens the help page.
     */
    private static final int TIP_STATE_HIDE = 0;
    private static final int TIP_STATE_OPEN_GENERAL_SETTING = 1;
    private static final int TIP_STATE_OPEN_FAILED_HELP = 2;
    private View loadingView;
    private View emptyView;
    private View bottomBar;
    /**
     * Set when a started screen returns RESULT_OK. finishWithResult then passes RESULT_OK back to
     * the hosting activity.
     */
    private boolean activityChanged = false;
    /**
     * Bottom-bar label filled by updateFailCountText with the plural fail count.
     */
    private TextView uploadInfoView;
    /**
     * Created in onActivityCreated before loadBabyItemsAsync posts to it. It holds the fragment
     * only through a weak reference.
     */
    private UploadHandler handler;
    /**
     * Starts hidden. Each updateFailTipItem call sets it to 1 or 2, even when that call removes
     * the tip row.
     */
    private int tipState = TIP_STATE_HIDE;

    /**
     * Passes an empty argument bundle. The ids and the mode are read from the hosting activity's
     * intent in onActivityCreated instead.
     */
    public static UploadRecorderFragment newInstance() {
        Bundle args = new Bundle();
        UploadRecorderFragment fragment = new UploadRecorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upload_recoder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBarV1 titleUI = (TitleBarV1) findViewById(R.id.title_bar);
        titleUI.setTitleText(R.string.str_upload_recoder_title);
        // The left title button and the back key both go through finishWithResult, so the result
        // code is set the same way on either exit.
        titleUI.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        // Double tapping the title scrolls the list back to the top.
        titleUI.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View sender) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerListView);
            }
        });
        emptyView = findViewById(R.id.empty);
        loadingView = findViewById(R.id.bg);
        mRecyclerListView = (RecyclerListView) findViewById(R.id.recycler_list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // The position comes from the adapter, so the tip row at index 0 is included and
                // must be told apart by type before any cast.
                BaseItem child = mAdapter.getItem(pos);
                if (child != null) {
                    // The cast follows the type: type 1 rows are ActiListItem and type 5 rows are
                    // LitActivityItem.
                    if (child.itemType == ITEM_TYPE_ACTI) {
                        openActivityComment((ActiListItem) child, false);
                    } else if (child.itemType == ITEM_TYPE_LIT_ACTI) {
                        openLitActivityDetail((LitActivityItem) child, false);
                    } else if (child.itemType == UploadTipItem.LIST_ITEM_UPLOAD_TIP) {
                        // The tip row's action depends on tipState from the last updateTipState
                        // call. State 0 leaves the click with no effect.
                        if (tipState == TIP_STATE_OPEN_GENERAL_SETTING) {
                            GeneralSettingsActivity.start(getContext());
                        } else if (tipState == TIP_STATE_OPEN_FAILED_HELP) {
                            logFailTipClick();
                            // The help page is opened through the app's own URL scheme handled by
                            // onQbb6Click, and the encoded payload is passed exactly as written.
                            onQbb6Click("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522bn61Lirs%2522%257D");
                        }
                    }
                }
            }
        });
        // Built here so that bottomBar exists before onActivityCreated calls
        // refreshBottomBarState.
        initBottomBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before loadBabyItemsAsync schedules its delayed message on it.
        handler = new UploadHandler(this);
        Intent intent = null;
        final FragmentActivity act = getActivity();
        if (act != null) {
            intent = act.getIntent();
        }
        if (intent != null) {
            // Missing extras default to 0 and false, which selects baby mode with bid 0. An
            // unknown baby then ends the screen below.
            mCurCid = intent.getLongExtra("lit_class_id", 0L);
            mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
            mCurBid = intent.getLongExtra("bid", 0L);
        }

        // In class mode an unknown class id ends the screen without a tip, while in baby mode an
        // unknown bid shows an error tip first. Both paths return before any loading.
        if (mFromLitClass) {
            mLitClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
            if (mLitClass == null) {
                finish();
                return;
            }
            // In class mode the class creation time takes the place of the birthday in mBirthday.
            mBirthday = mLitClass.getCreateTime();
        } else {
            mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
            if (mCurrentBaby == null) {
                CommonUI.showTipInfo(getContext(), R.string.err_baby_not_existed);
                finish();
                return;
            }
            mBirthday = mCurrentBaby.getBirthday();
            // Runs the manager's local-state check for this baby before the bottom bar and tip
            // code read state counts by bid.
            ActivityMgr.checkActivityLocalState(mCurBid);
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(mFromLitClass);
        }
        // Class items load synchronously here. Baby items load on a worker thread and appear later
        // through UploadHandler.
        if (mFromLitClass) {
            loadLitClassItems();
        } else {
            loadBabyItemsAsync();
        }
        init();
        // Only shows the bar when failures are the sole pending state. It never hides the bar.
        refreshBottomBarState();
    }

    /**
     * Both log helpers send the same item type and tip id under this page's id-qualified name,
     * differing only in the Click versus View action.
     */
    private void logFailTipClick() {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("Item_Type", "fail_tip");
        map.put("tipId", "1");
        String typeName = getPageNameWithId();
        AliAnalytics.logEventV3("ActivityV3", typeName, "Click", null, map);
    }

    private void logFailTipView() {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("Item_Type", "fail_tip");
        map.put("tipId", "1");
        String typeName = getPageNameWithId();
        AliAnalytics.logEventV3("ActivityV3", typeName, "View", null, map);
    }

    /**
     * Keeps the tip row at index 0 in step with the request. Show inserts a new UploadTipItem or
     * updates the existing one, and hide removes index 0 only when it is a tip. Nothing is
     * inserted into an empty list, so an empty screen never shows a tip. Example: items [A, B]
     * with show=true and isFailTip=true become [tip(fail), A, B], and notifyItemInserted(0) runs.
     */
    private void updateFailTipItem(boolean show, boolean isFailTip) {
        try {
            if (!show) {
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem child = mItems.get(0);
                    if (child.itemType == UploadTipItem.LIST_ITEM_UPLOAD_TIP) {
                        mItems.remove(0);
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(0);
                        }
                    }
                }
            } else {
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem child = mItems.get(0);
                    if (child.itemType != UploadTipItem.LIST_ITEM_UPLOAD_TIP) {
                        UploadTipItem item = new UploadTipItem(UploadTipItem.LIST_ITEM_UPLOAD_TIP);
                        item.showFailTip = isFailTip;
                        mItems.add(0, item);
                        if (mAdapter != null) {
                            mAdapter.notifyItemInserted(0);
                        }
                    } else {
                        ((UploadTipItem) (child)).showFailTip = isFailTip;
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(0);
                        }
                    }
                }
            }
            // tipState follows isFailTip even on hide, so a hide call leaves state 1. The click
            // handler only consults tipState when a tip row is clicked.
            if (isFailTip) {
                tipState = TIP_STATE_OPEN_FAILED_HELP;
            } else {
                tipState = TIP_STATE_OPEN_GENERAL_SETTING;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        Button btn = (Button) bottomBar.findViewById(R.id.btn_reupload);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the retry is refused with a tip, and the bar stays up.
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    CommonUI.showTipInfo(getContext(), R.string.err_server_exception);
                    return;
                }
                // Pushes mItems to the adapter before the retry loops change row states.
                notifyDataChanged();
                if (mFromLitClass) {
                    reuploadLitActivities();
                } else {
                    reuploadBabyActivities();
                }
                // The bar hides right after the retry starts, before any upload result arrives.
                // Later receivers call refreshBottomBarState, which may show it again.
                updateBottomBarVisible(false);
            }
        });
        uploadInfoView = (TextView) bottomBar.findViewById(R.id.tv_upload_info);
    }

    /**
     * 再次上传失败的一下活动记录
     */
    private void reuploadBabyActivities() {
        // Set when at least one row was switched, so the adapter is refreshed once after the loop
        // rather than once per match.
        boolean updated = false;
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> list = mgr.getLocalActivityList(mCurBid);
        if (list != null && list.size() > 0) {
            List<Activity> reuploadList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Activity activity = list.get(i);
                // Local states 3 and 6 both qualify for a retry. Any other state, or a null local
                // value, is skipped.
                if (activity != null && activity.getLocal() != null
                        && (activity.getLocal() == 3
                        || activity.getLocal() == 6)) {
                    if (mItems != null) {
                        for (int index = 0; index < mItems.size(); index++) {
                            if (mItems.get(index).itemType == ITEM_TYPE_ACTI) {
                                ActiListItem item = (ActiListItem) mItems.get(index);
                                if (item.actId == activity.getActid()) {
                                    // The row state becomes 1 before the manager is asked, so the
                                    // row redraws without waiting for an upload message. The break
                                    // stops at the first row with this id.
                                    item.actState = 1;
                                    updated = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The activity is queued for retry whether or not a matching row was found.
                    reuploadList.add(activity);
                }
            }
            // All qualifying activities go to the manager in one async call after the loop.
            // Example: local states [3, 1, 6] produce a list of the first and third activities.
            mgr.reuploadActListAsync(reuploadList);
            if (updated) {
                notifyDataChanged();
            }
        }
    }

    /**
     * 再次上传失败的一下班级活动记录
     */
    private void reuploadLitActivities() {
        // Uses the same selection as the baby version. Each class activity, however, is sent to
        // reuploadActivity on its own, and the adapter is refreshed for every matched row.
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<com.dw.btime.dto.litclass.Activity> list = mgr.getLocalActivityList(mCurCid);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                com.dw.btime.dto.litclass.Activity activity = list.get(i);
                if (activity != null && activity.getLocal() != null
                        && (activity.getLocal() == 3
                        || activity.getLocal() == 6)) {
                    if (mItems != null) {
                        for (int index = 0; index < mItems.size(); index++) {
                            if (mItems.get(index).itemType == ITEM_TYPE_LIT_ACTI) {
                                LitActivityItem item = (LitActivityItem) mItems.get(index);
                                if (item.actId == activity.getActid()) {
                                    item.actState = 1;
                                    notifyDataChanged();
                                    break;
                                }
                            }
                        }
                    }
                    mgr.reuploadActivity(activity);
                }
            }
        }
    }

    /**
     * Uses plural resources so the wording agrees with count, which is passed both as the quantity
     * and as the format argument. For example, a count of 1 picks the singular form.
     */
    private void updateFailCountText(int count) {
        if (uploadInfoView != null) {
            String text = getResources().getQuantityString(R.plurals.uploading_fail_count, count, count);
            uploadInfoView.setText(text);
        }
    }

    /**
     * Changes visibility only when the state actually differs. Showing the bar also adds bottom
     * padding equal to the bar height so the last row is not hidden under it, and hiding resets
     * the padding to 0.
     */
    private void updateBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.GONE
                        || bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (mRecyclerListView != null) {
                        int value = getResources().getDimensionPixelSize(R.dimen.upload_bottom_height);
                        mRecyclerListView.setPadding(0, 0, 0, value);
                    }
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                    if (mRecyclerListView != null) {
                        mRecyclerListView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Reads the fail, waiting and create counts for the current class or baby. Example: fail 2
     * with waiting 1 leaves the bar as it is, while fail 2, waiting 0 and create 0 shows it.
     */
    private void refreshBottomBarState() {
        int failCount = 0;
        int waitingCount = 0;
        int createCount = 0;
        if (mFromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            // Indices 1, 2 and 3 of the returned array are read as the fail, waiting and create
            // counts, so the array must hold at least four entries.
            int[] value = mgr.getActLocalState(mCurCid, false);
            failCount = value[1];
            waitingCount = value[2];
            createCount = value[3];
        } else {
            // Static lookup by bid. A null result leaves all counts at 0, which leaves the bar
            // unchanged.
            ActivityLocalState state = ActivityMgr.getActivityLocalStateByBid(mCurBid);
            if (state != null) {
                failCount = state.failCount;
                waitingCount = state.waitCount;
                createCount = state.createCount;
            }
        }
        if (failCount > 0 && waitingCount <= 0 && createCount <= 0) {
            updateBottomBarVisible(true);
        }
    }

    @Override
    public boolean isLitZone() {
        // Class mode is reported to the parent as the lit zone.
        return mFromLitClass;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Audio progress messages carry the start position as a Long in obj, which feeds the
        // player's seek cache for slot 0.
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    long start = (Long) msg.obj;
                    if (mAudioPlayer != null) {
                        mAudioPlayer.updateSeekCache(0, start);
                    }
                }
            }
        });

        //宝宝下的发布活动
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // On success the bundle holds both the local id lactid and the server id actid,
                // used to swap the local row for the server one. An error is shown only while the
                // fragment is visible. The bottom bar is refreshed in every case.
                if (BaseFragment.isMessageOK(message)) {
                    Bundle data = message.getData();
                    long lactid = data.getLong("lactid", 0L);
                    long actid = data.getLong("actid", 0L);
                    replaceLocalItem(lactid, actid);
                } else if (BaseFragment.isMessageError(message)) {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                refreshBottomBarState();
            }
        });

        //班级下的发布活动
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    Bundle data = message.getData();
                    long lactid = data.getLong("lactid", 0L);
                    long actid = data.getLong("actid", 0L);
                    replaceLocalItem(lactid, actid);
                } else if (BaseFragment.isMessageError(message)) {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                refreshBottomBarState();
            }
        });

        // Removes the first baby row with the deleted id, then recounts state-3 activities from
        // the manager to update the fail text and the bottom bar. An emptied list switches to the
        // empty view without an adapter refresh. A hidden fragment defers the refresh to onResume
        // through mDataChanged.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == ITEM_TYPE_ACTI) {
                                ActiListItem item = (ActiListItem) mItems.get(i);
                                if (item.actId == actId) {
                                    mItems.remove(i);
                                    mergeBabyDays();
                                    if (mItems.size() <= 0) {
                                        setEmptyViewVisible(true, false);
                                    } else {
                                        if (!isFragmentVisible()) {
                                            mDataChanged = true;
                                        } else {
                                            notifyDataChanged();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The count comes from the manager's list rather than mItems, so it also
                    // covers activities that have no row.
                    List<Activity> list = BTEngine.singleton().getActivityMgr().getLocalAndLastRunUploadActivityList(mCurrentBaby.getBID());
                    int count = countLocalBabyActivities(list);
                    updateFailCountText(count);
                    refreshBottomBarState();
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });

        // Class counterpart of the baby delete receiver. It matches class rows only and recounts
        // from the class manager by mCurCid.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == ITEM_TYPE_LIT_ACTI) {
                                LitActivityItem item = (LitActivityItem) mItems.get(i);
                                if (item.actId == actId) {
                                    mItems.remove(i);
                                    mergeLitDays();
                                    if (mItems.size() <= 0) {
                                        setEmptyViewVisible(true, false);
                                    } else {
                                        if (!isFragmentVisible()) {
                                            mDataChanged = true;
                                        } else {
                                            notifyDataChanged();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    List<com.dw.btime.dto.litclass.Activity> list = BTEngine.singleton().getLitClassMgr().getLocalAndLastRunUploadActivityList(mCurCid);
                    int count = countLocalLitActivities(list);
                    updateFailCountText(count);
                    refreshBottomBarState();
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        // Status messages carry actid and status. A row is redrawn only when its state actually
        // changes, but the bottom bar is refreshed for any message that matches a row. Ids not in
        // the list are ignored.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long actId = data.getLong("actid", 0L);
                int status = data.getInt("status", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == ITEM_TYPE_ACTI) {
                            ActiListItem item = (ActiListItem) mItems.get(i);
                            if (item.actId == actId) {
                                if (item.actState != status) {
                                    item.actState = status;
                                    // While the fragment is hidden the change is only recorded.
                                    // onResume consumes mDataChanged and refreshes the adapter
                                    // then.
                                    if (!isFragmentVisible()) {
                                        mDataChanged = true;
                                    } else {
                                        notifyDataChanged();
                                    }
                                }
                                refreshBottomBarState();
                                break;
                            }
                        }
                    }
                }
            }
        });
        // Class counterpart of the status receiver, matching class activity rows only.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long actId = data.getLong("actid", 0L);
                int status = data.getInt("status", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == ITEM_TYPE_LIT_ACTI) {
                            LitActivityItem item = (LitActivityItem) mItems.get(i);
                            if (item.actId == actId) {
                                if (item.actState != status) {
                                    item.actState = status;
                                    if (!isFragmentVisible()) {
                                        mDataChanged = true;
                                    } else {
                                        notifyDataChanged();
                                    }
                                }
                                refreshBottomBarState();
                                break;
                            }
                        }
                    }
                }
            }
        });
        //更新活动（设置）
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            // Rebuilds the row for the updated id from the manager's current data. Errors are
            // shown only while the fragment is visible.
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    final Bundle data = message.getData();
                    long actid = data.getLong("actid", 0L);
                    refreshActivityById(actid);
                } else if (BaseFragment.isMessageError(message)) {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                refreshBottomBarState();
            }
        });
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    final Bundle data = message.getData();
                    long actid = data.getLong("actid", 0L);
                    refreshActivityById(actid);
                } else if (BaseFragment.isMessageError(message)) {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                refreshBottomBarState();
            }
        });

        //班级上传活动更新进度
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final Bundle data = message.getData();
                if (data != null) {
                    long actId = data.getLong("actid", 0L);
                    int progress = data.getInt("upload_progress", 0);
                    updateUploadProgress(actId, progress);
                }
            }
        });

        //宝贝上传活动更新进度
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final Bundle data = message.getData();
                if (data != null) {
                    long actId = data.getLong("actid", 0L);
                    int progress = data.getInt("upload_progress", 0);
                    updateUploadProgress(actId, progress);
                }
            }
        });
    }

    /**
     * Returns true only when four conditions hold: a network is up, the upload-in-wifi setting is
     * on, networkIsAvailable(context, 1) fails, and the counts show waiting items with no failures
     * or creations. Example: under those network conditions, waiting 3, fail 0 and create 0 give
     * true, while any failure gives false.
     */
    private boolean isWaitingForWifi() {
        boolean wifiTip = false;
        if (BTNetWorkUtils.networkIsAvailable(getContext())
                && BTEngine.singleton().getConfig().isUploadInWifi()
                && !BTNetWorkUtils.networkIsAvailable(getContext(), 1)) {
            int failCount = 0;
            int waitingCount = 0;
            int createCount = 0;
            if (mFromLitClass) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                // Same array layout as in refreshBottomBarState: indices 1, 2 and 3 are read as
                // the fail, waiting and create counts.
                int[] value = mgr.getActLocalState(mCurCid, false);
                failCount = value[1];
                waitingCount = value[2];
                createCount = value[3];
            } else {
                ActivityLocalState state = ActivityMgr.getActivityLocalStateByBid(mCurBid);
                if (state != null) {
                    failCount = state.failCount;
                    waitingCount = state.waitCount;
                    createCount = state.createCount;
                }
            }
            if (waitingCount > 0 && failCount <= 0 && createCount <= 0) {//流量状态下等待上传
                wifiTip = true;
            }
        }
        return wifiTip;
    }

    /**
     * True when the stored fail count for the current class or baby is positive. A missing baby
     * state counts as 0.
     */
    private boolean hasFailedActivities() {
        boolean fail = false;
        int failCount = 0;
        if (mFromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            int[] value = mgr.getActLocalState(mCurCid, false);
            failCount = value[1];
        } else {
            ActivityLocalState state = ActivityMgr.getActivityLocalStateByBid(mCurBid);
            if (state != null) {
                failCount = state.failCount;
            }
        }
        if (failCount > 0) {//为失败状态
            fail = true;
        }
        return fail;
    }

    /**
     * Updates one row's progress bar without rebuilding the list. Progress above 100 is clamped,
     * so 120 shows as 100. The list index is used as the adapter position, which holds because the
     * adapter is given mItems itself.
     */
    private void updateUploadProgress(long actId, int progress) {
        if (mItems != null && mRecyclerListView != null) {
            // Any incoming progress hides the bottom bar.
            updateBottomBarVisible(false);
            if (progress > 100) {
                progress = 100;
            }
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == ITEM_TYPE_ACTI) {
                        if (((ActiListItem) item).actId == actId) {
                            // findViewHolderForAdapterPosition returns null for positions not
                            // currently laid out, and the instanceof check filters those out.
                            RecyclerView.ViewHolder holder = mRecyclerListView.findViewHolderForAdapterPosition(i);
                            if (holder instanceof ActiListItemViewHolder) {
                                ((ActiListItemViewHolder) holder).setProgress(progress);
                            }
                            break;
                        }
                    } else if (item.itemType == ITEM_TYPE_LIT_ACTI) {
                        if (((LitActivityItem) item).actId == actId) {
                            RecyclerView.ViewHolder holder = mRecyclerListView.findViewHolderForAdapterPosition(i);
                            if (holder instanceof ActiListItemViewHolder) {
                                ((ActiListItemViewHolder) holder).setProgress(progress);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the row for activityId with a fresh item built from the manager's copy and keeps
     * its audio progress through updateItemAudioProgress. It then runs the day merge and a full
     * refresh. If the manager no longer has the activity, or no row matches, nothing changes.
     */
    private void refreshActivityById(long activityId) {
        if (mFromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            com.dw.btime.dto.litclass.Activity activity = mgr.findActivity(mCurCid, activityId);
            if (activity != null) {
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item.itemType == ITEM_TYPE_LIT_ACTI
                                && ((LitActivityItem) item).actId == activityId) {
                            LitActivityItem newItem = new LitActivityItem(ITEM_TYPE_LIT_ACTI, activity, getContext());
                            updateItemAudioProgress(newItem);
                            mItems.set(i, newItem);
                            mergeLitDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        } else {
            // Baby mode reads mCurrentBaby, which onActivityCreated ensured was non-null before
            // any loading.
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurrentBaby.getBID(), activityId);
            if (activity != null) {
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item.itemType == ITEM_TYPE_ACTI
                                && ((ActiListItem) item).actId == activityId) {
                            ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                            updateItemAudioProgress(newItem);
                            mItems.set(i, newItem);
                            mergeBabyDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps the row that still holds the local id lactId, and is still in a local state, for an
     * item built from the server activity activityId. Cached file paths are copied index by index
     * so media already on the device keeps its file, with the load state reset to 0 and the tag
     * cleared.
     */
    private void replaceLocalItem(long lactId, long activityId) {
        if (mFromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            com.dw.btime.dto.litclass.Activity activity = mgr.findActivity(mCurCid, activityId);
            if (activity != null) {
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item.itemType == ITEM_TYPE_LIT_ACTI) {
                            LitActivityItem actItem = (LitActivityItem) item;
                            if (LitClassUtils.isLocal(actItem.actState)
                                    && actItem.actId == lactId) {
                                LitActivityItem newItem = new LitActivityItem(ITEM_TYPE_LIT_ACTI, activity, getContext());
                                if (!actItem.fileItemList.isEmpty()) {
                                    for (int j = 0; j < actItem.fileItemList.size(); j++) {
                                        // If the new item has fewer files, the get throws. The
                                        // exception is printed and that index is skipped, while
                                        // the other indexes are still copied.
                                        try {
                                            FileItem oldItem = actItem.fileItemList.get(j);
                                            FileItem fileItem = newItem.fileItemList.get(j);
                                            fileItem.cachedFile = oldItem.cachedFile;
                                            fileItem.loadState = 0;
                                            fileItem.loadTag = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The row keeps its position; the day merge and a full refresh
                                // follow so grouping is recomputed around the new item.
                                mItems.set(i, newItem);
                                mergeLitDays();
                                notifyDataChanged();
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            Activity activity = mgr.findActivity(mCurrentBaby.getBID(), activityId);
            if (activity != null) {
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item.itemType == ITEM_TYPE_ACTI) {
                            ActiListItem actItem = (ActiListItem) item;
                            if (ActivityMgr.isLocal(actItem.actState)
                                    && actItem.actId == (lactId)) {
                                ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                                if (!actItem.fileItemList.isEmpty()) {
                                    for (int j = 0; j < actItem.fileItemList.size(); j++) {
                                        try {
                                            FileItem oldItem = actItem.fileItemList.get(j);
                                            FileItem fileItem = newItem.fileItemList.get(j);
                                            fileItem.cachedFile = oldItem.cachedFile;
                                            fileItem.loadState = 0;
                                            fileItem.loadTag = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                mItems.set(i, newItem);
                                mergeBabyDays();
                                notifyDataChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result leaves activityChanged as it was.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ACTIVITY_COMMENT) {
            long actId = data.getLongExtra("actId", 0L);
            activityChanged = true;
            refreshActivityById(actId);
        } else if (requestCode == REQUEST_TIMELINE_SECRET) {
            activityChanged = true;
            if (!mFromLitClass) {
                // Secret changes update the list only in baby mode. Class mode just records the
                // change.
                updateListAfterChangeSecretTip(data);
            }
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key so the screen ends through finishWithResult rather than default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes later refresh and tip calls skip adapter work, since they
        // check it for null.
        mAdapter = null;
    }

    /**
     * The priority is the waiting-for-wifi tip, then the fail tip, then no tip. The view event is
     * logged each time the fail tip is chosen, which includes every resume while failures exist.
     */
    private void updateTipState() {
        if (isWaitingForWifi()) {
            updateFailTipItem(true, false);
        } else if (hasFailedActivities()) {
            logFailTipView();
            updateFailTipItem(true, true);
        } else {
            updateFailTipItem(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the tip follows network and setting changes made elsewhere, such
        // as in general settings.
        updateTipState();
        // Applies changes that receivers recorded while the fragment was hidden.
        if (mDataChanged) {
            refreshAdapter(false);
            mDataChanged = false;
        }
    }

    @Override
    protected void notifyDataChanged() {
        // Forces a full refresh whatever mDataChanged holds.
        refreshAdapter(true);
    }

    /**
     * Hands mItems to the adapter and redraws everything. The pending flag is cleared only when an
     * adapter exists, so a change made while there is no adapter stays pending.
     */
    private void refreshAdapter(boolean force) {
        if ((mDataChanged || force)) {
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    private void finishWithResult() {
        // RESULT_OK is passed back only if a started screen reported a change.
        if (activityChanged && getActivity() != null) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Counts only local state 3; state 6 activities can be retried but are not counted. Null
     * entries and null local values are skipped. Example: [3, 6, 3, null] gives 2.
     */
    private int countLocalBabyActivities(List<Activity> list) {
        int update = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Activity activity = list.get(i);
                if (activity != null && activity.getLocal() != null
                        && (activity.getLocal() == 3)) {
                    update++;
                }
            }
        }
        return update;
    }

    private int countLocalLitActivities(List<com.dw.btime.dto.litclass.Activity> list) {
        int update = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                com.dw.btime.dto.litclass.Activity activity = list.get(i);
                if (activity != null && activity.getLocal() != null
                        && activity.getLocal() == 3) {
                    update++;
                }
            }
        }
        return update;
    }

    /**
     * Loads class items synchronously. Activities in local state 3 go first and the rest after,
     * each group keeping manager order, so states [1, 3, 6, 3] become [3, 3, 1, 6]. The first load
     * creates the adapter and later loads reuse it. A non-empty list then refreshes the tip and
     * shows the bottom bar with the count when any state-3 activity exists.
     */
    private void loadLitClassItems() {
        if (mLitClass == null) return;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<com.dw.btime.dto.litclass.Activity> list = mgr.getLocalAndLastRunUploadActivityList(mLitClass.getCid());
        int count = countLocalLitActivities(list);

        List<BaseItem> waitLocalUploadItems = new ArrayList<>();
        List<BaseItem> otherItems = new ArrayList<>();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                com.dw.btime.dto.litclass.Activity activity = list.get(i);
                if (activity != null) {
                    LitActivityItem item = new LitActivityItem(ITEM_TYPE_LIT_ACTI, activity, getContext());
                    if (activity.getLocal() != null && activity.getLocal() == 3) {
                        waitLocalUploadItems.add(item);
                    } else {
                        otherItems.add(item);
                    }
                }
            }
        }
        // The first group's list becomes mItems, so every load installs a new list object.
        mItems = waitLocalUploadItems;
        mItems.addAll(otherItems);
        mergeLitDays();
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        // mItems was just assigned a new list and cannot be null here, so emptiness alone selects
        // the empty view.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyViewVisible(true, false);
        } else {
            setEmptyViewVisible(false, false);
            updateTipState();
            if (count > 0) {
                updateBottomBarVisible(true);
                updateFailCountText(count);
            } else {
                updateBottomBarVisible(false);
            }
        }
    }

    /**
     * The adapter gets the shared audio player and the same mItems list, which other methods index
     * as adapter positions.
     */
    private void createAdapter() {
        mAdapter = new UploadAdapter(this, mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * 加载宝贝的上传记录数据
     */
    private void loadBabyItemsAsync() {
        if (mCurrentBaby == null) {
            return;
        }
        // Shows the loading view, schedules the waiting dialog for 500 ms later and runs the query
        // off the main thread. Example: a 200 ms query cancels the dialog message before it fires,
        // while an 800 ms query shows the dialog at 500 ms and hides it at 800 ms.
        BTViewUtils.setViewVisible(loadingView);
        handler.sendEmptyMessageDelayed(MSG_QUERY_UPLOAD_DATA_DELAY, QUERY_UPLOAD_DATA_DELAY_MILLIS);
        BTExecutorService.execute(() -> {
            queryUploadActivities();
        });
    }

    /**
     * Runs on the executor thread. The list goes to the handler, created on the main thread in
     * onActivityCreated, so the UI work happens there. Nothing is posted if the handler is null.
     */
    private void queryUploadActivities() {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> list = mgr.getLocalAndLastRunUploadActivityList(mCurrentBaby.getBID());
        if (handler != null) {
            Message message = Message.obtain();
            message.what = MSG_UPLOAD_LOADED;
            message.obj = list;
            handler.sendMessage(message);
        }
    }

    /**
     * Main-thread counterpart of loadLitClassItems for baby data. It uses the same ordering,
     * adapter and bottom-bar handling, and it also hides the loading view at the end.
     */
    private void showBabyItems(List<Activity> list) {
        int count = countLocalBabyActivities(list);
        List<BaseItem> waitLocalUploadItems = new ArrayList<>();
        List<BaseItem> otherItems = new ArrayList<>();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Activity activity = list.get(i);
                if (activity != null) {
                    ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                    if (activity.getLocal() != null && activity.getLocal() == 3) {
                        waitLocalUploadItems.add(item);
                    } else {
                        otherItems.add(item);
                    }
                }
            }
        }
        mItems = waitLocalUploadItems;
        mItems.addAll(otherItems);
        mergeBabyDays();
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmptyViewVisible(true, false);
        } else {
            setEmptyViewVisible(false, false);
            updateTipState();
            if (count > 0) {
                updateBottomBarVisible(true);
                updateFailCountText(count);
            } else {
                updateBottomBarVisible(false);
            }
        }
        // The loading view is hidden even when the list is empty.
        BTViewUtils.setViewGone(loadingView);
    }

    private void setEmptyViewVisible(boolean visible, boolean isSearch) {
        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), visible, isSearch);
    }

    /**
     * Retries one class activity only when its local state is 3 or 6. Other states, or an id the
     * manager does not know, do nothing. The row is switched to 1 before the manager call, and the
     * bottom bar hides once no class row remains in state 3.
     */
    private void reuploadLitActivity(long activityId) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        com.dw.btime.dto.litclass.Activity activity = mgr.findActivity(mCurCid, activityId);
        if (activity != null && activity.getLocal() != null
                && (activity.getLocal() == 3
                || activity.getLocal() == 6)) {
            if (mItems != null) {
                for (int index = 0; index < mItems.size(); index++) {
                    if (mItems.get(index).itemType == ITEM_TYPE_LIT_ACTI) {
                        LitActivityItem item = (LitActivityItem) mItems.get(index);
                        if (item.actId == activityId) {
                            item.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            mgr.reuploadActivity(activity);
            if (!hasLitUploadingItem()) {
                updateBottomBarVisible(false);
            }
        }
    }

    @Override
    public void onReupload(long actId) {
        // Row retry callback. It refuses without a network; otherwise it refreshes the adapter and
        // retries in the current mode.
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        notifyDataChanged();
        if (mFromLitClass) {
            reuploadLitActivity(actId);
        } else {
            reuploadBabyActivity(actId);
        }
    }

    /**
     * Baby counterpart of reuploadLitActivity, which looks the activity up under the current
     * baby's id.
     */
    private void reuploadBabyActivity(long activityId) {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity activity = mgr.findActivity(mCurrentBaby.getBID(), activityId);
        if (activity != null && activity.getLocal() != null
                && (activity.getLocal() == 3
                || activity.getLocal() == 6)) {
            if (mItems != null) {
                for (int index = 0; index < mItems.size(); index++) {
                    if (mItems.get(index).itemType == ITEM_TYPE_ACTI) {
                        ActiListItem item = (ActiListItem) mItems.get(index);
                        if (item.actId == activityId) {
                            item.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            mgr.reuploadActivity(activity);
            // The retried row was just set to 1, so the bar hides when it was the last row in
            // state 3. Example: with two such rows, retrying one keeps the bar and retrying the
            // second hides it.
            if (!hasBabyUploadingItem()) {
                updateBottomBarVisible(false);
            }
        }
    }

    // checks whether any baby activity item is still in state 3 (failed)
    private boolean hasBabyUploadingItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_ACTI) {
                    ActiListItem activityItem = (ActiListItem) item;
                    if (activityItem.actState == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // checks whether any class activity item is still in state 3 (failed)
    private boolean hasLitUploadingItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_LIT_ACTI) {
                    LitActivityItem activityItem = (LitActivityItem) item;
                    if (activityItem.actState == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only asks for confirmation. Rows are removed later by the delete receivers, never here, and
     * ids the manager cannot find are ignored.
     */
    @Override
    public void onDelete(long actId) {
        if (mFromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            com.dw.btime.dto.litclass.Activity activity = mgr.findActivity(mCurCid, actId);
            if (activity != null) {
                confirmDeleteActivity(activity);
            }
        } else {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            Activity activity = mgr.findActivity(mCurBid, actId);
            if (activity != null) {
                confirmDeleteActivity(activity);
            }
        }
    }

    /**
     * Deletes a baby activity after confirmation. The manager receives the year and the 1-based
     * month of the activity time.
     */
    private void confirmDeleteActivity(final Activity activity) {
        final String message = CommonUI.getDeleteActPrompt(getContext(),
                activity.getBID(), activity.getActid(), 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTime(activity.getActiTime());
                        int year = cal.get(GregorianCalendar.YEAR);
                        // Calendar months are 0-based, so adding 1 yields 1 to 12; March reads as
                        // 2 and is sent as 3.
                        int month = cal.get(GregorianCalendar.MONTH) + 1;
                        BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Class version of the confirmation. The class activity time is a millisecond value, hence
     * setTimeInMillis instead of setTime.
     */
    private void confirmDeleteActivity(final com.dw.btime.dto.litclass.Activity activity) {
        final String message = CommonUI.getDeleteLitActPrompt(getContext(), activity, 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTimeInMillis(activity.getActiTime());
                        int year = cal.get(GregorianCalendar.YEAR);
                        int month = cal.get(GregorianCalendar.MONTH) + 1;
                        BTEngine.singleton().getLitClassMgr()
                                .deleteSingleActivity(activity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Opens the comment screen for a baby row and marks the list dirty when updateAfterMoreComment
     * reports a change, so onResume redraws it. When present, the first file's cached path and url
     * are passed as extras.
     */
    private void openActivityComment(ActiListItem item, boolean needScrollTobottom) {
        if (item != null) {
            boolean changed = updateAfterMoreComment(item);
            if (changed) {
                mDataChanged = true;
            }
            Intent intent = new android.content.Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurrentBaby.getBID());
            intent.putExtra("actId", item.actId);
            if (needScrollTobottom) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    intent.putExtra("file_name", fileItem.cachedFile);
                    intent.putExtra("url", fileItem.url);
                }
            }
            startActivityForResult(intent, REQUEST_ACTIVITY_COMMENT);
        }
    }

    /**
     * Chooses the screen by content: notice detail when noticeData is set, work detail when
     * homeWorkData is set, and otherwise the class comment screen. Only the comment screen gets
     * the class flag, scroll flag and first-file extras. All three get the class id and actId and
     * return through REQUEST_ACTIVITY_COMMENT.
     */
    private void openLitActivityDetail(LitActivityItem item, boolean needScrollTobottom) {
        if (item != null) {
            boolean changed = updateAfterMoreComment(item);
            if (changed) {
                mDataChanged = true;
            }
            Intent intent;
            if (item.noticeData != null) {
                intent = new Intent(getContext(), LitClassNoticeDetailActivity.class);
            } else if (item.homeWorkData != null) {
                intent = new Intent(getContext(), LitClassWorkDetailActivity.class);
            } else {
                intent = new android.content.Intent(getContext(), LitClassCommentActivity.class);
                intent.putExtra("from_lit_class", true);
                if (needScrollTobottom) {
                    intent.putExtra("need_scroll_to_bottom", true);
                }
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("file_name", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            }
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("actId", item.actId);
            startActivityForResult(intent, REQUEST_ACTIVITY_COMMENT);
        }
    }

    @Override
    public void toActivityDetail(long actId, boolean needScrollTobottom) {
        // Looks the row up by id in the current mode. A missing row gives null, which both open
        // methods ignore.
        if (mFromLitClass) {
            openLitActivityDetail(getLitActItemById(actId), needScrollTobottom);
        } else {
            openActivityComment(getActItemById(actId), needScrollTobottom);
        }
    }

    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }

    @Override
    public String getPageName() {
        return "UploadList";
    }

    @Override
    public int getPageType() {
        // This page type is also passed to UploadAdapter when createAdapter builds it.
        return 2;
    }

    /**
     * Static, with a weak reference, so pending messages do not keep the fragment alive. Messages
     * are dropped once the fragment is collected or its activity is finishing or destroyed.
     */
    static class UploadHandler extends Handler {
        WeakReference<UploadRecorderFragment> fragmentRef;

        private UploadHandler(UploadRecorderFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            UploadRecorderFragment fragment = fragmentRef.get();
            if (fragment.getActivity() == null
                    || fragment.getActivity().isDestroyed() || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_QUERY_UPLOAD_DATA_DELAY:
                    fragment.showBTWaittingDialog(true);
                    break;
                case MSG_UPLOAD_LOADED:
                    // Clears every pending message, including the delayed dialog message, so a
                    // fast load never shows the dialog.
                    removeCallbacksAndMessages(null);
                    fragment.hideWaitDialog();
                    // Rows are built inside try/catch, so a failure while showing them is printed
                    // instead of escaping the handler.
                    if (msg.obj instanceof List) {
                        try {
                            fragment.showBabyItems((List<Activity>) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the tip row view type on top of TimelineAdapter. Every other type goes to the parent
     * adapter.
     */
    class UploadAdapter extends TimelineAdapter {

        UploadAdapter(ActiListFragment fragment, RecyclerListView listView, String baseStat, int basePageType) {
            super(fragment, listView, baseStat, basePageType);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tip rows are inflated from their own header layout instead of the timeline row
            // layouts.
            if (viewType == UploadTipItem.LIST_ITEM_UPLOAD_TIP) {
                View headerView = createHeaderView(parent);
                return new UploadTipViewHolder(headerView);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // Parent binding runs first for every position, and only tip rows then get their text.
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            if (holder instanceof UploadTipViewHolder && item instanceof UploadTipItem) {
                ((UploadTipViewHolder) holder).bindTip((UploadTipItem) item);
            }
        }


        private View createHeaderView(ViewGroup parent) {
            return LayoutInflater.from(UploadRecorderFragment.this.getContext()).inflate(R.layout.upload_recoder_head, parent, false);
        }
    }

    /**
     * Holder for the tip header, whose single text view shows either the fail tip or the waiting
     * tip.
     */
    class UploadTipViewHolder extends BaseRecyclerHolder {
        private MonitorTextView tipText;

        public UploadTipViewHolder(View itemView) {
            super(itemView);
            tipText = (MonitorTextView) itemView.findViewById(R.id.tv_upload_tip);
        }

        public void bindTip(UploadTipItem item) {
            // A null item and a false showFailTip both show the waiting tip text.
            if (item != null && item.showFailTip) {
                tipText.setText(R.string.str_uploading_fail_tip);
            } else {
                tipText.setText(R.string.str_uploading_waitting_2G_tip);
            }
        }
    }

    /**
     * List row that carries nothing beyond the fail flag. When present, updateFailTipItem keeps it
     * at index 0.
     */
    class UploadTipItem extends BaseItem {
        /**
         * Type 99 keeps tip rows apart from activity types 1 and 5 in click handling and view
         * holder creation.
         */
        private static final int LIST_ITEM_UPLOAD_TIP = 99;
        boolean showFailTip;

        UploadTipItem(int itemType) {
            super(itemType);
        }
    }
}
