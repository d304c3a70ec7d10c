/*
 * Drives a mini player bar for audio playback: it registers itself with BBMusicHelper when
 * inflated, receives play-state callbacks and redraws its title, subtitle, icon, play/pause button
 * and circular progress from the helper's current item and state. The layout depends on the item's
 * source: Chapter items show a cover, a subtitle and a 0–100 progress ring, while other sources
 * show an animated status icon and a next button. Every constructor registers three message-loop
 * receivers, and onDestroy must run to unregister them and unbind the helper. Show and hide either
 * animate over 250 ms or happen at once, chosen by mShowOrHideWithAnimation.
 */
package com.dw.btime.common.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.music.ViewWrapper;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.NetWorkUtils;

import java.util.HashMap;

public class BBMusicBar extends RelativeLayout implements OnBBMusicPlayStateListener {

    //启动音频View
    private View mPlayBarView;
    //音频的关闭
    private ImageView mCloseIv;
    /**
     * Holds the Chapter cover image or, for other sources, the frame-animated status drawable; its
     * size is switched between the course and listen dimensions in updateBarLayout.
     */
    private ImageView mPlayFlagIv;
    private ImageView mNextIv;
    private ImageView mPlayIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mExtraIv;
    /**
     * Circular progress for Chapter items, driven as a percentage in onPosition; it is set
     * INVISIBLE rather than GONE so its space is kept when not shown.
     */
    private ProgressBar mCircleProgress;
    private View mUpArrowIv;
    /**
     * Text block whose left margin moves between mChapterMargin, mListenMargin and mExtraMargin to
     * make room for the close button.
     */
    private LinearLayout mMiddleLayout;
    /**
     * Passed to ObjectAnimator with the property name "leftMargin", so the close-button animations
     * can change mMiddleLayout's margin through it.
     */
    private ViewWrapper mMiddleWrapper;

    /**
     * Single shared animation instance, stopped at the start of every content update and restarted
     * only while the state is Playing.
     */
    private AnimationDrawable mPlayStatusAnimation;
    private ProgressBar mLoadingPb;
    private Context mContext;

    /**
     * Kept as fields so onDestroy can unregister exactly the instances registered in
     * registerMessageReceivers.
     */
    private BTMessageLooper.OnMessageListener mShowLoadingReceiver;
    private BTMessageLooper.OnMessageListener mHideLoadingReceiver;
    private BTMessageLooper.OnMessageListener mHideBarReceiver;

    /**
     * Duration in milliseconds for every show, hide, close-button and progress animation in this
     * bar.
     */
    private final int ANI_DUR = 250;

    /**
     * Left margins of mMiddleLayout in dp, converted with dp2px before use: 7 for Chapter items,
     * 13 for other sources and 40 while the close button is visible.
     */
    private final int mChapterMargin = 7;
    private final int mListenMargin = 13;
    private final int mExtraMargin = 40;

    /**
     * Image request built for the current cover URL; rebuilt only when mCoverUrl changes, so
     * repeated updates for the same item reuse it.
     */
    private FileItem mCoverFile;
    private String mCoverUrl;

    /**
     * True from the start to the end of the hide animation; it keeps hideMusicPlayBar from
     * restarting an animation that is already running.
     */
    private boolean mIsHiding = false;
    private View.OnClickListener mClickListener;

    /**
     * Each constructor registers the message receivers, so every instance, whether created in code
     * or inflated, stays registered until onDestroy.
     */
    public BBMusicBar(Context context) {
        super(context);
        this.mContext = context;
        registerMessageReceivers();
    }

