/*
 * Runs the screen that creates a new baby timeline record or edits an existing one: text, photos
 * or one video, an audio clip, location, tags, visibility and syncing to other babies. In edit
 * mode, initEditActivityInfo finds the stored Activity and wraps it in an ActiListItem.
 * setExpressionVisible then copies its media, audio, location, tags and times into the inherited
 * editor fields. On save, create mode assembles a fresh local Activity from those fields, while
 * edit mode compares each part against the stored record and writes it back only if something
 * differs. A background face scan over the chosen pictures decides whether a red dot is shown on
 * the sync row.
 */
package com.dw.btime.addrecorder;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.NewActAudioActivity;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.bbstory.BBStoryProvider;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MediaCloudFile;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.struct.FaceAgeDetItem;
import com.dw.btime.fd.struct.FaceItemList;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.location.LatLong;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BTAvatarGroupView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.bbstory.dto.bbstory.BBStoryActivityItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Most editor state used here (params, mVisibles, the audio and video fields, the tag lists,
 * mDesEt) is inherited from AddRecoder; this subclass fills it from the intent or the edited
 * record and turns it back into an Activity.
 */
public class AddBabyRecorder extends AddRecoder {
    /**
     * The record being edited. It stays null in create mode; in edit mode, initEditActivityInfo
     * finishes the screen if it cannot be found.
     */
    private Activity editActivity = null;
    /**
     * Wrapper built from editActivity that supplies actiType, fileItemList, audio data and times.
     * Several edit-only helpers read it without a null check, so they rely on edit mode having set
     * it.
     */
    private ActiListItem actiListItem = null;
    /**
     * Lets onWindowFocusChanged move focus into the description field only once, on the first
     * focus gain with no media.
     */
    private boolean focusPending = true;

    private View syncDivider;
    private View syncView;
    private BTAvatarGroupView avatarGroupView;
    /**
     * Ids of the other babies this record is also posted to. It starts empty when creating, is
     * taken from the record when editing a local one, and is replaced by the picker result for
     * request 101. It is compared and logged as JSON.
     */
    private List<Long> syncBids;
    /**
     * Relationship of the current baby. It limits which babies the sync picker offers, and the
     * value 1000 keeps the sync row hidden.
     */
    private int relationship;
    private View syncRedDot;
    /**
     * Tracking string from the intent, passed as the extra of the Create_Acti log only for story
     * records.
     */
    private String logTrackInfo;

    /**
     * templateId and bbStoryFrom are read from the intent only when isBBStory or fromBBStoryCreate
     * is set; otherwise they keep 0 and null.
     */
    private long templateId;
    private String bbStoryFrom;
    private View bbStoryShareLayout;
    private View bbStoryShareTv;

    /**
     * Builds the editor in a fixed order: views, then tag lists, then edit-record loading or
     * create-mode defaults, then the update calls that render the state those steps set. Moving an
     * update call above the state it renders would show stale values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0x00FF0000);
        Intent intent = getIntent();
        logTrackInfo = intent.getStringExtra("extra_bbstory_logtrack_info");

        sourceFrom = intent.getIntExtra("source_from", 0);
        setContentView(R.layout.addnew);
        setupSoftkeyInputHelper();
        bbStoryShareTv = findViewById(R.id.tv_addnew_bbstory_share);
        bbStoryShareLayout = findViewById(R.id.layout_addnew_bbstory_share);
        if (isBBStory || fromBBStoryCreate) {
            templateId = getIntent().getLongExtra("current_template_id", 0);
            bbStoryFrom = getIntent().getStringExtra("bbstory_from");
        }

        mDeleteView = findViewById(R.id.ll_delete);
        View tvDelete = findViewById(R.id.tv_delete);
        // The delete row's click handler opens the delete confirmation dialog; it does not delete
        // straight away.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSwitchBarBottom();
            }
        });

        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(this);

        focusView = findViewById(R.id.view_focus);

        initPhotoVideoZone();
        initPhotoZone();

        // A non-null savedInstanceState means the screen is being restored, so existing tag lists
        // are kept rather than cleared.
        openTimelineTagList(null != savedInstanceState);

        initTagBar();

        initTitleBar();
        initDesEt();
        initSyncView();
        // The hint depends on whether the current baby record is a pregnancy.
        if (BabyDataUtils.isPregnancy(mCurBabyId)) {
            mDesEt.setHint(R.string.str_add_new_preg_hint);
        } else {
            mDesEt.setHint(R.string.str_add_new_hint);
        }
        String actiTextHistoryNew = null;
        if (mIsEdit) {
            BTViewUtils.setViewVisible(mDeleteView);
            // Loads the edited record into the editor. The restore flag stops it from overwriting
            // mVisibles with the stored visibility.
            setExpressionVisible(null != savedInstanceState);
        } else {
            // Create mode pre-fills the text saved from an earlier attempt; onDestroy clears that
            // history again.
            actiTextHistoryNew = BTEngine.singleton().getActivityMgr().getActivityTextHistory();
            // Action type 1 starts with video selected. Type 2 arrives with a recorded audio file
            // and its length in the intent.
            if (mActionType == 1) {
                mVideoSelected = true;
            }

            if (mActionType == 2) {
                mAudioFilename = intent.getStringExtra("extra_audio_file");
                mAudioTime = intent.getLongExtra("extra_audio_time", 0);
                mAudioSelected = true;
            }

            // Records started from these two story sources get the growth-MV tag, added only when
            // the resource string is non-empty.
            if ("bbstory_from_qbbUrl".equals(bbStoryFrom)
                    || "bbstory_from_local".equals(bbStoryFrom)) {
                String growthMV = getString(R.string.str_growth_mv);
                if (!TextUtils.isEmpty(growthMV)) {
                    addTimelineTag(growthMV);
                }
            }
            // Unless the screen was opened with mIsSend, it adds the tag named in the intent, or
            // IMediaConfig.worksTag when none is given. Duplicates are ignored by addTimelineTag.
            if (!mIsSend) {
                String tagName = intent.getStringExtra("extra_timeline_tag_name");
                String toAddTag = tagName == null ? IMediaConfig.worksTag : tagName;
                addTimelineTag(toAddTag);
            }
            mVideoChanged = true;
        }
        setPhotoZoneToggledIfNeed();
        initPhotoTipView();
        initClipVideoIndicatorView();
        updatePhotoZone();
        updatePhotoVideoZone();
        initVideoZone();
        initRecord();
        initPrivacy();
        setRecordTime(mActiDateType);
        hidePhotoShopIndicator();
        updateLocationUI();
        updateDesEt();
        // The history text is set after updateDesEt, so it is what the field ends up showing, with
        // the cursor placed after its last character.
        if (!TextUtils.isEmpty(actiTextHistoryNew)) {
            mDesEt.setBTText(actiTextHistoryNew);
            mDesEt.setSelection(actiTextHistoryNew.length());
        }
        updateDragIndicatorMargin();
        // The clip indicator state is set only when toClip allows clipping for this record.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        if (commonMgr.checkIfNeedRequestPoiCode()) {
            commonMgr.requestLocationPOICode();
        }
        // Passes the restore flag again so the tag bar keeps its restored state rather than the
        // initial one.
        updateTagBarWhenInit(null != savedInstanceState);
        requestInitialFocus();
    }

    /**
     * Keeps two tag lists with an initial capacity of 3: the original tags and the current tags.
     * They are compared later to detect tag edits. A list is created if missing, and cleared only
     * when not restoring, so restored contents survive.
     */
    private void openTimelineTagList(boolean updateLis) {
        if (null == oriTimelineTagList) {
            oriTimelineTagList = new ArrayList<>(3);
        } else if (!updateLis) {
            oriTimelineTagList.clear();
        }
        if (null == timelineTagList) {
            timelineTagList = new ArrayList<>(3);
        } else if (!updateLis) {
            timelineTagList.clear();
        }
    }

