/*
 * Plays one video full screen, from a local file or a remote url named by the launching intent, on
 * a BTVideoPlayer drawn into a TextureView. The player's status callbacks drive the controller
 * overlay: seek bar, time labels, play and replay buttons, loading and error views. playVideo
 * turns the file or url into mUri, possibly swapping the host for an HttpDNS address. The error
 * callback retries once by clearing mUri, deleting the cached file, or rebuilding the player with
 * another soft-decode mode. A weakly held Handler hides the controls and the volume popup after a
 * delay, and the lifecycle methods pass pause, resume, stop, release and saved state on to the
 * player.
 */
package com.dw.btime.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.autoplay.VideoUtil;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BTUriUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.CloudAlbumNoticeDialog;
import com.dw.btime.view.SlideOutLayout;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StackMsgUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.UriUtils;
import com.dw.httpdns.BTHttpDNS;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.SoftDecodeType;
import com.dw.player.component.TrafficTracker;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.dw.videoauto.VideoMonitor;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLException;

public class VideoPlayActivity extends BaseActivity {
    /**
     * Passed to Utils.setNeedShowGesture when the video is handed to another app in jumpToWeChat.
     */
    public static final  boolean NEED_SHOW_GESTURE_TIP            = false;
    /**
     * Intent extra keys, read once in initIntent; the local file and url are also handed to
     * ViewPlayMoreHelper.
     */
    public static final  String  INTENT_SHOW_VIDEO_4G_PROMPT      = "show_video_4g_prompt";
    public static final  String  INTENT_PARAM_LOCAL_FILE          = "local_file";
    public static final  String  INTENT_PARAM_VIDEO_URL           = "video_url";
    public static final  String  INTENT_PARAM_NEED_ALPHA_OUT      = "need_alpha_out";
    public static final  String  INTENT_PARAM_VIDEO_DURATION      = "duration";
    public static final  String  INTENT_PARAM_LOOP_PLAYBACK       = "loop_playback";
    /**
     * Delay before the controls hide while playing; a tap while they are visible uses one
     * thirtieth of it, 100 ms.
     */
    private static final int     SHOW_CONTROLLER_TIMEOUT_MS       = 3000;
    private static final int     VOLUME_HIDE_TIME_MS              = 1800;
    /**
     * Passed as the flags argument of adjustStreamVolume; the activity shows its own volume popup
     * after each change.
     */
    private static final int     VOLUME_ADJUST_VW                 = 8;
    /**
     * Message codes handled in ControlHandler.handleMessage.
     */
    private static final int     MSG_CONTROL_HIDE                 = 170;
    private static final int     MSG_HIDE_VOLUME                  = 187;
    private static final int     MSG_REPLAY_VIDEO                 = 204;
    /**
     * Uri actually handed to the player; null means the next playVideo call must rebuild it.
     * Completion, error retries and setVideoUrl clear it to force that.
     */
    private              Uri     mUri;
    private BTVideoPlayer mVideoPlayer;
    private View               mRootView;
    private SlideOutLayout     mSlideOutLayout;
    private boolean            mNeedAlphaOut                    = false;
    private boolean                mShow4GPrompt;
    private String                 mLocalFile;
    private String                 mVideoUrl;
    /**
     * Duration in milliseconds from the intent, replaced by the player's duration on the first
     * rendered frame; used to reset the labels on replay and completion.
     */
    private int                    mTotalTime;
    private ImageView              mImgThumbnail;
    /**
     * Last frame grabbed from the TextureView on API 23 and lower, shown in the thumbnail while
     * the activity is paused or stopped.
     */
    private Bitmap                 mBitmap;
    /**
     * True while the user's finger is on the seek bar; suppresses progress updates and keeps the
     * pause callback from changing the controls.
     */
    private boolean                mIsTrackProcess;
    private ControlHandler         mControlHandler;
    private ContentObserver        mContentObserver;
    private ViewPlayMoreHelper     mViewPlayMoreHelper;
    private AudioManager           mAudioManager;
    /**
     * Set by any BACK key down; the next key up of any key then closes the page through back().
     */
    private boolean                mIsLongPress;
    /**
     * Makes showFreeFlowActionSheet act at most once per activity instance.
     */
    private boolean                hasFreeFlowWarned                = false;
    private boolean                mLoop                            = false;
    private boolean mSetNotchPadding = false;
    /**
     * Larger of the notch height and the status bar height, used as top padding in portrait.
     */
    private int     mStatusHeight;
    private MediaSaveHelper mViewMediaHelper;
    /**
     * Position to restore after an error retry, or -1 for none; cleared in onReady and applied by
     * the replay and play buttons.
     */
    private long                 mSwitchProgress                  = -1;
    /**
     * Fades the root background while the page is dragged and decides how the page closes once it
     * is dragged far enough.
     */
    private SlideOutLayout.OnSlideOutListener onSlideOutListener  = new SlideOutLayout.OnSlideOutListener() {
        @Override
        public void updateAlpha(int alpha) {
            if (mRootView == null) {
                return;
            }
            Drawable bkgnd = mRootView.getBackground();
            if (bkgnd == null) {
                return;
            }
            // mutate() gives this view its own drawable state, so the alpha change does not reach
            // other holders of the same background resource.
            bkgnd.mutate().setAlpha(alpha);
        }

        @Override
        public void slideOut() {
            // When the caller asked for an alpha exit, the page closes at once and skips the slide
            // animation of the dragged view.
            if (mNeedAlphaOut) {
                cancelSlideOut();
            } else {
                slideOutByAnimation();
            }
        }
    };
    /**
     * View handed over by the drag listener; slideOutByAnimation animates it away.
     */
    private View   mView;
    /**
     * Whether the player was playing when the activity paused; picks which player onResume
     * overload runs next time.
     */
    private boolean                mResumed         = false;
    /**
     * Kept so the error path can change the cache mode; set to null when the player is rebuilt so
     * initPlayer creates fresh params.
     */
    private PlayerParams           mParams          = null;
    /**
     * Decode mode chosen from config only while null, so a mode switched by the error path
     * survives a player rebuild.
     */
    private SoftDecodeType         mDecodeType      = null;
    /**
     * Set once a decoder-related retry has happened; a new status callback then starts its retry
     * count at 1 so it does not retry again.
     */
    private boolean                mEverSoftDecoder;
    private AspectRatioFrameLayout mContainer;
    private TextureView            mSurfaceView;
    private TextView               mTvError;
    private View                   mViewController;
    private View                   mViewTopBar;
    private View                   mViewBottomBar;
    private View                   mViewDelete;
    private View                   mViewRotate;
    private View                   mViewVolume;
    private ImageView              mIvVolSet;
    private ProgressBar            mVolProgressBar;
    private ImageView              mImgPlayButton;
    private TextView               mTvCurrentTime;
    private TextView               mTvTotalTime;
    private SeekBar                mSeekBar;
    private View                   mViewLoading;
    private View                   mViewReplay;
    /**
     * Seek bar range is 0 to 1000 (set in initViews), so progress is read as thousandths of the
     * duration.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener         =
            new SeekBar.OnSeekBarChangeListener() {
                // Captured when the drag starts and passed to seek, so playback resumes after
                // seeking only if it was playing before.
                boolean wasPlaying = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mVideoPlayer != null) {
                        long total = mVideoPlayer.getVideoDuration();
                        if (total < 0) {
                            total = 0;
                        }
                        // Example: total 60000 ms and progress 500 give 30000 ms; progress 1000
                        // gives 60000, pulled back to 59500; total 300 ms is clamped to 0.
                        long position = total * progress / 1000;
                        // keep the seek position at least 500ms before the end
                        if (total - position < 500) {
                            position = total - 500;
                            if (position < 0) {
                                position = 0;
                            }
                        }
                        mVideoPlayer.seek(position, wasPlaying);
                        // Only the labels change here; the bar already shows the user's thumb
                        // position, so needProces is false.
                        if (mIsTrackProcess) {
                            updateDurationTotal(position, total, false);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Builds a source first if none exists yet, so the seek has something to act
                    // on, then pauses while the thumb moves.
                    mIsTrackProcess = true;
                    if (mUri == null) {
                        playVideo();
                    }
                    if (null != mVideoPlayer) {
                        wasPlaying = mVideoPlayer.isPlaying();
                        mVideoPlayer.pause();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mIsTrackProcess = false;
                }
            };
    /**
     * Allows the host-to-IP rewrite in parsePrivateCloudUrl; the error path turns it off for the
     * rest of the activity so later plays use the original host.
     */
    private boolean mIsNeedToTryHttpDns = true;
    /**
     * True only when the latest playVideo call rewrote the host to an IP; reset at the start of
     * every playVideo.
     */
    private boolean mIsMaybePrivateCloud;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int statusHeight = BTScreenUtils.getStatusBarHeight(this, true);
        mStatusHeight = Math.max(BTScreenUtils.getNotchHeight(this), statusHeight);
        mSetNotchPadding = BTStatusBarUtil.fitNotchScreen(this, true);
        setControllerLayoutWhenAdaptNotch(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait: top bar height is the dimension plus mStatusHeight with that much top padding, and
     * the volume bar drops by the same amount; landscape removes both. Example: 48 px bar and 24
     * px status gives 72 px with 24 px padding.
     */
    private void setControllerLayoutWhenAdaptNotch(int orientation) {
        if (!mSetNotchPadding) {
            return;
        }
        FrameLayout.LayoutParams mTopLP = (FrameLayout.LayoutParams) mViewTopBar.getLayoutParams();
        FrameLayout.LayoutParams mVolumeLP = (FrameLayout.LayoutParams) mViewVolume.getLayoutParams();
        int topHeight = getResources().getDimensionPixelSize(R.dimen
                .video_por_top_height);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            topHeight += mStatusHeight;
            mViewTopBar.setPadding(0, mStatusHeight, 0, 0);
        } else {
            mViewTopBar.setPadding(0, 0, 0, 0);
        }
        mTopLP.height = topHeight;
        mVolumeLP.topMargin = (orientation == Configuration.ORIENTATION_PORTRAIT ? mStatusHeight : 0);
        mViewTopBar.setLayoutParams(mTopLP);
        mViewVolume.setLayoutParams(mVolumeLP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Status bar and window translucency are set before super.onCreate, so they apply before
        // the content view is built.
        setStatusBarFlag(Color.BLACK);
        TrafficTracker.autoPlay = false;
        if (isAutoAdaptPadding() || DeviceInfoUtils.isHuawei()) {
            BTScreenUtils.convertFromTranslucent(this);
        }
        // Created before super.onCreate so the save helper exists for any callback the base class
        // triggers.
        if(mViewMediaHelper == null){
            mViewMediaHelper = new MediaSaveHelper();
        }
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.photo_gallery_fade_in, R.anim
                .photo_gallery_fade_out2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pauseMusicService();

        setContentView(R.layout.activity_video_play);
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mControlHandler = new ControlHandler(this);
        // Order matters: initIntent creates mViewPlayMoreHelper, which initViews reads for the
        // delete and more buttons; initViews finds mSurfaceView, which initPlayer puts into the
        // params; playVideo needs the player.
        initIntent();
        initViews();
        initPlayer();
        playVideo();

        // Fires when the system auto-rotate setting changes (registered in onStart); it runs on
        // mControlHandler's thread. The rotate button shows only when auto-rotate is off and the
        // device is not 8.0 or 8.1; otherwise orientation follows the sensor.
        mContentObserver = new ContentObserver(mControlHandler) {
            @Override
            public void onChange(boolean selfChange) {
                boolean fullScreen = isAutoRotateOn();
                if (isAutoAdaptPadding()) {
                    fullScreen = true;
                }
                setRotateVisible(!fullScreen);
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };

        // A frame cached for this url covers the surface until the first real frame fades it out;
        // with none, the thumbnail is hidden.
        Bitmap cachedBitmap = VideoMonitor.getInstance().getCachedVideoFrameBitmap(mVideoUrl);
        if (cachedBitmap == null) {
            BTViewUtils.setViewGone(mImgThumbnail);
        } else {
            mImgThumbnail.setImageBitmap(cachedBitmap);
        }

        AliAnalytics.logVideoEnter(false, mVideoUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Transient focus with no listener; abandoned again in onStop.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, mContentObserver);

        // On 8.0 and 8.1 the requested orientation is cleared and the rotate button stays hidden,
        // whatever the auto-rotate setting is.
        boolean showControl = isAutoRotateOn();
        if (isAutoAdaptPadding()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            showControl = true;
        }
        setRotateVisible(!showControl);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            // mResumed is consumed here and reset, so a later resume without a pause in between
            // uses the plain overload.
            if (mResumed) {
                mVideoPlayer.onResume(true);
            } else {
                mVideoPlayer.onResume();
            }
            mResumed = false;
        }
    }

    @Override
    public void onPause() {
        // The url goes into mLogExt before super.onPause, so it is present by the time the base
        // class's onPause runs.
        if (mLogExt == null) {
            mLogExt = new HashMap<>();
        }
        mLogExt.put("Url", mVideoUrl);
        super.onPause();
        if (mVideoPlayer != null) {
            // Recorded before pausing, since the pause call changes isPlaying.
            mResumed = mVideoPlayer.isPlaying();
            mVideoPlayer.onPause(true);
        }

        // On API 23 and lower the current frame is copied into the thumbnail; any exception from
        // the grab is ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                mBitmap = mSurfaceView.getBitmap();
                if (mBitmap != null) {
                    mImgThumbnail.setImageBitmap(mBitmap);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onStop() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
        }
        // Grabs again but keeps the older bitmap when the new grab is null, then puts the
        // thumbnail over the surface so a picture shows when the page returns.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                Bitmap result = mSurfaceView.getBitmap();
                if (result != null) {
                    mBitmap = result;
                    mImgThumbnail.setImageBitmap(mBitmap);
                }
                if (mBitmap != null) {
                    showRealPicture(true);
                }
            } catch (Exception e) {

            }
        }
        super.onStop();
        // Matches the registration in onStart.
        getContentResolver().unregisterContentObserver(mContentObserver);
        if (mVideoPlayer != null) {
            mVideoPlayer.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // A failing release is only logged, so the helper is still destroyed.
        super.onDestroy();
        if (null != mVideoPlayer) {
            try {
                mVideoPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != mViewPlayMoreHelper) {
            mViewPlayMoreHelper.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoPlayer != null) {
            mVideoPlayer.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mVideoPlayer != null) {
            mVideoPlayer.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mViewPlayMoreHelper != null) {
            mViewPlayMoreHelper.onConfigurationChanged();
        }

        // With notch padding, portrait adds status bar padding to the content view, measuring the
        // height again if it is still 0, and landscape removes it; the controller bars are then
        // laid out for the new orientation.
        if (mSetNotchPadding) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mStatusHeight <= 0) {
                    mStatusHeight = BTScreenUtils.getStatusBarHeight(this, true);
                }
                BTStatusBarUtil.addPaddingToContentView(this, mStatusHeight);
            } else {
                BTStatusBarUtil.removePaddingFromContentView(this);
            }

