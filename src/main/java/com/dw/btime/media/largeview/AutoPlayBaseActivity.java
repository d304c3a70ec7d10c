/*
 * Shows an activity's photos and videos as a horizontal, snapping full-screen pager, with overlay
 * bars for date, baby age, description, comments and likes, and one shared video player.
 * Subclasses load pages of Activity objects and pass them to addActivityList, which keeps the
 * items the abstract isValidType accepts and appends or prepends them to three lists:
 * mLargeViewParams, mActiMeidaItems and mItems. Code that removes, replaces or reads a page uses
 * the same index in all three lists, so they must stay aligned. A page change runs onPageSelected,
 * which refreshes the bars and pauses the player, and then onHolderChanged, which binds the new
 * holder and starts video playback. Registered message receivers keep the lists and the
 * per-activity extra-data cache current when favorites, edits, deletes, uploads, quick likes and
 * comments change.
 */
package com.dw.btime.media.largeview;

import android.animation.Animator;
import android.content.Context;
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
import android.util.LongSparseArray;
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
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.community.view.FeedsScrollTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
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
import com.dw.btime.util.ResourceUtil;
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
import java.util.HashSet;
import java.util.List;

public abstract class AutoPlayBaseActivity extends BaseActivity
        implements Animation.AnimationListener, OnPhotoEditListener, ShareMgr.OnShareViewOperateListener {
    /**
     * Per-page source parameters. initItems rebuilds mItems from this list, and removals use the
     * same index as in mActiMeidaItems, so the two must stay aligned.
     */
    protected LargeViewParams mLargeViewParams;
    /**
     * One MediaItem per page, holding actId, itemId, type (1 means video) and the local flag.
     * onPageSelected reads it by adapter position.
     */
    protected ArrayList<MediaItem> mActiMeidaItems;
    /**
     * The adapter's backing list. Each BaseItem is type 2 for a video or 1 for a photo, with its
     * FileItem stored in avatarItem.
     */
    protected List<BaseItem> mItems;
    /**
     * Play URL of the current remote video, or null for local items. handlePlayError retries only
     * when this is non-empty, and the status retry also needs it to start with "http".
     */
    protected String mCurrentVideoUrl;
    protected AutoPlayLargeViewRecyclerView viewPager;
    /**
     * Adapter position of the page that currentHolder belongs to. initAdapter clamps it,
     * prependItems shifts it forward and onDeleteActivity shifts it back.
     */
    protected int mSelectedPosition = 0;
    /**
     * Set by addActivityList when the last forward page held at least 20 activities. hasPrevMore
     * does the same for the backward direction.
     */
    protected boolean hasMore;
    protected boolean hasPrevMore;

    private View rootView;
    private AddPhotoHelper addPhotoHelper;
    private boolean initialized = false;
    private View editLayout;
    private MediaSaveHelper mediaSaveHelper;
    private View dragView;
    /**
     * Looked up once when the instance is created. findActivity uses it and falls back to a
     * database lookup when the in-memory lookup fails.
     */
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    private View topBar;
    private View bottomBar;
    private AnimationSet topInAnim;
    private AnimationSet topOutAnim;
    private AnimationSet bottomInAnim;
    private AnimationSet bottomOutAnim;
    private MediaShareHelper mediaShareHelper;
    private View maskView;
    private View rotateBtn;
    private ImageView topBarBg;
    private TextView dateTv;
    private TextView babyAgeTv;
    private View bottomOperBar;
    private View commentBtn;
    private TextView commentTv;
    private View zanBtn;
    private TextView zanTv;
    private ImageView zanIv;
    private View videoBar;
    private ImageView playStatusIv;
    private TextView currentTimeTv;
    private TextView totalTimeTv;
    private SeekBar videoSeekBar;
    /**
     * Watches the system auto-rotate setting. It is registered in onStart and unregistered in
     * onStop.
     */
    private ContentObserver rotationObserver;
    private AudioManager audioManager;
    private BTVideoPlayer videoPlayer;
    /**
     * Holder found at mSelectedPosition after layout. Its type decides whether the video controls,
     * keep-screen-on flag and player callbacks apply. It may be null when that position is not
     * laid out.
     */
    private RecyclerView.ViewHolder currentHolder;
    private TextureView textureView;
    /**
     * True while the user drags the seek bar. It stops onProgress from moving the bar and stops
     * onPause from switching the icon.
     */
    private boolean isSeeking;
    /**
     * Second element of the file URL array, passed to setVideoUrl next to the play URL. It is null
     * for local items.
     */
    private String currentVideoKey;
    private PlayerParams playerParams;
    /**
     * Cache keyed by activity id, holding description, comment and like counts, the current user's
     * reaction and measured description heights. addActivityExtraData fills it.
     */
    private LongSparseArray<ActivityExtraItem> activityExtraItems;

    private FeedsScrollTextView desTextView;

    protected LinearLayoutManager layoutManager;
    protected MediaAdapter mMediaAdapter;
    protected View overlayView;
    protected int mScreenHeight;
    protected int mScreenWidth;
    protected QuickLikePopView mLikePopView;
    protected boolean isFileFav;
    protected long mBid = 0L;
    protected long mActId = 0L;
    /**
     * A nonzero value marks a forward load in progress. loadMoreDataIfNeed requests nothing while
     * either this or mMoreUpRequestId is nonzero.
     */
    protected int mMoreRequestId = 0;
    protected int mMoreUpRequestId = 0;
    /**
     * Playback position in milliseconds to restore after layout. restoreCurrentPage seeks there
     * when it is positive and then resets it to 0. updateVideoBar leaves the time text alone while
     * it is nonzero.
     */
    protected long pos = 0;

    /**
     * Checks only the type of currentHolder, so it is false before the first holder is bound and
     * whenever a photo page is current.
     */
    protected boolean isVideoShow() {
        if (currentHolder instanceof AutoPlayLargeViewVideoHolder) {
            return true;
        }
        return false;
    }

    /**
     * The wanted state of the overlay bars. onResume and onAnimationEnd read it to set the final
     * visibility, so it is set before any bar animation starts.
     */
    private boolean barsShown = true;
    private boolean isEditingActivity = false;
    private boolean isPaused = false;
    /**
     * One-shot flag: when true, the next onLayoutCompleted posts restoreCurrentPage. initAdapter,
     * notifyItemRangeInserted and clearFlag set it again.
     */
    private boolean needRestoreOnLayout = true;
    /**
     * Set when the user pauses with the play button. It stops onResume and findSnapView from
     * resuming playback, and updateVideoBar clears it when new media is shown.
     */
    private boolean userPaused = false;
    /**
     * Makes the mobile-network toast appear at most once for each instance.
     */
    private boolean showMobileNetTip = true;

    /**
     * Recovery attempts for the current playback failure. onPlay resets it to 0, so each
     * successful start allows one retry again.
     */
    private int retryCount = 0;

    /**
     * Read from config on the first initPlayer and kept when the player is recreated, so a
     * downgrade chosen in handlePlayError lasts for later videos.
     */
    private SoftDecodeType softDecodeType = null;

    /**
     * The "actId_itemId" key of the page whose bars were last filled. onPageSelected skips work
     * when the key has not changed, and clearFlag nulls it.
     */
    private String currentMediaKey = "";

    /**
     * Cleared on page change and set again by onPlay, so pause and stop callbacks from the
     * previous media do not switch the play icon.
     */
    private boolean updatePlayStatus = true;

    /**
     * Distinct activities seen in this session. onBack logs their count as Type1.
     */
    private HashSet<Long> viewedActIds = new HashSet<>();

    /**
     * Set by addActivityList when a backward page held no valid items: the time of the first timed
     * activity in that page, otherwise -1. clearFlag resets it.
     */
    protected long loadMoreStartTime = -1;

    /**
     * Set by addActivityList when a forward page held no valid items: the time of the last timed
     * activity in that page, otherwise -1. clearFlag resets it.
     */
    protected long loadMoreEndTime = -1;

    // ---------------------------- override life method ----------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Status bar flags are set before super.onCreate so the window starts black and
        // full-screen.
        int color = Color.BLACK;
        setStatusBarFlag(color);
        DWStatusBarUtils.setStatusBarFullScreenV1(this, false, true);

        // On Huawei devices and on Android 8.0/8.1 the window is made opaque. The drag listener
        // makes it translucent again while a page is dragged out, so the screen underneath shows
        // through.
        if (DeviceInfoUtils.isHuawei() || isAndroidO()) {
            // 去掉透明度
            BTScreenUtils.convertFromTranslucent(this);
        }
        if (mediaSaveHelper == null) {
            mediaSaveHelper = new MediaSaveHelper();
        }

        // The photo helper is created and given this activity as edit listener before
        // super.onCreate. onRestoreInstanceState and onActivityResult forward to it.
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false);
        addPhotoHelper.setOnPhotoEditListener(this);

        super.onCreate(savedInstanceState);
        // Without an intent, the extras read in initPart2 cannot be read, so the screen closes at
        // once.
        if (getIntent() == null) {
            finish();
            return;
        }
        //覆盖动画
        overridePendingTransition(R.anim.photo_gallery_fade_in, R.anim.photo_gallery_fade_out2);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Runs on mStaticHandler whenever the auto-rotate setting changes. On Android 8.0/8.1, or
        // when auto-rotate is on, it switches to sensor orientation; otherwise it leaves the
        // current request as it is.
        rotationObserver = new ContentObserver(mStaticHandler) {
            @Override
            public void onChange(boolean selfChange) {
                boolean rotationEnabled = isAutoRotateEnabled();
                if (isAndroidO() || rotationEnabled) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        setContentView(R.layout.activity_auto_play_large_view);

        // getRealSize includes the system bars, so page items are sized against the full physical
        // screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;

        rootView = findViewById(R.id.root);

        // initPart2 reads the intent extras, binds the bars and builds the pager. The adapter is
        // created only later, when a subclass calls doOnNext.
        initPart2();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here so the observer only reacts while the screen is started.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
        // On Android 8.0/8.1 any fixed orientation is dropped when the screen starts.
        if (isAndroidO()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onStop() {
        if (audioManager != null) {
            // Releases the transient focus requested with a null listener in onResume and
            // playVideoIfNeed.
            audioManager.abandonAudioFocus(null);
        }
        super.onStop();
        getContentResolver().unregisterContentObserver(rotationObserver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the portrait or landscape layout once the window exists, because bar and
        // status-bar visibility depend on the window.
        updateOrientationViews(!isLandscape());
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Reapplies bar visibility from barsShown, because onAnimationEnd may not have run while
        // paused. In landscape the status bar stays hidden even when the bars show.
        if (barsShown) {
            //展示上下bar
            DWViewUtils.setViewVisible(topBar);
            showBottomBarIfNeed();
            setStatusBarVisible(!isLandscape());
        } else {
            DWViewUtils.setViewInVisible(topBar);
            DWViewUtils.setViewInVisible(bottomBar);

            setStatusBarVisible(false);
        }
        // Playback resumes only for a video page the user did not pause. Audio focus is requested
        // first.
        if (isVideoShow() && videoPlayer != null && !userPaused) {
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            videoPlayer.play();
        }

        logEvent("pageView", null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

        // The player is paused, not released. It is reused on resume and released only in
        // onDestroy.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global static observer so it no longer points at this screen after destroy.
        SlideObserver.observer = null;

        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        // Detaching the adapter lets RecyclerView recycle its holders before the list is cleared.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        mMediaAdapter = null;
        if (mItems != null) {
            mItems.clear();
        }
        if (mediaShareHelper != null) {
            mediaShareHelper.destroy();
            mediaShareHelper = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible, any key press only hides it and is consumed.
        if (DWViewUtils.isViewVisible(overlayView)) {
            DWViewUtils.setViewGone(overlayView);
            return true;
        }
        // The base onBack only logs View_Deepth; any finishing comes from overrides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 消费所有按键抬起事件
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Back in portrait, the description is measured again for the current activity, because
        // landscape hid it. The new shown and hidden heights are stored in the cache for later
        // setText calls.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityExtraItem item = getActivityExtraItem(mActId);
            if (item != null) {
                int[] result = desTextView.setText(item.desc, null, true, false, 0, 0);
                item.showHeight = result[0];
                item.hideHeight = result[1];
            }
            updateOrientationViews(true);
        } else {
            updateOrientationViews(false);
        }
        // The share bar is laid out for the new orientation and then closed.
        if (mediaShareHelper != null) {
            mediaShareHelper.layoutIfNeed();
            mediaShareHelper.hideShareBar();
        }
        // Makes the current page measure itself again against the rotated screen.
        if (currentHolder != null) {
            currentHolder.itemView.requestLayout();
        }
        CloudAlbumNoticeDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }

        // The original-file screen returns its FileData under "filedate". A rollback edit is then
        // started on the current item. If the edit starts, the wait view stays up until the
        // /acti/update message calls hideBTWaittingView.
        if (requestCode == CommonUI.REQUEST_CODE_TO_ORIGINAL_FILE) {
            if (data != null) {
                FileData fileData = (FileData) data.getSerializableExtra("filedate");
                try {
                    MediaItem mediaItem = getCurrentMediaItem();
                    if (mediaItem == null) {
                        return;
                    }
                    isEditingActivity = addPhotoHelper.editActivityFromRollBack(fileData, mBid,
                            mActId, mediaItem.itemId, false);
                    if (isEditingActivity) {
                        showBTWaittingView(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            // Runs only after a baby was chosen. The chosen bid and the current item's activity go
            // to the share recorder.
            if (resultCode != RESULT_OK) {
                return;
            }

            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent detailIntent = new Intent(this, AddShareRecorder.class);
            detailIntent.putExtra("from_activity_share", true);
            detailIntent.putExtra("bid", bid);
            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem == null) {
                return;
            }
            // Type 1 is video, sent as timeline_share_type 2; every other type is sent as 1.
            boolean isVideo = mediaItem.type == 1;

            Activity activity = findActivity(mediaItem.actId);
            detailIntent.putExtra("timeline_share_type", isVideo ? 2 : 1);
            detailIntent.putExtra("itemId", mediaItem.itemId);
            detailIntent.putExtra("activity_content", activity);
            startActivityForResult(detailIntent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    // viewPager初始化
    private void setupViewPager() {
        // The item animator is removed so inserts and full refreshes do not fade or move pages.
        viewPager = findViewById(R.id.auto_play_large_view_view_pager);
        viewPager.setItemAnimator(null);

        // The layout manager is subclassed so that, after a data change, the selected page is
        // worked out again once RecyclerView has positioned its children.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // The restore is posted, not run inline, so it runs after the current layout pass,
                // when findViewHolderForAdapterPosition can return the new holder.
                if (needRestoreOnLayout) {
                    needRestoreOnLayout = false;
                    sendMessageOnBase(() -> restoreCurrentPage(), 0);
                }
            }

            // Syncs selection, bars and playback with the first visible page after a data change.
            // It then checks whether more data is needed and restores a saved video position.
            private void restoreCurrentPage() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                onPageSelected(getFirstVisiblePosition());
                onHolderChanged();
                loadMoreDataIfNeed();
                // When a position was carried over, the video thumbnail is hidden at once and the
                // player seeks there, so playback continues from where it was.
                if (pos > 0) {
                    //重置当前加载video
                    if (currentHolder instanceof AutoPlayLargeViewVideoHolder) {
                        ((AutoPlayLargeViewVideoHolder) currentHolder).setThumbStatus(false);
                    }
                    if (isVideoShow() && videoPlayer != null) {
                        videoPlayer.seek(pos, true);
                    }
                }
                pos = 0;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        viewPager.setLayoutManager(layoutManager);
        // Idle state triggers paging checks. Settling state updates the bars early once the old
        // page has scrolled fully out of view.
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:  //停止滚动
                        loadMoreDataIfNeed();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: //用户拖动滚动
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:  //惯性滚动
                        if (!isCurrentHolderVisible()) {
                            onPageSelected(getFirstVisiblePosition());
                        }
                        break;
                }
            }

        });
        // Passes the photo holder's own canScrollHorizontally answer for the distance. For videos,
        // or when no holder is bound, it returns false.
        viewPager.setOnHorizontalScrollListener(distance -> {
            return canPhotoScrollHorizontally(distance);
        });
        // findSnapView runs whenever the snap helper settles on a page, so it also serves as the
        // page-change hook. It runs onPageSelected, and onHolderChanged only when the position
        // differs from mSelectedPosition.
        new PagerSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View snapView = super.findSnapView(layoutManager);
                if (snapView == null) {
                    return null;
                }
                int position = viewPager.getChildAdapterPosition(snapView);
                onPageSelected(position);
                // Same page again, for example after a short drag that snapped back. A video the
                // user did not pause is resumed, and nothing is rebound.
                if (mSelectedPosition == position) {
                    if (currentHolder instanceof AutoPlayLargeViewVideoHolder && videoPlayer != null && !userPaused
                            && !videoPlayer.isPlaying()) {
                        videoPlayer.play();
                    }
                    return snapView;
                }
                mSelectedPosition = position;
                onHolderChanged();
                return snapView;
            }
        }
                .attachToRecyclerView(viewPager);
    }

    private boolean canPhotoScrollHorizontally(int direction) {
        if (currentHolder instanceof AutoPlayLargeViewPhotoHolder) {
            return ((AutoPlayLargeViewPhotoHolder) currentHolder).canScrollHorizontally(direction);
        }
        return false;
    }

    /**
     * initialized lets onSlideOutMessage act. Intent extras give the starting params, bid and
     * activity id.
     */
    protected void initPart2() {
        initialized = true;
        mLargeViewParams = getIntent().getParcelableExtra("extra_large_view_params");
        mBid = getIntent().getLongExtra("bid", 0);
        mActId = getIntent().getLongExtra("actId", 0);

        overlayView = findViewById(R.id.auto_play_large_view_overlay);
        initBars();
        setupViewPager();
    }

    /**
     * Creates the adapter and action listener once. Later calls only refresh through
     * notifyDataSetChanged, which also runs clearFlag. In both cases the selection is then clamped
     * and scrolled to.
     */
    protected void initAdapter() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        if (mMediaAdapter == null) {
            mMediaAdapter = new MediaAdapter(mItems, viewPager);
            mMediaAdapter.setAutoPlayLargeViewActionListener(new AutoPlayLargeViewActionListener() {
                @Override
                public void updateAlpha(int alpha) {
                    setBackgroundAlpha(alpha);
                }

                @Override
                public void slideOut() {
                    onSlideOut();
                }

                // Drag-to-dismiss start: the window turns translucent on Huawei and Android
                // 8.0/8.1, the dragged view is kept for doSlideOut, and the edit overlay is
                // hidden.
                @Override
                public void onDrag(View view) {
                    if (isAndroidO() || DeviceInfoUtils.isHuawei()) {
                        // 透明化
                        BTScreenUtils.convertToTranslucent(AutoPlayBaseActivity.this);
                    }
                    dragView = view;
                    if (editLayout != null) {
                        editLayout.setVisibility(View.GONE);
                    }
                }

                // The drag was dropped: the overlay comes back and the window is made opaque
                // again.
                @Override
                public void onRecover() {
                    if (editLayout != null) {
                        editLayout.setVisibility(View.VISIBLE);
                    }
                    if (isAndroidO() || DeviceInfoUtils.isHuawei()) {
                        BTScreenUtils.convertFromTranslucent(AutoPlayBaseActivity.this);
                    }
                }

                @Override
                public void onImageViewClick() {
                    toggleBars();
                }

                @Override
                public void onImageViewLongClick() {
                    onImageLongClick();
                    logEvent("Long_Press", getLogTrackInfo(), null);
                }
            });
            // Set before attaching so the first layout runs restoreCurrentPage and binds the first
            // holder.
            needRestoreOnLayout = true;
            viewPager.setAdapter(mMediaAdapter);
        } else {
            notifyDataSetChanged();
        }
        int count = ArrayUtils.getSize(mItems);
        // Keeps the selection inside the list: with 5 items a saved position of 7 becomes 4, and
        // any position of 0 or less becomes 0.
        if (mSelectedPosition <= 0) {
            mSelectedPosition = 0;
            viewPager.scrollToPosition(0);
        } else if (mSelectedPosition < count) {
            viewPager.scrollToPosition(mSelectedPosition);
        } else {
            mSelectedPosition = count - 1;
            viewPager.scrollToPosition(mSelectedPosition);
        }
        // The starting page counts as viewed even before its bars are filled.
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            viewedActIds.add(mediaItem.actId);
        }
    }

    // ---------------------------- top or bottom bar ----------------------------

    private void initBars() {
        editLayout = findViewById(R.id.auto_play_large_view_vs_edit);
        maskView = editLayout.findViewById(R.id.auto_play_mask);
        initTopBar();
        initBottomBar();
    }

    private void initTopBar() {
        topBar = editLayout.findViewById(R.id.top_bar);
        topBarBg = topBar.findViewById(R.id.top_bar_bg);
        BTStatusBarUtil.layoutLollipopImg(topBarBg);

        View backView = topBar.findViewById(R.id.btn_back);
        rotateBtn = topBar.findViewById(R.id.btn_rotate);

        dateTv = topBar.findViewById(R.id.top_date_style);
        babyAgeTv = topBar.findViewById(R.id.top_baby_age);

        View more = topBar.findViewById(R.id.btn_more);

        more.setOnClickListener(this::onMoreClick);
        more.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this::onBackClick);

        rotateBtn.setOnClickListener(BTViewUtils.createInternalClickListener((v) -> {
            onRotateClick(v);
        }));
    }

    private void onMoreClick(View view) {
        showShareBar();
        logEvent("Click_More", getLogTrackInfo(), null);
    }

    private void onBackClick(View view) {
        onBack();
    }

    /**
     * Does nothing on Android 8.0/8.1. Otherwise a fixed landscape request becomes portrait, and
     * any other request, including sensor or unspecified, becomes landscape.
     */
    private void onRotateClick(View view) {
        if (isAndroidO()) {
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Logs how many distinct activities were viewed. Subclasses add the actual leaving.
     */
    protected void onBack() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(mBid));
        map.put("Type1", String.valueOf(viewedActIds.size()));
        logEvent("View_Deepth", null, map);
    }

    /**
     * Hooks for subclasses to fetch the next page (onMore) or the previous page (onMoreUp). Both
     * are empty in the base class.
     */
    protected void onMore() {
    }

    protected void onMoreUp() {
    }

    /**
     * Triggered when the scroll settles and after each layout restore.
     */
    protected void loadMoreDataIfNeed() {
        if (viewPager == null || layoutManager == null) {
            return;
        }
        if (mMediaAdapter == null) {
            return;
        }
        // Near the end, for example 30 items with the first visible at 27 or later, it loads
        // forward. It loads backward only when the forward check fails and the first visible
        // position is 2 or less.
        if (layoutManager.findFirstVisibleItemPosition() >= mMediaAdapter.getItemCount() - 3 && hasMore) {
            if (mMoreRequestId == 0 && mMoreUpRequestId == 0) {
                onMore();
            }
        } else if (layoutManager.findFirstVisibleItemPosition() <= 2 && hasPrevMore) {
            if (mMoreRequestId == 0 && mMoreUpRequestId == 0) {
                onMoreUp();
            }
        }
    }

    // ---------------------------- part video ----------------------------

    private void playVideoIfNeed(boolean needControlVideo) {
        // False for photo pages, which leaves the player paused by onPageSelected. Any exception
        // during setup is only printed.
        if (needControlVideo) {
            try {
                // 暂停音乐服务
                pauseMusicService();
                if (audioManager != null) {
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }

                initPlayer();
                startPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The texture view of the holder bound in onHolderChanged must be attached before the source
     * is set.
     */
    private void startPlay() {
        videoPlayer.setTextureView(textureView);
        FileItem item = getCurrentItem();
        if (item != null) {
            setVideoSource(item);
            videoPlayer.play();
        }
    }

    /**
     * Local items only clear the URL fields and set no source. Remote items take the play URL from
     * index 0 and the key from index 1.
     */
    private void setVideoSource(FileItem item) {
        if (item.fileData == null) {
            return;
        }
        if (item.local) {
            mCurrentVideoUrl = null;
            currentVideoKey = null;
        } else {
            String url = null;
            String playUrl = null;
            String[] urls = DWImageUrlUtil.getFileUrl((FileData) item.fileData);
            if (urls != null) {
                url = urls[1];
                playUrl = urls[0];
            }

            // With neither URL known there is nothing to play, so the previous source stays in
            // place.
            if (url == null && playUrl == null) {
                return;
            }
            // The mobile-data toast is shown once. After that, playback continues on mobile data
            // without further notice.
            if (DWNetWorkUtils.isMobileNetwork(this) && showMobileNetTip) {
                showMobileNetTip = false;
                ConfigCommonUtils.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
            }
            Uri uri = Uri.parse(playUrl);
            mCurrentVideoUrl = uri.toString();
            currentVideoKey = url;
            videoPlayer.setVideoUrl(uri, url);
        }
    }

    /**
     * Reads mActiMeidaItems by adapter position, so this depends on that list matching the adapter
     * order. It does not change mSelectedPosition.
     */
    private void onPageSelected(int position) {
        if (!ArrayUtils.inRange(mActiMeidaItems, position)) {
            return;
        }
        MediaItem item = mActiMeidaItems.get(position);
        if (item == null) {
            return;
        }
        String key = getMediaKey(item);
        // An empty key always counts as a new page. A new page refreshes the bars, updates mActId,
        // blocks icon updates until the next onPlay, and pauses the old video.
        if (TextUtils.isEmpty(key) || !key.equals(currentMediaKey)) {
            currentMediaKey = key;
            updateBars(item);
            mActId = item.actId;
            updatePlayStatus = false;
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        }
    }

    /**
     * Binds currentHolder to the holder at mSelectedPosition. If that page is not laid out, the
     * holder is null, neither branch runs, and no video starts.
     */
    protected void onHolderChanged() {
        if (viewPager == null || mMediaAdapter == null) {
            return;
        }
        RecyclerView.ViewHolder holder = viewPager.findViewHolderForAdapterPosition(mSelectedPosition);
        currentHolder = holder;
        boolean isVideo = false;
        if (holder instanceof AutoPlayLargeViewPhotoHolder) {
            // Photos let the screen sleep. In landscape their bottom bar is hidden, because it
            // holds only video controls there.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (barsShown && isLandscape()) {
                DWViewUtils.setViewInVisible(bottomBar);
            }
        } else if (holder instanceof AutoPlayLargeViewVideoHolder) {
            // Keeps this holder's texture view for startPlay and holds the screen on while a video
            // page is current.
            textureView = ((AutoPlayLargeViewVideoHolder) holder).getTextureView();
            isVideo = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (barsShown) {
                showBottomBarIfNeed();
            }
        }
        playVideoIfNeed(isVideo);
    }

    // ---------------------------- handler data ----------------------------

    protected abstract boolean isValidType(ActivityItem item);

    /**
     * Entry point for subclasses after the lists change. It does nothing until setupViewPager has
     * found the pager.
     */
    protected void doOnNext() {
        if (viewPager == null) {
            return;
        }
        initAdapter();
    }

    /**
     * Walks the fetched activities in order. start ends as the time of the first activity that has
     * a time, and end as the time of the last.
     */
    protected void addActivityList(List<Activity> list, boolean isNext) {
        List<ActivityItem> subList = new ArrayList<>();
        long start = -1;
        long end = -1;
        if (ArrayUtils.isNotEmpty(list)) {
            for (Activity activity : list) {
                if (activity == null) {
                    continue;
                }
                if (activity.getActiTime() != null) {
                    if (start == -1) {
                        start = activity.getActiTime().getTime();
                    }
                    end = activity.getActiTime().getTime();
                }
                List<ActivityItem> items = activity.getItemList();
                if (items != null) {
                    boolean success = false;

                    for (ActivityItem item : items) {
                        if (isValidType(item)) {
                            // Each accepted item gets its activity id, so the MediaItem built from
                            // it knows its activity.
                            item.setActid(activity.getActid());
                            subList.add(item);
                            success = true;
                        }
                    }
                    // Only activities that gave at least one visible item get an entry in the
                    // extra-data cache.
                    if (success) {
                        addActivityExtraData(activity);
                    }
                }
            }
        }

        // A full page is 20 or more activities. For example, 20 activities with no valid items,
        // loaded forward, set hasMore true and loadMoreEndTime to the time of the last timed one.
        boolean validMore = list != null && list.size() >= 20;
        if (isNext) {
            hasMore = validMore;
            if (subList.size() > 0) {
                appendItems(subList, mBid);
                loadMoreEndTime = -1;
            } else {
                loadMoreEndTime = end;
            }
        } else {
            hasPrevMore = validMore;
            if (subList.size() > 0) {
                prependItems(subList, mBid);
                loadMoreStartTime = -1;
            } else {
                loadMoreStartTime = start;
            }
        }
    }

    /**
     * Adds each item with non-empty data to the three lists at the same index, then notifies the
     * adapter once for the whole inserted range.
     */
    private void appendItems(List<ActivityItem> list, long bid) {
        initItemList();

        int oldSize = mLargeViewParams.size();
        int itemInsertPos = ArrayUtils.isEmpty(mItems) ? 0 : mItems.size();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityItem item = list.get(i);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = item.getData();
                        // Type 1 maps to the video mime flag 1; any other or null type maps to 0.
                        param.mineType = item.getType() != null && item.getType() == 1 ? 1 : 0;
                        mLargeViewParams.add(param);
                        FileItem fileItem = LargeViewUtils.makeFileItem(param, i + oldSize, mScreenWidth, mScreenHeight);
                        BaseItem myItem;
                        if (fileItem.isVideo) {
                            myItem = new BaseItem(2);
                        } else {
                            myItem = new BaseItem(1);
                        }
                        myItem.avatarItem = fileItem;
                        mItems.add(myItem);

                        MediaItem mediaItem = new MediaItem(ActivityMgr.isLocal(item), item, bid);
                        mActiMeidaItems.add(mediaItem);
                    }
                }
            }
            // Notifies only when at least one item was added, so an all-empty batch causes no
            // layout pass.
            if (itemInsertPos != mItems.size()) {
                notifyItemRangeInserted(itemInsertPos, mItems.size() - itemInsertPos);
            }
        }
    }

    /**
     * Builds the new entries in separate lists, then inserts them at index 0 of all three lists
     * together so they stay aligned.
     */
    private void prependItems(List<ActivityItem> list, long bid) {
        initItemList();

        int oldSize = mLargeViewParams.size();
        int itemInsertPos = 0;
        boolean isEmpty = true;
        ArrayList<LargeViewParam> paramItem = new ArrayList<>();
        List<MediaItem> mediaItem = new ArrayList<>();
        List<BaseItem> baseItem = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityItem item = list.get(i);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = item.getData();
                        param.mineType = item.getType() != null && item.getType() == 1 ? 1 : 0;
                        paramItem.add(param);
                        FileItem fileItem = LargeViewUtils.makeFileItem(param, i + oldSize, mScreenWidth, mScreenHeight);
                        BaseItem myItem;
                        if (fileItem.isVideo) {
                            myItem = new BaseItem(2);
                        } else {
                            myItem = new BaseItem(1);
                        }
                        myItem.avatarItem = fileItem;
                        baseItem.add(myItem);

                        MediaItem media = new MediaItem(ActivityMgr.isLocal(item), item, bid);
                        mediaItem.add(media);
                        isEmpty = false;
                    }
                }
            }
            if (!isEmpty) {
                mLargeViewParams.addAll(itemInsertPos, paramItem);
                mActiMeidaItems.addAll(itemInsertPos, mediaItem);
                mItems.addAll(itemInsertPos, baseItem);
                // Keeps the same page selected after the insert: selection 3 with 5 items
                // prepended becomes 8.
                mSelectedPosition += baseItem.size();
                notifyItemRangeInserted(itemInsertPos, baseItem.size());
            }
        }
    }

    /**
     * Creates any missing list, so append and prepend can run before any data has been loaded.
     */
    protected void initItemList() {
        if (mActiMeidaItems == null) {
            mActiMeidaItems = new ArrayList<>();
        }
        if (mLargeViewParams == null) {
            mLargeViewParams = new LargeViewParams(new ArrayList<LargeViewParam>());
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
    }

    /**
     * Returns null when the selection is outside mItems.
     */
    protected FileItem getCurrentItem() {
        FileItem fileItem = null;
        try {
            if (ArrayUtils.inRange(mItems, mSelectedPosition)) {
                fileItem = mItems.get(mSelectedPosition).avatarItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileItem;
    }

    protected MediaItem getCurrentMediaItem() {
        if (ArrayUtils.inRange(mActiMeidaItems, mSelectedPosition)) {
            return mActiMeidaItems.get(mSelectedPosition);
        }
        return null;
    }

    /**
     * clearFlag runs first, so after the full rebind the bars, tags and layout restore are all
     * recomputed instead of skipped.
     */
    protected void notifyDataSetChanged() {
        if (mMediaAdapter != null) {
            clearFlag();
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds mItems from the params, preferring the copy returned by MediaTmpStorage when there
     * is one. It does not notify the adapter; doOnNext and initAdapter do that.
     */
    protected void initItems() {
        if (mLargeViewParams != null) {
            if (mLargeViewParams.size() > 0) {
                if (mItems != null) {
                    mItems.clear();
                }

                LargeViewParams tmp = MediaTmpStorage.getInstance().copyLargeViewParams(mLargeViewParams);
                List<LargeViewParam> paramItem = tmp != null ? tmp.mLargeViewParams : null;
                if (paramItem == null) {
                    paramItem = mLargeViewParams.mLargeViewParams;
                }

                for (int i = 0; i < paramItem.size(); i++) {
                    LargeViewParam param = paramItem.get(i);
                    if (param != null) {
                        FileItem fileItem = LargeViewUtils.makeFileItem(param, i,
                                mScreenWidth, mScreenHeight);
                        if (mItems == null) {
                            mItems = new ArrayList<>();
                        }
                        BaseItem item;
                        if (fileItem.isVideo) {
                            item = new BaseItem(2);
                        } else {
                            item = new BaseItem(1);
                        }
                        item.avatarItem = fileItem;
                        mItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Flags a layout restore, because inserted rows shift positions and currentHolder must be
     * looked up again.
     */
    protected void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (mMediaAdapter != null) {
            needRestoreOnLayout = true;

            mMediaAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * 判断是否收藏
     */
    private boolean isFavorItem(long actId, long itemId) {
        // When isFileFav is false every item counts as favored, so this filter applies only in
        // favorites mode.
        if (isFileFav) {
            return BTEngine.singleton().getActivityMgr().isFavor(mBid, actId, itemId);
        } else {
            return true;
        }
    }

    /**
     * Replaces the pages of the local placeholder activity localId with the uploaded activity
     * actId, at the placeholder's position.
     */
    private void onActivityUploaded(long actId, long localId) {
        if (ArrayUtils.isEmpty(mActiMeidaItems) || mLargeViewParams == null) {
            onBack();
            return;
        }
        Activity activity = findActivity(actId);
        if (activity == null || ArrayUtils.isEmpty(activity.getItemList())) {
            onDeleteActivity(actId, false);
            return;
        }

        int position = -1;
        // Walks backwards so removals do not shift indices not yet visited. position ends at the
        // lowest removed index.
        for (int i = mActiMeidaItems.size() - 1; i >= 0; i--) {
            MediaItem mediaItem = mActiMeidaItems.get(i);
            if (mediaItem != null && mediaItem.local && mediaItem.actId == localId) {
                ArrayUtils.removeItem(mActiMeidaItems, i);
                mLargeViewParams.remove(i);
                position = i;
            }
        }
        if (position == -1) {
            return;
        }

        List<MediaItem> analyzedItems = new ArrayList<>();
        ArrayList<LargeViewParam> params = new ArrayList<>();
        for (int i = 0; i < activity.getItemList().size(); i++) {
            ActivityItem item = activity.getItemList().get(i);
            if (!(isValidType(item))) {
                continue;
            }

            if (TextUtils.isEmpty(item.getData())) {
                continue;
            }
            // Items that are no longer favored are left out when favorites are being shown.
            if (!isFavorItem(actId, item.getItemid())) {
                continue;
            }
            item.setActid(actId);
            LargeViewParam key = new LargeViewParam();
            key.gsonData = item.getData();
            key.mineType = item.getType() != null && item.getType() == 1 ? 1 : 0;
            params.add(key);

            boolean isLocalKey = ActivityMgr.isLocal(item);
            MediaItem mediaItem = new MediaItem(isLocalKey, item, mBid);
            analyzedItems.add(mediaItem);
        }

        // An uploaded activity with nothing left to show is handled as a delete, with fileFormActi
        // true so the refresh still runs.
        if (ArrayUtils.isEmpty(analyzedItems)) {
            onDeleteActivity(actId, true);
            return;
        }
        try {
            // Moves the cached extra data from the placeholder id to the uploaded activity.
            removeActivityExtraItem(localId);
            addActivityExtraData(activity);
            mActiMeidaItems.addAll(position, analyzedItems);
            mLargeViewParams.addAll(position, params);
            // mItems is rebuilt from the updated params, and doOnNext then rebinds the adapter.
            initItems();

            doOnNext();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the pages of one edited activity at its old position with the same remove, rebuild
     * and insert steps as onActivityUploaded, without removing the old cache entry first.
     */
    private void refreshActivity(long actId) {
        if (ArrayUtils.isEmpty(mActiMeidaItems) || mLargeViewParams == null) {
            onBack();
            return;
        }
        Activity activity = findActivity(actId);
        if (activity == null || ArrayUtils.isEmpty(activity.getItemList())) {
            onDeleteActivity(actId, false);
            return;
        }

        int position = -1;
        for (int i = mActiMeidaItems.size() - 1; i >= 0; i--) {
            MediaItem mediaItem = mActiMeidaItems.get(i);
            if (mediaItem != null && mediaItem.actId == actId) {
                ArrayUtils.removeItem(mActiMeidaItems, i);
                mLargeViewParams.remove(i);
                position = i;
            }
        }
        if (position == -1) {
            return;
        }

        List<MediaItem> analyzedItems = new ArrayList<>();
        ArrayList<LargeViewParam> params = new ArrayList<>();
        for (int i = 0; i < activity.getItemList().size(); i++) {
            ActivityItem item = activity.getItemList().get(i);
            if (!(isValidType(item))) {
                continue;
            }

            if (TextUtils.isEmpty(item.getData())) {
                continue;
            }
            boolean isFavor = isFavorItem(actId, item.getItemid());
            if (!isFavor) {
                continue;
            }
            item.setActid(actId);
            LargeViewParam key = new LargeViewParam();
            key.gsonData = item.getData();
            key.mineType = item.getType() != null && item.getType() == 1 ? 1 : 0;
            params.add(key);

            boolean isLocalKey = ActivityMgr.isLocal(item);
            MediaItem mediaItem = new MediaItem(isLocalKey, item, mBid);
            analyzedItems.add(mediaItem);
        }

        if (ArrayUtils.isEmpty(analyzedItems)) {
            onDeleteActivity(actId, true);
            return;
        }
        try {
            addActivityExtraData(activity);
            mActiMeidaItems.addAll(position, analyzedItems);
            mLargeViewParams.addAll(position, params);
            initItems();

            doOnNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param actid
     * @param fileFormActi 为 true 时即使没有找到该活动的条目也继续刷新
     */
    protected void onDeleteActivity(long actid, boolean fileFormActi) {
        if (ArrayUtils.isEmpty(mActiMeidaItems) || mLargeViewParams == null) {
            notifyDataSetChanged();
            onBack();
            return;
        }

        int deleteNum = 0;
        int deletePosition = -1;
        boolean curLocalDel = false;
        for (int i = mActiMeidaItems.size() - 1; i >= 0; i--) {
            MediaItem mediaItem = mActiMeidaItems.get(i);
            if (mediaItem == null || mediaItem.actId == actid) {
                ArrayUtils.removeItem(mActiMeidaItems, i);
                mLargeViewParams.remove(i);
                if (deletePosition == -1) {
                    deletePosition = i;
                }
                deleteNum++;
                curLocalDel = true;
            }
        }

        // Nothing matched and no refresh was forced, so the pager stays unchanged.
        if (!curLocalDel && !fileFormActi) {
            return;
        }
        removeActivityExtraItem(actid);
        if (ArrayUtils.isEmpty(mActiMeidaItems)) {
            notifyDataSetChanged();
            onBack();
        } else {
            // A selection after the removed range moves back: selection 6 with items 2 and 3
            // removed (deletePosition 3, count 2) becomes 4. A deleted current page keeps its
            // index and so shows the next item.
            if (mSelectedPosition > deletePosition) {
                mSelectedPosition = Math.max(0, mSelectedPosition - deleteNum);
            }

            initItems();
            doOnNext();
        }
    }

    private boolean isH265() {
        FileData fileData = getCurrentFileData();
        return FileDataUtils.isH265(fileData);
    }

    /**
     * For example, actId 12 and itemId 3 give "12_3". When both are 0 or less the key is null, so
     * onPageSelected treats the page as new.
     */
    private String getMediaKey(MediaItem mediaItem) {
        if (mediaItem != null && (mediaItem.itemId > 0 || mediaItem.actId > 0)) {
            return mediaItem.actId + "_" + mediaItem.itemId;
        }
        return null;
    }

    /**
     * Resets one-shot state before a full refresh. Clearing the bar tags stops updateTopBar and
     * updateBottomBar from skipping the same activity.
     */
    protected void clearFlag() {
        needRestoreOnLayout = true;
        currentMediaKey = null;
        bottomBar.setTag(null);
        topBar.setTag(null);
        loadMoreStartTime = -1;
        loadMoreEndTime = -1;
        DWViewUtils.setViewGone(maskView);
    }

    protected void addActivityExtraData(Activity activity) {
        if (activity != null) {
            if (activityExtraItems == null) {
                activityExtraItems = new LongSparseArray<>();
            }
            ActivityExtraItem tmpItem = new ActivityExtraItem(activity);
            activityExtraItems.put(V.tl(activity.getActid()), tmpItem);
        }
    }

    protected ActivityExtraItem getActivityExtraItem(long actId) {
        if (activityExtraItems == null) {
            return null;
        }
        // Returns null for an id with no cached extra data; callers then show empty counts.
        return activityExtraItems.get(actId);
    }

    protected void removeActivityExtraItem(long actId) {
        if (activityExtraItems == null) {
            return;
        }
        activityExtraItems.remove(actId);
    }

    protected void removeAllActivityExtraItem() {
        if (activityExtraItems == null) {
            return;
        }
        activityExtraItems.clear();
    }

    //---------------------------- part share to quick like ----------------------------

    private void toggleLike() {
        ActivityExtraItem item = getActivityExtraItem(mActId);
        if (item == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (item.ownerType != 0 && item.ownerType != 9999) {
            this.addQuickLike(mActId, item, 9999);
            map.put("Type1", "0");
        } else {
            this.addQuickLike(mActId, item, 2);
            map.put("Type1", "1");
        }

        logEvent("Like", getLogTrackInfo(), map);
    }

    /**
     * Long-press on like opens the quick-like picker under the like button. The picker is created
     * lazily, and a second call while it is open does nothing.
     */
    private void showQuickLikePop() {
        if (mLikePopView == null) {
            mLikePopView = new QuickLikePopView(this, this::onQuickLikeSelected);
        }
        if (mLikePopView.isShowing()) {
            return;
        }

        mLikePopView.showAsDropDown(zanBtn);
        HashMap<String, String> map = new HashMap<>();
        map.put("Type1", "2");
        logEvent("Like", getLogTrackInfo(), map);
    }

    private void onQuickLikeSelected(int likeType) {
        ActivityExtraItem item = getActivityExtraItem(mActId);
        if (item == null) {
            return;
        }
        addQuickLike(mActId, item, likeType);
    }

    /**
     * Sending the type that is already set sends 9999 instead. For example, ownerType 3 with 3
     * chosen sends 9999.
     */
    private void addQuickLike(long actId, ActivityExtraItem item, int type) {
        QuickLike quickLike = new QuickLike();
        quickLike.setActid(actId);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(item.ownerName);
        if (item.ownerType != type) {
            quickLike.setType(type);
        } else {
            quickLike.setType(9999);
        }

        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity activity = mgr.findActivity(mBid, mActId);
        // For local activities the counts update at once when addQuickLike returns nonzero. Other
        // changes arrive through the /acti/quicklike messages.
        if (mgr.addQuickLike(activity, quickLike, 0, 0, false, false, false) != 0) {
            boolean isLocal = ActivityMgr.isLocal(activity);
            if (isLocal) {
                updateQuickLike(actId, type);
            }
        }
    }

    private void onQuickLikeMessage(Message msg) {
        if (msg == null || msg.getData() == null) {
            return;
        }
        Bundle data = msg.getData();
        long actId = data.getLong("actid", 0);
        int type = data.getInt("type", 0);
        if (isMessageOK(msg)) {
            updateQuickLike(actId, type);
        }
    }

    /**
     * zanNum counts only type-2 reactions: going from 2 to 9999 takes 5 down to 4, and going from
     * 9999 to 2 raises it. The view is redrawn only when the activity is current.
     */
    private void updateQuickLike(long actId, int type) {
        ActivityExtraItem item = getActivityExtraItem(actId);
        if (item != null) {
            if (item.ownerType != type) {
                if (item.ownerType == 2) {
                    item.zanNum--;
                }
                item.ownerType = type;
                if (type == 2) {
                    item.zanNum++;
                }
                if (mActId == actId) {
                    updateZanView(item);
                }
            }
        }
    }

    //---------------------------- part comment ----------------------------

    private void onCommentAdded(Message msg) {
        onCommentMessage(msg, true);
    }

    private void onCommentDeleted(Message msg) {
        onCommentMessage(msg, false);
    }

    private void onCommentMessage(Message msg, boolean isAdd) {
        if (msg != null && msg.getData() != null) {
            updateCommentNum(msg.getData().getLong("actid", 0), isAdd);
        }
    }

    /**
     * Changes the cached comment count by one and redraws only when the activity is on screen.
     */
    private void updateCommentNum(long actId, boolean isAdd) {
        ActivityExtraItem item = getActivityExtraItem(actId);
        if (item != null) {
            if (isAdd) {
                item.commentNum++;
            } else {
                item.commentNum--;
            }
            if (mActId == actId) {
                updateCommentView(item);
            }
        }
    }

    //---------------------------- part top data ----------------------------
    private void updateOrientationViews(boolean isPortrait) {
        // Portrait shows the description, action row and top background. Landscape hides them and
        // keeps the bottom bar only for videos, which need the seek controls.
        if (isPortrait) {
            DWViewUtils.setViewVisible(desTextView);
            DWViewUtils.setViewVisible(bottomOperBar);
            DWViewUtils.setViewVisible(topBarBg);

            setStatusBarVisible(DWViewUtils.isViewVisible(topBar));
            if (barsShown) {
                DWViewUtils.setViewVisible(bottomBar);
            }
        } else {
            desTextView.hide(false);
            DWViewUtils.setViewGone(desTextView);
            DWViewUtils.setViewGone(bottomOperBar);
            DWViewUtils.setViewGone(topBarBg);

            setStatusBarVisible(false);
            if (!isVideoShow()) {
                DWViewUtils.setViewInVisible(bottomBar);
            }
        }
    }

    /**
     * true clears FLAG_FULLSCREEN and shows the status bar over the content; false hides the
     * status bar.
     */
    private void setStatusBarVisible(boolean immersive) {
        if (immersive) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DWStatusBarUtils.setStatusBarFullScreenV1(this, false, true);
        } else {
            BTStatusBarUtil.setNoStatusBarScreen(this, true);
        }
    }

    // ---------------------------- part slide out ----------------------------

    private void onSlideOut() {
        doSlideOut();
    }

    private void onImageLongClick() {
        showShareBar();
    }

    private void toggleBars() {
        if (barsShown) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void doSlideOut() {
        // The animated exit needs a dragged view and a recorded touch point. The touch coordinates
        // are reset to -1 afterwards so the next drag starts fresh.
        if (dragView != null && SlideOutHelper.touchX > 0 && SlideOutHelper.touchY > 0) {
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishWithSlideOut();
                    SlideOutHelper.touchX = -1;
                    SlideOutHelper.touchY = -1;

                    BTViewUtils.setViewGone(dragView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finishWithSlideOut();
                    SlideOutHelper.touchX = -1;
                    SlideOutHelper.touchY = -1;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            // The background turns fully transparent before the view animates out.
            setBackgroundAlpha(0);
            SlideOutHelper.animSlideOut(dragView, listener);
        } else {
            finishWithSlideOut();
        }
    }

    private void setBackgroundAlpha(int alpha) {
        if (rootView == null) {
            return;
        }

        Drawable background = rootView.getBackground();
        if (background == null) {
            return;
        }

        // mutate gives this view its own drawable state, so changing the alpha does not affect
        // other views sharing the same background resource. alpha ranges from 0 to 255.
        background.mutate().setAlpha(alpha);
    }

    /**
     * Leaving depends on onBack; the exit transition is replaced with the slide-out animation.
     */
    private void finishWithSlideOut() {
        onBack();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    //---------------------------- part message ----------------------------

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("key_slide_out_from_video", message -> {
            onSlideOutMessage(message);
        });

        // 收藏
        registerMessageReceiver("/acti/item/like/add", message -> {
            onFavorAdded(message);
        });

        // 取消收藏
        registerMessageReceiver("/acti/item/like/del", message -> {
            onFavorDeleted(message);
        });

        // 删除活动
        registerMessageReceiver("/acti/del/single", message -> {
            onActivityDeleted(message);
        });

        // 修改活动
        registerMessageReceiver("/acti/update", message -> {
            onActivityUpdated(message);
        });

        // 新增活动
        registerMessageReceiver("/acti/new", message -> {
            onActivityUploaded(message);
        });


        registerMessageReceiver("/acti/quicklike/add", message -> {
            onQuickLikeAdded(message);
        });

        registerMessageReceiver("/acti/quicklike/remove", message -> {
            onQuickLikeRemoved(message);
        });

        registerMessageReceiver("/acti/comment/reply/add", message -> {
            onCommentAdded(message);
        });

        registerMessageReceiver("/acti/comment/delete", message -> {
            onCommentDeleted(message);
        });
    }

    /**
     * Ignored before initPart2. Otherwise the slide-out runs 50 ms later on the application
     * handler.
     */
    private void onSlideOutMessage(Message message) {
        if (initialized) {
            MyApplication.mHandler.postDelayed(this::onDelayedSlideOut, 50);
        }
    }

    private void onDelayedSlideOut() {
        finishWithSlideOut();
    }

    private void onFavorAdded(Message message) {
        if (isMessageOK(message)) {
            // The success toast or dialog is skipped while paused, and the album refresh is
            // skipped with it.
            if (isPaused) {
                return;
            }
            AlbumUtil.sendRefreshAlbumList();
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            long last = spMgr.getLastCloudAlbumTime();
            long max = 60;
            // Whole days since the last cloud-album notice: 61 days gives 61 ≥ 60, so the dialog
            // shows and the time is stored again. Fewer days show a plain toast.
            long intervalDay = ((System.currentTimeMillis() - last) / 1000 / 60 / 60 / 24);
            if (intervalDay >= max) {
                CloudAlbumNoticeDialog.show(this, null);
                spMgr.setLastCloudAlbumTime(System.currentTimeMillis());
            } else {
                CommonUI.showTipInfo(this, R.string.favorite_add);
            }
        } else {
            // The server's error text is preferred; otherwise the error code in arg1 is shown.
            if (!TextUtils.isEmpty(getErrorInfo(message))) {
                CommonUI.showError(this, getErrorInfo(message));
            } else {
                CommonUI.showError(this, message.arg1);
            }
        }
    }

    private void onFavorDeleted(Message message) {
        if (isMessageOK(message)) {
            AlbumUtil.sendRefreshAlbumList();
            CommonUI.showTipInfo(this, R.string.favorite_remove);
        } else {
            if (!TextUtils.isEmpty(getErrorInfo(message))) {
                CommonUI.showError(this, getErrorInfo(message));
            } else {
                CommonUI.showError(this, message.arg1);
            }
        }
    }

    private void onActivityDeleted(Message message) {
        // The wait view from deleteCurrentFile is hidden whatever the result.
        hideBTWaittingView();
        if (isMessageOK(message)) {
            Bundle bundle = message.getData();
            long actid = bundle.getLong("actid", 0);
            onDeleteActivity(actid, false);
        } else {
            CommonUI.showError(this, message.arg1);
        }
    }

    private void onActivityUpdated(Message message) {
        hideBTWaittingView();
        if (isMessageOK(message)) {
            Bundle bundle = message.getData();
            long actid = bundle.getLong("actid", 0);
            refreshActivity(actid);
        }
        // Cleared even on failure, so a failed edit does not leave the screen marked as editing.
        isEditingActivity = false;
    }

    private void onActivityUploaded(Message message) {
        Bundle bundle = message.getData();
        if (isMessageOK(message)) {
            // lactid is the local placeholder id and actid the uploaded activity id.
            long localActId = bundle.getLong("lactid", 0);
            long actId = bundle.getLong("actid", 0);
            onActivityUploaded(actId, localActId);
        }
    }

    private void onQuickLikeAdded(Message message) {
        onQuickLikeMessage(message);
    }


    private void onQuickLikeRemoved(Message message) {
        onQuickLikeMessage(message);
    }

    //---------------------------- part photo ----------------------------

    @Override
    public void onEditPhoto(String filePath, String fid) {
        // Starts an edit with the camera result. On success the current item's activity is rebuilt
        // at once.
        isEditingActivity = addPhotoHelper.editActivityFromBCamera(filePath, 0, 0, 0, fid, false);
        if (isEditingActivity) {
            MediaItem mediaItem = getCurrentMediaItem();
            refreshActivity(mediaItem != null ? mediaItem.actId : 0);
        }
    }

    //---------------------------- part file operate ----------------------------

    private boolean deleteFileFromActivity(final FileData fd, long bid, long actId) {
        if (fd == null) {
            return false;
        }
        long fid = 0;
        if (fd.getFid() != null) {
            fid = fd.getFid();
        }

        boolean targetIsDeleted = false;
        List<ActivityItem> itemList = null;
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
        if (activity == null) {
            activity = BTEngine.singleton().getActivityMgr().findActivityInDB(actId);
        }
        if (activity != null) {
            itemList = activity.getItemList();
        }
        if (itemList != null) {
            boolean find = false;
            int pos = -1;
            for (int i = 0; i < itemList.size(); i++) {
                ActivityItem ai = itemList.get(i);
                if (!(isValidType(ai))) {
                    continue;
                }

                String data = ai.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                long targetFid = 0;
                // Items whose data cannot be turned into FileData, or whose fid is null, never
                // match.
                FileData mediaFd = FileDataUtils.createFileData(data);
                if (mediaFd != null && mediaFd.getFid() != null) {
                    targetFid = mediaFd.getFid();
                    if (fid == targetFid) {
                        find = true;
                        pos = i;
                        break;
                    }
                }
            }
            if (find) {
                itemList.remove(pos);
                targetIsDeleted = true;
            }
            if (targetIsDeleted) {
                Calendar cd = new GregorianCalendar();
                cd.setTime(activity.getActiTime());
                int year = cd.get(Calendar.YEAR);
                // Calendar.MONTH starts at 0, so 1 is added before the year and month go to the
                // manager.
                int month = cd.get(Calendar.MONTH) + 1;
                // With only non-content items left and no description, the whole activity is
                // deleted.
                if (ActivityMgr.isOnlyNoneContentType(itemList)
                        && TextUtils.isEmpty(activity.getDes())) {
                    BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                } else {
                    Activity newActivity = new Activity();
                    newActivity.setActid(activity.getActid());
                    newActivity.setActiTime(activity.getActiTime());
                    newActivity.setBID(activity.getBID());
                    newActivity.setCommentList(activity.getCommentList());
                    newActivity.setCommentNum(activity.getCommentNum());
                    newActivity.setCreateTime(activity.getCreateTime());
                    newActivity.setDes(activity.getDes());
                    for (int i = 0; i < itemList.size(); i++) {
                        ActivityItem item = itemList.get(i);
                        if (item != null) {
                            // Every remaining item is set to local 0, while the new activity is
                            // set to local 1.
                            item.setLocal(0);
                        }
                    }
                    newActivity.setItemList(itemList);
                    newActivity.setItemNum(itemList.size());
                    newActivity.setLocal(1);
                    if (ActivityMgr.isLocal(activity)) {
                        // An existing isEdit value is kept only for local activities; others start
                        // at 0.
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
                    BTEngine.singleton().getActivityMgr().editActivity(
                            activity, newActivity, year, month);
                }
            }
        }
        return targetIsDeleted;
    }

    /**
     * Any failure, such as a missing list, a position out of range or a non-FileData value,
     * returns null.
     */
    private FileData getCurrentFileData() {
        try {
            return (FileData) mItems.get(mSelectedPosition).avatarItem.fileData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Activity findActivity(long actId) {
        if (activityMgr != null) {
            Activity activity = activityMgr.findActivity(mBid, actId);
            if (activity == null) {
                activity = activityMgr.findActivityInDB(actId);
            }
            return activity;
        }
        return null;
    }

    private boolean isCurrentLocal() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return false;
        }
        return mediaItem.local;
    }

    private void showDeleteDialog() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        String msg = "";
        // Photo (type 0) asks the prompt helper for kind 1 and video (type 1) for kind 2. Other
        // types get an empty message.
        if (mediaItem.type == 0) {
            msg = CommonUI.getDeleteActPrompt(this, mBid, mActId, 1);
        } else if (mediaItem.type == 1) {
            msg = CommonUI.getDeleteActPrompt(this, mBid, mActId, 2);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt), msg,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentFile();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void deleteCurrentFile() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        // Deleting needs a network; without one, error code 200 is shown.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        // The wait view stays up until the delete or update message hides it.
        if (deleteFileFromActivity(getCurrentFileData(), mBid,
                mediaItem.actId)) {
            showBTWaittingView(false);
        }
    }

    private void saveCurrentFile() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        if (mediaSaveHelper != null) {
            // Type 1 saves as a video; every other type saves as a photo. The local flag is passed
            // so the helper can pick the source.
            if (mediaItem.type == 1) {
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Download_Video", null, null);
                mediaSaveHelper.saveVideo(this, mediaItem.local, getCurrentFileData());
            } else {
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Download_Photo", null, null);
                mediaSaveHelper.savePhoto(this, mediaItem.local, getCurrentFileData());
            }
        }
    }

    private void initBottomBar() {
        bottomBar = editLayout.findViewById(R.id.bottom_bar);
        initDesView();
        bottomOperBar = bottomBar.findViewById(R.id.bottom_oper_bar);

        videoBar = bottomBar.findViewById(R.id.bottom_video_bar);
        playStatusIv = bottomBar.findViewById(R.id.img_play_status);
        currentTimeTv = bottomBar.findViewById(R.id.tv_current_time);
        totalTimeTv = bottomBar.findViewById(R.id.tv_total_time);
        videoSeekBar = bottomBar.findViewById(R.id.sb_video_progress);
        commentTv = bottomBar.findViewById(R.id.bottom_oper_comment_tv);
        zanTv = bottomBar.findViewById(R.id.bottom_oper_zan_tv);
        zanIv = bottomBar.findViewById(R.id.bottom_oper_zan_iv);
        // The comment and like buttons are found from the activity root, not from bottomBar.
        commentBtn = findViewById(R.id.bottom_oper_comment);
        commentBtn.setOnClickListener(this::onCommentClick);
        zanBtn = findViewById(R.id.bottom_oper_zan);
        zanBtn.setOnClickListener(this::onZanClick);
        zanBtn.setOnLongClickListener(this::onZanLongClick);
        bottomBar.findViewById(R.id.btn_share).setOnClickListener(this::onShareClick);
        // Progress is counted in thousandths of the duration, so 500 is the middle of the video.
        videoSeekBar.setMax(1000);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int fakeProgress, boolean fromUser) {
                if (fromUser && videoPlayer != null) {
                    long duration = videoPlayer.getVideoDuration();
                    if (duration < 0) {
                        duration = 0;
                    }
                    long progress = fakeProgress * duration / 1000;
                    if ((duration - progress) < 500L) {
                        progress = duration - 500L;
                        if (progress < 0) {
                            progress = 0;
                        }
                    }
                    // Seeks with the play state saved when the drag began, so a playing video
                    // continues after the drag. While dragging, only the time text changes.
                    videoPlayer.seek(progress, wasPlaying);
                    if (isSeeking) {
                        setPosition(progress, duration, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
                if (videoPlayer != null) {
                    wasPlaying = videoPlayer.isPlaying();
                    videoPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
            }
        });
        // The same internal click helper as the rotate button, here also given a value of 250.
        playStatusIv.setOnClickListener(BTViewUtils.createInternalClickListener((v) -> {
            onPlayStatusClick(v);
        }, 250L));
    }

    private void onCommentClick(View v) {
        toComment();
    }

    private void onZanClick(View v) {
        toggleLike();
    }

    private boolean onZanLongClick(View v) {
        showQuickLikePop();
        return true;
    }

    private void onShareClick(View v) {
        showOnlyShareBar();
        logEvent("Click_Share", getLogTrackInfo(), null);
    }

    /**
     * Local videos do not play here, so only a tip is shown. userPaused becomes the negation of
     * playOrPause's result.
     */
    private void onPlayStatusClick(View v) {
        FileItem item = getCurrentItem();
        if (item != null && item.local) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_act_share_dis_tip);
            return;
        }
        if (videoPlayer != null) {
            userPaused = !videoPlayer.playOrPause();
        }
    }

    private void toComment() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", mediaItem.actId);
        intent.putExtra("from_album", false);
        intent.putExtra("to_recyclerview_bottom", true);
        startActivity(intent);
        logEvent("Click_Comment", getLogTrackInfo(), null);
    }

    /**
     * Sizes are given in dp. The background-state listener shows the mask whenever the description
     * expands.
     */
    private void initDesView() {
        desTextView = bottomBar.findViewById(R.id.bottom_bar_des);
        desTextView.setClickable(true);
        desTextView.setTextSize(13);
        desTextView.setTextViewPadding(BTScreenUtils.dp2px(this, 16), BTScreenUtils.dp2px(this, 16));
        desTextView.setSpacing(BTScreenUtils.dp2px(this, 4));
        desTextView.setExpandText(getString(R.string.str_baby_dynamic_full_text));
        desTextView.setBackGroundStateListener(newState -> onDesBackgroundStateChanged(newState));
        maskView.setOnClickListener(v -> onMaskClick(v));
    }

    /**
     * The mask shows only while the bottom bar is visible and the description is expanded, and the
     * expansion is logged.
     */
    private void onDesBackgroundStateChanged(boolean isShow) {
        if (DWViewUtils.isViewVisible(bottomBar) && isShow) {
            DWViewUtils.setViewVisible(maskView);
            logEvent("Click_Full", getLogTrackInfo(), null);
        } else {
            DWViewUtils.setViewGone(maskView);
        }
    }

    private void onMaskClick(View v) {
        desTextView.hide(true);
    }

    /**
     * 15000 ms of 60000 gives progress 250. A zero duration gives 0, and the total time is written
     * only when the duration is positive.
     */
    protected void setPosition(long pos, long duration, boolean setTime) {
        if (videoSeekBar != null && setTime) {
            int progress = 0;
            if (duration > 0) {
                progress = (int) (pos * 1000 / duration);
            }
            videoSeekBar.setProgress(progress);
        }
        if (currentTimeTv != null) {
            String t = formatTime(pos);
            currentTimeTv.setText(t);
        }
        if (totalTimeTv != null && duration > 0) {
            String t = formatTime(duration);
            totalTimeTv.setText(t);
        }
    }

    private void updatePlayStatusIcon(boolean isPlay) {
        if (playStatusIv != null) {
            if (!isPlay) {
                playStatusIv.setImageResource(R.drawable.icon_auto_play_large_view_play);
            } else {
                playStatusIv.setImageResource(R.drawable.icon_auto_play_large_view_pause);
            }
        }
    }

    /**
     * Rounds to the nearest second: 59500 ms gives "01:00" and 1499 ms gives "00:01". Minutes are
     * not limited, so two hours shows as "120:00".
     */
    private String formatTime(long millis) {
        long second = (millis + 500) / 1000;
        int m = (int) (second / 60);
        int s = (int) (second % 60);
        String tmp = m < 10 ? "0" + m : m + "";
        tmp += ":";
        tmp += s < 10 ? "0" + s : s + "";
        return tmp;
    }

    /**
     * Labels the activity date as today or yesterday only within the same month and year; any
     * other date uses the localized format.
     */
    private void updateDate(long timeTime) {
        Date dateTime = new Date(timeTime);
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(dateTime);
        int createYear = calendar.get(Calendar.YEAR);
        int createDay = calendar.get(Calendar.DATE);
        int createMouth = calendar.get(Calendar.MONTH);

        Calendar calendar1 = DateUtils.calendarInstance();
        calendar1.setTime(new Date());
        int nowYear = calendar1.get(Calendar.YEAR);
        int nowDay = calendar1.get(Calendar.DATE);
        int nowMouth = calendar1.get(Calendar.MONTH);

        if (createYear == nowYear && nowMouth == createMouth) {
            if (createDay == nowDay) {
                dateTv.setText(R.string.str_today);
            } else if ((nowDay - 1) == createDay) {
                dateTv.setText(R.string.str_yestoday);
            } else {
                dateTv.setText(DateConverter.getDataFormat1(dateTime, this));
            }
        } else {
            dateTv.setText(DateConverter.getDataFormat1(dateTime, this));
        }
    }

    //时间
    private void updateBabyAge(long photoTimeTime) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(mBid);
        if (baby == null) {
            return;
        }
        Date babyBirthDay = baby.getBirthday();
        Date photoTime = new Date(photoTimeTime);

        boolean isPregnancy = BabyDataUtils.isPregnancy(baby);
        boolean isBorned = BabyDataUtils.isBorned(baby);

        int day;
        // Pregnant babies count days with the pregnancy calculation; others count days from the
        // birthday.
        if (isPregnancy) {
            day = BTDateUtils.calculateDay(baby, photoTime);
        } else {
            day = ConfigDateUtils.calculateDay(babyBirthDay, photoTime);
        }
        String yunDay = null;
        String label;
        if (isPregnancy) {
            label = BtTimeLineUtils.getFestival(this, babyBirthDay, photoTime);
            // Within 42 weeks of pregnancy a festival label wins, then the pregnancy day. Later
            // dates fall back to the weekday.
            if (BTDateUtils.in42Weeks(day)) {
                if (TextUtils.isEmpty(label)) {
                    yunDay = BTDateUtils.getYunDay(this, day);
                }
            } else if (TextUtils.isEmpty(label)) {
                Calendar cd = DateUtils.calendarInstance();
                cd.setTime(photoTime);
                // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives 0 to 6.
                label = ConfigCommonUtils.toLocalWeek(this, cd.get(Calendar.DAY_OF_WEEK) - 1);
            }
        } else if (day >= 1) {
            ArrayList<Integer> intervals = BTDateUtils.calendarInterval(photoTime, babyBirthDay);
            int year = 0;
            int month = 0;
            int dayOfMonth = 0;
            if (null != intervals) {
                year = intervals.get(0);
                month = intervals.get(1);
                dayOfMonth = intervals.get(2);
            }

            // Under two years, day 31 and day 100 get their own labels. Otherwise whole months, a
            // festival, a day count below 100, or the full age is used, in that order.
            if (BtTimeLineUtils.isLess2YearsOld(year, month, dayOfMonth)) {
                if (day == 31) {
                    label = getString(R.string.str_babyinfo_30days);
                } else if (day == 100) {
                    label = getString(R.string.str_timelinestatis_days100);
                } else {
                    label = DateUtils.getFullMonths(this, babyBirthDay, photoTime);
                    if (TextUtils.isEmpty(label)) {
                        label = BtTimeLineUtils.getFestival(this, babyBirthDay, photoTime);
                        if (TextUtils.isEmpty(label)) {
                            if (day < 100) {
                                label = getResources().getQuantityString(
                                        R.plurals.str_timelinestatis_days, day, day);
                            } else {
                                label = BTDateUtils.getBabyAge(this,
                                        babyBirthDay, photoTime, true);
                            }
                        }
                    }
                }
            } else {
                label = DateUtils.getFullMonths(this, babyBirthDay, photoTime);
                if (TextUtils.isEmpty(label)) {
                    label = BtTimeLineUtils.getFestival(this, babyBirthDay, photoTime);
                }
                if (TextUtils.isEmpty(label)) {
                    label = BTDateUtils.getBabyAge(this,
                            babyBirthDay, photoTime, true);
                }
            }
        } else if (isBorned) {
            // For a photo taken before a born baby's birthday, days are counted against the
            // expected date. Day 1 to 294 shows a pregnancy day unless a festival applies.
            int bornDay = ConfigDateUtils.calculateBorn(baby.getEdcTime(), photoTime);
            if (bornDay > 0 && bornDay <= 294) {
                label = BtTimeLineUtils.getFestival(this, babyBirthDay, photoTime);
                if (TextUtils.isEmpty(label)) {
                    yunDay = BTDateUtils.getYunDay(this, bornDay);
                }
            } else {
                label = getBabyAgeLabel(photoTime, baby.getBirthday());
            }
        } else {
            label = getBabyAgeLabel(photoTime, baby.getBirthday());
        }
        if (!TextUtils.isEmpty(yunDay)) {
            babyAgeTv.setText(yunDay);
        } else {
            babyAgeTv.setText(label);
        }
    }

    /**
     * Returns null without both dates. Otherwise it returns a festival label or the local weekday
     * name.
     */
    private String getBabyAgeLabel(Date date, Date bornDate) {
        if (date == null || bornDate == null) {
            return null;
        }
        String label = BtTimeLineUtils.getFestival(this, bornDate, date);
        if (label == null) {
            Calendar cd = DateUtils.calendarInstance();
            cd.setTime(date);
            return ConfigCommonUtils.toLocalWeek(this, cd.get(Calendar.DAY_OF_WEEK) - 1);
        }
        return label;
    }

    /**
     * The video bar shows only for videos. The time resets unless a position is waiting to be
     * restored. userPaused is cleared so the new media can autoplay.
     */
    private void updateVideoBar(int duration, boolean isVideo) {
        if (isVideo) {
            DWViewUtils.setViewVisible(videoBar);
        } else {
            DWViewUtils.setViewGone(videoBar);
        }
        if (pos == 0) {
            currentTimeTv.setText("00:00");
            videoSeekBar.setProgress(0);
        }
        if (duration <= 0) {
            totalTimeTv.setText("00:00");
        } else {
            String tmp = formatTime(duration);
            totalTimeTv.setText(tmp);
        }
        userPaused = false;
    }

    private void updateBars(MediaItem item) {
        if (item != null) {
            boolean isVideo = item.type == 1;
            updateBottomBar(item, isVideo);
            updateTopBar(item, isVideo);
        }
    }

    private void updateBottomBar(MediaItem item, boolean isVideo) {
        updateVideoBar(item.duration, isVideo);
        // Several items of one activity share the same description and counts, so the bottom bar
        // is refilled only when the activity id in its tag changes.
        if (bottomBar.getTag() instanceof String) {
            String tag = (String) bottomBar.getTag();
            if (String.valueOf(item.actId).equals(tag)) {
                return;
            }
        }
        bottomBar.setTag(String.valueOf(item.actId));
        ActivityExtraItem extraItem = getActivityExtraItem(item.actId);
        if (extraItem != null) {
            // In landscape, or with no description, the text is collapsed and cleared so no old
            // text stays visible.
            if (!TextUtils.isEmpty(extraItem.desc) && !isLandscape()) {
                int[] result = desTextView.setText(extraItem.desc, null, true, false, extraItem.showHeight,
                        extraItem.hideHeight);
                extraItem.showHeight = result[0];
                extraItem.hideHeight = result[1];
            } else {
                desTextView.hide(false);
                desTextView.setText(null, null, true, false, 0, 0);
            }
            updateCommentView(extraItem);
            updateZanView(extraItem);
        } else {
            desTextView.setText(null, null, true, false, 0, 0);
            updateCommentView(null);
            updateZanView(null);
        }
        // Counts the activity as viewed whenever its bottom bar is filled.
        viewedActIds.add(item.actId);
    }

    /**
     * Skips work like updateBottomBar, because date and age are the same for every item of one
     * activity.
     */
    private void updateTopBar(MediaItem item, boolean isVideo) {
        if (topBar.getTag() instanceof String) {
            String tag = (String) topBar.getTag();
            if (String.valueOf(item.actId).equals(tag)) {
                return;
            }
        }
        topBar.setTag(String.valueOf(item.actId));
        updateDate(item.actTime);
        updateBabyAge(item.actTime);
    }

    /**
     * No reaction (0 or 9999) shows the empty icon, with the count only when it is positive. Type
     * 2 shows the liked icon and count. Other types show their quick-like icon and label instead
     * of the count.
     */
    private void updateZanView(ActivityExtraItem item) {
        if (item != null) {
            if (item.ownerType == 9999 || item.ownerType == 0) {
                this.zanIv.setImageResource(R.drawable.icon_auto_play_large_view_zan_n);
                if (item.zanNum > 0) {
                    // The padding grows from 6 dp to 12 dp whenever a label sits beside the icon.
                    setHorizontalPadding(zanBtn, BTScreenUtils.dp2px(this, 12));
                    DWViewUtils.setViewVisible(zanTv);
                    zanTv.setText(String.valueOf(item.zanNum));
                } else {
                    setHorizontalPadding(zanBtn, BTScreenUtils.dp2px(this, 6));
                    DWViewUtils.setViewGone(zanTv);
                }
            } else {
                setHorizontalPadding(zanBtn, BTScreenUtils.dp2px(this, 12));
                DWViewUtils.setViewVisible(zanTv);

                if (item.ownerType == 2) {
                    zanIv.setImageResource(R.drawable.icon_auto_play_large_view_zan_y);
                    zanTv.setText(String.valueOf(item.zanNum));
                } else {
                    zanIv.setImageResource(ResourceUtil.getQuickLikeDrawable(item.ownerType));
                    zanTv.setText(ResourceUtil.getQuickLikeStr(this, item.ownerType));
                }
            }
        } else {
            setHorizontalPadding(zanBtn, BTScreenUtils.dp2px(this, 6));
            this.zanIv.setImageResource(R.drawable.icon_auto_play_large_view_zan_n);
            DWViewUtils.setViewGone(zanTv);
        }
    }

    /**
     * The count is shown only when positive, and the padding is 12 dp with the count or 6 dp
     * without, to match the like button.
     */
    private void updateCommentView(ActivityExtraItem item) {
        if (item != null) {
            if (item.commentNum > 0) {
                DWViewUtils.setViewVisible(commentTv);
                this.commentTv.setText(String.valueOf(item.commentNum));
                setHorizontalPadding(commentBtn, BTScreenUtils.dp2px(this, 12));
            } else {
                DWViewUtils.setViewGone(commentTv);
                setHorizontalPadding(commentBtn, BTScreenUtils.dp2px(this, 6));
            }
        } else {
            DWViewUtils.setViewGone(commentTv);
            setHorizontalPadding(commentBtn, BTScreenUtils.dp2px(this, 6));
        }
    }

    private void setHorizontalPadding(View view, int padding) {
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    /**
     * Creates the player once and reuses it for every page. It loops with no limit and needs 1500
     * of buffer before playback.
     */
    private void initPlayer() {
        if (videoPlayer == null) {
            playerParams = new PlayerParams();
            playerParams.setAllow4GBuffer(true)
                    .setAutoAdjustSurface(false)
                    .setLoop(true, -1);

            playerParams.setBufferToPlayback(1500);
            playerParams.setAllowCrossProtocolRedirects(true);

            if (softDecodeType == null) {
                // Config value 1 maps to DEFAULT, 2 to PREFER, and anything else to DISABLE.
                switch (BTEngine.singleton().getConfig().getVideoDecodeType()) {
                    case 1:
                        softDecodeType = SoftDecodeType.DEFAULT;
                        break;
                    case 2:
                        softDecodeType = SoftDecodeType.PREFER;
                        break;
                    default:
                        softDecodeType = SoftDecodeType.DISABLE;
                }
            }
            playerParams.setSoftDecodeType(softDecodeType);

            videoPlayer = new BTVideoPlayer(this, playerParams);
            videoPlayer.setOnPlayStatusCallback(playStatusCallback);
        }
        // The cache mode is set back to 1 on each call, so the mode 0 fallback from
        // handlePlayError lasts only until the next initPlayer.
        if (playerParams != null) {
            playerParams.setCacheMode(1);
        }
    }

    protected long getVideoPosition() {
        if (videoPlayer != null) {
            return videoPlayer.getVideoPosition();
        }
        return 0;
    }

    /**
     * Player callbacks are sent to the current holder and the bottom-bar controls.
     */
    private OnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Size changes reach the holder only while a video page is current, so the cast cannot
            // fail.
            if (isVideoShow()) {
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
            if (currentHolder instanceof AutoPlayLargeViewVideoHolder) {
                ((AutoPlayLargeViewVideoHolder) currentHolder).setThumbStatus(false);
            }
        }

        @Override
        public void onLoading() {
            super.onLoading();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            retryCount = 0;
            updatePlayStatusIcon(true);
            updatePlayStatus = true;
        }

        @Override
        public void onPause() {
            super.onPause();
            if (!isSeeking && updatePlayStatus) {
                updatePlayStatusIcon(false);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (updatePlayStatus) {
                updatePlayStatusIcon(false);
            }
        }

        @Override
        public void onComplete(boolean isComplete) {
            super.onComplete(isComplete);
        }

        @Override
        public void onError(Exception error) {
            super.onError(error);
            error.printStackTrace();

            handlePlayError(error);
        }

        @Override
        public void onSeekDone() {
            super.onSeekDone();
        }

        @Override
        public void onProgress(long position, long duration) {
            super.onProgress(position, duration);
            if (isSeeking) {
                return;
            }
            setPosition(position, duration, true);
        }

        @Override
        public void onBufferProgress(long position, long duration, int percent) {
            super.onBufferProgress(position, duration, percent);
        }
    };

    /**
     * Recovers once from out-of-memory, source and decoder failures. It reports the error when no
     * retry is left or the error is not recoverable.
     */
    private void handlePlayError(Exception error) {
        boolean isStatusError = false;
        boolean isDecodeError = false;
        boolean isNetWorkError = false;

        Throwable e = error.getCause();
        // Out-of-memory: half the image cache is freed and the first time play is simply called
        // again. A second time falls through with retryCount 2, so no later retry applies.
        if (e instanceof OutOfMemoryError) {
            ImageCacheMgr.getInstance().releaseHalfCache();
            if (retryCount == 0) {
                if (videoPlayer != null) {
                    videoPlayer.play();
                }
                retryCount++;
                return;
            }
            retryCount++;
        } else if (error instanceof ExoPlaybackException) {
            ExoPlaybackException ex = (ExoPlaybackException) error;
            // First source error with a known URL: the cache is turned off, the URL is set again,
            // and playback resumes at the current position. On a repeat, the source exception is
            // classified instead.
            if (ex.type == ExoPlaybackException.TYPE_SOURCE) {
                Throwable e1 = ex.getSourceException();
                if (retryCount == 0 && videoPlayer != null && playerParams != null && !TextUtils.isEmpty(mCurrentVideoUrl)) {
                    playerParams.setCacheMode(0);
                    videoPlayer.setVideoUrl(mCurrentVideoUrl, currentVideoKey);
                    videoPlayer.seek(videoPlayer.getVideoPosition(), true);
                    retryCount++;
                    return;
                } else {
                    e = e1;
                }
            } else if (ex.type == ExoPlaybackException.TYPE_RENDERER) {
                e = ex.getRendererException();
            } else if (ex.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                e = ex.getUnexpectedException();
            }
        }

        // Decoder start failures count as both decode and status errors. Parser and cache errors
        // count as status errors, and socket or DNS failures as network errors.
        if (e instanceof MediaCodecRenderer.DecoderInitializationException) {
            isDecodeError = true;
            isStatusError = true;
        } else {
            if (e instanceof ParserException || e instanceof Cache.CacheException) {
                isStatusError = true;
            } else if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                isNetWorkError = true;
            }
        }
        // Any error that is not a network error on an H.265 file is treated as a decode error.
        if (!isNetWorkError) {
            if (isH265()) {
                isDecodeError = true;
                isStatusError = true;
            }
        }

        // One status retry for http URLs. When the remote switch is on, the decode mode flips
        // between PREFER and the other modes and the player is rebuilt before playing again.
        if (isStatusError && retryCount == 0 && !TextUtils.isEmpty(mCurrentVideoUrl) &&
                mCurrentVideoUrl.startsWith("http")) {
            retryCount++;
            if (isDecodeError) {
                if (AIFSwitch.getInstance().getBoolean("video_play_auto_soft_downgrade", false, false)) {
                    if (softDecodeType == SoftDecodeType.DEFAULT || softDecodeType == SoftDecodeType.DISABLE) {
                        softDecodeType = SoftDecodeType.PREFER;
                        BTLog.w("VideoPlay", "发现解码器错误，采用优先软解方式播放");
                    } else if (softDecodeType == SoftDecodeType.PREFER) {
                        softDecodeType = SoftDecodeType.DISABLE;
                        BTLog.w("VideoPlay", "发现解码器错误，采用只使用硬解方式播放");
                    }
                    if (videoPlayer != null) {
                        videoPlayer.release();
                        videoPlayer = null;
                        initPlayer();
                    }
                }
            }
            startPlay();
            return;
        } else {
            // The report includes URL, cause and decoder only when a URL is known. The server log
            // is always sent.
            HashMap<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(mCurrentVideoUrl)) {
                map.put("Url", mCurrentVideoUrl);
                String msg = error.getMessage();
                map.put("error", e + "\n" + msg);
                map.put("decoder", softDecodeType.toString());
            }
            // 上传错误日志到服务器
            LogUtils.sendVideoLogToServer("Url:" + mCurrentVideoUrl +
                    " cause:" + (e != null ? e.getClass().getSimpleName() : "null") +
                    "causeStack:" + LogUtils.getStackTraceString(e) + "errorMsg:" + error.getMessage());
            AliAnalytics.logEventV3(getPageNameWithId(), "play_video_error", null, map);
        }
    }

    /**
     * Both bars need a config; it is null when there is no current item or activity, and then
     * nothing shows.
     */
    private void showOnlyShareBar() {
        MediaShareHelper.MediaShareConfig config = createShareConfig();
        if (config != null) {
            mediaShareHelper.showOnlyShareBar(config);
        }
    }

    private void showShareBar() {
        MediaShareHelper.MediaShareConfig config = createShareConfig();
        if (config != null) {
            mediaShareHelper.showShareBar(config, false, true);
        }
    }

    /**
     * Creates the share helper lazily and registers this screen as its operation listener, so
     * onOperate receives the chosen action.
     */
    private MediaShareHelper.MediaShareConfig createShareConfig() {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return null;
        }
        Activity activity = findActivity(mediaItem.actId);
        if (activity == null) {
            return null;
        }
        if (mediaShareHelper == null) {
            mediaShareHelper = new MediaShareHelper(this, getPageNameWithId());
            mediaShareHelper.setOnShareViewOperateListener(this);
            mediaShareHelper.setOnShowActionBarListener(new ShareMgr.OnShowActionBarListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {

                }
            });
        }

        MediaShareHelper.MediaShareConfig config = new MediaShareHelper.MediaShareConfig();
        config.mMediaItem = mediaItem;
        config.mFileItem = getCurrentItem();
        config.mBabyActi = activity;
        config.mIsFavored = isCurrentFavored();
        return config;
    }

    /**
     * Combines mActId, set on each page change, with the current item's id.
     */
    private boolean isCurrentFavored() {
        long actId = mActId;
        long itemId = getCurrentItemId();
        return BTEngine.singleton().getActivityMgr().isFavor(
                mBid, actId, itemId);
    }

    private long getCurrentItemId() {
        MediaItem mediaItem = getCurrentMediaItem();
        long itemId = 0;
        if (mediaItem != null) {
            itemId = mediaItem.itemId;
        }
        return itemId;
    }

    //---------------------------- part top bar anim ----------------------------

    private void hideBars() {
        barsShown = false;
        initBarAnimations();

        this.topBar.clearAnimation();
        this.bottomBar.clearAnimation();
        if (isVisible(topBar)) {
            this.topBar.startAnimation(topOutAnim);
        }
        if (isVisible(bottomBar)) {
            this.bottomBar.startAnimation(bottomOutAnim);
        }
        DWViewUtils.setViewGone(maskView);
    }

    /**
     * The bottom bar slides in only in portrait; in landscape onAnimationEnd shows it for videos
     * through showBottomBarIfNeed.
     */
    private void showBars() {
        barsShown = true;
        initBarAnimations();

        this.topBar.clearAnimation();
        this.bottomBar.clearAnimation();
        if (!isVisible(topBar)) {
            this.topBar.startAnimation(topInAnim);
        }
        if (!isVisible(bottomBar) && !isLandscape()) {
            this.bottomBar.startAnimation(bottomInAnim);
        }
    }

    /**
     * The bottom bar appears in portrait always and in landscape only for videos.
     */
    private void showBottomBarIfNeed() {
        if (!isLandscape() || isVideoShow()) {
            DWViewUtils.setViewVisible(bottomBar);
        }
    }

    /**
     * Built once on first use. Each animation lasts 200 ms, fading and moving the bar by its own
     * height: the top bar from above, the bottom bar from below.
     */
    private void initBarAnimations() {
        if (topInAnim == null) {
            topInAnim = new FadeAnimationSet();
            topInAnim.setInterpolator(new AccelerateInterpolator());
            topInAnim.addAnimation(new AlphaAnimation(0, 1));
            topInAnim.addAnimation(new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0));
            topInAnim.setDuration(200);
            topInAnim.setAnimationListener(this);
        }
        if (bottomInAnim == null) {
            bottomInAnim = new FadeAnimationSet();
            bottomInAnim.setInterpolator(new AccelerateInterpolator());
            bottomInAnim.addAnimation(new AlphaAnimation(0, 1));
            bottomInAnim.addAnimation(new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0));
            bottomInAnim.setDuration(200);
            bottomInAnim.setAnimationListener(this);
        }
        if (topOutAnim == null) {
            topOutAnim = new FadeAnimationSet();
            topOutAnim.setInterpolator(new AccelerateInterpolator());
            topOutAnim.addAnimation(new AlphaAnimation(1, 0));
            topOutAnim.addAnimation(new SlideTranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1));
            topOutAnim.setDuration(200);
            topOutAnim.setAnimationListener(this);
        }
        if (bottomOutAnim == null) {
            bottomOutAnim = new FadeAnimationSet();
            bottomOutAnim.setInterpolator(new AccelerateInterpolator());
            bottomOutAnim.addAnimation(new AlphaAnimation(1, 0));
            bottomOutAnim.addAnimation(new SlideTranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1));
            bottomOutAnim.setDuration(200);
            bottomOutAnim.setAnimationListener(this);
        }
    }

    private static boolean isVisible(View v) {
        return DWViewUtils.isViewVisible(v);
    }

    /**
     * Reports that the matrix changes but the bounds do not; the framework checks these when
     * deciding how much to redraw during the animation.
     */
    static class FadeAnimationSet extends AnimationSet {
        FadeAnimationSet() {
            // 不共用插值器，各子动画使用自己的插值器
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

    /**
     * Same bounds and matrix answers as FadeAnimationSet, used for the outgoing moves.
     */
    static class SlideTranslateAnimation extends TranslateAnimation {

        SlideTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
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

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Runs after any of the four bar animations and applies the final state from barsShown, so an
     * interrupted toggle ends in the latest state. Hiding also collapses the description.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (barsShown) {
            DWViewUtils.setViewVisible(topBar);
            showBottomBarIfNeed();
            setStatusBarVisible(!isLandscape());
        } else {
            DWViewUtils.setViewInVisible(topBar);
            DWViewUtils.setViewInVisible(bottomBar);
            desTextView.hide(false);
            setStatusBarVisible(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public String getPageName() {
        return "Qbb_Activity_Browser_Detail";
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Request code 8000 leads to saveCurrentFile.
        if (requestCode == 8000) {
            onStoragePermissionGranted();
        }
    }

    private void onStoragePermissionGranted() {
        saveCurrentFile();
    }

    /**
     * Returns -1 before setup; onPageSelected ignores that value because it is out of range.
     */
    private int getFirstVisiblePosition() {
        if (layoutManager != null) {
            return layoutManager.findFirstVisibleItemPosition();
        }
        return -1;
    }

    /**
     * True when the holder is at any visible position. The range is checked against mItems first,
     * so stale positions count as not visible.
     */
    private boolean isCurrentHolderVisible() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (last >= first && ArrayUtils.inRange(mItems, first) && ArrayUtils.inRange(mItems, last)) {
                for (int position = first; position <= last; position++) {
                    if (viewPager.findViewHolderForAdapterPosition(position) == currentHolder) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A missing setting leaves status at 0, which counts as auto-rotate off.
     */
    private boolean isAutoRotateEnabled() {
        boolean isRotateEnabled = false;
        int status = 0;
        try {
            status = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (status == 1) {
            isRotateEnabled = true;
        } else {
            isRotateEnabled = false;
        }
        return isRotateEnabled;
    }

    private boolean isAndroidO() {
        // True only for API 26 and 27.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            return true;
        }
        return false;
    }

    /**
     * Handles share-bar actions for the current item. Nothing runs without a current media item
     * and its activity.
     */
    @Override
    public void onOperate(int oper) {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem == null) {
            return;
        }
        int type = mediaItem.type;
        Activity activity = findActivity(mediaItem.actId);
        if (activity == null) {
            return;
        }
        switch (oper) {
            // 101 toggles the favorite.
            case 101:
                toggleFavor();
                break;
            // 102 saves at once only when checkStoragePermission returns false. saveCurrentFile is
            // also reached from onPermissionsAllGranted with request code 8000.
            case 102:
                if (!PermissionHelper.checkStoragePermission(this)) {
                    saveCurrentFile();
                }
                break;
            case 103:
                showDeleteDialog();
                break;
            // 104 opens the photo editor, but only when ImageUrlUtil finds a URL for the file.
            // Failures are printed.
            case 104:
                if (mediaItem.fileData instanceof FileData) {
                    try {
                        if (ImageUrlUtil.getFileUrl((FileData) mediaItem.fileData) != null) {
                            addPhotoHelper.editPhotoFromBPModule(mBid,
                                    mediaItem.actId,
                                    mediaItem.itemId, null,
                                    GsonUtil.createGson().toJson(mediaItem.fileData),
                                    0, 0,
                                    "timeline_edit", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 105 and 106 both open the original file by fid and secret.
            case 105:
            case 106: // the share bar's original video (105 is its original picture)
                if (mediaItem.fileData instanceof FileData) {
                    try {
                        FileData fd = (FileData) mediaItem.fileData;
                        addPhotoHelper.toOriginFile(fd.getFid(), fd.getSecret(), 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 11 opens baby selection. The chosen baby is handled in onActivityResult, which opens
            // the timeline share screen.
            case 11:
                Intent intent = new Intent(this, ShareChooseBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent,
                        CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST);
                break;

        }
    }

    /**
     * Local, not yet uploaded items cannot be favored, so only the uploading toast shows.
     */
    private void toggleFavor() {
        if (isCurrentLocal()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
        } else if (isCurrentFavored()) {
            deleteFavor();
        } else {
            addFavor();
        }
    }

    /**
     * Sends the activity time with the favorite, or 0 when the activity or its time is unknown.
     */
    private void addFavor() {
        MediaItem mediaItem = getCurrentMediaItem();
        long actTime = 0;
        long itemId = 0;
        if (mediaItem != null) {
            itemId = mediaItem.itemId;
            Activity activity = findActivity(mActId);
            if (activity != null) {
                if (activity.getActiTime() != null) {
                    actTime = activity.getActiTime().getTime();
                }
            }
        }
        BTEngine.singleton().getActivityMgr().addFavorFiles(mBid, mActId, itemId, actTime);
    }

    private void deleteFavor() {
        long actId = mActId;
        long itemId = getCurrentItemId();
        BTEngine.singleton().getActivityMgr().deleteFavorFiles(mBid, actId, itemId);
    }

    /**
     * Every event is logged against this page's name with an id.
     */
    private void logEvent(String trackName, String recomKV, HashMap<String, String> map) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), trackName, recomKV, map);
    }

    /**
     * Returns the cached tracking string of the current activity, or null when it is not cached.
     */
    public String getLogTrackInfo() {
        ActivityExtraItem activity = getActivityExtraItem(mActId);
        if (activity != null) {
            return activity.logTrackInfo;
        }
        return null;
    }
}
