/*
 * Builds a full-screen overlay for trimming a video: a dim strip, a top bar with title, volume bar
 * and confirm button, a loading spinner, an error text, and a TrimView laid along the bottom.
 * Playback callbacks (showPlaying, showPaused, showEnded, showLoading, showErrorMessage, setTimes)
 * record playState and pass it on to the TrimView. TrimView's trim-bar, scroll and play-toggle
 * events are relayed to the ControllerOverlay.Listener. The confirm button hands the trim start
 * and end times to OnClipListener.onClip, and the back item destroys the trim view before calling
 * onCancel. setListener must run before any trim-bar or scroll event, because those relays use
 * listener without a null check.
 */
package com.dw.btime.media.clipper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.ffwrapper.TMediaInfo;

public class MovieControllerOverlay extends FrameLayout implements
        View.OnClickListener, Animation.AnimationListener,
        ControllerOverlay, TrimView.TrimListener {

    /**
     * Runnable posted by scheduleVolumeHide; one instance is kept in hideVolumeTask and reused, so
     * removeCallbacks can drop a pending hide before a new one is posted.
     */
    class HideVolumeTask implements Runnable {
        private HideVolumeTask() {
        }

        @Override
        public void run() {
            hideVolumeBar();
        }
    }

    private HideVolumeTask hideVolumeTask;

    private ControllerOverlay.Listener listener;
    /**
     * When false, a play toggle in the ENDED state does nothing (see changePlayState).
     */
    private boolean canReplay = true;

    private final View dimView;
    private final LinearLayout loadingLayout;
    private final TextView errorText;
    private View currentView;
    private final Animation fadeOutAnimation;
    /**
     * Lets hideOverlay and showOverlay fire onHidden and onShown only on a real change of state,
     * not on repeated calls.
     */
    private boolean hidden;
    /**
     * Starts as LOADING, which changePlayState ignores, so play taps do nothing until a playback
     * callback sets another state.
     */
    private PlayState playState = PlayState.LOADING;

    private int clipIndex = 0;
    private int clipCount = 1;
    /**
     * Extra height returned by layoutTopbarForOppo and added in getTopBarHeight; stays 0 if that
     * call throws.
     */
    private int topBarOffset = 0;
    private View topBarView;
    private View volumeBar;
    private ProgressBar volumeProgressBar;
    private ImageView volumeIcon;
    private TitleBarV1 titleBar;
    public interface OnTrimViewDrawDoneListener {
        public void onDrawDown(int x, int y, int width, int height);
    }
    private OnTrimViewDrawDoneListener drawDoneListener;
    private TrimView trimView;
    enum PlayState {
        PLAYING, PAUSED, ENDED, ERROR, LOADING
    }

    public interface OnClipListener {
        public boolean onClip(int startPos, int endPos, boolean hasDeleted);
        public void onDelete();
        public void onCancel();
    }

    /**
     * Set when a trim-bar drag starts and cleared by showPlaying and showLoading; while set, a
     * play toggle in PLAYING or PAUSED asks for a replay instead of play/pause.
     */
    private boolean seeking = false;
    /**
     * Filled by fitSystemWindows; onLayout uses its left, right and bottom to keep the trim strip
     * clear of the system bars.
     */
    private final Rect systemInsets = new Rect();
    private OnClipListener clipListener;

    /**
     * uri, width, height, duration, info and cameraturn go straight to the TrimView; sys decides
     * whether the trim view starts visible; clipCount and clipIndex pick the title and the
     * right-button label.
     */
    public MovieControllerOverlay(Context context, Uri uri, int width, int height, int duration, boolean sys,
                                  int clipCount, int clipIndex, boolean full, TMediaInfo info, boolean cameraturn) {
        super(context);
        this.clipIndex = clipIndex;
        this.clipCount = clipCount;

        LayoutParams matchParent = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams wrapContent = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        dimView = new View(context);
        // ARGB with alpha 0x80 (128 of 255), so the strip behind the trim view is half-transparent
        // black.
        dimView.setBackgroundColor(0x80000000);
        addView(dimView, matchParent);

        topBarView = LayoutInflater.from(context).inflate(
                R.layout.clipper_top_bar, this, false);
        addView(topBarView);
        try {
            // The cast throws if the context is not an Activity; the catch then leaves
            // topBarOffset at 0.
            topBarOffset = BTStatusBarUtil.layoutTopbarForOppo((Activity) context, topBarView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        volumeBar = topBarView.findViewById(R.id.voluembar);
        volumeProgressBar = (ProgressBar) volumeBar.findViewById(R.id.progressbar);
        volumeIcon = (ImageView) volumeBar.findViewById(R.id.volume_iv);
        // Zeroes only the icon's top and bottom margins and keeps its left and right ones.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) volumeIcon.getLayoutParams();
        llp.setMargins(llp.leftMargin, 0, llp.rightMargin, 0);
        volumeIcon.setLayoutParams(llp);

        titleBar = (TitleBarV1) topBarView.findViewById(R.id.title_bar);
        titleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);
        if (this.clipCount == 1) {
            titleBar.setTitleText(R.string.video_cut);
        } else {
            // For example clipIndex 0 and clipCount 3 format the title with 1 and 3, a one-based
            // position.
            titleBar.setTitleText(getResources().getString(R.string.video_cut_list, clipIndex + 1, clipCount));
        }

        View rightBtn;
        // Shows "next" when the config type is 1 or there are several clips, and "complete" for a
        // single clip otherwise.
        if (MovieControllerConfig.getInstance().getType() == 1 || clipCount != 1) {
            rightBtn = titleBar.addRightButton(R.string.str_title_bar_rbtn_next);
        } else {
            rightBtn = titleBar.addRightButton(R.string.str_clip_video_complete);
        }
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clipListener == null) {
                    return;
                }
                // Ignores the tap while the trim range is unusable: a negative start or an end
                // that is not positive.
                if (trimView.getTrimStartTime() < 0 || trimView.getTrimEndTime() <= 0) {
                    return;
                }
                boolean keep = clipListener.onClip(trimView.getTrimStartTime(),
                        trimView.getTrimEndTime(), trimView.hasClipped);
                // Playback is stopped only when onClip returns true, that is, when the caller
                // accepts the clip.
                if (keep && listener != null) {
                    listener.onStop();
                }
            }
        });
        titleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_w);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View child) {
                // Releases the trim view and the pending volume hide before the caller is told of
                // the cancel.
                destroy();
                if (clipListener != null) {
                    clipListener.onCancel();
                }
            }
        });
        titleBar.setBtLineVisible(false);
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        loadingLayout.addView(spinner, wrapContent);
        TextView loadingText = createTextView(context);
        loadingText.setText(R.string.loading_video);
        loadingLayout.addView(loadingText, wrapContent);
        addView(loadingLayout, wrapContent);
        errorText = createTextView(context);
        addView(errorText, matchParent);

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.player_out);
        fadeOutAnimation.setAnimationListener(this);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs while listener is still null, so no onHidden fires; it only marks the overlay
        // hidden and takes focus.
        hideOverlay();

		this.trimView = new TrimView(context, uri, width, height, duration, info, cameraturn);
        this.trimView.setTrimListener(this);
        // After 200 ms, reports the thumbnail scroller's on-screen x, y, width and height to
        // drawDoneListener, if one was set by then.
        this.trimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawDoneListener != null) {
                    final int[] pts = getThumbnailScrollerPointInScreen();
                    drawDoneListener.onDrawDown(pts[0], pts[1], pts[2], pts[3]);
                }
            }
        }, 200);
        addView(trimView, wrapContent);
        // INVISIBLE rather than GONE, so the trim view is still measured and laid out at the
        // bottom.
        trimView.setVisibility(sys ? View.VISIBLE : View.INVISIBLE);
    }

    public int getLeftTrimBarLeft() {
        return trimView.getLeftTrimBarLeft();
    }

    public int getDefaultLeftTrimBarLeft() {
        return trimView.getDefaultLeftTrimBarLeft();
    }

    public int getRightTrimBarLeft() {
        return trimView.getRightTrimBarLeft();
    }

    public int getThumbnailScrollX() {
        return trimView.getThumbnailScrollX();
    }

    private TextView createTextView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.text_white));
        view.setPadding(0, 15, 0, 15);
        return view;
    }

    @Override
    public void setListener(ControllerOverlay.Listener listener) {
        this.listener = listener;
    }

    public void setOnClipListener(OnClipListener listener) {
        clipListener = listener;
    }

    @Override
    public void setCanReplay(boolean can) {
        canReplay = can;
    }

    @Override
    public void showPlaying() {
        playState = PlayState.PLAYING;
        trimView.setPlayState(true, false);
        seeking = false;
    }

    @Override
    public void showPaused() {
        playState = PlayState.PAUSED;
        trimView.setPlayState(false, false);
    }

    @Override
    public void showEnded() {
        playState = PlayState.ENDED;
        trimView.setPlayState(false, true);
    }

    @Override
    public void showLoading() {
        playState = PlayState.LOADING;
        showOnlyView(loadingLayout);
        seeking = false;
    }

    @Override
    public void showErrorMessage(String message) {
        playState = PlayState.ERROR;
        // One sixth of the width as side padding; a width of 1080 gives 180 px on each side.
        int size = (int) (getMeasuredWidth() * 0.16666667f);
        errorText.setPadding(size, errorText.getPaddingTop(),
                size, errorText.getPaddingBottom());
        errorText.setText(message);
        showOnlyView(errorText);
    }

    public void setMaxClipDuration(int mseconds) {
        this.trimView.setMaxTrimDuration(mseconds);
    }

    public void setMinClipDuration(int mseconds) {
        this.trimView.setMinTrimDuration(mseconds);
    }

    @Override
    public void setTimes(int currentTime, int totalTime, boolean trickPlay) {
        if (trickPlay) {
            trimView.updateProgress(currentTime);
        }
    }

    public int getClipBeginTime() {
        return trimView.getTrimStartTime();
    }

    public int getClipEndTime() {
        return trimView.getTrimEndTime();
    }

    private void hideOverlay() {
        boolean changed = !hidden;
        hidden = true;
        setFocusable(true);
        requestFocus();
        if (listener != null && changed) {
            listener.onHidden();
        }
    }

    /**
     * Shows either the error text or the loading layout, hides the other, and records the choice
     * so onLayout centers it.
     */
    private void showOnlyView(View view) {
        currentView = view;
        errorText.setVisibility(view == errorText ? VISIBLE : INVISIBLE);
        loadingLayout.setVisibility(currentView == loadingLayout ? VISIBLE : INVISIBLE);
        showOverlay();
    }

    private void showOverlay() {
        boolean changed = hidden;
        hidden = false;
        updateControlsVisibility();
        setVisibility(View.VISIBLE);
        setFocusable(false);
        if (listener != null && changed) listener.onShown();
    }

    private void stopFadeOut() {
        cancelFadeOut();
    }

    private void cancelFadeOut() {
        fadeOutAnimation.cancel();
    }

    /**
     * Hides the overlay at the end of the fade-out only if playback is still PLAYING.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeOutAnimation) {
            if (playState == PlayState.PLAYING) hideOverlay();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        systemInsets.set(insets);
        return true;
    }

    @Override
    protected void onLayout(boolean changed,
            int l, int t, int r, int b) {
        // The trim strip sits just above the bottom inset. For example h 1920, bottom inset 100
        // and trim height 300 give top 1520 and bottom 1820, and the dim view spans the same band
        // at full width.
        int w = r - l, h = b - t;
        Rect insets = this.systemInsets;
        int left = insets.left;
        int right = insets.right;

        final int bh = insets.bottom;
        dimView.layout(0, h - bh - trimView.getMeasuredHeight(), w, h - bh);

        trimView.layout(left, h - bh - trimView.getMeasuredHeight(), w - right, h - bh);

        // The top bar is placed at the very top with its measured height; the top inset is not
        // applied here.
        topBarView.layout(0, 0, w, topBarView.getMeasuredHeight());

        View view = currentView;
        if (view != null) {
            layoutCentered(view, l, t, r, b);
        }
    }

    private void layoutCentered(View view, int left, int top, int right, int bottom) {
        final int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        // Centers within the bounds passed in; with left 0, right 1080 and a view 200 wide, cw is
        // 440.
        final int cw = (right + left - w) / 2, ch = (bottom + top - h) / 2;
        view.layout(cw, ch, cw + w, ch + h);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Measures every child so onLayout can read their measured sizes.
        measureChildren(widthSpec, heightSpec);
    }

    private void updateControlsVisibility() {
        // Does nothing while hidden; showOverlay clears hidden before calling this.
        if (hidden) return;
        dimView.setVisibility(VISIBLE);
        topBarView.setVisibility(VISIBLE);

        // Either way any running fade-out is cancelled, so the overlay stays shown.
        if ((playState != PlayState.PAUSED && playState != PlayState.ENDED) || !canReplay) {
            stopFadeOut();
        } else {
            cancelFadeOut();
        }
        requestLayout();
    }

    private void hideVolumeBar() {
        if (volumeBar == null) return;
        volumeBar.setVisibility(View.INVISIBLE);
    }

    private void showVolumeBar() {
        if (volumeBar == null) return;
        volumeBar.setVisibility(View.VISIBLE);

        scheduleVolumeHide();
    }

    /**
     * Removes any pending hide and reposts it, so after a burst of volume changes the bar
     * disappears 1.5 s after the last one.
     */
    private void scheduleVolumeHide() {
        if (hideVolumeTask == null) {
            hideVolumeTask = new HideVolumeTask();
        }
        removeCallbacks(hideVolumeTask);
        postDelayed(hideVolumeTask, 1500);
    }

    @Override
    public void onDeleteClick() {
        if (clipListener != null) {
            clipListener.onDelete();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVolume(int progress) {
        if (volumeProgressBar == null || volumeIcon == null) return;
        // Zero or negative volume swaps in the muted icon; the bar's progress is set either way.
        if (progress <= 0) {
            volumeIcon.setImageResource(R.drawable.ic_audio_play_voice_disable);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_audio_play_voice);
        }
        volumeProgressBar.setProgress(progress);
        showVolumeBar();
    }

    public void destroy() {
        if (trimView != null) {
            trimView.destroy();
        }
        removeCallbacks(hideVolumeTask);
    }

    @Override
    public void trimBarStart(boolean playlistMode) {
        // listener is used without a null check; it must be set before trim-bar events arrive.
        listener.onSeekStart();
        seeking = true;
    }

    @Override
    public void trimBarMove(boolean playlistMode, int position) {
        listener.onSeekMove(position);
    }

    @Override
    public void trimBarEnd(boolean playlistMode, int position) {
        listener.onSeekEnd(position);
    }

    @Override
    public void onScroll(int pos, boolean move) {
        listener.onScroll(pos, move);
    }

    @Override
    public void changePlayState() {
        // PLAYING or PAUSED toggles play, or replays if a seek started since the last showPlaying.
        // ENDED replays only when canReplay is true. LOADING and ERROR are ignored.
        if (playState == PlayState.PAUSED || playState == PlayState.PLAYING) {
            if (seeking) {
                listener.onReplay();
            } else {
                listener.onPlayPause();
            }
        } else if (playState == PlayState.ENDED) {
            if (canReplay) {
                listener.onReplay();
            }
        }
    }

    public void setPlayClick(boolean playClick) {
        trimView.setPlayClick(playClick);
    }

    /**
     * Vertical space the overlay takes: the trim view's preferred height plus the visible top bar,
     * or 0 without a trim view.
     */
    public int calculateSpace() {
        if (trimView != null) {
            return trimView.getPreferredHeight() + getTopBarHeight();
        }
        return 0;
    }

    public int getTopBarHeight() {
        if (topBarView != null && BTViewUtils.isViewVisible(topBarView)) {
            // 44 dp turned into pixels by TrimView.dp2pixel, plus the offset from the constructor;
            // 0 when the top bar is hidden.
            return TrimView.dp2pixel(getContext(), 44) + topBarOffset;
        }
        return 0;
    }

    private int[] getThumbnailScrollerPointInScreen() {
        if (trimView != null) {
            return trimView.getThumbnailScrollerPointInScreen();
        }
        // A zero-filled array of four when there is no trim view.
        return new int[4];
    }

    public void setOnTrimViewDrawDoneListener(OnTrimViewDrawDoneListener l) {
        this.drawDoneListener = l;
    }
}
