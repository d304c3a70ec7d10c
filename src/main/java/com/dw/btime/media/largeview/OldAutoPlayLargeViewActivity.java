/*
 * Shows an album's photos and videos full screen, one page at a time, and auto-plays the video on
 * the page that settles. onCreate reads the intent, builds the views and loads activities on a
 * background executor. Their photo and video items become three parallel lists (mediaItems,
 * viewParams, baseItems), all indexed by currentPosition, and baseItems feeds the RecyclerView
 * adapter. A PagerSnapHelper and a layout callback pick the current page, bind its date, age and
 * video bar, and start one shared BTVideoPlayer on that page's TextureView. Near either end of the
 * list, more pages are requested through requestCloudAlbumList and appended or prepended when
 * their messages arrive. Share-bar actions (favourite, delete, download, edit, share) act on the
 * current item and reload the list through the same loader.
 */
package com.dw.btime.media.largeview;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.album.help.AlbumUtil;
import com.dw.btime.baby.ShareChooseBabyList;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BTUriUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.media.largeview.adapter.MediaAdapter;
import com.dw.btime.media.largeview.adapter.holder.AutoPlayLargeViewActionListener;
import com.dw.btime.media.largeview.adapter.holder.AutoPlayLargeViewPhotoHolder;
import com.dw.btime.media.largeview.adapter.holder.AutoPlayLargeViewVideoHolder;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.OnPhotoEditListener;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.helper.MediaShareHelper;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.CloudAlbumNoticeDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.V;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.player.SoftDecodeType;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the control-bar animations, takes the photo-edit callback from AddPhotoHelper, and
 * receives share-bar operations in onOperate. State is touched on the main thread, except in
 * collectItems: it runs on an executor and reaches currentPosition only through runOnUiThread.
 */
public class OldAutoPlayLargeViewActivity extends BaseActivity implements Animation.AnimationListener, OnPhotoEditListener, ShareMgr.OnShareViewOperateListener {
    /**
     * Intent extra for the starting activity id, and also the result extra that finishWithResult
     * returns to the caller.
     */
    private static final String KEY_ACTID = "actId";

