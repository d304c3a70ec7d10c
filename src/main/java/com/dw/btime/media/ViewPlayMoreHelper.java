/*
 * Backs the "more" menu of the video player screen: it acts on the video shown as the first file
 * of a baby or lit-class activity, choosing the side once from the intent's from_lit_class flag.
 * The constructor reads ids and flags from the launching intent, looks up the activity, wraps it
 * in a list item and registers message-looper receivers. MediaShareHelper, created in
 * initMoreView, calls back onOperate for share, favor, save and delete, and onShow/onHide for the
 * bar's visibility. Manager requests for favor, delete and edit answer through the registered
 * receivers, which show tips, finish the screen or rebuild the list item when actId changes.
 */
package com.dw.btime.media;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.baby.ShareChooseBabyList;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.helper.MediaShareHelper;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.CloudAlbumNoticeDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements both ShareMgr listener interfaces so the MediaShareHelper built in initMoreView can
 * report button presses and share-bar visibility back to this helper.
 */
public class ViewPlayMoreHelper  implements ShareMgr.OnShareViewOperateListener, ShareMgr.OnShowActionBarListener {
    private VideoPlayActivity activity;
    private Resources resources;
    private MediaShareHelper mediaShareHelper;

    /**
     * Only one of babyActivity and litActivity is filled, depending on fromLitClass; the other
     * stays null for the helper's lifetime.
     */
    private com.dw.btime.dto.activity.Activity babyActivity;
    private Activity litActivity;
    /**
     * These list items are the source of the FileItem every action works on; getFileItem always
     * takes entry 0 of their fileItemList.
     */
    private ActiListItem actiListItem;
    private LitActivityItem litActivityItem;

    /**
     * An id of 0 here means the extra was missing, and isLocal treats that as a local, unsaved
     * video.
     */
    private long babyId;
    private long litClassId;
    private long actId;
    private boolean fromLitClass;
    private boolean fromNewAct;
    private boolean fromCommunity;
    private boolean fromHomeWorkEdit = false;
    /**
     * Read and then cleared by the two update receivers: when true, a successful update refreshes
     * the list item; when false, it finishes the screen.
     */
    private boolean pendingUpdate;
    private boolean actionBarShown;
    private boolean allowDelete;
    /**
     * Starts true and is cleared by the constructor for original-video, local, event, IM,
     * community or video-only viewing.
     */
    private boolean showMoreButton = true;
    /**
     * videoPath and videoUrl come from setParams and are used by save only when no FileItem can be
     * found.
     */
    private String videoPath;
    private String videoUrl;

    private AddPhotoHelper addPhotoHelper;
    /**
     * Work happens in a fixed order: extras are read, the delete and more-button flags are derived
     * from them, the activity is resolved and wrapped, and only then are receivers registered,
     * since they compare incoming ids with babyId and litClassId. A null intent leaves all ids at
     * 0, so isLocal returns true and the more button is hidden.
     */
    public ViewPlayMoreHelper(VideoPlayActivity activity, Intent intent) {
        this.activity = activity;
        resources = activity.getResources();
        boolean viewOriVideo = false;
        boolean fromEvent = false;
        boolean fromIm = false;
        boolean viewVideoOnly = false;

        if (intent != null) {
            babyId = intent.getLongExtra("bid", 0);
            litClassId = intent.getLongExtra("lit_class_id", 0);
            actId = intent.getLongExtra("actId", 0);

            fromHomeWorkEdit = intent.getBooleanExtra("from_home_work_edit", false);
            fromLitClass = intent.getBooleanExtra("from_lit_class", false);
            fromNewAct = intent.getBooleanExtra("from_new_act", false);
            viewOriVideo = intent.getBooleanExtra("view_ori_video", false);
            fromEvent = intent.getBooleanExtra("from_event", false);
            fromIm = intent.getBooleanExtra("from_im", false);
            fromCommunity = intent.getBooleanExtra("from_community", false);
            viewVideoOnly = intent.getBooleanExtra("view_video_only", false);
            allowDelete = intent.getBooleanExtra("allow_delete", false);
        }

        // Delete needs both the allow_delete extra and a community or new-act origin; for example
        // allow_delete true with only from_lit_class set gives false.
        allowDelete = (fromCommunity || fromNewAct) && allowDelete;

        // Any one of these conditions hides the more button. Each branch only sets false, so the
        // order of the checks does not change the result.
        if (viewOriVideo) {
            showMoreButton = false;
        } else if (isLocal()) {
            showMoreButton = false;
        } else if (fromEvent || fromIm || fromCommunity) {
            showMoreButton = false;
        } else if (viewVideoOnly) {
            showMoreButton = false;
        }

        if (fromLitClass) {
            if (litActivity == null) {
                // findActivity may return null, and createLitActivityItem then returns null, which
                // makes getFileItem return null and getFileItemId return 0.
                litActivity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
            }
            litActivityItem = createLitActivityItem(litActivity);
        }else {
            if (babyActivity == null) {
                babyActivity = findBabyActivity(actId);
            }
            // If the baby is not found, babyData is null and createActiListItem returns null, with
            // the same null effects as on the lit-class side.
            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
            actiListItem = createActiListItem(babyActivity, babyData);
        }
        // addPhotoHelper is created here but no method in this class reads it.
        addPhotoHelper = new AddPhotoHelper();
        registerMessageReceivers();
    }


