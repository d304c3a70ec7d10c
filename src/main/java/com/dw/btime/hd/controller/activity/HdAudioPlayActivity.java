/*
 * Shows what the bound device is playing and lets the user control it remotely. Playback commands
 * go through the HdMusicController singleton, whose observer callbacks redraw the title, cover,
 * play button, rotation and playlist. Device settings (loop mode, volume, seek, play info) are
 * sent through HdMgr. Each send returns a request id, and the message receivers match replies and
 * time-outs against the stored ids. The seek bar is driven by device progress messages and,
 * between them, by a local one-second ticker. Lyrics come from an HdMgr cache or a server request,
 * are downloaded when no local file exists, and are read into plain text.
 */
package com.dw.btime.hd.controller.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.lrc.LrcBuilder;
import com.dw.btime.config.music.lrc.LrcRow;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDAudioFullRes;
import com.dw.btime.dto.hardware.audio.HDAudioLikeRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayInfoRespData;
import com.dw.btime.dto.hardware.im.AISPlaySeekPushData;
import com.dw.btime.dto.music.ItemSource;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HDVersionMgr;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.HdCircleImageView;
import com.dw.btime.hd.view.HdPlayListActionBar;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the playlist bar's callbacks, so items and the loop button inside that bar route back
 * into this page's playback and loop-mode logic.
 */
public class HdAudioPlayActivity extends HdBaseActivity implements HdPlayListActionBar.OnClickCycleListener, HdPlayListActionBar.OnPlayListItemClickListener{