            setControllerLayoutWhenAdaptNotch(newConfig.orientation);
        }
        // On 8.0 and 8.1 the page can be dragged to close only in portrait.
        if (isAutoAdaptPadding() && mSlideOutLayout != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mSlideOutLayout.setCanSlide(true);
            } else {
                mSlideOutLayout.setCanSlide(false);
            }
        }
        //配置改变，如果有小云朵弹框，则隐藏
        CloudAlbumNoticeDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mViewPlayMoreHelper != null) {
            mViewPlayMoreHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any BACK press arms the close in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsLongPress = true;
        }
        // Repeated events of non-volume keys are consumed only for media keys; volume keys keep
        // repeating so holding them keeps changing the volume.
        if (!isVolumeKey(keyCode) && event.getRepeatCount() > 0) {
            return isMediaKey(keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Playing needs a source, so one is built first when mUri has been cleared.
                if (mUri == null) {
                    playVideo();
                }

                if (null != mVideoPlayer) {
                    mVideoPlayer.playOrPause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (mUri == null) {
                    playVideo();
                }
                if (null != mVideoPlayer) {
                    mVideoPlayer.play();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (null != mVideoPlayer) {
                    mVideoPlayer.pause();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(false);
                return true;
            // Next and previous are consumed with no action, as this page plays a single video.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // After a BACK key down, the next key up of any key stores the position and closes the
        // page.
        if (mIsLongPress) {
            mIsLongPress = false;
            back();
            return true;
        }
        return isMediaKey(keyCode);
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_view);
        // Every touch is consumed; on a press any pending hide is cancelled. Visible controls then
        // hide after 100 ms; hidden controls are shown and hide after 3 s only while playing.
        findViewById(R.id.resume_touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = true;
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    cancelAutoHideControlView();
                    if(topBarShow()) {
                        autoHideControlViewByClick();
                    } else {
                        showControlView();
                        if(mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                            autoHideControlView();
                        }
                    }
                }
                return consume;
            }
        });

        mSlideOutLayout = (SlideOutLayout) findViewById(R.id.layout_slide_out);
        mSlideOutLayout.setCanSlide(true);
        mSlideOutLayout.setListener(onSlideOutListener);
        mSlideOutLayout.setDragListener(new SlideOutLayout.OnDragListener() {
            @Override
            public void onDrag(View view) {
                // On 8.0 and 8.1, and on devices matched by DeviceInfoUtils, the window is
                // translucent only while dragging and goes back on recover; the controller is
                // hidden during the drag.
                if (isAutoAdaptPadding() || DeviceInfoUtils.isHuawei()) {
                    BTScreenUtils.convertToTranslucent(VideoPlayActivity.this);
                }
                mView = view;
                BTViewUtils.setViewGone(mViewController);
            }

            @Override
            public void onRecover() {
                if (isAutoAdaptPadding() || DeviceInfoUtils.isHuawei()) {
                    BTScreenUtils.convertFromTranslucent(VideoPlayActivity.this);
                }
                BTViewUtils.setViewVisible(mViewController);
            }
        });

        mContainer = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        mSurfaceView = (TextureView) findViewById(R.id.texture_view);
        // Before Lollipop the texture fills its parent now; later versions do this after the video
        // size is known, in onVideoSizeChanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurfaceView.setLayoutParams(layoutParams);
        }
        mImgThumbnail = (ImageView) findViewById(R.id.img_video_thumbnail);

        mViewController = findViewById(R.id.layout_controller);

        mTvError = (TextView) findViewById(R.id.tv_error);

        mViewTopBar = findViewById(R.id.layout_top_bar);
        mViewRotate = findViewById(R.id.btn_rotate);
        mViewRotate.setOnClickListener(BTViewUtils.createInternalClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAutoAdaptPadding()) {
                    return;
                }
                // Toggles between landscape and portrait; any other requested orientation, such as
                // sensor or unspecified, switches to landscape.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }));
        mViewDelete = findViewById(R.id.btn_del);
        mViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mViewPlayMoreHelper) {
                    mViewPlayMoreHelper.showExitDialog();
                }
            }
        });
        // The delete button shows only when the helper allows deleting.
        if (null != mViewPlayMoreHelper && mViewPlayMoreHelper.isAllowDelete()) {
            BTViewUtils.setViewVisible(mViewDelete);
        } else {
            BTViewUtils.setViewGone(mViewDelete);
        }
        mViewVolume = findViewById(R.id.volumebar);
        mVolProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mIvVolSet = (ImageView) findViewById(R.id.volume_iv);

        mViewBottomBar = findViewById(R.id.layout_bottom_bar);
        mImgPlayButton = (ImageView) findViewById(R.id.img_play_status);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mSeekBar = (SeekBar) findViewById(R.id.sb_video_progress);
        // Progress and secondary progress are kept in thousandths of the duration.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        mViewLoading = findViewById(R.id.view_loading);


        mViewReplay = findViewById(R.id.tv_replay);
        mViewReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels go back to 0 before playback restarts; mUri may have been cleared by
                // completion, so it is rebuilt first.
                updateDurationTotal(0, mTotalTime);
                if (mUri == null) {
                    playVideo();
                }
                if (null != mVideoPlayer) {
                    // A position saved by an error retry is restored before play.
                    if (mSwitchProgress > 0) {
                        mVideoPlayer.seek(mSwitchProgress);
                    }
                    mVideoPlayer.play();
                }
            }
        });

        View.OnClickListener onClickListener = BTViewUtils.createInternalClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_back) {
                    back();
                } else if (id == R.id.btn_more) {
                    more();
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(onClickListener);

        View viewMore = findViewById(R.id.btn_more);
        viewMore.setOnClickListener(onClickListener);
        // The more button keeps its layout visibility if no helper exists.
        if (null != mViewPlayMoreHelper) {
            if (mViewPlayMoreHelper.needShowMore()) {
                BTViewUtils.setViewVisible(viewMore);
            } else {
                BTViewUtils.setViewGone(viewMore);
            }
        }
        mImgPlayButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUri == null) {
                    playVideo();
                }

                // When playOrPause returns true and a retry position is pending, playback seeks
                // there with the play flag set.
                if (null != mVideoPlayer && mVideoPlayer.playOrPause()) {
                    if (mSwitchProgress > 0) {
                        //把上次播放的给重新赋值一次
                        mVideoPlayer.seek(mSwitchProgress, true);
                    }
                }
            }
        }, 250));
    }

    /**
     * Reads the source and options from the intent; the orientation extra is applied only when it
     * differs from the current request.
     */
    private void initIntent() {
        Intent i = getIntent();
        if (i != null) {
            mLocalFile = i.getStringExtra(INTENT_PARAM_LOCAL_FILE);
            mVideoUrl = i.getStringExtra(INTENT_PARAM_VIDEO_URL);
            mShow4GPrompt = i.getBooleanExtra(INTENT_SHOW_VIDEO_4G_PROMPT, false);
            mNeedAlphaOut = i.getBooleanExtra(INTENT_PARAM_NEED_ALPHA_OUT, false);
            mTotalTime = i.getIntExtra(INTENT_PARAM_VIDEO_DURATION, 0);
            mUri = i.getData();
            mLoop = i.getBooleanExtra(INTENT_PARAM_LOOP_PLAYBACK, false);
            if (i.hasExtra("android.intent.extra.screenOrientation")) {
                int orientation = i.getIntExtra("android.intent.extra.screenOrientation", -1);
                if (orientation != getRequestedOrientation()) {
                    setRequestedOrientation(orientation);
                }
            }
        }

        // The helper is created even when the intent is null and gets the same file and url that
        // playback uses.
        mViewPlayMoreHelper = new ViewPlayMoreHelper(this, i);
        mViewPlayMoreHelper.setParams(mLocalFile, mVideoUrl);

        // The not-wifi tip shows only when the caller asked for it and the device is on a mobile
        // network.
        if (mShow4GPrompt && BTNetWorkUtils.isMobileNetwork(this)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_not_wifi_load_feeds_video_tip);
        }
    }

    private void initPlayer() {
        // Does nothing if a player exists; the error path sets mVideoPlayer to null before calling
        // it to force a rebuild.
        if (mVideoPlayer == null) {
            mParams = new PlayerParams();
            mParams.setAllowCrossProtocolRedirects(true);
            // Playback starts, and restarts after a stall, once 1500 ms is buffered.
            mParams.setBufferToPlayback(1500);
            mParams.setBufferToPlaybackAfterRebuffer(1500);
            mParams.setTextureView(mSurfaceView);
            mParams.setAllow4GBuffer(false);
            Config config = BTEngine.singleton().getConfig();
            if (mDecodeType == null) {
                // Config value 2 maps to PREFER, 1 to DEFAULT, anything else to DISABLE.
                final int type = config.getVideoDecodeType();
                switch (type) {
                    case 2:
                        mDecodeType = SoftDecodeType.PREFER;
                        break;
                    case 1:
                        mDecodeType = SoftDecodeType.DEFAULT;
                        break;
                    default:
                        mDecodeType = SoftDecodeType.DISABLE;
                        break;
                }
            }
            mParams.setSoftDecodeType(mDecodeType);
            if(isLoop()) {
                // Loop playback is turned on with -1 as its count.
                mParams.setLoop(true, -1);
            }
            // The saving-play config picks cache mode 1, otherwise 0; the error path forces 0
            // before a retry.
            if (BTEngine.singleton().getConfig().isVideoSavingPlay()) {
                mParams.setCacheMode(1);
            } else {
                mParams.setCacheMode(0);
            }
            mVideoPlayer = new BTVideoPlayer(VideoPlayActivity.this, mParams, false);
            mVideoPlayer.setOnPlayStatusCallback(new SimpleOnPlayStatusCallback() {
                // Retry count for this player instance; starts at 1 after a decoder retry, so the
                // rebuilt player gets no further retry.
                int  retryCount    = mEverSoftDecoder ? 1 : 0;

                @Override
                public boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees
                        , float pixelWidthHeightRatio) {
                    if (null != mContainer) {
                        mContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        mContainer.setAspectRatio((float) width * pixelWidthHeightRatio / (float)
                                height);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mSurfaceView != null) {
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout
                                                .LayoutParams) mSurfaceView.getLayoutParams();
                                        if (layoutParams == null) {
                                            layoutParams = new FrameLayout.LayoutParams(ViewGroup
                                                    .LayoutParams.MATCH_PARENT, ViewGroup
                                                    .LayoutParams.MATCH_PARENT);
                                        }
                                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        mSurfaceView.setLayoutParams(layoutParams);
                                    }
                                }
                            });
                        }
                    }
                    return true;
                }

                @Override
                public void onFirstFrameRender() {
                    super.onFirstFrameRender();
                    showRealPicture(false);
                    if (mVideoPlayer != null) {
                        mTotalTime = (int) mVideoPlayer.getVideoDuration();
                    }
                }

                @Override
                public void onReady() {
                    // Ready means a retry worked, so the saved position and retry count are
                    // cleared and the overlays hidden; a negative duration is shown as 00:00.
                    super.onReady();
                    mSwitchProgress = -1;
                    retryCount = 0;
                    showReplay(false);
                    showError(false, null);
                    showLoading(false);
                    if (mVideoPlayer != null) {
                        long total = mVideoPlayer.getVideoDuration();
                        if (total < 0) {
                            total = 0;
                        }
                        String time = getTime(total);
                        mTvTotalTime.setText(time);
                    }
                }

                @Override
                public void onLoading() {
                    super.onLoading();
                    showReplay(false);
                    showError(false, null);
                    showLoading(true);
                }


                @Override
                public void onPlay() {
                    super.onPlay();
                    if (null != mViewPlayMoreHelper && !mViewPlayMoreHelper.isActionBarShow()) {
                        autoHideControlView();
                    }
                    showReplay(false);
                    showError(false, null);
                    showLoading(false);
                    setPlayBtnByStatus(true);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    cancelAutoHideControlView();
                    // The pause issued by onStartTrackingTouch leaves the button and controls
                    // alone while the user drags.
                    if (!mIsTrackProcess) {
                        setPlayBtnByStatus(false);
                        showControlView();
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    setPlayBtnByStatus(false);
                    cancelAutoHideControlView();
                    showControlView();
                }

                @Override
                public void onComplete(boolean isLoop) {
                    super.onComplete(isLoop);
                    // Looping completions keep playing; a real end shows replay, stops the
                    // auto-hide and resets the labels to 0.
                    if (!isLoop) {
                        showReplay(true);
                        setPlayBtnByStatus(false);
                        cancelAutoHideControlView();
                        showControlView();
                        updateDurationTotal(0, mTotalTime);
                    }
                    showLoading(false);
                    // After a remote play ends with the file now present locally, mUri is cleared
                    // so the next play rebuilds it from the local file.
                    if (!BTUriUtils.isLocal(mUri)) {
                        // rebuild the uri on the next play so that the local file is used
                        if (BTFileUtils.isFileExist(mLocalFile)) {
                            mUri = null;
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Sorts the error into decoder, source or cache, and network cases, retries at
                    // most once per player, then shows the error state and a tip and reports the
                    // failure.
                    super.onError(e);
                    boolean isCause = false;
                    boolean isH265 = false;
                    boolean shouldUseCache = false;
                    boolean networkError = false;
                    Throwable th = null;
                    if (e != null) {
                        // Source errors allow a retry and mark the cached file for deletion;
                        // renderer and unexpected errors only give up their cause for the checks
                        // below.
                        if (e instanceof ExoPlaybackException) {
                            ExoPlaybackException exoPlaybackException = (ExoPlaybackException) e;
                            int type = exoPlaybackException.type;
                            if (type == ExoPlaybackException.TYPE_SOURCE) {
                                shouldUseCache = true;
                                isCause = true;
                                th = exoPlaybackException.getSourceException();
                            } else if (type == ExoPlaybackException.TYPE_RENDERER) {
                                th = exoPlaybackException.getRendererException();
                            } else if (type == ExoPlaybackException.TYPE_UNEXPECTED) {
                                th = exoPlaybackException.getUnexpectedException();
                            }
                        }
                        /*
                         * 如果是未知并且可能是h256视频，会在下次重试的时候采用软解
                         */
                        if (!mEverSoftDecoder && mViewPlayMoreHelper != null && mViewPlayMoreHelper.isMaybeH265()) {
                            isH265 = true;
                        }
                        if (th instanceof MediaCodecRenderer.DecoderInitializationException) {
                            isCause = true;
                            isH265 = true;
                        } else if (th instanceof ParserException || th instanceof Cache.CacheException) {
                            isCause = true;
                            shouldUseCache = true;
                        } else if (th instanceof SocketException
                                || th instanceof SocketTimeoutException
                                || th instanceof UnknownHostException) {
                            // Plain socket failures are shown as network errors and never retried.
                            networkError = true;
                        } else if ((th instanceof HttpDataSource.HttpDataSourceException
                                || th instanceof SSLException)) {
                            String cause = th.getMessage();
                            // A message containing "connect", or any SSL error, counts as a
                            // network error.
                            if (cause != null && cause.contains("connect") || (th instanceof SSLException)) {
                                networkError = true;
                            }
                            // On the first failure of a host-to-IP request with the network up,
                            // HttpDNS is turned off and the source is rebuilt with the original
                            // host, resuming from the current position.
                            if (retryCount == 0 && mIsMaybePrivateCloud && BTNetWorkUtils.networkIsAvailable(VideoPlayActivity.this)) {
                                long seekPosition = mVideoPlayer.getVideoPosition();
                                mIsNeedToTryHttpDns = false;
                                showLoading(true);
                                retryCount++;
                                mUri = null;
                                playVideo();
                                if (seekPosition > 0) {
                                    mSwitchProgress = seekPosition;
                                    mVideoPlayer.seek(seekPosition);
                                }
                                return;
                            }
                        }
                        // Only the first retryable error of an http url retries; the local copy is
                        // deleted first when the cache may be bad.
                        if (isCause) {
                            if (retryCount == 0) {
                                if (!TextUtils.isEmpty(mVideoUrl) && mVideoUrl.startsWith("http")) {
                                    showLoading(true);
                                    retryCount++;
                                    if (shouldUseCache) {
                                        if (BTFileUtils.isFileExist(mLocalFile)) {
                                            FileUtils.deleteFile(mLocalFile);
                                        }
                                    }
                                    if (th instanceof SSLException) {
                                        mIsNeedToTryHttpDns = false;
                                    }
                                    // stop trying HttpDNS and use the original url
                                    if (mIsNeedToTryHttpDns && th instanceof UnrecognizedInputFormatException) {
                                        mIsNeedToTryHttpDns = false;
                                    }
                                    // The source is rebuilt and the cache mode set to 0 for the
                                    // retry.
                                    mUri = null;
                                    if (mParams != null) {
                                        mParams.setCacheMode(0);
                                        if (isH265) {
                                            mEverSoftDecoder = true;
                                            // With the remote switch on, decoder errors switch
                                            // DEFAULT or DISABLE to PREFER and PREFER to DISABLE,
                                            // then rebuild the player so the new mode is used.
                                            if (AIFSwitch.getInstance().getBoolean("video_play_auto_soft_downgrade", false, false)) {
                                                if (mDecodeType == SoftDecodeType.DEFAULT || mDecodeType == SoftDecodeType.DISABLE) {
                                                    mDecodeType = SoftDecodeType.PREFER;
                                                    BTLog.w("VideoPlay", "发现解码器错误，采用优先软解方式播放");
                                                } else if (mDecodeType == SoftDecodeType.PREFER) {
                                                    mDecodeType = SoftDecodeType.DISABLE;
                                                    BTLog.w("VideoPlay", "发现解码器错误，采用只使用硬解方式播放");
                                                }
                                                mParams = null;
                                                if (null != mVideoPlayer) {
                                                    mVideoPlayer.release();
                                                    mVideoPlayer = null;
                                                    initPlayer();
                                                }
                                            }
                                        }
                                    }
                                    playVideo();
                                    return;
                                }
                            } else {
                                // A second decoder failure after a soft-decode retry is reported
                                // with the uri, stack trace and decode mode.
                                if (isH265 && mEverSoftDecoder) {
                                    HashMap<String, String> log = new HashMap<>();
                                    log.put("Url", String.valueOf(mUri));
                                    log.put("cause", th.getMessage() + "\n" + StackMsgUtils.getStackTraceString(th));
                                    log.put("decoder", mDecodeType.toString());
                                    AliAnalytics.logDev(getPageName(), "DecoderInitError", log);
                                }
                            }
                        }
                    }

                    // All paths that did not retry end here with the error view, a stopped
                    // auto-hide and visible controls.
                    showReplay(false);
                    showError(true, null);
                    showLoading(false);
                    setPlayBtnByStatus(false);
                    cancelAutoHideControlView();
                    showControlView();
                    // Tip order: decoder problem, network error, unknown error when offline or a
                    // cause is known, otherwise the one-time offer to open the video elsewhere.
                    if (isH265) {
                        CommonUI.showTipInfo(VideoPlayActivity.this, R.string.str_decoder_be_used_please_wait);
                    } else if (networkError) {
                        CommonUI.showTipInfo(VideoPlayActivity.this, R.string.err_network);
                    } else if (!BTNetWorkUtils.networkIsAvailable(VideoPlayActivity.this) || null != th) {
                        CommonUI.showTipInfo(VideoPlayActivity.this, R.string.err_unknown);
                    } else {
                        showFreeFlowActionSheet();
                    }
                    // The failure report is built and sent on a background thread.
                    sendVideoFailedInfo(e, networkError);
                }

                @Override
                public void onProgress(long position, long total) {
                    super.onProgress(position, total);
                    // While dragging, the seek listener owns the bar, so player progress is
                    // ignored.
                    if (mIsTrackProcess) {
                        return;
                    }
                    updateDurationTotal(position, total);
                }

                @Override
                public void onBufferProgress(long position, long total, int percent) {
                    super.onBufferProgress(position, total, percent);
                    // A local source is shown as fully buffered, 1 of 1 giving 1000.
                    if (BTUriUtils.isLocal(mUri)) {
                        delayBufferDuration(1, 1);
                    } else {
                        delayBufferDuration(position, total);
                    }
                }
            });
        }
    }

    private void playVideo() {
        // Playback starts at once, or at the last synced position.
        playVideo(true);
    }

    /**
     * Builds the play uri from the local file or the video url and hands it to the player.
     */
    private void playVideo(boolean autoPlay) {
        // Cleared here and set again only if parsePrivateCloudUrl rewrites the host on this call.
        mIsMaybePrivateCloud = false;
        final HashMap<String, String> header = new HashMap<>();
        // Every request carries "Connection: close"; parsePrivateCloudUrl may add a Host header.
        header.put("Connection","close");
        if(mUri == null){
            // An existing local file wins over the url; the url is used only if the file is
            // missing or its uri cannot be built.
            if (!TextUtils.isEmpty(mLocalFile) && (BTFileUtils.isFileExist(mLocalFile))) {
                try {
                    mUri = Uri.fromFile(new java.io.File(mLocalFile));
                } catch(Exception e) {
                }
            }
            if (mUri == null && !TextUtils.isEmpty(mVideoUrl)) {
                String resultUrl = parsePrivateCloudUrl(mVideoPlayer, mVideoUrl, header);
                try {
                    if(TextUtils.isEmpty(resultUrl)) {
                        mUri = Uri.parse(mVideoUrl);
                    } else {
                        mUri = Uri.parse(resultUrl);
                    }
                } catch(Exception e) {
                }
            }
        }
        else if(!BTUriUtils.isLocal(mUri)){
            String resultUrl = parsePrivateCloudUrl(mVideoPlayer, mUri.toString(), header);
            try {
                if(TextUtils.isEmpty(resultUrl)) {
                    mUri = Uri.parse(mVideoUrl);
                } else {
                    mUri = Uri.parse(resultUrl);
                }
            } catch(Exception e) {
            }
        }
        if (mVideoPlayer != null) {
            BTLog.d("VideoPlayerActivity","Will play uri:" + mUri);
            mVideoPlayer.setHttpHeaders(header);
            mVideoPlayer.setVideoUrl(mUri, mLocalFile);
            if(autoPlay) {
                // With auto play allowed and sync on, a stored progress of 0 or more makes
                // playback start by seeking there with play set; otherwise it plays from the
                // start.
                long progress = VideoMonitor.getInstance().getLastVideoProgress(mVideoUrl);
                if(progress >= 0 && VideoUtil.canAutoPlay(this) && VideoConfig.autoSync) {
                    mVideoPlayer.seek(progress, true);
                } else {
                    mVideoPlayer.play();
                }
            }
        }
        // A play event is logged on each call, even when no player exists.
        sendLogForVideoPlay();
    }


    private String parsePrivateCloudUrl(BTVideoPlayer player, String uri, HashMap<String, String> header) {
        // Returns null when the player is null, the url empty, HttpDNS disabled for this activity,
        // either switch off, or parsing throws. Otherwise it returns the url, with every
        // occurrence of the host text replaced by the resolved IP and the host kept in the Host
        // header when an IP is found.
        if (player != null && !TextUtils.isEmpty(uri) && mIsNeedToTryHttpDns
                && DWBTimeSwitcher.isHttpDNSOpen() &&
                AIFSwitch.getInstance().getBoolean("mod_http_download_block_dns_switch")) {
            try {
                String host = Uri.parse(uri).getHost();
                String ip = BTHttpDNS.getIpByHostAsync(host);
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                    mIsMaybePrivateCloud = true;
                    uri = uri.replace(host, ip);
                    header.put("Host", host);
                }
                return uri;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Switches the source: stops the current play, zeroes the labels and builds a new uri from the
     * given file and url.
     */
    public void setVideoUrl(String localFile, String uri) {
        mLocalFile = localFile;
        mVideoUrl = uri;
        mUri = null;
        if (null != mVideoPlayer) {
            mVideoPlayer.stop();
        }
        updateDurationTotal(0, 0);
        playVideo();
    }

    private void resumeVideo() {
        if (null != mVideoPlayer) {
            mVideoPlayer.play();
        }
    }

    private void setPlayBtnByStatus(boolean isPlaying) {
        if (null != mImgPlayButton) {
            if (!isPlaying) {
                mImgPlayButton.setImageResource(R.drawable.ic_vidcontrol_play);
            } else {
                mImgPlayButton.setImageResource(R.drawable.ic_vidcontrol_pause);
            }
        }
    }

    /**
     * true shows the thumbnail at once; false fades it out over 200 ms, with fill-after keeping it
     * transparent until it is set to gone.
     */
    private void showRealPicture(boolean flag) {
        if (flag) {
            BTViewUtils.setViewVisible(mImgThumbnail);
        } else {
            AlphaAnimation alphaAnimation = BTViewUtils.alphaOut(200);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mImgThumbnail != null) {
                        mImgThumbnail.clearAnimation();
                    }
                    BTViewUtils.setViewGone(mImgThumbnail);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (mImgThumbnail != null) {
                mImgThumbnail.clearAnimation();
                mImgThumbnail.startAnimation(alphaAnimation);
            }
        }
    }

    private void showReplay(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(mViewReplay);
        } else {
            BTViewUtils.setViewGone(mViewReplay);
        }
    }

    private void setRotateVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mViewRotate);
        } else {
            BTViewUtils.setViewGone(mViewRotate);
        }
    }

    /**
     * Text changes only for a non-empty string; every call in this class passes null, so the
     * layout's text stays.
     */
    private void showError(boolean visible, String str) {
        if (mTvError != null) {
            if (!TextUtils.isEmpty(str)) {
                mTvError.setText(str);
            }
            if (visible) {
                BTViewUtils.setViewVisible(mTvError);
            } else {
                BTViewUtils.setViewGone(mTvError);
            }
        }
    }

    private void showLoading(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mViewLoading);
        } else {
            BTViewUtils.setViewGone(mViewLoading);
        }
    }

    private void updateDurationTotal(long position, long total) {
        updateDurationTotal(position, total, true);
    }

    private void updateDurationTotal(long position, long total, boolean needProces) {
        if (mSeekBar != null) {
            if (needProces) {
                // Thousandths of the duration: 15000 of 60000 ms gives 250; a total of 0 gives 0.
                int progress = total > 0 ? (int) (position * 1000 / total) : 0;
                mSeekBar.setProgress(progress);
            }
        }
        if (null != mTvCurrentTime) {
            String time = getTime(position);
            mTvCurrentTime.setText(time);
        }
        if (mTvTotalTime != null) {
            String time = getTime(total);
            mTvTotalTime.setText(time);
        }
    }

    private void delayBufferDuration(long position, long total) {
        if (mSeekBar != null) {
            // Same scale as the main progress, e.g. 30000 buffered of 60000 ms gives 500.
            int progress = (int) (position * 1000 / total);
            mSeekBar.setSecondaryProgress(progress);
        }
    }
    /**
     * Auto hide the controller.
     */
    public void autoHideControlView() {
        // An earlier pending hide is not removed, so callers cancel first where timing matters.
        if (mControlHandler != null) {
            mControlHandler.sendEmptyMessageDelayed(MSG_CONTROL_HIDE, SHOW_CONTROLLER_TIMEOUT_MS);
        }
    }

    public void autoHideControlViewByClick() {
        if (mControlHandler != null) {
            // 3000 / 30 gives a 100 ms delay.
            mControlHandler.sendEmptyMessageDelayed(MSG_CONTROL_HIDE, SHOW_CONTROLLER_TIMEOUT_MS/30);
        }
    }

    public void cancelAutoHideControlView() {
        if (mControlHandler != null) {
            mControlHandler.removeMessages(MSG_CONTROL_HIDE);
        }
    }

    /**
     * Show the top bar and the bottom bar.
     */
    public void showControlView() {
        showTopBar();
        // While the helper's action bar is open the bottom bar stays hidden so the two do not
        // overlap.
        if(mViewPlayMoreHelper != null && mViewPlayMoreHelper.isActionBarShow()) {
            return;
        }
        showBottomBar();
    }

    /**
     * Hide the top bar and the bottom bar.
     *
     * @param animation Hiding with animation or not.
     */
    public void hideControlView(boolean animation) {
        if(animation) {
            // Each visible bar fades out over 200 ms and becomes gone at the end; without
            // animation both hide at once.
            if(topBarShow()) {
                AlphaAnimation animAlpha = new AlphaAnimation(1f, 0f);
                animAlpha.setDuration(200);
                animAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(mViewTopBar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mViewTopBar.clearAnimation();
                mViewTopBar.startAnimation(animAlpha);
            }
            if(bottomBarShow()) {
                AlphaAnimation animAlpha = new AlphaAnimation(1f, 0f);
                animAlpha.setDuration(200);
                animAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(mViewBottomBar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mViewBottomBar.clearAnimation();
                mViewBottomBar.startAnimation(animAlpha);
            }
        } else {
            hideTopBar();
            hideBottomBar();
        }
    }

    /**
     * Shows the bottom bar if not.
     */
    public void showBottomBar() {
        if (null != mViewBottomBar) {
            // Stops any running hide animation before the bar is made visible.
            mViewBottomBar.clearAnimation();
        }
        BTViewUtils.setViewVisible(mViewBottomBar);
    }

    public boolean topBarShow() {
        return BTViewUtils.isViewVisible(mViewTopBar);
    }

    public boolean bottomBarShow() {
        return BTViewUtils.isViewVisible(mViewBottomBar);
    }

    public void hideBottomBar() {
        hideBottomBar(false, false);
    }

    /**
     * Hide the bottom bar.
     *
     * @param animation Hiding with animation or not.
     * @param showActionBar Showing the ActionBar if true.
     */
    public void hideBottomBar(boolean animation, final boolean showActionBar) {
        if(null != mViewBottomBar) {
            mViewBottomBar.clearAnimation();
            if(animation) {
                // Absolute pixel deltas of at most one pixel over 100 ms, so the bar stays in
                // place briefly before it is gone and the action bar appears.
                TranslateAnimation translateAnimation = new TranslateAnimation(1f, 0f, 1f, 1f);
                translateAnimation.setDuration(100);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(mViewBottomBar);
                        if (showActionBar && mViewPlayMoreHelper != null) {
                            mViewPlayMoreHelper.showActionBar();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mViewBottomBar.startAnimation(translateAnimation);
            } else {
                BTViewUtils.setViewGone(mViewBottomBar);
                if (showActionBar && mViewPlayMoreHelper != null) {
                    mViewPlayMoreHelper.showActionBar();
                }
            }
        }
    }

    public void showTopBar() {
        if (null != mViewTopBar) {
            mViewTopBar.clearAnimation();
        }
        BTViewUtils.setViewVisible(mViewTopBar);
    }
    /**
     * Hide the top bar.
     */
    public void hideTopBar() {
        if(null != mViewTopBar) {
            mViewTopBar.clearAnimation();
        }
        BTViewUtils.setViewGone(mViewTopBar);
    }

    private void setVolumeWindow(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mViewVolume);
        } else {
            BTViewUtils.setViewGone(mViewVolume);
        }
    }

    public void onActionBarHide() {
        // Brings the bottom bar back and restarts the auto-hide only while playing.
        showBottomBar();
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            autoHideControlView();
        }
    }

    /**
     * Stores the play position for auto play and closes the page.
     */
    private void back() {
        // The position is stored for feed auto play only when auto play is allowed, then the page
        // closes.
        if (VideoUtil.canAutoPlay(this)) {
            if (mVideoPlayer != null) {
                long position = mVideoPlayer.getVideoPosition();
                VideoMonitor.getInstance().syncVideoProgress(mVideoUrl, position);
            }
        }
        finish();
    }

    public void save_Video(String name, String url) {
        if(mViewMediaHelper != null) {
            mViewMediaHelper.saveVideo(this, name, url);
        }
    }

    public void save_Video(boolean fullPath,Object location) {
        if (!fullPath && mVideoPlayer != null) {
            // Free space in megabytes; 20 MB or less stops the save with a tip.
            long sdcard_leave = StorageUtils.getSDAvailableStore() / 1024 / 1024;
            if(sdcard_leave <= 20){
                CommonUI.showTipInfo(VideoPlayActivity.this, R.string.str_sdcard_no_space);
                return;
            }
            if (location instanceof  FileData) {
                FileData fileData = (FileData) location;
                // If the file at the second url entry already exists, it is saved directly.
                String[] fileUrl = ImageUrlUtil.getFileUrl(fileData);
                String save = null;
                if(fileUrl != null){
                    save = fileUrl[1];
                    File file = new File(save);
                    if(file.exists()){
                        MediaSaveHelper.saveVideo(this, save);
                        return;
                    }
                }
                long size;
                if (fileData.getSize() == null) {
                    size = 0;
                } else {
                    size = fileData.getSize();
                }
                // When the player's cache holds the whole file (cache length equal to a known
                // size), the mp4 is written from the cache on a background thread and then saved;
                // otherwise the helper saves it.
                if (size > 0 && size == mVideoPlayer.getCacheLength()) {
                    final String savePath = save;
                    final BTVideoPlayer player = mVideoPlayer;
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (savePath != null && player != null) {
                                player.saveMp4(savePath);
                                final File file = new File(savePath);
                                if (file.exists()) {
                                    MediaSaveHelper.saveVideo(VideoPlayActivity.this, savePath);
                                }
                            }
                        }
                    });
                    return;
                }
            }
        }
        if (mViewMediaHelper != null) {
            mViewMediaHelper.saveVideo(this, fullPath, location);
        }
    }

    private void more() {
        if (mViewPlayMoreHelper != null) {
            // The more view is built before use; a visible bottom bar slides away first and the
            // action bar appears when that animation ends.
            mViewPlayMoreHelper.initMoreView();

            if (bottomBarShow()) {
                cancelAutoHideControlView();
                hideBottomBar(true, true);
            } else {
                mViewPlayMoreHelper.showActionBar();
            }
        }
    }

    private String getTime(long duration) {
        // Rounds to the nearest second and pads to two digits; minutes are not wrapped into hours.
        // Example: 59500 ms gives "01:00", 125400 gives "02:05", 3725000 gives "62:05".
        long timeSecond = (duration + 500) / 1000;
        int minute = (int) (timeSecond / 60);
        int second = (int) (timeSecond % 60);
        String time = minute < 10 ? "0" + minute : minute + "";
        time += ":" + (second < 10 ? "0" + second : "" + second);
        return time;
    }

    /**
     * Returns true when system auto-rotate is on (setting 1). It returns false
     * when the setting is off or missing.
     */
    private boolean isAutoRotateOn() {
        boolean rotation = false;
        int autoRotate = 0;
        try {
            autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (autoRotate == 1) {
            rotation = true;
        }

        return rotation;
    }

    /**
     * @return true on Android 8.0 and 8.1
     */
    private boolean isAutoAdaptPadding() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    /**
     * Offers to open the video in another app, after a prompt if the config asks for one.
     */
    private void showFreeFlowActionSheet() {
        // At most once per activity. When the config asks for a prompt, a dialog with a "don't
        // show" checkbox opens first, and a checked box turns the prompt off in config.
        if (hasFreeFlowWarned) {
            return;
        }
        hasFreeFlowWarned = true;
        Config config = BTEngine.singleton().getConfig();
        if (config.isPromptInVideoError()) {
            View view = LayoutInflater.from(this).inflate(R.layout.custom_video_play_error_dialog, null);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_isShow);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    config.setPromptInVideoError(!isChecked);
                }
            });
            // The dialog is skipped when the activity is finishing or destroyed, since it would
            // have no valid window.
            if (isFinishing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            DWDialog.showCommonDialog(this, R.string.str_prompt, 0, view, false, R.string.str_ok, 0, new DWDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    jumpToWeChat();
                }

                @Override
                public void onNegativeClick() {

                }
            });

        } else {
            jumpToWeChat();
        }
    }

    private void jumpToWeChat() {
        // Opens the video with ACTION_VIEW in another app, preferring an existing local file with
        // a MIME type from its path. new File(null) throws and leaves file null, so the url is
        // used.
        if (TextUtils.isEmpty(mLocalFile) && TextUtils.isEmpty(mVideoUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        String type;
        java.io.File file = null;
        try {
            file = new java.io.File(mLocalFile);
        } catch (Exception e) {

        }
        if (file != null && file.exists()) {
            data = Uri.fromFile(new java.io.File(mLocalFile));
            type = BTFileUtils.getMimeType(mLocalFile);
        } else {
            if (TextUtils.isEmpty(mVideoUrl)) {
                return;
            }

            data = Uri.parse(mVideoUrl);
            type = BTFileUtils.getMimeType(mVideoUrl);
        }

        intent.setDataAndType(data, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On success the gesture and launch flags are set and this page closes; with no app to
        // handle it the error is logged and the page stays.
        try {
            startActivity(intent);
            Utils.setNeedShowGesture(NEED_SHOW_GESTURE_TIP);
            Utils.setNeedAdScreenLaunch(true);
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void slideOutByAnimation() {
        // Needs the dragged view and a recorded touch point; otherwise the page closes at once.
        // The background goes fully transparent before the view animates out.
        if (mView != null && SlideOutHelper.touchX > 0 && SlideOutHelper.touchY > 0) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both close the page, reset the shared touch point to -1 and
                    // hide the view.
                    cancelSlideOut();
                    SlideOutHelper.touchX = -1;
                    SlideOutHelper.touchY = -1;
                    BTViewUtils.setViewGone(mView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            };
            onSlideOutListener.updateAlpha(0);
            SlideOutHelper.animSlideOut(mView, listener);
        } else {
            cancelSlideOut();
        }
    }

    private void cancelSlideOut() {
        // Stores the position and finishes, then swaps in the slide-out exit animation.
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);

        // For an alpha exit, a message is posted on the engine's message looper under
        // "key_slide_out_from_video".
        if (mNeedAlphaOut) {
            BTEngine.singleton().getMessageLooper().sendMessage
                    ("key_slide_out_from_video", Message.obtain());
        }
    }

    /**
     * Changes the music stream by one step, reads it back and shows the popup, restarting its 1.8
     * s hide timer on every press.
     */
    private void adjustVolume(boolean isUp) {
        if (null == mAudioManager) {
            return;
        }
        int adjust = isUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        try {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjust,
                    VOLUME_ADJUST_VW);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int max;
        try {
            max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            max = 0;
        }

        int current = 0;
        try {
            current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Percent of the maximum, e.g. 6 of 15 gives 40; if the maximum cannot be read, 100 is
        // used as the divisor.
        int progress = current * 100 / (max <= 0 ? 100 : max);

        if (mViewVolume != null && mIvVolSet != null && mVolProgressBar != null) {
            // A level of 0 shows the muted icon.
            if (progress <= 0)
                mIvVolSet.setImageResource(R.drawable.ic_audio_play_voice_disable);
            else
                mIvVolSet.setImageResource(R.drawable.ic_audio_play_voice);
            mVolProgressBar.setProgress(progress);

            setVolumeWindow(true);
            ControlHandler cHandler = mControlHandler;
            if (cHandler != null) {
                mControlHandler.removeMessages(MSG_HIDE_VOLUME);
                mControlHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, VOLUME_HIDE_TIME_MS);
            }
        }
    }

    private void sendLogForVideoPlay() {
        // State is "1" when neither the local file exists nor the uri is a file uri, and "0"
        // otherwise.
        HashMap<String, String> log = new HashMap<>(3);
        if (mUri != null) {
            log.put("Url", mUri.toString());
        }
        if (!com.dw.core.utils.FileUtils.isFileExist(mLocalFile) && !BTUriUtils.isFileUri(mUri)) {
            log.put("State", "1");
        } else {
            log.put("State", "0");
        }
        log.put("newPlayer", "true");
        AliAnalytics.logEventV3("EventV3", "Video_Play", "BTAnalitics_Video_Play", null, log);
    }

    private void sendVideoFailedInfo(final Exception e, final boolean networkError) {
        // Runs off the main thread so hashing the local file does not block the UI; the fields are
        // read when the task runs, and any exception is ignored.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (e != null) {
                        String fileMD5 = null;
                        if (mLocalFile != null) {
                            fileMD5 = MD5Digest.getFileMD5(mLocalFile);
                        }
                        HashMap<String, String> log = new HashMap<>();
                        log.put("Url", String.valueOf(mUri));
                        log.put("newPlayer", "version4");
                        if (mUri != null) {
                            log.put("State", (UriUtils.isLocalUri(mUri) || UriUtils.isFileUri(mUri))
                                    ? "0" : "1");
                            String message = e.getMessage();
                            log.put("error", e.getCause() + "\n" + message);
                        }
                        String data = "Url:" + mUri + " LocalFile:" + mLocalFile
                                + " FileMD5:" + fileMD5
                                + " cause:" + LogUtils.getStackTraceString(e.getCause())
                                + "errorMsg:" + e.getMessage();
                        LogUtils.sendVideoLogToServer(data);
                        AliAnalytics.logEventV3("Video_Play", networkError ? "play_video_error_without_net" :
                                "play_video_error", null, log);
                    }
                } catch (Exception e1) {

                }
            }
        });

    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // For request code 8000, the granted permissions let the helper continue its save.
        if (requestCode == 8000) {
            if (mViewPlayMoreHelper != null) {
                mViewPlayMoreHelper.save();
            }
        }
    }

    private boolean isLoop() {
        return mLoop;
    }

    private boolean isVolumeKey(int keyCode) {
        return (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode);
    }

    private static boolean isMediaKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    @Override
    public String getPageName() {
        return "Video_Play";
    }

    /**
     * Holds the activity weakly so delayed hide messages do not keep it alive; messages arriving
     * once it is gone, finishing or destroyed are dropped. Created in onCreate, so it uses the
     * main thread's looper.
     */
    static class ControlHandler extends Handler {
        private WeakReference<VideoPlayActivity> mActivityWeakReference;

        ControlHandler(VideoPlayActivity activity) {
            super();
            mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivityWeakReference == null) {
                return;
            }
            VideoPlayActivity activity = mActivityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_CONTROL_HIDE: {
                    activity.hideControlView(true);
                    break;
                }
                case MSG_HIDE_VOLUME: {
                    activity.setVolumeWindow(false);
                    break;
                }
                case MSG_REPLAY_VIDEO: {
                    activity.resumeVideo();
                    break;
                }
            }
        }
    }


}
