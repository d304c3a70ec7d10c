/*
 * Lists activities that are waiting to be saved, so the user can edit them before saving. The
 * activities come from the pre-upload lists of ActivityMgr or LitClassMgr. onActivityCreated picks
 * one of three modes: baby timeline, class, or new-baby FD mode. In FD mode FDMgr scans the media
 * store and calls back through FDCallBack; each result becomes a pre-upload activity, is recorded
 * in FdNewBaby, and is posted as a row to mItems on the main handler, while queued ValueAnimators
 * drive the progress bars. Edits return through onActivityResult by request code and rebuild rows
 * from the manager data. Saving caches the activities, writes them to the database on
 * BTExecutorService and closes the host activity.
 */
package com.dw.btime.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimelineLocalSettingActivity;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.data.LanguageManager;
import com.dw.btime.dto.LocalSetting;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fd.FDCallBack;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdNewData;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.litclass.AddClassNoticeActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BabyUploadPictureView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements FDCallBack to receive scan events from FDMgr and OnMediaParamsSelectedListener to
 * receive gallery picks from AddPhotoHelper. The list, adapter, recycler view and other m-prefixed
 * members are inherited from ActiListFragment.
 */
public class TimeLineLocalFragment extends ActiListFragment implements FDCallBack, OnMediaParamsSelectedListener {
    private View tipView;
    private TextView videoUncutNumText;
    private TextView numText;
    private TitleBarV1 titleBar;
    private View dividerLine;
    private View bottomBar;
    private View emptyView;
    private BabyUploadPictureView uploadPictureView;
    private AddPhotoHelper photoHelper;
    private View timelineView;
    private View fdTitleView;
    private ProgressBar newBabyAnimLoading;
    private ProgressBar scanLoadingBar;
    private View forbidView;
    private View newBabyLoadingView;
    private ProgressBar newBabyProgressBar;
    private TextView fdTitleText;
    private TextView fdSaveText;
    /**
     * String ids from the local setting screen. Both isVisibleSameAsPreUploads and handleLocalSetting parse
     * them with Long.valueOf, so a non-empty entry must be numeric or NumberFormatException is
     * thrown. Empty entries are skipped.
     */
    private ArrayList<String> selectedIds;
    /**
     * Last merge-same-day choice from the settings screen. handleLocalSetting merges or splits the
     * pending list only when the returned value differs from this one, and it is passed back to
     * the settings screen unchanged.
     */
    private boolean mergeDayOpen;
    /**
     * Set by onScanEnd before it posts to the main thread. showSaveDialog, showCancelDialog and
     * onProgressPhasesEnd read it to choose between the still-scanning path and the finished path.
     */
    private boolean scanEnded = false;
    /**
     * Becomes true once an FD activity has been posted. onProgressPhasesEnd uses it to replay
     * onFirstActShown after the intro animation, and updateProgressText adds the percentage to the
     * title only when it is set.
     */
    private boolean fdItemAdded = false;
    /**
     * Guards saveFdActivities against repeated taps while a save or its dialog is in progress; the
     * save dialog's buttons and its cancel listener reset it.
     */
    private boolean saving = false;
    /**
     * Selects FD mode. It is set by the host through setNewBabyFd before onActivityCreated and is
     * restored from the instance state after recreation.
     */
    private boolean newBabyFd;
    /**
     * When set, FD mode opens the upload-picture prompt instead of scanning, and onViewCreated
     * swaps in the no-permission description.
     */
    private boolean noPermissionCanGo;
    /**
     * Birthday of the current baby in epoch milliseconds, passed to every FDMgr scan call made
     * here. It stays 0 when the baby has no birthday, and onActivityCreated then starts nothing.
     */
    private long babyBirthdayMillis = 0;
    /**
     * When false, stopAudioPlay and exitFd send FdNewBaby's overlay action before closing. When
     * true, an empty scan result sends the empty-return action, and the upload prompt is skipped
     * unless noPermissionCanGo is set.
     */
    private boolean firstAct;
    /**
     * Ids whose first file is a video longer than ConfigSp's max duration. While the list is
     * non-empty, checkAndSave refuses to save and updateUncutCount shows the clip tip.
     */
    private ArrayList<Long> overlongActIds;
    /**
     * Ids of activities whose video the user clipped; rows with these ids get clipedShowType 2.
     * The list is kept in the instance state under clipped_ids, and setClipedIds replaces null
     * with an empty list.
     */
    private ArrayList<Long> clipedIds;
    /**
     * Pre-upload list captured by saveFdActivities when save is pressed before the scan ends. The
     * save dialog copies it when the user confirms and saves that copy.
     */
    private List<Activity> pendingActivities;
    /**
     * Read from the extra_start_time intent extra and passed to each FDMgr scan call made here.
     */
    long startTime = 0;

    /**
     * Makes the first-activity timing log fire once per fragment; only onFirstActShown reads and
     * writes it.
     */
    private volatile boolean firstActShown = false;
    /**
     * Scan statistics from onFileQueryed, onPreDetect, onFirstNeedDetectFileDate and
     * onFirstFileDetected. They are only copied into the analytics maps of the first-act, cancel
     * and detect-over logs.
     */
    private int allFileCount;
    private int needDetectCount;
    private long firstNeedDetectDate;
    private long firstDetectedDate;

    /**
     * Whether storage access is known to be granted. While it is false and the upload prompt is
     * visible, onResume checks again and starts the scan once access is there.
     */
    private boolean storagePermitted = false;
    /**
     * elapsedRealtime taken at FD setup. The first-act, cancel and detect-over logs subtract it to
     * report durations in milliseconds.
     */
    private long scanStartTime;
    /**
     * Public-visibility choice from the settings screen. handleLocalSetting keeps the setting's
     * value only when no ids are selected, so it is false whenever selectedIds holds entries.
     */
    private boolean isPublic = false;
    /**
     * Receives the upload-picture prompt's buttons. Upload stores the negated result of
     * checkStoragePermission and, when that is true, starts the scan, clears ActivityMgr's
     * pre-upload list and hides the prompt. Cancel closes the screen without a result.
     */
    private BabyUploadPictureView.OnUpLoadListener uploadListener = new BabyUploadPictureView.OnUpLoadListener() {
        @Override
        public void onUpLoad() {
            storagePermitted = !PermissionHelper.checkStoragePermission(getActivity());
            if (storagePermitted) {
                FDMgr.instance().createActivitiesByScanMediaStore(TimeLineLocalFragment.this, babyBirthdayMillis, startTime);
                BTEngine.singleton().getActivityMgr().clearPreUploadActis();
                BTViewUtils.setViewGone(uploadPictureView);
            }
        }

        @Override
        public void onCancel() {
            stopAudioPlay(false);
        }
    };
    /**
     * Set on BACK key down and checked on key up, so a key-up whose key-down was not seen here
     * does not trigger the back handling.
     */
    private boolean backPressed = false;

    /**
     * Set in onDestroy. onAllProgress and the ready callbacks drop events after it,
     * onScanFinishedUi skips, and updateProgressText stops before touching resources.
     */
    private boolean destroyed = false;

    /**
     * True while the two-phase intro animation runs. onFirstActShown and onScanFinishedUi return
     * early during it, and onProgressPhasesEnd calls them again afterwards.
     */
    private boolean animating = false;

    /**
     * Queue of progress animators built by addLitQuickLikeInternal. startNextAnimator takes them
     * from the front, so each one finishes before the next starts.
     */
    private ArrayList<ValueAnimator> pendingAnimators = new ArrayList<>();

    /**
     * The progress animator now running, or null. A non-null value is what keeps startNextAnimator
     * from starting a second animator.
     */
    private ValueAnimator currentAnimator = null;
    /**
     * Target of the last queued animator, not the bar's shown position. A new progress value below
     * it queues nothing.
     */
    private int currentProgress;
    /**
     * Shared end listener. currentAnimator is cleared before startNextAnimator is called, and that
     * order lets the next queued animator start.
     */
    private AnimatorListenerAdapter animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            currentAnimator = null;

