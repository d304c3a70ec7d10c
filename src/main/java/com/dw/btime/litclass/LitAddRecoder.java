/*
 * Runs a screen for composing or editing a class record made of a text description with emoticons,
 * up to 20 photos or one video, an audio clip, a location and a record time. onCreate seeds the
 * shared fields from intent extras or saved state and builds `params`, the current media list,
 * plus an `oriParams` copy. The init methods bind views to those fields. Picker, large-view, time,
 * location and player results then flow back through onMediaParamsSelected and onActivityResult.
 * Those callbacks rewrite `params`, `mActiDateType` and the video fields, then refresh the time
 * label, thumbnails and tip views. Audio is driven by an AudioRecorder whose numeric state selects
 * the action in handleAudioControl. Saving, going back and several type checks are protected
 * methods that do nothing or return defaults in this class.
 */
package com.dw.btime.litclass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SelectActTimeActivity;
import com.dw.btime.addrecorder.RecorderUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.ScrollLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.AudioRecorder;
import com.dw.btime.config.utils.BTLocationMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.ExpressionAdapter;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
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
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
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
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Base activity for the record editor. It is its own click and touch listener for the toolbar,
 * audio bar, photo and video zones. It receives picked media through OnMediaParamsSelectedListener
 * and receives photo reordering and thumbnail taps from the drag recycler view through
 * OnExchangeListener and OnThumbClickListener.
 */
public class LitAddRecoder extends BTListBaseActivity implements View.OnClickListener, View.OnTouchListener, OnMediaParamsSelectedListener, OnExchangeListener, OnThumbClickListener {

    protected static final double MAX_OFFSET = 1.0;

    protected NewActDragRecyclerView mPhotoZone;
    protected View mVideoZone;
    protected ImageView mVideoThumbIv;
    protected ImageView mVideoPlayIv;
    protected TextView mDragIndicatorTv;
    protected ImageView mDragCancleIv;
    protected LinearLayout mDragIndicatorView;
    protected RelativeLayout mClipVideoIndicatorView;
    protected ImageView mClipVideoIndicatorCancleIv;
    protected MonitorEditText mDesEt;
    protected View mLocationView;
    protected TextView mLocationTv;
    protected ScrollLayout mScrollView;
    protected View mExpression;
    protected View mAudioBar;
    protected TextView mAudioTimeTv;
    protected TextView mRecordTimeTv;
    protected ImageButton mAudioBtn;
    protected TextView mStartRecordTv;
    protected TextView mDelTv;

    protected View mDeleteView;
    protected ImageButton mToolAudioBtn;
    protected ImageButton mToolVideoBtn;
    protected DragScrollView mScrollParent;

    protected SmileyParser mSmileyParser;
    /**
     * Current media list: photo entries, or a single video entry when a video is chosen. Most
     * methods null-check it because onDestroy and the empty large-view result set it to null.
     */
    protected LargeViewParams params;
    /**
     * Copy of `params` taken when a new record is started; swapped() compares it with `params` to
     * detect reordering or other media changes.
     */
    protected LargeViewParams oriParams;

    protected AddPhotoHelper mAddPhotoHelper;
    protected BTLocationMgr mLocationManager;
    protected AudioRecorder mAudioRecoder;

    protected View focusView;

    /**
     * -100 means no custom date has been picked; openTimePicker, setRecordTime and
     * handleDateResult all test for that exact value.
     */
    protected long mCustomActiDate = -100;
    /**
     * Selects the record-time source in setRecordTime: 1 uses the media date, 0 uses the current
     * or edited time, and 2 uses mCustomActiDate. It stays -1 only until onCreate forces it to at
     * least 0.
     */
    protected int mActiDateType = -1;

    protected ArrayList<Long> mVisibles = null;

    /**
     * These panel flags, together with mKeyboardShow, decide isAnyPanelShown, which makes the next
     * touch close panels instead of acting on the touched view.
     */
    protected boolean mExpressionShow = false;
    protected boolean mAudioShow = false;
    protected boolean mFirstTimeShow = false;
    protected boolean mKeyboardShow = false;
    protected int mActionType = -1;
    protected boolean mIsCurrent = false;
    protected boolean mIsManual = false;
    protected boolean mLocationAdded = false;
    protected boolean mIsEdit = false;
    protected boolean mIsCliped = false;
    /**
     * The audio file that belonged to the record being edited. deleteTempAudioFiles spares this
     * file only when the user left with back on a local record.
     */
    protected String mOriAudioFilename = null;
    /**
     * Path of the latest recording. initAudio passes it to the recorder, and it survives rotation
     * through the saved state.
     */
    protected String mAudioFilename = null;
    protected long mAudioTime = 0;
    protected String mOriVideoFilename = null;
    protected String mVideoRecoderFilename = null;
    protected long mOriActiTime = 0;
    protected long mEditActiTime = 0;
    protected long mOriCreateTime = 0;

    protected DownloadFileThread mDownloadAudioThread = null;

    protected String mDes;
    protected String mAddress;
    protected String mLocationTitle;
    protected double mLatitude;
    protected double mLongitude;
    protected LatLong mPhotoLatLong;
    protected LatLong mActivityLatLong;
    protected String mLocationDistance;
    protected int mYear;
    protected int mMonth;
    protected long mVideoDuration = 0;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mVideoMode;
    protected int mStartPos;
    protected int mEndPos;
    protected int mScrollPos;
    /**
     * Trim-bar and scroll positions are handed back and forth with the clip screen via
     * AddPhotoHelper.clipVideo and onVideoClip; -1 is the default when an intent does not supply
     * them.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mOriLeftTrimBarLeft = -1;
    protected int mOriRightTrimBarLeft = -1;
    protected int mThumbWidth = 0;
    protected int mThumbHeight = 0;
    /**
     * Set before saveActivity runs so repeated taps on the title bar's right item are ignored;
     * nothing in this class clears it.
     */
    protected boolean mIsSaving = false;
    protected boolean mFromMsg = false;
    protected boolean mFromLocalTimeline = false;
    /**
     * Set in onKeyDown so onKeyUp reacts to a back press only when the key went down in this
     * activity.
     */
    protected boolean mPressKeyDown = false;
    protected long mActId = 0;
    protected boolean mVideoChanged = false;
    protected boolean mVideoSelected = false;
    protected boolean mAudioSelected = false;
    /**
     * Audio files detached by deleteAudio on local records; deleteTempAudioFiles removes them in
     * onDestroy.
     */
    protected List<String> mTempAudioFileList;
    protected long mCurCid = 0L;
    protected boolean mFromHomeWork = false;
    protected ArrayList<Long> clipedActIds;
    protected boolean mFromTimelineCamera;

    //是否用户点击了返回（用来标识是否要清除临时音频文件）
    private boolean backPressed;
    /**
     * Quality type from the intent. mTmpQualityType starts as a copy and is then overwritten by
     * picker and large-view results, so the original stays unchanged.
     */
    protected int mQualityType = -1;
    protected int mTmpQualityType = -1;
    boolean photoShopIndicatorShown = false;
    boolean dragIndicatorShown = false;
    /**
     * Set when either tip is first shown, so only one of the two tips appears per activity
     * instance.
     */
    boolean indicatorTipShown = false;

    protected boolean mediaPickerParam = false;

    /**
     * Tag of the newest thumbnail request; thumbTarget drops any result whose tag no longer
     * matches.
     */
    private int requestTag;
    private PermissionObj recordAudioPermission;
    private List<PermissionObj> permissionList;
    /**
     * Limits the rationale dialog to one display per permission request started in
     * handleAudioControl.
     */
    private boolean rationaleShown = false;

