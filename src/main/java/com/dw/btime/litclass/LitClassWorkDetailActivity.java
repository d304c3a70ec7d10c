package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.HomeWorkItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.NoticeDesItem;
import com.dw.btime.litclass.view.NoticeReceivedItem;
import com.dw.btime.litclass.view.NoticeUnreceivedItem;
import com.dw.btime.litclass.view.ReceivedEmptyItem;
import com.dw.btime.litclass.view.ReceivedHeadItem;
import com.dw.btime.litclass.view.RemarkInfoItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * The screen passes itself as the last argument of PlayVideoUtils.playVideo, so the player intent
 * receives the extras added in putCustomExtras.
 */
public class LitClassWorkDetailActivity extends LitClassActDetailBaseActivity implements PlayVideoUtils.OnPlayVideoCustomIntent{
    private long studentId;
    /**
     * Read from the intent. The value 1 selects the single-submission view, and any other value
     * selects the full homework view with receive lists. Several message receivers branch on this
     * value as well.
     */
    private int detailType;
    /**
     * Wrapper around submitData. editHomework takes ids and local state from it, and
     * toWorkLargeView uses it to find the tapped file's index. It is rebuilt whenever submitData
     * is replaced, so keep the two in step when changing either.
     */
    private HomeWorkItem homeWorkItem;
    private HomeWorkSubmitData submitData;
    private HomeWorkRemarkData remarkData;
    /**
     * inGroup, submitType, completeStatus, remarkStatus, canSubmit and isOverdue are filled by
     * loadHomeWorkState from the homework data. The row builders, the bottom button and the menu
     * read them, so they only hold current values after that method has run.
     */
    private boolean inGroup;
    private int submitType;
    private int completeStatus;
    private int remarkStatus;
    private boolean canSubmit;
    /**
     * Text action in the title bar. It is created only for the activity owner in detail type 1 and
     * stays null otherwise, which is why updateRemarkButton checks it first.
     */
    private TextView rightActionText;
    private boolean isOverdue;
    /**
     * Upload bar inside the list header. It starts hidden and is shown while the student's own
     * submission is uploading, waiting or failed, or has just succeeded.
     */
    private View uploadHeadView;
    /**
     * The text of this view also serves as its mode. When it reads the reupload string, a tap
     * retries the upload; with any other text, a tap opens the upload list.
     */
    private TextView lookupView;
    private MonitorTextView uploadTitleView;
    private ImageView uploadProgressView;
    private ImageView uploadDoneView;
    /**
     * Set by playVideo from the tapped row's position and read by putCustomExtras. It tells the
     * player whether the video belongs to the activity itself or to a homework submission.
     */
    private boolean playedFromActivity = false;
    /**
     * Taken once from uploadProgressView in initUploadBar. updateUploadProgressText starts it and
     * updateUploadStatus stops it; both assume initUploadBar has already run.
     */
    private AnimationDrawable uploadAnimation;
    private MediaSaveHelper mediaSaveHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF0000);
        setContentView(R.layout.lit_class_homework_detail);
        // The helper is created only once. saveVideoToLocal skips saving when it is null.
        if (mediaSaveHelper == null){
            mediaSaveHelper = new MediaSaveHelper();
        }
        // When the extras are missing, detailType and studentId stay 0, which selects the full
        // homework view for no particular student.
        Intent intent = getIntent();
        if (intent != null) {
            detailType = getIntent().getIntExtra("lit_class_detail_type", 0);
            studentId = getIntent().getLongExtra("lit_class_student_id", 0L);
        }
        initAddCommentHelper();
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        mLitClass = mgr.getLitClass(mCid);
        // mRight is -1 when the class is not cached and otherwise the class's right value. With
        // right 3, studentId is replaced by the sid of the class's own student, overriding any id
        // passed in the intent.
        mRight = mLitClass == null ? -1 : LitClassUtils.getLitClassRight(mLitClass);
        if (mRight == 3 && mLitClass != null &&
                mLitClass.getStudent() != null && mLitClass.getStudent().getSid() != null) {
            studentId = mLitClass.getStudent().getSid();
        }
        // Views must exist before any of the builders below, because those builders set the
        // adapter on mListView and touch the upload header.
        initViews();
        // detail type 1: the homework submitted by a single student
        if (detailType == 1) {
            // In this mode the activity is optional. Without it the homework state is not loaded
            // and the flags keep their defaults, but the cached submission can still be shown.
            mLitActivity = mgr.findActivity(mCid, mActId);
            if (mLitActivity != null) {
                mLitActItem = new LitActivityItem(0, mLitActivity, this);
                loadHomeWorkState();
            }
            // Only the first cached submission for this student is used. A null or empty list
            // leaves submitData null, so buildSubmitItems draws nothing until the submit info
            // reply arrives.
            List<HomeWorkSubmitData> submitDataList = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId);
            if (submitDataList != null && !submitDataList.isEmpty()) {
                submitData = submitDataList.get(0);
                homeWorkItem = new HomeWorkItem(0, submitData, this);
            }
            if (LitClassWorkDetailActivity.this.submitData != null && LitClassWorkDetailActivity.this.submitData.getHid() != null) {
                remarkData = BTEngine.singleton().getLitClassMgr().getRemarkData(submitData.getHid());
            }
            // Passing false clears mItems, so the list shows only this submission, its media and
            // any remark.
            buildSubmitItems(false);
            mTitleBar.setTitleText(R.string.str_submited_homework);
            // Only the activity owner gets the remark action. It adds a remark when none is known
            // and offers removal when one exists.
            mIsActOwner = mLitActivity != null && mLitActivity.getOwner() != null &&
                    mLitActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID();
            if (mIsActOwner) {
                rightActionText = mTitleBar.addRightText("", getResources().getColor(R.color.text_Y1));
                mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        if (remarkData == null) {
                            addRemark();
                        } else {
                            showRemoveRemarkDialog();
                        }
                    }
                });
                // Passing true keeps the action text empty while no remark is known, so an add
                // label does not appear before the server answers. The submit info receiver later
                // calls this with false.
                updateRemarkButton(true);
            }
            // The reply replaces the cached submission and remark through the submit info
            // receiver.
            BTEngine.singleton().getLitClassMgr().requestSubmitInfo(mCid, mActId, studentId);
        } else {
            // When mIsModuleSkip is set, the activity is fetched instead of looked up, and the
            // loading state stays until onActivityInfoGetted handles the result.
            if (mIsModuleSkip) {
                setState(1, false, false, false);
                mgr.requestActivityInfo(mCid, mActId, mSecret);
            } else {
                mTitleBar.setTitleText(R.string.str_title_detail_homework);
                mLitActivity = mgr.findActivity(mCid, mActId);
                // Without a cached activity the empty view is shown and onCreate returns here.
                // That also skips the visit count request and the upload state update at the end.
                if (mLitActivity == null) {
                    setEmptyVisible(true, false, getResources().getString(R.string.str_work_detail_empty));
                    return;
                } else {
                    mLogTrackInfo = mLitActivity.getLogTrackInfo();
                    mIsActOwner = mLitActivity.getOwner() != null &&
                            mLitActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID();
                    mLitActItem = new LitActivityItem(0, mLitActivity, this);
                    setEmptyVisible(false, false, null);
                    // The order matters: loadHomeWorkState sets the flags that buildItems,
                    // updateStudentBottomView and updateRightMenu read.
                    loadHomeWorkState();
                    buildItems();
                    updateStudentBottomView();
                    updateRightMenu();
                }
                // With right 3, the read status is confirmed instead of loading the receive list;
                // only the other rights display that list.
                if (mRight == 3) {
                    confirmHomeworkRead();
                } else {
                    mgr.requestWorkReceiveList(mActId, mCid);
                }
            }
        }
        mgr.requestVisitNum(LitClassUtils.getLitClassShip(mLitClass), mCid);
        // Runs after the builders so that submitData has already been chosen from the cache.
        updateLocalSubmitState();
    }

    /**
     * Shows the upload bar for a right-3 user whose submission has local state 1, 2 or 3. State 3
     * gets the failed look with the reupload link, and state 1 the waiting look. State 2 first
     * gets the waiting look, after which the text is replaced by the current progress from
     * LitClassMgr, keyed by hid (or 0 when the hid is null).
     */
    private void updateLocalSubmitState() {
        if (mRight == 3 && submitData != null && submitData.getLocal() != null &&
                (submitData.getLocal() == 3
                        || submitData.getLocal() == 1
                        || submitData.getLocal() == 2)) {
            updateUploadStatus(submitData.getLocal());
            setViewVisible(uploadHeadView, true);
            if (submitData.getLocal() != 3) {
                int progress = BTEngine.singleton().getLitClassMgr().
                        getSingleWorkProgress(mCid, submitData.getHid() == null ? 0L : submitData.getHid());
                if (submitData.getLocal() == 1) {
                    updateUploadStatus(1);
                } else {
                    updateUploadProgressText(progress);
                }
            }
        }
    }

    /**
     * Copies the homework data of mLitActItem into this screen's flags, and does nothing when the
     * item or its data is null. submitType, completeStatus and remarkStatus keep their previous
     * values when the matching field is null. remarkData is replaced only when the remark JSON is
     * non-empty and parses; a parse failure is printed and leaves the old value in place.
     */
    private void loadHomeWorkState() {
        if (mLitActItem != null && mLitActItem.homeWorkData != null) {
            // isOverdue, inGroup and canSubmit are cleared here and then recomputed, so reloading
            // the state drops stale values.
            isOverdue = false;
            inGroup = false;
            canSubmit = false;
            // endTime is compared with the current time in milliseconds, so an end time even one
            // millisecond in the past counts as overdue.
            if (mLitActItem.endTime < System.currentTimeMillis()) {
                isOverdue = true;
            }

            if (mLitActItem.homeWorkData.getSubmitType() != null) {
                submitType = mLitActItem.homeWorkData.getSubmitType();
            }

            if (mLitActItem.homeWorkData.getCompleteStatus() != null) {
                completeStatus = mLitActItem.homeWorkData.getCompleteStatus();
            }

            if (mLitActItem.homeWorkData.getRemarkStatus() != null) {
                remarkStatus = mLitActItem.homeWorkData.getRemarkStatus();
            }

            if (!TextUtils.isEmpty(mLitActItem.homeWorkData.getRemarkData())) {
                try {
                    Gson gson = GsonUtil.createGson();
                    remarkData = gson.fromJson(mLitActItem.homeWorkData.getRemarkData(), HomeWorkRemarkData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Group membership is decided only when mRight is 3. A missing or unparseable group
            // list leaves inGroup false.
            if (mRight == 3) {
                List<HomeWorkGroup> groups = null;
                String json = mLitActItem.homeWorkData.getGroupJson();
                if (!TextUtils.isEmpty(json)) {
                    // The TypeToken keeps the generic element type, so Gson builds HomeWorkGroup
                    // objects rather than generic maps.
                    Type listType = new TypeToken<List<HomeWorkGroup>>() {}.getType();
                    try {
                        Gson gson = GsonUtil.createGson();
                        groups = gson.fromJson(json, listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (groups != null) {
                    for (HomeWorkGroup group : groups) {
                        // Entries with a null sid are skipped. The boxed sid is unboxed and
                        // compared by value with studentId, and the first match ends the search.
                        if (group != null && group.getSid() != null && studentId == group.getSid()) {
                            inGroup = true;
                            break;
                        }
                    }
                }
                // Example: a group member with submitType 1 and completeStatus 0 gets canSubmit
                // true. With submitType 2, or any completeStatus other than 0, it stays false.
                if (inGroup && submitType == 1
                        && completeStatus == 0) {
                    canSubmit = true;
                }
            }
        }
    }

    @Override
    protected void onActivityInfoGetted() {
        if (mLitActivity == null) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_work_detail_empty));
            return;
        } else {
            mIsActOwner = mLitActivity.getOwner() != null &&
                    mLitActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID();
            mLitActItem = new LitActivityItem(0, mLitActivity, this);
            setEmptyVisible(false, false, null);
            loadHomeWorkState();
            updateStudentBottomView();
            buildItems();
            updateRightMenu();
        }
        if (mRight == 3) {
            confirmHomeworkRead();
        } else {
            BTEngine.singleton().getLitClassMgr().requestWorkReceiveList(mActId, mCid);
        }
    }

    /**
     * Looks up the fixed views and wires the bottom button, the title bar and the list. It
     * finishes by adding the upload header, so it has to run before any row builder.
     */
    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mBottomView = findViewById(R.id.view_bottom);
        mBottomTv = (MonitorTextView) findViewById(R.id.tv_bottom);
        mBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With right 3, the button acts on the student's own homework: submitType 2 asks
                // to confirm completion, and submitType 1 opens SubmitHomeworkActivity with
                // request code 185, whose result is handled in onActivityResult. Other rights get
                // a confirm dialog that sends a reminder with student id 0 and remind set to true.
                if (mRight == 3) {
                    if (submitType == 2) {
                        showConfirmFinishDialog();
                    } else if (submitType == 1){
                        Intent intent = new Intent(LitClassWorkDetailActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("actId", mActId);
                        intent.putExtra("lit_class_id", mCid);
                        startActivityForResult(intent, 185);
                    }
                } else {
                    String message = getResources().getString(R.string.str_litclass_notice_remind_confirm);
                    BTDialog.showCommonDialog(LitClassWorkDetailActivity.this,
                            getResources().getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog, true,
                            getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                            new DWDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    BTEngine.singleton().getLitClassMgr().remindHomework(mActId, mCid, 0L, true);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                }
            }
        });

        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });

        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View head) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mListView = (ListView) findViewById(R.id.detail_list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Must run after mListView is assigned, because the header is inflated against the list
        // and added to it.
        initUploadBar();
    }

    /**
     * Rebuilds the title-bar overflow menu from the current right and state, and needs
     * mLitActivity and mLitActItem to be non-null. Each enabled entry is prepended to both the
     * label array and the type array, so labels and types stay paired by index. The final order is
     * save, share, edit or resubmit, delete, then the resource entries. Example: the owner of a
     * synced activity with actType 1, with sharing allowed, gets types 5, 8, 3, 4, 1.
     */
    private void updateRightMenu(){
        boolean hasLocal = mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
        // mIsActOwner is recomputed here from the owner id and the signed-in uid, so the menu uses
        // the current value rather than one set earlier.
        mIsActOwner = false;
        boolean hasDelMenu = false;
        boolean hasEditMenu = false;
        boolean hasShareMenu = false;
        boolean hasSaveMenu = false;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (mLitActivity.getOwner() != null && mLitActivity.getOwner() == uid) {
            mIsActOwner = true;
        }

        // For right 3, delete and resubmit are possible only with submitType 1, group membership
        // and a shown submission. Delete also needs a local submission that allows editing, and
        // resubmit needs isRemarkPending. Share is switched on for right 3 before the allowShare
        // check below.
        if (mRight == 3) {
            if (submitType == 1) {
                if (inGroup && submitData != null) {
                    hasDelMenu = canEditLocalSubmit();
                    hasEditMenu = isRemarkPending();
                }
            }

            hasShareMenu = true;
        } else {
            // A local activity gets delete and edit whoever owns it. Otherwise only the owner gets
            // them, and activities with actType 1 add save.
            if (hasLocal) {
                hasDelMenu = hasEditMenu = true;
            } else {
                hasDelMenu = mIsActOwner;
                hasEditMenu = mIsActOwner;
                if (mLitActItem.actType == 1) {
                    hasSaveMenu = true;
                }
                hasShareMenu = true;
            }
        }

        // When mIsModuleSkip is set, these settings override the ones above, leaving only save
        // (for actType 1) and share possible.
        if (mIsModuleSkip) {
            hasSaveMenu = mLitActItem.actType == 1;
            hasEditMenu = false;
            hasDelMenu = false;
        }

        if (!Utils.allowShare(mCid)) {
            hasShareMenu = false;
        }

        String[] operations = getResources().getStringArray(R.array.activity_oper);
        String del = getResources().getString(R.string.str_activity_opera_delete);
        String edit = getResources().getString(R.string.str_activity_opera_edit);
        String share = getResources().getString(R.string.str_activity_opera_share);
        String save = getResources().getString(R.string.video_save_to_local);
        String resub = getResources().getString(R.string.str_resubmit);
        // menu types: 3 edit, 4 delete, 5 save, 8 share, 9 resubmit
        int[] values = {1};
        if (hasDelMenu) {
            String[] list = new String[operations.length + 1];
            list[0] = del;
            System.arraycopy(operations, 0, list, 1, operations.length);
            operations = list;

            int[] ids = new int[values.length + 1];
            ids[0] = 4;
            System.arraycopy(values, 0, ids, 1, values.length);
            values = ids;
        }
        if (hasEditMenu) {
            String[] list = new String[operations.length + 1];
            if (mRight == 3) {
                list[0] = resub;
            } else {
                list[0] = edit;
            }
            System.arraycopy(operations, 0, list, 1, operations.length);
            operations = list;

            int[] ids = new int[values.length + 1];
            if (mRight == 3) {
                ids[0] = 9;
            } else {
                ids[0] = 3;
            }
            System.arraycopy(values, 0, ids, 1, values.length);
            values = ids;
        }
        if (hasShareMenu) {
            String[] list = new String[operations.length + 1];
            list[0] = share;
            System.arraycopy(operations, 0, list, 1, operations.length);
            operations = list;

            int[] ids = new int[values.length + 1];
            ids[0] = 8;
            System.arraycopy(values, 0, ids, 1, values.length);
            values = ids;
        }
        if (hasSaveMenu) {
            String[] list = new String[operations.length + 1];
            list[0] = save;
            System.arraycopy(operations, 0, list, 1, operations.length);
            operations = list;
            int[] ids = new int[values.length + 1];
            ids[0] = 5;
            System.arraycopy(values, 0, ids, 1, values.length);
            values = ids;
        }
        // Old right items are removed first so that repeated calls do not stack icons. The menu
        // stays hidden when the screen was opened from an album or when the label array has no
        // more than one entry.
        mTitleBar.removeRight();
        if (!mFromAlbum && operations.length > 1) {
            mTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            // The arrays are copied into final locals so the click listener captures the ones
            // built by this call.
            final int[] finalValues = values;
            final String[] finalOperations = operations;
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(finalValues)
                            .withValues(finalOperations)
                            .build();
                    DWDialog.showListDialogV2(LitClassWorkDetailActivity.this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            // Type 4 depends on the right: right 3 deletes the local submission,
                            // and other rights delete the whole homework activity.
                            switch (type) {
                                case 3:
                                    editActivity();
                                    break;
                                case 4:
                                    if (mRight == 3) {
                                        showDeleteLocalSubmitDialog();
                                    } else {
                                        showDeleteHomeworkDialog();
                                    }
                                    break;
                                case 9:
                                    editHomework();
                                    break;
                                case 8:
                                    if (mAddCommentHelper != null) {
                                        mAddCommentHelper.updateCurrentItem(mLitActItem);
                                        mAddCommentHelper.showShareBar();
                                    }
                                    break;
                                case 5:
                                    // Saving runs at once only when checkStoragePermission returns
                                    // false. Otherwise saving happens in onPermissionsAllGranted
                                    // when request code 8000 arrives.
                                    if (!PermissionHelper.checkStoragePermission(LitClassWorkDetailActivity.this)) {
                                        saveVideoToLocal();
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * True for a local submission whose isEdit flag is null or any value other than 0. It needs
     * submitData to be non-null, which updateRightMenu checks before calling it.
     */
    private boolean canEditLocalSubmit() {
        return LitClassUtils.isLocal(submitData) && (submitData.getIsEdit() == null || submitData.getIsEdit() != 0);
    }

    /**
     * True when remarkStatus is 1 and the deadline has not passed. For right 3 it decides whether
     * the resubmit entry appears.
     */
    private boolean isRemarkPending() {
        return remarkStatus == 1 && !isOverdue;
    }

    /**
     * Saves the first file of an activity with actType 1. fileData is built lazily from gsonData,
     * as local or remote data depending on fileItem.local, and stored on the item so later calls
     * reuse it. When it cannot be built, nothing is logged or saved.
     */
    private void saveVideoToLocal(){
        if (mLitActItem.actType != 1) return;
        FileItem fileItem = null;
        if (mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()){
            fileItem = mLitActItem.fileItemList.get(0);
        }
        if (fileItem == null) return;
        if (fileItem.fileData == null){
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) return;
        addLog("Download_Video", mLogTrackInfo, null);
        if (mediaSaveHelper != null){
            mediaSaveHelper.saveVideo(LitClassWorkDetailActivity.this,fileItem.local, fileItem.fileData);
        }
    }

    /**
     * Rebuilds mItems from scratch for the full homework view: the description, a lead video for
     * actType 1, audio, the other media, a type-5 row, then a block that depends on the right.
     * Right 3 outside a group gets a type-12 row; a member who can submit gets the type-11 marker
     * and the submission rows; rights 1 and 2 get the receive lists; any other right gets type 12.
     * Nothing changes when mLitActivity is null.
     */
    private void buildItems() {
        if (mLitActivity == null)
            return;
        stopFileLoad();
        mItems = new ArrayList<BaseItem>();
        mItems.add(new NoticeDesItem(0, mLitActItem));
        int count = 0;
        if (mLitActItem.fileItemList != null) {
            count = mLitActItem.fileItemList.size();
        }
        if (mLitActItem.actType == 1) {
            FileItem fileItem = null;
            if (ArrayUtils.isNotEmpty(mLitActItem.fileItemList)) {
                fileItem = mLitActItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                BTVideoItem videoItem = new BTVideoItem(3, fileItem);
                videoItem.isActivity = true;
                mItems.add(videoItem);
                // The lead video takes one file off the count. For example, four files with
                // actType 1 lead addVideoItems to add three rows.
                count -= 1;
            }
        }
        ActiAudioItem audioItem = buildAudioItem();
        if (audioItem != null) {
            mItems.add(audioItem);
        }
        addVideoItems(count, audioItem);
        mItems.add(new BaseItem(5));
        if (mRight == 3) {
            if (!inGroup) {
                mItems.add(new BaseItem(12));
            } else if (canSubmit) {
                List<HomeWorkSubmitData> submitDataList = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId);
                if (ArrayUtils.isNotEmpty(submitDataList)) {
                    submitData = submitDataList.get(0);
                    homeWorkItem = new HomeWorkItem(0, submitData, this);
                }

                if (submitData != null) {
                    if (submitData.getHid() != null) {
                        remarkData = BTEngine.singleton().getLitClassMgr().getRemarkData(submitData.getHid());
                    }
                    mItems.add(new BaseItem(11));
                    buildSubmitItems(true);
                }

                // A fresh submission is requested only when the network is available and the shown
                // submission is not a local one.
                if (BTNetWorkUtils.networkIsAvailable(this)) {
                    if (!LitClassUtils.isLocal(submitData)) {
                        BTEngine.singleton().getLitClassMgr().requestSubmitInfo(mCid, mActId, studentId);
                    }
                }
            }
        } else if (mRight == 1 || mRight == 2) {
            List<HomeWorkReceiveInfo> receiveInfoList = BTEngine.singleton().getLitClassMgr().getWorkReceiveInfo(mCid, mActId);
            buildReceiveItems(receiveInfoList);
        } else {
            mItems.add(new BaseItem(12));
        }

        // The adapter is created on the first build; later builds only notify it that the list
        // changed.
        if (mAdapter == null) {
            mAdapter = new LitActDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the first count files as type-1 video rows, marking index 0 as the first. A type-5 row
     * goes before them only when there is no audio row. Nothing is added when count is 0 or less,
     * which is the case for a single-file activity with actType 1.
     */
    private void addVideoItems(int count, ActiAudioItem audioItem) {
        BTVideoItem videoItem;
        FileItem item;
        if (mLitActItem != null && !ArrayUtils.isEmpty(mLitActItem.fileItemList) && count > 0) {
            if (audioItem == null) {
                mItems.add(new BaseItem(5));
            }
            for(int i = 0; i < count; i++) {
                item = mLitActItem.fileItemList.get(i);
                if (item != null) {
                    videoItem = new BTVideoItem(1, item, true, i == 0);
                    mItems.add(videoItem);
                }
            }
        }
    }

    /**
     * Returns null when the activity has no audio. Local audio uses the source path. Remote audio
     * uses getFileUrl, where index 0 is the url and index 1 the file name, and keeps duration 0
     * when no urls come back. audioData is cast according to localAudio, so the two must agree.
     */
    private ActiAudioItem buildAudioItem() {
        ActiAudioItem audioItem = null;
        if (mLitActItem.audioData != null) {
            audioItem = new ActiAudioItem();
            if (mLitActItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) mLitActItem.audioData;
                audioItem.filename = localFileData.getSrcFilePath();
                audioItem.duration = V.ti(localFileData.getDuration());
            } else {
                FileData fileData = (FileData) mLitActItem.audioData;
                String[] fileUrls = ImageUrlUtil.getFileUrl(fileData);
                if (fileUrls != null) {
                    audioItem.duration = V.ti(fileData.getDuration());
                    audioItem.filename = fileUrls[1];
                    audioItem.url = fileUrls[0];
                }
            }
            // Progress is the player's seek position for this activity as a percentage of the
            // duration; a seek of 30 with a duration of 120 gives 25. A duration of 0 leaves
            // progress at its default and avoids dividing by zero.
            if (mAudioPlayer != null && audioItem.duration > 0 && mLitActivity.getActid() != null) {
                int playerPos = mAudioPlayer.getSeekPosByActId(mLitActivity.getActid()) * 100 / audioItem.duration;
                audioItem.progress = playerPos;
            }
        }
        return audioItem;
    }

    /**
     * Sends the read confirmation only when readStatus is 1. A null item, null data or null status
     * counts as 0, so nothing is sent.
     */
    private void confirmHomeworkRead() {
        int read = 0;
        if (mLitActItem != null && mLitActItem.homeWorkData != null &&
                mLitActItem.homeWorkData.getReadStatus() != null) {
            read = mLitActItem.homeWorkData.getReadStatus();
        }
        if (read == 1) {
            BTEngine.singleton().getLitClassMgr().confirmHomeworkRead(mLitActivity, studentId);
        }
    }

    @Override
    public void onRemind(long actId, long cid, long sid, boolean remind) {
        BTEngine.singleton().getLitClassMgr().remindHomework(actId, cid, sid, remind);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Only the activity item is rebuilt here, not the rows, so the change shows at the next
        // rebuild.
        registerMessageReceiver("/litclass/acti/homework/confirm/read", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle actBundle = msg.getData();
                    long actId = actBundle.getLong("actid", 0L);
                    if (mActId == actId) {
                        mLitActivity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
                        if (mLitActivity != null) {
                            mLitActItem = new LitActivityItem(0, mLitActivity, LitClassWorkDetailActivity.this);
                        }
                    }
                }
            }
        });
        // An update for the shown activity rebuilds everything through switchActivity. For rights
        // other than 3 the receive list is fetched again.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle actBundle = msg.getData();
                    long actId = actBundle.getLong("actid", 0L);
                    if (mActId == actId) {
                        switchActivity(actId);
                        if (mRight != 3) {
                            BTEngine.singleton().getLitClassMgr().requestWorkReceiveList(mActId, mCid);
                        }
                    }
                }
            }
        });
        // The bundle's lactid is matched against the current id, and the screen then switches to
        // the bundle's actid, so mActId takes the id the message carries.
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle actBundle = msg.getData();
                    long litActId = actBundle.getLong("lactid", 0L);
                    long actId = actBundle.getLong("actid", 0L);
                    if (mActId == litActId) {
                        switchActivity(actId);
                    }
                }
            }
        });
        // Ignored in detail type 1, which has no receive rows. The reply's list replaces both the
        // received and the unreceived rows.
        registerMessageReceiver("/litclass/acti/homework/receive/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    if (detailType == 1)
                        return;
                    HomeWorkReceiveInfoListRes res = (HomeWorkReceiveInfoListRes) msg.obj;
                    if (res != null) {
                        List<HomeWorkReceiveInfo> receInfoList = res.getInfos();
                        buildReceiveItems(receInfoList);
                        notifyDataChanged();
                    }
                }
            }
        });
        // Submit info replaces submitData and remarkData together. In detail type 1 the whole list
        // is rebuilt as the submission. In the full view for right 3, the old block from the
        // type-11 marker onward is cut and rebuilt, and then the bottom button and menu follow the
        // new state.
        registerMessageReceiver("/litclass/acti/homework/submit/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) msg.obj;
                    if (res != null && res.getData() != null) {
                        remarkData = res.getRemarkData();
                        submitData = res.getData();
                        homeWorkItem = new HomeWorkItem(0, submitData, LitClassWorkDetailActivity.this);
                        if (detailType == 1) {
                            updateRemarkButton(false);
                            buildSubmitItems(false);
                        } else {
                            if (mRight == 3) {
                                removeSubmitItems();
                                if (submitData != null) {
                                    mItems.add(new BaseItem(11));
                                    buildSubmitItems(true);
                                }
                                if (isOverdue) {
                                    setBottomButton(true, getResources().getString(R.string.str_homework_over_deadline), false);
                                } else if (submitData == null) {
                                    setBottomButton(true, getResources().getString(R.string.str_homework_submit), true);
                                } else {
                                    setBottomButton(false, null, false);
                                }
                                updateRightMenu();
                            }
                        }
                    }
                }
            }
        });
        // A successful delete of the activity marks the data as changed and leaves the screen. A
        // failure shows the error from arg1.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });
        // Clears the shown submission after a homework deletion. The rows are cut before
        // submitData is cleared, and the bottom view and menu are refreshed afterwards because
        // both read submitData.
        registerMessageReceiver("action_homework_delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    if (submitData != null) {
                        removeSubmitItems();
                        notifyDataChanged();
                        submitData = null;
                        setViewVisible(uploadHeadView, false);
                        updateStudentBottomView();
                        updateRightMenu();
                    }
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });

        // After a reminder, the cached receive info is read again so the rows and the remind-all
        // button are rebuilt from the cache.
        registerMessageReceiver("/litclass/acti/homework/remind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    List<HomeWorkReceiveInfo> receInfoList = BTEngine.singleton().getLitClassMgr().getWorkReceiveInfo(mCid, mActId);
                    buildReceiveItems(receInfoList);
                    notifyDataChanged();
                    updateBottomView();
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });

        // On success, the cached homework data gets completeStatus 0 and is written back as JSON
        // into the activity's item of type 7, so later rebuilds see it. submitType 2 stops after
        // showing the finished label. For submitType 1, the new submission is read by hid only
        // when the cid, actid and sid in the bundle match this screen. Failures are shown only
        // while the screen is not paused, as a network error or as the server's message.
        registerMessageReceiver("/litclass/acti/homework/submit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    if (mLitActItem != null && mLitActItem.homeWorkData != null) {
                        mLitActItem.homeWorkData.setCompleteStatus(0);
                    }

                    if (mLitActivity != null && mLitActivity.getItemList() != null) {
                        ActivityItem actItem = LitClassUtils.getLitActiItem(mLitActivity.getItemList(), 7);
                        if (actItem != null && mLitActItem != null) {
                            Gson gson = GsonUtil.createGson();
                            actItem.setData(gson.toJson(mLitActItem.homeWorkData));
                        }
                    }

                    if (submitType == 2) {
                        setBottomButton(true, getResources().getString(R.string.str_homework_finished), false);
                        return;
                    }

                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0L);
                    long hid = bundle.getLong("key_home_work_id", 0L);
                    long cid = bundle.getLong("cid", 0L);
                    long sid = bundle.getLong("sid", 0L);
                    if (mCid == cid && mActId == actId && studentId == sid) {
                        submitData = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId, hid);
                        homeWorkItem = new HomeWorkItem(0, submitData, LitClassWorkDetailActivity.this);
                        if (submitData != null) {
                            removeSubmitItems();
                            mItems.add(new BaseItem(11));
                            buildSubmitItems(true);
                            updateRightMenu();
                        }
                        // The header switches to the success look with status 0 whether or not the
                        // lookup found the submission.
                        updateUploadStatus(0);
                    }
                } else if (!mPause) {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassWorkDetailActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });

        // In detail type 1, the remark is read from the cache and stamped with the owner fields of
        // the activity item before the rows and the action text are rebuilt. In the full view,
        // only the matching received row's remarkState is set to 0.
        registerMessageReceiver("/litclass/acti/homework/remark", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    if (detailType == 1) {
                        if (submitData != null && submitData.getHid() != null)
                            remarkData = BTEngine.singleton().getLitClassMgr().getRemarkData(submitData.getHid());
                        if (remarkData != null && mLitActItem != null) {
                            remarkData.setOwner(mLitActItem.ownerId);
                            remarkData.setOwnerName(mLitActItem.ownerName);
                            remarkData.setOwnerAvatar(mLitActItem.workOwnerAvatar);
                        }
                        buildSubmitItems(false);
                        updateRemarkButton(false);
                    } else {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            long sid = bundle.getLong("sid", 0L);
                            updateRemarkState(sid, 0);
                        }
                    }
                }
            }
        });

        // The wait dialog opened by showRemoveRemarkDialog is hidden first, so it closes on both
        // success and failure. On success, detail type 1 drops the remark row and the full view
        // sets the student's remarkState to 1.
        registerMessageReceiver("/litclass/acti/homework/remark/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (detailType == 1) {
                        removeRemarkItem();
                    } else {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            long sid = bundle.getLong("sid", 0L);
                            updateRemarkState(sid, 1);
                        }
                    }
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });

        // Progress is applied only to the submission shown here, matched by hid, and is capped at
        // 100, so a reported 120 shows as 100%.
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long hid = bundle.getLong("key_home_work_id", 0L);
                    int progress =  bundle.getInt("upload_progress", 0);
                    if (submitData != null && submitData.getHid() != null && submitData.getHid() == hid) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        showUploadProgress(progress);
                    }
                }
            }
        });

        // Status changes for the shown submission, matched by hid, switch the header's look.
        // updateUploadStatus handles 0, 1, 2 and 3 and leaves the header unchanged for other
        // values.
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long hid = bundle.getLong("key_home_work_id", 0L);
                int status = bundle.getInt("status", 0);
                if (submitData != null && submitData.getHid() != null && submitData.getHid() == hid) {
                    updateUploadStatus(status);
                }
            }
        });
    }

    /**
     * Sets remarkState on the first received row with the given sid and refreshes the list. Null
     * rows are skipped, and an unknown sid changes nothing.
     */
    private void updateRemarkState(long sid, int state) {
        if (mReceivedItemList != null && !mReceivedItemList.isEmpty()) {
            NoticeReceivedItem receivedItem;
            for(int i = 0; i < mReceivedItemList.size(); i++) {
                receivedItem = mReceivedItemList.get(i);
                if (receivedItem == null) {
                    continue;
                }
                if (receivedItem.sid == sid) {
                    receivedItem.remarkState = state;
                    notifyDataChanged();
                    return;
                }
            }
        }
    }

    /**
     * Splits receive info into rows. completeStatus 1 becomes an unreceived row of type 7 carrying
     * the owner and overdue flags; any other value becomes a received row of type 6 carrying
     * submitType and the owner flag. Both lists and the old receive rows are cleared first, so a
     * null or empty list leaves no receive rows and no head. Otherwise a type-4 head is appended,
     * and updateTabItem adds the rows of the current tab.
     */
    private void buildReceiveItems(List<HomeWorkReceiveInfo> receInfoList) {
        if (mReceivedItemList == null) {
            mReceivedItemList = new ArrayList<>();
        } else {
            mReceivedItemList.clear();
        }
        if (mUnReceivedItemList == null) {
            mUnReceivedItemList = new ArrayList<>();
        } else {
            mUnReceivedItemList.clear();
        }
        removeAllReceiveItem();
        if (receInfoList == null || receInfoList.isEmpty())
            return;
        for (HomeWorkReceiveInfo info : receInfoList) {
            if (info == null) continue;
            if (info.getCompleteStatus() == 1) {
                mUnReceivedItemList.add(new NoticeUnreceivedItem(7,
                        info, mIsActOwner, isOverdue));
            } else {
                NoticeReceivedItem receivedItem = new NoticeReceivedItem(6,
                        info, submitType);
                receivedItem.isActOwner = mIsActOwner;
                mReceivedItemList.add(receivedItem);
            }
        }
        if((mReceivedItemList == null || mReceivedItemList.isEmpty()) &&
                (mUnReceivedItemList == null || mUnReceivedItemList.isEmpty())) {
            return;
        }
        if (mItems != null) {
            ReceivedHeadItem headItem = new ReceivedHeadItem(4, 7);
            mItems.add(headItem);
        }
        updateTabItem();
    }

    /**
     * After confirmation, deletes the whole activity. The year and month passed along come from
     * mYear and mMonth when both are non-zero, and otherwise from the activity time.
     */
    private void showDeleteHomeworkDialog() {
        String message = getResources().getString(R.string.str_litclass_homework_delete);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        int year = 0;
                        int month = 0;
                        if (mYear != 0 && mMonth != 0) {
                            year = mYear;
                            month = mMonth;
                        } else {
                            // GregorianCalendar months start at 0, hence the +1: an activity time
                            // in March gives month 3. When actiTime is null, year and month both
                            // stay 0.
                            if (mLitActivity.getActiTime() != null) {
                                GregorianCalendar calendar = new GregorianCalendar();
                                calendar.setTime(new Date(mLitActivity.getActiTime()));
                                year = calendar.get(GregorianCalendar.YEAR);
                                month = calendar.get(GregorianCalendar.MONTH) + 1;
                            }
                        }
                        BTEngine.singleton().getLitClassMgr().deleteSingleActivity(mLitActivity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * After confirmation, hands submitData to LitClassMgr for deletion; the screen itself is not
     * changed here.
     */
    private void showDeleteLocalSubmitDialog() {
        String message = getResources().getString(R.string.str_litclass_submit_delete);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getLitClassMgr().deleteLocalHomework(submitData);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Confirming builds a bare submission with submitType 2 for this class, activity and student
     * and submits it. The submit receiver then shows the finished label and stops.
     */
    private void showConfirmFinishDialog() {
        String message = getResources().getString(R.string.str_litclass_submit_confirm);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_confirm_finished),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        HomeWorkSubmitData aData = new HomeWorkSubmitData();
                        aData.setActid(mActId);
                        aData.setSubmitType(2);
                        aData.setCid(mCid);
                        aData.setSid(studentId);
                        BTEngine.singleton().getLitClassMgr().submitHomework(mLitActivity, aData);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * For a local activity, LitClassMgr must first allow the edit; a non-zero code is shown as an
     * error and the editor is not opened. The editor's result comes back with request code 21.
     */
    private void editActivity() {
        if (LitClassUtils.isLocal(mLitActItem.actState)) {
            int ret = BTEngine.singleton().getLitClassMgr().requestEditLocalActivity(mCid, mLitActItem.actId);
            if (ret !=0) {
                CommonUI.showError(LitClassWorkDetailActivity.this, ret);
                return;
            }
        }
        Intent intent = new Intent(LitClassWorkDetailActivity.this, AddClassNoticeActivity.class);
        intent.putExtra("from_lit_class_add_type", 3);
        intent.putExtra("actId", mLitActItem.actId);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", mFromMsg);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        startActivityForResult(intent, 21);
    }

    /**
     * Returns at once when there is no submission wrapper. For a local submission, LitClassMgr
     * must allow the edit first, as in editActivity. The result comes back with request code 185,
     * the same code used by the bottom button's first submission.
     */
    private void editHomework() {
        if (homeWorkItem == null) {
            return;
        }
        if (LitClassUtils.isLocal(homeWorkItem.workState)) {
            int ret = BTEngine.singleton().getLitClassMgr().requestEditLocalHomeWork(mCid, homeWorkItem.actId, homeWorkItem.sid, homeWorkItem.hid);
            if (ret !=0) {
                CommonUI.showError(LitClassWorkDetailActivity.this, ret);
                return;
            }
        }
        Intent intent = new Intent(LitClassWorkDetailActivity.this, SubmitHomeworkActivity.class);
        intent.putExtra("actId", homeWorkItem.actId);
        intent.putExtra("lit_class_homework_hid", homeWorkItem.hid);
        intent.putExtra("lit_class_student_id", homeWorkItem.sid);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        startActivityForResult(intent, 185);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1)
            return;
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null) {
                boolean isDelete = data.getBooleanExtra("act_delete", false);
                if (isDelete) {
                    finish();
                }
            }
        } else if (requestCode == 21) {
            if (data != null) {
                mDataChanged = true;
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                boolean delete = data.getBooleanExtra("act_deleted", false);
                if (!delete) {
                    long actId = data.getLongExtra("actId", 0L);
                    mgr.resetReceiveAfterEditAct(mCid, actId);
                    switchActivity(actId);
                } else {
                    back();
                }
            }
        } else if (requestCode == 185) {
            boolean delete = false;
            boolean fromEdit = false;
            long hid = 0;
            if (data != null) {
                mDataChanged = true;
                delete = data.getBooleanExtra("act_deleted", false);
                fromEdit = data.getBooleanExtra("from_edit", false);
                hid = data.getLongExtra("lit_class_homework_hid", 0L);
            }
            if (delete) {
                removeSubmitItems();
                notifyDataChanged();
                submitData = null;
                setViewVisible(uploadHeadView, false);
                updateStudentBottomView();
                updateRightMenu();
            } else {
                if (fromEdit) {
                    removeSubmitItems();
                }
                reloadSubmitData(hid);
                setBottomButton(false, null, false);
                mLitActivity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
                if (mLitActivity != null) {
                    mLitActItem = new LitActivityItem(0, mLitActivity, this);
                }
                updateRightMenu();
                setViewVisible(uploadHeadView, true);
                updateUploadStatus(1);
            }
        }
    }

    /**
     * Appends the type-11 marker and the submission rows without clearing anything, so callers
     * replacing a submission must cut the old block first. Nothing is appended when the lookup
     * returns null or mItems is null.
     */
    private void reloadSubmitData(long hid) {
        submitData = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId, hid);
        homeWorkItem = new HomeWorkItem(0, submitData, this);
        if (submitData != null && mItems != null) {
            mItems.add(new BaseItem(11));
            buildSubmitItems(true);
            notifyDataChanged();
        }
    }

    @Override
    protected void updateBottomView() {
        if (mIsActOwner) {
            if (mCurTab == 0) {
                setBottomButton(false, null, false);
            } else if (mCurTab == 1) {
                if (isOverdue) {
                    setBottomButton(true, getResources().getString(R.string.str_homework_over_deadline), false);
                } else {
                    if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
                        if (hasUnRemind()) {
                            setBottomButton(true, getResources().getString(R.string.str_litclass_remind_all), true);
                        } else {
                            setBottomButton(true, getResources().getString(R.string.str_notice_has_remind), false);
                        }
                    } else {
                        setBottomButton(false, null, false);
                    }
                }
            }
        } else {
            setBottomButton(false, null, false);
        }
    }

    /**
     * A null or empty text keeps the label already shown, and the enabled state is set only while
     * the button is visible.
     */
    private void setBottomButton(boolean visible, String text, boolean enable) {
        mBottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (!TextUtils.isEmpty(text)) {
                mBottomTv.setBTText(text);
            }
            mBottomTv.setEnabled(enable);
        }
    }

    /**
     * Does nothing when the activity is not cached. Otherwise mActId and mLitActivity move to it,
     * the config's selected object is updated when the screen came from a message, and the state
     * and rows are rebuilt. The bottom view and menu are not refreshed here.
     */
    private void switchActivity(long actId) {
        Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
        if (activity != null) {
            if (mFromMsg) {
                BTEngine.singleton().getConfig().setSelObject(activity);
            }
            mActId = actId;
            mLitActivity = activity;
            if (mLitActivity != null) {
                mLitActItem = new LitActivityItem(0, mLitActivity, this);
                loadHomeWorkState();
                buildItems();
            }
        }
    }

    @Override
    protected void updateTabItem() {
        if (mCurTab == 0) {
            if (mItems == null || mItems.isEmpty())
                return;
            BaseItem item;
            // The loop runs backwards so that removals do not shift the indexes still to be
            // visited.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 7 ||
                        item.itemType == 9) {
                    mItems.remove(item);
                }
            }
            if (mReceivedItemList != null && !mReceivedItemList.isEmpty()) {
                mItems.addAll(mReceivedItemList);
            } else {
                mItems.add(new ReceivedEmptyItem(8, 7));
            }
        } else {
            if (mItems == null || mItems.isEmpty())
                return;
            BaseItem item;
            for (int i = mItems.size() - 1; i >= 0; i--) {
                item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 6 ||
                        item.itemType == 8) {
                    mItems.remove(item);
                }
            }
            if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
                mItems.addAll(mUnReceivedItemList);
            } else {
                mItems.add(new ReceivedEmptyItem(9, 7));
            }
        }
    }

    /**
     * Right 3 only: when overdue, the deadline label wins. A group member with completeStatus 0
     * sees the finished label for submitType 2 and no button for submitType 1. Otherwise
     * submitType 2 offers confirm-finish, and submitType 1 offers submit only while there is no
     * submission. For a user outside the group, the button is left as it was. Other rights use
     * updateBottomView.
     */
    private void updateStudentBottomView() {
        if (mRight == 3) {
            if (isOverdue) {
                setBottomButton(true, getResources().getString(R.string.str_homework_over_deadline), false);
            } else {
                if (inGroup) {
                    if (completeStatus == 0) {
                        if (submitType == 2) {
                            setBottomButton(true, getResources().getString(R.string.str_homework_finished), false);
                        } else if (submitType == 1) {
                            setBottomButton(false, null, false);
                        }
                    } else {
                        if (submitType == 2) {
                            setBottomButton(true, getResources().getString(R.string.str_homework_confirm_finish), true);
                        } else if (submitType == 1){
                            if (submitData == null) {
                                setBottomButton(true, getResources().getString(R.string.str_homework_submit), true);
                            } else {
                                setBottomButton(false, null, false);
                            }
                        }
                    }
                }
            }
        } else {
            updateBottomView();
        }
    }

    /**
     * Renders submitData into rows and returns without change when it is null. With group false,
     * mItems is cleared so the list holds only the submission; with group true, rows are appended
     * after the marker the caller added. The order is description, lead video, audio, images, a
     * type-5 row, then the remark row when remarkData is set.
     */
    private void buildSubmitItems(boolean group) {
        if (submitData == null)
            return;
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (!group) {
                mItems.clear();
            }
        }
        mItems.add(new NoticeDesItem(this, 0, submitData));
        List<HomeWorkSubmitDataItem> itemList = submitData.getItemList();
        int count = 0;
        if (itemList != null) {
            count = itemList.size();
        }
        // Items without a server id get negative temporary ids counting down from -100, so they
        // stay distinct from each other: two such items get -100 and -101.
        long tempId = -100;
        // When any item of type 1 exists, the first item in the list is shown as the lead video
        // and is removed from the count passed on.
        if (LitClassUtils.getHomeworkSubmitDataItem(submitData.getItemList(), 1) != null) {
            HomeWorkSubmitDataItem item = null;
            if (ArrayUtils.isNotEmpty(itemList)) {
                item = itemList.get(0);
            }
            if (item != null) {
                FileItem fileItem = new FileItem(0, 0, 1, "");
                boolean local = false;
                if (item.getLocal() != null && LitClassUtils.isLocal(item.getLocal().intValue())) {
                    local = true;
                }
                fileItem.local = local;
                fileItem.isVideo = true;
                fileItem.setData(item.getData());
                if (item.getItemid() != null) {
                    fileItem.id = item.getItemid();
                } else {
                    fileItem.id = tempId;
                    tempId -= 1;
                }
                mItems.add(new BTVideoItem(3, fileItem));
                count -= 1;
            }
        }
        addSubmitFiles(itemList, count, tempId);
        mItems.add(new BaseItem(5));
        if (remarkData != null) {
            mItems.add(new RemarkInfoItem(this, 10, remarkData));
        }
        if (mAdapter == null) {
            mAdapter = new LitActDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the first count items. An item of type 2 becomes the audio row; when there are
     * several, the last one wins. Every other item becomes a non-video file item with its index,
     * local flag, data and id, and gets fitType 2 when FileDataUtils reports a long image. The
     * audio row is added before the media rows.
     */
    private void addSubmitFiles(List<HomeWorkSubmitDataItem> itemList, int count, long tempId) {
        HomeWorkSubmitDataItem item;
        FileItem fileItem;
        HomeWorkSubmitDataItem audioItem = null;
        List<FileItem> imageVideoList = null;
        if (count > 0) {
            for(int i = 0; i < count; i++) {
                item = itemList.get(i);
                if (item != null) {
                    if (item.getType() != null && item.getType().intValue() == 2) {
                        audioItem = itemList.get(i);
                    } else {
                        fileItem = new FileItem(0, i, 1, "");
                        boolean local = false;
                        if (item.getLocal() != null && LitClassUtils.isLocal(item.getLocal().intValue())) {
                            local = true;
                        }
                        fileItem.local = local;
                        fileItem.isVideo = false;
                        fileItem.setData(item.getData());
                        if (item.getItemid() != null) {
                            fileItem.id = item.getItemid();
                        } else {
                            fileItem.id = tempId;
                            tempId -= 1;
                        }
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        if (imageVideoList == null) {
                            imageVideoList = new ArrayList<FileItem>();
                        }
                        imageVideoList.add(fileItem);
                    }
                }
            }
            if (audioItem != null) {
                ActiAudioItem audioData = buildHomeworkAudioItem(audioItem);
                mItems.add(audioData);
            }
            addFileItems(audioItem, imageVideoList);
        }
    }

    /**
     * Adds a type-5 row before the media only when there is no audio row, then one type-1 row per
     * non-null file.
     */
    private void addFileItems(HomeWorkSubmitDataItem audioItem, List<FileItem> imageVideoList) {
        if (mItems == null)
            return;
        if (ArrayUtils.isNotEmpty(imageVideoList)) {
            if (audioItem == null) {
                mItems.add(new BaseItem(5));
            }
            for (FileItem fileItem : imageVideoList) {
                if (fileItem != null) {
                    mItems.add(new BTVideoItem(1, fileItem));
                }
            }
        }
    }

    /**
     * Local items with data are parsed as LocalFileData; all others, including items with empty
     * data, go through createFileData. Any exception is printed and leaves the fields set up to
     * that point. Progress is the player's seek position for the fixed id passed here, as a
     * percentage of the duration, and only when the duration is positive.
     */
    private ActiAudioItem buildHomeworkAudioItem(HomeWorkSubmitDataItem item) {
        ActiAudioItem audioItem = new ActiAudioItem();
        audioItem.isHomework = true;
        Gson gson = GsonUtil.createGson();
        try {
            String json = item.getData();
            if (!TextUtils.isEmpty(json) && item.getLocal() != null && LitClassUtils.isLocal(item.getLocal().intValue())) {
                LocalFileData localFileData = gson.fromJson(json, LocalFileData.class);
                audioItem.filename = localFileData.getSrcFilePath();
                if (localFileData.getDuration() != null) {
                    audioItem.duration = localFileData.getDuration();
                }
                audioItem.duration = V.ti(localFileData.getDuration());
            } else {
                FileData fileData = FileDataUtils.createFileData(json);
                String[] fileUrls = ImageUrlUtil.getFileUrl(fileData);
                if (fileUrls != null) {
                    audioItem.filename = fileUrls[1];
                    audioItem.url = fileUrls[0];
                }
                if (fileData != null) {
                    audioItem.duration = V.ti(fileData.getDuration());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAudioPlayer != null && audioItem.duration > 0) {
            int playerPos = mAudioPlayer.getSeekPosByActId(-10000L) * 100 / audioItem.duration;
            audioItem.progress = playerPos;
        }
        return audioItem;
    }

    @Override
    public void onRemark(long sid) {
        Intent intent = new Intent(this, LitClassWorkDetailActivity.class);
        intent.putExtra("lit_class_detail_type", 1);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("actId", mActId);
        intent.putExtra("lit_class_student_id", sid);
        startActivity(intent);
    }

    /**
     * Only the ids present on submitData are passed on. With no submission, the remark editor
     * opens with no extras.
     */
    private void addRemark() {
        Intent intent = new Intent(this, AddRemarkActivity.class);
        if (submitData != null) {
            if (submitData.getHid() != null) {
                intent.putExtra("lit_class_homework_hid", submitData.getHid());
            }
            if (submitData.getCid() != null) {
                intent.putExtra("lit_class_id", submitData.getCid());
            }
            if (submitData.getActid() != null) {
                intent.putExtra("actId", submitData.getActid());
            }
            if (submitData.getSid() != null) {
                intent.putExtra("lit_class_student_id", submitData.getSid());
            }
        }
        startActivity(intent);
    }

    /**
     * Returns without a dialog when there is no remark or it has no hid. On confirmation, nothing
     * is sent without a submission. Otherwise the request goes out and a wait dialog is shown,
     * which the remove receiver hides.
     */
    private void showRemoveRemarkDialog() {
        if (remarkData == null || remarkData.getHid() == null)
            return;
        String message = getResources().getString(R.string.str_homework_remark_del);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (submitData == null) {
                            return;
                        }
                        BTEngine.singleton().getLitClassMgr().removeRemark(remarkData.getHid(),
                                submitData.getCid(), submitData.getActid(), submitData.getSid());
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * With no remark, a true argument clears the text and a false one shows the add label. With a
     * remark, the delete label is shown whatever the argument.
     */
    private void updateRemarkButton(boolean delete) {
        if (rightActionText != null) {
            if (remarkData == null) {
                if (delete) {
                    rightActionText.setText("");
                } else {
                    rightActionText.setText(R.string.str_homework_remark);
                }
            } else {
                rightActionText.setText(R.string.str_remark_delete);
            }
        }
    }
    /**
     * Removes the first type-10 row and returns straight away, so the iterator is not advanced
     * after the list has changed. It then clears remarkData and resets the action text to the add
     * label.
     */
    private void removeRemarkItem() {
        if (mItems == null || mItems.isEmpty()) return;
        BaseItem item;
        for(Iterator<BaseItem> it = mItems.iterator(); it.hasNext();) {
            item = it.next();
            if (item != null && item.itemType == 10) {
                mItems.remove(item);
                notifyDataChanged();
                remarkData = null;
                updateRemarkButton(false);
                return;
            }
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("from_home_work", !playedFromActivity);
    }

    @Override
    protected void playVideo(FileItem item, int position) {
        if(item == null)
            return;
        if (item.fileData == null) {
            if (item.local) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }
        if (item.fileData == null)
            return;
        playedFromActivity = isActivityPosition(position);
        addLog("Click_Video", mLogTrackInfo, null);
        PlayVideoUtils.playVideo(this, mActId, 0L, item.local, item.fileData, false, false, true, this);
    }

    /**
     * Cuts the submission block: finds the first type-11 row and removes it together with
     * everything after it. For example, with ten rows and the marker at index 6, indexes 9 down to
     * 6 go and six rows remain. Without a marker, nothing changes.
     */
    private void removeSubmitItems() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 11) {
                    continue;
                }
                for (int j = mItems.size() - 1; j >= i; j--) {
                    mItems.remove(j);
                }
                break;
            }
        }
    }

    private void initUploadBar() {
        // Inflated with the list as parent but not attached, so the layout params fit the list;
        // addHeaderView does the attaching.
        View headView = LayoutInflater.from(this).inflate(R.layout.lit_home_work_upload_bar, mListView, false);
        uploadHeadView = headView.findViewById(R.id.head_view);
        lookupView = (TextView) headView.findViewById(R.id.lookup);
        lookupView.setVisibility(View.GONE);
        lookupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the action, so any code that changes this text also
                // changes what a tap does.
                if (getResources().getString(R.string.str_lit_home_work_reupload).equals(lookupView.getText())) {
                    if (!BTNetWorkUtils.networkIsAvailable(LitClassWorkDetailActivity.this)) {
                        CommonUI.showTipInfo(LitClassWorkDetailActivity.this, R.string.err_network);
                        return;
                    }
                    // Only a successful restart turns the label back to lookup; a false result
                    // keeps the reupload option.
                    boolean ret = BTEngine.singleton().getLitClassMgr().reuploadHomeWork(submitData);
                    if (ret) {
                        lookupView.setText(R.string.str_lit_home_work_lookup);
                    }
                } else {
                    Intent intent = new Intent(LitClassWorkDetailActivity.this, UploadHomeWorkListActivity.class);
                    intent.putExtra("lit_class_id", mCid);
                    startActivity(intent);
                }
            }
        });
        uploadTitleView = (MonitorTextView) headView.findViewById(R.id.title_tv);
        uploadProgressView = (ImageView) headView.findViewById(R.id.upload_pro);
        // The cast requires the progress image's drawable to be an AnimationDrawable.
        uploadAnimation = (AnimationDrawable) uploadProgressView.getDrawable();
        uploadDoneView = (ImageView) headView.findViewById(R.id.iv_upload_done);
        mListView.addHeaderView(headView);
        setViewVisible(uploadHeadView, false);
    }

    /**
     * Makes sure the header is visible before the progress text changes, because a progress
     * message can arrive while it is hidden.
     */
    private void showUploadProgress(int progress) {
        setViewVisible(uploadHeadView, true);
        updateUploadProgressText(progress);
    }

    /**
     * Changes visibility only when needed. INVISIBLE counts as hidden, hiding always uses GONE,
     * and null views are ignored.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null)
            return;
        int vis = view.getVisibility();
        if (visible) {
            if (vis == View.GONE || vis == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (vis == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the uploading text with the percentage appended, so 42 reads as the uploading string
     * followed by 42%. The animation starts if it is not already running, the progress image is
     * made visible only in debug builds, and the lookup link is hidden.
     */
    private void updateUploadProgressText(int progress) {
        if (uploadTitleView != null) {
            if (Utils.DEBUG) {
                BTViewUtils.setViewVisible(uploadProgressView);
            }
            if (!uploadAnimation.isRunning()) {
                uploadAnimation.start();
            }
            uploadTitleView.setTextColor(0xFF858D9A);
            uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_uploading)
                    + progress + "%");
        }
        if (lookupView != null) {
            lookupView.setText(R.string.str_lit_home_work_lookup);
            lookupView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs all four header views, and otherwise does nothing. It first hides the progress image
     * and stops the animation, then applies the failed, waiting or succeeded look; only the failed
     * look shows the reupload link.
     */
    private void updateUploadStatus(int status) {
        if (uploadTitleView != null && uploadDoneView != null && uploadProgressView != null && lookupView != null) {
            uploadProgressView.setVisibility(View.GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }
            if (status == 3) {       //failed
                uploadTitleView.setTextColor(0xFFFF6248);
                uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_failed_uploading1));
                uploadDoneView.setVisibility(View.GONE);
                lookupView.setText(R.string.str_lit_home_work_reupload);
                lookupView.setVisibility(View.VISIBLE);
            } else if (status == 1 || status == 2) {     //waitting
                uploadTitleView.setTextColor(0xFF858D9A);
                uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_waitting_uploading1));
                uploadDoneView.setVisibility(View.GONE);
                lookupView.setText(R.string.str_lit_home_work_lookup);
                lookupView.setVisibility(View.GONE);
            } else if (status == 0) {    //succeed
                uploadTitleView.setTextColor(0xFF858D9A);
                uploadDoneView.setVisibility(View.VISIBLE);
                uploadTitleView.setText(R.string.str_lit_home_work_upload_succeed);
                uploadDoneView.setVisibility(View.VISIBLE);
                lookupView.setText(R.string.str_lit_home_work_lookup);
                lookupView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void toWorkLargeView(long fId) {
        FileItem fileItem;
        int index = 0;
        if (homeWorkItem != null && homeWorkItem.fileItemList != null) {
            for (int i = 0; i < homeWorkItem.fileItemList.size(); i++) {
                fileItem = homeWorkItem.fileItemList.get(i);
                if (fileItem == null)
                    continue;
                if (fileItem.id == fId) {
                    index = i;
                    break;
                }
            }
        }
        Intent intent = new Intent(LitClassWorkDetailActivity.this, BaseLargeViewActivity.class);
        LargeViewParams params = null;
        if (submitData != null) {
            List<HomeWorkSubmitDataItem> items = LitClassUtils.filterWorkItem(submitData.getItemList());
            if (!items.isEmpty()) {
                ArrayList<LargeViewParam> medias = new ArrayList<LargeViewParam>(items.size());

                params = new LargeViewParams(medias);
                for (HomeWorkSubmitDataItem item : items) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = item.getData();
                    params.add(param);
                }

            }
            if (params != null){
                intent.putExtra("extra_large_view_params", params);
                intent.putExtra("position", index);
                intent.putExtra("allow_delete", false);
                intent.putExtra("allow_favor", false);
                intent.putExtra("can_save", true);
                intent.putExtra("lit_class_id", mCid);
                intent.putExtra("from_lit_class", true);
                intent.putExtra("actId", mActId);
                intent.putExtra("frommsg", mFromMsg);
                startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
                addLog("View_Image", mLogTrackInfo, null);
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == 8000){
            saveVideoToLocal();
        }
    }
    @Override
    public String getPageName() {
        return "Lit_Homework_Detail";
    }

    @Override
    protected boolean isWorkDetail() {
        return true;
    }
}