            startNextAnimator();
        }
    };
    /**
     * Shared update listener that passes each animated integer to updateProgressText, which
     * updates the thin bar and the title percentage.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int value = (Integer) valueAnimator.getAnimatedValue();
            updateProgressText(value);
        }
    };

    /**
     * Handles a denied storage request with code 8000, the same code as in
     * onPermissionsAllGranted. When hasPermissionDenied is set, the screen closes without a result
     * and the denial is logged; otherwise the app permission dialog is shown for the same code.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasPermissionDenied) {
        if (requestCode == 8000) {
            if (hasPermissionDenied) {
                stopAudioPlay(false);
                AliAnalytics.logDev(getPageName(), "Bhv_Write_Permission_Denied", null);
            } else {
                PermissionHelper.showAPPPermissionDlg(getActivity(), requestCode);
            }
        }
    }

    /**
     * A granted storage request follows the same path as the upload listener: start the
     * media-store scan, clear ActivityMgr's pre-upload list so it holds only scan results, and
     * hide the prompt.
     */
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        if (requestCode == 8000) {
            storagePermitted = true;
            FDMgr.instance().createActivitiesByScanMediaStore(this, babyBirthdayMillis, startTime);
            BTEngine.singleton().getActivityMgr().clearPreUploadActis();
            BTViewUtils.setViewGone(uploadPictureView);
        }
    }

    /**
     * Creates the fragment with an empty argument bundle. The mode comes later from the setters
     * and from the host activity's intent.
     */
    public static TimeLineLocalFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineLocalFragment fragment = new TimeLineLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_timeline_local, container, false);
    }

    /**
     * Binds views and click handlers only; mode-specific visibility and data loading happen in
     * onActivityCreated. When the fragment context is null, the view's context is used for the
     * layout manager and the divider.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = getContext();
        if (ctx == null) {
            ctx = view.getContext();
        }
        // Restores the clipped ids and FD mode written by onSaveInstanceState. A failed cast
        // leaves ids null, and setClipedIds turns that into an empty list.
        if (savedInstanceState != null) {
            ArrayList<Long> ids = null;
            try {
                ids = (ArrayList<Long>) savedInstanceState.getSerializable("clipped_ids");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setClipedIds(ids);
            newBabyFd = savedInstanceState.getBoolean("new_baby_fd", false);
        }
        bottomBar = findViewById(R.id.timeline_local_bottom_bar);
        dividerLine = findViewById(R.id.view_line);
        // Touches on the bottom bar are consumed there.
        BTViewUtils.setOnTouchListenerReturnTrue(bottomBar);
        tipView = findViewById(R.id.tip);
        tipView.setVisibility(View.GONE);
        videoUncutNumText = (TextView) findViewById(R.id.tv_video_uncut_num);
        numText = (TextView) findViewById(R.id.tv_num);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerListView);
            }
        });

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                showBackDialog();
            }
        });

        View settingAllTv = findViewById(R.id.setting_all_tv);
        settingAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the batch settings screen with request code 300. The current ids and
                // public flag are sent only when every pending activity still matches them;
                // otherwise null ids and a false public flag are sent, so the screen starts with
                // no selection. The merge flag is sent as it is.
                boolean useConfig = isVisibleSameAsPreUploads();
                LocalSetting setting = new LocalSetting();
                setting.ids = useConfig ? selectedIds : null;
                setting.isPublic = useConfig && isPublic;
                setting.mergeDayOpen = mergeDayOpen;
                TimelineLocalSettingActivity.start(getContext(), TimeLineLocalFragment.this, mCurBid, setting, 300);

                HashMap<String, String> map = new HashMap<>(2);
                map.put("itemType", "Button");
                map.put("itemId", "Batch_Setting");
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, map);
            }
        });

        View bottomBarSaveTv = findViewById(R.id.timeline_local_bottom_bar_save_btn);
        bottomBarSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSave();
            }
        });

        // The upload-picture prompt becomes visible only in FD mode, when onActivityCreated
        // decides to wait for the user instead of scanning.
        uploadPictureView = (BabyUploadPictureView) findViewById(R.id.baby_upload_view);
        uploadPictureView.setUpLoadListener(uploadListener);
        BTViewUtils.setOnTouchListenerReturnTrue(uploadPictureView);
        timelineView = findViewById(R.id.timeline_view);
        fdTitleView = findViewById(R.id.fd_title_view);
        BTViewUtils.setDoubleClickListener(fdTitleView, new DWViewUtils.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerListView);
            }
        });
        newBabyAnimLoading = (ProgressBar) findViewById(R.id.new_baby_fd_anim_loading);
        scanLoadingBar = (ProgressBar) findViewById(R.id.scan_loading_bar);
        forbidView = findViewById(R.id.fd_forbid_view);
        // forbidView consumes touches. showScanningUi shows it during the scan so the list cannot
        // be used, and onScanFinishedUi hides it.
        BTViewUtils.setOnTouchListenerReturnTrue(forbidView);
        fdTitleText = (TextView) findViewById(R.id.fd_title_tv);
        TextView fdCancelTv = (TextView) findViewById(R.id.fd_cancel_tv);
        fdCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPressed();
            }
        });
        fdSaveText = (TextView) findViewById(R.id.fd_save_tv);
        // Save button of FD mode. saveFdActivities also uses the saving flag to ignore taps while
        // a save or its dialog is in progress.
        fdSaveText.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFdActivities();
            }
        }));

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty);
        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(ctx));
        // Item animations are off. Rows are replaced as a whole through notifyDataSetChanged in
        // refreshAdapter.
        mRecyclerListView.setItemAnimator(null);
        DividerItemDecoration divider = new DividerItemDecoration(ctx,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(ctx,
                R.drawable.divider_timeline_local);
        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        mRecyclerListView.addItemDecoration(divider);

        // Row taps open an editor with request code 21: type 1 rows open AddBabyRecorder and type
        // 5 class rows open the class editor. FD mode ignores row taps; its rows are edited
        // through onPhotoClick and onAddPhotoClick.
        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (newBabyFd) {
                    return;
                }
                if (mAdapter != null && position >= 0 && position < mAdapter.getItemCount()) {
                    BaseItem item = mAdapter.getItem(position);
                    if (item != null) {
                        if (item.itemType == 1) {
                            ActiListItem actiListItem = (ActiListItem) item;
                            startAddBabyRecorder(actiListItem.bid, actiListItem.actId);
                        } else if (item.itemType == 5) {
                            indexOfLitItem((LitActivityItem) item);
                        }
                    }
                }
            }
        });
        // The tip is visible only while overlongActIds has entries, and startVideoClip also
        // returns at once when there is nothing to clip.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoClip();
            }
        });

        // noPermissionCanGo must be set before the view is created for this description to apply.
        if (noPermissionCanGo) {
            uploadPictureView.setUploadDesc(getResources().getString(R.string.str_babyinfo_upload_picture_title_no_permission));
        }
    }

    /**
     * Inflates the ViewStub on the first call and keeps the inflated view; the progress bar inside
     * it is looked up again on every call. Each call also logs a View event with from=fdnew.
     */
    private void showNewBabyLoadingView() {
        if (newBabyLoadingView == null) {
            ViewStub vsLoadingView = (ViewStub) findViewById(R.id.vs_new_baby_loading_view);
            newBabyLoadingView = vsLoadingView.inflate();
        }
        newBabyProgressBar = newBabyLoadingView.findViewById(R.id.new_baby_fd_progress_bar);
        BTViewUtils.setViewVisible(newBabyLoadingView);
        HashMap<String, String> map = new HashMap<>();
        map.put("from", "fdnew");
        addLog("View", null, map);
    }

    // True when every pending activity still carries the currently chosen visibility.
    private boolean isVisibleSameAsPreUploads() {
        // Builds the JSON of the numeric ids and compares it as text with each pending activity's
        // visible field. A public choice fails on any activity whose visible value is non-empty
        // and not []. An empty pending list counts as matching. Example: selectedIds ["5", ""]
        // gives [5], so an activity whose visible text equals Utils.toJson of [5] matches when
        // isPublic is false.
        boolean useConfig = false;
        ArrayList<Long> ids = new ArrayList<>();
        if (!ArrayUtils.isEmpty(selectedIds)) {
            for (int i = 0; i < selectedIds.size(); i++) {
                String id = selectedIds.get(i);
                if (!TextUtils.isEmpty(id)) {
                    ids.add(Long.valueOf(id));
                }
            }
        }
        String settingIds = Utils.toJson(ids);
        List<Activity> activityList = BTEngine.singleton().getActivityMgr().getPreUploadActis();

        if (!ArrayUtils.isEmpty(activityList)) {
            for (Activity activity : activityList) {
                String ids2 = activity.getVisible();
                if ((isPublic && !TextUtils.isEmpty(ids2) && !"[]".equals(ids2)) || !TextUtils.equals(ids2, settingIds)) {

                    useConfig = false;
                    break;
                } else {

                    useConfig = true;
                }
            }
        } else {
            useConfig = true;
        }
        return useConfig;
    }

    /**
     * Only the clipped ids and the FD mode flag survive recreation. The rows and the overlong ids
     * are rebuilt from the managers through loadInitialItems.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("clipped_ids", clipedIds);
        outState.putBoolean("new_baby_fd", newBabyFd);
    }

    /**
     * Must be called before onActivityCreated, which reads the flag to pick the layout and to
     * decide whether to scan.
     */
    public void setNewBabyFd(boolean fd) {
        newBabyFd = fd;
    }

    public void setNoPermissionCanGo(boolean noPermissionCanGo) {
        this.noPermissionCanGo = noPermissionCanGo;
    }

    /**
     * Read in onActivityCreated, stopAudioPlay, exitFd and onScanFinishedUi, so it must be set
     * before the fragment's activity is created.
     */
    public void setFirstAct(boolean firstAct) {
        this.firstAct = firstAct;
    }

    /**
     * Keeps a non-null list so the contains calls in the refresh methods work. The given list is
     * stored as it is, not copied.
     */
    public void setClipedIds(ArrayList<Long> clipedIds) {
        if (clipedIds == null) {
            this.clipedIds = new ArrayList<>();
        } else {
            this.clipedIds = clipedIds;
        }
    }

    /**
     * Saves the pending activities and closes the screen with RESULT_OK (-1). Any overlong video
     * blocks the save and shows a tip. On a mobile network with wifi-only upload off, a dialog
     * first offers to turn that setting on. Either button then saves; the positive one enables and
     * syncs the setting first.
     */
    private void checkAndSave() {
        if (ArrayUtils.isEmpty(overlongActIds)) {
            if (BTNetWorkUtils.isMobileNetwork(getContext())) {
                if (BTEngine.singleton().getConfig().isUploadInWifi()) {
                    prepareUploads();
                    stopAudioPlay(true);
                } else {
                    BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                            R.string.str_no_wifi_upload_des,
                            R.layout.bt_custom_hdialog, true, R.string.str_has_wifi_auto_upload,
                            R.string.str_no_wifi_upload, new DWDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    BTEngine.singleton().getConfig().setIsUploadInWifi(true);
                                    ActivityMgr.syncWifiUpload();
                                    prepareUploads();
                                    stopAudioPlay(true);
                                }

                                @Override
                                public void onNegativeClick() {
                                    prepareUploads();
                                    stopAudioPlay(true);
                                }
                            });
                }
            } else {
                prepareUploads();
                stopAudioPlay(true);
            }
        } else {
            CommonUI.showTipInfo(getContext(), R.string.str_video_is_long_after_clip_save);
        }
    }

    /**
     * Builds one VideoClipper for each overlong id from the first video item (item type 1) of its
     * class or baby activity. It then opens the batch clip screen with request code 136. Ids whose
     * activity or video item is gone are skipped, and the screen opens only if at least one
     * clipper was built.
     */
    private void startVideoClip() {
        if (overlongActIds == null || overlongActIds.isEmpty()) {
            return;
        }
        ArrayList<VideoClipper> clippers = new ArrayList<VideoClipper>();
        for (Long actId : overlongActIds) {
            long createTime = System.currentTimeMillis();
            LocalFileData localFileData = null;

            if (isLitZone()) {
                com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
                if (activity != null) {
                    // Falls back to the current time when the activity has no create time.
                    createTime = activity.getCreateTime() != null ? activity.getCreateTime() : System.currentTimeMillis();
                    ActivityItem item = LitClassUtils.getLitActiItem(activity.getItemList(), 1);
                    if (item != null) {
                        localFileData = FileDataUtils.createLocalFileData(item.getData());
                    }
                }
            } else {
                Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
                if (activity != null) {
                    createTime = activity.getCreateTime() != null ? activity.getCreateTime().getTime() : System.currentTimeMillis();
                    com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(activity.getItemList(), 1);
                    if (item != null) {
                        localFileData = FileDataUtils.createLocalFileData(item.getData());
                    }
                }
            }
            if (null != localFileData) {
                VideoClipper clipper = new VideoClipper();
                clipper.setActId(actId);
                clipper.setCreateTime(createTime);
                clipper.setDuration(localFileData.getDuration() != null ? localFileData.getDuration() : 0);
                clipper.setWidth(V.ti(localFileData.getWidth()));
                clipper.setHeight(V.ti(localFileData.getHeight()));
                clipper.setVideoPath(localFileData.getSrcFilePath());
                clipper.setStartPos(V.ti(localFileData.getVideoStartPos()));
                clipper.setEndPos(V.ti(localFileData.getVideoEndPos()));
                // Trim bar positions default to -1 when unset, the same defaults onLocalVideoClick
                // uses.
                clipper.setLeftTrimBarLeft(V.ti(localFileData.getVideoTrimLeft(), -1));
                clipper.setRightTrimBarLeft(V.ti(localFileData.getVideoTrimRight(), -1));
                clipper.setScrollX(V.ti(localFileData.getVideoTrimScroll()));
                clipper.setMaxDuration(ConfigSp.getInstance().getMaxVideoDuration());
                clipper.setVideoUri(localFileData.getFileUri());
                clippers.add(clipper);
            }
        }

        if (!clippers.isEmpty()) {
            Intent clipIntent = MainActivity.buildIntent(getContext(), clippers, 0, isLitZone(), true);
            startActivityForResult(clipIntent, 136);
        }
    }

    /**
     * Runs after onViewCreated and sets up the mode. It reads the host intent, picks one of three
     * layouts, prepares AddPhotoHelper, then either prepares the FD scan or loads the pending
     * list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        storagePermitted = PermissionHelper.hasStoragePermission(getActivity());
        // Starts empty; refreshActivityItems and refreshLitItems refill it from the rows.
        overlongActIds = new ArrayList<>();

        // Custom row margins are read only outside FD mode; createAdapter passes them to the
        // adapter.
        if (!newBabyFd) {
            mActiLeftMargin = getResources().getDimensionPixelSize(R.dimen.local_acti_content_left_padding);
            mActiRightMargin = getResources().getDimensionPixelSize(R.dimen.local_acti_content_right_padding);
        }

        Intent intent = getActivityIntent();
        if (intent != null) {
            mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
            mCurCid = intent.getLongExtra("lit_class_id", 0);
            mCurBid = intent.getLongExtra("bid", 0);
            startTime = intent.getLongExtra("extra_start_time", 0);
        }
        // Must follow the intent read above, because the title depends on mFromLitClass and
        // mCurBid.
        updateTitleText();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(mFromLitClass);
        }

        // The layout depends on the mode. FD mode hides the title bar and bottom bar and shows the
        // FD title and loading view. The class flow puts a done button in the title bar that saves
        // through checkAndSave.
        if (newBabyFd) {
            BTViewUtils.setViewGone(bottomBar);
            BTViewUtils.setViewGone(dividerLine);
            BTViewUtils.setViewVisible(timelineView);
            BTViewUtils.setViewVisible(fdTitleView);
            BTViewUtils.setViewGone(titleBar);
            showNewBabyLoadingView();
            mRecyclerListView.setPadding(0, 0, 0, 0);
        } else if (mFromLitClass) {
            BTViewUtils.setViewGone(bottomBar);
            BTViewUtils.setViewGone(dividerLine);
            titleBar.addRightButton(R.string.str_title_bar_rbtn_done);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    checkAndSave();
                }
            });
            BTViewUtils.setViewGone(timelineView);
            BTViewUtils.setViewGone(fdTitleView);
            BTViewUtils.setViewVisible(titleBar);
            mRecyclerListView.setPadding(0, 0, 0, 0);
        } else {
            BTViewUtils.setViewVisible(bottomBar);
            BTViewUtils.setViewVisible(dividerLine);
            BTViewUtils.setViewGone(timelineView);
            BTViewUtils.setViewGone(fdTitleView);
            BTViewUtils.setViewVisible(titleBar);
            int bottom = getResources().getDimensionPixelSize(R.dimen.timeline_local_bottom_bar_height);
            mRecyclerListView.setPadding(0, 0, 0, bottom);
        }

        init();

        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false);
        photoHelper.setOnMediaParamsSelectedListener(this);

        BTViewUtils.setViewGone(uploadPictureView);
        if (newBabyFd) {
            // FD mode closes at once when the fd_switch flag is off.
            if (!AIFSwitch.getInstance().getBoolean("fd_switch")) {
                finish();
                return;
            }
            // Resets the save and scan flags and the scan clock before a new scan.
            saving = false;
            scanEnded = false;
            fdItemAdded = false;
            scanStartTime = SystemClock.elapsedRealtime();
            BabyData babyData = BabyDataMgr.getInstance().getBaby(mCurBid);
            TextView loadingTipTv = (TextView) findViewById(R.id.ft_loading_tip_tv);
            BTViewUtils.setTextView(loadingTipTv, getString(R.string.str_new_baby_fd_tip));

            if (babyData != null && babyData.getBirthday() != null) {
                mBirthday = babyData.getBirthday();
                babyBirthdayMillis = babyData.getBirthday().getTime();
            }
            String title = getResources().getString(R.string.str_new_baby_fd_title);
            BTViewUtils.setTextView(fdTitleText, title);
            // A scan needs a birthday. With none, babyBirthdayMillis stays 0, nothing starts, and
            // the loading view shown by showNewBabyLoadingView stays up.
            if (babyBirthdayMillis > 0) {
                // Operator precedence reads this as noPermissionCanGo || (!firstAct &&
                // fd_enter_switch). When true, the upload prompt is shown and the scan waits for
                // its button or for the permission result. Otherwise the scan starts at once and
                // ActivityMgr's pre-upload list is cleared for the scan's results.
                if (noPermissionCanGo || !firstAct && AIFSwitch.getInstance().getBoolean("fd_enter_switch")) {
                    uploadPictureView.loadAvatar(mCurBid);
                    BTViewUtils.setViewVisible(uploadPictureView);
                    AliAnalytics.logTimeLineV3("Upload_Photo", "pageView", null, null);
                } else {
                    FDMgr.instance().createActivitiesByScanMediaStore(this, babyBirthdayMillis, startTime);
                    BTEngine.singleton().getActivityMgr().clearPreUploadActis();
                }
            } else {
                BTLog.d("TimeLineLocalFragment", "birth can't be 0");
            }
        } else {
            loadInitialItems();
        }
    }

    /**
     * The class flow, a pregnancy and the ordinary timeline each get their own title. The
     * pregnancy check uses mCurBid, so this must run after the intent has been read.
     */
    private void updateTitleText() {
        if (mFromLitClass) {
            titleBar.setTitleText(R.string.str_title_bar_title_litclass_addnew);
        } else {
            if (BabyDataUtils.isPregnancy(mCurBid)) {
                titleBar.setTitleText(R.string.str_pgnt_addnew);
            } else {
                titleBar.setTitleText(R.string.str_title_bar_title_addnew);
            }
        }
    }

    /**
     * Picks the class or the baby pre-upload list by mFromLitClass. An empty list shows the empty
     * view without creating the adapter.
     */
    private void loadInitialItems() {
        if (mFromLitClass) {
            List<com.dw.btime.dto.litclass.Activity> activities = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
            if (ArrayUtils.isEmpty(activities)) {

                setEmptyVisible(true, false);
            } else {
                refreshLitItems();
            }
        } else {
            List<Activity> activities = BTEngine.singleton().getActivityMgr().getPreUploadActis();
            if (ArrayUtils.isEmpty(activities)) {

                setEmptyVisible(true, false);
            } else {
                refreshActivityItems();
            }
        }
    }

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    private Intent getActivityIntent() {
        Intent intent = null;
        if (getActivity() != null)
            intent = getActivity().getIntent();
        return intent;
    }

    /**
     * The tip is never shown in FD mode. Otherwise it follows overlongActIds: hidden when the list
     * is empty, else showing the count as a plural phrase and as a plain number. Example: two
     * overlong videos give the plural form for 2 and the text 2.
     */
    private void updateUncutCount() {
        if (newBabyFd) {
            return;
        }
        if (overlongActIds == null || overlongActIds.isEmpty()) {
            BTViewUtils.setViewGone(tipView);
        } else {
            BTViewUtils.setViewVisible(tipView);
            if (null != videoUncutNumText) {
                String numString = getResources().getQuantityString(R.plurals.video_uncut_num,
                        overlongActIds.size(),
                        overlongActIds.size());
                videoUncutNumText.setText(numString);
            }
            if (null != numText) {
                numText.setText(String.valueOf(overlongActIds.size()));
            }
        }
    }

    @Override
    public boolean isLitZone() {
        return mFromLitClass;
    }

    private void setEmptyVisible(boolean visible, boolean animate) {
        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), visible, animate);
    }

    /**
     * Request code 21 sends the editor's result to handleAddedActivity.
     */
    private void startAddBabyRecorder(long bid, long actId) {
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        startActivityForResult(intent, 21);
    }

    /**
     * Opens the class editor for a row. Praise data opens the notice screen with add type 2,
     * notice data opens it with add type 1, and any other row opens AddClassRecorder. The result
     * comes back through request code 21.
     */
    private void indexOfLitItem(LitActivityItem item) {
        if (item == null) {
            return;
        }
        Intent intent;
        if (item.praiseData != null || item.noticeData != null) {
            intent = new Intent(getContext(), AddClassNoticeActivity.class);
            if (item.praiseData != null) {
                intent.putExtra("from_lit_class_add_type", 2);
            } else {
                intent.putExtra("from_lit_class_add_type", 1);
            }
        } else {
            intent = new Intent(getContext(), AddClassRecorder.class);
        }
        intent.putExtra("from_edit", true);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("lit_class_id", item.cid);
        intent.putExtra("actId", item.actId);
        startActivityForResult(intent, 21);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FD mode sends BACK to the cancel flow; the other modes ask for confirmation with the back
     * dialog.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            if (newBabyFd) {
                onCancelPressed();
            } else {
                showBackDialog();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stops a running scan, clears FdNewBaby's static data and resets FDMgr.fdOldBaby, which
     * prepareUploads reads. The destroyed flag then drops late scan callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        FDMgr.instance().stopScaning();
        FdNewBaby.clearAll();
        mAdapter = null;
        FDMgr.fdOldBaby = false;
        if (photoHelper != null) {
            photoHelper.setOnMediaParamsSelectedListener(null);
        }
    }

    /**
     * photoHelper sees every result first. Request 136 (batch clip) is handled whatever the result
     * code is; every other request code needs RESULT_OK (-1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != photoHelper) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == 136) {
            if (null != data) {
                // Adds the newly clipped ids without duplicates, then rebuilds the whole list so
                // the overlong and clipped marks are computed again.
                ArrayList<Long> tempIds = (ArrayList<Long>) data.getSerializableExtra("video_cliped_ids");
                if (null != tempIds) {
                    for (int i = 0; i < tempIds.size(); i++) {
                        if (!this.clipedIds.contains(tempIds.get(i))) {
                            this.clipedIds.add(tempIds.get(i));
                        }
                    }
                }
            }
            if (isLitZone()) {
                refreshLitItems();
            } else {
                refreshActivityItems();
            }
            return;
        }
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 21) {
            if (null != data) {
                handleAddedActivity(data);
            }
        } else if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (null != data) {
                handleQualityResult(data);
            }
        } else if (requestCode == 204) {
            if (null != data) {
                handleVideoClipResult(data);
            }
        } else if (requestCode == 300) {
            handleLocalSetting(data);
        }
    }

    /**
     * Applies the settings screen's result to baby activities; the class flow ignores it. Bit 1 of
     * updated marks a visibility change: the ids are parsed and written as JSON into every pending
     * activity's visible field. Example: updated 3 applies the visibility, while updated 2 leaves
     * ids null and visible untouched. A changed merge flag merges same-day activities or splits
     * them back, and the list then scrolls to the top.
     */
    private void handleLocalSetting(Intent data) {

        if (!mFromLitClass) {
            LocalSetting setting = data.getParcelableExtra("local_setting");
            if (setting != null) {
                ArrayList<Long> ids = null;
                if ((setting.updated & 1) == 1) {
                    ids = new ArrayList<>();
                    selectedIds = setting.ids;

                    if (ArrayUtils.isEmpty(selectedIds)) {
                        isPublic = setting.isPublic;
                    } else {
                        // Selected ids rule out public visibility, so isPublic stays false
                        // whenever ids are present.
                        isPublic = false;

                        for (int i = 0; i < selectedIds.size(); i++) {
                            String sId = selectedIds.get(i);
                            if (!TextUtils.isEmpty(sId)) {
                                ids.add(Long.valueOf(sId));
                            }
                        }
                    }
                }

                ArrayList<Activity> activityList = BTEngine.singleton().getActivityMgr().getPreUploadActis();

                boolean merged = false;
                if (ArrayUtils.isNotEmpty(activityList) && ids != null) {
                    for (Activity activity : activityList) {
                        activity.setVisible(Utils.toJson(ids));
                    }
                }
                if (mergeDayOpen != setting.mergeDayOpen) {
                    mergeDayOpen = setting.mergeDayOpen;
                    merged = true;

                    if (mergeDayOpen) {
                        AddPhotoHelper.mergeSameDayActivityList(activityList);
                    } else {
                        AddPhotoHelper.splitActivityListWithMergedActivityList(mCurBid, activityList);
                    }
                }

                refreshActivityItems();

                if (merged) {
                    scrollToTop();
                }
            }
        }
    }

    /**
     * The quality type defaults to -1 when the extra is missing; the class path does not use it.
     */
    private void handleQualityResult(Intent data) {
        long actId = data.getLongExtra("actId", 0);
        int qualityType = data.getIntExtra("selected_quality_type", -1);
        if (mFromLitClass) {
            updateLitActivityWithLargeView(actId, data);
        } else {
            updateActivityWithLargeView(actId, data, qualityType);
        }
    }

    /**
     * Handles the single-clip screen (request 204). An id of 0 is ignored, and a create time above
     * 0 replaces the activity's time. For baby activities a delete result removes the video item:
     * the activity stays if it still has a description; otherwise it is deleted from ActivityMgr
     * and the list, and the screen closes when nothing remains. Otherwise the clip values are
     * written into the video item's data.
     */
    private void handleVideoClipResult(Intent data) {
        long actId = data.getLongExtra("actId", 0);
        boolean isVideoCliped = data.getBooleanExtra("video_cliped", false);
        boolean isVideoDeleted = data.getBooleanExtra("delete", false);
        if (actId == 0) {
            return;
        }
        if (isVideoCliped && !this.clipedIds.contains(actId)) {
            this.clipedIds.add(actId);
        }
        long createTime = data.getLongExtra("create_time", 0);
        LocalFileData localFileData = null;

        com.dw.btime.dto.activity.ActivityItem fileItem = null;
        ActivityItem litItem = null;
        if (isLitZone()) {
            com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
            if (activity != null) {
                if (createTime > 0) {
                    activity.setCreateTime(createTime);
                }
                litItem = LitClassUtils.getLitActiItem(activity.getItemList(), 1);
                if (litItem != null) {
                    localFileData = FileDataUtils.createLocalFileData(litItem.getData());
                }
            }
        } else {
            Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
            if (activity != null) {
                if (createTime > 0) {
                    activity.setCreateTime(new Date(createTime));
                }
                if (isVideoDeleted) {
                    if (clipedIds != null) {
                        clipedIds.remove(actId);
                    }
                    if (overlongActIds != null) {
                        overlongActIds.remove(actId);
                    }
                    Utils.removeActiItem(activity.getItemList(), 1);

                    if (!TextUtils.isEmpty(activity.getDes())) {
                        updateActivityItem(actId);
                    } else {
                        BTEngine.singleton().getActivityMgr().deletePreUploadAct(actId);
                        removeActivityItemById(actId);
                        refreshAdapter(true);
                    }
                    if (isNoActivities()) {
                        stopAudioPlay(false);
                    }

                    updateUncutCount();
                    return;
                }

                fileItem = Utils.getActiItem(activity.getItemList(), 1);
                if (fileItem != null) {
                    localFileData = FileDataUtils.createLocalFileData(fileItem.getData());
                }
            }
        }
        if (localFileData != null) {
            // applyVideoEdit changes the parsed LocalFileData; writing it back as Gson JSON is
            // what stores the change in the item.
            applyVideoEdit(localFileData, data);
            if (isLitZone()) {
                if (litItem != null) {
                    litItem.setData(GsonUtil.createGson().toJson(localFileData));
                    refreshLitActivityItem(actId);
                }
            } else {
                if (fileItem != null) {
                    fileItem.setData(GsonUtil.createGson().toJson(localFileData));
                    updateActivityItem(actId);
                }
            }
        }
    }

    /**
     * Copies only the values the clip screen sent. The -1 default for positions and trim values,
     * and the 0 default for duration, leave the current field unchanged. Example: start 1500 with
     * end -1 sets only the start position.
     */
    private void applyVideoEdit(LocalFileData fileData, Intent data) {
        int duration = data.getIntExtra("duration", 0);
        int start = data.getIntExtra("start", -1);
        int endPos = data.getIntExtra("end", -1);
        int leftTrimBarLeft = data.getIntExtra("left_trim_bar_left", -1);
        int rightTrimBarRight = data.getIntExtra("right_trim_bar_left", -1);

        int scrollX = data.getIntExtra("scrollx", -1);
        int width = data.getIntExtra("width", 0);
        int height = data.getIntExtra("height", 0);
        if (duration > 0) {
            fileData.setDuration(duration);
        }
        if (start >= 0) {
            fileData.setVideoStartPos(start);
        }
        if (endPos >= 0) {
            fileData.setVideoEndPos(endPos);
        }
        if (leftTrimBarLeft >= 0) {
            fileData.setVideoTrimLeft(leftTrimBarLeft);
        }
        if (rightTrimBarRight >= 0) {
            fileData.setVideoTrimRight(rightTrimBarRight);
        }
        if (scrollX >= 0) {
            fileData.setVideoTrimScroll(scrollX);
        }
        if (width >= 0) {
            fileData.setWidth(width);
        }
        if (height >= 0) {
            fileData.setHeight(height);
        }
    }

    /**
     * Handles the editor result (request 21). A deletion drops the id from both id lists and
     * removes the row, closing the screen when nothing remains. Otherwise a new clip is recorded,
     * and if the activity no longer has a video item its id is dropped from both lists before the
     * row is rebuilt.
     */
    private void handleAddedActivity(Intent data) {
        long id = data.getLongExtra("actId", 0);
        boolean deleted = data.getBooleanExtra("act_deleted", false);
        boolean isVideoCliped = data.getBooleanExtra("video_cliped", false);
        if (deleted) {
            if (clipedIds != null) {
                clipedIds.remove(id);
            }
            if (overlongActIds != null) {
                overlongActIds.remove(id);
            }
            if (mFromLitClass) {
                removeLitActivity(id);
            } else {
                removeActivity(id);
            }
            if (isNoActivities()) {
                stopAudioPlay(false);
            }
        } else {
            if (isVideoCliped && clipedIds != null) {
                if (!clipedIds.contains(id)) {
                    clipedIds.add(id);
                }
            }
            Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(id);
            if (activity != null) {
                com.dw.btime.dto.activity.ActivityItem fileItem = Utils.getActiItem(activity.getItemList(), 1);
                if (fileItem == null) {
                    if (clipedIds != null) {
                        clipedIds.remove(id);
                    }
                    if (overlongActIds != null) {
                        overlongActIds.remove(id);
                    }
                }
            }

            // The tip count is refreshed before the row rebuild, and the rebuild of a baby row
            // updates it again after recomputing the overlong state.
            updateUncutCount();
            if (mFromLitClass) {
                refreshLitActivityItem(id);
            } else {
                updateActivityItem(id);
            }
        }
    }

    private void scrollToTop() {
        if (mRecyclerListView != null) {
            mRecyclerListView.scrollToPosition(0);
        }
    }

    /**
     * Converts activity items into MediaParams for FdNewBaby. Item type 1 becomes mime type 1 and
     * anything else 0; items whose data does not parse are skipped. The URI is set only when a
     * stored URI string exists.
     */
    private List<MediaParam> toMediaParams(List<com.dw.btime.dto.activity.ActivityItem> itemList) {
        List<MediaParam> mediaList = new ArrayList<>();
        if (!ArrayUtils.isEmpty(itemList)) {
            for (com.dw.btime.dto.activity.ActivityItem item : itemList) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                if (localFileData == null) {
                    continue;
                }
                Integer type = item.getType();
                int mediaType = type != null && item.getType() == 1 ? 1 : 0;
                MediaParam param = new MediaParam();
                param.setMineType(mediaType);
                param.setFilePath(localFileData.getSrcFilePath());
                if (localFileData.getFileUri() != null)
                    param.setFileUri(Uri.parse(localFileData.getFileUri()));
                mediaList.add(param);
            }
        }
        return mediaList;
    }

    /**
     * Rebuilds the activity's photos from the large view's result. All photo items are removed
     * first, then one item is appended for each returned param, with quality 2 in FD mode and the
     * chosen quality otherwise. When nothing comes back, the activity stays only if
     * AddPhotoHelper.hasContent still finds content; else it is deleted, and the screen closes if
     * the list is empty.
     */
    private void updateActivityWithLargeView(long actId, Intent data, int qualityType) {
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        LargeViewParams params = data.getParcelableExtra("extra_large_view_params");
        List<com.dw.btime.dto.activity.ActivityItem> activityItems = activity.getItemList();
        List<com.dw.btime.dto.activity.ActivityItem> photoItems = AddPhotoHelper.removeAllPhotoItem(activityItems);

        // In FD mode the activity's day is looked up in FdNewBaby's act-time map and cut to the
        // day key. FdNewBaby then receives either the returned params or, when none came back, the
        // old data and every removed photo, so its per-day media lists follow the edit. A day time
        // of 0 or less skips this.
        if (newBabyFd) {
            long dayTime = FdNewBaby.getActTimeByActId(actId);
            if (dayTime > 0) {
                dayTime = BTDateUtils.getCustomTimeInMillis(new Date(dayTime), 0, 0, 0, 0);
                List<MediaParam> mediaParams = toMediaParams(photoItems);
                FdNewData oldData = FdNewBaby.getFdData(actId, dayTime);
                if (params != null && params.size() > 0) {
                    FdNewBaby.checkFdDataFileList(oldData, params.mLargeViewParams);
                    List<MediaParam> params2 = FdNewBaby.removeOldMediaList(mediaParams, params.mLargeViewParams);
                    FdNewBaby.removeMediaFileListWithPathAndUri(dayTime, params2);
                } else {
                    FdNewBaby.removeFdData(oldData, dayTime);
                    FdNewBaby.removeMediaFileListWithPathAndUri(dayTime, mediaParams);
                }
            }
        }

        if (params != null && params.size() > 0) {
            List<com.dw.btime.dto.activity.ActivityItem> addActivityItems = null;
            for (LargeViewParam param : params.mLargeViewParams) {
                // FD mode forces quality 2 for the rebuilt photo items.
                com.dw.btime.dto.activity.ActivityItem item = AddPhotoHelper.makeActivityItem(getContext(), param, newBabyFd ? 2 : qualityType);
                if (item != null) {
                    if (addActivityItems == null) {
                        addActivityItems = new ArrayList<>();
                    }
                    addActivityItems.add(item);
                }
            }
            if (addActivityItems != null) {
                if (activityItems == null) {
                    activityItems = new ArrayList<>();
                    activity.setItemList(activityItems);
                }
                activityItems.addAll(addActivityItems);

                // itemNum is set to the size of the whole item list after the append, so it counts
                // every item and not only photos.
                activity.setItemNum(activityItems.size());
                updateActivityItem(actId);
            }
        } else {
            if (AddPhotoHelper.hasContent(activity)) {
                updateActivityItem(actId);
            } else {
                BTEngine.singleton().getActivityMgr().deletePreUploadAct(actId);
                removeActivity(actId);
                if (isNoActivities()) {
                    stopAudioPlay(false);
                }
            }
        }
    }

    /**
     * Class version of updateActivityWithLargeView, without the quality choice or the FD
     * bookkeeping. With no returned photos and no content left, the activity is deleted, and the
     * screen closes once mItems is empty.
     */
    private void updateLitActivityWithLargeView(long actId, Intent data) {
        com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        List<ActivityItem> activityItems = activity.getItemList();
        AddPhotoHelper.removeAllLitPhotoItem(activityItems);
        LargeViewParams params = data.getParcelableExtra("extra_large_view_params");
        if (params != null && params.size() > 0) {
            List<ActivityItem> addActivityItems = null;
            for (LargeViewParam param : params.mLargeViewParams) {
                ActivityItem item = AddPhotoHelper.makeLitActivityItem(getContext(), param);
                if (item != null) {
                    if (addActivityItems == null) {
                        addActivityItems = new ArrayList<>();
                    }
                    addActivityItems.add(item);
                }
            }
            if (addActivityItems != null) {
                if (activityItems == null) {
                    activityItems = new ArrayList<>();
                    activity.setItemList(activityItems);
                }
                activityItems.addAll(addActivityItems);

                activity.setItemNum(activityItems.size());
                refreshLitActivityItem(actId);
            }
        } else {
            if (AddPhotoHelper.hasLitContent(activity)) {
                refreshLitActivityItem(actId);
            } else {
                BTEngine.singleton().getLitClassMgr().deletePreUploadAct(actId);
                removeLitActivity(actId);
                if (mItems == null || mItems.size() <= 0) {
                    stopAudioPlay(false);
                }
            }
        }
    }

    /**
     * Removes the first type 1 row with the id, re-runs the day merge in FD mode, refreshes the
     * adapter and updates the tip. ActivityMgr is not changed here; callers delete the activity
     * there when needed.
     */
    private void removeActivity(long activityId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) item;
                    if (actiItem.actId == activityId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (newBabyFd) {
            refreshMergedDays();
        }
        refreshAdapter(true);
        updateUncutCount();
    }

    /**
     * Refreshes the adapter only when a row was actually removed, but updates the tip in every
     * case.
     */
    private void removeLitActivity(long activityId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 5) {
                    LitActivityItem actiItem = (LitActivityItem) item;
                    if (actiItem.actId == activityId) {
                        mItems.remove(i);
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
        updateUncutCount();
    }

    /**
     * Replaces an activity's row with a new ActiListItem built from ActivityMgr's current data,
     * keeping the audio progress. For an actiType 1 row whose first file is a video, it updates
     * overlongActIds and the mark: a duration above ConfigSp's maximum gives 1, otherwise a
     * clipped id gives 2. Example: maximum 300 and duration 420 add the id and mark the row 1.
     */
    private void refreshActivityItem(long activityId, boolean refresh) {
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(activityId);
        if (activity == null) {
            return;
        }
        ActiListItem item = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item1 = mItems.get(i);
                if (item1.itemType == 1) {
                    ActiListItem tmpItem = (ActiListItem) item1;
                    if (tmpItem.actId == activityId) {
                        BabyData babyData = BabyDataMgr.getInstance().getBaby(tmpItem.bid);
                        item = new ActiListItem(getContext(), babyData, activity, 1);
                        item.fdNewBaby = newBabyFd;
                        updateItemAudioProgress(item);
                        mItems.set(i, item);
                        if (item.actiType == 1) {
                            List<FileItem> fileItems = item.getAllFileList();
                            if (!ArrayUtils.isEmpty(fileItems)) {
                                FileItem fileItem = fileItems.get(0);
                                if (fileItem.isVideo) {
                                    if (fileItem.duration > ConfigSp.getInstance().getMaxVideoDuration()) {
                                        if (overlongActIds != null && !overlongActIds.contains(activityId)) {
                                            overlongActIds.add(activityId);
                                        }
                                        ((ActiListItem) mItems.get(i)).clipedShowType = 1;
                                    } else {
                                        if (overlongActIds != null) {
                                            overlongActIds.remove(activityId);
                                        }
                                        if (clipedIds.contains(activityId)) {
                                            ((ActiListItem) mItems.get(i)).clipedShowType = 2;
                                        }
                                    }
                                }
                            }
                        }
                        if (refresh) {
                            refreshAdapter(true);
                        }
                        break;
                    }
                }
            }
        }
        if (newBabyFd) {
            refreshMergedDays();
        }
        updateUncutCount();
    }

    private void updateActivityItem(long activityId) {
        refreshActivityItem(activityId, true);
    }

    /**
     * Class version of refreshActivityItem. It skips null rows and refreshes the adapter whenever
     * the row is found.
     */
    private void refreshLitActivityItem(long activityId) {
        com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(activityId);
        if (activity == null) {
            return;
        }
        LitActivityItem item = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item1 = mItems.get(i);
                if (item1 == null) continue;

                if (item1.itemType == 5) {
                    LitActivityItem tmpItem = (LitActivityItem) item1;
                    if (tmpItem.actId == activityId) {
                        item = new LitActivityItem(5, activity, getContext());
                        updateItemAudioProgress(item);
                        mItems.set(i, item);
                        if (item.actType == 1) {
                            List<FileItem> fileItems = item.getAllFileList();
                            if (!ArrayUtils.isEmpty(fileItems)) {
                                FileItem fileItem = fileItems.get(0);
                                if (fileItem.isVideo) {
                                    if (fileItem.duration > ConfigSp.getInstance().getMaxVideoDuration()) {
                                        if (overlongActIds != null && !overlongActIds.contains(activityId)) {
                                            overlongActIds.add(activityId);
                                        }
                                        ((LitActivityItem) mItems.get(i)).clipedShowType = 1;
                                    } else {
                                        if (overlongActIds != null) {
                                            overlongActIds.remove(activityId);
                                        }
                                        if (clipedIds.contains(activityId)) {
                                            ((LitActivityItem) mItems.get(i)).clipedShowType = 2;
                                        }
                                    }
                                }
                            }
                        }
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
        updateUncutCount();
    }

    /**
     * Refreshes the list if data changed while paused. While the upload prompt is still visible,
     * the page view is logged again and storage access is checked again, so access granted while
     * away starts the scan on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDataChanged) {
            refreshAdapter(false);
        }
        if (BTViewUtils.isViewVisible(uploadPictureView)) {
            AliAnalytics.logTimeLineV3("Upload_Photo", "pageView", null, null);
            if (!storagePermitted) {
                storagePermitted = PermissionHelper.hasStoragePermission(getContext());
                if (storagePermitted) {
                    FDMgr.instance().createActivitiesByScanMediaStore(this, babyBirthdayMillis, startTime);
                    BTEngine.singleton().getActivityMgr().clearPreUploadActis();
                    BTViewUtils.setViewGone(uploadPictureView);
                }
            }
        }
    }

    /**
     * Closes the host activity. After an FD entry that is not firstAct, it first sends FdNewBaby's
     * overlay action with the save flag; save also sets RESULT_OK (-1).
     */
    private void stopAudioPlay(boolean save) {
        if (newBabyFd && !firstAct) {
            FdNewBaby.sendFdNewBabyOverlayAction(save);
        }
        if (save) {
            if (getActivity() != null) {
                getActivity().setResult(-1);
            }
        }
        finish();
    }

    /**
     * Same steps as stopAudioPlay(false); used when an FD scan ends with no activities.
     */
    private void exitFd() {
        if (newBabyFd && !firstAct) {
            FdNewBaby.sendFdNewBabyOverlayAction(false);
        }
        finish();
    }

    /**
     * Confirming closes the screen without a result; cancel keeps the screen open.
     */
    private void showBackDialog() {
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                R.string.str_add_new_back_prompt, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        stopAudioPlay(false);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The message differs before and after the scan ends. Confirming closes without a result and
     * logs the cancel with the file counts, the wait since scanStartTime in milliseconds, and
     * whether any row exists.
     */
    private void showCancelDialog() {
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                scanEnded ? R.string.str_add_new_save_prompt3
                        : R.string.str_add_new_save_prompt2, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        stopAudioPlay(false);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("bid", String.valueOf(mCurBid));
                        map.put("all_files", String.valueOf(allFileCount));
                        map.put("need_detect_files", String.valueOf(needDetectCount));
                        map.put("wait_time", String.valueOf(SystemClock.elapsedRealtime() - scanStartTime));
                        map.put("has_act", String.valueOf(mItems != null && !mItems.isEmpty()));
                        addLog("FD_New_Track_Cancel", null, map);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * OK-only dialog with the period name and the activity count. It is skipped when the host
     * activity is finishing or destroyed, because it runs from a delayed post.
     */
    private void showScanEndDialogWithName(String name, int actNum) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        BTDialog.showCommonDialog(getContext(), getResources()
                        .getString(R.string.str_prompt),
                getResources()
                        .getString(R.string.str_add_new_scan_end_tip, name, actNum),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), null,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * OK-only dialog with only the activity count, which showScanEndTip uses for short periods; it
     * has the same lifecycle guard.
     */
    private void refreshItemCommentLike(int actNum) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        BTDialog.showCommonDialog(getContext(), getResources()
                        .getString(R.string.str_prompt),
                getResources()
                        .getString(R.string.str_add_new_scan_end_tip1, actNum),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), null,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Counts type 1 rows only, so the footer and class rows are not counted.
     */
    private int countActivityItems() {
        int actNum = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 1) {
                    actNum++;
                }
            }
        }
        return actNum;
    }

    /**
     * Asks before saving in FD mode. Before the scan ends it offers Save and Cancel; Save stores
     * pendingActivities the way saveFdActivities does and closes with RESULT_OK. After the scan
     * ends it shows the activity count with only an OK button, and with no activities it just
     * clears saving. Every button and the cancel listener reset saving.
     */
    private void showSaveDialog() {
        int actNum;
        String message;
        if (scanEnded) {
            if (isNoActivities()) {
                saving = false;
                return;
            }
            actNum = countActivityItems();
            message = getResources().getQuantityString(R.plurals.str_add_new_save_prompt1, actNum, actNum);
        } else {
            actNum = 0;
            message = getResources().getString(R.string.str_add_new_save_prompt);
        }
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true, getResources().getString(scanEnded ? R.string.str_ok : R.string.str_save),
                scanEnded ? null : getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // scanEnded is read again when the button is pressed, so if the scan
                        // finished while the dialog was open, the button only clears saving.
                        if (!scanEnded) {
                            if (pendingActivities != null && !pendingActivities.isEmpty()) {
                                // Works on a copy, so the list handed to the background write does
                                // not change with the manager's list.
                                final List<Activity> list = new ArrayList<>(pendingActivities);

                                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                                int size = 0;
                                if (!list.isEmpty()) {
                                    size = list.size();
                                }
                                // Logs and caches from the last activity to the first, the same
                                // order saveFdActivities and prepareUploads use.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    Activity activity = list.get(i);
                                    if (activity != null) {

                                        logActivityCreate(activity);
                                        mgr.addActivityInCache(activity);
                                    }
                                }

                                int photoCount = countFilesInActivities(list);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("Detect_Photonum", String.valueOf(FdNewBaby.getAllFdFileList()));
                                map.put("Upload_Photonum", String.valueOf(photoCount));
                                map.put("act_num", String.valueOf(size));
                                map.put("from", "fdnew");
                                addLog("Create_Acti", null, map);

                                BTExecutorService.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        BTEngine.singleton().getActivityMgr().addActivityListToDB(list);
                                        ActivityMgr.checkActivityLocalState(mCurBid);
                                        ActivityMgr.sendActivityLocalStateAction(mCurBid);
                                    }
                                });
                            }
                            stopAudioPlay(true);
                            saving = false;
                        } else {
                            saving = false;
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        saving = false;
                    }
                }, new DWDialog.OnDlgCancelListenr() {
                    @Override
                    public void onCancelClick() {
                        saving = false;
                    }
                });
    }

    /**
     * Sums ActivityMgr.getActFileNum over the non-null activities that have item lists; null or
     * empty input gives 0.
     */
    private int countFilesInActivities(List<Activity> actList) {
        int count = 0;
        if (actList != null && !actList.isEmpty()) {
            for (Activity activity : actList) {
                if (activity != null && activity.getItemList() != null) {
                    count += ActivityMgr.getActFileNum(activity);
                }
            }
        }
        return count;
    }

    /**
     * Commits the pending activities. In the baby flow, a copy of ActivityMgr's list is logged and
     * cached from the end, the timeline and work list are asked to refresh, and the database write
     * runs on BTExecutorService. In the class flow, LitClassMgr's list is cached, checked and
     * stored in the background, and the method returns before the baby write.
     */
    private void prepareUploads() {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();

        List<Activity> list = null;

        if (!mFromLitClass) {

            List<Activity> actList = actMgr.getPreUploadActis();
            if (actList != null && !actList.isEmpty()) {
                list = new ArrayList<>(actList);
            }
            if (list != null && !list.isEmpty()) {
                // tmpId ends as the id of the last non-null activity in the list, the first one
                // met walking backwards, or -1 if that activity has no id. It is sent with the
                // timeline and work-list refresh.
                long tmpId = -1;

                for (int i = list.size() - 1; i >= 0; i--) {
                    Activity activity = list.get(i);
                    if (activity != null) {
                        if (tmpId < 0) {
                            tmpId = activity.getActid() != null ? activity.getActid() : -1;
                        }

                        logActivityCreate(activity);
                        actMgr.addActivityInCache(activity);
                    }
                }
                BtTimeLineUtils.sendRefreshTimeline(mCurBid, tmpId);
                BtTimeLineUtils.sendRefreshWorkList(mCurBid, tmpId);
            }

            // Any saved file closes the old-baby tip; the fdOldBaby flag only adds a log with the
            // file count.
            int photoCount = countFilesInActivities(list);
            if (photoCount > 0) {
                FDMgr.sendCloseOldBabyTipAction(mCurBid);
            }
            if (FDMgr.fdOldBaby) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Upload_Photonum", String.valueOf(photoCount));
                map.put("from", "fdold_tip");
                addLog("Create_Acti", null, map);
            }
        }

        // Ten or more files turn on the multi-upload notice, and the upload tip flag is set only
        // if it was not set already. In the class flow list is still null here, so this step is
        // skipped.
        if (list != null && countFilesInActivities(list) >= 10) {
            if (!BTEngine.singleton().getSpMgr().isActivityUploadTip()) {
                BTEngine.singleton().getActivityMgr().setActivityUploadTip(true);
            }
            BTEngine.singleton().getActivityMgr().setShowActivityMultUpload(true);
        }
        if (mFromLitClass) {
            final LitClassMgr litMgr = BTEngine.singleton().getLitClassMgr();
            List<com.dw.btime.dto.litclass.Activity> litList = litMgr.getPreUploadActis();
            if (litList == null || litList.isEmpty()) return;
            final List<com.dw.btime.dto.litclass.Activity> tmpList = new ArrayList<>(litList);
            for (com.dw.btime.dto.litclass.Activity activity : tmpList) {
                litMgr.addActivityInCache(activity);
                LitClassUtils.checkActivity(activity);
            }
            LitClassUtils.sendRefreshLitClass(mCurCid);
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    litMgr.addActivityList(tmpList);
                }
            });
            return;
        }

        // The database write, the per-activity logs and the local-state check run off the main
        // thread, after the cache adds above.
        final List<Activity> toUpload = list;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (toUpload != null && !toUpload.isEmpty()) {

                    BTEngine.singleton().getActivityMgr().addActivityListToDB(toUpload);
                    for (int i = toUpload.size() - 1; i >= 0; i--) {
                        Activity activity = toUpload.get(i);
                        if (activity != null) {
                            ActivityMgr.logAddAct(getPageNameWithId(), activity);
                        }
                    }
                    ActivityMgr.checkActivityLocalState(mCurBid);
                    ActivityMgr.sendActivityLocalStateAction(mCurBid);
                }
            }
        });
    }

    /**
     * Logs two events per activity. When it has video items, a clip state is logged: 1000 if its
     * id is in clipedIds, else 1001. For photos, the quality is taken from the last photo whose
     * data sets it, and it becomes 3 when the last stored select-original flag is true. Example:
     * photos with quality 1 then 2 and no original flag log quality 2.
     */
    private void logActivityCreate(Activity activity) {
        if (activity == null) {
            return;
        }
        long actId = activity.getActid() == null ? 0 : activity.getActid();
        List<com.dw.btime.dto.activity.ActivityItem> videoItems = Utils.getActiItems(activity.getItemList(), 1);

        try {
            if (videoItems != null && !videoItems.isEmpty()) {
                logCreateActState(clipedIds != null && clipedIds.contains(actId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<com.dw.btime.dto.activity.ActivityItem> photoItems = Utils.getActiItems(activity.getItemList(), 0);
        if (photoItems == null || photoItems.isEmpty()) {
            return;
        }
        int qualityType = -1;
        boolean selectOri = false;
        for (com.dw.btime.dto.activity.ActivityItem item : photoItems) {
            if (item != null && !TextUtils.isEmpty(item.getData())) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                if (localFileData != null) {
                    if (localFileData.getSelectOri() != null) {
                        selectOri = localFileData.getSelectOri();
                    }
                    if (localFileData.getQualityType() != null) {
                        qualityType = localFileData.getQualityType();
                    }
                }
            }
        }
        if (selectOri) {
            qualityType = 3;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("State", Utils.getQualityLogType(qualityType));
        map.put("Type", "Activity");
        AliAnalytics.logActivityV3(getPageNameWithId(), "Create_Acti", null, map);
    }

    /**
     * Rebuilds mItems in ActivityMgr's pre-upload order. Existing rows are reused by actId and
     * updated in place; each match is removed from the old list, so a duplicate id gets a fresh
     * row. overlongActIds is cleared and filled again. The baby of the first activity is used for
     * every row.
     */
    private void refreshActivityItems() {
        clearOverlongIds();
        ArrayList<Activity> actList = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        ArrayList<BaseItem> itemArrayList = new ArrayList<>();
        BabyData babyData = null;
        if (actList != null) {
            int size = actList.size();
            for (int i = 0; i < size; i++) {
                Activity activity = actList.get(i);
                if (activity == null) {
                    continue;
                }
                if (babyData == null) {
                    long babyId = V.tl(activity.getBID(), 0);
                    babyData = BabyDataMgr.getInstance().getBaby(babyId);
                }
                ActiListItem item = null;
                if (mItems != null) {
                    long id = V.tl(activity.getActid(), 0);
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == 1) {
                            ActiListItem tmp = (ActiListItem) mItems.get(j);
                            if (tmp.actId == id) {
                                item = tmp;
                                item.update(activity, babyData, getContext());
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new ActiListItem(getContext(), babyData, activity, 1);
                }
                if (item.actiType == 1) {
                    List<FileItem> fileItems = item.getAllFileList();
                    if (ArrayUtils.isNotEmpty(fileItems)) {
                        FileItem fileItem = fileItems.get(0);
                        if (fileItem.isVideo && fileItem.duration > ConfigSp.getInstance().getMaxVideoDuration()) {
                            if (activity.getActid() != null) {
                                overlongActIds.add(activity.getActid());
                            }
                            item.clipedShowType = 1;
                        }
                    }
                }
                itemArrayList.add(item);
            }
        }
        // Every row built above is an ActiListItem, and this cast relies on that. Clipped marks
        // (2) are applied after the overlong marks (1), so a clipped id shows 2 even when it is
        // still over the limit.
        mItems = itemArrayList;
        for (int i = 0; i < mItems.size(); i++) {
            ActiListItem item = (ActiListItem) mItems.get(i);
            if (clipedIds.contains(item.actId)) {
                item.clipedShowType = 2;
            }
        }

        if (mAdapter == null) {
            createAdapter();
        }
        refreshAdapter(true);
        setEmptyVisible(ArrayUtils.isEmpty(mItems), false);
        updateUncutCount();
    }

    /**
     * The anonymous adapter supplies the row margins read in onActivityCreated and shares the
     * fragment's audio player.
     */
    private void createAdapter() {
        mAdapter = new TimelineAdapter(this, mRecyclerListView, getPageNameWithId(), getPageType()) {
            @Override
            public int getActLeftMargin() {
                return mActiLeftMargin;
            }

            @Override
            public int getActRightMargin() {
                return mActiRightMargin;
            }
        };
        mAdapter.setItems(mItems);
        mAdapter.setAudioPlayer(mAudioPlayer);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * Class version of refreshActivityItems. It reuses type 5 rows, skips null rows and applies
     * the marks in the same order.
     */
    private void refreshLitItems() {
        clearOverlongIds();

        List<com.dw.btime.dto.litclass.Activity> actList = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
        ArrayList<BaseItem> itemArrayList = new ArrayList<>();
        if (actList != null) {
            int size = actList.size();
            for (int i = 0; i < size; i++) {
                com.dw.btime.dto.litclass.Activity activity = actList.get(i);
                if (activity == null) {
                    continue;
                }
                LitActivityItem item = null;
                if (mItems != null) {
                    long id = V.tl(activity.getActid(), 0);
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item1 = mItems.get(j);
                        if (item1 != null && item1.itemType == 5) {
                            LitActivityItem tmp = (LitActivityItem) item1;
                            if (tmp.actId == id) {
                                item = tmp;
                                item.update(activity, getContext());
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new LitActivityItem(5, activity, getContext());
                }
                if (item.actType == 1) {
                    List<FileItem> fileItems = item.getAllFileList();
                    if (ArrayUtils.isNotEmpty(fileItems)) {
                        FileItem fileItem = fileItems.get(0);
                        if (fileItem.isVideo && fileItem.duration > ConfigSp.getInstance().getMaxVideoDuration()) {
                            if (activity.getActid() != null) {
                                overlongActIds.add(activity.getActid());
                            }
                            item.clipedShowType = 1;
                        }
                    }
                }
                itemArrayList.add(item);
            }
        }
        mItems = itemArrayList;
        for (int i = 0; i < mItems.size(); i++) {
            LitActivityItem item = (LitActivityItem) mItems.get(i);
            if (clipedIds.contains(item.actId)) {
                item.clipedShowType = 2;
            }
        }

        if (mAdapter == null) {
            createAdapter();
        }
        refreshAdapter(true);

        setEmptyVisible(ArrayUtils.isEmpty(mItems), false);
        updateUncutCount();
    }

    private void clearOverlongIds() {
        if (overlongActIds != null) {
            overlongActIds.clear();
        } else {
            overlongActIds = new ArrayList<>();
        }
    }

    /**
     * Pushes mItems into the adapter when forced or when mDataChanged is set. The flag is cleared
     * only when an adapter exists, so a change made before the adapter is created is applied
     * later.
     */
    private void refreshAdapter(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * 5 in FD mode and 3 otherwise; the value is passed to TimelineAdapter when it is created.
     */
    @Override
    public int getPageType() {
        return newBabyFd ? 5 : 3;
    }

    @Override
    protected void notifyDataChanged() {
        refreshAdapter(true);
    }

    /**
     * Photo taps open the editable large view only in FD mode.
     */
    public void onPhotoClick(final long activityId, int fileIndex) {
        if (newBabyFd) {
            openLargeView(activityId, fileIndex);
        }
    }

    @Override
    public boolean canQualityShow() {
        return !newBabyFd;
    }

    /**
     * Opens DeleteLargeViewActivity on the activity's photo items (type 0), starting at fileIndex;
     * the result returns through handleQualityResult. The quality sent is the last parsed item's,
     * or 3 when that item's select-original flag is set. Items with empty data are skipped, and
     * items whose data does not parse are still sent with their raw data.
     */
    private void openLargeView(long activityId, int fileIndex) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(activityId);
        if (activity == null) {
            return;
        }
        long bidLong = V.toLong(activity.getBID());
        List<com.dw.btime.dto.activity.ActivityItem> activityItems = activity.getItemList();
        List<com.dw.btime.dto.activity.ActivityItem> photoItems = Utils.getActiItems(activityItems, 0);
        if (ArrayUtils.isEmpty(photoItems)) {
            return;
        }
        ArrayList<LargeViewParam> fileList = new ArrayList<>(photoItems.size());
        LargeViewParams params = new LargeViewParams(fileList);
        int qualityType = -1;
        boolean selectOri = false;
        for (com.dw.btime.dto.activity.ActivityItem item : photoItems) {
            if (item == null || TextUtils.isEmpty(item.getData()))
                continue;
            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
            LargeViewParam param = new LargeViewParam();
            if (localFileData != null) {
                selectOri = V.toBool(localFileData.getSelectOri());
                qualityType = V.toInt(localFileData.getQualityType(), -1);
                param.width = V.toInt(localFileData.getWidth());
                param.height = V.toInt(localFileData.getHeight());
                param.fileUri = localFileData.getFileUri();
                param.filePath = localFileData.getSrcFilePath();
            }
            param.gsonData = item.getData();
            params.add(param);
        }
        if (selectOri)
            qualityType = 3;

        Intent intent = new Intent(context, DeleteLargeViewActivity.class);
        intent.putExtra("quality_chooice_show", canQualityShow());
        intent.putExtra("edit_show", canEdit());
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("bid", bidLong);
        intent.putExtra("actId", activityId);
        intent.putExtra("from_edit", true);
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", fileIndex);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("extra_large_view_params", params);
        this.startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
    }

    /**
     * Opens the single clip screen (request 204) on the activity's video item, filled with its
     * stored clip state. Missing values default to start 0, end equal to the duration (or 0), trim
     * bars -1 and scroll 0. Delete is offered only outside the class flow, and
     * handleVideoClipResult handles a delete only for baby activities.
     */
    public void onLocalVideoClick(long activityId) {
        LocalFileData localFileData = null;
        if (isLitZone()) {
            com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(activityId);
            if (activity == null) return;
            ActivityItem item = LitClassUtils.getLitActiItem(activity.getItemList(), 1);
            if (item != null) {
                localFileData = FileDataUtils.createLocalFileData(item.getData());
            }
        } else {
            Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(activityId);
            if (activity == null) return;
            com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(activity.getItemList(), 1);
            if (item != null) {
                localFileData = FileDataUtils.createLocalFileData(item.getData());
            }
        }
        if (localFileData == null) return;
        String videoPath = localFileData.getSrcFilePath();
        Integer startPos = localFileData.getVideoStartPos();
        if (startPos == null) {
            startPos = 0;
        }
        Integer endPos = localFileData.getVideoEndPos();
        if (endPos == null && localFileData.getDuration() != null) {
            endPos = localFileData.getDuration();
        } else if (endPos == null) {
            endPos = 0;
        }
        Integer leftTrimBarLeft = localFileData.getVideoTrimLeft();
        if (leftTrimBarLeft == null) {
            leftTrimBarLeft = -1;
        }
        Integer rightTrimBarLeft = localFileData.getVideoTrimRight();
        if (rightTrimBarLeft == null) {
            rightTrimBarLeft = -1;
        }
        Integer scrollX = localFileData.getVideoTrimScroll();
        if (scrollX == null) {
            scrollX = 0;
        }

        Intent it = new Intent(getContext(), MainActivity.class);
        if (localFileData.getFileUri() != null) {
            try {
                it.setData(Uri.parse(localFileData.getFileUri()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        it.putExtra("actId", activityId);
        it.putExtra("input_file", videoPath);
        it.putExtra("max_duration", BTVideoUtils.getMaxVideoDuration());
        it.putExtra("start_pos", startPos);
        it.putExtra("end_pos", endPos);
        it.putExtra("left_trim_bar_left", leftTrimBarLeft);
        it.putExtra("right_trim_bar_left", rightTrimBarLeft);
        it.putExtra("scrollx", scrollX);

        it.putExtra("edit_show", true);
        it.putExtra("allow_delete", !isLitZone());
        try {
            this.startActivityForResult(it, 204);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoClip(int start, int end, int leftTrimBarLeft, int rightTrimBarLeft, int scrollX, int duration, int width, int height) {

    }

    @Override
    public void onVideoClipDelete() {

    }

    /**
     * 1000 marks a clipped video and 1001 an unclipped one.
     */
    private void logCreateActState(boolean clip) {
        HashMap<String, String> map = new HashMap<>();
        map.put("State", clip ? "1000" : "1001");
        addLog("Create_Acti", null, map);
    }

    /**
     * Adds the footer row (type 6) only to a non-empty list; isNoActivities treats a list that
     * holds only this footer as empty.
     */
    private void addFooterItem() {
        if (mItems != null && !mItems.isEmpty()) {
            mItems.add(new BaseItem(6));
            notifyDataChanged();
        }
    }

    /**
     * Switches from the full-screen loading view to the list with the thin scan bar and the save
     * button. It runs for every ready activity, but logs the first-appearance timing only once. It
     * is skipped while the intro animates, and onProgressPhasesEnd calls it again afterwards.
     */
    private void onFirstActShown() {
        if (animating) return;
        if (scanLoadingBar != null) {
            updateProgressText(scanLoadingBar.getProgress());
        }
        BTViewUtils.setViewVisible(fdSaveText);
        BTViewUtils.setViewVisible(newBabyAnimLoading);
        BTViewUtils.setViewGone(newBabyLoadingView);
        BTViewUtils.setViewVisible(scanLoadingBar);
        if (newBabyProgressBar != null) {
            newBabyProgressBar.setProgress(100);
        }
        if (!firstActShown) {
            firstActShown = true;
            HashMap<String, String> map = new HashMap<>();
            map.put("bid", String.valueOf(mCurBid));
            map.put("first_act_time", String.valueOf(SystemClock.elapsedRealtime() - scanStartTime));
            map.put("all_files", String.valueOf(allFileCount));
            map.put("need_detect_files", String.valueOf(needDetectCount));
            map.put("need_detect_first_file_date", String.valueOf(firstNeedDetectDate));
            map.put("detected_first_file_date", String.valueOf(firstDetectedDate));
            addLog("FD_New_Track_First_Act_Appear", null, map);
        }
    }

    /**
     * During the scan the forbid overlay blocks touches, and the save button is invisible but
     * still takes its space.
     */
    private void showScanningUi() {
        BTViewUtils.setViewVisible(forbidView);
        BTViewUtils.setViewGone(newBabyAnimLoading);
        BTViewUtils.setViewInVisible(fdSaveText);
    }

    /**
     * Finishes the FD scan UI. It is deferred while the intro animates and skipped after
     * onDestroy. With no activities the screen closes, first sending the empty-return action when
     * firstAct is set. Otherwise the loading views are hidden, the title loses its percentage, the
     * save button shows and the footer row is added.
     */
    private void onScanFinishedUi() {
        if (animating || destroyed) {
            return;
        }

        if (isNoActivities()) {
            if (newBabyFd && firstAct) {
                FdNewBaby.sendFdNewBabyEmptyReturnAction();
            }
            exitFd();
            return;
        }
        BTViewUtils.setViewGone(forbidView);
        BTViewUtils.setViewGone(newBabyLoadingView);
        BTViewUtils.setViewGone(newBabyAnimLoading);
        BTViewUtils.setViewGone(scanLoadingBar);

        if (fdTitleText != null) {
            fdTitleText.setText(R.string.str_new_baby_fd_title);
        }
        // The scan-end tip is delayed by 200 ms and skipped if the fragment has been detached by
        // then.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                showScanEndTip();
            }
        }, 200);
        setEmptyVisible(false, false);
        BTViewUtils.setViewVisible(fdSaveText);
        addFooterItem();
    }

    /**
     * Takes the time of the last type 1 row in the list and counts whole days from the birthday:
     * days = (rowDay - birthDay + 1 ms) / 86,400,000. Example: a row 20 days after the birthday
     * gives 20, which is over 15, so the dialog with the formatted date is shown (an empty name in
     * English); 10 days gives the count-only dialog. A row with no time leaves -1, which also
     * gives the count-only dialog.
     */
    private void showScanEndTip() {
        long newestTime = -1;
        if (mItems != null) {
            int size = mItems.size();
            for (int i = size - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) baseItem;
                    if (actiItem.time != null) {
                        newestTime = actiItem.time.getTime();
                    }
                    break;
                }
            }
        }
        boolean longPeriod = false;
        String timeStr = "";
        if (newestTime > 0) {
            long currentDayMillis = BTDateUtils.getCustomTimeInMillis(new Date(newestTime), 0, 0, 0, 0);
            long birthDayMillis = BTDateUtils.getCustomTimeInMillis(mBirthday, 0, 0, 0, 0);
            long days = (currentDayMillis - birthDayMillis + 1) / (1000 * 60 * 60 * 24);
            if (days > 15) {
                longPeriod = true;
            }
            if (longPeriod) {
                SimpleDateFormat sdfMonth = new SimpleDateFormat(getResources().getString(R.string.data_format_1), Locale.getDefault());
                timeStr = sdfMonth.format(new Date(newestTime));
            }
        }
        int actNum = countActivityItems();
        if (longPeriod) {
            showScanEndDialogWithName(LanguageManager.isAppEnglish() ? "" : timeStr, actNum);
        } else {
            refreshItemCommentLike(actNum);
        }
    }


    /**
     * Cancel in FD mode. With the upload prompt visible, it closes at once. While the loading view
     * shows, it asks through showCancelDialog. Otherwise it closes at once when there are no
     * activities and asks when rows are present.
     */
    private void onCancelPressed() {
        if (BTViewUtils.isViewVisible(uploadPictureView)) {
            stopAudioPlay(false);
            return;
        }
        if (BTViewUtils.isViewVisible(newBabyLoadingView)) {
            showCancelDialog();
            return;
        }
        if (isNoActivities()) {
            stopAudioPlay(false);
        } else {
            showCancelDialog();
        }
    }

    /**
     * Saves the FD activities. A tap during a save is ignored. Before the scan ends, the decision
     * goes to showSaveDialog with the current list. After it ends, the activities are logged and
     * cached at once, written to the database in the background with an _FDNew page suffix, and
     * the screen closes with RESULT_OK.
     */
    private void saveFdActivities() {
        if (saving) return;
        saving = true;

        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        final ArrayList<Activity> list = mgr.getPreUploadActis();
        if (list == null) return;
        if (!scanEnded) {
            pendingActivities = list;
            showSaveDialog();
            return;
        }
        final List<Activity> toSave = new ArrayList<>(list);

        int actNum = 0;
        if (!toSave.isEmpty()) {
            actNum = toSave.size();
        }
        for (int i = toSave.size() - 1; i >= 0; i--) {
            Activity activity = toSave.get(i);
            if (activity != null) {
                logActivityCreate(activity);
                mgr.addActivityInCache(activity);
            }
        }
        int photoCount = countFilesInActivities(toSave);
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(mCurBid));
        map.put("Detect_Photonum", String.valueOf(FdNewBaby.getAllFdFileList()));
        map.put("Upload_Photonum", String.valueOf(photoCount));
        map.put("act_num", String.valueOf(actNum));
        map.put("from", "fdnew");
        addLog("Create_Acti", null, map);

        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (!toSave.isEmpty()) {
                    BTEngine.singleton().getActivityMgr().addActivityListToDB(toSave);
                    for (int i = toSave.size() - 1; i >= 0; i--) {
                        Activity activity = toSave.get(i);
                        if (activity != null) {
                            ActivityMgr.logAddAct(getPageNameWithId() + "_FDNew", activity);
                        }
                    }
                    ActivityMgr.checkActivityLocalState(mCurBid);
                    ActivityMgr.sendActivityLocalStateAction(mCurBid);
                }
            }
        });
        stopAudioPlay(true);
        saving = false;
    }

    private void refreshMergedDays() {

        mergeBabyDays();
    }

    /**
     * All list work runs in a post to the main handler. fdItemAdded and onFirstActShown run even
     * for a null activity, which then adds no row. Otherwise the row is appended, the days are
     * merged again, the adapter is created on first use, and the list scrolls smoothly to the new
     * last row once there are two or more rows.
     */
    private void onFdActivityReady(final Activity activity) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                fdItemAdded = true;
                onFirstActShown();
                if (activity != null) {
                    BabyData babyData = BabyDataMgr.getInstance().getBaby(mCurBid);
                    ActiListItem item = new ActiListItem(getContext(), babyData, activity, 1);
                    item.fdNewBaby = true;
                    if (mItems == null) {
                        mItems = new ArrayList<>();
                    }
                    mItems.add(item);
                    refreshMergedDays();
                    if (mAdapter == null) {
                        createAdapter();
                    } else {
                        refreshAdapter(true);
                    }
                    if (mRecyclerListView != null && mItems.size() > 1) {

                        try {
                            mRecyclerListView.smoothScrollToPosition(mItems.size() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mItems != null && mItems.size() > 0) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, false);
                    }
                }
            }
        });
    }

    /**
     * Removes and returns the type 1 rows whose time falls on selectDayTime's day key; a
     * selectDayTime of 0 or less removes nothing. ActivityMgr is not changed; callers pass the
     * result to deleteFdActivities.
     */
    private List<BaseItem> removeItemsOnDate(long selectDayTime) {
        List<BaseItem> deLists = new ArrayList<>();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) item;
                    long dayTime = BTDateUtils.getCustomTimeInMillis(actiItem.time, 0, 0, 0, 0);
                    if (selectDayTime <= 0 || selectDayTime != dayTime) {
                        continue;
                    }
                    deLists.add(actiItem);
                }
            }
            mItems.removeAll(deLists);
        }
        return deLists;
    }

    /**
     * Like removeItemsOnDate, but keeps rows whose actId appears in FdNewBaby's data list for that
     * day.
     */
    private List<BaseItem> removeUnmatchedItemsOnDate(long selectDayTime) {
        List<BaseItem> deLists = new ArrayList<>();
        if (mItems != null) {
            List<FdNewData> fdNewDataList = FdNewBaby.getFdDataList(selectDayTime);
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) item;
                    long dayTime = BTDateUtils.getCustomTimeInMillis(actiItem.time, 0, 0, 0, 0);
                    if (selectDayTime <= 0 || selectDayTime != dayTime) {
                        continue;
                    }
                    boolean need = false;
                    if (containsActId(fdNewDataList, actiItem.actId)) {
                        need = true;
                    }
                    if (!need) {
                        deLists.add(actiItem);
                    }
                }
            }
            mItems.removeAll(deLists);
        }
        return deLists;
    }

    /**
     * Linear search by actId; a null list matches nothing.
     */
    private boolean containsActId(List<FdNewData> fdNewDataList, long actId) {
        if (fdNewDataList != null) {
            for (FdNewData fdNewData : fdNewDataList) {
                if (fdNewData.actId == actId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the pre-upload activities behind the removed rows; rows that are not type 1 are
     * ignored.
     */
    private void deleteFdActivities(List<BaseItem> deLists) {
        if (deLists != null && !deLists.isEmpty()) {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            for (BaseItem item : deLists) {
                if (item != null && item.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) item;
                    mgr.deletePreUploadAct(actiItem.actId);
                }
            }
        }
    }

    private void deleteFdPreUploadActs(List<FdNewData> list) {
        if (list != null && !list.isEmpty()) {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            for (FdNewData fdNewData : list) {
                mgr.deletePreUploadAct(fdNewData.actId);
            }
        }
    }

    private void removeItemsOfFdData(List<FdNewData> list) {
        if (list != null && !list.isEmpty()) {
            for (FdNewData fdNewData : list) {
                removeActivityItemById(fdNewData.actId);
            }
        }
    }

    /**
     * Removes only the first row with the id and does not refresh; callers refresh afterwards.
     */
    private void removeActivityItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) item;
                    if (actiItem.actId == actId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans from the end and removes only the last footer found.
     */
    private void removeFooterItem() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * A list that holds only the footer row counts as empty, so the exit checks see no activities
     * once every real row is gone.
     */
    private boolean isNoActivities() {
        boolean isNoActivities = false;
        if (mItems == null || mItems.isEmpty() ||
                (mItems.size() == 1 && mItems.get(0).itemType == 6)) {
            isNoActivities = true;
        }
        return isNoActivities;
    }

    /**
     * Inserts each new row before the first existing type 1 row with an earlier time, or at the
     * end, which keeps timed rows newest first. Example: with rows at 12:00 and 09:00, a new 10:00
     * row goes between them. The footer is removed before and appended again after. Each
     * activity's time is recorded in FdNewBaby, and the days are merged again.
     */
    private void addFdActivities(ArrayList<Activity> list) {
        if (ArrayUtils.isNotEmpty(list)) {
            removeFooterItem();
            BabyData babyData = BabyDataMgr.getInstance().getBaby(mCurBid);

            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            for (int i = 0; i < list.size(); i++) {
                Activity activity = list.get(i);
                if (activity == null) {
                    continue;
                }
                ActiListItem item = new ActiListItem(getContext(), babyData, activity, 1);
                if (item.time != null) {
                    FdNewBaby.addActTimeToMap(item.actId, item.time.getTime());
                }
                item.fdNewBaby = true;
                boolean inserted = false;
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem tmpItem = mItems.get(j);
                    if (tmpItem != null && tmpItem.itemType == 1) {
                        ActiListItem actiItem = (ActiListItem) tmpItem;
                        try {
                            if (item.time != null && actiItem.time != null &&
                                    item.time.getTime() > actiItem.time.getTime()) {

                                inserted = true;
                                mItems.add(j, item);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                if (!inserted) {
                    mItems.add(item);
                }
            }
            mItems.add(new BaseItem(6));
            refreshMergedDays();
        }
    }

    /**
     * True as soon as FdNewBaby.hasMediaContain finds one of fileParams in list; an exception
     * counts as no overlap.
     */
    private boolean hasDuplicateMedia(List<MediaParam> fileParams, List<MediaParam> list) {
        try {
            for (MediaParam param : fileParams) {
                if (FdNewBaby.hasMediaContain(list, param)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes fileParams with each non-null FdNewData to FdNewBaby.removeMediaData.
     */
    private void removeFdMediaData(List<FdNewData> list, List<MediaParam> fileParams) {
        if (list != null && !list.isEmpty()) {
            for (FdNewData fdNewData : list) {
                if (fdNewData == null) {
                    continue;
                }
                FdNewBaby.removeMediaData(fileParams, fdNewData);
            }
        }
    }

    /**
     * Moves up to take non-video params (mime type other than 1) out of fileParams into new
     * FdFiles, keeping their order; fileParams shrinks by what was taken. Videos stay in
     * fileParams, and a take of 0 or less moves nothing.
     */
    private List<FdFile> takeFdFiles(int take, List<MediaParam> fileParams) {
        List<FdFile> list = new ArrayList<>();
        if (fileParams != null && !fileParams.isEmpty()) {
            List<MediaParam> removes = new ArrayList<>();
            int taked = 0;
            for (MediaParam param : fileParams) {
                if (taked >= take) {
                    break;
                }
                if (param.getMineType() != 1) {
                    FdFile fdFile = new FdFile();
                    fdFile.path = param.getFilePath();
                    fdFile.width = param.getWidth();
                    fdFile.height = param.getHeight();
                    fdFile.dateTaken = param.getDateTaken();
                    fdFile.fileUri = param.getFileUri() == null ? null : param.getFileUri().toString();
                    list.add(fdFile);
                    taked++;
                    removes.add(param);
                }
            }
            if (!removes.isEmpty()) {
                fileParams.removeAll(removes);
            }
            return list;
        }

        return list;
    }

    /**
     * The scanning UI and the intro animation both start through the main handler.
     */
    @Override
    public void onScanStart() {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                showScanningUi();
            }
        });
        startProgressPhase1();
    }

    /**
     * ValueAnimator needs a looper thread, so phase 2 is started from a post to the main handler.
     */
    private void startProgressPhase1() {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                startProgressPhase2();
            }
        });
    }

    /**
     * First intro step: the big loading bar goes from 0 to 20 over 500 ms. animating turns on when
     * it starts and stays on through phase 3.
     */
    private void startProgressPhase2() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 20);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    onSingleItemProgress(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startProgressPhase3();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Second intro step: 20 to 95 over 500 ms. Ending or cancelling clears animating, and
     * onProgressPhasesEnd then handles anything that arrived in the meantime.
     */
    private void startProgressPhase3() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(20, 95);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    onSingleItemProgress(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                onProgressPhasesEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                onProgressPhasesEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Catches up on work skipped during the intro: it shows the list if an activity arrived, then
     * finishes the scan UI if the scan has already ended.
     */
    private void onProgressPhasesEnd() {
        if (fdItemAdded) {
            onFirstActShown();
        }
        if (scanEnded) {
            onScanFinishedUi();
        }
    }

    /**
     * Sets the big loading bar by posting to the main handler; both intro phases feed it.
     */
    @Override
    public void onSingleItemProgress(final int progress) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newBabyProgressBar != null) {
                    newBabyProgressBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * Overall scan progress is sent to the thin bar through the queued animators; it is ignored
     * after onDestroy.
     */
    @Override
    public void onAllProgress(int progress) {
        if (destroyed) {
            return;
        }
        final int progressIn = progress;
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                addLitQuickLikeInternal(progressIn);
            }
        });
    }

    /**
     * Turns one detected video into a pre-upload activity, records it in FdNewBaby by act id, time
     * and day key, then shows it. An activity with no id is still added and shown, but gets no
     * FdNewData or time entry.
     */
    @Override
    public void onOneVideoReady(FdFile fdFile) {
        if (destroyed) {
            return;
        }
        Activity activity = AddPhotoHelper.createVideoActivity(mCurBid, fdFile.path, fdFile.fileUri,
                fdFile.width, fdFile.height, fdFile.duration, fdFile.dateTaken);
        BTEngine.singleton().getActivityMgr().addPreUploadActi(activity);
        if (activity.getActid() != null) {
            FdNewBaby.addVideoFdNewData(activity.getActid(), fdFile);
            FdNewBaby.addActTimeToMap(activity.getActid(), fdFile.dateTaken);
        }
        // The day key comes from the file's date; FdNewBaby stores a new FdFile made from the
        // detected one.
        FdNewBaby.addFdFileToMap(BTDateUtils.getCustomTimeInMillis(new Date(fdFile.dateTaken), 0, 0, 0, 0), new FdFile(fdFile));
        onFdActivityReady(activity);
    }

    /**
     * Same steps for a day's photo list. When createPhotoActivity returns null nothing is
     * recorded, but onFdActivityReady still marks an item as added.
     */
    @Override
    public void onPhotoListReady(List<FdFile> list, long selectDayTime) {
        if (destroyed) {
            return;
        }
        Activity activity = AddPhotoHelper.createPhotoActivity(mCurBid, list, selectDayTime);
        if (activity != null) {
            BTEngine.singleton().getActivityMgr().addPreUploadActi(activity);
            if (activity.getActid() != null) {
                FdNewBaby.addFdNewData(activity.getActid(), selectDayTime, list);
                FdNewBaby.addActTimeToMap(activity.getActid(), selectDayTime);
            }
            FdNewBaby.addFdFileListToMap(BTDateUtils.getCustomTimeInMillis(new Date(selectDayTime), 0, 0, 0, 0), list);
        }
        onFdActivityReady(activity);
    }

    /**
     * scanEnded is set before the post, so a save tapped in between already sees the scan as
     * finished. onScanFinishedUi returns early while the intro animates, and onProgressPhasesEnd
     * later completes it; the detect-over log here is sent in both cases.
     */
    @Override
    public void onScanEnd() {
        scanEnded = true;
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanFinishedUi();
                HashMap<String, String> map = new HashMap<>();
                map.put("bid", String.valueOf(mCurBid));
                map.put("all_act_time", String.valueOf(SystemClock.elapsedRealtime() - scanStartTime));
                map.put("all_files", String.valueOf(allFileCount));
                map.put("need_detect_files", String.valueOf(needDetectCount));
                addLog("FD_New_Track_Detect_Over", null, map);
            }
        });
    }

    @Override
    public void onFileQueryed(int count) {
        allFileCount = count;
    }

    @Override
    public void onPreDetect(int preDetectCount) {
        needDetectCount = preDetectCount;
    }

    @Override
    public void onFirstNeedDetectFileDate(long date) {
        firstNeedDetectDate = date;
    }

    /**
     * Records the first detected file's date for the first-act log, then adds the file like the
     * other ready callbacks, choosing video or photo records in FdNewBaby by isVideo.
     */
    @Override
    public void onFirstFileDetected(FdFile fdFile) {
        firstDetectedDate = fdFile.dateTaken;
        Activity activity = createActivityFromFile(fdFile);
        if (activity != null) {
            BTEngine.singleton().getActivityMgr().addPreUploadActi(activity);
            if (activity.getActid() != null) {
                if (fdFile.isVideo) {
                    FdNewBaby.addVideoFdNewData(activity.getActid(), fdFile);
                } else {
                    FdNewBaby.addFdPhotoNewData(activity.getActid(), fdFile);
                }
                FdNewBaby.addActTimeToMap(activity.getActid(), fdFile.dateTaken);
            }
            FdNewBaby.addFdFileToMap(BTDateUtils.getCustomTimeInMillis(new Date(fdFile.dateTaken), 0, 0, 0, 0), fdFile);
        }
        onFdActivityReady(activity);
    }

    /**
     * Picks the video or photo factory by isVideo; both take the baby id, path, URI, size and
     * date, and only the video one takes the duration.
     */
    private Activity createActivityFromFile(FdFile fdFile) {
        if (fdFile.isVideo) {
            return AddPhotoHelper.createVideoActivity(mCurBid, fdFile.path, fdFile.fileUri, fdFile.width,
                    fdFile.height, fdFile.duration, fdFile.dateTaken);
        }
        return AddPhotoHelper.createPhotoActivity(mCurBid, fdFile.path, fdFile.fileUri, fdFile.width,
                fdFile.height, fdFile.dateTaken);
    }

    /**
     * Rows cannot be edited in FD mode; the large view receives this value as edit_show.
     */
    @Override
    public boolean canEdit() {
        return !newBabyFd;
    }

    /**
     * Applies a gallery pick from AddPhotoHelper in FD mode. In all-files mode an empty pick
     * deletes every pending activity and closes the screen. Otherwise the pick is grouped by day,
     * days that lost all their media are cleared, and each new day is processed. In single-day
     * mode only FdNewBaby.currentDayTime is processed.
     */
    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        if (FdNewBaby.fdNewBabyAllFiles) {
            if (pickerParams == null || pickerParams.size() <= 0) {
                deleteAllPreUploadActs();
                stopAudioPlay(false);
                return;
            }
            List<List<MediaParam>> paramsList = groupMediaByDay(pickerParams);

            List<Long> oldList = FdNewBaby.getAllDayTimeList();

            removeExistingDayTimes(paramsList, oldList);
            if (oldList != null && !oldList.isEmpty()) {
                for (Long dayTime : oldList) {
                    // Days that had media before but none in the new pick are cleared, because
                    // processDayMedia with a null list removes their rows and activities; last is
                    // false for them.
                    processDayMedia(null, pickerParams.getAutoImport() == 1,
                            pickerParams.getQuality(), dayTime, false);
                }
            }
            if (!paramsList.isEmpty()) {
                for (int i = 0; i < paramsList.size(); i++) {
                    List<MediaParam> tmpList = paramsList.get(i);
                    if (tmpList == null || tmpList.isEmpty()) {
                        continue;
                    }
                    // Groups are newest first, so the day key comes from each group's first item.
                    // Only the final group passes last, which lets it close the screen when
                    // nothing remains.
                    long dayTime = tmpList.get(0).getDateTaken();
                    dayTime = BTDateUtils.getCustomTimeInMillis(new Date(dayTime), 0, 0, 0, 0);
                    processDayMedia(tmpList, pickerParams.getAutoImport() == 1,
                            pickerParams.getQuality(), dayTime,
                            i == paramsList.size() - 1);
                }
            }
        } else {
            // Single-day pick from onAddPhotoClick: the chosen media replace those of
            // FdNewBaby.currentDayTime. With no params the day is cleared and the quality defaults
            // to 2.
            processDayMedia(pickerParams == null ? null : pickerParams.getMediaParams(),
                    pickerParams != null ? pickerParams.getAutoImport() == 1 : false,
                    pickerParams != null ? pickerParams.getQuality() : 2,
                    FdNewBaby.currentDayTime, true);
        }
    }

    // Sorts newest first and splits the media into one list per day.
    private List<List<MediaParam>> groupMediaByDay(PickerParams pickerParams) {
        // Sorts a copy of the pick, so the PickerParams list keeps its own order.
        List<MediaParam> list = new ArrayList<>(pickerParams.getMediaParams());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MediaParam mp1 = (MediaParam) o1;
                MediaParam mp2 = (MediaParam) o2;
                if (mp1.getDateTaken() > mp2.getDateTaken()) {
                    return -1;
                } else if (mp1.getDateTaken() < mp2.getDateTaken()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // A dayTime of -1 marks the first item. Example: items on a later day A at 18:00 and 09:00
        // and on an earlier day B at 12:00 sort to A18, A09, B12 and give [[A18, A09], [B12]]. A
        // day seen again after another day would start a new group, but after the sort equal days
        // are next to each other.
        long dayTime = -1;
        List<List<MediaParam>> paramsList = new ArrayList<>();
        List<MediaParam> tmpList = null;
        for (MediaParam param : list) {
            long tmpDayTime = DateUtils.getCustomTimeInMillis(new Date(param.getDateTaken()), 0, 0, 0, 0);
            if (dayTime < 0) {
                if (tmpList == null) {
                    tmpList = new ArrayList<>();
                    paramsList.add(tmpList);
                }
                tmpList.add(param);
            } else if (tmpDayTime != dayTime) {
                tmpList = new ArrayList<>();
                tmpList.add(param);
                paramsList.add(tmpList);
            } else {
                tmpList.add(param);
            }
            dayTime = tmpDayTime;
        }
        return paramsList;
    }

    /**
     * Deletes every type 1 row's activity from ActivityMgr; the rows themselves stay because the
     * screen closes right after.
     */
    private void deleteAllPreUploadActs() {
        if (mItems != null) {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 1) {
                    ActiListItem actiItem = (ActiListItem) item;
                    mgr.deletePreUploadAct(actiItem.actId);
                }
            }
        }
    }

    /**
     * Leaves in oldList only the day keys missing from the new pick, judging each group by its
     * first item.
     */
    private void removeExistingDayTimes(List<List<MediaParam>> paramsList, List<Long> oldList) {
        if (oldList != null && !oldList.isEmpty()) {
            for (List<MediaParam> tmpList : paramsList) {
                if (tmpList == null || tmpList.isEmpty()) {
                    continue;
                }
                MediaParam param = tmpList.get(0);
                if (param == null) {
                    continue;
                }
                removeDayFromList(oldList, param.getDateTaken());
            }
        }
    }

    /**
     * Removes at most one matching day key, searching from the end and skipping null entries. The
     * new day key is recomputed on each pass from the same dateTaken.
     */
    private void removeDayFromList(List<Long> oldList, long dateTaken) {
        if (oldList == null || oldList.isEmpty()) {
            return;
        }
        for (int i = oldList.size() - 1; i >= 0; i--) {
            Long oldDayTime = oldList.get(i);
            if (oldDayTime == null) {
                continue;
            }
            long newDayTime = BTDateUtils.getCustomTimeInMillis(new Date(dateTaken), 0, 0, 0, 0);
            if (newDayTime == oldDayTime) {
                oldList.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces one day's FD media with tmpList. Stale FdNewData returned by checkCurrentFdDataList
     * is removed first, with its rows and activities. An empty tmpList clears the day. With no
     * earlier media for the day, or no overlap with them, the day's rows are rebuilt from tmpList.
     * With overlap, matched activities are refilled and only leftover media create new ones. last
     * lets the final day close the screen if nothing is left.
     */
    private void processDayMedia(List<MediaParam> tmpList, boolean autoImport, int quality, long dayTime,
                                 boolean last) {

        List<FdNewData> oldList = FdNewBaby.checkCurrentFdDataList(tmpList, dayTime);

        if (ArrayUtils.isNotEmpty(oldList)) {
            removeItemsOfFdData(oldList);
            deleteFdPreUploadActs(oldList);
        }
        // Clearing a day removes its rows, their activities and FdNewBaby's file list; with last
        // set and nothing left, the screen closes.
        if (ArrayUtils.isEmpty(tmpList)) {
            List<BaseItem> deLists = removeItemsOnDate(dayTime);

            deleteFdActivities(deLists);
            FdNewBaby.removeFileList(dayTime);
            refreshAdapter(true);

            if (last && isNoActivities()) {
                stopAudioPlay(false);
            }
            return;
        }
        // The day's old media are read before the list is replaced, so the comparison below uses
        // the previous pick.
        List<MediaParam> oldDayList = FdNewBaby.getFileListByDate(dayTime);
        FdNewBaby.removeFileList(dayTime);

        FdNewBaby.addMediaFileListToMap(dayTime, tmpList);
        if (ArrayUtils.isEmpty(oldDayList)) {

            // With no earlier media for the day, the new media only become new activities; last is
            // passed as false here.
            createMediaActivitiesAsync(tmpList, autoImport, false);
        } else {
            // No overlap with the earlier media: every row of the day is removed and rebuilt from
            // tmpList.
            if (!hasDuplicateMedia(oldDayList, tmpList)) {
                List<BaseItem> deLists = removeItemsOnDate(dayTime);
                deleteFdActivities(deLists);

                createMediaActivitiesAsync(tmpList, autoImport, last);
            } else {
                // Overlap: rows tied to FdNewBaby's data for the day are kept and refilled, and
                // the other rows of the day are removed.
                List<FdNewData> list = FdNewBaby.getFdDataList(dayTime);
                List<BaseItem> deLists = null;
                if (ArrayUtils.isEmpty(list)) {
                    deLists = removeItemsOnDate(dayTime);
                } else {
                    deLists = removeUnmatchedItemsOnDate(dayTime);
                }
                if (!deLists.isEmpty()) {
                    deleteFdActivities(deLists);
                }
                FdNewData dewData = FdNewBaby.getFitFdData(list);
                removeFdMediaData(list, tmpList);
                if (dewData != null) {
                    if (dewData.fileList == null) {
                        dewData.fileList = new ArrayList<>();
                    }
                    // The fitting data is topped up to 20 files. Example: with 17 files, take is
                    // 3, so the first three photos of tmpList move into it and leave tmpList. With
                    // 20 or more files, take is 0 or less and nothing moves.
                    int take = 20 - dewData.fileList.size();
                    List<FdFile> fdFiles = takeFdFiles(take, tmpList);
                    dewData.fileList.addAll(fdFiles);
                }
                if (ArrayUtils.isNotEmpty(list)) {
                    for (FdNewData fdNewData : list) {
                        // The activity of each photo data gets its items rebuilt from that data's
                        // file list at the picked quality; video data is skipped.
                        if (fdNewData == null || fdNewData.isVideo) {
                            continue;
                        }
                        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(fdNewData.actId);
                        if (activity != null && fdNewData.fileList != null) {
                            List<com.dw.btime.dto.activity.ActivityItem> items = new ArrayList<>();

                            for (int i = 0; i < fdNewData.fileList.size(); i++) {
                                FdFile fdFile = fdNewData.fileList.get(i);
                                com.dw.btime.dto.activity.ActivityItem item = AddPhotoHelper.makeActivityItem(fdFile.path,
                                        fdFile.fileUri, quality, fdFile.width, fdFile.height, fdFile.dateTaken);
                                if (item != null) {
                                    items.add(item);
                                }
                            }

                            activity.setItemList(items);
                            activity.setItemNum(items.size());

                            refreshActivityItem(fdNewData.actId, true);
                        }
                    }
                }

                // Media not absorbed into existing activities become new activities; if none are
                // left, the adapter is refreshed only.
                if (!tmpList.isEmpty()) {

                    createMediaActivitiesAsync(tmpList, autoImport, last);
                } else {
                    refreshAdapter(true);
                }
            }
        }
    }

    /**
     * Builds the activities off the main thread with quality argument 2, then adds them on the
     * main handler: rows first, then ActivityMgr's pre-upload list without clearing it. With last
     * set, an empty result closes the screen.
     */
    private void createMediaActivitiesAsync(final List<MediaParam> tmpList, final boolean autoImport, final boolean last) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Activity> list = AddPhotoHelper.createMediaActivities(mCurBid, tmpList, autoImport,
                        2, false);
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addFdActivities(list);
                        BTEngine.singleton().getActivityMgr().addPreUploadActisWithOutClear(list);
                        refreshAdapter(true);
                        if (last && isNoActivities()) {
                            stopAudioPlay(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Prepares FdNewBaby for a single-day pick: the day key of the activity's time, that day's
     * file list and the remaining files. onMediaParamsSelected then takes its single-day branch.
     * Nothing happens when no row has the id, apart from the Add log.
     */
    public void onAddPhotoClick(long actId) {
        addLog("Add", null, null);
        if (getActItemById(actId) != null) {
            FdNewBaby.fdNewBabyAllFiles = false;
            FdNewBaby.currentDayTime = BTDateUtils.getCustomTimeInMillis(new Date(FdNewBaby.getActTimeByActId(actId)), 0, 0, 0, 0);
            FdNewBaby.currentFileList = FdNewBaby.getFileListByDate(FdNewBaby.currentDayTime);
            FdNewBaby.currentRestFileList = FdNewBaby.getCurrentRestFileList();
            FdNewBaby.fdNewBaby = true;
            if (photoHelper != null) {
                photoHelper.importMediaFromGalleryForFd(mCurBid, 2);
            }
        }
    }

    /**
     * Queues an animator from the last target to the new progress unless the progress went down,
     * then starts the queue if it is idle. Example: last target 30 and progress 75 give a 45-step
     * animator of 50 ms; a later 60 queues nothing.
     */
    private void addLitQuickLikeInternal(int progress) {
        if (progress >= currentProgress) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(currentProgress, progress);
            valueAnimator.setInterpolator(new LinearInterpolator());
            long duration = getAnimDuration(progress - currentProgress);
            valueAnimator.setDuration(duration);
            valueAnimator.addListener(animatorEndListener);
            valueAnimator.addUpdateListener(animatorUpdateListener);
            pendingAnimators.add(valueAnimator);
            currentProgress = progress;
        }
        startNextAnimator();
    }

    /**
     * Starts the next queued animator only when none is running; animatorEndListener calls this
     * again when each one ends.
     */
    private void startNextAnimator() {
        if (currentAnimator == null && !pendingAnimators.isEmpty()) {
            currentAnimator = pendingAnimators.remove(0);
            currentAnimator.start();
        }
    }

    /**
     * Sets the thin bar, then the FD title. The percentage is added only after an activity has
     * appeared, outside the intro animation, and below 100. Example: value 42 gives the title
     * format followed by (42%). Exceptions are caught and printed.
     */
    private void updateProgressText(int value) {
        try {
            if (scanLoadingBar != null) {
                scanLoadingBar.setProgress(value);
            }
            if (destroyed) return;
            if (fdTitleText != null) {
                String titleFormat = getResources().getString(R.string.str_new_baby_fd_title);
                if (!animating && fdItemAdded && value < 100) {
                    titleFormat = getResources().getString(R.string.str_new_baby_fd_title_format) +
                            "(" + value + "%)";
                }
                fdTitleText.setText(titleFormat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares FdNewBaby for a pick over all files; onMediaParamsSelected then groups the whole
     * pick by day again.
     */
    public void onClickAllAddPhoto() {
        FdNewBaby.currentRestFileList = null;
        FdNewBaby.fdNewBabyAllFiles = true;
        FdNewBaby.currentFileList = FdNewBaby.getAllFileList();
        FdNewBaby.fdNewBaby = true;
        if (photoHelper != null) {
            photoHelper.importMediaFromGalleryForFd(mCurBid, 2);
        }
    }

    /**
     * Maps the step size to a short duration that grows from 16 ms (10 steps or fewer) to 80 ms
     * (above 80). Example: 15 steps give 30 ms and 100 steps give 80 ms.
     */
    private long getAnimDuration(int diff) {
        long duration;
        if (diff <= 10) {
            duration = 16;
        } else if (diff <= 20) {
            duration = 30;
        } else if (diff <= 40) {
            duration = 40;
        } else if (diff <= 60) {
            duration = 50;
        } else if (diff <= 80) {
            duration = 60;
        } else {
            duration = 80;
        }
        return duration;
    }

    @Override
    public String getPageName() {
        return "ActivityCreateLine";
    }
}
