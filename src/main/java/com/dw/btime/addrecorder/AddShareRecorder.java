/*
 * Shows an editor prefilled from an activity passed in the launching intent, which is either a
 * class-style activity or a timeline Activity, and saves the edited content as a new local
 * timeline Activity. onCreate strips some item types from the incoming activity and binds what
 * remains into an ActiListItem. prepareListItem and initActiDateAndLocation then copy its media,
 * text, audio, date and location into the inherited editor fields. On save, buildActivity or
 * buildLitActivity builds a fresh item list from those fields, reusing source items that did not
 * change and creating local file items for new media, and stores the result through ActivityMgr.
 * The is...Changed and is...Edited helpers compare the same fields with the originals so that
 * onBack can ask before discarding edits.
 */
package com.dw.btime.addrecorder;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.NewActAudioActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.FirstTimeItem;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.location.LatLong;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fields used here without a declaration in this class, such as params, oriParams, mDesEt,
 * mVisibles and the m-prefixed video, audio, date and location fields, come from the AddRecoder
 * superclass chain. This class fills them from the incoming activity and reads them back when
 * saving.
 */
public class AddShareRecorder extends AddRecoder {
    /**
     * Timeline activity from the activity_content extra, set only when from_lit_class is false.
     * stripActivityForEdit trims its item list in place. That trimmed list is then the binding
     * source for the list item and the reuse source for buildActivity.
     */
    private Activity shareActivity;
    /**
     * Display model built by initListItem from whichever activity is present. prepareListItem, the
     * change checks and toAudioAct read its fileItemList, actiType, audioData and localAudio.
     */
    private ActiListItem listItem = null;
    /**
     * Read from timeline_share_type, defaulting to 0. When it is 1, the description is cleared,
     * audio and location are dropped, and only the photo whose item id equals itemId is bound.
     */
    private int shareType;
    /**
     * Class-style activity used in place of shareActivity when from_lit_class is true. onCreate
     * sets at most one of the two, and every later branch tests which one is non-null.
     */
    private com.dw.btime.dto.litclass.Activity litActivity;
    private boolean fromLitClass;
    /**
     * Item id of the single photo to keep. It is read only when shareType is 1 and otherwise stays
     * 0.
     */
    private long itemId;
    /**
     * Cleared and dropped in onDestroy. The stored first-time history is deleted separately in
     * that method.
     */
    private ArrayList<FirstTimeItem> firstTimeItems = null;

    /**
     * The order of setup steps matters. The intent is read and stripActivityForEdit runs before
     * initListItem, because binding reads the stripped item list. initActiDateAndLocation runs
     * after initListItem because prepareListItem reads listItem and fills params. The privacy
     * label and the date display run after the init calls that set mVisibles and mActiDateType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.addnew);
        setupSoftkeyInputHelper();
        // With no intent, neither activity is set and the rest of setup runs on an empty list
        // item.
        if (intent != null) {
            shareType = intent.getIntExtra("timeline_share_type", 0);
            fromLitClass = intent.getBooleanExtra("from_lit_class", false);
            // A missing activity_content extra closes the screen at once. The return stops the
            // remaining setup, which would otherwise bind from a null activity.
            if (fromLitClass) {
                litActivity = (com.dw.btime.dto.litclass.Activity) intent.getSerializableExtra("activity_content");
                if (litActivity == null) {
                    finish();
                    return;
                }
            } else {
                shareActivity = (Activity) intent.getSerializableExtra("activity_content");
                if (shareActivity == null) {
                    finish();
                    return;
                }
            }
            // itemId is needed only by the binders, which keep a single photo when shareType is 1.
            if (shareType == 1) {
                itemId = intent.getLongExtra("itemId", 0);
            }
            // This must run before initListItem so that the removed item types never reach the
            // list item or the editor fields.
            stripActivityForEdit();
        }
        initListItem();
        initPhotoVideoZone();
        initPhotoZone();
        initActiDateAndLocation();
        initTagBar();
        initTitleBar();
        initDesEt();
        // The hint text depends on whether the current baby is in the pregnancy state.
        if (BabyDataUtils.isPregnancy(mCurBabyId)) {
            mDesEt.setHint(R.string.str_add_new_preg_hint);
        }else {
            mDesEt.setHint(R.string.str_add_new_hint);
        }
        setPhotoZoneToggledIfNeed();
        initPhotoTipView();
        initClipVideoIndicatorView();
        updatePhotoZone();
        updatePhotoVideoZone();
        initVideoZone();
        initRecord();
        initPrivacy();
        // mActiDateType was chosen by initActiDateAndLocation above, so the record time shown here
        // reflects that choice.
        setRecordTime(mActiDateType);
        refreshPrivacyText();

        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(this);
        updateLocationUI();
        updateDesEt();
        // For these action types, or when mIsSend is set, the keyboard starts hidden and the
        // window pans instead of opening the keyboard.
        if (mActionType == 2
                || mActionType == 7
                || mActionType == 11
                || mIsSend) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // This fetches view ranges only when none are cached, so that refreshPrivacyText can later
        // resolve a range name.
        requestActivityViewRanges();
        // The clip indicator is set at start only when toClip reports a changed video outside mode
        // 3.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
        // The argument tells the tag bar whether the screen is being recreated from saved state.
        updateTagBarWhenInit(savedInstanceState != null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the single-activity delete result. A good message calls deleteOk; otherwise the
        // error code carried in arg1 is shown.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddShareRecorder.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Drops the in-memory first-time list and schedules deletion of the stored first-time history.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstTimeItems != null) {
            firstTimeItems.clear();
            firstTimeItems = null;
        }
        clearFirstTimeHistory();
    }

    /**
     * The privacy label is rebuilt each time the screen comes back to the front, so it matches the
     * current mVisibles.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPrivacyText();
    }

    /**
     * A reorder keeps the same photos, which isPhotoListChanged does not detect. Setting
     * hasPhotoChanged makes onBack ask before leaving anyway.
     */
    @Override
    public void onExchange(int fromPosition, int toPosition) {
        super.onExchange(fromPosition, toPosition);
        hasPhotoChanged = true;
    }

