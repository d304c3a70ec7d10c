package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabConfig;
import com.dw.btime.MainTabHelper;
import com.dw.btime.TimelineConfig;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.OnBTUrlListener;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.struct.FaceData;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.parent.mgr.ParentRouterHelper;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BabyUtils;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks, InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener {

  private Drawable emptyDrawable;
  private Drawable boyDrawable;
  private ImageView coverView;
  private TextView titleText;
  private ImageView titleAvatarView;
  private int headerOffset;
  private boolean hasPendingAvatarLoad = false;
  private ImageView avatarLoadingIcon;
  private ProgressBar loadingBar;
  private MonitorTextView monitorTextView;
  private int babyInfoRequestId = 0;
  private boolean fromMessage = false;
  private BabyRelationHelper babyRelationHelper;
  private View uploadPromptView;
  private int coverHeight;
  private int lastAlpha = -1;

  private AddPhotoHelper addPhotoHelper;
  private InviteBarManager inviteBarManager;

  // Requests the baby and class list once, unless a request is already running
  private Runnable refreshBabyListRunnable = new Runnable() {
    @Override
    public void run() {
      if (litClassId == 0) {
        litClassId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList(true);
      }
    }
  };

  static class HeaderViewHolder extends BaseRecyclerHolder {
    HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * The fade runs only on a real visibility change, so repeated calls do not restart the
   * animation. Hiding uses INVISIBLE, which keeps the prompt's layout space. A null view is
   * ignored.
   */
  private void animateUploadPrompt(boolean show) {
    if (uploadPromptView != null) {
      if (show) {
        if (uploadPromptView.getVisibility() == View.INVISIBLE || uploadPromptView.getVisibility() == View.GONE) {
          uploadPromptView.setVisibility(View.VISIBLE);
          Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
          uploadPromptView.startAnimation(animation);
        }
      } else {
        if (uploadPromptView.getVisibility() == View.VISIBLE) {
          uploadPromptView.setVisibility(View.INVISIBLE);
          Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
          uploadPromptView.startAnimation(animation);
        }
      }
    }
  }

  @Override
  protected void hideMainUploadPrompt() {
    animateUploadPrompt(false);
  }

    public void toPreviewMediaPicker() {
        // The static picker fields are set before the gallery opens, so they describe the current
        // baby. The record state is set even when addPhotoHelper is null and no gallery opens.
        FDMgr.pickerAge = BabyUtils.getBabyAge(mBirthday);
        FDMgr.pickerDetectTime = FDMgr.instance().getLastDetectTime(mCurBid);
        FDMgr.pickerLastUploadTime = getLastMaxUploadTime();
        if (addPhotoHelper != null) {
            addPhotoHelper.importMediaFromGallery(99, mCurBid, true, true, true, false, true, true);

        }
        setGalleryRecordState();
    }

    public void toUpload() {
        importMediaFromGallery(99, mCurBid, true, true, true);
        setGalleryRecordState();
    }

  public void logFd(String type) {
    HashMap<String, String> tTipProperties = AliAnalytics.getTimeLineTipExtInfo("L07", type);
    AliAnalytics.logTimeLineV3(getPageNameWithId(), "Cancel", null, tTipProperties);
  }

    public long getLastMaxUploadTime() {
        return ActivityMgr.getLastMaxUploadTime(mCurBid);
    }

    /**
     * 请求FD数据
     */
    private void requestFdListIfEligible() {
        // Unlike getFdTip, this also needs storage permission and has no 19-day check. The request
        // goes out only for right 1, a positive last upload time and a non-negative age.
        if (!PermissionHelper.hasStoragePermission(getContext())) {
            return;
        }
        boolean switchOpen = AIFSwitch.getInstance().getBoolean("old_baby_fd_switch", true);
        if (!switchOpen) {
            return; //或者FD老用户开关 没开启
        }
        if (BabyDataUtils.isPregnancy(mCurrentBaby)){
            return;
        }
        if (!BabyMgr.isMomOrDad(mCurrentBaby)) {
            return;
        }
        int right = BabyDataUtils.getBabyRight(mCurrentBaby);
        if (right == 1) {
            long lastMaxUploadTime = getLastMaxUploadTime();
            int babyAge = BabyUtils.getBabyAge(mBirthday);
            FDMgr fdMgr = FDMgr.instance();
            if (lastMaxUploadTime > 0 && babyAge >= 0) {
                fdMgr.requestFdList(mCurBid, lastMaxUploadTime, babyAge);
            }
        }
    }

  /**
   * A tip is returned only when the switch is on (it defaults to true), the baby is not a
   * pregnancy, the user is mom or dad, the right equals 1 and the 19-day check passes. Every other
   * path returns null.
   */
  public TimeLineTipMgr.InviteItem getFdTip() {
    boolean open = AIFSwitch.getInstance().getBoolean("old_baby_fd_switch", true);
    if (!open) {
      return null;
    }
    if (BabyDataUtils.isPregnancy(mCurrentBaby)){
      return null;
    }
    if (!BabyMgr.isMomOrDad(mCurrentBaby)) {
      return null;
    }
    int right = BabyDataUtils.getBabyRight(mCurrentBaby);
    if (right != 1) {
      return null;
    }
    if (!Utils.isBabyNdaysOld(19, mCurrentBaby)) {
      return null;
    }
    FDMgr fdMgr = FDMgr.instance();
    long closeTime = fdMgr.getLastCloseTime(mCurBid);
    BTLog.d("TimelineFragment", "getFdTip: closeTime = " + closeTime);
    // The close count is kept per calendar day. A close at 15:00 gives a window that ends at the
    // following midnight (day start plus 86,400,000 ms). After that, the count and the close time
    // are cleared.
    if (closeTime > 0) {
      Date closeDate = new Date(closeTime);
      long todayStart = BTDateUtils.getCustomTimeInMillis(closeDate, 0, 0, 0, 0);
      long showEndTime = todayStart + 24 * 60 * 60 * 1000L;
      long now = System.currentTimeMillis();
      if (now > showEndTime) { // 上次关闭的那一天已经过去
        fdMgr.updateCloseTipCount(mCurBid, 0);
        fdMgr.removeLastCloseTime(mCurBid);
      }
    }
    int closeCnt = fdMgr.getCloseTipCount(mCurBid);
    // Two closes within the same day hide the tip for the rest of that day.
    if (closeCnt >= 2) {
      return null;
    }
    FaceData fdData = fdMgr.getFdData(mCurBid);
    long lastUploadTime = getLastMaxUploadTime();
    if (fdData != null) {
      long showTime = fdMgr.getLastShowTime(mCurBid);
      // Once the day of the last showing has ended, a recorded detect time that differs from the
      // stored one means the cached data no longer matches.
      if (showTime > 0) {
        Date showDate = new Date(showTime);
        long todayStart = BTDateUtils.getCustomTimeInMillis(showDate, 0, 0, 0, 0);
        long showEndTime = todayStart + 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        if (now > showEndTime) { // 上次显示的那一天已经过去
          long recordTime = fdMgr.getRecordDetectTimeForNormalDay(mCurBid);
          long detectTime = fdMgr.getLastDetectTimeForNormalDay(mCurBid);
          if (recordTime > 0 && recordTime != detectTime) { //有待更新的新增时间和上次fd时间，需要处理这次fd数据
            int babyAge = BabyUtils.getBabyAge(mBirthday);
            // Storing recordTime first makes the stored and recorded times equal, so later calls
            // skip this branch until a new time is recorded.
            fdMgr.updateLastDetectTimeForNormalDay(mCurBid, recordTime);
            if (lastUploadTime > 0 && babyAge >= 0) {
              fdMgr.requestFdList(mCurBid, lastUploadTime, babyAge);
            }
            // The cached data and the close count are dropped, and the tip is withheld for this
            // call.
            fdMgr.removeFdData(mCurBid);
            fdMgr.updateCloseTipCount(mCurBid, 0);
            logFd("T2");
            return null;
          }
        }
      }

      // Uploads newer than the last detection make the cached result stale, so no tip is shown.
      if (lastUploadTime > fdData.lastDetectTime) {
        logFd("T4");
        return null;
      }
      TimeLineTipMgr.InviteItem result = new TimeLineTipMgr.InviteItem();
      result.state = 14;
      result.fdDataList = fdData.newestDataList;
      result.age = fdData.age;
      result.lastUploadTime = fdData.lastUploadTime;
      result.fdDetectTime = fdData.lastDetectTime;
      result.pathId = fdData.pathId;
      result.inviteTipId = "L07";
      AliAnalytics.logDev("FdMgr", "Old_FD_Tip_Get", null);
      return result;
    } else {
      // Without cached data, a request goes out only for a positive upload time and a non-negative
      // age. This call still returns null.
      int babyAge = BabyUtils.getBabyAge(mBirthday);
      if (lastUploadTime > 0 && babyAge >= 0) {
        fdMgr.requestFdList(mCurBid, lastUploadTime, babyAge);
      }
    }
    return null;
  }

  /**
   * Removes only the first item of type 1 with the given id. The cast relies on type-1 items being
   * ActiListItem. Days are merged again before the list refreshes, and nothing is refreshed when
   * no item matched.
   */
  private void removeActivityItem(long actId) {
      if (mItems != null) {
          int index = 0;
          boolean needPostChange = false;
          while (index < mItems.size()) {
              BaseItem baseItem = mItems.get(index);
              if (baseItem.itemType == 1
                      && ((ActiListItem) baseItem).actId == actId) {
                  mItems.remove(index);
                  needPostChange = true;
                  break;
              }
              index++;
          }
          if (needPostChange) {
              mergeBabyDays();
              updateList(true);
          }
      }
  }

    public void loadBTUrl(BTUrl btUrl, OnBTUrlListener listener, int requestCode) {
        String pageName = getPageName();
        loadBTUrl(btUrl, listener, requestCode, pageName);
    }

  @Override
  public BabyData getCurrentBaby() {
    return mCurrentBaby;
  }

  /**
   * True only when the first visible row is the header, type 0. A non-linear layout manager, or an
   * empty list, gives position -1 and so false.
   */
  @Override
  public boolean headViewIsShow() {
    if (mItems == null
            || mRecyclerListView == null
            || !isResumed()
            || !isVisible()) {
      return false;
    }
    int position = -1;
    RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }
    if (position>= 0) {
      if (position< mItems.size()) {
        BaseItem baseItem = mItems.get(position);
        return baseItem.itemType == 0;
      }
    }
    return false;
  }

  @Override
  public Activity getActivityAction() {
    return getActivity();
  }

  @Override
  public void loadAvatarAction(Bitmap bitmap) {
    loadAvatar(bitmap);
  }

  @Override
  public void loadCoverAction(Bitmap bitmap) {
    loadCover(bitmap);
  }

  @Override
  public void updateAvatarAction(String userData) {
    updateAvatar(userData);
  }

  @Override
  public void updateCoverAction(String userData) {
    updateCover(userData);
  }

  @Override
  public void setUploadPromptVisibleAction(boolean show) {
    animateUploadPrompt(show);
  }

  @Override
  public long getCurBidAction() {
    return mCurBid;
  }

  @Override
  public void addLogAction(String event, String control, HashMap<String, String> properties) {
    addLog(event, control, properties);
  }

  /**
   * Each guard returns without showing the dialog: flag off, no tab activity, action view open, or
   * a floating window shown.
   */
  private void showCreateRelativeDialog() {
    if (!BabyRelationHelper.showCreateRelativeDialogFromResume) {
      return;
    }
    MainHomeTabActivity mainHomeTabActivity = MainTabHelper.getTabActivity(getContext());
    if (mainHomeTabActivity == null) {
      return;
    }
    if (mainHomeTabActivity.isMainActionViewShow()){
      return;
    }
    if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
      return;
    }
    FragmentManager fragmentManager = mainHomeTabActivity.getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }
    List<Fragment> fragmentList = fragmentManager.getFragments();
    boolean dialogShowing = false;
    // Only the first TimelineFragment found is checked. If it is hidden or not resumed, the dialog
    // is skipped. An empty fragment list lets the dialog through.
    for (Fragment fragment : fragmentList) {
      if (fragment instanceof TimelineFragment) {
        TimelineFragment timelineFragment = (TimelineFragment) fragment;
        if (timelineFragment.isHidden() || !timelineFragment.isResumed()) {
          dialogShowing = true;
        }
        break;
      }
    }
    if (dialogShowing) {
      return;
    }
    if (babyRelationHelper != null) {
      babyRelationHelper.showCreateRelative();
    }
  }

  @Override
  public long getLastActUploadTime() {
    List<com.dw.btime.dto.activity.Activity> activities = BTEngine.singleton().getActivityMgr().getActivityList(mCurBid, 0, 0);
    long lastTime = ActivityMgr.getLastUploadTime(activities);
    return lastTime;
  }

  /**
   * The container opens only with storage permission, the switch on, full rights, mom or dad, and
   * the 19-day check passed. The start time passed along is the last upload time of the loaded
   * activities.
   */
  @Override
  public void goUpload() {
    if (!PermissionHelper.hasStoragePermission(getContext())) {
      return;
    }
    if (!AIFSwitch.getInstance().getBoolean("old_user_new_fd_switch")) {
      return;
    }
    if (!BabyDataUtils.isBabyAllRight(mCurrentBaby)) {
      return;
    }
    if (!BabyMgr.isMomOrDad(mCurrentBaby)) {
      return;
    }
    if (!Utils.isBabyNdaysOld(19, mCurrentBaby)) {
      return;
    }
    Intent intentAct = ActiListContainerActivity.buildActiIntent(getContext(), 4);
    intentAct.putExtra("bid", mCurBid);
    intentAct.putExtra("new_baby_fd", true);
    intentAct.putExtra("new_baby_fd_first_activity", true);
    intentAct.putExtra("extra_start_time", getLastActUploadTime());
    startActivityForResult(intentAct, 127);
  }

  // Scales the title avatar from 79.3% to its full size over the upper half of the alpha range
  private void updateTitleAvatar(int alpha) {
    if (titleAvatarView != null) {
      try {
        Drawable drawable = titleAvatarView.getDrawable();
        int fullWidth;
        int fullHeight;
        int minWidth;
        int minHeight;
        if (drawable != null) {
          fullWidth = drawable.getIntrinsicWidth();
          fullHeight = drawable.getIntrinsicHeight();
          minWidth = (int) (fullWidth * 0.793F);
          minHeight = (int) (fullHeight * 0.793F);
        } else {
          // With no drawable every size is 0, so the view is laid out with zero width and height.
          fullHeight = 0;
          fullWidth = 0;
          minWidth = 0;
          minHeight = 0;
        }
        // The cast throws when the parent does not supply FrameLayout.LayoutParams. The catch
        // prints the exception and leaves the layout unchanged.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleAvatarView.getLayoutParams();
        // Alpha 127 to 255 maps to progress 0 to 128. For an intrinsic width of 100 the minimum is
        // 79, and alpha 191 gives 79 + 21 / 128 * 64 = 89.5, stored as 89.
        if (alpha >= 127) {
          titleAvatarView.setImageAlpha(255);
          float progress = alpha - 127;
          int width = (int) (minWidth + (fullWidth - minWidth) / 128.0F * progress);
          int height = (int) (minHeight + (fullHeight - minHeight) / 128.0F * progress);
          if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
          }
          // Math.min keeps the size from going past the intrinsic size if alpha rises above 255.
          layoutParams.width = Math.min(fullWidth, width);
          layoutParams.height = Math.min(fullHeight, height);
        } else {
          // Below 127 the avatar is invisible, held at its minimum size, and its left margin is
          // reset.
          titleAvatarView.setImageAlpha(0);
          if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(minWidth, minHeight);
          }
          layoutParams.width = minWidth;
          layoutParams.height = minHeight;
          layoutParams.leftMargin = 0;
        }
        titleAvatarView.setLayoutParams(layoutParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    public void setupTimelineGuide(boolean fromOnResume) {
        // Nothing is set up while a floating window is shown.
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            return;
        }
        boolean relationCodeValid = isRelationCodeValid();
        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importMediaFromGallery(99, getCurBid(), true, true, true);
                setGalleryRecordState();
                addLog("Click_Overlay_Photo", null, null);
                TimelineConfig.inResumeShowNextOverlay = true;
            }
        };
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimelineOverlayHelper.getInstance().callNext();
                showActionView(false);
                addLog("Click_Overlay_Camera", null, null);
                if (!ParentUtils.needBabyFoodOverlay(getActivity(), mCurBid)) {
                    checkBabyListGuideBubble();
                }
            }
        };

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed. Only ACTION_UP switches to the parent tab and advances
                // the overlay, and without a tab activity the event is not consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
                    if (tabActivity == null) {
                        return false;
                    }
                    ParentRouterHelper.getInstance().setCardType(mCurBid, 57);
                    tabActivity.setParentTab();
                    TimelineOverlayHelper.getInstance().callNext();
                }
                return true;
            }
        };


        // needShowImprt is consumed once. After the single photo guide it is cleared, so the next
        // call sets up the full guide.
        if (PregnantConfig.needShowImprt) {
            TimelineOverlayHelper.getInstance().setupSinglePhotoGuide(getActivity(), onClickListener1);
            PregnantConfig.needShowImprt = false;
        } else {
            TimelineOverlayHelper.getInstance().setupTimelineGuide(getActivity(), onClickListener1,
                    fromOnResume, mCurBid, relationCodeValid, onClickListener2, onTouchListener);
        }
        if (MainTabConfig.isAcceptInvite) {
            TimelineOverlayHelper.getInstance().removeInvite();
        }
    }

    public void setupSingleCameraGuide() {
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionView(false);
                addLog("Click_Overlay_Camera", null, null);
                TimelineOverlayHelper.getInstance().callNext();
            }
        };
        TimelineOverlayHelper.getInstance().setupSingleCameraGuide(getActivity(), onClickListener2);
    }

    /**
     * 左侧点赞组件 引导气泡
     */
    public void setupLikeGuide(int marginBottom) {
        // The margin passed in is reduced by the like guide height and increased by the status bar
        // height. For 600, 120 and 60 pixels it becomes 540.
        marginBottom = marginBottom - getResources().getDimensionPixelSize(com.dw.btime.R.dimen.time_line_guide_like_height)
                + BTScreenUtils.getStatusBarHeight(getActivity());

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the overlay advances and the like bar is recorded as clicked once.
                // The operation bar opens only if the point lies in the praise area.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TimelineOverlayHelper.getInstance().callNext();
                    Config config = BTEngine.singleton().getConfig();
                    if (!config.isLikeBarClicked()) {
                        config.setIsLikeBarClicked(true);
                    }
                    if (isPointInPraiseArea((int) event.getX(), (int) event.getY())) {
                        showOperBar();
                    }
                }
                return true;
            }
        };

        TimelineOverlayHelper.getInstance().setupLikeGuide(getActivity(), marginBottom, onTouchListener);
        TimelineOverlayHelper.getInstance().callNext();
    }

    public void importMediaFromGallery(int number, long bid, boolean needUpdateMedia, boolean selectAll, boolean showMenu) {
        if (addPhotoHelper != null) {
            addPhotoHelper.importMediaFromGallery(number, bid, needUpdateMedia, selectAll, showMenu);
        }
    }

  private void setupFinishRelativeGuide() {
    View.OnClickListener onClickListener2 = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showActionView(false);
        addLog("Click_Overlay_Camera", null, null);
        TimelineOverlayHelper.getInstance().callNext();
      }
    };
    TimelineOverlayHelper.getInstance().setupFinishRelativeShipGuide(getActivity(), mCurBid, onClickListener2);
  }


  public HashMap<String, String> getExtInfo() {
    HashMap<String, String> pro = new HashMap<String, String>();
    // The bid comes from BabyDataMgr's last viewed baby, not from mCurBid.
    pro.put("bid", String.valueOf(BabyDataMgr.getInstance().getLastViewBaby()));
    return pro;
  }


  @Override
    protected void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        ActivityListRes res = (ActivityListRes) msg.obj;
      if (res == null || !isMessageOK(msg)) {
        return;
      }
      List<com.dw.btime.dto.activity.Activity> list = res.getList();
      // The owning baby is read from the first activity. An empty or null list leaves bid at 0, so
      // that list is applied only when mCurBid is also 0.
      long bid = 0;
      if (ArrayUtils.isNotEmpty(list)) {
        com.dw.btime.dto.activity.Activity activity = list.get(0);
        if (activity != null) {
          bid = V.tl(activity.getBID());
        }
      }
      // Offline, or with a null list, more pages are assumed. Online, a page counts as full at 20
      // items, so 20 gives true and 19 gives false.
      boolean hasMore = true;
      if (list != null && BTNetWorkUtils.networkIsAvailable(getContext())) {
        hasMore = list.size() >= 20;
      }
      // Replies for a baby other than the current one are dropped.
      if (bid == mCurBid) {
        updateLargeViewList(list, hasMore);
      }
    }

  public class TimelineContentAdapter extends TimelineAdapter {
    TimelineContentAdapter(ActiListFragment activity, RecyclerListView instance, String TAG, int maxSize) {
      super(activity, instance, TAG, maxSize);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // View type 0 is the header, the same type headViewIsShow looks for. Its view comes from
      // createHeaderView rather than the parent adapter.
      if (viewType == 0) {
        View view = createHeaderView();
        return new HeaderViewHolder(view);
      } else {
        return super.onCreateViewHolder(parent, viewType);
      }
    }

    @Override
    public void addViewLog(BaseRecyclerHolder holder) {
      // The header logs the invite bar instead of the default view log.
      if (holder instanceof HeaderViewHolder) {
        logInviteBarHead();
      } else {
        super.addViewLog(holder);
      }
    }
  }

  private boolean isFirstTypeItem(int itemType) {
    return itemType == 23 || itemType == 129;
  }

  private boolean isSecondTypeItem(int itemType) {
    return itemType == 30 || itemType == 32;
  }

  private boolean isThirdTypeItem(int itemType) {
    return itemType == 190 || itemType == 191;
  }

  private boolean isFourthTypeItem(int itemType) {
    return itemType == 3001 || itemType == 4001
              || itemType == 3004 || itemType == 4007
              || itemType == 3002 || itemType == 4003
              || itemType == 3003 || itemType == 4004;
  }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "Qbb_Timeline";
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }

    @Override
    public TimelineFragment getTimelineFragment() {
        return this;
    }

    /**
     * 支持一级页面在welcome页上传照片
     */
    @Override
    public boolean canUploadPhotoInWelcomeActivity() {
        return true;
    }

}
