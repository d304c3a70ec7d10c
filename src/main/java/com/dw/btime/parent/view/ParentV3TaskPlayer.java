/*
 * Shows a task video inside a layout: a BTVideoPlayer draws into a TextureView, with a cover
 * image, a play/replay button, title and seek bars for portrait and landscape, a mobile-data
 * warning and an error/refresh overlay. loadTaskVideo fills videoUrl, either by decoding the
 * module URL or through an "auc" request whose reply arrives in mAucMessageListener, then asks the
 * host to play through OnPlayerControllerCallback. The player's status callbacks update playState
 * and drive which overlays show. portraitMode, in4GMode and errorMode decide the layout, and
 * controls hide themselves 3 s after they appear. release must be called to unregister the message
 * receiver and free the player.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.AudioFocusHelper;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.auc.AucRes;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.OnPlayerControllerCallback;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnHlsCallback;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.uc.mgr.UserDataMgr;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for clicks, overlay animations, both seek bars and the player's status
 * and HLS callbacks, so each callback method first checks which view or animation fired it.
 */
public class ParentV3TaskPlayer extends RelativeLayout implements View.OnClickListener,
        Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, OnHlsCallback, OnPlayStatusCallback {
    private BTVideoPlayer player;
    private ImageView bg;
    private ImageView fullScreenBtn;
    private ImageView playVideoBtn;
    private TextView replayVideoBtn;
    private TextView changeBtn;
    private TextView titleTv;
    private ProgressBar proView;
    private TextView tipTv;
    private View maskBg;
    private TextureView textureView;
    private AspectRatioFrameLayout surfaceContainer;
    private View landBottomBar;
    private SeekBar seekBar;
    private TextView leftDuration, rightDuration;
    private TextView landLeftDuration, landRightDuration;
    private View titleView;
    private View progressBar;
    /**
     * Set only in the portrait branch of switchPlayerUI as screenWidth * 9/16, so it stays 0 until
     * the first portrait switch; loadCover uses it as the cover's display height.
     */
    private  int videoHeight;//视频区域高度
    private int screenWidth;//屏幕宽度
    private OnPlayerControllerCallback callback;
    private String videoUrl;
    private String coverUrl;
    /**
     * Passed with every cover request so the image loader can group this view's cover loads under
     * one tag.
     */
    private String coverTag = "tag_video_cover";
    /**
     * Size of the whole video in bytes, used to estimate how many megabytes remain to download on
     * mobile data.
     */
    private long videoSize;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so a seek is sent once, when
     * the finger lifts.
     */
    private boolean tracking = false;
    /**
     * Portrait height-to-width ratio, e.g. a 1080 px wide screen gives (int)(1080 * 0.5625) = 607
     * px of video height.
     */
    public static final float VIDEO_SCALE = 9f/16f;
    private SeekBar seekBarPortrait;
    private View portraitBottomBar;
    private boolean portraitMode = false;

    /**
     * Written directly by the player callbacks; only play, pause, stop, complete and error are
     * also reported to the host through setPlayState.
     */
    private int playState = STATUS_STOP;
    private static final int STATUS_READY = 0;
    private static final int STATUS_PAUSE = 1;
    private static final int STATUS_PLAY = 2;
    private static final int STATUS_COMPLETE = 3;
    private static final int STATUS_STOP = 4;
    private static final int STATUS_ERROR = 5;
    private static final int STATUS_SEEK_DONE = 6;
    private static final int STATUS_LOADING = 7;

    private AnimationSet bottomShowAnim, bottomHideAnim;
    private AnimationSet topShowAnim;
    private AnimationSet topHideAnim;
    private Animation playBtnShowAnim;
    private Animation playBtnHideAnim;
    /**
     * Set while the mobile-data warning is on screen; it blocks showing the bottom bar, toggling
     * controls by tap and hiding the title.
     */
    private boolean in4GMode = false;
    /**
     * Progress (0..100) chosen by the last user seek, or -1 for none; the next onProgress shows it
     * once instead of the computed value, so the thumb does not jump back to the position from
     * before the seek.
     */
    private int pendingSeekProgress = -1;

    /**
     * Set by showErrorMode and cleared only by hideErrorMode; while set, updatePlayerState leaves
     * the error overlay in place.
     */
    private boolean errorMode = false;
    /**
     * Time of the last accepted completion, used by onComplete to drop a second completion that
     * arrives within 100 ms.
     */
    private long lastCompleteTime = 0;

    /**
     * Captured in videoOnPause and replayed in videoOnResume, so those two must be called in that
     * order.
     */
    private boolean wasPlayingBeforePause = false;

    /**
     * Id of the outstanding auc URL request, 0 when none; replies carrying any other id are
     * ignored.
     */
    private int aucRequestId = 0;

    private VideoModule currentModule;
    /**
     * Last position reported by onProgress, used for the play log and returned by
     * getLastPlayedDuration.
     */
    private long playPosition;
    /**
     * Receives the cover drawable from the image loader; placeholder and error images are ignored,
     * so bg keeps its previous content on failure.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int sequence) {
            onCoverLoaded(result, sequence);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int sequence) {
        }

        @Override
        public void loadError(Drawable error, int sequence) {
        }

        // A cover that arrives after the player is ready would hide the video, so in that case bg
        // is faded out instead of being given the drawable.
        public void onCoverLoaded(Drawable drawable, int seq) {
            if (playState == STATUS_READY) {
                hideCover();
            } else {
                if (bg != null && drawable != null) {
                    bg.setImageDrawable(drawable);
                }
            }
        }
    };
    /**
     * This hides the portrait bar. scheduleHidePortraitBar posts it.
     */
    private Runnable hidePortraitBarRunnable = new Runnable() {
        @Override
        public void run() {
            // The animation's end is handled in onAnimationEnd, which sets the bar for the current
            // orientation to gone.
            if (portraitBottomBar != null && bottomHideAnim != null) {
                portraitBottomBar.clearAnimation();
                bottomHideAnim.cancel();
                portraitBottomBar.startAnimation(bottomHideAnim);
            }
        }
    };
    /**
     * Posted by scheduleHideBottomBar 3 s after the landscape bar is shown; it shares
     * bottomHideAnim with the portrait bar, so cancel is needed before restarting it.
     */
    private Runnable hideLandBottomBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (landBottomBar != null && bottomHideAnim != null) {
                landBottomBar.clearAnimation();
                bottomHideAnim.cancel();
                landBottomBar.startAnimation(bottomHideAnim);
            }
        }
    };
    /**
     * Skipped in 4G mode, where the title stays on screen together with the warning.
     */
    private Runnable hideTitleRunnable = new Runnable() {
        @Override
        public void run() {
            if (titleView != null && topHideAnim != null && !in4GMode) {
                titleView.clearAnimation();
                topHideAnim.cancel();
                titleView.startAnimation(topHideAnim);
            }
        }
    };
    /**
     * Posted by scheduleHidePlayBtn; the fade-out's end sets the button to gone.
     */
    private Runnable hidePlayBtnRunnable = new Runnable() {
        @Override
        public void run() {
            hidePlayBtn();
        }
    };
    private BTMessageLooper.OnMessageListener mAucMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            boolean autoPlay = false;
            int requestId = 0;
            Bundle data = msg.getData();
            if (data != null) {
                requestId = data.getInt("requestId", 0);
                autoPlay = data.getBoolean("to_auto_play", false);
            }
            if (requestId == aucRequestId && aucRequestId != 0) {
                // Cleared before handling the reply, so a refresh can start a new request and a
                // repeated reply cannot match again.
                aucRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    AucRes aucRes = (AucRes) msg.obj;
                    if (aucRes != null) {
                        long userId = UserDataMgr.getInstance().getUID();
                        String url = PwdMakerUtils.decode(CloudCommandUtils.paramURIDecode(aucRes.getUrl()));
                        String token = aucRes.getToken();
                        String key = aucRes.getKey();
                        String sign = null;
                        try {
                            sign = PwdMaker.encrypt(userId + "_" + token, key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If decoding or signing gives an empty value, videoUrl keeps whatever it
                        // held before.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sign)) {
                            if (url.contains("?")) {
                                url = url + "&sign=" + sign + "&token=" + token;
                            } else {
                                url = url + "?sign=" + sign + "&token=" + token;
                            }
                            videoUrl = url;
                        }
                        // Autoplay is still requested even when no signed URL could be built.
                        if (autoPlay && callback != null) {
                            callback.play(true);
                        }
                    } else {
                        onError(new IllegalStateException("Auc api request Error"));
                    }
                } else {
                    onError(new IllegalStateException("Auc api request Error"));
                }
            }
        }
    };

    /**
     * True only while the player's last report was a pause; seek, loading or ready reports make it
     * false.
     */
    public boolean isPaused() {
        return playState == STATUS_PAUSE;
    }

    /**
     * The animations depend on no child view, so each constructor builds them before inflation
     * finishes.
     */
    public ParentV3TaskPlayer(Context context) {
        super(context);
        initAnimations(context);
    }

    public ParentV3TaskPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public ParentV3TaskPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations(context);
    }

    /**
     * Binds the inflated children, routes every click through onClick, and creates the player on
     * the texture view. Every method that touches child views relies on this having run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bg = (ImageView) findViewById(R.id.bg);
        maskBg = findViewById(R.id.mask_bg);
        tipTv = (TextView) findViewById(R.id.tip_tv);
        changeBtn = (TextView) findViewById(R.id.change_btn);
        progressBar = findViewById(R.id.progress_bar);
        proView = (ProgressBar) findViewById(R.id.pro_view);
        landBottomBar = findViewById(R.id.land_bottom_bar);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        fullScreenBtn = (ImageView) findViewById(R.id.full_screen_btn);
        titleView = findViewById(R.id.title_view);
        titleTv = (TextView) findViewById(R.id.title_tv);
        playVideoBtn = (ImageView) findViewById(R.id.play_video_btn);
        replayVideoBtn = (TextView) findViewById(R.id.replay_video_btn);
        leftDuration = (TextView) findViewById(R.id.left_duration);
        rightDuration = (TextView) findViewById(R.id.right_duration);
        landLeftDuration = (TextView) findViewById(R.id.land_left_duration);
        landRightDuration = (TextView) findViewById(R.id.land_right_duration);
        seekBarPortrait = (SeekBar) findViewById(R.id.seek_bar_portrait);
        portraitBottomBar = findViewById(R.id.portrait_bottom_bar);
        surfaceContainer = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        textureView = (TextureView) findViewById(R.id.texture_view);

        // Taps on the layout itself, the mask, the texture and the title all reach onClick; the
        // first three toggle the controls.
        setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 200L));
        playVideoBtn.setOnClickListener(this);
        replayVideoBtn.setOnClickListener(this);
        seekBarPortrait.setOnSeekBarChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        changeBtn.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));
        fullScreenBtn.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));
        progressBar.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));
        maskBg.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 200L));
        titleTv.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 100L));
        textureView.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 200L));
        screenWidth = BTScreenUtils.getScreenWidth(getContext());

        PlayerParams params = new PlayerParams();
        params.setCacheMode(1);
        params.setBufferToPlayback(1000);
        params.setTextureView(textureView);
        // The player renders into textureView; saveVideoFrame later reads frames back from the
        // same view.
        player = new BTVideoPlayer(getContext(), params, false);
        if(player != null) {
            player.setOnPlayStatusCallback(this);
            player.setOnHlsStatusCallback(this);
        }
        // Paired with unregisterReceiver in release; without that call the listener keeps a
        // reference to this view.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/auc/geturl", mAucMessageListener);
    }

    /**
     * Bottom bars slide by their own height and fade between 1 and 0.1 over 200 ms; the title
     * slides upward the same way. AnimationSet(false) lets each child keep its own interpolator.
     */
    private void initAnimations(Context context) {
        bottomHideAnim = new AnimationSet(false);
        TranslateAnimation bottomHideTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        bottomHideTranslate.setDuration(200);
        bottomHideAnim.addAnimation(bottomHideTranslate);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0.1f);
        fadeOut.setDuration(200);
        bottomHideAnim.addAnimation(fadeOut);

        bottomShowAnim = new AnimationSet(false);
        TranslateAnimation bottomShowTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        bottomShowTranslate.setDuration(200);
        bottomShowAnim.addAnimation(bottomShowTranslate);
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1);
        fadeIn.setDuration(200);
        bottomShowAnim.addAnimation(fadeIn);
        // onAnimationEnd compares against these set instances, so the listener is attached to the
        // sets and not to the shared fades.
        bottomShowAnim.setAnimationListener(this);
        bottomHideAnim.setAnimationListener(this);

        // the title animations share the fade instances with the bottom bar animations
        topShowAnim = new AnimationSet(false);
        TranslateAnimation topShowTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        topShowTranslate.setDuration(200);
        topShowAnim.addAnimation(topShowTranslate);
        topShowAnim.addAnimation(fadeIn);
        topShowAnim.setAnimationListener(this);

        topHideAnim = new AnimationSet(false);
        TranslateAnimation topHideTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        topHideTranslate.setDuration(200);
        topHideAnim.addAnimation(topHideTranslate);
        topHideAnim.addAnimation(fadeOut);
        topHideAnim.setAnimationListener(this);

        // The play button fades over 300 ms; only the hide animation needs a listener, to set the
        // button to gone at its end.
        playBtnShowAnim = IdeaViewUtils.alphaIn(300);
        playBtnHideAnim = IdeaViewUtils.alphaOut(300);
        playBtnHideAnim.setAnimationListener(this);
    }

    /**
     * Resets the view for a new module: a null module shows the error overlay. Otherwise it loads
     * the cover, sets the title and shows the mask, then either starts an auc request, which
     * finishes in mAucMessageListener, or decodes the URL at once and, when autoPlay is set, asks
     * the host to play.
     */
    public void loadTaskVideo(VideoModule module, String title, boolean autoPlay) {
        currentModule = null;
        displayLoading(false);
        if (module == null) {
            showErrorMode();
        } else {
            currentModule = module;
            coverUrl = module.getVideoCover();
            loadCover(coverUrl);
            // A missing size counts as 0, which makes load4GUI show the tip without a megabyte
            // figure.
            videoSize = module.getSize() == null ? 0 : module.getSize();
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            } else {
                titleTv.setText("");
            }
            IdeaViewUtils.setViewVisible(maskBg);
            IdeaViewUtils.setViewGone(tipTv);
            IdeaViewUtils.setViewGone(changeBtn);
            if (isAucUrl(module)) {
                requestAucUrl(module.getVideoUrl(), autoPlay);
            } else {
                videoUrl = PwdMakerUtils.decode(module.getVideoUrl());
                if (autoPlay && callback != null) {
                    callback.play(true);
                }
            }
        }
    }

    /**
     * Lays the view out for portrait (screen width by 9/16 of it) or landscape (match parent) and
     * moves a visible control bar across to the new orientation. The parent's layout params must
     * be LinearLayout.LayoutParams, or the cast throws. Returns videoHeight, which in landscape is
     * still the last portrait value, or 0 if portrait was never used.
     */
    public int switchPlayerUI(boolean portrait, boolean hideUI) {
        portraitMode = portrait;
        // Visibility is read before cancelHideAnimations runs, so the bar that was showing can be
        // shown again in the new orientation.
        boolean originBar = IdeaViewUtils.isViewVisible(landBottomBar);
        boolean originPortrait = IdeaViewUtils.isViewVisible(portraitBottomBar);
        boolean playBtnShow = IdeaViewUtils.isViewVisible(playVideoBtn);
        cancelHideAnimations();
        updateProgressBarSize();
        updatePlayBtnSize();
        // The play button is kept and given a new 3 s timer only if it was already visible and
        // playback has not completed.
        if (!hideUI && playState != STATUS_COMPLETE && playBtnShow) {
            IdeaViewUtils.setViewVisible(playVideoBtn);
            scheduleHidePlayBtn();
        }
        // While the 4G warning, the error overlay or the loading spinner is up, the landscape
        // title stays visible and is not scheduled to hide.
        boolean barGone = in4GMode || errorMode || (progressBar != null && progressBar.getVisibility() == View.VISIBLE);
        if (portrait) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            // E.g. screenWidth 720 gives (int)(720 * 0.5625) = 405.
            videoHeight = (int) (screenWidth * VIDEO_SCALE);
            if (params != null) {
                params.height = videoHeight;
                params.width = screenWidth;
                setLayoutParams(params);
            }
            updatePlayBtn(playState == STATUS_PLAY);
            IdeaViewUtils.setViewGone(titleView);
            IdeaViewUtils.setViewGone(landBottomBar);
            // Landscape bar was visible before the switch, so the portrait bar takes its place.
            if (originBar) {
                IdeaViewUtils.setViewVisible(portraitBottomBar);
                scheduleHidePortraitBar();
            }
        } else {
            if (barGone) {
                IdeaViewUtils.setViewVisible(titleView);
            }
            IdeaViewUtils.setViewGone(portraitBottomBar);
            // Portrait bar was visible, so the landscape bar and, unless a blocking overlay is up,
            // the title take its place with fresh hide timers.
            if (originPortrait) {
                IdeaViewUtils.setViewVisible(landBottomBar);
                scheduleHideBottomBar();
                if (!barGone) {
                    IdeaViewUtils.setViewVisible(titleView);
                    scheduleHideTitle();
                }
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(params);
            }
            updatePlayBtn(playState == STATUS_PLAY);
        }
        // scheduleHideBottomBar only acts on a visible landscape bar, so in portrait this call
        // changes nothing.
        if (!hideUI) {
            scheduleHideBottomBar();
            if (!portrait && !barGone) {
                scheduleHideTitle();
            }
        }
        return videoHeight;
    }

    /**
     * Removes all four pending hide runnables, then clears running animations: in portrait on the
     * landscape bar and title, in landscape on the portrait bar, and finally on the play button. A
     * null view or animation returns early and skips the remaining steps.
     */
    private void cancelHideAnimations() {
        LifeApplication.mHandler.removeCallbacks(hideTitleRunnable);
        LifeApplication.mHandler.removeCallbacks(hidePortraitBarRunnable);
        LifeApplication.mHandler.removeCallbacks(hideLandBottomBarRunnable);
        LifeApplication.mHandler.removeCallbacks(hidePlayBtnRunnable);
        if (portraitMode) {
            if (landBottomBar == null || bottomShowAnim == null || bottomHideAnim == null) {
                return;
            }
            landBottomBar.clearAnimation();
            bottomShowAnim.cancel();
            bottomHideAnim.cancel();
            if (titleView == null || topShowAnim == null || topHideAnim == null) {
                return;
            }
            titleView.clearAnimation();
            topShowAnim.cancel();
            topHideAnim.cancel();
        } else {
            if (portraitBottomBar == null || bottomShowAnim == null || bottomHideAnim == null) {
                return;
            }
            portraitBottomBar.clearAnimation();
            bottomShowAnim.cancel();
            bottomHideAnim.cancel();
        }
        if (playVideoBtn == null || playBtnShowAnim == null || playBtnHideAnim == null) {
            return;
        }
        playVideoBtn.clearAnimation();
        playBtnShowAnim.cancel();
        playBtnHideAnim.cancel();
    }

    public void setCallback(OnPlayerControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * The spinner is shown only while the play button is not visible, so the two never overlap;
     * hiding is unconditional.
     */
    public void displayLoading(boolean show) {
        if (show) {
            if (playVideoBtn != null && playVideoBtn.getVisibility() != View.VISIBLE) {
                IdeaViewUtils.setViewVisible(progressBar);
            }
        } else {
            IdeaViewUtils.setViewGone(progressBar);
        }
    }

    /**
     * The spinner is 32 dp square in portrait and 44 dp in landscape.
     */
    private void updateProgressBarSize() {
        if (proView != null) {
            ViewGroup.LayoutParams params = proView.getLayoutParams();
            int smallSize = BTScreenUtils.dp2px(getContext(), 32);
            int largeSize = BTScreenUtils.dp2px(getContext(), 44);
            if (params != null) {
                params.width = portraitMode ? smallSize : largeSize;
                params.height = portraitMode ? smallSize : largeSize;
                proView.setLayoutParams(params);
            }
        }
    }

    /**
     * Acts on the bar of the current orientation; showing is suppressed in 4G mode, hiding is not.
     */
    private void setBottomBarVisible(boolean show) {
        if (show) {
            if (!in4GMode) {
                IdeaViewUtils.setViewVisible(portraitMode ? portraitBottomBar : landBottomBar);
            }
        } else {
            IdeaViewUtils.setViewGone(portraitMode ? portraitBottomBar : landBottomBar);
        }
    }

    /**
     * Toggles the overlay on a tap. A visible play button fades out; if it was hidden and the
     * current orientation's controls are hidden too, it fades in. The bottom bar then slides out
     * if visible, or slides in only when the play button was not just hidden (portrait) or the
     * title is not visible (landscape), so one tap hides everything and the next shows everything.
     */
    private void showControls() {
        if (playVideoBtn == null || portraitBottomBar == null || landBottomBar == null || bottomHideAnim == null
                || bottomShowAnim == null || titleView == null) {
            return;
        }
        playVideoBtn.clearAnimation();
        boolean hidePlay = false;
        if (playVideoBtn.getVisibility() == View.VISIBLE) {
            playBtnHideAnim.cancel();
            playVideoBtn.startAnimation(playBtnHideAnim);
            hidePlay = true;
        } else if ((portraitMode && portraitBottomBar.getVisibility() != View.VISIBLE)
                || (!portraitMode && landBottomBar.getVisibility() != View.VISIBLE
                && titleView.getVisibility() != View.VISIBLE)) {
            playBtnShowAnim.cancel();
            playVideoBtn.setVisibility(View.VISIBLE);
            playVideoBtn.startAnimation(playBtnShowAnim);
        }
        if (portraitMode) {
            portraitBottomBar.clearAnimation();
            if (portraitBottomBar.getVisibility() == View.VISIBLE) {
                bottomHideAnim.cancel();
                portraitBottomBar.startAnimation(bottomHideAnim);
            } else if (!hidePlay) {
                bottomShowAnim.cancel();
                setBottomBarVisible(true);
                portraitBottomBar.startAnimation(bottomShowAnim);
            }
        } else {
            landBottomBar.clearAnimation();
            if (landBottomBar.getVisibility() == View.VISIBLE) {
                bottomHideAnim.cancel();
                landBottomBar.startAnimation(bottomHideAnim);
            } else if (titleView.getVisibility() != View.VISIBLE) {
                bottomShowAnim.cancel();
                setBottomBarVisible(true);
                landBottomBar.startAnimation(bottomShowAnim);
            }
        }
    }

    /**
     * Toggles the title with the slide animations; only landscape makes the view visible before
     * the show animation, and onClick calls this only in landscape.
     */
    private void animateTitleBar() {
        if (titleView == null || topShowAnim == null || topHideAnim == null) {
            return;
        }
        titleView.clearAnimation();
        if (titleView.getVisibility() == View.VISIBLE) {
            topHideAnim.cancel();
            titleView.startAnimation(topHideAnim);
        } else {
            topShowAnim.cancel();
            if (!portraitMode) {
                IdeaViewUtils.setViewVisible(titleView);
            }
            titleView.startAnimation(topShowAnim);
        }
    }

    /**
     * Taps on the loading spinner do nothing. Taps on the video area toggle the controls only
     * while playing or paused and never in 4G mode; the full-screen button and the title ask the
     * host to enter or leave full screen.
     */
    @Override
    public void onClick(View v) {
        if (progressBar == v) {
            return;
        }
        if (fullScreenBtn == v) {
            if (callback != null) {
                callback.fullScreen(true);
            }
        } else if (maskBg == v || textureView == v || v == this) {
            if (isActive()) {
                cancelHideAnimations();
                if (!in4GMode) {
                    showControls();
                    if (!portraitMode) {
                        animateTitleBar();
                    }
                }
            }
        } else if (changeBtn == v) {
            onChangeBtnClick();
        } else if (titleTv == v) {
            if (callback != null) {
                callback.fullScreen(false);
            }
        } else if (playVideoBtn == v) {
            onPlayBtnClick();
        } else if (replayVideoBtn == v) {
            onReplayClick();
        }
    }

    /**
     * The button's current text picks the action. "Continue" sets the process-wide
     * ConfigUtils.isAllowPlayVideoIn4G flag and resumes a paused video or starts it from the URL.
     * "Refresh" re-requests an auc URL with autoplay, or asks the host to replay and clears the
     * error only on Wi-Fi or when mobile data is allowed. Any other text plays videoUrl directly.
     */
    private void onChangeBtnClick() {
        if (TextUtils.equals(changeBtn.getText(), getResources().getString(R.string.str_cc_player_continue_play))) {
            ConfigUtils.isAllowPlayVideoIn4G = true;
            in4GMode = false;
            IdeaViewUtils.setViewGone(changeBtn);
            IdeaViewUtils.setViewGone(maskBg);
            IdeaViewUtils.setViewGone(titleView);
            if (playState == STATUS_PAUSE) {
                play();
            } else {
                playVideo();
            }
        } else if (TextUtils.equals(changeBtn.getText(), getResources().getString(R.string.str_cc_player_refresh))) {
            // isAucUrl returns false for a null module, so this branch is skipped when
            // loadTaskVideo received null.
            if (isAucUrl(currentModule)) {
                hideErrorMode();
                displayLoading(true);
                requestAucUrl(currentModule.getVideoUrl(), true);
            } else {
                if (callback != null) {
                    callback.replay();
                }
                if (!DWNetWorkUtils.isMobileNetwork(getContext()) || ConfigUtils.isAllowPlayVideoIn4G) {
                    hideErrorMode();
                }
            }
        } else {
            // Nothing happens when no URL has been set yet, e.g. while an auc request is still
            // pending.
            if (!TextUtils.isEmpty(videoUrl)) {
                BBMusicHelper.bbPause();
                IdeaViewUtils.setViewGone(playVideoBtn);
                if (player != null) {
                    player.setVideoUrl(videoUrl, FileConfig.getExoplayerCacheDir());
                    player.play();
                }
                displayLoading(true);
            }
        }
    }

    /**
     * The replay button stays when on mobile data without permission; the host is asked to play
     * either way.
     */
    private void onReplayClick() {
        if (!DWNetWorkUtils.isMobileNetwork(getContext()) || ConfigUtils.isAllowPlayVideoIn4G) {
            hideReplayView();
        }
        if (callback != null) {
            callback.play(false);
        }
    }

    /**
     * While playing or paused, the tap restarts the 3 s hide timers and removes the cover;
     * otherwise the button is hidden unless mobile data is not yet allowed. The host always
     * receives play(false) and decides what it does.
     */
    private void onPlayBtnClick() {
        if (playState == STATUS_PLAY || playState == STATUS_PAUSE) {
            if (portraitMode) {
                scheduleHidePortraitBar();
            } else {
                scheduleHideBottomBar();
                scheduleHideTitle();
            }
            scheduleHidePlayBtn();
            hideCover();
        } else if (!DWNetWorkUtils.isMobileNetwork(getContext()) || ConfigUtils.isAllowPlayVideoIn4G) {
            IdeaViewUtils.setViewGone(playVideoBtn);
        }
        if (callback != null) {
            callback.play(false);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Drives the auto-hide cycle: a finished show animation schedules the hide 3 s later, and a
     * finished hide sets its view to gone. The bar hidden belongs to the current orientation at
     * the animation's end.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == bottomShowAnim) {
            if (isActive()) {
                if (portraitMode) {
                    scheduleHidePortraitBar();
                } else {
                    scheduleHideBottomBar();
                }
                scheduleHidePlayBtn();
            }
        } else if (animation == bottomHideAnim) {
            setBottomBarVisible(false);
        } else if (animation == topShowAnim) {
            if (!portraitMode && isActive()) {
                scheduleHideTitle();
            }
        } else if (animation == topHideAnim) {
            // In 4G mode the title must stay visible alongside the warning.
            if (!portraitMode && !in4GMode) {
                IdeaViewUtils.setViewGone(titleView);
            }
        } else if (animation == playBtnHideAnim) {
            IdeaViewUtils.setViewGone(playVideoBtn);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Only user drags are handled; the labels preview the target time while dragging, and the seek
     * itself is sent in onStopTrackingTouch. E.g. progress 25 of a 200000 ms video gives position
     * 50000. Outside play or pause, position and duration stay 0, so the bar is left unchanged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        long duration = 0;
        long position = 0;
        if ((playState == STATUS_PLAY || playState == STATUS_PAUSE) && player != null) {
            duration = player.getVideoDuration();
            if (duration > 0) {
                // progress is promoted to long before multiplying, so long videos do not overflow.
                position = (progress * duration) / 100;
                if (position > duration) {
                    position = duration;
                }
                if (position < 0) {
                    position = 0;
                }
            }
        }
        updateProgressUi(position, duration);
    }

    /**
     * Each bar gets its own enlarged thumb while dragged, and the pending hides are cancelled so
     * the bar stays on screen during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.seekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_land));
        } else if (seekBar == seekBarPortrait) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
        }
        tracking = true;
        cancelHideAnimations();
    }

    /**
     * Restores the common thumb, seeks to the released progress and restarts the hide timers.
     * pendingSeekProgress keeps the bar at the released value until the next progress report.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_thumb));
        if (tracking) {
            int progress = seekBar.getProgress();
            seekToPercent(progress);
            tracking = false;
            pendingSeekProgress = progress;
        }
        if (portraitMode) {
            scheduleHidePortraitBar();
        } else {
            scheduleHideBottomBar();
            scheduleHideTitle();
        }
        // While playing, the play button goes away at once; otherwise it gets the usual 3 s timer.
        if (playState == STATUS_PLAY) {
            IdeaViewUtils.setViewGone(playVideoBtn);
        } else {
            scheduleHidePlayBtn();
        }
    }

    /**
     * Treats percent as a fraction of 100 of the duration, e.g. 40 of a 90000 ms video seeks to
     * 36000 ms. Ignored unless playing or paused with a known positive duration; the result is
     * clamped to 0..duration.
     */
    private void seekToPercent(int percent) {
        if (player == null) {
            return;
        }
        if (playState != STATUS_PAUSE && playState != STATUS_PLAY) {
            return;
        }
        long duration = player.getVideoDuration();
        if (duration <= 0) {
            return;
        }
        long position = (percent * duration) / 100;
        if (position > duration) {
            position = duration;
        }
        if (position < 0) {
            position = 0;
        }
        player.seek(position);
    }

    /**
     * Shows a dragged position in the current orientation's bar and labels; the buffered
     * (secondary) progress is reset to 0 while dragging.
     */
    private void updateProgressUi(long position, long duration) {
        String positionStr = MusicUtils.getDurationString(position);
        String durationStr = MusicUtils.getDurationString(duration);
        if (portraitMode) {
            if (seekBarPortrait != null && duration > 0) {
                seekBarPortrait.setSecondaryProgress(0);
                seekBarPortrait.setProgress((int) (position * 100 / duration));
            }
            if (leftDuration != null && !TextUtils.isEmpty(positionStr)) {
                leftDuration.setText(positionStr);
            }
            if (rightDuration != null && !TextUtils.isEmpty(durationStr)) {
                rightDuration.setText(durationStr);
            }
        } else {
            if (seekBar != null && duration > 0) {
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress((int) (position * 100 / duration));
            }
            if (landLeftDuration != null && !TextUtils.isEmpty(positionStr)) {
                landLeftDuration.setText(positionStr);
            }
            if (landRightDuration != null && !TextUtils.isEmpty(durationStr)) {
                landRightDuration.setText(durationStr);
            }
        }
    }

    /**
     * Stores the state and forwards it to the host; player callbacks that skip this call (ready,
     * loading, seek done) are never reported.
     */
    private void setPlayState(int state) {
        playState = state;
        if (callback != null) {
            callback.onVideoStateChanged(playState);
        }
    }

    /**
     * Replaces the controls with the error tip and a refresh button. Pending hides and bar
     * animations are cancelled first, so a scheduled hide cannot act on the error layout. The
     * title is kept in landscape only.
     */
    public void showErrorMode() {
        if (changeBtn != null) {
            changeBtn.setText(R.string.str_cc_player_refresh);
        }
        if (tipTv != null) {
            tipTv.setText(R.string.str_cc_player_video_error);
        }
        LifeApplication.mHandler.removeCallbacks(hidePortraitBarRunnable);
        LifeApplication.mHandler.removeCallbacks(hideLandBottomBarRunnable);
        LifeApplication.mHandler.removeCallbacks(hideTitleRunnable);
        if (landBottomBar != null) {
            landBottomBar.clearAnimation();
        }
        if (portraitBottomBar != null) {
            portraitBottomBar.clearAnimation();
        }
        IdeaViewUtils.setViewGone(landBottomBar);
        IdeaViewUtils.setViewGone(portraitBottomBar);
        IdeaViewUtils.setViewGone(playVideoBtn);
        if (!portraitMode) {
            IdeaViewUtils.setViewVisible(titleView);
        }
        IdeaViewUtils.setViewVisible(changeBtn);
        IdeaViewUtils.setViewVisible(tipTv);
        IdeaViewUtils.setViewVisible(maskBg);
        displayLoading(false);
        errorMode = true;
    }

    public void hideErrorMode() {
        if (errorMode) {
            IdeaViewUtils.setViewGone(changeBtn);
            IdeaViewUtils.setViewGone(tipTv);
            IdeaViewUtils.setViewGone(maskBg);
            errorMode = false;
        }
    }

    /**
     * Reloads the cover for the replay screen and hides every control except the replay button; in
     * landscape the title stays.
     */
    public void showReplayView() {
        loadCover(coverUrl);
        cancelHideAnimations();
        IdeaViewUtils.setViewVisible(maskBg);
        IdeaViewUtils.setViewVisible(replayVideoBtn);
        IdeaViewUtils.setViewGone(playVideoBtn);
        IdeaViewUtils.setViewGone(portraitBottomBar);
        IdeaViewUtils.setViewGone(portraitBottomBar);
        IdeaViewUtils.setViewGone(landBottomBar);
        if (!portraitMode) {
            IdeaViewUtils.setViewVisible(titleView);
        }
    }

    /**
     * The title, made visible by showReplayView in landscape, is handed its usual 3 s hide timer.
     */
    public void hideReplayView() {
        if (!portraitMode) {
            scheduleHideTitle();
        }
        IdeaViewUtils.setViewGone(replayVideoBtn);
    }

    /**
     * Acts only on a visible landscape bar; removing before posting restarts the 3 s countdown
     * instead of queueing a second hide.
     */
    private void scheduleHideBottomBar() {
        if (landBottomBar == null) {
            return;
        }
        if (landBottomBar.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hideLandBottomBarRunnable);
            LifeApplication.mHandler.postDelayed(hideLandBottomBarRunnable, 3000);
        }
    }

    private void scheduleHidePortraitBar() {
        if (portraitBottomBar == null) {
            return;
        }
        if (portraitBottomBar.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hidePortraitBarRunnable);
            LifeApplication.mHandler.postDelayed(hidePortraitBarRunnable, 3000);
        }
    }

    private void scheduleHidePlayBtn() {
        if (playVideoBtn == null) {
            return;
        }
        if (playVideoBtn.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hidePlayBtnRunnable);
            LifeApplication.mHandler.postDelayed(hidePlayBtnRunnable, 3000);
        }
    }

    private void scheduleHideTitle() {
        if (titleView == null) {
            return;
        }
        if (titleView.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hideTitleRunnable);
            LifeApplication.mHandler.postDelayed(hideTitleRunnable, 3000);
        }
    }

    /**
     * Fades the play button out; onAnimationEnd then sets it to gone.
     */
    private void hidePlayBtn() {
        if (playVideoBtn != null && playVideoBtn.getVisibility() == View.VISIBLE) {
            playVideoBtn.clearAnimation();
            playBtnHideAnim.cancel();
            playVideoBtn.startAnimation(playBtnHideAnim);
        }
    }

    /**
     * Clears the tip, button and mask once playback is running or paused; in any other state they
     * stay if they belong to the 4G warning or an error.
     */
    public void updatePlayerState() {
        if (playState == STATUS_PLAY || playState == STATUS_PAUSE) {
            IdeaViewUtils.setViewGone(maskBg);
            IdeaViewUtils.setViewGone(tipTv);
            IdeaViewUtils.setViewGone(changeBtn);
        } else {
            if (in4GMode || errorMode) {
                return;
            }
            IdeaViewUtils.setViewGone(tipTv);
            IdeaViewUtils.setViewGone(changeBtn);
            IdeaViewUtils.setViewGone(maskBg);
        }
    }

    /**
     * Returns 0 after release, when the player is null.
     */
    public long getDuration() {
        if (player != null) {
            return player.getVideoDuration();
        }
        return 0;
    }

    /**
     * Audio focus is released with the pause and requested again in resume.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
        AudioFocusHelper.abandonFocus(getContext());
    }

    public void resume() {
        if (player != null) {
            player.play();
        }
        AudioFocusHelper.requestFocus(getContext(), 2);
    }

    /**
     * Resumes only if playback was running when videoOnPause ran.
     */
    public void videoOnResume() {
        if (player != null) {
            player.onResume(wasPlayingBeforePause);
        }
        AudioFocusHelper.requestFocus(getContext(), 2);
    }

    public void videoOnPause() {
        if (player != null) {
            // Must be read before onPause, which stops playback.
            wasPlayingBeforePause = player.isPlaying();
            player.onPause(true);
        }
        AudioFocusHelper.abandonFocus(getContext());
    }

    public void videoOnStop() {
        if (player != null) {
            player.onStop();
        }
        AudioFocusHelper.abandonFocus(getContext());
    }

    /**
     * Pauses BBMusicHelper playback and takes audio focus, then loads videoUrl and starts from the
     * beginning of the source. With an empty URL only the overlays are cleared.
     */
    public void playVideo() {
        BBMusicHelper.bbPause();
        AudioFocusHelper.requestFocus(getContext(), 2);
        if (!TextUtils.isEmpty(videoUrl)) {
            IdeaViewUtils.setViewGone(playVideoBtn);
            displayLoading(true);
            if (player != null) {
                player.setVideoUrl(videoUrl, FileConfig.getExoplayerCacheDir());
                player.play();
            }
            seekBar.setSecondaryProgress(0);
        }
        IdeaViewUtils.setViewGone(maskBg);
        IdeaViewUtils.setViewGone(tipTv);
        IdeaViewUtils.setViewGone(changeBtn);
    }

    /**
     * Unlike playVideo, keeps the loaded source and continues from the current position.
     */
    public void play() {
        BBMusicHelper.bbPause();
        AudioFocusHelper.requestFocus(getContext(), 2);
        if (player != null) {
            player.play();
        }
    }

    public void hidePlayVideoBtn() {
        IdeaViewUtils.setViewGone(playVideoBtn);
    }

    /**
     * Position in milliseconds; unlike seekToPercent there is no state check.
     */
    public void seekTo(long position) {
        if (player != null) {
            player.seek(position);
        }
    }

    /**
     * Clears the callback first so teardown cannot reach the host, detaches the player listeners,
     * stops and releases the player, then unregisters the auc receiver and cancels any pending auc
     * request. Afterwards every player call in this class is a no-op because player is null.
     */
    public void release() {
        callback = null;
        if (player != null) {
            player.setOnPlayStatusCallback(null);
            player.setOnHlsStatusCallback(null);
            player.stop();
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        if (mAucMessageListener != null) {
            DWMessageLoopMgr.getMessageLooper().unregisterReceiver(mAucMessageListener);
        }
        if (aucRequestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(aucRequestId);
        }
        AudioFocusHelper.abandonFocus(getContext());
    }

    /**
     * Hides the cover and the spinner once the first data is ready; this state is not reported to
     * the host.
     */
    @Override
    public void onReady() {
        playState = STATUS_READY;
        hideCover();
        displayLoading(false);
    }

    @Override
    public void onLoading() {
        playState = STATUS_LOADING;
        displayLoading(true);
    }

    @Override
    public void onPlay() {
        playState = STATUS_PLAY;
        updatePlayBtn(true);
        hideCover();
        updatePlayerState();
        setPlayState(playState);
    }

    /**
     * The play icon is left unchanged while BB music is playing. The current frame is captured
     * into bg so it can stand in for the video.
     */
    @Override
    public void onPause() {
        playState = STATUS_PAUSE;
        if (BBMusicHelper.getBBState() != BBState.Playing) {
            updatePlayBtn(false);
        }
        displayLoading(false);
        setPlayState(playState);
        saveVideoFrame();
    }

    private void reportPlayLog() {
        if (callback != null) {
            callback.addPlayerLog(playPosition, 0);
        }
    }

    @Override
    public void onStop() {
        playState = STATUS_STOP;
        updatePlayBtn(false);
        setPlayState(playState);
    }

    /**
     * A completion within 100 ms of the previous one is dropped, apart from the state field being
     * set. An accepted one logs the final position, reports the state and shows bg, which holds
     * the cover or a saved frame.
     */
    @Override
    public void onComplete(boolean error) {
        playState = STATUS_COMPLETE;
        if ((SystemClock.elapsedRealtime() - lastCompleteTime) > 100) {
            lastCompleteTime = SystemClock.elapsedRealtime();
            reportPlayLog();
        } else {
            return;
        }
        setPlayState(playState);
        updatePlayBtn(false);
        displayLoading(false);
        IdeaViewUtils.setViewVisible(bg);
    }

    /**
     * Until the player next reports play or pause, isActive is false, so taps on the video do not
     * toggle the controls.
     */
    @Override
    public void onSeekDone() {
        playState = STATUS_SEEK_DONE;
    }

    /**
     * Shows the error overlay and reports the state. An exception whose message contains "403" is
     * also logged to analytics with the current URL.
     */
    @Override
    public void onError(Exception e) {
        playState = STATUS_ERROR;
        showErrorMode();
        setPlayState(playState);

        if (e != null) {
            String errorMessage = e.getMessage();
            if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("403")) {
                HashMap<String, String> params_map = new HashMap<String, String>();
                params_map.put("Url", videoUrl);
                AliAnalytics.logParentingV3("Parent_Task_Pro_Detail", "Parent_Task_Video_Play_Error_Auc", null, params_map);
            }
        }
    }

    /**
     * Updates the current orientation's bar and labels, e.g. 30000 ms of 120000 ms gives progress
     * 25. A pending user seek overrides the computed progress once, then is cleared.
     */
    @Override
    public void onProgress(long position, long duration) {
        String positionStr = formatTime(position);
        String durationStr = formatTime(duration);
        if (portraitMode) {
            if (seekBarPortrait != null && duration > 0) {
                int progress = (int) ((100 * position) / duration);
                if (pendingSeekProgress >= 0) {
                    progress = pendingSeekProgress;
                    pendingSeekProgress = -1;
                }
                seekBarPortrait.setProgress(progress);
            }
            if (leftDuration != null && !TextUtils.isEmpty(positionStr)) {
                leftDuration.setText(positionStr);
            }
            if (rightDuration != null && !TextUtils.isEmpty(durationStr)) {
                rightDuration.setText(durationStr);
            }
        } else {
            if (seekBar != null && duration > 0) {
                int progress = (int) ((100 * position) / duration);
                if (pendingSeekProgress >= 0) {
                    progress = pendingSeekProgress;
                    pendingSeekProgress = -1;
                }
                seekBar.setProgress(progress);
            }
            if (landLeftDuration != null && !TextUtils.isEmpty(positionStr)) {
                landLeftDuration.setText(positionStr);
            }
            if (landRightDuration != null && !TextUtils.isEmpty(durationStr)) {
                landRightDuration.setText(durationStr);
            }
        }
        playPosition = position;
    }

    /**
     * percent is written straight into the active bar's secondary progress; negative values are
     * ignored.
     */
    @Override
    public void onBufferProgress(long bufferPosition, long duration, int percent) {
        if (portraitMode) {
            if (seekBarPortrait != null && percent >= 0) {
                seekBarPortrait.setSecondaryProgress(percent);
            }
        } else {
            if (seekBar != null && percent >= 0) {
                seekBar.setSecondaryProgress(percent);
            }
        }
    }

    @Override
    public void onFirstFrameRender() {
    }

    @Override
    public void onFormatSelect(int mediaFormatType) {
    }

    @Override
    public void onVideoDefinitionList(List<Format> formatList) {
    }

    @Override
    public boolean onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        // keep the video's aspect ratio in the container
        surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // E.g. 1920 x 1080 with square pixels gives 1920 * 1.0 / 1080 = 1.78, a 16:9 frame.
        surfaceContainer.setAspectRatio(width * pixelWidthHeightRatio / height);
        return true;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour on, e.g. 65000 gives "01:05" and
     * 3725000 gives "01:02:05". Negative input gives "", which leaves the labels unchanged.
     */
    private String formatTime(long millis) {
        if (millis < 0) {
            return "";
        }
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long leftSeconds = seconds % 60;
        long watchMinutes = minutes % 60;

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, watchMinutes, leftSeconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", watchMinutes, leftSeconds);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updatePlayBtn(boolean playing) {
        if (playVideoBtn != null) {
            playVideoBtn.setImageResource(playing ? R.drawable.ic_task_video_pause : R.drawable.ic_task_video_play);
        }
    }

    /**
     * Shows the mobile-data warning with the megabytes left to load. From the start it is
     * videoSize / 1 MiB; atProgress it scales by the remaining share of the duration, e.g.
     * 52428800 bytes with 40000 of 100000 ms played gives 30. Integer division makes anything
     * under 1 MiB 0, which selects the tip without a figure.
     */
    public void load4GUI(boolean atProgress) {
        long size = 0;
        if (!atProgress) {
            size = videoSize / 1024 / 1024;
        } else {
            if (player != null) {
                long duration = player.getVideoDuration();
                long position = player.getVideoPosition();
                if (duration > 0) {
                    size = (videoSize * (duration - position)) / duration / 1024 / 1024;
                }
            }
        }

        String tip;
        if (size > 0) {
            tip = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(size));
        } else {
            tip = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        if (tipTv != null) {
            tipTv.setText(tip);
            tipTv.setVisibility(View.VISIBLE);
        }
        if (changeBtn != null) {
            changeBtn.setText(R.string.str_cc_player_continue_play);
            changeBtn.setVisibility(View.VISIBLE);
        }
        LifeApplication.mHandler.removeCallbacks(hidePortraitBarRunnable);
        LifeApplication.mHandler.removeCallbacks(hideLandBottomBarRunnable);
        LifeApplication.mHandler.removeCallbacks(hideTitleRunnable);
        if (landBottomBar != null) {
            landBottomBar.clearAnimation();
        }
        if (portraitBottomBar != null) {
            portraitBottomBar.clearAnimation();
        }
        IdeaViewUtils.setViewGone(landBottomBar);
        IdeaViewUtils.setViewGone(portraitBottomBar);
        IdeaViewUtils.setViewGone(playVideoBtn);
        IdeaViewUtils.setViewVisible(maskBg);
        if (!portraitMode) {
            IdeaViewUtils.setViewVisible(titleView);
        }
        in4GMode = true;
    }

    /**
     * Leaves the warning, e.g. after mobile data is allowed by another route; the title is also
     * hidden.
     */
    public void reset4GUI() {
        in4GMode = false;
        IdeaViewUtils.setViewGone(changeBtn);
        IdeaViewUtils.setViewGone(tipTv);
        IdeaViewUtils.setViewGone(maskBg);
        IdeaViewUtils.setViewGone(titleView);
    }

    /**
     * Delegates to the player so its playback state survives recreation; onRestore passes the same
     * bundle back.
     */
    public void onSaveState(Bundle outState) {
        if (player != null) {
            player.onSaveInstanceState(outState);
        }
    }

    public void onRestore(Bundle savedInstanceState) {
        if (player != null) {
            player.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Does nothing while bg is already visible, e.g. still showing the cover. Otherwise it copies
     * the current frame from the texture view into bg and sizes bg to match the texture. An
     * out-of-memory error during the copy leaves bg unchanged.
     */
    public void saveVideoFrame() {
        if (textureView == null || bg == null || bg.getVisibility() == View.VISIBLE) {
            return;
        }

        // show the current video frame as the background
        Bitmap bitmap = null;
        try {
            bitmap = textureView.getBitmap();
        } catch (OutOfMemoryError e) {
        }
        if (bitmap != null) {
            bg.setImageBitmap(bitmap);
            IdeaViewUtils.setViewVisible(bg);

            if (bg.getWidth() != textureView.getWidth() || bg.getHeight() != textureView.getHeight()) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                lp.width = textureView.getWidth();
                lp.height = textureView.getHeight();
                bg.setLayoutParams(lp);
            }
        }
    }

    public boolean isPortrait() {
        return portraitMode;
    }

    /**
     * Same remaining-megabytes estimate as load4GUI with atProgress, or 0 without a player or
     * known duration.
     */
    public long getPlayerNeedSize() {
        long size = 0;
        if (player != null) {
            long duration = player.getVideoDuration();
            long position = player.getVideoPosition();
            if (duration > 0) {
                size = (videoSize * (duration - position)) / duration / 1024 / 1024;
            }
        }
        return size;
    }

    /**
     * Portrait: 58 dp wide, 66 dp tall with 8 dp top padding. Landscape: 72 dp wide, 82 dp tall
     * with 10 dp bottom padding. The padding offsets the icon inside the taller button.
     */
    private void updatePlayBtnSize() {
        if (playVideoBtn != null) {
            int smallSize = BTScreenUtils.dp2px(getContext(), 58);
            int largeSize = BTScreenUtils.dp2px(getContext(), 72);
            int smallPadding = BTScreenUtils.dp2px(getContext(), 10);
            int largePadding = BTScreenUtils.dp2px(getContext(), 8);
            ViewGroup.LayoutParams params = playVideoBtn.getLayoutParams();
            if (params != null) {
                params.width  = portraitMode ? smallSize : largeSize;
                params.height = portraitMode ? smallSize + largePadding : largeSize + smallPadding;
                playVideoBtn.setLayoutParams(params);
            }
            int paddingLeft = 0;
            int paddingRight = 0;
            int paddingTop = !portraitMode ? 0 : largePadding;
            int paddingBottom = portraitMode ? 0 : smallPadding;
            playVideoBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * True when the decoded URL has a query parameter auc equal to "true" in any case, e.g.
     * "...?auc=TRUE". A null module, an empty URL or a parse failure gives false.
     */
    private boolean isAucUrl(VideoModule module) {
        boolean isAuc = false;
        if (module != null && !TextUtils.isEmpty(module.getVideoUrl())) {
            String url = PwdMakerUtils.decode(module.getVideoUrl());
            try {
                Uri uri = Uri.parse(url);
                String bAuc = uri.getQueryParameter("auc");
                if ("true".equalsIgnoreCase(bAuc)) {
                    isAuc = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAuc;
    }

    /**
     * Cancels any request still running, so only the newest id can be accepted by
     * mAucMessageListener.
     */
    private void requestAucUrl(String url, boolean autoPlay) {
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        if (aucRequestId != 0) {
            mgr.cancelRequest(aucRequestId);
        }
        aucRequestId = mgr.requestAucUrl(url, autoPlay);
    }

    /**
     * Controls respond to taps and timers only while playing or paused.
     */
    private boolean isActive() {
        return playState == STATUS_PLAY || playState == STATUS_PAUSE;
    }

    /**
     * Requests the cover at screen width by videoHeight; the result arrives in coverTarget. Empty
     * URLs are skipped.
     */
    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            FileItem fileItem = new FileItem(0, 0, 2, coverTag);
            fileItem.setData(url);
            fileItem.displayWidth = screenWidth;
            fileItem.displayHeight = videoHeight;
            ImageLoaderUtil.loadImage(getContext(), fileItem, coverTarget);
        }
    }

    /**
     * Fades bg out over 200 ms; fillAfter keeps it transparent until the end listener clears the
     * animation and sets it gone, so bg is fully opaque when shown again.
     */
    private void hideCover() {
        if (bg != null && bg.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = IdeaViewUtils.alphaOut(200);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bg.clearAnimation();
                    IdeaViewUtils.setViewGone(bg);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (bg != null) {
                bg.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Returns the last position from onProgress in milliseconds, not the video's length.
     */
    public long getLastPlayedDuration() {
        return playPosition;
    }

}
