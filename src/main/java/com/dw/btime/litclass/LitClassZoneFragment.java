/*
 * Shows one class's timeline tab: a header with cover, avatar, name, tab buttons, upload bar and
 * invite bar, followed by activity rows, a load-more row and summary rows for earlier months or
 * years. All data comes from the LitClassMgr held by BTEngine. loadLitClassData and
 * refreshFromServer(boolean) call refreshAll and set listRequestPending and statisRequestPending;
 * the list and statistics reply receivers each clear their own flag, and onRefreshDone runs once
 * both are clear. Upload, edit, delete and new-activity messages patch mItems in place, then
 * mergeLitDays and stopAudioPlay push the list to the adapter. Cover and avatar loads carry
 * request tags, so results from superseded requests are dropped.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdMonitor;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimeLineStatisActivity;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.TimelineDlgHelper;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AddActiActionBaseView;
import com.dw.btime.view.AddactiLitClassActionView;
import com.dw.btime.view.StatItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class LitClassZoneFragment extends ActiListFragment
        implements PermissionTool.PermissionCallbacks,
        TakePhotoHelper.TakePhotoAction,
        AddActiActionBaseView.OnAddActiActionListener {
    /**
     * Cover load state as this class uses it: 1 while a request runs, 2 once a drawable is shown,
     * 3 after an error, 0 when idle or when an empty result came back without an error.
     */
    private int coverLoadState = 0;
    /**
     * Tag of the latest cover request. onCoverLoaded drops any result whose tag differs, so a slow
     * earlier load cannot overwrite a newer cover.
     */
    private int coverRequestTag = 0;
    /**
     * Avatar load state, using the same 0/1/2/3 scheme as coverLoadState, set by refreshAvatar,
     * onAvatarLoaded and avatarTarget.loadError.
     */
    private int avatarLoadState = 0;
    /**
     * Regenerated on every refreshAvatar call; avatarTarget ignores results carrying any other
     * tag, even when refreshAvatar returned early without starting a load.
     */
    private int avatarRequestTag = 0;
    /**
     * Key of the cover currently requested or shown. refreshCover skips a reload when the new key
     * equals this and the state is 1 or 2.
     */
    private String coverUrl;
    /**
     * Set together with listRequestPending before refreshAll. Each reply receiver clears its own
     * flag and calls onRefreshDone only if the other flag is already clear, so a refresh completes
     * once, after both replies.
     */
    private boolean statisRequestPending = false;
    /**
     * Also used to ignore list replies that arrive when no refresh is waiting for them.
     */
    private boolean listRequestPending = false;
    /**
     * Set by a successful list or statistics reply; makes onRefreshDone rebuild the list and the
     * invite bar, then it is cleared there.
     */
    private boolean needInviteRefresh = false;
    /**
     * Id returned by requestMoreActivity. A list reply whose requestId equals this nonzero value
     * is treated as a load-more page instead of a refresh reply.
     */
    private int moreActivityRequestId = 0;
    private View headView;
    private View uploadBar;
    private ProgressBar avatarProgress;
    private ImageView avatarIv;
    private MonitorTextView nameTv;
    private MonitorTextView desTv;
    private ImageView coverIv;
    private View tabBar;
    private Space tabSpace;
    private MonitorTextView checkInTv;
    private ImageView uploadProIv;
    private ImageView uploadDoneIv;
    private TextView uploadStateTv;
    private View inviteZone;
    private ImageView inviteLine;
    private ImageView inviteThumb;
    private FileItem inviteThumbFile;
    private MonitorTextView inviteTv;
    private MonitorTextView inviteBtn;
    private MonitorTextView noticeTip;
    private MonitorTextView workTip;
    /**
     * Two color spans built in onActivityCreated, one from a resource color and one from a fixed
     * hex color.
     */
    private ForegroundColorSpan[] nameSpans = new ForegroundColorSpan[2];
    /**
     * Set when a dynamic message arrives for the current class; onResume then runs a forced pull
     * refresh and clears it.
     */
    private boolean needRefreshOnResume = false;
    /**
     * Copied from InviteInfo.mode in showInviteBar and read by the invite button click and by
     * logInviteBarView.
     */
    private int inviteMode = 1;
    //  1 默认模式，点击弹框或跳转邀请流程
    //  2 图+文，点击跳对应的url
    private String inviteSource;
    private String inviteTipCode;
    /**
     * Marks a guide step that should advance on the next onResume. Paths that call callNext
     * directly clear it so the step is not advanced twice.
     */
    private boolean pendingGuideNext = false;
    /**
     * True from when the invite list dialog is shown until an item in it is chosen;
     * showOfflinePromptIfNeeded does not show the offline prompt while it is true.
     */
    private boolean inviteDialogShown;
    private View babyTipView;
    /**
     * Animation drawable taken from the upload progress icon; started while uploads run and
     * stopped when none are uploading.
     */
    private AnimationDrawable uploadAnim;
    private TakePhotoHelper takePhotoHelper;
    /**
     * Created lazily by showActionView and added to the activity's content view rather than this
     * fragment's view, which is why onDestroy removes it by hand.
     */
    private AddactiLitClassActionView actionView;
    private AddActionViewHelper actionViewHelper;
    private AddPhotoHelper addPhotoHelper;

    /**
     * Arguments stay empty; the class id is read from the tab activity in onActivityCreated and
     * onResume.
     */
    public static LitClassZoneFragment newInstance() {
        Bundle bundle = new Bundle();
        LitClassZoneFragment fragment = new LitClassZoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. When reused it is detached from its old
        // parent first, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lit_class_zone, container, false);
            initViews();
        } else
            removeRootViewParent();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any adapter from an earlier view is dropped so loadLitClassData creates a fresh one
        // bound to the new list.
        mAdapter = null;
        mFromLitClass = true;
        // The photo helper needs a context; when it exists, the file path saved under
        // "avatar_file" by onSaveInstanceState is restored so a capture in progress survives
        // recreation.
        if (getContext() != null) {
            takePhotoHelper = new TakePhotoHelper(this);
            takePhotoHelper.initFile();
        }
        if (savedInstanceState != null) {
            String file = savedInstanceState.getString("avatar_file");
            if (takePhotoHelper != null) {
                takePhotoHelper.restoreFile(file);
            }
        }
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false);
        addPhotoHelper.setTimelineActivity(true);
        // The class id comes from the tab activity. If the manager has no class for it, the
        // fragment finishes and none of the later setup runs.
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        if (activity != null)
            mCurCid = activity.getCurCid();
        BTEngine engine = BTEngine.singleton();
        mLitClass = engine.getLitClassMgr().getLitClass(mCurCid);
        if (mLitClass == null) {
            finish();
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(true);
            // When an activity's share button is tapped, the comment helper is first pointed at
            // that activity's row so the share bar acts on it.
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long actId) {
                    if (mAddCommentHelper != null) {
                        mAddCommentHelper.updateCurrentItem(getLitActivityItem(actId));
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }
        Config config = engine.getConfig();
        // Records this class as the last one viewed and clears the last viewed baby by setting it
        // to 0.
        config.setLastViewLitClass(mCurCid);
        BabyDataMgr.getInstance().setLastViewBaby(0);
        // Order matters: loadLitClassData fills views created by initViews in onCreateView and
        // needs mLitClass, which was set above.
        initRoot();
        onViewReady();
        loadLitClassData();
        nameSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.text_desc));
        nameSpans[1] = new ForegroundColorSpan(Color.parseColor("#6DDEA1"));
    }

    /**
     * True only when a tab activity exists and its lit-class tab is the selected one.
     */
    public boolean isCurrentTab() {
        return (MainTabHelper.getTabActivity(getContext()) != null
                && MainTabHelper.getTabActivity(getContext()).isLitClassTab());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A guide step deferred by a guide tap is advanced here, once the user returns.
        if (pendingGuideNext) {
            LitClassZoneHelper.getInstance().callNext();
            pendingGuideNext = false;
        }
        BTEngine engine = BTEngine.singleton();
        Config config = engine.getConfig();
        long cid = 0;
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        // When a tab activity exists but another tab is selected, all refresh work is skipped.
        // With no tab activity, cid stays 0 and the class switch below is skipped.
        if (activity != null) {
            if (!isCurrentTab())
                return;
            cid = activity.getCurCid();
        }

        // Handles the tab now showing a different class. For example, with mCurCid 17 and the tab
        // on class 42, everything is reloaded for 42; if 42 is unknown the fragment finishes.
        if (cid > 0 && cid != mCurCid) {
            mCurCid = cid;
            config.setLastViewLitClass(mCurCid);
            BabyDataMgr.getInstance().setLastViewBaby(0);
            mLitClass = engine.getLitClassMgr().getLitClass(mCurCid);
            if (mLitClass == null) {
                finish();
                return;
            }
            loadLitClassData();
        }
        // Re-reads the class so header fields and rights reflect any update made while this tab
        // was hidden.
        LitClass litClass = engine.getLitClassMgr().getLitClass(mCurCid);
        if (litClass != null)
            mLitClass = litClass;
        engine.getLitClassMgr().requestVisitNum(LitClassUtils.getLitClassShip(mLitClass), mCurCid);
        handleLitClassRight(activity, litClass);
        updateTitleAlpha(getAlpha());
        // The no-argument refreshFromServer only redraws the header, tips, invite bar and upload
        // bar from local data; the boolean overload below is the one that asks the server.
        refreshFromServer();
        if (activity != null && (activity.hasNewBaby()
             || BabyMgr.hasRelationshipUnfinishedBaby()))
            setBabyTipVisible(true);
        else
            setBabyTipVisible(false);
        // Catches the adapter up with rows changed while the fragment was not visible.
        if (mDataChanged && mAdapter != null)
            mAdapter.notifyDataSetChanged();
        refreshCover();
        refreshAvatar();
        // Forced server refresh requested by a dynamic message; it only starts when the list state
        // is idle.
        if (needRefreshOnResume) {
            refreshFromServer(true);
            needRefreshOnResume = false;
        }
    }

    /**
     * Rights value 3 shows the complete-info guide when the class has no student entry or its
     * student ship is not positive. Values 1 and 2 show the class guide once, when the overlay
     * flag is set, and then clear that flag. Both first scroll to the top so the guide lines up
     * with the header.
     */
    private void handleLitClassRight(MainHomeTabActivity activity, LitClass litClass){
        int right = LitClassUtils.getLitClassRight(litClass);
        if(right == 3)
        {
            if(!LitClassUtils.hasLitClassStu(litClass) || LitClassUtils.getLitClassStuShip(litClass) <= 0) {
                scrollListToTop();
                if(activity != null)
                    LitClassZoneHelper.getInstance().setupCompleteLitClassShipInfoGuide(getActivity(), mCurCid);
            }
        }
        else if(right == 2 || right == 1)
        {
           if(LitClassUtils.needShowOverlay(litClass))
           {
               scrollListToTop();
               if(activity != null) {
                   setupClassGuide();
                   clearShowOverlay();
               }
           }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the helper reference is dropped here; the add-photo helper is uninitialised, and
        // the action view helper is detached.
        if (takePhotoHelper != null)
            takePhotoHelper = null;
        if (addPhotoHelper != null)
            addPhotoHelper.unInitHelper();
        if (actionViewHelper != null) {
            actionViewHelper.detach();
            actionViewHelper = null;
        }
        // The action view lives in the activity's content view, so without this removal it would
        // outlive the fragment.
        if (actionView != null) {
            if (actionView.getParent() instanceof ViewGroup) {
                ((ViewGroup) actionView.getParent()).removeView(actionView);
            }
            actionView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionTool dispatches the result to onPermissionsGranted, onPermissionsDenied or
        // onPermissionsAllGranted below.
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onActivityCreated under the same "avatar_file" key.
        if (takePhotoHelper != null)
            outState.putString("avatar_file", takePhotoHelper.getAvatarFile());
    }

    /**
     * Receives avatar loads started by refreshAvatar; every result is checked against
     * avatarRequestTag before it is used.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            applyAvatarResult(result, requestTag);

        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {

        }

        // A null result is reported as error code 200 and a non-null one as 0, so onAvatarLoaded
        // ends in state 3 for a null result and in state 0 for a drawable that is not a bitmap.
        public void applyAvatarResult(Drawable result, int requestTag) {
            if (avatarRequestTag == requestTag) {
                onAvatarLoaded(null, result == null ? 200 : 0, result);
            }
        }

        // Stale tags are ignored; for the current request the default avatar is shown and the
        // state becomes 3.
        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            if (avatarRequestTag != requestTag) {
                return;
            }
            avatarIv.setImageResource(R.drawable.ic_lit_class_default_avatar);
            avatarLoadState = 3;
        }
    };

    /**
     * Unlike avatarTarget, this target does not check tags itself; onCoverLoaded compares the tag
     * with coverRequestTag.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            applyCoverResult(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {

        }

        public void applyCoverResult(Drawable result, int requestTag) {
            // Success is reported as error code 0 and failure below as 200, which onCoverLoaded
            // maps to states 0 or 2 and 3.
            onCoverLoaded(requestTag, 0, result);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            onCoverLoaded(requestTag, 200, null);
        }
    };

    /**
     * Also used by loadCoverAction to show a freshly picked photo; a null drawable leaves the
     * current cover in place.
     */
    public void loadCover(Drawable bmp) {
        if(coverIv != null && bmp != null)
            coverIv.setImageDrawable(bmp);
    }

    /**
     * Acts only while a load is running (state 1) and for the latest tag. A drawable moves to
     * state 2 and is shown; no drawable gives state 0 with error code 0, or state 3 otherwise.
     */
    private void onCoverLoaded(int target, int errorCode, Drawable drawable) {
        if (coverRequestTag != target) {
            return;
        }
        if (coverLoadState == 1) {
            if (drawable != null) {
                coverLoadState = 2;
                loadCover(drawable);
            } else {
                if (errorCode == 0) {
                    coverLoadState = 0;
                } else {
                    coverLoadState = 3;
                }
            }
        }
    }


    /**
     * The title background and the camera icon share the alpha computed by getAlpha, so both fade
     * in together as the list scrolls.
     */
    private void updateTitleAlpha(int alpha) {
        if (mTitleBarBg != null)
            mTitleBarBg.setAlpha(alpha);
        updateCameraIv(alpha);
    }

    /**
     * Pull-to-refresh asks the server, but only when the list state is idle.
     */
    @Override
    public void onDoRefresh(RefreshableView bar) {
        refreshFromServer(true);
    }

    @Override
    public void onScrolled(int dx, int dy, int scrollState) {
        super.onScrolled(dx, dy, scrollState);
        updateTitleAlpha(getAlpha());

        if (mRecyclerListView != null) {
            RecyclerView.LayoutManager manager = mRecyclerListView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)manager;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (mTitleBar != null) {
                    // While the header row is fully visible at position 0 the title text is
                    // cleared; otherwise changeTitleByScroll receives the scroll and the last
                    // visible position.
                    if (firstVisibleItem == 0) {
                        mTitleBar.setTitleText("");
                    } else {
                        changeTitleByScroll(dx, lastVisibleItemPosition);
                    }
                }
            }
        }
    }

    /**
     * skip becomes false only when the user remind config lists "23" among its off items.
     * guideShown is then !hasManageRight() when skipping, or isYunEduClass && !hasManageRight()
     * otherwise; for example, a user with manage right gets false either way.
     */
    public void setupClassGuide(){
        boolean skip = true;
        UserRemindConfig userRemindConfig = ConfigSp.getInstance().getUserRemindConfig();
        if(userRemindConfig != null && userRemindConfig.getOffItems() != null){
            skip = true;
            for(String str : userRemindConfig.getOffItems()){
                if("23".equals(str)){
                    skip = false;
                    break;
                }
            }
        }

        final boolean guideShown;
        if(skip){
            guideShown = !hasManageRight();
        }else{
            guideShown = Utils.isYunEduClass(mCurCid) && !hasManageRight();
        }

        // On finger release the guide advances and the add-action view opens. When guideShown is
        // false, a second guide advance is deferred to onResume. Returning true consumes every
        // touch event on the guide.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_UP:{
                        LitClassZoneHelper.getInstance().callNext();
                        showActionView();
                        if(!guideShown){
                            pendingGuideNext = true;
                        }
                        break;
                    }
                }
                return true;
            }
        };
        // The guide's button advances the guide and then starts the invite flow chosen by
        // showInvite.
        View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_UP:{
                        LitClassZoneHelper.getInstance().callNext();
                        showInvite();
                        break;
                    }
                }
                return true;
            }
        };
        LitClassZoneHelper.getInstance().setupClassGuide(getActivity(), guideShown, hasManageRight(), touchListener, btnTouchListener);
    }

    /**
     * Clears the overlay flag locally and sends it to the server so the class guide is not shown
     * again; only for rights 1 or 2, the same values that trigger it in handleLitClassRight.
     */
    private void clearShowOverlay(){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(mCurCid);
        int right = LitClassUtils.getLitClassRight(litClass);
        if(LitClassUtils.needShowOverlay(litClass)){
            if(right == 2 || right == 1){
                litClass.setNeedShowOverlay(false);
                litClassMgr.requestUpdateShowOverlay(litClass);
            }
        }
    }

    public void scrollToTopAndRefresh() {
        // Only runs when the list state is 0 (idle), so an ongoing refresh or load-more is not
        // interrupted.
        if (getState() == 0) {
            if (mRecyclerListView != null)
                mRecyclerListView.scrollToPosition(0);
            if (mUpdateBar != null)
                mUpdateBar.refresh();
        }
    }

    /**
     * Replaces the local row of a just-uploaded activity with the server copy. lactId identifies
     * the local row and actId the server activity. When the list is empty the server item is
     * appended; when it is non-empty but has no matching local row, nothing changes.
     */
    private void updateLocalActivity(long lactId, long actId) {
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        Activity litActivity = litClassMgr.findActivity(mCurCid, actId);
        if (litActivity == null) {
            return;
        }
        if (mItems != null) {
            if (mItems.size() > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == 5) {
                        LitActivityItem litActivity1 = (LitActivityItem) mItems.get(i);
                        // Only rows still in a local state are matched, so a row already replaced
                        // by an earlier message is not touched again.
                        if (LitClassUtils.isLocal(litActivity1.actState)) {
                            if (litActivity1.actId == lactId) {
                                LitActivityItem item = new LitActivityItem(5,
                                        litActivity, getContext());
                                updateItemAudioProgress(item);
                                // Cached files are copied position by position, up to the shorter
                                // of the two file lists, so images already on disk are reused.
                                // loadState and loadTag are reset so the new item reloads from
                                // that cache.
                                if (litActivity1.fileItemList.size() > 0) {
                                    FileItem targetItem = null;
                                    for (int j = 0; j < litActivity1.fileItemList.size(); j++) {
                                        targetItem = null;
                                        if (item.fileItemList != null && j < item.fileItemList.size()) {
                                            targetItem = item.fileItemList.get(j);
                                        }
                                        if (targetItem != null && litActivity1.fileItemList.get(j) != null) {
                                            FileItem fileItem = litActivity1.fileItemList.get(j);
                                            targetItem.cachedFile = fileItem.cachedFile;
                                            targetItem.loadState = 0;
                                            targetItem.loadTag = null;
                                        }
                                    }
                                }
                                // The item is replaced, days are regrouped, and the adapter
                                // receives the whole list.
                                mItems.set(i, item);
                                mergeLitDays();
                                stopAudioPlay(true);
                                break;
                            }
                        }
                    }
                }
            } else {
                LitActivityItem item = new LitActivityItem(5,
                        litActivity, getContext());
                mItems.add(item);
                mergeLitDays();
                stopAudioPlay(true);
            }
        }
    }

    /**
     * Despite the name, this pushes mItems to the adapter and clears mDataChanged when data
     * changed or force is true. With no adapter nothing happens and mDataChanged stays set.
     */
    private void stopAudioPlay(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * Rebuilds the row whose actId equals aid from the manager's copy, keeping its audio progress.
     * If no row matches, nothing is inserted.
     */
    private void updateActivity(long aid) {
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        Activity litActivity = litClassMgr.findActivity(mCurCid,aid);
        if (litActivity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 5) {
                    LitActivityItem litActivity1 = (LitActivityItem) mItems.get(i);
                    if (litActivity1.actId == aid) {
                        LitActivityItem item = new LitActivityItem(5,
                                litActivity, getContext());
                        updateItemAudioProgress(item);
                        mItems.set(i, item);
                        mergeLitDays();
                        stopAudioPlay(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null info hides the bar and its divider; visible false hides them too. Otherwise text,
     * color, icon, button and thumbnail are filled in, and mode, source and code are stored for
     * the click handler and analytics. A non-null info with any view missing changes nothing.
     */
    private void showInviteBar(InviteInfo info) {
        if(inviteZone != null && inviteTv != null &&
                inviteBtn != null && inviteThumb != null && info != null){
            if(info.visible){
                inviteLine.setVisibility(View.VISIBLE);
                inviteZone.setVisibility(View.VISIBLE);

                inviteTv.setText(info.text);
                // A color of 0 means no custom color, so the default description color is used; an
                // icon of 0 clears any previous icon.
                if(info.textColor != 0)
                    inviteTv.setTextColor(info.textColor);
                else
                    inviteTv.setTextColor(getResources().getColor(R.color.text_desc));

                if(info.iconRes != 0)
                    inviteTv.setCompoundDrawablesWithIntrinsicBounds(info.iconRes, 0, 0, 0);
                else
                    inviteTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                // The button is shown only when a title exists.
                if (!TextUtils.isEmpty(info.btnTitle)) {
                    inviteBtn.setText(info.btnTitle);
                    inviteBtn.setVisibility(View.VISIBLE);
                }else
                    inviteBtn.setVisibility(View.GONE);

                // loadInviteThumb updates inviteThumbFile first; the thumbnail view is hidden when
                // there is no file.
                loadInviteThumb(info.thumbUrl);
                if (inviteThumbFile != null) {
                    inviteThumb.setVisibility(View.VISIBLE);
                }else
                    inviteThumb.setVisibility(View.GONE);
                BTImageLoader.loadImage(this, inviteThumbFile, inviteThumb);
                inviteMode = info.mode;
                inviteSource = info.source;
                inviteTipCode = info.code;
            }else{
                inviteZone.setVisibility(View.GONE);
                inviteLine.setVisibility(View.GONE);
            }
        }else if(info == null){
            BTViewUtils.setViewGone(inviteLine);
            BTViewUtils.setViewGone(inviteZone);
        }
    }


    /**
     * A new FileItem is built, with the header thumbnail's display size, only when
     * Utils.fileItemUpdate returns true for the new string and the current item; an empty string
     * drops the thumbnail.
     */
    private void loadInviteThumb(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            if (Utils.fileItemUpdate(extra, inviteThumbFile)) {
                inviteThumbFile = new FileItem(0, 0, 1, "Lit_Activity_Tip");
                inviteThumbFile.setData(extra);
                inviteThumbFile.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_head_invite_thumb_width);
                inviteThumbFile.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_head_invite_thumb_height);
            }
        } else {
            inviteThumbFile = null;
        }
    }

    /**
     * Handles upload progress messages: shows the upload bar and the percentage, except when a
     * floating-window overlay is showing in the tab activity.
     */
    private void refreshItemCommentLike(int upProgress) {
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        if (activity != null) {
            if (BTFloatingWindowHelper.singleton().hasOverlayShow(getActivity())) {
                return;
            }
        }

        showUploadBar(true, true);
        updateUploadProgress(upProgress);
    }

    /**
     * The check-in tab appears only for YunEdu classes where the user has manage right: 10dp
     * padding on both sides and no spacer. Otherwise the spacer shows, only 14dp right padding is
     * set, and the label reads class info. The click handler in getHeadView uses the same
     * condition.
     */
    private void updateTipsVisibility() {
        if (tabBar == null || tabSpace == null || checkInTv == null)
            return;
        boolean isShowCheckIn = Utils.isYunEduClass(mLitClass) && hasManageRight();
        if (isShowCheckIn) {
            int padding = BTScreenUtils.dp2px(getContext(), 10);
            tabBar.setPadding(padding, 0, padding, 0);
            tabSpace.setVisibility(View.GONE);
            checkInTv.setText(R.string.str_lit_zone_tab_check_in);
        } else {
            int padding = BTScreenUtils.dp2px(getContext(), 14);
            tabBar.setPadding(0, 0, padding, 0);
            tabSpace.setVisibility(View.VISIBLE);
            checkInTv.setText(R.string.str_lit_zone_tab_info);
        }
    }

    /**
     * Redraws the header from local state. The counts from getActLocalState are read as
     * [succeeded, failed, waiting, uploading]. Uploading wins, then failed, then waiting, then
     * succeeded; for example, 0 uploading, 2 failed and 3 waiting show the notice-colored "2
     * failed" plural text. With all counts 0 the bar is hidden.
     */
    private void refreshFromServer() {
        refreshTitleInfo();
        updateTips();
        InviteInfo inviteInfo = getInviteInfo();
        showInviteBar(inviteInfo);
        updateTipsVisibility();
        final BTEngine engine = BTEngine.singleton();
        final int[] array = engine.getLitClassMgr().getActLocalState(mCurCid, false);
        int uploadSucceedCount = array[0];
        int uploadFailedCount = array[1];
        int uploadWaittingCount = array[2];
        int uploadingCount = array[3];

        if (uploadSucceedCount > 0 ||
                uploadWaittingCount > 0 ||
                uploadFailedCount > 0 ||
                uploadingCount > 0) {
            showUploadBar(true, true);

            if (uploadingCount > 0) {
                    uploadProIv.setVisibility(View.VISIBLE);
                    uploadDoneIv.setVisibility(View.GONE);
                    if (uploadAnim != null) {
                        uploadAnim.start();
                    }
                    updateUploadProgress(engine.getLitClassMgr().getLitProgress(mCurCid));
            } else {
                uploadProIv.setVisibility(View.GONE);
                if (uploadAnim != null) {
                    uploadAnim.stop();
                }
                if (uploadFailedCount > 0) {
                    uploadStateTv.setTextColor(getResources().getColor(R.color.text_notice));
                    uploadStateTv.setText(getResources().getQuantityString(R.plurals.uploading_fail, uploadFailedCount, uploadFailedCount));
                    uploadDoneIv.setVisibility(View.GONE);
                } else if (uploadWaittingCount > 0) {
                    uploadStateTv.setTextColor(getResources().getColor(R.color.text_Y1));
                    uploadStateTv.setText(getResources().getQuantityString(R.plurals.uploading_waitting, uploadWaittingCount, uploadWaittingCount));
                    uploadDoneIv.setVisibility(View.GONE);
                } else if (uploadSucceedCount >= 0) {
                    uploadStateTv.setTextColor(getResources().getColor(R.color.text_Y1));
                    uploadDoneIv.setVisibility(View.VISIBLE);
                    uploadDoneIv.setImageResource(R.drawable.ic_timeline_upload_uploading_3);
                    uploadStateTv.setText(getResources().getQuantityString(R.plurals.uploading_activity_succeed, uploadSucceedCount, uploadSucceedCount));
                    uploadDoneIv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showUploadBar(false, false);
        }
    }

    /**
     * Acts only when visibility actually changes, so repeated progress messages do not replay the
     * slide animation. anim chooses between sliding in or out and clearing any running animation.
     */
    private void showUploadBar(boolean show, boolean anim) {
        if (uploadBar == null) {
            return;
        }
        if (show) {
            if (uploadBar.getVisibility() == View.GONE || uploadBar.getVisibility() == View.INVISIBLE) {
                if (anim) {
                    uploadBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.upload_bar_right_in));
                } else {
                    uploadBar.clearAnimation();
                }
                uploadBar.setVisibility(View.VISIBLE);
            }
        } else if (uploadBar.getVisibility() == View.VISIBLE) {
            if (anim) {
                uploadBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.upload_bar_right_out));
            } else {
                uploadBar.clearAnimation();
            }
            uploadBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the progress icon visible and restarts its animation if stopped. The percentage is
     * floored at 1, so progress 0 shows "1%" and 57 shows "57%".
     */
    private void updateUploadProgress(int progress) {
        if (uploadStateTv != null) {
            if (Utils.DEBUG) {
                BTLog.d("LitClassZoneFragment", "setUploadProgress : progress = " + progress);
            }
            BTViewUtils.setViewVisible(uploadProIv);
            if (!uploadAnim.isRunning()) {
                uploadAnim.start();
            }
            uploadStateTv.setTextColor(getResources().getColor(R.color.text_Y1));
            uploadStateTv.setText(getResources().getString(R.string.upload_progress) + Math.max(1, progress) + "%");
        }
    }

    /**
     * Redraws the upload bar after an upload event without changing its visibility. With no
     * failed, uploading or waiting items it first shows 100%; the branch below then hides the
     * progress icon and replaces that text with the plain success string.
     */
    private void refreshUploadResult() {
        if (uploadProIv != null && uploadStateTv != null && uploadDoneIv != null) {
            int[] array = BTEngine.singleton().getLitClassMgr().getActLocalState(mCurCid, true);
            int uploadSucceedCount = array[0];
            int uploadFailedCount = array[1];
            int uploadWaittingCount = array[2];
            int uploadingCount = array[3];
            if (uploadFailedCount <= 0 && uploadingCount <= 0 && uploadWaittingCount <= 0) {
                updateUploadProgress(100);
            }
            if (uploadingCount <= 0) {
                uploadProIv.setVisibility(View.GONE);
                if (uploadAnim != null) {
                    uploadAnim.stop();
                }
                if (uploadFailedCount > 0) {
                    uploadStateTv.setTextColor(getResources().getColor(R.color.text_notice));
                    uploadStateTv.setText(getResources().getQuantityString(R.plurals.uploading_fail, uploadFailedCount, uploadFailedCount));
                    uploadDoneIv.setVisibility(View.GONE);
                } else if (uploadWaittingCount > 0) {
                    uploadStateTv.setTextColor(getResources().getColor(R.color.text_Y1));
                    uploadStateTv.setText(getResources().getQuantityString(R.plurals.uploading_waitting, uploadWaittingCount, uploadWaittingCount));
                    uploadDoneIv.setVisibility(View.GONE);
                } else if (uploadSucceedCount >= 0) {
                    uploadStateTv.setTextColor(getResources().getColor(R.color.text_Y1));
                    uploadDoneIv.setVisibility(View.VISIBLE);
                    uploadDoneIv.setImageResource(R.drawable.ic_timeline_upload_uploading_3);
                    uploadStateTv.setText(R.string.uploading_succeed);
                    uploadDoneIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A server tip is used only when this tab is current and a floating-window overlay is showing;
     * otherwise, or when the manager has no tip, the default invite is used.
     */
    private InviteInfo getInviteInfo(){
        InviteInfo tipInfo = null;
        if (isCurrentTab() && BTFloatingWindowHelper.singleton().hasOverlayShow(getActivity())) {
            tipInfo = buildTipInviteInfo();
        }
        if(tipInfo == null){
            tipInfo = buildDefaultInviteInfo();
        }
        return tipInfo;
    }

    /**
     * With manage right the bar invites relatives with source "relative". Without it the bar
     * invites members with source "teacher" and is hidden for YunEdu classes. The tip code here
     * goes to analytics through logTimelineTip.
     */
    private InviteInfo buildDefaultInviteInfo(){
        InviteInfo info = new InviteInfo();
        info.mode = 1;
        if (hasManageRight()) {
            info.btnTitle = getString(R.string.str_lit_invite);
            info.text = getString(R.string.str_lit_class_zone_invite_relative_tip);
            info.source = "relative";
        } else {
            info.btnTitle = getString(R.string.str_lit_invite);
            info.text = getString(R.string.str_lit_class_zone_invite_member_tip);
            if (Utils.isYunEduClass(mLitClass)) {
                info.visible = false;
            }
            info.source = "teacher";
        }
        info.code = "L05";
        info.iconRes = R.drawable.ic_timeline_head_invite_invite;

        return info;
    }

    /**
     * Builds mode 2 from the manager's tip, so the button opens the tip URL. Source and code are
     * empty and there is no icon. Returns null when there is no tip.
     */
    private InviteInfo buildTipInviteInfo(){
        InviteInfo inviteInfo = null;
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        ActivityTip tip = litClassMgr.getTip(mCurCid);
        if (tip != null) {
            inviteInfo = new InviteInfo();
            inviteInfo.text = tip.getDes();
            inviteInfo.btnTitle = tip.getBtnTitle();
            inviteInfo.thumbUrl = tip.getThumb();
            inviteInfo.mode = 2;
            inviteInfo.source = "";
            inviteInfo.code = "";
        }
        return inviteInfo;
    }

    /**
     * Re-reads the class after a statistics reply; if the manager no longer has it, the tab
     * activity goes back to the baby view instead of updating the title.
     */
    private void reloadLitClass() {
        BTEngine engine = BTEngine.singleton();
        mLitClass = engine.getLitClassMgr().getLitClass(mCurCid);
        if (mLitClass == null) {
            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
            if (activity != null)
                activity.backToBaby();
            return;
        }
        refreshTitleInfo();
    }

    /**
     * Same lookup as reloadLitClass, but after a list reply it refreshes the notice and homework
     * dots instead of the title.
     */
    private void reloadLitClassHeader() {
        BTEngine engine = BTEngine.singleton();
        mLitClass = engine.getLitClassMgr().getLitClass(mCurCid);
        if (mLitClass == null) {
            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
            if (activity != null)
                activity.backToBaby();
            return;
        }
        updateTips();
    }

    /**
     * The dot shows only when the student's notice count is above 0; a missing class, student or
     * count hides it.
     */
    private void updateNoticeTip(){
        if(mLitClass != null && mLitClass.getStudent() != null
                && mLitClass.getStudent().getNoticeNum() != null){
            if(mLitClass.getStudent().getNoticeNum() > 0){
                if(noticeTip != null)
                    noticeTip.setVisibility(View.VISIBLE);
            }else{
                if(noticeTip != null)
                    noticeTip.setVisibility(View.GONE);
            }
        }else{
            if(noticeTip != null)
                noticeTip.setVisibility(View.GONE);
        }
    }


    /**
     * Same rule as updateNoticeTip, applied to the homework count and dot.
     */
    private void updateHomeWorkTip(){
        if(mLitClass != null && mLitClass.getStudent() != null
                && mLitClass.getStudent().getHomeWorkNum() != null){
            if(mLitClass.getStudent().getHomeWorkNum() > 0){
                if(workTip != null)
                    workTip.setVisibility(View.VISIBLE);
            }else{
                if(workTip != null)
                    workTip.setVisibility(View.GONE);
            }
        }else{
            if(workTip != null)
                workTip.setVisibility(View.GONE);
        }
    }

    private void updateTips(){
        updateNoticeTip();
        updateHomeWorkTip();
    }

    @Override
    public void notifyDataChanged() {
        stopAudioPlay(true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A local request to redraw this class recreates the adapter, since rebuildItemList is
        // passed true.
        registerMessageReceiver("refresh_litclass_activity",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        long cid = data.getLong("lit_class_id", 0);
                        if (cid == mCurCid) {
                            rebuildItemList(true);
                        }
                    }

                });
        registerMessageReceiver("action_show_next_overlay_with_add_media",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Advances the guide only for arg1 equal to 2, and only while the fragment
                        // sits in the tab host.
                        if(isInTabHost() && MainTabHelper.getTabActivity(getContext()) != null && msg.arg1 == 2){
                            LitClassZoneHelper.getInstance().callNext();
                            pendingGuideNext = false;
                        }
                    }
                });
        registerMessageReceiver("key_class_dynamic_msg",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // msg.obj carries the class id as a Long; the refresh is deferred to the
                        // next onResume rather than run while the tab may be hidden.
                        long cid = (Long)msg.obj;
                        if(cid == mCurCid)
                            needRefreshOnResume = true;
                    }
                });


        registerMessageReceiver("/litclass/student/quit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Quit and member-list replies only swap in the manager's current class
                        // object when one exists; nothing is redrawn here.
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        LitClass litClass = litClassMgr.getLitClass(mCurCid);
                        if(litClass != null)
                            mLitClass = litClass;
                    }
                });

        registerMessageReceiver("/litclass/teacher/quit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        LitClass litClass = litClassMgr.getLitClass(mCurCid);
                        if(litClass != null)
                            mLitClass = litClass;
                    }
                });


        registerMessageReceiver("/litclass/parent/quit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        LitClass litClass = litClassMgr.getLitClass(mCurCid);
                        if(litClass != null)
                            mLitClass = litClass;
                    }
                });

        registerMessageReceiver("/litclass/class/member/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        LitClass litClass = litClassMgr.getLitClass(mCurCid);
                        if(litClass != null)
                            mLitClass = litClass;
                    }
                });

        registerMessageReceiver("/litclass/class/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The upload prompt is hidden whatever the result. On success, update type
                        // 4, the value updateAvatar passes to requestUpdateLitClass, reloads the
                        // avatar after 200 ms.
                        hideMainUploadPrompt();
                        if (BaseFragment.isMessageOK(msg)) {
                            BTEngine engine = BTEngine.singleton();
                            LitClassMgr litClassMgr = engine.getLitClassMgr();
                            LitClass litClass = litClassMgr.getLitClass(mCurCid);
                            if(litClass != null)
                                mLitClass = litClass;
                            Bundle bundle = msg.getData();
                            int result_type = bundle.getInt("lit_update_type", -1);
                            if (result_type == 4) {
                                MyApplication.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                            refreshAvatar();
                                    }
                                }, 200L);
                            }
                        }
                    }
                });

        registerMessageReceiver("/litclass/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            // Replies for other classes are ignored; for this class the row is
                            // rebuilt and the upload bar refreshed.
                            long actId = bundle.getLong("actid", 0);
                            long cid = bundle.getLong("lit_class_id", 0);
                            if(cid != mCurCid){
                                return;
                            }
                            updateActivity(actId);
                            refreshUploadResult();
                        }
                    }
                });

        registerMessageReceiver("update_activity_after_bcamera",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            // This message uses the keys "actId" and "id", not the "actid" and
                            // "lit_class_id" used by the other activity messages.
                            long actId = bundle.getLong("actId", 0);
                            long cid = bundle.getLong("id", 0);
                            if(cid != mCurCid){
                                return;
                            }
                            updateActivity(actId);
                        }
                    }
                });

        registerMessageReceiver("/litclass/acti/single/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseFragment.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            // Removes the deleted row without checking the class id. While hidden
                            // the adapter update is deferred through mDataChanged; otherwise it is
                            // pushed at once. Errors are shown only while visible.
                            long actId = bundle.getLong("actid", 0);
                            if (mItems != null) {
                                for (int i = 0; i < mItems.size(); i++) {
                                    if (mItems.get(i).itemType == 5) {
                                        LitActivityItem item = (LitActivityItem) mItems.get(i);
                                        if (item.actId == actId) {
                                            mItems.remove(i);
                                            mergeLitDays();
                                            if (!isFragmentVisible()) {
                                                mDataChanged = true;
                                                break;
                                            }
                                            stopAudioPlay(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            refreshUploadResult();
                        } else if (isFragmentVisible()) {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                });

        registerMessageReceiver("/litclass/acti/new",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        // The class check runs before the success check, so failures for other
                        // classes are ignored as well.
                        long lactId = bundle.getLong("lactid", 0);
                        long actId = bundle.getLong("actid", 0);
                        long cid = bundle.getLong("lit_class_id", 0);
                        if(cid != mCurCid){
                            return;
                        }
                        if (BaseFragment.isMessageOK(msg)) {
                            updateLocalActivity(lactId, actId);
                            refreshUploadResult();
                        }
                    }
                });

        registerMessageReceiver("/litclass/acti/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        // A reply matching the pending load-more id is a page, not a refresh. A
                        // successful page with network available keeps the more row only when it
                        // holds 20 or more activities: 20 keeps it, 13 drops it. Failure or no
                        // network keeps the row so the user can retry. The refresh flags are not
                        // touched.
                        int requestId = bundle.getInt("requestId", 0);
                        if (moreActivityRequestId != 0
                                && moreActivityRequestId == requestId) {
                            setState(0, false, false, true);
                            ActivityListRes res =
                                    (ActivityListRes) msg.obj;
                            if (res != null) {
                                List<Activity> activityList = res.getActivities();
                                boolean hasMore;
                                if (BaseFragment.isMessageOK(msg) && activityList != null
                                        && BTNetWorkUtils.networkIsAvailable(getContext())) {
                                    if (activityList.size() >= 20) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                } else {
                                    hasMore = true;
                                }
                                appendActivities(activityList, hasMore);
                            }
                            return;
                        }

                        // Outside load-more, only a reply to a refresh still waiting on its list
                        // is handled. Success rebuilds the camera title item, flags an invite
                        // refresh and updates the tip dots; onRefreshDone waits for the statistics
                        // reply.
                        if (!listRequestPending) {
                            return;
                        }
                        listRequestPending = false;
                        if (BaseFragment.isMessageOK(msg)) {
                            initRightTitleItem();
                            needInviteRefresh = true;
                            reloadLitClassHeader();
                        }
                        if (!statisRequestPending) {
                            onRefreshDone();
                        }
                    }
                });

        registerMessageReceiver("/litclass/acti/statis/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Mirror of the list reply: clears statisRequestPending, and on success
                        // reloads the class, cover and avatar. onRefreshDone runs only if the list
                        // reply has already arrived.
                        if (!statisRequestPending) {
                            return;
                        }
                        statisRequestPending = false;
                        if (BaseFragment.isMessageOK(msg)) {
                            needInviteRefresh = true;
                            reloadLitClass();
                            BTEngine engine = BTEngine.singleton();
                            LitClassMgr litClassMgr = engine.getLitClassMgr();
                            mLitClass = litClassMgr.getLitClass(mCurCid);
                            refreshCover();
                            refreshAvatar();
                        }
                        if (!listRequestPending) {
                            onRefreshDone();
                        }
                    }

                });
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            long litClassId = data.getLong("lit_class_id", 0);
                            int uploadProgress = data.getInt("upload_progress", 0);
                            // Only progress for a known class id equal to the current one updates
                            // the bar.
                            if (litClassId > 0 && litClassId == mCurCid) {
                                refreshItemCommentLike(uploadProgress);
                            }
                        }
                    }
                });

        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        int index = 0;
                        long actId = data.getLong("actid", 0);
                        int status = data.getInt("status", 0);
                        boolean update_invite_bar = data.getBoolean("update_invite_bar", false);
                        // Updates the row's upload state and pushes the list without checking the
                        // class id. The upload bar is refreshed for every status except 5, which
                        // refreshes it only when update_invite_bar is set.
                        if (mItems != null) {
                            for (; index < mItems.size(); index++) {
                                if (mItems.get(index).itemType == 5) {
                                    LitActivityItem actItem = (LitActivityItem) mItems.get(index);
                                    if (actItem.actId == actId) {
                                        actItem.actState = status;
                                        stopAudioPlay(true);
                                        if(status != 5
                                                || update_invite_bar) {
                                            refreshUploadResult();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
        registerMessageReceiver("/public/litclass/student/sign",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Closes the waiting dialog opened by punch.
                        hideBTWaittingDialog();
                    }
                });
    }

    private void onActIdsResult(Intent data) {
        if (data != null) {
            // Both statistics screens return the chosen activity ids as strings under "actIds".
            List<String> ids = data.getStringArrayListExtra("actIds");
            addActivitiesByIds(ids);
        }
    }

    private void onSelectedActIdsResult(Intent data) {
        if (data != null) {
            List<String> ids = data.getStringArrayListExtra("actIds");
            addActivitiesByIds(ids);
        }
    }

    /**
     * Ids are added from last to first, and only the first id, processed last, triggers a refresh,
     * so days are merged and the adapter notified once after all inserts.
     */
    private void addActivitiesByIds(List<String> ids) {
        if (ids != null) {
            for (int i = ids.size() - 1; i >= 0; i--) {
                long aId = Long.valueOf(ids.get(i));
                if (i == 0)
                    addActivity(aId, false, true);
                else
                    addActivity(aId, false, false);
            }
        }
    }

    /**
     * Each pre-upload activity is added with isTemp true, so the list refreshes per item but the
     * guide does not advance.
     */
    private void addPreUploadActivities() {
        LitClassMgr litMgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> acts = litMgr.getPreUploadActis();
        if (acts != null) {
            for (int i = acts.size() - 1; i >= 0; i--) {
                Activity act = acts.get(i);
                if (act != null && act.getActid() != null) {
                    addActivity(act.getActid(), true, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with resultCode -1 (Activity.RESULT_OK) are handled; the add-photo helper
        // sees every such result before the request-code dispatch.
        if (resultCode != -1)
            return;
        if(addPhotoHelper != null) addPhotoHelper.onResult(requestCode, resultCode, data);
        // 21 is the request code editActivity starts its editor with.
        if (requestCode == 21) {
            onEditedActivityResult(data);
        } else if(requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_INFO
                || requestCode == CommonUI.REQUEST_CODE_TO_MEMBER_LIST){
            updateListAfterRemoveClass();
        } else if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            onActivityDetailResult(data);
        }  else if (requestCode == CommonUI.REQUEST_CODE_UPLOAD_RECODER) {
            rebuildItemList(false);
        } else if (requestCode == CommonUI.REQUEST_CODE_TIMELINESTATIS) {
            onActIdsResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TIMELINECELL) {
            onSelectedActIdsResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_ALBUM) {
            rebuildItemList(false);
        } else if (requestCode == 127) {
            addPreUploadActivities();
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_NOTICE_LIST) {
            rebuildItemList(false);
        }else if (isPhotoRequest(requestCode)) {
            if (takePhotoHelper != null)
                takePhotoHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the add-action view when it is showing and not animating; returning
        // false lets the host handle back.
        if(actionView != null && actionView.isShow() && !actionView.isShowAnimation()){
            actionView.startFadeAndDown();
            return true;
        }
        return false;
    }

    /**
     * After the class info or member list screen returns, the tab goes back to the baby view when
     * the manager no longer has this class.
     */
    public void updateListAfterRemoveClass() {
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        mLitClass = litClassMgr.getLitClass(mCurCid);
        if (mLitClass == null) {
            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
            if (activity != null)
                activity.backToBaby();
        }
    }

    private void onEditedActivityResult(Intent data) {
        if (data != null) {
            long localId = data.getLongExtra("actId", 0);
            addActivity(localId, false, true);
        }
    }

    /**
     * Removes any existing row with the same id, then inserts the new row before the first
     * activity row with an older time, keeping newest first: with times 300, 200, 100, a new 250
     * goes before 200. If the activity is not found nothing is inserted, but the refresh below
     * still runs.
     */
    private void addActivity(long localId, boolean isTemp, boolean refresh) {
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCurCid, localId);
        if(activity != null) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem it = mItems.get(i);
                    if (it.itemType == 5) {
                        LitActivityItem currentItem = (LitActivityItem) it;
                        if (currentItem.actId == localId) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }

            LitActivityItem item = new LitActivityItem(5, activity, getContext());
            updateItemAudioProgress(item);
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            if (mItems.size() > 0) {
                int index = -1;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem targetItem = mItems.get(i);
                    if (targetItem.itemType == 5) {
                        LitActivityItem temp = (LitActivityItem) targetItem;
                        if (item.actTime > temp.actTime) {
                            index = i;
                            mItems.add(i, item);
                            break;
                        }
                    }
                }
                // No older activity was found, so the row is placed right after the last activity
                // row, or after the header when there is none. Any rows after that, such as
                // summaries, stay below it.
                if (index < 0) {
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        if (mItems.get(i).itemType == 5 || mItems.get(i).itemType == 0) {
                            mItems.add(i+1, item);
                            break;
                        }
                    }
                }
            } else {
                mItems.add(item);
            }
        }
        // isTemp keeps pre-upload additions from advancing the guide. While hidden, mDataChanged
        // is set so onResume pushes the change.
        if(refresh) {
            mergeLitDays();
            if (mAdapter == null) {
                createAdapter();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            if(!isTemp) {
                LitClassZoneHelper.getInstance().callNext();
                pendingGuideNext = false;
            }
        }
        if (!isFragmentVisible())
            mDataChanged = true;
    }
    /**
     * A new adapter shares the audio player and is bound to the current mItems instance; later
     * replacements of mItems must be passed in with setItems.
     */
    private void createAdapter() {
        mAdapter = new LitClassAdapter(this, mRecyclerListView, getPageNameWithId(),getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * Local activities must enter edit mode through requestEditLocalActivity; a nonzero return is
     * shown as an error and the editor is not opened. Rows with praise data open the notice editor
     * with add type 2, others the recorder. Its result arrives as request code 21.
     */
    @Override
    public void editActivity(long aid) {
        LitActivityItem itemData = getLitActivityItem(aid);
        if (itemData == null) {
            return;
        }
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCurCid, aid);
        if (activity != null) {
            if (LitClassUtils.isLocal(activity)) {
                int ret = litClassMgr.requestEditLocalActivity(mCurCid, aid);
                if (ret != 0) {
                    CommonUI.showError(getContext(), ret);
                    return;
                }
            }
            Intent intent;
            if (itemData.praiseData != null) {
                intent = new Intent(getContext(), AddClassNoticeActivity.class);
                intent.putExtra("from_lit_class_add_type", 2);
            } else {
                intent = new Intent(getContext(), AddClassRecorder.class);
            }

            intent.putExtra("actId", aid);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("from_edit", true);
            intent.putExtra("frommsg", false);
            intent.putExtra("year", 0);
            intent.putExtra("month", 0);
            startActivityForResult(intent, 21);
        }
    }

    private void resetUpdateBarCover() {
        if (mUpdateBar != null)
            mUpdateBar.resetCover();
    }

    /**
     * Builds a fresh list from the manager's cached activities and statistics. Rows whose ids are
     * already shown reuse their LitActivityItem, updated in place and removed from the old list so
     * they cannot match twice; any new id sets needScrollToTop. Unsupported activities are
     * skipped.
     */
    private void rebuildItemList(boolean needCreateAdapter) {
        if (mLitClass == null) {
            return;
        }
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();

        List<Activity> activities =
                litClassMgr.getActivityList(mCurCid, 0, 0, 7);

        List<ActivityStatis> statis =
                litClassMgr.getStatisList(mCurCid, 0, 0);
        boolean more_activity = litClassMgr.hasMoreActivityOnCloud(mCurCid,
                0, 0);

        List<BaseItem> items = new ArrayList<>();
        int count = 0;
        boolean needScrollToTop = false;
        if (activities != null) {
            count = activities.size();
            for (int i = 0; i < count; i++) {
                Activity activity = activities.get(i);
                if (activity == null) {
                    continue;
                }
                if (!LitActivityItem.isSupportLitAct(activity)) {
                    continue;
                }
                LitActivityItem item = null;
                if (mItems != null) {
                    long aid = 0;
                    if (activity.getActid() != null) {
                        aid = activity.getActid();
                    }
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == 5) {
                            LitActivityItem old = (LitActivityItem) mItems.get(j);
                            if (old.actId == aid) {
                                old.update(activity, getContext());
                                item = old;
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new LitActivityItem(5, activity, getContext());
                    needScrollToTop = true;
                }
                items.add(item);
            }

        }
        // The more row is added only when statistics exist and the cloud reports more activities.
        if (ArrayUtils.isNotEmpty(statis) && more_activity) {
            items.add(mMoreItem);
        }
        addStatisItems(statis, items, count);

        mItems = items;
        // A header row is inserted at index 0 unless the first row already is one; the adapter
        // turns type 0 into the cached header view.
        if (mItems.isEmpty() || mItems.get(0).itemType != 0) {
            mItems.add(0, new BaseItem(0));
        }
        mergeLitDays();
        // The existing adapter is reused unless needCreateAdapter is set or none exists.
        if (!needCreateAdapter && mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        } else {
            createAdapter();
        }
        if (needScrollToTop) {
            mRecyclerListView.scrollToPosition(0);
        }
    }

    /**
     * Adds summary rows for activities not among the count already loaded. Leading statistics in
     * the current month or later are summed first. If that sum exceeds count, a current-month row
     * with the sum is added; otherwise left holds the loaded activities that belong to older
     * periods.
     */
    private void addStatisItems(List<ActivityStatis> statisList,
                                List<BaseItem> items, int count) {
        if (items == null) {
            return;
        }
        if (statisList != null) {
            int culCount = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Moved to the month's last day before reading year and month; only those two fields
            // are used afterwards.
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            ActivityStatis statis = null;
            int pos = 0;
            for (; pos < statisList.size(); pos++) {
                statis = statisList.get(pos);
                if (statis.getDate() == null) {
                    break;
                }
                int segs[] = Utils.getDateSegment(statis.getDate());
                if (currentYear == segs[0]
                        && currentMonth <= segs[1]
                        || currentYear < segs[0]) {
                    if (statis.getCount() != null) {
                        culCount += statis.getCount();
                    }
                } else {
                    break;
                }
            }

            int relaviveMonth = 0;
            int relaviveYear = 0;
            Calendar createTime = Calendar.getInstance();
            createTime.setTime(mLitClass != null ? mLitClass.getCreateTime() : null);
            int creatYear = createTime.get(Calendar.YEAR);
            int creatMonth = createTime.get(Calendar.MONTH);
            relaviveMonth = currentMonth - creatMonth;
            relaviveYear = currentYear - creatYear;
            int left = 0;
            boolean isHaveBabyStat = false;
            if (culCount > count) {
                StatItem item = new StatItem(statis, 2);
                item.year = currentYear;
                item.month = currentMonth;
                item.dateType = 0;
                item.count = culCount;
                item.isYun = false;
                setRelativeTime(item, relaviveMonth, relaviveYear);
                items.add(item);
                isHaveBabyStat = true;
            } else {
                left = count - culCount;
            }
            // Remaining statistics become month rows in the current year or year rows for other
            // years, with month -1. A row is added only when its count exceeds the loaded
            // activities still covering it. Example: count 7 and current sum 4 give left 3; May
            // with 2 is skipped, leaving 1; April with 5 is added and left becomes 0.
            for (; pos < statisList.size(); pos++) {
                statis = statisList.get(pos);
                StatItem item = new StatItem(statis, 2);
                item.isYun = false;
                if (statis.getDate() != null) {
                    int segs[] = Utils.getDateSegment(statis.getDate());
                    if (currentYear == segs[0]) {
                        item.year = currentYear;
                        item.month = segs[1];
                        item.dateType = 1;
                        relaviveMonth = item.month - creatMonth;
                        relaviveYear = item.year - creatYear;
                        setRelativeTime(item, relaviveMonth, relaviveYear);
                    } else {
                        item.year = segs[0];
                        item.month = -1;
                        item.dateType = 2;
                        relaviveMonth = 0;
                        relaviveYear = item.year - creatYear;
                        item.relativeYear = relaviveYear;
                        item.relativeMonth = relaviveMonth;
                    }
                } else {
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                item.count = V.ti(statis.getCount());
                if (item.count > left) {
                    if (!isHaveBabyStat) {
                        isHaveBabyStat = true;
                    }
                    items.add(item);
                    left = 0;
                } else {
                    left = left - item.count;
                }
            }
        }
    }

    /**
     * Converts the gap from the class's creation into years and months. A negative year gives -1
     * for both. A negative month borrows a year: month -3 and year 2 become month 9 and year 1. If
     * borrowing makes the year negative, such as year 0 and month -3, both are clamped to 0.
     */
    private void setRelativeTime(StatItem item, int relaviveMonth, int relaviveYear) {
        if (item == null) {
            return;
        }
        if (relaviveYear < 0) {
            item.relativeYear = -1;
            item.relativeMonth = -1;
            return;
        }
        if (relaviveMonth < 0) {
            relaviveMonth += 12;
            relaviveMonth %= 12;
            relaviveYear -= 1;
        }
        if (relaviveYear < 0) {
            relaviveYear = 0;
            relaviveMonth = 0;
        }
        item.relativeYear = relaviveYear;
        item.relativeMonth = relaviveMonth;
    }

    /**
     * Appends a load-more page. The last more row is removed, then new activities are inserted
     * before the summary rows, counted as all type 2 rows: 10 rows with 3 summaries insert at
     * index 7. A more row follows the new activities when more is true.
     */
    private void appendActivities(List<Activity> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (BaseItem.isType(mItems.get(i), 3)) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        int count = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (BaseItem.isType(mItems.get(i), 2)) {
                count++;
            }
        }
        int index;
        if (mItems.size() > 0) {
            index = mItems.size() - count;
        } else {
            index = 0;
        }
        if (index < 0) {
            index = 0;
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Activity activity = list.get(i);
                if (activity == null) {
                    continue;
                }
                if (!LitActivityItem.isSupportLitAct(activity)) {
                    continue;
                }

                LitActivityItem item = new LitActivityItem(5, activity, getContext());
                mItems.add(index, item);
                index++;
            }
        }
        if (more) {
            mItems.add(index, mMoreItem);
        }
        mergeLitDays();
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        // When visible in the tab, the page also advances the guide and may show the offline
        // prompt.
        if (isFragmentVisible() && MainTabHelper.getTabActivity(getContext()) != null) {
            LitClassZoneHelper.getInstance().callNext();
            pendingGuideNext = false;
            showOfflinePromptIfNeeded();
        }

    }

    /**
     * The prompt appears only with no floating overlay, no open invite dialog, the fragment
     * visible and no network.
     */
    private void showOfflinePromptIfNeeded() {
        if (!BTFloatingWindowHelper.singleton().hasOverlayShow(getActivity())
                && !inviteDialogShown
                && isFragmentVisible() &&
                !BTNetWorkUtils.networkIsAvailable(getContext())) {
            TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
        }
    }

    @Override
    public Date getCreateDate() {
        return mLitClass == null ? null : mLitClass.getCreateTime();
    }

    /**
     * A new tag is generated first, so any earlier request's result is ignored even when this call
     * returns early. The size comes from the photo helper or a 61dp square. getFitInImageUrl
     * yields [avatarUrl, imageUrl]; without imageUrl the default avatar is shown.
     */
    private void refreshAvatar() {
        avatarRequestTag = RequestManager.generateRequestTag();
        FileData avatarFileData = null;
        String avatarStr = mLitClass != null ? mLitClass.getAvatar() : null;
        if (!TextUtils.isEmpty(avatarStr)) {
            avatarFileData = FileDataUtils.createFileData(avatarStr);
        }
        if (avatarFileData == null) {
            if (avatarIv != null) {
                avatarIv.setImageResource(R.drawable.ic_lit_class_default_avatar);
            }
        } else {
            String avatarUrl = null;
            String imageUrl = null;
            int width = 0;
            int height = 0;
            if(takePhotoHelper != null){
                width = takePhotoHelper.getAvatarWidth();
                height = takePhotoHelper.getAvatarHeight();
            }else{
                width = ScreenUtils.dp2px(getContext(), 61);
                height = ScreenUtils.dp2px(getContext(), 61);
            }
            String[] imgUrls = ImageUrlUtil.getFitInImageUrl(avatarFileData,
                    width, height, true, true);
            if (imgUrls != null) {
                avatarUrl = imgUrls[0];
                imageUrl = imgUrls[1];
            }
            if (imageUrl == null) {
                if (avatarIv != null) {
                    avatarIv.setImageResource(R.drawable.ic_lit_class_default_avatar);
                }
                return;
            }
            if (avatarLoadState == 1) {
                avatarLoadState = 0;
            }
            avatarLoadState = 1;
            BTImageLoader.loadImage(this, avatarUrl, imageUrl,
                    2, width, height,
                    avatarTarget, avatarRequestTag);
        }
    }

    /**
     * Acts only while a load is running. A bitmap result is cropped to a circle; an
     * OutOfMemoryException while cropping is logged and leaves the previous image in place. Any
     * other result shows the default avatar.
     */
    private void onAvatarLoaded(Object target, int errorCode, Drawable result) {
        if (avatarLoadState == 1) {
            if (result instanceof BitmapDrawable) {
                avatarLoadState = 2;
                if (avatarIv != null) {
                    try {
                        avatarIv.setImageBitmap(DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable)result).getBitmap(), 0));
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (avatarIv != null)
                    avatarIv.setImageResource(R.drawable.ic_lit_class_default_avatar);
                if (errorCode == 0) {
                    avatarLoadState = 0;
                } else {
                    avatarLoadState = 3;
                }
            }
        }
    }

    @Override
    public void loadAvatar(Bitmap bitmap){
        if(avatarIv != null && bitmap != null){
            try {
                avatarIv.setImageBitmap(DWBitmapUtils.getCircleCornerBitmap(bitmap, 0));
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void updateAvatar(String fileName){
        // Edits a Gson copy, so mLitClass keeps the old avatar until the server reply. Update type
        // 4 triggers the delayed avatar refresh in the class info receiver. A failed copy means no
        // request is sent.
        LitClass litClass = copyLitClass();
        if(litClass != null ) {
            litClass.setAvatar(fileName);
            BTEngine engine = BTEngine.singleton();
            LitClassMgr litClassMgr = engine.getLitClassMgr();
            litClassMgr.requestUpdateLitClass(litClass, 4);
        }
    }

    /**
     * With no cover data, coverUrl is cleared and the default cover shown. getFitinImageUrl yields
     * [0] small url and [1] key; "larger" in [2] supplies a large url in [4] and its size in [5].
     */
    private void refreshCover() {
        FileData coverFileData = null;
        String coverStr = null;
        if (mLitClass != null) {
            coverStr = mLitClass.getCover();
        }
        if (!TextUtils.isEmpty(coverStr)) {
            coverFileData = FileDataUtils.createFileData(coverStr);
        }
        if (coverFileData == null) {
            coverUrl = null;
            if (coverIv != null) {
                coverIv.setImageResource(R.drawable.ic_lit_timeline_def_cover);
            }
            return;
        }
        int coverWidth;
        int coverHeight;
        if(takePhotoHelper != null) {
            coverWidth = takePhotoHelper.getCoverWidth();
            coverHeight = takePhotoHelper.getCoverHeight();
        }else{
            coverWidth = ScreenUtils.getScreenWidth(getContext());
            coverHeight = coverWidth;
        }
        int largeSize = 0;
        String largeUrl = null;
        String key = null;
        String smallUrl = null;
        String[] imgUrls = ImageUrlUtil.getFitinImageUrl(coverFileData,
                coverWidth, coverHeight, true);
        if (imgUrls != null) {
            smallUrl = imgUrls[0];
            key = imgUrls[1];
            if ("larger".equals(imgUrls[2])) {
                largeUrl = imgUrls[4];
                largeSize = Integer.parseInt(imgUrls[5]);
            }
        }
        if (key == null) {
            if (coverIv != null)
                coverIv.setImageResource(R.drawable.ic_lit_timeline_def_cover);
            return;
        }
        // Reloads only when the key changed or no load is running or done (state 0 or 3). A
        // running load is abandoned by clearing its tag, then a new tag and state 1 are set. A
        // known large size is requested as a square of that size, otherwise at the cover
        // dimensions.
        if (!key.equals(coverUrl) || (coverLoadState != 2 &&
                coverLoadState != 1)) {
            if (coverLoadState == 1) {
                coverLoadState = 0;
                coverRequestTag = 0;
            }

            coverUrl = key;
            if (coverIv != null)
                coverIv.setImageResource(R.drawable.ic_lit_timeline_def_cover);
            coverRequestTag = RequestManager.generateRequestTag();
            coverLoadState = 1;
            if(largeSize > 0){
                BTImageLoader.loadImage(this,
                        smallUrl, largeUrl, key,
                        1,
                        largeSize, largeSize, largeSize,
                        coverTarget, coverRequestTag);
            }else{
                BTImageLoader.loadImage(this,
                        smallUrl, largeUrl, key,
                        1,
                        coverWidth, coverHeight, largeSize,
                        coverTarget, coverRequestTag);
            }
        }
    }

    private void initViews() {
        View punchBtn = findViewById(R.id.punch_btn);
        // The punch button shows only in debug builds for a class with a student entry.
        if (Utils.DEBUG && LitClassUtils.hasLitClassStu(mLitClass)) {
            punchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    punch();
                }
            });
            punchBtn.setVisibility(View.VISIBLE);
        } else {
            punchBtn.setVisibility(View.GONE);
        }
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mTitleBar = (TitleBarV1)findViewById(R.id.title_bar);
        mTitleBarBg = (ImageView)findViewById(R.id.title_bg);
        layoutTimelineTitle();

        // The left item is the back button, restyled white on the transparent title; its tip dot
        // is driven by setBabyTipVisible.
        View leftView = mTitleBar.addLeftCustomItem(R.layout.title_bar_babylist);
        TextView tt = leftView.findViewById(R.id.btn_back);
        if (tt != null) {
            tt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_w_small, 0, 0, 0);
            tt.setTextColor(getResources().getColor(R.color.text_white));
        }
        mTitleBar.setTitleBarBackgroundColor(0);
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        mTitleBar.setBtLineVisible(false);
        babyTipView = leftView.findViewById(R.id.tv_tip);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                if (mAddCommentHelper != null)
                    mAddCommentHelper.setOperBarVisible(false, false);
                MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                if (activity != null)
                    activity.backToBaby();
            }
        });

        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerListView);
            }
        });

        initRightTitleItem();

        mRecyclerListView = (RecyclerListView)findViewById(R.id.list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Bounds are checked against mItems while the row is read from the adapter. Type 5
                // opens the activity detail and type 3 loads more; type 2 opens the summary for
                // its period, with month passed plus one, so year rows with month -1 send 0.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem baseItem = mAdapter.getItem(position);
                if(baseItem == null) return;
                if (baseItem.itemType == 5) {
                    LitActivityItem item = (LitActivityItem) baseItem;
                    toActivityDetail(item.actId, false);
                } else if (baseItem.itemType == 3) {
                    openMoreActivities();
                } else if (baseItem.itemType == 2) {
                    StatItem item = (StatItem) baseItem;
                    int year = item.year;
                    int month = item.month + 1;
                    // Summary rows without a date have year 0 and do nothing.
                    if (year <= 0) {
                        return;
                    }
                    // Year rows open the statistics screen; month rows, including the
                    // current-month row, open the activity list anchored at the last activity row
                    // shown.
                    if (item.dateType == 2) {
                        Intent intent = new Intent(getContext(), TimeLineStatisActivity.class);
                        intent.putExtra("lit_class_id", mCurCid);
                        intent.putExtra("from_lit_class", true);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TIMELINESTATIS);
                    } else {
                        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 6);
                        long targetActId = getLastActivityId();
                        if(targetActId > 0)
                            intent.putExtra("actId", targetActId);
                        intent.putExtra("lit_class_id", mCurCid);
                        intent.putExtra("from_lit_class", true);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TIMELINECELL);
                    }
                }
            }
        });
        // Builds the header now so its view fields exist before the first adapter binds it.
        getHeadView();
    }


    private void initRightTitleItem() {
        if (mTitleBar != null) {
            // The right item is replaced on each call, so calls after every successful list reply
            // do not stack camera buttons; the alpha is reapplied to the new icon.
            mTitleBar.removeRight();
            View cameraView = mTitleBar.addRightCustomItem(R.layout.titlebar_camera);
            mCameraBg = cameraView.findViewById(R.id.camera_bg);
            mCameraIv = cameraView.findViewById(R.id.camera);
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    AliAnalytics.logLitClassV3(getPageNameWithId(), "Open_Home",
                            null, AliAnalytics.getOpenHomeExtInfo("LitClassZone"));
                    if (mAddCommentHelper != null)
                        mAddCommentHelper.setOperBarVisible(false, false);
                    showActionView();
                }
            });
            updateTitleAlpha(getAlpha());
        }
    }

    /**
     * Scans from the end and returns the id of the last activity row in the list, or 0 when there
     * is none.
     */
    private long getLastActivityId() {
        if(mItems != null && mItems.size() > 0){
            for(int i = mItems.size() - 1; i >= 0; i --){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 5){
                    return ((LitActivityItem)item).actId;
                }

            }
        }
        return 0;
    }


    private void scrollListToTop(){
        if (mRecyclerListView != null) {
            mRecyclerListView.scrollToPosition(0);
        }
    }

    static class HeaderHolder extends BaseRecyclerHolder{
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The header is inflated once and cached; LitClassAdapter returns this same view for every
     * header holder.
     */
    private View getHeadView() {
        if (headView != null) {
            return headView;
        }
        headView = LayoutInflater.from(getContext()).inflate(R.layout.lit_class_zone_head, mRecyclerListView, false);
        tabBar = headView.findViewById(R.id.tab_bar);
        tabSpace = headView.findViewById(R.id.tab_space);
        View checkInView = headView.findViewById(R.id.check_in_view);
        checkInTv = headView.findViewById(R.id.check_in_tv);
        checkInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isYunEduClass(mLitClass) && hasManageRight()) {
                    openCheckIn();
                } else {
                    openClassInfo();
                }
            }
        });
        View memberView = headView.findViewById(R.id.member_view);
        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberList();
            }
        });
        View albumView = headView.findViewById(R.id.album_view);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });

        View noticeView = headView.findViewById(R.id.notice_view);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNoticeList();
            }
        });

        noticeTip = headView.findViewById(R.id.notice_tip);
        View workView = headView.findViewById(R.id.work_view);
        workView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHomeworkList();
            }
        });

        workTip = headView.findViewById(R.id.work_tip);
        avatarProgress = headView.findViewById(R.id.avatar_progressbar);
        avatarIv = headView.findViewById(R.id.avatar_iv);
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarOptions();
                logClick("Click_Avatar", null);
            }
        });
        nameTv = headView.findViewById(R.id.name_tv);
        desTv = headView.findViewById(R.id.des_tv);
        coverIv = headView.findViewById(R.id.lit_cover);
        coverIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClassInfo();
            }
        });
        coverIv.setImageResource(R.drawable.ic_lit_timeline_def_cover);
        // The cover view and its size are handed to the update bar, and the bar keeps its state
        // during a refresh instead of resetting or accepting new pulls.
        mUpdateBar.setCoverView(coverIv);
        mUpdateBar.setCoverWAndH(ScreenUtils.getScreenWidth(getContext()),
                getResources().getDimensionPixelSize(R.dimen.lit_class_head_cover_height));
        mUpdateBar.setRefreshViewVisible(false);
        mUpdateBar.setNotResetWhenRefresh(true);
        mUpdateBar.setNotPullWhenRefresh(true);
        mUpdateBar.setPullListener(new RefreshableView.PullListener() {
            @Override
            public void onReset(RefreshableView bar) {
                // Hides the avatar spinner that refreshFromServer(true) showed.
                hideAvatarProgress();
            }

            @Override
            public void onPull(RefreshableView bar, int state, float overPercent) {

            }
        });

        uploadBar = headView.findViewById(R.id.upload_bar);
        layoutUploadBar(uploadBar);
        // The upload bar opens the upload list for this class; its return rebuilds the list.
        uploadBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 7);
                intent.putExtra("lit_class_id", mCurCid);
                intent.putExtra("from_lit_class", true);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_UPLOAD_RECODER);
            }
        });
        uploadProIv = uploadBar.findViewById(R.id.upload_pro);
        // The upload icon's drawable in the layout must be an AnimationDrawable for this cast.
        uploadAnim = (AnimationDrawable) uploadProIv.getDrawable();
        uploadDoneIv = uploadBar.findViewById(R.id.iv_upload_done);
        uploadStateTv = uploadBar.findViewById(R.id.tv_upload_state);


        inviteZone = headView.findViewById(R.id.invite_zone);
        inviteLine = headView.findViewById(R.id.invite_line);
        inviteBtn = headView.findViewById(R.id.invite_btn);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 logs the tip click, sends monitor logs of type 2 and opens the tip URL
                // when it parses. Mode 1 invites relatives for users with manage right and shows
                // the invite dialog for others.
                if (inviteMode == 2) {
                    BTEngine engine = BTEngine.singleton();
                    LitClassMgr litClassMgr = engine.getLitClassMgr();
                    ActivityTip tip = litClassMgr.getTip(mCurCid);
                    if (tip != null && !TextUtils.isEmpty(tip.getUrl())) {
                        if (!TextUtils.isEmpty(tip.getLogTrackInfo())) {
                            logTimelineTip(false, tip.getLogTrackInfo());
                        }
                        AdMonitor.addMonitorLog(getContext(), tip.getTrackApiList(), 2);
                        BTUrl url = BTUrl.parser(tip.getUrl());
                        if (url != null)
                            loadBTUrl(url, null, 0, getPageName());
                    }
                } else if (inviteMode == 1) {
                    if (hasManageRight()) {
                        inviteRelative();
                    } else {
                        showInviteDialog();
                    }
                }
            }
        });
        inviteTv = headView.findViewById(R.id.invite_tip);
        inviteThumb = headView.findViewById(R.id.invite_thumb);
        return headView;
    }

    /**
     * Users with manage right get no change dialog: an existing avatar opens the large view,
     * otherwise class info opens. Others get take, choose and cloud-album options, plus large view
     * when an avatar exists.
     */
    private void showAvatarOptions() {
        if (mLitClass == null) {
            return;
        }
        String title = getResources().getString(R.string.str_lit_class_change_avatar);
        boolean admin = hasManageRight();
        boolean hasAvatar = !TextUtils.isEmpty(mLitClass.getAvatar());
        if (admin) {
            if (hasAvatar) {
                showAvatarLarge();
            } else {
                openClassInfo();
            }
        } else {
            if (hasAvatar) {
                String[] items = new String[]{getString(R.string.str_babyinfo_dialog_take),
                        getString(R.string.str_babyinfo_dialog_choose),
                        getString(R.string.str_timeline_tab_album),
                        getString(R.string.str_babyinfo_view_large_view)};
                int[] ids = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM, IListDialogConst.S_TYPE_LARGE_VIEW};
                showAvatarDlg(true, true, ids, items, title,
                        mLitClass.getCid() == null ? 0 : mLitClass.getCid());
            } else {
                String[] items = new String[]{getString(R.string.str_babyinfo_dialog_take),
                        getString(R.string.str_babyinfo_dialog_choose),
                        getString(R.string.str_timeline_tab_album)};
                int[] ids = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM};
                showAvatarDlg(true, false, ids, items, title,
                        mLitClass.getCid() == null ? 0 : mLitClass.getCid());
            }
        }
    }

    private void showAvatarDlg(boolean allowed, boolean hasLarge, int[] dialogId,
                              String[] items, String title, long id){
        // Without the photo helper no dialog is shown.
        if(takePhotoHelper != null){
            takePhotoHelper.showAvatarDlg(this,
                    allowed, hasLarge, dialogId, items, title, id, true,
                    new TakePhotoHelper.OnSelectedLargeListener() {
                        @Override
                        public void onSelectedLarge() {
                            //大图
                            addLog("Avatar_Largeview", null, null);
                            showAvatarLarge();
                        }
                    });
        }
    }


    private void showInviteDialog() {
        String[] items = new String[]{
                getString(R.string.str_lit_class_invite_teacher),
                getString(R.string.str_lit_class_invite_parent),
                getString(R.string.str_cancel)
        };
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_prompt))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_INVITE_TEACHER, IListDialogConst.S_TYPE_INVITE_PARENT, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();
        // Offers invite teacher, invite parent or cancel; choosing any item clears
        // inviteDialogShown.
        DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int dynamicType) {
                inviteDialogShown = false;
                switch (dynamicType) {
                    case IListDialogConst.S_TYPE_INVITE_TEACHER:
                        logTimelineTip(false, null);
                        Intent intent = new Intent(getContext(), LitClassInviteTeacherActivity.class);
                        intent.putExtra("id", mCurCid);
                        startActivity(intent);
                        break;
                    case IListDialogConst.S_TYPE_INVITE_PARENT: {
                        inviteRelative();
                    }
                    default:
                        break;

                }
            }
        });
        inviteDialogShown = true;
    }

    private void showAvatarLarge() {
        if (mLitClass != null) {
            String avatar = mLitClass.getAvatar();
            AvatarLargeViewActivity.start(getActivity(), avatar, avatarIv);
        }
    }


    /**
     * Notice and homework lists share one screen, told apart by type 1 or 3; both return with the
     * same request code, which rebuilds the list.
     */
    private void openNoticeList(){
        logClick("Click_Notice", null);
        Intent intent = new Intent(getContext(), LitClassNoticeListActivity.class);
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("type", 1);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_NOTICE_LIST);
    }

    private void openHomeworkList(){
        logClick("Click_Homework", null);
        Intent intent = new Intent(getContext(), LitClassNoticeListActivity.class);
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("type", 3);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_NOTICE_LIST);
    }


    private void openAlbum() {
        logClick("Click_Album", null);
        MediaPickerHandler.openCloudAlbum(this, mCurCid, 5, CommonUI.REQUEST_CODE_ALBUM);
    }

    private boolean hasManageRight() {
        // A missing class or missing rights value counts as 3, so hasManageRight is true then; for
        // example, with mLitClass null the result is true.
        return (mLitClass != null && mLitClass.getRight() != null ? mLitClass.getRight() : 3) == 3;
    }

    private void inviteRelative() {
        // Student id is 0 when the class has no student id; the teacher extra is the inverse of
        // hasManageRight.
        inviteSource = "relative";
        logTimelineTip(false, null);
        long studentId = 0;
        if(mLitClass != null && mLitClass.getStudent() != null && mLitClass.getStudent().getSid() != null){
            studentId = mLitClass.getStudent().getSid();
        }
        Intent inviteIntent = new Intent(getContext(), LitClassInviteActivity.class);
        inviteIntent.putExtra("id", mCurCid);
        inviteIntent.putExtra("lit_class_student_id", studentId);
        inviteIntent.putExtra("lit_class_is_teacher", !hasManageRight());
        startActivity(inviteIntent);
    }

    private void openMemberList() {
        logClick("Click_Member", null);
        Intent intent = new Intent(getContext(), LitClassMemberListActivity.class);
        intent.putExtra("id", mCurCid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_MEMBER_LIST);
    }

    /**
     * Same branching as the invite button's mode 1.
     */
    public void showInvite() {
        if (hasManageRight()) {
            inviteRelative();
        } else {
            showInviteDialog();
        }
    }

    private void openCheckIn() {
        logClick("Click_Check", null);
        Intent intent = new Intent(getContext(), LitClassCheckInActivity.class);
        intent.putExtra("id", mCurCid);
        startActivity(intent);
    }

    private void openClassInfo() {
        logClick("Click_Class_Info", null);
        Intent intent = new Intent(getContext(), LitClassInfoActivity.class);
        intent.putExtra("id", mCurCid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_INFO);
    }

    private void showAvatarProgress() {
        if (avatarProgress != null)
            avatarProgress.setVisibility(View.VISIBLE);
    }

    private void hideAvatarProgress() {
        if (avatarProgress != null)
            avatarProgress.setVisibility(View.GONE);
    }

    /**
     * Resets the list and adapter, then shows cached activities at once. With none cached, a
     * header-only list is shown and the state set to 1, which makes onRefreshDone rebuild after
     * the server replies. Both pending flags are set before refreshAll.
     */
    private void loadLitClassData() {
        BTEngine engine = BTEngine.singleton();
        mItems = null;
        mAdapter = null;
        if (mRecyclerListView != null)
            mRecyclerListView.setAdapter(null);
        refreshTitleInfo();

        LitClassMgr litClassMgr = engine.getLitClassMgr();
        List<Activity> activities =
                litClassMgr.getActivityList(mCurCid, 0, 0, 7);
        if (activities == null || activities.isEmpty()) {
            mItems = new ArrayList<>();
            mItems.add(new BaseItem(0));
            createAdapter();
            setState(1, false, true, true);
        } else {
            setState(0, false, true, true);
            rebuildItemList(false);
        }
        listRequestPending = true;
        statisRequestPending = true;
        litClassMgr.refreshAll(mCurCid, 0, 0, "class");
        // The class's chat room is requested only when it has a room id and the IM manager lacks
        // it.
        long roomId = mLitClass.getRoomId() == null ? 0 : mLitClass.getRoomId();
        if (roomId > 0) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            if (imMgr.getIMRoom(roomId) == null) {
                imMgr.requestIMRoom(roomId, false);
            }
        }
    }

    private void refreshTitleInfo() {
        // A missing class finishes the fragment rather than leaving stale title text.
        if (mLitClass == null) {
            finish();
            return;
        }
        if (nameTv != null) {
            nameTv.setBTText(mLitClass.getName());
        }
        if (desTv != null) {
            desTv.setBTText(mLitClass.getDes());
        }
    }

    private void refreshFromServer(boolean isPullDown) {
        // Runs only when idle; state 2 blocks further refreshes and load-more until onRefreshDone
        // sets 0 again.
        if (getState() == 0) {
            showAvatarProgress();
            BTEngine engine = BTEngine.singleton();
            LitClassMgr litClassMgr = engine.getLitClassMgr();
            litClassMgr.refreshAll(mCurCid, 0, 0,
                    "class");
            statisRequestPending = true;
            listRequestPending = true;
            setState(2, isPullDown, false, true);
            litClassMgr.requestVisitNum(LitClassUtils.getLitClassShip(mLitClass), mCurCid);
        }
    }

    private void openMoreActivities() {
        // State 3 marks a load-more in flight until the matching list reply sets state 0.
        if (getState() == 0) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            moreActivityRequestId = litClassMgr.requestMoreActivity(mCurCid, "class",
                    0, 0);
            setState(3, false, false, true);
            notifyDataChanged();
        }
    }

    /**
     * The previous state is read before resetting to idle. The list and invite bar are rebuilt
     * when a reply succeeded or the list was empty (state 1); the invite bar prefers the server
     * tip.
     */
    private void onRefreshDone() {
        hideAvatarProgress();
        resetUpdateBarCover();
        int lastState = getState();
        setState(0, false, false, true);
        if (needInviteRefresh || lastState == 1) {
            rebuildItemList(false);
            needInviteRefresh = false;
            mDataChanged = false;
            InviteInfo tipInfo = buildTipInviteInfo();
            if(tipInfo == null)
                tipInfo = getInviteInfo();
            showInviteBar(tipInfo);
        }
    }

    public void setBabyTipVisible(boolean visible){
        if(babyTipView != null)
            babyTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        // Key events go to the tab activity; without one they are reported as not handled.
        return activity != null && activity.onKeyDown(keyCode, event);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("from_lit_class", true);
    }


    @Override
    public String getPageName() {
        return "LitClass_TimeLine";
    }

    @Override
    public int getPageType() {
        return 9;
    }

    @Override
    public boolean isLitZone() {
        return true;
    }

    /**
     * The add-action view reports to actionViewHelper, set in showActionView, so these callbacks
     * have no work here.
     */
    @Override
    public void onClickAudio() {}

    @Override
    public void onClickBBStory() {}

    @Override
    public void onClickFirst() {}

    @Override
    public void onClickGrowth() {}

    @Override
    public void onClickNotice() {}

    @Override
    public void onClickPgntWeight() {}

    @Override
    public void onClickPhoto() {}

    @Override
    public void onClickPhotoVideo() {

    }

    @Override
    public void onClickPraise() {

    }

    @Override
    public void onClickTakePhotos() {}

    @Override
    public void onClickText() {}

    @Override
    public void onClickVideo() {

    }

    @Override
    public void onClickWork() {

    }

    @Override
    public void onEmptyClick() {}

    /**
     * Notices and homework open their own detail screens. Other rows open the comment screen,
     * optionally scrolled to the bottom, and pass the first file's cached path and url.
     * updateAfterMoreComment can mark the list dirty for onResume.
     */
    @Override
    public void toActivityDetail(long actId, boolean comment) {
        LitActivityItem actItem = getLitActItemById(actId);
        if(actItem == null) return;
        Intent intent;
        if (actItem.noticeData != null) {
            intent = new Intent(getContext(), LitClassNoticeDetailActivity.class);
        } else if (actItem.homeWorkData != null) {
            intent = new Intent(getContext(), LitClassWorkDetailActivity.class);
        } else {
            if (updateAfterMoreComment(actItem)) {
                mDataChanged = true;
            }
            intent = new Intent(getContext(),
                    LitClassCommentActivity.class);
            if (comment) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                FileItem temp = actItem.fileItemList.get(0);
                if (temp != null) {
                    intent.putExtra("file_name", temp.cachedFile);
                    intent.putExtra("url", temp.url);
                }
            }
        }
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("actId", actItem.actId);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
    }

    @Override
    public void updateListAfterSkipComment(long actId) {
        // Reinserts the activity's row from the manager so the list reflects the updated activity.
        addActivity(actId, false, true);
    }

    @Override
    public void setMainBottomBarVisible(boolean visiable) {
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        if (activity != null) activity.setBottomBarVisible(visiable, false);
    }
    private void onActivityDetailResult(Intent data) {
        if (data != null) {
            // The detail screen returns the activity id, whose row is rebuilt and repositioned by
            // addActivity.
            long localId = data.getLongExtra("actId", 0);
            addActivity(localId, false, true);
        }
    }

    private void punch() {
        // The waiting dialog stays up until the "/public/litclass/student/sign" receiver hides it;
        // sid is 0 when the class has no student id.
        showBTWaittingDialog();
        long sid = 0;
        if (mLitClass != null) {
            if (mLitClass.getStudent() != null) {
                sid = mLitClass.getStudent().getSid() != null ? mLitClass.getStudent().getSid() : 0;
            }
        }
        BTEngine.singleton().getLitClassMgr().requestPunch(mCurCid, sid);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isShowRationale) {
        if(takePhotoHelper != null)
            takePhotoHelper.onPermissionsDenied(getActivity(), requestCode, isShowRationale);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        // After every camera permission is granted, the capture continues for the avatar or the
        // cover depending on the request code.
        if(takePhotoHelper != null){
            if(requestCode == TakePhotoHelper.REQUEST_CAMERA_AVATAR){
                takePhotoHelper.doCameraNext(this, true);
            }else if(requestCode == TakePhotoHelper.REQUEST_CAMERA_COVER){
                takePhotoHelper.doCameraNext(this, false);
            }
        }
    }

    @Override
    public void loadAvatarAction(Bitmap bitmap) {
        loadAvatar(bitmap);
    }

    @Override
    public void loadCoverAction(Bitmap bitmap) {
        // The picked cover bitmap is shown through loadCover; updateCoverAction below sends
        // nothing.
        loadCover(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void updateAvatarAction(String path) {
        updateAvatar(path);
    }

    @Override
    public void updateCoverAction(String path) {
    }

    @Override
    public long getCurBidAction() {
        // The photo helper receives the class id through this bid-named method.
        return mCurCid;
    }

    @Override
    public android.app.Activity getActivityAction() {
        return getActivity();
    }

    @Override
    public void addLogAction(String event, String label, HashMap<String, String> track) {
        addLog(event, label, track);
    }
    @Override
    public void setUploadPromptVisibleAction(boolean visible) {

    }

    /**
     * Round-trips through Gson to get a separate object; a parse failure is logged and returns
     * null.
     */
    private LitClass copyLitClass(){
        LitClass litClass = null;
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(mLitClass);
        try {
            litClass = gson.fromJson(json, LitClass.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return litClass;
    }

    /**
     * Invite bar content: visible defaults to true, textColor 0 means the default color and
     * iconRes 0 means no icon, as showInviteBar reads them.
     */
    static class InviteInfo {
         CharSequence text;
         boolean visible = true;
         int textColor = 0;
         int iconRes = 0;
         String btnTitle;
         String thumbUrl;
         int mode;
         String source;
         String code;
    }

    private void onViewReady(){}

    /**
     * True for any capture, album, camera or crop request code of the photo helper, whose results
     * it handles in onActivityResult.
     */
    private boolean isPhotoRequest(int requestCode) {
        return requestCode == TakePhotoHelper.TAKE_PHOTO_FOR_AVATAR ||
                requestCode == TakePhotoHelper.TAKE_PHOTO_FOR_COVER ||
                requestCode == TakePhotoHelper.TAKE_ALBUM_PHOTO_FOR_AVATAR ||
                requestCode == TakePhotoHelper.TAKE_ALBUM_PHOTO_FOR_COVER ||
                requestCode == TakePhotoHelper.TAKE_CAPTURE_FOR_AVATAR ||
                requestCode == TakePhotoHelper.TAKE_CAPTURE_FOR_COVER ||
                requestCode == TakePhotoHelper.CROP_CAPTURE_FOR_AVATAR ||
                requestCode == TakePhotoHelper.CROP_CAPTURE_FOR_COVER;
    }

    private void logClick(String event, String label){
        // The class id is sent as a string, or empty when unknown.
        AliAnalytics.logLitClassV3(getPageNameWithId(), event, label,
                AliAnalytics.getLitClassExtInfo(mLitClass != null && mLitClass.getCid() != null ? String.valueOf(mLitClass.getCid()) : "", null));
    }

    private void logTimelineTip(boolean show, String logTrackInfo) {
        // Reports "View" or "Click" with the tip code and source stored by showInviteBar or
        // inviteRelative.
        AliAnalytics.logLitClassV3(getPageNameWithId(), show ? "View" : "Click",
                logTrackInfo, AliAnalytics.getTimeLineTipExtInfo(inviteTipCode, inviteSource));
    }

    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null)
            mAddCommentHelper.share2Timeline(actId);
    }

    /**
     * Without network a tip is shown and nothing else happens. Only local states 3 and 6 are
     * re-uploaded; the row is first set to state 1 and pushed to the adapter so the change shows
     * before the request.
     */
    public void onReupload(long id) {
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        notifyDataChanged();
        BTEngine engine = BTEngine.singleton();
        LitClassMgr litClassMgr = engine.getLitClassMgr();
        Activity litActivity = litClassMgr.findActivity(mCurCid,id);
        if (litActivity == null || litActivity.getLocal() == null) return;
        if (litActivity.getLocal() == 3 ||
                litActivity.getLocal() == 6) {
            if(mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == 5) {
                        LitActivityItem item = (LitActivityItem) mItems.get(i);
                        if (item.actId == id) {
                            item.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            litClassMgr.reuploadActivity(litActivity);
        }
    }

    public void onDelete(long id) {
        BTEngine engine = BTEngine.singleton();
        final LitClassMgr mgr = engine.getLitClassMgr();
        final Activity activity = mgr.findActivity(mCurCid, id);
        if (activity == null) return;
        String text = CommonUI.getDeleteLitActPrompt(getContext(), activity, 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                text, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The delete request takes the activity's year and month;
                        // GregorianCalendar months start at 0, so March gives 3 after the +1.
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(activity.getActiTime());
                        int year = calendar.get(GregorianCalendar.YEAR);
                        int month = calendar.get(GregorianCalendar.MONTH) + 1;
                        mgr.deleteSingleActivity(activity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Logs only while the invite bar is visible; mode 2 also sends the tip's monitor logs with
     * type 1, where a click uses type 2.
     */
    private void logInviteBarView(){
        if(inviteZone != null && inviteZone.getVisibility() == View.VISIBLE){
            BTEngine engine = BTEngine.singleton();
            LitClassMgr litClassMgr = engine.getLitClassMgr();
            String tipInfo = null;
            if(inviteMode == 2){
                ActivityTip tip = litClassMgr.getTip(mCurCid);
                if(tip != null){
                    AdMonitor.addMonitorLog(getContext(),tip.getTrackApiList(), 1);
                    tipInfo = tip.getLogTrackInfo();
                }
            }
            logTimelineTip(true, tipInfo);
        }
    }

    public void showActionView() {
        // The view and its helper are created on first use, and the helper becomes the view's
        // action listener.
        if (actionView == null) {
            addActionView();
            initActionViewHelper();
            if (actionView != null) {
                actionView.setOnAddActActionListener(actionViewHelper);
            }
        }
        // Notice, praise and homework actions are offered only when canPublishNotice is true.
        if (canPublishNotice()) {
            actionView.setNoticeViewVisible(true);
            actionView.setPraiseViewVisible(true);
            actionView.setWorkViewVisible(true);
        } else {
            actionView.setNoticeViewVisible(false);
            actionView.setPraiseViewVisible(false);
            actionView.setWorkViewVisible(false);
        }
        if (actionView != null) {
            actionView.showActionBar();
        }
    }

    private boolean canPublishNotice() {
        // Rights are read by class id, and only 1 or 2 allow these actions.
        int right = LitClassUtils.getLitClassRight(mCurCid);
        return right == 1 || right == 2;
    }

    // puts the add-action view over the whole activity content
    private void addActionView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Without an activity or content view, no action view is created.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        actionView = new AddactiLitClassActionView(getContext());
        actionView.setId(R.id.add_act_class_action_view);
        content.addView(actionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initActionViewHelper() {
        if (actionViewHelper == null) {
            // Created once; the anonymous subclass supplies the current class id on each call, so
            // it follows class switches.
            actionViewHelper = new AddActionViewHelper(true) {
                @Override
                public long getId() {
                    return mCurCid;
                }
            };
            actionViewHelper.attach(this, addPhotoHelper);
        }
    }

    /**
     * Timeline adapter that serves the cached header view for header rows.
     */
    public class LitClassAdapter extends TimelineAdapter{

        LitClassAdapter(ActiListFragment fragment, RecyclerListView listView, String pageNameWithId, int pageType) {
            super(fragment, listView, pageNameWithId, pageType);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every type 0 row is bound to the single cached header view; other view types go to
            // TimelineAdapter.
            if(viewType == 0){
                View view = getHeadView();
                return new LitClassZoneFragment.HeaderHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void addViewLog(BaseRecyclerHolder holder) {
            // Header holders log an invite-bar view; this override does not call the superclass
            // for other holders.
            if(holder instanceof HeaderHolder){
                logInviteBarView();
            }
        }
    }
}
