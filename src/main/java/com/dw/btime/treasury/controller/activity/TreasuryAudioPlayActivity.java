/*
 * Full-screen player for one audio track or an FM set. It drives a shared music player through
 * static BBMusicHelper calls and mirrors that player's state in the cover, seek bar, lyrics,
 * favorite and limit views. onCreate copies the launch extras into fields, binds the helper and
 * wires the controls. It then either syncs with what the player already holds or, for a module
 * jump whose item is not loaded, asks TreasuryMgr for the audio or FM and fills the player when
 * the registered message replies arrive. Player callbacks keep audioId, secret, lrcUrl, duration
 * and isLiked current, lyrics follow a check-then-download path into LrcView, and favorite
 * requests are matched back by request id.
 */
package com.dw.btime.treasury.controller.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.common.music.lrcview.LrcView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBLimitMode;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBMusicPlayer;
import com.dw.btime.config.music.BBPlayMode;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.music.lrc.ILrcViewListener;
import com.dw.btime.config.music.lrc.LrcBuilder;
import com.dw.btime.config.music.lrc.LrcRow;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioLrcRes;
import com.dw.btime.dto.audio.LibAudioRes;
import com.dw.btime.dto.audio.LibFM;
import com.dw.btime.dto.audio.LibFMRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.music.ItemSource;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.btime.treasury.view.TreasuryPlayListActionBar;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as listener for player state and audio changes, the seek bar, the lyrics view and the play
 * list, plus the animation listener that hides the volume overlay when its fade ends.
 */
