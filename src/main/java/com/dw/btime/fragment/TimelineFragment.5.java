package com.dw.btime.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.ad.utils.AdBannerMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.SelectCopyRelativeActivity;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.overlay.BTBaseOverlayLogHelper;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.util.ApiDelayRequestUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.BabyUtils;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Timeline screen for the current baby (mCurBid). It shows the activity list, the title bar
 * actions, the add-record action bars with their ad, and the optional overlays and guides.
 */
public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks,
        InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener {
    private View contentView;
    private View babyOnlyView1;
    private View emptyView;
    private View fourthTabView;
    private View babyListBubbleView;
    private View babyOnlyView2;
    private View actionBarView;
    private View eighthTabView;
    private List<Space> spaceList;
    private View contentView2;
    private TimelineOptOverlay optOverlay;
    private ImageView avatarView;
    private long lastInviteHelpTime;
    private int headerHeight;
    private TextView babyTitleTextView;
    private ImageView searchIconView;
    private TakePhotoHelper takePhotoHelper;
    private View coverPlaceholderView;
    private FileItem avatarFileItem;
    private FileItem coverFileItem;
    private AddActionViewHelper addActionViewHelper;
    private ImageView bgImageView;
    private LinearLayoutManager layoutManager;
    private InviteBarManager inviteBarManager;
    private ImageView headerImageView;
    private Drawable boyDrawable;
    private Drawable placeholderDrawable;
    private AddActiPgntActionView pgntActionView;
    private AddactiTimelineActionView timelineActionView;
    private TextView descTextView;
    private MonitorTextView nickNameTextView;
    private boolean hasPendingAvatarLoad = false;
    private boolean fromMessage = false;
    private boolean dataRefreshPending = false;
    private boolean avatarLoaded = false;
    private int adRequestId = 0;
    private boolean activitiesLoaded = false;
    private boolean hasLoadedActivities = false;
    private int homeListRequestId = 0;
    private Runnable updateVisitTask = new Runnable() {
        @Override
        public void run() {
            BTEngine.singleton().getBabyMgr().updateVisitNum(TimelineFragment.this.mCurBid);
        }
    };
    private long lastTargetId = -1L;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            TimelineFragment.this.showTimelineWorksOverlay();
        }
    };
    private int pendingPosition = -1;

    /**
     * Shows an ad overlay only if every gate below passes. Each rejection that is logged uses its
     * own code string ("10", "9", "2", "3", "5"), so keep a check paired with its code if you
     * reorder them. Exceptions are caught and printed, so a failure here never reaches the caller.
     */
    private void showOptOverlay(OptAdOverlay overlay) {
        if (overlay == null) {
            return;
        }
        try {
            long aid = V.toLong(overlay.getAid());
            if (!isFragmentVisible()) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", null, "10", mCurBid, aid);
                return;
            }
            Long bid = overlay.getBid();
            // An overlay with no bid applies to any baby. One whose bid differs from the baby now
            // shown is dropped.
            if (bid != null && bid.longValue() != mCurBid) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", null, "9", mCurBid, aid);
                return;
            }
            if (!isInTabHost()) {
                return;
            }
            if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", overlay.getLogTrackInfo(), "2", mCurBid,
                        aid);
                return;
            }
            if (!ConfigSp.getInstance().isOverlayInShowTime()) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", overlay.getLogTrackInfo(), "3", mCurBid,
                        aid);
                return;
            }
            if (!isCurrentTab()) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", overlay.getLogTrackInfo(), "5", mCurBid,
                        aid);
                return;
            }
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (optOverlay == null) {
                optOverlay = new TimelineOptOverlay(getActivity(), null);
                optOverlay.setOverlayPageName("Timeline_Overlay");
            }
            ViewGroup group = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // The overlay view is reused, so it is detached before being added again. This keeps
            // content from holding it twice, which addView would refuse.
            if (group.indexOfChild(optOverlay) != -1) {
                group.removeView(optOverlay);
            }
            if (optOverlay != null) {
                group.addView(optOverlay, new FrameLayout.LayoutParams(-1, -1));
                // It is added hidden and on top. Showing it is left to showFloatingWindow below.
                BTViewUtils.setViewGone(optOverlay);
                optOverlay.bringToFront();
            }
            // Size is read from the content root after the add and passed on as the overlay's
            // usable area.
            int width = group.getWidth();
            int height = group.getHeight();
            optOverlay.setListener(this);
            optOverlay.setOverlay(overlay);
            optOverlay.setPageName(getPageNameWithId());
            optOverlay.setUseableWidth(width);
            optOverlay.setUseableHeight(height);
            optOverlay.setIsReal(false);
            IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(getActivity());
            String pagePath = floatingWindowPathListener != null ? floatingWindowPathListener.getPageWithIdPath() : null;
            BTFloatingWindowHelper.singleton().showFloatingWindow(getActivity(), optOverlay, floatingWindowPathListener, pagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLitQuickLikeInternal(int count) {
        // In the tab host, the upload bar stays hidden while a floating window is showing, so
        // progress is not shown over it.
        if (isInTabHost() && BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            return;
        }
        setUploadBarVisible(true);
        if (inviteBarManager != null) {
            inviteBarManager.setUploadProgress(count);
        }
    }

    private void finishUpload() {
        if (inviteBarManager != null) {
            inviteBarManager.onUploadDone();
        }
    }

    private void loadCoverImage() {
        // Without takePhotoHelper the size stays 0 x 0. The single FileItem is reused across calls
        // and only its size and data are replaced.
        int width = 0, height = 0;
        String cover = null;
        if (takePhotoHelper != null) {
            width = takePhotoHelper.getCoverWidth();
            height = takePhotoHelper.getCoverHeight();
        }
        if (mCurrentBaby != null) {
            cover = mCurrentBaby.getCover();
        }
        if (coverFileItem == null) {
            coverFileItem = new FileItem(0, 0, "");
            coverFileItem.fitType = 2;
        }
        coverFileItem.displayWidth = width;
        coverFileItem.displayHeight = height;
        coverFileItem.setData(cover);
        BTImageLoader.loadImage(this, coverFileItem, backgroundTarget);
    }

    private void loadAvatarImage() {
        int width = 0, height = 0;
        String avatar = null;
        if (takePhotoHelper != null) {
            width = takePhotoHelper.getAvatarWidth();
            height = takePhotoHelper.getAvatarHeight();
        }
        if (mCurrentBaby != null) {
            avatar = mCurrentBaby.getAvatar();
            // An empty avatar falls back to the baby's default avatar. If both are empty, the item
            // keeps whatever source it had from the previous load.
            if (TextUtils.isEmpty(avatar)) {
                avatar = mCurrentBaby.getDefAvatar();
            }
        }
        if (avatarFileItem == null) {
            avatarFileItem = new FileItem(0, 0, "");
            avatarFileItem.fitType = 2;
            avatarFileItem.isSquare = true;
        }
        if (!TextUtils.isEmpty(avatar)) {
            if (FileItem.isUrlRes(avatar)) {
                avatarFileItem.url = avatar;
            } else {
                // A non-URL avatar is passed as gson data. fileData is cleared so the old file is
                // not used instead.
                avatarFileItem.fileData = null;
                avatarFileItem.gsonData = avatar;
            }
        }
        avatarFileItem.displayWidth = width;
        avatarFileItem.displayHeight = height;

        BTImageLoader.loadImage(this, avatarFileItem, avatarTarget);
    }

    private void resetTimeline() {
        hideLoading();
        if (mUpdateBar != null) {
            mUpdateBar.resetCover();
        }
        setState(0, false, false, true);
        rebuildItemList(false);
        mDataChanged = false;
    }

    private void refreshOnVisible() {
        TimelineDlgHelper.getInstance().showInviteHelpDialog(getActivity(), mCurBid);
        long curTime = System.currentTimeMillis();
        // The reset waits until at least 1500 ms after lastInviteHelpTime. For example, at 400 ms
        // the reset is posted as message 512 after 1100 ms.
        if (curTime - lastInviteHelpTime < 1500L) {
            // too soon after the invite help dialog: reset the timeline later
            if (handler != null) {
                handler.sendEmptyMessageDelayed(512, 1500L - (curTime - lastInviteHelpTime));
            }
        } else {
            resetTimeline();
        }
        // activitiesLoaded works as a one-shot flag. The header refresh runs once for a
        // non-pregnancy baby, and then the flag is cleared.
        if (activitiesLoaded && !BabyDataUtils.isPregnancy(mCurrentBaby)) {
            updateTabViews();
            if (mCurrentBaby != null) {
                updateNickName();
                updateTitleText();
            }
            setupTitleBarItems();
            loadCoverImage();
            activitiesLoaded = false;
        }
        refreshNameAndDesc();
    }

    /**
     * Swaps the local (not yet synced) item whose actId equals localId for one built from the
     * activity stored under actId. It keeps the old item's calendar state and audio progress. A
     * non-empty list with no match is left as is. Only an empty list gets the activity appended.
     */
    private void updateActivityItem(long localId, long actId) {
        com.dw.btime.dto.activity.Activity act = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
        if (act == null) {
            return;
        }
        if (mItems == null) {
            return;
        }
        if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    ActiListItem ali = (ActiListItem) item;
                    // Only items in a local state are matched. A synced item that happens to share
                    // the id is never replaced.
                    if (ActivityMgr.isLocal(ali.actState) && ali.actId == localId) {
                        ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                        ali.copyCalender(newItem);
                        updateItemAudioProgress(newItem);
                        mItems.set(i, newItem);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        return;
                    }
                }
            }
        } else {
            ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, act, 1);
            mItems.add(newItem);
            // Baby-day grouping is rebuilt only when a new item is appended. An in-place swap just
            // refreshes that one row.
            mergeBabyDays();
            notifyAdapterIfDataChanged(true);
        }
    }

    /**
     * Rebuilds the row for activity aid from the stored data. Day grouping is redone because the
     * activity may now belong to another day.
     */
    private void getActiItemView(long aid) {
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, aid);
        if (activity == null) {
            return;
        }

        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                ActiListItem ali = (ActiListItem) item;
                if (ali.actId == aid) {
                    ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                    updateItemAudioProgress(newItem);
                    mItems.set(i, newItem);
                    mergeBabyDays();
                    notifyAdapterIfDataChanged(true);
                    return;
                }
            }
        }
    }

    private void loadBabyTimeline() {
        BabyUtils.sendUpdateBabyListNew(mCurBid);
        BTEngine engine = BTEngine.singleton();
        // List and adapter are dropped before the new baby's data is bound, so rows from the
        // previous baby are never drawn with the new header.
        mItems = null;
        mAdapter = null;
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(null);
        }
        updateNickName();
        updateBabyInfoViews();
        updateTitleText();
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.Activity> activityList = activityMgr.getActivityList(mCurBid, 0, 0);
        boolean noActivity = activityList == null || activityList.isEmpty();
        // With no stored activities, the list holds one BaseItem(0) plus the empty items and
        // enters state 1. Otherwise it enters state 2 and is rebuilt from storage. The home-list
        // request below then updates it.
        if (noActivity) {
            mItems = new ArrayList<>();
            mItems.add(new BaseItem(0));
            initEmptyItems();
            setState(1, false, true, true);
        } else {
            setState(2, false, true, true);
            rebuildItemList(false);
        }
        ActivityMgr.checkActivityLocalState(mCurBid);
        engine.getTimeLineTipMgr().requestTimelineTip(mCurBid);
        homeListRequestId = activityMgr.requestActivityHomeList(mCurBid);
        requestExtraData();
        ApiDelayRequestUtils.doLauncherApiDelayRequest(updateVisitTask);
        TimelineWorksHelper.getInstance().setBabyVaccineShowed(mCurBid);
        boolean momOrDad = BabyMgr.isMomOrDad(mCurrentBaby);
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        boolean fromNewBaby;
        boolean isNewBaby;
        if (tabActivity != null) {
            fromNewBaby = tabActivity.isFromNewBaby();
            isNewBaby = tabActivity.getNewBid() == mCurBid;
        } else {
            isNewBaby = false;
            fromNewBaby = false;
        }
        boolean isOwner = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        // Here activitiesLoaded holds the pregnancy flag. Guides, overlays and tips below run only
        // for a non-pregnancy baby.
        activitiesLoaded = BabyDataUtils.isPregnancy(mCurBid);
        if (!activitiesLoaded) {
            // This branch runs only right after creating this baby, and only for its owner or a
            // parent.
            if (isNewBaby && fromNewBaby && (isOwner || momOrDad)) {
                List<RelativeInfo> relativeInfos = BTEngine.singleton().getBabyMgr().getRelativeInfos();
                if (ArrayUtils.isNotEmpty(relativeInfos)) {
                    // The relatives are handed over for copying and then reset, so the copy screen
                    // is offered only once. The parent-authority dialog is blocked while that
                    // screen (request 223) is open.
                    BTEngine.singleton().getBabyMgr().setCopyRelativeInfos(relativeInfos);
                    BTEngine.singleton().getBabyMgr().resetRelativeInfos();
                    Intent intent = new Intent(getContext(), SelectCopyRelativeActivity.class);
                    intent.putExtra("bid", mCurBid);
                    intent.putExtra("to_copy_relative_not_from_dialog_click", true);
                    startActivityForResult(intent, 223);
                    TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
                } else {
                    boolean hasStoragePermission = PermissionHelper.hasStoragePermission(getContext());
                    boolean fdPermissionSwitch = AIFSwitch.getInstance().getBoolean("android_fd_permission_switch");
                    boolean noPermissionCanGo = fdPermissionSwitch && !hasStoragePermission;
                    // Arguments are passed in declared order: storage permission first, then the
                    // permission switch.
                    if (shouldShowFdGuide(momOrDad, hasStoragePermission, fdPermissionSwitch)) {
                        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
                        intent.putExtra("bid", mCurBid);
                        intent.putExtra("noPermissionCanGo", noPermissionCanGo);
                        intent.putExtra("new_baby_fd", true);
                        startActivityForResult(intent, 127);
                    } else {
                        setupTimelineGuide(false);
                        TimelineOverlayHelper.getInstance().callNext();
                    }
                }
            }
            // Tips and the works overlay are limited to an existing baby that already has
            // activities, shown in the tab host.
            if (isInTabHost() && !isNewBaby && !fromNewBaby && !noActivity) {
                checkTimelineTips();
                tryShowTimelineWorksOverlay(true);
            }
        }
        setupTitleBarItems();
        updateTopTips();
        updateBottomTips();
        updateFloatingTips();
        if (!isInTabHost()) {
            TimelineDlgHelper.getInstance().checkShowMommyDaddyDialog(getActivity(), mCurBid);
        }
    }

    /**
     * The parameter names differ from what callers pass. The first is whether storage permission
     * is granted, the second is the "android_fd_permission_switch" value. The guide needs either
     * of them plus every other condition listed.
     */
    private boolean shouldShowFdGuide(boolean momOrDad,
                                      boolean hasStoragePermissionOrCanGo,
                                      boolean fdCanGoWithoutPermsiion) {
        return (hasStoragePermissionOrCanGo || fdCanGoWithoutPermsiion) &&
                AIFSwitch.getInstance().getBoolean("fd_switch") &&
                BabyDataUtils.isBabyAllRight(mCurrentBaby)
                && momOrDad
                && Utils.isBabyNdaysOld(19, mCurrentBaby)
                && !BabyDataUtils.isBorned(mCurrentBaby);
    }

    private void tryShowTimelineWorksOverlay(boolean post) {
        // Any pending show is removed first, so at most one stays queued. A pregnancy baby never
        // gets the overlay, even after the queued one is cancelled.
        MyApplication.mHandler.removeCallbacks(refreshRunnable);
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            return;
        }
        // With post, the show waits for a later turn of the main handler instead of running inside
        // the current call.
        if (post) {
            MyApplication.mHandler.post(refreshRunnable);
        } else {
            showTimelineWorksOverlay();
        }
    }

    private void showTimelineWorksOverlay() {
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        if (tabActivity != null) {
            View parentView = tabActivity.getParentView();
            boolean parentPregTv = tabActivity.isParentPregTv();
            TimelineWorksHelper.getInstance()
                    .tryToShowTimelineWorksOverlay(tabActivity, babyListBubbleView, parentView, mCurrentBaby, parentPregTv,
                    new TimelineWorksHelper.ITimelineCallback() {
                @Override
                public boolean getTimelineTab() {
                    // The helper asks whether the timeline tab is current. If it is, the list is
                    // scrolled to the top before the overlay shows.
                    boolean currentTab = TimelineFragment.this.isCurrentTab();
                    if (currentTab && TimelineFragment.this.mRecyclerListView != null) {
                        TimelineFragment.this.mRecyclerListView.scrollToPosition(0);
                    }
                    return currentTab;
                }
            });
        }
    }

    private void setupTitleBarItems() {
        if (mTitleBar != null) {
            // Right items are removed first, so repeated calls do not stack duplicate search and
            // camera buttons.
            mTitleBar.removeRight();
            View searchItem = mTitleBar.addRightCustomItem(com.dw.btime.R.layout.titlebar_search);
            searchIconView = (ImageView) searchItem.findViewById(com.dw.btime.R.id.search_iv);
            searchItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Search responds only when the title bar alpha is at least 127, so taps are
                    // ignored while the bar is mostly faded out.
                    if (TimelineFragment.this.getAlpha() >= 127) {
                        TimelineFragment.this.search();
                    }
                }
            });
            // The camera button is left out when the baby right is 2.
            if (BabyDataUtils.getBabyRight(mCurrentBaby) != 2) {
                View cameraItem = mTitleBar.addRightCustomItem(com.dw.btime.R.layout.titlebar_camera);
                mCameraBg = (ImageView) cameraItem.findViewById(com.dw.btime.R.id.camera_bg);
                mCameraIv = (ImageView) cameraItem.findViewById(com.dw.btime.R.id.camera);
                cameraItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TimelineFragment.this.mAddCommentHelper != null) {
                            TimelineFragment.this.mAddCommentHelper.setOperBarVisible(false, false);
                        }
                        boolean pregnancy = BabyDataUtils.isPregnancy(TimelineFragment.this.mCurrentBaby);
                        AliAnalytics.logTimeLineV3(TimelineFragment.this.getPageNameWithId(), "Open_Home", null,
                                pregnancy ? AliAnalytics.getOpenHomeExtInfo("Pregnant_Diary")
                                : AliAnalytics.getOpenHomeExtInfo("TimeLine"));
                        TimelineFragment.this.showActionView(pregnancy);
                    }
                });
                // Long press skips the action bar and opens the recorder directly, with
                // action_type 6 and request 21. It logs a "Text" add-record event.
                cameraItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Type", "Camera");
                        TimelineFragment.this.addLog("Long_Press", null, map);
                        TimelineFragment.this.logAddRecord("Text");
                        Intent intent = new Intent(TimelineFragment.this.getContext(), AddBabyRecorder.class);
                        intent.putExtra("bid", TimelineFragment.this.mCurBid);
                        intent.putExtra("action_type", 6);
                        TimelineFragment.this.startActivityForResult(intent, 21);
                        return true;
                    }
                });
            }
            updateTitleBarAlpha(getAlpha());
        }
    }

    public void search() {
        ActiListContainerActivity.startTimelineSearch(getActivity(), 0, mCurBid);
        AliAnalytics.logActivityV3(getPageNameWithId(), "Open_Search", null, null);
    }

    private void updateNickName() {
        if (mCurrentBaby != null && nickNameTextView != null) {
            if (!TextUtils.isEmpty(mCurrentBaby.getNickName())) {
                nickNameTextView.setBTText(mCurrentBaby.getNickName());
            } else {
                nickNameTextView.setBTText("");
            }
        }
    }

    private void updateTitleText() {
        if (babyTitleTextView != null) {
            babyTitleTextView.setText(com.dw.btime.R.string.str_baby);
            // The "baby" title is blanked while fromMessage or dataRefreshPending is set.
            if (fromMessage || dataRefreshPending) {
                babyTitleTextView.setText("");
            }
        }
    }

    /**
     * Each action bar is created on first use with the shared add-action helper. Both existing
     * bars then get the current bid, so a bar built for an earlier baby is updated too.
     */
    public void showActionView(boolean pregnancy) {
        if (pregnancy) {
            if (pgntActionView == null) {
                initPgntActionView();
                initAddActionHelper();
                if (pgntActionView != null) {
                    pgntActionView.setOnAddActActionListener(addActionViewHelper);
                }
            }
            if (pgntActionView != null) {
                pgntActionView.showActionBar();
            }
        } else {
            if (timelineActionView == null) {
                initTimelineActionView();
                initAddActionHelper();
                if (timelineActionView != null) {
                    timelineActionView.setOnAddActActionListener(addActionViewHelper);
                }
            }
            if (timelineActionView != null) {
                timelineActionView.showActionBar();
            }
        }
        if (pgntActionView != null) {
            pgntActionView.setBabyInfo(mCurBid);
        }
        if (timelineActionView != null) {
            timelineActionView.setBabyInfo(mCurBid);
        }
        // adRequestId is nonzero only while an ad request is in flight, so repeated taps do not
        // start another one. The callback resets it to 0 before anything else, including when the
        // banner is in the closed list.
        if (adRequestId == 0) {
            // Ad type 1221 is used for a pregnancy baby and 1220 otherwise.
            int adType = BabyDataUtils.isPregnancy(mCurBid) ? 1221 : 1220;
            adRequestId = BTEngine.singleton().getActivityMgr().getAddActAd(adType, new AdBannerMgr.OnAddActAdRequestCallBack() {
                @Override
                public void OnAddActAdBannerGet(AdBanner banner) {
                    TimelineFragment.this.adRequestId = 0;
                    if (BTEngine.singleton().getAdCloseHelper().isInAdCloseList(banner)) {
                        return;
                    }
                    if (TimelineFragment.this.pgntActionView != null) {
                        TimelineFragment.this.pgntActionView.setAdBanner(banner);
                        // A null banner is still passed to the view, but view monitoring is
                        // registered only for a real banner.
                        if (banner != null) {
                            AliAnalytics.instance.monitorTimelineView(TimelineFragment.this.pgntActionView.getAddActAdView(),
                                    TimelineFragment.this.getPageNameWithId(), banner.getLogTrackInfo(),
                                    banner.getTrackApiList());
                        }
                    }
                    if (TimelineFragment.this.timelineActionView != null) {
                        TimelineFragment.this.timelineActionView.setAdBanner(banner);
                        if (banner != null) {
                            AliAnalytics.instance.monitorTimelineView(TimelineFragment.this.timelineActionView.getAddActAdView(),
                                    TimelineFragment.this.getPageNameWithId(), banner.getLogTrackInfo(),
                                    banner.getTrackApiList());
                        }
                        if (TimelineFragment.this.getActivity() != null) {
                            // showMask is posted through runOnUiThread and only when the fragment
                            // still has an activity. The view is checked again at run time because
                            // it may be gone by then.
                            TimelineFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TimelineFragment.this.timelineActionView != null) {
                                        TimelineFragment.this.timelineActionView.showMask();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