    /**
     * Stores the fallback source that save passes to save_Video when no FileItem exists.
     */
    public void setParams(String videoPath, String videoUrl) {
        this.videoPath = videoPath;
        this.videoUrl = videoUrl;
    }
    /**
     * The share-bar listener is removed before mediaShareHelper.destroy() so no onShow/onHide
     * callback reaches this helper during teardown. An empty message is then posted under
     * "action_clear_sel_object". Both steps run only while activity is non-null.
     */
    public void destroy(){
        if (activity != null) {
            if (mediaShareHelper != null) {
                mediaShareHelper.setOnShowActionBarListener(null);
                mediaShareHelper.destroy();
                mediaShareHelper = null;
            }
            Message msg = Message.obtain();
            BTEngine.singleton().getMessageLooper().sendMessage("action_clear_sel_object", msg);
        }
    }

    /**
     * Returns true only when the first file item carries a FileData that FileDataUtils.isH265
     * accepts. A missing item, a null fileData or another fileData type all give false.
     */
    public boolean isMaybeH265(){
        FileItem fileItem = getFileItem();
        if (fileItem != null) {
            if (fileItem.fileData instanceof FileData) {
                FileData fileData = (FileData) fileItem.fileData;
                return FileDataUtils.isH265(fileData);
            }
        }
        return false;
    }

    @Override
    public void onShow() {
        actionBarShown = true;
    }