    /**
     * Asks for confirmation only when some edit is detected. Both edit checks are called because
     * each one returns false unless its own kind of activity is present. Cancel keeps the screen
     * open; confirm hides the keyboard and finishes without saving anything.
     */
    @Override
    protected void onBack() {
        if (isActivityEdited(mDesEt.getText().toString().trim())
                || isLitActivityEdited(mDesEt.getText().toString().trim())
                || hasPhotoChanged) {
            BTDialog.showCommonDialog(this, R.string.str_prompt,
                    R.string.str_add_new_edit_prompt, R.layout.bt_custom_hdialog, true,
                    R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            hideSoftKeyBoard(mDesEt);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }else {
            hideSoftKeyBoard(mDesEt);
            finish();
        }
    }

    /**
     * The deletion runs on BTExecutorService instead of on the calling thread.
     */
    private void clearFirstTimeHistory() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getFirstTimeMgr().deleteFtHistory();
            }
        });
    }

    /**
     * Any result other than RESULT_OK is ignored. For the two privacy request codes, the
     * selected_time list replaces mVisibles. Empty strings are skipped and every other entry is
     * parsed with Long.valueOf, which throws NumberFormatException on a non-numeric entry. A null
     * list clears an existing selection but leaves a null mVisibles null. Example: ["12", "",
     * "30"] gives mVisibles [12, 30].
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) { return;}
        // privacy setting results
        if ((requestCode == CommonUI.REQUEST_CODE_TO_SELECT_ACT_PRIVACY || requestCode == 119) && data != null) {
            ArrayList<String> timeArrayList = data.getStringArrayListExtra("selected_time");
            if (timeArrayList != null) {
                // The list is reused when it exists, so other holders of the same list object see
                // the new selection.
                if (mVisibles == null ) {
                    mVisibles = new ArrayList<>();
                }else {
                    mVisibles.clear();
                }
                for (int i = 0; i < timeArrayList.size(); i++) {
                    String item = timeArrayList.get(i);
                    if (!TextUtils.isEmpty(item)) {
                        mVisibles.add(Long.valueOf(item));
                    }
                }
            }else if (mVisibles != null){
                mVisibles.clear();
            }
            refreshPrivacyText();
        }
    }

    /**
     * Returns false in video mode 3 whatever mVideoChanged holds. In any other mode the result is
     * mVideoChanged.
     */
    @Override
    protected boolean toClip() {
        boolean flag = false;
        if (mVideoMode == 3) {
            flag = false;
        }else {
            flag = mVideoChanged;
        }
        return flag;
    }

    /**
     * Maps the id from Utils.getActViewRangeId to a label. The three negative ids get fixed
     * strings. Any other id is looked up as a named ActivityViewRange for the current user and
     * baby, and the label is left as it was when that lookup returns null. Does nothing before
     * mPrivacyTv exists.
     */
    private void refreshPrivacyText() {
        if (mPrivacyTv != null ) {
            long id = Utils.getActViewRangeId(mVisibles, mCurBabyId);
            // For -1002 the label shows a viewer count. Because isOwnerIncluded returns false, a
            // non-empty list first gains one, then loses one if the current user's id is in it.
            // Example with uid 7: [5, 9] gives 2 + 1 = 3, and [5, 7] gives 3 - 1 = 2. An empty or
            // null list shows the private label instead.
            if (id == -1002L) {
                int size = 0;
                if (mVisibles != null) {
                    size = mVisibles.size();
                }
                if (size > 0) {
                    if (!isOwnerIncluded()) {
                        size += 1;
                    }
                    // The break means only the first match is subtracted, so the count drops by at
                    // most one.
                    for (Long item : mVisibles) {
                        if (item != null && item == BTEngine.singleton().getUserMgr().getUID()) {
                            size -= 1;
                            break;
                        }
                    }
                    mPrivacyTv.setText(getResources().getString(R.string.str_add_new_privacy_unknow,
                            size));
                }else {
                    mPrivacyTv.setText(R.string.str_add_new_privacy_privacy);
                }
            }else if (id == -1000L) {
                mPrivacyTv.setText(R.string.str_add_new_privacy_public);
            }else if (id == -1001L) {
                mPrivacyTv.setText(R.string.str_add_new_privacy_privacy);
            }else {
                long uid = BTEngine.singleton().getUserMgr().getUID();
                ActivityViewRange range = BTEngine.singleton().getActivityMgr().
                        getActivityViewRange(uid, mCurBabyId, id);
                if (range != null) {
                    mPrivacyTv.setText(range.getName());
                }
            }
        }
    }

    /**
     * Copies the bound listItem into the editor fields and returns its file count, which
     * initActiDateAndLocation uses to decide whether photo dates take part in choosing the date
     * mode. A video item fills the video path and trim state, and other items with files fill the
     * photo params and quality. The description and audio are copied only when shareType is not 1.
     * Returns 0 when listItem is null.
     */
    private int prepareListItem() {
        int photoSize = 0;
        if (listItem != null) {
            photoSize = ArrayUtils.getSize(listItem.fileItemList);

            // restore the video and its trim state from the existing item
            if (TextUtils.isEmpty(mOriVideoFilename) && listItem.actiType == 1) {
                // This branch runs only while no original video name is set, so an existing one is
                // never overwritten. For a video item, the first file in the list is taken as the
                // video.
                FileItem item = null;
                if (ArrayUtils.isNotEmpty(listItem.fileItemList)) {
                    item = listItem.fileItemList.get(0);
                }
                params = RecorderUtils.initVideoParams(item, mVideoThumbWidth, mVideoThumbHeight);
                if (params != null) {
                    // oriParams is built from params as a separate LargeViewParams and kept as the
                    // baseline that isActivityEdited passes to RecorderUtils.isVideoEdited.
                    oriParams = new LargeViewParams(params);
                    LargeViewParam videoParam;
                    if (ArrayUtils.isNotEmpty(params.mLargeViewParams)) {
                        videoParam = params.mLargeViewParams.get(0);
                        // The same path goes into both the original and the current video name,
                        // and the original trim bars copy the current ones. addVideoItems and the
                        // change checks therefore start out seeing no change.
                        mOriVideoFilename = videoParam.videoOriPath;
                        mVideoRecoderFilename = mOriVideoFilename;
                        mLeftTrimBarLeft = videoParam.leftTrimBarLeft;
                        mRightTrimBarLeft = videoParam.rightTrimBarLeft;
                        mScrollPos = videoParam.scrollPos;
                        mStartPos = videoParam.startPos;
                        mEndPos = videoParam.endPos;

                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                        // mVideoSelected becomes true only when the video params held at least one
                        // entry.
                        mVideoSelected = true;
                    }
                }
            }

            // The two branches exclude each other by actiType, so params ends up holding either
            // video params or photo params, never both.
            if (listItem.actiType != 1 && photoSize > 0) {
                params = RecorderUtils.initPhotoRecordParams(listItem.fileItemList,
                        mThumbWidth, mThumbHeight);
                if (params != null) {
                    mQualityType = params.qualityType;
                    // Both quality fields start equal. addPhotoItems writes mTmpQualityType into
                    // every new photo item.
                    mTmpQualityType = mQualityType;
                    oriParams = new LargeViewParams(params);
                }
            }
            // For shareType 1, mDes is not set here, and the source description has already been
            // emptied by stripActivityForEdit.
            if (shareType != 1) {
                if (shareActivity != null) {
                    mDes = !TextUtils.isEmpty(shareActivity.getDes()) ? shareActivity.getDes() : "";
                }else if (litActivity != null) {
                    mDes = !TextUtils.isEmpty(litActivity.getDes()) ? litActivity.getDes() : "";
                }
            }
            // Audio is restored only when shareType is not 1. Local audio gives the original name
            // from its source path. Remote audio uses the second entry of getFileUrl, so at least
            // two entries are required. Both also preset mAudioFilename.
            if (listItem.audioData != null && shareType != 1) {
                // The casts rely on the binders, which build audioData as LocalFileData exactly
                // when localAudio is true and as FileData otherwise.
                if (listItem.localAudio) {
                    LocalFileData audioUrl = (LocalFileData)listItem.audioData;
                    mAudioTime = audioUrl.getDuration();
                    mOriAudioFilename = audioUrl.getSrcFilePath();
                    mAudioFilename = mOriAudioFilename;
                } else {
                    FileData audioUrl = (FileData)listItem.audioData;
                    mAudioTime = audioUrl.getDuration();
                    String []url = ImageUrlUtil.getFileUrl(audioUrl);
                    if (url != null && url.length >= 2) {
                        mOriAudioFilename = url[1];
                        mAudioFilename = mOriAudioFilename;
                    }
                }
                // mAudioSelected is set even when the remote URL array had fewer than two entries
                // and mAudioFilename stayed unset. In that case addAudioItem reuses the source
                // audio item, provided mOriAudioFilename is also empty.
                mAudioSelected = true;
            }
        }
        return photoSize;
    }

    /**
     * Reads the location from class-style items of type 6 into the coordinate, address and title
     * fields. Coordinates are stored as millionths of a degree, so a stored 39904200 becomes
     * 39.9042. Nothing is read when shareType is 1. When several type 6 items exist, each one that
     * parses overwrites the fields, so the last one wins.
     */
    private void extractLocation(List<ActivityItem> items) {
        if (items == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < items.size(); i++) {
            ActivityItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.getType() == 6 && shareType != 1) {

                String data = item.getData();
                if (data != null)
                {
                    LocationData locationData = null;
                    try
                    {
                        // A parse failure is caught and logged. This includes a null result from
                        // fromJson, which fails on the next line. The coordinates then keep their
                        // earlier values, and address and title are left alone unless locationData
                        // was already assigned.
                        locationData = gson.fromJson(data, LocationData.class);
                        mLatitude = locationData.getLatitudeE6() / 1e6;
                        mLongitude = locationData.getLongitudeE6() / 1e6;

                        mActivityLatLong = new LatLong();
                        mActivityLatLong.latitude = mLatitude;
                        mActivityLatLong.longitude = mLongitude;
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Address and title are taken whenever parsing produced an object, even if
                    // reading the coordinates threw.
                    if (null != locationData)
                    {
                        mAddress = locationData.getAddress();
                        mLocationTitle = locationData.getName();
                    }
                }

            }
        }
    }

    /**
     * Mirrors extractLocation for the timeline ActivityItem class, with the same rules on type 6,
     * shareType, parse failures and the last item winning.
     */
    private void extractLocationDto(List<com.dw.btime.dto.activity.ActivityItem> items) {
        if (items == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < items.size(); i++) {
            com.dw.btime.dto.activity.ActivityItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.getType() == 6 && shareType != 1) {

                String data = item.getData();
                if (data != null)
                {
                    LocationData locationData = null;
                    try
                    {
                        locationData = gson.fromJson(data, LocationData.class);
                        mLatitude = locationData.getLatitudeE6() / 1e6;
                        mLongitude = locationData.getLongitudeE6() / 1e6;

                        mActivityLatLong = new LatLong();
                        mActivityLatLong.latitude = mLatitude;
                        mActivityLatLong.longitude = mLongitude;
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (null != locationData)
                    {
                        mAddress = locationData.getAddress();
                        mLocationTitle = locationData.getName();
                    }
                }

            }
        }
    }

    /**
     * Chooses the initial date mode and loads the location. prepareListItem must run first because
     * it fills params, whose first photo date drives the comparison below, and it returns the file
     * count that gates mode 1.
     */
    private void initActiDateAndLocation() {
        int count = prepareListItem();
        if (litActivity != null) {
            extractLocation(litActivity.getItemList());
        }else if (shareActivity != null) {
            extractLocationDto(shareActivity.getItemList());
        }

        // A location counts as present when either the address or the title is non-empty.
        // Coordinates alone do not set mLocationAdded.
        if (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = true;
        }

        long activityDate = System.currentTimeMillis();
        if (listItem != null ) {
            activityDate = V.getTimestamp(listItem.time, System.currentTimeMillis());
        }
        // The original and edited activity times start equal. Date modes 0 and 1 later save
        // mEditActiTime.
        mOriActiTime = activityDate;
        mEditActiTime = mOriActiTime;

        long createTime = 0;
        if (listItem != null ) {
            createTime = V.getTimestamp(listItem.createTime);
        }
        long dateTaken = getLatelyDate();
        // compare with the photo date when the first photo has one
        long compareTime = createTime;
        // The photo date is used only when the first param carries a positive dateTaken. Otherwise
        // the list item's creation time is compared.
        if (params != null && params.size() > 0
                && params.mLargeViewParams.get(0).dateTaken > 0) {
            compareTime = dateTaken;
        }
        mOriCreateTime = createTime;

        // Mode 1 applies when files exist and the activity time is within 1800000 ms (30 minutes)
        // of the compare time. Otherwise mode 0 applies when the creation time falls on the same
        // day as the activity time. In every other case mode 2 applies, with the activity time as
        // the custom date. Example: one photo taken at 10:20 and an activity at 10:00 differ by
        // 1200000 ms, giving mode 1. The same photo with a 9:00 activity created that day gives
        // mode 0.
        if (count > 0 && Math.abs(activityDate - compareTime) < 1800000) {
            mActiDateType = 1;
        }else if (createTime != 0 && TimeUtils.isTheSameDay(createTime, activityDate)){
            mActiDateType = 0;
        }else {
            mActiDateType = 2;
            mCustomActiDate = activityDate;
        }
        getPhotoLatLong();
        checkActivityLatLong();
    }

    /**
     * Returns false for shareType 1, whose audio items were stripped before binding. Otherwise it
     * reports whether the source list of the active kind holds an item found by type 2.
     */
    @Override
    protected boolean hasAudioItem() {
        if (shareType == 1) {
            return false;
        }
        if (fromLitClass) {
            com.dw.btime.dto.litclass.ActivityItem audioItem = LitClassUtils.getLitActiItem(litActivity != null ? litActivity.getItemList() : null, 2);
            return audioItem != null;
        }
        return Utils.getActiItem(shareActivity != null ? shareActivity.getItemList() : null, 2) != null;
    }

    /**
     * A request is made only when no ranges are cached for this user and baby, so repeat visits
     * use the cached list.
     */
    private void requestActivityViewRanges() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<ActivityViewRange> ranges = activityMgr.getActivityViewRanges(uid,
                mCurBabyId);
        if (ranges == null || ranges.isEmpty()) {
            activityMgr.requestActivityViewRanges(mCurBabyId, uid);
        }
    }

    /**
     * Validates the input, builds and stores a new activity, then finishes with its id. Saving is
     * refused when there is no text, no params, no usable audio and no video, or when the text is
     * longer than 3500 characters; each refusal clears mIsSaving. After a successful build, the
     * result intent carries actId, a Create_Acti log is sent and a timeline refresh is requested
     * for the baby.
     */
    @Override
    protected void saveActivity() {
        if (mDesEt != null) {
            String des = mDesEt.getText().toString().trim();
            // Example: empty text, no params, mAudioSelected true but mAudioFilename empty, and no
            // video means the save is refused, even if the source held an audio item.
            if (TextUtils.isEmpty(des) && (params == null || params.size() <= 0) &&
                    (!mAudioSelected || TextUtils.isEmpty(mAudioFilename)) && !mVideoSelected) {
                mIsSaving = false;
                CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
            } else {
                // The length is counted on the trimmed text, in Java chars.
                if (des.length() > 3500) {
                    CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                Activity act;
                if (fromLitClass) {
                    act = buildLitActivity(des);
                }else {
                    act = buildActivity(des);
                }
                // A null build means a newly chosen audio file was missing or under 1024 bytes.
                // The tip has already been shown by the audio step.
                if (act == null) {
                    mIsSaving = false;
                    return;
                }
                // The old-baby tip is closed only on the timeline path, and only when params is
                // non-empty, which covers both photo and video params.
                if (!fromLitClass && params != null && params.size() > 0) {
                    FDMgr.instance().closeOldBabyTip(mCurBabyId);
                }
                hideSoftKeyBoard(mDesEt);

                // A null actid is reported as 0. buildActivity and buildLitActivity both assign a
                // generated id.
                long actid = act.getActid() == null ? 0l : act.getActid();
                Intent intent = new Intent();
                intent.putExtra("actId", actid);
                setResult(RESULT_OK, intent);
                // finish only schedules the close, so the log and refresh calls below still run.
                finish();

                HashMap<String, String> map = new HashMap<>();
                String type = "Activity";
                map.put("Type", type);
                addLog("Create_Acti", null, map);
                BtTimeLineUtils.sendRefreshTimeline(mCurBabyId, actid);
            }
        }
    }

    /**
     * Adds the video item. When the source has a video and the selected file and both trim bars
     * match the originals, the source item itself is added with local set to 0. A changed file or
     * trim gives a new local item of type 1 with the path, size, trim and mode stored as JSON.
     * When the source has a video but no video file is selected, nothing is added. With no source
     * video, a selected video always becomes a new local item.
     */
    private void addVideoItems(List<com.dw.btime.dto.activity.ActivityItem> sourceItems,
                               ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        Gson gson = GsonUtil.createGson();
        com.dw.btime.dto.activity.ActivityItem videoItem = Utils.getActiItem(sourceItems, 1);
        if (videoItem != null) {
            if (mVideoSelected && !TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (!TextUtils.isEmpty(mOriVideoFilename)
                        && mOriVideoFilename.equals(mVideoRecoderFilename)
                        && mOriLeftTrimBarLeft == mLeftTrimBarLeft
                        && mOriRightTrimBarLeft == mRightTrimBarLeft) {
                    videoItem.setLocal(0);
                    destItems.add(videoItem);
                } else {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String type = BTFileUtils.getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mVideoRecoderFilename);
                    localFileData.setFarm("file");
                    // dateTaken is set to the save time, not to the time the video was recorded.
                    localFileData.setDateTaken(System.currentTimeMillis());
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);
                    item.setData(gson.toJson(localFileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(1);
                    destItems.add(item);
                }
            }
        } else {
            if (mVideoSelected) {
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String type = BTFileUtils.getFileType(mVideoRecoderFilename);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                localFileData.setFilePath(mVideoRecoderFilename);
                localFileData.setSrcFilePath(mVideoRecoderFilename);
                localFileData.setFarm("file");
                localFileData.setDateTaken(System.currentTimeMillis());
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                // The duration is set only when the file is the original. It is the span from
                // mStartPos to mEndPos, divided and then multiplied by 1000. With integer
                // positions 1500 and 9800 this gives 8300 / 1000 * 1000 = 8000, which drops the
                // part below a whole second.
                if (!TextUtils.isEmpty(mOriVideoFilename)
                        && !TextUtils.isEmpty(mVideoRecoderFilename)
                        && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    localFileData.setDuration((mEndPos - mStartPos) / 1000
                            * 1000);
                }
                item.setData(gson.toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(1);
                destItems.add(item);
            }

        }
    }

    /**
     * Adds one item per photo param, in params order, and skips params whose mineType is not 0. A
     * param for which containActiItem finds a source item adds that item back with local set to 0.
     * Every other param becomes a new local item of type 0, whose upload path comes from
     * ConfigUtils.getUploadTempPath while the source path keeps the picked file.
     */
    private void addPhotoItems(List<com.dw.btime.dto.activity.ActivityItem> sourceItems,
                               ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        if (LargeViewParams.isNotEmpty(params)) {
            Gson gson = GsonUtil.createGson();
            for (LargeViewParam param : params.mLargeViewParams) {
                String fileName = param.filePath;
                if (param.mineType != 0) {
                    continue;
                }

                com.dw.btime.dto.activity.ActivityItem existItem = containActiItem(sourceItems, fileName);
                if (existItem != null) {
                    existItem.setLocal(0);
                    destItems.add(existItem);
                    continue;
                }
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                // New photos take mTmpQualityType, the editor's current quality choice.
                localFileData.setQualityType(mTmpQualityType);
                String type = BTFileUtils.getFileType(fileName);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                fileName = ConfigUtils.getUploadTempPath(
                        fileName, FileConfig.getUploadActPath());
                localFileData.setFilePath(fileName);
                localFileData.setSrcFilePath(param.filePath);
                localFileData.setFarm("file");
                localFileData.setDateTaken(param.dateTaken);
                localFileData.setFileUri(param.fileUri);
                // Stored dimensions come from the param when both are positive. Otherwise they are
                // read from the image file itself.
                if (param.width > 0 && param.height > 0) {
                    localFileData.setWidth(param.width);
                    localFileData.setHeight(param.height);
                } else {
                    int[] sizeInfo = BTBitmapUtils.getImageSize(param.filePath, true);
                    localFileData.setWidth(sizeInfo[0]);
                    localFileData.setHeight(sizeInfo[1]);
                }
                item.setData(gson.toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(0);
                destItems.add(item);
            }
        }
    }

    /**
     * Returns true only to abort the save, after showing a tip, when a newly chosen audio file is
     * missing or smaller than 1024 bytes. Otherwise it returns false and adds at most one audio
     * item. The source item is reused when the current name equals the original, or when both are
     * empty and shareType is not 1. Any other name becomes a new local item of type 2.
     */
    private boolean addAudioItem(List<com.dw.btime.dto.activity.ActivityItem> sourceItems,
                                 ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        if (mAudioSelected) {
            Gson gson = GsonUtil.createGson();
            String fileName = mAudioFilename;
            if (TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(mOriAudioFilename)
                        && shareType != 1) {
                    com.dw.btime.dto.activity.ActivityItem audioItem = Utils.getActiItem(sourceItems, 2);
                    if (audioItem != null) {
                        audioItem.setLocal(0);
                        destItems.add(audioItem);
                    }
                }
            } else {
                if (fileName.equals(mOriAudioFilename)) {
                    com.dw.btime.dto.activity.ActivityItem audioItem = Utils.getActiItem(sourceItems, 2);
                    if (audioItem != null) {
                        audioItem.setLocal(0);
                        destItems.add(audioItem);
                    }
                } else {
                    File file = new File(fileName);
                    // A path that no longer exists and a file under 1024 bytes both get the
                    // too-short tip.
                    if (!file.exists() || file.length() < 1024L) {
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return true;
                    }
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData localAudio = new LocalFileData();
                    String type = BTFileUtils.getFileType(fileName);
                    localAudio.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                    localAudio.setFilePath(fileName);
                    localAudio.setSrcFilePath(fileName);
                    localAudio.setFarm("file");
                    int duration = 0;
                    // MediaPlayer.create returns null when the file cannot be prepared, and the
                    // duration then stays 0. The player is released right after its duration is
                    // read.
                    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(fileName));
                    if (mp != null) {
                        duration = mp.getDuration();
                        mp.release();
                    }
                    localAudio.setDuration(duration);
                    item.setData(gson.toJson(localAudio));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(2);
                    destItems.add(item);
                }
            }
        }
        return false;
    }

    /**
     * Adds a location item of type 6 only when mLocationAdded is set, so a removed location is
     * simply left out. The current fields are serialised to JSON and compared as text with the
     * source item's data. Coordinates are scaled back to millionths and cut by the int cast, so
     * 39.90421234 becomes 39904212.
     */
    private void addLocationItem(List<com.dw.btime.dto.activity.ActivityItem> sourceItems,
                                 ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        com.dw.btime.dto.activity.ActivityItem locItem = Utils.getActiItem(sourceItems, 6);
        Gson gson = GsonUtil.createGson();
        if (locItem != null) {
            if (mLocationAdded) {
                String json = locItem.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                String newJson = gson.toJson(locationData);
                // When the text differs, the source item's data is overwritten with the new JSON
                // as well. Both branches add a fresh item with local set to 0 and no actid, never
                // the source item itself.
                if (!newJson.equals(json)) {
                    locItem.setData(newJson);
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(gson.toJson(locationData));
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    destItems.add(item);
                } else {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(locItem.getData());
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    destItems.add(item);
                }
            }
        } else {
            if (mLocationAdded) {
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                item.setData(gson.toJson(locationData));
                item.setActid(null);
                item.setLocal(0);
                item.setType(6);
                destItems.add(item);
            }
        }
    }

    /**
     * Builds the item list in a fixed order: video first; then photos and audio, but only when no
     * video is selected; then timeline tags and location. It then fills the header fields, stores
     * the activity through ActivityMgr.addActivity and returns it. Returns null, with nothing
     * stored, when addAudioItem aborted.
     */
    private Activity buildActivity(String des) {
        Activity activity = new Activity();
        ArrayList<com.dw.btime.dto.activity.ActivityItem> items = new ArrayList<>();
        List<com.dw.btime.dto.activity.ActivityItem> sourceItems = shareActivity.getItemList();
        addVideoItems(sourceItems, items);
        if (!mVideoSelected) {
            addPhotoItems(sourceItems, items);
            boolean audioResult = addAudioItem(sourceItems, items);
            if (audioResult) {
                return null;
            }
        }
        // Tags are added only on this timeline path. buildLitActivity has no tag step.
        addTimelineTagList(items);
        addLocationItem(sourceItems, items);
        // With no items, itemNum and itemList are left unset.
        if (items.size() > 0) {
            activity.setItemNum(items.size());
            activity.setItemList(items);
        }
        BTEngine engine = BTEngine.singleton();
        activity.setPrivacy(null);
        activity.setDes(des);
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBabyId, activity));
        long tempADate = System.currentTimeMillis();
        if (shareActivity.getActiTime() != null) {
            tempADate = shareActivity.getActiTime().getTime();
        }
        long actiTime = tempADate;
        // The date mode decides the saved time. Mode 2 with a custom date other than -100 uses
        // mCustomActiDate, and modes 0 and 1 use mEditActiTime. Otherwise the source time is kept,
        // or the current time when the source has none.
        if (mActiDateType == 2 && mCustomActiDate != -100L) {
            actiTime = mCustomActiDate;
        }else if (mActiDateType == 1 || mActiDateType == 0){
            actiTime = mEditActiTime;
        }
        // When the chosen time equals the source time, the source Date object is stored as is.
        // When the source time was null and no mode applied, that means storing null.
        if (actiTime != tempADate) {
            activity.setActiTime(new Date(actiTime));
        }else {
            activity.setActiTime(shareActivity.getActiTime());
        }
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(mCurBabyId);
        activity.setOwner(engine.getUserMgr().getUID());
        activity.setLocal(1);
        // A fresh id comes from generateActivityId, so the stored activity never carries the
        // source actid.
        activity.setActid(ActivityMgr.generateActivityId());
        engine.getActivityMgr().addActivity(activity, true);
        return activity;
    }

    /**
     * Class-style counterpart of addVideoItems, with the same cases. Because the source items
     * belong to another class, a kept video is copied into a new timeline item of type 1 with the
     * source JSON and local set to 0, instead of being added directly.
     */
    private void addLitVideoItems(List<ActivityItem> sourceItems,
                               ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        Gson gson = GsonUtil.createGson();
        com.dw.btime.dto.litclass.ActivityItem videoItem = LitClassUtils.getLitActiItem(sourceItems, 1);
        if (videoItem != null) {
            if (mVideoSelected && !TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (!TextUtils.isEmpty(mOriVideoFilename)
                        && mOriVideoFilename.equals(mVideoRecoderFilename)
                        && mOriLeftTrimBarLeft == mLeftTrimBarLeft
                        && mOriRightTrimBarLeft == mRightTrimBarLeft) {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(videoItem.getData());
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(1);
                    destItems.add(item);
                } else {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String type = BTFileUtils.getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mVideoRecoderFilename);
                    localFileData.setFarm("file");
                    localFileData.setDateTaken(System.currentTimeMillis());
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);
                    item.setData(gson.toJson(localFileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(1);
                    destItems.add(item);
                }
            }
        } else {
            if (mVideoSelected) {
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String type = BTFileUtils.getFileType(mVideoRecoderFilename);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                localFileData.setFilePath(mVideoRecoderFilename);
                localFileData.setSrcFilePath(mVideoRecoderFilename);
                localFileData.setFarm("file");
                localFileData.setDateTaken(System.currentTimeMillis());
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                if (!TextUtils.isEmpty(mOriVideoFilename)
                        && !TextUtils.isEmpty(mVideoRecoderFilename)
                        && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    localFileData.setDuration((mEndPos - mStartPos) / 1000
                            * 1000);
                }
                item.setData(gson.toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(1);
                destItems.add(item);
            }

        }
    }

    /**
     * Same as addPhotoItems, with two differences. Existing photos are matched by findExistingItem
     * and copied into a new timeline item with local set to 0. New photo items are written without
     * a quality type.
     */
    private void addLitPhotoItems(List<ActivityItem> sourceItems,
                               ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        if (LargeViewParams.isNotEmpty(params)) {
            Gson gson = GsonUtil.createGson();
            for (LargeViewParam param : params.mLargeViewParams) {
                String fileName = param.filePath;
                if (param.mineType != 0) {
                    continue;
                }

                ActivityItem existItem = findExistingItem(sourceItems, fileName, 0);
                if (existItem != null) {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(existItem.getData());
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(0);
                    destItems.add(item);
                    continue;
                }
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String type = BTFileUtils.getFileType(fileName);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                fileName = ConfigUtils.getUploadTempPath(
                        fileName, FileConfig.getUploadActPath());
                localFileData.setFilePath(fileName);
                localFileData.setSrcFilePath(param.filePath);
                localFileData.setFarm("file");
                localFileData.setDateTaken(param.dateTaken);
                localFileData.setFileUri(param.fileUri);
                if (param.width > 0 && param.height > 0) {
                    localFileData.setWidth(param.width);
                    localFileData.setHeight(param.height);
                } else {
                    int[] sizeInfo = BTBitmapUtils.getImageSize(param.filePath, true);
                    localFileData.setWidth(sizeInfo[0]);
                    localFileData.setHeight(sizeInfo[1]);
                }
                item.setData(gson.toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(0);
                destItems.add(item);
            }
        }
    }

    /**
     * Same rules and return value as addAudioItem. A kept source audio item is copied into a new
     * timeline item of type 2 with local set to 0.
     */
    private boolean addLitAudioItem(List<ActivityItem> sourceItems,
                                 ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        if (mAudioSelected) {
            String fileName = mAudioFilename;
            if (TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(mOriAudioFilename)
                        && shareType != 1) {
                    ActivityItem audioItem = LitClassUtils.getLitActiItem(sourceItems, 2);
                    if (audioItem != null) {
                        com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                        item.setData(audioItem.getData());
                        item.setActid(null);
                        item.setLocal(0);
                        item.setType(2);
                        destItems.add(item);
                    }
                }
            } else {
                Gson gson = GsonUtil.createGson();
                if (fileName.equals(mOriAudioFilename)) {
                    ActivityItem audioItem = LitClassUtils.getLitActiItem(sourceItems, 2);
                    if (audioItem != null) {
                        com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                        item.setData(audioItem.getData());
                        item.setActid(null);
                        item.setLocal(0);
                        item.setType(2);
                        destItems.add(item);
                    }
                } else {
                    File file = new File(fileName);
                    if (!file.exists() || file.length() < 1024L) {
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return true;
                    }
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData localAudio = new LocalFileData();
                    String type = BTFileUtils.getFileType(fileName);
                    localAudio.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                    localAudio.setFilePath(fileName);
                    localAudio.setSrcFilePath(fileName);
                    localAudio.setFarm("file");
                    int duration = 0;
                    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(fileName));
                    if (mp != null) {
                        duration = mp.getDuration();
                        mp.release();
                    }
                    localAudio.setDuration(duration);
                    item.setData(gson.toJson(localAudio));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(2);
                    destItems.add(item);
                }
            }
        }
        return false;
    }

    /**
     * Same as addLocationItem, reading the class-style source. On a changed location, the source
     * item's data is replaced as well, and a fresh timeline item is added in both branches.
     */
    private void addLitLocationItem(List<ActivityItem> sourceItems,
                                 ArrayList<com.dw.btime.dto.activity.ActivityItem> destItems) {
        ActivityItem locItem = LitClassUtils.getLitActiItem(sourceItems, 6);
        Gson gson = GsonUtil.createGson();
        if (locItem != null) {
            if (mLocationAdded) {
                String json = locItem.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                String newJson = gson.toJson(locationData);
                if (!newJson.equals(json)) {
                    locItem.setData(newJson);
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(gson.toJson(locationData));
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    destItems.add(item);
                } else {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(locItem.getData());
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    destItems.add(item);
                }
            }
        } else {
            if (mLocationAdded) {
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                item.setData(gson.toJson(locationData));
                item.setActid(null);
                item.setLocal(0);
                item.setType(6);
                destItems.add(item);
            }
        }
    }

    /**
     * Builds a timeline Activity from the class-style source in the order video, then photos and
     * audio (skipped when a video is selected), then location. There is no tag step. Unlike
     * buildActivity, it always writes a new Date for actiTime. It also returns null when the audio
     * step aborts.
     */
    private Activity buildLitActivity(String des) {
        Activity activity = new Activity();
        ArrayList<com.dw.btime.dto.activity.ActivityItem> items = new ArrayList<>();
        List<ActivityItem> sourceItems = litActivity.getItemList();
        Gson gson = GsonUtil.createGson();
        addLitVideoItems(sourceItems, items);
        if (!mVideoSelected) {
            addLitPhotoItems(sourceItems, items);
            boolean audioResult = addLitAudioItem(sourceItems, items);
            if (audioResult) {
                return null;
            }
        }
        addLitLocationItem(sourceItems, items);
        if (items.size() > 0) {
            activity.setItemNum(items.size());
            activity.setItemList(items);
        }
        BTEngine engine = BTEngine.singleton();
        activity.setPrivacy(null);
        activity.setDes(des);
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBabyId, activity));
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        long tempAcitiTime = System.currentTimeMillis();
        // The source time is a millisecond count. A null value, or one of 0 or less, falls back to
        // the current time.
        if (litActivity.getActiTime() != null && litActivity.getActiTime() > 0) {
            tempAcitiTime = litActivity.getActiTime();
        }
        long actiTime = tempAcitiTime;
        // Same date-mode choice as in buildActivity: a custom date for mode 2 unless it is -100,
        // the edited time for modes 0 and 1, and the source time otherwise.
        if (mActiDateType == 2 && mCustomActiDate != -100L) {
            actiTime = mCustomActiDate;
        }else if (mActiDateType == 1 || mActiDateType == 0){
            actiTime = mEditActiTime;
        }

        activity.setActiTime(new Date(actiTime));
        activity.setBID(mCurBabyId);
        activity.setOwner(engine.getUserMgr().getUID());
        activity.setLocal(1);
        activity.setActid(ActivityMgr.generateActivityId());
        engine.getActivityMgr().addActivity(activity, true);
        return activity;
    }

    /**
     * Reports a change in three cases: the number of params differs from the number of bound
     * files, any param has no FileItem found by getItemPhoto, or params is empty while files were
     * bound. Example: three bound photos with one replaced still gives three params, but
     * getItemPhoto finds nothing for the new one, so the result is true. Pure reorders are not
     * detected here.
     */
    private boolean isPhotoListChanged() {
        int originalSize = 0;
        if (listItem.fileItemList != null) {
            originalSize = listItem.fileItemList.size();
        }
        boolean changed = false;
        if (params != null && params.size() > 0) {
            if (params.size() != originalSize) {
                changed = true;
            }
            if (!changed) {
                // The loop keeps going after a miss, which does not change the result.
                for (LargeViewParam param : params.mLargeViewParams) {
                    FileItem item = getItemPhoto(param);
                    if (item == null) {
                        changed = true;
                    }
                }
            }
        } else {
            if (originalSize != 0) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Compares the current audio name with the original. When audio is selected, an empty name is
     * a change only if an original existed, and a non-empty name is a change when it differs from
     * the original. When audio is not selected, it is a change whenever an original existed.
     * Example: original a.amr and current b.amr gives true; both empty gives false.
     */
    private boolean isAudioChanged() {
        boolean changed = false;
        if (mAudioSelected) {
            String fileName = mAudioFilename;
            if (TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(mOriAudioFilename)) {
                    changed = true;
                }
            } else {
                if (!fileName.equals(mOriAudioFilename)) {
                    changed = true;
                }
            }
        } else {
            if (!TextUtils.isEmpty(mOriAudioFilename)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Builds the same JSON as addLocationItem from the current fields and compares it as text with
     * the source item's data, but without changing the source item. A source location with
     * mLocationAdded false counts as removed, and a new location without a source item counts as
     * added.
     */
    private boolean isLocationChanged(List<com.dw.btime.dto.activity.ActivityItem> sourceItems) {
        boolean changed = false;
        com.dw.btime.dto.activity.ActivityItem locItem = Utils.getActiItem(sourceItems, 6);
        if (locItem != null) {
            if (mLocationAdded) {
                String json = locItem.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                Gson gson = GsonUtil.createGson();
                String newJson = gson.toJson(locationData);
                if (!newJson.equals(json)) {
                    changed = true;
                }
            } else {
                // the location was removed
                changed = true;
            }
        } else {
            if (mLocationAdded) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Empty edit text and an empty source description count as equal. Otherwise the comparison is
     * exact. onBack passes trimmed text, while act.getDes() is compared as stored.
     */
    private boolean isDesChanged(Activity act, String editDes) {
        boolean changed = false;
        if (TextUtils.isEmpty(editDes)) {
            if (!TextUtils.isEmpty(act.getDes())) {
                changed = true;
            }
        } else {
            if (!editDes.equals(act.getDes())) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Only the two trim bar positions are compared. Scroll, start and end positions are not.
     */
    private boolean isTrimChanged() {
        return mOriLeftTrimBarLeft != mLeftTrimBarLeft
                || mOriRightTrimBarLeft != mRightTrimBarLeft;
    }

    /**
     * Returns false unless a timeline source and a list item both exist. The checks run in order
     * and stop at the first change: media, then location, then the tag JSON, then a non-null
     * visibility list, then description and trim bars. For a video item, media is checked through
     * RecorderUtils.isVideoEdited on oriParams and params; for other items, photos and then audio
     * are checked.
     */
    private boolean isActivityEdited(String editDes) {
        if (shareActivity != null && listItem != null) {
            List<com.dw.btime.dto.activity.ActivityItem> sourceItems = shareActivity.getItemList();
            boolean isActivityEdit = false;
            if (listItem.actiType == 1) {
                isActivityEdit = RecorderUtils.isVideoEdited(oriParams, params);
            } else {
                isActivityEdit = isPhotoListChanged();
                if (!isActivityEdit) {
                    isActivityEdit = isAudioChanged();
                }
            }
            if (!isActivityEdit) {
                isActivityEdit = isLocationChanged(sourceItems);
            }
            if (!isActivityEdit) {
                Gson gson = GsonUtil.createGson();
                // The tag lists are compared through their Gson JSON, so order matters: the same
                // tags in another order count as an edit.
                String srcJson = gson.toJson(oriTimelineTagList);
                String curJson = gson.toJson(timelineTagList);
                isActivityEdit = !TextUtils.equals(srcJson, curJson);
            }
            if (!isActivityEdit && mVisibles != null) {
                // The sort reorders mVisibles in place. The result depends only on the list being
                // non-null.
                Collections.sort(mVisibles);
                // a visibility selection counts as an edit
                isActivityEdit = true;
            }
            if (!isActivityEdit) {
                isActivityEdit = isDesChanged(shareActivity, editDes);
            }
            if (!isActivityEdit) {
                isActivityEdit = isTrimChanged();
            }
            return isActivityEdit;
        }
        return false;
    }

    /**
     * True when either name is empty or the two differ, so a video with no recorded original name
     * always counts as changed.
     */
    private boolean isVideoFileChanged() {
        return TextUtils.isEmpty(mVideoRecoderFilename)
                || TextUtils.isEmpty(mOriVideoFilename)
                || !mOriVideoFilename.equals(mVideoRecoderFilename);
    }

    /**
     * Same rules as isPhotoListChanged, used by the class-style edit check.
     */
    private boolean isLitPhotoListChanged() {
        int originalSize = 0;
        if (listItem.fileItemList != null) {
            originalSize = listItem.fileItemList.size();
        }
        boolean changed = false;
        if (params != null && params.size() > 0) {
            if (params.size() != originalSize) {
                changed = true;
            }
            if (!changed) {
                for (LargeViewParam param : params.mLargeViewParams) {
                    FileItem item = getItemPhoto(param);
                    if (item == null) {
                        changed = true;
                    }
                }
            }
        } else {
            if (originalSize != 0) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Same three cases as isAudioChanged.
     */
    private boolean isLitAudioChanged() {
        boolean changed = false;
        if (mAudioSelected) {
            String fileName = mAudioFilename;
            if (TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(mOriAudioFilename)) {
                    changed = true;
                }
            } else {
                if (!fileName.equals(mOriAudioFilename)) {
                    changed = true;
                }
            }
        } else {
            if (!TextUtils.isEmpty(mOriAudioFilename)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Same JSON text comparison as isLocationChanged, reading class-style source items.
     */
    private boolean isLitLocationChanged(List<ActivityItem> sourceItems) {
        boolean changed = false;
        ActivityItem locItem = LitClassUtils.getLitActiItem(sourceItems, 6);
        if (locItem != null) {
            if (mLocationAdded) {
                String json = locItem.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                Gson gson = GsonUtil.createGson();
                String newJson = gson.toJson(locationData);
                if (!newJson.equals(json)) {
                    changed = true;
                }
            } else {
                // the location was removed
                changed = true;
            }
        } else {
            if (mLocationAdded) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Same as isDesChanged, with the edit text passed first and the source second.
     */
    private boolean isLitDesChanged(String editDes, com.dw.btime.dto.litclass.Activity lit) {
        boolean changed = false;
        if (TextUtils.isEmpty(editDes)) {
            if (!TextUtils.isEmpty(lit.getDes())) {
                changed = true;
            }
        } else {
            if (!editDes.equals(lit.getDes())) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Same two trim bar comparisons as isTrimChanged.
     */
    private boolean isLitTrimChanged() {
        return mOriLeftTrimBarLeft != mLeftTrimBarLeft
                || mOriRightTrimBarLeft != mRightTrimBarLeft;
    }

    /**
     * Same order of checks as isActivityEdited. The one difference is that a video item is judged
     * by file name through isVideoFileChanged instead of by comparing params.
     */
    private boolean isLitActivityEdited(String editDes) {
        if (litActivity != null && listItem != null) {
            List<ActivityItem> sourceItems = litActivity.getItemList();
            boolean isActivityEdit = false;
            if (listItem.actiType == 1) {
                isActivityEdit = isVideoFileChanged();
            } else {
                isActivityEdit = isLitPhotoListChanged();
                if (!isActivityEdit) {
                    isActivityEdit = isLitAudioChanged();
                }
            }
            if (!isActivityEdit) {
                isActivityEdit = isLitLocationChanged(sourceItems);
            }
            if (!isActivityEdit) {
                Gson gson = GsonUtil.createGson();
                String srcJson = gson.toJson(oriTimelineTagList);
                String curJson = gson.toJson(timelineTagList);
                isActivityEdit = !TextUtils.equals(srcJson, curJson);
            }
            if (!isActivityEdit && mVisibles != null) {
                Collections.sort(mVisibles);
                // a visibility selection counts as an edit
                isActivityEdit = true;
            }
            if (!isActivityEdit) {
                isActivityEdit = isLitDesChanged(editDes, litActivity);
            }
            if (!isActivityEdit) {
                isActivityEdit = isLitTrimChanged();
            }
            return isActivityEdit;
        }
        return false;
    }

    /**
     * Returns the first item of the given type that matches a picked file, or null for a null list
     * or no match. Local items match on their source path, ignoring case. Remote items match when
     * the file name taken from the second URL of getFitinImageUrl equals the picked file's name.
     * Example: a remote URL ending in abc.jpg matches a picked path ending in abc.jpg in any
     * folder.
     */
    private ActivityItem findExistingItem(List<ActivityItem> items, String srcFilePath, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() == type) {
                    if (LitClassUtils.isLocal(item)) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData != null && srcFilePath.equalsIgnoreCase(localFileData.getSrcFilePath())) {
                            return item;
                        }
                    } else {
                        FileData localFileData = FileDataUtils.createFileData(item.getData());
                        String[] url = ImageUrlUtil.getFitinImageUrl(localFileData, mThumbWidth, mThumbHeight, true);
                        if (url != null && !TextUtils.isEmpty(url[1])) {
                            if (TextUtils.equals(BTFileUtils.getFileNameByPath(url[1])
                                    , BTFileUtils.getFileNameByPath(srcFilePath))) {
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
     * Supplies the bound files to the inherited editor code. Returns null when no list item
     * exists.
     */
    @Override
    protected List<FileItem> getFileItemList() {
        if (listItem == null) {
            return null;
        }
        return listItem.fileItemList;
    }

    /**
     * actiType becomes 1 only when a binder bound a type 1 item, so this is true exactly when the
     * source held a video.
     */
    @Override
    protected boolean isVideoActType() {
        return listItem != null && listItem.actiType == 1;
    }

    /**
     * Make ListItem init as Lit Activity
     */
    private void bindLitActivity() {
        // The header is rebuilt from the class-style activity. The time is its millisecond
        // actiTime and createTime is the current time. For shareType 1, itemNum is forced to 1.
        if (litActivity != null) {
            listItem.actState = 2;
            listItem.bid = mCurBabyId;
            listItem.actId = V.toLong(litActivity.getActid(), 0l);
            listItem.key = BaseItem.createKey(listItem.actId);
            // actiType starts at 4096. bindLitItems may change it to 1 or 4 depending on the item
            // types it meets.
            listItem.actiType = 4096;
            listItem.days = 0;
            listItem.time = new Date(V.toLong(litActivity.getActiTime()));
            listItem.createTime = new Date(System.currentTimeMillis());
            if (!TextUtils.isEmpty(litActivity.getDes())) {
                listItem.des = SmileyParser.getInstance().addSmileySpans(this,
                        litActivity.getDes().trim(), false);
            } else {
                listItem.des = "";
            }
            boolean forTopSliderEvent = shareType == 1;
            listItem.itemNum = V.toInt(litActivity.getItemNum());
            if (forTopSliderEvent) {
                listItem.itemNum = 1;
            }
            listItem.audioNum = 0;
            listItem.audioData = null;
            listItem.fileItemList = new ArrayList<>();
            bindLitItems(litActivity.getItemList(), forTopSliderEvent);
            // If audio parsing left audioData null, the count is zeroed so that it matches.
            if (listItem.audioData == null) {
                listItem.audioNum = 0;
            }
        }
    }

    /**
     * Turns class-style items into list item fields by type. Type 2 sets the audio, except for
     * forTopSliderEvent. Type 6 sets the location. Type 5 sets the welcome text and actiType 4.
     * Type 0 adds a photo FileItem and type 1 a video FileItem with actiType 1. Types 3, 4 and 7
     * are ignored, and items with null or empty data are skipped.
     */
    private void bindLitItems(List<ActivityItem> items, boolean forTopSliderEvent) {
        if (items != null) {
            // Items without an item id get negative ids. These start at -100 and drop by one per
            // bound file (-100, -101, ...), so two such files never share an id.
            long key = -100;
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null || TextUtils.isEmpty(item.getData())) {
                    continue;
                }
                int type = V.toInt(item.getType(), 0);
                if (type == 2) {
                    if (!forTopSliderEvent) {
                        listItem.audioNum++;
                        String url = item.getData();
                        listItem.localAudio = LitClassUtils.isLocal(item);
                        if (listItem.localAudio) {
                            listItem.audioData = FileDataUtils.createLocalFileData(url);
                        } else {
                            listItem.audioData = FileDataUtils.createFileData(url);
                        }
                        listItem.audioDataItemId = V.toLong(item.getItemid(), 0);
                    }
                } else if (type == 6) {
                    listItem.locationData = GsonUtil.convertJsonToObj(item.getData(), LocationData.class);
                } else if (type == 3
                        || type == 4
                        || type == 7) {
                    // nothing to bind for these types
                } else if (type == 5) {
                    listItem.des = getString(R.string.str_lit_class_welcome_activity);
                    listItem.actiType = 4;
                } else if (type == 0) {
                    // For forTopSliderEvent, only the photo whose item id equals itemId is kept. A
                    // null id is skipped.
                    if (forTopSliderEvent &&
                            (item.getItemid() == null || item.getItemid() != itemId)) {
                        continue;
                    }
                    FileItem fileItem = new FileItem(listItem.itemType, i, 1, listItem.key);
                    fileItem.local = LitClassUtils.isLocal(item);
                    fileItem.isVideo = false;
                    fileItem.setData(item.getData());
                    fileItem.id = V.toLong(item.getItemid(), key);
                    key--;
                    // Images that FileDataUtils.isLongImage accepts get fitType 2.
                    if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                        fileItem.fitType = 2;
                    }
                    listItem.fileItemList.add(fileItem);
                } else if (type == 1) {
                    FileItem fileItem = new FileItem(listItem.itemType, i, listItem.key);
                    fileItem.local = LitClassUtils.isLocal(item);
                    fileItem.isVideo = true;
                    fileItem.setData(item.getData());
                    fileItem.id = V.toLong(item.getItemid(), key);
                    key--;
                    listItem.actiType = 1;
                    if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                        fileItem.fitType = 2;
                    }
                    listItem.fileItemList.add(fileItem);
                }

            }
        }
    }

    /**
     * Timeline counterpart of bindLitItems that checks shareType directly. Type 2 sets audio
     * unless shareType is 1. Type 6 sets the location. Type 0 adds a photo, and for shareType 1
     * only the photo with itemId. Type 1 adds a video and sets actiType 1. Types 3, 4, 5 and 8 are
     * ignored, so unlike bindLitItems, type 5 adds no welcome text.
     */
    private void bindActivityItems(List<com.dw.btime.dto.activity.ActivityItem> items) {
        if (items != null) {
            long key = -100;
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem item = items.get(i);
                if (item == null || TextUtils.isEmpty(item.getData())) {
                    continue;
                }
                int type = V.toInt(item.getType(), 0);
                if (type == 2) {
                    if (shareType != 1) {
                        listItem.audioNum++;
                        String url = item.getData();
                        listItem.localAudio = ActivityMgr.isLocal(item);
                        if (listItem.localAudio) {
                            listItem.audioData = FileDataUtils.createLocalFileData(url);
                        } else {
                            listItem.audioData = FileDataUtils.createFileData(url);
                        }
                        listItem.audioDataItemId = V.toLong(item.getItemid(), 0);
                    }
                } else if (type == 3
                        || type == 8
                        || type == 4
                        || type == 5) {
                    // nothing to bind for these types
                } else if (type == 6) {
                    listItem.locationData = GsonUtil.convertJsonToObj(item.getData(), LocationData.class);
                } else if (type == 0) {
                    if (shareType != 1 ||
                            (item.getItemid() != null && item.getItemid() == itemId)) {
                        FileItem fileItem = new FileItem(listItem.itemType, i, 1, listItem.key);
                        fileItem.local = ActivityMgr.isLocal(item);
                        fileItem.isVideo = false;
                        fileItem.setData(item.getData());
                        fileItem.id = V.toLong(item.getItemid(), key);
                        key--;
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        listItem.fileItemList.add(fileItem);
                    }
                } else if (type == 1) {
                    FileItem fileItem = new FileItem(listItem.itemType, i, listItem.key);
                    fileItem.local = ActivityMgr.isLocal(item);
                    fileItem.isVideo = true;
                    fileItem.setData(item.getData());
                    fileItem.id = V.toLong(item.getItemid(), key);
                    key--;
                    listItem.actiType = 1;
                    if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                        fileItem.fitType = 2;
                    }
                    listItem.fileItemList.add(fileItem);
                }
            }
        }
    }

    /**
     * Make ListItem init as Activity
     */
    private void bindActivity() {
        // Unlike bindLitActivity, this takes time and createTime from the source, keeps the source
        // itemNum and does not set bid.
        if (shareActivity != null) {
            listItem.actState = 2;
            listItem.actId = V.toLong(shareActivity.getActid());
            listItem.key = BaseItem.createKey(listItem.actId);
            listItem.actiType = 4096;
            listItem.days = 0;
            listItem.time = shareActivity.getActiTime();
            listItem.createTime = shareActivity.getCreateTime();
            if (!TextUtils.isEmpty(shareActivity.getDes())) {
                listItem.des = SmileyParser.getInstance().addSmileySpans(this,
                        shareActivity.getDes().trim(), false);
            } else {
                listItem.des = "";
            }
            // itemNum keeps the source count even for shareType 1, where fewer files may be bound.
            listItem.itemNum = V.toInt(shareActivity.getItemNum(), 0);
            listItem.audioNum = 0;
            listItem.audioData = null;
            listItem.fileItemList = new ArrayList<FileItem>();
            bindActivityItems(shareActivity.getItemList());
            if (listItem.audioData == null) {
                listItem.audioNum = 0;
            }
        }
    }

    /**
     * Both binders are called, but each one returns at once unless its activity is set. onCreate
     * sets at most one of them, so at most one binder fills the item.
     */
    private void initListItem() {
        listItem = new ActiListItem(0);
        bindLitActivity();
        bindActivity();
    }

    /**
     * Removes items of type 7 and 9 in place. It walks backwards so that a removal does not shift
     * indexes not yet visited. Example: types [0, 7, 9, 0] become [0, 0]. Items with a null type
     * stay.
     */
    private void removeDeletedTypes(List<com.dw.btime.dto.activity.ActivityItem> items) {
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                com.dw.btime.dto.activity.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        (item.getType() == 7
                                || item.getType() == 9)) {
                    items.remove(i);
                }
            }
        }
    }

    /**
     * Same backward in-place removal for types 2, 6, 7, 9 and 1001. Items with a null type stay.
     */
    private void removeNonEditable(List<com.dw.btime.dto.activity.ActivityItem> items) {
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                com.dw.btime.dto.activity.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null && (
                        item.getType() == 2
                                || item.getType() == 6
                                || item.getType() == 7
                                || item.getType() == 9
                                || item.getType() == 1001
                )) {
                    items.remove(i);
                }
            }
        }
    }

    /**
     * Changes the incoming activity before binding. For shareType 1, the description is cleared:
     * timeline items lose types 2, 6, 7, 9 and 1001, and class-style items lose only types 2 and
     * 6. For other share types, timeline items lose types 7 and 9, while class-style items are
     * left unchanged.
     */
    private void stripActivityForEdit() {
        if (shareActivity != null) {
            List<com.dw.btime.dto.activity.ActivityItem> items = shareActivity.getItemList();
            if (shareType == 1) {
                shareActivity.setDes("");
                removeNonEditable(items);
            } else {
                removeDeletedTypes(items);
            }
        } else if (litActivity != null) {
            List<ActivityItem> items = litActivity.getItemList();
            if (shareType == 1) {
                litActivity.setDes("");
                if (items != null) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ActivityItem item = items.get(i);
                        if (item != null && item.getType() != null && (
                                item.getType() == 2
                                        || item.getType() == 6
                        )) {
                            items.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the audio screen with request code 65282. The path passed is the edited name when it
     * differs from the original. Otherwise it is the bound audio's path: the source path for local
     * audio, or the second remote URL. For remote audio, the first URL and the duration are passed
     * too. A null URL array shows error 100 and opens nothing.
     */
    @Override
    protected void toAudioAct() {
        String url = null;
        String addNewAudioFilename;
        String imgUrl = null;
        int audioTime = 0;
        if (listItem != null) {
            // localAudio is true only when the binder built audioData as LocalFileData, which this
            // cast depends on.
            if (listItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) listItem.audioData;
                url = localFileData.getSrcFilePath();
            } else if (listItem.audioData != null) {
                FileData audioUrl = (FileData) listItem.audioData;
                String[] imageUrl = ImageUrlUtil.getFileUrl(audioUrl);
                if (imageUrl == null) {
                    CommonUI.showError(this, 100);
                    return;
                }
                imgUrl = imageUrl[0];
                url = imageUrl[1];

                // A null duration is passed as 0.
                Integer duration = audioUrl.getDuration();
                audioTime = (duration == null ? 0 : duration);
            }
            if (!TextUtils.equals(mAudioFilename, mOriAudioFilename)) {
                addNewAudioFilename = mAudioFilename;
            }else {
                addNewAudioFilename = url;
            }
            NewActAudioActivity.open(this, mCurBabyId, true, false,
                    addNewAudioFilename, imgUrl, audioTime,
                    65282);
        } else {
            addNewAudioFilename = mAudioFilename;
            imgUrl = null;
            audioTime = 0;
            NewActAudioActivity.open(this, mCurBabyId, true, false,
                    addNewAudioFilename, imgUrl, audioTime,
                    65282);
        }
    }

    /**
     * Always returns false, so refreshPrivacyText always adds one to a non-empty viewer count
     * before checking for the current user.
     */
    private boolean isOwnerIncluded() {
        return false;
    }

    @Override
    public String getPageName() {
        return "Qbb_Add_Record_Share";
    }


}