public class TreasuryAudioPlayActivity extends BaseActivity implements Animation.AnimationListener,
        SeekBar.OnSeekBarChangeListener, BBMusicPlayer.OnChangeAudioListener, OnBBMusicPlayStateListener, ILrcViewListener, TreasuryPlayListActionBar.OnPlayListItemClickListener {

    /**
     * Intent extra keys read in onCreate and written by buildPlayIntent; HEADER_SECRET fills
     * either secret or fmSecret, depending on HEADER_IS_FM.
     */
    public static final String HEADER_ALBUM_ID = "treasury_album_id";            //专辑id
    public static final String HEADER_ALBUM_TITLE = "treasury_album_title";      //专辑标题
    public static final String HEADER_DURATION = "treasury_audio_duration";      //时长
    public static final String HEADER_PIC = "treasury_audio_pic";                //音频封面
    public static final String HEADER_AUDIO_ID = "treasury_audio_id";            //音频id
    public static final String HEADER_AUDIO_LOG_TRACK_INFO = "treasury_audio_log_track_info";    //音频埋点信息
    public static final String HEADER_TITLE = "treasury_audio_title";            //标题
    public static final String HEADER_SECRET = "secret";                         //专辑音频secret
    /**
     * Values 0, 1 and 2 map to order, random and single-cycle in syncPlayerState. When the extra
     * is absent the default is 1 for FM and -1 otherwise, and -1 matches no case, so the player's
     * current mode is kept.
     */
    public static final String HEADER_PLAY_MODE = "treasury_album_play_mode";    //播放模式
    public static final String HEADER_SOURCE = "treasury_audio_source";          //资源来源
    public static final String HEADER_IS_FAV = "treasury_audio_is_fav";          //是否已收藏
    public static final String HEADER_IS_FM = "treasury_is_fm";                  //是否fm
    public static final String HEADER_FM_ID = "treasury_fm_id";                   //fmId
    public static final String HEADER_LRC_URL = "lrc_url";                       //歌词url

    /**
     * Result extras set by finishWithResult, and only when the liked state differs from the one at
     * start.
     */
    public static final String RETURN_PARAM_IS_FAV = "treasury_item_liked";      //是否已收藏
    public static final String RETURN_PARAM_ITEM_ID = "treasury_item_id";        //曲目id
    public static final String RETURN_PARAM_PAUSE = "treasury_audio_pause";      //手动暂停了

    /**
     * Saved-state keys written in onSaveInstanceState; restoreState reads the album id, music id
     * and set name back.
     */
    private static final String KEY_ALUBM = "alubmId";
    private static final String KEY_MUSIC = "musicId";
    private static final String KEY_PLAYING = "playing";
    private static final String KEY_SET_NAME = "setname";

    private TitleBarV1 titleBar;
    private View bottomBar;                             // 底部导航栏
    private ImageView favoriteButton;
    private View favoritePrompt;
    private TextView favoriteStateText;

    private ImageView fmImage;                          // 是否是Fm图标
    private View thumbView;                             // 专辑封面框
    private ImageView thumbImage;                       // 专辑图片
    private ImageView blurBgImage;                      // 模糊背景封面

    private View voiceView;                             // 显示音量视图
    private ProgressBar voiceProgress;                  // 音量进度条
    private ImageView voiceIcon;                        // 音量小喇叭
    private View toolBar;
    private LrcView lrcView;                            // 歌词view
    private TextView limitText;                         // 限制
    private SeekBar seekBar;                            // 进度条
    private TextView curPosText;                        // 当前时间
    private TextView durationText;                      // 全部时间
    private ImageView playButton;                       // 播放按钮


    private ImageView orderListButton;
    private ImageView limitButton;
    private ImageView orderButton;


    private Animation showAnim;
    private Animation hideAnim;
    private Animation voiceFadeAnim;

    /**
     * Set true by every onPaused callback and cleared by onPlay, so it reflects the last player
     * state change rather than only taps on the play button.
     */
    private boolean isPausedByUser;
    /**
     * Set by finishWithResult so that onStop does not switch the player to foreground mode while
     * the screen is closing.
     */
    private boolean isExiting;
    private int requestId;
    private boolean isFmRequesting;

    /**
     * Liked state when the current item was bound; finishWithResult compares it with isLiked to
     * decide whether to return a result.
     */
    private boolean favoriteAtStart = false;
    /**
     * True while the user drags the seek bar; onPosition then leaves the bar and the time text
     * alone.
     */
    private boolean isSeeking = false;
    private boolean isLiked = false;
    /**
     * Non-zero while a like or unlike request is outstanding; toggleFavorite ignores taps until
     * the matching reply resets it to 0.
     */
    private int favRequestId = 0;
    private long bizId;
    private int audioId;                        //歌曲id
    private int albumId;                        //专辑id
    private String audioTitle;                  //歌曲标题
    private String albumTitle;
    private String coverUrl;
    private String secret;                      //歌曲secret
    private int fmId;                           //Fm
    private String fmSecret;
    private String lrcUrl;                      //歌词url
    private boolean isFm;
    private int duration;                       //歌曲时长  ms
    private int sourceCode;
    /**
     * Player position captured when prev or next is tapped; onAudioChanged reports it as the
     * played time of the track being left, then resets it to 0.
     */
    private long lastPosition;
    private String logTrackInfo;
    private int playMode;                       //播放模式
    private ShowWaitDialogReceiver waitDialogReceiver;
    private boolean isModuleSkip;
    /**
     * Created once by startRotation and reused; cancelled on pause and stop, and released in
     * onDestroy.
     */
    private ObjectAnimator rotateAnimator;

    private TreasuryPlayListActionBar playListBar;
    /**
     * MD5 of coverUrl, used as the cache key for the blurred background bitmap.
     */
    private String coverCacheKey;

    /**
     * Local receiver registered only in FM mode; any intent with the show_bt_wait_dialog action
     * shows the wait dialog.
     */
    class ShowWaitDialogReceiver extends BroadcastReceiver {

        private ShowWaitDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            showBTWaittingDialog();
        }
    }

    /**
     * Image-loader target passed by loadCover; the loaded drawable arrives in loadResult.
     */
    private SimpleITarget<Drawable> coverTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable object, int loadFrom) {
            onCoverLoaded(object, loadFrom);
        }

        // A bitmap drawable becomes a circular thumbnail at once and a blurred background off the
        // main thread. Any other drawable, including null, falls back to the default cover and
        // background.
        public void onCoverLoaded(final Drawable placeholder, int loadedFrom) {
            if (placeholder instanceof BitmapDrawable) {
                try {
                    // OutOfMemoryError is caught so that a large cover leaves the placeholder in
                    // place instead of ending the app.
                    Bitmap bitmap = DWBitmapUtils.getCircleBitmap(((BitmapDrawable) placeholder).getBitmap(), 0);
                    if (thumbImage != null) thumbImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }

                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap blurBg = null;
                        try {
                            // The blurred bitmap is looked up by cache key first, so reopening the
                            // same cover skips the box blur; only a freshly computed blur is
                            // stored back.
                            if (!TextUtils.isEmpty(coverCacheKey)) {
                                blurBg = ImageCacheMgr.getInstance().getBitmap(coverCacheKey);
                            }
                            if (blurBg == null) {
                                blurBg = DWBitmapUtils.boxBlurFilter(((BitmapDrawable) placeholder).getBitmap());
                                if (!TextUtils.isEmpty(coverCacheKey)) {
                                    ImageCacheMgr.getInstance().setBitmap(coverCacheKey, blurBg);
                                }
                            }
                            final Bitmap finalBlurBg = blurBg;
                            // Views must be touched on the main thread, so the blurred result is
                            // posted to the application handler.
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (blurBgImage != null)
                                        blurBgImage.setImageBitmap(finalBlurBg);
                                }
                            });
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    }
                });
            } else {
                if (thumbImage != null) {
                    thumbImage.setImageResource(R.drawable.ic_treasury_music_play_default);
                    thumbImage.setBackgroundDrawable(null);
                }
                if (blurBgImage != null)
                    blurBgImage.setImageResource(R.drawable.ic_treasury_music_bg_default);
            }
        }
    };


    @Override
    public void setUpStatusBar() {
        // Lays content under a full-screen status bar; the top view is offset later by
        // layoutTitleBarRelativeParams.
        DWStatusBarUtils.setStatusBarFullScreenV1(this, false, true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        Intent intent = getIntent();
        // Extras are copied to fields before any view is built, because loadCover, the title bar
        // and the duration text read them below.
        bizId = intent.getLongExtra("bid", 0);
        sourceCode = intent.getIntExtra(HEADER_SOURCE, 0);
        audioId = intent.getIntExtra(HEADER_AUDIO_ID, 0);
        logTrackInfo = intent.getStringExtra(HEADER_AUDIO_LOG_TRACK_INFO);
        duration = intent.getIntExtra(HEADER_DURATION, 0);
        audioTitle = intent.getStringExtra(HEADER_TITLE);
        albumTitle = intent.getStringExtra(HEADER_ALBUM_TITLE);
        lrcUrl = intent.getStringExtra(HEADER_LRC_URL);
        favoriteAtStart = intent.getBooleanExtra(HEADER_IS_FAV, false);
        albumId = intent.getIntExtra(HEADER_ALBUM_ID, 0);
        isFm = intent.getBooleanExtra(HEADER_IS_FM, false);
        // -1 means no FM id; buildPlayIntent never sets this extra, so launches built there keep
        // -1.
        fmId = intent.getIntExtra(HEADER_FM_ID, -1);
        isModuleSkip = intent.getBooleanExtra("is_module_skip", false);
        coverUrl = intent.getStringExtra(HEADER_PIC);
        // FM launches default to play mode 1 (random); other launches default to -1, which
        // syncPlayerState ignores.
        if (isFm) {
            fmSecret = intent.getStringExtra(HEADER_SECRET);
            playMode = intent.getIntExtra(HEADER_PLAY_MODE, 1);
        } else {
            secret = intent.getStringExtra(HEADER_SECRET);
            playMode = intent.getIntExtra(HEADER_PLAY_MODE, -1);
        }
        isLiked = favoriteAtStart;

        // Called before the layout so page analytics carry the launch audio id; bindMusicItem and
        // onAudioChanged call it again when the id changes.
        putPageItemId();
        setContentView(R.layout.treasury_audio_play);
        BTLog.e("Fk", "savedInstanceState = " + savedInstanceState);
        // A fresh launch binds the helper with the short form; after a restore the extra true
        // argument is passed, the same form onResume uses.
        if (savedInstanceState == null) {
            BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        } else {
            BBMusicHelper.bindHelper(this, true, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        }
        // Registered here and removed in onDestroy; onChangeAudio is what drives track switches on
        // this screen.
        BBMusicHelper.addChangeAudioListener(this);

        DWStatusBarUtils.layoutTitleBarRelativeParams(findViewById(R.id.top_view));

        favoritePrompt = findViewById(R.id.favorite_prompt);
        favoriteStateText = favoritePrompt.findViewById(R.id.tv_favorite_state);
        favoriteButton = findViewById(R.id.tool_fav);
        favoriteButton.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }

        }));
        // Shows the launch liked state until syncPlayerState or a bound item replaces it.
        setFavoriteIcon(isLiked);
        final ImageView promptIcon = findViewById(R.id.iv_prompt);
        final TextView promptText = findViewById(R.id.tv_prompt);
        // The lyrics tip shows until the user first switches between cover and lyrics;
        // toggleLrcTip then clears the stored flag.
        if (ParentSp.getInstance().isNeedLrcTip()) {
            promptIcon.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
        } else {
            promptIcon.setVisibility(View.INVISIBLE);
            promptText.setVisibility(View.INVISIBLE);
        }
        promptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLrcTip(promptIcon, promptText);
            }
        });
        final ImageView finalPromptIcon = promptIcon;
        final TextView finalPromptText = promptText;
        thumbView = findViewById(R.id.view_thumb);
        thumbImage = findViewById(R.id.iv_thumb);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLrcTip(finalPromptIcon, finalPromptText);
            }
        });


        blurBgImage = findViewById(R.id.iv_blur_bg);
        // Cover loading starts only after the image views exist, since the placeholders and the
        // target write to thumbImage and blurBgImage.
        loadCover();

        titleBar = findViewById(R.id.title_bar);
        // Colour 0 is fully transparent, so the blurred background shows behind the title.
        titleBar.setTitleBarBackgroundColor(0);
        titleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        titleBar.setTitleText(audioTitle);
        titleBar.setBtLineVisible(false);
        // The title-bar back item and the hardware back key both leave through finishWithResult,
        // so the caller gets any favorite change.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finishWithResult();
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        fmImage = findViewById(R.id.fm_iv);
        voiceView = findViewById(R.id.view_voice);
        voiceProgress = findViewById(R.id.voice_pro);
        voiceIcon = findViewById(R.id.iv_voice);

        lrcView = findViewById(R.id.lrcView);
        lrcView.setListener(this);
        // Tapping the lyrics switches back to the cover, the same as onLrcClick.
        lrcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLrcPanel();
            }
        });
        toolBar = findViewById(R.id.tool_bar);

        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stops scrolling parents from taking over horizontal drags; returning false lets the seek
        // bar still handle the touch.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        seekBar.setProgress(0);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkNetwork only shows an error. Play is started only if the availability check
                // below passes, while pausing needs no network.
                checkNetwork();
                BBState BBState = BBMusicHelper.getBBState();
                if (BBState == BBState.Paused || BBState == BBState.Stopped) {
                    if (DWNetWorkUtils.networkIsAvailable(TreasuryAudioPlayActivity.this)) {
                        BBMusicHelper.bbPlay();
                        BBMusicItem BBMusicItem = BBMusicHelper.getBBCurMusicItem();
                        if (null != BBMusicItem) {
                            // The track info comes from the player's current item, not from
                            // logTrackInfo, so it matches what actually plays.
                            String trackInfo = BBMusicItem.getExtValue("key_log_track_info");
                            AliAnalytics.logParentingV3(getPageNameWithId(), "Manual_Play_Audio", trackInfo);
                        }
                    }
                } else if (BBState == BBState.Playing) {
                    BBMusicHelper.bbPause();
                }
            }
        }));
        curPosText = findViewById(R.id.tv_cur_pos);
        curPosText.setText(ConfigUtils.getDurationString(0));
        durationText = findViewById(R.id.tv_duration);
        // The launch duration is shown until a bound item supplies its own.
        durationText.setText(ConfigUtils.getDurationString(duration));
        orderListButton = findViewById(R.id.order_list);
        orderListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayList();
            }
        });

        final ImageView prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetwork();
                if (DWNetWorkUtils.networkIsAvailable(TreasuryAudioPlayActivity.this)) {
                    // The position before switching is stored so that onAudioChanged can log how
                    // long the track being left was played.
                    lastPosition = BBMusicHelper.getBBCurrentPosition();
                    BBMusicItem BBMusicItem = BBMusicHelper.getBBCurMusicItem();
                    if (null != BBMusicItem) {
                        String trackInfo = BBMusicItem.getExtValue("key_log_track_info");
                        // Prev and next log the same event name; the second ext argument is 0 for
                        // previous and 1 for next.
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                    }
                    BBMusicHelper.bbPrev();
                }
            }
        }));
        final ImageView nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetwork();
                if (DWNetWorkUtils.networkIsAvailable(TreasuryAudioPlayActivity.this)) {
                    lastPosition = BBMusicHelper.getBBCurrentPosition();
                    BBMusicItem BBMusicItem = BBMusicHelper.getBBCurMusicItem();
                    if (null != BBMusicItem) {
                        String trackInfo = BBMusicItem.getExtValue("key_log_track_info");
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                    }
                    BBMusicHelper.bbNext();
                }
            }
        }));

        limitButton = findViewById(R.id.tool_limit);
        limitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLimitDialog();
            }
        });
        limitText = findViewById(R.id.tv_tool_limit);
        orderButton = findViewById(R.id.tool_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPlayMode();
            }
        });

        // Shared by the cover, lyrics and tool-bar toggles; each toggle clears the view's old
        // animation before starting one.
        showAnim = AnimationUtils.loadAnimation(this,
                R.anim.audio_play_change_show);
        hideAnim = AnimationUtils.loadAnimation(this,
                R.anim.audio_play_change_hide);
        // A module jump may open a track the player does not hold yet. For FM, the player is
        // reused when its set id equals fmId; otherwise the FM is fetched and the reply fills the
        // player. For audio, the lookup is always sent with the wait dialog shown, and the screen
        // syncs at once if the player already holds that music id.
        if (isModuleSkip) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            BBMusicItem BBMusicItem = BBMusicHelper.getBBCurMusicItem();
            if (isFm) {
                if (BBMusicItem != null && BBMusicItem.setId == fmId) {
                    syncPlayerState();
                    requestLrcCheck();
                    updateFmIcon();
                } else {
                    showBTWaittingDialog();
                    isFmRequesting = true;
                    requestId = mgr.requestFMById(fmId, fmSecret);
                }
            } else {
                requestId = mgr.requestAudioById(audioId, secret, null);
                showBTWaittingDialog();
                if (BBMusicItem != null && BBMusicItem.musicId == audioId) {
                    syncPlayerState();
                    requestLrcCheck();
                    updateFmIcon();
                }
            }
        } else {
            // A normal launch only mirrors what the player already holds.
            syncPlayerState();
            requestLrcCheck();
            updateFmIcon();
        }
        // Runs after the player branch, so FM launches hide the play-list button and set up the
        // wait-dialog receiver.
        setupFmMode();
        // Restoring rebuilds the play list last, after the normal setup has used the intent
        // extras.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void putPageItemId() {
        pageExtInfo.put("pageitemId", String.valueOf(audioId));
    }

    /**
     * Dismisses the lyrics tip for good on first use, then swaps between the cover view and the
     * lyrics view depending on whether the cover is visible. toggleLrcPanel does the same swap but
     * keys it on the lyrics view.
     */
    private void toggleLrcTip(final ImageView promptIcon, final TextView promptText) {
        if (ParentSp.getInstance().isNeedLrcTip()) {
            ParentSp.getInstance().setNeedLrcTip(false);
            promptIcon.setVisibility(View.INVISIBLE);
            promptText.setVisibility(View.INVISIBLE);
        }
        if (thumbView != null && thumbView.getVisibility() == View.VISIBLE) {
            toggleThumb(false);
            toggleFmIcon(false);
            toggleToolBar(false);
            toggleLrcView(true);
        } else {
            toggleThumb(true);
            updateFmIcon();
            toggleToolBar(true);
            toggleLrcView(false);
        }
    }

    /**
     * Copies the player's progress, position, limit, play mode, current item and state into the
     * screen. It may pause playback when playing on mobile data without permission.
     */
    private void syncPlayerState() {
        if (seekBar != null) {
            seekBar.setProgress(BBMusicHelper.getBBProgress());
        }
        if (curPosText != null) {
            curPosText.setText(ConfigUtils.getDurationString(BBMusicHelper.getBBCurrentPosition()));
        }

        BBLimitMode BBLimitMode = BBMusicHelper.getBBLimitMode();
        if (limitText != null) {
            // A count limit shows only while songs remain; a time limit leaves the text unchanged
            // here, and onRemain updates it later.
            if (BBLimitMode == BBLimitMode.none) {
                limitText.setText("");
            } else if (BBLimitMode == BBLimitMode.count) {
                int count = BBMusicHelper.getBBRemainCount();
                if (count > 0) {
                    limitText.setText(getResources().getString(R.string.str_treasury_audio_songs, count));
                }
            }
        }

        // Example: buildPlayIntent writes 2 for single-cycle, so a relaunch sets the same mode
        // back. A non-FM default of -1 matches no case and keeps the current mode.
        switch (playMode) {
            case 0:
                BBMusicHelper.setBBPlayMode(BBPlayMode.order);
                break;
            case 1:
                BBMusicHelper.setBBPlayMode(BBPlayMode.random);
                break;
            case 2:
                BBMusicHelper.setBBPlayMode(BBPlayMode.singleCycle);
                break;
        }
        updatePlayModeIcon();

        BBMusicItem BBMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (BBMusicItem != null) {
            // Binding replaces the intent-derived fields with the player's current item, which
            // wins when the two differ.
            bindMusicItem(BBMusicItem);
            isLiked = isItemLiked(BBMusicItem);
        } else {
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
        }
        // A null item yields the default QBB source code, which hides the source badge.
        sourceCode = getSourceCode(BBMusicItem);
        checkNetwork();

        BBState BBState = BBMusicHelper.getBBState();
        if (BBState == BBState.Playing) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.btn_treasury_audio_stop);
            }
            // Playback continues on mobile data only if the helper allows it or the user agreed
            // earlier; otherwise it is paused and the confirmation dialog is shown.
            if (!BBMusicHelper.canMusicPlayIn4G(this) && !ProviderConfig.isAllowPlayAudioIn4G()) {
                BBMusicHelper.bbPause();
                showFlowDialog();
            }
        }
    }

    /**
     * FM sets hide the play-list button; the receiver registered here is released in onDestroy.
     */
    private void setupFmMode() {
        if (isFm) {
            IdeaViewUtils.setViewGone(orderListButton);
            waitDialogReceiver = new ShowWaitDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("show_bt_wait_dialog");
            DWBroadcastMgr.getInstance().registerLocalReceiver(waitDialogReceiver, filter);
        }
    }

    /**
     * Taps are ignored while a request is outstanding. The icon flips at once, and the
     * /lib/item/like and /lib/item/unlike reply handlers confirm or revert it; isLiked itself
     * changes only when the reply arrives.
     */
    private void toggleFavorite() {
        if (favRequestId == 0) {
            if (isLiked) {
                // The second ext argument is 0 when removing a favorite and 1 when adding one.
                AliAnalytics.logParentingV3(getPageNameWithId(), "Collect", logTrackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                favRequestId = TreasuryMgr.getInstance().requestRemoveFavoriteAudio(albumId, audioId);
                setFavoriteIcon(false);
            } else {
                AliAnalytics.logParentingV3(getPageNameWithId(), "Collect", logTrackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                favRequestId = TreasuryMgr.getInstance().requestAddFavoriteAudio(albumId, audioId);
                setFavoriteIcon(true);
            }
        }
    }

    private void setFavoriteIcon(boolean isFav) {
        if (isFav) {
            favoriteButton.setImageResource(R.drawable.icon_treasury_audio_play_fav_sel);
        } else {
            favoriteButton.setImageResource(R.drawable.icon_treasury_audio_play_fav_nor);
        }
    }

    /**
     * Shows a source badge over the cover for the two external source codes; QBB and unknown codes
     * hide it. toggleFmIcon keeps the badge hidden while the lyrics view replaces the cover.
     */
    private void updateFmIcon() {
        if (fmImage == null)
            return;
        if (sourceCode == ItemSource.QINGTING_FM.getCode()) {
            toggleFmIcon(true);
            fmImage.setImageResource(R.drawable.ic_play_fm);
        } else if (sourceCode == ItemSource.XIMALAYA.getCode()) {
            toggleFmIcon(true);
            fmImage.setImageResource(R.drawable.ic_play_ximalaya);
        } else if (sourceCode == ItemSource.QBB.getCode()) {
            toggleFmIcon(false);
        } else {
            toggleFmIcon(false);
        }
    }

    /**
     * Asks TreasuryMgr to check the lyric URL for the current audio and secret; the reply arrives
     * on /lib/audio/lrc/get/by/id, which then calls loadLrc.
     */
    private void requestLrcCheck() {
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        mgr.checkLrcUrl(audioId, secret);
    }

    /**
     * Uses the cached lyric file when its mapped local path exists; otherwise it downloads the URL
     * to that path. An empty local path only sets the no-lyrics tip.
     */
    private void loadLrc() {
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        String lrcLocalPath = mgr.getLrcLocalPath(lrcUrl);
        if (!TextUtils.isEmpty(lrcLocalPath)) {
            File localFile = new File(lrcLocalPath);
            if (localFile.exists()) {
                showLrc(lrcLocalPath);
            } else {
                DownloadUtils.downloadAsync(new DownloadItem(lrcUrl, mgr.getLrcLocalPath(lrcUrl), false, new OnDownloadListener() {
                    @Override
                    public void onDownload(final int what, boolean isAbort, Bitmap b, final String localName) {
                        // The download callback may arrive off the main thread, so showing the
                        // lyrics is posted to the UI thread. Only onDownload acts; progress and
                        // errors leave the loading tip as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLrc(localName);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String url, int CurrentSize, int totalLength) {

                    }

                    @Override
                    public void onError(String url, String errorMsg) {

                    }
                }));
            }
        } else {
            setLrcLoadingTip(getResources().getString(R.string.str_treasury_no_lrc));
        }
    }

    /**
     * Parses the file into rows and hands them to the view; the no-lyrics tip text is set in both
     * branches.
     */
    private void showLrc(String localPath) {
        if (!TextUtils.isEmpty(localPath)) {
            LrcBuilder lrcBuilder = new LrcBuilder();
            List<LrcRow> rows = lrcBuilder.getLrcRows(readLrcFile(localPath));
            setLrcLoadingTip(getResources().getString(R.string.str_treasury_no_lrc));
            if (lrcView != null) {
                lrcView.setLrc(rows);
            }
        } else {
            setLrcLoadingTip(getResources().getString(R.string.str_treasury_no_lrc));
        }
    }

    /**
     * Reads the whole file in its detected encoding, drops blank and whitespace-only lines and
     * ends each kept line with CRLF. Example: the lines "[00:01]a", "" and "[00:02]b" give
     * "[00:01]a\r\n[00:02]b\r\n". Any exception returns an empty string.
     */
    private String readLrcFile(String strFilePath) {
        String content = "";
        String encode = ConfigCommonUtils.getEncodingFormat(strFilePath);
        if (DWUtils.DEBUG) {
            BTLog.d("TreasuryAudioPlayActivity", "getByteFromFile encode = " + encode);
        }
        InputStream instream = null;
        InputStreamReader input = null;
        BufferedReader buffreader = null;

        try {
            instream = new FileInputStream(new File(strFilePath));
            input = new InputStreamReader(instream, encode);
            buffreader = new BufferedReader(input);
            String line;
            while (true) {
                line = buffreader.readLine();
                if (line == null) {
                    break;
                } else if (line.trim().equals("")) {
                    continue;
                }
                content += line + "\r\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        } finally {
            // Each stream is closed in its own try, so a failure on one still lets the others
            // close.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    private void setLrcLoadingTip(String notice) {
        if (lrcView != null) {
            lrcView.setLoadingTipText(notice);
        }
    }

    /**
     * The bar is built once, with the play list at that moment and the bottom bar as anchor; later
     * calls only show it with the current audio and play state. Without a play list nothing is
     * shown.
     */
    private void showPlayList() {
        if (playListBar == null) {
            List<BBMusicItem> itemList = BBMusicHelper.getBBPlayList();
            if (itemList == null)
                return;
            playListBar = new TreasuryPlayListActionBar(this, itemList, audioId, bottomBar);
            playListBar.setListener(this);
        }
        playListBar.showActionBar(audioId, BBMusicHelper.getBBState() == BBState.Playing);
    }

    //弹出流量确认提示框
    private void showFlowDialog() {
        // Confirming stores permission for mobile-data playback, so later checks pass, and resumes
        // playback; cancelling leaves it paused.
        DWDialog.showCommonDialog(this, R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        ProviderConfig.setAllowPlayAudioIn4G(true);
                        BBMusicHelper.bbPlay();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Advances through order, then single-cycle, then random, then back to order, and toasts the
     * new mode. FM sets skip order: random goes back to single-cycle, so they alternate between
     * those two modes.
     */
    private void switchPlayMode() {
        BBPlayMode BBPlayMode = BBMusicHelper.getBBPlayMode();
        BBPlayMode newBBPlayMode = null;
        Drawable drawable = null;
        if (BBPlayMode == BBPlayMode.order) {
            newBBPlayMode = BBPlayMode.singleCycle;
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_single);
            ConfigCommonUtils.showCenterToast(this, R.string.str_treasury_audio_playmode_single);
        } else if (BBPlayMode == BBPlayMode.singleCycle) {
            newBBPlayMode = BBPlayMode.random;
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_random);
            ConfigCommonUtils.showCenterToast(this, R.string.str_treasury_audio_playmode_random);
        } else if (BBPlayMode == BBPlayMode.random) {
            if (isFm) {
                newBBPlayMode = BBPlayMode.singleCycle;
                drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_single);
                ConfigCommonUtils.showCenterToast(this, R.string.str_treasury_audio_playmode_single);
            } else {
                newBBPlayMode = BBPlayMode.order;
                drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_order);
                ConfigCommonUtils.showCenterToast(this, R.string.str_treasury_audio_playmode_order);
            }
        }
        orderButton.setImageDrawable(drawable);
        BBMusicHelper.setBBPlayMode(newBBPlayMode);
    }

    /**
     * Sets the icon from the player's mode without changing that mode; used after syncing and
     * after the audio lookup forces single-cycle.
     */
    private void updatePlayModeIcon() {
        BBPlayMode BBPlayMode = BBMusicHelper.getBBPlayMode();
        Drawable drawable = null;
        if (BBPlayMode == BBPlayMode.order) {
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_order);
        } else if (BBPlayMode == BBPlayMode.singleCycle) {
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_single);
        } else if (BBPlayMode == BBPlayMode.random) {
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_random);
        }
        orderButton.setImageDrawable(drawable);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to the lookup sent on onCreate's module-jump path. It builds a list for the one
        // audio, loads it into the player and refreshes the screen from the item the player
        // picked.
        registerMessageReceiver("/lib/audio/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LibAudioRes res = (LibAudioRes) msg.obj;
                    LibAudio audio = res.getAudio();
                    TreasuryMgr mgr = TreasuryMgr.getInstance();
                    if (audio != null) {
                        // An audio with no album id gets -200 as its albumId.
                        if (audio.getAlbumId() == null) {
                            albumId = -200;
                        } else {
                            albumId = audio.getAlbumId();
                        }
                        mgr.checkIsFaved(audio);
                        List<BBMusicItem> itemList = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(audio, null, null, BBSource.None);
                        int musicId = 0;
                        if (audio.getId() != null)
                            musicId = audio.getId();
                        if (itemList != null) {
                            // Playback starts at once when the helper allows it. Otherwise the
                            // stored mobile-data permission decides between showing a toast and
                            // pausing with the confirmation dialog.
                            if (BBMusicHelper.canMusicPlayIn4G(TreasuryAudioPlayActivity.this)) {
                                BBMusicHelper.initBBMusicItem(itemList, musicId, true, true);
                            } else {
                                boolean isAllow = ProviderConfig.isAllowPlayAudioIn4G();
                                BBMusicHelper.initBBMusicItem(itemList, musicId, isAllow, true);
                                if (isAllow) {
                                    ConfigCommonUtils.showTipInfo(TreasuryAudioPlayActivity.this, R.string.str_play_video_in_not_wifi_toast);
                                } else {
                                    BBMusicHelper.bbPause();
                                    showFlowDialog();
                                }
                            }
                            refreshCurrentItem();
                        }
                    }
                    // Any successful reply forces single-cycle, even when the audio was null.
                    BBMusicHelper.setBBPlayMode(BBPlayMode.singleCycle);
                    updatePlayModeIcon();
                } else {
                    ConfigCommonUtils.showTipInfo(TreasuryAudioPlayActivity.this, R.string.err_network);
                }
            }
        });
        // Only dismisses the wait dialog.
        registerMessageReceiver("/lib/audio/next/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
            }
        });
        // Reply to the FM lookup. If the player already holds this FM set, nothing is reloaded.
        // Otherwise the first audio supplies the cover and album name for the whole list, and its
        // id is the starting track.
        registerMessageReceiver("/lib/fm/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LibFMRes res = (LibFMRes) msg.obj;
                    LibFM libFM = res.getData();
                    if (libFM != null) {
                        String audioPic = null;
                        LibAudio libAudio = null;
                        if (libFM.getId() != null) {
                            fmId = libFM.getId();
                            if (BBMusicHelper.getBBSetId() == libFM.getId().intValue()) {
                                isFmRequesting = false;
                                return;
                            }
                        }
                        if (libFM.getAudioList() != null && !libFM.getAudioList().isEmpty()) {
                            libAudio = libFM.getAudioList().get(0);
                            if (libAudio != null) {
                                audioPic = libAudio.getPicture();
                            }
                        }
                        if (libAudio != null) {
                            long musicId = 0;
                            List<BBMusicItem> itemList = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(fmId, libFM.getAudioList(), audioPic, libAudio.getAlbumName(), BBSource.FM);
                            if (libAudio.getId() != null) {
                                musicId = libAudio.getId();
                                TreasuryMgr.getInstance().checkIsFaved(libAudio);
                            }
                            if (itemList != null) {
                                if (BBMusicHelper.canMusicPlayIn4G(TreasuryAudioPlayActivity.this)) {
                                    BBMusicHelper.initBBMusicItem(itemList, musicId, true, true);
                                } else {
                                    boolean isAllow = ProviderConfig.isAllowPlayAudioIn4G();
                                    BBMusicHelper.initBBMusicItem(itemList, musicId, isAllow, true);
                                    if (isAllow) {
                                        ConfigCommonUtils.showTipInfo(TreasuryAudioPlayActivity.this, R.string.str_play_video_in_not_wifi_toast);
                                    } else {
                                        BBMusicHelper.bbPause();
                                        showFlowDialog();
                                    }
                                }
                                refreshCurrentItem();
                            }
                        }
                    }
                }
            }
        });
        // Reply to an unlike request; replies whose request id does not match favRequestId are
        // ignored. Success marks the item not liked, and failure reverts it to liked and shows the
        // error, except for code 12002, which still ends as not liked.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (favRequestId == 0 || favRequestId != reqId) {
                    return;
                }
                favRequestId = 0;
                if (isMessageOK(msg)) {
                    favoriteStateText.setText(R.string.str_article_favroite_canceled);
                    isLiked = false;
                } else {
                    isLiked = true;
                    ConfigCommonUtils.showError(TreasuryAudioPlayActivity.this, msg.arg1);
                    if (msg.arg1 == 12002) {
                        isLiked = false;
                    }
                }
                BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
                if (musicItem != null) {
                    // The result is stored on the player's item, so isItemLiked and
                    // buildPlayIntent see it after the track changes.
                    musicItem.setExtValue("key_music_item_liked", isLiked ? "True" : "False");
                }
                setFavoriteIcon(isLiked);
            }
        });
        // Mirror of the unlike handler: failure reverts to not liked, except for code 12001, which
        // still ends as liked.
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (favRequestId == 0 || favRequestId != reqId) {
                    return;
                }
                favRequestId = 0;
                if (isMessageOK(msg)) {
                    favoriteStateText.setText(R.string.str_article_favorite_succeed);
                    isLiked = true;
                } else {
                    isLiked = false;
                    ConfigCommonUtils.showError(TreasuryAudioPlayActivity.this, msg.arg1);
                    if (msg.arg1 == 12001) {
                        isLiked = true;
                    }
                }
                BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
                if (musicItem != null) {
                    musicItem.setExtValue("key_music_item_liked", isLiked ? "True" : "False");
                }
                setFavoriteIcon(isLiked);
            }
        });
        // A non-empty URL from the server replaces lrcUrl. On failure, the URL already known from
        // the item is still used if present.
        registerMessageReceiver("/lib/audio/lrc/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    LibAudioLrcRes res = (LibAudioLrcRes) msg.obj;
                    if (res != null && !TextUtils.isEmpty(res.getAudioLrc())) {
                        lrcUrl = res.getAudioLrc();
                    }
                }
                if (!TextUtils.isEmpty(lrcUrl)) {
                    loadLrc();
                } else {
                    setLrcLoadingTip(getResources().getString(R.string.str_treasury_no_lrc));
                }
            }
        });
    }

    /**
     * Called after new items are loaded into the player, so the fields, source badge and cover
     * follow the item the player chose.
     */
    private void refreshCurrentItem() {
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        bindMusicItem(musicItem);
        sourceCode = getSourceCode(musicItem);
        updateFmIcon();
    }

    /**
     * Copies the item's ids, texts, duration, lyric URL, track info and liked state into fields
     * and views; the ids are cast from long to int.
     */
    private void bindMusicItem(BBMusicItem musicItem) {
        if (musicItem != null) {
            albumId = (int) musicItem.setId;
            audioId = (int) musicItem.musicId;
            secret = musicItem.secret;
            putPageItemId();
            boolean coverChanged = false;
            // The cover URL is taken from the item only when none is known yet. coverChanged is
            // then true if the item has a cover, so loadCover runs once for it.
            if (TextUtils.isEmpty(coverUrl)) {
                coverChanged = !TextUtils.equals(coverUrl, musicItem.cover);
                coverUrl = musicItem.cover;
            }
            audioTitle = musicItem.musicName;
            albumTitle = musicItem.setName;
            // Resets the baseline for finishWithResult, so a favorite change is reported relative
            // to the bound item.
            favoriteAtStart = isItemLiked(musicItem);
            isLiked = favoriteAtStart;
            duration = musicItem.duration;
            if (durationText != null) {
                durationText.setText(ConfigUtils.getDurationString(duration));
            }
            lrcUrl = musicItem.getExtValue("key_music_lrc");
            logTrackInfo = musicItem.getExtValue("key_log_track_info");
            if (!TextUtils.isEmpty(audioTitle)) {
                titleBar.setTitleText(audioTitle);
            }
            if (coverChanged) {
                loadCover();
            }
            setFavoriteIcon(isLiked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds again on every resume and stops foreground mode, which onStop may have started.
        BBMusicHelper.bindHelper(this, true, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        BBMusicHelper.setUpBBStopForeground();
        if (BBMusicHelper.getBBState() == BBState.Playing) {
            // Resumes the cover spin after an 800 ms delay if playback is running and the animator
            // is idle.
            if (rotateAnimator == null || !rotateAnimator.isRunning()) {
                startRotation(800);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the app goes to the background without this screen closing, the player is switched
        // to foreground mode; onResume switches it back.
        if (!isExiting && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_ALUBM, albumId);
        // The music id comes from the player, not from the audioId field, so it matches the
        // playing track.
        outState.putLong(KEY_MUSIC, BBMusicHelper.getBBMusicId());
        outState.putBoolean(KEY_PLAYING, BBMusicHelper.getBBState() == BBState.Playing);
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null) {
            outState.putString(KEY_SET_NAME, musicItem.setName);
        }
    }

    /**
     * Rebuilds the player's list after a restore. It uses the audios cached for the saved album,
     * or the favorite audios when none are cached, then selects the saved music id. The third
     * argument is false here, unlike the network-based value used for fresh loads.
     */
    private void restoreState(Bundle savedInstanceState) {
        albumId = savedInstanceState.getInt(KEY_ALUBM, 0);
        long musicId = savedInstanceState.getLong(KEY_MUSIC, 0);
        String setName = savedInstanceState.getString(KEY_SET_NAME, null);

        TreasuryMgr mgr = TreasuryMgr.getInstance();
        List<LibAudio> libList = mgr.getAudios(albumId);
        if (libList == null) {
            libList = mgr.getFavAudios();
        }
        List<BBMusicItem> itemList = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(libList, null, setName);
        if (itemList == null)
            return;
        BBMusicHelper.initBBMusicItem(itemList, musicId, false, true);
    }

    @Override
    public void onDestroy() {
        // Unbinds the helper and drops the listeners, the receiver and the animator; lrcView and
        // rotateAnimator are set to null once released.
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.removeChangeAudioListener(this);
        BBMusicHelper.setUpBBStopForeground();
        if (playListBar != null)
            playListBar.uninit();
        if (lrcView != null) {
            lrcView.unInit();
            lrcView = null;
        }
        if (waitDialogReceiver != null)
            DWBroadcastMgr.getInstance().unregisterLocalReceiver(waitDialogReceiver);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false even after handling back, leaving the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the music stream by one step, clamped to the range from 0 to max, and
        // show the overlay as a percentage. Example: with max 15 and current 7, a down press gives
        // 6 and 6*100/15 = 40. A max of 0 from a failed query shows 50.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int volume = getStreamVolume2();
            int maxVolume = getMaxStreamVolume();
            volume -= 1;
            if (volume < 0)
                volume = 0;
            setStreamVolume2(volume);
            setVoiceIcon(volume);
            int vpro = maxVolume > 0 ? Math.min(100, (volume * 100) / maxVolume) : 50;
            setVoiceProgress(vpro);
            toggleVoiceBar(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int volume = getStreamVolume2();
            int maxVolume = getMaxStreamVolume();
            volume += 1;
            if (volume > maxVolume) {
                volume = maxVolume;
            }
            setStreamVolume2(volume);
            setVoiceIcon(volume);
            int vpro = maxVolume > 0 ? Math.min(100, (volume * 100) / maxVolume) : 50;
            setVoiceProgress(vpro);
            toggleVoiceBar(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setVoiceIcon(int volume) {
        if (voiceIcon != null) {
            if (volume > 0) {
                voiceIcon.setImageResource(R.drawable.ic_audio_play_voice);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_audio_play_voice_disable);
            }
        }
    }

    private void setVoiceProgress(int vpro) {
        BTLog.d("TreasuryAudioPlayActivity", "setVoiceProgress : progress = " + vpro);
        if (voiceProgress != null) {
            voiceProgress.setProgress(vpro);
        }
    }

    /**
     * Showing starts the fade-out animation, restarting it if the overlay is already visible so
     * repeated presses keep it up; onAnimationEnd then calls back with false to hide it. The
     * animation is loaded once and reused.
     */
    private void toggleVoiceBar(boolean isshow) {
        if (voiceView != null) {
            if (isshow) {
                if (voiceView.getVisibility() == View.INVISIBLE
                        || voiceView.getVisibility() == View.GONE) {
                    voiceView.setVisibility(View.VISIBLE);
                    if (voiceFadeAnim == null) {
                        voiceFadeAnim = AnimationUtils.loadAnimation(this,
                                R.anim.audio_play_voice_fadeout);
                        voiceFadeAnim.setAnimationListener(this);
                    }
                    voiceView.startAnimation(voiceFadeAnim);
                } else {
                    voiceView.clearAnimation();
                    voiceView.startAnimation(voiceFadeAnim);
                }
            } else {
                if (voiceView.getVisibility() == View.VISIBLE)
                    voiceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Visibility changes only when needed, so repeated calls do not replay the animation.
     */
    private void toggleThumb(boolean isshow) {
        if (thumbView != null) {
            if (isshow) {
                if (thumbView.getVisibility() == View.INVISIBLE
                        || thumbView.getVisibility() == View.GONE) {
                    thumbView.setVisibility(View.VISIBLE);
                    thumbView.clearAnimation();
                    thumbView.startAnimation(showAnim);
                }
            } else {
                if (thumbView.getVisibility() == View.VISIBLE) {
                    thumbView.setVisibility(View.INVISIBLE);
                    thumbView.clearAnimation();
                    thumbView.startAnimation(hideAnim);
                }
            }
        }
    }

    /**
     * The badge shows only while the cover is visible; thumbView must already be set.
     */
    private void toggleFmIcon(boolean isshow) {
        if (isshow && thumbView.getVisibility() == View.VISIBLE) {
            IdeaViewUtils.setViewVisible(fmImage);
        } else {
            IdeaViewUtils.setViewInVisible(fmImage);
        }
    }

    private void toggleLrcView(boolean isshow) {
        if (lrcView != null) {
            if (isshow) {
                if (lrcView.getVisibility() == View.INVISIBLE
                        || lrcView.getVisibility() == View.GONE) {
                    lrcView.setVisibility(View.VISIBLE);
                    lrcView.clearAnimation();
                    lrcView.startAnimation(showAnim);
                    // Jumps the lyrics to the current position when they appear, because playback
                    // may have moved on while they were hidden.
                    lrcView.seekLrcToTime(BBMusicHelper.getBBCurrentPosition());
                }
            } else {
                if (lrcView.getVisibility() == View.VISIBLE) {
                    lrcView.setVisibility(View.INVISIBLE);
                    lrcView.clearAnimation();
                    lrcView.startAnimation(hideAnim);
                }
            }
        }
    }

    private void toggleToolBar(boolean isshow) {
        if (toolBar == null) {
            return;
        }
        if (isshow) {
            if (toolBar.getVisibility() == View.INVISIBLE
                    || toolBar.getVisibility() == View.GONE) {
                toolBar.setVisibility(View.VISIBLE);
                toolBar.clearAnimation();
                toolBar.startAnimation(showAnim);
            }
        } else {
            if (toolBar.getVisibility() == View.VISIBLE) {
                toolBar.setVisibility(View.INVISIBLE);
                toolBar.clearAnimation();
                toolBar.startAnimation(hideAnim);
            }
        }
    }

    /**
     * Returns 0 when the audio service call fails.
     */
    private int getStreamVolume2() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Flags 0 sets the volume without showing the system volume UI; the screen's own overlay is
     * shown instead.
     */
    private void setStreamVolume2(int progress) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on failure, which onKeyDown treats as an unknown range.
     */
    private int getMaxStreamVolume() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Works out a remote resource and a local cache path for the cover, shows the default images
     * and hands both values to the image loader. Network URLs are cached under the MD5 of the URL,
     * or under the audio id when hashing fails. Other values are parsed as file data and sized to
     * the thumbnail dimensions.
     */
    private void loadCover() {
        final int width = getResources().getDimensionPixelSize(R.dimen.treasury_audio_thumb_width_new);
        final int height = getResources().getDimensionPixelSize(R.dimen.treasury_audio_thumb_height_new);
        if (!TextUtils.isEmpty(coverUrl)) {
            String coverRes = null;
            String coverLocalPath = null;
            if (FileItem.isUrlRes(coverUrl)) {
                coverRes = coverUrl;
                String encodeUrl = null;
                try {
                    encodeUrl = (new MD5Digest()).md5crypt(coverUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(encodeUrl)) {
                    coverLocalPath = FileConfig.getThumbnailCacheDir() + File.separator
                            + audioId + ".jpg";
                } else {
                    coverLocalPath = FileConfig.getThumbnailCacheDir() + File.separator
                            + encodeUrl + ".jpg";
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(coverUrl);
                if (fileData != null) {
                    // images[0] is the source to load and images[1] is its local path.
                    String[] images = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, false);
                    if (images != null) {
                        coverRes = images[0];
                        coverLocalPath = images[1];
                    }
                }
            }
            // Without a local path nothing is requested and the current images stay.
            if (!TextUtils.isEmpty(coverLocalPath)) {
                if (thumbImage != null) {
                    thumbImage.setImageResource(R.drawable.ic_treasury_music_play_default);
                    thumbImage.setBackgroundDrawable(null);
                }
                if (blurBgImage != null)
                    blurBgImage.setImageResource(R.drawable.ic_treasury_music_bg_default);
                try {
                    // The cache key depends only on coverUrl, so every track with the same cover
                    // shares one blurred background.
                    coverCacheKey = (new MD5Digest()).md5crypt(coverUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The loaded drawable is delivered to coverTarget.
                ImageLoaderUtil.loadImage(TreasuryAudioPlayActivity.this, coverRes, coverLocalPath, 2,
                        width, height, coverTarget, RequestManager.generateRequestTag());
            }
        } else {
            if (thumbImage != null) {
                thumbImage.setImageResource(R.drawable.ic_treasury_music_play_default);
                thumbImage.setBackgroundDrawable(null);
            }
            if (blurBgImage != null)
                blurBgImage.setImageResource(R.drawable.ic_treasury_music_bg_default);
        }
    }

    /**
     * Each chosen type maps to a count limit, a time limit in milliseconds, or loop, which clears
     * both limits; cancel matches no branch and does nothing.
     */
    private void showLimitDialog() {
        String[] listItems = getResources().getStringArray(R.array.treasury_audio_limit);
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_1, IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_5, IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_10, IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_20, IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_10, IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_20, IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_30, IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_60, IListDialogConst.S_TYPE_AUDIO_LOOP, IListDialogConst.S_TYPE_CANCEL)
                .withValues(listItems)
                .build();
        DWDialog.showListDialogV2(TreasuryAudioPlayActivity.this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_1) {
                            setCountLimit(1);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_5) {
                            setCountLimit(5);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_10) {
                            setCountLimit(10);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_COUNT_20) {
                            setCountLimit(20);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_10) {
                            // Minutes become milliseconds: 10 * 60 * 1000 = 600000.
                            setTimeLimit(10 * 60 * 1000);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_20) {
                            setTimeLimit(20 * 60 * 1000);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_30) {
                            setTimeLimit(30 * 60 * 1000);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LIMIT_MINUTE_60) {
                            setTimeLimit(60 * 60 * 1000);
                        } else if (type == IListDialogConst.S_TYPE_AUDIO_LOOP) {
                            // Loop zeroes both limits, then switches the helper to no-limit mode,
                            // leaving the limit text empty.
                            setCountLimit(0);
                            setTimeLimit(0);
                            clearLimit();
                        }
                    }
                });
    }

    /**
     * Shows the count at once; onRemain replaces it as songs finish.
     */
    private void setCountLimit(int count) {
        if (limitText != null)
            limitText.setText(getResources().getString(R.string.str_treasury_audio_songs, count));
        BBMusicHelper.setBBLimitCount(count);
    }

    private void setTimeLimit(long time) {
        if (limitText != null)
            limitText.setText(ConfigUtils.getDurationString(time));
        BBMusicHelper.setBBLimitTime(time);
    }

    private void clearLimit() {
        BBMusicHelper.setBBNoneLimitMode();
        if (limitText != null)
            limitText.setText("");
    }

    /**
     * The result is set only when the liked state changed, so an unchanged screen finishes with
     * the default result.
     */
    private void finishWithResult() {
        isExiting = true;
        if (favoriteAtStart != isLiked) {
            Intent data = new Intent();
            data.putExtra(RETURN_PARAM_ITEM_ID, audioId);
            data.putExtra(RETURN_PARAM_IS_FAV, isLiked);
            data.putExtra(RETURN_PARAM_PAUSE, isPausedByUser);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public String getPageName() {
        if (isFm) {
            return "Lib_FM_Player";
        }
        return "Lib_Audio_Detail";
    }

    /**
     * Each play resets isPausedByUser and starts or resumes the cover spin with no delay.
     */
    @Override
    public void onPlay(BBMusicItem bbMusicItem) {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_treasury_audio_stop);
        }
        isPausedByUser = false;
        startRotation(0);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onChangeAudio(BBMusicItem bbMusicItem, boolean isNext) {
        onAudioChanged(bbMusicItem, isNext);
    }

    /**
     * When the music id changes, this logs the play time of the track being left, adopts the new
     * id and restarts lyrics loading; the same id only rechecks lyrics when none are loaded. In
     * either case the title, liked state, duration and cover then follow the new item.
     */
    private void onAudioChanged(BBMusicItem bbMusicItem, boolean isNext) {
        if (bbMusicItem == null) {
            return;
        }
        // Secret and lyric URL are taken from every changed item, even one with the current id, so
        // later lyric checks use them.
        secret = bbMusicItem.secret;
        lrcUrl = bbMusicItem.getExtValue("key_music_lrc");
        if (audioId != bbMusicItem.musicId) {
            sourceCode = getSourceCode(bbMusicItem);
            updateFmIcon();
            // Runs before logTrackInfo is overwritten, so the event carries the track being left.
            // Example: a lastPosition of 45000 logs "45000"; with 0, a duration of 180000 logs
            // "180000".
            logPlayAudio(audioId, String.valueOf((lastPosition > 0 ? lastPosition : duration)), logTrackInfo);
            audioId = (int) bbMusicItem.musicId;
            putPageItemId();
            lastPosition = 0;
            if (lrcView != null) {
                lrcView.setIsPlaying(true);
                lrcView.reset();
            }
            setLrcLoadingTip(getResources().getString(R.string.str_treasury_downloading_lrc));
            requestLrcCheck();
        } else {
            if (lrcView.lrcRowsIsEmpty()) {
                requestLrcCheck();
            }
        }
        logTrackInfo = bbMusicItem.getExtValue("key_log_track_info");
        if (titleBar != null) titleBar.setTitleText(bbMusicItem.musicName);
        // The liked state comes from the item's ext value, which the like and unlike handlers keep
        // current.
        isLiked = isItemLiked(bbMusicItem);
        setFavoriteIcon(isLiked);
        duration = bbMusicItem.duration;
        if (durationText != null) {
            durationText.setText(ConfigUtils.getDurationString(duration));
        }
        boolean coverChanged = false;
        // An item without a cover keeps the current image.
        if (!TextUtils.isEmpty(bbMusicItem.cover) && !TextUtils.equals(coverUrl, bbMusicItem.cover)) {
            coverChanged = true;
        }
        if (coverChanged) {
            coverUrl = bbMusicItem.cover;
            loadCover();
        }
        // Refreshes an open play list so it marks the new track.
        if (playListBar != null && playListBar.isShowing()) {
            playListBar.update(audioId, true);
        }
    }

    /**
     * The first call builds a 10-second linear spin of the cover that repeats forever. Later calls
     * restart from the current angle, for example 90° animates to 450°, so the cover continues
     * where it stopped instead of snapping back to 0.
     */
    private void startRotation(int delay) {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(thumbView, "rotation", 0f, 360f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setStartDelay(delay);
            rotateAnimator.setDuration(10 * 1000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();
        } else {
            rotateAnimator.setFloatValues(thumbView.getRotation(), thumbView.getRotation() + 360f);
            rotateAnimator.setStartDelay(delay);
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * A pause keeps the seek position but stops lyric scrolling and the cover spin.
     */
    @Override
    public void onPaused() {
        if (lrcView != null) lrcView.setIsPlaying(false);
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_treasury_audio_play);
        }
        isPausedByUser = true;
        stopRotation();
    }

    /**
     * Unlike a pause, a stop also resets the progress and the time text to zero.
     */
    @Override
    public void onStopped() {
        if (lrcView != null) lrcView.setIsPlaying(false);
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_treasury_audio_play);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (curPosText != null) {
            curPosText.setText(ConfigUtils.getDurationString(0));
        }
        stopRotation();
    }

    /**
     * Ignored while the user drags. Progress is the position as a percentage of duration: 30500 of
     * 61000 ms gives 50. If the bar already shows exactly one more (51), it stays there, so it
     * does not step back by one.
     */
    @Override
    public void onPosition(int position) {
        if (isSeeking)
            return;
        if (curPosText != null) {
            curPosText.setText(ConfigUtils.getDurationString(position));
        }
        if (seekBar != null && duration > 0) {
            int progress = position * 100 / duration;
            int preProgress = seekBar.getProgress();
            if (preProgress - progress != 1) {
                seekBar.setProgress(progress);
            } else {
                seekBar.setProgress(preProgress);
            }
        }
        if (lrcView != null) {
            lrcView.setIsPlaying(true);
            lrcView.seekLrcToTime(position);
        }
    }

    @Override
    public void onSeekToLast(int position) {
    }

    /**
     * Remaining time overrides remaining count when both are positive; when both are zero or less,
     * the limit-reached text is shown.
     */
    @Override
    public void onRemain(int remainCount, long remainTime) {
        if (remainCount > 0) {
            limitText.setText(getResources().getString(R.string.str_treasury_audio_songs, remainCount));
        }
        if (remainTime > 0) {
            limitText.setText(ConfigUtils.getDurationString(remainTime));
        }
        if (remainCount <= 0 && remainTime <= 0) {
            limitText.setText(R.string.str_treasury_limit_time);
        }
    }

    /**
     * Only user drags update the time text, computed as duration * progress / 100: 25 on a 200000
     * ms track gives 50000. The actual seek waits for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int position = duration * progress / 100;
            if (curPosText != null) {
                curPosText.setText(ConfigUtils.getDurationString(position));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
        if (lrcView != null) lrcView.startDrag();
    }

    /**
     * Seeks the player to the dropped position with the same formula and passes that position to
     * the lyrics view as its drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        int progress = seekBar.getProgress();
        int position = progress * duration / 100;
        BBMusicHelper.seekBBTo(position);
        if (lrcView != null) lrcView.endDrag(position);
    }

    /**
     * Picking a play-list item logs a manual play and starts that item by its music id.
     */
    @Override
    public void onItemClick(BBMusicItem bbMusicItem) {
        if (bbMusicItem != null) {
            String trackInfo = bbMusicItem.getExtValue("key_log_track_info");
            AliAnalytics.logParentingV3(getPageNameWithId(), "Manual_Play_Audio", trackInfo);
            BBMusicHelper.bbPlay(bbMusicItem.musicId);
        }
    }

    /**
     * Only reports a missing network; callers check availability again before acting.
     */
    private void checkNetwork() {
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the volume fade hides a view when it ends; the cover, lyrics and tool-bar
        // animations have no listener here.
        if (animation.equals(voiceFadeAnim)) {
            toggleVoiceBar(false);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onLrcSeeked(int newPosition, LrcRow row) {
    }

    @Override
    public void onLrcClick() {
        toggleLrcPanel();
    }

    /**
     * Swaps between cover and lyrics depending on whether the lyrics view is visible. When the
     * lyrics close, updateFmIcon decides the badge again.
     */
    private void toggleLrcPanel() {
        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
            toggleThumb(true);
            updateFmIcon();
            toggleToolBar(true);
            toggleLrcView(false);
        } else {
            toggleThumb(false);
            toggleFmIcon(false);
            toggleToolBar(false);
            toggleLrcView(true);
        }
    }

    /**
     * Starts the player screen without expecting a result.
     */
    public static void statAudioPlay(Context context, BBMusicItem musicItem) {
        Intent intent = buildPlayIntent(context, musicItem);
        context.startActivity(intent);
    }

    /**
     * Uses REQUEST_CODE_TO_TREASURY_AUDIO_PLAY so the caller can read the RETURN_PARAM extras from
     * the result.
     */
    public static void statAudioPlayForResult(BaseActivity activity, BBMusicItem musicItem) {
        Intent intent = buildPlayIntent(activity, musicItem);
        activity.startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_TREASURY_AUDIO_PLAY);
    }

    /**
     * Packs the item's fields and ext values into the extras onCreate reads. The play mode comes
     * from the player, and the source code falls back to QBB when the ext value is empty or not a
     * number. Liked is true only for the exact string True. The FM id and the module-skip flag are
     * not set, so onCreate's defaults apply.
     */
    private static Intent buildPlayIntent(Context context, BBMusicItem musicItem) {
        if (musicItem == null)
            return null;
        Intent intent = new Intent(context, TreasuryAudioPlayActivity.class);
        BBPlayMode BBPlayMode = BBMusicHelper.getBBPlayMode();
        // Inverse of the mapping in syncPlayerState: random becomes 1, order 0, and any other
        // mode 2.
        int playMode = 0;
        if (BBPlayMode == BBPlayMode.random) {
            playMode = 1;
        } else if (BBPlayMode == BBPlayMode.order) {
            playMode = 0;
        } else {
            playMode = 2;
        }
        String sourceValue = musicItem.getExtValue("key_music_source_code");
        int sourceCode = ItemSource.QBB.getCode();
        if (!TextUtils.isEmpty(sourceValue)) {
            try {
                sourceCode = Integer.valueOf(sourceValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        boolean isLiked = TextUtils.equals("True", musicItem.getExtValue("key_music_item_liked"));
        String lrcUrl = musicItem.getExtValue("key_music_lrc");
        String logTrackInfo = musicItem.getExtValue("key_log_track_info");

        intent.putExtra(HEADER_ALBUM_ID, (int) musicItem.setId);
        intent.putExtra(HEADER_ALBUM_TITLE, musicItem.setName);
        intent.putExtra(HEADER_DURATION, musicItem.duration);
        intent.putExtra(HEADER_PIC, musicItem.cover);
        intent.putExtra(HEADER_AUDIO_ID, (int) musicItem.musicId);
        intent.putExtra(HEADER_AUDIO_LOG_TRACK_INFO, logTrackInfo);
        intent.putExtra(HEADER_TITLE, musicItem.musicName);
        intent.putExtra(HEADER_SECRET, musicItem.secret);
        intent.putExtra(HEADER_PLAY_MODE, playMode);
        intent.putExtra(HEADER_SOURCE, sourceCode);
        intent.putExtra(HEADER_IS_FAV, isLiked);
        intent.putExtra(HEADER_LRC_URL, lrcUrl);
        intent.putExtra(HEADER_IS_FM, musicItem.bbSource == BBSource.FM);
        return intent;
    }

    /**
     * Logs the play event with the given track info and puts the play time in the fifth ext slot.
     */
    private void logPlayAudio(long audioId, String totalPlayTime, String logTrackInfo) {
        HashMap<String, String> extInfo = AliAnalytics.getLogExtInfo(null, null, null,
                null, totalPlayTime, null, null, null);
        AliAnalytics.logParentingV3(getPageNameWithId(),
                "Play_Audio", logTrackInfo, extInfo);
    }

    /**
     * Parses the item's source-code ext value; a null item, an empty value or a non-number gives
     * QBB.
     */
    private int getSourceCode(BBMusicItem musicItem) {
        int sourceCode = ItemSource.QBB.getCode();
        if (musicItem != null) {
            String sourceValue = musicItem.getExtValue("key_music_source_code");
            if (!TextUtils.isEmpty(sourceValue)) {
                try {
                    sourceCode = Integer.valueOf(sourceValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return sourceCode;
    }

    /**
     * Liked only for the exact string True, as the like and unlike handlers write it; a null item
     * counts as not liked.
     */
    private boolean isItemLiked(BBMusicItem item) {
        return item != null ? TextUtils.equals("True", item.getExtValue("key_music_item_liked")) : false;
    }
}
