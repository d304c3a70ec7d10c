/*
 * Wraps scrollable content in a pull gesture layout: dragging down while the content sits at its
 * top lowers a header that starts hidden above the top edge by a negative top margin, and
 * releasing past margin 0 starts a refresh. Touch events flow from onInterceptTouchEvent, which
 * takes over a downward drag once canScroll reports the content at its top, into onTouchEvent, and
 * both feed doMovement, which moves the header by half the finger distance and updates its arrow,
 * text, an optional RefreshProgressView and an optional cover view that stretches during the pull.
 * Release animations run through a Scroller whose y value computeScroll writes into the header's
 * top margin each frame. With setAllowUpMore(true) the same touch entry points drive a second,
 * load-more view instead, which animates open and reports onUpMore. Callers end each cycle with
 * finishRefresh or finishUpMore.
 */
package com.dw.btime.base_library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

public class RefreshableView extends LinearLayout {

    /**
     * Header states kept in mState. NONE is set on reset, DROP_TO_REFRESH only when a pull falls
     * back below margin 0 from RELEASE_TO_REFRESH, and REFRESHING by the refresh starters;
     * doMovement uses the RELEASE_TO_REFRESH transitions to decide when to flip the arrow.
     */
    private static final int NONE = 1;
    private static final int DROP_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private int mState = NONE;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    private String mDropRefresh;
    private String mReleaseRefresh;
    private String mDoingRefresh;

    /**
     * Optional view, laid out with RelativeLayout params, whose height grows during a pull between
     * mCoverOriHeight (rest) and mCoverHeight (limit); with the header hidden, fling uses that
     * height to decide whether to refresh.
     */
    private View mCoverView;
    private int mCoverOriHeight = 0;
    private int mCoverHeight = 0;

    /**
     * Float shadow of the header's top margin. doMovement adds half of each finger step here so
     * fractions are not lost between events, then rounds it into the real margin; computeScroll
     * and setRefreshViewHeight resync it. While refreshing it can move past 0 even though the
     * laid-out margin is clamped there.
     */
    private float mTopMargin;

    /**
     * Raw screen y of the last applied touch point for the refresh gestures; moves that are not
     * acted on leave it unchanged, so the next delta is measured from the earlier point.
     */
    private int mLastY;
    private int mTouchSlop;
    /**
     * Negative header height: the top margin at which the header sits entirely above the top edge,
     * and the lower clamp for every margin write.
     */
    private int mRefreshTargetTop;
    private Scroller mScroller;
    private View mRefreshView;
    private ImageView mRefreshImage;
    private ProgressBar mRefreshProgress;
    private TextView mTitle;
    private int oriMarginTop;
    private boolean mIsPageControl = false;
    private String mDropPageUp;
    private String mReleasePageUp;
    private boolean mRefreshEnabled;
    /**
     * When true, releasing the finger during a refresh leaves the cover stretched.
     */
    private boolean mNotResetWhenRefreshing;
    /**
     * When true, a refresh in progress stops the intercept path from pulling the header.
     */
    private boolean mNotPullWhenRefreshing;
    /**
     * When false, the header's title, arrow and progress bar are all hidden in every state, so the
     * header shows only its background.
     */
    private boolean mNeedRefreshTop = true;

    private boolean mIsDragging;
    private boolean mIsRefreshing;
    private boolean mNeedSlogan;

    private RefreshListener mRefreshListener;
    private PullProgressListener mPullProgressListener;
    private PullListener mPullListener;

    private NormalPullListener mNormalPullListener;

    /**
     * Duration in ms of the Scroller runs that open or close the header.
     */
    private int scrollTime = 250;

    private RefreshProgressView mRefreshProView;

    //RefreshableView 用于可更多数据的列表
    private boolean allowUpMore; //允许用于更多数据的列表
    /**
     * Int accumulator updated by doUpMoreMove and the open animation; unlike the applied margin it
     * is not clamped.
     */
    private int upMoreTop; //上拉加载更多布局的top值
    private int upMoreHeight; //上拉加载更多布局的高度
    private View upMoreView; //上拉加载更多布局
    private boolean upMoreLoading; //用于显示上拉加载更多布局
    private float downY; //手指点击时的y值

    private OnUpMoreListener onUpMoreListener;

    /**
     * Modes for updateRefreshProView: start spinning, update the pull level, or return to the pull
     * indicator.
     */
    private static final int PROGRESS_DO_REFRESH = 1;
    private static final int PROGRESS_ON_PULL = 2;
    private static final int PROGRESS_ON_RESET = 3;

