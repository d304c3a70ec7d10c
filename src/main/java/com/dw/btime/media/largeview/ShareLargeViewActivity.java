/*
 * Shows the photos of one timeline activity in a full-screen pager and acts on the photo currently
 * selected. The fromLitClass flag from the launching intent decides whether a baby activity or a
 * lit-class activity is used, so every lookup and request goes to either ActivityMgr or
 * LitClassMgr. A long press opens a share bar, and its choices come back through onOperate, which
 * can save, edit, restore the original, favor or unfavor, delete, or share to another baby.
 * Results arrive later through the message receivers, which show tips or errors, rebuild the
 * pages, drop the deleted page or close the screen. The editPending and deletePending flags and a
 * mutable activityId link each request to the message that answers it.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.baby.ShareChooseBabyList;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.GsonUtil;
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
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.helper.MediaShareHelper;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.CloudAlbumNoticeDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the two share-manager callbacks so that the share bar can report which operation was
 * picked and when it appears or disappears.
 */
public class ShareLargeViewActivity extends BaseLargeViewActivity implements ShareMgr.OnShareViewOperateListener, ShareMgr.OnShowActionBarListener {
    /**
     * Created on the first long press and then reused; onDestroy detaches and destroys it.
     */
    private MediaShareHelper shareHelper;
    private MediaSaveHelper saveHelper;

    /**
     * Both managers are taken from the engine singleton once, when the object is built, and are
     * used for favor checks, favor requests and activity lookups.
     */
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    private LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
    /**
     * True while an edit or roll-back request is waiting for its answer. It takes the add-photo
     * helper's return value and is reset by the update receivers after any update message.
     */
    private boolean editPending = false;
    /**
     * True after a photo delete request has been sent. It tells the update receivers to remove the
     * current page instead of rebuilding the pages.
     */
    private boolean deletePending = false;

