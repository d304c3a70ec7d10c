package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.SendInvite;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bbstory.BBStoryInviteBar;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.TimelineOptOverlay;

public class TimelineFragment extends ActiListFragment implements
        PermissionTool.PermissionCallbacks,
        InviteBarManager.BabyDataContainer,
        TakePhotoHelper.TakePhotoAction,
        TimelineOptOverlay.OnOverlayClickListener {
    /**
     * Multiplies the scroll fraction in setHeaderAlpha, so the bubble is fully faded once a tenth
     * of the first item has scrolled off.
     */
    private static final int HEADER_FADE_FACTOR = 10;
    private static final float HEADER_ALPHA_MAX = 1.0f;
    /**
     * Title alpha below this gives the camera background the lighter overlay alpha; at or above
     * it, fully opaque.
     */
    private static final int CAMERA_ALPHA_THRESHOLD = 127;
    private static final int CAMERA_ALPHA_OVERLAY = 230;
    private static final int CAMERA_ALPHA_OPAQUE = 255;
    private static final int REQUEST_CODE_COPY_RELATIVE_INVITE = 223;
    private static final int REQUEST_CODE_AI_FD_MEM_BABY = 224;
    private static final int REQUEST_CODE_ACTI_TEMPLATE = 127;
    private View contentView;
    private View babyOnlyView2;
    private View actionBarView;
    private View eighthTabView;
    private LinearLayout babyListBubble;
    private long lastInviteHelpTime;
    private int lastRelativesNum;
    private View bottomBarView;
    private AddPhotoHelper addPhotoHelper;
    private TakePhotoHelper takePhotoHelper;
    private View extraView;
    private View secondExtraView;
    private FileItem firstFileItem;
    private FileItem secondFileItem;
    private BabyRelationHelper babyRelationHelper;
    private int babyAgeCache;
    private ImageView avatarView;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private InviteBarManager inviteBarManager;
    private ProgressBar progressBar;
    private ImageView iconView;
    private Drawable boyDrawable;
    private Drawable girlDrawable;
    private Drawable defaultDrawable;
    private AddActiPgntActionView pgntActionView;
    private AddactiTimelineActionView timelineActionView;
    private TextView infoText1;
    private MonitorTextView extraMonitorText;
    private MonitorTextView mDueDateText;
    private boolean hasPendingAvatarLoad = false;
    private boolean fromMessage = false;
    private ImageView titleIconView = null;
    private int adRequestId = 0;
    private boolean bbStoryBarShown = false;
    private int litClassId = 0;
    private boolean activitiesLoaded = false;
    private boolean hasLoadedActivities = false;
    private int activityHomeRequestId = 0;
    private boolean isPaused = false;
    /**
     * Wraps initRoot so it can be posted as a task instead of being called inline.
     */
    private Runnable initRootTask = new Runnable() {
        @Override
        public void run() {
            initRoot();
        }
    };
    private boolean needRefresh = false;

    /**
     * Opens comments for an item. The result comes back under request code 29, which
     * onActivityResult sends to handleGrowthResult.
     */
    @Override
    public void toActivityDetail(long actId, boolean scroll2Bottom) {
        ActiListItem item = getActItemById(actId);
        if (item != null) {
            // A true return from updateAfterMoreComment marks the list dirty so the adapter is
            // refreshed later.
            if (updateAfterMoreComment(item)) {
                mDataChanged = true;
            }
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", item.actId);
            if (scroll2Bottom) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            // Type 1 items pass their first file whenever the list has one. Other types pass a
            // file only when there is exactly one.
            if (item.actiType == 1) {
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("file_name", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            } else {
                if (item.fileItemList.size() == 1) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("file_name", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            }
            startActivityForResult(intent, 29);
        }
    }

    /**
     * Type 3 opens the growth editor and type 8 the pregnancy weight editor. Every other type goes
     * to AddBabyRecorder, and only if the activity can still be found.
     */
    @Override
    public void editActivity(long actId) {
        ActiListItem item = getActItemById(actId);
        if (item != null) {
            if (item.actiType == 3) {
                Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("add_growth", false);
                intent.putExtra("growth_data", GsonUtil.createGson().toJson(item.growthData));
                startActivityForResult(intent, 32);
            } else if (item.actiType == 8) {
                Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(getContext(), mCurBid, item.pregnantWeight);
                startActivityForResult(intent, 191);
            } else {
                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(mCurBid, actId);
                if (activity != null) {
                    // A local activity must be cleared for editing first. A nonzero return is
                    // shown as an error and no editor opens.
                    if (ActivityMgr.isLocal(activity)) {
                        int ret = activityMgr.requestEditLocalActivity(mCurBid, actId);
                        if (ret != 0) {
                            CommonUI.showError(getContext(), ret);
                        } else {
                            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                            intent.putExtra("bid", mCurBid);
                            intent.putExtra("actId", actId);
                            intent.putExtra("from_edit", true);
                            intent.putExtra("frommsg", false);
                            // Year and month 0 are passed on every edit, whatever the activity's
                            // date.
                            intent.putExtra("year", 0);
                            intent.putExtra("month", 0);
                            startActivityForResult(intent, 21);
                        }
                    } else {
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
            }
        }
    }

    @Override
    protected void notifyDataChanged() {
        notifyAdapterIfDataChanged(true);
    }

    @Override
    public void setMainBottomBarVisible(boolean visible) {
        if (MainTabHelper.getTabActivity(getContext()) != null) {
            MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(visible, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // Stamps the refresh time before reloading, so the invite help logic sees the pull as the
        // latest activity.
        lastInviteHelpTime = System.currentTimeMillis();
        requestInitialData();
    }

    @Override
    public void onIdea() {
        super.onIdea();
        if (shouldShowLikeGuide()) {
            startGuideDelay();
        }
        if (mRecyclerListView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisiblePos = manager.findFirstVisibleItemPosition();
                // Position -1 (nothing laid out) also counts as at the top here.
                if (firstVisiblePos < 1 && inviteBarManager != null) {
                    inviteBarManager.onScrollToTop();
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy, int state) {
        super.onScrolled(dx, dy, state);
        removeGuideMsg();
        int alpha = getAlpha();
        updateTitleAlpha(alpha);
        float scrollFraction = getScrollFraction();
        setHeaderAlpha(scrollFraction);
        if (mRecyclerListView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastVisiblePos = manager.findLastVisibleItemPosition();
                int firstCompletelyVisiblePos = manager.findFirstCompletelyVisibleItemPosition();
                if (mTitleBar != null) {
                    // The title text is cleared while the first item is fully visible. Otherwise
                    // it follows the visible position.
                    if (firstCompletelyVisiblePos == 0) {
                        mTitleBar.setTitleText("");
                    } else {
                        changeTitleByScroll(dx, lastVisiblePos);
                    }
                }
            }
        }
        // babyAgeCache holds the previous title alpha. The log fires once each time alpha rises
        // from below 255 to 255, not on every scroll at full opacity. The assignment must stay
        // after this check.
        if (babyAgeCache < 255 && alpha >= 255) {
            addLog("View_Search", null, null);
        }
        babyAgeCache = alpha;
    }

    /**
     * Only acts in state 0. Example: fraction 0.05 gives 1 - 0.5 = 0.5 alpha. Fraction 0.1 or more
     * gives a negative value, which is clamped to 0.
     */
    private void setHeaderAlpha(float scrollFraction) {
        if (getState() != 0) {
            return;
        }
        if (babyListBubble != null) {
            float alpha = HEADER_ALPHA_MAX - scrollFraction * HEADER_FADE_FACTOR;
            if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            babyListBubble.setAlpha(alpha);
        }
    }

    /**
     * Returns how much of item 0 has scrolled off, from 0 to 1. Example: item 0 is 400 px tall
     * with top at -100, giving 0.25. Any later first position gives 1. A missing or zero-height
     * view gives 0, avoiding division by zero.
     */
    private float getScrollFraction() {
        if (mRecyclerListView == null) {
            return 0.0f;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int firstItem = manager.findFirstVisibleItemPosition();
            if (firstItem > 0) {
                return 1.0f;
            } else {
                View v = layoutManager.findViewByPosition(0);
                if (v == null) {
                    return 0.0f;
                }
                int itemHeight = v.getHeight();
                if (itemHeight <= 0) {
                    return 0.0f;
                }
                float result = 0.0f;
                if (firstItem == 0) {
                    int offset = v.getTop();
                    result = Math.abs(offset) * 1.0f / itemHeight;
                }
                return Math.min(result, 1.0f);
            }
        }
        return 0.0f;
    }

    private void updateTitleAlpha(int alpha) {
        if (mTitleBarBg != null) {
            mTitleBarBg.setAlpha(alpha);
        }
        if (mTitleBar != null) {
            updateCameraIv(alpha);
            updateCoverLayout(alpha);
            if (mCameraBg != null) {
                if (alpha < CAMERA_ALPHA_THRESHOLD) {
                    // Alpha is compared before setting so a scroll that doesn't cross the
                    // threshold doesn't reassign it.
                    if (mCameraBg.getAlpha() != CAMERA_ALPHA_OVERLAY) {
                        mCameraBg.setAlpha(CAMERA_ALPHA_OVERLAY);
                    }
                } else {
                    if (mCameraBg.getAlpha() != CAMERA_ALPHA_OPAQUE) {
                        mCameraBg.setAlpha(CAMERA_ALPHA_OPAQUE);
                    }
                }
            }
        }
    }

    @Override
    protected void updateListAfterSkipComment(long actId) {
        refreshActivityById(actId, false, true);
    }

    private void handleBornResult(Intent data) {
        // A null result intent counts as no birth.
        boolean bornFlag = data != null && data.getBooleanExtra("born_flag", false);
        if (bornFlag && MainTabHelper.getTabActivity(getContext()) != null) {
            MainTabHelper.getTabActivity(getContext()).setNewBid(mCurBid);
            MainTabHelper.getTabActivity(getContext()).setFromNewBaby(true);
            // Same steps as jumpToNewBabyTimeline: mark the baby as new and reselect it in the tab
            // host.
            PregnantConfig.needShowImprt = true;
            bbStoryBarShown = true;
            MainTabHelper.getTabActivity(getContext()).onSelected(mCurBid);
        }
    }

    private void onAddPhotoResult(int requestCode, int resultCode, Intent data) {
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped entirely, including those for the photo helper.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Every OK result is also offered to the photo helper, before and apart from the chain
        // below.
        onAddPhotoResult(requestCode, resultCode, data);
        if (requestCode == 119) {
            updateListAfterChangeSecretTip(data);
        } else if (requestCode == 21) {
            handleActUpdate(data);
        } else if (isFirstTypeItem(requestCode)) {
            reloadBabyOnResult();
            handleBornResult(data);
        } else if (requestCode == 29) {
            handleGrowthResult(data);
        } else if (isSecondTypeItem(requestCode)) {
            handleBabyChanged(data);
        } else if (isThirdTypeItem(requestCode)) {
            handleBabyReload(data);
        } else if (requestCode == 35) {
            updateVaccineRedPoint();
        } else if (requestCode == 36) {
            handlePreUploadActIds(data);
        } else if (requestCode == 37) {
            handleActIdsChanged(data);
        } else if (requestCode == 38) {
            rebuildItemList(false);
        } else if (requestCode == 33) {
            reloadBabyState();
        } else if (requestCode == 42) {
            rebuildItemList(false);
        } else if (requestCode == 65) {
            rebuildItemList(false);
        } else if (requestCode == REQUEST_CODE_ACTI_TEMPLATE) {
            // Result of the template flow started from onUploadPhotoClick.
            uploadPreUploadActis();
        } else if (requestCode == REQUEST_CODE_COPY_RELATIVE_INVITE) {
            onCopyRelativeReturn();
        } else if (requestCode == REQUEST_CODE_AI_FD_MEM_BABY) {
            jumpToNewBabyTimeline();
        } else if (isFourthTypeItem(requestCode)) {
            onTakePhotoResult(requestCode, resultCode, data);
        }
    }

    private void onCopyRelativeReturn() {
        // Static flag, so it affects every timeline screen until reset elsewhere.
        TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
        if (inviteBarManager != null) {
            inviteBarManager.setCopyRelativeReturn(true);
        }
    }

    private void jumpToNewBabyTimeline() {
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        // Without a host tab activity, falls back to opening the timeline by URL.
        if (tabActivity == null) {
            BTUrl.jumpToTimeline(getContext(), mCurBid);
        } else {
            tabActivity.setNewBid(mCurBid);
            tabActivity.setFromNewBaby(true);
            PregnantConfig.needShowImprt = true;
            bbStoryBarShown = true;
            tabActivity.onSelected(mCurBid);
        }
    }

    private void onTakePhotoResult(int requestCode, int resultCode, Intent data) {
        if (takePhotoHelper != null) {
            takePhotoHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while an action view is showing and not animating. The timeline
        // view is checked before the pregnancy view.
        if (timelineActionView != null && timelineActionView.isShow() && !(timelineActionView.isShowAnimation())) {
            timelineActionView.startFadeAndDown();
            return true;
        } else if (pgntActionView != null && pgntActionView.isShow() && !(pgntActionView.isShowAnimation())) {
            pgntActionView.startFadeAndDown();
            return true;
        } else {
            return false;
        }
    }

    public void jumpToVaccineList(int type) {
        // Saving the time is what keeps the vaccine red point hidden. updateVaccineRedPoint shows
        // it only once the current time passes the saved value.
        if (infoText1 != null && infoText1.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getVaccineMgr().saveRedPointTimeByBid(mCurBid);
            DWViewUtils.setViewGone(infoText1);
        }
        Intent intent = ToolsContainerActivity.buildIntentToVaccine(getContext(), mCurBid, type, false);
        startActivityForResult(intent, 35);
    }

    public void invite(boolean share, boolean isInviteDad, boolean isDialogInvite) {
        // Only right level 1 may invite. Others just get a tip.
        int babyRight = BabyDataUtils.getBabyRight(mCurrentBaby);
        if (babyRight == 1) {
            Intent intent;
            if(DWBTimeSwitcher.isQRCodeInviteOpen()) {
                intent = new Intent(getContext(), SendInviteQrcodeActivity.class);
            } else {
                intent = new Intent(getContext(), SendInvite.class);
            }
            intent.putExtra("bid", mCurBid);
            // Non-share invites add the entry source (pregnancy or new baby) and whom to invite.
            // Any isInviteDad value other than true means the mother.
            if (!share) {
                if (BabyDataUtils.isPregnancy(mCurrentBaby)) {
                    intent.putExtra("is_from_pgnt_main", true);
                } else {
                    intent.putExtra("is_new_baby", true);
                }
                if (isInviteDad) {
                    intent.putExtra("is_invite_dad", true);
                } else {
                    intent.putExtra("is_invite_mom", true);
                }
            }
            startActivity(intent);
        } else {
            CommonUI.showTipInfo(getContext(), com.dw.btime.R.string.str_add_relationship_invit_error);
        }
    }

    private void updateRelativesNum() {
        int relativesNum = 0;
        // A null relatives count is treated as 0.
        if (mCurrentBaby != null && mCurrentBaby.getRelativesNum() != null) {
            relativesNum = mCurrentBaby.getRelativesNum();
        }
        // Debounce: only a changed count posts message 768, and a pending one is replaced. Several
        // changes within 50 ms end up as one message.
        if (relativesNum != lastRelativesNum) {
            lastRelativesNum = relativesNum;
            if (handler != null) {
                if (handler.hasMessages(768)) {
                    handler.removeMessages(768);
                }
                handler.sendEmptyMessageDelayed(768, 50);
            }
        }
    }

    private void updateBabyInfoText() {
        // Pregnancy shows countdown and due date from the expected date. Otherwise only birth info
        // is set, and the due date text is left as is.
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            if (extraMonitorText != null && mCurrentBaby != null) {
                extraMonitorText.setText(ConfigDateUtils.getTimeLineHeadPreDate(getActivity(), mCurrentBaby.getEdcTime()));
            }
            if (mDueDateText != null && mCurrentBaby != null) {
                mDueDateText.setText(ConfigDateUtils.getDueDate(getActivity(), mCurrentBaby.getEdcTime()));
            }
        } else {
            if (extraMonitorText != null) {
                extraMonitorText.setText(BtTimeLineUtils.formatBirthInfo(mBirthday, getContext()));
            }
        }
        loadAvatarImage();
        updateRelativesNum();
    }

    private void checkInviteBarUpdate() {
        if (inviteBarManager != null) {
            inviteBarManager.checkInviteBarNeedUpdate(mCurrentBaby);
        }
    }

    private void refreshBabyInviteBar(boolean isNewBaby) {
        // The bar is refreshed from here only until activities have loaded.
        if (!hasLoadedActivities) {
            refreshInviteBar(mCurrentBaby, isNewBaby);
        }
    }

    private void refreshInviteBar(BabyData baby) {
        refreshInviteBar(baby, false);
    }

    private void refreshInviteBar(BabyData baby, boolean showBirth) {
        if (inviteBarManager != null) {
            inviteBarManager.updateBar(baby, showBirth);
        }
    }

    public void shareBBStoryWX(BBStoryInviteBar bbStoryInviteBar) {
        if (mAddCommentHelper != null) {
            com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, bbStoryInviteBar.relateActId);
            // The share is attempted even when the activity is not found, but it is logged only
            // when found. Target 0 is paired with the "Sns_Type_Wechat" log, target 1 with
            // "Sns_Type_Wechat_Quan".
            mAddCommentHelper.shareBBStoryToWx(activity, getImageSharePath(bbStoryInviteBar.relateActId), 0, bbStoryInviteBar.getSubState());
            if (activity != null) {
                AliAnalytics.logTimeLineV3(getPageNameWithId(),
                        "Share", activity.getLogTrackInfo(), AliAnalytics.getBbstoryShareLogExtInfo("Sns_Type_Wechat", "BabyStory"));
            }
        }
    }

    public void shareBBStoryFriend(BBStoryInviteBar bbStoryInviteBar) {
        if (mAddCommentHelper != null) {
            com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, bbStoryInviteBar.relateActId);
            mAddCommentHelper.shareBBStoryToWx(activity, getImageSharePath(bbStoryInviteBar.relateActId), 1, bbStoryInviteBar.getSubState());
            if (activity != null) {
                AliAnalytics.logTimeLineV3(
                        getPageNameWithId(),
                        "Share", activity.getLogTrackInfo(), AliAnalytics.getBbstoryShareLogExtInfo("Sns_Type_Wechat_Quan", "BabyStory"));
            }
        }
    }

    private void scrollToActivityFromMessage(Message message) {
        hideWaitDialog();
        if (isMessageOK(message)) {
            jumpToVaccineList(-1);
        } else {
            // The error tip is shown only if the user can see this fragment. The wait dialog is
            // hidden either way.
            if (isFragmentVisible()) {
                CommonUI.showTipInfo(getContext(), com.dw.btime.R.string.err_server_exception);
            }
        }
    }


    public void onUploadPhotoClick(View v) {
        // Outside the tab host, goes straight to the gallery import with no template check.
        if (!isInTabHost()) {
            if (addPhotoHelper != null) {
                addPhotoHelper.importMediaFromGallery(99, this.mCurBid, true, true, true);
                setGalleryRecordState();
            }
            return;
        }

        boolean hasPermission = PermissionHelper.hasStoragePermission(getContext());
        // The template flow may open without storage permission only when this switch is on.
        boolean noPermissionCanGo = AIFSwitch.getInstance().getBoolean("android_fd_permission_switch") && !hasPermission;

        // The template flow needs all of: permission (or the switch above), fd_switch, full baby
        // rights, the user being mom or dad, and Utils.isBabyNdaysOld(19, ...) holding.
        if ((hasPermission||noPermissionCanGo) &&
                AIFSwitch.getInstance().getBoolean("fd_switch") &&
                BabyDataUtils.isBabyAllRight(mCurrentBaby) &&
                BabyMgr.isMomOrDad(mCurrentBaby) &&
                Utils.isBabyNdaysOld(19, mCurrentBaby)) {

            Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("noPermissionCanGo", noPermissionCanGo);
            intent.putExtra("new_baby_fd", true);
            intent.putExtra("new_baby_fd_first_activity", true);
            startActivityForResult(intent, REQUEST_CODE_ACTI_TEMPLATE);
        } else {
            addLog("Click_Add", null, null);
            importMediaFromGallery(99, this.mCurBid, true, true, true);
            setGalleryRecordState();
        }
    }

    /**
     * Static state read by the media picker. Type 3 marks pregnancy, 1 a born baby.
     */
    private void setGalleryRecordState() {
        LocalGalleryRecord.enter = true;
        LocalGalleryRecord.id = mCurBid;
        LocalGalleryRecord.type = BabyDataUtils.isPregnancy(mCurBid) ? 3 : 1;
        IMediaConfig.type = 1;
        IMediaConfig.babyId = mCurBid;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Reports whether reloadBabyOnResult ran, so the caller can tell the baby data was
        // reloaded.
        intent.putExtra("merge_baby_back", hasPendingAvatarLoad);
        intent.putExtra("bid", mCurBid);
        if (getBTActivity() != null) {
            getBTActivity().setResult(Activity.RESULT_OK, intent);
            getBTActivity().finish();
        }
    }

    private void reloadCurrentBaby() {
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        // The baby was removed. Leave the screen (finish, or back to the baby list in the tab
        // host) before any field is read.
        if (mCurrentBaby == null) {
            MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
            if (tabActivity == null) {
                finishWithResult();
            } else {
                tabActivity.backToBaby();
            }
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        updateNickName();
        updateTitleText();
        setupTitleBarItems();
        updateRelativesNum();
        updateVaccineRedPoint();
        updateInviteOverlay();
        updateGrowthRedPoint();
    }

    /**
     * Shown only for right level 1, non-pregnant babies with a growth task count above 0.
     */
    private void updateGrowthRedPoint() {
        boolean btnVisible = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        boolean isPregnant = BabyDataUtils.isPregnancy(mCurrentBaby);
        if (!btnVisible || isPregnant) {
            setGrowthRedPointVisible(false);
            return;
        }
        if (Utils.hasGrowthTask(mCurrentBaby) <= 0) {
            setGrowthRedPointVisible(false);
            return;
        }
        setGrowthRedPointVisible(true);

    }

    private void updateVaccineRedPoint() {
        boolean btnVisible = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        boolean isPregnant = BabyDataUtils.isPregnancy(mCurrentBaby);
        // Stays hidden until the time saved by jumpToVaccineList has passed.
        boolean outTime = System.currentTimeMillis() > BTEngine.singleton().getVaccineMgr().getRedPointTimeByBid(mCurBid);
        if (!btnVisible || isPregnant || !outTime) {
            setVaccineRedPointVisible(false);
            return;
        }
        boolean hasTask = VaccUtils.hasVaccTask(BTEngine.singleton().getVaccineMgr().getVaccineListByBid(mCurBid), mBirthday);
        if (hasTask) {
            setVaccineRedPointVisible(true);
        } else {
            setVaccineRedPointVisible(false);
        }
    }

    private void updateInviteOverlay() {
        boolean btnVisible = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        if (!btnVisible) {
            setInviteOverlayVisible(false);
            return;
        }
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        boolean isNewBaby = false;
        if (tabActivity != null) {
            isNewBaby = tabActivity.isFromNewBaby();
        }
        Config config = BTEngine.singleton().getConfig();
        // Never shown right after creating a baby, or once the relative list has been entered.
        boolean needShow = !isNewBaby && config.isNeedShowInviteOverlay();
        if (needShow && !config.isRelativeListEntered()) {
            setInviteOverlayVisible(true);
        } else {
            setInviteOverlayVisible(false);
        }
    }

    /**
     * Unlike reloadCurrentBaby, this flags the reload for finishWithResult before anything else
     * and rebuilds the list. It does not refresh the title bar items.
     */
    private void reloadBabyOnResult() {
        hasPendingAvatarLoad = true;
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby == null) {
            MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
            if (tabActivity == null) {
                finishWithResult();
            } else {
                tabActivity.backToBaby();
            }
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        updateNickName();
        updateTitleText();
        updateRelativesNum();
        rebuildItemList(false);
        updateVaccineRedPoint();
        updateInviteOverlay();
        updateGrowthRedPoint();
    }
}
