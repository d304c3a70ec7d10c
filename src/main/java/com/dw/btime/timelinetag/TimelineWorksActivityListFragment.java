/*
 * Shows a baby's "works" activities in a paged, pull-to-refresh timeline list, and keeps that list
 * in step with uploads, edits and deletions. Startup shows the works cached in ActivityMgr at once
 * and then asks the server for the first page. Replies arrive through the message receivers
 * registered in onRegisterMessageReceiver. A refresh reply rebuilds mItems from the cache, while a
 * load-more reply appends its page. The loadState field, set by refreshItemCommentLike, blocks new
 * page requests while one is running, and requestId ties each reply to its request. When the list
 * is empty, the number of preview images the server returned decides which of two empty views
 * appears.
 */
package com.dw.btime.timelinetag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnNormalLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.WorkActivityListRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on ActiListFragment, whose shared state is used throughout: mItems, mAdapter, mCurBid,
 * mDataChanged and the views mUpdateBar, mProgress, mEmpty and mRecyclerListView.
 */
public class TimelineWorksActivityListFragment extends ActiListFragment {
    private TitleBarV1 titleBar;
    private View addButton;
    private TimelineWorksActivityListEmptyView emptyStyleView;
    /**
     * One shared load-more row of item type 3. It is appended after the activity rows only when
     * more pages exist, and removeMoreItem takes it out before a new page is appended.
     */
    private BaseItem moreItem = new BaseItem(3);
    /**
     * Paging cursor from the last accepted list reply. A null cursor asks for the first page, and
     * the load-more listener passes the stored value back through getCursor.
     */
    private String cursor;
    private boolean hasMore;
    /**
     * Holds one of the ITEM_* states. It is ITEM_JUST_HIDE (0) only when no list request is
     * running, which is what the load-more listener and requestWorksList check before sending
     * another.
     */
    private int loadState;

    /**
     * Id of the list request in flight. The list receiver ignores replies whose id does not match,
     * and resets it to 0 once a reply is accepted.
     */
    private int requestId = 0;
    private AddPhotoHelper photoHelper;

