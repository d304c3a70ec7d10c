/*
 * Base screen for composing or editing a timeline record. A record has a description with an emoji
 * panel, up to 20 photos or one video, optional audio, tags, a record time, privacy and a
 * location. onCreate fills the many fields from the launch intent or the saved bundle. Subclasses
 * plug in through the overridable stubs (saveActivity, onBack, isVideoActType, getFileItemList,
 * initEditActivityInfo and others). The shared LargeViewParams field params holds the chosen
 * media; picker callbacks, onActivityResult handlers and thumbnail drags replace or reorder it,
 * and the photo zone, video zone and record time are then refreshed from it. Keyboard and
 * emoji-panel state live in mKeyboardShow and mExpressionShow, which the soft-key callbacks,
 * switchToTextInput and hideInputPanels keep in step.
 */
package com.dw.btime.addrecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.LocationTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.SelectActPrivacyActivity;
import com.dw.btime.SelectActTimeActivity;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.BTLocationMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.view.ExpressionBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.location.LatLong;
import com.dw.btime.media.VideoPlayActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.timelinetag.TimelineTagListActivity;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.drag.DragScrollView;
import com.dw.btime.view.drag.NewActDragRecyclerView;
import com.dw.btime.view.drag.OnExchangeListener;
import com.dw.btime.view.drag.OnThumbClickListener;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the media-picker listener and the photo zone's drag and thumbnail callbacks, so every
 * change to the media list comes back through this class. The protected hooks that return false,
 * null or do nothing are where subclasses add edit- and save-specific behaviour.
 */