    /**
     * Notified from refresh() when a released pull or a direct refresh() call starts loading; the
     * startRefresh methods do not call it.
     */
    public interface RefreshListener {
        void onDoRefresh(RefreshableView view);
    }

    /**
     * onPull receives the finger step and the header's visible height before that step (mTopMargin
     * plus the header height); onReset is called from finishRefresh.
     */
    public interface PullListener {
        void onPull(RefreshableView view, int pull, float rTopMargin);
        void onReset(RefreshableView view);
    }

    /**
     * Same callbacks as PullListener, but onReset is called from resetCover, which returns early
     * when no cover view is set, rather than from finishRefresh.
     */
    public interface NormalPullListener {
        void onPull(RefreshableView view, int pull, float rTopMargin);

        void onReset(RefreshableView view);
    }

    /**
     * Called when the load-more view finishes its opening animation; the caller ends the load with
     * finishUpMore.
     */
    public interface OnUpMoreListener {
        void onUpMore();
    }

    public void setOnUpMoreListener(OnUpMoreListener onUpMoreListener) {
        this.onUpMoreListener = onUpMoreListener;
    }

    public void setNeedRefreshTop(boolean needRefreshTop) {
        this.mNeedRefreshTop = needRefreshTop;
    }

    /**
     * Switches touch handling between the two modes, since onTouchEvent and onInterceptTouchEvent
     * branch on allowUpMore, and shows only the view that mode uses.
     */
    public void setAllowUpMore(boolean allowUpMore) {
        this.allowUpMore = allowUpMore;
        if (allowUpMore) {
            DWViewUtils.setViewGone(mRefreshView);
            DWViewUtils.setViewVisible(upMoreView);
        } else {
            DWViewUtils.setViewVisible(mRefreshView);
            DWViewUtils.setViewGone(upMoreView);
        }
    }

