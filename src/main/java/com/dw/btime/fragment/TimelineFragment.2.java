package com.dw.btime.fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimelineConfig;
import com.dw.btime.TimelineGoUploadHelper;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.UpgradeHelper;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bbstory.BBStoryProvider;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.VaccineMgr;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.fragment.helper.TimelineAuthHelper;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.media.clipper.MovieControllerConfig;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCare;
import com.dw.btime.util.ApiDelayRequestUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.TimelineOptOverlay;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks,
        InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction,
        TimelineOptOverlay.OnOverlayClickListener {
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private ImageView avatarView;

    private View coverPlaceholderView;
    private AddActionViewHelper addActionHelper;

    private AddPhotoHelper addPhotoHelper;
    private TakePhotoHelper takePhotoHelper;

    private int babyAgeCache;
    private TimelineOptOverlay optOverlay;

    private ProgressBar loadingBar;

    private ImageView bgImageView;
    private ImageView avatarImage;
    private Drawable placeholderDrawable;
    private Drawable emptyDrawable;

    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;

    private MonitorTextView monitorTextView;
    private MonitorTextView extraMonitorText;

    public static boolean needCheckGrowthTip = false;

    private MonitorTextView mDueDateText;
    private View emptyView;
    private View eighthTabView;
    private AddactiTimelineActionView timelineActionView;
    private AddActiPgntActionView pgntActionView;
    private ImageView avatarImage2;
    private LinearLayout babyListBubble;
    public static boolean checkBabyListBubble;
    private View fourthTabView;
    private View babyListBubbleView;
    private View babyOnlyView1;
    private View babyOnlyView2;
    private List<Space> spaceList;

    private boolean hasPendingAvatarLoad = false;
    private boolean guideShown = false;
    private boolean avatarLoaded = false;
    private int scrollTopOffset;
    private boolean dynamicMsgPending = false;
    private int adRequestId = 0;
    private boolean bbStoryBarShown = false;

    private boolean isPaused = false;

    private Drawable boyDrawable;
    private ImageView avatarLoadingIcon = null;
    private View actionBarView;
    private View contentView;

    private InviteBarManager inviteBarManager;
    private Drawable defaultAvatarBackground;

    private FileItem avatarFileItem;
    private FileItem coverFileItem;

    private long bbStoryActId = -1L;
    private boolean isLargeViewPending = false;
    private int pendingScrollPosition = -1;

    private Runnable initRootTask = new Runnable() {
        @Override
        public void run() {
            initRoot();
        }
    };


    @Override
    public void onDestroy() {
        if (null != optOverlay) {
            optOverlay.onDestroy();
            optOverlay = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages();
            mHandler = null;
        }

        if (null != addActionHelper) {
            addActionHelper.detach();
            addActionHelper = null;
        }
        // This keeps a pending initRoot from running after the fragment is destroyed.
        MyApplication.mHandler.removeCallbacks(initRootTask);
        // UpgradeHelper.release gets true only while the host activity is neither finishing nor
        // destroyed.
        boolean isDestroyed = false;
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            isDestroyed = true;
        }
        UpgradeHelper.release(isDestroyed);
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
        }

        if (inviteBarManager != null) {
            inviteBarManager.detach();
            inviteBarManager = null;
        }
        if (takePhotoHelper != null) {
            takePhotoHelper = null;
        }
        mAdapter = null;

        // An id of 0 means no ad banner request is in flight.
        if (adRequestId != 0) {
            BTEngine.singleton().getAdBannerMgr().cancelRequest(adRequestId);
            adRequestId = 0;
        }

        if (babyListRefresher != null) {
            ApiDelayRequestUtils.removeApiDelayRequestRunnable(babyListRefresher);
            babyListRefresher = null;
        }
        ApiDelayRequestUtils.removeApiDelayRequestRunnable(updateVisitTask);

        // The superclass is destroyed last, after every helper and pending runnable above has been
        // released.
        super.onDestroy();
    }

    public boolean isCurrentTab() {
        return MainTabHelper.getTabActivity(getContext()) != null &&
                MainTabHelper.getTabActivity(getContext()).isTimeTab();
    }

    private Runnable babyListRefresher = new Runnable() {
        @Override
        public void run() {
            // A nonzero request id means a baby list refresh is still pending, so a second one is
            // not started.
            if (refreshBabyListRequestId != 0) {
                return;
            }
            BabyMgr dm = BTEngine.singleton().getBabyMgr();
            refreshBabyListRequestId = dm.refreshBabyAndLitClassList(true);
        }
    };

    private Runnable updateVisitTask = new Runnable() {
        @Override
        public void run() {
            BabyMgr dm = BTEngine.singleton().getBabyMgr();
            dm.updateVisitNum(mCurBid);
        }
    };

    private void openPrenatalCare() {
        Intent intent = new Intent(getContext(), PgntPrenatalCare.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("pgnt_from_timeline", true);
        startActivity(intent);
    }

    private boolean shouldRefreshBaby(long bid) {
        Config config = BTEngine.singleton().getConfig();
        return bid != mCurBid || config.isActivityChanged()
                || avatarLoaded || PregnantConfig.needShowImprt;
    }

    private void showPendingNextOverlay() {
        // This is a one-shot flag, cleared after the next overlay is called.
        if (TimelineConfig.inResumeShowNextOverlay) {
            TimelineOverlayHelper.getInstance().callNext();
            TimelineConfig.inResumeShowNextOverlay = false;
        }
    }

    private void showInviteBarIfGuideShown() {
        if (TimelineOverlayHelper.getInstance().isTimelineGuideShow()) {
            setInviteBarVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showPendingNextOverlay();
        showInviteBarIfGuideShown();
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        boolean babyChanged = false;
        if (tabActivity != null) {
            setEnableScroll(true);
            long bid = tabActivity.getCurBid();
            // When this fragment is not the visible tab, onResume stops here, so the baby reload,
            // dialogs, title, invite bar and overlays are all skipped. Only setEnableScroll(true)
            // has already run.
            if(!isCurrentTab()) return;
            // These per-baby globals are reset only when the selected bid differs. This runs
            // before shouldRefreshBaby, which compares against mCurBid before it is overwritten.
            if (bid != mCurBid) {
                TimelineWorksHelper.hasBabyStartInit = true;
                TimelineGoUploadHelper.hasCheckedOldUserNewFd = false;
                TimelineConfig.resetAll();
                if (null != mAudioPlayer) {
                    mAudioPlayer.clearSeekProgress();
                }
            }

            Config config = BTEngine.singleton().getConfig();
            // This also reloads for the same bid when the activity config changed, an avatar was
            // loaded, or the pregnancy import flag is set. Each of those flags is reset inside
            // this block, so the next resume does not reload again.
            if (shouldRefreshBaby(bid)) {
                babyChanged = true;
                avatarLoaded = false;
                config.setActiChanged(false);
                avatarFileItem = null;
                coverFileItem = null;
                mCurBid = bid;
                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = false;
                mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
                // The stored baby for this bid is gone. Leaving is posted to the handler so it
                // runs after onResume returns, and any exception from it is swallowed. Returning
                // here leaves mCurBid pointing at the missing baby.
                if (mCurrentBaby == null) {
                    LifeApplication.mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                tabActivity.backToBaby();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                BabyDataMgr.getInstance().setLastViewBaby(mCurBid);
                config.setLastViewLitClass(0L);
                mBirthday = mCurrentBaby.getBirthday();
                // A baby without a birthday is treated as born now, so later date maths never sees
                // null.
                if (null == mBirthday) {
                    mBirthday = new Date();
                }
                hideLoading();
                if (mUpdateBar != null) {
                    mUpdateBar.resetCover();
                }
                showLoading();
                reloadTimeline();
                // This is cleared only after the reload, so shouldRefreshBaby forces a single
                // reload for it.
                PregnantConfig.needShowImprt = false;
                if(inviteBarManager != null) {
                    inviteBarManager.init();
                }
            }
            pageExtInfo.put("pageitemId", String.valueOf(mCurBid));
            if(isCurrentTab()) {
                if (checkBabyListBubble) {
                    checkBabyListBubble = false;
                    checkBabyListGuideBubble();
                }
                TimelineDlgHelper.getInstance().showFontDlg(getActivity(), mCurrentBaby);
                TimelineDlgHelper.getInstance().checkShowMommyDaddyDialog(getActivity(), mCurBid);
            }
            if(needCheckGrowthTip) {
                needCheckGrowthTip = false;
                int status = Utils.hasGrowthTask(mCurrentBaby);
                // A positive status shows the tip. A status of -1 hides it but keeps the flag set,
                // so the check repeats on the next resume. Any other status hides the tip and ends
                // the checks.
                if (status > 0) {
                    setGrowthTipVisible(true);
                } else {
                    if (status == -1) {
                        needCheckGrowthTip = true;
                    }
                    setGrowthTipVisible(false);
                }
            }
            checkParentAuthorityDialog();
        }
        if(inviteBarManager != null) {
            inviteBarManager.onResume();
        }

        MovieControllerConfig.getInstance().setType(2);
        if (MyApplication.mHandler != null) {
            // The keyboard is hidden 50 ms after resume rather than at once.
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mAddCommentHelper) {
                        mAddCommentHelper.hideSoftKeyBoard();
                    }
                }
            }, 50);
        }

        // The baby is read again even when no reload happened. It can be null when there is no tab
        // activity.
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        initBabyViews();
        setupTitleBarItems();
        updateBabyInfoText();
        applyInvitationTipChange();
        refreshBabyInviteBar(true);

        long bbSid = BBStoryProvider.getInstance().getBBStoryLocalActId(mCurBid);
        // A provider result of -1 keeps the previous story id.
        if (bbSid != -1)
            bbStoryActId = bbSid;

        updateItemTimes();

        checkVaccinePrompt(BabyDataUtils.isPregnancy(mCurrentBaby));
        checkDownloadDlg();

        TimelineDlgHelper.getInstance().showUpdateAccountDlg(getActivity(), mCurrentBaby);

        int right = BabyDataUtils.getBabyRight(mCurrentBaby);
        restoreScrollPosition();
        applyBabyRight(right);
        loadCoverImage();
        loadAvatarImage();
        becomeVisible();
        setAvatarHatShown(AIFSwitch.getInstance().getBoolean("user_avatar_hat_tiger"));
        updateTabViews();
        applyPendingRefresh();
        showNextOverlayIfPending();
        // The invite help dialog is skipped on a resume that just switched or reloaded the baby.
        if (!babyChanged) {
            TimelineDlgHelper.getInstance().showInviteHelpDialog(getActivity(), mCurBid);
        }

        checkAdjustTimeDlg();

        TimelineDlgHelper.getInstance().showNotificationDialog(getActivity());

        updateBabyTip();

        checkBabyListGuideBubble();
    }


    private void initBabyViews() {
        if (mCurrentBaby != null) {
            updateNickName();
            updateTitleText();

            int relationship = BabyDataUtils.getRelativeship(mCurrentBaby);
            if (relationship <= 0) { // 没有关系的话，显示引导
                setupFinishRelativeGuide();
            }
        }
    }

    private void applyInvitationTipChange() {
        // isPaused is set by changeInviteOverlayState, not by a lifecycle pause. It is used up on
        // the first resume after that call.
        if (isPaused) {
            if (inviteBarManager != null) {
                inviteBarManager.needChangeInvitationTip(true);
            }
            isPaused = false;
        }
    }

    private void checkVaccinePrompt(boolean isPregnancy) {
        // The guide flag is used up even when a floating window stops the vaccine dialog, so the
        // prompt is attempted once.
        if (guideShown && !isPregnancy) {
            // 显示接种提醒
            guideShown = false;
            VaccineMgr vm = BTEngine.singleton().getVaccineMgr();

            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                VaccUtils.checkVaccPromptDlg(vm.getVaccineListByBid(mCurBid), this);
            }
        }
    }

    private void checkDownloadDlg() {
        if (isCurrentTab() && !BTFloatingWindowHelper.singleton()
                .hasFloatingWindowShown(getActivity())) {
            TimelineDlgHelper.getInstance().showDownloadDlg(getActivity());
        }
    }

    private void applyBabyRight(int right){
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        Config config = BTEngine.singleton().getConfig();
        // The invite overlay appears only for right 1, when not arriving from a new baby, while
        // the config asks for it and the relative list has not been opened. With no tab activity,
        // the baby is not treated as new.
        if (right == 1) {
            boolean isNewBaby = tabActivity != null && tabActivity.isFromNewBaby();
            if (!isNewBaby && config.isNeedShowInviteOverlay()
                    && !config.isRelativeListEntered()) {
                setInviteOverlayVisible(true);
            } else {
                setInviteOverlayVisible(false);
            }
        } else {
            setInviteOverlayVisible(false);
        }
    }

    private void checkAdjustTimeDlg(){
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        if(tabActivity != null) {
            boolean isNewBaby = tabActivity.isFromNewBaby();
            if (!isNewBaby) {
                TimelineDlgHelper.getInstance().showAdjustTimeDlg(getActivity());
            }
        }
    }

    private void applyPendingRefresh() {
        // A pending dynamic message triggers one data request on the next resume.
        if (dynamicMsgPending) {
            requestInitialData();
            dynamicMsgPending = false;
        }
    }

    private void showNextOverlayIfPending() {
        if (isInTabHost()) {
            // The overlay chain moves on only once after the story bar was shown.
            if (bbStoryBarShown) {
                TimelineOverlayHelper.getInstance().callNext();
                bbStoryBarShown = false;
            }

        }
    }

    private void updateBabyTip(){
        if(isInTabHost()){
            if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                showCreateRelativeDialog();
                setBabyTipVisible(true);
            } else {
                setBabyTipVisible(false);
            }
        }
    }

    private void updateItemTimes() {
        // Changed data refreshes the whole adapter. Otherwise only the attached item views update
        // their time text, and recycled or off-screen items are not touched.
        if (mDataChanged) {
            notifyAdapterIfDataChanged(false); //to update items in ListView
        } else {
            if (null != mRecyclerListView) {
                int count = mRecyclerListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mRecyclerListView.getChildAt(i);
                    if (v instanceof ActiListItemView) {
                        ((ActiListItemView) v).updateTime();
                    }
                }
            }
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        // The invite bar is paused here and resumed in onResume.
        if(inviteBarManager != null) {
            inviteBarManager.onPause();
        }
    }

    private  void restoreScrollPosition(){
        if (mRecyclerListView == null || layoutManager == null) {
            return;
        }
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        // A pendingScrollPosition of -1 means nothing to restore. Inside the tab host, the scroll
        // happens only when not coming from a new baby and a large-view return is pending, but the
        // position is cleared either way.
        if (pendingScrollPosition >= 0) {
            MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
            if (tabActivity != null) {
                if (!tabActivity.isFromNewBaby() && isLargeViewPending) {
                    isLargeViewPending = false;
                    // Offsetting by the title bar height keeps the restored item below the title
                    // bar instead of under it.
                    layoutManager.scrollToPositionWithOffset(pendingScrollPosition, titleBarHeight);
                }
            } else {
                layoutManager.scrollToPositionWithOffset(pendingScrollPosition, titleBarHeight);
            }
            pendingScrollPosition = -1;
            // Alpha is recomputed on a post because the scroll only takes effect after the next
            // layout pass.
            mRecyclerListView.post(new Runnable() {
                @Override
                public void run() {
                    updateTitleAlpha(getAlpha());
                }
            });
        } else {
            updateTitleAlpha(getAlpha());
        }
    }

    private void checkParentAuthorityDialog() {
        // This block is cleared whenever onResume switches to a different baby.
        if (TimelineDialogConfig.mBlockCheckParentAuthorityDlg) {
            return;
        }
        // The runnable checks items and the main action view again because it runs up to one
        // second later, when state may have changed.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                if (mItems == null) {
                    return;
                }
                MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
                if(tabActivity != null && tabActivity.isMainActionViewShow()) {
                    return;
                }
                TimelineAuthHelper.checkShowParentAuthorizeDialog(mCurBid,
                        mCurrentBaby, new TimelineAuthHelper.TimelineCallback2() {
                            @Override
                            public void run(Object arg0, Object arg1) {
                                TimelineDlgHelper.getInstance()
                                        .showTimeAuthParentAdminDialog(getActivity(),
                                                mCurBid, (Relative) arg0, (Integer) arg1);
                            }
                        });
            }
        };

        if (this.isAdded() && isCurrentTab()) {
            if (MyApplication.mHandler != null) {
                // This shows one second after resume. Without the app handler it runs at once.
                MyApplication.mHandler.postDelayed(run, 1000L);
            } else {
                run.run();
            }
        }
    }


    public void checkBabyListGuideBubble() {
        if (babyListBubble == null) {
            return;
        }
        MainHomeTabActivity mainTabActivity = MainTabHelper.getTabActivity(getContext());
        if(mainTabActivity == null) {
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        if(BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        if(TimelineOverlayHelper.getInstance().isTimelineGuideShow()){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        if(!isCurrentTab()){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        boolean isShowBubble = spMgr.getShowBabyListBubble();
        int babyListSize = babyList != null ? babyList.size() : 0;
        // Fewer than two babies, including a null list, never shows the bubble.
        if(babyListSize < 2){
            isShowBubble = false;
        } else {
            int spBabySize = spMgr.getBabyCount();
            // The bubble stays hidden until the baby list grows past the count saved in
            // preferences. For example, with a saved count of 2, a list of 2 hides it and a list
            // of 3 shows it. A saved count of 0 leaves the decision to the preference flag alone.
            if(spBabySize > 0 && isShowBubble && babyListSize <= spBabySize){
                isShowBubble = false;
            }
        }

        if(!isShowBubble){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        // Analytics is logged only on the change from hidden to visible, not on every check.
        if(babyListBubble.getVisibility() != View.VISIBLE) {
            DWViewUtils.setViewVisible(babyListBubble);
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "View_Overlay_BabyList", null, null);
        }
    }

    private void openTimelineWorks() {
        addLog("Click_Works", null, null);
        ActiListContainerActivity.startTimelineWorksActivityList(getActivity(), mCurBid);
    }

    private void updateTabViews() {
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            BTViewUtils.setViewVisible(mDueDateText);
            BTViewUtils.setViewGone(monitorTextView);
            BTViewUtils.setViewGone(fourthTabView);
            BTViewUtils.setViewGone(babyListBubbleView);
            BTViewUtils.setViewGone(babyOnlyView1);
            BTViewUtils.setViewVisible(eighthTabView);

            BTViewUtils.setViewVisible(emptyView);
            // Spacer toggling needs exactly six spacers in space0..space5 order. If any is
            // missing, the spacers are left as they are. Indices 3 and 4 are never changed here.
            if (spaceList != null && spaceList.size() == 6) {
                BTViewUtils.setViewGone(spaceList.get(0));
                BTViewUtils.setViewGone(spaceList.get(2));
                BTViewUtils.setViewVisible(spaceList.get(1));
                BTViewUtils.setViewVisible(spaceList.get(5));
            }
        } else {
            BTViewUtils.setViewGone(mDueDateText);
            BTViewUtils.setViewVisible(monitorTextView);
            BTViewUtils.setViewVisible(babyOnlyView1);
            updateWorksVisibility();

            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewGone(eighthTabView);
            if (spaceList != null && spaceList.size() == 6) {
                BTViewUtils.setViewGone(spaceList.get(1));
                BTViewUtils.setViewGone(spaceList.get(5));
                BTViewUtils.setViewVisible(spaceList.get(0));
                BTViewUtils.setViewVisible(spaceList.get(2));
            }
        }
    }

    private void updateWorksVisibility() {
        if (!BabyDataUtils.isPregnancy(mCurBid)) {
            TimelineWorksHelper tmh = TimelineWorksHelper.getInstance();
            String tw = tmh.getTimelineWorksSwitcher(mCurBid);
            // With no switcher value, the stored flag decides. Once works have been shown, the
            // flag is stored as true, so they stay shown while the switcher is null.
            boolean showWorks = (tw == null) ?
                    tmh.getWorksShowed(mCurBid) :
                    TimelineWorksHelper.isTimelineWorksOpen(tw);
            if (showWorks) {
                // fourthTabView and babyListBubbleView are shown one at a time, never both.
                BTViewUtils.setViewGone(fourthTabView);
                BTViewUtils.setViewVisible(babyListBubbleView);
                tmh.setWorksShowed(mCurBid, true);
            } else {
                BTViewUtils.setViewVisible(fourthTabView);
                BTViewUtils.setViewGone(babyListBubbleView);
            }
        }
    }

    /**
     * Raw screen coordinates are checked against the praise area of the first visible item only.
     * The result is false when there is no such item.
     */
    public boolean isPointInPraiseArea(int rawX, int rawY) {
        ActiListItemView itemView = findFirstVisibleActiView();
        if (itemView != null) {
            return itemView.getPraiseRect().contains(rawX, rawY);
        }
        return false;
    }

    private boolean isRelationCodeValid() {
        // A missing baby or relationship maps to -1 before lookup. A relation code of 0 counts as
        // invalid.
        int relationship = mCurrentBaby != null && mCurrentBaby.getRelationship() != null ?
                mCurrentBaby.getRelationship() : -1;
        int relatonCode = ConfigUtils.getRelaCode(relationship);
        if (relatonCode == 0) {
            return false;
        }
        return true;
    }

    public void changeInviteOverlayState() {
        Config config = BTEngine.singleton().getConfig();
        config.setNeedShowInviteOverlay(true);
        // This marks the invitation tip to be changed on the next resume, through
        // applyInvitationTipChange.
        isPaused = true;
    }

    public void setInviteBarVisible() {
        if(inviteBarManager != null) {
            inviteBarManager.setInviteBarVisible();
        }
    }

    private void setUploadBarVisible(boolean isShow) {
        if(inviteBarManager != null) {
            inviteBarManager.setUploadBarVisible(isShow);
        }
    }

    public void toUploadRecoder() {
        Intent activityIntent = ActiListContainerActivity.buildActiIntent(getContext(), 7);
        activityIntent.putExtra("bid", mCurBid);
        startActivityForResult(activityIntent, 38);
    }

    private HashMap<String, String> buildSetManagerDlgParams() {
        HashMap<String,String> properties = new HashMap<>();
        properties.put("Type", "Set_Manager_Dlg");
        return properties;
    }

    private void initSpaceList() {
        if (null == spaceList) {
            spaceList = new ArrayList<>();
        } else {
            spaceList.clear();
        }
        // List order decides the indices used in updateTabViews. A missing id is skipped, which
        // shifts later entries and leaves the size below six. This needs coverPlaceholderView to
        // be set.
        Space space = coverPlaceholderView.findViewById(R.id.space0);
        if (space != null) spaceList.add(space);

        space = coverPlaceholderView.findViewById(R.id.space1);
        if (space != null) spaceList.add(space);

        space = coverPlaceholderView.findViewById(R.id.space2);
        if (space != null) spaceList.add(space);

        space = coverPlaceholderView.findViewById(R.id.space3);
        if (space != null) spaceList.add(space);

        space = coverPlaceholderView.findViewById(R.id.space4);
        if (space != null) spaceList.add(space);

        space = coverPlaceholderView.findViewById(R.id.space5);
        if (space != null) spaceList.add(space);
    }

}