    /**
     * Adds the tag to both lists, skipping empty strings and tags already present. Tags added
     * while loading therefore count as original, not as edits.
     */
    private void addTimelineTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (!oriTimelineTagList.contains(tag)) {
                oriTimelineTagList.add(tag);
            }
            if (!timelineTagList.contains(tag)) {
                timelineTagList.add(tag);
            }
        }
    }


    /**
     * Hides the sync row first, then shows it only in create mode or when editing from the local
     * timeline. It also requires that the baby exists, is not a pregnancy, has a non-null
     * relationship other than 1000, and that other babies share that relationship. Each early
     * return leaves the row hidden.
     */
    private void initSyncView() {
        syncDivider = findViewById(R.id.divider_sync_iv);
        syncView = findViewById(R.id.sync_view);
        syncRedDot = syncView.findViewById(R.id.sync_red);
        avatarGroupView = (BTAvatarGroupView) findViewById(R.id.avatar_group_view);
        BTViewUtils.setViewGone(syncDivider);
        BTViewUtils.setViewGone(syncView);
        if (!mIsEdit || mFromLocalTimeline) {
            BabyData baby = BabyDataMgr.getInstance().getBaby(mCurBabyId);
            if (null == baby) return;
            if (BabyDataUtils.isPregnancy(mCurBabyId)) return;
            if (null == baby.getRelationship()) return;
            relationship = baby.getRelationship();
            if (relationship == 1000) return;
            List<BabyData> sameRelation = BTEngine.singleton().getBabyMgr()
                    .getSameRelationShipBabyList(relationship, mCurBabyId);
            // One other baby with the same relationship is enough to offer syncing.
            boolean sync = sameRelation != null && sameRelation.size() >= 1;
            if (sync) {
                //同步
                BTViewUtils.setViewVisible(syncDivider);
                BTViewUtils.setViewVisible(syncView);
                // Creating starts with no sync targets. Editing a local record reuses its stored
                // list; editing any other record leaves syncBids as it was, which is null on first
                // use.
                if (!mIsEdit) {
                    syncBids = new ArrayList<>();
                } else {
                    if (ActivityMgr.isLocal(editActivity)) {
                        syncBids = editActivity.getSyncBids();
                    }
                }
                avatarGroupView.setInfo(syncBids);
                // Starts the background face scan that may light the red dot on the sync row.
                detectSyncFaces();
                // Opens the baby picker in multi-select mode, preloaded with the current selection
                // as JSON and filtered by relationship and the current baby id. The choice comes
                // back in onActivityResult under request 101.
                syncView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = SelectBabyActivity.buildIntent(AddBabyRecorder.this, 3, 0, false);
                        intent.putExtra("extra_multi_select_mode", true);
                        if (syncBids != null && syncBids.size() > 0) {
                            intent.putExtra("extra_multi_select_bid_list",
                                    GsonUtil.createGson().toJson(syncBids));
                        }
                        if (relationship > 0) {
                            intent.putExtra("EXTRA_BABY_FILTER_RELATION_SHIP", relationship);
                        }
                        if (mCurBabyId > 0) {
                            intent.putExtra("extra_baby_filter_bid", mCurBabyId);
                        }
                        startActivityForResult(intent, 101);
                        addLog("Click_Sync", null, null);
                    }
                });
            }
        }
    }

    /**
     * Returns at once when no other baby shares the relationship or no media is chosen. The
     * parameter list is copied on the calling thread, so later changes to params do not affect the
     * loop running on the executor.
     */
    private void detectSyncFaces() {
        final List<BabyData> sameRelation = BabyMgr.getSameRelationShipBabies(relationship, mCurBabyId);
        boolean sync = sameRelation != null && !sameRelation.isEmpty();
        if (!sync || params == null || params.size() <= 0) {
            return;
        }
        final List<LargeViewParam> viewParams = new ArrayList<>(params.mLargeViewParams);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (viewParams == null || viewParams.isEmpty()) {
                    return;
                }
                final List<FaceItemList> faceLists = new ArrayList<>(viewParams.size());
                for (LargeViewParam param : viewParams) {
                    // Each mDestroy check stops the work once the screen is destroyed, so results
                    // are not pushed to a dead screen.
                    if (mDestroy) {
                        return;
                    }
                    if (param == null) {
                        continue;
                    }
                    // Face entries for the file come from FDMgr; files with none are skipped.
                    List<FaceAgeDetItem> originalList = FDMgr.instance().queryFaceItemList(param.filePath, param.getMediaStoreId());
                    if (originalList == null || originalList.isEmpty()) {
                        continue;
                    }
                    if (mDestroy) {
                        return;
                    }
                    FaceItemList faceItemList = FaceItemList.build(originalList);
                    // Only pictures showing two or three faces are kept for the age match.
                    if (faceItemList.faceNum < 2 || faceItemList.faceNum > 3) {
                        continue;
                    }
                    faceLists.add(faceItemList);
                }
                if (mDestroy) {
                    return;
                }
                if (Utils.DEBUG) {
                    BTLog.e("MAJI", "there has " + faceLists.size() + " files have 2-3 faces");
                }
                if (mDestroy) {
                    return;
                }
                // The result is applied on the UI thread because updateSyncVisibility changes
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSyncVisibility(faceLists, sameRelation);
                    }
                });
            }
        });
    }

    /**
     * The red dot is lit only when some kept picture matches a sibling and no sync baby has been
     * chosen yet. Each branch also logs whether the dot is lit.
     */
    private void updateSyncVisibility(List<FaceItemList> faceLists, List<BabyData> sameRelation) {
        if (faceLists == null || faceLists.isEmpty()) {
            return;
        }
        boolean hasFaceBaby = false;
        for (FaceItemList faceItems : faceLists) {
            hasFaceBaby = hasFitBaby(faceItems, sameRelation);
            if (hasFaceBaby) {
                break;
            }
        }
        if (Utils.DEBUG) {
            BTLog.e("MAJI", "there has hasFaceBaby " + hasFaceBaby);
        }
        if (hasFaceBaby) {
            if (syncBids != null && !syncBids.isEmpty()) {
                BTViewUtils.setViewGone(syncRedDot);
                updateLocationView(false);
            } else {
                BTViewUtils.setViewVisible(syncRedDot);
                updateLocationView(true);
            }
        } else {
            BTViewUtils.setViewGone(syncRedDot);
            updateLocationView(false);
        }
    }

    /**
     * Only logs a View event for the sync button, with State "1" when the red dot is shown and "0"
     * otherwise. No view is changed here.
     */
    private void updateLocationView(boolean showLit) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("itemType", "Button");
        properties.put("itemId", "Sync");
        properties.put("State", showLit ? "1" : "0");
        addLog("View", null, properties);
    }

    /**
     * A picture matches when, for one same-relationship baby, at least two faces have an estimated
     * age within three years of that baby's age in either direction, with the lower bound clamped
     * to 0. The scan stops at the first matching baby.
     */
    private boolean hasFitBaby(FaceItemList faceList, List<BabyData> sameRelation) {
        boolean hasFace = false;
        if (sameRelation == null || sameRelation.isEmpty() || faceList == null
                || faceList.itemList == null || faceList.itemList.isEmpty()) {
            return false;
        }
        int startAge;
        int endAge;
        for (BabyData baby : sameRelation) {
            long birthTime = baby.getBirthday() == null ? 0 : baby.getBirthday().getTime();
            // months of 30 days, rounded, then converted to years
            int curAge = (int) ((System.currentTimeMillis() - birthTime) / 2592000000L + 3) / 12;
            startAge = curAge - 3;
            endAge = curAge + 3;
            if (startAge < 0) {
                startAge = 0;
            }
            if (Utils.DEBUG) {
                BTLog.e("MAJI", "startAge = " + startAge + ", endAge = " + endAge + ", path = " + faceList.path);
            }
            int fitCount = 0;
            for (FaceAgeDetItem itemFaceAge : faceList.itemList) {
                if (Utils.DEBUG) {
                    BTLog.e("MAJI", "path = " + faceList.path + ", faceAge = " + itemFaceAge.faceAge);
                }
                if (itemFaceAge.faceAge >= startAge && itemFaceAge.faceAge <= endAge) {
                    fitCount++;
                    if (Utils.DEBUG) {
                        BTLog.e("MAJI", "path = " + faceList.path + ", faceAge = " + itemFaceAge.faceAge + ", fitCount = " + fitCount);
                    }
                    // Two matching faces settle the question for this baby, so the inner loop
                    // stops counting.
                    if (fitCount >= 2) {
                        if (Utils.DEBUG) {
                            BTLog.e("MAJI", "path = " + faceList.path + ", fitCount >=2 and break");
                        }
                        break;
                    }
                }
            }
            if (fitCount >= 2) {
                if (Utils.DEBUG) {
                    BTLog.e("MAJI", "path = " + faceList.path + " fit");
                }
                hasFace = true;
                break;
            }
        }
        if (Utils.DEBUG && !hasFace) {
            BTLog.e("MAJI", "there has no fit");
        }
        return hasFace;
    }

    /**
     * Action type 6 opens the keyboard on the description field. Edit mode instead focuses
     * focusView. Both run after a 120 ms delay on the application handler.
     */
    private void requestInitialFocus() {
        if (mActionType == 6) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(mDesEt);
                }
            }, 120);
        } else if (mIsEdit) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                }
            }, 120);
        }
    }

    @Override
    protected boolean isLocalActivity() {
        return mIsEdit && ActivityMgr.isLocal(editActivity);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddBabyRecorder.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        layoutSwitchBarOverExpression();
        FDMgr.fdOldBaby = false;
        BTEngine.singleton().getActivityMgr().setActivityTextHistory("");
    }

    @Override
    public void onResume() {
        super.onResume();
        hidePhotoShopIndicator();
        if (BTViewUtils.isViewVisible(syncView)) {
            addLog("View_Sync", null, null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if ((null == params || params.size() <= 0) && focusPending) {
                mDesEt.requestFocus();
                focusPending = false;
            }
        }
    }

    @Override
    public void onExchange(int fromPos, int toPos) {
        super.onExchange(fromPos, toPos);
        hasPhotoChanged = true;
    }

    @Override
    protected void onBack() {
        if (mIsEdit) {
            String des = mDesEt.getText().toString().trim();
            boolean beenEdited = isEdited(des);
            // A quality change is counted only when nothing else changed, which selects the
            // quality-specific prompt text instead of the general one.
            boolean photoQualityChanged = !beenEdited && (mQualityType != mTmpQualityType);
            if (beenEdited || photoQualityChanged || hasPhotoChanged) {
                BTDialog.showCommonDialog(AddBabyRecorder.this, R.string.str_prompt,
                        (beenEdited || hasPhotoChanged) ? R.string.str_add_new_edit_prompt : R.string.str_add_act_photo_quality_changed_tip,
                        R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                hideSoftKeyBoard(mDesEt);
                                finish();
                                if (mIsEdit && ActivityMgr.isLocal(editActivity)) {
                                    BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, actiListItem.actId);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                return;
            }
        } else {
            // The discard prompt differs for pregnancy records.
            int prompt = R.string.str_baby_cancel_acti_prompt;
            if (BabyDataUtils.isPregnancy(mCurBabyId)) {
                prompt = R.string.str_pgnt_cancel_acti_prompt;
            }
            if (openRecordTimeSelect()) {
                showPromptDlg(prompt);
                return;
            }
        }
        hideSoftKeyBoard(mDesEt);
        finish();
        if (mIsEdit && ActivityMgr.isLocal(editActivity)) {
            BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, actiListItem.actId);
        }
    }

    /**
     * Only runs deleteFtHistory on the executor; nothing in the layout is touched.
     */
    private void layoutSwitchBarOverExpression() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getFirstTimeMgr().deleteFtHistory();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonUI.REQUEST_CODE_TO_SELECT_ACT_PRIVACY || requestCode == 119) {
            if (resultCode == RESULT_OK && data != null) {
                // The viewer list is rebuilt from the strings, skipping empty ones; Long.valueOf
                // throws on non-numeric text. A missing list clears the current viewers.
                ArrayList<String> select_time_stamps = data.getStringArrayListExtra("selected_time");
                if (select_time_stamps != null) {
                    if (mVisibles == null) {
                        mVisibles = new ArrayList<>();
                    } else {
                        mVisibles.clear();
                    }
                    for (int i = 0; i < select_time_stamps.size(); ++i) {
                        String str = select_time_stamps.get(i);
                        if (!TextUtils.isEmpty(str)) {
                            mVisibles.add(Long.valueOf(str));
                        }
                    }
                } else {
                    if(null != mVisibles){
                        mVisibles.clear();
                    }
                }
                // Refreshes the privacy label after a successful privacy result.
                hidePhotoShopIndicator();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // An empty result string means no sync baby was chosen. A string that fails to
                // parse leaves the previous selection in place.
                String bids = data.getStringExtra("extra_multi_select_bid_list");
                if (!TextUtils.isEmpty(bids)) {
                    try {
                        syncBids = GsonUtil.createGson().fromJson(bids,
                                new TypeToken<List<Long>>() {
                                }.getType());
                    } catch (Exception e) {
                    }
                } else {
                    syncBids = new ArrayList<>();
                }
                if (null != avatarGroupView) {
                    avatarGroupView.setInfo(syncBids);
                }
            }
            // The red dot is hidden after any return from the sync picker, even a cancelled one.
            BTViewUtils.setViewGone(syncRedDot);
        }
    }

    @Override
    protected boolean toClip() {
        if (isBBStory) {
            return false;
        }
        if (null == editActivity) {
            return true;
        } else if (ActivityMgr.isLocal(editActivity)) {
            return true;
        } else if (TextUtils.isEmpty(mOriVideoFilename)) {
            return true;
        } else {
            if (mVideoMode > 0) {
                return mVideoMode != 3;
            }
        }
        return false;
    }

    /**
     * Asks before deleting. A record from the local timeline is removed from the pre-upload store
     * and reported back with act_deleted, its id and the clip flag. Any other record is deleted
     * through ActivityMgr with a year and month.
     */
    private void layoutSwitchBarBottom() {
        String prompt = CommonUI.getDeleteActPrompt(AddBabyRecorder.this, mCurBabyId, mActId, 0);
        String title = getResources().getString(R.string.str_prompt);
        BTDialog.showCommonDialog(AddBabyRecorder.this, title, prompt, R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mFromLocalTimeline) {
                            BTEngine.singleton().getActivityMgr().deletePreUploadAct(mActId);
                            Intent data = new Intent();
                            data.putExtra("act_deleted", true);
                            data.putExtra("actId", mActId);
                            data.putExtra("video_cliped", mIsCliped);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            int year = 0;
                            int month = 0;
                            // The year and month come from mYear/mMonth when both are set.
                            // Otherwise they come from the record time: March gives Calendar MONTH
                            // 2, stored as 3.
                            if (mYear != 0 && mMonth != 0) {
                                year = mYear;
                                month = mMonth;
                            } else {
                                GregorianCalendar d = new GregorianCalendar();
                                d.setTime(editActivity.getActiTime());
                                year = d.get(GregorianCalendar.YEAR);
                                month = d.get(GregorianCalendar.MONTH) + 1;
                            }
                            BTEngine.singleton().getActivityMgr().deleteActivity(editActivity, year, month);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Returns true when not editing, or when the record owner (0 if null) is among the chosen
     * viewers. hidePhotoShopIndicator adds one to its count when this returns false.
     */
    private boolean hideLitDragIndicator() {
        if (null == editActivity) {
            return true;
        }
        long activeLogOwner = editActivity.getOwner() != null ? editActivity.getOwner() : 0;
        if (mVisibles != null && mVisibles.size() > 0) {
            int size = mVisibles.size();
            for (int i = 0; i < size; ++i) {
                if (mVisibles.get(i) == activeLogOwner) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the privacy label from the range id that Utils.getActViewRangeId derives. -1002 shows a
     * viewer count, or the private text when the list is empty. -1000 shows the public text and
     * -1001 the private text. Any other id shows that range's name, and the label is left
     * unchanged if the range is not cached.
     */
    private void hidePhotoShopIndicator() {
        if (mPrivacyTv != null) {
            long viewRangeId = Utils.getActViewRangeId(mVisibles, mCurBabyId);
            if (viewRangeId == -1002L) {
                int size = mVisibles != null ? mVisibles.size() : 0;
                if (size > 0) {
                    // Example: viewers [me, A], owner B not in the list: 2 + 1 for the owner - 1
                    // for me = 2 shown.
                    if (!hideLitDragIndicator()) {
                        size++;
                    }
                    long myId = BTEngine.singleton().getUserMgr().getUID();
                    if (null != mVisibles) {
                        for (Long pow : mVisibles) {
                            if (pow != null && pow == myId) {
                                size--;
                                break;
                            }
                        }
                    }
                    String privacy = getResources().getString(R.string.str_add_new_privacy_unknow, size);
                    mPrivacyTv.setText(privacy);
                } else {
                    String privacy = getResources().getString(R.string.str_add_new_privacy_privacy);
                    mPrivacyTv.setText(privacy);
                }
            } else if (viewRangeId == -1000L) {
                String privacy = getResources().getString(R.string.str_add_new_privacy_public);
                mPrivacyTv.setText(privacy);
            } else if (viewRangeId == -1001L) {
                String privacy = getResources().getString(R.string.str_add_new_privacy_privacy);
                mPrivacyTv.setText(privacy);
            } else {
                long uid = BTEngine.singleton().getUserMgr().getUID();
                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                ActivityViewRange range = activityMgr.getActivityViewRange(uid, mCurBabyId, viewRangeId);
                if (range != null) {
                    mPrivacyTv.setText(range.getName());
                }
            }
        }
    }


    @Override
    protected void initEditActivityInfo() {
        if (mIsEdit) {
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            if (mFromMsg) {
                // A failed cast is caught and leaves editActivity null, which ends in the finish
                // path below.
                try {
                    editActivity = (Activity) BTEngine.singleton().getConfig().getSelObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (mFromLocalTimeline) {
                    editActivity = activityMgr.findPreUploadAct(mActId);
                } else {
                    editActivity = activityMgr.findActivity(mCurBabyId, mActId);
                }
            }
            if (editActivity == null) {
                finish();
                activityMgr.cancelEditLocalActivity(mCurBabyId, mActId);
                return;
            }
            BabyData baby = BabyDataMgr.getInstance().getBaby(mCurBabyId);
            actiListItem = new ActiListItem(this, baby, editActivity, 0);
            // A video record sets action type 1 and preselects video; every other record uses
            // action type 3.
            if (actiListItem.actiType == 1) {
                mActionType = 1;
                mVideoSelected = true;
            } else {
                mActionType = 3;
            }

        }
    }

    /**
     * Loads the edited record into the editor. The video or photo params must be built before
     * initActiDateType, because that method reads the first param's date taken. Returns at once if
     * initEditActivityInfo did not build actiListItem.
     */
    private void setExpressionVisible(boolean updateList) {
        if (actiListItem == null) return;
        int fileSize = ArrayUtils.getSize(actiListItem.fileItemList);
        refreshDragIndicator();
        initPhotoParamsFromActivity(fileSize);
        hideDragIndicators();
        List<ActivityItem> itemList = null;
        if (editActivity != null) {
            mDes = TextUtils.isEmpty(editActivity.getDes()) ? "" : editActivity.getDes();
            // A record counts as a story when it contains an item of type 1000.
            isBBStory = Utils.getActiItem(editActivity.getItemList(), 1000) != null;
            mOriVisibles = getVisibleList(editActivity.getVisible());
            itemList = editActivity.getItemList();
        }
        // On restore, mVisibles keeps its saved value instead of being reset from the stored
        // visibility.
        if (!updateList && null != mOriVisibles) {
            mVisibles = new ArrayList<>(mOriVisibles);
        }
        fillTagLayout(itemList);
        loadExtraItemInfo(itemList);
        initActiDateType(fileSize);

        getPhotoLatLong();
        checkActivityLatLong();
    }

    /**
     * Picks the date mode from the stored times. Mode 1 applies when the record has files and its
     * time is within 1800000 ms (30 minutes) of the compare time. Mode 0 applies when it falls on
     * the same day as the creation time. Otherwise mode 2 applies, with the record time as the
     * custom date.
     */
    private void initActiDateType(int fileSize) {
        long createTime = 0;
        long actiTime = 0;
        if (actiListItem.time != null) {
            actiTime = actiListItem.time.getTime();
        } else {
            actiTime = System.currentTimeMillis();
        }
        mOriActiTime = actiTime;
        mEditActiTime = mOriActiTime;
        if (actiListItem.createTime != null) {
            createTime = actiListItem.createTime.getTime();
        }
        long photoTime = getLatelyDate();
        // The compare time is the creation time, unless the first param has a date taken; then the
        // latest photo date is used. Example: record at 10:00 and photo at 10:20 differ by 20
        // minutes, so mode 1 is chosen.
        long compareTime = createTime;
        if (null != params) {
            if (params.size() > 0) {
                if (params.mLargeViewParams.get(0).dateTaken > 0) {
                    compareTime = photoTime;
                }
            }
        }
        mOriCreateTime = createTime;
        if (fileSize > 0 && Math.abs(actiTime - compareTime) < 1800000L) {
            mActiDateType = 1;
        } else if (createTime != 0 && TimeUtils.isTheSameDay(createTime, actiTime)) {
            mActiDateType = 0;
        } else {
            mActiDateType = 2;
            mCustomActiDate = actiTime;
        }
    }

    /**
     * For video records, builds params from the first file and keeps an oriParams copy for
     * isVideoEdited. It copies the trim, scroll and position values into the editor and stores the
     * starting trim values that later comparisons use.
     */
    private void refreshDragIndicator() {
        if (actiListItem.actiType == 1) {
            params = RecorderUtils.initVideoParams(ArrayUtils.isNotEmpty(actiListItem.fileItemList) ? actiListItem.fileItemList.get(0) : null,
                    mVideoThumbWidth, mVideoThumbHeight);
            if (null != params) {
                oriParams = new LargeViewParams(params);
                if (ArrayUtils.isNotEmpty(params.mLargeViewParams)) {
                    LargeViewParam param = params.mLargeViewParams.get(0);
                    mOriVideoFilename = param.videoOriPath;
                    mVideoRecoderFilename = mOriVideoFilename;
                    mLeftTrimBarLeft = param.leftTrimBarLeft;
                    mRightTrimBarLeft = param.rightTrimBarLeft;
                    mScrollPos = param.scrollPos;
                    mStartPos = param.startPos;
                    mEndPos = param.endPos;
                    mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                    mOriRightTrimBarLeft = mRightTrimBarLeft;
                }
            }
        }
    }

    /**
     * For non-video records with files, builds photo params and sets both quality fields to the
     * stored quality. A later difference between them then means the user changed the quality.
     */
    private void initPhotoParamsFromActivity(int fileSize) {
        if (actiListItem.actiType != 1 && fileSize > 0) {
            params = RecorderUtils.initPhotoRecordParams(actiListItem.fileItemList, mThumbWidth, mThumbHeight);
            if(null != params) {
                mTmpQualityType = mQualityType = params.qualityType;
                oriParams = new LargeViewParams(params);
            }
        }
    }

    /**
     * Loads the audio clip. A local clip gives its source path; a remote clip gives entry 1 of the
     * URL array, used only when at least two entries exist. Audio is marked selected only when a
     * name was found. Exceptions are caught and leave it unselected.
     */
    private void hideDragIndicators() {
        try {
            if (actiListItem.audioData != null) {
                if (actiListItem.localAudio) {
                    LocalFileData audioFileData =
                            (LocalFileData) actiListItem.audioData;
                    mAudioTime = V.ti(audioFileData.getDuration());
                    mOriAudioFilename = audioFileData.getSrcFilePath();
                } else {
                    FileData audioFileData =
                            (FileData) actiListItem.audioData;
                    mAudioTime = V.ti(audioFileData.getDuration());
                    String[] audioUrls = ImageUrlUtil.getFileUrl(audioFileData);
                    if (ArrayUtils.getSize(audioUrls) >= 2) {
                        mOriAudioFilename = audioUrls[1];
                    }
                }
                if (!TextUtils.isEmpty(mOriAudioFilename)) {
                    mAudioFilename = mOriAudioFilename;
                    mAudioSelected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the type-6 location item. Coordinates are stored as integers times 10^6, so 31500000
     * becomes 31.5. The location counts as added only if it has an address or a title.
     */
    private void fillTagLayout(List<ActivityItem> itemList) {
        ActivityItem locationItem =
                Utils.getActiItem(itemList, 6);
        if (locationItem != null) {
            LocationData locationData = GsonUtil.convertJsonToObj(locationItem.getData(),
                    LocationData.class);
            if (locationData != null) {
                mLatitude = locationData.getLatitudeE6() / 1E6;
                mLongitude = locationData.getLongitudeE6() / 1E6;
                mActivityLatLong = new LatLong();
                mActivityLatLong.latitude = mLatitude;
                mActivityLatLong.longitude = mLongitude;
                mAddress = locationData.getAddress();
                mLocationTitle = locationData.getName();
            }
        }
        if (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = true;
        }
    }

    /**
     * Item type 7 adds its first-time description as a tag, and type 9 adds its tag name. Type
     * 1000 loads the story type, template and timing, each only when present. Items with a null
     * type are skipped.
     */
    private void loadExtraItemInfo(List<ActivityItem> itemList) {
        if (ArrayUtils.isNotEmpty(itemList)) {
            for (ActivityItem item : itemList) {
                if (item.getType() == null) continue;
                if (item.getType() == 7) {
                    FirstTimeData mFirstTimeData = GsonUtil.convertJsonToObj(item.getData(),
                            FirstTimeData.class);
                    if (null != mFirstTimeData) {
                        addTimelineTag(mFirstTimeData.getDes());
                    }
                } else if (item.getType() == 9) {
                    TagData tagData = GsonUtil.convertJsonToObj(item.getData(), TagData.class);
                    if (null != tagData) {
                        addTimelineTag(tagData.getName());
                    }
                } else if (item.getType() == 1000) {
                    BBStoryActivityItem storyItem = GsonUtil.convertJsonToObj(item.getData(), BBStoryActivityItem.class);
                    if (storyItem != null) {
                        if (storyItem.getStoryType() != null) {
                            storyType = storyItem.getStoryType();
                        }
                        if (storyItem.getTempateId() != null) {
                            storyTemplateId = storyItem.getTempateId();
                        }
                        if (storyItem.getTiming() != null) {
                            storyTiming = storyItem.getTiming();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean hasAudioItem() {
        ActivityItem locationItem =
                Utils.getActiItem(editActivity == null ? null : editActivity.getItemList(), 2);
        return locationItem != null;
    }

    /**
     * Requests the baby's visibility ranges when the cache is empty, so that
     * hidePhotoShopIndicator can later show a range name.
     */
    private void updateDragIndicatorMargin() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<ActivityViewRange> list = activityMgr.getActivityViewRanges(uid, mCurBabyId);
        if (list == null || list.isEmpty()) {
            activityMgr.requestActivityViewRanges(mCurBabyId, uid);
        }
    }

    /**
     * Only for local-timeline edits: reports whether the sync list differs from the stored one,
     * comparing their JSON.
     */
    private boolean showLitDragIndicator() {
        if (!mFromLocalTimeline || editActivity == null) {
            return false;
        } else {
            Gson gson = GsonUtil.createGson();
            String oldSync = gson.toJson(editActivity.getSyncBids());
            String newSync = gson.toJson(syncBids);
            return !TextUtils.equals(oldSync, newSync);
        }
    }

    /**
     * An edit may be saved when any of these holds: text, chosen pictures, audio with a file or a
     * stored item, video with a file or moved trim bars, or a changed sync list. With none of
     * them, saveActivity shows the empty-content tip.
     */
    private boolean hasEditContent(String des) {
        boolean modified = !TextUtils.isEmpty(des);
        modified = modified || ((null != params) && (params.size() > 0));
        modified = modified || (mAudioSelected && (!TextUtils.isEmpty(mAudioFilename) || hasAudioItem()));
        modified = modified || (mVideoSelected && (!TextUtils.isEmpty(mVideoRecoderFilename) ||
                (mOriLeftTrimBarLeft != mLeftTrimBarLeft) || (mOriRightTrimBarLeft != mRightTrimBarLeft)));
        modified = modified || showLitDragIndicator();
        return modified;
    }

    @Override
    protected void saveActivity() {
        if (isBBStory) {
            // Story saves set the TimelineFragment flag before any checks run.
            TimelineFragment.needBlockTipUniqueKey = true;
        }
        if (mDesEt != null) {
            String des = mDesEt.getText().toString().trim();
            if (mIsEdit) {
                if (hasEditContent(des)) {
                    if (des.length() > 3500) {
                        CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                        mIsSaving = false;
                        return;
                    }

                    // buildEditedActivity returns null both when nothing changed and when the new
                    // audio is unusable. The flag separates the two cases: only the audio failure
                    // keeps the screen open.
                    AtomicBoolean failToCreateActivity = new AtomicBoolean(false);
                    Activity activity = buildEditedActivity(des, editActivity, failToCreateActivity);
                    if (failToCreateActivity.get()) {
                        mIsSaving = false;
                        return;
                    }

                    // When pictures are attached and the record is not from the local timeline,
                    // the old-baby tip is closed for this baby.
                    if (!mFromLocalTimeline && params != null && params.size() > 0) {
                        FDMgr.sendCloseOldBabyTipAction(mCurBabyId);
                    }
                    if (ActivityMgr.isWorks(activity)) {
                        Utils.sendRefreshWorkActListEdit(V.toLong(activity.getActid()));
                    }
                    hideSoftKeyBoard(mDesEt);
                    isActivityTranslucent(activity);
                    finish();
                } else {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                }
            } else {
                if (hasNewContent(des)) {
                    if (des.length() > 3500) {
                        CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                        mIsSaving = false;
                        return;
                    }
                    showPhotoShopIndicator();
                } else {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                }
            }
        }


    }

    /**
     * Create-mode content test: text, at least one chosen picture, or a selected audio file.
     */
    private boolean hasNewContent(String des) {
        boolean newContent = !TextUtils.isEmpty(des);
        newContent = newContent || (null != params) && (params.size() > 0);
        newContent = newContent || (mAudioSelected && !TextUtils.isEmpty(mAudioFilename));
        return newContent;
    }

    /**
     * Sets the result for a saved edit. When the edit changed nothing and the record is local, it
     * cancels the pending edit instead, and sets a result only for local-timeline records.
     */
    private void isActivityTranslucent(Activity activity) {
        if (null != activity) {
            long activityId = V.toLong(activity.getActid());
            Utils.sendRefreshTimelineCellListEdit(activityId);
            Intent data = new Intent();
            data.putExtra("actId", activityId);
            data.putExtra("from_edit", mIsEdit);
            data.putExtra("video_cliped", mIsCliped);
            setResult(RESULT_OK, data);
        } else if (ActivityMgr.isLocal(editActivity)) {
            BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, actiListItem.actId);
            if (mFromLocalTimeline) {
                Intent data = new Intent();
                data.putExtra("actId", mActId);
                data.putExtra("from_edit", mIsEdit);
                data.putExtra("video_cliped", mIsCliped);
                setResult(RESULT_OK, data);
            }
        }
    }

    /**
     * Create path: builds and stores the record, closes old-baby tips, logs, then either finishes
     * as a send flow or broadcasts refreshes and returns the new id. A null record means the audio
     * check failed, so the screen stays open.
     */
    private void showPhotoShopIndicator() {
        if (mDesEt != null) {
            String des = mDesEt.getText().toString().trim();
            getResources().getString(R.string.str_add_new_first_time);

            Activity createdActivity = createNewActivity(des);
            if (null == createdActivity) {
                mIsSaving = false;
                return;
            }

            // When pictures are attached and the record is not from the local timeline, the
            // old-baby tip is closed for the current baby and for each non-null sync baby.
            if (!mFromLocalTimeline && params != null && params.size() > 0) {
                FDMgr.sendCloseOldBabyTipAction(mCurBabyId);
                if (null != syncBids && !syncBids.isEmpty()) {
                    for (Long bid : syncBids) {
                        if (null == bid) {
                            continue;
                        }
                        FDMgr.instance().closeOldBabyTip(bid);
                    }
                }
            }
            createdActivity.setSyncBids(syncBids);
            // A creation flagged by FDMgr.fdOldBaby gets an extra Create_Acti log carrying the
            // file count and the "fdnew" source.
            if (FDMgr.fdOldBaby) {
                int fileNum = ActivityMgr.getActFileNum(createdActivity);
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Upload_Photonum", String.valueOf(fileNum));
                properties.put("from", "fdnew");
                addLog("Create_Acti", null, properties);
            }
            hideSoftKeyBoard(mDesEt);
            // In the send flow, the current baby is marked last viewed and the config is flagged
            // as changed; no result intent is set.
            if (mIsSend) {
                Config config = BTEngine.singleton().getConfig();
                BabyDataMgr.getInstance().setLastViewBaby(mCurBabyId);
                config.setLastViewLitClass(0);
                config.setActiChanged(true);
                finish();
            } else {
                // Action type 11 and works records each send their own list refresh. A null id is
                // sent as 0.
                if (mActionType == 11) {
                    Utils.sendRefreshFtActList(createdActivity.getActid() == null ? 0 : createdActivity.getActid());
                }
                if (ActivityMgr.isWorks(createdActivity)) {
                    Utils.sendRefreshWorkActList(createdActivity.getActid() == null ? 0 : createdActivity.getActid());
                }
                long activityId = createdActivity.getActid() == null ? 0 :
                        createdActivity.getActid();
                BtTimeLineUtils.sendRefreshTimeline(mCurBabyId, activityId);
                Intent data = new Intent();
                data.putExtra("actId", activityId);
                data.putExtra("from_edit", mIsEdit);
                data.putExtra("video_cliped", mIsCliped);
                setResult(RESULT_OK, data);
                finish();
                // New story records notify refresh_by_bbstory and save the local id, for the story
                // provider and for the timeline tip manager.
                if (isBBStory) {
                    if (!mIsEdit) {
                        Message msg = new Message();
                        long actid = V.toLong(createdActivity.getActid());
                        BTEngine.singleton().getMessageLooper().sendMessage(
                                "refresh_by_bbstory", msg);
                        BBStoryProvider.getInstance().saveBBStoryLocalActId(mCurBabyId, actid);
                        BTEngine.singleton().getTimeLineTipMgr().setLocalTipRelatedActId(mCurBabyId, activityId);
                    }
                }

            }
        }
    }

    /**
     * Adds the sync ids as JSON under tobidlist only when there is at least one.
     */
    private void putSyncBidsToMap(HashMap<String, String> properties) {
        if (null != syncBids && syncBids.size() > 0) {
            properties.put("tobidlist", GsonUtil.createSimpleGson().toJson(syncBids));
        }
    }

    /**
     * Items are added in this order: video or photos, audio, tags, location, story item. The audio
     * check runs before anything is stored, so a missing or too-short clip returns null with
     * nothing saved. The record gets a generated local id, is marked local, is added through
     * ActivityMgr, and is logged on and off the UI thread.
     */
    private Activity createNewActivity(final String des) {
        HashMap<String, String> properties = new HashMap<>();
        putSyncBidsToMap(properties);
        final Activity createdActivity = new Activity();
        int itemNum = 0;
        ArrayList<ActivityItem> itemList = new ArrayList<>();
        if (mVideoSelected) {
            loadSharedImages(itemList);
            // The log State is "1000" when either trim bar moved from -1 or the video was clipped,
            // and "1001" otherwise.
            boolean hasClip = (mLeftTrimBarLeft != -1) || (mRightTrimBarLeft != -1) || mIsCliped;
            properties.put("State", hasClip ? "1000" : "1001");
        } else {
            appendPhotoItems(itemList, properties);
        }

        boolean error = appendAudioItem(itemList);
        if (error) {
            return null;
        }

        addTimelineTagList(itemList);
        appendLocationItem(itemList);
        appendBBStoryItem(itemList);
        // The item list and count are set only when at least one item exists.
        if (itemList.size() > 0) {
            itemNum = itemList.size();
            createdActivity.setItemNum(itemNum);
            createdActivity.setItemList(itemList);
        }

        BTEngine engine = BTEngine.singleton();
        createdActivity.setVisible(Utils.toJson(mVisibles));
        createdActivity.setPrivacy(null);
        createdActivity.setDes(des);
        createdActivity.setOwnerName(ActiListItem.getLocalCommentOwner(engine.getUserMgr().getUID(), mCurBabyId, createdActivity));

        // The record time comes from the chosen date mode; the creation time is always now.
        long actiTime = hideClipVideoIndicator();
        createdActivity.setActiTime(new Date(actiTime));
        createdActivity.setCreateTime(new Date(System.currentTimeMillis()));
        createdActivity.setBID(mCurBabyId);
        final long uid = engine.getUserMgr().getUID();
        createdActivity.setOwner(uid);
        createdActivity.setLocal(1);
        long mActId = ActivityMgr.generateActivityId();
        createdActivity.setActid(mActId);
        createdActivity.setSyncBids(syncBids);
        engine.getActivityMgr().addActivity(createdActivity, true);
        addLog("Create_Acti", addCreateLogParams(properties), properties);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ActivityMgr.logAddAct(getPageNameWithId(), createdActivity);
            }
        });
        return createdActivity;
    }

    /**
     * Adds one type-0 item per chosen picture, each holding LocalFileData JSON. The target path
     * lies under the upload temp folder and the source path is kept. Size is taken from the param,
     * or read from the file when either side is 0 or less. The quality is logged only outside the
     * local timeline.
     */
    private void appendPhotoItems(ArrayList<ActivityItem> itemList, HashMap<String, String> properties) {
        if (params != null && params.size() > 0) {
            if (!mFromLocalTimeline) {
                properties.put("State", Utils.getQualityLogType(mTmpQualityType));
            }

            for (LargeViewParam param : params.mLargeViewParams) {
                String srcPath = param.filePath;
                ActivityItem item = new ActivityItem();
                LocalFileData fileData = new LocalFileData();
                fileData.setQualityType(mTmpQualityType);
                String type = BTFileUtils.getFileType(srcPath);
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                String desPath = ConfigUtils.getUploadTempPath(srcPath, FileConfig.getUploadActPath());
                fileData.setFilePath(desPath);
                fileData.setSrcFilePath(srcPath);
                fileData.setFileUri(param.fileUri);
                if (param.width > 0 && param.height > 0) {
                    fileData.setWidth(param.width);
                    fileData.setHeight(param.height);
                } else {
                    int imageSize[] = BTBitmapUtils.getImageSize(srcPath, true);
                    fileData.setWidth(imageSize[0]);
                    fileData.setHeight(imageSize[1]);
                }
                fileData.setFarm("file");
                fileData.setDateTaken(param.dateTaken);
                Gson gson = GsonUtil.createGson();
                String json = gson.toJson(fileData);
                item.setLocal(1);
                item.setData(json);
                item.setActid(null);
                item.setType(0);
                itemList.add(item);
            }
        }
    }

    /**
     * Adds a single type-1 item for the first param, using the recorded video path as both target
     * and source, together with the trim, scroll, start/end and mode values. The thumbnail
     * position is stored only when positive.
     */
    private void loadSharedImages(ArrayList<ActivityItem> itemList) {
        if (null != params && params.size() > 0) {
            LargeViewParam param = params.mLargeViewParams.get(0);
            ActivityItem item = new ActivityItem();
            LocalFileData fileData = new LocalFileData();
            String type = BTFileUtils.getFileType(param.videoRecorderPath);
            fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
            fileData.setFilePath(param.videoRecorderPath);
            fileData.setSrcFilePath(param.videoRecorderPath);
            fileData.setFileUri(param.fileUri);
            fileData.setVideoTrimLeft(mLeftTrimBarLeft);
            fileData.setVideoTrimRight(mRightTrimBarLeft);
            fileData.setVideoTrimScroll(mScrollPos);
            fileData.setVideoStartPos(mStartPos);
            fileData.setVideoEndPos(mEndPos);
            fileData.setVideoMode(mVideoMode);
            if (mVideoThumbPos > 0) {
                fileData.setVideoThumbPos(mVideoThumbPos);
            }
            fileData.setWidth(mVideoWidth);
            fileData.setHeight(mVideoHeight);
            fileData.setFarm("file");
            fileData.setDateTaken(param.dateTaken);
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(fileData);
            item.setLocal(1);
            item.setData(json);
            item.setActid(null);
            item.setType(1);
            itemList.add(item);
        }
    }

    /**
     * Fills the log type. Story records also get the template, source and timing, and return the
     * tracking string; all other records return null.
     */
    private String addCreateLogParams(HashMap<String, String> properties) {
        String log = null;
        if (isBBStory) {
            properties.put("Type", "BabyStory");
            properties.put("templateId", String.valueOf(templateId));
            properties.put("from", bbStoryFrom);
            properties.put("scene", String.valueOf(storyTiming));
            log = logTrackInfo;
        } else {
            properties.put("Type", "Activity");
        }
        return log;
    }

    /**
     * Mode 1 uses the latest photo date. Mode 2 uses the custom date unless it is -100. Any other
     * case, or any result at or below 57600000, falls back to now. Example: mode 1 with a latest
     * date of 0 gives the current time.
     */
    private long hideClipVideoIndicator() {
        long actiTime = System.currentTimeMillis();
        if (mActiDateType == 1) {
            actiTime = getLatelyDate();
        } else if (mActiDateType == 2 && mCustomActiDate != -100) {
            actiTime = mCustomActiDate;
        }
        if (actiTime <= 57600000L) {
            actiTime = System.currentTimeMillis();
        }
        return actiTime;
    }

    /**
     * Story records get a type-1000 item. Story type is stored only when 0 or more, and template
     * and timing only when positive.
     */
    private void appendBBStoryItem(ArrayList<ActivityItem> itemList) {
        if (isBBStory) {
            ActivityItem item = new ActivityItem();
            item.setType(1000);
            BBStoryActivityItem storyItem = new BBStoryActivityItem();
            if (storyType >= 0) {
                storyItem.setStoryType(storyType);
            }
            if (storyTemplateId > 0) {
                storyItem.setTempateId(storyTemplateId);
            }
            if (storyTiming > 0) {
                storyItem.setTiming(storyTiming);
            }
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(storyItem);
            item.setData(json);
            itemList.add(item);
        }
    }

    /**
     * Only written when a location was added and has an address or a title. Coordinates are
     * multiplied by 10^6 and truncated by the int cast, so 31.5 becomes 31500000. The item is
     * marked non-local.
     */
    private void appendLocationItem(ArrayList<ActivityItem> itemList) {
        if (mLocationAdded && (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle))) {
            ActivityItem item = new ActivityItem();
            LocationData locData = new LocationData();
            locData.setAddress(mAddress);
            locData.setName(mLocationTitle);
            locData.setLatitudeE6((int) (mLatitude * 1E6));
            locData.setLongitudeE6((int) (mLongitude * 1E6));
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(locData);
            item.setData(json);
            item.setActid(null);
            item.setLocal(0);
            item.setType(6);
            itemList.add(item);
        }
    }


    /**
     * Returns true, after showing a tip, when the chosen audio file is missing or under 1024
     * bytes; the caller then aborts creation. Duration comes from a MediaPlayer that is released
     * right away, and stays 0 if no player could be created.
     */
    private boolean appendAudioItem(ArrayList<ActivityItem> itemList) {
        if (mAudioSelected && mAudioFilename != null
                && !mAudioFilename.equals("")) {
            File file = new File(mAudioFilename);
            if (!file.exists() || (file.length() < 1024L)) {
                CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                return true;
            }

            ActivityItem item = new ActivityItem();
            LocalFileData fileData = new LocalFileData();
            String type = BTFileUtils.getFileType(mAudioFilename);
            fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
            fileData.setFilePath(mAudioFilename);
            fileData.setSrcFilePath(mAudioFilename);
            fileData.setFarm("file");

            int duration = 0;
            MediaPlayer mp = MediaPlayer.create(AddBabyRecorder.this,
                    Uri.parse(mAudioFilename));
            if (mp != null) {
                duration = mp.getDuration();
                mp.release();
            }
            fileData.setDuration(duration);
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(fileData);
            item.setData(json);

            item.setActid(null);
            item.setLocal(1);
            item.setType(2);
            itemList.add(item);
        }
        return false;
    }

    @Override
    protected void toAudioAct() {
        String audioFilename = null;
        String audioPlayUrl = null;
        int audioTime = 0;
        if (actiListItem != null) {
            if (actiListItem.localAudio) {
                LocalFileData audioFileData =
                        (LocalFileData) actiListItem.audioData;
                audioFilename = audioFileData.getSrcFilePath();
            } else if (actiListItem.audioData != null) {
                FileData audioFileData =
                        (FileData) actiListItem.audioData;
                String[] audioUrls = ImageUrlUtil.getFileUrl(audioFileData);
                if (audioUrls == null) {
                    CommonUI.showError(this, 100);
                    return;
                }

                if (audioFileData.getDuration() != null) {
                    audioTime = audioFileData.getDuration();
                }
                audioFilename = audioUrls[1];
                audioPlayUrl = audioUrls[0];
            }
            if (!TextUtils.equals(mAudioFilename, mOriAudioFilename)) {
                audioFilename = mAudioFilename;
            }
        } else {
            audioFilename = mAudioFilename;
        }
        NewActAudioActivity.open(this, mCurBabyId, true, isLocalActivity(),
                audioFilename, audioPlayUrl, audioTime, 65282);
    }

    /**
     * Reports a changed picture set: the count differs from the stored files, or some chosen
     * picture has no matching stored item in getItemPhoto. If no pictures are chosen, any stored
     * file counts as a removal.
     */
    private boolean openPrivacySelect() {
        boolean openPrivacy = false;
        int size = actiListItem.fileItemList != null ? actiListItem.fileItemList.size() : 0;
        if (params != null && params.size() > 0) {
            if (params.size() != size) {
                openPrivacy = true;
            }
            if (!openPrivacy) {
                for (LargeViewParam param : params.mLargeViewParams) {
                    FileItem item = getItemPhoto(param);
                    if (item == null) {
                        openPrivacy = true;
                    }
                }
            }
        } else {
            if (size != 0) {
                openPrivacy = true;
            }
        }
        return openPrivacy;
    }


    /**
     * Reports an audio change. Selected audio differs from the original name (two empty names
     * count as equal), or audio is unselected while an original existed. Any selected video also
     * returns true.
     */
    private boolean logWorksClick() {
        boolean hasOpenWorks = true;
        if (mAudioSelected) {
            if (TextUtils.isEmpty(mAudioFilename) ? TextUtils.isEmpty(mOriAudioFilename)
                    : mAudioFilename.equals(mOriAudioFilename)) {
                hasOpenWorks = false;
            }
        } else if (TextUtils.isEmpty(mOriAudioFilename)) {
            hasOpenWorks = false;
        }
        hasOpenWorks = hasOpenWorks || mVideoSelected;
        if (hasOpenWorks)
            return true;
        else
            return false;
    }


    /**
     * If the record had a location, removing it counts as an edit. Otherwise the current address
     * and title are compared with the stored address and name. If it had none, adding one counts
     * as an edit.
     */
    private boolean isLocationChanged(List<ActivityItem> itemList) {
        // location
        boolean beenEdited = false;
        ActivityItem locationItem =
                Utils.getActiItem(itemList, 6);
        if (locationItem != null) {
            if (!mLocationAdded) {
                beenEdited = true;
            } else {
                String oldData = locationItem.getData();
                LocationData newLocData = new LocationData();
                newLocData.setAddress(mAddress);
                newLocData.setName(mLocationTitle);
                newLocData.setLatitudeE6((int) (mLatitude * 1E6));
                newLocData.setLongitudeE6((int) (mLongitude * 1E6));
                LocationData oldData1 = GsonUtil.convertJsonToObj(
                        oldData, LocationData.class);
                String oldString = oldData1 == null ? "" : oldData1.getAddress();
                String newString = oldData1 == null ? "" : oldData1.getName();
                beenEdited = mLocationAdded && (!TextUtils.equals(mAddress, oldString) || !TextUtils.equals(mLocationTitle, newString));
            }
        } else {
            if (mLocationAdded) {
                beenEdited = true;
            }
        }
        return beenEdited;
    }

    /**
     * Compares the original and current tag lists as JSON. For babies over one and a half years,
     * the works tag is first moved to the end of both copies, so its position alone is not a
     * change. Example: [works, A] and [A, works] both become [A, works], so nothing changed.
     */
    private boolean getTagActiTime() {
        Gson gson = GsonUtil.createGson();
        boolean actiListChanged = false;
        if (TimelineWorksHelper.isBabyOverOneYearHalfOld(mCurBabyId)) {
            String tagWork = getResources().getString(R.string.str_add_new_works);
            List<String> oldV = null;
            if (null != oriTimelineTagList) {
                oldV = new ArrayList<>(oriTimelineTagList);
                if (oldV.remove(tagWork)) {
                    oldV.add(tagWork);
                }
            }
            if (null == oldV) {
                oldV = new ArrayList<>(1);
            }
            List<String> newV = null;
            if (null != timelineTagList) {
                newV = new ArrayList<>(timelineTagList);
                if (newV.remove(tagWork)) {
                    newV.add(tagWork);
                }
            }
            if (null == newV) {
                newV = new ArrayList<>(1);
            }
            actiListChanged = !TextUtils.equals(gson.toJson(oldV), gson.toJson(newV));
        } else {
            actiListChanged = !TextUtils.equals(gson.toJson(oriTimelineTagList), gson.toJson(timelineTagList));
        }

        return actiListChanged;
    }


    /**
     * An empty description is a change only if the stored one was non-empty; otherwise any
     * difference from the stored text counts.
     */
    private boolean isDesChanged(String des) {
        if (TextUtils.isEmpty(des)) {
            return !TextUtils.isEmpty(editActivity.getDes()) ? true : false;
        } else {
            return !des.equals(editActivity.getDes()) ? true : false;
        }
    }


    /**
     * Sorts both viewer lists in place so order is ignored. A null current list is a change only
     * if the original had entries. An empty current list against a null original counts as a
     * change.
     */
    private boolean postSaveDesHistory() {
        boolean mItemChanged = false;
        if (mVisibles == null) {
            if((null != mOriVisibles) && !mOriVisibles.isEmpty()) {
                mItemChanged = true;
            }
        } else {
            Collections.sort(mVisibles);
            if(null != mOriVisibles) {
                Collections.sort(mOriVisibles);
            }
            mItemChanged = !mVisibles.equals(mOriVisibles);
        }
        return mItemChanged;
    }

    /**
     * Checks change sources in turn until one reports a change: media (video or pictures/audio),
     * then location, tags, visibility and description. Moved trim bars are always checked last,
     * whatever the earlier results.
     */
    private boolean isEdited(String des) {
        if (editActivity == null || actiListItem == null)
            return false;
        List<ActivityItem> itemList = editActivity.getItemList();
        boolean beenEdited;

        if (actiListItem.actiType == 1) {
            beenEdited = RecorderUtils.isVideoEdited(oriParams, params);
        } else {
            //Pictures/works
            beenEdited = openPrivacySelect();
            if (!beenEdited) {
                beenEdited = logWorksClick();
            }
        }

        if (!beenEdited) {
            beenEdited = isLocationChanged(itemList);
        }

        if (!beenEdited) {
            beenEdited = getTagActiTime();
        }

        if (!beenEdited) {
            beenEdited = postSaveDesHistory();
        }

        if (!beenEdited) {
            beenEdited = isDesChanged(des);
        }

        beenEdited = beenEdited ||
                ((mOriLeftTrimBarLeft != mLeftTrimBarLeft) || (mOriRightTrimBarLeft != mRightTrimBarLeft));
        return beenEdited;
    }

    /**
     * Create-mode discard test: any text or picture, and for non-video action types also an audio
     * file or a stored audio item, then the inherited isDataChanged. An exception keeps whatever
     * result was reached.
     */
    private boolean openRecordTimeSelect() {
        // Check whether content has been edited or not
        boolean contentChanged = false;
        try {
            contentChanged = !mDesEt.getText().toString().trim().equals("");
            if (mActionType == 1) {
                if (!contentChanged && (null != params) && (params.size() > 0)) {
                    contentChanged = true;
                }
            } else {
                if (!contentChanged && (null != params) && (params.size() > 0)) {
                    contentChanged = true;
                }
                if (!contentChanged) {
                    contentChanged = !TextUtils.isEmpty(mAudioFilename);
                }
                if (!contentChanged) {
                    contentChanged = hasAudioItem();
                }
            }
            if (!contentChanged) {
                contentChanged = isDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentChanged;
    }

    /**
     * True when the video file, both trim bars and the clip flag all match their starting values,
     * so the stored video item can be reused.
     */
    private boolean openPhotoPickerUnused() {
        return !TextUtils.isEmpty(mOriVideoFilename) && mOriVideoFilename.equals(mVideoRecoderFilename) && (mOriLeftTrimBarLeft == mLeftTrimBarLeft) && (mOriRightTrimBarLeft == mRightTrimBarLeft) && !mIsCliped;
    }

    /**
     * True when the same video file is kept, whatever the trim values.
     */
    private boolean showLoadingDialog() {
        return !TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename);
    }

    /**
     * A stored video that is kept unchanged is reused with its local flag. A changed video drops
     * the record's media ids, adds a new local type-1 item and registers the file with
     * MediaStoreMgr. A deselected video only marks an edit. A stored video with an empty file name
     * adds nothing and marks no edit.
     */
    private EditResult updateVideoItem(Activity activity, List<ActivityItem> itemList, ArrayList<ActivityItem> uploadItemList) {
        EditResult result = new EditResult();
        Gson gson = GsonUtil.createGson();

        ActivityItem videoItem = Utils.getActiItem(itemList, 1);
        if (videoItem != null) {
            if (mVideoSelected) {
                if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                    if (openPhotoPickerUnused()) {
                        if (ActivityMgr.isLocal(videoItem)) {
                            videoItem.setLocal(1);
                        } else {
                            videoItem.setLocal(0);
                        }
                        uploadItemList.add(videoItem);
                    } else {
                        // The file URI and date taken come from the first param when present;
                        // otherwise there is no URI and the date is now.
                        long dateTaken = System.currentTimeMillis();
                        String fileUri = null;
                        if (null != params && params.size() > 0) {
                            LargeViewParam param = params.get(0);
                            if (null != param) {
                                fileUri = param.fileUri;
                                dateTaken = param.dateTaken;
                            }
                        }
                        ActivityMgr.deleteMediaIdListWithActivity(activity);
                        result.needEdit = true;
                        ActivityItem item = new ActivityItem();
                        LocalFileData fileData = new LocalFileData();
                        String type = BTFileUtils.getFileType(mVideoRecoderFilename);
                        fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                        if (null != fileUri) {
                            fileData.setFileUri(fileUri);
                        }
                        fileData.setFilePath(mVideoRecoderFilename);
                        fileData.setSrcFilePath(mVideoRecoderFilename);
                        fileData.setFarm("file");
                        fileData.setDateTaken(dateTaken);
                        fileData.setWidth(mVideoWidth);
                        fileData.setHeight(mVideoHeight);
                        fileData.setVideoTrimLeft(mLeftTrimBarLeft);
                        fileData.setVideoTrimRight(mRightTrimBarLeft);
                        fileData.setVideoTrimScroll(mScrollPos);
                        fileData.setVideoStartPos(mStartPos);
                        fileData.setVideoEndPos(mEndPos);
                        fileData.setVideoMode(mVideoMode);
                        if (showLoadingDialog()) {
                            // With the same file kept, duration becomes the clipped span rounded
                            // down to a multiple of 1000; a span of 12345 gives 12000.
                            fileData.setDuration((mEndPos - mStartPos) / 1000 * 1000);
                        }
                        if (mVideoThumbPos > 0) {
                            fileData.setVideoThumbPos(mVideoThumbPos);
                        }

                        String json = gson.toJson(fileData);
                        item.setData(json);
                        item.setActid(null);
                        item.setLocal(1);
                        item.setType(1);
                        uploadItemList.add(item);

                        MediaCloudFile cloudFile = new MediaCloudFile();
                        cloudFile.filePath = mVideoRecoderFilename;
                        cloudFile.fileUri = fileUri;
                        MediaStoreMgr.addMediaStoreId(cloudFile);
                        result.fileUpdated = true;
                    }
                }
            } else {
                result.needEdit = true;
                ActivityMgr.deleteMediaIdListWithActivity(activity);
            }
        } else if (mVideoSelected) {
            ActivityMgr.deleteMediaIdListWithActivity(activity);
            long dateTaken = System.currentTimeMillis();
            String fileUri = null;
            if (null != params && params.size() > 0) {
                LargeViewParam param = params.get(0);
                if (null != param) {
                    fileUri = param.fileUri;
                    dateTaken = param.dateTaken;
                }
            }
            result.needEdit = true;
            ActivityItem item = new ActivityItem();
            LocalFileData fileData = new LocalFileData();
            String type = BTFileUtils.getFileType(mVideoRecoderFilename);
            fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
            if (null != fileUri) {
                fileData.setFileUri(fileUri);
            }
            fileData.setFilePath(mVideoRecoderFilename);
            fileData.setSrcFilePath(mVideoRecoderFilename);
            fileData.setFarm("file");
            fileData.setDateTaken(dateTaken);
            fileData.setWidth(mVideoWidth);
            fileData.setHeight(mVideoHeight);
            fileData.setVideoTrimLeft(mLeftTrimBarLeft);
            fileData.setVideoTrimRight(mRightTrimBarLeft);
            fileData.setVideoTrimScroll(mScrollPos);
            fileData.setVideoStartPos(mStartPos);
            fileData.setVideoEndPos(mEndPos);
            fileData.setVideoMode(mVideoMode);
            if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                fileData.setDuration((mEndPos - mStartPos) / 1000 * 1000);
            }
            String json = gson.toJson(fileData);
            item.setData(json);
            item.setActid(null);
            item.setLocal(1);
            item.setType(1);
            uploadItemList.add(item);

            MediaCloudFile cloudFile = new MediaCloudFile();
            cloudFile.filePath = mVideoRecoderFilename;
            cloudFile.fileUri = fileUri;
            MediaStoreMgr.addMediaStoreId(cloudFile);
            result.fileUpdated = true;
        }
        return result;
    }

    /**
     * Runs only when no video is selected. Reordering, a quality change, a different count, a new
     * picture or removing every picture marks an edit. Each param of mineType 0 reuses its stored
     * item if containActiItem finds one; otherwise a new local type-0 item is built. New files are
     * registered in one MediaStoreMgr call.
     */
    private EditResult updatePhotoItems(Activity activity, List<ActivityItem> itemList, ArrayList<ActivityItem> uploadItemList) {
        EditResult result = new EditResult();
        if (!mVideoSelected) {
            Gson gson = GsonUtil.createGson();
            int photoFileCount = Utils.getActiItemCount(itemList, 0);
            if (swapped() || mQualityType != mTmpQualityType) {
                result.needEdit = true;
            }
            if (params != null && params.size() > 0) {
                if (params.size() != photoFileCount) {
                    result.needEdit = true;
                }
                List<MediaCloudFile> preMediaStoreIds = new ArrayList<>();
                for (LargeViewParam param : params.mLargeViewParams) {
                    MediaCloudFile cloudFile = new MediaCloudFile();
                    String file = param.filePath;
                    cloudFile.filePath = file;
                    cloudFile.fileUri = param.fileUri;
                    if (param.mineType == 0) {
                        ActivityItem item = containActiItem(itemList, file);
                        if (item != null) {
                            if (ActivityMgr.isLocal(item)) {
                                item.setLocal(1);
                            } else {
                                item.setLocal(0);
                            }
                            uploadItemList.add(item);
                        } else {
                            result.needEdit = true;
                            ActivityItem addItem = new ActivityItem();
                            LocalFileData fileData = new LocalFileData();
                            fileData.setQualityType(mTmpQualityType);
                            String type = BTFileUtils.getFileType(file);
                            fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                            String destPath = ConfigUtils.getUploadTempPath(file, FileConfig.getUploadActPath());
                            fileData.setFilePath(destPath);
                            fileData.setSrcFilePath(file);
                            fileData.setFarm("file");
                            fileData.setDateTaken(param.dateTaken);
                            fileData.setFileUri(param.fileUri);
                            if (param.width > 0 && param.height > 0) {
                                fileData.setWidth(param.width);
                                fileData.setHeight(param.height);
                            } else {
                                int imageSize[] = BTBitmapUtils.getImageSize(file, true);
                                fileData.setWidth(imageSize[0]);
                                fileData.setHeight(imageSize[1]);
                            }
                            String json = gson.toJson(fileData);
                            addItem.setData(json);
                            addItem.setActid(null);
                            addItem.setLocal(1);
                            addItem.setType(0);
                            uploadItemList.add(addItem);
                            preMediaStoreIds.add(cloudFile);
                            result.fileUpdated = true;
                        }
                    }
                }
                MediaStoreMgr.addMediaStoreIds(preMediaStoreIds);
                // Removes media store ids for local stored files that are no longer chosen.
                dismissLoadingDialog();
            } else {
                if (photoFileCount != 0) {
                    result.needEdit = true;
                    ActivityMgr.deleteMediaIdListWithActivity(activity);
                }
            }
        }
        return result;
    }

    /**
     * Returns null and sets the failure flag when a newly chosen audio file is missing or under
     * 1024 bytes. A kept or never-present clip carries the stored item over. A cleared or replaced
     * clip resets the audio progress for the record and marks an edit, and a replaced clip also
     * gets a new local type-2 item. Unselecting an existing clip marks an edit.
     */
    private EditResult updateAudioItem(Activity activity, List<ActivityItem> itemList, ArrayList<ActivityItem> uploadItemList, AtomicBoolean failToCreateActivity) {
        EditResult result = new EditResult();
        if (!mVideoSelected) {
            Gson gson = GsonUtil.createGson();
            if (mAudioSelected) {
                if (TextUtils.isEmpty(mAudioFilename)) {
                    if (TextUtils.isEmpty(mOriAudioFilename)) {
                        ActivityItem oldItem = Utils.getActiItem(itemList, 2);
                        if (oldItem != null) {
                            if (ActivityMgr.isLocal(oldItem)) {
                                oldItem.setLocal(1);
                            } else {
                                oldItem.setLocal(0);
                            }
                            uploadItemList.add(oldItem);
                        }
                    } else {
                        if (activity.getActid() != null) {
                            resetAudioProgressNotify(activity.getActid());
                        }
                        result.needEdit = true;
                    }
                } else if (mAudioFilename.equals(mOriAudioFilename)) {
                    ActivityItem oldItem = Utils.getActiItem(itemList, 2);
                    if (oldItem != null) {
                        if (ActivityMgr.isLocal(oldItem)) {
                            oldItem.setLocal(1);
                        } else {
                            oldItem.setLocal(0);
                        }
                        uploadItemList.add(oldItem);
                    }
                } else {
                    if (activity.getActid() != null) {
                        resetAudioProgressNotify(activity.getActid());
                    }
                    File testFile = new File(mAudioFilename);
                    if (!testFile.exists() || (testFile.length() < 1024L)) {
                        failToCreateActivity.set(true);
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return null;
                    }
                    result.needEdit = true;
                    ActivityItem addItem = new ActivityItem();
                    LocalFileData fileData = new LocalFileData();
                    String type = BTFileUtils.getFileType(mAudioFilename);
                    fileData
                            .setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                    fileData.setFilePath(mAudioFilename);
                    fileData.setSrcFilePath(mAudioFilename);
                    fileData.setFarm("file");
                    int duration = 0;
                    MediaPlayer mp = MediaPlayer.create(AddBabyRecorder.this,
                            Uri.parse(mAudioFilename));
                    if (mp != null) {
                        duration = mp.getDuration();
                        mp.release();
                    }
                    fileData.setDuration(duration);
                    String json = gson.toJson(fileData);
                    addItem.setData(json);
                    addItem.setActid(null);
                    addItem.setLocal(1);
                    addItem.setType(2);
                    uploadItemList.add(addItem);
                    result.fileUpdated = true;
                }
            } else {
                if (!TextUtils.isEmpty(mOriAudioFilename)) {
                    result.needEdit = true;
                }
            }
        }
        return result;
    }

    /**
     * With a stored location still added, the new location JSON is compared with the stored
     * string. If they differ, an edit is marked, the stored item's data is replaced and a new
     * type-6 item is added; otherwise the stored item is reused. A removed location only marks an
     * edit, and a new one adds an item.
     */
    private EditResult updateLocationItem(List<ActivityItem> itemList, ArrayList<ActivityItem> uploadItemList) {
        EditResult result = new EditResult();
        Gson gson = GsonUtil.createGson();
        ActivityItem locItem = Utils.getActiItem(itemList, 6);
        if (locItem != null) {
            if (mLocationAdded) {
                String data = locItem.getData();
                LocationData locData = new LocationData();
                locData.setAddress(mAddress);
                locData.setName(mLocationTitle);
                locData.setLatitudeE6((int) (mLatitude * 1E6));
                locData.setLongitudeE6((int) (mLongitude * 1E6));
                String dataJson = gson.toJson(locData);
                if (!dataJson.equals(data)) {
                    locItem.setData(dataJson);
                    result.needEdit = true;

                    ActivityItem addItem = new ActivityItem();
                    String json = gson.toJson(locData);
                    addItem.setData(json);
                    addItem.setActid(null);
                    addItem.setLocal(0);
                    addItem.setType(6);
                    uploadItemList.add(addItem);

                } else {
                    locItem.setLocal(0);
                    uploadItemList.add(locItem);
                }
            } else {
                result.needEdit = true;
            }
        } else {
            if (mLocationAdded) {
                result.needEdit = true;
                ActivityItem addItem = new ActivityItem();
                LocationData locData = new LocationData();
                locData.setAddress(mAddress);
                locData.setName(mLocationTitle);
                locData.setLatitudeE6((int) (mLatitude * 1E6));
                locData.setLongitudeE6((int) (mLongitude * 1E6));
                String json = gson.toJson(locData);
                addItem.setData(json);
                addItem.setActid(null);
                addItem.setLocal(0);
                addItem.setType(6);
                uploadItemList.add(addItem);
            }
        }
        return result;
    }

    /**
     * The story item is written back only while the original video file is kept; replacing the
     * video drops it.
     */
    private void appendBBStoryItemForEdit(ArrayList<ActivityItem> uploadItemList) {
        if (isBBStory) {
            if (!TextUtils.isEmpty(mOriVideoFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                ActivityItem addItem = new ActivityItem();
                addItem.setType(1000);
                BBStoryActivityItem storyItem = new BBStoryActivityItem();
                if (storyType >= 0) {
                    storyItem.setStoryType(storyType);
                }
                if (storyTemplateId > 0) {
                    storyItem.setTempateId(storyTemplateId);
                }
                if (storyTiming > 0) {
                    storyItem.setTiming(storyTiming);
                }
                Gson gson = GsonUtil.createGson();
                String json = gson.toJson(storyItem);
                addItem.setData(json);
                uploadItemList.add(addItem);
            }
        }
    }


    /**
     * Mode 2 with a custom date set uses that date. Modes 0 and 1 use mEditActiTime. Anything else
     * returns the old time, so the caller sees no change.
     */
    private long adjustActiTime(long actiTime) {
        if (mActiDateType == 2 && mCustomActiDate != -100) {
            actiTime = mCustomActiDate;
        } else if (mActiDateType == 1 || mActiDateType == 0) {
            actiTime = mEditActiTime;
        }
        return actiTime;
    }

    /**
     * Sorts both viewer lists in place. When unchanged, the stored visibility string is copied as
     * it is; when changed, the new list is written as JSON. A null current list against a
     * non-empty original marks an edit and leaves visibility unset on the new record.
     */
    private EditResult updateVisibility(Activity activity, Activity oldActivity) {
        EditResult result = new EditResult();
        if (mVisibles == null) {
            if (mOriVisibles == null || mOriVisibles.isEmpty()) {
                activity.setVisible(oldActivity.getVisible());
            } else {
                result.needEdit = true;
            }
        } else {
            Collections.sort(mVisibles);
            if (mOriVisibles != null) {
                Collections.sort(mOriVisibles);
            }
            if (!mVisibles.equals(mOriVisibles)) {
                result.needEdit = true;
                String visitables = Utils.toJson(mVisibles);
                activity.setVisible(visitables);
            } else {
                activity.setVisible(oldActivity.getVisible());
            }
        }
        return result;
    }

    /**
     * Same rule as isDesChanged, applied to the passed-in record and returned as an EditResult.
     */
    private EditResult updateDescription(String des, Activity oldActivity) {
        EditResult result = new EditResult();
        if (TextUtils.isEmpty(des)) {
            if (!TextUtils.isEmpty(oldActivity.getDes())) {
                result.needEdit = true;
            }
        } else {
            if (!des.equals(oldActivity.getDes())) {
                result.needEdit = true;
            }
        }
        return result;
    }

    /**
     * Only local-timeline edits carry the sync list, and they mark an edit when its JSON differs
     * from the stored list.
     */
    private EditResult updateSyncBids(Activity activity, Activity oldActivity) {
        EditResult result = new EditResult();
        if (mFromLocalTimeline) {
            Gson gson = GsonUtil.createGson();
            if (!TextUtils.equals(gson.toJson(oldActivity.getSyncBids()), gson.toJson(syncBids))) {
                result.needEdit = true;
            }
            activity.setSyncBids(syncBids);
        }
        return result;
    }

    /**
     * Builds a replacement record from the per-part results, with items in the order video,
     * photos, audio, location, tags, story. It saves and returns the record only when some part
     * changed. It returns null both when nothing changed and when audio failed, and the flag tells
     * these apart.
     */
    private Activity buildEditedActivity(String des, Activity oldActivity, AtomicBoolean failToCreateActivity) {
        if (oldActivity == null) return null;
        Activity editedActivity = new Activity();
        List<ActivityItem> itemList = oldActivity.getItemList();
        ArrayList<ActivityItem> uploadItemList = new ArrayList<>();
        Gson gson = GsonUtil.createGson();

        //video
        boolean needEdit = false;
        boolean fileUpdated = false;
        EditResult videoEditResult = updateVideoItem(oldActivity, itemList, uploadItemList);
        if (videoEditResult.needEdit) {
            needEdit = true;
        }

        fileUpdated = videoEditResult.fileUpdated;

        //photo
        EditResult photoEditResult = updatePhotoItems(oldActivity, itemList, uploadItemList);
        if (photoEditResult.needEdit) {
            needEdit = true;
        }
        fileUpdated = fileUpdated || photoEditResult.fileUpdated;

        //audio
        EditResult audioEditResult = updateAudioItem(oldActivity, itemList, uploadItemList, failToCreateActivity);
        if (audioEditResult == null) {
            // audio file is missing or too short; caller checks failToCreateActivity
            return null;
        }
        if (audioEditResult.needEdit) {
            needEdit = true;
        }
        fileUpdated = fileUpdated || audioEditResult.fileUpdated;

        //location
        EditResult locationEdit = updateLocationItem(itemList, uploadItemList);
        if (locationEdit.needEdit) {
            needEdit = true;
        }


        //Tag
        addTimelineTagList(uploadItemList);

        // The tag check here compares the JSON exactly, so tag order counts, unlike the works-tag
        // rule in getTagActiTime.
        String oriJson = gson.toJson(oriTimelineTagList);
        String curJson = gson.toJson(timelineTagList);
        if (!TextUtils.equals(oriJson, curJson)) {
            needEdit = true;
        }

        //bbstory
        appendBBStoryItemForEdit(uploadItemList);
        editedActivity.setItemNum(uploadItemList.size());
        editedActivity.setItemList(uploadItemList);

        //visible
        EditResult visibilityEdit = updateVisibility(editedActivity, oldActivity);
        if (visibilityEdit.needEdit) {
            needEdit = true;
        }

        //privacy
        editedActivity.setPrivacy(null);

        //des
        EditResult desEdit = updateDescription(des, oldActivity);
        if (desEdit.needEdit) {
            needEdit = true;
        }

        //sync to bids
        EditResult syncBidsEdit = updateSyncBids(editedActivity, oldActivity);
        if (syncBidsEdit.needEdit) {
            needEdit = true;
        }

        // Other info
        editedActivity.setActid(oldActivity.getActid());
        editedActivity.setDes(des);
        editedActivity.setCreateTime(oldActivity.getCreateTime());
        editedActivity.setBID(oldActivity.getBID());
        editedActivity.setOwner(oldActivity.getOwner());
        editedActivity.setUpdateTime(new Date());

        //actitime
        long oldTime = V.getTimestamp(oldActivity.getActiTime(), System.currentTimeMillis());
        long adjustedTime = adjustActiTime(oldTime);
        // Only a changed record time marks an edit. A changed time at or below 57600000 is
        // replaced with now, and an unchanged time keeps the stored Date.
        if (adjustedTime != oldTime) {
            needEdit = true;
            if (adjustedTime <= 57600000L) {
                adjustedTime = System.currentTimeMillis();
            }
            editedActivity.setActiTime(new Date(adjustedTime));
        } else {
            editedActivity.setActiTime(oldActivity.getActiTime());
        }

        editedActivity.setLocal(1);

        // A local record keeps its isEdit value; a server record starts at 0.
        if (ActivityMgr.isLocal(oldActivity)) {
            editedActivity.setIsEdit(oldActivity.getIsEdit());
        } else {
            editedActivity.setIsEdit(0);
        }

        BTEngine engine = BTEngine.singleton();

        // Local-timeline records are saved in the pre-upload store; all other records go through
        // ActivityMgr with mYear and mMonth.
        if (needEdit) {
            if (mFromLocalTimeline) {
                engine.getActivityMgr().updatePreUploadAct(editedActivity);
            } else {
                engine.getActivityMgr().editActivity(oldActivity, editedActivity, mYear, mMonth);
            }
            return editedActivity;
        }
        return null;
    }

    /**
     * Collects local stored files that containActiItem reports as no longer present and removes
     * their media store ids. Remote files are left alone.
     */
    private void dismissLoadingDialog() {
        if (actiListItem.fileItemList.size() > 0) {
            List<MediaCloudFile> needRemoveMediaStoreIds = new ArrayList<>();
            for (FileItem item : actiListItem.fileItemList) {
                if (item != null && item.fileData != null && !containActiItem(item)) {
                    if (item.local) {
                        LocalFileData fileData = (LocalFileData) item.fileData;
                        if (fileData != null) {
                            MediaCloudFile cloudFile = new MediaCloudFile();
                            String src = fileData.getSrcFilePath();
                            if (!TextUtils.isEmpty(src)) {
                                cloudFile.filePath = src;
                            }
                            String srcUri = fileData.getFileUri();
                            if (!TextUtils.isEmpty(srcUri)) {
                                cloudFile.fileUri = srcUri;
                            }
                            needRemoveMediaStoreIds.add(cloudFile);
                        }
                    }
                }
            }
            if (needRemoveMediaStoreIds.size() > 0) {
                MediaStoreMgr.removeMediaStoreIds(needRemoveMediaStoreIds);
            }
        }
    }

    @Override
    protected List<FileItem> getFileItemList() {
        return actiListItem == null ? null : actiListItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        // True for a stored video record, or whenever video is selected.
        return actiListItem != null && actiListItem.actiType == 1 || mVideoSelected;
    }


    @Override
    protected boolean qualityShow() {
        return isLocalActivity() || !mIsEdit;
    }

    @Override
    protected boolean needSelectedFilesAddInGallery() {
        if (mFromLocalTimeline) {
            return true;
        } else {
            return !mIsEdit;
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_Add_Record";
    }
}
