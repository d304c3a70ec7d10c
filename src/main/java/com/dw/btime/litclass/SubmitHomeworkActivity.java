/*
 * Drives the screen where a student's homework answer is written or edited. An answer holds a
 * description of up to 1000 characters, either photos or one video, and optionally an audio
 * recording; items are typed 0 for photo, 1 for video and 2 for audio. For a new answer,
 * saveActivity turns the picked media and recording into local items and stores them through
 * LitClassMgr.addHomework. For an edit, initEditActivityInfo loads the stored answer into
 * submitData and homeWorkItem, and initEditData copies it into the editor fields and the original
 * values kept for comparison. buildEditedSubmitData then reuses unchanged items, makes new local
 * ones for changed media and saves only when something differs. onBack checks the same originals
 * through isEdited to decide whether to confirm before discarding, and deleting a local answer
 * completes when the action_homework_delete message arrives.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.RecorderUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.HomeWorkItem;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmitHomeworkActivity extends LitAddRecoder {
    /**
     * Class looked up by mCurCid in onCreate; only used there to take the student id for a new
     * answer.
     */
    private LitClass litClass;
    /**
     * Stored answer being edited, loaded in initEditActivityInfo; null for a new answer. Its
     * description and items are the baseline that isEdited and buildEditedSubmitData compare
     * against.
     */
    private HomeWorkSubmitData submitData;
    /**
     * View model built from submitData. workType 1 marks a video answer, and its fileItemList and
     * audioData supply the original media.
     */
    private HomeWorkItem homeWorkItem;

    /**
     * Returned by isDataChanged and used as the last test in isEdited.
     */
    private boolean dataChanged = false;
    /**
     * Together with mCurCid and mActId these identify the answer in LitClassMgr. In edit mode both
     * come from the intent; for a new answer studentId comes from the class's student.
     */
    private long homeworkHid = 0;
    private long studentId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        mFromHomeWork = true;
        setContentView(R.layout.submit_class_homework);
        litClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
        // Only a new answer takes its student and activity here; in edit mode studentId was read
        // from the intent. The null checks leave studentId at 0 when the class or its student id
        // is missing, and actId defaults to 0 when the extra is absent.
        if (!mIsEdit && litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null) {
            studentId = litClass.getStudent().getSid();
            Intent intent = getIntent();
            if (intent != null) {
                mActId = getIntent().getLongExtra("actId",0);
            }
        }

        initTitleBar();
        initPhotoZone();
        initPhotoTipView();
        initClipVideoIndicatorView();
        mDeleteView = findViewById(R.id.ll_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // The delete button shows only while editing an answer that is still stored locally; a
        // remote answer being edited, or a new one, cannot be deleted from this screen.
        if (mIsEdit) {
            if (LitClassUtils.isLocal(submitData)) {
                mDeleteView.setVisibility(View.VISIBLE);
            } else {
                mDeleteView.setVisibility(View.GONE);
            }
            // Fills mDes, which the description setup below reads, along with params and the
            // original audio and video file names.
            initEditData();
        } else {
            mDeleteView.setVisibility(View.GONE);
        }
        initDesEt(1000);
        mDesEt.setHint(R.string.str_lit_submit_homework_hint);

        mToolVideoBtn = (ImageButton) findViewById(R.id.btn_video);
        mToolVideoBtn.setOnClickListener(this);
        mToolVideoBtn.setOnTouchListener(this);
        mToolAudioBtn = (ImageButton) findViewById(R.id.btn_audio);
        mToolAudioBtn.setOnClickListener(this);
        // A video-type answer gets only the video button and any other answer only the audio
        // button.
        if (homeWorkItem != null && homeWorkItem.workType == 1) {
            mToolAudioBtn.setVisibility(View.GONE);
            mToolVideoBtn.setVisibility(View.VISIBLE);
        } else {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            mToolVideoBtn.setVisibility(View.GONE);
        }

        View vTmp = findViewById(R.id.btn_biaoqing);
        vTmp.setOnClickListener(this);
        updatePhotoZone();
        initAudio();
        initSmiley();
        initVideoZone();
        setVideoAudioState();
        // Smiley codes in the description become spans and the cursor goes to the end. If the
        // parser throws, the exception is only printed and the field keeps whatever it already
        // held.
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                CharSequence smiledText = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(smiledText)) {
                    mDesEt.setText(smiledText);
                    mDesEt.setSelection(smiledText.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // See toClip: a changed video or a local answer being edited shows the clip indicator.
        if(toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * True only when editing a locally stored answer; onBack then keeps the recorder's audio file
     * instead of deleting it.
     */
    @Override
    protected boolean isLocalActivity() {
        return mIsEdit && LitClassUtils.isLocal(submitData);
    }

    /**
     * In edit mode, unsaved changes found by isEdited bring up a confirm dialog whose OK runs the
     * same cleanup as the path below. A new answer relies on showPromptDlg, which returns true
     * when it has taken over. Cleanup releases the recorder, deletes its audio unless the answer
     * is local, hides the keyboard, finishes, and for a local edit cancels the edit in
     * LitClassMgr.
     */
    @Override
    protected void onBack() {
        if (mIsEdit) {
            if (isEdited(mDesEt.getText().toString().trim())) {
                BTDialog.showCommonDialog(this, R.string.str_prompt
                        , R.string.str_add_new_work_edit_prompt, R.layout.bt_custom_hdialog
                        , true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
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
                                if (mIsEdit && LitClassUtils.isLocal(submitData)) {
                                    BTEngine.singleton().getLitClassMgr().cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkHid);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                // Cleanup is left to the dialog's OK button; Cancel keeps the screen open with
                // nothing changed.
                return;
            }
        } else {
            if (showPromptDlg()) {
                return;
            }
        }

        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            if (!isLocalActivity()) {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        finish();
        // The cancel is keyed by class, activity, student and hid, the same four values used to
        // load the answer.
        if (mIsEdit && LitClassUtils.isLocal(submitData)) {
            BTEngine.singleton().getLitClassMgr().cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkHid);
        }
    }

    /**
     * Compares the editor with the stored answer. For video it uses RecorderUtils.isVideoEdited on
     * the original and current params. Otherwise it checks the photo count, any photo that
     * getItemPhoto cannot match and the audio file name, then the description, the trim bars and
     * finally dataChanged. Example: 3 stored photos with 2 left in params gives 2 != 3, so true.
     * It returns false when there is no stored answer.
     */
    private boolean isEdited(String des){
        if (submitData == null || homeWorkItem == null) {
            return false;
        }
        boolean result = false;

        if (mVideoSelected) {
            result = RecorderUtils.isVideoEdited(oriParams, params);
        } else {
            int photoCount = ArrayUtils.getSize(homeWorkItem.fileItemList);
            if (params != null && params.size() > 0) {
                if (params.size() != photoCount) {
                    result = true;
                }
                if (!result){
                    for (LargeViewParam p : params.mLargeViewParams) {
                        // Any current photo without a matching stored photo counts as a change.
                        if (getItemPhoto(p) == null) {
                            result = true;
                        }
                    }
                }
            } else {
                // No photos left while the stored answer had some is also a change.
                if (photoCount != 0) {
                    result = true;
                }
            }

            // An empty recorder file name against a stored original means the recording was
            // removed; a different name means a new recording.
            if (!result && mAudioRecoder != null) {
                String filename = mAudioRecoder.getFileName();
                if (TextUtils.isEmpty(filename)) {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        result = true;
                    }
                } else if (!filename.equals(mOriAudioFilename)) {
                    result = true;
                }
            }
        }

        if (!result) {
            // An empty description matches only an empty stored one.
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(submitData.getDes())) {
                    result = true;
                }
            } else if (!des.equals(submitData.getDes())) {
                result = true;
            }
        }
        // Moving either trim bar on the video counts as a change even when the file is the same.
        if(!result && mVideoSelected && (mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft)) {
            result = true;
        }
        if (!result) {
            result = dataChanged;
        }
        return result;
    }

    /**
     * Only asks LitClassMgr to delete the local answer; the screen reacts when the
     * action_homework_delete message arrives in onRegisterMessageReceiver.
     */
    private void showDeleteDialog() {
        BTDialog.showCommonDialog(this, this.getResources().getString(R.string.str_prompt)
                , this.getResources().getString(R.string.str_litclass_submit_delete)
                , R.layout.bt_custom_hdialog, true
                , this.getResources().getString(R.string.str_ok)
                , this.getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getLitClassMgr().deleteLocalHomework(submitData);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("action_homework_delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A successful delete goes to deleteOk; otherwise the error code carried in arg1
                // is shown.
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(SubmitHomeworkActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    protected boolean toClip() {
        // Parsed as mVideoChanged || (mIsEdit && isLocal(submitData)), so any local answer being
        // edited qualifies even if its video is unchanged.
        return mVideoChanged || mIsEdit && LitClassUtils.isLocal(submitData);
    }

    @Override
    protected boolean hasAudioItem() {
        // Type 2 items hold audio; a null submitData is passed on as a null list.
        return LitClassUtils.getHomeworkSubmitDataItem(submitData == null ? null : submitData.getItemList(),
                2) != null;
    }

    @Override
    protected void setTitle(TitleBarV1 titleBar) {
        if (mIsEdit) {
            titleBar.setTitleText(R.string.str_lit_class_add_work_title_edit);
        } else {
            titleBar.setTitleText(R.string.str_homework_submit);
        }
    }

    @Override
    protected List<FileItem> getFileItemList() {
        // Null for a new answer, since homeWorkItem is only built in edit mode.
        return homeWorkItem == null ? null : homeWorkItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        return homeWorkItem != null && homeWorkItem.workType == 1;
    }
    /**
     * Plays the recorder's own file when not editing, when the stored audio file already exists on
     * disk, or when the stored answer has no audio item. Only an edited answer whose stored audio
     * is not on disk goes through playOriginalAudio.
     */
    @Override
    protected void operRecord() {
        boolean hasAudio = false;
        if (!TextUtils.isEmpty(mOriAudioFilename)) {
            File file = new File(mOriAudioFilename);
            hasAudio = file.exists();
        }
        if (!mIsEdit || hasAudio || submitData == null || LitClassUtils.getHomeworkSubmitDataItem(submitData.getItemList(), 2) == null) {
            mAudioRecoder.play();
        } else {
            playOriginalAudio();
        }
    }

    // Plays the audio of the edited homework, downloading it first when it is not cached locally
    private void playOriginalAudio() {
        if (mAudioRecoder != null) {
            mAudioRecoder.stop();
            String[] fileUrl = null;
            String dstfile;
            // A local answer keeps the path in LocalFileData.srcFilePath. A remote one gets a pair
            // from getFileUrl: index 1 is the local destination and index 0 is passed as the
            // download source.
            if (homeWorkItem.localAudio) {
                dstfile = ((LocalFileData) homeWorkItem.audioData).getSrcFilePath();
            } else {
                fileUrl = ImageUrlUtil.getFileUrl((FileData) homeWorkItem.audioData);
                if (fileUrl == null) {
                    CommonUI.showError(this, 100);
                    return;
                }
                dstfile = fileUrl[1];
            }

            if (dstfile == null) {
                CommonUI.showError(this, 100);
            } else {
                // When the file is present it becomes the original audio, the delete label is
                // shown and it is handed to the recorder and played at once.
                boolean fileExist = (new File(dstfile)).exists();
                if (fileExist) {
                    mOriAudioFilename = dstfile;
                    mAudioRecoder.setStates(257);
                    mDelTv.setVisibility(View.VISIBLE);
                    mAudioRecoder.setFileName(dstfile);
                    mAudioRecoder.play();
                } else if (fileUrl == null || TextUtils.isEmpty(fileUrl[0])) {
                    if (homeWorkItem.localAudio) {
                        CommonUI.showError(this, 103);
                    } else {
                        CommonUI.showError(this, 100);
                    }
                } else {
                    // Downloads into the same path that the existence check looked at.
                    downloadAudioFile(dstfile, fileUrl[0]);
                }
            }
        }
    }

    /**
     * Validates the input and saves a new or edited answer. Each early return clears mIsSaving, so
     * the user can press save again.
     */
    @Override
    protected void saveActivity() {
        if (mDesEt == null) {
            return;
        }
        String des = mDesEt.getText().toString().trim();
        if (mIsEdit) {
            // In edit mode the answer counts as empty only when there is no text, no params, no
            // recorder file, and no kept audio (no stored item, no recorder, or recorder state
            // 260). It must also have no video file and unmoved trim bars.
            if (TextUtils.isEmpty(des) && (params == null || params.size() <= 0)
                    && (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))
                    && (!hasAudioItem() || mAudioRecoder == null || mAudioRecoder.getStates() == 260)
                    && TextUtils.isEmpty(mVideoRecoderFilename) && (mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft)) {
                mIsSaving = false;
                CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                return;
            }

            // Matches the 1000-character limit given to initDesEt; longer text is refused, not
            // cut.
            if (des.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                mIsSaving = false;
                return;
            }
            // set to 1 when the recorded audio is too short
            int[] errorFlag = {0};
            // A null result with the flag still 0 means nothing changed. No result is then set, a
            // local edit is cancelled, and the screen just closes.
            HomeWorkSubmitData submitData = buildEditedSubmitData(des, this.submitData, errorFlag);
            if (errorFlag[0] != 0) {
                mIsSaving = false;
                return;
            }
            hideSoftKeyBoard(mDesEt);
            if (submitData != null) {
                Intent data = new Intent();
                // The caller receives the answer's hid and whether this was an edit.
                data.putExtra("lit_class_homework_hid", submitData.getHid());
                data.putExtra("from_edit", mIsEdit);
                setResult(RESULT_OK, data);
            } else if (mIsEdit && LitClassUtils.isLocal(this.submitData)) {
                BTEngine.singleton().getLitClassMgr().cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkHid);
            }
            finish();
        } else {
            // A new answer needs at least text, a picked photo or video, or a recorded file.
            if (TextUtils.isEmpty(des) && (params == null || params.size() <= 0)
                    && (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))) {
                mIsSaving = false;
                CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                return;
            }

            if (des.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                mIsSaving = false;
                return;
            }
            // Null only when the recording is missing or too short; the tip has already been
            // shown.
            HomeWorkSubmitData so = buildSubmitData(des);
            if (so == null) {
                mIsSaving = false;
                return;
            }
            hideSoftKeyBoard(mDesEt);
            Intent data = new Intent();
            data.putExtra("lit_class_homework_hid", so.getHid());
            data.putExtra("from_edit", mIsEdit);
            setResult(RESULT_OK, data);
            finish();
            // Runs after finish and asks for a refresh of class mCurCid.
            LitClassUtils.sendRefreshLitClass(mCurCid);
        }
    }

    /**
     * Builds a new local answer from the editor state and stores it through addHomework. It holds
     * one video item from the first param or one photo item per param, plus an audio item when the
     * recorder has a file. Each item is LocalFileData serialised to JSON with local set to 1. It
     * returns null without storing anything when the audio file is missing or under 1024 bytes.
     */
    private HomeWorkSubmitData buildSubmitData(String des) {
        HomeWorkSubmitData submitData = new HomeWorkSubmitData();
        List<HomeWorkSubmitDataItem> list = new ArrayList<>();
        if (mVideoSelected) {
            if (params != null && params.size() > 0) {
                // Only the first param is used for video; the trim bar, scroll, start/end
                // position, mode, duration and size state are stored with the file.
                LargeViewParam param = params.mLargeViewParams.get(0);
                HomeWorkSubmitDataItem item = new HomeWorkSubmitDataItem();
                LocalFileData data = new LocalFileData();
                String  ext = BTFileUtils.getFileType(param.videoRecorderPath);
                Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                data.setFileType(ftype);
                data.setFilePath(param.videoRecorderPath);
                data.setSrcFilePath(param.videoRecorderPath);
                data.setFileUri(param.fileUri);
                data.setVideoTrimLeft(mLeftTrimBarLeft);
                data.setVideoTrimRight(mRightTrimBarLeft);
                data.setVideoTrimScroll(mScrollPos);
                data.setVideoStartPos(mStartPos);
                data.setVideoEndPos(mEndPos);
                data.setVideoMode(mVideoMode);
                data.setDuration((int) mVideoDuration);
                data.setWidth(mVideoWidth);
                data.setHeight(mVideoHeight);
                data.setFarm("file");
                Gson gson = GsonUtil.createGson();

                item.setData(gson.toJson(data));
                item.setLocal(1);
                item.setType(1);
                list.add(item);
                submitData.setHasVideo(true);
            }
        } else {
            if (params != null && params.size() > 0) {
                String filePath;
                for (LargeViewParam param : params.mLargeViewParams) {
                    filePath = param.filePath;
                    HomeWorkSubmitDataItem item = new HomeWorkSubmitDataItem();
                    LocalFileData data = new LocalFileData();
                    String ext = BTFileUtils.getFileType(filePath);
                    Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                    data.setFileType(ftype);
                    // filePath is the upload temp path computed for the homework upload folder,
                    // while srcFilePath keeps the picked file.
                    data.setFilePath(ConfigUtils.getUploadTempPath(filePath, FileConfig.getUploadHomeWorkPath()));
                    data.setSrcFilePath(filePath);
                    data.setFileUri(param.fileUri);
                    // Sizes come from the picker only when both are positive; a param with width 0
                    // falls back to reading the image with getImageSize.
                    if (param.width > 0 && param.height > 0) {
                        data.setWidth(param.width);
                        data.setHeight(param.height);
                    } else {
                        int[] whArr = BTBitmapUtils.getImageSize(filePath, true);
                        data.setWidth(whArr[0]);
                        data.setHeight(whArr[1]);
                    }
                    data.setFarm("file");
                    Gson gson = GsonUtil.createGson();
                    item.setData(gson.toJson(data));
                    item.setLocal(1);
                    item.setType(0);
                    list.add(item);
                }
                submitData.setHasPhoto(true);
            }
        }

        if (mAudioRecoder != null) {
            String filePath = mAudioRecoder.getFileName();
            if (filePath != null && !filePath.equals("")) {
                // Recording and playback stop before the size check, so the check and the duration
                // probe work on the stopped file.
                mAudioRecoder.stopRecoder();
                mAudioRecoder.stop();
                File file = new File(filePath);
                // Files under 1024 bytes are refused. For example, 900 bytes shows the too-short
                // tip and the whole save returns null.
                if (!file.exists() || file.length() < 1024) {
                    CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                    return null;
                }
                HomeWorkSubmitDataItem item = new HomeWorkSubmitDataItem();
                LocalFileData data = new LocalFileData();
                String ext = BTFileUtils.getFileType(filePath);
                Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                data.setFileType(ftype);
                data.setFilePath(filePath);
                data.setSrcFilePath(filePath);
                data.setFarm("file");
                Gson gson = GsonUtil.createGson();
                int duration = 0;
                // MediaPlayer.create returns null when it cannot open the file, and the duration
                // then stays 0. The player is released right after reading the duration.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
                data.setDuration(duration);
                item.setData(gson.toJson(data));
                item.setLocal(1);
                item.setType(2);
                list.add(item);
                submitData.setHasAudio(true);
            }
        }
        // itemNum and itemList stay unset for a text-only answer.
        if (list.size() > 0) {
            submitData.setItemNum(list.size());
            submitData.setItemList(list);
        }
        BTEngine engine = BTEngine.singleton();
        submitData.setDes(des);
        String screenName = null;
        String avatar = null;
        // Owner name and avatar stay null when no user data is available.
        UserData user = BTEngine.singleton().getUserMgr().getMyUserData();
        if (user != null) {
            screenName = user.getScreenName();
            avatar = user.getAvatar();
        }
        submitData.setSubmitType(1);
        submitData.setOwnerName(screenName);
        submitData.setCreateTime(new Date());
        submitData.setUpdateTime(new Date());
        submitData.setCid(mCurCid);
        submitData.setOwner(engine.getUserMgr().getUID());
        submitData.setOwnerAvatar(avatar);
        submitData.setLocal(1);
        submitData.setSid(studentId);
        submitData.setActid(mActId);
        // The caller reads the hid for its result from the returned object after this call.
        engine.getLitClassMgr().addHomework(submitData, true);
        return submitData;
    }

    /**
     * Builds the replacement for raw. Stored items that still match are reused with their local
     * flag set to 1 or 0, and changed media become new local items with a null hid. result records
     * whether anything differs; only then is the edit passed to editHomeWork and the new object
     * returned, otherwise null. errorFlag[0] becomes 1 when a new recording is under 1024 bytes,
     * which also returns null.
     */
    private HomeWorkSubmitData buildEditedSubmitData(String des, HomeWorkSubmitData raw, int[] errorFlag) {
        if (raw == null) {
            return null;
        }
        HomeWorkSubmitData submitData = new HomeWorkSubmitData();
        List<HomeWorkSubmitDataItem> rawList = raw.getItemList();
        List<HomeWorkSubmitDataItem> list = new ArrayList<HomeWorkSubmitDataItem>();
        HomeWorkSubmitDataItem item;
        boolean result = false;
        Gson gson = GsonUtil.createGson();
        HomeWorkSubmitDataItem videoItem = LitClassUtils.getHomeworkSubmitDataItem(rawList, 1);
        if (videoItem != null) {
            if (mVideoSelected) {
                // The stored video is replaced when either file name is empty, the names differ,
                // or a trim bar moved. Moving only the left bar keeps the file but still produces
                // a new local item.
                if (TextUtils.isEmpty(mVideoRecoderFilename) || TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename) || (mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft)) {
                    result = true;
                    item = new HomeWorkSubmitDataItem();
                    LocalFileData data = new LocalFileData();
                    String  ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                    Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                    data.setFileType(ftype);
                    data.setFilePath(mVideoRecoderFilename);
                    data.setSrcFilePath(mVideoRecoderFilename);
                    data.setFarm("file");
                    data.setWidth(mVideoWidth);
                    data.setHeight(mVideoHeight);
                    data.setVideoTrimLeft(mLeftTrimBarLeft);
                    data.setVideoTrimRight(mRightTrimBarLeft);
                    data.setVideoTrimScroll(mScrollPos);
                    data.setVideoStartPos(mStartPos);
                    data.setVideoEndPos(mEndPos);
                    data.setVideoMode(mVideoMode);
                    data.setDuration((int) mVideoDuration);

                    item.setData(gson.toJson(data));
                    item.setHid(null);
                    item.setLocal(1);
                    item.setType(1);
                    list.add(item);
                } else {
                    if (LitClassUtils.isLocal(videoItem)) {
                        videoItem.setLocal(1);
                    } else {
                        videoItem.setLocal(0);
                    }
                    list.add(videoItem);
                }
            } else {
                // A stored video that is no longer selected counts as a change and is not copied.
                result = true;
            }
        } else {
            // A newly chosen video on an answer that had none is always a new local item.
            if (mVideoSelected) {
                result = true;
                item = new HomeWorkSubmitDataItem();
                LocalFileData data = new LocalFileData();
                String  ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                data.setFileType(ftype);
                data.setFilePath(mVideoRecoderFilename);
                data.setSrcFilePath(mVideoRecoderFilename);
                data.setFarm("file");
                data.setWidth(mVideoWidth);
                data.setHeight(mVideoHeight);
                data.setVideoTrimLeft(mLeftTrimBarLeft);
                data.setVideoTrimRight(mRightTrimBarLeft);
                data.setVideoTrimScroll(mScrollPos);
                data.setVideoStartPos(mStartPos);
                data.setVideoEndPos(mEndPos);
                data.setVideoMode(mVideoMode);
                data.setDuration((int) mVideoDuration);
                item.setData(gson.toJson(data));
                item.setHid(null);
                item.setLocal(1);
                item.setType(1);
                list.add(item);
            }

        }

        // Photos and audio are carried over only for a non-video answer, so with video selected
        // the new list holds at most the video item.
        if (!mVideoSelected) {
            int photoCount = LitClassUtils.getHomeworkSubmitItemCount(rawList, 0);
            // swapped() reports a reordering, which is a change even when the same photos remain.
            if (swapped()) {
                result = true;
            }
            if (params != null && params.size() > 0) {
                if (params.size() != photoCount) {
                    result = true;
                }
                for (LargeViewParam p : params.mLargeViewParams) {
                    String filePath = p.filePath;
                    // Only params with mineType 0 are taken. Each is matched to a stored photo by
                    // findMatchingItem, and an unmatched one is added as a new local item.
                    if (p.mineType == 0) {
                        item = findMatchingItem(rawList, filePath, 0);
                        if (item != null) {
                            if (LitClassUtils.isLocal(item)) {
                                item.setLocal(1);
                            } else {
                                item.setLocal(0);
                            }
                            list.add(item);
                        } else {
                            result = true;
                            item = new HomeWorkSubmitDataItem();
                            LocalFileData data = new LocalFileData();
                            String ext = BTFileUtils.getFileType(filePath);
                            Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                            data.setFileType(ftype);
                            data.setFilePath(ConfigUtils.getUploadTempPath(filePath, FileConfig.getUploadHomeWorkPath()));
                            data.setSrcFilePath(filePath);
                            data.setFileUri(p.fileUri);
                            if (p.width > 0 && p.height > 0) {
                                data.setWidth(p.width);
                                data.setHeight(p.height);
                            } else {
                                int[] whArr = BTBitmapUtils.getImageSize(filePath, true);
                                data.setWidth(whArr[0]);
                                data.setHeight(whArr[1]);

                            }
                            data.setFarm("file");
                            int[] whArr = BTBitmapUtils.getImageSize(filePath, true);
                            data.setWidth(whArr[0]);
                            data.setHeight(whArr[1]);
                            item.setData(gson.toJson(data));
                            item.setHid(null);
                            item.setLocal(1);
                            item.setType(0);
                            list.add(item);
                        }
                    }
                }

            } else {
                if (photoCount != 0) {
                    result = true;
                }
            }

            if (mAudioRecoder != null) {
                String filePath = mAudioRecoder.getFileName();
                // No recorder file with a stored original means the audio was deleted. No file and
                // no original keeps any stored audio item, and the same file as the original also
                // keeps it. Any other file is a new recording, size-checked as in buildSubmitData.
                if (TextUtils.isEmpty(filePath)) {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        // Resets play progress for homeworkHid before the recorder stops.
                        resetAudioProgressNotify(homeworkHid);
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        result = true;
                    } else {
                        HomeWorkSubmitDataItem audiItem = LitClassUtils.getHomeworkSubmitDataItem(rawList, 2);
                        if (audiItem != null) {
                            if (LitClassUtils.isLocal(audiItem)) {
                                audiItem.setLocal(1);
                            } else {
                                audiItem.setLocal(0);
                            }
                            list.add(audiItem);
                        }
                    }
                } else {
                    if (filePath.equals(mOriAudioFilename)) {
                        HomeWorkSubmitDataItem audiItem = LitClassUtils.getHomeworkSubmitDataItem(rawList, 2);
                        if (audiItem != null) {
                            if (LitClassUtils.isLocal(audiItem)) {
                                audiItem.setLocal(1);
                            } else {
                                audiItem.setLocal(0);
                            }
                            list.add(audiItem);
                        }
                    } else {
                        resetAudioProgressNotify(homeworkHid);
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        File file = new File(filePath);
                        if (!file.exists() || file.length() < 1024) {
                            errorFlag[0] = 1;
                            CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                            return null;
                        }
                        item = new HomeWorkSubmitDataItem();
                        LocalFileData data = new LocalFileData();
                        String ext = BTFileUtils.getFileType(filePath);
                        Integer ftype = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                        data.setFileType(ftype);
                        data.setFilePath(filePath);
                        data.setSrcFilePath(filePath);
                        data.setFarm("file");

                        int duration = 0;
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
                        if (mp != null) {
                            duration = mp.getDuration();
                            mp.release();
                        }
                        data.setDuration(duration);

                        item.setData(gson.toJson(data));
                        item.setHid(null);
                        item.setLocal(1);
                        item.setType(2);
                        list.add(item);
                        result = true;
                    }
                }
            }
        }
        submitData.setItemNum(list.size());
        submitData.setItemList(list);
        // Compares with this.submitData, which saveActivity also passes in as raw.
        if (TextUtils.isEmpty(des)) {
            if (!TextUtils.isEmpty(this.submitData.getDes())) {
                result = true;
            }
        } else if (!des.equals(this.submitData.getDes())) {
            result = true;
        }

        submitData.setSubmitType(1);
        // Activity, student, class, hid, owner and creation time come from raw so the edit targets
        // the same answer; only updateTime is new.
        submitData.setActid(raw.getActid());
        submitData.setSid(raw.getSid());
        submitData.setCid(raw.getCid());
        submitData.setHid(raw.getHid());
        submitData.setOwnerAvatar(raw.getOwnerAvatar());
        submitData.setOwnerName(raw.getOwnerName());
        submitData.setDes(des);
        submitData.setCreateTime(raw.getCreateTime());
        submitData.setOwner(raw.getOwner());
        submitData.setUpdateTime(new Date());
        submitData.setLocal(1);
        // A local answer keeps its isEdit value and a remote one gets 0.
        if (LitClassUtils.isLocal(raw)) {
            submitData.setIsEdit(raw.getIsEdit());
        } else {
            submitData.setIsEdit(0);
        }
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (result) {
            mgr.editHomeWork(raw, submitData);
            return submitData;
        } else {
            return null;
        }
    }

    /**
     * Returns the first item of the given type that refers to filePath, or null for a null list or
     * no match. Local items match when srcFilePath equals filePath ignoring case. Remote items
     * match when the file name of their fit-in image path at mThumbWidth by mThumbHeight equals
     * the file name of filePath. filePath must not be null once a local item is examined.
     */
    private HomeWorkSubmitDataItem findMatchingItem(List<HomeWorkSubmitDataItem> list, String filePath, int type) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                HomeWorkSubmitDataItem item = list.get(i);
                if (item != null && item.getType() == type) {
                    if (LitClassUtils.isLocal(item)) {
                        LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
                        if (data != null && filePath.equalsIgnoreCase(data.getSrcFilePath())) {
                            return item;
                        }
                    } else {
                        FileData data = FileDataUtils.createFileData(item.getData());
                        String[] urls = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                        if (urls != null && !TextUtils.isEmpty(urls[1])) {
                            String fileName = BTFileUtils.getFileNameByPath(urls[1]);
                            String fileName2 = BTFileUtils.getFileNameByPath(filePath);
                            if (TextUtils.equals(fileName, fileName2)) {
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
     * In edit mode, reads the hid and student id from the intent and loads the stored answer. If
     * it is gone, the screen finishes and the edit is cancelled. Otherwise mAudioSelected,
     * homeWorkItem and mVideoSelected are set from it; these are the only assignments of
     * submitData and homeWorkItem that onCreate reads.
     */
    @Override
    protected void initEditActivityInfo(){
        if(mIsEdit){
            Intent intent =getIntent();
            homeworkHid = intent.getLongExtra("lit_class_homework_hid", 0);
            studentId = intent.getLongExtra("lit_class_student_id", 0);
            LitClassMgr mgr= BTEngine.singleton().getLitClassMgr();
            submitData = mgr.getSubmitData(mCurCid, mActId, studentId, homeworkHid);
            if (submitData == null) {
                finish();
                mgr.cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkHid);
                return;
            }
            mAudioSelected = hasAudioItem();
            homeWorkItem = new HomeWorkItem(0, submitData, this);
            if (homeWorkItem.workType == 1) {
                mVideoSelected = true;
            }
        }
    }

    // Fills the editor state (video, photos, description, audio) from the homework being edited
    private void initEditData() {
        if (homeWorkItem == null) {
            return;
        }

        // Runs only while no original video name is known. The first file item becomes the video
        // params, and oriParams keeps a copy for isVideoEdited.
        if (TextUtils.isEmpty(mOriVideoFilename) && homeWorkItem.workType == 1) {
            FileItem fileItem = (homeWorkItem.fileItemList != null && !homeWorkItem.fileItemList.isEmpty()) ? homeWorkItem.fileItemList.get(0) : null;
            params = RecorderUtils.initVideoParams(fileItem, mThumbWidth, mThumbHeight);
            if (params != null) {
                oriParams = new LargeViewParams(params);
                if (params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
                    LargeViewParam param = params.mLargeViewParams.get(0);
                    mOriVideoFilename = param.videoOriPath;
                    mVideoRecoderFilename = mOriVideoFilename;
                    mLeftTrimBarLeft = param.leftTrimBarLeft;
                    mRightTrimBarLeft = param.rightTrimBarLeft;
                    mScrollPos = param.scrollPos;
                    mStartPos = param.startPos;
                    mEndPos = param.endPos;
                    // Original trim positions are kept so isEdited, saveActivity and
                    // buildEditedSubmitData can detect a moved trim bar.
                    mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                    mOriRightTrimBarLeft = mRightTrimBarLeft;
                }
            }
        }

        int photoCount = homeWorkItem.fileItemList != null ? homeWorkItem.fileItemList.size() : 0;
        if (homeWorkItem.workType != 1 && photoCount > 0) {
            // Photo params come from the stored file items; their quality type is set as both the
            // current and the temporary choice, and oriParams keeps a copy.
            params = RecorderUtils.initPhotoRecordParams(homeWorkItem.fileItemList, mThumbWidth, mThumbHeight);
            if (params != null) {
                mTmpQualityType = mQualityType = params.qualityType;
                oriParams = new LargeViewParams(params);
            }

        }


        if (!TextUtils.isEmpty(submitData.getDes())) {
            mDes = submitData.getDes();
        } else {
            mDes = "";
        }

        // mOriAudioFilename is the source path for a local answer or the cache path fileUrl[1] for
        // a remote one. operRecord, isEdited and the save path compare the recorder's file against
        // it.
        if (homeWorkItem.audioData != null) {
            if (homeWorkItem.localAudio) {
                LocalFileData audioData = (LocalFileData) homeWorkItem.audioData;
                mAudioTime = audioData.getDuration();
                mOriAudioFilename = audioData.getSrcFilePath();
            } else {
                FileData audioData = (FileData) homeWorkItem.audioData;
                mAudioTime = audioData.getDuration();
                String fileUrl[] = ImageUrlUtil.getFileUrl(audioData);
                if (fileUrl != null && fileUrl.length >= 2) {
                    mOriAudioFilename = fileUrl[1];
                }
            }
        }
    }

    @Override
    protected boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Only in edit mode, posts key_audio_play_progress to the message looper with the given key in
     * obj and arg1 set to 1.
     */
    @Override
    protected void resetAudioProgressNotify(long key) {
        if(mIsEdit) {
            Message msg = new Message();
            msg.obj = key;
            msg.arg1 = 1;
            BTEngine.singleton().getMessageLooper().sendMessage("key_audio_play_progress", msg);
        }
    }
    @Override
    protected boolean isHomeworkSubmit() {
        return true;
    }
}