    /**
     * Stores the baby id under "babyId" in the arguments. onCreate reads it back into mCurBid and
     * uses 0 when no arguments are set.
     */
    public static TimelineWorksActivityListFragment newInstance(long bid) {
        TimelineWorksActivityListFragment f = new TimelineWorksActivityListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("babyId", bid);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurBid = bundle.getLong("babyId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.timeline_works_list_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUpdateBar = (RefreshableView) findViewById(R.id.works_update_bar);
        mUpdateBar.setRefreshListener(this);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(this::onTitleBackClick);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        emptyStyleView = (TimelineWorksActivityListEmptyView) findViewById(R.id.empty_style_b);
        // The styled empty view's add action runs isViewShown, which opens the upload list for
        // this baby. Its REQUEST_CODE_ADD_WORKS_TAG result triggers a reload in onActivityResult.
        emptyStyleView.setOnAddClickListener(this::isViewShown);
        // Both empty views consume every touch, so touches on them do not reach the list beneath.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyStyleView);

        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        mRecyclerListView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerListView.setLayoutManager(linearLayoutManager);
        mRecyclerListView.setLoadMoreListener(new OnNormalLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Asks for the next page only when idle. The state switches to
                // ITEM_REFRESH_RLV_MORE right after sending, so repeated scroll-end callbacks send
                // no duplicate requests until the reply sets it back to 0.
                if (loadState == 0) {
                    ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                    String worksTag = getResources().getString(R.string.str_add_new_works);
                    // Sends the stored cursor with refresh false, so the reply is appended by
                    // updateItems instead of rebuilding the list from the cache.
                    requestId = actMgr.requestWorkTagActivityList(getCursor(), mCurBid, 0, worksTag, false);
                    refreshItemCommentLike(ITEM_REFRESH_RLV_MORE);
                }
            }
        });
        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores stale or out-of-range positions. Only rows of item type 1 open comments,
                // so taps on the load-more row do nothing.
                if (mItems == null || position < 0 || position >= mItems.size())
                    return;
                BaseItem item = mItems.get(position);
                if (item == null)
                    return;
                if (item.itemType == 1) {
                    ActiListItem actItem = (ActiListItem) item;
                    openComments(actItem, false);
                    
                    HashMap<String, String> prop = new HashMap<>();
                    // The adapter position is logged as rowNum, so the third row logs "2".
                    prop.put("rowNum", String.valueOf(position));
                    addLog("Click", actItem.logTrackInfoV2, prop);
                }
            }
        });

        // The add button sits inside the generic empty view mEmpty, so it can only be reached
        // while that view is shown.
        addButton = mEmpty.findViewById(R.id.works_add_tv);
    }
    private void onTitleBackClick(View view) {
        finishPage();
    }

    /**
     * Opens TimelineWorksUploadListActivity for this baby and waits for its result, so the list
     * can reload when the user comes back.
     */
    private void isViewShown(View view) {
        Intent intent = new Intent(getContext(), TimelineWorksUploadListActivity.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_ADD_WORKS_TAG);
    }

    /**
     * Starts the gallery picker through AddPhotoHelper. It then sets static fields on
     * LocalGalleryRecord and IMediaConfig to this baby id and the works tag string, and onResume
     * clears IMediaConfig.worksTag again. Nothing happens before onActivityCreated has built
     * photoHelper.
     */
    private void importFromGallery() {
        if (photoHelper != null) {
            photoHelper.importMediaFromGallery(99, mCurBid, true, true, true);
            LocalGalleryRecord.enter = true;
            LocalGalleryRecord.id = mCurBid;
            LocalGalleryRecord.type = 1;
            IMediaConfig.type = 1;
            IMediaConfig.babyId = mCurBid;
            String worksTag = getResources().getString(R.string.str_add_new_works);
            IMediaConfig.worksTag = worksTag;
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_Works_List";
    }

    @Override
    public int getPageType() {
        return 8;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the page up in a fixed order: photo helper, baby and birthday, comment helper, root
        // views, add controls by baby right, empty views, then the cached list and the first
        // request.
        super.onActivityCreated(savedInstanceState);

        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false);
        photoHelper.setTimelineActivity(true);
        titleBar.setTitleText(R.string.str_timeline_tab_works);

        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby != null) {
            mBirthday = mCurrentBaby.getBirthday();
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setExtraViewH(getResources().getDimensionPixelSize(R.dimen.title_bar_height));
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long actId) {
                    if (mAddCommentHelper != null) {
                        ActiListItem item = getActItemById(actId);
                        mAddCommentHelper.updateCurrentItem(item);
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }

        // mBirthday is still null here when the baby lookup failed or gave no birthday. It is set
        // to the current time before initRoot runs.
        if (mBirthday == null) {
            mBirthday = new Date();
        }
        initRoot();

        // babies with monitor-only rights cannot add works
        if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(mCurBid)) == 2) {
            if (titleBar != null) {
                titleBar.removeRight();
            }
            BTViewUtils.setViewGone(addButton);
        } else {
            // The title bar's right item and the empty view's add button both lead to
            // importFromGallery. They differ only in the analytics event they log.
            if (titleBar != null) {
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        //埋点
                        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Add_Works", null, null);

                        importFromGallery();
                    }
                });
            }
            BTViewUtils.setViewVisible(addButton);
            if (addButton != null) {
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> utParam = new HashMap<>();
                        utParam.put("itemType", "Button");
                        utParam.put("itemId", "Add_Works");
                        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, utParam);

                        importFromGallery();
                    }
                });
            }
        }

        // Both empty views start hidden. Cached works appear at once, while an empty cache shows
        // the full-page progress until the reply arrives.
        updateEmptyView(false, false);
        init();
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> list = actMgr.getWorkList(mCurBid);
        if (!ArrayUtils.isEmpty(list)) {
            refreshItemCommentLike(ITEM_JUST_HIDE);
            // hasMore is false here, so the cached list shows no load-more row until a server
            // reply says more pages exist.
            hasMore = false;
            replaceItems(list, null, false);
        } else {
            refreshItemCommentLike(ITEM_ON_REFRESH);
        }

        String worksTag = getResources().getString(R.string.str_add_new_works);
        // Asks for the first page with a null cursor and refresh true, so the reply rebuilds the
        // list from the cache. Unlike requestWorksList, this request is sent without checking
        // loadState.
        requestId = actMgr.requestWorkTagActivityList(null, mCurBid, 0, worksTag, true);
    }

    /**
     * For pull-to-refresh, the superclass handles its part first. The first page is then requested
     * unless another request is still running.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        requestWorksList();
    }

    @Override
    public boolean canSwitchTimeFormat() {
        return true;
    }

    private void requestWorksList() {
        // Sends nothing while another request is running, so a pull or reload during load-more is
        // dropped.
        if (loadState != 0)
            return;
        
        // ITEM_REFRESH_CLICK starts the refresh animation and hides the full-page progress.
        refreshItemCommentLike(ITEM_REFRESH_CLICK);
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        String worksTag = getResources().getString(R.string.str_add_new_works);
        requestId = actMgr.requestWorkTagActivityList(null, mCurBid, 0, worksTag, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled screen changes nothing here.
        if (resultCode != -1)
            return;
        if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            // data is read without a null check, so a RESULT_OK from the comment screen must carry
            // an Intent. The single activity is then reloaded from the cache.
            long actId = data.getLongExtra("actId", 0);
            refreshActivity(actId);
        } else if (requestCode == 119) {
            updateListAfterChangeSecretTip(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_ADD_WORKS_TAG) {
            requestWorksList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the works tag set by importFromGallery once this page is in front again.
        IMediaConfig.worksTag = null;
        // Applies row changes that were held back while the fragment was hidden. The delete
        // receiver and openComments record them in mDataChanged.
        if (mDataChanged) {
            refreshAdapter(false);
        }
    }

    /**
     * Scrolls to the first activity row with the given id. An id of 0, an empty list or no match
     * leaves the scroll position as it is.
     */
    protected void scrollToActivity(long actId) {
        if (mItems == null || mItems.isEmpty() || actId == 0)
            return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (!(item instanceof ActiListItem))
                continue;
            ActiListItem actItem = (ActiListItem) item;
            if (actId == actItem.actId) {
                if (mRecyclerListView != null) {
                    mRecyclerListView.scrollToPosition(i);
                }
                break;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Only messages for this baby act. They rebuild the list from the cache with hasMore
        // forced true, so a non-empty list gets a load-more row, and then the list scrolls to the
        // given activity.
        registerMessageReceiver("refresh_work_activity",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bd = msg.getData();
                        long bid = bd.getLong("bid", 0);
                        long actId = bd.getLong("actId", 0);
                        if (bid == mCurBid) {
                            hasMore = true;
                            refreshFromCache(true, null);
                            scrollToActivity(actId);
                        }
                    }
                });

        registerMessageReceiver("refresh_work_activity_list_edit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long actId = 0;
                        try {
                            // msg.obj must hold a Long. Any other value is caught and actId stays
                            // 0.
                            actId = (long) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshActivity(actId);
                    }
                });

        registerMessageReceiver("refresh_work_activity_list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long actId = 0;
                        try {
                            actId = (long) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        insertActivity(actId);
                    }
                });

        registerMessageReceiver("/acti/work/activity/list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        // Replies whose request id does not match requestId are dropped, so a
                        // stale reply cannot overwrite the result of a newer request.
                        if (ConfigCommonUtils.isRequestIdOk(requestId, msg)) {
                            requestId = 0;
                            // Once a reply is accepted, whether success or error, loadState
                            // returns to idle and the loading indicators are reset.
                            refreshItemCommentLike(ITEM_JUST_HIDE);
                            boolean refresh = data.getBoolean("refresh", false);
                            WorkActivityListRes res = null;
                            List<Activity> list = null;
                            if (BaseFragment.isMessageOK(msg)) {
                                res = (WorkActivityListRes) msg.obj;
                                if (res != null) {
                                    cursor = res.getCursor();
                                    list = res.getList();
                                    hasMore = V.tb(res.getLoadMore());
                                }
                                // A refresh reply rebuilds the list from the cache, not from
                                // res.getList(), and hands the work file list to the empty view. A
                                // load-more reply appends its page.
                                if (refresh) {
                                    refreshFromCache(hasMore, res != null ? res.getWorkFileList() : null);
                                } else {
                                    updateItems(list, hasMore);
                                }
                            }
                            if (BaseFragment.isMessageError(msg)) {
                                // An error shows the error empty view only for a refresh request
                                // with nothing on screen. A failed load-more keeps the rows
                                // already shown.
                                if (refresh && (mItems == null || mItems.isEmpty())) {
                                    updateEmptyView(true, true);
                                }
                            }
                        }
                    }
                });

        registerMessageReceiver("/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            refreshActivity(actId);
                        }
                    }
                });

        registerMessageReceiver("/acti/del/single",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            if (mItems != null) {
                                // Removes the first activity row with this id. While the page is
                                // hidden, the adapter update waits for onResume through
                                // mDataChanged.
                                for (int i = 0; i < mItems.size(); i++) {
                                    if (mItems.get(i).itemType == 1) {
                                        ActiListItem item = (ActiListItem) mItems.get(i);
                                        if (item.actId == actId) {
                                            mItems.remove(i);
                                            mergeBabyDays();
                                            if (!isFragmentVisible()) {
                                                mDataChanged = true;
                                            } else {
                                                refreshAdapter(true);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // Runs even when no row matched, so deleting the last row asks the
                            // server for the list again.
                            refreshIfEmpty();
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/growth/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            // Removes the matching row and redraws at once, whether the page is
                            // visible or not.
                            removeActivityItem(actId);
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/growth/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            GrowthDataRes res = (GrowthDataRes) msg.obj;
                            // actId stays 0 when the reply has no activity or no activity id.
                            long actId = 0;
                            if (res != null && res.getActivity() != null
                                    && res.getActivity().getActid() != null) {
                                actId = res.getActivity().getActid();
                            }
                            refreshActivity(actId);
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/pregnant/weight/status/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            if (msg.obj != null) {
                                PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                                if (res.getWeight() != null && res.getWeight().getStatus() != null) {
                                    int status = res.getWeight().getStatus();
                                    // Only status 1 removes the row. Any other status leaves the
                                    // list unchanged.
                                    if (status == 1) {
                                        Bundle bundle = msg.getData();
                                        long actId = bundle.getLong("actid", 0);
                                        removeActivityItem(actId);
                                    }
                                }
                            }
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/pregnant/weight/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                            long actId = 0;
                            if (res != null && res.getActivity() != null
                                    && res.getActivity().getActid() != null) {
                                actId = res.getActivity().getActid();
                            }
                            refreshActivity(actId);
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), msg.arg1);
                            }
                        }
                    }
                });

        registerMessageReceiver("MSG.ACTIVITY.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Copies the reported upload status into the matching row and redraws only
                        // that row.
                        Bundle bundle = msg.getData();
                        long actId = bundle.getLong("actid", 0);
                        int status = bundle.getInt("status", 0);
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                if (mItems.get(i).itemType == 1) {
                                    ActiListItem item = (ActiListItem) mItems.get(i);
                                    if (item.actId == actId) {
                                        item.actState = status;
                                        if (mAdapter != null) {
                                            mAdapter.notifyItemChanged(i);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long localActId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    // A successful reply carries both the local id and the new server id, so the
                    // placeholder row can be swapped for the server version.
                    replaceLocalActivity(localActId, actId);
                }
            }
        });
    }

    /**
     * Scans from the end because the load-more row, when present, is last. Only the first match
     * found is removed.
     */
    private void removeMoreItem() {
        if (mItems == null)
            return;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).itemType == 3) {
                mItems.remove(i);
                return;
            }
        }
    }
    
    /**
     * Appends a page to mItems. Each activity already listed, or carrying an item of type 4, is
     * skipped, and the load-more row is moved back to the end. For example, rows A, B, more plus a
     * page B, C with hasMore false gives A, B, C.
     */
    private void updateItems(List<Activity> list, boolean hasMore) {
        if (mItems == null)
            mItems = new ArrayList<>();
        removeMoreItem();
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Activity data = list.get(i);
                if (data == null)
                    continue;
                // A null activity id is treated as 0 when checking for duplicates.
                if (containsActivity(mItems, data.getActid() == null ? 0 : data.getActid())) {
                    continue;
                }
                if (Utils.getActiItem(data.getItemList(), 4) != null) continue;
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, data, 1);
                mItems.add(item);
            }
            // The load-more row is re-added only when the page itself was non-empty. An empty page
            // with hasMore true leaves no load-more row.
            if (!mItems.isEmpty() && hasMore) {
                mItems.add(moreItem);
            }
        }
        mergeBabyDays();
        if (mItems == null || mItems.isEmpty()) {
            updateEmptyView(true, false);
        } else {
            updateEmptyView(false, false);
        }
        // The first result creates the adapter. Later results give it the new items and redraw the
        // whole list.
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Connects a TimelineAdapter to this fragment, the list view, the shared audio player and
     * mItems.
     */
    private void initAdapter() {
        mAdapter = new TimelineAdapter(this, mRecyclerListView, this.getPageNameWithId(), getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * Replaces mItems with a new list built by the same filters as updateItems. When the result is
     * empty, imgList decides which empty view appears.
     */
    private void replaceItems(List<Activity> list, List<String> imgList, boolean hasMore) {
        List<BaseItem> items = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Activity data = list.get(i);
                if (data == null)
                    continue;
                // Duplicate checks run only within the new list, so repeated ids in the cache give
                // a single row.
                if (containsActivity(items, V.tl(data.getActid()))) {
                    continue;
                }
                if (Utils.getActiItem(data.getItemList(), 4) != null) continue;
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, data, 1);
                items.add(item);
            }
            if (!items.isEmpty() && hasMore) {
                items.add(moreItem);
            }
        }
        mItems = items;
        mergeBabyDays();
        if (ArrayUtils.isEmpty(mItems)) {
            updateEmptyViewWithImages(true, false, imgList);
        } else {
            updateEmptyView(false, false);
        }
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from ActivityMgr's cached works list for this baby, not from a reply body.
     */
    private void refreshFromCache(boolean hasMore, List<String> imgList) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> list = actMgr.getWorkList(mCurBid);
        replaceItems(list, imgList, hasMore);
    }
    
    private boolean containsActivity(List<BaseItem> items, long actId) {
        if (items == null)
            return false;
        for (BaseItem itemBase : items) {
            if (itemBase.itemType == 1) {
                ActiListItem item = (ActiListItem) itemBase;
                if (item.actId == actId)
                    return true;
            }
        }
        return false;
    }

    /**
     * Removes the first activity row with the given id and redraws at once. A missing id changes
     * nothing.
     */
    private void removeActivityItem(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 1 && ((ActiListItem)mItems.get(i)).actId == actId) {
                    mItems.remove(i);
                    mergeBabyDays();
                    refreshAdapter(true);
                    break;
                }
            }
        }
    }

    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    /**
     * Builds a row for an activity found in the cache and places it before the first activity row
     * with an earlier time, keeping newest-first order. With times 300, 200 and 100, a new row at
     * 250 lands at index 1. Nothing happens when the activity is not in the cache.
     */
    private void insertActivity(long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity actData = actMgr.findActivity(mCurBid, actId);
        int index = -1;
        int i = - 1;
        if (actData != null) {
            if (mItems == null)
                mItems = new ArrayList<>();
            ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, actData, 1);
            updateItemAudioProgress(item);
            for (i = 0; i < mItems.size(); i++) {
                BaseItem tmp = mItems.get(i);
                if (tmp.itemType == 1) {
                    ActiListItem act = (ActiListItem) tmp;
                    // Equal times do not match, so a new row goes after existing rows with the
                    // same time.
                    if (item.time.getTime() > act.time.getTime()) {
                        index = i;
                        mItems.add(i, item);
                        break;
                    }
                }
            }
            // With no earlier row, the new row goes right after the last activity row, so it stays
            // ahead of a trailing load-more row. With no activity rows at all, it goes to index 0.
            if (index < 0) {
                for (i = mItems.size() - 1; i >= 0; i--) {
                    if (mItems.get(i).itemType == 1) {
                        index = i + 1;
                        mItems.add(index, item);
                        break;
                    }
                }
            }
            
            if (index < 0) {
                mItems.add(0, item);
                index = 0;
            }
            mergeBabyDays();
            if (mAdapter == null) {
                initAdapter();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            if (mRecyclerListView != null) {
                // Scrolls so the inserted row is on screen.
                mRecyclerListView.scrollToPosition(index);
            }
            if (mItems == null || mItems.isEmpty()) {
                refreshIfEmpty();
            } else {
                updateEmptyView(false, false);
            }
        }
    }

    /**
     * When a local activity gets its server id, the row for the local id is rebuilt from the
     * server data. Calendar fields are copied over, and each file's cachedFile is carried over by
     * position, with loadState reset to 0 and loadTag cleared. Nothing happens when the server
     * activity is not in the cache.
     */
    private void replaceLocalActivity(long localActId, long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity actData = actMgr.findActivity(mCurBid, actId);
        if (actData == null)
            return;
        if (mItems != null) {
            // If rows exist but none matches the local id, nothing changes. An empty list gets the
            // activity appended instead.
            if (mItems.size() > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem tmp = mItems.get(i);
                    if (tmp.itemType == 1) {
                        ActiListItem act = (ActiListItem) tmp;
                        if (ActivityMgr.isLocal(act.actState) && act.actId == localActId) {
                            ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, actData, 1);
                            act.copyCalender(item);
                            updateItemAudioProgress(item);
                            if (act.fileItemList.size() > 0) {
                                FileItem imageItem = null;
                                for (int index = 0; index < act.fileItemList.size(); index++) {
                                    imageItem = null;
                                    if (item.fileItemList != null
                                            && index < item.fileItemList.size()) {
                                        imageItem = item.fileItemList.get(index);
                                    }
                                    if (imageItem != null) {
                                        FileItem tmpImageItem = act.fileItemList.get(index);
                                        if (tmpImageItem != null) {
                                            imageItem.cachedFile = tmpImageItem.cachedFile;
                                            imageItem.loadState = 0;
                                            imageItem.loadTag = null;
                                        }
                                    }
                                }
                            }
                            mItems.set(i, item);
                            if (mAdapter != null) {
                                mAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            } else {
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, actData, 1);
                mItems.add(item);
                mergeBabyDays();
                refreshAdapter(true);
            }
        }
    }

    /**
     * Rebuilds the row for an activity from the cache. It removes the row instead when
     * ActivityMgr.isWorks rejects the activity, and does nothing when the activity is not cached.
     * Afterwards an empty list is reloaded.
     */
    private void refreshActivity(long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity actData = actMgr.findActivity(mCurBid, actId);
        if (actData == null)
            return;
        boolean shouldDisplay = ActivityMgr.isWorks(actData);
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    ActiListItem tmp = (ActiListItem) item;
                    if (tmp.actId == actId) {
                        if (shouldDisplay) {
                            tmp = new ActiListItem(getContext(), mCurrentBaby, actData, 1);
                            mItems.set(i, tmp);
                        } else {
                            mItems.remove(i);
                        }
                        mergeBabyDays();
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
        refreshIfEmpty();
    }

    /**
     * Pushes mItems into the adapter when either mDataChanged or refresh is
     * true, then clears mDataChanged. No audio call is made here.
     */
    private void refreshAdapter(boolean refresh) {
        if ((mDataChanged || refresh) && mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    @Override
    public void editActivity(long actId) {
        // Opens the editor for the activity type. Type 3 opens growth input with the growth data
        // as JSON, type 8 opens the pregnancy weight editor, and any other type opens the general
        // recorder.
        ActiListItem actItem = getActItemById(actId);
        if (actItem == null)
            return;
        if (actItem.actiType == 3) {
            Intent intent = new Intent(getContext(), GrowthInputActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("add_growth", false);
            intent.putExtra("growth_data", GsonUtil.createGson().toJson(actItem.growthData));
            startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
        } else if (actItem.actiType == 8) {
            startActivityForResult(PgntWeightAddRecordActivity.buildEditPgntWeightIntent(getContext(), mCurBid,
                    actItem.pregnantWeight), CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
        } else {
            ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            Activity actData = actMgr.findActivity(mCurBid, actId);
            if (actData == null)
                return;
            // A local activity must first pass requestEditLocalActivity. A non-zero result is
            // shown as an error and no editor opens.
            if (ActivityMgr.isLocal(actData)) {
                int ret = actMgr.requestEditLocalActivity(mCurBid, actId);
                if (ret != 0) {
                    CommonUI.showError(getContext(), ret);
                    return;
                }
            }
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("frommsg", false);
            intent.putExtra("year", 0);
            intent.putExtra("month", 0);
            startActivityForResult(intent, 21);
        }
    }

    @Override
    public void notifyDataChanged() {
        refreshAdapter(true);
    }

    @Override
    public void toActivityDetail(long actId, boolean scrollToButtom) {
        ActiListItem actItem = getActItemById(actId);
        openComments(actItem, scrollToButtom);
    }

    private void openComments(ActiListItem actItem, boolean scrollToButtom) {
        if (actItem != null) {
            // When updateAfterMoreComment reports a change, the redraw waits for onResume through
            // mDataChanged.
            boolean updateRet = updateAfterMoreComment(actItem);
            if (updateRet) {
                mDataChanged = true;
            }
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", actItem.actId);
            if (scrollToButtom) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            // The first file's cached path and URL go to the comment screen along with the ids.
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                FileItem imageItem = actItem.fileItemList.get(0);
                if (imageItem != null) {
                    intent.putExtra("file_name", imageItem.cachedFile);
                    intent.putExtra("url", imageItem.url);
                }
            }

            startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
        }
    }

    private void updateEmptyView(boolean isAll, boolean isError) {
        updateEmptyViewWithImages(isAll, isError, null);
    }

    /**
     * With isAll true, two or more preview images show the styled empty view with those images,
     * and fewer show the generic empty view. A list with one image falls back to the generic view.
     * With isAll false both are hidden.
     */
    private void updateEmptyViewWithImages(boolean isAll, boolean isError, List<String> imgList) {
        if (isAll) {
            if (ArrayUtils.getSize(imgList) >= 2) {
                DWViewUtils.setViewVisible(emptyStyleView);
                setEmptyVisible(false, isError, null);
                emptyStyleView.setImgList(imgList);
            } else {
                DWViewUtils.setViewGone(emptyStyleView);
                setEmptyVisible(true, isError, null);
            }
        } else {
            DWViewUtils.setViewGone(emptyStyleView);
            setEmptyVisible(false, isError, null);
        }
    }
    
    /**
     * States used by refreshItemCommentLike. Only ITEM_JUST_HIDE counts as idle for sending new
     * requests.
     */
    private static final int ITEM_JUST_HIDE = 0;
    private static final int ITEM_REFRESH_RLV_MORE = 3;
    private static final int ITEM_REFRESH_CLICK = 2;
    private static final int ITEM_ON_REFRESH = 1;
    /**
     * Stores the state and sets the loading UI. ITEM_ON_REFRESH shows the full-page progress and
     * hides the refresh bar, ITEM_REFRESH_RLV_MORE disables pull-to-refresh while a page loads,
     * and ITEM_REFRESH_CLICK starts the refresh animation. Any other value shows the bar again,
     * ends refreshing and hides the progress.
     */
    private void refreshItemCommentLike(int loadState) {
        this.loadState = loadState;
        if (loadState == ITEM_ON_REFRESH) {//刷新，第一次加载
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (loadState == ITEM_REFRESH_RLV_MORE) {
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
        } else if (loadState == ITEM_REFRESH_CLICK) {
            if (mUpdateBar != null) {
                mUpdateBar.startRefresh(false);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            setIsGetMore(false);
        }
    }

    public String getCursor() {
        return this.cursor;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    private void finishPage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page and is consumed. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage();
            return true;
        }
        return false;
    }
    
    /**
     * Re-uploads a local activity when the network is available. It looks the activity up under
     * the current baby's BID, which is 0 when the baby is unknown, and goes on only for local
     * values 3 or 6. The row's actState becomes 1 and is redrawn before the upload request is
     * sent.
     */
    public void onReupload(long actId) {
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        long bid = 0;
        if (mCurrentBaby != null && mCurrentBaby.getBID() != null) {
            bid = mCurrentBaby.getBID();
        }
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity actData = actMgr.findActivity(bid, actId);
        if (actData == null || actData.getLocal() == null)
            return;
        if (actData.getLocal() != 3
                && actData.getLocal() != 6) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 1) {
                    ActiListItem act = (ActiListItem) mItems.get(i);
                    if (act.actId == actId) {
                        act.actState = 1;
                        notifyDataChanged();
                        break;
                    }
                }
            }
        }
        actMgr.reuploadActivity(actData);
    }

    public void onDelete(long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        final Activity actData = actMgr.findActivity(mCurBid, actId);
        if (actData != null) {
            // The prompt text is built from the activity's own baby id and activity id.
            String prompt = CommonUI.getDeleteActPrompt(getContext(), actData.getBID().longValue(),
                    actData.getActid().longValue(), 0);

            String title = getResources()
                    .getString(R.string.str_prompt);
            BTDialog.showCommonDialog(getContext(), title,
                    prompt, R.layout.bt_custom_hdialog, true,
                    getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime(actData.getActiTime());

                            int year = cal.get(Calendar.YEAR);
                            // Calendar.MONTH counts from 0, so March gives 2 and month becomes 3
                            // before deleteActivity.
                            int month = cal.get(Calendar.MONTH) + 1;
                            BTEngine.singleton().getActivityMgr().deleteActivity(actData, year, month);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }
    
    /**
     * An empty list is reloaded from the server, subject to the idle check in requestWorksList.
     */
    private void refreshIfEmpty() {
        if (ArrayUtils.isEmpty(mItems)) {
            requestWorksList();
        }
    }

    @Override
    public void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        if (isMessageOK(msg)) {
            WorkActivityListRes res = (WorkActivityListRes) msg.obj;
            List<Activity> list = null;
            if (res != null) {
                cursor = res.getCursor();
                list = res.getList();
                this.hasMore = V.toBool(res.getLoadMore());
            }
            long bid = 0;
            if (ArrayUtils.isNotEmpty(list)) {
                Activity activity = list.get(0);
                if (activity != null) {
                    bid = V.tl(activity.getBID());
                }
            }
            if (bid == mCurBid) {
                updateItems(list, hasMore);
            }
        }
    }
    
}
