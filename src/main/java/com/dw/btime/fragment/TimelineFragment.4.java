package com.dw.btime.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.TimelineConfig;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.utils.BTMessageLooper;
import java.util.List;

/**
 * Timeline screen for the current baby. It reacts to engine messages keyed by action name or
 * request path, matching replies to its own requests by stored request ids, where 0 means none
 * pending.
 */
public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks,
        InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener {
    // ui
    private View emptyView;
    private View coverPlaceholderView;
    private int babyAgeCache;
    private View bottomBarView;
    private TakePhotoHelper takePhotoHelper;
    private View uploadPromptView;
    private View guideView;
    private FileItem avatarFileItem;
    private FileItem coverFileItem;
    private int pendingRequestId;
    private ImageView avatarView;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private InviteBarManager inviteBarManager;
    private ImageView coverImage;
    private Drawable placeholderDrawable;
    private Drawable boyDrawable;
    private Drawable defaultAvatarBackground;
    private ImageView avatarLoadingIcon;
    private MonitorTextView tipTextView;
    private boolean hasPendingAvatarLoad = false;
    private int babyInfoRequestId = 0;
    private int actiRequestId = 0;
    private int configRequestId = 0;
    private boolean guideShown = false;
    private boolean fromMessage = false;
    private boolean dataRefreshPending = false;
    private boolean avatarLoaded = false;
    private ImageView avatarImage = null;
    private boolean dynamicMsgPending = false;
    private boolean bbStoryBarShown = false;
    private int litClassId = 0;
    private boolean activitiesLoaded = false;
    private boolean tipInfoLoading = false;
    private int activityHomeRequestId = 0;
    private long bbStoryActId = -1L;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("ActivityLocalStateAction", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // The refresh is posted, so it runs later on the application handler and not
                // inside the looper callback.
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // msg.obj must be a boxed Long. A null or other type throws here, and
                            // the catch below swallows it.
                            long babyId = (long) msg.obj;
                            if (babyId == mCurBid) {
                                refreshInviteBar(mCurrentBaby);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        registerMessageReceiver("msg_overlay_download", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    // Only what 1001 with an OptAdOverlay payload shows an overlay. Other messages
                    // on this key are ignored.
                    if (msg.what == 1001 && msg.obj instanceof OptAdOverlay) {
                        final OptAdOverlay overlay = (OptAdOverlay) msg.obj;
                        showTimelineOverlay(overlay);
                    }
                }
            }
        });

        registerMessageReceiver("action_show_next_overlay_with_add_media", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Both the tab host check and a non-null tab activity are required before the
                // queue moves.
                if (isInTabHost()) {
                    Activity mainActivity = MainTabHelper.getTabActivity(getContext());
                    // only when hosted by the main tab activity, try to call the next overlay
                    if (mainActivity != null) {
                        int upLoadStatus = msg.arg1;
                        // Status 2 leaves the overlay queue untouched. Any other status advances
                        // it and clears the on-resume flag.
                        if (upLoadStatus != 2) {
                            TimelineOverlayHelper.getInstance().callNext();
                            TimelineConfig.inResumeShowNextOverlay = false;
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/timeline/tip/info/and/overlay/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading flag is cleared and the invite bar refreshed whatever the result.
                // Visibility and overlays change only on success.
                tipInfoLoading = false;
                refreshBabyInviteBar(false);

                if (isMessageOK(msg)) {
                    updateWorksVisibility();
                    if (isFragmentVisible()) {
                        scheduleWorksOverlay(false);
                    }
                }
            }
        });

        registerMessageReceiver("/baby/born", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyDataRes babyDataRes = (BabyDataRes) msg.obj;
                    BabyData baby = babyDataRes.getBabyData();
                    // Only the current baby's avatar is copied, but avatarLoaded and the data
                    // request happen for any successful response.
                    if (mCurrentBaby != null && baby != null && mCurrentBaby.getBID().equals(baby.getBID())) {
                        mCurrentBaby.setAvatar(baby.getAvatar());
                    }
                    avatarLoaded = true;
                    requestInitialData();
                }
            }
        });

        registerMessageReceiver("fd_new_baby_empty_return_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                addLog("Click_Add", null, null);
                importMediaFromGallery(99,
                        mCurBid, true, true, true);
                setGalleryRecordState();
                CommonUI.showTipInfo(getContext(), com.dw.btime.R.string.str_fd_new_baby_no_act_sort_tip);
            }
        });

        registerMessageReceiver("fd_new_baby_overlay_show_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean newBaby = false;
                // With a floating window shown, nothing happens: no guide and no advance of the
                // overlay queue.
                if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                    return;
                }
                // Only arg1 == 1 marks the guide as being for a new baby.
                if (msg.arg1 == 1) {
                    newBaby = true;
                }
                setupTimelineGuide(newBaby);
                // The photo is removed from the overlay helper before the next overlay is
                // requested.
                TimelineOverlayHelper.getInstance().removePhoto();
                TimelineOverlayHelper.getInstance().callNext();
            }
        });

        registerMessageReceiver("refresh_timeline_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                Bundle bundle = msg.getData();
                long bid = bundle.getLong("bid", 0L);
                long actId = bundle.getLong("actId", 0L);
                if (bid == mCurBid) {
                    // The list is rebuilt before the position search so the search sees the
                    // refreshed items.
                    rebuildItemList(true);
                    findActivityPosition(actId);
                }
            }
        });

        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == litClassId) {
                    // Resetting the id means a repeated response for the same request skips the
                    // existence check.
                    litClassId = 0;

                    if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                        // This return leaves the whole handler, so the baby tip below is not
                        // updated while a floating window is up.
                        return;
                    }

                    // the response belongs to our own request
                    TimeLineDialogHelper.checkBabyExist(TimelineFragment.this, mCurBid);
                }

                // This part runs for every list response, including ones from other requests.
                if (MainTabHelper.getTabActivity(getContext()) != null) {
                    if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                        showCreateRelativeDialog();
                        MainTabHelper.getTabActivity(getContext()).setBabyTipVisible(true);
                    } else {
                        MainTabHelper.getTabActivity(getContext()).setBabyTipVisible(false);
                    }
                }
            }
        });

        registerMessageReceiver("refresh_by_bbstory", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                rebuildItemList(true);
            }
        });

        registerMessageReceiver("key_dynamic_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.obj is unboxed without a check, so senders must always put a Long in it.
                long bid = (long) msg.obj;
                if (bid == mCurBid) {
                    dynamicMsgPending = true;
                }
            }
        });

        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // 0 is the idle value of actiRequestId, and a response without a requestId also
                // reads as 0. The non-zero check keeps such a response from matching while no
                // request is pending.
                if (actiRequestId != 0 && actiRequestId == requestId) {
                    boolean hasMore = false;
                    // state
                    setState(0, false, false, true);
                    // result
                    ActivityListRes res = (ActivityListRes) msg.obj;
                    if (res != null) {
                        List<com.dw.btime.dto.activity.Activity> activities = res.getList();
                        int count = bundle.getInt("count", 0);
                        if (activities != null && isMessageOK(msg) && BTNetWorkUtils.networkIsAvailable(getContext())) {
                            // A full page means more may follow. With count 20, 20 results keep
                            // paging open and 7 results close it. A failed request, a null list or
                            // no network also leaves hasMore true, so paging can be retried.
                            if (activities.size() >= count) {
                                hasMore = true;
                            }
                        } else {
                            hasMore = true;
                        }
                        // save
                        addActivityItems(activities, hasMore);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/home", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A zero requestId, which is also the default for a missing key, never counts as a
                // match.
                if (requestId == activityHomeRequestId && requestId != 0) {
                    if (isMessageOK(msg)) {
                        reloadCurrentBaby();
                        // The baby is read again after reloadCurrentBaby, so mCurrentBaby may now
                        // be null, and every later use is guarded.
                        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
                        if (mCurrentBaby != null) {
                            // Only a right value of 1 shows the bottom bar. Any other right, or an
                            // error response, hides it.
                            if (BabyDataUtils.getBabyRight(mCurrentBaby) == 1) {
                                BTViewUtils.setViewVisible(bottomBarView);
                                long vaccDate = BTEngine.singleton().getConfig().getVaccTimeByBID(mCurBid);
                                // The vaccine prompt is considered only when the baby's vaccine
                                // time is not later than the stored config time. When the fragment
                                // is hidden, guideShown is set instead of showing anything.
                                if (mCurrentBaby.getVaccTime() != null && mCurrentBaby.getVaccTime().getTime() <= vaccDate) {
                                    if (isFragmentVisible()) {
                                        List<VaccineDetail> vaccineDetails = BTEngine.singleton().getVaccineMgr()
                                                .getVaccineListByBid(mCurBid);
                                        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                                            VaccUtils.checkVaccPromptDlg(vaccineDetails, TimelineFragment.this);
                                        }
                                    } else {
                                        guideShown = true;
                                    }
                                }

                            } else {
                                BTViewUtils.setViewInVisible(bottomBarView);
                            }
                            loadCoverImage();
                            loadAvatarImage();
                        }
                    }  else if (isMessageError(msg)) {
                        BTViewUtils.setViewInVisible(bottomBarView);
                    }
                    // This runs for both OK and error responses once the request id matched.
                    refreshOnVisible();
                }
            }
        });

        // delete
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actid = bundle.getLong("actid", 0L);
                    // A missing actid reads as 0.
                    removeActivityItem(actid);
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });

        // /pregnant/weight/status/update
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                        if (res.getWeight() != null && res.getWeight().getStatus() != null) {
                            // Only a weight status of 1 removes the activity. Other statuses leave
                            // the list as is.
                            if (res.getWeight().getStatus() == 1) {
                                Bundle data = msg.getData();
                                long actId = data.getLong("actid", 0L);
                                removeActivityItem(actId);
                            }
                        }
                    }
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });

        // new
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long tmpActId = data.getLong("lactid", 0L);
                    long actId = data.getLong("actid", 0L);
                    long bid = data.getLong("bid", 0L);
                    // temp id
                    TimeLineTipMgr tipMgr = BTEngine.singleton().getTimeLineTipMgr();

                    // The non-zero check on tmpActId keeps an update that carries no temporary id
                    // from matching a stored save id of 0.
                    if (tmpActId != 0L && tmpActId == tipMgr.getPPTSaveActId(mCurBid)) {
                        tipMgr.setTipStatus(mCurBid, 1, 2);
                        tipMgr.putPPTSaveTime(mCurBid);
                    }
                    if (tmpActId != 0L && tmpActId == tipMgr.getVlogSaveActId(mCurBid)) {
                        tipMgr.setTipStatus(mCurBid, 1, 3);
                        TimelineDlgHelper.getInstance().showNewVLogShareDlg(getActivity(), mCurBid, actId);
                    }
                    // A reply target or draft that still holds the temporary id is moved to the
                    // server id. Later lookups use only the server id once updateActivityItem has
                    // replaced the list entry.
                    if (mAddCommentHelper != null && mAddCommentHelper.getReplyActId() == tmpActId) {
                        mAddCommentHelper.setReplyActId(actId);
                    }
                    if (BTEngine.singleton().getConfig().getLastCommentActIdFromDraftBox() == tmpActId) {
                        BTEngine.singleton().getConfig().saveLastCommentActIdToDraftBox(actId);
                    }
                    updateActivityItem(tmpActId, actId);

                    // finish upload
                    if (mCurBid == bid) {
                        finishUpload();
                    }
                    // tip
                    tipMgr.getBbStoryTipHelper().createLocalTip(bid, tmpActId, actId);
                    // bbStoryActId starts at -1, and only a positive id can match the temporary id
                    // of the new activity.
                    if(bbStoryActId > 0 && bbStoryActId == tmpActId) {
                        if(inviteBarManager != null) {
                            inviteBarManager.setUploadDoneToDisappear(false);
                        }
                        // Posted to the main handler so the visibility check runs after the item
                        // update above has been handed to the list, not in the middle of this
                        // callback.
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mRecyclerListView){
                                    RecyclerView.LayoutManager lm = mRecyclerListView.getLayoutManager();
                                    if (lm instanceof LinearLayoutManager){
                                        int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                                        // findFirstVisibleItemPosition returns -1 when nothing is
                                        // laid out, so "first < 1" holds both when the header row
                                        // at position 0 is on screen and when the list is empty.
                                        if (first < 1){
                                            logInviteBarHead();
                                        }
                                    }
                                }
                            }
                        });

                    }
                    if(mCurBid == bid){
                        refreshInviteBar(mCurrentBaby);
                    }
                }
            }
        });

        // update main menu
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    long bid = data.getLong("bid", 0L);
                    getActiItemView(actId);

                    // finish upload
                    if (mCurBid == bid) {
                        finishUpload();
                    }
                    // The bar is hidden only when the updated activity belongs to the BBStory bar
                    // and no longer has an item of type 1000.
                    if(inviteBarManager != null && inviteBarManager.checkBBStoryIdIsEquals(actId)){
                        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
                        if((activity != null && Utils.getActiItem(activity.getItemList(), 1000) == null)){
                            inviteBarManager.setBBStoryBarVisible(false);
                            BTEngine.singleton().getTimeLineTipMgr().setLastCloseBBStoryTipId(mCurBid);
                            BTEngine.singleton().getTimeLineTipMgr().deleteTip(mCurBid, 4);
                            if (mCurBid == bid) {
                                refreshInviteBar(mCurrentBaby);
                            }

                        }
                    }
                }
            }
        });

        // single delete
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    long bid = data.getLong("bid", 0L);
                    // The BBStory bar and its tip are removed before the list is rebuilt, so the
                    // rebuilt toolbar no longer reflects them.
                    if(inviteBarManager != null && inviteBarManager.checkBBStoryIdIsEquals(actId)){
                        inviteBarManager.setBBStoryBarVisible(false);
                        BTEngine.singleton().getTimeLineTipMgr().setLastCloseBBStoryTipId(mCurBid);
                        BTEngine.singleton().getTimeLineTipMgr().deleteTip(mCurBid, 4);
                    }
                    // update tool bar
                    rebuildItemList(false);
                    // finish upload
                    if (mCurBid == bid) {
                        finishUpload();
                        refreshInviteBar(mCurrentBaby);
                    }
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });

        // change state
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0L);
                int curState = data.getInt("status", 0);
                boolean isFinishNormalUpload = data.getBoolean("update_invite_bar", false);
                if (mItems != null) {
                    // Only itemType 1 entries are cast to ActiListItem. The loop stops at the
                    // first entry with this actId and notifies the adapter only when the state
                    // really changed.
                    for (int i = 0; i < mItems.size(); ++i) {
                        if (mItems.get(i).itemType == 1) {
                            ActiListItem item = (ActiListItem) mItems.get(i);
                            if (item.actId == actId && item.actState != curState) {
                                item.actState = curState;
                                if(mAdapter != null){
                                    mAdapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    }
                }
                // finishUpload runs whenever the flag is set, even if no list item matched actId.
                if (isFinishNormalUpload) {
                    finishUpload();
                }
            }
        });

        registerMessageReceiver("/vaccine/baby/item/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // While hidden, this returns before hideWaitDialog, so neither the dialog nor the
                // jump is handled.
                if (!isFragmentVisible()) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    jumpToVaccineList(0);
                }
            }
        });

        // upload process
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null) {
                    long bid = data.getLong("bid", 0L);
                    int progress = data.getInt("upload_progress", 0);
                    // A missing bid reads as 0, and the check for a positive id ignores it.
                    if (bid > 0 && bid == mCurBid) {
                        addLitQuickLikeInternal(progress);
                    }
                }
            }
        });

        // Config
        registerMessageReceiver("/commons/client/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for every config response, even ones for other
                // requests.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    // A null bundle gives 0 and a missing key gives -1. Neither matches, because
                    // configRequestId must be non-zero.
                    int reqId = data != null ? data.getInt("requestId", -1) : 0;
                    if (configRequestId != 0 && reqId == configRequestId) {
                        scrollToActivityFromMessage(msg);
                    }
                }
            }
        });

        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                                return;
                            }

                            // show the dialog for a failed temp file creation
                            TimeLineDialogHelper.showCreateTempFileFailDlg(getContext());
                        }
                    });

                }
            }
        });

        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The upload prompt is hidden for every update response, matched or not.
                hideMainUploadPrompt();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                long bid = data.getLong("bid", -1L);
                // Only our own update applies avatar and cover changes. A successful update from
                // elsewhere for the current baby just drops the pending file items.
                if (babyInfoRequestId != 0 && requestId == babyInfoRequestId) {
                    if (isMessageOK(msg)) {
                        // Only a pregnancy record takes the default avatar from the response.
                        if (BabyDataUtils.isPregnancy(mCurBid)) {
                            BabyDataRes res = (BabyDataRes) msg.obj;
                            if (res != null) {
                                BabyData babyData = res.getBabyData();
                                if (babyData != null) {
                                    if (mCurrentBaby != null) {
                                        mCurrentBaby.setDefAvatar(babyData.getDefAvatar());
                                    }
                                }
                            }
                        }

                        if (mCurrentBaby != null) {
                            // The pending file items are cleared and the helper's avatar and cover
                            // are copied first, so the delayed loads below read the updated baby.
                            avatarFileItem = null;
                            coverFileItem = null;
                            if (takePhotoHelper != null) {
                                if (takePhotoHelper.getAvatar() != null) {
                                    mCurrentBaby.setAvatar(takePhotoHelper.getAvatar());
                                }
                                if (takePhotoHelper.getCover() != null) {
                                    mCurrentBaby.setCover(takePhotoHelper.getCover());
                                }
                            }
                        }
                        if (MyApplication.mHandler != null) {
                            // The loads run 200 ms later. If the handler is null they are skipped
                            // entirely.
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAvatarImage();
                                    loadCoverImage();
                                }
                            }, 200);
                        }
                    }
                } else if (isMessageOK(msg)) {
                    if (mCurBid == bid) {
                        avatarFileItem = null;
                        coverFileItem = null;
                    }
                }
            }
        });

        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // While the fragment is hidden the refresh is dropped, not deferred.
                if (!isFragmentVisible()) {
                    return;
                }
                Bundle data = msg.getData();
                long bid = data.getLong("bid", 0L);
                boolean refresh = data.getBoolean("refresh", false);
                // Only a refresh for the current baby that succeeded updates the info text and the
                // invite bar.
                if (refresh && bid == mCurBid && isMessageOK(msg)) {
                    updateBabyInfoText();
                    checkInviteBarUpdate();
                }
            }
        });

        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    // The flag is one-shot and is cleared on success and on failure, so the
                    // counter reset or the error is shown once per request.
                    if (TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount) {
                        TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount = false;
                        RelativeRes res = ((RelativeRes) msg.obj);
                        if (res != null && res.getRelative() != null) {
                            Relative r = res.getRelative();
                            // A null or zero BID skips the counter reset and the log.
                            if (r.getBID() != null && r.getBID() != 0) {
                                BTEngine.singleton().getSpMgr().setParentAuthCancelCount(r.getBID(), 0);
                                addLog("Click", r.getLogTrackInfo(), buildSetManagerDlgParams());
                            }
                        }
                    }
                    // Any successful relative update sets this block, whether or not the one-shot
                    // flag was set.
                    TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
                } else {
                    if (TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount) {
                        TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount = false;
                        String errString = getErrorInfo(msg);
                        // The server's error text is preferred. Without it, the error code in arg1
                        // is shown.
                        if (!TextUtils.isEmpty(errString)) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("action_update_vacc_tip", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateVaccineRedPoint();
            }
        });
    }

}