    private long babyId = 0;
    /**
     * Not final in practice: the new and update receivers replace it with the message's "actid",
     * so later lookups and favor calls use the replacement activity.
     */
    private long activityId = 0;
    /**
     * Decides the data branch in almost every method. The lit-class branch uses litClassId, and
     * the baby branch uses babyId.
     */
    private boolean fromLitClass = false;
    private long litClassId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);

        // The field is always null on a fresh object, so this creates the helper used by
        // downloadCurrentPhoto.
        if(saveHelper == null) {
            saveHelper = new MediaSaveHelper();
        }

        // Extras that are missing default to 0 or false, so lookups then run with id 0 and the
        // baby branch is taken.
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        fromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        babyId = getIntent().getLongExtra("bid", 0);
        activityId = getIntent().getLongExtra("actId", 0);
    }

    /**
     * Asks the matching manager about the photo at the current pager position. getSelectedItemId
     * returns 0 when that position has no matching item.
     */
    private boolean isFavored() {
        if (fromLitClass) {
            return litClassMgr.isFavor(litClassId, activityId, getSelectedItemId());
        } else {
            return activityMgr.isFavor(babyId, activityId, getSelectedItemId());
        }
    }

    @Override
    public void onImageViewClick() {
        back();
    }

    /**
     * Saves the current item's local file and file data through the save helper. The analytics
     * event is logged only when a current item exists.
     */
    private void downloadCurrentPhoto() {
        FileItem fileItem = getCurrentItem();
        if(fileItem != null){
            if(saveHelper != null) {
                saveHelper.savePhoto(this, fileItem.local, fileItem.fileData);
            }
            logAnalytics("Download_Photo");
        }
    }

    @Override
    public void onOperate(int operateType) {
        // Operation codes come from the share bar. Codes that are not listed here are ignored.
        switch (operateType) {
            case 102:
                // When this check returns true the method exits without saving.
                // onStoragePermissionGranted at the bottom of the class runs the same download.
                if(PermissionHelper.checkStoragePermission(this)) {
                    return;
                }
                downloadCurrentPhoto();
                break;
            case 104:
                // Any exception from the cast, the JSON conversion or the helper is caught and
                // printed, so the screen keeps running.
                try {
                    if (getCurrentFileData() != null) {
                        // The JSON form of the current file data goes to the photo editor. The
                        // owner id is litClassId or babyId depending on the source.
                        FileData fileData = (FileData) getCurrentFileData();
                        String data = GsonUtil.createGson().toJson(fileData);
                        mAddPhotoHelper.editPhotoFromBPModule(fromLitClass
                                ? litClassId : babyId, activityId,
                                getSelectedItemId(), null, data,
                                0, 0, "timeline_edit", null);
                    }
                    // This is logged even when there is no current file data and no editor was
                    // opened.
                    logAnalytics("PicEdit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 105:
                // Without a network connection a server-error tip is shown and nothing is
                // requested.
                if (BTNetWorkUtils.networkIsAvailable(this)) {
                    try {
                        if (getCurrentFileData() != null) {
                            FileData fileData = (FileData) getCurrentFileData();
                            // Passes the file id and secret of the current photo. A result with
                            // REQUEST_CODE_TO_ORIGINAL_FILE is handled in onActivityResult as a
                            // roll-back edit.
                            mAddPhotoHelper.toOriginFile(fileData.getFid(),
                                    fileData.getSecret(), 0, 0);
                            logAnalytics("Original_PhotoClick_AlterSku");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUI.showTipInfo(this, R.string.err_server_exception);
                }
                break;
            case 101:
                toggleFavor();
                break;
            case 103:
                showDeleteDialog();
                logAnalytics("Delete");
                break;
            // Opens the baby chooser. The chosen baby id comes back in onActivityResult under
            // REQUEST_CODE_TO_SHARE_BABYLIST.
            case 11:
                Intent intent = new Intent(ShareLargeViewActivity.this, ShareChooseBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST);
                break;
        }
    }


    /**
     * Reads the current state from the manager, so each press flips the favor of the selected
     * photo only. The success or failure tip comes later from the like add and del receivers.
     */
    private void toggleFavor() {
        if (isFavored()) {
            removeFavor();
            logAnalytics("Cancel_Collect");
        } else {
            addFavor();
            logAnalytics("Collect");
        }
    }

    /**
     * Sends the activity time along with the favor request and uses 0 when the activity or its
     * time cannot be found in the manager.
     */
    private void addFavor() {
        if (fromLitClass) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            long ctm = 0;
            Activity activity = litClassMgr.findActivity(litClassId, activityId);
            if (activity != null) {
                if (activity.getActiTime() != null) {
                    // The lit-class activity time is read directly as a number.
                    ctm = activity.getActiTime();
                }
            }
            litClassMgr.requestLikeActivity(litClassId, activityId, getSelectedItemId(), ctm);
        } else {
            long ctm = 0;
            com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(babyId, activityId);
            if (activity != null) {
                if (activity.getActiTime() != null) {
                    // The baby activity time is a Date, so it is turned into epoch milliseconds.
                    ctm = activity.getActiTime().getTime();
                }
            }
            activityMgr.addFavorFiles(babyId, activityId, getSelectedItemId(), ctm);
        }
    }

    private void removeFavor() {
        if (fromLitClass) {
            litClassMgr.requestUnLikeActivity(litClassId, activityId, getSelectedItemId());
        } else {
            activityMgr.deleteFavorFiles(babyId, activityId, getSelectedItemId());
        }
    }

    /**
     * Maps the pager position to an item id in the filtered item list of the activity, using the
     * DB as a fallback. It returns 0 when no activity is found, the position is out of range or
     * the item has no id. For example, position 2 with only two filtered items gives 0.
     */
    private long getSelectedItemId() {
        long itemId = 0;
        if (fromLitClass) {
            Activity activity = findLitActivity();
            if (activity != null) {
                List<ActivityItem> activityItemList = LitClassUtils.filterLitClassItem(activity.getItemList());
                if (mSelectedPosition >= 0 && mSelectedPosition < activityItemList.size()) {
                    ActivityItem activityItem = activityItemList.get(mSelectedPosition);
                    if (activityItem != null && activityItem.getItemid() != null) {
                        itemId = activityItem.getItemid();
                    }
                }
            }
        } else {
            com.dw.btime.dto.activity.Activity activity = findBabyActivity();
            if (activity != null) {
                List<com.dw.btime.dto.activity.ActivityItem> activityItemList = Utils.filterItem(activity.getItemList());
                if (mSelectedPosition >= 0 && mSelectedPosition < activityItemList.size()) {
                    com.dw.btime.dto.activity.ActivityItem activityItem = activityItemList.get(mSelectedPosition);
                    if (activityItem != null && activityItem.getItemid() != null) {
                        itemId = activityItem.getItemid();
                    }
                }
            }
        }
        return itemId;
    }

    /**
     * Builds the confirmation text for deleting one photo, the final argument 1, from the baby or
     * lit-class activity. Only OK starts the delete; Cancel does nothing.
     */
    private void showDeleteDialog() {
        String prompt;
        if (fromLitClass) {
            prompt = CommonUI.getDeleteLitActPrompt(this, litClassId, activityId, 1);
        } else {
            prompt = CommonUI.getDeleteActPrompt(this, babyId, activityId, 1);
        }

        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentPhoto();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Does nothing without current file data. Otherwise it passes the photo and ids to the
     * base-class helper, and only when that returns true does it show the wait dialog and mark
     * deletePending. The answer arrives as an update message, which drops the page, or a
     * single-delete message, which closes the screen.
     */
    private void deleteCurrentPhoto() {
        if (getCurrentFileData() == null) return;
        if (fromLitClass) {
            if (deleteOrUpdatePhotoLitActivity((FileData) getCurrentFileData(), litClassId, activityId)) {
                showWaitDialog();
                deletePending = true;
            }
        } else {
            if (deleteOrUpdatePhotoActivity((FileData) getCurrentFileData(), babyId, activityId, mFromMsg)) {
                showWaitDialog();
                deletePending = true;
            }
        }
    }

    /**
     * The helper is made once and registers this screen for both operation and bar-visibility
     * callbacks. The config is rebuilt on every press, so the bar shows the current favor state
     * and photo.
     */
    @Override
    public void onImageViewLongClick() {
        if(shareHelper == null) {
            shareHelper = new MediaShareHelper(this, getPageNameWithId());
            shareHelper.setOnShareViewOperateListener(this);
            shareHelper.setOnShowActionBarListener(this);
        }
        MediaShareHelper.MediaShareConfig config = new MediaShareHelper.MediaShareConfig();
        if (fromLitClass) {
            // Only the field for the active source is filled. The other activity field stays
            // unset.
            config.mLitActi = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, activityId);
        } else {
            config.mBabyActi = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
        }
        config.mIsFavored = isFavored();
        config.mFileItem = getCurrentItem();
        shareHelper.showShareBar(config, fromLitClass, false);
    }

    @Override
    public void onShow() {
        changeIndicatorState(false);
    }

    @Override
    public void onHide() {
        changeIndicatorState(true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Successful baby favor-add answers may show the cloud-album notice instead of the usual
        // tip, at most once every 60 days.
        registerMessageReceiver("/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    SpMgr spMgr = BTEngine.singleton().getSpMgr();
                    long oldTime = spMgr.getLastCloudAlbumTime();
                    long time = System.currentTimeMillis();
                    // Whole days since the stored time, with integer division truncating. For
                    // example, 59.9 days gives 59, which shows the plain tip, while 60.0 days
                    // gives 60, which shows the notice and stores the current time.
                    long day = (time - oldTime) / 1000 / 60 / 60 / 24;
                    if (day >= 60) {
                        CloudAlbumNoticeDialog.show(ShareLargeViewActivity.this, null);
                        spMgr.setLastCloudAlbumTime(time);
                    } else {
                        CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_add);
                    }
                } else {
                    // Prefers the server's error text and falls back to the error code in arg1.
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(message))) {
                        CommonUI.showError(ShareLargeViewActivity.this, BaseActivity.getErrorInfo(message));
                    } else {
                        CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(message))) {
                        CommonUI.showError(ShareLargeViewActivity.this, BaseActivity.getErrorInfo(message));
                    } else {
                        CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_add);
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(message))) {
                        CommonUI.showError(ShareLargeViewActivity.this, BaseActivity.getErrorInfo(message));
                    } else {
                        CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(message))) {
                        CommonUI.showError(ShareLargeViewActivity.this, BaseActivity.getErrorInfo(message));
                    } else {
                        CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                    }
                }
            }
        });

        // A successful single-activity delete closes the screen. A failure shows the code and
        // keeps it open.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(message)) {
                    finish();
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                }
            }
        });

        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(message)) {
                    finish();
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                }
            }
        });

        // Update answers for baby activities. The ids in the bundle must match this screen's
        // babyId and activityId, the latter taken before any replacement, to affect the pages.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                Bundle bd = message.getData();
                long sbid = bd.getLong("bid", 0);
                long lactid = bd.getLong("lactid", 0);
                if (BaseActivity.isMessageOK(message)) {
                    if (sbid == babyId && lactid == activityId) {
                        // An edit takes precedence over a delete. After an edit the activity is
                        // reloaded under its new id, and the delete branch runs only when no edit
                        // is waiting.
                        if (editPending) {
                            activityId = bd.getLong("actid", 0);
                            com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                            applyBabyActivity(activity);
                        } else if (deletePending) {
                            deletePending = false;
                            removeCurrentPage();
                        }
                    }
                } else {
                    // A failure clears deletePending only for this activity, but the error is
                    // shown for any update failure.
                    if (sbid == babyId && lactid == activityId) {
                        deletePending = false;
                    }
                    CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                }
                // Reset after every update message, even when the ids belong to another activity.
                editPending = false;
            }
        });

        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                Bundle bd = message.getData();
                // This local variable hides the field, so the comparison names the field
                // explicitly.
                long litClassId = bd.getLong("lit_class_id", 0);
                long lactid = bd.getLong("lactid", 0);
                if (BaseActivity.isMessageOK(message)) {
                    if (litClassId == ShareLargeViewActivity.this.litClassId && lactid == ShareLargeViewActivity.this.activityId) {
                        if (editPending) {
                            activityId = bd.getLong("actid", 0);
                            Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(ShareLargeViewActivity.this.litClassId, activityId);
                            applyLitActivity(activity);
                        } else if (deletePending) {
                            deletePending = false;
                            removeCurrentPage();
                        }
                    }
                } else {
                    if (litClassId == ShareLargeViewActivity.this.litClassId && lactid == ShareLargeViewActivity.this.activityId) {
                        deletePending = false;
                    }
                    CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                }
                editPending = false;
            }
        });

        // When a new activity replaces the one shown here, the screen switches to the new id and
        // rebuilds the pages from it.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    Bundle bd = message.getData();
                    long sbid = bd.getLong("bid", 0);
                    long lactid = bd.getLong("lactid", 0);
                    if (sbid == babyId && lactid == activityId) {
                        activityId = bd.getLong("actid", 0);
                        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                        applyBabyActivity(activity);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    Bundle bd = message.getData();
                    long litClassId = bd.getLong("lit_class_id", 0);
                    long lactid = bd.getLong("lactid", 0);
                    if (litClassId == ShareLargeViewActivity.this.litClassId && lactid == ShareLargeViewActivity.this.activityId) {
                        activityId = bd.getLong("actid", 0);
                        Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(ShareLargeViewActivity.this.litClassId, activityId);
                        applyLitActivity(activity);
                    }
                }
            }
        });

        // This receiver checks no ids. Any successful message while a delete is waiting removes
        // the current page, and any failure clears deletePending.
        registerMessageReceiver("/pregnant/baby/data/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(message)) {
                    if (deletePending) {
                        deletePending = false;
                        removeCurrentPage();
                    }
                } else {
                    deletePending = false;
                    CommonUI.showError(ShareLargeViewActivity.this, message.arg1);
                }
            }
        });
    }

    /**
     * Needs every pager view to be ready, otherwise it does nothing. It removes the current entry
     * from both the parameter list and the file-item list so they stay the same length.
     */
    private void removeCurrentPage() {
        if (mLargeViewParams == null || mAdapter == null || mViewPager == null
            || mIndicator == null || mThumbNumTv == null) return;
        int position = getCurrentPageIndex();
        // A stale index past the end leaves the lists unchanged.
        if (position > mLargeViewParams.size() - 1) return;
        mLargeViewParams.remove(position);
        mFileItemList.remove(position);
        mAdapter.notifyDataSetChanged();
        if (mLargeViewParams.size() > 0) {
            changeIndicatorState(true);
            setIndicatorNum();
            // Keeps the same index, or moves back when the last page was removed. For example,
            // removing position 2 of 3 leaves 2 pages and selects index 1. An empty list closes
            // the screen.
            int currentItem = Math.min(position, mLargeViewParams.size() - 1);
            mViewPager.setCurrentItem(currentItem);
            setThumbNum(currentItem);
            setCurrentPageIndicator(currentItem);
        } else {
            finish();
        }
    }

    /**
     * Rebuilds the pager parameters from the filtered items of the lit-class activity and then
     * re-creates the items. When the filtered list is empty the old parameters stay and only the
     * adapter is told to refresh.
     */
    private void applyLitActivity(Activity litActivity){
        if (litActivity != null) {
            List<ActivityItem> activityItemList = LitClassUtils.filterLitClassItem(litActivity.getItemList());
            if (!activityItemList.isEmpty()) {
                List<LargeViewParam> items = new ArrayList<>();
                if (mLargeViewParams == null) {
                    mLargeViewParams = new LargeViewParams(items);
                } else {
                    mLargeViewParams.clear();
                }
                for (int i = 0; i < activityItemList.size(); i++) {
                    ActivityItem act = activityItemList.get(i);
                    if (act != null) {
                        int temp;
                        // A null type counts as 0. Only type-0 items become pages, and each
                        // carries the item's raw data string.
                        if (act.getType() != null) {
                            temp = act.getType();
                        } else {
                            temp = 0;
                        }
                        if (temp == 0) {
                            LargeViewParam para = new LargeViewParam();
                            para.gsonData = act.getData();
                            mLargeViewParams.add(para);
                        }
                    }
                }
                initItems();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Baby-activity version of applyLitActivity, with the same type-0 rule and the same handling
     * of an empty list. It also accepts a null filtered list.
     */
    private void applyBabyActivity(com.dw.btime.dto.activity.Activity activity) {
        if (activity != null) {
            List<com.dw.btime.dto.activity.ActivityItem> activityItemList = Utils.filterItem(activity.getItemList());
            if (activityItemList != null && !activityItemList.isEmpty()) {
                List<LargeViewParam> items = new ArrayList<>();
                if (mLargeViewParams == null) {
                    mLargeViewParams = new LargeViewParams(items);
                } else {
                    mLargeViewParams.clear();
                }
                for (int i = 0; i < activityItemList.size(); i++) {
                    com.dw.btime.dto.activity.ActivityItem act = activityItemList.get(i);
                    if (act != null) {
                        int temp;
                        if (act.getType() != null) {
                            temp = act.getType();
                        } else {
                            temp = 0;
                        }
                        if (temp == 0) {
                            LargeViewParam para = new LargeViewParam();
                            para.gsonData = act.getData();
                            mLargeViewParams.add(para);
                        }
                    }
                }
                initItems();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEditPhoto(String filePath, String content) {
        if (fromLitClass) {
            editPending = mAddPhotoHelper.editLitActivityFromBCamera(filePath, 0, 0, 0, content, false);
        } else {
            editPending = mAddPhotoHelper.editActivityFromBCamera(filePath, 0, 0, 0, content, false);
        }
        if (editPending) {
            if (fromLitClass) {
                Activity litActivity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, activityId);
                applyLitActivity(litActivity);
            } else {
                com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                applyBabyActivity(activity);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or failed are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode){
            case CommonUI.REQUEST_CODE_TO_ORIGINAL_FILE:
                if (data != null) {
                    // The returned file data is read under the "filedate" key and sent as a
                    // roll-back edit of the selected item. The wait dialog is shown only if the
                    // helper accepted the request.
                    FileData fileData = (FileData) data
                            .getSerializableExtra("filedate");
                    if (fromLitClass) {
                        editPending = mAddPhotoHelper.editLitActivityFromRollBack(fileData, litClassId, activityId, getSelectedItemId(), false);
                    } else {
                        editPending = mAddPhotoHelper.editActivityFromRollBack(fileData, babyId, activityId, getSelectedItemId(), false);
                    }
                    if (editPending) {
                        showWaitDialog();
                    }
                }
                break;
            case CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST:
                // Stays 0 if the chooser returns no data.
                long toBId = 0;
                if (data != null) {
                    toBId = data.getLongExtra("bid", 0);
                }
                // Opens the share recorder for the selected item and the target baby. The full
                // activity is attached only when the manager cache still holds it.
                Intent sharedIntent = new Intent(this, AddShareRecorder.class);
                sharedIntent.putExtra("from_activity_share", true);
                sharedIntent.putExtra("bid", toBId);
                sharedIntent.putExtra("from_lit_class", fromLitClass);
                sharedIntent.putExtra("timeline_share_type", 1);
                sharedIntent.putExtra("itemId", getSelectedItemId());
                if (fromLitClass) {
                    Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, activityId);
                    if (activity != null) {
                        sharedIntent.putExtra("activity_content", activity);
                    }
                } else {
                    com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                    if (activity != null) {
                        sharedIntent.putExtra("activity_content", activity);
                    }
                }
                startActivityForResult(sharedIntent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
                break;
            default:
                break;
        }
    }

    @Override
    public void hideWaitDialog() {
        super.hideWaitDialog();
    }

    /**
     * Detaches the bar-visibility listener before destroying the share helper, then broadcasts
     * "action_clear_sel_object" through the engine looper with an empty message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(shareHelper != null) {
            shareHelper.setOnShowActionBarListener(null);
            shareHelper.destroy();
            shareHelper = null;
        }
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_clear_sel_object", msg);
    }

    /**
     * Logs a timeline event with the activity's tracking info, using null when the activity cannot
     * be found in the cache or the DB.
     */
    private void logAnalytics(String action) {
        String logInfo = null;
        if (fromLitClass) {
            Activity activity = findLitActivity();
            if (activity != null) {
                logInfo = activity.getLogTrackInfo();
            }
        } else {
            com.dw.btime.dto.activity.Activity activity = findBabyActivity();
            if (activity != null) {
                logInfo = activity.getLogTrackInfo();
            }
        }
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, logInfo, null);
    }

    /**
     * Tries the manager's cache first and falls back to the database by activity id, so it can
     * return null only when both miss.
     */
    private com.dw.btime.dto.activity.Activity findBabyActivity() {
        com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(babyId, activityId);
        if (activity == null) {
            activity = activityMgr.findActivityInDB(activityId);
        }
        return activity;
    }

    private Activity findLitActivity() {
        Activity activity = litClassMgr.findActivity(litClassId, activityId);
        if (activity == null) {
            activity = litClassMgr.findActivityInDB(activityId);
        }
        return activity;
    }

    /**
     * Finishes the save that case 102 in onOperate stopped at the permission check.
     */
    @Override
    protected void onStoragePermissionGranted() {
        downloadCurrentPhoto();
    }

    /**
     * A fixed page name used as the base for getPageNameWithId in analytics and in the share
     * helper.
     */
    @Override
    public String getPageName() {
        return "Activity_Photo_Largeview";
    }
}