    /**
     * Only the two-argument constructor is defined. init adds the header at child index 0 and the
     * load-more view at index 1, so children added afterwards start at index 2, which startRefresh
     * relies on.
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        // Arrow flip for entering the release state: rotates 0 to -180 degrees about the image
        // center in 250 ms and, with fill-after, stays turned; the reverse animation below turns
        // it back.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);
        mRefreshEnabled = true;

        mIsDragging = false;

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDropRefresh = context.getString(R.string.str_timeline_refresh_down);
        mReleaseRefresh = context.getString(R.string.str_timeline_refresh_up);
        mDoingRefresh = context.getString(R.string.str_timeline_refresh_doing);

        mDropPageUp = context.getString(R.string.str_forum_page_up_down);
        mReleasePageUp = context.getString(R.string.str_forum_page_up_release);

        // Header height as a negative margin; e.g. a 60 px bar gives -60, and a header 60 px tall
        // with top margin -60 is fully hidden.
        mRefreshTargetTop = -getResources()
                .getDimensionPixelSize(R.dimen.update_bar_height);
        mScroller = new Scroller(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        mRefreshView = inflater.inflate(R.layout.item_refresh, null);
        mRefreshProgress = (ProgressBar) mRefreshView.findViewById(R.id.update_bar_progress);
        mRefreshImage = (ImageView) mRefreshView.findViewById(R.id.update_bar_refresh_image);
        mTitle = (TextView) mRefreshView.findViewById(R.id.update_title);
        mTitle.setText(mDropRefresh);

        // The header is as tall as the bar and offset upward by the same amount, so only a
        // positive pull reveals it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                -mRefreshTargetTop);
        lp.topMargin = mRefreshTargetTop;
        mTopMargin = lp.topMargin;
        lp.gravity = Gravity.CENTER;
        addView(mRefreshView, lp);

        // Load-more view height; its margin runs between -upMoreHeight (hidden) and 0 (fully
        // shown).
        upMoreHeight = ScreenUtils.dp2px(getContext(), 48);
        upMoreView = LayoutInflater.from(context).inflate(R.layout.list_load_more, this, false);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, upMoreHeight);
        // The footer is also hidden by a negative margin of its own height (48dp). mTopMargin keeps
        // following the header.
        lp.topMargin = -upMoreHeight;
        mTopMargin = mRefreshTargetTop;
        lp.gravity = Gravity.CENTER;
        addView(upMoreView, lp);
        DWViewUtils.setViewGone(upMoreView);
    }

    public void updateTitleColor(int color){
        if (mTitle != null){
            mTitle.setTextColor(color);
        }
    }

    public void updateArrow(int res){
        if (mRefreshImage != null){
            mRefreshImage.setImageResource(res);
        }
    }

    public void updateProgressBarDrawable(int res){
        if (mRefreshProgress != null){
            Drawable drawable = getResources().getDrawable(res);
            mRefreshProgress.setIndeterminateDrawable(drawable);
        }
    }

    public interface PullProgressListener {
        void onProgress(int progress);

        void onHeight(int h);

        void onRefreshing();
        void onReset();
    }

    public void setPullProgressListener(PullProgressListener pullProgressListener) {
        this.mPullProgressListener = pullProgressListener;
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    /**
     * The cast requires the progress view to have FrameLayout params; a view without params gets
     * new full-width params of the given height.
     */
    public void setRefreshProViewHeight(int height) {
        if (mRefreshProView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRefreshProView
                    .getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            } else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = height;
            }
            mRefreshProView.setLayoutParams(params);
        }
    }

    /**
     * Resizes the header and re-hides it: e.g. height 80 sets the target to -80, the header height
     * to 80 and its margin to -80, dropping any current pull offset.
     */
    public void setRefreshViewHeight(int height) {
        mRefreshTargetTop =-height;
        LinearLayout.LayoutParams params = (LayoutParams) mRefreshView
                .getLayoutParams();
        if (params == null) {
            params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    -mRefreshTargetTop);
            params.topMargin = mRefreshTargetTop;
            mTopMargin = params.topMargin;
            params.gravity = Gravity.CENTER;
        }else {
            params.width=LinearLayout.LayoutParams.MATCH_PARENT;
            params.height=-mRefreshTargetTop;
            params.topMargin = mRefreshTargetTop;
            mTopMargin = params.topMargin;
            params.gravity = Gravity.CENTER;
        }
        mRefreshView.setLayoutParams(params);
    }

    /**
     * The progress view is only referenced here, not added to this layout; setRefreshProViewHeight
     * sizes it.
     */
    public void setRefreshProgressView(RefreshProgressView refreshProgressView) {
        this.mRefreshProView = refreshProgressView;
    }

    private void setRefreshProViewVisible(boolean show) {
        if (mRefreshProView != null) {
            if (show) {
                ViewUtils.setViewVisible(mRefreshProView);
            } else {
                ViewUtils.setViewGone(mRefreshProView);
            }
        }
    }

    /**
     * Handles events after interception in refresh mode. During a refresh, moves are applied
     * without a slop check; otherwise a downward move beyond the touch slop starts a drag when
     * canScroll allows. Any exception is printed and the event is still reported as handled.
     */
    private boolean onRefreshTouch(MotionEvent event) {
        try {
            // Raw screen coordinates, matching onRefreshInterceptTouchEvent, which writes mLastY
            // in the same units.
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A finished drag is settled by fling; a tap or short move outside a refresh
                    // only hides the progress view.
                    if (mIsDragging) {
                        fling();
                        mIsDragging = false;
                    } else if (!mIsRefreshing)
                        setRefreshProViewVisible(false);
                    // The cover springs back after every release unless mNotResetWhenRefreshing
                    // keeps it stretched during a refresh.
                    if (mNotResetWhenRefreshing) {
                        if (!mIsRefreshing)
                            resetCover();
                    } else
                        resetCover();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = y - mLastY;
                    // While refreshing, every move updates mLastY, so each delta is the step since
                    // the previous event, and the header can be pushed up or pulled back down
                    // between hidden and fully shown; false leaves the event unconsumed when
                    // nothing can move.
                    if (mIsRefreshing) {
                        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
                        mLastY = y;
                        if (deltaY > 0) {
                            if (canScroll()) {
                                // Pulling down only moves the header while it is still partly
                                // hidden (margin below 0), but the event is consumed either way so
                                // the content does not scroll.
                                if (lp.topMargin < 0)
                                    doMovement(deltaY);
                                return true;
                            }
                            return false;
                        } else if (lp.topMargin > mRefreshTargetTop) {
                            doMovement(deltaY);
                            return true;
                        }
                        return false;
                    }

                    // Each move while dragging applies the step since the last event; before
                    // dragging, the delta is measured from the down point and only a downward move
                    // past the slop starts the drag, with the slop distance included in the first
                    // step.
                    if (mIsDragging) {
                        doMovement(deltaY);
                        mLastY = y;
                    } else if (deltaY > mTouchSlop) {
                        if (canScroll()) {
                            mLastY = y;
                            mIsDragging = true;
                            doMovement(deltaY);
                        }
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Load-more counterpart of onRefreshTouch using view-relative y. Before loading, a downward
     * move past the slop with content at the top opens the load-more view; while loading, moves
     * past the slop drag it between hidden and shown. It returns false only when a loading-state
     * move has nothing to move.
     */
    private boolean onUpMoreTouch(MotionEvent event) {
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //下拉时 y>0 上拉时 y<0
            float moveY = y - downY;
            if (upMoreLoading) { //正在加载更多
                if (Math.abs(moveY) > mTouchSlop) {
                    LayoutParams params = (LayoutParams) upMoreView.getLayoutParams();
                    if (moveY > 0) {
                        if (canScroll()) {
                            if (params.topMargin <= 0) {
                                // downY is reset only when a step is applied, so small moves build
                                // up until they pass the slop.
                                downY = y;
                                doUpMoreMove(moveY);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if (params.topMargin >= -upMoreHeight) {
                            downY = y;
                            doUpMoreMove(moveY);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } else { //需要显示加载更多
                if (moveY > mTouchSlop) {
                    //表示手指在向下滑动 是否在滑动到顶部
                    if (canScroll()) {
                        LayoutParams params = (LayoutParams) upMoreView.getLayoutParams();
                        // Opening requires the view to be fully hidden; setting upMoreLoading
                        // right after routes later moves to the drag branch above.
                        if (params.topMargin == -upMoreHeight) {
                            doUpMoreAnimate();
                            upMoreLoading = true;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // allowUpMore selects which gesture set handles the event; both modes share canScroll and
        // mTouchSlop.
        if (allowUpMore) {
            return onUpMoreTouch(event);
        } else {
            return onRefreshTouch(event);
        }
    }

    /**
     * True when the header is at least partly visible, i.e. its margin is above the hidden value.
     */
    public boolean isRefreshViewShown() {
        if (mRefreshView != null) {
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            if (lp.topMargin > mRefreshTargetTop)
                return true;
        }
        return false;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public void setNotResetWhenRefresh(boolean notResetWhenRefresh) {
        mNotResetWhenRefreshing = notResetWhenRefresh;
    }

    public void setNotPullWhenRefresh(boolean notPullWhenRefresh) {
        mNotPullWhenRefreshing = notPullWhenRefresh;
    }

    /**
     * Decides whether to take a gesture from the children in refresh mode. It returns true for
     * every move once dragging and otherwise returns mIsDragging after handling, so a child keeps
     * the gesture until a downward move past the slop finds canScroll true.
     */
    private boolean onRefreshInterceptTouchEvent(MotionEvent event) {
        LayoutParams lp;

        if (!mRefreshEnabled)
            return false;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE && mIsDragging)
            return true;

        try {
            int y = (int) event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = y - mLastY;
                    // During a refresh the slop is measured from the last applied point, and a
                    // taken move is applied here already, because the event that triggers
                    // interception is not passed on to this view's onTouchEvent.
                    if (mIsRefreshing) {
                        if (mNotPullWhenRefreshing)
                            return false;
                        if (Math.abs(deltaY) > mTouchSlop) {
                            lp = (LayoutParams) mRefreshView.getLayoutParams();
                            mLastY = y;
                            if (deltaY > 0) {
                                if (canScroll()) {
                                    if (lp.topMargin < 0)
                                        doMovement(deltaY);
                                    return true;
                                }
                                return false;
                            } else if (lp.topMargin > mRefreshTargetTop) {
                                doMovement(deltaY);
                                return true;
                            } else
                                return false;
                        }
                        break;
                    }

                    // Starting a drag here applies the first step at once for the same reason;
                    // onTouchEvent receives the later moves.
                    if (deltaY > mTouchSlop) {
                        if (canScroll()) {
                            mLastY = y;
                            mIsDragging = true;
                            doMovement(deltaY);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mIsDragging;
    }

    /**
     * Intercept side of the load-more gesture, with strict bounds where onUpMoreTouch uses
     * inclusive ones. The final return of upMoreLoading means that while loading every event,
     * ACTION_DOWN included, is taken from the children until finishUpMore clears the flag.
     */
    private boolean onUpMoreInterceptTouchEvent(MotionEvent event) {
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //下拉时 y>0 上拉时 y<0
            float moveY = y - downY;
            if (upMoreLoading) { //正在加载更多
                if (Math.abs(moveY) > mTouchSlop) {
                    LayoutParams refreshParams = (LayoutParams) upMoreView.getLayoutParams();
                    if (moveY > 0) {
                        if (canScroll()) {
                            if (refreshParams.topMargin < 0) {
                                downY = y;
                                doUpMoreMove(moveY);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if (refreshParams.topMargin > -upMoreHeight) {
                            downY = y;
                            doUpMoreMove(moveY);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } else { //需要显示加载更多
                if (moveY > mTouchSlop) {
                    if (canScroll()) {
                        LayoutParams upParams = (LayoutParams) upMoreView.getLayoutParams();
                        if (upParams.topMargin == -upMoreHeight) {
                            doUpMoreAnimate();
                            upMoreLoading = true;
                            return true;
                        }
                    }
                }
            }
        }
        return upMoreLoading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (allowUpMore) {
            return onUpMoreInterceptTouchEvent(event);
        } else {
            return onRefreshInterceptTouchEvent(event);
        }
    }

    /**
     * Settles a released drag. With the header visible, a refresh starts only if the margin passed
     * 0 (target -60 and a 130 px pull give -60 + 65 = 5), else the header scrolls back. With the
     * header hidden, the cover decides: rest 200 and limit 500 need a height above 300, one third
     * of the extra range, and no refresh already running.
     */
    private void fling() {
        if (mRefreshView != null && mRefreshView.getVisibility() == View.VISIBLE) {
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();

            if (lp.topMargin > 0)
                refresh();
            else {
                returnInitState();
            }
        } else {
            if (mCoverView == null)
                return;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();
            if (layoutParams.height
                    > mCoverOriHeight + (mCoverHeight - mCoverOriHeight) / 3
                    && !mIsRefreshing)
                refresh();
        }
    }

    /**
     * Shows or hides the RefreshProgressView; when shown, its slogan follows mNeedSlogan.
     */
    private void displayRefreshProgress(boolean show) {
        if (show) {
            setRefreshProViewVisible(true);
            if (mNeedSlogan)
                setSloganVisible(true);
            else
                setSloganVisible(false);
        } else
            setRefreshProViewVisible(false);
    }

    /**
     * Cancels the pull: the arrow is cleared and the Scroller animates the margin from its current
     * value back to mRefreshTargetTop over scrollTime ms.
     */
    private void returnInitState() {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int i = lp.topMargin;
        mState = NONE;
        mRefreshImage.clearAnimation();
        mScroller.startScroll(0, i, 0, mRefreshTargetTop - i, scrollTime);
        invalidate();
        displayRefreshProgress(false);
    }

    /**
     * Opens the header to margin 0 with the loading text and spinner, or with nothing shown when
     * mNeedRefreshTop is false. mIsRefreshing and the progress view's spinning are set only when a
     * RefreshListener is registered; PullProgressListener.onRefreshing is called either way.
     */
    public void refresh() {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int i = lp.topMargin;
        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        }
        // A scroll by -i from i always ends at 0: from margin 40 it animates 40 to 0, from -30 it
        // opens -30 to 0.
        mScroller.startScroll(0, i, 0, 0 - i, scrollTime);
        invalidate();
        if (mRefreshListener != null) {
            mRefreshListener.onDoRefresh(this);
            updateRefreshProView(PROGRESS_DO_REFRESH);
            mIsRefreshing = true;
        }

        if (mPullProgressListener != null) {
            mPullProgressListener.onRefreshing();
        }
    }

    private void updateRefreshProView(int type) {
        switch (type) {
            case PROGRESS_DO_REFRESH:
                if (mRefreshProView != null) {
                    mRefreshProView.setDownProgressVisible(false);
                    mRefreshProView.setProgressVisible(true);
                    mRefreshProView.startProgress();
                }
                break;
            case PROGRESS_ON_PULL:
                if (mRefreshProView != null) {
                    // Level from the margin before the current step, 0 when hidden to 21 when
                    // fully shown: with target -60, margin -60 gives 0, -30 gives 10, 0 gives 21,
                    // and an overpull goes higher.
                    int level =
                            (int) ((mTopMargin + Math.abs(mRefreshTargetTop)) * 21.0f / -mRefreshTargetTop);
                    mRefreshProView.setLevel(level);
                }
                break;
            case PROGRESS_ON_RESET:
                if (mRefreshProView != null) {
                    mRefreshProView.setDownProgressVisible(true);
                    mRefreshProView.setProgressVisible(false);
                    mRefreshProView.stopProgress();
                }
                break;
        }
    }

    /**
     * Drives the header animations: each frame writes the Scroller's current y as the header
     * margin, never below the hidden value, keeps mTopMargin in step and posts another frame until
     * the Scroller finishes. The Scroller moves no content; only its y value is used.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int i = mScroller.getCurrY();
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            int k = Math.max(i, mRefreshTargetTop);
            lp.topMargin = k;
            mTopMargin = lp.topMargin;
            mRefreshView.setLayoutParams(lp);
            postInvalidate();
        }
    }

    /**
     * Returns the float shadow, which can differ from the laid-out margin while a refresh is being
     * pulled.
     */
    public float getRefreshViewTopMargin() {
        return mTopMargin;
    }

    public void setRefreshViewBg(int color) {
        if(mRefreshView != null) {
            mRefreshView.setBackgroundColor(color);
        }
    }

    /**
     * Moves the load-more view by half the step. upMoreTop is an int, so the compound add
     * truncates each result toward zero (e.g. -10 plus 7.5 gives -2), and it is not clamped, while
     * the applied margin stays within -upMoreHeight..0. Outside loading only upMoreTop changes.
     */
    private void doUpMoreMove(float moveY) {
        upMoreTop += moveY * 0.5f;
        LayoutParams params = (LayoutParams) upMoreView.getLayoutParams();
        int _top = upMoreTop;
        if (upMoreLoading) {
            int _min = Math.min(0, _top);
            _top = Math.max(-upMoreHeight, _min);
            params.topMargin = _top;
            upMoreView.setLayoutParams(params);
        }
    }

    /**
     * Hides the header, shows the load-more view and animates its margin from hidden to 0 in 200
     * ms, updating upMoreTop on every frame so later drags continue from the shown position.
     */
    private void doUpMoreAnimate() {
        DWViewUtils.setViewGone(mRefreshView);
        DWViewUtils.setViewVisible(upMoreView);
        ValueAnimator animator = ValueAnimator.ofInt(-upMoreHeight, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams params = (LayoutParams) upMoreView.getLayoutParams();
                int top = (int) animation.getAnimatedValue();
                params.topMargin = top;
                upMoreView.setLayoutParams(params);
                upMoreTop = top;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onUpMoreListener != null) {
                    onUpMoreListener.onUpMore();
                }
            }

            // A cancel leaves the view fully shown; the animator then still reports
            // onAnimationEnd, so onUpMore fires in that case too.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LayoutParams params = (LayoutParams) upMoreView.getLayoutParams();
                params.topMargin = 0;
                upMoreView.setLayoutParams(params);
                upMoreTop = params.topMargin;
            }
        });
        animator.start();
    }

    /**
     * Applies one pull step. Listeners and the progress level see the state before the step, then
     * the margin moves by half of moveY: outside a refresh it has no upper bound, during one it
     * stays within target..0. The rest picks title and arrow from the new margin.
     */
    private void doMovement(int moveY) {
        int _top;
        int _min;
        displayRefreshProgress(true);
        // The cover grows on every step, even when the header is hidden or cannot move.
        updateCover(moveY);
        if (mPullListener != null)
            mPullListener.onPull(this, moveY, mTopMargin
                    + Math.abs(mRefreshTargetTop));
        if (mNormalPullListener != null) {
            mNormalPullListener.onPull(this, moveY, mTopMargin + Math.abs(mRefreshTargetTop));
        }
        updateRefreshProView(PROGRESS_ON_PULL);
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        _top = (int) (mTopMargin += moveY * 0.5f);
        int savedTop = lp.topMargin;
        if (mIsRefreshing) {
            _min = Math.min(0, _top);
            lp.topMargin = Math.max(mRefreshTargetTop, _min);
        } else {
            lp.topMargin = Math.max(mRefreshTargetTop, _top);
        }

        // Layout is requested only when the rounded margin changed; falling back to the hidden
        // value ends the drag and resyncs mTopMargin, so the next move must pass the slop again.
        if (savedTop != lp.topMargin) {
            mRefreshView.setLayoutParams(lp);
            if (lp.topMargin == mRefreshTargetTop) {
                mIsDragging = false;
                mTopMargin = lp.topMargin;
            }
        }

        if (mIsRefreshing) {
            mTitle.setText(mDoingRefresh);
            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        } else if (lp.topMargin > 0) {
            if (mState != RELEASE_TO_REFRESH) {
                mState = RELEASE_TO_REFRESH;
                if (mNeedRefreshTop) {
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mFlipAnimation);
                }
            }
            if (mIsPageControl) {
                mTitle.setText(mReleasePageUp);
            } else {
                mTitle.setText(mReleaseRefresh);
            }
            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        } else {
            if (mState == RELEASE_TO_REFRESH) {
                mState = DROP_TO_REFRESH;
                if (mNeedRefreshTop) {
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mReverseFlipAnimation);
                }
            }
            if (mIsPageControl) {
                mTitle.setText(mDropPageUp);
            } else {
                mTitle.setText(mDropRefresh);
            }

            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    /**
     * Sets the pull text right away; doMovement reads the flag to choose the page-up or refresh
     * texts on later steps.
     */
    public void setIsPageControl(boolean isPageControl) {
        this.mIsPageControl = isPageControl;
        if (mIsPageControl) {
            mTitle.setText(mDropPageUp);
        } else {
            mTitle.setText(mDropRefresh);
        }
        if (mNeedRefreshTop) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setPullListener(PullListener pullListener) {
        mPullListener = pullListener;
    }

    public void setNormalPullListener(NormalPullListener normalPullListener) {
        mNormalPullListener = normalPullListener;
    }

    /**
     * Refuses nested scrolling from children, so pulls reach this view only through touch
     * interception.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }


    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setMarginTopAndHeight(int marginTop, int height) {
        oriMarginTop = marginTop;
        mCoverHeight = height;
    }

    public void setCoverView(View coverView) {
        this.mCoverView = coverView;
    }

    /**
     * Hiding the header makes fling judge releases by the cover height instead of the header
     * margin.
     */
    public void setRefreshViewVisible(boolean isVisible) {
        if (mRefreshView != null) {
            if (isVisible) {
                mRefreshView.setVisibility(View.VISIBLE);
            } else {
                mRefreshView.setVisibility(View.GONE);
            }
        }
    }

    public void setSloganVisible(boolean s) {
        if (mRefreshProView != null) {
            mRefreshProView.setSloganVisible(s);
        }
    }

    public void setNeedSlogan(boolean s) {
        mNeedSlogan = s;
    }

    /**
     * The first argument is the height limit and the second the rest height that resetCover
     * restores and the progress math starts from.
     */
    public void setCoverWAndH(int coverHeight, int coverOriHeight) {
        mCoverHeight = coverHeight;
        mCoverOriHeight = coverOriHeight;
    }

    /**
     * Stretches the cover by 0.3 of the finger step while it is below mCoverHeight, so the last
     * step can pass the limit; a negative step shrinks it with no lower bound. Progress is the
     * share of the extra range reached, clamped to 0..100: rest 200, limit 500 and height 350 give
     * 50.
     */
    public void updateCover(int moveY) {
        if(mCoverView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();
        int height = layoutParams.height;
        if (height < mCoverHeight) {
            height = (int) (height + moveY * 0.3f);
            layoutParams.height = height;
        }
        if (mPullProgressListener != null) {
            int progress = (layoutParams.height - mCoverOriHeight) * 100 / (mCoverHeight - mCoverOriHeight);
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            mPullProgressListener.onHeight(height);
            mPullProgressListener.onProgress(progress);
        }
        mCoverView.setLayoutParams(layoutParams);
    }

    /**
     * Restores the rest height at once, without animation, then notifies PullProgressListener and
     * NormalPullListener.
     */
    public void resetCover() {
        if(mCoverView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();
        layoutParams.height = mCoverOriHeight;
        mCoverView.setLayoutParams(layoutParams);
        if (mPullProgressListener != null) {
            mPullProgressListener.onReset();
        }

        if (mNormalPullListener != null) {
            mNormalPullListener.onReset(this);
        }
    }

    /**
     * With false, only the header's contents, state and refreshing flag switch; the margin is not
     * animated and no listener is called.
     */
    public void startRefresh(boolean needRefreshView) {
        if (needRefreshView) {
            startRefresh();
        } else {
            mTitle.setText(mDoingRefresh);
            if (mNeedRefreshTop) {
                mRefreshProgress.setVisibility(View.VISIBLE);
                mRefreshImage.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mRefreshProgress.setVisibility(View.GONE);
                mRefreshImage.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
            }
            mState = REFRESHING;
            mRefreshImage.clearAnimation();
            mIsRefreshing = true;
        }
    }

    /**
     * Acts only when both flags are true: shows and starts the progress view, then runs
     * startRefresh(true); any other combination does nothing.
     */
    public void startRefresh(boolean needRefreshView, boolean needRefreshProgress) {
        if (needRefreshView && needRefreshProgress) {
            displayRefreshProgress(true);
            updateRefreshProView(PROGRESS_DO_REFRESH);
            startRefresh(needRefreshView);
        }
    }

    /**
     * Scrolls child 2 to its top, then opens the header to margin 0. No RefreshListener is called.
     */
    public void startRefresh() {
        // Index 2 is the first child after the header and load-more view added in init; it is
        // moved to its top so the opened header sits above the start of the content.
        if (this.getChildCount() > 2) {
            View child = this.getChildAt(2);
            if (child instanceof ListView) {
                ListView lv = (ListView) child;
                // setSelection is skipped for a list with no laid-out children.
                if (lv.getChildCount() > 0)
                    lv.setSelection(0);
            } else if (child instanceof ScrollView) {
                ScrollView sv = (ScrollView) child;
                sv.scrollTo(0, 0);
            } else if (child instanceof WebView) {
                WebView wv = (WebView) child;
                wv.scrollTo(0, 0);
            } else if (child instanceof IRefreshable) {
                ((IRefreshable) child).scrollToTop();
            }
        }
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int i = lp.topMargin;
        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
        }
        mScroller.startScroll(0, i, 0, 0 - i, scrollTime);
        invalidate();

        mIsRefreshing = true;
    }

    /**
     * Closes the header from its current margin to the hidden value over scrollTime ms and clears
     * the refreshing flag. When mNeedRefreshTop is set the arrow is shown again for the next pull;
     * the title keeps its text until the next pull step. PullListener.onReset and the progress
     * view reset follow.
     */
    public void finishRefresh() {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int i = lp.topMargin;
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.VISIBLE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
        }
        mState = NONE;
        mRefreshImage.clearAnimation();
        mScroller.startScroll(0, i, 0, mRefreshTargetTop - i, scrollTime);
        invalidate();

        mIsRefreshing = false;

        if (mPullListener != null) {
            mPullListener.onReset(this);
        }

        updateRefreshProView(PROGRESS_ON_RESET);
        displayRefreshProgress(false);
    }

    /**
     * Says whether a child is a content type whose top position this class can test. An
     * IRefreshable that reports canBeInRefreshableView is accepted even if it is none of the
     * listed types.
     */
    private boolean canScrollChild(View child) {
        if (child == null) {
            return false;
        }
        if (child instanceof IRefreshable) {
            IRefreshable view = (IRefreshable) child;
            if (view.canBeInRefreshableView()) {
                return true;
            }
        }
        if (child instanceof ListView || child instanceof ScrollView
                || child instanceof WebView
                || child instanceof RecyclerView) {
            return true;
        } else if (child instanceof BTBackgroundRecyclerView) {
            return ((BTBackgroundRecyclerView) child).canScroll();
        }
        return false;
    }

    /**
     * True when the first visible accepted child is scrolled to its top, which is when a downward
     * drag may pull the header or open the load-more view. With fewer than two children or no
     * accepted child it returns false. Type checks run in the order written, so a child matching
     * an earlier type uses that branch.
     */
    protected boolean canScroll() {
        int childCount;

        childCount = getChildCount();
        // The loop starts at index 0, so the header and load-more views are tested too and are
        // chosen only if canScrollChild accepts them.
        if (childCount > 1) {
            View child = null;
            for (int i = 0; i < childCount; i++) {
                View view = this.getChildAt(i);
                if (view != null && canScrollChild(view)
                        && view.getVisibility() == View.VISIBLE) {
                    child = view;
                    break;
                }
            }
            if (child == null)
                return false;

            if (child instanceof ListView) {
                ListView lv = (ListView) child;
                // At the top when the first row is item 0 and its top is within 3 px of the list
                // padding; a list with no laid-out rows counts as at the top.
                if (lv.getChildCount() > 0) {
                    boolean res = (Math.abs(lv.getChildAt(0).getTop() - lv
                            .getListPaddingTop()) < 3)
                            && lv.getFirstVisiblePosition() == 0;
                    return res;
                }
                return true;
            } else if (child instanceof ScrollView) {
                ScrollView sv = (ScrollView) child;
                return sv.getScrollY() == 0;
            } else if (child instanceof WebView) {
                WebView wv = (WebView) child;
                return wv.getScrollY() == 0;
            } else if (child instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) child;
                // canScrollVertically(-1) is false when the list cannot move further toward its
                // start, i.e. it already shows its first content.
                return !recyclerView.canScrollVertically(-1);
            } else if (child instanceof BTBackgroundRecyclerView) {
                BTBackgroundRecyclerView recyclerView = (BTBackgroundRecyclerView) child;
                return recyclerView.isTop();
            } else if (child instanceof IRefreshable) {
                return ((IRefreshable) child).canScroll();
            }
        }
        return false;
    }

    /**
     * Ends loading only while the footer is visible. The footer is hidden again if any part of it
     * is shown.
     */
    public void finishUpMore() {
        if (DWViewUtils.isViewVisible(upMoreView)) {
            upMoreLoading = false;
            LayoutParams params = (LayoutParams) upMoreView.getLayoutParams();
            if (params.topMargin > -upMoreHeight) {
                params.topMargin = -upMoreHeight;
                upMoreView.setLayoutParams(params);
                // upMoreTop follows the reset so the accumulator again matches the hidden margin.
                upMoreTop = params.topMargin;
            }
        }
    }
}