    /**
     * Shared click handler for the video play icon. It either opens the clip editor for the first
     * media entry or plays the video, depending on toClip().
     */
    protected View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toClip()) {
                LargeViewParam param = null;
                if (params != null && params.size() > 0) {
                    param = params.mLargeViewParams.get(0);
                }
                if (param != null && mAddPhotoHelper != null) {
                    Uri uri = null;
                    if (param.fileUri != null) {
                        try {
                            // A malformed stored URI only loses the URI; clipVideo still receives
                            // the recorder path.
                            uri = Uri.parse(param.fileUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Passes the current trim state so the clip editor reopens where the user left
                    // it. The edited values come back through onVideoClip.
                    mAddPhotoHelper.clipVideo(param.videoRecorderPath, uri, mVideoWidth, mVideoHeight, mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos, true);
                }
                hideClipVideoIndicator();
            } else {
                playVideo();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddPhotoHelper = new AddPhotoHelper();
        // The helper must be set up before any picker call, and this activity receives its
        // selections through onMediaParamsSelected.
        mAddPhotoHelper.initHelper(this, false);
        mAddPhotoHelper.setOnMediaParamsSelectedListener(this);
        // Keeps the screen awake for the whole editing session, including audio recording and
        // video playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);
        Intent intent = getIntent();
        mediaPickerParam = intent.getBooleanExtra("timeline_activity_to_media_picker", false);
        mQualityType = intent.getIntExtra("selected_quality_type", -1);
        mIsEdit = intent.getBooleanExtra("from_edit", false);
        // The intent default is -1 here, while the saved-state default below is 0, so a restored
        // instance without the key ends up with 0.
        mCurCid = intent.getLongExtra("lit_class_id", -1);
        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromLocalTimeline = intent.getBooleanExtra("from_local_timeline", false);
        mFromTimelineCamera = intent.getBooleanExtra("from_time_line_camera", false);

        mTmpQualityType = mQualityType;
        if (mIsEdit) {
            mActId = intent.getLongExtra("actId", 0);
            mYear = intent.getIntExtra("year", 0);
            mMonth = intent.getIntExtra("month", 0);
        }
        // Runs after the edit extras (actId, year, month) are read and before any saved state or
        // media parameters are applied, so an override sees only intent data.
        initEditActivityInfo();

        mActionType = intent.getIntExtra("action_type", -1);
        // A restored instance takes every editable value from the bundle instead of the intent.
        // `params` and `oriParams` are not in the bundle, so on this path they stay null here.
        if (savedInstanceState != null) {
            mCurCid = savedInstanceState.getLong("lit_class_id", 0L);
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
            mVideoChanged = savedInstanceState.getBoolean("video_changed", false);
            mStartPos = savedInstanceState.getInt("start_pos", 0);
            mEndPos = savedInstanceState.getInt("end_pos", 0);
            mVideoMode = savedInstanceState.getInt("video_mode", 0);
            mLeftTrimBarLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
            mRightTrimBarLeft = savedInstanceState.getInt("right_trim_bar_left", 0);
            mScrollPos = savedInstanceState.getInt("scroll_pos", 0);
            mOriLeftTrimBarLeft = savedInstanceState.getInt("ori_left_trim_bar_left", 0);
            mOriRightTrimBarLeft = savedInstanceState.getInt("ori_right_trim_bar_left", 0);
        } else {
            if (!mIsEdit) {
                if (mediaPickerParam) {
                    // Media picker launch: the parameters come from RecorderUtils. For action type
                    // 1 the first entry supplies the video size, mode, trim and scroll values.
                    params = RecorderUtils.initFromMediaPicker(mActionType);
                    if (params != null && params.size() > 0 && mActionType == 1) {
                        LargeViewParam param = params.get(0);
                        mVideoDuration = param.duration;
                        mVideoWidth = param.width;
                        mVideoHeight = param.height;
                        mVideoMode = params.videoMode;
                        mStartPos = param.startPos;
                        mEndPos = param.endPos;
                        // A missing end position means the whole clip. For example, endPos 0 with
                        // a duration of 15000 gives mEndPos 15000.
                        if (mEndPos <= 0) {
                            mEndPos = (int) mVideoDuration;
                        }
                        mLeftTrimBarLeft = param.leftTrimBarLeft;
                        mRightTrimBarLeft = param.rightTrimBarLeft;
                        mScrollPos = param.scrollPos;
                    }
                } else {
                    if (mActionType == 1) {
                        String videoRecorderPath = intent.getStringExtra("file_name");
                        mVideoWidth = intent.getIntExtra("width", 0);
                        mVideoHeight = intent.getIntExtra("height", 0);
                        mVideoMode = intent.getIntExtra("video_mode", 0);
                        mStartPos = intent.getIntExtra("video_start_pos", 0);
                        mEndPos = intent.getIntExtra("video_end_pos", 0);
                        mLeftTrimBarLeft = intent.getIntExtra("video_left_trim", -1);
                        mRightTrimBarLeft = intent.getIntExtra("video_right_trim", -1);
                        mScrollPos = intent.getIntExtra("scroll_pos", 0);
                        // Action type 1 without the picker builds a single video entry from the
                        // recorder's file path and the trim extras. Other types build photo
                        // entries from parallel path and date arrays.
                        params = RecorderUtils.initVideoParams(videoRecorderPath, intent.getLongExtra("filedate", -1), mVideoWidth, mVideoHeight, mVideoDuration, mVideoMode, mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos);
                    } else {
                        params = RecorderUtils.initPhotoParams(intent.getStringArrayListExtra("file_name"), intent.getLongArrayExtra("filedate"));
                    }
                }
                if (params != null) {
                    // Snapshot of the starting media used later by swapped(). It is taken only for
                    // new records, since the edit path never fills params here.
                    oriParams = new LargeViewParams(params);
                }
            }
            // With media present, the record time defaults to the media date (type 1) and the
            // first embedded GPS position is cached for location checks.
            if (params != null && params.size() > 0) {
                getPhotoLatLong();
                mActiDateType = 1;
            }
            if (mActiDateType < 0) {
                mActiDateType = 0;
            }
        }
        // Single-entry permission list reused by handleAudioControl and onActivityResult, which
        // reset it to just this entry before each check.
        recordAudioPermission = new PermissionObj("android.permission.RECORD_AUDIO", getString(R.string.audio_record_des));
        permissionList = new ArrayList<>();
        permissionList.add(recordAudioPermission);
    }

    /**
     * Returns false in this class, so videoClickListener plays the video and the clip tip is
     * neither shown nor reset unless an override returns true.
     */
    protected boolean toClip() {
        return false;
    }

    /**
     * The drag and photo-edit tips share this one view. The cancel button hides whichever tip is
     * showing and records it as seen.
     */
    protected void initPhotoTipView() {
        mDragIndicatorView = (LinearLayout) findViewById(R.id.drag_indicator_rl);
        mDragIndicatorTv = (TextView) mDragIndicatorView.findViewById(R.id.drag_indicator_tv);
        mDragCancleIv = (ImageView) findViewById(R.id.drag_indicator_cancel_iv);
        mDragCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIndicators();
            }
        });
    }

    /**
     * Records the drag tip as dismissed in LitClassMgr and hides the shared view. It does nothing
     * if the view was already hidden by another path.
     */
    private void hideDragIndicator() {
        if (!dragIndicatorShown) {
            return;
        }
        if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getLitClassMgr().setShowDragIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            dragIndicatorShown = false;
        }
    }

    /**
     * Same as hideDragIndicator but for the photo-edit tip, whose flag is kept in ConfigSp.
     */
    private void hidePhotoShopIndicator() {
        if (!photoShopIndicatorShown) {
            return;
        }
        if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
            ConfigSp.getInstance().setShowPhotoShopIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            photoShopIndicatorShown = false;
        }
    }

    /**
     * Picks at most one tip for the photo zone. The photo-edit tip wins over the drag tip, and
     * video records get none. The drag tip needs at least two photos, because dragging reorders
     * them.
     */
    private void showIndicatorIfNeeded() {
        boolean mIsVideo = mActionType == 1 || (mIsEdit && isVideoActType());
        if (params == null || mActionType == 1) {
            return;
        }
        BTEngine mLedaEngine = BTEngine.singleton();
        LitClassMgr mClassMgr = mLedaEngine.getLitClassMgr();
        boolean showDragIndicator = params.size() >= 2 && mClassMgr.isShowDragIndicator();
        boolean showPhotoShopIndicator = params.size() > 0 && ConfigSp.getInstance().isShowPhotoShopIndicator();
        if (mPhotoZone != null) {
            if (mIsVideo) {
                return;
            }
            if (showPhotoShopIndicator) {
                showPhotoShopIndicator();
            } else if (showDragIndicator) {
                showDragIndicator();
            }
        }
    }

    /**
     * Each hide method checks its own flag, so calling both is harmless.
     */
    private void hideIndicators() {
        if (photoShopIndicatorShown) {
            hidePhotoShopIndicator();
        }
        if (dragIndicatorShown) {
            hideDragIndicator();
        }
    }

    /**
     * Shows the drag tip only when it has not been dismissed, at least two photos exist and no tip
     * has appeared yet in this instance. Otherwise it hides the shared view.
     */
    private void showDragIndicator() {
        if (params == null) {
            return;
        }
        BTEngine mLedaEngine = BTEngine.singleton();
        LitClassMgr mClassMgr = mLedaEngine.getLitClassMgr();
        if (params.size() >= 2 && mClassMgr.isShowDragIndicator() && !indicatorTipShown) {
            if (mDragIndicatorView != null) {
                dragIndicatorShown = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_lit_add_picture_indicator);
                indicatorTipShown = true;
            }
        } else {
            if (mDragIndicatorView != null) {
                mDragIndicatorView.setVisibility(View.GONE);
                dragIndicatorShown = false;
            }
        }
    }

    /**
     * Shows the photo-edit tip under the same once-per-instance rule as the drag tip, with one
     * photo enough.
     */
    private void showPhotoShopIndicator() {
        if (params == null) {
            return;
        }
        BTEngine mLedaEngine = BTEngine.singleton();
        mLedaEngine.getLitClassMgr();
        if (params.size() > 0 && ConfigSp.getInstance().isShowPhotoShopIndicator() && !indicatorTipShown) {
            if (mDragIndicatorView != null) {
                photoShopIndicatorShown = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_click_to_photo_shop_pic);
                indicatorTipShown = true;
            }
        } else {
            if (mDragIndicatorView != null) {
                mDragIndicatorView.setVisibility(View.GONE);
                photoShopIndicatorShown = false;
            }
        }
    }

    /**
     * The clip tip is evaluated only when toClip() allows clipping. Dismissing it stamps the
     * current time used by setClipVideoIndicatorStat.
     */
    protected void initClipVideoIndicatorView() {
        mClipVideoIndicatorView = (RelativeLayout) findViewById(R.id.clip_video_indicator_rl);
        mClipVideoIndicatorCancleIv = (ImageView) findViewById(R.id.clip_video_indicator_cancel_iv);
        mClipVideoIndicatorCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideClipVideoIndicator();
            }
        });
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * Stores the dismissal time, which starts the 30-day quiet period, and only acts while the tip
     * is visible.
     */
    private void hideClipVideoIndicator() {
        if (mClipVideoIndicatorView == null || mClipVideoIndicatorView.getVisibility() != View.VISIBLE) {
            return;
        }
        BTEngine.singleton().getLitClassMgr().setShowClipVideoIndicatorFlag(System.currentTimeMillis());
        mClipVideoIndicatorView.setVisibility(View.GONE);
    }

    /**
     * Example: a tip dismissed 31 days ago gives 2,678,400,000 ms, which is more than
     * 2,592,000,000, so it is shown again. A stored time later than now (a clock moved back) also
     * shows it.
     */
    protected void setClipVideoIndicatorStat() {
        if (mVideoZone != null && mVideoZone.getVisibility() == View.VISIBLE) {
            LitClassMgr mClassMgr = BTEngine.singleton().getLitClassMgr();
            long now = System.currentTimeMillis();
            long last = mClassMgr.getLastShowClipVideoIndicatorTime();
            // show the tip again after 30 days
            if ((now - last > 2592000000L) || last > now) {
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
     * Default description limit of 3500 characters, matching the bound checked when emoticons are
     * inserted.
     */
    protected void initDesEt() {
        initDesEt(3500);
    }

    /**
     * Sets up the description box. Narrow screens (under 720 px) get 4 visible lines and others
     * get 6. Over-long text is trimmed by Utils.afterBeyondMaxText with the cursor moved to the
     * end.
     */
    protected void initDesEt(final int maxLength) {
        mDesEt = (MonitorEditText) findViewById(R.id.et_des);
        int screenWidth = BTScreenUtils.getScreenWidth(this);
        if (screenWidth < 720) {
            mDesEt.setLines(4);
        } else {
            mDesEt.setLines(6);
        }
        mDesEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ss) {
                if (ss.length() > maxLength) {
                    // Example: with a limit of 3500, pasting text that reaches 3510 characters
                    // replaces the content with the trimmed string and shows the over-limit tip.
                    String tmp = Utils.afterBeyondMaxText(mDesEt.getSelectionStart(), maxLength, ss.toString());
                    mDesEt.setBTText(tmp);
                    try {
                        mDesEt.setSelection(tmp.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(LitAddRecoder.this, R.string.str_addnew_text_count_beyond_max);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        mDesEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                int action = arg1.getAction();
                // Keeps parent scroll containers from stealing the drag so the multi-line text can
                // scroll. The lock is released on ACTION_UP.
                arg0.getParent().requestDisallowInterceptTouchEvent(true);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        arg0.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    // Touches are ignored while the recorder is in state 256, the state in which
                    // handleAudioControl stops recording.
                    if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
                        return false;
                    }
                    if (arg0.getId() == R.id.et_des) {
                        setExpressionVisible(false);
                        setAudioBarVisible(false);
                        showSoftKeyBoard(mDesEt);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The left item marks the exit as a user back press, which deleteTempAudioFiles checks. The
     * right item saves, guarded by mIsSaving against repeated taps.
     */
    protected void initTitleBar() {
        TitleBarV1 mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        setTitle(mTitleBar);

        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {

            @Override
            public void onLeftItemClick(View item) {
                backPressed = true;
                hideSoftKeyBoard(mDesEt);
                onBack();
            }
        });
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {

            @Override
            public void onRightItemClick(View item) {
                if (mIsSaving) {
                    return;
                }
                mIsSaving = true;
                saveActivity();
            }
        });
    }

    /**
     * Does nothing in this class; it receives the title bar so the title can be set in an
     * override.
     */
    protected void setTitle(TitleBarV1 titleBar) {

    }

    /**
     * Deletes every queued temporary audio file except one case: the record is local, the original
     * audio name is set, the file equals it, and the user left with back. For example, backing out
     * of a local record keeps its original audio file but removes newer recordings.
     */
    private void deleteTempAudioFiles() {
        if (mTempAudioFileList != null) {
            for (String file : mTempAudioFileList) {
                if (!TextUtils.isEmpty(file)) {
                    if (!isLocalActivity() || TextUtils.isEmpty(mOriAudioFilename) || !file.equals(mOriAudioFilename) || !backPressed) {
                        FileUtils.deleteFile(file);
                    }
                }
            }
            mTempAudioFileList.clear();
            mTempAudioFileList = null;
        }
    }

    /**
     * The recycler's own size replaces the dimension-based thumb size from onCreate. The 20-photo
     * cap matches the maxCount used in openPhotoPicker.
     */
    protected void initPhotoZone() {
        mScrollParent = (DragScrollView) findViewById(R.id.scroll_view);
        mPhotoZone = (NewActDragRecyclerView) findViewById(R.id.photo_zone);
        mPhotoZone.setScrollView(mScrollParent);
        mPhotoZone.setExchangeListener(this);
        int[] size = mPhotoZone.getSize();
        mThumbWidth = size[0];
        mThumbHeight = size[1];
        mPhotoZone.setOnTouchListener(this);
        mPhotoZone.setMaxPhoto(20);
        mPhotoZone.setVisibility(View.VISIBLE);
        mPhotoZone.setListener(this);
        boolean mIsVideo = mActionType == 1 || (mIsEdit && isVideoActType());
        if (mIsVideo) {
            mPhotoZone.setVisibility(View.GONE);
        } else {
            mPhotoZone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When editing a record that now has a video, the photo grid is cleared. Otherwise it mirrors
     * params. Tips are then re-evaluated for the new count.
     */
    protected void updatePhotoZone() {
        if (mPhotoZone != null) {
            if (mIsEdit) {
                if (mVideoSelected) {
                    mPhotoZone.setFiles(null);
                } else {
                    mPhotoZone.setFiles(params);
                }
            } else {
                mPhotoZone.setFiles(params);
            }
            showIndicatorIfNeeded();
        }
    }

    /**
     * The video zone is visible only for video records. The thumbnail is loaded right away and the
     * zone is sized to the photo thumbnail size.
     */
    protected void initVideoZone() {
        mVideoZone = findViewById(R.id.video_zone);
        mVideoZone.setOnTouchListener(this);
        mVideoThumbIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_thumb);
        mVideoPlayIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_play);
        mVideoPlayIv.setOnTouchListener(this);
        mVideoPlayIv.setOnClickListener(videoClickListener);

        if (mActionType == 1 || (mIsEdit && isVideoActType())) {
            mVideoZone.setVisibility(View.VISIBLE);
            refreshVideoThumb();
        } else {
            mVideoZone.setVisibility(View.GONE);
        }
        updateVideoZoneLayout();
    }

    /**
     * Reuses the existing LinearLayout params when present so other attributes survive. Only the
     * size and equal margins are set.
     */
    private void updateVideoZoneLayout() {
        if (mVideoZone == null) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.auto_fixed_padding);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVideoZone.getLayoutParams();

        if (lp == null) {
            lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
        } else {
            lp.width = mThumbWidth;
            lp.height = mThumbHeight;
        }
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        mVideoZone.setLayoutParams(lp);
    }

    /**
     * Tapping the record-time row opens the time picker. Its touches also go through onTouch,
     * which can close panels first.
     */
    protected void initRecord() {
        View mRecord = findViewById(R.id.record);
        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker();
            }
        });
        mRecord.setOnTouchListener(this);
        mRecordTimeTv = (TextView) mRecord.findViewById(R.id.iv_record_time);
    }

    /**
     * Sends the media date as capture_time, or the edited time when editing a photo with no
     * taken-date. It also sends the creation time when editing, any custom date, and the current
     * date type. The result arrives in handleDateResult.
     */
    private void openTimePicker() {
        Intent intent = new Intent(this, SelectActTimeActivity.class);
        if (params != null && params.size() > 0) {
            if (mIsEdit && params.mLargeViewParams.get(0).dateTaken <= 0) {
                intent.putExtra("capture_time", mEditActiTime);
            } else {
                long time = getLatelyDate();
                intent.putExtra("capture_time", time);
            }
        }
        intent.putExtra("from_edit", mIsEdit);
        if (mIsEdit) {
            intent.putExtra("current_time", mOriCreateTime);
        }
        if (mCustomActiDate != -100) {
            intent.putExtra("custom_time", mCustomActiDate);
        }
        intent.putExtra("date_type", mActiDateType);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_ACT_TIME);
    }

    /**
     * Formats the time for the chosen type. Types 1 and 2 use the highlight color, while 0 and any
     * other value use the assist color. Type 2 without a custom date falls back to the current
     * time.
     */
    protected void setRecordTime(int type) {
        if (mRecordTimeTv != null) {
            SimpleDateFormat mFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            if (type == 1) {
                long time = mIsEdit ? mEditActiTime : getLatelyDate();
                mRecordTimeTv.setText(mFormat.format(new Date(time)));
                mRecordTimeTv.setTextColor(getResources().getColor(R.color.text_Y1));
            } else if (type == 0) {
                long time = mIsEdit ? mEditActiTime : System.currentTimeMillis();
                mRecordTimeTv.setText(mFormat.format(new Date(time)));
                mRecordTimeTv.setTextColor(getResources().getColor(R.color.text_assist));
            } else if (type == 2 && mCustomActiDate != -100) {
                mRecordTimeTv.setText(mFormat.format(new Date(mCustomActiDate)));
                mRecordTimeTv.setTextColor(getResources().getColor(R.color.text_Y1));
            } else {
                long time = System.currentTimeMillis();
                mRecordTimeTv.setText(mFormat.format(new Date(time)));
                mRecordTimeTv.setTextColor(getResources().getColor(R.color.text_assist));
            }
        }
    }

    /**
     * Parses a JSON array of ids. For example, "[3,5]" gives a list of 3 and 5. It returns null
     * for empty input or unparseable JSON.
     */
    protected ArrayList<Long> getVisibleList(String visibles) {
        ArrayList<Long> list = null;
        if (!TextUtils.isEmpty(visibles)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ArrayList<Long>>() {}.getType();
            try {
                list = gson.fromJson(visibles, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Prefers the EXIF date. When that is 0 or negative it falls back to the file's modification
     * time, which is 0 for a missing file.
     */
    protected long getFileTimestamp(String path) {
        long createTime = 0;
        createTime = BTBitmapUtils.getExifDateTime(path, 0);
        if (createTime <= 0) {
            try {
                File file = new File(path);
                createTime = file.lastModified();
            } catch (Exception e) {

            }
        }
        return createTime;
    }

    /**
     * Delegates to RecorderUtils to derive the record time from the media list.
     */
    protected long getLatelyDate() {
        return RecorderUtils.getRecordTime(params);
    }

    /**
     * Type 2 opens the audio bar and type 7 opens the emoticon panel. Each updates the panel flags
     * so they match what is visible.
     */
    protected void displayViewByType(int type) {
        switch (type) {
            case 2:
                showAudioPanel();
                mExpressionShow = false;
                mAudioShow = true;
                mFirstTimeShow = false;
                break;
            case 7:
                showExpressionPanel();
                mExpressionShow = true;
                mAudioShow = false;
                mFirstTimeShow = false;
                break;
        }
    }

    @Override
    public void onResume() {
        // onPause clears this flag, so the gesture-lock and ad-screen suppression applies only on
        // the first resume after a camera launch or a restore.
        if (mFromTimelineCamera) {
            GesturePWDUtils.setGesturePWDUnlockShow(true);
            AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
            adScreenMgr.setAdScreenCanLaunch(1001, false);
            adScreenMgr.setAdScreenCanLaunch(1004, false);
            adScreenMgr.setAdScreenCanLaunch(1003, false);
            adScreenMgr.setAdScreenCanLaunch(1002, false);
            adScreenMgr.setAdScreenCanLaunch(1005, false);
        }
        super.onResume();
        // When a panel was open, the window's soft-input mode is set again on resume.
        if (mExpressionShow || mAudioShow || mFirstTimeShow) {
            getWindow().setSoftInputMode(35);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        outState.putLong("lit_class_id", mCurCid);
        // The description is copied from the view so the restored instance shows the current text
        // rather than the text loaded at creation.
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
        outState.putBoolean("video_changed", mVideoChanged);
        outState.putBoolean("from_time_line_camera", mFromTimelineCamera);
        outState.putInt("start_pos", mStartPos);
        outState.putInt("end_pos", mEndPos);
        outState.putInt("video_mode", mVideoMode);
        outState.putInt("left_trim_bar_left", mLeftTrimBarLeft);
        outState.putInt("right_trim_bar_left", mRightTrimBarLeft);
        outState.putInt("scroll_pos", mScrollPos);
        outState.putInt("ori_left_trim_bar_left", mOriLeftTrimBarLeft);
        outState.putInt("ori_right_trim_bar_left", mOriRightTrimBarLeft);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read here rather than in onCreate, because onCreate always reads this flag from the
        // intent.
        mFromTimelineCamera = savedInstanceState.getBoolean("from_time_line_camera", false);
    }

    /**
     * Only in edit mode, and only with a stored activity position, it decides mIsCurrent. A
     * missing photo position sets it directly. Otherwise the first item with usable coordinates is
     * compared, and a distance of 1.0 or more sets it.
     */
    protected void checkActivityLatLong() {
        if (mActivityLatLong == null) {
            return;
        }
        if (mIsEdit) {
            if (mPhotoLatLong == null) {
                mIsCurrent = true;
                return;
            }
            if (params != null && params.size() > 0) {
                double lat = 0.0;
                double longtitude = 0.0;
                float[] info = new float[2];
                for (LargeViewParam param : params.mLargeViewParams) {
                    FileItem item = getItemPhoto(param);
                    if (item == null) {
                        continue;
                    }
                    if (item.fileData == null) {
                        continue;
                    }
                    // Local items read GPS from the file. Remote items parse the gpsInfo JSON,
                    // whose rational values are converted with their reference codes. Items that
                    // yield no coordinates are skipped.
                    if (item.local) {
                        if (BTBitmapUtils.getLatLong(((LocalFileData) item.fileData).getExistFilePath(), info)) {
                            lat = info[0];
                            longtitude = info[1];
                        } else {
                            continue;
                        }
                    } else {
                        if (TextUtils.isEmpty(((FileData) item.fileData).getGpsInfo())) {
                            continue;
                        }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(((FileData) item.fileData).getGpsInfo());
                            String latCode = json.optString("latiR");
                            String longCode = json.optString("longR");
                            String lattitude = json.optString("lati");
                            String Longitude = json.optString("long");
                            lat = Utils.convertRationalLatLonToFloat(lattitude, latCode);
                            longtitude = Utils.convertRationalLatLonToFloat(Longitude, longCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    double distance = ConfigLocationUtils.getDistance(mActivityLatLong.latitude, mActivityLatLong.longitude, lat, longtitude);
                    if (distance >= 1.0) {
                        mIsCurrent = true;
                    }
                    // Only the first item with readable coordinates is compared, so the method
                    // returns after one comparison.
                    return;
                }
            }
        }
    }

    /**
     * Caches the first GPS position found among the media and keeps an existing value.
     * handleLargeViewResult clears the cache so the list is scanned again after edits.
     */
    protected void getPhotoLatLong() {
        if (mPhotoLatLong != null) {
            return;
        }
        if (params == null || params.size() <= 0) {
            return;
        }
        float[] info = new float[2];
        for (LargeViewParam param : params.mLargeViewParams) {
            if (RecorderUtils.getPhotoLanLong(param, info)) {
                mPhotoLatLong = new LatLong();
                mPhotoLatLong.latitude = info[0];
                mPhotoLatLong.longitude = info[1];
                break;
            }
        }
    }

    protected void initViews() {
        // Restored or loaded text is turned back into emoticon spans and the cursor placed at the
        // end. Any span error leaves the box as it was.
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                SmileyParser mParser = SmileyParser.getInstance();
                CharSequence des = mParser.addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(des)) {
                    mDesEt.setText(des);
                    mDesEt.setSelection(des.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (Exception e) {

            }
        }
        // The location row shows text only when mLocationAdded is true and an address or title
        // exists.
        if ((TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mLocationTitle)) || !mLocationAdded) {
            updateLocationView(false);
        } else {
            updateLocationView(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mFromTimelineCamera = false;
        // Leaving the screen while in state 256 goes through handleAudioControl, which stops the
        // recording so the file is finalised.
        if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
            handleAudioControl();
        }
    }

    @Override
    public void onDestroy() {
        // Tips are hidden first so their dismissal flags are stored. Temporary audio is removed
        // before the recorder is released.
        hideIndicators();
        hideClipVideoIndicator();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        deleteTempAudioFiles();
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            mAudioRecoder = null;
        }
        super.onDestroy();
        if (mDownloadAudioThread != null) {
            mDownloadAudioThread.cancel();
            mDownloadAudioThread = null;
        }
        // Every child was added by initSmiley as a GridView. Their adapters are detached before
        // the views are removed.
        if (mScrollView != null) {
            int count = mScrollView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = mScrollView.getChildAt(i);
                if (child != null) {
                    GridView grid = (GridView) child;
                    grid.setAdapter(null);
                }
            }
            mScrollView.removeAllViews();
            mScrollView = null;
        }
        if (oriParams != null) {
            oriParams.clear();
            oriParams = null;
        }
        if (params != null) {
            params.clear();
            params = null;
        }
    }

    /**
     * Request code 6000 is the one handleAudioControl uses for the record permission, so a full
     * grant starts recording at once.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        switch (requestCode) {
            case 6000:
                startRecording();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean userPermanentlyDeniedApp) {
        super.onPermissionsDenied(requestCode, perms, userPermanentlyDeniedApp);
        switch (requestCode) {
            case 6000:
            case 171:
                // On denial the permissions still missing are checked again. The rationale dialog
                // is shown once per request, and never when the user has blocked the prompt
                // permanently.
                if (permissionList == null || permissionList.isEmpty()) {
                    return;
                }
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList != null) {
                    if (!userPermanentlyDeniedApp && !rationaleShown) {
                        rationaleShown = true;
                        PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees every result first, since picker and clip results reach this activity
        // through its listener callbacks.
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        // Result of request 204 carries the video_cliped flag. The clip tip is then re-evaluated
        // when clipping is allowed.
        if (requestCode == 204) {
            if (data != null) {
                mIsCliped = data.getBooleanExtra("video_cliped", false);
            }
            if (toClip()) {
                setClipVideoIndicatorStat();
            }
        }
        // After request 6000 returns here, the record permission is checked again and an error is
        // shown if it is still missing.
        if (requestCode == 6000) {
            if (permissionList == null) {
                permissionList = new ArrayList<>();
            } else {
                permissionList.clear();
            }
            permissionList.add(recordAudioPermission);
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList != null) {
                CommonUI.showError(this, getString(R.string.no_necessary_permission_to_run_function));
            }
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            handleLargeViewResult(resultCode, data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SELECT_ACT_TIME) {
            handleDateResult(resultCode, data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SELECT_LOCATION) {
            // A location result replaces the coordinates, title, address, distance and flags, then
            // redraws the location row.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data != null) {
                mLatitude = data.getDoubleExtra("latitude", 0.0);
                mLongitude = data.getDoubleExtra("longitude", 0.0);
                mLocationTitle = data.getStringExtra("title");
                mAddress = data.getStringExtra("address");
                mLocationDistance = data.getStringExtra("distance");
                mIsCurrent = data.getBooleanExtra("isCurrent",
                        false);
                mIsManual = data.getBooleanExtra("manual",
                        false);
                refreshLocation();
            }
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data != null) {
                // The player reports a deletion, which is handled like deleting the clip.
                boolean delete = data.getBooleanExtra("delete", false);
                if (delete) {
                    onVideoClipDelete();
                }
            }
        }
    }

    /**
     * A date type of 2 stores the chosen time as the custom date, and any other type stores it as
     * the edited time. For example, type 0 with 1700000000000 sets mEditActiTime, and the label is
     * redrawn.
     */
    private void handleDateResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            int dateType = data.getIntExtra("date_type", -1);
            if (dateType >= 0) {
                mActiDateType = dateType;
            }
            long mDate = data.getLongExtra("selected_time", -100);
            if (mDate != -100) {
                if (dateType == 2) {
                    mCustomActiDate = mDate;
                } else {
                    mEditActiTime = mDate;
                }
            }
            setRecordTime(mActiDateType);
        }
    }

    /**
     * Applies the large-view screen's result. An empty list clears the photos, while a non-empty
     * list replaces params. The cached photo position is then rebuilt from the result.
     */
    private void handleLargeViewResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        LargeViewParams vParams = data.getParcelableExtra("extra_large_view_params");
        mTmpQualityType = data.getIntExtra("selected_quality_type", -1);
        if (isParamsEmpty(vParams)) {
            if (mPhotoZone != null) {
                mPhotoZone.setFiles(null);
                hideIndicators();
            }
            if (params != null) {
                params.clear();
                params = null;
            }
            // Once the media date has no media behind it, type 1 falls back. If the edited time is
            // on the creation day it becomes type 0, otherwise type 2 with the edited time as the
            // custom date.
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
            params = vParams;
            if (mPhotoZone != null) {
                mPhotoZone.setFiles(params);
                // Hides the drag tip when fewer than two photos remain to reorder, and hides the
                // photo-edit tip after any change.
                if (params.size() <= 1 && dragIndicatorShown) {
                    hideDragIndicator();
                }
                if (photoShopIndicatorShown) {
                    hidePhotoShopIndicator();
                }
            }
            setRecordTime(mActiDateType);
        }
        mPhotoLatLong = null;
        getPhotoLatLong();
    }

    /**
     * Photos (media type 1) are appended to the existing list. Anything else is treated as a video
     * that replaces the list and fills the video fields from its first entry.
     */
    @Override
    public void onMediaParamsSelected(PickerParams params) {
        if (params == null) {
            return;
        }
        if (params.getMediaType() == 1) {
            mTmpQualityType = params.getQuality();
            this.params = RecorderUtils.addPhotoParams(this.params, params);
            getPhotoLatLong();
            // A new record switches to the media date unless the user picked a custom date. Edits
            // keep their current type.
            if (!mIsEdit && mActiDateType != 2) {
                mActiDateType = 1;
            }
            if (mPhotoZone != null) {
                mPhotoZone.setFiles(this.params);
                showIndicatorIfNeeded();
            }
            setRecordTime(mActiDateType);
        } else {
            this.params = RecorderUtils.initVideoParams(params);
            if (this.params != null && this.params.size() > 0) {
                mVideoMode = this.params.videoMode;
                LargeViewParam param = this.params.get(0);
                mVideoRecoderFilename = param.videoRecorderPath;
                mVideoWidth = param.width;
                mVideoHeight = param.height;
                mStartPos = param.startPos;
                mEndPos = param.endPos;
                mLeftTrimBarLeft = param.leftTrimBarLeft;
                mRightTrimBarLeft = param.rightTrimBarLeft;
                mScrollPos = param.scrollPos;
                mVideoDuration = param.duration;
            }

            // For a new video a user-chosen type 0 or 2 is kept, and only other values become the
            // media date.
            if (!mIsEdit) {
                if (mActiDateType != 2
                        && mActiDateType != 0) {
                    mActiDateType = 1;
                }
            }
            // These flags drive setVideoAudioState and updatePhotoZone. The cache file removal in
            // deleteVideoCacheFiles depends on params holding the video path.
            mVideoChanged = true;
            mVideoSelected = true;
            refreshVideoThumb();
            setRecordTime(mActiDateType);
            setClipVideoIndicatorStat();
            setVideoAudioState();
        }
    }

    /**
     * Cache files are deleted before params is cleared, because deleteVideoCacheFiles reads the
     * paths from params.
     */
    @Override
    public void onVideoClipDelete() {
        deleteVideoCacheFiles();
        if (params != null) {
            params.clear();
        }
        hideClipVideoIndicator();
        mVideoSelected = false;
        updatePhotoZone();
        setVideoAudioState();
        if (clipedActIds != null) {
            clipedActIds.clear();
            clipedActIds = null;
        }
    }

    /**
     * The clip editor's result replaces the first entry's trim values. The mode becomes 2 both in
     * params and in mVideoMode, and the thumbnail is reloaded.
     */
    @Override
    public void onVideoClip(int videoWidth, int videoHeight, int startPos, int endPos, int videomode, int leftTrimBarLeft, int rightTrimBarLeft, int scrollPos) {
        params = RecorderUtils.updateVideoParams(params, videoWidth, videoHeight, startPos, endPos, leftTrimBarLeft, rightTrimBarLeft, scrollPos, 2);
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mStartPos = startPos;
        mEndPos = endPos;
        mVideoMode = 2;
        mLeftTrimBarLeft = leftTrimBarLeft;
        mRightTrimBarLeft = rightTrimBarLeft;
        mScrollPos = scrollPos;
        hideClipVideoIndicator();
        refreshVideoThumb();
    }

    /**
     * In praise/work or homework mode a selected video shows the video zone and video button.
     * Otherwise the photo zone and audio button show.
     */
    protected void setVideoAudioState() {
        if ((isPraiseOrWork() || isHomeworkSubmit())) {
            if (mToolAudioBtn != null && mToolVideoBtn != null && mVideoZone != null && mPhotoZone != null) {
                if (mVideoSelected) {
                    mToolAudioBtn.setVisibility(View.GONE);
                    mToolVideoBtn.setVisibility(View.VISIBLE);
                    mVideoZone.setVisibility(View.VISIBLE);
                    mPhotoZone.setVisibility(View.GONE);
                } else {
                    mToolAudioBtn.setVisibility(View.VISIBLE);
                    mToolVideoBtn.setVisibility(View.GONE);
                    mVideoZone.setVisibility(View.GONE);
                    mPhotoZone.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null drawable shows the placeholder color while a thumbnail loads.
     */
    private void setThumbDrawable(Drawable th) {
        if (mVideoThumbIv != null) {
            if (th == null) {
                mVideoThumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                mVideoThumbIv.setImageDrawable(th);
            }
        }
    }

    /**
     * Thumbnail callback shared by every load. A result whose tag differs from requestTag came
     * from an older request and is dropped, so a slow load cannot overwrite a newer thumbnail.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int tag) {
            applyThumb(result, tag);
        }

        public void applyThumb(Drawable result, int tag) {
            if (requestTag != tag) {
                return;
            }
            hideWaitDialog();
            setThumbDrawable(result);
        }
    };

    /**
     * Each call takes a new tag, so earlier loads are ignored. A local recorder file loads from
     * the last entry's file path or URI. Without it, the first remote file item is used, or else a
     * frame from params.
     */
    private void loadVideoThumbnail() {
        requestTag = RequestManager.generateRequestTag();
        if (mVideoRecoderFilename != null && new File(mVideoRecoderFilename).exists()) {
            setThumbDrawable(null);
            if (params != null && params.size() > 0) {
                LargeViewParam param = params.get(params.size() - 1);
                if (param != null) {
                    if (!TextUtils.isEmpty(param.filePath) && new File(param.filePath).exists()) {
                        RecorderUtils.loadVideoThumb(this, param.filePath, thumbTarget, mVideoWidth, mVideoHeight, requestTag);
                    } else {
                        Uri uri = null;
                        if (param.fileUri != null) {
                            uri = Uri.parse(param.fileUri);
                        }
                        RecorderUtils.loadLocalVideoThumb(this, param.videoRecorderPath, uri, thumbTarget, mVideoWidth, mVideoHeight, requestTag, mStartPos, false);
                    }
                } else {
                    List<FileItem> fileItemList = getFileItemList();
                    loadFileItemThumb(fileItemList == null || fileItemList.isEmpty() ? null : fileItemList.get(0));
                }
            }
        } else {
            List<FileItem> fileItemList = getFileItemList();
            FileItem item = fileItemList == null || fileItemList.isEmpty() ? null : fileItemList.get(0);
            if (item != null) {
                loadFileItemThumb(item);
            } else {
                RecorderUtils.loadLocalVideoThumb(this, params, thumbTarget, mVideoWidth, mVideoHeight, 0, requestTag, false);
            }
        }
    }

    /**
     * Loads a frame at mStartPos so the thumbnail matches the trimmed start. Nothing happens when
     * params is empty.
     */
    private void loadLocalVideoThumbnail() {
        if (params != null && params.size() > 0) {
            requestTag = RequestManager.generateRequestTag();
            setThumbDrawable(null);
            RecorderUtils.loadLocalVideoThumb(this, params, thumbTarget, mVideoWidth, mVideoHeight, mStartPos, requestTag, false);
        }
    }

    /**
     * Finds the file item that matches a media entry, using the thumb size to build comparable
     * URLs.
     */
    protected FileItem getItemPhoto(LargeViewParam param) {
        return RecorderUtils.getItemPhoto(getFileItemList(), param, mThumbWidth, mThumbHeight);
    }

    /**
     * New videos (action type 1) and, outside edit mode, selected or praise/work/homework videos
     * use a local frame. In edit mode loadVideoThumbnail runs only for video records or a
     * selected/praise/homework video. New photo records load nothing.
     */
    private void refreshVideoThumb() {
        if (mActionType != 1 && ((!isPraiseOrWork() && !isHomeworkSubmit() && !mVideoSelected) || mIsEdit)) {
            if (mIsEdit && (isVideoActType() || isPraiseOrWork() || isHomeworkSubmit() || mVideoSelected)) {
                loadVideoThumbnail();
            }
        } else {
            loadLocalVideoThumbnail();
        }
    }

    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
        mExpression = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        mScrollView = (ScrollLayout) findViewById(R.id.sv_expression);
        // Emoticons are paged 31 per grid. For example, 100 ids would give ceil(100/31) = 4 pages;
        // combineKey uses the same 31 to map a grid position back to an index.
        final int count = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0);
        for (int i = 0; i < count; i++) {
            GridView grid = (GridView) LayoutInflater.from(this).inflate(R.layout.expression_grid, null);
            grid.setAdapter(new ExpressionAdapter(this, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onExpressionSelected(parent, view, position, id);
                }

            });
            mScrollView.addView(grid);
        }
        mScrollView.setPageCount(count);
        indicator.setPageCount(count, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        mScrollView.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position, R.drawable.page_exp_indicator_focused, R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    protected void initAudio() {
        // Recorder callbacks update the audio bar. Recording locks the description, photo zone and
        // location row, and stopping unlocks them.
        mAudioRecoder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                if (mAudioBar != null) {
                    mAudioBar.requestFocus();
                }
                mDesEt.setFocusable(false);
                mDesEt.setFocusableInTouchMode(false);
                if (mPhotoZone != null) {
                    mPhotoZone.setEnabled(false);
                }
                if (mLocationView != null) {
                    mLocationView.setEnabled(false);
                }
                mDelTv.setVisibility(View.INVISIBLE);
                mAudioBtn.setBackgroundResource(R.drawable.bg_addrecoder_audio_volume);
                mAudioBtn.setImageResource(R.drawable.btn_add_new_audio_record);
                mStartRecordTv.setVisibility(View.GONE);
            }

            @Override
            public void onStartPlay(long totalTime) {
                mDelTv.setVisibility(View.VISIBLE);
                mAudioBtn.setImageResource(R.drawable.btn_audio_control_stop);
            }

            @Override
            public void onStopPlay() {
                mDelTv.setVisibility(View.VISIBLE);
                mAudioBtn.setImageResource(R.drawable.btn_audio_control_start);
                mAudioTimeTv.setText(formatTime(mAudioTime / 1000));
            }

            @Override
            public void onStopRecode(long totalTime, String recoderFilename) {
                if (TextUtils.isEmpty(recoderFilename)) {
                    return;
                }
                // An empty recording is deleted and reset through deleteAudio with a prompt. If
                // the delete fails, the empty file is kept as the selected audio.
                File file = new File(recoderFilename);
                if (file.length() <= 0) {
                    if (file.delete()) {
                        deleteAudio();
                        BTDialog.showCommonDialog(LitAddRecoder.this, R.string.str_prompt, R.string.error_msg_audio_not_exist, R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
                        return;
                    }
                }
                mAudioSelected = true;
                mAudioTime = totalTime;
                mAudioFilename = recoderFilename;
                mDesEt.setFocusable(true);
                mDesEt.setFocusableInTouchMode(true);
                if (mPhotoZone != null) {
                    mPhotoZone.setEnabled(true);
                }
                if (mLocationView != null) {
                    mLocationView.setEnabled(true);
                }
                mDelTv.setVisibility(View.VISIBLE);
                mAudioBtn.setBackgroundColor(getResources().getColor(R.color.custom_normal_holo_alert));
                mAudioBtn.setImageResource(R.drawable.btn_audio_control_start);
                mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio_sel);
                mStartRecordTv.setVisibility(View.GONE);
            }

            @Override
            public void onTimer(long totalTime) {
                mAudioTimeTv.setText(formatTime(totalTime / 1000));
            }

            @Override
            public void onProgress(long totalTime) {
                mAudioTimeTv.setText(formatTime(totalTime / 1000));
            }

            @Override
            public void onVolume(int volume) {
                updateVolumeLevel(volume);
            }
        });
        mAudioRecoder.setFileName(mAudioFilename);
        mAudioBar = findViewById(R.id.audio_bar);
        mAudioBar.setOnTouchListener(this);
        mAudioTimeTv = (TextView) findViewById(R.id.tv_audio_time);
        mAudioBtn = (ImageButton) findViewById(R.id.btn_audio_control);
        mStartRecordTv = (TextView) findViewById(R.id.tv_start_record);

        mAudioBtn.setOnClickListener(this);
        mDelTv = (TextView) findViewById(R.id.tv_audio_del);
        mDelTv.setOnClickListener(this);
        // With existing audio (a new recording or an edited record's item) the recorder starts in
        // state 257, which handleAudioControl routes to operRecord. An edited record plays its
        // original file.
        if (mAudioFilename != null || (mIsEdit && hasAudioItem())) {
            if (mIsEdit && hasAudioItem()) {
                mAudioRecoder.setFileName(mOriAudioFilename);
            }
            mAudioRecoder.setStates(257);
            mDesEt.setFocusable(true);
            mDesEt.setFocusableInTouchMode(true);
            mAudioBtn.setImageResource(R.drawable.btn_audio_control_start);
            mAudioTimeTv.setText(formatTime(mAudioTime / 1000));
            mStartRecordTv.setVisibility(View.GONE);
            if (mAudioFilename == null && (!mIsEdit || !hasAudioItem())) {
                mDelTv.setVisibility(View.INVISIBLE);
            } else {
                mDelTv.setVisibility(View.VISIBLE);
            }
            mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio_sel);
        } else {
            mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio);
        }
    }

    /**
     * Clamps the level into 1..13 before it sets the drawable level. For example, 0 becomes 1 and
     * 20 becomes 13.
     */
    private void updateVolumeLevel(int levels) {
        if (mAudioBtn != null) {
            if (levels == 0)
                levels = 1;
            if (levels > 13) {
                levels = 13;
            }
            if (mAudioBtn.getDrawable() != null)
                mAudioBtn.getDrawable().setLevel(levels);
        }
    }

    //设置时间进度
    private String formatTime(long second) {
        // Builds mm:ss from seconds. For example, 7 gives "00:07" and 75 gives "01:15".
        String minuteString = "00";
        String secondString = null;

        if (second < 10) {
            secondString = "0" + second;
        } else if (second >= 10 && second < 60) {
            secondString = "" + second;
        } else if (second >= 60) {
            long minute = second / 60;
            second = second % 60;
            if (minute < 10) {
                minuteString = "0" + minute;
            } else if (minute >= 10 && minute < 60) {
                minuteString = "" + minute;
            } else {
                minuteString = null;
            }
            if (second < 10) {
                secondString = "0" + second;
            } else if (second >= 10 && second < 60) {
                secondString = "" + second;
            }
        }

        return minuteString + ":" + secondString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_biaoqing:
                // The emoticon and audio toggles are ignored while recording (state 256). Opening
                // one panel closes the other and resets the first-show flag.
                if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
                    return;
                }
                if (mExpressionShow) {
                    setExpressionVisible(false);
                } else {
                    showExpressionPanel();
                    mExpressionShow = true;
                    mAudioShow = false;
                    mFirstTimeShow = false;
                }
                break;
            case R.id.btn_audio:
                if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
                    return;
                }
                if (mAudioShow) {
                    setAudioBarVisible(false);
                } else {
                    showAudioPanel();
                    mExpressionShow = false;
                    mAudioShow = true;
                    mFirstTimeShow = false;
                }
                break;
            case R.id.btn_audio_control:
                handleAudioControl();
                break;
            case R.id.tv_audio_del:
                // Deleting audio asks for confirmation first.
                showDeleteAudioDialog();
                break;
            case R.id.btn_video:
                // The keyboard is hidden so the dialog is not covered.
                showVideoOperDialog();
                hideSoftKeyBoard(mDesEt);
                break;
        }
    }

    /**
     * With updateText the title, or the address when there is no title, is formatted and the
     * location marked added. Without it the row is cleared and marked not added.
     */
    private void updateLocationView(boolean updateText) {
        if (mLocationTv != null) {
            String location = "";
            if (updateText) {
                String title = TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle;
                location = BTLocationUtils.getLocation(this, title);
                mLocationAdded = true;
            } else {
                mLocationAdded = false;
                location = "";
            }
            mLocationTv.setText(location);
        }
    }

    /**
     * Called after a location result. An empty address and title count as no location.
     */
    private void refreshLocation() {
        if (TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = false;
            mLocationTv.setText("");
        } else {
            String title = TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle;
            mLocationAdded = true;
            mLocationTv.setText(BTLocationUtils.getLocation(this, title));
        }
    }


    private void showDeleteAudioDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_dlg_message, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteAudio();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Local records only detach the audio and queue the file for onDestroy, so backing out can
     * keep the original. Other records delete it at once. The recorder then goes to state 260,
     * which handleAudioControl treats as ready to record.
     */
    private void deleteAudio() {
        if (mAudioRecoder != null) {
            mAudioTime = 0;
            if (isLocalActivity()) {
                if (mTempAudioFileList == null) {
                    mTempAudioFileList = new ArrayList<>();
                }
                if (!TextUtils.isEmpty(mAudioRecoder.getFileName())) {
                    mTempAudioFileList.add(mAudioRecoder.getFileName());
                }
                mAudioRecoder.deleteAudioWithoutDeleteFile();
            } else {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder.setStates(260);
            mAudioBtn.setImageResource(R.drawable.bg_addrecoder_audio_control);
            mAudioTimeTv.setText(getResources().getString(R.string.str_add_new_audio_zero));
            mStartRecordTv.setVisibility(View.VISIBLE);
            mDelTv.setVisibility(View.INVISIBLE);
            mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio);
            mAudioSelected = false;
        }
    }

    /**
     * Dispatches on recorder state: 256 stops recording, 257 calls operRecord, 258 stops, 259
     * plays, and 260 checks the record permission before recording. A null recorder or button does
     * nothing.
     */
    private void handleAudioControl() {
        if (mAudioRecoder == null) {
            return;
        }
        if (mAudioBtn == null) {
            return;
        }
        switch (mAudioRecoder.getStates()) {
            case 256:
                mAudioRecoder.stopRecoder();
                break;
            case 257:
                operRecord();
                break;
            case 258:
                mAudioRecoder.stop();
                break;
            case 259:
                mAudioRecoder.play();
                break;
            case 260:
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                } else {
                    permissionList.clear();
                }
                permissionList.add(recordAudioPermission);
                // checkPermissions returns null when everything is granted. Otherwise it returns
                // the missing entries, which are then requested under code 6000.
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList == null) {
                    startRecording();
                } else {
                    rationaleShown = false;
                    PermissionTool.requestPermissions(this, 6000, permissionList);
                }
                break;
        }
    }

    private void startRecording() {
        // Other music playback is paused once recording starts.
        mAudioRecoder.startRecoder();
        pauseMusicService();
    }

    /**
     * Showing the panel hides the keyboard first so the two do not overlap. Hiding also clears
     * mExpressionShow even when the panel was already hidden.
     */
    private void setExpressionVisible(boolean visible) {
        if (mExpression == null) {
            return;
        }
        if (visible) {
            if (mExpression.getVisibility() == View.INVISIBLE || mExpression.getVisibility() == View.GONE) {
                hideSoftKeyBoard(mDesEt);
                mExpression.setVisibility(View.VISIBLE);
            }
        } else {
            if (mExpression.getVisibility() == View.VISIBLE) {
                mExpression.setVisibility(View.GONE);
            }
            mExpressionShow = false;
        }
    }

    /**
     * Same pattern as setExpressionVisible, for the audio bar and mAudioShow.
     */
    private void setAudioBarVisible(boolean visible) {
        if (mAudioBar == null) {
            return;
        }
        if (visible) {
            if (mAudioBar.getVisibility() == View.INVISIBLE || mAudioBar.getVisibility() == View.GONE) {
                hideSoftKeyBoard(mDesEt);
                mAudioBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAudioBar.getVisibility() == View.VISIBLE) {
                mAudioBar.setVisibility(View.GONE);
            }
            mAudioShow = false;
        }
    }

    private boolean isAudioBarShown() {
        return mAudioBar != null && mAudioBar.getVisibility() == View.VISIBLE;
    }

    private void showExpressionPanel() {
        setAudioBarVisible(false);
        setExpressionVisible(true);
    }

    private void showAudioPanel() {
        setAudioBarVisible(true);
        setExpressionVisible(false);
    }

    /**
     * Offered only when a video exists. Praise/work and homework records also get a delete option,
     * while others may only re-import.
     */
    private void showVideoOperDialog() {
        if ((params != null && params.size() > 0) || (mIsEdit && !TextUtils.isEmpty(mVideoRecoderFilename))) {
            boolean praiseOrWork = (isPraiseOrWork() || isHomeworkSubmit());
            String[] items = getResources().getStringArray(praiseOrWork ? R.array.video_oper_praise : R.array.video_oper);
            int[] types = praiseOrWork ? new int[]{IListDialogConst.S_TYPE_DELETE_VIDEO, IListDialogConst.S_TYPE_IMPORT_AGAIN, IListDialogConst.S_TYPE_CANCEL} : new int[]{IListDialogConst.S_TYPE_IMPORT_AGAIN, IListDialogConst.S_TYPE_CANCEL};
            DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_operation))
                    .withCanCancel(true)
                    .withTypes(types)
                    .withValues(items)
                    .build(), new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int itemType) {
                    switch (itemType) {
                        case IListDialogConst.S_TYPE_DELETE_VIDEO: {
                            // Delete mirrors onVideoClipDelete: cache files go first while params
                            // still lists them, then the list is cleared and the tool and zone
                            // visibility reset.
                            deleteVideoCacheFiles();
                            if (params != null) {
                                params.clear();
                            }
                            hideClipVideoIndicator();
                            updatePhotoZone();
                            mVideoSelected = false;
                            setVideoAudioState();
                            if (clipedActIds != null) {
                                clipedActIds.clear();
                                clipedActIds = null;
                            }
                        }
                        break;
                        case IListDialogConst.S_TYPE_IMPORT_AGAIN: {
                            if (mAddPhotoHelper != null) {
                                mAddPhotoHelper.selectVideoFromGallery(0, true, false, false);
                            }
                        }
                        break;
                    }
                }
            });
        }

    }

    /**
     * A delete key removes the emoticon code or single character before the cursor. Any other key
     * inserts the emoticon's text at the cursor. Spans are then rebuilt over the whole text.
     */
    private void onExpressionSelected(AdapterView<?> arg0, View arg1,
                                      int arg2, long id) {
        if (mDesEt == null) {
            return;
        }
        int curScreen = mScrollView.getCurScreen();
        String text = null;
        int start = -1;
        if (SmileyParser.isDelete(arg2, curScreen, mScrollView.getPageCount())) {
            text = mDesEt.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            start = mDesEt.getSelectionStart();
            if (start == 0) {
                return;
            }
            int del = 1;
            // At position 1 the first character is dropped by rebuilding the string rather than
            // editing the buffer.
            if (start == 1) {
                text = text.substring(start, text.length());
                start--;
            } else if (start > 1) {
                // checkExpression gives how many characters of an emoticon code end at the cursor.
                // For example, start 5 with a result of 3 deletes positions 2 to 5 and moves the
                // cursor to 2; a result of 0 deletes one character.
                int checkRet = DWUtils.checkExpression(start, text);
                if (checkRet > 0) {
                    del = checkRet;
                    Editable edit = mDesEt.getEditableText();
                    int oldStart = start;
                    start -= del;
                    text = edit.delete(start, oldStart).toString();
                } else {
                    Editable edit = mDesEt.getEditableText();
                    int oldStart = start;
                    start -= del;
                    text = edit.delete(start, oldStart).toString();
                }
            }
        } else {
            start = mDesEt.getSelectionStart();
            int resId = combineKey(curScreen, arg2);
            String emotion = mSmileyParser.getText(resId).toString();
            int emotionTextLength = 0;
            if (!TextUtils.isEmpty(emotion)) {
                emotionTextLength = emotion.length();
            }
            // The text length plus the smiley text length is checked against 3500, the same
            // limit initDesEt uses by default. Example: 3495 characters with a 6-character code
            // gives 3501, so nothing is inserted.
            if (mDesEt.getText().length() + emotionTextLength >= 3500) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                return;
            }
            String oldText = mDesEt.getText().toString();
            // Example: "hello" with the cursor at 2 and a 4-character code gives "he" + code +
            // "llo", and the cursor moves to 6.
            if (start < 0 || start == oldText.length()) {
                text = oldText + emotion;
            } else {
                text = oldText.substring(0, start) + emotion + oldText.substring(start, oldText.length());
            }
            if (TextUtils.isEmpty(text)) {
                return;
            }
            start += emotion.length();
        }
        // Rebuilding spans from plain text keeps the emoticon images consistent after deletion or
        // insertion.
        CharSequence content = mSmileyParser.addSmileySpans(this, text, false);
        if (content == null || TextUtils.isEmpty(content.toString())) {
            mDesEt.setText("");
        } else {
            try {
                mDesEt.setText(content);
                mDesEt.requestFocus();
                if (start >= 0) {
                    mDesEt.setSelection(start);
                } else {
                    mDesEt.setSelection(0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * mKeyboardShow follows these two calls only, and isAnyPanelShown relies on it.
     */
    protected void hideSoftKeyBoard(EditText edit) {
        KeyBoardUtils.hideSoftKeyBoard(this, edit);
        mKeyboardShow = false;
    }

    protected void showSoftKeyBoard(EditText edit) {
        KeyBoardUtils.showSoftKeyBoard(edit);
        mKeyboardShow = true;
    }

    /**
     * While recording (state 256) every ACTION_DOWN is consumed. With a panel open, a tap on the
     * time row, play icon or similar first closes panels and is consumed. Touches on the audio bar
     * are always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
                return true;
            }
            if (v.getId() == R.id.et_des) {
                setExpressionVisible(false);
                setAudioBarVisible(false);
                showSoftKeyBoard(mDesEt);
            } else if (v.getId() == R.id.photo_zone || v.getId() == R.id.video_zone) {
                hidePanels();
            } else if (v.getId() == R.id.record || v.getId() == R.id.privacy || v.getId() == R.id.btn_video || v.getId() == R.id.iv_video_play) {
                if (isAnyPanelShown()) {
                    hidePanels();
                    return true;
                }
            } else if (v.getId() == R.id.audio_bar) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back first closes an open emoticon panel or audio bar. Only when both are hidden is it
     * treated as leaving, with backPressed set for temporary-audio cleanup.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPressKeyDown) {
                return false;
            }
            mPressKeyDown = false;
            if (mExpression != null && mExpression.getVisibility() == View.VISIBLE) {
                setExpressionVisible(false);
            } else if (mAudioBar != null && mAudioBar.getVisibility() == View.VISIBLE) {
                setAudioBarVisible(false);
            } else {
                backPressed = true;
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
     * Applies only to new video or praise/work/homework records. Only files under the video cache
     * directory are deleted, so a user's gallery file is left alone.
     */
    private void deleteVideoCacheFiles() {
        if (mActionType != 1 && !isPraiseOrWork() && !isHomeworkSubmit()) {
            return;
        }
        if (isParamsEmpty(params)) {
            return;
        }
        String cacheDir = FileConfig.getVideoCacheDir();
        for (LargeViewParam param : params.mLargeViewParams) {
            if (!TextUtils.isEmpty(param.videoRecorderPath) && param.videoRecorderPath.startsWith(cacheDir)) {
                File file = new File(param.videoRecorderPath);
                file.delete();
            }
        }
    }

    /**
     * Includes the keyboard flag, so an open keyboard also makes the next tap close it.
     */
    private boolean isAnyPanelShown() {
        return mExpressionShow || mAudioShow || mFirstTimeShow || mKeyboardShow;
    }

    private void hidePanels() {
        setExpressionVisible(false);
        setAudioBarVisible(false);
        hideSoftKeyBoard(mDesEt);
    }

    /**
     * Returns false here. showPromptDlg uses it as the final test for unsaved changes.
     */
    protected boolean isDataChanged() {
        return false;
    }

    protected void onBack() {

    }

    protected boolean showPromptDlg() {
        return showPromptDlg(-1);
    }

    /**
     * Decides whether leaving loses data: description text, any media and, for non-video records,
     * recorded or existing audio, then isDataChanged. If so a confirm dialog is shown, and the
     * return value tells the caller it did not finish yet.
     */
    protected boolean showPromptDlg(int messgae) {
        boolean needSave = !mDesEt.getText().toString().trim().equals("");
        if (mActionType == 1) {
            if (!needSave) {
                if (params != null && params.size() > 0) {
                    needSave = true;
                }
            }
        } else {
            if (!needSave) {
                if (params != null && params.size() > 0) {
                    needSave = true;
                }
            }
            if (!needSave) {
                if (mAudioRecoder != null && mAudioRecoder.getFileName() != null && !mAudioRecoder.getFileName().equals("")) {
                    needSave = true;
                }
                if (!needSave) {
                    needSave = hasAudioItem();
                }
            }
        }
        if (!needSave) {
            needSave = isDataChanged();
        }
        if (needSave) {
            BTDialog.showCommonDialog(this, R.string.str_prompt, messgae > 0 ? messgae : R.string.str_add_new_back_prompt,
                    R.layout.bt_custom_hdialog,
                    true, R.string.str_confirm,
                    R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    // Confirming discards everything: cached video files, the recorder and its
                    // audio file, then the activity is closed.
                    deleteVideoCacheFiles();
                    if (mAudioRecoder != null) {
                        mAudioRecoder.release();
                        mAudioRecoder.deleteAudio();
                        mAudioRecoder = null;
                    }
                    hideSoftKeyBoard(mDesEt);
                    finish();
                }

                @Override
                public void onNegativeClick() {

                }
            });
        }
        return needSave;
    }

    protected void saveActivity() {

    }

    /**
     * After a record is deleted, the recorder audio is removed. A recorded video in the cache
     * directory that differs from the original is deleted, and the result carries act_deleted with
     * the original actId.
     */
    protected void deleteOk() {
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            mAudioRecoder.deleteAudio();
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
            if (!mVideoRecoderFilename.equals(mOriVideoFilename)) {
                if (mVideoRecoderFilename.startsWith(FileConfig.getVideoCacheDir())) {
                    File recodeVideo = new File(mVideoRecoderFilename);
                    recodeVideo.delete();
                    mVideoRecoderFilename = null;
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("act_deleted", true);
        intent.putExtra("actId", getIntent().getLongExtra("actId", 0));
        LitAddRecoder.this.setResult(Activity.RESULT_OK, intent);
        LitAddRecoder.this.finish();
    }

    /**
     * Only one download runs at a time; a second call is ignored until onAudioDownloaded clears
     * the thread. The result is posted to the UI thread because it touches views.
     */
    protected void downloadAudioFile(String imageKey, String audioFile) {
        if (mDownloadAudioThread == null) {
            DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {

                @Override
                public void onDownload(final int error, Bitmap bitmap, String key, final String filePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAudioDownloaded(error, filePath);
                        }
                    });
                }

                @Override
                public void onProgress(String key, String filePath, int totalSize, int downloadedSize) {

                }
            };
            mDownloadAudioThread = new DownloadFileThread(audioFile, imageKey, false, listener);
            mDownloadAudioThread.start();
        }
    }

    /**
     * Moves the dragged entry. For example, [A,B,C] with origPos 0 and curPos 2 removes A to give
     * [B,C], then inserts it at 2 to give [B,C,A]. Out-of-range positions are caught and leave the
     * list as it is.
     */
    @Override
    public void onExchange(int origPos, int curPos) {
        if (params != null && params.size() > 0) {
            try {
                params.mLargeViewParams.add(curPos, params.mLargeViewParams.remove(origPos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDragging() {
        hideDragIndicator();
    }

    /**
     * Acts only when the download is for the record's original audio. On success it loads and
     * plays the file, and an error code shows a message. The thread is cleared only for that file.
     */
    private void onAudioDownloaded(int error, String filePath) {
        if (TextUtils.isEmpty(mOriAudioFilename)) {
            return;
        }
        if (mOriAudioFilename.equals(filePath)) {
            if (error == 0) {
                mOriAudioFilename = filePath;
                if (mAudioRecoder != null) {
                    mAudioRecoder.setStates(257);
                    mDelTv.setVisibility(View.VISIBLE);
                    mAudioRecoder.setFileName(filePath);
                    mAudioRecoder.play();
                }

            } else if (ErrorCode.isError(error)) {
                CommonUI.showError(this, error);
            }
            mDownloadAudioThread = null;
        }
    }

    /**
     * True when the media list no longer equals the snapshot taken at creation, for example after
     * reordering.
     */
    protected boolean swapped() {
        return !RecorderUtils.isParamsEqual(oriParams, params);
    }

    /**
     * In edit mode the playback position is broadcast on key_audio_play_progress through the
     * engine's message looper.
     */
    protected void resetAudioProgressNotify(long pos) {
        if (mIsEdit) {
            Message msg = new Message();
            msg.obj = pos;
            BTEngine.singleton().getMessageLooper().sendMessage("key_audio_play_progress", msg);
        }
    }

    protected void initEditActivityInfo() {

    }

    protected boolean isLocalActivity() {
        return false;
    }

    protected boolean isNotice() {
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    protected boolean isVideoActType() {
        return false;
    }

    /**
     * Remote items only: fileData is built from gsonData when absent and a fitted thumbnail URL is
     * loaded with the original URL cached. The wait dialog shown here is closed by thumbTarget
     * when the matching result arrives.
     */
    private void loadFileItemThumb(FileItem item) {
        if (item == null) {
            return;
        }
        if (item.local) {
            return;
        }
        String thumbUrl = null, originUrl = null;
        if (item.fileData == null) {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
        if (item.fileData == null) {
            return;
        }
        String[] fileUrls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData, mThumbWidth, mThumbHeight, true);
        if (fileUrls != null) {
            thumbUrl = fileUrls[0];
            originUrl = fileUrls[1];
        }
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        requestTag = RequestManager.generateRequestTag();
        setThumbDrawable(null);
        showWaitDialog();
        CustomOriginalCacheInterceptor mCacheInterceptor = new CustomOriginalCacheInterceptor(originUrl);
        Request2 thumbRequest = SimpleImageLoader.with(this).load(thumbUrl);
        thumbRequest.setRequestTag(requestTag);
        thumbRequest.addCacheInterceptor(mCacheInterceptor).into(thumbTarget);
    }

    protected boolean isHomeworkSubmit() {
        return false;
    }

    protected boolean isPraiseOrWork() {
        return false;
    }

    protected void operRecord() {

    }

    /**
     * New videos play from the first entry's recorder path, URI and trim range. Edited video
     * records start from mVideoRecoderFilename and fall back to the first file item's local source
     * or remote URL and metadata when that file is missing.
     */
    private void playVideo() {
        int videoWidth = 0;
        int videoHeight = 0;
        String videoFile = null;
        String videoUrl = null;
        int duration = 0;
        boolean fileExist = false;
        int videoStartPos = 0;
        int videoEndPos = 0;
        Uri uri = null;

        if (isNewCreation()) {
            if (isParamsEmpty(params)) {
                return;
            }
            LargeViewParam param = params.get(0);
            if (param != null) {
                if (param.fileUri != null) {
                    uri = Uri.parse(param.fileUri);
                }
                videoFile = null;
                fileExist = false;
                if (param.videoRecorderPath != null) {
                    videoFile = param.videoRecorderPath;
                    fileExist = new File(videoFile).exists();
                }
                videoStartPos = mStartPos;
                videoEndPos = mEndPos;
            }
        } else {
            videoFile = mVideoRecoderFilename;
            if (TextUtils.isEmpty(videoFile)) {
                return;
            }
            fileExist = new File(videoFile).exists();
            if (!isVideoActType()) {
                return;
            }
            FileItem item = getFirstFileItem();
            if (item != null) {
                if (!fileExist) {
                    if (!item.local) {
                        if (item.fileData instanceof FileData) {
                            duration = V.ti(((FileData) item.fileData).getDuration());
                            videoWidth = V.ti(((FileData) item.fileData).getWidth());
                            videoHeight = V.ti(((FileData) item.fileData).getHeight());
                            String[] urls = ImageUrlUtil.getFileUrl((FileData) item.fileData);
                            if (urls != null) {
                                videoUrl = urls[0];
                                videoFile = urls[1];
                                fileExist = new File(videoFile).exists();
                            }
                        }
                    } else {
                        if (item.fileData instanceof LocalFileData) {
                            videoFile = ((LocalFileData) item.fileData).getSrcFilePath();
                            if (TextUtils.isEmpty(videoFile)) {
                                return;
                            }
                            fileExist = new File(videoFile).exists();
                            videoWidth = V.ti(((LocalFileData) item.fileData).getWidth());
                            videoHeight = V.ti(((LocalFileData) item.fileData).getHeight());
                            videoStartPos = V.ti(((LocalFileData) item.fileData).getVideoStartPos());
                            videoEndPos = V.ti(((LocalFileData) item.fileData).getVideoEndPos());
                        }
                    }
                } else {
                    if (item.local) {
                        if (item.fileData instanceof LocalFileData) {
                            videoFile = ((LocalFileData) item.fileData).getSrcFilePath();
                            if (TextUtils.isEmpty(videoFile)) {
                                return;
                            }
                            fileExist = new File(videoFile).exists();
                            videoWidth = V.ti(((LocalFileData) item.fileData).getWidth());
                            videoHeight = V.ti(((LocalFileData) item.fileData).getHeight());
                            videoStartPos = V.ti(((LocalFileData) item.fileData).getVideoStartPos());
                            videoEndPos = V.ti(((LocalFileData) item.fileData).getVideoEndPos());
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(videoFile) && TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // A file that is not on disk while on mobile data plays directly with a toast if
        // ProviderConfig allows it. Otherwise the user is asked first, and the values are copied
        // into finals for the callback.
        if (!fileExist && BTNetWorkUtils.isMobileNetwork(this)) {
            if (ProviderConfig.isAllowPlayVideoIn4G()) {
                startVideoPlayer(videoFile, videoUrl, videoWidth, videoHeight, duration, videoStartPos, videoEndPos, false, uri);
                CommonUI.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
            } else {
                final String tmpVideoFilePath = videoFile;
                final String tmpVideoUrl = videoUrl;
                final int finalVideoWidth = videoWidth;
                final int finalVideoHeight = videoHeight;
                final int finalDuration = duration;
                final int finalVideoStartPos = videoStartPos;
                final int finalVideoEndPos = videoEndPos;
                final Uri finaluri = uri;
                PlayVideoUtils.showPlayVideoNotInWifiDlg(this, new PlayVideoUtils.OnCheckVideoPlayListener() {

                    @Override
                    public void goPlayVideo() {
                        startVideoPlayer(tmpVideoFilePath, tmpVideoUrl, finalVideoWidth, finalVideoHeight, finalDuration, finalVideoStartPos, finalVideoEndPos, false, finaluri);
                    }

                });
            }
        } else {
            startVideoPlayer(videoFile, videoUrl, videoWidth, videoHeight, duration, videoStartPos, videoEndPos, fileExist, uri);
        }
    }

    private boolean isParamsEmpty(LargeViewParams params) {
        return params == null || params.size() <= 0;
    }

    /**
     * Action type 1, or a praise/work/homework record that is not being edited, counts as a new
     * creation.
     */
    private boolean isNewCreation() {
        return mActionType == 1 || (((isPraiseOrWork() || isHomeworkSubmit()) && !mIsEdit));
    }

    /**
     * Returns the first file item with its fileData built from gsonData as local or remote data,
     * or null when the list is empty.
     */
    private FileItem getFirstFileItem() {
        List<FileItem> fileItemList = getFileItemList();
        FileItem item = ArrayUtils.isNotEmpty(fileItemList) ? fileItemList.get(0) : null;
        if (item != null) {
            if (item.fileData == null) {
                if (item.local) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                } else {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
        }
        return item;
    }

    /**
     * Returns null here, which makes thumbnail, playback and location paths that depend on file
     * items fall back or do nothing.
     */
    protected List<FileItem> getFileItemList() {
        return null;
    }

    /**
     * Checks whether params already holds this item, by its local source path or its remote
     * original URL. Items without fileData or a URL count as absent.
     */
    protected boolean containActiItem(FileItem item) {
        if (item.fileData == null) {
            return false;
        }
        String originUrl = null;
        if (item.local) {
            originUrl = ((LocalFileData) item.fileData).getSrcFilePath();
        } else {
            String[] fileUrls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData, mThumbWidth, mThumbHeight, true);
            if (fileUrls != null) {
                originUrl = fileUrls[1];
            }
        }
        if (originUrl == null) {
            return false;
        }
        return RecorderUtils.containFilePath(params, originUrl);
    }

    /**
     * Models listed by ConfigUtils.isCantPlayVideo go to an external ACTION_VIEW player. Others
     * use VideoPlayActivity, with a missing duration or size read from a temporary MediaPlayer
     * first.
     */
    private void startVideoPlayer(String videoFile, String videoUrl, int videoWidth, int videoHeight, int duration, int videoStartPos, int videoEndPos, boolean fileExist, Uri uri) {
        if (ConfigUtils.isCantPlayVideo(Build.MODEL) && !TextUtils.isEmpty(videoFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri dataUri = null;
            String type = null;
            if (new File(videoFile).exists()) {
                dataUri = Uri.fromFile(new File(videoFile));
                type = BTFileUtils.getMimeType(videoFile);
            } else if (!TextUtils.isEmpty(videoUrl)) {
                dataUri = Uri.parse(videoUrl);
                type = BTFileUtils.getMimeType(videoUrl);
            } else {
                return;
            }
            intent.setDataAndType(dataUri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Metadata of 0 or less is filled from a MediaPlayer that is released straight after.
            // If create returns null the values stay as they are.
            if (duration <= 0 || videoWidth <= 0 || videoHeight <= 0) {
                MediaPlayer mp = null;
                if (!TextUtils.isEmpty(videoFile)) {
                    mp = MediaPlayer.create(this, Uri.parse(videoFile));
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    mp = MediaPlayer.create(this, Uri.parse(videoUrl));
                }
                if (mp != null) {
                    if (duration <= 0) {
                        duration = mp.getDuration();
                    }
                    if (videoWidth <= 0) {
                        videoWidth = mp.getVideoWidth();
                    }
                    if (videoHeight <= 0) {
                        videoHeight = mp.getVideoHeight();
                    }
                    mp.release();
                }
            }
            Intent i = new Intent(this, VideoPlayActivity.class);
            // A file on disk is played from disk. Otherwise the content URI is preferred over the
            // remote URL, and with neither nothing is started.
            if (fileExist) {
                i.setDataAndType(Uri.fromFile(new File(videoFile)), BTFileUtils.getMimeType(videoFile));
            } else {
                if (uri != null || !TextUtils.isEmpty(videoUrl)) {
                    if (uri != null) {
                        i.setData(uri);
                    } else {
                        i.setDataAndType(Uri.parse(videoUrl), BTFileUtils.getMimeType(videoUrl));
                    }
                } else {
                    return;
                }
            }
            i.putExtra("local_file", videoFile);
            i.putExtra("video_url", videoUrl);
            i.putExtra("download_file", true);
            i.putExtra("duration", duration);
            i.putExtra("width", videoWidth);
            i.putExtra("height", videoHeight);
            i.putExtra("from_home_work_edit", mFromHomeWork);
            i.putExtra("video_start_pos", videoStartPos);
            i.putExtra("video_end_pos", videoEndPos);
            try {
                startActivityForResult(i, ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The add tile first closes the audio bar, unless recording is running, or any other panel.
     * Praise/work and homework records with nothing yet added ask whether to add photos or a
     * video.
     */
    @Override
    public void onAdd() {
        if (isAudioBarShown()) {
            if (mAudioRecoder == null || mAudioRecoder.getStates() != 256) {
                setAudioBarVisible(false);
            }
            return;
        }
        if (isAnyPanelShown()) {
            hidePanels();
            return;
        }

        if (!isPraiseOrWork() && !isHomeworkSubmit()) {
            openPhotoPicker(true, false);
        } else {
            if ((params != null && params.size() > 0) || mAudioSelected) {
                openPhotoPicker(true, false);
            } else {
                showImportDialog();
            }
        }
        hideSoftKeyBoard(mDesEt);
    }

    private void showImportDialog() {
        String[] items = getResources().getStringArray(R.array.import_media_5);
        int[] types = new int[]{IListDialogConst.S_TYPE_ADD_PHOTO, IListDialogConst.S_TYPE_ADD_VIDEO, IListDialogConst.S_TYPE_CANCEL};
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemType) {
                switch (itemType) {
                    case IListDialogConst.S_TYPE_ADD_PHOTO: {
                        openPhotoPicker(true, false);
                    }
                    break;
                    case IListDialogConst.S_TYPE_ADD_VIDEO: {
                        if (mAddPhotoHelper != null) {
                            mAddPhotoHelper.selectVideoFromGallery(0, false, false, false);
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * The count left is 20 minus what is already chosen. For example, 7 photos allow 13 more. The
     * static gallery and media config fields are set afterwards to point at this class.
     */
    private void openPhotoPicker(boolean video, boolean origPhoto) {
        if (mAddPhotoHelper == null) {
            return;
        }
        int maxCount = 20;
        if (params != null) {
            maxCount = 20 - params.size();
        }
        // With both flags and no media or audio yet, a mixed photo-and-video import allows 20
        // items. Otherwise only photos are offered.
        if (video && origPhoto) {
            if ((params != null && params.size() > 0) || mAudioSelected) {
                mAddPhotoHelper.selectPhotoFromGallery(maxCount, true, 0, true, false, false, mTmpQualityType, qualityShow(), false);
            } else {
                mAddPhotoHelper.importMediaFromGallery(20, 0, true, true, qualityShow(), true);
            }
        } else if (video) {
            mAddPhotoHelper.selectPhotoFromGallery(maxCount, true, 0, true, false, false, mTmpQualityType,
                    qualityShow(), false);
        }
        LocalGalleryRecord.enter = true;
        LocalGalleryRecord.id = mCurCid;
        LocalGalleryRecord.type = 2;
        IMediaConfig.type = 2;
        IMediaConfig.classId = mCurCid;
    }

    /**
     * Returns false here, so the picker and large view hide the quality choice.
     */
    protected boolean qualityShow() {
        return false;
    }

    /**
     * The add tile's touch is consumed while recording or when panels need closing, so no add runs
     * on that touch.
     */
    @Override
    public boolean onAddTouch() {
        if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
            return true;
        }
        if (isAnyPanelShown()) {
            hidePanels();
            return true;
        }
        return false;
    }

    /**
     * The first tap with a panel open only closes panels, and while recording nothing happens.
     * Otherwise the large view opens at the tapped position, and its edits return through
     * handleLargeViewResult.
     */
    @Override
    public void onThumbClick(int position) {
        if (isAnyPanelShown()) {
            if (mAudioRecoder != null && mAudioRecoder.getStates() == 256) {
                return;
            }
            hidePanels();
            return;
        }
        if (params == null || params.size() <= 0) {
            return;
        }
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("selected_quality_type", mTmpQualityType);
        intent.putExtra("quality_chooice_show", qualityShow());
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_timeline", true);
        startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

    @Override
    public void onThumbSpread() {
        addLog("Click_Spread", null, null);
    }

    /**
     * A long press while the keyboard is up only hides the keyboard and is consumed.
     */
    @Override
    public boolean onThumbLongClick() {
        if (mKeyboardShow) {
            // 如果键盘显示，长按无效
            hideSoftKeyBoard(mDesEt);
            return true;
        }
        return false;
    }

    /**
     * Logs under this page's name and id through AliAnalytics.
     */
    protected void addLog(String viewKey, String key, HashMap<String, String> map) {
        AliAnalytics.logActivityV3(getPageNameWithId(), viewKey, key, map);
    }

    protected boolean hasAudioItem() {
        return false;
    }

    /**
     * Converts a grid page and position into a flat emoticon index using 31 per page. For example,
     * page 2 at position 5 gives 67.
     */
    private int combineKey(int curScreen, int pos) {
        return curScreen * 31 + pos;
    }

}
