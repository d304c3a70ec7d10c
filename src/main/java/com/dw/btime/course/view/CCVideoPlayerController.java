/*
 * Hosts a course-chapter video player and the overlay controls drawn above it, and keeps both in
 * step with an audio player for the same chapter. At construction a player implementation is
 * picked by SDK level and its view is inserted beneath the inflated overlays. The player reports
 * numeric states through callback(int); these are stored in playState, forwarded to
 * PlayerControllerCallback, and used to decide whether the progress bars, durations and
 * next-chapter tip read from the video player or from BBMusicHelper. A progress Runnable and
 * several auto-hide Runnables share LifeApplication.mHandler and must be removed when a seek, tap
 * or release cuts them short. Callers are expected to let inflation finish, call switchPlayerUI
 * for the orientation, then initPlayer with a chapter, and call release at the end.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.common.music.BBProgressMgr;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.course.interfaces.ICCVideoCallback;
import com.dw.btime.course.interfaces.ICCVideoPlayer;
import com.dw.btime.course.interfaces.PlayerControllerCallback;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;

/**
 * Listens to its own clicks, to animation ends that chain bar show/hide steps, to both seek bars,
 * and to player state through ICCVideoCallback.
 */
public class CCVideoPlayerController extends RelativeLayout implements View.OnClickListener,
        Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, ICCVideoCallback {
    /**
     * Height-to-width ratio for portrait sizing: a 1020 px wide player gets (int) (1020 * 0.5625)
     * = 573 px of height.
     */
    public static final float VIDEO_SCALE = (float) 9 / 16;

    /**
     * Set once in onFinishInflate as screen width minus a 10dp margin on each side; switchPlayerUI
     * applies it together with the derived height in portrait.
     */
    private int playerWidth;
    /**
     * Only recomputed in portrait, so a landscape switchPlayerUI returns the last portrait height,
     * or 0 if portrait was never applied.
     */
    private int playerHeight;
    /**
     * Seek bar refreshed in portrait, paired with the current and total duration labels below;
     * seekBar and durationTv play the same role in landscape.
     */
    private SeekBar seekBarMall;
    private TextView currentDurationTv;
    private ImageView fullScreenBtn;
    private TextView allDurationTv;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, progressTask stops
     * itself and updateUI returns early so polling does not move the thumb under the finger.
     */
    private boolean tracking = false;
    /**
     * Starts false, so landscape rules apply until switchPlayerUI is called.
     */
    private boolean portrait = false;

    // video player state reported through callback(int); starts at 4
    private int playState = 4;
    /**
     * The four bar sets are built once in setupPlayer and shared by the portrait bar, the
     * landscape bar and the title, each running for 200 ms.
     */
    private AnimationSet bottomBarHideAnim;
    private AnimationSet bottomBarShowAnim;
    private AnimationSet titleShowAnim;
    private AnimationSet titleHideAnim;
    /**
     * Slides the next-chapter tip in from, and back out to, the left by its own width.
     */
    private TranslateAnimation nextTipShowAnim;
    private TranslateAnimation nextTipHideAnim;
    /**
     * Set by load4GUI; cleared by reset4GUI or by the continue-play button. While set, taps on the
     * video do not toggle bars and the title is neither auto-hidden nor hidden by its animation
     * end.
     */
    private boolean in4GMode = false;

    private SeekBar seekBar;
    private TextView durationTv;
    private ImageView playBtn;
    private ImageView playNextBtn;
    private TextView titleTv;
    /**
     * Percent from the last finished user seek; the next portrait or landscape progress refresh
     * shows it in place of the computed position, then resets it to -1, which means none pending.
     */
    private int pendingProgress = -1;
    /**
     * Latch so the next-chapter tip animates once per pass through the 5 to 10 second remaining
     * window; any update outside the window clears it.
     */
    private boolean nextTipShown = false;
    /**
     * Set by state 7 and cleared by states 0, 1 and 2; while set, notifyPlayerProgress sends
     * nothing.
     */
    private boolean buffering = false;

    private TextView contentTv;
    private TextView desTv;
    private TextView changeBtn;
    private BTClickSpanTextView nextTipTv;
    private View portraitBottomBar;
    private View landBottomBar;
    private View titleView;
    private ImageView maskBg;

    private PlayerControllerCallback callback;

    private ICCVideoPlayer player;
    private View progressBar;
    private View proView;
    /**
     * Set by showErrorMode and cleared by hideErrorMode; while set, switchPlayerUI keeps the title
     * shown in landscape and updatePlayerState leaves the mask in place when nothing is playing.
     */
    private boolean errorMode = false;
    private TextView replayTv;

    /**
     * Decoded from the chapter media URL in loadChapter; when empty, initPlayer, reloadPlayer and
     * the switch-to-video click start nothing.
     */
    private String playUrl;
    /**
     * Treated as a byte count: divided by 1024 twice to give the megabyte figure in the 4G notice.
     */
    private long videoSize;
    private long courseId;
    private long chapterId;
    /**
     * Taken from the chapter; if 0 or less, saveChapterProgress replaces it with the player's
     * reported duration.
     */
    private int chapterDuration;

    /**
     * Last video position read by notifyPlayerProgress while state is 1 or 2; reported through
     * addPlayerLog when state 4 arrives.
     */
    private long lastPosition;

    /**
     * Every constructor calls setupPlayer, so player is non-null before onFinishInflate finds the
     * overlay views.
     */
    public CCVideoPlayerController(Context context) {
        super(context);
        setupPlayer(context);
    }

    public CCVideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPlayer(context);
    }

    public CCVideoPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPlayer(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);

        seekBar = findViewById(R.id.seek_bar);
        playBtn = findViewById(R.id.play_btn);
        playNextBtn = findViewById(R.id.play_next);
        durationTv = findViewById(R.id.duration_tv);
        titleTv = findViewById(R.id.title_tv);
        titleTv.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 100L));
        titleView = findViewById(R.id.title_view);
        progressBar = findViewById(R.id.progress_bar);
        proView = findViewById(R.id.pro_view);
        progressBar.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));

        playBtn.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 400L));
        playNextBtn.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 400L));
        // Both seek bars share this listener; the callbacks tell them apart by identity where
        // needed.
        seekBar.setOnSeekBarChangeListener(this);

        maskBg = findViewById(R.id.mask_bg);
        maskBg.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 100L));
        contentTv = findViewById(R.id.content_tv);
        desTv = findViewById(R.id.des_tv);
        changeBtn = findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));
        nextTipTv = findViewById(R.id.next_tip_tv);

        portraitBottomBar = findViewById(R.id.portrait_bottom_bar);

        landBottomBar = findViewById(R.id.land_bottom_bar);
        currentDurationTv = findViewById(R.id.current_duration_tv);
        fullScreenBtn = findViewById(R.id.full_screen_btn);
        fullScreenBtn.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));

        allDurationTv = findViewById(R.id.all_duration_tv);
        seekBarMall = findViewById(R.id.seek_bar_mall);
        seekBarMall.setOnSeekBarChangeListener(this);

        replayTv = findViewById(R.id.replay_tv);
        replayTv.setOnClickListener(this);

        // With a 1080 px screen at density 3, dp2px(10) is 30, giving 1080 - 60 = 1020 px.
        playerWidth = BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), 10) * 2;

        // The tip, 4G text and change button start hidden; load4GUI, updatePlayerState,
        // showErrorMode and animateNextTip reveal them later.
        IdeaViewUtils.setViewGone(nextTipTv);
        IdeaViewUtils.setViewGone(contentTv);
        IdeaViewUtils.setViewGone(changeBtn);

        nextTipTv.setText(R.string.str_cc_player_next_chapter_tip);
    }

    /**
     * Uses KitCCVideoPlayer below Lollipop (API 21) and LolCCVideoPlayer from it on; only the Kit
     * variant has the pause/resume state hooks used at the end of this class.
     */
    private void setupPlayer(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            player = new KitCCVideoPlayer(context);
        } else {
            player = new LolCCVideoPlayer(context);
        }

        // Inserted at child index 0, so every overlay added by inflation draws above the video
        // surface.
        addPlayerView(player.playerView());
        player.setClickListener(IdeaViewUtils.createInternalClickListener(this, 100L));
        // The player reports states to callback(int) from here on.
        player.setCallback(this);

        // Hide set: slides down by the view's own height while fading from 1 to 0.1 alpha.
        bottomBarHideAnim = new AnimationSet(false);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        ta.setDuration(200);
        bottomBarHideAnim.addAnimation(ta);
        // This alpha instance is also added to titleHideAnim below, and showAlpha likewise to
        // titleShowAnim, so the bar and title sets share their fade child.
        AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
        aa.setDuration(200);
        bottomBarHideAnim.addAnimation(aa);
        bottomBarShowAnim = new AnimationSet(false);
        ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(200);
        bottomBarShowAnim.addAnimation(ta);
        AlphaAnimation showAlpha = new AlphaAnimation(0.1f, 1);
        showAlpha.setDuration(200);
        bottomBarShowAnim.addAnimation(showAlpha);
        // onAnimationEnd tells the sets apart by identity to chain the next step.
        bottomBarShowAnim.setAnimationListener(this);
        bottomBarHideAnim.setAnimationListener(this);

        // Title show set: slides down from one view-height above while fading in.
        titleShowAnim = new AnimationSet(false);
        ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(200);
        titleShowAnim.addAnimation(ta);
        titleShowAnim.addAnimation(showAlpha);
        titleShowAnim.setAnimationListener(this);
        titleHideAnim = new AnimationSet(false);
        // Title hide set: slides up by its own height while fading out.
        ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        ta.setDuration(200);
        titleHideAnim.addAnimation(ta);
        titleHideAnim.addAnimation(aa);
        titleHideAnim.setAnimationListener(this);

        nextTipShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        nextTipShowAnim.setDuration(200);
        nextTipShowAnim.setAnimationListener(this);

        nextTipHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        nextTipHideAnim.setDuration(200);
        nextTipHideAnim.setAnimationListener(this);
    }

    /**
     * && binds tighter than ||, so this reads: video state 1 or 2, or else the audio player paused
     * or playing with source Chapter and the same course and chapter ids as here.
     */
    private boolean isChapterPlaying() {
        return playState == 2
                || playState == 1
                || (BBMusicHelper.getBBState() == BBState.Paused
                || BBMusicHelper.getBBState() == BBState.Playing)
                && BBMusicHelper.getBBBBSource() == BBSource.Chapter
                && BBMusicHelper.getBBSetId() == courseId
                && BBMusicHelper.getBBMusicId() == chapterId;
    }

    /**
     * Applies an orientation and returns the portrait player height. The title and landscape bar
     * are hidden first; fixShowDuration keeps the title shown in landscape while a 4G notice, an
     * error or the loading indicator is on screen, and also stops it from being scheduled to
     * auto-hide.
     */
    public int switchPlayerUI(boolean portrait, boolean inAnimate) {
        this.portrait = portrait;
        IdeaViewUtils.setViewGone(titleView);
        IdeaViewUtils.setViewGone(landBottomBar);
        resizeProView();
        boolean fixShowDuration = in4GMode || errorMode || (progressBar != null
                && progressBar.getVisibility() == View.VISIBLE);

        if (portrait) {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            replayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            replayTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_replay_portrait, 0, 0, 0);
            IdeaViewUtils.setViewVisible(portraitBottomBar);
            // Assumes the parent lays this view out with FrameLayout params; when not yet attached
            // the params are null and the size is left unchanged.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            playerHeight = (int) (playerWidth * VIDEO_SCALE);

            if (lp != null) {
                lp.height = playerHeight;
                lp.width = playerWidth;
                lp.leftMargin = BTScreenUtils.dp2px(getContext(), 10);
                lp.rightMargin = BTScreenUtils.dp2px(getContext(), 10);
                setLayoutParams(lp);
            }

            updatePortraitProgress();
        } else {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            replayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            replayTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_replay_land, 0, 0, 0);
            IdeaViewUtils.setViewGone(portraitBottomBar);

            if (fixShowDuration) {
                IdeaViewUtils.setViewVisible(titleView);
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

            if (lp != null) {
                lp.height = LayoutParams.MATCH_PARENT;
                lp.width = LayoutParams.MATCH_PARENT;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                setLayoutParams(lp);
            }

            updateLandProgress();
            // Video state 2, or audio playing, shows the pause icon.
            boolean playing = playState == 2
                    || BBMusicHelper.getBBState() == BBState.Playing;
            updatePlayBtn(playing);
        }

        // Drops pending hide tasks and stops animations on the bar of the orientation just left,
        // so a half-run animation from before the switch cannot finish on it.
        cancelAnimations();

        // When the caller is not mid-animation, the 5 second auto-hide timers are re-armed; the
        // title timer only in landscape with no overlay up.
        if (!inAnimate) {
            hideBottomBarDelayed();
            if (!portrait && !fixShowDuration) {
                scheduleTitleHide();
            }
        }

        return playerHeight;
    }

    /**
     * Removes all three pending hide tasks from the shared handler, then clears animations on the
     * views that are hidden in the current orientation; the title is only cleared when the
     * landscape bar and its sets exist.
     */
    private void cancelAnimations() {
        LifeApplication.mHandler.removeCallbacks(hideTitleTask);
        LifeApplication.mHandler.removeCallbacks(hidePortraitBarTask);
        LifeApplication.mHandler.removeCallbacks(hideLandBarTask);
        if (portrait) {
            if (landBottomBar != null && bottomBarShowAnim != null && bottomBarHideAnim != null) {
                landBottomBar.clearAnimation();
                bottomBarShowAnim.cancel();
                bottomBarHideAnim.cancel();

                if (titleView != null && titleShowAnim != null && titleHideAnim != null) {
                    titleView.clearAnimation();
                    titleShowAnim.cancel();
                    titleHideAnim.cancel();
                }
            }
        } else {
            if (portraitBottomBar != null && bottomBarShowAnim != null && bottomBarHideAnim != null) {
                portraitBottomBar.clearAnimation();
                bottomBarShowAnim.cancel();
                bottomBarHideAnim.cancel();
            }
        }
    }

    public void setCallback(PlayerControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * Showing is skipped while the replay overlay is visible, or when replayTv is null; hiding
     * always proceeds.
     */
    public void displayLoading(boolean show) {
        if (show) {
            if (replayTv != null && replayTv.getVisibility() != VISIBLE) {
                IdeaViewUtils.setViewVisible(progressBar);
            }
        } else {
            IdeaViewUtils.setViewGone(progressBar);
        }
    }

    /**
     * Called from switchPlayerUI after portrait is set: a 32dp square in portrait, 44dp in
     * landscape.
     */
    private void resizeProView() {
        ViewGroup.LayoutParams lp = proView.getLayoutParams();
        if (lp != null) {
            lp.width = portrait ? BTScreenUtils.dp2px(getContext(), 32) : BTScreenUtils.dp2px(getContext(), 44);
            lp.height = portrait ? BTScreenUtils.dp2px(getContext(), 32) : BTScreenUtils.dp2px(getContext(), 44);
            proView.setLayoutParams(lp);
        }
    }

    private void addPlayerView(View v) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(v, 0, lp);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    @Override
    public void onClick(View view) {
        BTLog.d("CCVideoPlayerController", "onClick: " + view);

        {
            if (playBtn == view) {
                if (callback != null) {
                    callback.playCurrentVideoOrAudio(chapterId);
                }
            } else if (playNextBtn == view) {
                if (callback != null) {
                    callback.playNext();
                }
            } else if (progressBar == view) {
                // clicks on the loading indicator are consumed without action
            } else if (fullScreenBtn == view) {
                if (callback != null) {
                    callback.fullScreen(true);
                }
            } else if (maskBg == view || player.playerView() == view || view == this) {
                if (isChapterPlaying()) {
                    cancelAnimations();

                    if (!portrait && !in4GMode) {
                        // toggleBottomBar reads title visibility before toggleTitleBar changes it:
                        // both hidden gives both shown, both shown gives both hidden, title alone
                        // shown leaves the bar hidden and hides the title.
                        toggleBottomBar();
                        toggleTitleBar();
                    }
                }
            } else if (changeBtn == view) {
                // The button text decides the action: continue-play comes from load4GUI, refresh
                // from showErrorMode, and any other text (the switch-to-video label from
                // updatePlayerState) takes the last branch.
                if (TextUtils.equals(changeBtn.getText(), getResources().getString(R.string.str_cc_player_continue_play))) {
                    // Sets the shared ConfigUtils flag as well as clearing this view's 4G state.
                    ConfigUtils.isAllowPlayVideoIn4G = true;
                    in4GMode = false;
                    IdeaViewUtils.setViewGone(changeBtn);
                    IdeaViewUtils.setViewGone(contentTv);
                    IdeaViewUtils.setViewGone(maskBg);
                    IdeaViewUtils.setViewGone(titleView);

                    // In state 1 play resumes the existing player; otherwise it is rebuilt from
                    // playUrl at the saved chapter position.
                    if (playState == 1) {
                        play();
                    } else {
                        reloadPlayer();
                    }
                } else if (TextUtils.equals(changeBtn.getText(), getResources().getString(R.string.str_cc_player_refresh))) {
                    if (callback != null) {
                        callback.requestAgain();
                    }
                } else {
                    if (!TextUtils.isEmpty(playUrl)) {
                        // Audio of the chapter is stopped before the video player starts, so the
                        // two do not play together.
                        BBMusicHelper.bbStop();

                        player.initPlayer(playUrl);
                        int position = ParentAstMgr.getInstance().getCurrentChapterProgress(courseId, chapterId);
                        if (position > 0) {
                            player.seekCCTo(position);
                        }
                        displayLoading(true);
                    }
                }
            } else if (titleTv == view) {
                if (callback != null) {
                    callback.fullScreen(false);
                }
            } else if (replayTv == view) {
                play();
                IdeaViewUtils.setViewGone(maskBg);
                IdeaViewUtils.setViewGone(replayTv);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Chain of steps: a finished show re-arms the hide timer while playing, a finished hide
        // sets the view gone, and the tip stays up 4 seconds after sliding in.
        if (animation == bottomBarShowAnim) {
            if (isChapterPlaying()) {
                hideBottomBarDelayed();
            }
        } else if (animation == bottomBarHideAnim) {
            setBottomBarVisible(false);
        } else if (animation == titleShowAnim) {
            if (!portrait && isChapterPlaying()) {
                scheduleTitleHide();
            }
        } else if (animation == titleHideAnim) {
            // In portrait or 4G mode the title stays in place after its hide animation.
            if (!portrait && !in4GMode) {
                IdeaViewUtils.setViewGone(titleView);
            }
        } else if (animation == nextTipHideAnim) {
            IdeaViewUtils.setViewGone(nextTipTv);
        } else if (animation == nextTipShowAnim) {
            scheduleNextTipHide();
        }
    }

    /**
     * Only the landscape bar is affected; in portrait this does nothing, and in 4G mode the bar is
     * never shown.
     */
    private void setBottomBarVisible(boolean show) {
        if (!portrait) {
            if (show) {
                if (!in4GMode) {
                    IdeaViewUtils.setViewVisible(landBottomBar);
                }
            } else {
                IdeaViewUtils.setViewGone(landBottomBar);
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Clears any running tip animation first so a show and a hide never overlap; the view is made
     * visible before sliding in and set gone by onAnimationEnd after sliding out.
     */
    private void animateNextTip(boolean show) {
        if (nextTipTv != null && nextTipShowAnim != null && nextTipHideAnim != null) {
            nextTipTv.clearAnimation();
            if (show) {
                nextTipShowAnim.cancel();
                nextTipTv.setVisibility(View.VISIBLE);
                nextTipTv.startAnimation(nextTipShowAnim);
            } else {
                nextTipHideAnim.cancel();
                nextTipTv.startAnimation(nextTipHideAnim);
            }
        }
    }

    /**
     * Hides a visible bar; shows a hidden one only when the title is not visible.
     */
    private void toggleBottomBar() {
        if (landBottomBar != null && bottomBarHideAnim != null && bottomBarShowAnim != null && titleView != null) {
            landBottomBar.clearAnimation();
            if (landBottomBar.getVisibility() == View.VISIBLE) {
                bottomBarHideAnim.cancel();
                landBottomBar.startAnimation(bottomBarHideAnim);
            } else if (titleView.getVisibility() != View.VISIBLE) {
                bottomBarShowAnim.cancel();
                setBottomBarVisible(true);
                landBottomBar.startAnimation(bottomBarShowAnim);
            }
        }
    }

    /**
     * Visibility is set before the show animation only in landscape; in portrait the animation
     * runs on whatever visibility the title has.
     */
    private void toggleTitleBar() {
        if (titleView != null && titleHideAnim != null && titleShowAnim != null) {
            titleView.clearAnimation();
            if (titleView.getVisibility() == View.VISIBLE) {
                titleHideAnim.cancel();
                titleView.startAnimation(titleHideAnim);
            } else {
                titleShowAnim.cancel();
                if (!portrait) {
                    IdeaViewUtils.setViewVisible(titleView);
                }
                titleView.startAnimation(titleShowAnim);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long position = 0;
            long duration = 0;
            // Video states 1 and 2 take priority; otherwise a playing or paused audio track is
            // used, and with neither both values stay 0.
            if (playState == 2
                    || playState == 1) {
                duration = player.getCCVideoDuration();

                if (duration > 0) {
                    // int times long widens to long, so the product cannot overflow int before the
                    // division.
                    position = progress * duration / 100;
                    if (position > duration) {
                        position = duration;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                }

            } else if (BBMusicHelper.getBBState() == BBState.Playing
                    || BBMusicHelper.getBBState() == BBState.Paused) {
                duration = BBMusicHelper.getBBDuration();

                if (duration > 0) {
                    position = progress * duration / 100;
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
    }

    /**
     * Same percent-to-milliseconds mapping as onProgressChanged, applied to whichever player is
     * active; a duration of 0 or less skips the seek.
     */
    private void seekToProgress(int progress) {
        if (playState == 2
                || playState == 1) {
            long duration = player.getCCVideoDuration();
            if (duration > 0) {
                long position = progress * duration / 100;
                if (position > duration) {
                    position = duration;
                }
                if (position < 0) {
                    position = 0;
                }
                player.seekCCTo(position);
            }
        } else if (BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused) {
            long duration = BBMusicHelper.getBBDuration();

            if (duration > 0) {
                long position = progress * duration / 100;
                if (position > duration) {
                    position = duration;
                }
                if (position < 0) {
                    position = 0;
                }
                // The audio player takes an int position, so the long is narrowed here.
                BBMusicHelper.seekBBTo((int) position);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBarMall) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
        } else if (seekBar == this.seekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_land));
        }

        tracking = true;
        cancelAnimations();
        LifeApplication.mHandler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_thumb));
        if (tracking) {
            int progress = seekBar.getProgress();
            seekToProgress(progress);
            saveChapterProgress();
            tracking = false;
            pendingProgress = progress;
        }

        // Polling restarts after 800 ms unless the video state is 4.
        if (playState != 4) {
            LifeApplication.mHandler.postDelayed(progressTask, 800);
        }

        // Hide timers are re-armed once the drag ends.
        hideBottomBarDelayed();

        if (!portrait) {
            scheduleTitleHide();
        }
    }

    public void stopProgressChecker() {
        LifeApplication.mHandler.removeCallbacks(progressTask);
    }

    /**
     * Same start condition and delay as after a drag; state 2 from the player starts polling
     * immediately instead.
     */
    public void startProgressChecker() {
        if (playState != 4) {
            LifeApplication.mHandler.postDelayed(progressTask, 800);
        }
    }

    /**
     * Each run refreshes the current orientation's progress UI, notifies the callback, and reposts
     * itself 500 ms later; while tracking it stops the chain, and onStopTrackingTouch restarts it.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!tracking) {
                if (portrait) {
                    updatePortraitProgress();
                } else {
                    updateLandProgress();
                }

                notifyPlayerProgress();
                LifeApplication.mHandler.postDelayed(progressTask, 500);
            } else {
                LifeApplication.mHandler.removeCallbacks(progressTask);
            }
        }
    };

    /**
     * The refresh label routes the next change-button click to requestAgain; a resId of 0, as
     * loadChapter passes for a null chapter, leaves the description untouched and hidden.
     */
    public void showErrorMode(int resId) {
        if (changeBtn != null) {
            changeBtn.setText(R.string.str_cc_player_refresh);
        }

        IdeaViewUtils.setViewVisible(changeBtn);

        if (resId > 0) {
            if (desTv != null) {
                desTv.setText(resId);
            }

            IdeaViewUtils.setViewVisible(desTv);
        }

        IdeaViewUtils.setViewVisible(maskBg);
        displayLoading(false);
        errorMode = true;
    }

    public void hideErrorMode() {
        IdeaViewUtils.setViewGone(changeBtn);
        IdeaViewUtils.setViewGone(desTv);
        IdeaViewUtils.setViewGone(maskBg);

        errorMode = false;
    }

    /**
     * While replayTv is visible, displayLoading(true) does not bring up the loading indicator.
     */
    public void showReplayView() {
        IdeaViewUtils.setViewVisible(maskBg);
        IdeaViewUtils.setViewVisible(replayTv);
    }

    /**
     * Loads the chapter fields, then, when there is a URL, starts the player and seeks to the
     * saved chapter position if one above 0 exists; the buffered secondary progress of the current
     * orientation's bar is reset to 0.
     */
    public void initPlayer(ParentingCourseChapter chapter) {
        loadChapter(chapter);
        if (!TextUtils.isEmpty(playUrl)) {
            displayLoading(true);
            player.initPlayer(playUrl);

            int position = ParentAstMgr.getInstance().getCurrentChapterProgress(courseId, chapterId);
            if (position > 0) {
                player.seekCCTo(position);
            }
            if (portrait) {
                seekBarMall.setSecondaryProgress(0);
            } else {
                seekBar.setSecondaryProgress(0);
            }
        }
    }

    /**
     * The outgoing chapter's progress is saved before the ids are overwritten, otherwise the old
     * position would be stored under the new chapter. Saving happens only while the app is resumed
     * and the video state is not 4.
     */
    public void loadChapter(ParentingCourseChapter chapter) {
        displayLoading(false);
        boolean isResume = AppUtils.isAppResume(getContext());
        if (chapter == null) {
            showErrorMode(0);
            return;
        }

        if (isResume) {
            saveProgressIfPlaying();
        }

        // Missing fields become 0; a course or chapter id of 0 makes saveChapterProgress skip
        // storing.
        videoSize = chapter.getVideoSize() == null ? 0 : chapter.getVideoSize();
        courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
        chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        chapterDuration = chapter.getDuration() == null ? 0 : chapter.getDuration();

        playUrl = PwdMakerUtils.decode(chapter.getMediaUrl());
        String chapterTitle = chapter.getName();
        if (!TextUtils.isEmpty(chapterTitle)) {
            titleTv.setText(chapterTitle);
        } else {
            titleTv.setText("");
        }

        IdeaViewUtils.setViewGone(maskBg);
        IdeaViewUtils.setViewGone(contentTv);
        IdeaViewUtils.setViewGone(desTv);
        IdeaViewUtils.setViewGone(changeBtn);

        // Finishes by recomputing the overlay for the new ids against the video and audio states.
        updatePlayerState();
    }

    private void saveProgressIfPlaying() {
        if (playState != 4) {
            saveChapterProgress();
        }
    }

    /**
     * Only the landscape bar auto-hides; portrait calls do nothing.
     */
    private void hideBottomBarDelayed() {
        if (!portrait) {
            scheduleLandBarHide();
        }
    }

    private void scheduleLandBarHide() {
        if (landBottomBar == null) {
            return;
        }
        // A hidden bar gets no timer; a visible one has its earlier timer replaced so the 5
        // seconds count from now.
        if (landBottomBar.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hideLandBarTask);
            LifeApplication.mHandler.postDelayed(hideLandBarTask, 5000);
        }
    }

    private void scheduleTitleHide() {
        if (titleView == null) {
            return;
        }
        if (titleView.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hideTitleTask);
            LifeApplication.mHandler.postDelayed(hideTitleTask, 5000);
        }
    }

    /**
     * Same pattern with a 4 second delay; onAnimationEnd calls it after the tip slides in.
     */
    private void scheduleNextTipHide() {
        if (nextTipTv == null) {
            return;
        }
        if (nextTipTv.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hideNextTipTask);
            LifeApplication.mHandler.postDelayed(hideNextTipTask, 4000);
        }
    }

    /**
     * Runs the hide on the next handler turn instead of waiting for the timer.
     */
    public void hideNextTip() {
        if (nextTipTv == null) {
            return;
        }
        if (nextTipTv.getVisibility() == View.VISIBLE) {
            LifeApplication.mHandler.removeCallbacks(hideNextTipTask);
            LifeApplication.mHandler.post(hideNextTipTask);
        }
    }

    /**
     * Active video (state 1 or 2) clears every overlay. Otherwise, when audio plays or is paused
     * for this same chapter and a URL exists, the audio notice and switch-to-video button are
     * shown; when nothing plays, overlays are cleared unless a 4G notice or an error is up.
     */
    public void updatePlayerState() {
        if (playState == 2
                || playState == 1) {
            IdeaViewUtils.setViewGone(replayTv);
            IdeaViewUtils.setViewGone(maskBg);
            IdeaViewUtils.setViewGone(contentTv);
            IdeaViewUtils.setViewGone(desTv);
            IdeaViewUtils.setViewGone(changeBtn);
        } else if (BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused) {
            if (!TextUtils.isEmpty(playUrl)) {
                if (BBMusicHelper.getBBMusicId() == chapterId
                        && BBMusicHelper.getBBSetId() == courseId) {
                    desTv.setText(R.string.str_cc_player_audio_playing);
                    changeBtn.setText(R.string.str_cc_player_change_to_video);
                    IdeaViewUtils.setViewVisible(desTv);
                    IdeaViewUtils.setViewVisible(changeBtn);
                    IdeaViewUtils.setViewVisible(maskBg);
                } else {
                    IdeaViewUtils.setViewGone(desTv);
                    IdeaViewUtils.setViewGone(changeBtn);
                    IdeaViewUtils.setViewGone(maskBg);
                }
            } else {
                IdeaViewUtils.setViewGone(desTv);
                IdeaViewUtils.setViewGone(changeBtn);
                IdeaViewUtils.setViewGone(maskBg);
            }
        } else {
            if (!in4GMode && !errorMode) {
                IdeaViewUtils.setViewGone(desTv);
                IdeaViewUtils.setViewGone(changeBtn);
                IdeaViewUtils.setViewGone(maskBg);
            }
        }
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isIn4GMode() {
        return in4GMode;
    }

    public boolean isVideoPlaying() {
        return player != null && player.isCCVideoPlaying();
    }

    public long getCourseId() {
        return courseId;
    }

    public long getChapterId() {
        return chapterId;
    }

    /**
     * Returns 0 when there is no player.
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCCVideoCurrentPosition();
        }

        return 0;
    }

    public long getDuration() {
        if (player != null) {
            return player.getCCVideoDuration();
        }
        return 0;
    }

    /**
     * Progress is stored right after pausing.
     */
    public void pause() {
        if (player != null) {
            player.pauseCC();
        }
        saveChapterProgress();
    }

    public void resume() {
        if (player != null) {
            player.resumeCC();
        }
    }

    /**
     * Reads the video position and duration. With chapterDuration 0 and a player duration of
     * 300000, chapterDuration becomes 300000 and stays so for later saves. Nothing is stored when
     * the position is 0 or any id or duration is 0 or less.
     */
    public void saveChapterProgress() {
        long duration = 0;
        long position = 0;
        if (player != null) {
            position = player.getCCVideoCurrentPosition();
            duration = player.getCCVideoDuration();
        }

        if (chapterDuration <= 0) {
            chapterDuration = (int) duration;
        }

        if (chapterDuration > 0 && position > 0
                && courseId > 0 && chapterId > 0) {
            BBProgressMgr.update(courseId, chapterId, chapterDuration, (int) position);
        }
    }

    /**
     * Rebuilds the player from playUrl and seeks to the saved position; shows loading first so the
     * surface is not blank.
     */
    private void reloadPlayer() {
        if (!TextUtils.isEmpty(playUrl)) {
            displayLoading(true);
            player.initPlayer(playUrl);
            int position = ParentAstMgr.getInstance().getCurrentChapterProgress(courseId, chapterId);
            if (position > 0) {
                player.seekCCTo(position);
            }
        }
    }

    public void play() {
        if (player != null) {
            player.playCC();
        }
    }

    public void seekTo(long progress) {
        if (player != null) {
            player.seekCCTo(progress);
        }
    }

    /**
     * State 4 skips the stop call.
     */
    public void stop() {
        if (playState != 4) {
            if (player != null) {
                player.stopCC();
            }
        }
    }

    /**
     * Progress is saved while the player can still report its position, then the outer callback
     * and the player's callback are cleared and polling is stopped.
     */
    public void release() {
        saveChapterProgress();
        callback = null;

        if (player != null) {
            player.stopCC();
            player.releaseCC();
            player.setCallback(null);
        }

        LifeApplication.mHandler.removeCallbacks(progressTask);
    }

    /**
     * Each hide task restarts the shared hide set on its own view; onAnimationEnd then sets the
     * landscape bar gone, while the portrait bar is left visible because setBottomBarVisible
     * ignores it.
     */
    private Runnable hidePortraitBarTask = new Runnable() {
        @Override
        public void run() {
            if (portraitBottomBar != null && bottomBarHideAnim != null) {
                portraitBottomBar.clearAnimation();
                bottomBarHideAnim.cancel();
                portraitBottomBar.startAnimation(bottomBarHideAnim);
            }
        }
    };

    private Runnable hideLandBarTask = new Runnable() {
        @Override
        public void run() {
            if (landBottomBar != null && bottomBarHideAnim != null) {
                landBottomBar.clearAnimation();
                bottomBarHideAnim.cancel();
                landBottomBar.startAnimation(bottomBarHideAnim);
            }
        }
    };

    /**
     * In 4G mode the title is left shown.
     */
    private Runnable hideTitleTask = new Runnable() {
        @Override
        public void run() {
            if (titleView != null && titleHideAnim != null) {
                if (!in4GMode) {
                    titleView.clearAnimation();
                    titleHideAnim.cancel();
                    titleView.startAnimation(titleHideAnim);
                }
            }
        }
    };

    private Runnable hideNextTipTask = new Runnable() {
        @Override
        public void run() {
            if (nextTipTv != null && nextTipHideAnim != null) {
                nextTipTv.clearAnimation();
                nextTipHideAnim.cancel();
                nextTipTv.startAnimation(nextTipHideAnim);
            }
        }
    };

    /**
     * Seeks to the start and pauses, leaving the player ready to play again.
     */
    public void backTo0() {
        if (player != null) {
            player.seekCCTo(0);
            player.pauseCC();
        }
    }

    /**
     * Drives the UI from an externally supplied audio position in milliseconds; the duration comes
     * from the audio player only while it plays or is paused, else 0. With duration 600000 and
     * progress 592000, 8000 ms remain, inside the 5 to 10 second window, so the tip slides in once
     * in landscape while audio plays.
     */
    public void updateUI(long progress) {
        if (tracking) {
            return;
        }

        long duration = 0;
        if (BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused) {
            duration = BBMusicHelper.getBBDuration();
        }
        long timeLeft = duration - progress;

        // A duration of 0 makes timeLeft negative, so the latch is cleared.
        if (canShowNextTip() && !portrait && timeLeft > 5 * 1000 && timeLeft <= 10 * 1000) {
            if (!nextTipShown
                    && nextTipTv != null
                    && nextTipTv.getVisibility() != View.VISIBLE) {
                if (BBMusicHelper.getBBState() == BBState.Playing) {
                    animateNextTip(true);
                    nextTipShown = true;
                }
            }
        } else {
            nextTipShown = false;
        }

        updateProgressUi(progress, duration);
    }

    /**
     * Writes a position and duration into the current orientation's controls: 88800 of 240000
     * gives 88800 * 100 / 240000 = 37 percent. With a duration of 0 or less the bar is left alone
     * but the labels still update.
     */
    private void updateProgressUi(long progress, long duration) {
        if (portrait) {
            if (seekBarMall != null && duration > 0) {
                seekBarMall.setSecondaryProgress(0);
                int percent = (int) (progress * 100 / duration);
                seekBarMall.setProgress(percent);
            }
            String position = MusicUtils.getDurationString(progress);
            String allDuration = MusicUtils.getDurationString(duration);

            if (currentDurationTv != null) {
                if (!TextUtils.isEmpty(position)) {
                    currentDurationTv.setText(position);
                } else {
                    currentDurationTv.setText("");
                }
            }

            if (allDurationTv != null) {
                if (!TextUtils.isEmpty(allDuration)) {
                    allDurationTv.setText(allDuration);
                } else {
                    allDurationTv.setText("");
                }
            }
        } else {
            if (seekBar != null && duration > 0) {
                seekBar.setSecondaryProgress(0);
                int percent = (int) (progress * 100 / duration);
                seekBar.setProgress(percent);
            }
            String position = MusicUtils.getDurationString(progress);
            String allDuration = MusicUtils.getDurationString(duration);
            // The landscape label changes only when both strings are non-empty; portrait blanks
            // each label on its own.
            if (durationTv != null && !TextUtils.isEmpty(position) && !TextUtils.isEmpty(allDuration)) {
                durationTv.setText(getResources().getString(R.string.str_cc_video_duration_format, position, allDuration));
            }
        }
    }

    /**
     * true shows the pause icon, false the play icon.
     */
    public void updatePlayBtn(boolean play) {
        if (playBtn != null) {
            playBtn.setImageResource(play ? R.drawable.ic_cc_video_player_pause
                    : R.drawable.ic_cc_video_player_play);
        }
    }

    @Override
    public void callback(int state) {
        if (state == 2) {
            // Removing before posting keeps a single pending progressTask, so repeated state 2
            // reports do not start parallel polling chains.
            LifeApplication.mHandler.removeCallbacks(progressTask);
            LifeApplication.mHandler.post(progressTask);
            updatePlayBtn(true);
            setPlayState(state);
            updatePlayerState();
            buffering = false;
        } else if (state == 0) {
            displayLoading(false);
            buffering = false;
        } else if (state == 1) {
            // With audio playing, the pause icon stays.
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            setPlayState(state);
            buffering = false;
        } else if (state == 3) {
            setPlayState(state);
            saveChapterProgress();
        } else if (state == 4) {
            LifeApplication.mHandler.removeCallbacks(progressTask);
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            setPlayState(state);
            // Remembers this chapter as last played and logs the last polled video position.
            ParentSp.getInstance().setLastPlayedChapter(courseId, chapterId);
            if (callback != null) {
                callback.addPlayerLog(lastPosition, chapterId);
            }
        } else if (state == 5) {
            showErrorMode(R.string.str_cc_player_video_error);
            LifeApplication.mHandler.removeCallbacks(progressTask);
            setPlayState(state);
            saveChapterProgress();
        } else if (state == 7) {
            displayLoading(true);
            buffering = true;
        }
    }

    /**
     * Every stored state change is forwarded to the outer callback.
     */
    private void setPlayState(int state) {
        playState = state;
        if (callback != null) {
            callback.onVideoStateChanged(state);
        }
    }

    /**
     * Skipped while buffering. Outside video states 1 and 2 it still reports 0, 0, 0, since a
     * duration of 0 passes the check.
     */
    private void notifyPlayerProgress() {
        if (buffering) {
            return;
        }
        long currentPosition = 0;
        long duration = 0;
        int percent = 0;
        if (playState == 2
                || playState == 1) {
            percent = player.getCCBufferPercentage();
            currentPosition = getCurrentPosition();
            duration = getDuration();
            lastPosition = currentPosition;
        }

        if (duration >= 0 && callback != null) {
            callback.onPlayerProgress(currentPosition, duration, percent);
        }
    }

    /**
     * Runs unless video state is 4 and audio is stopped. Values come from the audio player in
     * state 4, from the video player when audio is stopped, and stay 0 when both are active, which
     * leaves the bar unmoved. A pending seek percent is applied once in place of the computed one.
     */
    private void updateLandProgress() {
        if (BBMusicHelper.getBBState() != BBState.Stopped
                || playState != 4) {
            long position = 0;
            long duration = 0;
            if (playState == 4) {
                duration = BBMusicHelper.getBBDuration();
                position = BBMusicHelper.getBBCurrentPosition();
            } else if (BBMusicHelper.getBBState() == BBState.Stopped) {
                duration = player.getCCVideoDuration();
                position = player.getCCVideoCurrentPosition();
            }
            if (seekBar != null && duration > 0) {
                int progress = (int) (position * 100 / duration);
                if (pendingProgress >= 0) {
                    progress = pendingProgress;
                    pendingProgress = -1;
                }
                seekBar.setProgress(progress);
            }
            if (playState == 2
                    || playState == 1) {
                int percent = player.getCCBufferPercentage();
                if (seekBar != null && percent >= 0) {
                    seekBar.setSecondaryProgress(percent);
                }
            }

            String currentProgress = MusicUtils.getDurationString(position);
            String allDuration = MusicUtils.getDurationString(duration);

            if (durationTv != null && !TextUtils.isEmpty(currentProgress) && !TextUtils.isEmpty(allDuration)) {
                durationTv.setText(getResources().getString(R.string.str_cc_video_duration_format, currentProgress, allDuration));
            }

            long timeLeft = duration - position;

            // Unlike updateUI, the latch is set whenever the window is entered, even when the tip
            // is not animated because the video state is not 2.
            if (canShowNextTip() && !portrait && timeLeft > 5 * 1000 && timeLeft <= 10 * 1000) {
                if (!nextTipShown && nextTipTv != null && nextTipTv.getVisibility() != View.VISIBLE) {
                    if (playState == 2) {
                        animateNextTip(true);
                    }
                }
                nextTipShown = true;
            } else {
                nextTipShown = false;
            }
        }
    }

    /**
     * Same source selection and pending-seek handling as updateLandProgress for the portrait
     * controls, without the next-chapter tip.
     */
    private void updatePortraitProgress() {
        if (BBMusicHelper.getBBState() != BBState.Stopped
                || playState != 4) {
            long position = 0;
            long duration = 0;
            if (playState == 4) {
                duration = BBMusicHelper.getBBDuration();
                position = BBMusicHelper.getBBCurrentPosition();
            } else if (BBMusicHelper.getBBState() == BBState.Stopped) {
                duration = player.getCCVideoDuration();
                position = player.getCCVideoCurrentPosition();
            }

            if (seekBarMall != null && duration > 0) {
                int progress = (int) (position * 100 / duration);
                if (pendingProgress >= 0) {
                    progress = pendingProgress;
                    pendingProgress = -1;
                }
                seekBarMall.setProgress(progress);
            }
            if (playState == 2
                    || playState == 1) {
                int percent = player.getCCBufferPercentage();
                if (seekBarMall != null && percent >= 0) {
                    seekBarMall.setSecondaryProgress(percent);
                }
            }

            String currentProgress = MusicUtils.getDurationString(position);
            String allDuration = MusicUtils.getDurationString(duration);

            if (currentDurationTv != null) {
                if (!TextUtils.isEmpty(currentProgress)) {
                    currentDurationTv.setText(currentProgress);
                } else {
                    currentDurationTv.setText("");
                }
            }

            if (allDurationTv != null) {
                if (!TextUtils.isEmpty(allDuration)) {
                    allDurationTv.setText(allDuration);
                } else {
                    allDurationTv.setText("");
                }
            }
        }
    }

    /**
     * Megabytes still to load, in proportion to the time left. For a 52428800-byte video at 150000
     * of 600000 ms: 450000 * 52428800 / 600000 = 39321600 bytes, / 1024 / 1024 = 37 (37.5
     * truncated). Multiplying before dividing keeps precision.
     */
    public long getPlayerNeedSize() {
        long size = 0;
        if (player != null) {
            long duration = player.getCCVideoDuration();
            long position = player.getCCVideoCurrentPosition();

            if (duration > 0) {
                size = (duration - position) * videoSize / duration / 1024 / 1024;
            }
        }

        return size;
    }

    /**
     * Shows the mobile-data notice with the whole video size, or with the remaining part when
     * showRemained is set, using the same formula as getPlayerNeedSize. A size of 0, such as under
     * 1 MB or an unknown duration, switches to the message without a number.
     */
    public void load4GUI(boolean showRemained) {
        String text = "";
        long size = 0;
        if (!showRemained) {
            size = videoSize / 1024 / 1024;
        } else {
            long duration = player.getCCVideoDuration();
            long position = player.getCCVideoCurrentPosition();

            if (duration > 0) {
                size = (duration - position) * videoSize / duration / 1024 / 1024;
            }
        }

        if (size > 0) {
            text = getResources().getString(R.string.str_cc_player_wifi_disconnect, String.valueOf(size));
        } else {
            text = getResources().getString(R.string.str_cc_player_wifi_disconnect1);
        }

        if (contentTv != null) {
            contentTv.setText(text);
            contentTv.setVisibility(View.VISIBLE);
        }

        if (changeBtn != null) {
            changeBtn.setText(R.string.str_cc_player_continue_play);
            changeBtn.setVisibility(View.VISIBLE);
        }

        IdeaViewUtils.setViewVisible(maskBg);
        // In landscape the title stays up while the notice is shown; hideTitleTask and the title
        // hide animation leave it in place while in4GMode is true.
        if (!portrait) {
            IdeaViewUtils.setViewVisible(titleView);
        }

        in4GMode = true;
    }

    /**
     * Undoes load4GUI without resuming playback.
     */
    public void reset4GUI() {
        in4GMode = false;

        IdeaViewUtils.setViewGone(changeBtn);
        IdeaViewUtils.setViewGone(contentTv);
        IdeaViewUtils.setViewGone(maskBg);
        IdeaViewUtils.setViewGone(titleView);
    }

    /**
     * While audio is active the check uses the audio player's track id, otherwise this chapter's
     * id; with no callback the tip is never shown.
     */
    private boolean canShowNextTip() {
        long musicId = chapterId;
        if (BBMusicHelper.getBBState() != BBState.Stopped) {
            musicId = BBMusicHelper.getBBMusicId();
        }
        return callback != null && callback.canNextTipShow(musicId);
    }

    /**
     * Only the pre-Lollipop player has these save and restore hooks; with the other player both
     * methods do nothing.
     */
    public void onSaveStateWhenPause() {
        if (player != null && player instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) player).onSaveStateWhenPause();
        }
    }

    public void onRestoreWhenResume() {
        if (player != null && player instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) player).onRestoreWhenResume();
        }
    }
}