    @Override
    public void onHide() {
        actionBarShown = false;
        if(activity != null && activity.topBarShow()) {
            activity.showBottomBar();
        }
    }
    public boolean isActionBarShow(){
        return actionBarShown;
    }
    /**
     * Every receiver first checks that the activity is not finishing or destroyed, because looper
     * messages can arrive after the screen has begun to close. Failures show the server's error
     * text when present, otherwise the error code in msg.arg1.
     */
    private void registerMessageReceivers() {
        if (activity != null) {
            activity.registerMessageReceiver("/acti/item/like/add",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    // The cloud-album dialog is considered only in portrait; in
                                    // landscape, adding a favorite always just shows the
                                    // favorite_add tip.
                                    if(BTScreenUtils.isPortrait(activity)){
                                        SpMgr spMgr = BTEngine.singleton().getSpMgr();
                                        long lastCloudAlbumTime = spMgr.getLastCloudAlbumTime();
                                        // Elapsed time is cut to whole days by integer division.
                                        // For example, 59 days 23 hours gives 59, which is under
                                        // 60, so a tip is shown; 60 days or more shows
                                        // CloudAlbumNoticeDialog and saves the current time,
                                        // restarting the 60-day count.
                                        long dayTime = 60;
                                        long currentTime = (System.currentTimeMillis() - lastCloudAlbumTime) /1000 / 60 / 60 / 24;
                                        if (currentTime < dayTime) {
                                            //距离上一次不到60天，显示toast
                                            CommonUI.showTipInfo(activity, R.string.favorite_add);
                                        } else {
                                            //距离上一次已经超过60天，显示云相册免费引导
                                            CloudAlbumNoticeDialog.show(activity,null);
                                            //记录本次提示时间
                                            spMgr.setLastCloudAlbumTime(System.currentTimeMillis());
                                        }
                                    }else{
                                        CommonUI.showTipInfo(activity, R.string.favorite_add);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                                        CommonUI.showError(activity, BaseActivity.getErrorInfo(msg));
                                    } else {
                                        CommonUI.showError(activity, msg.arg1);
                                    }
                                }
                            }
                        }
                    });

            activity.registerMessageReceiver("/acti/item/like/del",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    CommonUI.showTipInfo(activity, R.string.favorite_remove);
                                } else {
                                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                                        CommonUI.showError(activity, BaseActivity.getErrorInfo(msg));
                                    } else {
                                        CommonUI.showError(activity, msg.arg1);
                                    }
                                }
                            }
                        }
                    });

            activity.registerMessageReceiver("/litclass/acti/item/like/add",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    CommonUI.showTipInfo(activity, R.string.favorite_add);
                                } else {
                                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                                        CommonUI.showError(activity, BaseActivity.getErrorInfo(msg));
                                    } else {
                                        CommonUI.showError(activity, msg.arg1);
                                    }
                                }
                            }
                        }
                    });

            activity.registerMessageReceiver("/litclass/acti/item/like/del",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    CommonUI.showTipInfo(activity, R.string.favorite_remove);
                                } else {
                                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                                        CommonUI.showError(activity, BaseActivity.getErrorInfo(msg));
                                    } else {
                                        CommonUI.showError(activity, msg.arg1);
                                    }
                                }
                            }
                        }
                    });

            // The wait dialog opened by deleteCurrentItem is hidden here. The screen finishes when
            // the lit-class activity was deleted and stays open with an error otherwise.
            activity.registerMessageReceiver("/litclass/acti/single/delete",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                activity.hideWaitDialog();
                                if (BaseActivity.isMessageOK(msg)) {
                                    activity.finish();
                                } else {
                                    CommonUI.showError(activity, msg.arg1);
                                }
                            }
                        }
                    });

            // Baby-side counterpart of the lit-class single-delete receiver: it hides the wait
            // dialog, then finishes on success or shows the error code.
            activity.registerMessageReceiver("/acti/del/single",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                activity.hideWaitDialog();
                                if (BaseActivity.isMessageOK(msg)) {
                                    activity.finish();
                                } else {
                                    CommonUI.showError(activity, msg.arg1);
                                }
                            }
                        }
                    });
            // On success the outcome depends on pendingUpdate: if set, the list item is rebuilt
            // for the returned actid; if not, the screen finishes. pendingUpdate is cleared after
            // any result, error included.
            activity.registerMessageReceiver("/acti/update",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                activity.hideWaitDialog();
                                if (BaseActivity.isMessageOK(msg)) {
                                    if (pendingUpdate) {
                                        Bundle data = msg.getData();
                                        // An update for a different baby is ignored, leaving actId
                                        // and actiListItem unchanged.
                                        if (data.getLong("bid", 0) == babyId) {
                                            actId = data.getLong("actid", 0);
                                            babyActivity = findBabyActivity(actId);
                                            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                                            actiListItem = createActiListItem(babyActivity, babyData);
                                        }
                                    } else {
                                        activity.finish();
                                    }
                                } else {
                                    CommonUI.showError(activity, msg.arg1);
                                }
                                pendingUpdate = false;
                            }
                        }
                    });
            activity.registerMessageReceiver("/litclass/acti/update",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                activity.hideWaitDialog();
                                if (BaseActivity.isMessageOK(msg)) {
                                    if (pendingUpdate) {
                                        Bundle data = msg.getData();
                                        if (data.getLong("lit_class_id", 0) == litClassId) {
                                            actId = data.getLong("actid", 0);
                                            // This local variable named activity hides the field
                                            // only inside this inner block; the activity.finish()
                                            // and showError calls below refer to the
                                            // VideoPlayActivity field.
                                            Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                                            litActivityItem = createLitActivityItem(activity);
                                        }
                                    } else {
                                        activity.finish();
                                    }
                                } else {
                                    CommonUI.showError(activity, msg.arg1);
                                }
                                pendingUpdate = false;
                            }
                        }
                    });

            // When a new activity is created for the same baby, actId and the list item are
            // replaced, so later favor, share and delete calls target the new activity.
            activity.registerMessageReceiver("/acti/new",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    Bundle data = msg.getData();
                                    if (data.getLong("bid", 0) == babyId) {
                                        actId = data.getLong("actid", 0);
                                        babyActivity = findBabyActivity(actId);
                                        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                                        actiListItem = createActiListItem(babyActivity, babyData);
                                    }
                                }
                            }
                        }
                    });
            // Lit-class counterpart: it matches on lit_class_id, then refreshes litActivity, actId
            // and litActivityItem.
            activity.registerMessageReceiver("/litclass/acti/new",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    Bundle data = msg.getData();
                                    if (data.getLong("lit_class_id", 0) == litClassId) {
                                        actId = data.getLong("actid", 0);
                                        litActivity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                                        litActivityItem = createLitActivityItem(litActivity);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Reflects the rule computed in the constructor: true only when deletion was allowed and the
     * screen came from community or new-act.
     */
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * Callers use this to decide whether to offer the more menu at all.
     */
    public boolean needShowMore() {
        return showMoreButton;
    }

    /**
     * Creates MediaShareHelper once and wires both listeners. showActionBar does nothing until
     * this has run on a live activity.
     */
    public void initMoreView() {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (mediaShareHelper == null) {
                mediaShareHelper = new MediaShareHelper(activity, activity.getPageNameWithId());
                mediaShareHelper.setOnShareViewOperateListener(this);
                mediaShareHelper.setOnShowActionBarListener(this);
            }
        }
    }

    /**
     * Asks the matching manager using the current actId and the first file item's id, which is 0
     * when there is no item.
     */
    private boolean isFavored() {
        boolean isFavored;
        if (fromLitClass) {
            isFavored = BTEngine.singleton().getLitClassMgr().isFavor(litClassId, actId, getFileItemId());
        } else {
            isFavored = BTEngine.singleton().getActivityMgr().isFavor(babyId, actId, getFileItemId());
        }
        return isFavored;
    }

    private long getFileItemId() {
        FileItem fileItem = getFileItem();
        return fileItem != null ? fileItem.id : 0;
    }

    /**
     * Returns null when the list item is missing or has no files. Otherwise it returns entry 0,
     * which this helper treats as the video being played.
     */
    private FileItem getFileItem() {
        FileItem fileItem = null;
        if (fromLitClass) {
            if (litActivityItem != null && litActivityItem.fileItemList != null &&
                    !litActivityItem.fileItemList.isEmpty()) {
                fileItem = litActivityItem.fileItemList.get(0);
            }
        } else {
            if (actiListItem != null && actiListItem.fileItemList != null &&
                    !actiListItem.fileItemList.isEmpty()) {
                fileItem = actiListItem.fileItemList.get(0);
            }
        }
        return fileItem;
    }

    /**
     * After rotation the share bar is laid out again and hidden, so it is not left positioned for
     * the old orientation.
     */
    public void onConfigurationChanged() {
        if(mediaShareHelper != null){
            mediaShareHelper.layoutIfNeed();
            mediaShareHelper.hideShareBar();
        }
    }

    /**
     * The config is rebuilt on every call, so the favored state and the activity object reflect
     * the latest manager data. The third argument to showShareBar is always false here.
     */
    public void showActionBar() {
        MediaShareHelper.MediaShareConfig config = new MediaShareHelper.MediaShareConfig();
        config.mFileItem = getFileItem();
        config.mIsFavored = isFavored();
        if (fromLitClass) {
            config.mLitActi = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
        } else {
            config.mBabyActi = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
        }
        if(mediaShareHelper != null) {
            mediaShareHelper.showShareBar(config, fromLitClass, false);
        }
    }

    /**
     * Home-work editing always counts as local. Otherwise a zero activity id or a zero owner id
     * means local; for example, babyId 5 with actId 0 gives true.
     */
    public boolean isLocal() {
        if (fromHomeWorkEdit) {
            return true;
        } else if (fromLitClass) {
            return actId == 0 || litClassId == 0;
        } else {
            return actId == 0 || babyId == 0;
        }
    }

    /**
     * Returns null if the screen, the activity or the baby is missing. When the first file item
     * has no parsed fileData, it is parsed from gsonData with the local or remote parser, chosen
     * by the item's local flag, so isMaybeH265, save and delete can read it.
     */
    private ActiListItem createActiListItem(com.dw.btime.dto.activity.Activity activity, BabyData babyData) {
        if (this.activity == null || activity == null || babyData == null) {
            return null;
        }
        ActiListItem actiListItem = new ActiListItem(this.activity, babyData, activity, 0);
        FileItem fileItem = null;
        if (actiListItem.fileItemList != null && !actiListItem.fileItemList.isEmpty()) {
            fileItem = actiListItem.fileItemList.get(0);
        }
        if (fileItem != null && fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        return actiListItem;
    }

    /**
     * Same lazy fileData parsing as createActiListItem, for a lit-class activity; no baby data is
     * needed.
     */
    private LitActivityItem createLitActivityItem(Activity activity) {
        if (this.activity == null || activity == null) {
            return null;
        }
        LitActivityItem litActivityItem = new LitActivityItem(0, activity, this.activity);
        FileItem fileItem = null;
        if (litActivityItem.fileItemList != null && !litActivityItem.fileItemList.isEmpty()) {
            fileItem = litActivityItem.fileItemList.get(0);
        }
        if (fileItem != null && fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        return litActivityItem;
    }

    /**
     * The prompt text comes from CommonUI with type 2 for the current activity. Confirming calls
     * deleteCurrentItem; cancelling does nothing.
     */
    private void showDeleteDialog() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String msg = "";
        if (fromLitClass) {
            msg = CommonUI.getDeleteLitActPrompt(activity, litClassId, actId, 2);
        } else {
            msg = CommonUI.getDeleteActPrompt(activity, babyId, actId, 2);
        }
        BTDialog.showCommonDialog(activity, resources.getString(R.string.str_prompt), msg, R.layout.bt_custom_hdialog, true,
                resources.getString(R.string.str_ok), resources.getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentItem();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Nothing happens when there is no item or no parsed fileData. The wait dialog opens only if a
     * matching file was found and a delete or edit was issued. The delete and update receivers
     * registered above are the ones that hide it.
     */
    private void deleteCurrentItem() {
        FileItem fileItem = getFileItem();
        if (fileItem != null && fileItem.fileData != null) {
            if (fromLitClass) {
                boolean success = removeFileFromLitActivity(
                        (FileData) fileItem.fileData, litClassId, actId);
                if (success) {
                    activity.showWaitDialog();
                }
            } else {
                boolean success = deleteOrUpdatePhotoActivity(
                        (FileData) fileItem.fileData, babyId, actId, false);
                if (success) {
                    activity.showWaitDialog();
                }
            }
        }
    }

    @Override
    public void onOperate(int operateCode) {
        switch (operateCode) {
            case 11:
                Intent intent = new Intent(activity, ShareChooseBabyList.class);
                intent.putExtra("from_activity_share", true);
                activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST);
                break;
            case 101:
                toggleFavor();
                break;
            case 102:
                // save runs only when checkStoragePermission returns false; otherwise nothing more
                // happens in this call.
                if(!PermissionHelper.checkStoragePermission(activity)){
                    save();
                }
                break;
            case 103:
                showDeleteDialog();
                break;
            default: break;
        }
    }

    /**
     * A Download_Video analytics event is logged first. The item's local flag and fileData are
     * then handed to the activity; without an item, the path and URL from setParams are used
     * instead.
     */
    public void save(){
        FileItem fileItem = getFileItem();
        AliAnalytics.logEventV3(activity.getPageNameWithId(), "Download_Video",
                null, null);
        if(fileItem != null){
            activity.save_Video(fileItem.local, fileItem.fileData);
        }else {
            activity.save_Video(videoPath, videoUrl);
        }
    }

    /**
     * Continues the share flow begun by operate code 11. Only an OK result from the baby picker
     * goes on. The chosen bid, 0 when no data came back, is passed to AddShareRecorder with share
     * type 2, the file item id and the current activity when one is found.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            if (resultCode != android.app.Activity.RESULT_OK) {
                return;
            }
            long bid = 0;
            if(data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(activity, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", fromLitClass);
            intent.putExtra("timeline_share_type", 2);
            intent.putExtra("itemId", getFileItemId());
            if (fromLitClass) {
                Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                if (activity != null) {
                    intent.putExtra("activity_content", activity);
                }
            } else {
                com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
                if (activity != null) {
                    intent.putExtra("activity_content", activity);
                }
            }
            this.activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    /**
     * Decides from the manager's current favor state, so repeated presses alternate between add
     * and remove. The like add/del receivers report the outcome.
     */
    private void toggleFavor() {
        if (isFavored()) {
            removeFavor();
        } else {
            addFavor();
        }
    }

    /**
     * The activity time is sent with the like request; it falls back to 0 when the list item or
     * its time is missing.
     */
    private void addFavor() {
        if (fromLitClass) {
            long actTime = 0;
            if (litActivityItem != null) {
                actTime = litActivityItem.actTime;
            }
            BTEngine.singleton().getLitClassMgr().requestLikeActivity(litClassId, actId,
                    getFileItemId(), actTime);
        } else {
            long actTime = 0;
            if(actiListItem != null && actiListItem.time != null) {
                actTime = actiListItem.time.getTime();
            }
            BTEngine.singleton().getActivityMgr().addFavorFiles(babyId, actId, getFileItemId(), actTime);
        }
    }

    private void removeFavor() {
        if (fromLitClass) {
            BTEngine.singleton().getLitClassMgr().requestUnLikeActivity(litClassId, actId, getFileItemId());
        } else {
            BTEngine.singleton().getActivityMgr().deleteFavorFiles(babyId, actId, getFileItemId());
        }
    }

    /**
     * Finds the first item of type 0 or 1 whose parsed fid equals the target fid and removes it.
     * If the result leaves the activity empty, or holding only praise or notice entries, and it
     * has no description, the whole activity is deleted. Otherwise an edited copy is sent. Returns
     * true whenever an item was removed.
     */
    private boolean removeFileFromLitActivity(FileData fileData, long litClassId, long actId) {
        if (fileData == null) {
            return false;
        }
        // A null fid becomes 0, so only items that also parse to fid 0 can match.
        long fid = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        boolean removed = false;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(litClassId, actId);
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                int index = -1;
                for (int i = 0; i < itemList.size(); i++) {
                    ActivityItem item = itemList.get(i);
                    if (item != null && item.getType() != null &&
                            (item.getType() == 0 ||
                            item.getType() == 1)) {
                        String data = item.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData ifd = FileDataUtils.createFileData(data);
                            if (ifd != null && ifd.getFid() != null && fid == ifd.getFid()) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
                if (index >= 0) {
                    removed = true;
                    itemList.remove(index);
                    // Year and month are derived from the activity time for the manager calls.
                    // Calendar months start at 0, so January gives MONTH 0, and month becomes 1.
                    GregorianCalendar c = new GregorianCalendar();
                    c.setTimeInMillis(activity.getActiTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    // This branch returns right after deleteSingleActivity, so no edit is sent for
                    // an activity that has been removed.
                    if (itemList.isEmpty() || BaseLargeViewActivity.isOnlyPraiseWorkNotice(itemList)) {
                        if (TextUtils.isEmpty(activity.getDes())) {
                            //只有评，没有内容，删掉
                            litClassMgr.deleteSingleActivity(activity, year, month);
                            return removed;
                        }
                    }
                    // The edited copy carries the original's identity, time, comments and owner
                    // fields, plus the shortened item list.
                    Activity newItem = new Activity();
                    newItem.setActid(activity.getActid());
                    newItem.setActiTime(activity.getActiTime());
                    newItem.setCid(activity.getCid());
                    newItem.setCommentList(activity.getCommentList());
                    newItem.setCommentNum(activity.getCommentNum());
                    newItem.setCreateTime(activity.getCreateTime());
                    newItem.setDes(activity.getDes());
                    //重置剩余条目的本地标记
                    for (int j = 0; j < itemList.size(); j++) {
                        ActivityItem ai = itemList.get(j);
                        if (ai != null) {
                            ai.setLocal(0);
                        }
                    }
                    newItem.setItemList(itemList);
                    newItem.setItemNum(itemList.size());
                    newItem.setLocal(1);
                    // The edit flag is kept only when the original activity is itself local; for a
                    // server activity it is reset to 0.
                    if (LitClassUtils.isLocal(activity)) {
                        newItem.setIsEdit(activity.getIsEdit());
                    } else {
                        newItem.setIsEdit(0);
                    }
                    newItem.setOwner(activity.getOwner());
                    newItem.setOwnerName(activity.getOwnerName());
                    // Privacy is set to null on the edited copy instead of being copied from the
                    // original.
                    newItem.setPrivacy(null);
                    newItem.setVisible(activity.getVisible());
                    newItem.setSecret(activity.getSecret());
                    newItem.setUpdateTime(activity.getUpdateTime());
                    litClassMgr.editActivity(activity, newItem, year, month);
                }
            }
        }
        return removed;
    }

    /**
     * Baby-side version of removeFileFromLitActivity. It uses the same fid match over type 0 and 1
     * items, deletes the activity when only non-content items remain and the description is empty,
     * and otherwise sends an edited copy. The forceDelete argument is not read in this body.
     */
    protected boolean deleteOrUpdatePhotoActivity(FileData fileData, long bid, long actId, boolean forceDelete) {
        if (fileData == null) {
            return false;
        }
        long fid = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        boolean removed = false;
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
        if (activity != null) {
            List<com.dw.btime.dto.activity.ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                int index = -1;
                for (int i = 0; i < itemList.size(); i++) {
                    com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
                    if (item != null && item.getType() != null &&
                            (item.getType() == 0 ||
                            item.getType() == 1)) {
                        String data = item.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData ifd = FileDataUtils.createFileData(data);
                            if (ifd != null && ifd.getFid() != null && fid == ifd.getFid()) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
                if (index >= 0) {
                    removed = true;
                    itemList.remove(index);
                    GregorianCalendar c = new GregorianCalendar();
                    // The baby activity time is used through setTime, while the lit-class path
                    // uses setTimeInMillis.
                    c.setTime(activity.getActiTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    // Both conditions must hold for a delete; an activity with a description
                    // always stays and is edited.
                    if (ActivityMgr.isOnlyNoneContentType(itemList) &&
                            TextUtils.isEmpty(activity.getDes())) {
                        BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                    } else {
                        com.dw.btime.dto.activity.Activity newItem = new com.dw.btime.dto.activity.Activity();
                        newItem.setActid(activity.getActid());
                        newItem.setActiTime(activity.getActiTime());
                        newItem.setBID(activity.getBID());
                        newItem.setCommentList(activity.getCommentList());
                        newItem.setCommentNum(activity.getCommentNum());
                        newItem.setCreateTime(activity.getCreateTime());

                        newItem.setDes(activity.getDes());
                        for (int j = 0; j < itemList.size(); j++) {
                            com.dw.btime.dto.activity.ActivityItem ai = itemList.get(j);
                            if (ai != null) {
                                ai.setLocal(0);
                            }
                        }
                        newItem.setItemList(itemList);
                        newItem.setItemNum(itemList.size());
                        newItem.setLocal(1);
                        if (ActivityMgr.isLocal(activity)) {
                            newItem.setIsEdit(activity.getIsEdit());
                        } else {
                            newItem.setIsEdit(0);
                        }
                        newItem.setOwner(activity.getOwner());
                        newItem.setOwnerName(activity.getOwnerName());
                        newItem.setPrivacy(null);
                        newItem.setVisible(activity.getVisible());
                        newItem.setSecret(activity.getSecret());
                        newItem.setUpdateTime(activity.getUpdateTime());
                        BTEngine.singleton().getActivityMgr().editActivity(activity, newItem, year, month);
                    }
                }
            }
        }
        return removed;
    }
    /**
     * Confirming sets RESULT_OK before finishing. For new-act or community callers, the result
     * intent also carries delete=true.
     */
    void showExitDialog(){
        if(activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        BTDialog.showCommonDialog(activity, R.string.str_prompt,
                R.string.str_video_delete_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (fromNewAct || fromCommunity) {
                            Intent intent = new Intent();
                            intent.putExtra("delete", true);
                            activity.setResult(android.app.Activity.RESULT_OK, intent);
                        } else {
                            activity.setResult(android.app.Activity.RESULT_OK);
                        }
                        activity.finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Looks in ActivityMgr by babyId and actId first, then falls back to the database by actId
     * alone. It returns null when both lookups fail or no manager is available.
     */
    private com.dw.btime.dto.activity.Activity findBabyActivity(long actId) {
        com.dw.btime.dto.activity.Activity babyActivity = null;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        if (activityMgr != null) {
            babyActivity = activityMgr.findActivity(babyId, actId);
            if (babyActivity == null) {
                babyActivity = activityMgr.findActivityInDB(actId);
            }
        }
        return babyActivity;
    }

}