    public BBMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        registerMessageReceivers();
    }

    public BBMusicBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        registerMessageReceivers();
    }

    /**
     * The three receivers react to the messages "chapter_show_loading", "chapter_hide_loading" and
     * "bb_music_bar_hide" by toggling the loading spinner or hiding this whole bar, not only
     * mPlayBarView.
     */
    private void registerMessageReceivers() {
        mShowLoadingReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                showLoadingState();
            }
        };
        DWMessageLoopMgr.getMessageLooper().registerReceiver("chapter_show_loading", mShowLoadingReceiver);

        mHideLoadingReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideLoadingState();
            }
        };
        DWMessageLoopMgr.getMessageLooper().registerReceiver("chapter_hide_loading", mHideLoadingReceiver);

        mHideBarReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Hides the outer view itself; showMusicPlayBar and
                // showMusicPlayBarWithNoAnimation make it visible again.
                DWViewUtils.setViewGone(BBMusicBar.this);
            }
        };
        DWMessageLoopMgr.getMessageLooper().registerReceiver("bb_music_bar_hide", mHideBarReceiver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registration happens here, after inflation, and is undone in onDestroy with
        // BBMusicHelper.unBindHelper.
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        mCloseIv = findViewById(R.id.close_iv);
        mPlayFlagIv = findViewById(R.id.play_flag);
        mNextIv = findViewById(R.id.next_iv);
        mPlayIv = findViewById(R.id.play_iv);
        mTitleTv = findViewById(R.id.title_tv);
        mContentTv = findViewById(R.id.content_tv);
        mPlayBarView = findViewById(R.id.playbar_rl);
        mCircleProgress = findViewById(R.id.circle_pb);
        mUpArrowIv = findViewById(R.id.up_arrow_iv);
        mLoadingPb = findViewById(R.id.loading_pb);
        mMiddleLayout = findViewById(R.id.middle_ll);
        mMiddleWrapper = new ViewWrapper(mMiddleLayout);

        // The drawable resource must be an animation-list, since the cast to AnimationDrawable
        // would fail for any other type.
        mPlayStatusAnimation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.play_status_drawable_ani);

        // One listener serves all four clickable views and tells them apart by view identity or
        // id; it is created only if not already set.
        if (null == mClickListener) {
            mClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
                    // Tapping the bar body opens the playing screen; the log entry is written only
                    // when a current item exists.
                    if (v == mPlayBarView) {
                        BBMusicHelper.toPlayingActivity(mContext);
                        if (null != curMusicItem) {
                            logTrackEvent("Click", curMusicItem.getExtValue("key_log_track_info"), null);
                        }
                    } else {
                        int id = v.getId();
                        if (id == R.id.close_iv) {
                            // The bar is hidden before playback is stopped, using the same
                            // animated or immediate mode as showing.
                            if (mShowOrHideWithAnimation) {
                                // 点击关闭播放控制bar
                                hideMusicPlayBar();
                            } else {
                                hideMusicPlayBarWithNoAnimation();
                            }
                            //先停止
                            BBMusicHelper.bbStop();
                            if (null != curMusicItem) {
                                logTrackEvent("Cancel", curMusicItem.getExtValue("key_log_track_info"), null);
                            }
                        } else if (id == R.id.next_iv) {
                            // Without a network, an error is shown and the method returns before
                            // bbNext, so no skip and no log entry happen.
                            if (!NetWorkUtils.networkIsAvailable(mContext)) {
                                DWCommonUtils.showError(mContext, getResources().getString(R.string.err_network));
                                return;
                            }
                            BBMusicHelper.bbNext();
                            if (null != curMusicItem) {
                                logTrackEvent("Next_Audio", curMusicItem.getExtValue("key_log_track_info"), null);
                            }
                        } else if (id == R.id.play_iv) {
                            // Toggles by the helper's current state: Playing pauses, and any other
                            // state, including Stopped, calls bbPlay.
                            if (BBMusicHelper.getBBState() == BBState.Playing) {
                                BBMusicHelper.bbPause();
                            } else {
                                BBMusicHelper.bbPlay();
                            }
                            if (null != curMusicItem) {
                                logTrackEvent("Manual_Play_Audio", curMusicItem.getExtValue("key_log_track_info"), null);
                            }
                        }
                    }
                }
            };
        }
        mCloseIv.setOnClickListener(mClickListener);
        mNextIv.setOnClickListener(mClickListener);
        mPlayIv.setOnClickListener(DWViewUtils.createInternalClickListener(mClickListener));
        mPlayBarView.setOnClickListener(mClickListener);
    }

    /**
     * Swaps the play button for a spinner and resets the progress ring to 0 and makes it
     * invisible; hideLoadingState restores the button but leaves the ring as it is.
     */
    private void showLoadingState() {
        DWViewUtils.setViewGone(mPlayIv);
        DWViewUtils.setViewVisible(mLoadingPb);
        if (mCircleProgress != null) {
            mCircleProgress.setProgress(0);
        }
        DWViewUtils.setViewInVisible(mCircleProgress);
    }

    private void hideLoadingState() {
        DWViewUtils.setViewGone(mLoadingPb);
        DWViewUtils.setViewVisible(mPlayIv);
    }

    /**
     * The page name comes from the top activity when it is a BaseActivity; a failed cast is caught
     * and printed, and the event is then logged with a null page.
     */
    private void logTrackEvent(String trackType, String trackInfo, HashMap<String, String> params) {
        BaseActivity baseActivity = null;
        try {
            baseActivity = (BaseActivity) ActivityStack.getTopActivity();
        }catch (Exception e) {
            e.printStackTrace();
        }
        String eventPage = null;
        if (null != baseActivity) {
            eventPage = baseActivity.getPageName();
        }
        AliAnalytics.logParentingV3(eventPage, trackType, trackInfo, params);
    }

    //更新播放界面
    public void updateMusicPlayBar() {
        // With no current item nothing changes, so the bar keeps showing the previous content.
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null) {
            if (null != musicItem.bbSource) {
                //根据数据源来进行UI更新
                updateBarLayout(musicItem);
                // Stopped before branching so a Chapter item, which shows a cover instead of the
                // status drawable, never leaves the animation running.
                if (null != mPlayStatusAnimation) {
                    mPlayStatusAnimation.stop();
                }

                if (musicItem.bbSource == BBSource.Chapter) {
                    //Chapter更新
                    if (!TextUtils.isEmpty(musicItem.musicName)) {
                        if (null != mTitleTv) {
                            mTitleTv.setText(musicItem.musicName);
                        }
                    }

                    if (!TextUtils.isEmpty(musicItem.setName)) {
                        if (null != mContentTv) {
                            mContentTv.setText(musicItem.setName);
                        }
                    }

                    // The cover replaces the status drawable in mPlayFlagIv only for Chapter
                    // items; other sources set the AnimationDrawable back onto the same view
                    // below.
                    loadCoverIcon(musicItem);
                } else {
                    //Other更新
                    if (!TextUtils.isEmpty(musicItem.musicName)) {
                        if (null != mTitleTv) {
                            mTitleTv.setText(musicItem.musicName);
                        }
                    }

                    if (null != mPlayFlagIv) {
                        mPlayFlagIv.setImageDrawable(mPlayStatusAnimation);
                    }

                    if (null != mPlayStatusAnimation) {
                        if (BBMusicHelper.getBBState() == BBState.Playing) {
                            mPlayStatusAnimation.start();
                        } else {
                            mPlayStatusAnimation.stop();
                        }
                    }
                }
            }

            // The button shows the pause icon only while Playing; Paused, Stopped and any other
            // state show the play icon.
            if (null != mPlayIv) {
                if (BBMusicHelper.getBBState() == BBState.Playing) {
                    mPlayIv.setImageResource(R.drawable.ic_music_bar_pause);
                } else {
                    mPlayIv.setImageResource(R.drawable.ic_music_bar_play);
                }
            }
        }
    }

    /**
     * Sets which controls are visible and the icon size for the item's source, then places the
     * close button; the close button appears only in the Paused state.
     */
    private void updateBarLayout(BBMusicItem musicItem) {
        if(musicItem == null) {
            return;
        }
        if (null != musicItem.bbSource) {
            if (musicItem.bbSource == BBSource.Chapter) {
                DWViewUtils.setViewVisible(mContentTv);
                DWViewUtils.setViewGone(mNextIv);
                DWViewUtils.setViewVisible(mExtraIv);
                DWViewUtils.setViewVisible(mCircleProgress);
                DWViewUtils.setViewVisible(mUpArrowIv);
                if (null != mPlayFlagIv) {
                    ViewGroup.LayoutParams lp = mPlayFlagIv.getLayoutParams();
                    if (lp != null) {
                        lp.width = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_width);
                        lp.height = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_height);
                        mPlayFlagIv.setLayoutParams(lp);
                    }
                }
            } else {
                // Non-Chapter items never use the loading spinner, so any spinner left from a
                // Chapter item is cleared here.
                hideLoadingState();
                DWViewUtils.setViewGone(mExtraIv);
                DWViewUtils.setViewGone(mContentTv);
                DWViewUtils.setViewVisible(mNextIv);
                DWViewUtils.setViewInVisible(mCircleProgress);
                DWViewUtils.setViewGone(mUpArrowIv);
                if (null != mPlayFlagIv) {
                    ViewGroup.LayoutParams lp = mPlayFlagIv.getLayoutParams();
                    if (lp != null) {
                        lp.width = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_listen_icon_width);
                        lp.height = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_listen_icon_height);
                        mPlayFlagIv.setLayoutParams(lp);
                    }
                }
            }

            // Close button visibility follows the state: Paused calls showCloseButton, every other
            // state calls hideCloseButton, which also fixes the margin for the new source.
            if (BBMusicHelper.getBBState() == BBState.Paused) {
                showCloseButton(musicItem);
            } else {
                hideCloseButton(musicItem);
            }
        }

    }

    private void loadCoverIcon(BBMusicItem musicItem) {
        if (null == musicItem) {
            return;
        }

        // A new FileItem is built only when the URL differs from the last one; its third argument
        // is the current nanoTime as a string, so each new request carries a distinct value.
        if (!TextUtils.isEmpty(musicItem.cover)) {
            if (!TextUtils.equals(musicItem.cover, mCoverUrl)) {
                mCoverUrl = musicItem.cover;
                String nano = String.valueOf(System.nanoTime());
                mCoverFile = new FileItem(0, 0, nano);
                mCoverFile.isAvatar = true;
                mCoverFile.isSquare = true;
                mCoverFile.setData(mCoverUrl);
                // The requested display size matches the course icon dimensions that
                // updateBarLayout gives mPlayFlagIv for Chapter items.
                int newSize = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_width);
                mCoverFile.displayWidth = newSize;
                newSize = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_height);
                mCoverFile.displayHeight = newSize;
            }
        }

        // An empty cover clears mCoverUrl, so a later item with any cover URL, even the earlier
        // one, builds a new request.
        if (TextUtils.isEmpty(musicItem.cover)) {
            mCoverUrl = null;
            // 默认图标
            setIcon(null);
            return;
        }

        // Null only when no non-empty cover has been seen since creation; there is then nothing to
        // load.
        if (mCoverFile == null) {
            return;
        }

        if (!TextUtils.isEmpty(mCoverUrl)) {
            // The result comes back through mCoverTarget, which sends every outcome to setIcon.
            ImageLoaderUtil.loadImage(mPlayFlagIv, mCoverFile, mCoverTarget, 0);
        } else {
            setIcon(null);
        }
    }

    /**
     * Placeholder and error both show the thumb_color fill, the same as an empty cover, so only a
     * successful load shows an image.
     */
    ITarget<Drawable> mCoverTarget = new ITarget<Drawable>() {
        public void applyIcon(Drawable drawable, int requestId) {
            setIcon(drawable);
        }

        @Override
        public void loadResult(Drawable drawable, int requestId) {
            applyIcon(drawable, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestId) {
            setIcon(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            setIcon(null);
        }

    };

    @Override
    public void onPlay(BBMusicItem item) {
        // The bar is shown only when its own activity is on top, so bars on background pages still
        // update content but do not show themselves.
        if (ActivityStack.getTopActivity() == mContext) {
            if (mShowOrHideWithAnimation) {
                showMusicPlayBar();
            } else {
                showMusicPlayBarWithNoAnimation();
            }
        }

        updateMusicPlayBar();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onSeekToLast(int lastPosition) {
        // Shows the ring for Chapter items and animates it from 0 up to lastPosition; a
        // lastPosition of 0 or below leaves the ring's progress as it is.
        if(BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
            DWViewUtils.setViewVisible(mCircleProgress);
        }
        if (lastPosition > 0) {
            setProgressWithAnimation(lastPosition);
        }
    }

    @Override
    public void onRemain(int temaining, long trackId) {
    }

    @Override
    public void onStopped() {
        // The ring is reset after the layout update so a stopped Chapter item shows empty
        // progress.
        updateMusicPlayBar();

        if (mCircleProgress != null) {
            mCircleProgress.setProgress(0);
        }
    }

    @Override
    public void onPaused() {
        updateMusicPlayBar();
    }

    @Override
    public void onPosition(int position) {
        // Progress is percent of duration with integer division: position 59000 of duration 60000
        // gives 98 and is shown as 98, while 59500 gives 99 and is shown as 100, so the ring fills
        // at 99 percent and beyond.
        if (BBMusicHelper.getBBBBSource() != BBSource.Chapter) {
            return;
        }

        int duration = getDuration();

        // A duration of 0 or below returns early, which also keeps the division below from
        // dividing by zero.
        if (mCircleProgress == null || BBMusicHelper.getBBCurMusicItem() == null || duration <= 0) {
            return;
        }

        int progress = position * 100 / duration;

        if (progress < 99) {
            mCircleProgress.setProgress(progress);
        } else {
            mCircleProgress.setProgress(100);
        }
    }

    /**
     * While Playing or Paused, only the helper's duration is used and 0 is returned if it is not
     * positive; in other states the current item's stored duration is used, or 0 without an item.
     */
    private int getDuration() {
        if (BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused) {
            if (BBMusicHelper.getBBDuration() > 0) {
                return BBMusicHelper.getBBDuration();
            }
        } else {
            if (BBMusicHelper.getBBCurMusicItem() != null) {
                return BBMusicHelper.getBBCurMusicItem().duration;
            }
        }
        return 0;
    }

    /**
     * Only a BitmapDrawable is shown as an image, with its corners rounded by a 6 dp radius; null,
     * any other drawable type or an OutOfMemoryError during rounding all fall back to the
     * thumb_color fill.
     */
    private void setIcon(Drawable drawable) {
        if (mPlayFlagIv != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.getRoundCornerBitmap(bd.getBitmap(), BTScreenUtils.dp2px(mContext, 6));
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                if (bitmap != null) {
                    mPlayFlagIv.setImageBitmap(bitmap);
                } else {
                    mPlayFlagIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                }
            } else {
                mPlayFlagIv.setImageResource(R.color.thumb_color);
            }
        }
    }

    /**
     * The owner must call this when the bar goes away; until then the helper binding and all three
     * receivers stay registered.
     */
    public void onDestroy() {
        if (mClickListener != null) {
            mClickListener = null;
        }
        BBMusicHelper.unBindHelper(this);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(mShowLoadingReceiver);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(mHideLoadingReceiver);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(mHideBarReceiver);
    }

    /**
     * Does nothing when already visible or when the state is neither Playing nor Paused. Shows the
     * bar itself too, which pages and the hide message hide while nothing plays.
     */
    public void showMusicPlayBar() {
        if (null == mPlayBarView) {
            return;
        }

        if (mPlayBarView.getVisibility() == VISIBLE && getVisibility() == VISIBLE) {
            return;
        }

        // States other than Playing and Paused leave the bar hidden, so nothing is shown for a
        // stopped player.
        if (BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused) {
            if (mPlayStatusAnimation != null) {
                mPlayStatusAnimation.stop();
            }

            if (BBMusicHelper.getBBState() == BBState.Playing) {
                if (mPlayStatusAnimation != null) {
                    mPlayStatusAnimation.start();
                }
            }
            // Clearing any running hide animation first stops its end callback from later setting
            // the bar back to GONE.
            mPlayBarView.clearAnimation();
            setVisibility(VISIBLE);
            mPlayBarView.setVisibility(VISIBLE);

            // The bar slides up from one full height of its own below its place while fading from
            // transparent to opaque, both over ANI_DUR.
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(ANI_DUR);
            TranslateAnimation ani2 = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            ani2.setDuration(ANI_DUR);
            set.addAnimation(anim);
            set.addAnimation(ani2);
            mPlayBarView.startAnimation(set);
        }
    }

    /**
     * Same checks and visibility changes as showMusicPlayBar, but the bar appears at once with no
     * slide or fade.
     */
    public void showMusicPlayBarWithNoAnimation() {
        if (null == mPlayBarView) {
            return;
        }

        if (mPlayBarView.getVisibility() == VISIBLE && getVisibility() == VISIBLE) {
            return;
        }

        if (BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused) {
            if (mPlayStatusAnimation != null) {
                mPlayStatusAnimation.stop();
            }

            if (BBMusicHelper.getBBState() == BBState.Playing) {
                if (mPlayStatusAnimation != null) {
                    mPlayStatusAnimation.start();
                }
            }
            mPlayBarView.clearAnimation();
            setVisibility(VISIBLE);
            mPlayBarView.setVisibility(VISIBLE);
        }
    }

    public void hideMusicPlayBar() {
        if (null == mPlayBarView) {
            return;
        }

        // Only mPlayBarView is hidden here; the outer view stays VISIBLE, so showMusicPlayBar
        // later needs only to show mPlayBarView again.
        if (mPlayBarView.getVisibility() != VISIBLE) {
            return;
        }

        // The status animation is stopped even when a hide is already running and the method
        // returns right after.
        if (mPlayStatusAnimation != null) {
            mPlayStatusAnimation.stop();
        }

        if (mIsHiding) {
            return;
        }

        mPlayBarView.clearAnimation();
        // The view stays VISIBLE during the animation; GONE is set only in onAnimationEnd, after
        // the slide down and fade out finish.
        mPlayBarView.setVisibility(VISIBLE);

        AnimationSet set = new AnimationSet(true);
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(ANI_DUR);
        TranslateAnimation ani2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        ani2.setDuration(ANI_DUR);
        ani2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsHiding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlayBarView.setVisibility(GONE);
                mIsHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

        });

        set.addAnimation(ani2);
        set.addAnimation(anim);
        mPlayBarView.startAnimation(set);
    }

    public void hideMusicPlayBarWithNoAnimation() {
        if (null == mPlayBarView) {
            return;
        }

        if (mPlayBarView.getVisibility() != VISIBLE) {
            return;
        }

        if (mPlayStatusAnimation != null) {
            mPlayStatusAnimation.stop();
        }

        // Any running show or hide animation is cleared first so it cannot change visibility after
        // the view is set GONE.
        mPlayBarView.clearAnimation();
        mPlayBarView.setVisibility(GONE);
    }

    /**
     * When the margin is already mExtraMargin, only visibility is set. Otherwise, with this bar's
     * activity on top, the margin animates from the source margin to 40 dp while the button fades
     * in; for a Chapter item that is 7 dp to 40 dp over 250 ms. With another activity on top, the
     * end values are set at once.
     */
    private void showCloseButton(BBMusicItem item) {
        if(item == null) {
            return;
        }

        if (null != mMiddleLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMiddleLayout.getLayoutParams();
            if (lp.leftMargin == BTScreenUtils.dp2px(mContext, mExtraMargin)) {
                DWViewUtils.setViewVisible(mCloseIv);
                return;
            }
        }

        if (ActivityStack.getTopActivity() == mContext) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animMiddleShow;
            // The animation starts from the source's fixed margin, not from the current margin
            // value.
            if(item.bbSource != null && item.bbSource == BBSource.Chapter) {
                animMiddleShow = ObjectAnimator.ofInt(mMiddleWrapper, "leftMargin", BTScreenUtils.dp2px(mContext, mChapterMargin), BTScreenUtils.dp2px(mContext, mExtraMargin));
            } else{
                animMiddleShow = ObjectAnimator.ofInt(mMiddleWrapper, "leftMargin", BTScreenUtils.dp2px(mContext, mListenMargin), BTScreenUtils.dp2px(mContext, mExtraMargin));
            }

            //透明从不可见到可见
            final ObjectAnimator showAnim = ObjectAnimator.ofFloat(mCloseIv, "alpha", 0f, 1f);
            DWViewUtils.setViewVisible(mCloseIv);
            set.playTogether(animMiddleShow, showAnim);
            set.setDuration(ANI_DUR);
            set.start();
        } else {
            if (null != mMiddleLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMiddleLayout.getLayoutParams();
                if (null != lp) {
                    lp.leftMargin = BTScreenUtils.dp2px(mContext, mExtraMargin);
                    DWViewUtils.setViewVisible(mCloseIv);
                    // Alpha is set to 1 because a hide animation may have left the button at 0.
                    mCloseIv.setAlpha(1);
                    mMiddleLayout.setLayoutParams(lp);
                }
            }
        }
    }

    private void hideCloseButton(BBMusicItem item) {
        if(item == null) {
            return;
        }

        // When the margin is not the close-button margin, the button is already hidden, so only
        // the margin is fixed for a source change: for example 13 dp with a Chapter item becomes 7
        // dp, and 7 dp with a non-Chapter item becomes 13 dp.
        if (null != mMiddleLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMiddleLayout.getLayoutParams();
            if (lp.leftMargin != BTScreenUtils.dp2px(mContext, mExtraMargin)) {
                if (lp.leftMargin == BTScreenUtils.dp2px(mContext, mChapterMargin)
                        && item.bbSource != BBSource.Chapter) {
                    lp.leftMargin = BTScreenUtils.dp2px(mContext, mListenMargin);
                } else if (lp.leftMargin == BTScreenUtils.dp2px(mContext, mListenMargin)
                            && item.bbSource == BBSource.Chapter) {
                    lp.leftMargin = BTScreenUtils.dp2px(mContext, mChapterMargin);
                }
                DWViewUtils.setViewGone(mCloseIv);
                mMiddleLayout.setLayoutParams(lp);
                return;
            }
        }

        // With this bar's activity on top, the margin animates from 40 dp back to the source
        // margin while the button fades out; the button is set GONE only when the fade ends.
        if (ActivityStack.getTopActivity() == mContext) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animMiddleShow;
            if(item.bbSource != null && item.bbSource == BBSource.Chapter) {
                animMiddleShow = ObjectAnimator.ofInt(mMiddleWrapper, "leftMargin", BTScreenUtils.dp2px(mContext, mExtraMargin), BTScreenUtils.dp2px(mContext, mChapterMargin));
            } else{
                animMiddleShow = ObjectAnimator.ofInt(mMiddleWrapper, "leftMargin", BTScreenUtils.dp2px(mContext, mExtraMargin), BTScreenUtils.dp2px(mContext, mListenMargin));
            }

            //透明从可见到不可见
            final ObjectAnimator hideAnim = ObjectAnimator.ofFloat(mCloseIv, "alpha", 1f, 0f);
            hideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    DWViewUtils.setViewGone(mCloseIv);
                }
            });
            set.playTogether(animMiddleShow, hideAnim);
            set.setDuration(ANI_DUR);
            set.start();
        } else {
            if (null != mMiddleLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMiddleLayout.getLayoutParams();
                if (null != lp) {
                    if(item.bbSource != null && item.bbSource == BBSource.Chapter) {
                        lp.leftMargin = BTScreenUtils.dp2px(mContext, mChapterMargin);
                    } else {
                        lp.leftMargin = BTScreenUtils.dp2px(mContext, mListenMargin);
                    }
                    DWViewUtils.setViewGone(mCloseIv);
                    // Alpha is set to 0 so a later showCloseButton fade starts from transparent.
                    mCloseIv.setAlpha(0);
                    mMiddleLayout.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Animates the ring from 0 to lastPosition over ANI_DUR; lastPosition is used directly as the
     * progress value, not turned into a percentage.
     */
    private void setProgressWithAnimation(int lastPosition) {
        // 设置动画
        ValueAnimator progressAnim = ValueAnimator.ofInt(0, lastPosition);
        progressAnim.setDuration(ANI_DUR);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int progress = (int) valueAnimator.getAnimatedValue();
                if (mCircleProgress != null) {
                    // Each frame's value is posted to the progress bar's message queue rather than
                    // set directly in the update callback.
                    mCircleProgress.post(new Runnable() {
                        @Override
                        public void run() {
                            mCircleProgress.setProgress(progress);
                        }
                    });
                }
            }
        });
        progressAnim.start();
    }

    /**
     * Chooses between animated and immediate show and hide for onPlay and the close button; it is
     * read at each call, so a change affects only later calls.
     */
    public void setShowOrHideWithAnimation(boolean showOrHideWithAnimation) {
        mShowOrHideWithAnimation = showOrHideWithAnimation;
    }

    /**
     * Defaults to true, so a bar shows and hides with animation unless told otherwise.
     */
    private boolean mShowOrHideWithAnimation = true;

}
