package com.dw.btime.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.fragment.timeline.ActiListItemViewHolder;
import com.dw.btime.fragment.timeline.TimelineAdapterListenerImpl;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.google.gson.Gson;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Timeline list for the current baby. It is also the callback target for permission results, the
 * invite bar, photo picking and overlay clicks.
 */
public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks
        , InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener {

    private View headerView;
    private View contentView2;
    private Drawable emptyDrawable;
    private TextView titleText;
    private Drawable placeholderDrawable;
    private Drawable boyDrawable;

    private ImageView avatarLoadingIcon;
    private LinearLayoutManager layoutManager;

    private boolean hasPendingAvatarLoad = false;

    /**
     * baby信息修改请求id
     */
    private int babyInfoRequestId = 0;

    private boolean guideShown = false;



    /**
     * 头像
     */
    private ImageView avatarImage = null;

    /**
     * 封面图
     */
    private ImageView avatarView;
    private BabyRelationHelper babyRelationHelper;
    private AddActionViewHelper addActionHelper;
    private TakePhotoHelper takePhotoHelper;
    private ProgressBar loadingBar;
    private InviteBarManager inviteBarManager;

    private TimelineOptOverlay optOverlay;

    private int pendingCount;
    private FileItem coverFileItem;
    private FileItem avatarFileItem;

    private boolean hasLoadedActivities = false;

    private boolean isPaused = false;
    private TimelineOverlayHelper.OverlayLogCallback overlayLogCallback = new TimelineOverlayHelper.OverlayLogCallback() {

        @Override
        public void log(String eventId, String label, HashMap<String, String> track) {
            addLog(eventId, label, track);
        }
    };

    private boolean hasPendingRefresh = false;

    private Runnable delayedRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshDelayed();
        }
    };

    private void handleActivityUpdate(Intent intent) {
        if (intent != null) {
            boolean growthUpdated = intent.getBooleanExtra("update_growth", false);
            boolean pgntWeightChanged = intent.getBooleanExtra("pgnt_weight_data_changed", false);
            // A growth update or pregnancy weight change refreshes the whole baby info. Otherwise
            // only the activity named by actId (0 when absent) is refreshed.
            if (!growthUpdated && !pgntWeightChanged) {
                refreshActivityById(intent.getLongExtra("actId", 0L), false, true);
            } else {
                refreshBabyInfo(false);
            }
        }
    }

    private void handleBabyUpdate(Intent intent) {
        // The baby is re-read from BabyDataMgr so the header is rebuilt from the latest stored
        // data.
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        refreshBabyInfo(false);
        updateGrowthRedPoint();
    }

    private void handleBabyRefresh(Intent intent) {
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        refreshBabyInfo(false);
    }

    private void handleActivitiesUpdate(Intent intent) {
        if (intent != null) {
            refreshActivitiesByIds(intent.getStringArrayListExtra("actIds"));
        }
    }

    private void handleActivitiesRefresh(Intent intent) {
        if (intent != null) {
            refreshActivitiesByIds(intent.getStringArrayListExtra("actIds"));
        }
    }

    private void handleActivityRefresh(Intent intent) {
        if (intent != null) {
            refreshActivityById(intent.getLongExtra("actId", 0L), false, true);
        }
    }

    private void reloadBabyState() {
        // The baby is reloaded first, before the title bar, red points and invite overlay are
        // rebuilt.
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        setupTitleBarItems();
        updateVaccineRedPoint();
        updateInviteOverlay();
        updateGrowthRedPoint();
    }

    private void uploadPreUploadActis() {
        List<com.dw.btime.dto.activity.Activity> preUploadActis = BTEngine.singleton()
                .getActivityMgr().getPreUploadActis();

        if(preUploadActis != null){

            // Walks the list from last to first so that index 0 is refreshed last. Only that final
            // call passes true as the third argument. Entries that are null or have no actid are
            // skipped, so if index 0 is skipped, no call passes true.
            for (int i = preUploadActis.size() - 1; i >= 0; i--) {
                com.dw.btime.dto.activity.Activity uploadActi = preUploadActis.get(i);
                if (uploadActi != null && uploadActi.getActid() != null) {
                    refreshActivityById(uploadActi.getActid(), true, (i == 0));
                }
            }
        }

    }



    @Override
    public void onOverlayClick(String target) {

        // Empty or unparsable targets are ignored. A close-overlay URL only hides the overlay, and
        // every other URL goes to onQbb6Click.
        if (!TextUtils.isEmpty(target)) {
            BTUrl btUrl = BTUrl.parser(target);
            if (btUrl != null) {
                if (btUrl.isCloseOverlay()) {
                    if (optOverlay != null) {
                        optOverlay.setOverlayVisible(false, true);
                    }
                } else {
                    onQbb6Click(target);
                }
            }
        }

    }

    private ActiListItemView findFirstVisibleActiView() {
        if (mRecyclerListView == null || mItems == null) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                // The first and last positions can be -1 when nothing is visible, or can fall
                // outside mItems. Such positions are skipped, not indexed.
                if (i < 0 || i >= mItems.size()) {
                    continue;
                }
                BaseItem item = mItems.get(i);
                // The cast relies on itemType 1 always being an ActiListItem. Items with actiType
                // 4 are passed over, so the first visible item of another actiType is returned.
                if (item != null && item.itemType == 1 && ((ActiListItem) item).actiType != 4) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerListView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof ActiListItemViewHolder) {
                        return ((ActiListItemViewHolder) viewHolder).getView();
                    }
                }
            }
        }
        return null;
    }

    private void showLikeGuideIfNeeded() {
        ActiListItemView view = findFirstVisibleActiView();
        if (view != null) {
            int[] praisePosition = view.getPraiseLocation();
            int praiseHeight = view.getPraiseHeight();
            if (praisePosition != null) {
                int statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
                int operBarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_oper_bar_height);
                int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                int titleIntervalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47.333f, getResources().getDisplayMetrics());

                // 点赞位置在可见区域内时才显示引导
                if (praisePosition[1] >= titleBarHeight + statusBarHeight + (operBarHeight / 2)
                        && praisePosition[1] <= mScreenHeight - (operBarHeight / 2) - 96) {

                    // Vertical offset handed to the guide: praise top minus status bar, plus half
                    // the 47.333dp interval, plus half the praise height. With y=500px, a 60px
                    // status bar, density 3 (interval 141px after truncation, half 70) and a 60px
                    // praise view (half 30), the offset is 500-60+70+30=540.
                    setupLikeGuide(praisePosition[1] - statusBarHeight + (titleIntervalHeight / 2) + (praiseHeight / 2));
                }
            }
        }
    }

    /**
     * The flag is inverted: enabling scroll hides contentView2, and disabling it shows
     * contentView2.
     */
    public void setEnableScroll(boolean enable) {
        if (enable) {
            BTViewUtils.setViewGone(contentView2);
        } else {
            BTViewUtils.setViewVisible(contentView2);
        }
    }

    private void showOperBar() {
        ActiListItemView view = findFirstVisibleActiView();
        if (view != null) {
            if (mAdapter != null) {
                TimelineAdapterListenerImpl listener = mAdapter.getListenerImpl();
                if (listener != null) {
                    listener.getOnShowOperListener().onShow(view.getPosition(), view.getActId());
                }
            }
        }
    }


    private Runnable babyListRefresher = new Runnable() {
        @Override
        public void run() {
            // A refresh starts only while litClassId is 0. The returned value is stored, so later
            // runs do nothing while it is nonzero.
            if (litClassId == 0) {
                litClassId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList(true);

            }
        }
    };


    private Runnable updateVisitTask = new Runnable() {
        @Override
        public void run() {
            BTEngine.singleton().getBabyMgr().updateVisitNum(mCurBid);
        }
    };

    private Runnable initRootTask = new Runnable() {
        @Override
        public void run() {
            initRoot();
        }
    };

    private void logInviteBarHead() {
        if (inviteBarManager != null) {
            inviteBarManager.addHeadViewLog();
        }
    }

    private boolean isAvatarPending = false;

    @Override
    public void loadAvatar(Bitmap bitmap) {
        if (avatarImage == null) {
            return;
        }
        if (bitmap != null) {
            Bitmap circleBitmap = null;
            try {
                // If the circular conversion runs out of memory, setImageBitmap is skipped and the
                // avatar keeps its previous image.
                circleBitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                avatarImage.setImageBitmap(circleBitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
    }


    public void loadCover(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        if (bitmap != null) {

            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void updateCover(String cover) {
        if (takePhotoHelper != null) {
            // Both values are written so the helper holds a consistent pair. The avatar comes from
            // the current baby, and the cover is the new one read back in updateBabyPhoto(2).
            takePhotoHelper.setAvatar(mCurrentBaby == null ? null : mCurrentBaby.getAvatar());
            takePhotoHelper.setCover(cover);
        }
        updateBabyPhoto(2);
    }

    @Override
    public void updateAvatar(String avatar) {
        if (takePhotoHelper != null) {
            takePhotoHelper.setAvatar(avatar);
            // Mirror of updateCover: the new avatar is paired with the current baby's cover.
            takePhotoHelper.setCover(mCurrentBaby == null ? null : mCurrentBaby.getCover());
        }
        updateBabyPhoto(1);
    }

    private long bbStoryActId = -1;


    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    private HashMap<String, String> buildTypeMap(String type) {
        HashMap<String, String> track = new HashMap<>();
        track.put("Type", type);
        return track;
    }


    public void onReupload(long actId) {
        // Without a network connection, a tip is shown and nothing else happens, not even the
        // redraw.
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        notifyDataChanged();
        long babyId = 0;
        if (mCurrentBaby != null && mCurrentBaby.getBID() != null) {
            babyId = mCurrentBaby.getBID();
        }
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity activity = mgr.findActivity(babyId, actId);
        // Reupload applies only to activities whose local state is 3 or 6. The matching list item
        // is switched to state 1 and redrawn before the manager call. When there is no current
        // baby or BID, the lookup uses baby id 0.
        if (activity != null && activity.getLocal() != null
                && (activity.getLocal() == 3
                || activity.getLocal() == 6)) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == 1) {
                        ActiListItem aItem = (ActiListItem) mItems.get(i);
                        if (aItem.actId == actId) {
                            aItem.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            mgr.reuploadActivity(activity);

        }
    }


    public void onDelete(long actid) {
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actid);
        if (activity != null) {
            String info = CommonUI.getDeleteActPrompt(getContext(), activity.getBID(), activity.getActid(), 0);
            BTDialog.showCommonDialog(getContext(),
                    getResources().getString(R.string.str_prompt),
                    info,
                    R.layout.bt_custom_hdialog,
                    true,
                    getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime(activity.getActiTime());
                            int year = cal.get(Calendar.YEAR);
                            // Calendar.MONTH is zero-based, so March gives 2 and this yields 3.
                            // The year and month are taken from the activity's own time, read when
                            // the user confirms.
                            int month = cal.get(Calendar.MONTH) + 1;

                            BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }
            );
        }
    }

    protected void showAvatarClickDialog(){
        String string0 = getString(R.string.str_avatar_dialog_to_babyinfo);
        String string1 = getString(R.string.str_avatar_dialog_set_avatar);
        String string2 = getString(R.string.str_avatar_dialog_set_cover);

        DWDialog.showListDialogV2(getContext(),  new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(1305, 1312, 1313)
                .withValues(string0, string1, string2)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                HashMap<String, String> track = new HashMap<>();
                switch (type) {
                    case 1305:
                        toBabyInfo();
                        track.put("Type", "Baby_Info");
                        addLog("Click", null, track);
                        break;
                    case 1312:
                        track.put("Type", "Set_Avatar");
                        String title = getResources().getString(R.string.str_timeline_set_profile_photo);
                        if (!TextUtils.isEmpty(mCurrentBaby.getAvatar())) {
                            String strings[] = new String[]{
                                    getString(R.string.str_babyinfo_dialog_take),
                                    getString(R.string.str_babyinfo_dialog_choose),
                                    getString(R.string.str_baby_album),
                                    getString(R.string.str_babyinfo_view_large_view)
                            };
                            // Each action type is paired by index with the title at the same
                            // position in strings. Both arrays must keep the same length and
                            // order. 516 (large view) is offered only when an avatar exists.
                            int[] actionTypes = new int[]{
                                    513,
                                    514,
                                    515,
                                    516
                            };
                            showAvatarDialog(true, true, actionTypes, strings, title, mCurrentBaby.getBID() == null ?
                                    0 : mCurrentBaby.getBID());
                        } else {
                            String[] strings = new String[]{getString(R.string.str_babyinfo_dialog_take),
                                    getString(R.string.str_babyinfo_dialog_choose),
                                    getString(R.string.str_baby_album)
                            };
                            int[] actionTypes = new int[]{
                                    513,
                                    514,
                                    515
                            };
                            showAvatarDialog(true, false, actionTypes, strings, title, mCurrentBaby.getBID() == null ?
                                    0 : mCurrentBaby.getBID());
                        }
                        addLog("Click", null, track);
                        break;
                    case 1313:
                        track.put("Type", "Set_Cover");
                        showCoverDialog();
                        addLog("Click", null, track);
                        break;
                }
            }
        });
    }




    private void showCoverDialog() {
        String strings[];
        int[] actionTypes;
        if (!TextUtils.isEmpty(mCurrentBaby.getCover())) {
            strings = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)
            };
            // Same index pairing as the avatar dialog. The large-view entry 516 appears only when
            // a cover is set.
            actionTypes = new int[]{
                    513,
                    514,
                    515,
                    516
            };
        } else {
            strings = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};

            actionTypes = new int[]{
                    513,
                    514,
                    515
            };
        }
        if (takePhotoHelper != null) {
            takePhotoHelper.showCoverDlg(this, actionTypes, strings, new TakePhotoHelper.OnSelectedLargeListener() {
                @Override
                public void onSelectedLarge() {
                    showCoverLargeView();
                }
            });
        }
    }

    private void showAvatarDialog(boolean takphoto, boolean showLargeView, int[] actionTypes, String[] operationTitles, String title, long bid) {
        if (takePhotoHelper != null) {
            takePhotoHelper.showAvatarDlg(this, takphoto, showLargeView, actionTypes, operationTitles, title, bid, false, new TakePhotoHelper.OnSelectedLargeListener() {
                @Override
                public void onSelectedLarge() {
                    addLog("Avatar_Largeview", null, null);
                    showAvatarLargeView();
                }

            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Super runs first, then PermissionTool dispatches the result back to this fragment's
        // PermissionCallbacks methods.
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isForeverDenied) {
        if (takePhotoHelper != null)
            takePhotoHelper.onPermissionsDenied(getActivity(), requestCode, isForeverDenied);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        if (takePhotoHelper != null) {
            switch (requestCode) {
                // These request codes must match the codes used when camera permission was
                // requested. Each selects a different doCameraNext flag, and any other code is
                // ignored.
                case 43775:
                    takePhotoHelper.doCameraNext(this, true);
                    break;
                case 48093:
                    takePhotoHelper.doCameraNext(this, false);
                    break;
            }
        }

    }


    private void showCoverLargeView() {
        String url = null;
        if (mCurrentBaby != null) {
            url = mCurrentBaby.getCover();
        }
        AvatarLargeViewActivity.start(getActivity(), url, avatarView);
    }

    private void showAvatarLargeView() {
        String url = null;
        if (mCurrentBaby != null) {
            // The avatar falls back to the default avatar when empty. The cover in
            // showCoverLargeView has no fallback and may be passed as null.
            url = mCurrentBaby.getAvatar();
            if (TextUtils.isEmpty(url)) {
                url = mCurrentBaby.getDefAvatar();
            }
        }
        AvatarLargeViewActivity.start(getActivity(), url, avatarImage);
    }



    private BabyData copyCurrentBaby() {
        BabyData babyData = null;
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(mCurrentBaby);
        try {
            babyData = gson.fromJson(json, BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyData;
    }

    private void updateBabyPhoto(int type) {
        if (mCurrentBaby != null) {
            boolean hasNewPhoto = false;
            // The Gson round trip builds a separate object, so the avatar or cover below is set on
            // the copy and mCurrentBaby stays unchanged. If the copy fails, a field-by-field copy
            // is built instead. That copy does not carry the avatar over.
            BabyData newBaby = copyCurrentBaby();
            if (newBaby == null) {
                newBaby = new BabyData();
                newBaby.setActiNum(mCurrentBaby.getActiNum());
                newBaby.setBeans(mCurrentBaby.getBeans());
                newBaby.setBID(mCurrentBaby.getBID());
                newBaby.setBirthday(mCurrentBaby.getBirthday());
                newBaby.setBlood(mCurrentBaby.getBlood());
                newBaby.setCover(mCurrentBaby.getCover());
                newBaby.setCreator(mCurrentBaby.getCreator());
                newBaby.setGender(mCurrentBaby.getGender());
                newBaby.setHeight(mCurrentBaby.getHeight());
                newBaby.setNickName(mCurrentBaby.getNickName());
                newBaby.setRegTime(mCurrentBaby.getRegTime());
                newBaby.setRelationship(mCurrentBaby.getRelationship());
                newBaby.setRelativesNum(mCurrentBaby.getRelativesNum());
                newBaby.setRight(mCurrentBaby.getRight());
                newBaby.setSecret(mCurrentBaby.getSecret());
                newBaby.setVaccTime(mCurrentBaby.getVaccTime());
                newBaby.setWeight(mCurrentBaby.getWeight());
                newBaby.setBabyType(mCurrentBaby.getBabyType());
            }
            if (takePhotoHelper != null) {
                // Type 1 means the avatar and type 2 means the cover, matching updateAvatar and
                // updateCover. An empty path from the helper sends no request and calls
                // animateUploadPrompt(false) instead.
                if (type == 1) {
                    if (!TextUtils.isEmpty(takePhotoHelper.getAvatar())) {
                        newBaby.setAvatar(takePhotoHelper.getAvatar());
                        hasNewPhoto = true;
                    }
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(takePhotoHelper.getCover())) {
                        newBaby.setCover(takePhotoHelper.getCover());
                        hasNewPhoto = true;
                    }
                }
            }
            if (hasNewPhoto) {
                // Each call overwrites babyInfoRequestId, so only the latest request id is kept.
                babyInfoRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(newBaby, 0);
            } else {
                animateUploadPrompt(false);
            }
        }
    }

    /**
     * 延时发送like引导消息，期间禁止滚动
     */
    private void startGuideDelay() {
        // The hasMessages check keeps message 256 from being queued twice. Scrolling stays
        // disabled until removeGuideMsg removes the message and re-enables it.
        if (handler != null && !handler.hasMessages(256)) {
            handler.sendEmptyMessageDelayed(256, 150L);
            setEnableScroll(false);
        }

    }

    private boolean shouldShowLikeGuide() {
        int actCnt = 0;

        final Config config = BTEngine.singleton().getConfig();

        final ConfigHandler handler = BTEngine.singleton().getConfigHandler();
        long time = handler.getFirstEnterAppTime();
        long timeInmillis = DateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
        long nowTimeInMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        if (mCurrentBaby != null && mCurrentBaby.getActiNum() != null) {
            actCnt = mCurrentBaby.getActiNum();
        }

        // Integer division means the guide needs a difference of at least 86,400,000 ms between
        // the two normalized times. A difference of 86,399,999 ms gives 0. It also needs at least
        // two activities (a null count is treated as 0) and the like bar never having been
        // clicked.
        return !config.isLikeBarClicked() && actCnt > 1 && (nowTimeInMillis - timeInmillis) / 1000 / 60 / 60 / 24 >= 1;
    }

    public void removeGuideMsg() {
        if (handler != null) {
            handler.removeMessages(256);
        }
        setEnableScroll(true);

    }

    public void checkUploadDoneToDisappear() {
        if (inviteBarManager != null) {
            inviteBarManager.setUploadDoneToDisappear(false);
        }
    }

    private void setDefaultCover() {
        // The default cover depends on whether the current baby is a pregnancy. avatarView must
        // already be set.
        if (!BabyDataUtils.isPregnancy(mCurBid)) {
            avatarView.setImageResource(R.drawable.cover_default);
        } else {
            avatarView.setImageResource(R.drawable.pgnt_cover_default);
        }
    }

    @Override
    public void addComment(long targetBid, long targetActId, String content) {
        // The comment is handed to the base class first. The notification dialog may then be shown
        // for the current baby.
        super.addComment(targetBid, targetActId, content);
        BTNotificationDialog.showDialogWhenBabyNotificationOpen(getContext(), mCurBid, getResources().getString(R.string.open_notification_in_timeline_page),
                getPageNameWithId(), 1);
    }

    private void logAddRecord(String articleId) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Add_Record", null,
                AliAnalytics.getPregnantLogExtInfo(articleId));
    }

}