public class AddRecoder  extends BTListBaseActivity implements View.OnClickListener, View.OnTouchListener, SoftKeyInputHelper.SoftKeyInputListener,
        OnMediaParamsSelectedListener, OnExchangeListener, OnThumbClickListener {
    /**
     * Threshold compared against BTLocationUtils.getDistance in checkActivityLatLong. A photo
     * closer than this to the activity location leaves mIsCurrent untouched; a photo at or beyond
     * it sets mIsCurrent to true.
     */
    protected static final double MAX_OFFSET = 1;
    /**
     * Tag cap used by fillTagLayout. When the baby qualifies for the works tag, one slot is
     * reserved for it, so the "add tag" button disappears after two user tags instead of three.
     */
    protected static final int MAX_TAG_NUM = 3;
    /**
     * Stays -1 unless set. In this class, 1 takes the video path (video zone shown, photo zone
     * hidden, and the first param is played). 2 opens the picker in photo-only mode. 3 is set when
     * shared images arrive.
     */
    protected int mActionType = -1;
    protected int mVideoMode;
    protected boolean mVideoSelected = false;
    protected boolean mAudioSelected = false;
    /**
     * Static, so it is measured once and shared by every instance. Used to give the checked works
     * tag the same width as the unchecked "mark works" tag; 0 means not measured, and the layout's
     * own width is kept.
     */
    private static int workTagWidth;
    protected static final int REQUEST_CODE_TO_AUDIO = 0xff02;
    protected TextView mLocationTv;
    protected MonitorEditText mDesEt;
    protected View mLocationView;
    protected View mDeleteView;
    protected NewActDragRecyclerView mPhotoZone;
    protected View mPhotoVideoZone;
    protected View mVideoZone;
    protected ImageView mVideoPlayIv;
    protected ImageView mVideoThumbIv;
    /**
     * -100 is the sentinel for "no custom date". openRecordTimeSelect only sends custom_time, and
     * setRecordTime only shows this date, when the value differs from -100.
     */
    protected long mCustomActiDate = -100;
    /**
     * Date source read by setRecordTime and getTagActiTime: 0 means now or the edit time, 1 means
     * the photos' capture time, 2 means mCustomActiDate. -1 is only transient, because onCreate
     * raises any negative value to 0 on a fresh launch.
     */
    protected int mActiDateType = -1;
    protected TextView mPrivacyTv;
    protected ArrayList<Long> mVisibles = null;
    protected ArrayList<Long> mOriVisibles = null;
    protected ExpressionBar mExpression;
    protected boolean mExpressionShow = false;
    protected boolean mKeyboardShow = false;
    /**
     * Snapshot of the media list taken when the screen is first built. swapped() compares it with
     * params to detect reordering or replacement.
     */
    protected LargeViewParams oriParams;
    protected boolean mIsCurrent = false;
    protected boolean mIsManual = false;
    protected boolean mLocationAdded = false;
    protected boolean mIsEdit = false;
    protected boolean mIsCliped = false;
    protected boolean isBBStory = false;
    protected int storyType = -1;
    protected long storyTemplateId = -1;
    protected long storyTiming = -1;
    protected boolean fromBBStoryCreate = false;
    protected boolean mFromActiShare = false;
    protected String mOriAudioFilename = null;
    protected String mAudioFilename = null;
    protected long mAudioTime = 0;
    protected String mOriVideoFilename = null;
    protected String mVideoRecoderFilename = null;
    protected long mOriActiTime = 0;
    protected long mEditActiTime = 0;
    protected long mOriCreateTime = 0;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mThumbWidth = 0;
    protected int mThumbHeight = 0;
    protected int mVideoThumbWidth = 0;
    protected int mVideoThumbHeight = 0;
    protected int mVideoThumbPos = 0;
    protected long mVideoDuration = 0;
    /**
     * Set before saveActivity runs, so further taps on Save return immediately while it stays
     * true.
     */
    protected boolean mIsSaving = false;
    protected ImageView mDragCancelIv;
    protected LinearLayout mDragIndicatorView;
    protected TextView mDragIndicatorTv;
    protected RelativeLayout mClipVideoIndicatorView;
    protected ImageView mClipVideoIndicatorCancleIv;
    protected boolean mFromMsg = false;
    protected boolean mFromLocalTimeline = false;
    /**
     * Set by onKeyDown, so onKeyUp only reacts to a back press whose key-down reached this
     * activity.
     */
    protected boolean mPressKeyDown = false;
    protected long mActId = 0;
    protected boolean mIsSend = false;
    protected boolean mVideoChanged = false;
    protected boolean worksSelected = false;
    protected int mYear;
    protected int mMonth;
    protected TextView mRecordTimeTv;
    protected DragScrollView mScrollParent;

    protected View focusView;
    protected FlowLayout tagLayout;
    protected ArrayList<String> timelineTagList;
    protected ArrayList<String> oriTimelineTagList;
    protected int sourceFrom;
    protected LargeViewParams params;
    protected long mCurBabyId = 0;
    protected LatLong mPhotoLatLong;
    protected LatLong mActivityLatLong;
    protected int mScrollPos;
    protected int mStartPos;
    protected int mEndPos;
    /**
     * Trim-bar offsets for the clipper. -1 is the intent default meaning "not set"; the
     * saved-state restore defaults them to 0 instead.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mOriLeftTrimBarLeft = -1;
    protected int mOriRightTrimBarLeft = -1;
    /**
     * mQualityType is the launch value. mTmpQualityType starts equal to it, is overwritten by
     * picker and large-view results, and is what gets passed back into the pickers and stored on
     * matched local items.
     */
    protected int mQualityType = -1;
    protected int mTmpQualityType = -1;
    protected SoftKeyInputHelper softKeyInputHelper;

    private ImageView switchIv;
    private View expressionSwitchBar;
    private BTWaittingDialog waitDialog;
    /**
     * Height of the decor view's first child, cached by updateContentHeight; null until first
     * measured.
     */
    private Integer contentHeight;
    /**
     * The two show-flags record which text the single shared drag indicator currently shows.
     * indicatorShowing becomes true the first time either hint appears and is never reset, so each
     * activity instance shows at most one hint, once.
     */
    boolean photoShopIndicatorShow = false;
    boolean litIndicatorShow = false;
    boolean indicatorShowing = false;
    protected String mLocationDistance;
    protected BTLocationMgr mLocationManager;
    protected String mDes;
    protected String mAddress;
    protected double mLatitude;
    protected double mLongitude;
    protected String mLocationTitle;
    protected boolean mFromTimelineCamera;
    protected boolean hasPhotoChanged;
    protected boolean hasAddNewPhoto = false;
    protected boolean mediaPickerParam = false;
    protected AddPhotoHelper mAddPhotoHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is initialised and given this activity as its media listener before any
        // intent parsing, so picker and clip results always have a receiver.
        mediaPickerParam = getIntent().getBooleanExtra("timeline_activity_to_media_picker", false);
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(AddRecoder.this, false);
        mAddPhotoHelper.setOnMediaParamsSelectedListener(this);
        // Keeps the display awake for the whole time this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Dimension defaults. initPhotoZone later overwrites mThumbWidth and mThumbHeight with the
        // photo zone's own reported size.
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);
        mVideoThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_video_width);
        mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_video_height);

        Intent it = getIntent();
        isBBStory = it.getBooleanExtra("is_bbstory", false);
        fromBBStoryCreate = it.getBooleanExtra("from_bbstory_create", false);
        mQualityType = it.getIntExtra("selected_quality_type", -1);
        mIsEdit = it.getBooleanExtra("from_edit", false);
        mCurBabyId = it.getLongExtra("bid", -1);
        mIsSend = it.getBooleanExtra("is_intent_share", false);
        mFromMsg = it.getBooleanExtra("frommsg", false);
        mFromLocalTimeline = it.getBooleanExtra("from_local_timeline", false);
        mFromTimelineCamera = it.getBooleanExtra("from_time_line_camera", false);
        mFromActiShare = it.getBooleanExtra("from_activity_share", false);
        mTmpQualityType = mQualityType;
        String type = null;
        // Edit launches read the record id and its year/month before initEditActivityInfo, so a
        // subclass hook can look up the existing record.
        if (mIsEdit) {
            mActId = it.getLongExtra("actId", 0);
            mYear = it.getIntExtra("year", 0);
            mMonth = it.getIntExtra("month", 0);
        }
        // The hook runs before the saved-state branch, so any value restored from the bundle below
        // overrides what the hook set.
        initEditActivityInfo();

        type = it.getStringExtra("type");
        int actionType = it.getIntExtra("action_type", -1);
        mActionType = actionType;
        // Restore path: every field comes from the keys written by onSaveInstanceState, and intent
        // media parsing is skipped entirely. params is rebuilt only from the encoded "bytes"
        // array; it stays null if that key is missing.
        if (savedInstanceState != null) {
            byte[] bytes = savedInstanceState.getByteArray("bytes");
            params = LargeViewParams.decode(bytes);
            try {
                // Unchecked cast from the bundle. Any exception is printed and mVisibles stays
                // null.
                mVisibles = (ArrayList<Long>) savedInstanceState.getSerializable("visibleList");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoSelected = savedInstanceState.getBoolean("videoSelected");
            mActionType = savedInstanceState.getInt("actionType", -1);
            oriTimelineTagList = savedInstanceState.getStringArrayList("oriTimelineTagList");
            timelineTagList = savedInstanceState.getStringArrayList("timelineTagList");
            mCurBabyId = savedInstanceState.getLong("bid", 0);
            mVideoRecoderFilename = savedInstanceState.getString("recodevideopath");
            mOriVideoFilename = savedInstanceState.getString("orivideopath");
            mVideoWidth = savedInstanceState.getInt("width", 0);
            mVideoHeight = savedInstanceState.getInt("height", 0);
            mCustomActiDate = savedInstanceState.getLong("acti_date", -100);
            mActiDateType = savedInstanceState.getInt("acti_date_type", -1);
            mOriAudioFilename = savedInstanceState.getString("ori_audio_file");
            mAudioFilename = savedInstanceState.getString("audio_file");
            mAudioTime = savedInstanceState.getLong("audio_time", 0);
            mOriActiTime = savedInstanceState.getLong("ori_acti_time", 0);
            mEditActiTime = savedInstanceState.getLong("edit_acti_time", 0);
            mOriCreateTime = savedInstanceState.getLong("ori_create_time", 0);
            mDes = savedInstanceState.getString("des");
            mAddress = savedInstanceState.getString("address");
            mLatitude = savedInstanceState.getDouble("latitude", 0);
            mLongitude = savedInstanceState.getDouble("longitude", 0);
            mLocationTitle = savedInstanceState.getString("title");
            mPhotoLatLong = (LatLong) savedInstanceState.getSerializable("photo_loc");
            mActivityLatLong = (LatLong) savedInstanceState.getSerializable("activity_loc");
            mLocationDistance = savedInstanceState.getString("distance");
            mLocationAdded = savedInstanceState.getBoolean("location_added", false);
            mIsSend = savedInstanceState.getBoolean("is_intent_share", false);
            mVideoChanged = savedInstanceState.getBoolean("video_changed", false);

            mStartPos = savedInstanceState.getInt("start_pos", 0);
            mEndPos = savedInstanceState.getInt("end_pos", 0);
            mVideoMode = savedInstanceState.getInt("video_mode", 0);
            mLeftTrimBarLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
            mRightTrimBarLeft = savedInstanceState.getInt("right_trim_bar_left", 0);
            mScrollPos = savedInstanceState.getInt("scroll_pos", 0);
            mOriLeftTrimBarLeft = savedInstanceState.getInt("ori_left_trim_bar_left", 0);
            mOriRightTrimBarLeft = savedInstanceState.getInt("ori_right_trim_bar_left", 0);
            mVideoThumbPos = savedInstanceState.getInt("video_thumb_pos", 0);
            mVideoDuration = savedInstanceState.getLong("video_duration", 0);
        } else {
            // Fresh launch that is not an edit: media comes from a share, the media picker, a
            // recorded video or story, or a plain photo list.
            if (!mIsEdit) {
                if (mIsSend) {
                    // "bid" defaults to -1 when absent, so this finishes only when the share
                    // intent explicitly carried a baby id of 0.
                    if (mCurBabyId == 0) {
                        finish();
                        return;
                    }
                    ArrayList<Uri> files = it.getParcelableArrayListExtra("file_name");
                    // A MIME type such as "image/jpeg" switches the action type to 3. The files
                    // themselves are decoded asynchronously by loadSharedImages, which fills
                    // params later.
                    if (!TextUtils.isEmpty(type) && type.startsWith("image/")) {
                        mActionType = 3;
                    }
                    loadSharedImages(files);
                } else {
                    if (mediaPickerParam) {
                        // Builds picker-supplied params only if nothing has set params yet. Video
                        // details are copied out only for action type 1.
                        if (params == null) {
                            params = RecorderUtils.initFromMediaPicker(actionType);
                        }
                        if (LargeViewParams.isNotEmpty(params)) {
                            if (mActionType == 1) {
                                LargeViewParam param = params.get(0);
                                mVideoDuration = param.duration;
                                mVideoWidth = param.width;
                                mVideoHeight = param.height;
                                mVideoMode = params.videoMode;

                                mStartPos = param.startPos;
                                mEndPos = param.endPos;
                                // A non-positive end position means "to the end". For example,
                                // duration 15000 with endPos 0 gives mEndPos 15000.
                                if (mEndPos <= 0) {
                                    mEndPos = (int) mVideoDuration;
                                }
                                mLeftTrimBarLeft = param.leftTrimBarLeft;
                                mRightTrimBarLeft = param.rightTrimBarLeft;
                                mScrollPos = param.scrollPos;
                            }
                        }
                    } else if (actionType == 1
                            || (isBBStory && fromBBStoryCreate)) {
                        // Video or story-creation launch. All video metadata comes from intent
                        // extras, and initVideoParams builds a single-entry params list from the
                        // file name and that metadata.
                        storyType = it.getIntExtra("bbstory_type", -1);
                        storyTemplateId = it.getLongExtra("current_template_id", -1);
                        storyTiming = it.getLongExtra("bbstroy_timing", -1);
                        String file = it.getStringExtra("file_name");
                        mVideoDuration = it.getIntExtra("video_duration", 0);
                        mVideoThumbPos = it.getIntExtra("video_thumb_pos", 0);
                        mVideoWidth = it.getIntExtra("width", 0);
                        mVideoHeight = it.getIntExtra("height", 0);
                        mVideoMode = it.getIntExtra("video_mode", 0);

                        mStartPos = it.getIntExtra("video_start_pos", 0);
                        mEndPos = it.getIntExtra("video_end_pos", 0);

                        mLeftTrimBarLeft = it.getIntExtra("video_left_trim", -1);
                        mRightTrimBarLeft = it.getIntExtra("video_right_trim", -1);
                        mScrollPos = it.getIntExtra("scroll_pos", 0);
                        params = RecorderUtils.initVideoParams(file, it.getLongExtra("filedate", -1),
                                mVideoWidth, mVideoHeight, mVideoDuration, mVideoMode,
                                mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos);
                    } else {
                        // Plain photo launch. File names and dates are parallel arrays handed to
                        // initPhotoParams.
                        ArrayList<String> productItemFiles = it.getStringArrayListExtra("file_name");
                        long[] fileDates = it.getLongArrayExtra("filedate");
                        params = RecorderUtils.initPhotoParams(productItemFiles, fileDates);
                    }
                    // Baseline for swapped(); built only when some path produced params.
                    if (params != null) {
                        oriParams = new LargeViewParams(params);
                    }
                }
                // When media exists, the record defaults to the photos' capture time (type 1), and
                // the first GPS position found among the items is cached.
                if (LargeViewParams.isNotEmpty(params)) {
                    getPhotoLatLong();
                    mActiDateType = 1;
                }
            }
            // Guarantees a valid date type. For example, an edit launch whose hook left -1 ends up
            // at 0 (edit time).
            if (mActiDateType < 0) {
                mActiDateType = 0;
            }
        }

        // Only babies that qualify for the works tag need its width measured.
        if (TimelineWorksHelper.isBabyOverOneYearHalfOld(mCurBabyId)) {
            measureWorkTagWidth();
        }
    }

    // Measures the width of the "mark works" tag once, used to size the checked works tag
    private void measureWorkTagWidth() {
        // Inflates the normal tag item with no drawable, sets the "mark works" text at size 13,
        // and records the measured width. An exception leaves the width at 0, which createTagView
        // treats as "keep layout width".
        if (workTagWidth <= 0) {
            try {
                View view = LayoutInflater.from(AddRecoder.this).inflate(R.layout.addnew_tag_item_view, tagLayout, false);
                TextView title = (TextView) view.findViewById(R.id.tag_title);
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                title.setText(R.string.str_add_new_mark_works);
                title.setTextSize(13);
                workTagWidth = BTViewUtils.measureView(view)[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is this activity (onSoftKeyInputShow/Hide). onDestroy detaches it.
     */
    protected void setupSoftkeyInputHelper() {
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, this);
    }

    private void initExpressionBar() {
        mExpression = (ExpressionBar) findViewById(R.id.expression_bar);
        // Binds the emoji panel to the description with the same 3500-character ceiling that
        // afterTextChanged enforces.
        mExpression.bindEt(mDesEt, 3500);
        findViewById(R.id.camera_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked while a video is selected (one video per record) or once 20
                // photos are present, the same cap given to the photo zone.
                if (mVideoSelected) {
                    CommonUI.showTipInfo(AddRecoder.this, getResources().getQuantityString(R.plurals.str_new_act_keboard_add_video_toast, 1, 1));
                } else if (params != null && params.size() >= 20) {
                    CommonUI.showTipInfo(AddRecoder.this, getResources().getString(R.string.str_new_act_keboard_add_photo_toast, 20));

                } else {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("Type", "down");
                    addLog("Click_Photo_Video", null, properties);
                    if (mActionType == 2) {
                        openPhotoPicker(false);
                    } else {
                        openPhotoPicker(true);
                    }
                    // Input panels are closed 200 ms after the picker is requested, on the
                    // application handler.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideInputPanels();
                        }
                    }, 200);
                }
            }
        });
        expressionSwitchBar = findViewById(R.id.expression_switch_bar);
        BTViewUtils.setOnTouchListenerReturnTrue(expressionSwitchBar);
        switchIv = (ImageView) findViewById(R.id.switch_iv);
        switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between keyboard and emoji panel. Hiding the keyboard with
                // mExpressionShow set makes onSoftKeyInputHide reveal the panel. Showing the
                // keyboard clears the flag and swaps the icon back to the emoji glyph.
                if (mKeyboardShow) {
                    hideSoftKeyBoard(mDesEt);
                    mExpressionShow = true;
                    switchIv.setImageResource(R.drawable.ic_im_text);
                } else {
                    mExpressionShow = false;
                    showSoftKeyBoard(mDesEt);
                    if (switchIv != null) {
                        switchIv.setImageResource(R.drawable.ic_community_emoji);
                    }
                }
                // Pins the switch bar at its current top with a 300dp height. The soft-key
                // callbacks later relayout it to the bottom or above the panel.
                fixExpressionBarLayout();
            }
        });
        setExpressionVisible(false);
    }

    private void fixExpressionBarLayout() {
        if(expressionSwitchBar != null) {
            // Precondition: the switch bar's parent must be a FrameLayout, or this cast throws.
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) expressionSwitchBar.getLayoutParams();
            rl.height = BTScreenUtils.dp2px(this, 300);
            int top = expressionSwitchBar.getTop();
            rl.gravity = Gravity.TOP;
            rl.bottomMargin = 0;
            rl.topMargin = top;
            expressionSwitchBar.setLayoutParams(rl);
        }
    }

    /**
     * Places the switch bar directly above the emoji panel by using the panel's lock height as the
     * bottom margin.
     */
    private void layoutSwitchBarOverExpression() {
        if(expressionSwitchBar != null && mExpression != null) {
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) expressionSwitchBar.getLayoutParams();
            if (rl != null) {
                rl.height = getResources().getDimensionPixelOffset(R.dimen.expression_switch_bar_height);
                rl.gravity = Gravity.BOTTOM;
                rl.topMargin = 0;
                rl.bottomMargin = mExpression.getLockHeight();
                expressionSwitchBar.setLayoutParams(rl);
            }
        }
    }

    /**
     * Returns the switch bar to a 46dp strip at the bottom edge; used when the keyboard is up or
     * panels close.
     */
    private void layoutSwitchBarBottom() {
        if(expressionSwitchBar == null) {
            return;
        }
        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) expressionSwitchBar.getLayoutParams();
        if (rl != null) {
            rl.height = BTScreenUtils.dp2px(this, 46);
            rl.gravity = Gravity.BOTTOM;
            rl.topMargin = 0;
            rl.bottomMargin = 0;
            expressionSwitchBar.setLayoutParams(rl);
        }
    }


    /**
     * One indicator view and text serve both the lit-class drag hint and the photo-shop hint; the
     * cancel icon dismisses whichever is showing.
     */
    protected void initPhotoTipView() {
        mDragIndicatorView = (LinearLayout) findViewById(R.id.drag_indicator_rl);
        mDragIndicatorTv = (TextView) mDragIndicatorView.findViewById(R.id.drag_indicator_tv);
        mDragCancelIv = (ImageView) findViewById(R.id.drag_indicator_cancel_iv);
        mDragCancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDragIndicators();
            }
        });
    }

    /**
     * Only acts while the lit hint is flagged and visible. It then stores the dismissal through
     * setShowDragIndicatorFlag(true) and hides the view.
     */
    private void hideLitDragIndicator() {
        if(!litIndicatorShow) {
            return;
        }
        if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getLitClassMgr().setShowDragIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            litIndicatorShow = false;
        }
    }

    private void hidePhotoShopIndicator(){
        if(!photoShopIndicatorShow) {
            return;
        }
        if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
            // Persists the dismissal in ConfigSp so isShowPhotoShopIndicator can reflect it later.
            ConfigSp.getInstance().setShowPhotoShopIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            photoShopIndicatorShow = false;
        }
    }

    private void refreshDragIndicator() {
        // Neither hint is shown for videos (action type 1, or an edited/shared video record). The
        // photo-shop hint wins when both qualify: with 3 photos and both flags on, the photo-shop
        // text is shown.
        boolean videoOrAudio = mActionType == 1 || ((mIsEdit ||mFromActiShare) && isVideoActType());
        if (params == null || mActionType == 1) {
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        boolean showLitIndicator = params.size() >= 2 && litClassMgr.isShowDragIndicator();
        boolean showPhotoShopIndicator = params.size() > 0 && ConfigSp.getInstance().isShowPhotoShopIndicator();
        if(mPhotoZone != null && !videoOrAudio) {
            if(showPhotoShopIndicator) {
                showPhotoShopIndicator();
            } else if(showLitIndicator) {
                showLitDragIndicator();
            }
        }
    }

    /**
     * Hides whichever of the two hints is currently flagged as shown.
     */
    private void hideDragIndicators(){
        if(photoShopIndicatorShow) {
            hidePhotoShopIndicator();
        }
        if(litIndicatorShow) {
            hideLitDragIndicator();
        }
    }

    /**
     * Left margin is the act padding, plus one thumbnail width when audio is selected.
     */
    private void updateDragIndicatorMargin() {
        if(mDragIndicatorView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDragIndicatorView.getLayoutParams();
            if(lp != null) {
                int leftMargin = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_padding);
                if (mAudioSelected) {
                    leftMargin += mThumbWidth;
                }
                lp.leftMargin = leftMargin;
                mDragIndicatorView.setLayoutParams(lp);
            }
        }
    }

    private void showLitDragIndicator() {
        if (params == null) {
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        boolean showLitIndicator = params.size() >= 2 && litClassMgr.isShowDragIndicator();
        // Shows the lit hint only for two or more photos and only if no hint has appeared yet;
        // otherwise it makes sure the view is gone.
        if (showLitIndicator && !indicatorShowing) {
            if (mDragIndicatorView != null) {
                updateDragIndicatorMargin();
                litIndicatorShow = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_lit_add_picture_indicator);
                indicatorShowing = true;
            }
        } else {
            if (mDragIndicatorView != null) {
                mDragIndicatorView.setVisibility(View.GONE);
                litIndicatorShow = false;
            }
        }
    }

    private void showPhotoShopIndicator() {
        if (params == null) {
            return;
        }
        boolean showPhotoShopIndicator = params.size() > 0 && ConfigSp.getInstance().isShowPhotoShopIndicator();
        // Same gating as the lit hint, but one photo is enough.
        if (showPhotoShopIndicator && !indicatorShowing) {
            if (mDragIndicatorView != null) {
                updateDragIndicatorMargin();
                photoShopIndicatorShow = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_click_to_photo_shop_pic);
                indicatorShowing = true;
            }
        } else {
            if (mDragIndicatorView != null) {
                mDragIndicatorView.setVisibility(View.GONE);
                photoShopIndicatorShow = false;
            }
        }
    }

    protected void initClipVideoIndicatorView() {
        mClipVideoIndicatorView = (RelativeLayout) findViewById(R.id.clip_video_indicator_rl);
        mClipVideoIndicatorCancleIv = (ImageView) findViewById(R.id.clip_video_indicator_cancel_iv);
        mClipVideoIndicatorCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideClipVideoIndicator();
            }
        });
        // The clip hint is evaluated only when the subclass enables clipping.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    private void hideClipVideoIndicator() {
        if (mClipVideoIndicatorView != null && mClipVideoIndicatorView.getVisibility() == View.VISIBLE) {
            // Records the dismissal time, which setClipVideoIndicatorStat uses for its 30-day
            // window.
            BTEngine.singleton().getLitClassMgr().setShowClipVideoIndicatorFlag(System.currentTimeMillis());
            mClipVideoIndicatorView.setVisibility(View.GONE);
        }
    }

    protected boolean toClip() {
        return false;
    }

    /**
     * Shows the clip hint when the last dismissal is more than 30 days old (30*24*60*60*1000 =
     * 2,592,000,000 ms) or lies in the future. For example, a stored time of 0 gives an interval
     * equal to now, which exceeds the window, so the hint shows.
     */
    protected void setClipVideoIndicatorStat() {
        if (mVideoZone != null && mVideoZone.getVisibility() == View.VISIBLE) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            boolean isInClipInterval = true;
            long now = System.currentTimeMillis();
            long time = litClassMgr.getLastShowClipVideoIndicatorTime();
            long interval = now - time;
            long oneMonth = (long) 30 * 24 * 60 * 60 * 1000;//millisecond
            //if showed and less than one month ,don't show.
            if (interval > oneMonth || time > now) {
                isInClipInterval = false;
            }
            if (!isInClipInterval) {
                if (mClipVideoIndicatorView != null) {
                    mClipVideoIndicatorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mClipVideoIndicatorView != null) {
                    mClipVideoIndicatorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Save hook, invoked from the title bar once mIsSaving is set; empty here.
     */
    protected void saveActivity() {

    }

    protected void initTagBar() {
        tagLayout = (FlowLayout) findViewById(R.id.tag_bar);
    }

    /**
     * The flag's meaning is the inverse of updateTagBar: false renders oriTimelineTagList and true
     * renders timelineTagList. Both clear the layout first.
     */
    protected void updateTagBarWhenInit(boolean delete) {
        if (tagLayout == null)
            return;
        tagLayout.removeAllViews();
        if (!delete) {
            fillTagLayout(oriTimelineTagList);
        } else {
            fillTagLayout(timelineTagList);
        }
    }

    /**
     * false renders the working timelineTagList (the case every handler in this class uses), and
     * true renders the original list.
     */
    protected void updateTagBar(boolean delete) {
        if (tagLayout == null)
            return;
        tagLayout.removeAllViews();
        if (delete) {
            fillTagLayout(oriTimelineTagList);
        } else {
            fillTagLayout(timelineTagList);
        }
    }

    /**
     * Each tag chip is vertically centred with 12dp left and top margins.
     */
    private FlowLayout.LayoutParams createTagLayoutParams() {
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = ScreenUtils.dp2px(this, 12);
        layoutParams.topMargin = ScreenUtils.dp2px(this, 12);
        return layoutParams;
    }


    /**
     * Converts timelineTagList into items appended to list. Names starting with the first-time
     * label become type 7 with FirstTimeData and FTid -1; any other name becomes type 9 TagData.
     * The works label is skipped in the loop and added once at the end as type 9 if worksSelected
     * is set or the label was in the list. For example, [works, <first-time…>, park] yields type
     * 7, type 9 "park", then type 9 works.
     */
    protected void addTimelineTagList(List<ActivityItem> list) {
        if (list == null)
            return;
        boolean selectedWork = false;
        Gson gson = GsonUtil.createGson();
        String str_work = getResources().getString(R.string.str_add_new_works);
        if (timelineTagList != null && !timelineTagList.isEmpty()) {
            String str_first_time = getResources().getString(R.string.str_add_new_first_time);
            for (String tagName : timelineTagList) {
                if (str_work.equals(tagName)) {
                    selectedWork = true;
                    continue;
                }
                ActivityItem item = new ActivityItem();
                if (tagName.startsWith(str_first_time)) {

                    FirstTimeData firstTimeData = new FirstTimeData();
                    firstTimeData.setDes(tagName);
                    firstTimeData.setFTid((long) -1);
                    item.setData(gson.toJson(firstTimeData));
                    item.setType(7);
                } else {
                    TagData tagData = new TagData();
                    tagData.setName(tagName);
                    item.setData(gson.toJson(tagData));
                    item.setType(9);
                }
                item.setActid(null);
                item.setLocal(0);
                list.add(item);
            }
        }
        if (worksSelected || selectedWork) {
            ActivityItem item = new ActivityItem();
            TagData tagData = new TagData();
            tagData.setName(str_work);
            item.setData(gson.toJson(tagData));
            item.setType(9);
            item.setActid(null);
            item.setLocal(0);
            list.add(item);
        }
    }

    protected boolean qualityShow() {
        return false;
    }

    /**
     * Rebuilds the chips. An empty list yields the first-time and tags placeholders, plus "mark
     * works" for eligible babies. Otherwise the works label is removed (which updates
     * worksSelected for eligible babies), user tags are shown deletable, the tags button is shown
     * while under the cap, and the works chip is drawn checked or unchecked.
     */
    private void fillTagLayout(List<String> tags) {
        View timelineTagView, firstTimeTagView, tagsTagView, workTagView;
        boolean isBabyOverOneYearHalfOld = TimelineWorksHelper.isBabyOverOneYearHalfOld(mCurBabyId);
        if (tags == null || tags.isEmpty()) {
            firstTimeTagView = createTagView(getResources().getString(R.string.str_add_new_first_time), false, tagLayout.getChildCount());
            tagLayout.addView(firstTimeTagView, createTagLayoutParams());
            tagsTagView = createTagView(getResources().getString(R.string.str_ft_tag_title), false, tagLayout.getChildCount());
            tagLayout.addView(tagsTagView, createTagLayoutParams());
            if (isBabyOverOneYearHalfOld) {
                workTagView = createTagView(getResources().getString(R.string.str_add_new_mark_works), false, tagLayout.getChildCount());
                tagLayout.addView(workTagView, createTagLayoutParams());
            }
        } else {
            List<String> currentTags = new ArrayList<>(tags);
            String str_work = getResources().getString(R.string.str_add_new_works);
            if (isBabyOverOneYearHalfOld)
                worksSelected = currentTags.remove(str_work);

            // Happens when the works label was the only tag, so the first-time placeholder shows
            // in place of user tags.
            if (currentTags.isEmpty()) {
                timelineTagView = createTagView(getResources().getString(R.string.str_add_new_first_time), false, tagLayout.getChildCount());
                tagLayout.addView(timelineTagView, createTagLayoutParams());
            } else {
                for (String tag : currentTags) {
                    timelineTagView = createTagView(tag, true, tagLayout.getChildCount());
                    tagLayout.addView(timelineTagView, createTagLayoutParams());
                }
            }
            int maxTagNum = MAX_TAG_NUM;
            if (isBabyOverOneYearHalfOld) {
                maxTagNum = MAX_TAG_NUM - 1;
            }

            // For example, an eligible baby has a cap of 2, so with two user tags the "add tag"
            // button is not shown.
            if (currentTags.size() < maxTagNum) {
                tagsTagView = createTagView(getResources().getString(R.string.str_ft_tag_title), false, tagLayout.getChildCount());
                tagLayout.addView(tagsTagView, createTagLayoutParams());
            }

            if (isBabyOverOneYearHalfOld) {
                if (worksSelected) {
                    workTagView = createTagView(str_work, false, tagLayout.getChildCount());
                    tagLayout.addView(workTagView, createTagLayoutParams());
                } else {
                    workTagView = createTagView(getResources().getString(R.string.str_add_new_mark_works), false, tagLayout.getChildCount());
                    tagLayout.addView(workTagView, createTagLayoutParams());
                }
            }

        }
    }

    /**
     * index is the chip's child position when created. Because user tags are added first, it
     * equals the tag's position in the list without the works label; handleTagResult corrects for
     * that.
     */
    private View createTagView(String tagName, boolean delete, final int index) {
        boolean isBabyOverOneYearHalfOld = TimelineWorksHelper.isBabyOverOneYearHalfOld(mCurBabyId);
        String firstTimeTag = getResources().getString(R.string.str_add_new_first_time);
        String tagsTag = getResources().getString(R.string.str_ft_tag_title);
        String workTag = getResources().getString(R.string.str_add_new_mark_works);
        final String worksTag = getResources().getString(R.string.str_add_new_works);

        View tagItem;
        // The checked works chip uses its own layout.
        if (isBabyOverOneYearHalfOld && worksTag.equals(tagName)) {
            tagItem = LayoutInflater.from(AddRecoder.this).inflate(R.layout.addnew_work_checked_item_view, tagLayout, false);
        } else {
            tagItem = LayoutInflater.from(AddRecoder.this).inflate(R.layout.addnew_tag_item_view, tagLayout, false);
        }

        TextView title = (TextView) tagItem.findViewById(R.id.tag_title);
        title.setText(tagName);
        title.setTextSize(13);
        TextView finalTitle = title;
        title.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked works chip unchecks, the "mark works" chip checks (adding the works
                // label once). Placeholder chips open the tag list, and deletable chips open the
                // editor at their index.
                if (isBabyOverOneYearHalfOld && worksTag.equals(tagName)) {
                    if (timelineTagList != null) {
                        timelineTagList.remove(worksTag);
                    }
                    worksSelected = false;
                    updateTagBar(false);
                    logWorksClick();
                } else if (isBabyOverOneYearHalfOld && workTag.equals(tagName)) {
                    if (timelineTagList == null) {
                        timelineTagList = new ArrayList<>();
                    }
                    if (!timelineTagList.contains(worksTag)) {
                        timelineTagList.add(worksTag);
                    }
                    worksSelected = true;
                    updateTagBar(false);
                    logWorksClick();
                } else if (firstTimeTag.equals(tagName) || tagsTag.equals(tagName)) {
                    if (!delete) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("itemType", "Button");
                        if (firstTimeTag.equals(tagName)) {
                            map.put("itemId", "FirstTime");
                        } else {
                            map.put("itemId", "actiTag");
                        }
                        addLog("Click", null, map);
                        openTimelineTagList(firstTimeTag.equals(tagName));
                    } else {
                        editTimelineTag(tagName, index);
                    }
                } else {
                    editTimelineTag(tagName, index);
                }
            }
        }));
        tagItem.setTag(tagName);
        ImageView close = (ImageView) tagItem.findViewById(R.id.tag_delete);
        // Removes the tag by name and redraws, then logs a delete event depending on how many tags
        // remain.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timelineTagList != null) {
                    timelineTagList.remove(tagName);
                }
                updateTagBar(false);

                HashMap<String, String> map = new HashMap<>();
                map.put("itemType", "Button");
                if (timelineTagList.isEmpty()) {
                    map.put("itemId", "FirstTime");
                    addLog("Click_Delete", null, map);
                } else if (timelineTagList.size() < MAX_TAG_NUM) {
                    map.put("itemId", "actiTag");
                    addLog("Click_Delete", null, map);
                }
            }
        });

        // Styling: "mark works" in assist colour with no icon or close button. Checked works in
        // link colour, widened to workTagWidth when measured. Deletable tags in normal colour with
        // a close button. Placeholders in assist colour with a plus icon.
        if (isBabyOverOneYearHalfOld && workTag.equals(tagName)) {
            finalTitle.setTextColor(ContextCompat.getColor(AddRecoder.this, R.color.text_assist));
            finalTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            BTViewUtils.setViewGone(close);
        } else if (isBabyOverOneYearHalfOld && worksTag.equals(tagName)) {
            finalTitle.setTextColor(ContextCompat.getColor(AddRecoder.this, R.color.text_link));
            View layout = tagItem.findViewById(R.id.work_layout);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            if (layoutParams != null && workTagWidth > 0) {
                layoutParams.width = workTagWidth;
                layout.setLayoutParams(layoutParams);
            }
        } else {
            finalTitle.setTextColor(ContextCompat.getColor(AddRecoder.this, delete ? R.color.text_normal : R.color.text_assist));
            if (delete) {
                finalTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTViewUtils.setViewVisible(close);
            } else {
                finalTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ft_add, 0, 0, 0);
                BTViewUtils.setViewGone(close);
            }
        }


        return tagItem;
    }

    private void logWorksClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("itemType", "Button");
        map.put("itemId", "Works");
        addLog("Click", null, map);
    }

    /**
     * Edit and open both use request code 65281, which onActivityResult routes to handleTagResult;
     * only edit passes a non-negative index.
     */
    private void editTimelineTag(String tagName, int index) {
        TimelineTagListActivity.edit(this, getTagActiTime(), mCurBabyId, tagName, index,
                65281);
    }

    private void openTimelineTagList(boolean isFirstTime) {
        TimelineTagListActivity.open(this, getTagActiTime(), isFirstTime, mCurBabyId,
                65281);
    }

    /**
     * Priority: custom date when type 2. Otherwise a non-zero edit time, then the photos' capture
     * time when type 1, otherwise the current time.
     */
    private long getTagActiTime() {
        long activityTime = System.currentTimeMillis();
        if (mActiDateType == 2) {
            activityTime = mCustomActiDate;
        } else {
            if (mEditActiTime != 0) {
                activityTime = mEditActiTime;
            } else if (mActiDateType == 1) {
                activityTime = getLatelyDate();
            }
        }
        return activityTime;
    }


    /**
     * mDesEt must be found before initExpressionBar, which binds the emoji panel to it.
     */
    protected void initDesEt() {
        mDesEt = (MonitorEditText) findViewById(R.id.et_des);
        initExpressionBar();
        // Screens narrower than 720 px get a 2–4 line box; wider screens get 3–6 lines.
        if (BTScreenUtils.getScreenWidth(this) < 720) {
            mDesEt.setMaxLines(4);
            mDesEt.setMinLines(2);
        } else {
            mDesEt.setMinLines(3);
            mDesEt.setMaxLines(6);
        }
        mDesEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 3500 characters, the text is cut around the cursor and set again, which
                // fires this watcher once more with text now within the limit. The selection move
                // is wrapped because it throws if the index is out of range.
                if (s.length() > 3500) {
                    String des = Utils.afterBeyondMaxText(mDesEt.getSelectionStart(), 3500, s.toString());
                    mDesEt.setBTText(des);
                    try {
                        mDesEt.setSelection(des.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(AddRecoder.this, R.string.str_addnew_text_count_beyond_max);
                }
                // Every change reschedules the draft save.
                postSaveDesHistory();
            }
        });

        mDesEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Stops the parent scroll view from stealing the gesture while the finger is in
                // the text box, and releases it on ACTION_UP. Returning false lets the EditText
                // still handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.et_des) {
                        switchToTextInput();
                    }
                }
                return false;
            }
        });
    }


    /**
     * Debounce: removes any pending save, then posts a new one 1000 ms out. Edits at 0, 300 and
     * 600 ms therefore save once, at about 1600 ms.
     */
    private void postSaveDesHistory() {
        removeCallbacks(saveDesHistoryTask);
        sendMessageOnBase(saveDesHistoryTask, 1000);
    }

    private Runnable saveDesHistoryTask = new Runnable() {
        @Override
        public void run() {
            // Drafts are saved only when composing a new record, before destruction, and never for
            // empty text.
            if (!mIsEdit && mDesEt != null && !mDestroy) {
                String p = mDesEt.getText().toString();
                if (!TextUtils.isEmpty(p)) {
                    BTEngine.singleton().getActivityMgr().setActivityTextHistory(p);
                }
            }
        }
    };

    /**
     * Cancel hook, invoked from the title bar's left item and from back-key release; empty here.
     */
    protected void onBack() {

    }


    protected void initTitleBar() {
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setBackgroundResource(R.color.bg_card_item);
        titleBarV1.setBtLineVisible(false);
        titleBarV1.addLeftText(R.string.cancel, getResources().getColor(R.color.text_assist));
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideSoftKeyBoard(mDesEt);
                onBack();
            }
        });
        titleBarV1.addRightButton(R.string.str_save);
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Ignores repeat Save taps while a save is flagged in progress.
                if (mIsSaving)
                    return;
                mIsSaving = true;
                saveActivity();
            }
        });
    }


    /**
     * The photo zone's own size replaces the dimension defaults, and the zone is capped at 20
     * photos. It is hidden for any video record.
     */
    protected void initPhotoZone() {
        mScrollParent = (DragScrollView) findViewById(R.id.scroll_view);
        mPhotoZone = (NewActDragRecyclerView) findViewById(R.id.photo_zone);
        mPhotoZone.setScrollView(mScrollParent);
        mPhotoZone.setExchangeListener(this);
        int[] widthHeight = mPhotoZone.getSize();
        mThumbWidth = widthHeight[0];
        mThumbHeight = widthHeight[1];
        mPhotoZone.setOnTouchListener(this);
        mPhotoZone.setMaxPhoto(20);
        mPhotoZone.setVisibility(View.VISIBLE);
        mPhotoZone.setListener(this);
        if (mActionType == 1 || mVideoSelected || ((mIsEdit ||mFromActiShare) && isVideoActType())) {
            mPhotoZone.setVisibility(View.GONE);
        } else {
            mPhotoZone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * New records always push params to the zone. Edited or shared records skip it while a video
     * is selected, so the video list is never drawn as photos.
     */
    protected void updatePhotoZone() {
        if (mPhotoZone != null) {
            if (!mIsEdit && !mFromActiShare) {
                mPhotoZone.setFiles(params, mAudioSelected ? mAudioTime : 0);
            } else {
                if (!mVideoSelected) {
                    mPhotoZone.setFiles(params, mAudioSelected ? mAudioTime : 0);
                }
            }
            refreshDragIndicator();
        }
    }

    protected void initPhotoVideoZone() {
        mPhotoVideoZone = findViewById(R.id.photo_video);
    }

    protected void updatePhotoVideoZone() {
        if (mPhotoVideoZone == null)
            return;
        // Bottom padding depends on the content. For example, audio plus 3 photos, or 4 photos
        // without audio, uses padding2; fewer items use the photo padding, and a video uses
        // padding1. Each value has the sub-padding subtracted.
        int def = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_sub_padding);
        int photoPadding = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding);
        int videoPadding = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding1);
        int photoAudioPadding = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding2);
        if (mVideoSelected) {
            mPhotoVideoZone.setPadding(0, 0, 0, videoPadding - def);
        } else {
            if (params != null
                    && ((mAudioSelected && params.size() >= 3)
                    || (!mAudioSelected && params.size() >= 4))) {
                mPhotoVideoZone.setPadding(0, 0, 0, photoAudioPadding - def);
            } else {
                mPhotoVideoZone.setPadding(0, 0, 0, photoPadding - def);
            }
        }
    }

    /**
     * Toggles the zone when fewer than 13 slots are used, counting audio as one. For example, 12
     * photos without audio toggles it, but 12 photos with audio does not.
     */
    protected void setPhotoZoneToggledIfNeed() {
        if (mPhotoZone != null) {
            if (params == null
                    || (!mAudioSelected && params.size() < 13)
                    || (mAudioSelected && params.size() < 12)) {
                mPhotoZone.setToggled(true);
            }
        }
    }

    protected void initVideoZone() {
        mVideoZone = findViewById(R.id.video_zone);
        mVideoZone.setOnTouchListener(this);
        mVideoThumbIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_thumb);
        mVideoPlayIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_play);
        mVideoPlayIv.setOnTouchListener(this);
        mVideoPlayIv.setOnClickListener(videoClickListener);
        mVideoZone.setOnClickListener(videoClickListener);
        // Visible under exactly the condition that hides the photo zone.
        if (mActionType == 1 || mVideoSelected || ((mIsEdit ||mFromActiShare) && isVideoActType())) {
            mVideoZone.setVisibility(View.VISIBLE);
            refreshVideoThumb();
        } else {
            mVideoZone.setVisibility(View.GONE);
        }
    }

    protected boolean isVideoActType() {
        return false;
    }

    protected View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In clip mode, the first param is sent to the clipper with the current trim state,
            // and the clip hint is dismissed. Otherwise a tap plays the video.
            if (toClip()) {
                LargeViewParam param = null;
                if (params != null && params.size() > 0) {
                    param = params.mLargeViewParams.get(0);
                }
                if (param != null && mAddPhotoHelper != null) {
                    Uri uri = null;
                    if (param.fileUri != null) {
                        try {
                            uri = Uri.parse(param.fileUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mAddPhotoHelper.clipVideo(param.videoRecorderPath, uri,
                            mVideoWidth, mVideoHeight, mStartPos, mEndPos,
                            mLeftTrimBarLeft,
                            mRightTrimBarLeft,
                            mScrollPos,
                            !fromBBStoryCreate, !isBBStory);
                }
                hideClipVideoIndicator();
            } else {
                playVideo();
            }
        }
    };

    protected void initRecord() {
        View record = findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordTimeSelect();
            }
        });
        mRecordTimeTv = (TextView) record.findViewById(R.id.iv_record_time);
    }

    /**
     * capture_time is sent only when media exists. When editing, a first item without a taken date
     * falls back to the edit time; otherwise the latest photo date is used.
     */
    private void openRecordTimeSelect() {
        if (isInputPanelShown()) {
            hideInputPanels();
        }
        Intent intent = new Intent(AddRecoder.this, SelectActTimeActivity.class);
        if (params != null && params.size() > 0) {
            LargeViewParam param = null;
            if (mIsEdit) {
                param = params.mLargeViewParams.get(0);
                if (param.dateTaken <= 0) {
                    intent.putExtra("capture_time", mEditActiTime);
                } else {
                    intent.putExtra("capture_time", getLatelyDate());
                }
            } else {
                intent.putExtra("capture_time", getLatelyDate());
            }
        }
        intent.putExtra("from_edit", mIsEdit || mFromActiShare);
        if (mIsEdit || mFromActiShare) {
            intent.putExtra("current_time", mOriCreateTime);
        }
        if (mCustomActiDate != -100) {
            intent.putExtra("custom_time", mCustomActiDate);
        }
        intent.putExtra("date_type", mActiDateType);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_ACT_TIME);
        addLog("Click_Record_Time", null, null);
    }


    /**
     * When editing, only the record's creator, a baby right of 1, or a local-timeline record may
     * change privacy. Visible ids are sent as strings, with null ids skipped and the extra omitted
     * if nothing remains.
     */
    private void openPrivacySelect() {
        if (isInputPanelShown()) {
            hideInputPanels();
        }
        boolean canopen = true;
        if (mIsEdit) {
            Activity activity = null;
            activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBabyId, mActId);
            BabyData babyData = BabyDataMgr.getInstance().getBaby(mCurBabyId);
            if (!Utils.isActivityCreator(activity) && BabyDataUtils.getBabyRight(babyData) != 1 && !mFromLocalTimeline) {
                canopen = false;
            }
        }
        if (canopen) {
            Intent intent = new Intent(AddRecoder.this, SelectActPrivacyActivity.class);
            intent.putExtra("is_edited", mIsEdit);
            intent.putExtra("actId", mActId);
            intent.putExtra("bid", mCurBabyId);
            intent.putExtra("from_local_timeline", mFromLocalTimeline);
            ArrayList<String> ids = null;
            if (mVisibles != null && !mVisibles.isEmpty()) {
                for (Long id : mVisibles) {
                    if (id == null) continue;
                    if (ids == null)
                        ids = new ArrayList<>();
                    ids.add(String.valueOf(id));
                }
            }
            if (ids != null)
                intent.putStringArrayListExtra("ids", ids);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_ACT_PRIVACY);
            addLog("Click_Privacy", null, null);
        } else {
            CommonUI.showTipInfo(AddRecoder.this, R.string.str_have_no_right_to_change);
        }
    }

    /**
     * Type 1 shows capture time (the edit time when editing). Type 0 shows the edit time for
     * edited or shared records, otherwise now. Type 2 shows the custom date unless it is the -100
     * sentinel; anything else shows now.
     */
    protected void setRecordTime(int type) {
        if (mRecordTimeTv == null)
            return;

        String str_date_format = getResources().getString(R.string.data_format_3);
        SimpleDateFormat format = new SimpleDateFormat(str_date_format);
        if (type == 1) {
            long capturetime = mIsEdit ? mEditActiTime : getLatelyDate();
            mRecordTimeTv.setText(format.format(new Date(capturetime)));
        } else if (type == 0) {
            long capturetime = (mIsEdit || mFromActiShare) ? mEditActiTime : System.currentTimeMillis();
            mRecordTimeTv.setText(format.format(new Date(capturetime)));
        } else {
            if (type == 2 && mCustomActiDate != -100) {
                mRecordTimeTv.setText(format.format(new Date(mCustomActiDate)));
            } else {
                long time = System.currentTimeMillis();
                mRecordTimeTv.setText(format.format(new Date(time)));
            }
        }
    }

    /**
     * Parses a JSON array of longs. It returns null for empty input or on a parse error.
     */
    protected ArrayList<Long> getVisibleList(String visible) {
        ArrayList<Long> visibles = null;
        if (!TextUtils.isEmpty(visible)) {
            Gson gson = GsonUtil.createGson();
            Type typeM = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                visibles = gson.fromJson(visible, typeM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return visibles;
    }

    protected void initPrivacy() {
        View privacy = findViewById(R.id.privacy);
        mPrivacyTv = (TextView) findViewById(R.id.iv_privacy_name);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacySelect();
            }
        });
    }

    @Override
    public void onResume() {
        // Only for a timeline-camera launch, and before super.onResume: turns on gesture-unlock
        // display and blocks the five ad-screen slots. onPause clears the flag, so this runs on
        // the first resume only.
        if (mFromTimelineCamera) {
            GesturePWDUtils.setGesturePWDUnlockShow(true);
            AdScreenMgr admgr = BTEngine.singleton().getAdScreenMgr();
            admgr.setAdScreenCanLaunch(1001, false);
            admgr.setAdScreenCanLaunch(1004, false);
            admgr.setAdScreenCanLaunch(1003, false);
            admgr.setAdScreenCanLaunch(1002, false);
            admgr.setAdScreenCanLaunch(1005, false);
        }
        super.onResume();
        // If the emoji panel was up, the keyboard stays hidden on return while the window still
        // resizes.
        if (mExpressionShow) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        logTagViews();

        // Refreshes the cached content height that onSoftKeyInputShow uses for sizing.
        updateContentHeight();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key here must match what onCreate reads back. The description is taken from the
        // live EditText at save time rather than from mDes.
        super.onSaveInstanceState(outState);
        if (params != null) {
            byte[] bytes = LargeViewParams.encode(params);
            if (bytes != null) {
                outState.putByteArray("bytes", bytes);
            }
        }
        outState.putBoolean("videoSelected", mVideoSelected);
        outState.putInt("actionType", mActionType);
        outState.putSerializable("visibleList", mVisibles);
        outState.putStringArrayList("oriTimelineTagList", oriTimelineTagList);
        outState.putStringArrayList("timelineTagList", timelineTagList);
        outState.putInt("width", mVideoWidth);
        outState.putInt("height", mVideoHeight);
        outState.putLong("acti_date", mCustomActiDate);
        outState.putInt("acti_date_type", mActiDateType);
        outState.putString("recodevideopath", mVideoRecoderFilename);
        outState.putString("orivideopath", mOriVideoFilename);
        outState.putString("ori_audio_file", mOriAudioFilename);
        outState.putLong("audio_time", mAudioTime);
        outState.putString("audio_file", mAudioFilename);
        outState.putLong("ori_acti_time", mOriActiTime);
        outState.putLong("edit_acti_time", mEditActiTime);
        outState.putLong("ori_create_time", mOriCreateTime);
        if (mDesEt != null) {
            mDes = mDesEt.getText().toString();
        }
        outState.putString("des", mDes);
        outState.putString("address", mAddress);
        outState.putDouble("latitude", mLatitude);
        outState.putDouble("longitude", mLongitude);
        outState.putString("title", mLocationTitle);
        outState.putString("distance", mLocationDistance);
        outState.putSerializable("photo_loc", mPhotoLatLong);
        outState.putSerializable("activity_loc", mActivityLatLong);
        outState.putBoolean("location_added", mLocationAdded);
        outState.putBoolean("is_intent_share", mIsSend);
        outState.putBoolean("video_changed", mVideoChanged);
        outState.putLong("bid", mCurBabyId);
        outState.putBoolean("from_time_line_camera", mFromTimelineCamera);
        outState.putInt("start_pos", mStartPos);
        outState.putInt("end_pos", mEndPos);
        outState.putInt("video_mode", mVideoMode);
        outState.putInt("left_trim_bar_left", mLeftTrimBarLeft);
        outState.putInt("right_trim_bar_left", mRightTrimBarLeft);
        outState.putInt("scroll_pos", mScrollPos);
        outState.putInt("ori_left_trim_bar_left", mOriLeftTrimBarLeft);
        outState.putInt("ori_right_trim_bar_left", mOriRightTrimBarLeft);
        outState.putInt("video_thumb_pos", mVideoThumbPos);
        outState.putLong("video_duration", mVideoDuration);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, so these two values are applied after onCreate. Note that
        // getLong("bid") defaults to 0 here, while onCreate's restore also uses 0.
        mFromTimelineCamera = savedInstanceState.getBoolean("from_time_line_camera", false);
        mCurBabyId = savedInstanceState.getLong("bid");
    }

    /**
     * Only for edited or shared records with a known activity location. It sets mIsCurrent when no
     * photo has GPS, or when the first item with a readable position is at or beyond MAX_OFFSET
     * from the activity. A closer position returns without changing it.
     */
    protected void checkActivityLatLong() {
        if (mActivityLatLong == null) {
            return;
        }
        if (mIsEdit || mFromActiShare) {
            if (mPhotoLatLong == null) {
                mIsCurrent = true;
                return;
            }
            if (params != null && params.size() > 0) {
                float[] vals = new float[2];
                for (LargeViewParam param : params.mLargeViewParams) {
                    FileItem fileItem = getItemPhoto(param);
                    if (fileItem == null || fileItem.fileData == null) {
                        continue;
                    }
                    if (fileItem.local) {
                        // Local files are read through the file's own GPS tags; items without
                        // coordinates are skipped.
                        if (BTBitmapUtils.getLatLong(((LocalFileData) fileItem.fileData).getExistFilePath(), vals)) {
                            if (BTLocationUtils.getDistance(mActivityLatLong.latitude, mActivityLatLong.longitude,
                                    vals[0], vals[1]) < MAX_OFFSET) {
                                return;
                            }
                            mIsCurrent = true;
                            return;
                        }
                    } else {
                        FileData fileData = (FileData) fileItem.fileData;
                        if (TextUtils.isEmpty(fileData.getGpsInfo())) {
                            continue;
                        }
                        try {
                            // Remote items carry GPS as JSON with rational lati/long strings and
                            // their reference fields. These are converted to floats before the
                            // distance check; a parse error skips the item.
                            JSONObject object = new JSONObject(fileData.getGpsInfo());
                            String latiR = object.optString("latiR");
                            String longR = object.optString("longR");
                            String lati = object.optString("lati");
                            String longitude = object.optString("long");
                            float latiFloat = Utils.convertRationalLatLonToFloat(lati, latiR);
                            float longiFloat = Utils.convertRationalLatLonToFloat(longitude, longR);
                            if (BTLocationUtils.getDistance(mActivityLatLong.latitude, mActivityLatLong.longitude,
                                    latiFloat, longiFloat) < MAX_OFFSET) {
                                return;
                            }
                            mIsCurrent = true;
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes shared URIs off the UI thread and applies the result on it. With 25 files and 20
     * decoded, only the 20-limit tip shows; with 5 files and 4 decoded, the bad-photo tip shows.
     */
    private void loadSharedImages(ArrayList<Uri> files) {
        showLoadingDialog();
        RecorderUtils.loadRecordParam(getContentResolver(), files, new OnRecordInitCallback() {
            @Override
            public void onInited(LargeViewParams params) {
                AddRecoder.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        int count = files != null ? files.size() : 0;
                        if (count > 20) {
                            CommonUI.showTipInfo(AddRecoder.this, getString(R.string.send_photo_up_to, 20));
                            count = 20;
                        }
                        if (count != params.size()) {
                            CommonUI.showTipInfo(AddRecoder.this, R.string.have_bad_photo);
                        }
                        AddRecoder.this.params = params;
                        if (AddRecoder.this.params.size() > 0) {
                            getPhotoLatLong();
                            mActiDateType = 1;
                        }
                        setRecordTime(mActiDateType);
                        updatePhotoZone();
                        updatePhotoVideoZone();
                    }
                });
            }
        });
    }

    /**
     * Any existing wait dialog is closed first, so only one is ever on screen.
     */
    private void showLoadingDialog() {
        if (waitDialog != null) {
            waitDialog.hideWaittingDialog();
            waitDialog = null;
        }
        waitDialog = new BTWaittingDialog(this, false, getResources().getString(R.string.send_loading));
        waitDialog.showWaittingDialog();
    }

    private void hideLoadingDialog() {
        if (waitDialog != null) {
            waitDialog.hideWaittingDialog();
            waitDialog = null;
        }
    }

    /**
     * Restores mDes with emoji spans and puts the cursor at the end. Exceptions are swallowed,
     * leaving the field as it was.
     */
    protected void updateDesEt() {
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                CharSequence text = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(text)) {
                    mDesEt.setText(text);
                    mDesEt.setSelection(text.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The record time derived from the current media list; used whenever date type is 1.
     */
    protected long getLatelyDate() {
        return RecorderUtils.getRecordTime(params);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFromTimelineCamera = false;
    }

    @Override
    public void onDestroy() {
        // Callbacks and helpers are released before super.onDestroy. The media lists are cleared
        // afterwards. The original audio file is deleted only if audio was deselected and the
        // subclass reports a local record.
        removeCallbacks(saveDesHistoryTask);
        hideDragIndicators();
        hideClipVideoIndicator();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        super.onDestroy();
        if (oriParams != null) {
            oriParams.clear();
            oriParams = null;
        }
        if (params != null) {
            params.clear();
            params = null;
        }
        if (!mAudioSelected && !TextUtils.isEmpty(mOriAudioFilename) && isLocalActivity()) {
            BTFileUtils.deleteFile(mOriAudioFilename);
        }
        if (mLocationManager != null) {
            mLocationManager.release();
            mLocationManager = null;
        }
    }

    protected boolean isLocalActivity() {
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
    }

    /**
     * Result of the large-view screen. An empty list clears the zone and params. A capture-time
     * date (type 1) then falls back to 0 if the edit time is on the creation day, else to 2 with
     * the edit time as the custom date. The cached GPS is reset and re-read in every case.
     */
    private void handleMediaResult(Intent data) {
        if (data != null) {
            LargeViewParams params = data.getParcelableExtra("extra_large_view_params");
            mTmpQualityType = data.getIntExtra("selected_quality_type", -1);
            if (LargeViewParams.isEmpty(params)) {
                if (mPhotoZone != null) {
                    mPhotoZone.setFiles(null, mAudioSelected ? mAudioTime : 0);
                    hideDragIndicators();
                }
                if (this.params != null) {
                    this.params.clear();
                    this.params = null;
                }
                if (mActiDateType == 1) {
                    if (TimeUtils.isTheSameDay(mOriCreateTime, mEditActiTime)) {
                        mActiDateType = 0;
                    } else {
                        mActiDateType = 2;
                        mCustomActiDate = mEditActiTime;
                    }
                }
                setRecordTime(mActiDateType);
            } else {
                this.params = params;
                if (mPhotoZone != null) {
                    mPhotoZone.setFiles(params, mAudioSelected ? mAudioTime : 0);
                    if (this.params.size() <= 1 && litIndicatorShow) {
                        hideLitDragIndicator();
                    }
                    if(photoShopIndicatorShow) {
                        hidePhotoShopIndicator();
                    }
                }
                setRecordTime(mActiDateType);
            }
            updatePhotoVideoZone();
            mPhotoLatLong = null;
            getPhotoLatLong();
        }
    }

    /**
     * An empty name is ignored. A negative index appends the name if it is new. A non-negative
     * index addresses the rendered list, which omits the works label, so it shifts by one when
     * works sits at or before it: for [works, A, B], editing rendered index 0 becomes index 1 (A).
     * Renaming to a name already present removes the edited entry instead.
     */
    private void handleTagResult(Intent data) {
        if (data != null) {
            String tag = data.getStringExtra("extra_timeline_tag_name");
            int index = data.getIntExtra("extra_index", -1);
            if (!TextUtils.isEmpty(tag)) {
                if (timelineTagList == null) {
                    timelineTagList = new ArrayList<>(MAX_TAG_NUM);
                }
                if (index >= 0) {
                    int worksIndex = TimelineWorksHelper.isBabyOverOneYearHalfOld(mCurBabyId)
                            ? timelineTagList.indexOf(getResources().getString(R.string.str_add_new_works)) : -1;
                    if (worksIndex >= 0 && worksIndex <= index) {
                        index++;
                    }
                    try {
                        if (!timelineTagList.get(index).equals(tag)) {
                            if (timelineTagList.contains(tag)) {
                                timelineTagList.remove(index);
                            } else {
                                timelineTagList.set(index, tag);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!timelineTagList.contains(tag)) {
                        timelineTagList.add(tag);
                    }
                }
                updateTagBar(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add-photo helper sees every result first. Request 204 (clip) is handled whatever the
        // result code; all later branches require RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == 204) {
            if (data != null) {
                mIsCliped = data.getBooleanExtra("video_cliped", false);
            }
            if (toClip()) {
                setClipVideoIndicatorStat();
            }
        }

        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            handleMediaResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SELECT_ACT_TIME) {
            handleDateResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SELECT_LOCATION) {
            handleLocationResult(data);
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY) {
            handleVideoClipDeleted(data);
        } else if (requestCode == 65281) {
            handleTagResult(data);
        } else if (requestCode == REQUEST_CODE_TO_AUDIO) {
            handleAudioResult(data);
        }
    }

    /**
     * Cached: returns at once if a position is already set, so callers reset it to null to force a
     * re-read. It takes the first param with GPS.
     */
    protected void getPhotoLatLong() {
        if (mPhotoLatLong != null) {
            return;
        }
        if (params != null && params.size() > 0) {
            float[] vals = new float[2];
            for (LargeViewParam param : params.mLargeViewParams) {
                if (RecorderUtils.getPhotoLanLong(param, vals)) {
                    mPhotoLatLong = new LatLong();
                    try {
                        // Going through String.valueOf keeps the float's printed decimal. For
                        // example, 39.9f becomes 39.9 instead of 39.900001525878906 from a plain
                        // widening.
                        BigDecimal b1 = new BigDecimal(String.valueOf(vals[0]));
                        mPhotoLatLong.latitude = b1.doubleValue();
                        BigDecimal b2 = new BigDecimal(String.valueOf(vals[1]));
                        mPhotoLatLong.longitude = b2.doubleValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies the picker's choice, including whether it is the current position or was entered
     * manually, then updates the text.
     */
    private void handleLocationResult(Intent data) {
        if (data != null) {
            mLatitude = data.getDoubleExtra("latitude", 0);
            mLongitude = data.getDoubleExtra("longitude", 0);
            mLocationTitle = data.getStringExtra("title");
            mAddress = data.getStringExtra("address");
            mLocationDistance = data.getStringExtra("distance");
            mIsCurrent = data.getBooleanExtra("isCurrent", false);
            mIsManual = data.getBooleanExtra("manual", false);
            updateLocationText();
        }
    }

    private void handleVideoClipDeleted(Intent data) {
        if (data != null && data.getBooleanExtra("delete", false)) {
            onVideoClipDelete();
        }
    }

    /**
     * A negative type leaves the date type as is. The -100 sentinel means no time was returned. A
     * returned time goes to mCustomActiDate for type 2 and to mEditActiTime otherwise.
     */
    private void handleDateResult(Intent data) {
        if (data != null) {
            int type = data.getIntExtra("date_type", -1);
            if (type >= 0) {
                mActiDateType = type;
            }
            long time = data.getLongExtra("selected_time", -100);
            if (time != -100) {
                if (type == 2) {
                    mCustomActiDate = time;
                } else {
                    mEditActiTime = time;
                }
            }
            setRecordTime(mActiDateType);
        }
    }

    /**
     * The title is preferred over the address; mLocationAdded follows whether either is present.
     */
    private void updateLocationText() {
        if (TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = false;
            mLocationTv.setText("");
        } else {
            String address = TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle;
            mLocationAdded = true;
            mLocationTv.setText(BTLocationUtils.getLocation(this, address));
        }
    }

    /**
     * Shows the location only when one is present and it was marked as added.
     */
    protected void updateLocationUI() {
        if ((!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle))
                && mLocationAdded) {
            updateLocationView(true);
        } else {
            updateLocationView(false);
        }
    }

    /**
     * Delete clears the audio state; otherwise the file and duration are taken. The photo zone is
     * redrawn because audio occupies a thumbnail.
     */
    private void handleAudioResult(Intent data) {
        if (data != null) {
            if (data.getBooleanExtra("delete", false)) {
                mAudioSelected = false;
                mAudioFilename = null;
                mAudioTime = 0;
            } else {
                mAudioSelected = true;
                mAudioFilename = data.getStringExtra("extra_audio_file");
                mAudioTime = data.getLongExtra("extra_audio_time", 0);
            }
            updatePhotoZone();
        }

    }

    /**
     * Photos (media type 1) are appended to params, or replace it when the subclass uses
     * gallery-selection mode, and switch a new record to capture time unless a custom date was
     * chosen. Anything else is treated as a video: it replaces params, copies out its metadata,
     * and keeps date type 0 or 2 if already chosen.
     */
    @Override
    public void onMediaParamsSelected(PickerParams params) {
        if (params == null) {
            return;
        }
        if (params.getMediaType() == 1) {
            mTmpQualityType = params.getQuality();
            if (needSelectedFilesAddInGallery()) {
                this.params = RecorderUtils.addPhotoParams(null, params);
            } else {
                this.params = RecorderUtils.addPhotoParams(this.params, params);
            }
            hasAddNewPhoto = true;
            getPhotoLatLong();
            if (!mIsEdit && mActiDateType != 2) {
                mActiDateType = 1;
            }
            if (mPhotoZone != null) {
                if (!mIsEdit) {
                    mPhotoZone.setFiles(this.params, mAudioSelected ? mAudioTime : 0);
                } else {
                    mPhotoZone.setFiles(this.params, mAudioSelected ? mAudioTime : 0);
                }
                refreshDragIndicator();
            }
            setRecordTime(mActiDateType);
            BTViewUtils.setViewGone(mVideoZone);
            BTViewUtils.setViewVisible(mPhotoZone);
            updatePhotoVideoZone();
        } else {
            this.params = RecorderUtils.initVideoParams(params);
            if (this.params != null && this.params.size() > 0) {
                mVideoMode = this.params.videoMode;
                LargeViewParam param = this.params.get(0);
                mVideoRecoderFilename = param.videoRecorderPath;
                mVideoDuration = param.duration;
                mVideoWidth = param.width;
                mVideoHeight = param.height;
                mStartPos = param.startPos;
                mEndPos = param.endPos;
                // A non-positive end means the whole clip, as in onCreate.
                if (mEndPos <= 0) {
                    mEndPos = (int) mVideoDuration;
                }
                mLeftTrimBarLeft = param.leftTrimBarLeft;
                mRightTrimBarLeft = param.rightTrimBarLeft;
                mScrollPos = param.scrollPos;
            }
            if (!mIsEdit && (mActiDateType != 2 && mActiDateType != 0)) {
                mActiDateType = 1;
            }

            mVideoChanged = true;
            mVideoSelected = true;
            refreshVideoThumb();
            setRecordTime(mActiDateType);
            BTViewUtils.setViewGone(mPhotoZone);
            BTViewUtils.setViewVisible(mVideoZone);
            updatePhotoVideoZone();
            setClipVideoIndicatorStat();
        }
    }

    protected boolean needSelectedFilesAddInGallery() {
        return false;
    }

    /**
     * Clipping always sets video mode 2, both in params and in the fields, then refreshes the
     * thumbnail from the new start position.
     */
    @Override
    public void onVideoClip(int width, int height, int videoStartPos, int videoEndPos, int videoMode, int startPosTrimBarLeft,
                            int endPosTrimBarLeft, int scrollPos) {
        params = RecorderUtils.updateVideoParams(params, width, height, videoStartPos, videoEndPos, startPosTrimBarLeft,
                endPosTrimBarLeft, scrollPos, 2);
        mVideoWidth = width;
        mVideoHeight = height;
        mStartPos = videoStartPos;
        mEndPos = videoEndPos;
        mVideoMode = 2;
        mLeftTrimBarLeft = startPosTrimBarLeft;
        mRightTrimBarLeft = endPosTrimBarLeft;
        mScrollPos = scrollPos;
        hideClipVideoIndicator();
        refreshVideoThumb();
    }

    @Override
    public void onVideoClipDelete() {
        // Temp files are deleted before params is cleared, because deleteTempVideoFiles walks
        // params to find them.
        deleteTempVideoFiles();
        if (params != null) {
            params.clear();
        }
        hideClipVideoIndicator();
        mVideoSelected = false;
        updatePhotoZone();
        BTViewUtils.setViewGone(mVideoZone);
        BTViewUtils.setViewVisible(mPhotoZone);
    }

    private void setVideoThumbDrawable(Drawable drawable) {
        if (mVideoThumbIv != null) {
            if (drawable == null) {
                mVideoThumbIv.setImageResource(R.color.thumb_color);
            } else {
                mVideoThumbIv.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Results are applied only when their tag equals the latest requestTag. A slower earlier load
     * therefore cannot overwrite a newer thumbnail, and the wait dialog closes only for the
     * current request.
     */
    private SimpleITarget<Drawable> videoThumbTarget = new SimpleITarget() {

        @Override
        public void loadResult(Object res, int requestTag) {
            applyDrawable((Drawable)res, requestTag);
        }

        public void applyDrawable(Drawable result, int requestTag) {
            if (requestTag == AddRecoder.this.requestTag) {
                hideWaitDialog();
                setVideoThumbDrawable(result);
            }
        }

    };

    private int requestTag;

    /**
     * Edit-path thumbnail. If the recorded file exists, the last param's file path is used, or its
     * URI/recorder path at the chosen frame. Otherwise the first subclass file item is loaded,
     * falling back to params at position 0.
     */
    private void loadRecordVideoThumb() {
        requestTag = RequestManager.generateRequestTag();
        if (mVideoRecoderFilename != null && new File(mVideoRecoderFilename).exists()) {
            setVideoThumbDrawable((Drawable) null);
            if (params != null && params.size() > 0) {
                LargeViewParam param = params.get(params.size() - 1);
                if (param != null) {
                    if (!TextUtils.isEmpty(param.filePath) && new File(param.filePath).exists()) {
                        RecorderUtils.loadVideoThumb(this, param.filePath, videoThumbTarget, mVideoWidth, mVideoHeight, requestTag);
                    } else {
                        Uri uri = null;
                        if (param.fileUri != null) {
                            uri = Uri.parse(param.fileUri);
                        }
                        // A story's chosen frame is used only when it lies inside the duration.
                        // For example, duration 10000 with thumb position 3000 uses 3000; a
                        // position of 10000 falls back to mStartPos.
                        boolean selectedThumb = (fromBBStoryCreate || isBBStory) && mVideoDuration > 0 && mVideoThumbPos >= 0 && mVideoThumbPos < mVideoDuration;
                        RecorderUtils.loadLocalVideoThumb(this, param.videoRecorderPath, uri, videoThumbTarget,
                                mVideoWidth, mVideoHeight, requestTag,
                                selectedThumb ? mVideoThumbPos : mStartPos, selectedThumb);
                    }
                } else {
                    List<FileItem> fileItems = getFileItemList();
                    loadFileItemThumb(fileItems != null && !fileItems.isEmpty() ? fileItems.get(0) : null);
                }
            }
        } else {
            List<FileItem> fileItems = getFileItemList();
            FileItem item = fileItems != null && !fileItems.isEmpty() ? fileItems.get(0) : null;
            if (item != null) {
                loadFileItemThumb(item);
            } else {
                RecorderUtils.loadLocalVideoThumb(this, params, videoThumbTarget,
                        mVideoWidth, mVideoHeight, 0L, requestTag, false);
            }
        }

    }

    /**
     * New-video thumbnail loaded from params, with the same chosen-frame rule as above.
     */
    private void loadStoryVideoThumb() {
        if (params != null && params.size() > 0) {
            requestTag = RequestManager.generateRequestTag();
            setVideoThumbDrawable((Drawable) null);
            boolean selectedThumb = (fromBBStoryCreate || isBBStory) && mVideoDuration > 0 && mVideoThumbPos >= 0 && mVideoThumbPos < mVideoDuration;
            RecorderUtils.loadLocalVideoThumb(this, params, videoThumbTarget,
                    mVideoWidth, mVideoHeight, selectedThumb ? mVideoThumbPos : mStartPos, requestTag, selectedThumb);

        }
    }

    protected FileItem getItemPhoto(LargeViewParam param) {
        return RecorderUtils.getItemPhoto(getFileItemList(), param, mThumbWidth, mThumbHeight);
    }

    protected List<FileItem> getFileItemList() {
        return null;
    }

    /**
     * New videos (action 1, a freshly picked video on a new record, or story creation) use the
     * story loader. Edited or shared video records use the record loader.
     */
    private void refreshVideoThumb() {
        boolean isNewVideo = mActionType == 1 || (mVideoSelected && !mIsEdit && !mFromActiShare) || (isBBStory && fromBBStoryCreate);
        if (isNewVideo) {
            loadStoryVideoThumb();
        } else if ((mIsEdit ||mFromActiShare) && (isVideoActType() || mVideoSelected)) {
            loadRecordVideoThumb();
        }
    }

    private void updateLocationView(boolean open) {
        if (mLocationTv != null) {
            String locationText = "";
            if (open) {
                String address = TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle;
                mLocationAdded = true;
                locationText = BTLocationUtils.getLocation(this, address);
            } else {
                mLocationAdded = false;
            }
            mLocationTv.setText(locationText);
        }
    }

    /**
     * Looks for a type 0 item matching path. Local items compare source paths case-insensitively;
     * a match has the current quality type written into its stored data before it is returned.
     * Remote items match when the file name of their original URL equals that of path.
     */
    protected ActivityItem containActiItem(List<ActivityItem> items, String path) {
        if (items != null && !TextUtils.isEmpty(path)) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);

                if (item != null && item.getType() == 0) {
                    if (ActivityMgr.isLocal(item)) {
                        LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
                        if (data != null) {
                            data.setQualityType(mTmpQualityType);
                            if (path.equalsIgnoreCase(data.getSrcFilePath())) {
                                Gson gson = GsonUtil.createGson();
                                String str = gson.toJson(data);
                                item.setData(str);
                                return item;
                            }
                        }
                    } else {
                        FileData data = FileDataUtils.createFileData(item.getData());
                        String[] urls = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                        if (urls != null && !TextUtils.isEmpty(urls[1])) {
                            if (BTFileUtils.getFileNameByPath(urls[1]) != null && BTFileUtils.getFileNameByPath(urls[1]).equals(BTFileUtils.getFileNameByPath(path)))
                                return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Derives the item's path (local source path, or the remote original URL) and checks whether
     * params contains it. A missing file data or path gives false.
     */
    protected boolean containActiItem(FileItem fileItem) {
        boolean contain = false;
        if (fileItem.fileData == null)
            return contain;
        String path = null;
        if (fileItem.local) {
            path = ((LocalFileData) fileItem.fileData).getSrcFilePath();
        } else {
            String[] urls = ImageUrlUtil.getFitinImageUrl(((FileData) fileItem.fileData), mThumbWidth, mThumbHeight, true);
            if (urls != null) {
                path = urls[1];
            }
        }
        if (path == null)
            return contain;
        contain = RecorderUtils.containFilePath(params, path);
        return contain;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The location row opens the picker with the record's place; the choice comes back on
        // request 94 (handleLocationResult).
        if (id == R.id.location) {
            // Makes sure the photo position is cached before it is handed to the location picker.
            getPhotoLatLong();
            Intent intent = new Intent(this, LocationTabActivity.class);
            intent.putExtra("title", mLocationTitle);
            intent.putExtra("address", mAddress);
            intent.putExtra("distance", mLocationDistance);
            intent.putExtra("isCurrent", mIsCurrent);
            intent.putExtra("manual", mIsManual);
            intent.putExtra("photo_loc", mPhotoLatLong);
            intent.putExtra("activity_loc", mActivityLatLong);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_LOCATION);
        }
    }

    /**
     * Both keyboard helpers update mKeyboardShow themselves, so callers don't need to track it.
     */
    protected void hideSoftKeyBoard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
        mKeyboardShow = false;
    }

    protected void showSoftKeyBoard(EditText et) {
        KeyBoardUtils.showSoftKeyBoard(et);
        mKeyboardShow = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // On ACTION_DOWN: the text box switches to text input, and photo or video zones close
        // panels. Record, privacy and video buttons consume the touch when a panel is open, so
        // that first tap only closes the panel.
        if (action == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.et_des) {
                switchToTextInput();
            } else if (v.getId() == R.id.photo_zone || v.getId() == R.id.video_zone) {
                hideInputPanels();
            } else if (v.getId() == R.id.record || v.getId() == R.id.privacy || v.getId() == R.id.btn_video || v.getId() == R.id.iv_video_play) {
                if (isInputPanelShown()) {
                    hideInputPanels();
                    return true;
                }
            }
        }
        return false;
    }

    private void setExpressionVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mExpression);
        } else {
            BTViewUtils.setViewGone(mExpression);
        }
    }

    /**
     * Leaves emoji mode: the bar goes to the bottom, the panel is hidden, the keyboard opens and
     * the emoji icon returns.
     */
    private void switchToTextInput() {
        mExpressionShow = false;
        layoutSwitchBarBottom();
        setExpressionVisible(false);
        showSoftKeyBoard(mDesEt);
        if (switchIv != null) {
            switchIv.setImageResource(R.drawable.ic_community_emoji);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Ignores a back release without its key-down. Otherwise it closes the emoji panel if
        // visible, else calls onBack. It always returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPressKeyDown) {
                return false;
            }
            mPressKeyDown = false;
            if (BTViewUtils.isViewVisible(mExpression)) {
                hideInputPanels();
            } else {
                onBack();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPressKeyDown = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes only files under the video cache directory; recordings elsewhere are left on disk.
     */
    private void deleteTempVideoFiles() {
        if (params != null && params.size() > 0) {
            String cachePath = FileConfig.getVideoCacheDir();
            for (LargeViewParam param : params.mLargeViewParams) {
                if (!TextUtils.isEmpty(param.videoRecorderPath) && param.videoRecorderPath.startsWith(cachePath)) {
                    File file = new File(param.videoRecorderPath);
                    file.delete();
                }
            }
        }
    }

    protected void showPromptDlg() {
        showPromptDlg(-1);
    }

    /**
     * A titleId of 0 or less uses the default back prompt. Confirm deletes temp videos, hides the
     * keyboard and finishes; cancel does nothing.
     */
    protected void showPromptDlg(int titleId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, titleId > 0 ? titleId : R.string.str_add_new_back_prompt, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteTempVideoFiles();
                        hideSoftKeyBoard(mDesEt);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }


    /**
     * Only remote items load here. The thumbnail URL is requested with an interceptor keyed by the
     * original URL, under a fresh requestTag, and the wait dialog stays up until the matching
     * result arrives.
     */
    private void loadFileItemThumb(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        if (fileItem.local) {
            return;
        }
        if (fileItem.fileData == null) {
            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
        }
        if (fileItem.fileData == null) return;
        String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, mVideoThumbWidth, mVideoThumbHeight, true);
        String thumbUrl = null, originalUrl = null;
        if (urls != null) {

            thumbUrl = urls[0];
            originalUrl = urls[1];
        }
        if (TextUtils.isEmpty(originalUrl))
            return;
        requestTag = RequestManager.generateRequestTag();
        setVideoThumbDrawable((Drawable) null);
        showWaitDialog();
        CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(originalUrl);
        Request2 ir = SimpleImageLoader.with(this).load(thumbUrl);
        ir.setRequestTag(requestTag);
        ir.addCacheInterceptor(interceptor).into(videoThumbTarget);

    }

    /**
     * Local items give their source path. Remote items give urls[0] as the stream URL, urls[1] as
     * the local path, and the duration when known. fileExist reflects whether that path is on
     * disk.
     */
    private ResultFile buildResultFile(FileItem fileItem) {
        ResultFile resultFile = new ResultFile();
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                resultFile.videoPath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
                if (new File(resultFile.videoPath).exists())
                    resultFile.fileExist = true;
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                if (((FileData) fileItem.fileData).getDuration() != null) {
                    resultFile.duration = ((FileData) fileItem.fileData).getDuration();
                }
                String[] urls = ImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
                if (urls != null) {
                    resultFile.videoPath = urls[1];
                    resultFile.videoUrl = urls[0];
                    if (new File(resultFile.videoPath).exists())
                        resultFile.fileExist = true;
                }
            }
        }
        return resultFile;
    }

    /**
     * Device models flagged by isCantPlayVideo, when a local path is given, hand the video to an
     * external viewer (file, else URI, else URL). All others open the in-app player, which allows
     * deletion except for a story that is not being edited.
     */
    private void openVideo(String localPath, String videoUrl, int duration, boolean exists, Uri uri) {
        if (Utils.isCantPlayVideo(Build.MODEL) && !TextUtils.isEmpty(localPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(localPath);
            if (!file.exists()) {
                if (uri == null && TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                if (uri != null) {
                    intent.setData(uri);
                } else {
                    intent.setDataAndType(Uri.parse(videoUrl), BTFileUtils.getMimeType(videoUrl));
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), BTFileUtils.getMimeType(localPath));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent it = new Intent(this, VideoPlayActivity.class);
            if (exists) {
                File file = new File(localPath);
                it.setDataAndType(Uri.fromFile(file), BTFileUtils.getMimeType(localPath));
            } else {
                if (uri == null && TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                if (uri != null) {
                    it.setData(uri);
                } else {
                    it.setDataAndType(Uri.parse(videoUrl), BTFileUtils.getMimeType(videoUrl));
                }
            }
            it.putExtra("local_file", localPath);
            it.putExtra("video_url", videoUrl);
            it.putExtra("duration", duration);
            //if from Bbstory create ,only view file
            it.putExtra("view_video_only", fromBBStoryCreate);
            it.putExtra("allow_delete", isBBStory && !mIsEdit?false:true);
            it.putExtra("from_new_act", true);
            try {
                startActivityForResult(it, ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void playVideo() {
        boolean isExist = false;
        String path = null;
        String url = null;
        int duration = 0;
        Uri uri = null;
        // Action type 1 plays the first param's recorded file or URI. Other records need a video
        // record type and a subclass file item; a missing local recording falls back to the item's
        // own file or URL.
        if (mActionType == 1) {
            if (!LargeViewParams.isEmpty(params)) {
                LargeViewParam param = params.get(0);
                if (param != null) {
                    if (param.fileUri != null) {
                        uri = Uri.parse(param.fileUri);
                    }
                    if (param.videoRecorderPath != null) {
                        path = param.videoRecorderPath;
                        if (new File(path).exists()) {
                            isExist = true;
                        }
                    }
                }
            } else {
                return;
            }
        } else {
            path = mVideoRecoderFilename;
            isExist = path != null && new File(path).exists();
            if (!isVideoActType()) {
                return;
            }
            List<FileItem> fileItems = getFileItemList();
            FileItem item = ArrayUtils.isNotEmpty(fileItems) ? fileItems.get(0) : null;
            if (item == null) {
                return;
            }
            if (item.fileData == null) {
                if (item.local)
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                else
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
            if (item.fileData == null) {
                return;
            }
            if (!isExist) {
                ResultFile resultFile = buildResultFile(item);
                isExist = resultFile.fileExist;
                path = resultFile.videoPath;
                duration = resultFile.duration;
                url = resultFile.videoUrl;
            }
        }

        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(url)) {
            return;
        }
        // With no local file on a mobile network, playback either starts with a warning toast or
        // waits for the user to confirm in the dialog.
        if (!isExist && BTNetWorkUtils.isMobileNetwork(this)) {
            if (ProviderConfig.isAllowPlayVideoIn4G()) {
                openVideo(path, url, duration, false, uri);
                CommonUI.showTipInfo(AddRecoder.this, R.string.str_play_video_in_not_wifi_toast);
            } else {
                // Copies into locals because the listener may only capture variables that are not
                // reassigned, and path, url, uri and duration are.
                String localPath = path;
                String videoUrl = url;
                Uri videoUri = uri;
                int videoDuration = duration;
                PlayVideoUtils.showPlayVideoNotInWifiDlg(AddRecoder.this, new PlayVideoUtils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        openVideo(localPath, videoUrl, videoDuration, false, videoUri);
                    }
                });
            }

        } else {
            openVideo(path, url, duration, isExist, uri);
        }
    }

    /**
     * The photo zone's add button: closes panels or the keyboard, logs, then opens the picker,
     * photo-only when the action type is 2.
     */
    @Override
    public void onAdd() {
        if (isInputPanelShown()) {
            hideInputPanels();
        } else {
            hideSoftKeyBoard(mDesEt);
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Type", "up");
        addLog("Click_Photo_Video", null, properties);
        if (mActionType == 2) {
            openPhotoPicker(false);
        } else {
            openPhotoPicker(true);
        }
    }

    private void openPhotoPicker(boolean fromAddNew) {
        if (mAddPhotoHelper == null) {
            return;
        }
        // Picker capacity is what remains under 20. For example, with 7 photos it is 13.
        // Gallery-selection mode always passes 20 and preloads the current params as the
        // selection.
        int remainCount = 20;
        if (!needSelectedFilesAddInGallery() && params != null) {
            remainCount = 20 - params.size();
        }
        if (fromAddNew) {
            // A new record with nothing chosen yet uses the import entry point; once photos or
            // audio exist, the photo selector is used.
            if ((params != null && params.size() > 0) || mAudioSelected) {
                mAddPhotoHelper.selectPhotoFromGallery(remainCount,
                        true,
                        mCurBabyId,
                        true,
                        false,
                        false,
                        mTmpQualityType,
                        qualityShow(),
                        true);
            } else {
                mAddPhotoHelper.importMediaFromGallery(20, mCurBabyId, true, true, qualityShow(), true);
            }
        } else {
            mAddPhotoHelper.selectPhotoFromGallery(remainCount,
                    true,
                    mCurBabyId,
                    true,
                    false,
                    false,
                    mTmpQualityType,
                    qualityShow(),
                    true);
        }
        // Static picker context shared with the gallery: this baby, type 3 for a pregnancy and 1
        // otherwise.
        LocalGalleryRecord.enter = true;
        LocalGalleryRecord.id = mCurBabyId;
        LocalGalleryRecord.type = BabyDataUtils.isPregnancy(mCurBabyId) ? 3 : 1;

        IMediaConfig.type = 1;
        IMediaConfig.babyId = mCurBabyId;
        if (needSelectedFilesAddInGallery()) {
            if (params != null && params.size() > 0) {
                IMediaConfig.selectedParams = new LargeViewParams(params);
                IMediaConfig.selectedMode = true;
            }
        }

    }

    protected void deleteOk() {
        hideSoftKeyBoard(mDesEt);
        // A recorded video is deleted only if it differs from the original and sits in the video
        // cache directory. The caller then gets act_deleted with the launch actId.
        if (!TextUtils.isEmpty(mVideoRecoderFilename)
                && !mVideoRecoderFilename.equals(mOriVideoFilename)) {
            String videoPath = FileConfig.getVideoCacheDir();
            if (mVideoRecoderFilename.startsWith(videoPath)) {
                File file = new File(mVideoRecoderFilename);
                file.delete();
                mVideoRecoderFilename = null;
            }
        }
        Intent data = new Intent();
        data.putExtra("act_deleted", true);
        data.putExtra("actId", getIntent().getLongExtra("actId", 0));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onExchange(int srcIndex, int dstIndex) {
        if (params != null && params.size() > 0) {
            try {
                // Moves one item. For example, [A,B,C,D] with src 0 and dst 2 becomes [B,C,A,D].
                // Out-of-range indexes are caught and leave the list as it was.
                params.mLargeViewParams.add(dstIndex, params.mLargeViewParams.remove(srcIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDragging() {
        hideLitDragIndicator();
    }

    @Override
    public void onThumbSpread() {
        addLog("Click_Spread", null, null);
    }

    @Override
    public boolean onAddTouch() {
        if (isInputPanelShown()) {
            hideInputPanels();
            return true;
        }
        return false;
    }

    @Override
    public void onThumbClick(int index) {
        if (isInputPanelShown()) {
            hideInputPanels();
        }
        // Index -1 with audio selected opens the audio screen; any other index opens the large
        // viewer at that position.
        if (mAudioSelected && !TextUtils.isEmpty(mAudioFilename) && index == -1) {
            toAudioAct();
            return;
        }
        if (params != null && params.size() > 0) {
            Intent it = new Intent(this, DeleteLargeViewActivity.class);
            it.putExtra("extra_large_view_params", params);
            it.putExtra("bid", mCurBabyId);
            it.putExtra("selected_quality_type", mTmpQualityType);
            it.putExtra("quality_chooice_show", qualityShow());
            it.putExtra("view_local_file", true);
            it.putExtra("position", index);
            it.putExtra("from_timeline", true);
            startActivityForResult(it, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
            if (focusView != null) {
                focusView.requestFocus();
            }
        }
    }

    protected void toAudioAct() {

    }

    @Override
    public boolean onThumbLongClick() {
        // A long press first closes the keyboard and consumes the event if the keyboard is up.
        if (mKeyboardShow) {
            hideSoftKeyBoard(mDesEt);
            return true;
        }
        return false;
    }

    private boolean isInputPanelShown() {
        return mExpressionShow || mKeyboardShow;
    }

    /**
     * Resets every input surface: emoji flag, bar layout, panel, switch bar and keyboard, then
     * restores the emoji icon.
     */
    private void hideInputPanels() {
        mExpressionShow = false;
        layoutSwitchBarBottom();
        setExpressionVisible(false);
        BTViewUtils.setViewGone(expressionSwitchBar);
        hideSoftKeyBoard(mDesEt);
        if (switchIv != null) {
            switchIv.setImageResource(R.drawable.ic_community_emoji);
        }
    }


    protected void initEditActivityInfo() {

    }

    /**
     * True when the current media list differs from the snapshot taken in onCreate.
     */
    protected boolean swapped() {
        return !RecorderUtils.isParamsEqual(oriParams, params);
    }

    protected boolean isDataChanged() {
        return false;

    }


    protected boolean hasAudioItem() {
        return false;
    }

    protected void resetAudioProgressNotify(long time) {
        // Progress is published only while editing, as a message whose obj is the time, under the
        // "key_audio_play_progress" key.
        if (mIsEdit) {
            Message mes = new Message();
            mes.obj = time;
            BTEngine.singleton().getMessageLooper().sendMessage("key_audio_play_progress", mes);
        }
    }

    protected void addLog(String btnTaped, String pageTo, HashMap<String, String> properties) {
        AliAnalytics.logActivityV3(getPageNameWithId(), btnTaped, pageTo, properties);
    }

    /**
     * Reads the decor view's first child height; any failure keeps the previous cached value.
     */
    private void updateContentHeight() {
        try {
            ViewGroup content = (ViewGroup) getWindow().getDecorView();
            View contentView = content.getChildAt(0);
            contentHeight = contentView.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures again when nothing valid is cached, and returns 0 if it still can't.
     */
    private int getContentHeight() {
        if (contentHeight == null || contentHeight <= 0) {
            updateContentHeight();
        }
        return contentHeight == null ? 0 : contentHeight;
    }

    @Override
    public void onSoftKeyInputShow(int keyboardHeight) {
        // Keyboard up: the panel is hidden, the switch bar shown, and the panel resized to the
        // supported keyboard height. The bar moves to the bottom 50 ms later.
        mExpressionShow = false;
        setExpressionVisible(false);
        BTViewUtils.setViewVisible(expressionSwitchBar);
        mKeyboardShow = true;
        if (mExpression != null) {
            mExpression.updateExpressionBar(softKeyInputHelper.getSupportSoftInputHeight(this, getContentHeight()));
        }
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutSwitchBarBottom();
            }
        }, 50);

    }

    @Override
    public void onSoftKeyInputHide() {
        // When the keyboard hides without a pending emoji switch, the bar disappears. Otherwise,
        // after 50 ms the bar sits above the panel and the panel is shown.
        mKeyboardShow = false;
        if (!mExpressionShow) {
            BTViewUtils.setViewGone(expressionSwitchBar);
        } else {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSwitchBarOverExpression();
                    setExpressionVisible(true);
                }
            }, 50);
        }
    }

    /**
     * Logs one View event per chip whose tag matches a placeholder or works label. User tag names
     * match none of these and are not logged.
     */
    private void logTagViews() {
        if (tagLayout == null) {
            return;
        }
        String str_first_time = getResources().getString(R.string.str_add_new_first_time);
        String str_tags = getResources().getString(R.string.str_ft_tag_title);
        String str_add_work = getResources().getString(R.string.str_add_new_mark_works);
        String str_work = getResources().getString(R.string.str_add_new_works);
        int childCount = tagLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = tagLayout.getChildAt(i);
                if (child == null) {
                    continue;
                }
                String tag = String.valueOf(child.getTag());
                if (!TextUtils.isEmpty(tag)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("itemType", "Button");
                    if (tag.equals(str_first_time)) {
                        map.put("itemId", "FirstTime");
                        addLog("View", null, map);
                    } else if (tag.equals(str_tags)) {
                        map.put("itemId", "actiTag");
                        addLog("View", null, map);
                    } else if (tag.equals(str_add_work) || tag.equals(str_work)) {
                        map.put("itemId", "Works");
                        addLog("View", null, map);
                    }
                }
            }
        }
    }
}
