/*
 * Android screen for composing a new class activity or editing an existing one, built on
 * LitAddRecoder's shared photo, video, audio, location and date state. In edit mode,
 * initEditActivityInfo loads the activity. showDragIndicator and showPhotoShopIndicator then
 * snapshot its original media, trim bars, audio file, location and date, so isContentChanged can
 * tell whether leaving needs a confirmation. A new entry is saved by buildNewActivity, which turns
 * the chosen media, recorded audio and location into typed items (0 photo, 1 video, 2 audio, 6
 * location) and adds a local activity. An edit is saved by editActivityWithItems, which rebuilds
 * the item list from kept and new items; commitActivityEdit submits it only when contentChanged
 * was set along the way. Deletion is answered asynchronously on a registered message.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.RecorderUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.BTLocationMgr;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.LocationData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.MediaCloudFile;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.location.LatLong;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AddClassRecorder extends LitAddRecoder {

    /**
     * Display wrapper built from editActivity in initEditActivityInfo. It supplies actType,
     * fileItemList, audioData and the times used below. It stays null when a new activity is being
     * composed.
     */
    private LitActivityItem activityItem;

    /**
     * The activity being edited, looked up either among pre-upload activities or in the class's
     * activity list. Null when composing.
     */
    private Activity editActivity;

    /**
     * Reset at the start of editActivityWithItems and raised by each step that finds a difference.
     * commitActivityEdit submits the edit only when it is true.
     */
    boolean contentChanged = false;

    /**
     * Reset with contentChanged for each edit save, and set whenever a new photo, video or audio
     * item is built for the edited activity.
     */
    boolean mediaAdded = false;

    /**
     * Builds the layout and wires the toolbar. In edit mode it also loads the saved media into
     * params before the photo and video zones are initialised. For a new entry it restores any
     * draft text saved by onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        setContentView(R.layout.add_class_new);
        mDeleteView = findViewById(R.id.ll_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        initPhotoZone();
        // showDragIndicator runs here, ahead of updatePhotoZone and initVideoZone, so the params
        // loaded from the saved activity already exist when those zones are set up.
        if (mIsEdit) {
            mDeleteView.setVisibility(View.VISIBLE);
            showDragIndicator();
        }
        initPhotoTipView();
        initClipVideoIndicatorView();
        initTitleBar();
        initDesEt();
        mDesEt.setHint(R.string.str_lit_new_class_hint);
        mToolVideoBtn = (ImageButton) findViewById(R.id.btn_video);
        mToolVideoBtn.setOnClickListener(this);
        mToolVideoBtn.setOnTouchListener(this);
        mToolAudioBtn = (ImageButton) findViewById(R.id.btn_audio);
        mToolAudioBtn.setOnClickListener(this);
        // A video activity or action type 1 shows the video button and hides audio. Every other
        // case shows audio and hides video, so the two tools are never visible together.
        if((activityItem != null && activityItem.actType == 1) || mActionType == 1) {
            mToolAudioBtn.setVisibility(View.GONE);
            mToolVideoBtn.setVisibility(View.VISIBLE);
        } else {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            mToolVideoBtn.setVisibility(View.GONE);
        }
        ImageButton smileyBtn = (ImageButton) findViewById(R.id.btn_biaoqing);
        smileyBtn.setOnClickListener(this);
        updatePhotoZone();
        initVideoZone();
        initRecord();
        initAudio();
        initSmiley();
        displayViewByType(mActionType);
        setRecordTime(mActiDateType);
        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(this);
        initViews();
        // For action types 2 and 7 the soft keyboard stays hidden on entry and the window pans
        // instead of resizing.
        if(mActionType == 2 || mActionType == 7) {
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // A new entry counts as a changed video for toClip. The last unsent text is put back with
        // the cursor at its end, so typing continues after it.
        if (!mIsEdit) {
            mVideoChanged = true;
            String msgText = BTEngine.singleton().getLitClassMgr().getActivityTextHistory();
            if (!TextUtils.isEmpty(msgText)) {
                mDesEt.setText(msgText);
                mDesEt.setSelection(msgText.length());
            }
        }
        mLocationManager = new BTLocationMgr(this);
        // toClip is true for new entries and for local edits, so only those show the clip
        // indicator.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * Saves the typed text as a draft only when composing and the app is no longer resumed. An
     * empty box never calls the setter, so an earlier stored draft stays as it was.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!AppUtils.isAppResume(this) && !mIsEdit) {
            String msgText = mDesEt.getText().toString();
            if (!TextUtils.isEmpty(msgText)) {
                BTEngine.singleton().getLitClassMgr().setActivityTextHistory(msgText);
            }
        }
    }

    /**
     * True only when editing an activity that LitClassUtils reports as local. onBack uses it to
     * keep the recorder's audio for local activities instead of deleting it.
     */
    @Override
    protected boolean isLocalActivity() {
        return mIsEdit && LitClassUtils.isLocal(editActivity);
    }

    /**
     * Leaving runs the same teardown on every path: release the audio recorder, delete its audio
     * unless the activity is local, hide the keyboard, finish, then cancel a pending local edit.
     * In edit mode the teardown runs at once if nothing changed, and otherwise only after the user
     * confirms the discard dialog. A new entry first gives showPromptDlg the chance to stop the
     * exit.
     */
    @Override
    protected void onBack() {
        if (mIsEdit) {
        String txt = mDesEt.getText().toString().trim();
        // Nothing differs from the saved activity, so it leaves without asking. Cancelling the
        // local edit comes after finish(), and activityItem must be set, which is true in edit
        // mode.
        if (!isContentChanged(txt)) {
            if (mAudioRecoder != null) {
                mAudioRecoder.release();
                if (!isLocalActivity()) {
                    mAudioRecoder.deleteAudio();
                }
                mAudioRecoder = null;
            }
            hideSoftKeyBoard(mDesEt);
            finish();
            if (mIsEdit && LitClassUtils.isLocal(editActivity)) {
                BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, activityItem.actId);
            }
            return;
        }

        // Changes exist. Cancel keeps the user on the screen; OK discards the changes with the
        // same teardown as above.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_lit_edit_prompt
                , R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mAudioRecoder != null) {
                            mAudioRecoder.release();
                            if (!isLocalActivity()) {
                                mAudioRecoder.deleteAudio();
                            }
                            mAudioRecoder = null;
                        }
                        hideSoftKeyBoard(mDesEt);
                        finish();
                        if (mIsEdit && LitClassUtils.isLocal(editActivity)) {
                            BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, activityItem.actId);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
            return;
        }
        // New-entry path: if showPromptDlg reports that it handled the back press, nothing is torn
        // down.
        if (showPromptDlg()) return;
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            if (!isLocalActivity()) {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        finish();
        if (mIsEdit && LitClassUtils.isLocal(editActivity)) {
            BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, activityItem.actId);
        }
    }

    /**
     * @return 是否有变化
     */
    private boolean isContentChanged(String description) {
        // Compares the screen against the saved activity in a fixed order: media and audio via
        // isEdited, then location, then description, then video trim bars. Each later check runs
        // only while nothing has differed. Without an edited activity it reports no change.
        if (editActivity == null || activityItem == null) {
            return false;
        }

        boolean changed = isEdited();
        List<ActivityItem> items = editActivity.getItemList();
        ActivityItem item;
        Gson gson = GsonUtil.createGson();
        // A saved location item is compared as JSON text. The current fields are serialised
        // exactly as addLocationItem does, with degrees times 1E6 truncated to int (31.2304
        // becomes 31230400). Any difference, or a location that was removed, counts as a change,
        // and so does a location added where none was saved.
        if (!changed) {
            item = LitClassUtils.getLitActiItem(items, 6);
            if (item != null) {
                if (mLocationAdded) {
                    String data = item.getData();
                    LocationData locationData = new LocationData();
                    locationData.setAddress(mAddress);
                    locationData.setName(mLocationTitle);
                    locationData.setLatitudeE6((int) (mLatitude * 1E6));
                    locationData.setLongitudeE6((int) (mLongitude * 1E6));
                    String s = gson.toJson(locationData);
                    if (!s.equals(data)) {
                        changed = true;
                    }
                } else {
                    changed = true;
                }
            } else {
                if (mLocationAdded) {
                    changed = true;
                }
            }
        }

        // An empty box differs only if the saved description is non-empty. Otherwise the text must
        // equal the saved one exactly; it was already trimmed by the caller.
        if (!changed) {
            if (TextUtils.isEmpty(description)) {
                if (!TextUtils.isEmpty(editActivity.getDes())) {
                    changed = true;
                }
            } else if (!description.equals(editActivity.getDes())) {
                changed = true;
            }
        }
        // Moving either trim bar away from the positions captured in showDragIndicator counts as a
        // change.
        if (!changed) {
            if (mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Media-and-audio part of the change check. For a video activity, RecorderUtils compares the
     * params snapshot oriParams with the current params, and audio is not checked. For photo
     * activities it compares counts and membership, then the audio file name.
     */
    private boolean isEdited() {
        boolean changed = false;
        int curPhotoCount = 0;
        int oriPhotoCount = 0;
        if (activityItem.actType == 1) {
            changed = RecorderUtils.isVideoEdited(oriParams, params);
        } else {
            // Both counts come from the same saved file list, so curPhotoCount and oriPhotoCount
            // always hold the same number here.
            if (activityItem.fileItemList != null) {
                curPhotoCount = activityItem.fileItemList.size();
                oriPhotoCount = activityItem.fileItemList.size();
            }
            if (params != null && params.size() > 0) {
                //photo count add delete
                changed = params.size() != curPhotoCount;
                if (!changed) {
                    for (LargeViewParam param : params.mLargeViewParams) {
                        // Counts match, but a selected photo with no saved counterpart
                        // (getItemPhoto returns null) means one was swapped for another. For
                        // example, removing one of 3 and adding another keeps 3 but changes this.
                        if (getItemPhoto(param) == null) {
                            changed = true;
                        }
                    }
                }
            } else if (oriPhotoCount != 0) {
                changed = true;
            }
            // The recorder's current file is compared with the original audio path. Both empty
            // means unchanged; for example, a new recording or a deleted original makes the names
            // differ.
            if (!changed && mAudioRecoder != null) {
                String audioFilename = mAudioRecoder.getFileName();
                if (TextUtils.isEmpty(audioFilename)) {
                    changed = !TextUtils.isEmpty(mOriAudioFilename);
                } else {
                    changed = !audioFilename.equals(mOriAudioFilename);
                }
            }
        }

        return changed;
    }


    /**
     * Asks for confirmation, then deletes either a pre-upload activity (synchronously, returning
     * act_deleted with the id) or a class activity through LitClassMgr. The class case finishes
     * later through the delete message handler.
     */
    private void showDeleteDialog() {
        String msg = CommonUI.getDeleteLitActPrompt(AddClassRecorder.this,
                mCurCid, mActId, 0);
        BTDialog.showCommonDialog(AddClassRecorder.this, getResources()
                        .getString(R.string.str_prompt), msg, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The pre-upload activity is removed immediately, and the caller learns of
                        // it via the act_deleted, actId and video_cliped extras before finish().
                        if (mFromLocalTimeline) {
                            BTEngine.singleton().getLitClassMgr().deletePreUploadAct(mActId);
                            Intent intent = new Intent();
                            intent.putExtra("act_deleted", true);
                            intent.putExtra("actId", mActId);
                            intent.putExtra("video_cliped", mIsCliped);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            int year, month;
                            // Without a known year and month they come from the activity time.
                            // Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
                            if (mYear == 0 || mMonth == 0) {
                                GregorianCalendar calender = new GregorianCalendar();
                                calender.setTimeInMillis(editActivity.getActiTime());
                                year = calender.get(Calendar.YEAR);
                                month = (calender.get(Calendar.MONTH)) + 1;
                            } else {
                                year = mYear;
                                month = mMonth;
                            }
                            BTEngine.singleton().getLitClassMgr().deleteSingleActivity(editActivity, year, month);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Listens for the single-activity delete result: success goes to deleteOk, and failure shows
     * the error code carried in arg1.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddClassRecorder.this, message.arg1);
                }
            }
        });
    }

    /**
     * Clipping applies only to new entries (mVideoChanged set in onCreate) or to edits of local
     * activities. An edit of a server activity returns false before that check. Note that && binds
     * tighter than ||.
     */
    @Override
    protected boolean toClip() {
        if (editActivity != null && !LitClassUtils.isLocal(editActivity)) {
            return false;
        }

        return mVideoChanged || mIsEdit && LitClassUtils.isLocal(editActivity);
    }

    /**
     * True when the edited activity holds a type-2 (audio) item. When composing, the item list
     * passed on is null.
     */
    @Override
    protected boolean hasAudioItem() {
        List<ActivityItem> itemList = null;
        if (editActivity != null) {
            itemList = editActivity.getItemList();
        }
        return LitClassUtils.getLitActiItem(itemList, 2) != null;
    }

    @Override
    protected void setTitle(TitleBarV1 titleBar) {
        if (mIsEdit) {
            titleBar.setTitleText(R.string.str_title_bar_title_edit);
        } else {
            titleBar.setTitleText(R.string.str_title_bar_title_litclass_addnew);
        }
    }

    /**
     * Exposes the saved activity's files to the base class, or null when composing.
     */
    @Override
    protected List<FileItem> getFileItemList() {
        return activityItem == null ? null : activityItem.fileItemList;
    }

    /**
     * Requires activityItem, so it only applies in edit mode.
     */
    @Override
    protected boolean isVideoActType() {
        return activityItem.actType == 1;
    }

    @Override
    protected void operRecord() {
        String audioFilename = mAudioRecoder.getFileName();
        // While an edited activity's original audio is still selected, playAudio resolves
        // or downloads it first. Any other recording plays directly.
        if (mIsEdit && TextUtils.equals(audioFilename, mOriAudioFilename)) {
            if (editActivity != null && LitClassUtils.getLitActiItem(editActivity.getItemList(), 2) != null) {
                playAudio();
                return;
            }
        }
        mAudioRecoder.play();
    }

    /**
     * Plays the edited activity's original audio. A local item plays its source path; a remote
     * item uses the cache path and URL from ImageUrlUtil, where index 1 is the path and index 0 is
     * the URL. The recorder is stopped first so the new file can be loaded.
     */
    private void playAudio() {
        if (mAudioRecoder == null) {
            return;
        }
        mAudioRecoder.stop();
        String audioUrl = null, audioPath = null;
        if (activityItem.localAudio) {
            LocalFileData fileData = (LocalFileData) activityItem.audioData;
            audioPath = fileData.getSrcFilePath();
        } else {
            FileData fileData = (FileData) activityItem.audioData;
            String[] urls = ImageUrlUtil.getFileUrl(fileData);
            if (urls == null) {
                CommonUI.showError(this, 100);
                return;
            }
            audioPath = urls[1];
            audioUrl = urls[0];
        }
        // If the file is not on disk, a remote item with a URL is downloaded to that path.
        // Otherwise error 103 is shown for local items and 100 for remote ones.
        if (audioPath != null) {
            File recordFile = new File(audioPath);
            if (!recordFile.exists()) {
                if (TextUtils.isEmpty(audioUrl)) {
                    if (activityItem.localAudio) {
                        CommonUI.showError(this, 103);
                    } else {
                        CommonUI.showError(this, 100);
                    }
                } else {
                    downloadAudioFile(audioPath, audioUrl);
                }
            } else {
                // The resolved path becomes mOriAudioFilename, so isEdited and
                // editActivityWithItems keep treating this file as the unchanged original after it
                // is loaded into the recorder.
                mOriAudioFilename = audioPath;
                mAudioRecoder.setStates(257);
                mDelTv.setVisibility(View.VISIBLE);
                mAudioRecoder.setFileName(audioPath);
                mAudioRecoder.play();
            }
        } else {
            CommonUI.showError(this, 100);
        }
    }

    /**
     * Entry point for the save action. Edits go to saveEditedActivity. A new entry must have text,
     * at least one selected media item, or a recorded audio file. Each rejection clears mIsSaving
     * so saving can be tried again.
     */
    @Override
    protected void saveActivity() {
        String description = "";
        if (mDesEt != null) {
            description = mDesEt.getText().toString().trim();
            if (mIsEdit) {
                saveEditedActivity(description);
            } else {
                if (TextUtils.isEmpty(description)
                        && (params == null || params.size() <= 0)
                        && (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))) {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this, R.string.error_add_new_no_des);

                } else {
                    // Descriptions over 3500 characters (after trimming) are refused for both new
                    // and edited activities.
                    if (description.length() > 3500) {
                        CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                        mIsSaving = false;
                        return;
                    }
                    Activity act = buildNewActivity(description);
                    if (act == null) {
                        mIsSaving = false;
                        return;
                    }
                    // After the activity is added, the caller receives its id plus the from_edit
                    // and video_cliped flags, and the class list is refreshed after finish().
                    hideSoftKeyBoard(mDesEt);
                    Intent intent = new Intent();
                    intent.putExtra("actId", act.getActid());
                    intent.putExtra("from_edit", mIsEdit);
                    intent.putExtra("video_cliped", mIsCliped);
                    setResult(RESULT_OK, intent);
                    finish();
                    LitClassUtils.sendRefreshLitClass(mCurCid);
                }
            }
        }
    }

    /**
     * Saves an edit. An edit that leaves no text, media, audio, video or trim change is refused
     * like an empty new entry. A save that changes nothing finishes without a result and cancels a
     * pending local edit.
     */
    private void saveEditedActivity(String description) {
        // Every clause must hold for the refusal. An existing audio item counts as still present
        // unless the recorder reports state 260 or is absent.
        if (TextUtils.isEmpty(description)
                && (params == null || params.size() <= 0)
                && (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))
                && (!hasAudioItem() || mAudioRecoder == null || mAudioRecoder.getStates() == 260)
                && TextUtils.isEmpty(mVideoRecoderFilename)
                && mOriLeftTrimBarLeft == mLeftTrimBarLeft
                && mOriRightTrimBarLeft == mRightTrimBarLeft) {
            mIsSaving = false;
            CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
            return;
        }
        if (description.length() > 3500) {
            CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
            mIsSaving = false;
            return;
        }
        // A one-element array serves as an out-parameter. editActivityWithItems sets it to 1 when
        // a new recording is missing or under 1024 bytes, which stops the save here.
        int[] error = {0};
        Activity act = editActivityWithItems(description, editActivity, error);
        if (error[0] != 0) {
            mIsSaving = false;
            return;
        }
        hideSoftKeyBoard(mDesEt);
        // A null act means commitActivityEdit found no change, so nothing is returned to the
        // caller.
        if (act != null) {
            Intent intent = new Intent();
            intent.putExtra("actId", act.getActid());
            intent.putExtra("from_edit", mIsEdit);
            intent.putExtra("video_cliped", mIsCliped);
            setResult(RESULT_OK, intent);
        } else if (mIsEdit && LitClassUtils.isLocal(editActivity)) {
            BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, activityItem.actId);
        }
        finish();
    }

    /**
     * Assembles and adds a new local activity: media items first, then audio, then location. It
     * returns null, after showing a tip, when the recorded audio is missing or smaller than 1024
     * bytes.
     */
    private Activity buildNewActivity(String description) {
        HashMap<String, String> argsMap = new HashMap<>();
        Activity act = new Activity();
        ArrayList<ActivityItem> actiItems = new ArrayList<ActivityItem>();
        addMediaItems(actiItems);
        // Recording and playback are stopped before the file is measured, so the size check and
        // duration read see the recorder's finished file.
        if (mAudioRecoder != null) {
            String audioFilename = mAudioRecoder.getFileName();
            if (audioFilename != null && !audioFilename.equals("")) {
                mAudioRecoder.stopRecoder();
                mAudioRecoder.stop();
                File audioFile = new File(audioFilename);
                if (!audioFile.exists() || audioFile.length() < 1024) {
                    CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                    return null;
                }

                ActivityItem activityItem = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String extension = BTFileUtils.getFileType(audioFilename);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                localFileData.setFilePath(audioFilename);
                localFileData.setSrcFilePath(audioFilename);
                localFileData.setFarm("file");
                int duration = 0;
                // MediaPlayer.create returns null when the file cannot be opened; the duration
                // then stays 0. The player is released right after reading it.
                MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFilename));
                if (mediaPlayer != null) {
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                }
                localFileData.setDuration(duration);
                activityItem.setData(GsonUtil.createGson().toJson(localFileData));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(2);
                actiItems.add(activityItem);
            }
        }
        // A location is attached only if it was added and has either an address or a title.
        // Coordinates are stored as degrees times 1E6 truncated to int.
        if (mLocationAdded && !(TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mLocationTitle))) {
            ActivityItem locationItem = new ActivityItem();
            LocationData locationData = new LocationData();
            locationData.setAddress(mAddress);
            locationData.setName(mLocationTitle);
            locationData.setLatitudeE6((int) (mLatitude * 1E6));
            locationData.setLongitudeE6((int) (mLongitude * 1E6));

            locationItem.setData(GsonUtil.createGson().toJson(locationData));
            locationItem.setActid(null);
            locationItem.setLocal(0);
            locationItem.setType(6);
            actiItems.add(locationItem);
        }
        // Item count and list are set only when at least one item exists, so a text-only activity
        // leaves both unset.
        if (actiItems.size() > 0) {
            act.setItemNum(actiItems.size());
            act.setItemList(actiItems);
        }

        BTEngine engine = BTEngine.singleton();
        String visible = Utils.toJson(mVisibles);
        act.setVisible(visible);
        act.setPrivacy(null);
        act.setDes(description);

        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        act.setOwnerName(userData != null ? userData.getScreenName() : null);

        // Date type 1 takes the recent media date from getLatelyDate. Type 2 uses the custom date
        // unless it is still -100. All other cases use the current time.
        long actiTime;
        if (mActiDateType == 1) {
            actiTime = getLatelyDate();
        } else if (mActiDateType == 2 && mCustomActiDate != -100) {
            actiTime = mCustomActiDate;
        } else {
            actiTime = System.currentTimeMillis();
        }
        act.setActiTime(actiTime);
        act.setCreateTime(System.currentTimeMillis());
        // The new activity gets a locally generated id, the class id and the current user as
        // owner. It is flagged local before LitClassMgr adds it.
        act.setActid(LitClassMgr.generateActivityId());
        act.setCid(mCurCid);
        act.setOwner(engine.getUserMgr().getUID());
        act.setLocal(1);
        engine.getLitClassMgr().addActivity(act, true);

        argsMap.put("Type", "Activity");
        addLog("Create_Acti", null, argsMap);
        return act;
    }

    /**
     * 附带媒体文件
     */
    private void addMediaItems(ArrayList<ActivityItem> actiItems) {
        // Converts the selected params into local media items. Video mode uses only the first
        // param as a type-1 item; otherwise each param becomes a type-0 photo item, in selection
        // order.
        if (actiItems == null) {
            return;
        }
        if (mActionType == 1) {
            if (params != null && params.size() > 0) {
                LargeViewParam param = params.mLargeViewParams.get(0);
                ActivityItem acItem = new ActivityItem();
                LocalFileData videoData = new LocalFileData();
                String extension = BTFileUtils.getFileType(param.videoRecorderPath);
                videoData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                videoData.setFilePath(param.videoRecorderPath);
                videoData.setSrcFilePath(param.videoRecorderPath);
                videoData.setVideoTrimLeft(mLeftTrimBarLeft);
                videoData.setVideoTrimRight(mRightTrimBarLeft);
                videoData.setVideoTrimScroll(mScrollPos);
                // Start and end positions are stored only for a real range. For example, start
                // 2000 and end 9000 are kept, while end 0 leaves both unset.
                if (mEndPos > 0 && mEndPos > mStartPos) {
                    videoData.setVideoStartPos(mStartPos);
                    videoData.setVideoEndPos(mEndPos);
                }
                videoData.setVideoMode(mVideoMode);
                videoData.setFileUri(param.fileUri);
                videoData.setWidth(mVideoWidth);
                videoData.setHeight(mVideoHeight);
                videoData.setFarm("file");
                acItem.setData(GsonUtil.createGson().toJson(videoData));
                acItem.setActid(null);
                acItem.setLocal(1);
                acItem.setType(1);
                actiItems.add(acItem);
            }
        } else {
            // Each photo keeps its original path as the source and an upload temp path, derived
            // under the lit upload folder, as the file path.
            if (params != null && params.size() > 0) {
                List<LargeViewParam> lvpas = params.mLargeViewParams;
                for (LargeViewParam viewParam : lvpas) {
                    String fileName = viewParam.filePath;
                    ActivityItem acItem = new ActivityItem();
                    LocalFileData photoData = new LocalFileData();
                    String extension = BTFileUtils.getFileType(fileName);
                    photoData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                    photoData.setFilePath(ConfigUtils.getUploadTempPath(fileName,
                            FileConfig.getUploadLitPath()));
                    photoData.setSrcFilePath(fileName);
                    photoData.setFileUri(viewParam.fileUri);
                    // Known dimensions from the picker are reused. Otherwise BTBitmapUtils reads
                    // the size from the file, index 0 width and index 1 height.
                    if (viewParam.width > 0 && viewParam.height > 0) {
                        photoData.setWidth(viewParam.width);
                        photoData.setHeight(viewParam.height);
                    } else {
                        int[] imageSize = BTBitmapUtils.getImageSize(fileName, true);
                        photoData.setWidth(imageSize[0]);
                        photoData.setHeight(imageSize[1]);
                    }
                    photoData.setFarm("file");
                    acItem.setData(GsonUtil.createGson().toJson(photoData));
                    acItem.setActid(null);
                    acItem.setLocal(1);
                    acItem.setType(0);
                    actiItems.add(acItem);
                }
            }
        }
    }

    /**
     * Rebuilds the edited activity's item list into modifyItems and records whether anything
     * differs. A saved video item sends the work to updateVideoItem; otherwise photos and then
     * audio are reconciled. Location follows in both cases, and commitActivityEdit submits the
     * result.
     */
    private Activity editActivityWithItems(String des, Activity activity, int[] error) {
        if (activity == null) return null;
        contentChanged = false;
        mediaAdded = false;
        // modifyItems becomes the complete item list of the edit, so any saved item not added back
        // here is left out of the edited activity.
        List<ActivityItem> actiItems = activity.getItemList();
        ArrayList<ActivityItem> modifyItems = new ArrayList<>();
        Gson gson = GsonUtil.createGson();
        ActivityItem videoItem = LitClassUtils.getLitActiItem(actiItems, 1);
        if (videoItem != null) {
            updateVideoItem(activity, modifyItems, videoItem);
        } else {
            updatePhotoItems(activity, actiItems, modifyItems);
            if (mAudioRecoder != null) {
                String audioFilename = mAudioRecoder.getFileName();
                // No current recording: if an original existed, the audio was removed, so its
                // progress notice is reset and it is not carried over. With no original, any saved
                // type-2 item is kept as is.
                if (TextUtils.isEmpty(audioFilename)) {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        if (activity.getActid() != null) {
                            resetAudioProgressNotify(activity.getActid());
                        }
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        contentChanged = true;
                    } else {
                        ActivityItem audioItem = LitClassUtils.getLitActiItem(actiItems, 2);
                        if (audioItem != null) {
                            if (LitClassUtils.isLocal(audioItem)) {
                                audioItem.setLocal(1);
                            } else {
                                audioItem.setLocal(0);
                            }
                            modifyItems.add(audioItem);
                        }
                    }
                } else if (audioFilename.equals(mOriAudioFilename)) {
                    // The original audio is still selected, so the saved item is kept, with its
                    // local flag normalised to 1 or 0.
                    ActivityItem audioItem = LitClassUtils.getLitActiItem(actiItems, 2);
                    if (audioItem != null) {
                        if (LitClassUtils.isLocal(audioItem)) {
                            audioItem.setLocal(1);
                        } else {
                            audioItem.setLocal(0);
                        }
                        modifyItems.add(audioItem);
                    }
                } else {
                    // A different file means a new recording. It replaces the old one after the
                    // same 1024-byte check as new entries, and its duration is read through
                    // MediaPlayer.
                    if (activity.getActid() != null) {
                        resetAudioProgressNotify(activity.getActid());
                    }
                    mAudioRecoder.stopRecoder();
                    mAudioRecoder.stop();
                    File audioFile = new File(audioFilename);
                    if (!audioFile.exists() || audioFile.length() < 1024) {
                        error[0] = 1;
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return null;
                    }
                    contentChanged = true;
                    ActivityItem activityItem = new ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String extension = BTFileUtils.getFileType(audioFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                    localFileData.setFilePath(audioFilename);
                    localFileData.setSrcFilePath(audioFilename);
                    localFileData.setFarm("file");
                    int duration = 0;
                    MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFilename));
                    if (mediaPlayer != null) {
                        duration = mediaPlayer.getDuration();
                        mediaPlayer.release();
                    }
                    localFileData.setDuration(duration);
                    activityItem.setData(gson.toJson(localFileData));
                    activityItem.setActid(null);
                    activityItem.setLocal(1);
                    activityItem.setType(2);
                    modifyItems.add(activityItem);
                    mediaAdded = true;
                }
            }
        }
        // Location is reconciled after the media and audio, and only then is the activity
        // committed, so contentChanged already reflects every step.
        addLocationItem(actiItems, modifyItems);
        return commitActivityEdit(des, activity, modifyItems);
    }

    /**
     * Reconciles the location item. A saved item with equal JSON is kept; a different one is
     * updated and a fresh type-6 item with the new JSON is added instead. A removed location is
     * dropped and marked as a change, and a new location adds an item.
     */
    private void addLocationItem(List<ActivityItem> actiItems, ArrayList<ActivityItem> modifyItems) {
        if (modifyItems == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        ActivityItem item = LitClassUtils.getLitActiItem(actiItems, 6);
        if (item != null) {
            if (mLocationAdded) {
                String data = item.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1E6));
                locationData.setLongitudeE6((int) (mLongitude * 1E6));
                String s = gson.toJson(locationData);
                // The JSON differs, so the new text is written into the saved item as well, and a
                // new item carrying the same JSON goes into the list.
                if (!s.equals(data)) {
                    item.setData(s);
                    contentChanged = true;
                    ActivityItem modified = new ActivityItem();

                    modified.setData(gson.toJson(locationData));
                    modified.setActid(null);
                    modified.setLocal(0);
                    modified.setType(6);
                    modifyItems.add(modified);
                } else {
                    // Unchanged: the saved item itself is reused with local set to 0.
                    item.setLocal(0);
                    modifyItems.add(item);
                }
            } else {
                // The location was removed; nothing is added, so it is left out of the edited item
                // list.
                contentChanged = true;
            }
        } else {
            // No saved location but one is set now; it is added even if both address and title are
            // empty.
            if (mLocationAdded) {
                contentChanged = true;
                ActivityItem locationItem = new ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1E6));
                locationData.setLongitudeE6((int) (mLongitude * 1E6));

                locationItem.setData(gson.toJson(locationData));
                locationItem.setActid(null);
                locationItem.setLocal(0);
                locationItem.setType(6);
                modifyItems.add(locationItem);
            }
        }
    }

    /**
     * Builds the edited activity from the rebuilt items and submits it only if contentChanged is
     * set. Otherwise it returns null, which saveEditedActivity treats as nothing changed.
     */
    private Activity commitActivityEdit(String description, Activity activity, ArrayList<ActivityItem> modifyItems) {
        if (activity == null) {
            return null;
        }
        Activity modifyAct = new Activity();
        modifyAct.setItemNum(modifyItems.size());
        modifyAct.setItemList(modifyItems);
        modifyAct.setPrivacy(null);
        // Same description rule as isContentChanged, applied to the trimmed text.
        if (TextUtils.isEmpty(description)) {
            if (!TextUtils.isEmpty(editActivity.getDes())) {
                contentChanged = true;
            }
        } else if (!description.equals(editActivity.getDes())) {
            contentChanged = true;
        }
        modifyAct.setActid(activity.getActid());
        modifyAct.setDes(description);
        modifyAct.setCreateTime(activity.getCreateTime());
        modifyAct.setCid(activity.getCid());
        modifyAct.setOwner(activity.getOwner());
        modifyAct.setUpdateTime(System.currentTimeMillis());

        // Date type 2 with a custom date uses that date, and types 0 and 1 use mEditActiTime.
        // Anything else keeps the saved time, or now when the saved time is not positive.
        long baseTime = System.currentTimeMillis();
        if (activity.getActiTime() > 0) {
            baseTime = activity.getActiTime();
        }
        long actiTime = baseTime;
        if (mActiDateType == 2 && mCustomActiDate != -100) {
            actiTime = mCustomActiDate;
        } else {
            if (mActiDateType == 1 || mActiDateType == 0) {
                actiTime = mEditActiTime;
            }
        }
        // Only a differing time counts as a change. For example, saved time 1000 with type 0 and
        // mEditActiTime 1000 keeps 1000 without marking a change.
        if (actiTime != baseTime) {
            contentChanged = true;
            modifyAct.setActiTime(actiTime);
        } else {
            modifyAct.setActiTime(activity.getActiTime());
        }

        modifyAct.setLocal(1);

        // A local activity keeps its existing edit flag; a server activity starts with 0. Either
        // way the modified copy is flagged local.
        if (LitClassUtils.isLocal(activity)) {
            modifyAct.setIsEdit(activity.getIsEdit());
        } else {
            modifyAct.setIsEdit(0);
        }

        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        // Pre-upload activities are updated in place; class activities go through editActivity
        // with the remembered year and month.
        if (contentChanged) {
            if (mFromLocalTimeline) {
                mgr.updatePreUploadAct(modifyAct);
            } else {
                mgr.editActivity(activity, modifyAct, mYear, mMonth);
            }
            return modifyAct;
        }
        return null;
    }

    /**
     * Reconciles photo items. Photos that match a saved item by path are kept; new ones become
     * local type-0 items and are registered with MediaStoreMgr. Dropped local photos are
     * unregistered through hideIndicators. Clearing all photos deletes the activity's media id
     * list.
     */
    private void updatePhotoItems(Activity activity, List<ActivityItem> actiItems, ArrayList<ActivityItem> modifyItems) {
        if (modifyItems == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        int photoNums = Utils.getlitActiItemCount(actiItems, 0);
        // A reordering reported by swapped() counts as a change even when the same photos remain.
        boolean swapped = swapped();
        if (swapped) {
            contentChanged = true;
        }
        if (params != null && params.size() > 0) {
            // A different count already marks a change. For example, 3 saved photos and 2
            // selected.
            if (params.size() != photoNums) {
                contentChanged = true;
            }
            List<MediaCloudFile> files = new ArrayList<>();
            List<LargeViewParam> lvpas = params.mLargeViewParams;
            for (LargeViewParam viewParam : lvpas) {
                String fileName = viewParam.filePath;
                // Only params with mineType 0 are processed; any other entry is skipped and adds
                // no item.
                if (viewParam.mineType == 0) {
                    // A saved item matched by path is reused with its local flag normalised, and
                    // the loop moves on without building a new item.
                    ActivityItem item = findItemByPath(actiItems, fileName, 0);
                    if (item != null) {
                        if (LitClassUtils.isLocal(item)) {
                            item.setLocal(1);
                        } else {
                            item.setLocal(0);
                        }
                        modifyItems.add(item);
                        continue;
                    } else {
                        contentChanged = true;
                    }
                    // No match means a newly picked photo. Its item is built as in addMediaItems,
                    // and its path and URI are queued for the media-store registration below.
                    ActivityItem acItem = new ActivityItem();
                    LocalFileData photoData = new LocalFileData();
                    String extension = BTFileUtils.getFileType(fileName);
                    photoData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                    photoData.setFilePath(ConfigUtils.getUploadTempPath(fileName,
                            FileConfig.getUploadLitPath()));
                    photoData.setSrcFilePath(fileName);
                    photoData.setFarm("file");
                    photoData.setFileUri(viewParam.fileUri);
                    int[] imageSize = null;
                    if (viewParam.width > 0 && viewParam.height > 0) {
                        photoData.setWidth(viewParam.width);
                        photoData.setHeight(viewParam.height);
                    } else {
                        imageSize = BTBitmapUtils.getImageSize(fileName, true);
                        photoData.setWidth(imageSize[0]);
                        photoData.setHeight(imageSize[1]);
                    }

                    acItem.setData(gson.toJson(photoData));
                    acItem.setActid(null);
                    acItem.setLocal(1);
                    acItem.setType(0);
                    modifyItems.add(acItem);

                    MediaCloudFile file = new MediaCloudFile();
                    file.filePath = fileName;
                    file.fileUri = viewParam.fileUri;
                    files.add(file);

                    mediaAdded = true;
                }
            }
            // New photos are registered in one batch after the loop.
            if (files.size() > 0) {
                MediaStoreMgr.addMediaStoreIds(files);
            }
            hideIndicators();
        } else {
            // No selection left while saved photos existed means every photo was removed.
            if (photoNums != 0) {
                contentChanged = true;
                LitClassMgr.deleteMediaIdListWithActivity(activity);
            }
        }
    }

    /**
     * Collects every local file of the saved activity that containActiItem does not find in the
     * current item data and removes its media-store ids in one batch. Remote files are skipped.
     */
    private void hideIndicators() {
        if (activityItem == null || activityItem.fileItemList == null
                || activityItem.fileItemList.size() <= 0) {
            return;
        }
        List<MediaCloudFile> sources = new ArrayList<MediaCloudFile>();

        for (FileItem fileItem : activityItem.fileItemList) {
            if (fileItem != null && fileItem.fileData != null && !containActiItem(fileItem) && fileItem.local) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                if (localFileData != null) {
                    MediaCloudFile mediaCloudFile = new MediaCloudFile();
                    String srcPath = localFileData.getSrcFilePath();
                    if (!TextUtils.isEmpty(srcPath)) {
                        mediaCloudFile.filePath = srcPath;
                    }
                    String uri = localFileData.getFileUri();
                    if (!TextUtils.isEmpty(uri)) {
                        mediaCloudFile.fileUri = uri;
                    }
                    sources.add(mediaCloudFile);
                }
            }
        }

        if (sources.size() > 0) {
            MediaStoreMgr.removeMediaStoreIds(sources);
        }
    }

    /**
     * Keeps the saved video item when the file, both trim bars and the clip state are unchanged.
     * Otherwise it replaces the item with a new local type-1 item and registers it with
     * MediaStoreMgr. With no video file left, it only marks the change and deletes the activity's
     * media id list.
     */
    private void updateVideoItem(Activity activity, ArrayList<ActivityItem> modifyItems, ActivityItem videoItem) {
        if (modifyItems == null || videoItem == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
            if (!TextUtils.isEmpty(mOriVideoFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)
                    && mOriLeftTrimBarLeft == mLeftTrimBarLeft
                    && mOriRightTrimBarLeft == mRightTrimBarLeft && !mIsCliped) {
                if (LitClassUtils.isLocal(videoItem)) {
                    videoItem.setLocal(1);
                } else {
                    videoItem.setLocal(0);
                }
                modifyItems.add(videoItem);
            } else {
                // A replacement takes its URI from the first param. The old media ids are deleted
                // before the new item is built.
                String fileUri = null;
                if (params != null && params.size() > 0) {
                    LargeViewParam param = params.get(0);
                    if (param != null) {
                        fileUri = param.fileUri;
                    }
                }
                LitClassMgr.deleteMediaIdListWithActivity(activity);
                contentChanged = true;
                ActivityItem acItem = new ActivityItem();
                LocalFileData videoData = new LocalFileData();
                String extension = BTFileUtils.getFileType(mVideoRecoderFilename);
                videoData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                if (fileUri != null) {
                    videoData.setFileUri(fileUri);
                }
                videoData.setFilePath(mVideoRecoderFilename);
                videoData.setSrcFilePath(mVideoRecoderFilename);
                videoData.setFarm("file");
                videoData.setWidth(mVideoWidth);
                videoData.setHeight(mVideoHeight);
                videoData.setVideoTrimLeft(mLeftTrimBarLeft);
                videoData.setVideoTrimRight(mRightTrimBarLeft);
                videoData.setVideoTrimScroll(mScrollPos);
                videoData.setVideoStartPos(mStartPos);
                videoData.setVideoEndPos(mEndPos);
                videoData.setVideoMode(mVideoMode);
                // For a re-trimmed original file, the duration is the trimmed span rounded down to
                // whole seconds. With integer positions, start 1200 and end 9750 give 8550, then
                // 8, then 8000.
                if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    videoData.setDuration(((mEndPos - mStartPos) / 1000) * 1000);
                }

                acItem.setData(gson.toJson(videoData));
                acItem.setActid(null);
                acItem.setLocal(1);
                acItem.setType(1);
                modifyItems.add(acItem);

                MediaCloudFile file = new MediaCloudFile();
                file.filePath = mVideoRecoderFilename;
                file.fileUri = fileUri;
                MediaStoreMgr.addMediaStoreId(file);

                mediaAdded = true;
            }
        } else {
            contentChanged = true;
            LitClassMgr.deleteMediaIdListWithActivity(activity);
        }
    }

    /**
     * Finds the saved item of the given type that refers to srcPath. srcPath must not be null.
     * Local items compare their source path ignoring case; remote items compare only the file-name
     * part of the cached fit-in image path. It returns the first match, or null.
     */
    private ActivityItem findItemByPath(List<ActivityItem> items, String srcPath, int itemType) {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() == itemType) {
                    if (LitClassUtils.isLocal(item)) {
                        LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                        if (fileData != null && srcPath.equalsIgnoreCase(fileData.getSrcFilePath())) {
                            return item;
                        }
                    } else {
                        // For remote items the comparison is case-sensitive and ignores folders,
                        // so "/a/IMG_1.jpg" matches "/b/IMG_1.jpg".
                        FileData fileData = FileDataUtils.createFileData(item.getData());
                        String[] fitinImageUrl = ImageUrlUtil.getFitinImageUrl(fileData,
                                mThumbWidth, mThumbHeight, true);
                        if (fitinImageUrl != null && !TextUtils.isEmpty(fitinImageUrl[1])) {
                            String name1 = BTFileUtils.getFileNameByPath(fitinImageUrl[1]);
                            String name2 = BTFileUtils.getFileNameByPath(srcPath);
                            if (TextUtils.equals(name1, name2)) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * In edit mode, loads the activity either from the pre-upload store or from the class. If it
     * is gone, the screen finishes and the local edit is cancelled; otherwise activityItem is
     * built from it for the other methods.
     */
    @Override
    protected void initEditActivityInfo() {
        if (mIsEdit) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            if (mFromLocalTimeline) {
                editActivity = mgr.findPreUploadAct(mActId);
            } else {
                editActivity = mgr.findActivity(mCurCid, mActId);
            }
            if (editActivity == null) {
                finish();
                mgr.cancelEditLocalActivity(mCurCid, mActId);
                return;
            }
            activityItem = new LitActivityItem(0, editActivity, this);
        }
    }

    /**
     * Snapshots the saved activity into the editor state: video params with trim positions, or
     * photo params with their quality type, plus the description, the audio file and duration, and
     * then location and date.
     */
    private void showDragIndicator() {
        if (activityItem == null) {
            return;
        }
        // The video snapshot is taken only while no original video name is known, so a second call
        // does not reset the trim state.
        if (TextUtils.isEmpty(mOriVideoFilename)) {
            if (activityItem.actType == 1) {
                FileItem item = null;
                if (ArrayUtils.isNotEmpty(activityItem.fileItemList)) {
                    item = activityItem.fileItemList.get(0);
                }
                params = RecorderUtils.initVideoParams(item, mThumbWidth, mThumbWidth);

                if (params != null) {
                    // oriParams is a copy of the loaded params, which isEdited later compares with
                    // the live params.
                    oriParams = new LargeViewParams(params);
                    if (ArrayUtils.isNotEmpty(params.mLargeViewParams)) {
                        LargeViewParam viewParam = params.mLargeViewParams.get(0);

                        mOriVideoFilename = viewParam.videoOriPath;
                        mVideoRecoderFilename = mOriVideoFilename;
                        mLeftTrimBarLeft = viewParam.leftTrimBarLeft;
                        mRightTrimBarLeft = viewParam.rightTrimBarLeft;
                        mScrollPos = viewParam.scrollPos;
                        mStartPos = viewParam.startPos;
                        mEndPos = viewParam.endPos;

                        // The original trim bar positions are kept separately, so isContentChanged
                        // and updateVideoItem can detect a moved bar.
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                    }
                }
            }
        }
        int size = 0;
        if (activityItem.fileItemList != null) {
            size = activityItem.fileItemList.size();
        }
        // Photo params are loaded only for non-video activities with at least one file.
        if (activityItem.actType != 1 && size > 0) {
            params = RecorderUtils.initPhotoRecordParams(activityItem.fileItemList, mThumbWidth,
                    mThumbHeight);
            if (params != null) {
                mQualityType = params.qualityType;
                mTmpQualityType = mQualityType;
                oriParams = new LargeViewParams(params);
            }
        }

        if (!TextUtils.isEmpty(editActivity.getDes())) {
            mDes = editActivity.getDes();
        } else {
            mDes = "";
        }

        // The original audio name is the local source path, or the remote cache path (URL index 1)
        // when at least two URLs come back. Comparisons in isEdited and editActivityWithItems use
        // this name.
        if (activityItem.audioData != null) {
            if (activityItem.localAudio) {
                LocalFileData audioData = (LocalFileData) activityItem.audioData;
                mAudioTime = audioData.getDuration();
                mOriAudioFilename = audioData.getSrcFilePath();
            } else {
                FileData audioData = (FileData) activityItem.audioData;
                mAudioTime = audioData.getDuration();
                String urls[] = ImageUrlUtil.getFileUrl(audioData);
                if (urls != null && urls.length >= 2) {
                    mOriAudioFilename = urls[1];
                }
            }
        }
        // This runs last because the date classification in showPhotoShopIndicator reads the photo
        // params loaded above.
        showPhotoShopIndicator();
        getPhotoLatLong();
        checkActivityLatLong();
    }

    /**
     * Restores the saved location and works out how the activity date was chosen. It sets
     * mActiDateType to 1 (recent media date), 0 (same day as creation) or 2 (custom date), and
     * fills mOriActiTime, mEditActiTime and mOriCreateTime.
     */
    private void showPhotoShopIndicator() {
        if (activityItem == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        List<ActivityItem> items = editActivity.getItemList();
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() == 6) {
                    String data = item.getData();
                    if (data != null) {
                        LocationData locationData = null;
                        try {
                            // Coordinates are converted back from 1E6 units; 31230400 gives
                            // 31.2304. A parse failure is caught and printed, leaving the location
                            // fields as they were.
                            locationData = gson.fromJson(data, LocationData.class);
                            mLatitude = locationData.getLatitudeE6() / 1E6;
                            mLongitude = locationData.getLongitudeE6() / 1E6;

                            mActivityLatLong = new LatLong();
                            mActivityLatLong.latitude = mLatitude;
                            mActivityLatLong.longitude = mLongitude;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (locationData != null) {
                            mAddress = locationData.getAddress();
                            mLocationTitle = locationData.getName();
                        }
                    }
                }
            }
        }
        // A location counts as added when either its address or its title is non-empty.
        if (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = true;
        }
        // A missing activity time falls back to now, and that value is the baseline later compared
        // in commitActivityEdit.
        long actiTime = activityItem.actTime > 0 ? activityItem.actTime : System.currentTimeMillis();
        mOriActiTime = actiTime;
        mEditActiTime = mOriActiTime;
        long lastedTime = getLatelyDate();
        // without a taken date on the first media, the recent date can't match
        if (params == null || params.size() <= 0 || params.mLargeViewParams.get(0).dateTaken <= 0) {
            lastedTime = 0;
        }
        long orderTime = activityItem.createTime > 0 ? activityItem.createTime : 0;
        mOriCreateTime = orderTime;
        // Within 30 minutes (1,800,000 ms) of the recent media date gives type 1. For example,
        // 10:00 against 10:20 is 20 minutes. Otherwise, the same day as creation gives type 0, and
        // anything else is stored as a custom date of type 2.
        if (Math.abs(actiTime - lastedTime) < 30 * 60 * 1000) {
            mActiDateType = 1;
        } else {
            if (orderTime != 0 && TimeUtils.isTheSameDay(orderTime, actiTime)) {
                mActiDateType = 0;
            } else {
                mActiDateType = 2;
                mCustomActiDate = actiTime;
            }
        }
    }

    /**
     * Fixed page name used to identify this screen.
     */
    @Override
    public String getPageName() {
        return "LitClass_Add_Record";
    }
}