    public static final String TAG = "HdAudioPlayActivity";
    /**
     * States of the cover rotation animator. STATE_STOP means the animator has been created but
     * never started, so the first play must call start() and not resume().
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_STOP = 3;

    private TitleBarV1 mTitleBar;
    private ImageView mBlurBackground;
    private ImageView mPlayButton;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private FrameLayout mThumbLayout;
    private HdCircleImageView mThumbImage;
    private ImageView mThumbIcon;
    private ImageView mCycleButton;
    private ImageView mListButton;
    private ImageView mCollectButton;
    private ImageView mVoiceButton;
    private RelativeLayout mVoiceRootLayout;
    private View mVoiceLayout;
    private SeekBar mVoiceSeekBar;
    private RelativeLayout mConnectLayout;
    private TextView mLearnMoreText;
    private ScrollView mLrcScrollView;
    private MonitorTextView mLrcText;
    private RelativeLayout mThumbLyrLayout;
    private RelativeLayout mSeekBarLayout;
    private MonitorTextView mCurPosText;
    private MonitorTextView mDurationText;
    private SeekBar mSeekBar;
    private ImageView mLrcPrompt;
    private TextView mLrcPromptText;

    private HdPlayListActionBar mPlayListActionBar;
    private Animation mPopInAnim, mPopOutAnim;
    /**
     * Each field keeps the id returned by the last matching HdMgr send. Receivers compare incoming
     * message ids against them to act only on this page's own requests. An id of 0 is never
     * matched, because every IM receiver drops requestId 0.
     */
    private int mPlayCycleRequestId = 0, mListCycleRequestId = 0, mLrcRequestId = 0,
            mVoiceRequestId = 0, mPlayInfoRequestId, mSeekRequestId;
    /**
     * Set once in initDataV1. When false, the seek bar stays hidden and requestPlayInfo sends
     * nothing.
     */
    private boolean mSupportProgressBar;
    /**
     * durationMs and curPlayTimeMs are written only by updateProgress. The seek listener converts
     * bar positions with durationMs. seekTargetMs holds the last requested seek position, and the
     * time-out receiver uses it to redraw the bar.
     */
    private long durationMs, curPlayTimeMs, seekTargetMs;
    /**
     * Bar position when a drag began, restored if the device turns out to be offline when the drag
     * ends.
     */
    private int seekStartProgress;
    private long mHdId;
    private ObjectAnimator mRotateAnim;
    /**
     * Current phase of mRotateAnim; startRotate and pauseRotate read it to choose between start(),
     * resume() and pause().
     */
    public int state;
    /**
     * Local progress ticker. Each what == 0 message carries the last shown time and the duration,
     * advances one second, and re-posts itself until the end is reached.
     */
    private BTHandler playTimeHandler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage message) {
            if(message.what == 0){
                Bundle data = message.getData();
                long lastPlayTime = data.getLong("key_cur_play_time", 0L);
                long duration = data.getLong("key_play_duration", 0L);
                // A zero duration cannot be advanced or scaled onto the bar, so the tick chain
                // ends here.
                if(duration == 0){
                    return true;
                }
                // Example: last 178500 ms with duration 180000 ms gives 179500. The next tick is
                // capped at 180000, and the chain then stops.
                long curPlayTime = Math.min(lastPlayTime + 1000L, duration);
                updateProgress(curPlayTime, duration);
                // Ticks are only re-posted before the end. The ticker also stops on its own once
                // scheduleProgressTick sees the status is no longer playing.
                if(curPlayTime < duration){
                    scheduleProgressTick(curPlayTime, duration);
                }
            }
            return true;
        }
    });

    private BBMusicItem mCurrentItem;
    private HdMgr mHdMgr;
    /**
     * The last* fields start at -1 so the first item loaded normally counts as a change, which
     * triggers the like-status request and lyric load in refreshCurrentMusic.
     */
    private int mSetId = 0, lastSetId = -1;
    private int mMusicId = 0, lastMusicId = -1;
    /**
     * Remote lyric location from the server's full-audio info. showLrc maps it to a local file
     * path and downloads it from here when the file is missing.
     */
    private String mLrcTxtPath;
    /**
     * Liked state confirmed by server replies. toggleCollect reads it to decide between add and
     * remove, and it is reset to false whenever the current item changes.
     */
    private boolean mLikedState = false;


    /**
     * Passes no extras. The page reads the device id and current item from the HdMgr and
     * HdMusicController singletons.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, HdAudioPlayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_audio_play;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(255);

        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // Adjusts the title bar's layout params for the status bar area.
        DWStatusBarUtils.layoutTitleBarRelativeParams(mTitleBar);
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        mTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.transparent));
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View child) {
                closePage();
            }
        });
        mBlurBackground = (ImageView) findViewById(R.id.iv_blur_bg);
        mPlayButton = (ImageView) findViewById(R.id.iv_audio_play_play);
        mPrevButton = (ImageView) findViewById(R.id.iv_audio_play_pre);
        mNextButton = (ImageView) findViewById(R.id.iv_audio_play_next);
        mThumbLayout = (FrameLayout) findViewById(R.id.view_thumb);
        mThumbImage = (HdCircleImageView) findViewById(R.id.iv_thumb);
        mThumbIcon = (ImageView) findViewById(R.id.iv_hd_audio_play_xmly);
        mCycleButton = (ImageView) findViewById(R.id.iv_hd_audio_play_cycle);
        mListButton = (ImageView) findViewById(R.id.iv_hd_audio_play_list);
        mCollectButton = (ImageView) findViewById(R.id.iv_hd_audio_play_collect);
        mVoiceButton = (ImageView) findViewById(R.id.iv_hd_audio_play_voice);
        mVoiceRootLayout = (RelativeLayout) findViewById(R.id.rl_hd_audio_play_voice);
        mVoiceLayout = findViewById(R.id.incl_hd_audio_play_voice);
        mVoiceSeekBar = (SeekBar) findViewById(R.id.sb_hd_audio_play_voice);
        mConnectLayout = (RelativeLayout) findViewById(R.id.rl_hd_audio_play_break_connect);
        mLearnMoreText = (TextView) findViewById(R.id.tv_hd_audio_play_learn_more);
        mLrcScrollView = (ScrollView) findViewById(R.id.sv_hd_audio_lrc);
        mLrcText = (MonitorTextView) findViewById(R.id.tv_hd_audio_lrc);
        mThumbLyrLayout = (RelativeLayout)findViewById(R.id.rl_hd_audio_play_view);
        mSeekBarLayout = (RelativeLayout) findViewById(R.id.rl_play_seek_bar);
        mCurPosText = (MonitorTextView) findViewById(R.id.tv_cur_pos);
        mDurationText = (MonitorTextView) findViewById(R.id.tv_duration);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mLrcPrompt = (ImageView)findViewById(R.id.iv_prompt);
        mLrcPromptText = (TextView)findViewById(R.id.tv_prompt);

        // The lyric hint stays visible until the user first toggles between cover and lyrics.
        // toggleLrcView then clears the HdMgr flag.
        if(HdMgr.getInstance().isNeedLrcTip()){
            mLrcPrompt.setVisibility(View.VISIBLE);
            mLrcPromptText.setVisibility(View.VISIBLE);

        }else{
            mLrcPrompt.setVisibility(View.INVISIBLE);
            mLrcPromptText.setVisibility(View.INVISIBLE);
        }

        mLrcPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLrcView();
            }
        });

        // Listeners are attached after every view is looked up, because they reference many of
        // these fields.
        bindListeners();

        // Registered here and removed in onDestroy. The callbacks use mHdMgr, which initDataV1
        // assigns.
        HdMusicController.getInstance().registerObserver(stateObserver);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        mHdMgr = HdMgr.getInstance();
        // Device id used to filter IM replies and to read the device status cache.
        mHdId = mHdMgr.getHdUid();

        mPopInAnim = AnimationUtils.loadAnimation(this, R.anim.hd_voice_pop_in);
        mPopOutAnim = AnimationUtils.loadAnimation(this, R.anim.hd_voice_pop_out);

        // Progress support is checked once per page, so a change later is not picked up while the
        // page is open.
        mSupportProgressBar = mHdMgr.checkHdSupportProgress(mHdId);
        // The current item is loaded before the first updateProgress call, because updateProgress
        // falls back to mCurrentItem.duration when the device reports no duration.
        refreshCurrentMusic();
        if(mSupportProgressBar){
            ViewUtils.setViewVisible(mSeekBarLayout);
            AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
            if(status != null){
                long progress = status.getProgress() == null ? 0L : status.getProgress();
                long duration = status.getDuration() == null ? 0L : status.getDuration();
                // Cached progress is trusted only when the cached status counts as playing.
                // Otherwise the bar starts at zero until fresh play info arrives.
                if(isDevicePlaying(status)){
                    updateProgress(progress, duration);
                }else{
                    updateProgress(0L, 0L);
                }
            }else{
                updateProgress(0L, 0L);
            }
            // Asks the device for live progress. The type 2 reply in the im_ais_msg receiver
            // redraws the bar and restarts the ticker.
            requestPlayInfo();
        }else{
            ViewUtils.setViewGone(mSeekBarLayout);
        }

    }

    /**
     * A status counts as playing when HdMgr accepts its play mode and sub mode as a home play
     * mode, or when the play mode is 2 or 3. A null status or a null play mode gives false. A
     * missing sub mode is passed as -1.
     */
    private boolean isDevicePlaying(AISDeviceStatusRespData status){
        boolean play = false;
        if(status != null && status.getPlayMode() != null){
            int playMode = status.getPlayMode();
            int subMode = status.getSubMode() == null ? -1 : status.getSubMode();
            if(mHdMgr.checkHdHomePlayMode(playMode, subMode)){
                play = true;
            }else if(playMode == 2 || playMode == 3){
                play = true;
            }
        }
        return play;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles IM replies. Type 1 answers loop-mode requests and type 2 carries play info.
        // msg.what is the request id, and the sender uid must match this page's device.
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                // A missing message type becomes -1, which matches neither branch, so the message
                // is ignored.
                int type = V.ti(baseMsg.getMsgType(), -1);
                long ownerUid = V.tl(baseMsg.getSendUid(), -1L);
                // An id of 0 never belongs to one of this page's requests, and replies from other
                // devices are ignored.
                if(requestId == 0 || mHdId != ownerUid){
                    return;
                }
                if(type == 1){
                    // only answers to this page's loop mode requests
                    if(requestId != mPlayCycleRequestId && requestId != mListCycleRequestId){
                        return;
                    }
                    AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
                    if(status == null || status.getPlayloopmode() == null){
                        return;
                    }
                    // The cached mode is flipped locally, not read from the reply. 2 becomes 3,
                    // and any other value becomes 2, which is the same mapping sendLoopMode used
                    // to pick the mode it sent. The cache and HdMgr's loop-mode store are updated
                    // before the button redraws from getAisLoopMode.
                    int playLoopMode = status.getPlayloopmode() == 2 ? 3 : 2;
                    status.setPlayloopmode(playLoopMode);
                    mHdMgr.putAisDeviceStatusCache(mHdId, status);
                    mHdMgr.updateAisLoopMode(mHdId, -1, playLoopMode);
                    updateCycleButton();
                    // Only the page's own cycle button shows a tip. Requests from the playlist bar
                    // are stored in mListCycleRequestId, and the bar redraws through updateCycle
                    // instead.
                    if(requestId == mPlayCycleRequestId){
                        if(playLoopMode == 3){
                            HDCommonUtils.showTipInfo(HdAudioPlayActivity.this, R.string.str_hd_play_cycle_single);
                        }else{
                            HDCommonUtils.showTipInfo(HdAudioPlayActivity.this, R.string.str_hd_play_cycle_list);
                        }
                    }

                }else if(type == 2){
                    // Type 2 is matched by device only, not by mPlayInfoRequestId, so play info
                    // sent for any request on this device updates the bar.
                    String response = baseMsg.getContent();
                    if(TextUtils.isEmpty(response)){
                        return;
                    }
                    AISPlayInfoRespData playInfo = GsonUtil.convertJsonToObj(response, AISPlayInfoRespData.class);
                    if(playInfo == null){
                        return;
                    }
                    long progress = V.tl(playInfo.getProgress());
                    long duration = V.tl(playInfo.getDuration());
                    AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
                    // The ticker is cancelled before redrawing and scheduling, so only one tick
                    // message is pending. When the cached status is not playing, the reply is
                    // ignored and the bar keeps its value.
                    if(isDevicePlaying(status)){
                        cancelProgressTick();
                        updateProgress(progress, duration);
                        scheduleProgressTick(progress, duration);
                    }
                }

            }
        });
        // Device status push. The status cache is read fresh here, and the connection banner,
        // volume, playlist highlight and progress follow it.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;

                long ownerUid = V.tl(baseMsg.getSendUid(), -1L);
                if (requestId == 0 || mHdId != ownerUid) {
                    return;
                }

                updateBreakConnectVisibility();
                AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
                // The volume slider is synced only when the device version supports the voice
                // setting.
                if(status != null && HDVersionMgr.checkVoiceVersion(status.getVersioncode())){
                    refreshVolume();
                }

                if (status != null) {
                    if (status.getaId() != null && status.getPlaystatus() != null) {
                        if (mPlayListActionBar != null && mPlayListActionBar.isShowing()) {
                            // A play status of 1 is passed to the bar as playing, the same meaning
                            // getCurPlayStatus() == 1 has elsewhere in this page.
                            mPlayListActionBar.update(status.getaId(), status.getPlaystatus() == 1 );
                        }
                    }
                    // The progress is redrawn without touching the ticker, so a pending tick
                    // continues from the value the ticker itself carries.
                    if(status.getProgress() != null && status.getDuration() != null){
                        updateProgress(status.getProgress(), status.getDuration());
                    }
                }
            }
        });

        // Fired when a request gets no reply in time. arg1 and arg2 are read but not used by this
        // handler.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int type = msg.arg1;
                int subType = msg.arg2;
                long ownerUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (requestId == 0 || mHdId != ownerUid) {
                    return;
                }
                // A volume time-out puts the slider back to the cached device volume, dropping the
                // user's unconfirmed value.
                if(requestId == mVoiceRequestId){
                    refreshVolume();
                }
                // A seek time-out still shows the requested position and resumes ticking from it.
                // Example: a seek to 90000 ms of 180000 ms puts the bar at 500 and ticks on from
                // there.
                if(requestId == mSeekRequestId){
                    cancelProgressTick();
                    updateProgress(seekTargetMs, durationMs);
                    scheduleProgressTick(seekTargetMs, durationMs);
                }
            }
        });

        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                updateBreakConnectVisibility();
            }
        });

        // Like-status reply. The item id in the data is compared with the current item, so a reply
        // for a track the user has already left is dropped.
        registerMessageReceiver("/hd/audio/like/status/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    long itemId = message.getData().getLong("item_id");
                    if (mCurrentItem == null || mCurrentItem.musicId != itemId) {
                        return;
                    }
                    HDAudioLikeRes res = (HDAudioLikeRes) message.obj;
                    if (res != null) {
                        // The confirmed state is written three places: the field used by
                        // toggleCollect, the item's ext value read by isLiked, and the button
                        // icon.
                        boolean liked = V.tb(res.getLiked());
                        mLikedState = liked;
                        setLiked(mCurrentItem, liked);
                        updateCollectButton(liked);
                    }
                }
            }
        });

        // Unlike reply. It is applied only when the id matches the current track and the type in
        // the data is 1. A failure shows the server's error text, or a default message when that
        // text is empty.
        registerMessageReceiver("/hd/audio/do/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    Bundle data = message.getData();
                    int itemId = data.getInt("item_id");
                    int kind = data.getInt("type");
                    if (mCurrentItem != null && mCurrentItem.musicId == itemId
                            && kind == 1) {
                        setLiked(mCurrentItem, false);
                        updateCollectButton(false);
                        mLikedState = false;
                        HDCommonUtils.showHdCollectTipToast(HdAudioPlayActivity.this, R.string.str_hd_common_collect_cancel);
                    }
                } else {
                    String text = TextUtils.isEmpty(BaseActivity.getErrorInfo(message)) ? getString(R.string.str_hd_common_collect_cancel_failed) : BaseActivity.getErrorInfo(message);
                    HDCommonUtils.showTipInfo(HdAudioPlayActivity.this, text);
                }
            }
        });

        // Mirror of the unlike receiver. On success, the current item and the button switch to
        // liked and a success toast is shown.
        registerMessageReceiver("/hd/audio/do/like", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    Bundle data = message.getData();
                    int itemId = data.getInt("item_id");
                    int kind = data.getInt("type");
                    if (mCurrentItem != null && mCurrentItem.musicId == itemId
                            && kind == 1) {
                        setLiked(mCurrentItem, true);
                        updateCollectButton(true);
                        mLikedState = true;
                        HDCommonUtils.showHdCollectTipToast(HdAudioPlayActivity.this, R.string.str_hd_common_collect_sucess);
                    }
                } else {
                    String text = TextUtils.isEmpty(BaseActivity.getErrorInfo(message)) ? getString(R.string.str_hd_common_collect_failed) : BaseActivity.getErrorInfo(message);
                    HDCommonUtils.showTipInfo(HdAudioPlayActivity.this, text);
                }
            }
        });

        // Lyric lookup reply. The request id is read from the Bundle rather than msg.what, and
        // anything other than the last loadLrc request is dropped.
        registerMessageReceiver("/hd/audio/lrc/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    reqId = bundle.getInt("requestId");
                }
                if(reqId == 0 || reqId != mLrcRequestId){
                    return;
                }
                if(BaseActivity.isMessageOK(msg)){
                    HDAudioFullRes res = (HDAudioFullRes) msg.obj;
                    if(res != null && res.getHdAudioFull() != null){
                        HDAudioFull fullInfo = res.getHdAudioFull();
                        if(!TextUtils.isEmpty(fullInfo.getLrc())){
                            mLrcTxtPath = fullInfo.getLrc();
                        }
                    }
                }
                // loadLrc cleared mLrcTxtPath before sending the request, so a failed or empty
                // reply ends in the no-lyrics text.
                if(!TextUtils.isEmpty(mLrcTxtPath)){
                    showLrc();
                }else{
                    setLrcText("");
                }
            }
        });
    }

    /**
     * Central progress setter. It fixes the duration, clamps the current time, stores both, and
     * then draws the text and the bar.
     */
    private void updateProgress(long curTimeMs, long durationMs){
        // A device duration of 0 or less falls back to the current item's duration, or 0 when
        // there is no item.
        long duration = durationMs <= 0 ? (mCurrentItem != null ? mCurrentItem.duration : 0L) : durationMs;
        long fixCurTime = Math.min(curTimeMs, duration);
        curPlayTimeMs = fixCurTime;
        this.durationMs = duration;
        String playTime = ConfigUtils.getDurationString(fixCurTime);
        String dur = ConfigUtils.getDurationString(duration);
        mCurPosText.setText(playTime);
        mDurationText.setText(dur);

        // The bar uses a per-mille scale. Example: 45000 ms of 180000 ms gives 45000 * 1000 /
        // 180000 = 250. A zero duration draws 0.
        int progress = duration <= 0 ? 0 : (int) (fixCurTime * 1000 / duration);
        mSeekBar.setProgress(progress);
    }

    /**
     * A tick is posted only while the controller reports playing (status 1), an item is loaded,
     * and the handler has not been released by onDestroy.
     */
    private void scheduleProgressTick(long curPlayTime, long durationMs){
        if(HdMusicController.getInstance().getCurPlayStatus() == 1
                && mCurrentItem != null && playTimeHandler != null){
            BTMessage msg = BTMessage.obtain();
            msg.what = 0;
            Bundle bundle = msg.getData();
            bundle.putLong("key_cur_play_time", curPlayTime);
            bundle.putLong("key_play_duration", durationMs);
            playTimeHandler.sendMessageDelayed(msg, 1000L);
        }
    }

    /**
     * Removes every pending tick. Callers do this before a redraw so the ticker cannot overwrite a
     * newer value.
     */
    private void cancelProgressTick(){
        if(playTimeHandler != null){
            playTimeHandler.removeMessages(0);
        }
    }

    /**
     * The ticker is stopped first. It restarts when the play-info reply arrives, so progress
     * freezes until the device answers.
     */
    private void requestPlayInfo(){
        cancelProgressTick();
        if(mSupportProgressBar){
            mPlayInfoRequestId = mHdMgr.sendGetAiPlayInfo(mHdId);
        }
    }

    /**
     * The handler is released and nulled, so later schedule or cancel calls from late replies do
     * nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HdMusicController.getInstance().unRegisterObserver(stateObserver);
        if(mRotateAnim != null){
            mRotateAnim.cancel();
        }
        if(playTimeHandler != null){
            playTimeHandler.removeCallbacksAndMessages();
            playTimeHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the volume panel first when it is open, and leaves the page otherwise.
        closePage();
    }

    /**
     * Plays the chosen playlist item by its id.
     */
    @Override
    public void onItemClick(BBMusicItem item) {
        if (item != null) {
            HdMusicController.getInstance().play(item.musicId);
        }
    }

    /**
     * Called by the playlist bar's loop button. true stores the id in mListCycleRequestId, so no
     * tip toast follows the reply.
     */
    @Override
    public void onCycleClick() {
        sendLoopMode(true);
    }

    /**
     * Shared by back and the title bar's left item, so both dismiss an open volume panel before
     * finishing.
     */
    private void closePage() {
        if (mVoiceRootLayout != null && mVoiceRootLayout.getVisibility() == View.VISIBLE) {
            hideVoicePanel();
        } else {
            finish();
        }
    }

    private void bindListeners() {
        // Opens a help page chosen by the bound device's type: 2 opens the Wi-Fi binding tip and 1
        // opens the learn-more page. Other types, or no cached binding, do nothing.
        mLearnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HDBindInfo info = HdMgr.getInstance().getBindDeviceCacheByHdUid(mHdId);
                if(info == null){
                    return;
                }
                int deviceType = 0;
                if(info.getDeviceType() != null){
                    deviceType = info.getDeviceType();
                }
                if(deviceType == 2){
                    HdWifiBindTipActivity.startActivity(HdAudioPlayActivity.this, 1, deviceType);
                }else if(deviceType == 1){
                    HdLearnMoreActivity.start(HdAudioPlayActivity.this);
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoMusic()) {
                    return;
                }
                // Toggles using the controller's status. 1 pauses, and any other status plays the
                // controller's current id. The UI then follows the observer callbacks, not this
                // click.
                int status = HdMusicController.getInstance().getCurPlayStatus();
                long curMusicId = HdMusicController.getInstance().getCurMusicId();
                if(status == 1){
                    HdMusicController.getInstance().pause();
                }else{
                    HdMusicController.getInstance().play(curMusicId);
                }
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoMusic()) {
                    return;
                }
                HdMusicController.getInstance().pre();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoMusic()) {
                    return;
                }
                HdMusicController.getInstance().next();
            }
        });
        // The click is logged before the no-music check, so it is counted even when nothing opens.
        mListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_List", getLogTrackInfo(), null);
                if (isNoMusic()) {
                    return;
                }
                showPlayList();
            }
        });
        mCycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoMusic()) {
                    return;
                }
                sendLoopMode(false);
            }
        });
        mCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoMusic()) {
                    return;
                }
                toggleCollect();
            }
        });

        mVoiceButton.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trackInfo = mCurrentItem != null ? mCurrentItem.getExtValue("key_log_track_info") : null;
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Volume", trackInfo, null);
                if (isNoMusic()) {
                    return;
                }
                // When offline, the panel does not open and a toast explains why.
                if (!mHdMgr.checkHdOnline()) {
                    showOfflineSettingToast();
                    return;
                }
                // The slider is synced to the cached volume before the panel appears, so it shows
                // the device's value and not a stale drag.
                refreshVolume();
                showVoicePanel();
            }
        }));

        mVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume is sent only when the drag ends. Dragging itself sends nothing, and the
            // released value is also logged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                HashMap<String, String> args = new HashMap<>();
                args.put("itemType", "Button");
                args.put("itemId", "volume");
                args.put("value", mVoiceSeekBar != null ? String.valueOf(mVoiceSeekBar.getProgress()) : null);
                AliAnalytics.logAiV3(getPageNameWithId(), "Click", null, args);
                // With no network the slider snaps back to the cached volume and nothing is sent.
                if (!NetWorkUtils.networkIsAvailable(HdAudioPlayActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdAudioPlayActivity.this, R.string.err_network);
                    refreshVolume();
                    return;
                }
                AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
                // A status with a null online flag is treated as offline here, unlike
                // sendLoopMode, which lets a null flag through.
                if (status != null && status.getOnLine() != null && status.getOnLine()) {
                    sendVolume();
                } else {
                    showOfflineSettingToast();
                    refreshVolume();
                }
            }

        });

        mVoiceRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVoicePanel();
            }
        });
        ViewUtils.setOnTouchListenerReturnTrue(mVoiceLayout);

        // The cover area and the lyric text both toggle between the cover view and the lyric view.
        mThumbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLrcView();
            }
        });

        mLrcText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLrcView();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags redraw the time text. Example: position 500 with durationMs
                // 180000 shows 90000 ms. The bar itself waits for the drag to end.
                if(fromUser){
                    //根据progress和总时间算出当前播放时间
                    long curPlayTime = progress * durationMs / 1000L;
                    String curPlayTimeStr = ConfigUtils.getDurationString(curPlayTime);
                    mCurPosText.setText(curPlayTimeStr);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The ticker is stopped so it cannot move the thumb while the user holds it.
                seekStartProgress = seekBar.getProgress();
                cancelProgressTick();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdMgr.getHdUid());
                // When offline, the drag is undone by restoring the start position. The ticker
                // stays stopped until the next progress update restarts it.
                if(!new HdAisDeviceStatusItem(status).isOnLine()){
                    seekBar.setProgress(seekStartProgress);
                    showOfflineSettingToast();
                    return;
                }
                cancelProgressTick();
                AISPlaySeekPushData seekPushData = new AISPlaySeekPushData();
                // The controller's current id is sent as an int, truncating the long value.
                seekPushData.setAid((int) HdMusicController.getInstance().getCurMusicId());
                int progress = seekBar.getProgress();
                // Example: position 250 with durationMs 180000 gives a seek to 45000 ms. The value
                // is also kept for the time-out path.
                seekTargetMs = progress * durationMs / 1000L;
                seekPushData.setSeek(seekTargetMs);
                String data = GsonUtil.createGsonWithoutFormat().toJson(seekPushData);
                // The id is stored so a time-out for this seek can redraw the bar at seekTargetMs.
                mSeekRequestId = mHdMgr.sendSetAiPlayProgress(mHdId, data);
            }
        });
    }

    /**
     * Swaps between cover and lyrics. The one-time hint is cleared and the analytics event is
     * logged before the no-music check, so both happen even when nothing can be shown.
     */
    private void toggleLrcView(){
        if(mThumbLyrLayout == null){
            return;
        }

        boolean needLrcTips = HdMgr.getInstance().isNeedLrcTip();

        if(needLrcTips){
            HdMgr.getInstance().setNeedLrcTip(false);
            ViewUtils.setViewInVisible(mLrcPrompt);
            ViewUtils.setViewInVisible(mLrcPromptText);
        }

        boolean isCoverVisible = DWViewUtils.isViewVisible(mThumbLyrLayout);
        HashMap<String, String> args = new HashMap<>();
        // Logs the view being switched to: lyrics when the cover is showing, cover otherwise.
        String value = isCoverVisible ? "lrc" : "cover";
        args.put("change_to", value);
        AliAnalytics.logAiV3(getPageNameWithId(), "Click_Text",
                getLogTrackInfo(), args);
        if(isNoMusic()){
            return;
        }

        if (isCoverVisible) {
            ViewUtils.setViewVisible(mLrcScrollView);
            ViewUtils.setViewGone(mThumbLyrLayout);
        } else {
            ViewUtils.setViewVisible(mThumbLyrLayout);
            ViewUtils.setViewGone(mLrcScrollView);
        }
    }

    /**
     * 弹出音量控制面板
     */
    private void showVoicePanel() {
        // The root must be visible first, or the pop-in animation on the inner layout would not be
        // seen.
        ViewUtils.setViewVisible(mVoiceRootLayout);
        if (mVoiceLayout == null) {
            return;
        }
        // Clearing and cancelling lets a repeated tap restart the pop-in from its beginning.
        mVoiceLayout.clearAnimation();
        mPopInAnim.cancel();
        mVoiceLayout.startAnimation(mPopInAnim);
    }

    /**
     * 隐藏音量控制面板
     */
    private void hideVoicePanel() {
        if (mVoiceLayout == null) {
            return;
        }
        mVoiceLayout.clearAnimation();
        mPopOutAnim.cancel();
        mVoiceLayout.startAnimation(mPopOutAnim);
        // The root is hidden 250 ms later on the app's main handler, so the pop-out animation can
        // play before the whole panel disappears.
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setViewGone(mVoiceRootLayout);
            }
        }, 250);
    }

    /**
     * Copies the cached device volume onto the slider. It does nothing when the status or volume
     * is missing.
     */
    private void refreshVolume() {
        AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
        if (status != null && status.getVolume() != null && mVoiceSeekBar != null) {
            mVoiceSeekBar.setProgress(status.getVolume());
        }
    }

    /**
     * Sends the slider's current value and keeps the id so a time-out can revert the slider.
     */
    private void sendVolume() {
        int value = mVoiceSeekBar.getProgress();
        mVoiceRequestId = mHdMgr.sendSetVoice(mHdId, value);
    }

    /**
     * A missing current item, or one with id 0, counts as no music. Most controls return early on
     * it.
     */
    private boolean isNoMusic() {
        BBMusicItem item = HdMusicController.getInstance().getCurMusicItem();
        return item == null || item.musicId == 0;
    }

    /**
     * Requests the opposite of the cached loop mode: 3 when the cache says 2, else 2. The
     * analytics type is "1" for mode 3 and "0" otherwise. A null status, or an explicit offline
     * flag, shows the offline toast instead. isSwitchList only decides which id field stores the
     * request.
     */
    private void sendLoopMode(boolean isSwitchList) {
        AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
        int loopMode = status != null && status.getPlayloopmode() != null && status.getPlayloopmode() == 2
                ? 3 : 2;
        HashMap<String, String> args = new HashMap<>();
        String typeStr = loopMode == 3 ? "1" : "0";
        args.put("Type", typeStr);
        AliAnalytics.logAiV3(getPageNameWithId(), "Click_Loop_Mode",
                getLogTrackInfo(), args);
        if (status == null || (status.getOnLine() != null && !status.getOnLine())) {
            showOfflineSettingToast();
            return;
        }
        if (isSwitchList) {
            mListCycleRequestId = mHdMgr.sendSetPlayCycle(mHdId, loopMode);
        } else {
            mPlayCycleRequestId = mHdMgr.sendSetPlayCycle(mHdId, loopMode);
        }
    }

    /**
     * The direction comes from mLikedState, which changes only when a like or unlike reply
     * arrives. A second tap before the reply repeats the same request. The request uses mMusicId,
     * which refreshCurrentMusic keeps in step with mCurrentItem.
     */
    private void toggleCollect() {
        if (mCurrentItem == null) {
            return;
        }
        HashMap<String, String> args = new HashMap<>();
        String stateStr = mLikedState ? "0" : "1";
        args.put("State", stateStr);
        AliAnalytics.logAiV3(getPageNameWithId(), "Collect",
                getLogTrackInfo(), args);
        HdMgr mgr = HdMgr.getInstance();
        if (mLikedState) {
            mgr.requestRemoveFavoriteAudio(mMusicId);
        } else {
            mgr.requestAddFavoriteAudio(mMusicId);
        }
    }

    /**
     * Receives playback events from HdMusicController and redraws the page.
     */
    HdMusicController.OnStateChangeObserver stateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem item) {
            // A new or resumed track reloads the item and asks for fresh play info, which also
            // pauses the ticker until the reply arrives.
            refreshCurrentMusic();
            requestPlayInfo();
        }

        @Override
        public void onAiPause() {
            refreshPauseOrStop();
        }

        @Override
        public void onAiStop() {
            refreshPauseOrStop();
        }

        // The online flag from the event is written into the cached status and stored back, so
        // later cache reads, such as the seek and volume checks, see it.
        @Override
        public void onAiStatus(boolean online) {
            AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
            if(status != null){
                status.setOnLine(online);
            }
            if(online){
                ViewUtils.setViewGone(mConnectLayout);
            }else{
                ViewUtils.setViewVisible(mConnectLayout);
            }
            if(status != null){
                mHdMgr.putAisDeviceStatusCache(mHdId, status);
            }
            // This re-reads the cache after the put above, so the banner ends up matching the
            // stored status.
            updateBreakConnectVisibility();
            updateCycleButton();
        }
    };

    /**
     * Pause and stop share one path: play icon, rotation paused, playlist refreshed. The current
     * item is reloaded only when the controller's id has dropped to 0.
     */
    private void refreshPauseOrStop(){
        if(mPlayButton != null){
            mPlayButton.setImageResource(R.drawable.ic_hd_audio_play_play);
            if(mThumbImage != null){
                pauseRotate();
            }
            if(HdMusicController.getInstance().getCurMusicId() == 0){
                refreshCurrentMusic();
            }
            refreshPlayList();
        }
    }

    /**
     * Pulls the controller's current item and redraws the title, cover, buttons, source badge and
     * banner. Like status and lyrics reload only when the set or music id changed. With no item,
     * the title comes from the device status and everything else resets.
     */
    private void refreshCurrentMusic() {
        mCurrentItem = HdMusicController.getInstance().getCurMusicItem();
        // This also stops the ticker and the rotation whenever the controller is not playing.
        updatePlayButton_placeholder();
        if (mCurrentItem != null) {
            if(TextUtils.isEmpty(mCurrentItem.musicName)){
                mTitleBar.setTitleText("");
            }else{
                mTitleBar.setTitleText(mCurrentItem.musicName);
            }
            mSetId = (int) mCurrentItem.setId;
            mMusicId = (int) mCurrentItem.musicId;
            loadCover(mCurrentItem.cover);
            updateCycleButton();
            setSourceIcon(getMusicSourceCode(mCurrentItem));
            updateBreakConnectVisibility();

            // Repeated calls for the same track skip the network work, so play/pause events do not
            // re-request like status or lyrics.
            if (lastSetId != mSetId || lastMusicId != mMusicId) {
                lastSetId = mSetId;
                lastMusicId = mMusicId;

                // Until the server answers, the icon follows the item's stored liked value while
                // mLikedState stays false.
                mLikedState = false;
                updateCollectButton(isLiked(mCurrentItem));

                mHdMgr.requestHdAudioLikeStatus(mMusicId);
                loadLrc(mMusicId, mCurrentItem.secret);
            }
        } else {
            String title = "";
            AISDeviceStatusRespData status = mHdMgr.getAisDeviceStatusCache(mHdId);
            if(status != null){
                // A missing play mode is replaced by a fixed value before validation. A mode that
                // fails either HDUtils check leaves the title empty.
                int playMode = status.getPlayMode() == null ? 8 : status.getPlayMode();
                if(!HDUtils.checkValidPlayMode(playMode) || HDUtils.isInValidPlayMode(playMode)){
                    title = "";
                }else{
                    title = status.getTitle();
                }
            }
            mTitleBar.setTitleText(TextUtils.isEmpty(title) ? "" : title);
            mSetId = 0;
            mMusicId = 0;
            loadCover("");
            updateCollectButton(false);
            updateCycleButton();
            setSourceIcon(ItemSource.QBB.getCode());
            updateBreakConnectVisibility();
            setLrcText("");
        }
    }


    /**
     * Shows the loading text and clears the path first. A cached full-audio result is used at
     * once, and otherwise a request is sent whose reply arrives in the lrc receiver.
     */
    private void loadLrc(int musicId, String secret){
        mLrcText.setText(R.string.str_hd_audio_play_lrc_loading);
        mLrcTxtPath = "";
        HDAudioFullRes hdAudioFull = mHdMgr.getHdAudioLrcRes(musicId, secret);
        if(hdAudioFull != null && hdAudioFull.getHdAudioFull() != null){
            HDAudioFull fullInfo = hdAudioFull.getHdAudioFull();
            if(!TextUtils.isEmpty(fullInfo.getLrc())){
                mLrcTxtPath = fullInfo.getLrc();
                showLrc();
            }else{
                setLrcText("");
            }
        }else{
            mLrcRequestId = mHdMgr.checkLrcUrl(musicId, secret);
        }
    }

    /**
     * Maps the remote lyric location to a local path. An existing file is read right away.
     * Otherwise it is downloaded to that path, and the text is set on the UI thread once the
     * download reports back.
     */
    private void showLrc(){
        HdMgr mgr = HdMgr.getInstance();
        String lrcLocalPath = mgr.getLrcLocalPath(mLrcTxtPath);
        if(!TextUtils.isEmpty(lrcLocalPath)){
            File file = new File(lrcLocalPath);
            if(file.exists()){
                setLrcText(lrcLocalPath);
            }else{
                DownloadUtils.downloadAsync(new DownloadItem(mLrcTxtPath, mgr.getLrcLocalPath(mLrcTxtPath), false, new OnDownloadListener() {
                    @Override
                    public void onDownload(int state, boolean fromCache, Bitmap bitmap, final String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLrcText(path);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String url, int percent, int total) {

                    }

                    @Override
                    public void onError(String errorUrl, String error) {

                    }
                }));
            }
        }else{
            setLrcText("");
        }
    }


    /**
     * An empty path shows the no-lyrics text, and any other path is read and parsed into display
     * text.
     */
    private void setLrcText(String lrcPath){
        if(!TextUtils.isEmpty(lrcPath)){
            if(mLrcText != null){
                mLrcText.setText(buildLrcText(lrcPath));
            }
        }else{
            mLrcText.setText(R.string.str_treasury_no_lrc);
        }
    }


    /**
     * Parses the file with LrcBuilder and keeps only each row's content, one per line. Rows with
     * empty content are skipped. When nothing remains, the no-lyrics string is returned.
     */
    private String buildLrcText(final String lrcPath) {
        SpannableStringBuilder lyrContent = new SpannableStringBuilder("");
        if (!TextUtils.isEmpty(lrcPath)) {
            LrcBuilder lrcbuilder = new LrcBuilder(1);
            List<LrcRow> list = lrcbuilder.getLrcRows(readLrcFile(lrcPath));
            if (list != null && !list.isEmpty()) {
                for (LrcRow l : list) {
                    if (l != null && !TextUtils.isEmpty(l.content))
                        lyrContent.append(l.content).append("\r\n");
                }
            }
        }
        if (TextUtils.isEmpty(lyrContent.toString()))
            return getString(R.string.str_treasury_no_lrc);
        else
            return lyrContent.toString();
    }

    /**
     * Detects the file's encoding first, then reads line by line, dropping blank lines and ending
     * each kept line with CRLF. Any exception while reading returns an empty string, which later
     * shows as no lyrics.
     */
    private String readLrcFile(String savePath) {
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String line;
        String result = "";
        String encodeFormat = ConfigCommonUtils.getEncodingFormat(savePath);
        if (ConfigUtils.DEBUG)
            BTLog.d(TAG, "getByteFromFile encode = " + encodeFormat);
        try {
            in = new FileInputStream(new File(savePath));
            isr = new InputStreamReader(in, encodeFormat);
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (line.trim().equals("")) {
                    continue;
                }
                result = result + line + "\r\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // 关闭流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Shows the pause icon and spins the cover only when the controller is playing and an item is
     * loaded. Otherwise it shows the play icon, pauses the spin and stops the progress ticker.
     */
    private void updatePlayButton_placeholder() {
        if (mPlayButton == null)
            return;
        if (HdMusicController.getInstance().getCurPlayStatus() == 1 &&
                mCurrentItem != null) {
            mPlayButton.setImageResource(R.drawable.ic_hd_audio_play_pause);
            if(mThumbImage != null){
                startRotate();
            }
        } else {
            mPlayButton.setImageResource(R.drawable.ic_hd_audio_play_play);
            if(mThumbImage != null){
                pauseRotate();
            }
            cancelProgressTick();
        }
    }

    /**
     * Reads the source code stored in the item's ext values. A missing or non-numeric value falls
     * back to the QBB source code.
     */
    private int getMusicSourceCode(BBMusicItem item) {
        int code = ItemSource.QBB.getCode();
        if (item != null) {
            String ext = item.getExtValue("key_music_source_code");
            if (!TextUtils.isEmpty(ext)) {
                try {
                    code = Integer.valueOf(ext);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return code;
    }

    /**
     * The banner shows whenever the cached status, which may be null, does not count as online.
     */
    private void updateBreakConnectVisibility() {
        HdMgr mgr = mHdMgr;
        AISDeviceStatusRespData status = mgr.getAisDeviceStatusCache(mgr.getHdUid());
        if (new HdAisDeviceStatusItem(status).isOnLine()) {
            ViewUtils.setViewGone(mConnectLayout);
        } else {
            ViewUtils.setViewVisible(mConnectLayout);
        }
    }

    /**
     * Two known external sources get their own badge on the cover. The QBB source and unknown
     * codes hide it.
     */
    private void setSourceIcon(int sourceCode){
        if(mThumbIcon == null){
            return;
        }
        if (sourceCode == ItemSource.QINGTING_FM.getCode()) {
            ViewUtils.setViewVisible(mThumbIcon);
            mThumbIcon.setImageResource(R.drawable.ic_play_fm);
        } else if (sourceCode == ItemSource.XIMALAYA.getCode()) {
            ViewUtils.setViewVisible(mThumbIcon);
            mThumbIcon.setImageResource(R.drawable.ic_play_ximalaya);
        } else if (sourceCode == ItemSource.QBB.getCode()) {
            ViewUtils.setViewGone(mThumbIcon);
        } else {
            ViewUtils.setViewGone(mThumbIcon);
        }
    }

    /**
     * A null loop mode leaves the button untouched. Otherwise it is dimmed and disabled when loop
     * play is not supported, and the icon shows single-track loop for mode 3 and list loop
     * otherwise. The open playlist bar is redrawn either way.
     */
    private void updateCycleButton() {
        Integer playMode = mHdMgr.getAisLoopMode(mHdId, -1);
        if (playMode != null) {
            if(HDUtils.checkSupportLoopPlayMode()){
                mCycleButton.setAlpha(1f);
                mCycleButton.setEnabled(true);
            }else{
                mCycleButton.setAlpha(0.4f);
                mCycleButton.setEnabled(false);
            }
            if (playMode == 3) {
                mCycleButton.setImageResource(R.drawable.ic_hd_audio_single_cycle);
            } else {
                mCycleButton.setImageResource(R.drawable.ic_hd_audio_list_cycle);
            }
        }
        if (mPlayListActionBar != null) {
            mPlayListActionBar.updateCycle();
        }
    }

    private void updateCollectButton(boolean liked) {
        if (liked) {
            mCollectButton.setImageResource(R.drawable.ic_hd_audio_play_collected);
        } else {
            mCollectButton.setImageResource(R.drawable.ic_hd_audio_play_collect);
        }
    }

    /**
     * Only the exact ext value "True" counts as liked, so a missing value reads as not liked.
     */
    private boolean isLiked(BBMusicItem item) {
        return item != null ?
                TextUtils.equals("True", item.getExtValue("key_music_item_liked"))
                : false;
    }

    /**
     * Writes the state back to the item so isLiked returns the same answer on a later refresh of
     * the same track.
     */
    private void setLiked(BBMusicItem item, boolean isLiked) {
        if (item != null) {
            item.setExtValue("key_music_item_liked", isLiked ? "True" : "False");
        }
    }

    /**
     * An empty cover puts the default image on both the round thumb and the blurred background.
     * Any other cover is loaded asynchronously, and coverTarget applies the result.
     */
    private void loadCover(String cover) {
        if (TextUtils.isEmpty(cover)) {
            if (mThumbImage != null) {
                mThumbImage.setImageResource(R.drawable.ic_hd_audio_play_default);
            }
            if (mBlurBackground != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_audio_play_default);
                blurBackground(bitmap);
            }
        } else {
            if (mThumbImage != null) {
                FileItem item = new FileItem(0, 0, String.valueOf(System.nanoTime()));
                item.setData(cover);
                item.displayWidth = getResources().getDimensionPixelOffset(R.dimen.treasury_audio_thumb_width_new);
                item.displayHeight = getResources().getDimensionPixelOffset(R.dimen.treasury_audio_thumb_height_new);
                ImageLoaderUtil.loadImage(this, item, coverTarget);
            }
        }
    }

    /**
     * Placeholders and errors both fall back to the default image through setCoverDrawable(null),
     * so the thumb never stays blank.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int flags) {
            setResultDrawable(result, flags);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int flags) {
            setCoverDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int flags) {
            setCoverDrawable(null);
        }

        public void setResultDrawable(Drawable result, int flags) {
            setCoverDrawable(result);
        }
    };

    /**
     * Only a BitmapDrawable carries a bitmap to blur. Anything else, including null, shows the
     * default image.
     */
    private void setCoverDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            if (mThumbImage != null) {
                mThumbImage.setImageDrawable(drawable);
            }
            if (mBlurBackground != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                blurBackground(bitmap);
            }
        } else {
            if (mThumbImage != null) {
                mThumbImage.setImageResource(R.drawable.ic_hd_audio_play_default);
            }
            if (mBlurBackground != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_audio_play_default);
                blurBackground(bitmap);
            }
        }
    }

    /**
     * Blurs on a background executor and posts the result to the main handler. An OutOfMemoryError
     * is caught, leaving the previous background in place.
     */
    private void blurBackground(final Bitmap srcBitmap) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blur = BitmapUtils.boxBlurFilter(srcBitmap, 30, 30);
                    LifeApplication.mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mBlurBackground != null) {
                                mBlurBackground.setImageBitmap(blur);
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Does nothing when the controller has no list. The bar is created once and kept, later calls
     * only swap its items, and each call shows it with the current id and play state.
     */
    public void showPlayList() {
        long musicId = HdMusicController.getInstance().getCurMusicId();
        long status = HdMusicController.getInstance().getCurPlayStatus();
        List<BBMusicItem> items = HdMusicController.getInstance().getCurMusicItems();
        if (items == null) {
            return;
        }
        if (mPlayListActionBar == null) {
            mPlayListActionBar = new HdPlayListActionBar(this, items, (int) musicId);
            mPlayListActionBar.setListener(this);
            mPlayListActionBar.setCycleListener(this);
        } else {
            mPlayListActionBar.setItems(items);
        }
        mPlayListActionBar.showActionBar((int) musicId, status == 1L);
    }

    /**
     * Track info stored on the current item, attached to this page's analytics events. It is null
     * when there is no item.
     */
    @Override
    public String getLogTrackInfo() {
        return mCurrentItem != null ? mCurrentItem.getExtValue("key_log_track_info") : null;
    }

    @Override
    public String getPageName() {
        return "AI_Player";
    }

    /**
     * Updates the highlighted item and play state only while the playlist bar is open.
     */
    private void refreshPlayList(){
        if (mPlayListActionBar != null && mPlayListActionBar.isShowing()) {
            long musicId = HdMusicController.getInstance().getCurMusicId();
            long status = HdMusicController.getInstance().getCurPlayStatus();
            mPlayListActionBar.update((int) musicId, status == 1L);
        }
    }


    /**
     * Creates the animator on first use. From STATE_STOP it starts, from STATE_PAUSE it resumes,
     * and when already playing it does nothing, so repeated calls do not restart the spin.
     */
    private void startRotate(){
        if(mThumbImage != null){
            initRotateAnimator();
            if(state == STATE_STOP){
                mRotateAnim.start();
                state = STATE_PLAYING;
            }else if(state == STATE_PAUSE){
                mRotateAnim.resume();
                state = STATE_PLAYING;
            }
        }
    }

    /**
     * Builds the animator only once: one full turn every 6000 ms, repeating without end at a
     * constant speed, with the state set to STATE_STOP until the first start.
     */
    private void initRotateAnimator(){
        if (mRotateAnim == null) {
            state = STATE_STOP;
            mRotateAnim = ObjectAnimator.ofFloat(mThumbImage, "rotation", 0.0F, 360.0F);
            mRotateAnim.setDuration(6000l);
            mRotateAnim.setRepeatCount(-1);
            mRotateAnim.setRepeatMode(ObjectAnimator.RESTART);
            mRotateAnim.setInterpolator(new LinearInterpolator());
        }

    }

    /**
     * Pauses only a running spin, so a pause before any play leaves the state unchanged.
     */
    private void pauseRotate(){
        if(mRotateAnim != null && state == STATE_PLAYING){
            mRotateAnim.pause();
            state = STATE_PAUSE;
        }
    }
}