    private View rootView;
    private View topBar;
    private View rotateButton;
    private View bottomBar;
    private View bottomDescView;
    private View bottomDateStyle1View;
    private TextView bottomDateStyle2View;
    private TextView bottomMonthView;
    private TextView bottomDayView;
    private TextView bottomBabyAgeView;
    private View bottomVideoBar;
    private ImageView playStatusIcon;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    /**
     * Index of the current page in all three parallel lists. prependItems shifts it by the number
     * of inserted items so the same item stays current.
     */
    private int currentPosition = 0;
    private MediaAdapter mediaAdapter;
    /**
     * One entry per page, parallel to baseItems. It supplies the ids, the type (1 is video), the
     * time and the local flag of each item.
     */
    private List<MediaItem> mediaItems;
    private long babyId = 0;
    private boolean initialized = false;
    private LargeViewParams viewParams;
    /**
     * Adapter data, one BaseItem per page: view type 2 for a video, 1 for a photo. buildBaseItems
     * rebuilds it, and appendItems and prependItems grow it.
     */
    private List<BaseItem> baseItems;
    private int screenWidth;
    private int screenHeight;
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    private MediaSaveHelper mediaSaveHelper;
    private AddPhotoHelper photoHelper;
    private View editContainer;
    private boolean controlsVisible = true;
    private AnimationSet topShowAnim;
    private AnimationSet topHideAnim;
    private AnimationSet bottomShowAnim;
    private AnimationSet bottomHideAnim;
    private boolean editPending = false;
    /**
     * Mask of media kinds to keep: bit value 1 keeps photos and 2 keeps videos. The default 7 has
     * both bits set.
     */
    private int albumType = 7;
    private long itemId;
    /**
     * Activity id of the page last bound by onPageSelected. Favourites, the delete prompt and the
     * result returned on exit all use it.
     */
    private long actId = 0;
    private String scope;
    /**
     * year and month both -1 select the local-and-uploading list. In that mode there is no cloud
     * paging and hasMoreAfter stays false.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Ids of the pending older and newer page requests, 0 when none is pending. A request is sent
     * only when both are 0, so at most one is ever pending.
     */
    private int olderRequestId = 0;
    private int newerRequestId = 0;
    /**
     * hasMoreBefore allows fetching newer pages near the start of the list, hasMoreAfter older
     * pages near its end. loadActivitiesAsync resets both on every full reload.
     */
    private boolean hasMoreBefore;
    private boolean hasMoreAfter;
    private MediaShareHelper shareHelper;
    private int topInset;
    private boolean favoriteOnly = false;
    private View slideOutView;
    /**
     * Set from onPause until onResume. A like-added message that arrives in that time is ignored.
     */
    private boolean paused = false;
    /**
     * When true, the next completed layout picks the first visible page, binds its holder and
     * checks paging. createAdapter and both notify helpers set it.
     */
    private boolean needsScrollInit = true;
    private BTVideoPlayer videoPlayer;
    private TextureView textureView;
    private boolean isSeeking;
    /**
     * True after the play button paused the video. While it is set, onResume and findSnapView
     * don't resume playback; resetVideoBar clears it for every newly bound page.
     */
    private boolean videoPausedByUser = false;
    private AudioManager audioManager;
    /**
     * The mobile-network playback tip is shown at most once per activity instance.
     */
    private boolean mobileTipPending = true;
    private boolean fitNotch;
    /**
     * Playback retries made since the last onPlay. handlePlayError retries only while this is 0,
     * and onPlay resets it.
     */
    private int retryCount = 0;
    /**
     * Decoder mode, null until initPlayer reads it from Config. After that handlePlayError may
     * switch it, and the new mode is kept when the player is rebuilt.
     */
    private SoftDecodeType decodeType = null;
    /**
     * Key (actId_itemId) of the last page bound by onPageSelected. Selecting the same page again
     * neither rebinds it nor pauses the video.
     */
    private String lastKey = "";
    private PlayerParams playerParams;
    private ContentObserver rotationObserver;
    /**
     * Set once a soft-decode retry has been made, so a later error on an H.265 item is not treated
     * as a decoder problem again. onPlay clears it.
     */
    private boolean softDecodeFallback = false;
    /**
     * Holder of the current page, set by updateCurrentHolder. It is null when that page isn't laid
     * out yet, and the player callbacks act on it only when it is a video holder.
     */
    private RecyclerView.ViewHolder currentHolder;
    /**
     * Original-quality URL and low-quality fallback URL of the video now playing. Both are null
     * for local items, and handlePlayError reuses them for a retry.
     */
    private String playUrl;
    private String fallbackUrl;
    /**
     * Player events update the current video holder (thumbnail, loading spinner, size) and the
     * bottom video bar.
     */
    private OnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (isCurrentVideo()) {
                ((AutoPlayLargeViewVideoHolder) currentHolder).onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
            return true;
        }

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
        }

        @Override
        public void onReady() {
            super.onReady();
            // The player is ready, so the spinner stops and the video holder's thumbnail is
            // hidden.
            setLoading(false);
            if (currentHolder instanceof AutoPlayLargeViewVideoHolder) {
                ((AutoPlayLargeViewVideoHolder) currentHolder).setThumbStatus(false);
            }
        }

        @Override
        public void onLoading() {
            super.onLoading();
            setLoading(true);
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // A successful start ends the retry cycle, so a later error may retry again from the
            // beginning.
            retryCount = 0;
            softDecodeFallback = false;
            updatePlayIcon(true);
            setLoading(false);
        }

        @Override
        public void onPause() {
            super.onPause();
            // onStartTrackingTouch pauses the player while the user drags; leaving the icon alone
            // here keeps it from switching to play during the drag.
            if (!isSeeking) {
                updatePlayIcon(false);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            updatePlayIcon(false);
        }

        @Override
        public void onComplete(boolean loop) {
            super.onComplete(loop);
            setLoading(false);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            e.printStackTrace();
            handlePlayError(e);
        }

        @Override
        public void onSeekDone() {
            super.onSeekDone();
        }

        @Override
        public void onProgress(long current, long duration) {
            super.onProgress(current, duration);
            // While the seek bar is being dragged, player progress would overwrite the dragged
            // position, so it is ignored.
            if (isSeeking) {
                return;
            }
            updateProgress(current, duration, true);
        }

        @Override
        public void onBufferProgress(long bufferedPosition, long bufferedDuration, int percent) {
            super.onBufferProgress(bufferedPosition, bufferedDuration, percent);
            try {
                // A local URI has nothing to buffer, so 1 of 1 fills the secondary bar. A remote
                // source shows buffered position over buffered duration.
                if (!TextUtils.isEmpty(playUrl)) {
                    if (BTUriUtils.isLocal(Uri.parse(playUrl))) {
                        updateSecondaryProgress(1, 1);
                    } else {
                        updateSecondaryProgress(bufferedPosition, bufferedDuration);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status-bar colour and the window translucency are set, and the large-view params
        // read, before super.onCreate runs.
        setStatusBarFlag(Color.BLACK);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // On Android 8.0 and 8.1, and on the devices matched by the DeviceInfoUtils check, the
        // window starts opaque. createAdapter's drag callbacks switch it to translucent and back.
        if (DeviceInfoUtils.isHuawei() || isOreoDevice()) {
            BTScreenUtils.convertFromTranslucent(this);
        }
        if(mediaSaveHelper == null) {
            mediaSaveHelper = new MediaSaveHelper();
        }
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false);
        photoHelper.setOnPhotoEditListener(this);

        // Parcelable item list passed by the caller. buildBaseItems uses the copy held in
        // MediaTmpStorage when one exists.
        viewParams = intent.getParcelableExtra("extra_large_view_params");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.photo_gallery_fade_in, R.anim.photo_gallery_fade_out2);

        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        // Follows the system auto-rotate setting. The rotate button shows only when auto-rotate is
        // off and the current page is a video. Android 8.0 and 8.1 always count as auto-rotate on,
        // and while it is on the orientation follows the sensor.
        rotationObserver = new ContentObserver(mStaticHandler) {
            @Override
            public void onChange(boolean selfChange) {
                boolean isAutoRotateEnabled = isAutoRotateEnabled();
                if (isOreoDevice()) {
                    isAutoRotateEnabled = true;
                }
                setRotateVisible(!isAutoRotateEnabled && isCurrentVideo());
                if (isAutoRotateEnabled) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };

        // position is only the first guess for currentPosition. collectItems replaces it when it
        // finds the focused item during the first load.
        babyId = this.getIntent().getLongExtra("bid", 0);
        currentPosition = intent.getIntExtra("position", 0);
        setContentView(R.layout.old_activity_auto_play_large_view);
        // The real display size, system bars included, sizes every FileItem built by
        // buildBaseItems, appendItems and prependItems. It must be known before any load finishes.
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        screenWidth = outPoint.x;
        screenHeight = outPoint.y;
        this.rootView = findViewById(R.id.root);
        // Views and the list must exist before loading, because the first load ends in
        // ensureAdapter, which needs listView.
        initFromIntent();
        // First load (is_first true): when it finishes the adapter is created and the page focused
        // by the itemId and actId extras is shown.
        loadActivities(actId, itemId, favoriteOnly, true, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so rotation setting changes are only followed
        // while the screen is visible.
        this.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
        if (isOreoDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Applies the observer's rotate-button rule once at start, since the setting may have
        // changed while the screen was stopped.
        setRotateVisible(!isOreoDevice() && !isAutoRotateEnabled() && isCurrentVideo());
    }

    @Override
    public void onStop() {
        if (audioManager != null) {
            // Gives back the audio focus that onResume and startVideoPlayback requested for video.
            audioManager.abandonAudioFocus(null);
        }
        super.onStop();
        this.getContentResolver().unregisterContentObserver(rotationObserver);
    }

    /**
     * Sets up the horizontal list with snap paging. The current page is decided in two places:
     * after a layout flagged by needsScrollInit, and each time the snap helper looks for its
     * target view.
     */
    private void initListView() {
        listView = findViewById(R.id.auto_play_large_view_view_pager);
        // With no item animator, pages inserted by paging appear without animation.
        listView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Runs once per setting of the flag; later layouts of the same data don't reselect
                // the page.
                if (!needsScrollInit) {
                    return;
                }
                needsScrollInit = false;
                // Posted instead of run inline, so the work happens after the layout pass. The
                // finishing check covers a post that arrives after the activity has started
                // closing.
                sendMessageOnBase(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    onPageSelected(getFirstVisiblePosition());
                    updateCurrentHolder();
                    loadMoreIfNeeded();
                }, 0);
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        listView.setLayoutManager(layoutManager);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // IDLE means paging has stopped, so both ends are checked for more data.
                    // SETTLING binds the info bar to the first visible page early, before the snap
                    // target is final.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        loadMoreIfNeeded();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        onPageSelected(getFirstVisiblePosition());
                        break;
                }
            }
        });

        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                // PagerSnapHelper calls this while snapping, and it doubles as the page-change
                // hook. On the same page it resumes a video the user didn't pause. On a new page
                // it sets currentPosition and updateCurrentHolder starts playback.
                View child = super.findSnapView(layoutManager);
                if (child == null) {
                    return null;
                }
                int pos = listView.getChildAdapterPosition(child);
                onPageSelected(pos);
                if (currentPosition == pos) {
                    if (currentHolder instanceof AutoPlayLargeViewVideoHolder
                            && videoPlayer != null
                            && !videoPausedByUser
                            && !videoPlayer.isPlaying()) {
                        videoPlayer.play();
                    }
                    return child;
                }
                currentPosition = pos;
                updateCurrentHolder();
                return child;
            }
        };
        pagerSnapHelper.attachToRecyclerView(listView);
    }

    /**
     * Copies the remaining launch extras into fields before the views and the list are built.
     * initialized lets onSlideOutMessage act only after this point.
     */
    private void initFromIntent() {
        initialized = true;

        itemId = getIntent().getLongExtra("itemId", 0);
        actId = getIntent().getLongExtra(KEY_ACTID, 0);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);

        // album_type defaults to 7, the mask that keeps both photos and videos.
        albumType = getIntent().getIntExtra("album_type", 7);
        favoriteOnly = getIntent().getBooleanExtra("is_fav", false);
        scope = getIntent().getStringExtra("scope");

        initViews();
        initListView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Top padding uses the larger of the notch height and the status bar height, measured once
        // the window is attached.
        topInset = Math.max(BTScreenUtils.getNotchHeight(this), BTScreenUtils.getStatusBarHeight(this, true));
        fitNotch = BTStatusBarUtil.fitNotchScreen(this, false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DWViewUtils.setViewGone(bottomDescView);
        }
        updateTopBarPadding(getResources().getConfiguration().orientation);
    }

    /**
     * Only on notch-fitted screens: in portrait the top bar is padded by topInset, in landscape by
     * 4 dp, with 8 dp below in both.
     */
    private void updateTopBarPadding(int orientation) {//初始化布局
        if (fitNotch) {
            FrameLayout.LayoutParams topBarParams = (FrameLayout.LayoutParams) topBar.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                topBar.setPadding(0,
                        topInset,
                        0,
                        BTScreenUtils.dp2px(this, 8));
            } else {
                topBar.setPadding(0,
                        BTScreenUtils.dp2px(this, 4),
                        0,
                        BTScreenUtils.dp2px(this, 8));
            }
            topBar.setLayoutParams(topBarParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Bar visibility is set straight from controlsVisible, without animation.
        if (controlsVisible) {
            DWViewUtils.setViewVisible(topBar);
            DWViewUtils.setViewVisible(bottomBar);
        } else {
            DWViewUtils.setViewInVisible(topBar);
            DWViewUtils.setViewInVisible(bottomBar);
        }
        // Only a video page takes audio focus and resumes, and only if the user hadn't paused it.
        if (isCurrentVideo()) {
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            if (videoPlayer != null && !videoPausedByUser) {
                videoPlayer.play();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused makes onLikeAddedMessage skip its prompts until onResume.
        paused = true;
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * Does nothing for photos (isPlay false). For a video it pauses the music service, takes
     * transient audio focus, builds the player if needed and plays the current item. Any exception
     * is logged and playback simply doesn't start.
     */
    private void startVideoPlayback(boolean isPlay) {//开始播放视频
        try {
            if (isPlay) {
                pauseMusicService();
                if (audioManager != null) {
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
                initPlayer();
                playCurrentVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the current page's texture view, then sets the URL and plays. With no current file
     * item nothing plays. handlePlayError also calls this to retry.
     */
    private void playCurrentVideo() {
        videoPlayer.setTextureView(textureView);
        FileItem avatarItem = getCurrentFileItem();//获取文件数据
        if (avatarItem != null) {
            loadVideoUrl(avatarItem);
            videoPlayer.play();
        }
    }

    /**
     * Sets playUrl and fallbackUrl from the file's URL array: index 0 is played and index 1 is
     * passed as the lower-quality fallback. A local item clears both and no URL is set here.
     */
    private void loadVideoUrl(FileItem geted) {
        if (geted.fileData == null) {
            return;
        }
        String urlOri = null, urlLqip = null;
        if (geted.local) {
            playUrl = null;
            fallbackUrl = null;
        } else {
            String[] urls = DWImageUrlUtil.getFileUrl((FileData) geted.fileData);//视频文件链接数组
            if (urls != null) {
                urlLqip = urls[1];
                urlOri = urls[0];
            }
            if (urlLqip != null || urlOri != null) {
                if (DWNetWorkUtils.isMobileNetwork(this) && mobileTipPending) {
                    mobileTipPending = false;
                    ConfigCommonUtils.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
                }
                Uri uri = Uri.parse(urlOri);
                playUrl = uri.toString();
                fallbackUrl = urlLqip;
                videoPlayer.setVideoUrl(uri, urlLqip);
            }
        }
    }

    /**
     * Rebuilds baseItems from viewParams, one entry per non-null param, passing the param's index
     * as the item position. When viewParams is null or empty, baseItems keeps its previous
     * contents.
     */
    private void buildBaseItems() {//构建基础列表
        if (viewParams != null && viewParams.size() > 0) {
            // Cleared in place rather than replaced, so the list object given to MediaAdapter
            // stays the same object.
            if (baseItems != null) {
                baseItems.clear();
            }
            ArrayList<LargeViewParam> items = null;
            // Uses a copy from MediaTmpStorage when available; otherwise the params this activity
            // holds.
            LargeViewParams tmpViewParams = MediaTmpStorage.getInstance().copyLargeViewParams(viewParams);//缓存参数列表
            if (tmpViewParams != null) {
                items = tmpViewParams.mLargeViewParams;
            }
            if (items == null) {
                items = viewParams.mLargeViewParams;
            }

            for (int i = 0; i < items.size(); i++) {
                LargeViewParam largeViewParam = items.get(i);
                if (largeViewParam != null) {
                    FileItem item = LargeViewUtils.makeFileItem(largeViewParam, i, screenWidth, screenHeight);

                    if (baseItems == null) {
                        baseItems = new ArrayList<>();
                    }
                    BaseItem tmp;
                    if (item.isVideo) {
                        tmp = new BaseItem(2);
                    } else {
                        tmp = new BaseItem(1);
                    }
                    tmp.avatarItem = item;
                    baseItems.add(tmp);
                }
            }
        }
    }

    private void ensureAdapter() {//创建适配器
        if (listView != null) {
            createAdapter();//创建适配器
        }
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) before the layout manager exists; the range check in
     * onPageSelected ignores that value.
     */
    private int getFirstVisiblePosition() {
        if (layoutManager != null) {
            return layoutManager.findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // SlideObserver.observer is static, so it is cleared here when the activity is destroyed.
        SlideObserver.observer = null;
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        // The adapter is detached before the lists are cleared, and the player is released last.
        if (listView != null) {
            listView.setAdapter(null);
        }
        mediaAdapter = null;
        if (baseItems != null) {
            baseItems.clear();
        }
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * Back exits through finishWithResult so the caller gets the current actId. onKeyUp consumes
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    private void onImageLongClick() {//长按事件
        showShareBarIfVisible();
    }

    /**
     * Request code 8000 is the storage-permission request for a download; once it is granted, the
     * download runs.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == 8000) {
            onDownloadRequested();
        }
    }

    private void onDownloadRequested() {
        downloadCurrent();
    }

    private void toggleControls() {//切换事件
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * A cast error or an out-of-range position is caught and gives null.
     */
    private Object getCurrentFileData() {//得到当前文件数据
        Object fileData = null;
        try {
            fileData = (FileData) baseItems.get(currentPosition).avatarItem.fileData;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return fileData;
    }

    /**
     * Returns null when currentPosition is outside baseItems.
     */
    private FileItem getCurrentFileItem() {//得到当前文件item
        FileItem fileData = null;
        try {
            if (ArrayUtils.inRange(baseItems, currentPosition)) {
                fileData = baseItems.get(currentPosition).avatarItem;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
        return fileData;
    }

    private MediaItem getCurrentMediaItem() {
        if (ArrayUtils.inRange(mediaItems, currentPosition)) {
            return mediaItems.get(currentPosition);
        }
        return null;
    }

    /**
     * When the edit starts, the list reloads and refocuses the current item. editPending then
     * makes onActivityUpdatedMessage keep that item instead of moving to a neighbour.
     */
    @Override
    public void onEditPhoto(String filePath, String srcFid) {
        boolean editRet = photoHelper.editActivityFromBCamera(filePath, 0, 0, 0, srcFid, false);
        editPending = editRet;
        if (editRet) {
            long actId = 0;
            long itemId = 0;
            MediaItem item = getCurrentMediaItem();
            if (item != null) {
                actId = item.actId;
                itemId = item.itemId;
            }
            loadActivities(actId, itemId, favoriteOnly, false, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Portrait shows the description row and landscape hides it. The share bar is laid out again
     * and closed, and the cloud album notice is dismissed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DWViewUtils.setViewVisible(bottomDescView);
        } else {
            DWViewUtils.setViewGone(bottomDescView);
        }
        updateTopBarPadding(newConfig.orientation);
        if (shareHelper != null) {
            shareHelper.layoutIfNeed();
            shareHelper.hideShareBar();
        }
        CloudAlbumNoticeDialog.dismiss();
    }

    /**
     * photoHelper sees every result first. The original-file result starts a rollback edit of the
     * current item. The share-baby-list result opens AddShareRecorder for the chosen baby, with
     * type 2 for a video and 1 for a photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_ORIGINAL_FILE) {
            if (data != null) {
                FileData fileData = (FileData) data.getSerializableExtra("filedate");
                try {
                    MediaItem item = getCurrentMediaItem();
                    // do/while(false) lets break skip the rest when there is no current item.
                    do {
                        if (item == null) {
                            break;
                        }
                        editPending = photoHelper.editActivityFromRollBack(fileData, babyId, actId, item.itemId, false);
                        if (editPending) {
                            showBTWaittingView(false);
                        }
                    } while (false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            if (resultCode == RESULT_OK) {
                long bid = 0;
                if (data != null) {
                    bid = data.getLongExtra("bid", 0);
                }
                Intent intent = new Intent(this, AddShareRecorder.class);
                intent.putExtra("from_activity_share", true);
                intent.putExtra("bid", bid);
                boolean isVideo = false;
                MediaItem item = getCurrentMediaItem();
                do {
                    if (item == null) {
                        break;
                    }
                    if (item.type == 1) {
                        isVideo = true;
                    }
                    Activity activity = findActivityById(item.actId);
                    intent.putExtra("timeline_share_type", isVideo ? 2 : 1);
                    intent.putExtra("itemId", item.itemId);
                    intent.putExtra("activity_content", activity);
                    startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
                } while (false);
            }
        }
    }

    /**
     * mutate gives the root background its own drawable state, so the alpha change doesn't reach
     * other views sharing that drawable. The drag gesture uses this to fade the background.
     */
    private void setBackgroundAlpha(int alpha) {
        if (rootView == null) {
            return;
        }
        Drawable drawable = rootView.getBackground();
        if (drawable == null) {
            return;
        }
        drawable.mutate().setAlpha(alpha);
    }

    private void startSlideOut() {
        animateSlideOut();
    }

    /**
     * Slides the dragged view out from the last touch point. With no dragged view, or with touch
     * coordinates of 0 or less, it exits at once. Both end and cancel reset the coordinates to -1
     * after exiting, so a later call takes the plain exit.
     */
    private void animateSlideOut() {
        if (slideOutView == null || SlideOutHelper.touchX <= 0 || SlideOutHelper.touchY <= 0) {
            exitWithTransition();
            return;
        }
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                exitWithTransition();
                SlideOutHelper.touchX = -1;
                SlideOutHelper.touchY = -1;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                exitWithTransition();
                SlideOutHelper.touchX = -1;
                SlideOutHelper.touchY = -1;
                BTViewUtils.setViewGone(slideOutView);
            }
        };
        // The background becomes fully transparent before the view starts sliding.
        setBackgroundAlpha(0);
        SlideOutHelper.animSlideOut(slideOutView, listener);
    }

    /**
     * finishWithResult comes first; overridePendingTransition then replaces the exit animation of
     * that finish.
     */
    private void exitWithTransition() {
        finishWithResult();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * Each key routes an engine message to its handler in this activity.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("key_slide_out_from_video", message -> onSlideOutMessage(message));
        registerMessageReceiver("/acti/get", message -> onActivityGetMessage(message));
        registerMessageReceiver("/acti/item/like/add", message -> onLikeAddedMessage(message));
        registerMessageReceiver("/acti/item/like/del", message -> onLikeRemovedMessage(message));
        registerMessageReceiver("/acti/del/single", message -> onActivityDeletedMessage(message));
        registerMessageReceiver("/acti/update", message -> onActivityUpdatedMessage(message));
        registerMessageReceiver("/acti/new", message -> onNewActivityMessage(message));
    }

    /**
     * Ignored until initFromIntent has run; otherwise the slide-out exit runs 50 ms later on the
     * application handler.
     */
    private void onSlideOutMessage(Message msg) {
        if (!initialized) {
            return;
        }
        MyApplication.mHandler.postDelayed(() -> finishAfterSlide(), 50);
    }

    private void finishAfterSlide() {
        exitWithTransition();
    }

    /**
     * Replies are matched to the pending request by id. The older reply appends and sets
     * hasMoreAfter; the newer one prepends and sets hasMoreBefore. The id is cleared even when the
     * reply failed, so paging can ask again.
     */
    private void onActivityGetMessage(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(olderRequestId, msg)) {
            olderRequestId = 0;
            if (isMessageOK(msg)) {
                ActivityListRes res = (ActivityListRes) msg.obj;
                List<Activity> list = res.getList();
                onActivitiesLoaded(list, true);
                AlbumUtil.sendAlbumLargeViewGet(list, 1);
            }
        } else if (ConfigCommonUtils.isRequestIdOk(newerRequestId, msg)) {
            newerRequestId = 0;
            if (isMessageOK(msg)) {
                ActivityListRes res = (ActivityListRes) msg.obj;
                List<Activity> list = res.getList();
                onActivitiesLoaded(list, false);
                AlbumUtil.sendAlbumLargeViewGet(list, 0);
            }
        }
    }

    /**
     * On success it shows the cloud album notice when at least 60 whole days have passed since the
     * last one, otherwise a toast. A failure shows the server's error text, or the error code when
     * there is none.
     */
    private void onLikeAddedMessage(Message msg) {
        if (isMessageOK(msg)) {
            if (paused) {
                return;
            }
            AlbumUtil.sendRefreshAlbumList();

            SpMgr sp = BTEngine.singleton().getSpMgr();
            long now = System.currentTimeMillis();
            long last = sp.getLastCloudAlbumTime();
            long diff = now - last;
            // Milliseconds are truncated to whole days. Example: 59 days and 23 hours gives 59 and
            // shows the toast; 60 days shows the dialog and records now.
            if ((diff / 1000 / 60 / 60 / 24) >= 60) {
                CloudAlbumNoticeDialog.show(this, null);
                sp.setLastCloudAlbumTime(now);
            } else {
                CommonUI.showTipInfo(this, R.string.favorite_add);
            }
        } else {
            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                CommonUI.showError(this, getErrorInfo(msg));
            } else {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }

    private void onLikeRemovedMessage(Message msg) {
        if (isMessageOK(msg)) {
            AlbumUtil.sendRefreshAlbumList();
            CommonUI.showTipInfo(this, R.string.favorite_remove);
        } else {
            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                CommonUI.showError(this, getErrorInfo(msg));
            } else {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }

    /**
     * After a delete the list is rebuilt around a neighbour of the removed page: the previous item
     * when the current one was last, otherwise the next. Example: with 5 items, position 4 focuses
     * the item at 3, and position 2 also focuses the item at 3.
     */
    private void onActivityDeletedMessage(Message msg) {
        hideBTWaittingView();
        if (isMessageOK(msg)) {
            MediaItem item = null;
            if (ArrayUtils.isEmpty(mediaItems)) {
                item = null;
            } else if (currentPosition >= (mediaItems.size() - 1)) {
                item = getPreviousItem();
            } else {
                item = getNextItem();
            }
            long actId = 0;
            long itemId = 0;
            if (item != null) {
                actId = item.actId;
                itemId = item.itemId;
            }
            // is_refresh ends the activity if nothing is left, and is_delete scrolls to the new
            // focus after the reload.
            loadActivitiesAsync(actId, itemId, favoriteOnly, false, true, true);
        } else {
            CommonUI.showError(this, msg.arg1);
        }
    }

    /**
     * After an edit (editPending) the same item is refocused; any other update moves to a
     * neighbour, as after a delete. editPending is cleared either way, even when the message
     * failed.
     */
    private void onActivityUpdatedMessage(Message msg) {
        hideBTWaittingView();
        if (isMessageOK(msg)) {
            MediaItem mediaItem = null;
            if (editPending) {
                mediaItem = getCurrentMediaItem();
            } else {
                if (currentPosition >= ArrayUtils.getSize(mediaItems) - 1) {
                    mediaItem = getPreviousItem();
                } else {
                    mediaItem = getNextItem();
                }
            }
            long actId = 0;
            long itemId = 0;
            if (mediaItem != null) {
                actId = mediaItem.actId;
                itemId = mediaItem.itemId;
            }
            loadActivitiesAsync(actId, itemId, favoriteOnly, false, true, true);
        }
        editPending = false;
    }

    /**
     * When the engine reports a new activity replacing the current one (lactid equals the current
     * item's actId), its id is adopted and the list reloads at the same item id.
     */
    private void onNewActivityMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (isMessageOK(msg)) {
            try {
                long actId = bundle.getLong("actid", 0);
                long lastActId = bundle.getLong("lactid", 0);
                MediaItem item = getCurrentMediaItem();
                if (item != null && lastActId == item.actId) {
                    this.actId = actId;
                    loadActivities(actId, getCurrentItemId(), favoriteOnly, false, false);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Removes the photo or video whose fid matches from the activity's item list, looking the
     * activity up in memory and then in the database. Returns true only when an item was removed;
     * the engine's reply then comes through the registered messages.
     */
    private boolean deleteFileFromActivity(FileData fileData, long babyId, long actId) {
        if (fileData == null) {
            return false;
        }
        boolean isOK = false;
        long fid = 0;
        // A missing fid counts as 0.
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
        if (activity == null) {
            activity = BTEngine.singleton().getActivityMgr().findActivityInDB(actId);
        }

        if (activity != null) {
            List<ActivityItem> items = activity.getItemList();
            if (items != null) {
                boolean find = false;
                for (int i = 0; i < items.size(); i++) {
                    ActivityItem item = items.get(i);
                    if (item != null && item.getType() != null && (item.getType() == 0 || item.getType() == 1)) {
                        String fileJson = item.getData();
                        if (!TextUtils.isEmpty(fileJson)) {
                            FileData cmpData = FileDataUtils.createFileData(fileJson);
                            if (cmpData != null && cmpData.getFid() != null) {
                                if (fid == cmpData.getFid()) {
                                    // The item is removed from the activity's own list, so the
                                    // Activity found above is already changed when deleteActivity
                                    // or editActivity sees it. Only the first match is removed.
                                    items.remove(i);
                                    find = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (find) {
                    GregorianCalendar c = new GregorianCalendar();
                    c.setTime(activity.getActiTime());
                    int year = c.get(GregorianCalendar.YEAR);
                    // Calendar months are 0-based, so adding 1 gives 1 to 12.
                    int month = c.get(GregorianCalendar.MONTH) + 1;
                    // With only non-content items and no description left, the whole activity is
                    // deleted; otherwise an edited copy holding the remaining items is saved.
                    if (ActivityMgr.isOnlyNoneContentType(items) && TextUtils.isEmpty(activity.getDes())) {
                        BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                    } else {
                        com.dw.btime.dto.activity.Activity newActivity = new com.dw.btime.dto.activity.Activity();
                        newActivity.setActid(activity.getActid());
                        newActivity.setActiTime(activity.getActiTime());
                        newActivity.setBID(activity.getBID());
                        newActivity.setCommentList(activity.getCommentList());
                        newActivity.setCommentNum(activity.getCommentNum());
                        newActivity.setCreateTime(activity.getCreateTime());
                        newActivity.setDes(activity.getDes());
                        for (int i = 0; i < items.size(); i++) {
                            ActivityItem item = items.get(i);
                            if (item != null) {
                                item.setLocal(0);
                            }
                        }
                        newActivity.setItemList(items);
                        newActivity.setItemNum(items.size());
                        // The copy is marked local and its items not local. isEdit is kept only
                        // when the original was already local; otherwise it is reset to 0.
                        newActivity.setLocal(1);
                        if (ActivityMgr.isLocal(activity)) {
                            newActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        newActivity.setOwner(activity.getOwner());
                        newActivity.setOwnerName(activity.getOwnerName());
                        newActivity.setPrivacy(null);
                        newActivity.setVisible(activity.getVisible());
                        newActivity.setSecret(activity.getSecret());
                        newActivity.setUpdateTime(activity.getUpdateTime());
                        BTEngine.singleton().getActivityMgr().editActivity(activity, newActivity, year, month);
                    }
                    isOK = true;
                }
            }
        }
        return isOK;
    }

    /**
     * Requests older data when the first visible page is within two of the end and hasMoreAfter is
     * set, or newer data at position 0 or 1 when hasMoreBefore is set. The end test wins when both
     * match. Example: 10 pages with page 8 first visible asks for an older page.
     */
    private void loadMoreIfNeeded() {
        if (listView == null || layoutManager == null || mediaAdapter == null) {
            return;
        }

        int totalItemCount = mediaAdapter.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (firstVisibleItem >= totalItemCount - 2 && hasMoreAfter) {
            if (olderRequestId == 0 && newerRequestId == 0) {
                requestOlderPage();
            }
        } else if (layoutManager.findFirstVisibleItemPosition() <= 1 && hasMoreBefore) {
            if (olderRequestId == 0 && newerRequestId == 0) {
                requestNewerPage();
            }
        }
    }

    /**
     * Bounds the older request by the last loaded item's time minus 1 ms (last item at 1000 gives
     * 999). With no items nothing is requested.
     */
    private void requestOlderPage() {
        long[] range = getTimeRange();
        if (range == null) {
            return;
        }
        long startTime = range[1] - 1;

        requestOlderActivities(startTime);
    }

    /**
     * Bounds the newer request by the first loaded item's time plus 1 ms. With no items nothing is
     * requested.
     */
    private void requestNewerPage() {
        long[] range = getTimeRange();
        if (range == null) {
            return;
        }
        long endTime = range[0] + 1;

        requestNewerActivities(endTime);
    }

    /**
     * No cloud paging in the local list mode (year and month both -1). The returned request id is
     * kept so onActivityGetMessage can match the reply.
     */
    private void requestOlderActivities(long startTime) {
        if (year == -1 && month == -1) {
            return;
        }
        if (olderRequestId == 0 && newerRequestId == 0) {
            olderRequestId = BTEngine.singleton().getActivityMgr().requestCloudAlbumList(babyId, scope, true, 0,
                    startTime, albumType, false, year, month);
        }
    }

    private void requestNewerActivities(long endTime) {
        if (year == -1 && month == -1) {
            return;
        }
        if (olderRequestId == 0 && newerRequestId == 0) {
            newerRequestId = BTEngine.singleton().getActivityMgr().requestCloudAlbumList(babyId, scope, false,
                    endTime, 0, albumType, false, year, month);
        }
    }

    /**
     * Flattens the page's activities into their photo and video items (a null type is kept too),
     * stamping each with its activity id. isBefore true is the older request and appends; false
     * prepends.
     */
    private void onActivitiesLoaded(List<Activity> list, boolean isBefore) {
        List<ActivityItem> items = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(list)) {
            for (Activity activity : list) {
                List<ActivityItem> arr = activity.getItemList();
                if (arr != null) {
                    for (ActivityItem item : arr) {
                        if (item != null && (item.getType() == null || item.getType() == 0 || item.getType() == 1)) {
                            item.setActid(activity.getActid());
                            items.add(item);
                        }
                    }
                }
            }
        }
        // A full page of 20 activities means more may follow
        boolean hasMore = list != null && list.size() >= 20;
        if (isBefore) {
            hasMoreAfter = hasMore;
            if (items.size() > 0) {
                appendItems(items, babyId);
            }
        } else {
            hasMoreBefore = hasMore;
            if (items.size() > 0) {
                prependItems(items, babyId);
            }
        }
    }

    /**
     * Replaces mediaItems and viewParams with new lists built from items, then rebuilds baseItems.
     * Unlike appendItems and prependItems, items with empty data are not skipped here. A type of 1
     * marks a video, anything else a photo.
     */
    private void resetItems(List<ActivityItem> items, long babyId) {
        mediaItems = new ArrayList<>();

        ArrayList<LargeViewParam> list = new ArrayList<>();
        viewParams = new LargeViewParams(list);
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                MediaItem mediaItem = new MediaItem(ActivityMgr.isLocal(item), item, babyId);
                mediaItems.add(mediaItem);
                LargeViewParam param = new LargeViewParam();
                param.gsonData = item.getData();
                param.mineType = (item.getType() != null && item.getType() == 1) ? 1 : 0;
                list.add(param);
            }
        }
        buildBaseItems();
    }

    /**
     * Adds the items that have data to the end of all three lists. Example: 10 pages plus 3 valid
     * items sends notifyItemsInserted(10, 3). The FileItem position is startIndex plus the input
     * index, so skipped items leave gaps in that numbering.
     */
    private void appendItems(List<ActivityItem> items, long babyId) {
        ensureLists();

        int startIndex = viewParams.size();
        int itemPosition;
        if (ArrayUtils.isEmpty(baseItems)) {
            itemPosition = 0;
        } else {
            itemPosition = baseItems.size();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = item.getData();
                    param.mineType = (item.getType() != null && item.getType() == 1) ? 1 : 0;
                    viewParams.add(param);

                    FileItem fileItem = LargeViewUtils.makeFileItem(param, startIndex + i, screenWidth, screenHeight);
                    BaseItem newItem = fileItem.isVideo ? new BaseItem(2) : new BaseItem(1);
                    newItem.avatarItem = fileItem;
                    baseItems.add(newItem);
                    mediaItems.add(new MediaItem(ActivityMgr.isLocal(item), item, babyId));
                }
            }

            if (itemPosition != baseItems.size()) {
                notifyItemsInserted(itemPosition, baseItems.size() - itemPosition);
            }
        }
    }

    /**
     * Builds temporary lists from the valid items, then inserts them at the front of all three
     * lists together and shifts currentPosition by their count. Example: current page 4 with 5
     * items prepended becomes 9, so the same item stays current.
     */
    private void prependItems(List<ActivityItem> items, long babyId) {
        ensureLists();

        int startIndex = viewParams.size();
        boolean empty = true;

        ArrayList<LargeViewParam> params = new ArrayList<>();
        ArrayList<MediaItem> tmpMediaItems = new ArrayList<>();
        ArrayList<BaseItem> tmpBaseItems = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    empty = false;
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = item.getData();
                    param.mineType = (item.getType() != null && item.getType() == 1) ? 1 : 0;
                    params.add(param);

                    FileItem fileItem = LargeViewUtils.makeFileItem(param, startIndex + i, screenWidth, screenHeight);
                    BaseItem newItem = fileItem.isVideo ? new BaseItem(2) : new BaseItem(1);
                    newItem.avatarItem = fileItem;
                    tmpBaseItems.add(newItem);
                    tmpMediaItems.add(new MediaItem(ActivityMgr.isLocal(item), item, babyId));
                }
            }

            if (!empty) {
                viewParams.addAll(0, params);
                mediaItems.addAll(0, tmpMediaItems);
                baseItems.addAll(0, tmpBaseItems);
                currentPosition += tmpBaseItems.size();
                notifyItemsInserted(0, tmpBaseItems.size());
            }
        }
    }

    /**
     * Makes the three parallel lists non-null before paging adds to them.
     */
    private void ensureLists() {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        }
        if (viewParams == null) {
            viewParams = new LargeViewParams(new ArrayList<LargeViewParam>());
        }
        if (baseItems == null) {
            baseItems = new ArrayList<>();
        }
    }

    /**
     * Shows the share bar for the current item; nothing happens when the item or its activity
     * can't be found. The helper is created once. Its onHide brings the bottom bar back with the
     * show animation when the top bar is visible and the bottom one isn't.
     */
    private void showShareForCurrent() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }

        Activity ac = findActivityById(mediaItem.actId);
        if (ac == null) {
            return;
        }

        if (shareHelper == null) {
            shareHelper = new MediaShareHelper(this, getPageNameWithId());
            shareHelper.setOnShareViewOperateListener(this);
            shareHelper.setOnShowActionBarListener(new ShareMgr.OnShowActionBarListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {
                    if (DWViewUtils.isViewVisible(topBar)
                            && !isViewVisible(bottomBar)) {
                        initAnimations();
                        bottomBar.clearAnimation();
                        bottomBar.startAnimation(bottomShowAnim);
                    }
                }
            });
        }
        MediaShareHelper.MediaShareConfig config = new MediaShareHelper.MediaShareConfig();
        config.mMediaItem = getCurrentMediaItem();
        config.mFileItem = getCurrentFileItem();
        config.mBabyActi = ac;
        config.mIsFavored = isFavorited();
        shareHelper.showShareBar(config, false, true);
    }

    /**
     * Uses the actId field, which holds the activity of the page last bound.
     */
    private boolean isFavorited() {
        return BTEngine.singleton().getActivityMgr().isFavor(babyId, actId, getCurrentItemId());
    }

    /**
     * Returns the current page's actId to the caller under KEY_ACTID, always with RESULT_OK.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(KEY_ACTID, actId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadActivities(long focusActId, long focusItemId, boolean favor_show,
                                boolean is_first, boolean is_refresh) {
        loadActivitiesAsync(focusActId, focusItemId, favor_show, is_first, is_refresh, false);
    }

    /**
     * Resets the paging flags for a new list, shows the wait view and collects items on
     * BTExecutorService. hasMoreBefore starts true only for cloud requests; hasMoreAfter starts
     * true except in the local list mode.
     */
    private void loadActivitiesAsync(long focusActId, long focusItemId,
                                     boolean favor_show, boolean is_first, boolean is_refresh, boolean is_delete) {
        hasMoreBefore = isCloudRequest();
        if (year == -1 && month == -1) {
            hasMoreAfter = false;
        } else {
            hasMoreAfter = true;
        }

        showBTWaittingView(false);

        BTExecutorService.execute(() ->
                loadActivitiesInBackground(favor_show, is_first, focusActId, focusItemId, is_refresh, is_delete));

    }

    /**
     * Runs on the executor. The UI-thread posts run in this order: focus updates from
     * collectItems, then onActivitiesReady, then, for deletes, a scroll to the new current page.
     */
    private void loadActivitiesInBackground(boolean favor_show, boolean is_first, long actId, long itemId, boolean is_refresh, boolean is_delete) {
        List<ActivityItem> items = collectItems(favor_show, is_first, actId, itemId);
        runOnUiThread(() -> onActivitiesReady(items, is_refresh, is_first));
        if (is_delete) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Scrolls only when the new position exists in the rebuilt list.
                        if (ArrayUtils.inRange(baseItems, currentPosition)) {
                            listView.scrollToPosition(currentPosition);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Replaces the lists with the loaded items. A refresh that leaves nothing ends the activity.
     * The first load creates the adapter; later loads send a full data-change notice.
     */
    private void onActivitiesReady(List<ActivityItem> items, boolean is_refresh, boolean is_first) {
        hideBTWaittingView();
        resetItems(items, babyId);
        if (is_refresh && ArrayUtils.getSize(mediaItems) <= 0) {
            finishWithResult();
            return;
        }
        if (is_first) {
            ensureAdapter();
        } else {
            notifyAdapterChanged();
        }
    }

    /**
     * Runs on the executor thread from loadActivitiesInBackground. It posts currentPosition to
     * the UI thread, ahead of onActivitiesReady. Only photos (type 0) and videos (type
     * 1) allowed by albumType are kept. With favor_show, only favourited items are kept.
     */
    private List<ActivityItem> collectItems(boolean favor_show, boolean is_first, long actId, long itemId) {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = queryActivities(favor_show, is_first);

        List<ActivityItem> items = new ArrayList<>();
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity == null) {
                    continue;
                }
                long tmp = 0;
                if (activity.getActid() != null) {
                    tmp = activity.getActid();
                }
                List<ActivityItem> satisfies = activity.getItemList();
                if (satisfies != null) {
                    for (int j = 0; j < satisfies.size(); j++) {
                        ActivityItem activityItem = satisfies.get(j);
                        long itemIdTmp = V.tl(activityItem.getItemid());
                        // In favourites mode, items not favourited for this baby are skipped.
                        if (favor_show) {
                            if (!activityMgr.isFavor(babyId, tmp, itemIdTmp)) {
                                continue;
                            }
                        }
                        // A null type counts as a photo (0).
                        int type = activityItem.getType() == null ? 0 : activityItem.getType();
                        // bit 1 of the album type selects photos, bit 2 selects videos
                        if (!((albumType & 1) == 1 && type == 0
                                || ((albumType & 2) == 2 && type == 1))) {
                            continue;
                        }

                        activityItem.setActid(tmp);
                        items.add(activityItem);

                        // Focus rule: a positive itemId must equal the item's id; otherwise
                        // -itemId is the item's index in the activity's full item list, before
                        // filtering. Example: itemId 0 focuses the activity's first item, itemId
                        // -2 its third.
                        long theActivityId = V.tl(activityItem.getActid(), 0L);
                        if (theActivityId == actId) {
                            if (itemId > 0) {
                                if (itemIdTmp == itemId) {
                                    int focus = items.size() - 1;
                                    runOnUiThread(() -> currentPosition = focus);
                                }
                            } else if (j == -itemId) {
                                int focus = items.size() - 1;
                                runOnUiThread(() -> currentPosition = focus);
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Picks the source: the favourites list; the local-and-uploading list when year and month are
     * both -1; the local cache for a time window when isCloudRequest holds; otherwise the whole
     * month.
     */
    private List<Activity> queryActivities(boolean favor_show, boolean is_first) {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities;
        if (favor_show) {
            activities = activityMgr.getFavActivityList(babyId);
        } else if (year == -1 && month == -1) {
            activities = activityMgr.getLocalAndLastUploadActivityList(babyId, albumType);
        } else if (isCloudRequest()) {
            long endTime;
            long startTime;

            // The first load uses the caller's time window, falling back to the month's bounds
            // when either extra is missing or not positive. Reloads span the times of the last and
            // first loaded items, or 0 and 0 when the list is empty.
            if (is_first) {
                startTime = getIntent().getLongExtra("extra_start_time", 0);
                endTime = getIntent().getLongExtra("extra_end_time", 0);
                if (startTime <= 0 || endTime <= 0) {
                    endTime = V.toLong(DateUtils.getMonthEndTimeForLong(year, month));
                    startTime = V.toLong(DateUtils.getMonthStartTime(year, month));
                }
            } else {
                long[] tmpRange = getTimeRange();
                if (tmpRange != null) {
                    startTime = tmpRange[1];
                    endTime = tmpRange[0];
                } else {
                    startTime = 0;
                    endTime = 0;
                }
            }
            activities = activityMgr.requestLocalActivityList(babyId, startTime, endTime, albumType, -1);
        } else {
            activities = activityMgr.getActivityList(babyId, year, month, albumType);
        }
        return activities;
    }

    /**
     * Starts a hide animation only on a bar that is still visible; onAnimationEnd then makes both
     * bars INVISIBLE because controlsVisible is false.
     */
    private void hideControls() {//隐藏控件
        controlsVisible = false;
        initAnimations();//初始动画
        topBar.clearAnimation();
        bottomBar.clearAnimation();
        if (isViewVisible(topBar)) {
            topBar.startAnimation(topHideAnim);
        }
        if (isViewVisible(bottomBar)) {
            bottomBar.startAnimation(bottomHideAnim);
        }
    }

    /**
     * Starts a show animation only on a bar that is not visible; onAnimationEnd then makes both
     * bars visible.
     */
    private void showControls() {
        controlsVisible = true;
        initAnimations();
        topBar.clearAnimation();
        bottomBar.clearAnimation();
        if (!isViewVisible(topBar)) {
            topBar.startAnimation(topShowAnim);
        }
        if (!isViewVisible(bottomBar)) {
            bottomBar.startAnimation(bottomShowAnim);
        }
    }

    /**
     * Builds the four bar animations once. Each lasts 200 ms with acceleration, fading while
     * sliding by the bar's full height: the top bar moves up and the bottom bar down. The hide
     * sets use NoBoundsTranslateAnimation, and this activity listens to all four.
     */
    private void initAnimations() {
        if (topShowAnim == null) {
            AnimationSet set = new AlphaTranslateAnimationSet();
            topShowAnim = set;
            set.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);//透明度渐变动画，透明度由完全透明到完全不透明
            set.addAnimation(alphaAnim);
            TranslateAnimation translaAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);//平移动画
            set.addAnimation(translaAnim);
            set.setDuration(200);
            set.setAnimationListener(this);
        }
        if (bottomShowAnim == null) {
            AnimationSet set = new AlphaTranslateAnimationSet();//集合动画
            bottomShowAnim = set;
            set.setInterpolator(new AccelerateInterpolator());//加速动画
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);//渐变动画
            set.addAnimation(alphaAnim);
            TranslateAnimation translaAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);//平移动画
            set.addAnimation(translaAnim);
            set.setDuration(200);
            bottomShowAnim.setAnimationListener(this);
        }
        if (topHideAnim == null) {
            AnimationSet set = new AlphaTranslateAnimationSet();//集合动画
            topHideAnim = set;
            set.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);//渐变动画
            set.addAnimation(alphaAnim);
            TranslateAnimation translaAnim = new NoBoundsTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);//平移动画
            set.addAnimation(translaAnim);
            set.setDuration(200);
            set.setAnimationListener(this);
        }
        if (bottomHideAnim == null) {
            AnimationSet set = new AlphaTranslateAnimationSet();//集合动画
            bottomHideAnim = set;
            set.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);//渐变动画
            set.addAnimation(alphaAnim);
            TranslateAnimation translaAnim = new NoBoundsTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);//平移动画
            set.addAnimation(translaAnim);
            set.setDuration(200);
            bottomHideAnim.setAnimationListener(this);
        }
    }

    // Translate animation that only changes the transformation matrix, not the bounds
    static class NoBoundsTranslateAnimation extends TranslateAnimation {
        NoBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                   int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,
                    toYValue);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    // Animation set that only changes the transformation matrix, not the bounds
    static class AlphaTranslateAnimationSet extends AnimationSet {
        AlphaTranslateAnimationSet() {
            super(false);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private static boolean isViewVisible(View view) {
        return DWViewUtils.isViewVisible(view);
    }

    /**
     * Hides the bottom bar at once, without animation, and opens the share bar. Long press and the
     * more button both use it.
     */
    private void showShareBarIfVisible() {
        if (bottomBar != null) {
            if (isViewVisible(bottomBar)) {//隐藏动画
                bottomBar.clearAnimation();
                bottomBar.setVisibility(View.INVISIBLE);
            }
            showShareForCurrent();
        }
    }

    /**
     * Sets the final visibility of both bars from controlsVisible when any bar animation ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {//结束
        if (controlsVisible) {
            DWViewUtils.setViewVisible(topBar);
            DWViewUtils.setViewVisible(bottomBar);
        } else {
            DWViewUtils.setViewInVisible(topBar);
            DWViewUtils.setViewInVisible(bottomBar);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Share-bar operation codes: 103 delete after confirming, 102 download, 101 toggle favourite,
     * 11 pick a baby to share to, 104 edit the photo, 105 open the original file. Each needs a
     * current item whose activity can be found.
     */
    @Override
    public void onOperate(int operate) {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        final int activityType = mediaItem.type;
        final Activity ac = findActivityById(mediaItem.actId);
        if (ac == null) {
            return;
        }

        switch (operate) {
            case 103:
                confirmDelete();
                break;
            case 102:
                // Downloads at once when checkStoragePermission returns false;
                // onPermissionsAllGranted with code 8000 runs the same download.
                if (!PermissionHelper.checkStoragePermission(this)) {
                    downloadCurrent();
                }
                break;
            case 101:
                toggleFavorite();
                break;
            case 11:
                Intent intent = new Intent(this, ShareChooseBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST);
                break;
            case 104:
                // Editing needs remote FileData that has a URL; the file data is passed to the
                // editor as JSON.
                if (mediaItem.fileData instanceof FileData) {
                    try {
                        if (ImageUrlUtil.getFileUrl((FileData) mediaItem.fileData) != null) {
                            photoHelper.editPhotoFromBPModule(babyId, mediaItem.actId, mediaItem.itemId, null,
                                    GsonUtil.createGson().toJson(mediaItem.fileData), 0, 0,
                                    "timeline_edit", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 105:
                if (mediaItem.fileData instanceof FileData) {
                    try {
                        FileData fileData = (FileData) mediaItem.fileData;
                        photoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Items still local can't be favourited and show an uploading tip; otherwise the favourite
     * state is flipped. The engine replies with a like add or like del message.
     */
    private void toggleFavorite() {
        if (isCurrentLocal()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
        } else {
            if (isFavorited()) {
                removeFavorite();
            } else {
                addFavorite();
            }
        }
    }

    /**
     * Sends the activity time with the request, or 0 when the activity or its time is missing.
     */
    private void addFavorite() {
        long itemId = 0;
        long actTime = 0;
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            itemId = mediaItem.itemId;
            Activity ac = findActivityById(actId);
            if (ac != null && ac.getActiTime() != null) {
                actTime = ac.getActiTime().getTime();
            }
        }
        BTEngine.singleton().getActivityMgr().addFavorFiles(babyId, actId, itemId, actTime);
    }

    private void removeFavorite() {
        BTEngine.singleton().getActivityMgr().deleteFavorFiles(babyId, actId, getCurrentItemId());
    }

    private long getCurrentItemId() {
        long itemId = 0;
        MediaItem item = getCurrentMediaItem();
        if (item != null) {
            itemId = item.itemId;
        }
        return itemId;
    }

    private boolean isCurrentLocal() {
        MediaItem item = getCurrentMediaItem();
        if (item == null) {
            return false;
        }
        return item.local;
    }

    /**
     * The prompt asks about a photo (1) for type 0 or a video (2) for type 1; other types get an
     * empty prompt. The delete runs only on the positive button.
     */
    private void confirmDelete() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        String log = "";
        if (mediaItem.type == 0) {
            log = CommonUI.getDeleteActPrompt(this, babyId, actId, 1);
        } else if (mediaItem.type == 1) {
            log = CommonUI.getDeleteActPrompt(this, babyId, actId, 2);
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                log, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentActivity();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Needs a network connection, otherwise error 200 is shown. The wait view shows only when
     * deleteFileFromActivity started the work, and the delete or update message hides it.
     */
    private void deleteCurrentActivity() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }

        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }

        boolean startIt = deleteFileFromActivity((FileData) getCurrentFileData(), babyId, mediaItem.actId);
        if (startIt) {
            showBTWaittingView(false);
        }
    }

    /**
     * Type 1 is saved as a video, anything else as a photo, after logging the matching analytics
     * event.
     */
    private void downloadCurrent() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        if (mediaSaveHelper != null) {
            if (mediaItem.type == 1) {
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Download_Video",
                        null, null);
                mediaSaveHelper.saveVideo(this, mediaItem.local, getCurrentFileData());
            } else {
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Download_Photo",
                        null, null);
                mediaSaveHelper.savePhoto(this, mediaItem.local, getCurrentFileData());
            }
        }
    }

    /**
     * Returns the item before the current one, clamped to the list: position 0 gives item 0, and a
     * position past the end gives the last item. Returns null only for an empty list.
     */
    private MediaItem getPreviousItem() {
        if (ArrayUtils.isEmpty(this.mediaItems)) {
            return null;
        }

        MediaItem previousItem = null;
        int index = currentPosition - 1;
        if (ArrayUtils.inRange(this.mediaItems, index)) {
            previousItem = this.mediaItems.get(index);
        } else if (index < 0) {
            previousItem = this.mediaItems.get(0);
        } else if (index >= this.mediaItems.size()) {
            previousItem = this.mediaItems.get(this.mediaItems.size() - 1);
        }
        return previousItem;
    }

    /**
     * Same clamping going forward: at the last position the last item itself is returned.
     */
    private MediaItem getNextItem() {
        if (ArrayUtils.isEmpty(this.mediaItems)) {
            return null;
        }
        MediaItem nextItem = null;
        int index = currentPosition + 1;
        if (ArrayUtils.inRange(this.mediaItems, index)) {
            nextItem = this.mediaItems.get(index);
        } else if (index < 0) {
            nextItem = this.mediaItems.get(0);
        } else if (index >= this.mediaItems.size()) {
            nextItem = this.mediaItems.get(this.mediaItems.size() - 1);
        }
        return nextItem;
    }

    /**
     * Looks in this baby's in-memory list first, then in the database by id.
     */
    private com.dw.btime.dto.activity.Activity findActivityById(long id) {
        Activity ac = null;
        if (activityMgr != null) {
            ac = activityMgr.findActivity(babyId, id);
            if (ac == null) {
                ac = activityMgr.findActivityInDB(id);
            }
        }
        return ac;
    }

    /**
     * The first call creates MediaAdapter over baseItems, wires its gesture callbacks and sets
     * needsScrollInit so the first layout selects a page. Later calls only send a data-change
     * notice. Either way the list then scrolls to currentPosition.
     */
    private void createAdapter() {
        if (baseItems == null) {
            baseItems = new ArrayList<>();
        }
        if (mediaAdapter == null) {
            mediaAdapter = new MediaAdapter(baseItems, listView);//baseItems:基础item,listview
            mediaAdapter.setAutoPlayLargeViewActionListener(new AutoPlayLargeViewActionListener() {

                @Override
                public void updateAlpha(int alpha) {
                    setBackgroundAlpha(alpha);
                }

                @Override
                public void slideOut() {
                    startSlideOut();////滑动退出动画
                }

                @Override
                public void onDrag(View view) {
                    // Drag start and recover switch window translucency on the same devices
                    // onCreate made opaque, and hide or show the control layer.
                    if (isOreoDevice() || DeviceInfoUtils.isHuawei()) {
                        BTScreenUtils.convertToTranslucent(OldAutoPlayLargeViewActivity.this);
                    }
                    // Kept for animateSlideOut, which slides this view out.
                    slideOutView = view;//退出滑动控制
                    if (editContainer != null) {
                        editContainer.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onRecover() {
                    if (editContainer != null) {
                        editContainer.setVisibility(View.VISIBLE);
                    }
                    if (isOreoDevice() || DeviceInfoUtils.isHuawei()) {
                        BTScreenUtils.convertFromTranslucent(OldAutoPlayLargeViewActivity.this);
                    }

                }

                @Override
                public void onImageViewClick() {
                    toggleControls();////切换事件
                }

                @Override
                public void onImageViewLongClick() {
                    onImageLongClick();////长按事件
                }
            });
            needsScrollInit = true;
            listView.setAdapter(mediaAdapter);
        } else {
            notifyAdapterChanged();
        }
        try {
            listView.scrollToPosition(currentPosition);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Binds the info bar for an item: date, age and video bar. The rotate button follows whether
     * the item is a video, and is hidden when item is null.
     */
    private void bindMediaItem(MediaItem mediaItem) {
        boolean isVideo = false;
        if (mediaItem != null) {
            isVideo = mediaItem.type == 1;
            bindItemInfo(mediaItem, isVideo);
        }
        updateControls(isVideo);
    }

    private void bindItemInfo(MediaItem mediaItem, boolean isE) {
        updateDateLabel(mediaItem.actTime);//更新底部工具栏时间显示
        updateBabyAge(mediaItem.actTime);//更新宝宝年龄
        this.resetVideoBar(mediaItem.duration, isE);
    }

    private void updateControls(boolean video) {
        setRotateVisible(!isOreoDevice() && !isAutoRotateEnabled() && video);
    }

    private void initViews() {
        editContainer = findViewById(R.id.auto_play_large_view_vs_edit);
        initTopBar();//上方返回、旋转、更多选项工具
        initBottomBar();//下方时间、视频控制工具
    }

    /**
     * Wires the top bar; the rotate button sits in editContainer, not inside the top bar.
     */
    private void initTopBar() {
        final View backView;
        final View moreView;

        topBar = editContainer.findViewById(R.id.top_bar);
        backView = topBar.findViewById(R.id.btn_back);
        rotateButton = editContainer.findViewById(R.id.btn_rotate);
        moreView = topBar.findViewById(R.id.btn_more);

        backView.setOnClickListener(this::onBackClicked);
        moreView.setOnClickListener(this::onMoreClicked);

        moreView.setVisibility(View.VISIBLE);

        rotateButton.setOnClickListener(BTViewUtils.createInternalClickListener(this::onRotateClicked));
    }

    private void onBackClicked(View view) {
        finishWithResult();
    }

    private void onMoreClicked(View view) {
        showShareBarIfVisible();
    }

    /**
     * Switches between forced portrait and forced landscape and hides the description row in
     * landscape. Any requested orientation other than landscape goes to landscape. Does nothing on
     * Android 8.0 and 8.1.
     */
    private void onRotateClicked(View view) {
        if (isOreoDevice()) {
            return;
        }
        int orientation = getRequestedOrientation();

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            DWViewUtils.setViewVisible(bottomDescView);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            DWViewUtils.setViewGone(bottomDescView);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Finds the bottom bar views and wires seeking. Progress runs from 0 to 1000, per mille of the
     * duration.
     */
    private void initBottomBar() {
        SeekBar.OnSeekBarChangeListener listener;

        bottomBar = editContainer.findViewById(R.id.bottom_bar);
        bottomDescView = bottomBar.findViewById(R.id.bottom_bar_desc);
        bottomDateStyle1View = bottomBar.findViewById(R.id.bottom_date_style_1);
        bottomDateStyle2View = bottomBar.findViewById(R.id.bottom_date_style_2);
        bottomMonthView = bottomBar.findViewById(R.id.bottom_tv_month);
        bottomDayView = bottomBar.findViewById(R.id.bottom_tv_day);
        bottomBabyAgeView = bottomBar.findViewById(R.id.bottom_baby_age);
        bottomVideoBar = bottomBar.findViewById(R.id.bottom_video_bar);
        playStatusIcon = bottomBar.findViewById(R.id.img_play_status);
        currentTimeView = bottomBar.findViewById(R.id.tv_current_time);
        totalTimeView = bottomBar.findViewById(R.id.tv_total_time);
        progressBar = bottomBar.findViewById(R.id.sb_video_progress);

        progressBar.setMax(1000);
        listener = new SeekBar.OnSeekBarChangeListener() {
            // Whether the video was playing when the drag began; passed with each seek.
            boolean isP = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                if (fromTouch && videoPlayer != null) {
                    long total = videoPlayer.getVideoDuration();
                    if (total < 0) {
                        total = 0;
                    }
                    // Maps bar position to time and keeps the seek at least 500 ms before the end.
                    // Example: a 10000 ms video at 980 gives 9800, which is within 500 of the end,
                    // so the seek goes to 9500. A 300 ms video clamps to 0.
                    long currentPosition = total * progress / progressBar.getMax();
                    if (total - currentPosition < 500) {
                        currentPosition = total - 500;
                        if (currentPosition < 0) {
                            currentPosition = 0;
                        }
                    }
                    videoPlayer.seek(currentPosition, isP);
                    // During a drag the bar already shows the touch position, so only the time
                    // labels are updated.
                    if (isSeeking) {
                        updateProgress(currentPosition, total, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses for the drag and blocks player progress updates until
                // onStopTrackingTouch, which does not resume playback itself.
                isSeeking = true;
                if (videoPlayer != null) {
                    isP = videoPlayer.isPlaying();
                    videoPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
            }
        };
        progressBar.setOnSeekBarChangeListener(listener);

        playStatusIcon.setOnClickListener(BTViewUtils.createInternalClickListener(this::onPlayClicked, 250));
        bottomDescView.setOnClickListener(this::onDescClicked);
    }

    /**
     * Local items aren't played from here and show a tip instead. playOrPause returns true when
     * the video is now playing, so videoPausedByUser records a pause made by the user.
     */
    private void onPlayClicked(View v) {
        FileItem item = getCurrentFileItem();
        if (item != null && item.local) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_act_share_dis_tip);
            return;
        }
        if (videoPlayer != null) {
            boolean isPlay = videoPlayer.playOrPause();
            videoPausedByUser = !isPlay;
        }
    }

    private void onDescClicked(View view) {
        openComment();
    }

    /**
     * With update false the bar keeps its position and only the labels change. Example: 30000 ms
     * of 120000 gives 1000 × 30000 / 120000 = 250.
     */
    private void updateProgress(long current, long duration, boolean update) {
        if (progressBar != null && update) {
            int progress = (duration > 0) ? (int) ((progressBar.getMax() * current) / duration) : 0;
            progressBar.setProgress(progress);
        }
        if (currentTimeView != null) {
            String currentTime = formatTime(current);
            currentTimeView.setText(currentTime);
        }
        if (totalTimeView != null && duration > 0) {
            String totalTime = formatTime(duration);
            totalTimeView.setText(totalTime);
        }
    }

    private void updatePlayIcon(boolean isPlaying) {
        if (playStatusIcon != null) {
            if (!isPlaying) {
                playStatusIcon.setImageResource(R.drawable.ic_vidcontrol_play);
            } else {
                playStatusIcon.setImageResource(R.drawable.ic_vidcontrol_pause);
            }
        }
    }

    /**
     * Rounds milliseconds to the nearest second and formats mm:ss with no hours field. Example:
     * 65499 gives 65 s, shown as 01:05; 3725000 gives 62:05.
     */
    private String formatTime(long time) {
        time = (time + 500) / 1000;
        int minute = (int) (time / 60);
        int sec = (int) (time % 60);
        String str = "";
        if (minute < 10) {
            str += "0" + minute;
        } else {
            str += minute + "";
        }
        str += ":";
        if (sec < 10) {
            str += "0" + sec;
        } else {
            str += sec + "";
        }
        return str;
    }

    /**
     * Shows the today or yesterday label only inside the current month; other dates show month and
     * day. On the first day of a month, an item from the previous day fails the month test and
     * shows its date.
     */
    private void updateDateLabel(long actTime) {
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(new Date(actTime));
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);//得到日
        int month = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date());
        int yearCur = calendar.get(Calendar.YEAR);
        int dayCur = calendar.get(Calendar.DAY_OF_MONTH);
        int monthCur = calendar.get(Calendar.MONTH);
        if ((year == yearCur) && (monthCur == month)) {
            if (day == dayCur) {
                DWViewUtils.setViewGone(bottomDateStyle1View);
                DWViewUtils.setViewVisible(bottomDateStyle2View);
                bottomDateStyle2View.setText(R.string.str_today);
            } else if ((dayCur - 1) == day) {
                DWViewUtils.setViewGone(bottomDateStyle1View);
                DWViewUtils.setViewVisible(bottomDateStyle2View);
                bottomDateStyle2View.setText(R.string.str_yestoday);
            } else {
                DWViewUtils.setViewGone(bottomDateStyle2View);
                DWViewUtils.setViewVisible(bottomDateStyle1View);
                bottomMonthView.setText(DateConverter.formatMonth3(month + 1));
                bottomDayView.setText(
                        DateConverter.getDayOfMonth2(day));
            }
        } else {
            DWViewUtils.setViewGone(bottomDateStyle2View);
            DWViewUtils.setViewVisible(bottomDateStyle1View);
            bottomMonthView.setText(DateConverter.formatMonth3(month + 1));
            bottomDayView.setText(
                    DateConverter.getDayOfMonth2(day));
        }
    }


    /**
     * Builds the age or stage label for the item's time. In pregnancy a festival wins; otherwise
     * it is a getYunDay label within 42 weeks, or the weekday after that. After birth, under two
     * years, days 31 and 100 get fixed labels; otherwise full months, then a festival, then a day
     * count below 100 or an age. At two years or more it is full months, then a festival, then an
     * age.
     */
    private void updateBabyAge(long actTime) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (baby == null) {
            return;
        }
        Date birthday = baby.getBirthday();//生日
        Date tDate = new Date(actTime);
        boolean isOnPregnenct = BabyDataUtils.isPregnancy(baby);
        boolean isBorned = BabyDataUtils.isBorned(baby);
        int days = 0;
        if (isOnPregnenct) {
            days = BTDateUtils.calculateDay(baby, tDate);
        } else {
            days = ConfigDateUtils.calculateDay(birthday, tDate);
        }
        String prompt = null;

        if (isOnPregnenct) {
            String fes = BtTimeLineUtils.getFestival(this, birthday, tDate);
            if (BTDateUtils.in42Weeks(days)) {
                if (TextUtils.isEmpty(fes)) {
                    prompt = BTDateUtils.getYunDay(this, days);
                }
            } else {
                if (TextUtils.isEmpty(fes)) {
                    Calendar calendar = DateUtils.calendarInstance();
                    calendar.setTime(tDate);
                    fes = ConfigCommonUtils.toLocalWeek(this, calendar.get(Calendar.DAY_OF_WEEK) - 1);
                }
            }
            if (TextUtils.isEmpty(prompt)) {
                prompt = fes;
            }
        } else {
            if (days >= 1) {
                ArrayList<Integer> list = BTDateUtils.calendarInterval(tDate, birthday);
                int yearSpan = 0, monthSpan = 0;
                int daySpan = 0;
                if (list != null) {
                    yearSpan = list.get(0);
                    monthSpan = list.get(1);
                    daySpan = list.get(2);
                }
                if (BtTimeLineUtils.isLess2YearsOld(yearSpan, monthSpan, daySpan)) {
                    if (days == 31) {
                        prompt = getString(R.string.str_babyinfo_30days);
                    } else if (days == 100) {
                        prompt = getString(R.string.str_timelinestatis_days100);
                    } else {
                        prompt = DateUtils.getFullMonths(this, birthday, tDate);
                        if (TextUtils.isEmpty(prompt)) {
                            prompt = BtTimeLineUtils.getFestival(this, birthday, tDate);
                            if (TextUtils.isEmpty(prompt)) {
                                if (days < 100) {
                                    prompt = getResources().getQuantityString(R.plurals.str_timelinestatis_days, days, Integer.valueOf(days));
                                } else {
                                    prompt = BTDateUtils.getBabyAge(OldAutoPlayLargeViewActivity.this, birthday, tDate, true);
                                }
                            }
                        }
                    }
                } else {
                    prompt = DateUtils.getFullMonths(this, birthday, tDate);
                    if (TextUtils.isEmpty(prompt)) {
                        prompt = BtTimeLineUtils.getFestival(this, birthday, tDate);
                    }
                    if (TextUtils.isEmpty(prompt)) {
                        prompt = BTDateUtils.getBabyAge(OldAutoPlayLargeViewActivity.this, birthday, tDate, true);
                    }
                }
            } else if (isBorned) {
                int born = ConfigDateUtils.calculateBorn(baby.getEdcTime(), tDate);
                // 294 days is 42 weeks. A time before the birthday of a born baby uses the day
                // count from calculateBorn with getEdcTime.
                if (born > 0 && born <= 294) {
                    prompt = BtTimeLineUtils.getFestival(this, birthday, tDate);
                    if (TextUtils.isEmpty(prompt)) {
                        prompt = BTDateUtils.getYunDay(this, born);
                    }
                } else {
                    prompt = getAgeLabel(tDate, baby.getBirthday());
                }
            } else {
                prompt = getAgeLabel(tDate, baby.getBirthday());
            }
        }
        bottomBabyAgeView.setText(prompt);
    }

    /**
     * Returns the festival for the date, or its weekday when there is none; DAY_OF_WEEK minus 1
     * gives 0 for Sunday through 6 for Saturday. Returns null when either date is missing.
     */
    private String getAgeLabel(Date tDate, Date birthday) {
        if (tDate == null || birthday == null) {
            return null;
        }
        String prompt = BtTimeLineUtils.getFestival(this, birthday, tDate);
        if (prompt == null) {
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTime(tDate);
            prompt = ConfigCommonUtils.toLocalWeek(this, calendar.get(Calendar.DAY_OF_WEEK) - 1);
        }
        return prompt;
    }

    /**
     * Resets the video bar for a newly bound page: zero progress and labels, the total taken from
     * the item's duration in milliseconds, and a cleared user-pause flag so the new page plays.
     */
    private void resetVideoBar(int duration, boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(bottomVideoBar);
        } else {
            DWViewUtils.setViewGone(bottomVideoBar);
        }
        currentTimeView.setText("00:00");
        if (duration <= 0) {
            totalTimeView.setText("00:00");
        } else {
            totalTimeView.setText(formatTime(duration));
        }
        progressBar.setProgress(0);
        videoPausedByUser = false;
    }

    /**
     * ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting counts as off.
     */
    private boolean isAutoRotateEnabled() {
        int orientation = 0;
        try {
            orientation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return orientation == 1;
    }

    /**
     * API levels 26 and 27.
     */
    private boolean isOreoDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    private void setRotateVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(rotateButton);
        } else {
            BTViewUtils.setViewGone(rotateButton);
        }
    }

    /**
     * Builds the shared player once: looping, with mobile-data buffering and cross-protocol
     * redirects allowed. The decode type comes from Config only while decodeType is null (1
     * DEFAULT, 2 PREFER, else DISABLE), so a mode chosen by handlePlayError survives a rebuild.
     * Cache mode is set back to 1 on every call, undoing the 0 set by a source-error retry.
     */
    private void initPlayer() {
        if (videoPlayer == null) {
            playerParams = new PlayerParams();
            playerParams.setAllow4GBuffer(true).setAutoAdjustSurface(false).setLoop(true, -1);
            playerParams.setBufferToPlayback(1500);
            playerParams.setAllowCrossProtocolRedirects(true);
            Config config = BTEngine.singleton().getConfig();
            if (decodeType == null) {
                int type = config.getVideoDecodeType();
                switch (type) {
                    case 1: {
                        decodeType = SoftDecodeType.DEFAULT;
                        break;
                    }
                    case 2: {
                        decodeType = SoftDecodeType.PREFER;
                        break;
                    }
                    default: {
                        decodeType = SoftDecodeType.DISABLE;
                    }
                }
            }
            playerParams.setSoftDecodeType(decodeType);
            videoPlayer = new BTVideoPlayer(this, playerParams);
            videoPlayer.setOnPlayStatusCallback(playStatusCallback);
        }
        if (playerParams != null) {
            playerParams.setCacheMode(1);
        }
    }

    /**
     * Per mille of the bar's maximum: 30000 buffered of 60000 gives 500.
     */
    private void updateSecondaryProgress(long currentPosition, long duration) {
        if (progressBar != null) {
            int second = (int) (currentPosition * progressBar.getMax() / duration);
            progressBar.setSecondaryProgress(second);
        }
    }

    private boolean isCurrentVideo() {
        return currentHolder instanceof AutoPlayLargeViewVideoHolder;
    }

    private void setLoading(boolean loading) {
        if (currentHolder instanceof AutoPlayLargeViewVideoHolder) {
            ((AutoPlayLargeViewVideoHolder) currentHolder).setLoadingStatus(loading);
        }
    }

    @Override
    public String getPageName() {
        return "Album_Photo_Largeview";
    }

    private void openComment() {
        MediaItem item = getCurrentMediaItem();
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra(KEY_ACTID, item.actId);
        intent.putExtra("from_album", false);
        startActivity(intent);
    }

    /**
     * Binds a page's info and takes its actId when the page's key differs from lastKey; a null key
     * (both ids 0 or less) always rebinds. The player is paused on every change; only
     * updateCurrentHolder or findSnapView starts it again.
     */
    private void onPageSelected(int position) {
        if (ArrayUtils.inRange(mediaItems, position)) {
            MediaItem item = mediaItems.get(position);
            if (item == null) {
                return;
            }
            String key = buildItemKey(item);
            if (TextUtils.isEmpty(key) || !key.equals(lastKey)) {
                lastKey = key;
                bindMediaItem(item);
                actId = item.actId;
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
            }
        }
    }

    /**
     * Finds the holder at currentPosition. A photo holder clears keep-screen-on; a video holder
     * sets it, supplies its texture view and starts playback. A holder that isn't laid out yet is
     * null, so nothing plays. SlideObserver is told the new position.
     */
    private void updateCurrentHolder() {
        if (listView == null || mediaAdapter == null) {
            return;
        }

        RecyclerView.ViewHolder currentHolder = listView.findViewHolderForAdapterPosition(currentPosition);
        this.currentHolder = currentHolder;

        boolean isVideo = false;
        if (currentHolder instanceof AutoPlayLargeViewPhotoHolder) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (currentHolder instanceof AutoPlayLargeViewVideoHolder) {
            textureView = ((AutoPlayLargeViewVideoHolder) currentHolder).getTextureView();
            isVideo = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        startVideoPlayback(isVideo);
        SlideObserver.notifyChanged(currentPosition);
    }

    /**
     * Returns the first item's actTime and the last item's actTime, using 1 for a null item, or
     * null when the list is empty.
     */
    private long[] getTimeRange() {
        if (ArrayUtils.isEmpty(mediaItems)) {
            return null;
        }

        MediaItem item = mediaItems.get(0);
        long startTime = item != null ? item.actTime : 1;
        item = mediaItems.get(mediaItems.size() - 1);
        long endTime = item != null ? item.actTime : 1;

        return new long[]{startTime, endTime};
    }

    /**
     * needsScrollInit makes the next layout rebind the current page after the data change.
     */
    private void notifyAdapterChanged() {
        if (mediaAdapter != null) {
            needsScrollInit = true;
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also sets needsScrollInit, so the page is reselected once the inserted items are laid out.
     */
    private void notifyItemsInserted(int position, int itemCount) {
        if (mediaAdapter != null) {
            needsScrollInit = true;
            mediaAdapter.notifyItemRangeInserted(position, itemCount);
        }
    }

    /**
     * Example: actId 12 and itemId 3 give the key 12_3.
     */
    private String buildItemKey(MediaItem item) {
        if (item == null || (item.itemId <= 0 && item.actId <= 0)) {
            return null;
        }
        return item.actId + "_" + item.itemId;
    }

    /**
     * Sorts a playback error into retry or report. An out-of-memory cause first frees half the
     * image cache and replays. A source error replays the same URLs with cache mode 0 from the
     * current position. Each of these happens only while retryCount is 0.
     */
    private void handlePlayError(Exception e) {
        boolean handled = false;
        boolean showTip = false;
        boolean softDecode = false;
        boolean networkError = false;
        Throwable cause = e.getCause();
        if (cause instanceof OutOfMemoryError) {
            ImageCacheMgr.getInstance().releaseHalfCache();
            if (retryCount == 0) {
                if (videoPlayer != null) {
                    videoPlayer.play();
                }
                retryCount++;
                handled = true;
            } else {
                retryCount++;
                showTip = true;
            }
        } else if (e instanceof ExoPlaybackException) {
            ExoPlaybackException playbackException = (ExoPlaybackException) e;
            if (playbackException.type == ExoPlaybackException.TYPE_SOURCE) {
                cause = playbackException.getSourceException();
                if (retryCount == 0 && videoPlayer != null && playerParams != null && !TextUtils.isEmpty(playUrl)) {
                    playerParams.setCacheMode(0);
                    videoPlayer.setVideoUrl(playUrl, fallbackUrl);
                    videoPlayer.seek(videoPlayer.getVideoPosition(), true);
                    retryCount++;
                    handled = true;
                }
            } else if (playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
                cause = playbackException.getRendererException();
            } else if (playbackException.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                cause = playbackException.getUnexpectedException();
            }
        }
        // Otherwise the root cause decides: a decoder-initialisation failure calls for soft
        // decoding, parser and cache errors for a plain retry, and socket and host errors count as
        // network errors.
        if (handled) {
            return;
        }
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
            showTip = true;
            softDecode = true;
        } else if (cause instanceof ParserException
                || cause instanceof Cache.CacheException) {
            showTip = true;
        } else if (cause instanceof SocketException
                || cause instanceof SocketTimeoutException
                || cause instanceof UnknownHostException) {
            networkError = true;
        }
        // A remote H.265 item is also treated as a decoder problem, unless the error was a network
        // one or a soft-decode retry was already made.
        if (!networkError && !softDecodeFallback) {
            if (isH265Current()) {
                showTip = true;
                softDecode = true;
            }
        }
        // This retry runs only for the first error on an http URL. A second out-of-memory error,
        // for example, has already raised retryCount and is reported instead.
        if (showTip && retryCount == 0 && !TextUtils.isEmpty(playUrl) && playUrl.startsWith("http")) {
            retryCount++;
            // With the remote switch on, the decode mode flips (DEFAULT or DISABLE to PREFER,
            // PREFER to DISABLE) and the player is rebuilt with the new mode before replaying.
            if (softDecode) {
                softDecodeFallback = true;
                if (AIFSwitch.getInstance().getBoolean("video_play_auto_soft_downgrade", false, false)) {
                    if (decodeType == SoftDecodeType.DEFAULT
                            || decodeType == SoftDecodeType.DISABLE) {
                        decodeType = SoftDecodeType.PREFER;
                        BTLog.w("VideoPlay", "发现解码器错误，采用优先软解方式播放");
                    } else if (decodeType == SoftDecodeType.PREFER) {
                        decodeType = SoftDecodeType.DISABLE;
                        BTLog.w("VideoPlay", "发现解码器错误，采用只使用硬解方式播放");
                    }
                    if (videoPlayer != null) {
                        videoPlayer.release();
                        videoPlayer = null;
                        initPlayer();
                    }
                }
            }
            playCurrentVideo();
        } else {
            // If the error is not retried, the URL, cause, message and decoder go to the video log
            // and to analytics; the map stays empty when no URL was set.
            HashMap<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(playUrl)) {
                map.put("Url", playUrl);
                String msg = e.getMessage();
                map.put("error", cause + "\n" + msg);
                map.put("decoder", decodeType.toString());
            }
            String content = "Url:" + playUrl + " cause:"
                    + (cause != null ? cause.getClass().getSimpleName() : "null")
                    + "causeStack:" + LogUtils.getStackTraceString(cause)
                    + "errorMsg:" + e.getMessage();
            LogUtils.sendVideoLogToServer(content);
            AliAnalytics.logEventV3(getPageNameWithId(), "play_video_error", null, map);
        }
    }

    /**
     * Local items are never treated as H.265; only remote FileData is tested with
     * FileDataUtils.isH265.
     */
    private boolean isH265Current() {
        if (ArrayUtils.inRange(baseItems, currentPosition)) {
            FileItem fileItem = baseItems.get(currentPosition).avatarItem;
            if (fileItem.local) {
                return false;
            }
            if (fileItem.fileData instanceof FileData) {
                return FileDataUtils.isH265((FileData) fileItem.fileData);
            }
        }
        return false;
    }

    /**
     * Returns false for the local list mode, for the babyLiked scope, and for photo-only (1) or
     * video-only (2) album types with year and month both 0; otherwise true. It sets the first
     * value of hasMoreBefore and selects the time-window query.
     */
    private boolean isCloudRequest() {
        if (year == -1 && month == -1) {
            return false;
        }
        if ("babyLiked".equals(scope)) {
            return false;
        }
        if (albumType == 1 && year == 0 && month == 0) {
            return false;
        }
        if (albumType == 2 && year == 0 && month == 0) {
            return false;
        }
        return true;
    }
}
