/*
 * Builds a video trim strip: a horizontally scrolling row of thumbnails with two draggable trim
 * bars, dimming masks outside them, a draggable progress marker, a duration label, a play button
 * and an optional delete button. Pixel positions and video times are converted both ways through
 * contentWidth (the pixel width of the whole video), edgeOffset and the scroller's scrollX, so
 * every time reported to TrimListener depends on both the bar positions and the scroll. The first
 * layout pass computes thumbnail sizes and timestamps, adds one ImageView per thumbnail between
 * two padding views and starts asynchronous generation. Each finished bitmap comes back through
 * thumbnail(), is posted to ThumbnailHandler and is drawn by showThumbnail. destroy() stops queued
 * thumbnails from being applied and releases the generator on a background executor.
 */
package com.dw.btime.media.clipper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 裁剪界面的裁剪视图
 */
public class TrimView extends FrameLayout implements BTHorizontalScrollView.ScrollListener,
        TThumbGenerator.ThumbnailCallBack {

    private static final String TAG = TrimView.class.getSimpleName();

    /* 缩略图消息handler */
    static class ThumbnailHandler extends Handler {

        /**
         * Held weakly so a thumbnail message still in the queue does not keep a discarded TrimView
         * reachable.
         */
        private WeakReference<TrimView> viewRef;

        public ThumbnailHandler(TrimView view) {
            // The no-argument Handler constructor binds to the Looper of the calling thread; the
            // handler is created as a field initializer, so that is the thread constructing the
            // view.
            super();
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops the bitmap if the view has already been collected.
            TrimView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Drops the bitmap once destroy() has run, so no ImageView is touched after teardown
            // even if the generator still delivers.
            if (view.destroyed) {
                return;
            }

            // arg1 is already the child index in thumbContainer (thumbnail index plus one for the
            // left padding view).
            view.showThumbnail(msg.arg1, (Bitmap) msg.obj);
        }

    }

    /* 删除、裁剪回调 */
    public interface TrimListener {
        /**
         * Called when the play button is clicked.
         */
        void changePlayState();

        void onDeleteClick();

        /**
         * locationTime is the time in ms under the left bar's inner edge; needChangePlayState is
         * false only for the first scroll after construction with a nonzero initial scroll.
         */
        void onScroll(int locationTime, boolean needChangePlayState);

        /**
         * Fired on every move event that passes the 5 px dead zone, not once per gesture.
         */
        void trimBarStart(boolean isLeft);

        /**
         * Fired on ACTION_UP only if the gesture actually moved the bar, with the bar's final time
         * in ms.
         */
        void trimBarEnd(boolean isLeft, int endLocationTime);

        /**
         * Also used by progress scrubbing, which passes isLeft true together with the seek time.
         */
        void trimBarMove(boolean isLeft, int bartime);
    }

    enum LocationState {
        Location_none,//不激活
        Location_leftbar,//左边激活
        location_rightbar,//右边激活
    }


    /**
     * Set once by destroy(); ThumbnailHandler checks it before applying a bitmap.
     */
    private boolean destroyed;

    private TThumbGenerator thumbGenerator;
    /**
     * Timestamps in ms requested from the generator; index i maps to thumbContainer child i + 1.
     */
    private long[] thumbTimes;
    /**
     * Set with thumbWidth and thumbHeight in computeThumbnailLayout; thumbCount ImageViews are
     * created from it.
     */
    private int thumbCount;
    private int thumbWidth;
    private int thumbHeight;

    private View topLine, bottomLine;

    /* 缩略图容器 */
    private LinearLayout thumbContainer;
    private BTHorizontalScrollView thumbScroller;
    /* 开始、结束裁剪图标 */
    private ImageView leftTrimBar;
    private ImageView rightTrimBar;
    private ImageView progressDrag;
    private View progressTouchArea;
    private View leftDragArea;
    private View rightDragArea;
    /**
     * Touch x at ACTION_DOWN in the drag area's own coordinates. Because moveLeftBar/moveRightBar
     * shift the drag area with the bar, later getX values are relative to the moved area, so each
     * move offset approximates movement since the last shift.
     */
    private int dragStartX;
    /**
     * Touch x at ACTION_DOWN in the progress touch area, which updateProgress re-lays around the
     * marker.
     */
    private int progressStartX;
    private ImageView playButton;
    /* 裁剪起点左边空白区域 */
    private View leftMask;
    /* 裁剪终点右边空白区域 */
    private View rightMask;
    /* 裁剪后时间 */
    private TextView durationText;
    /* 删除 */
    private TextView deleteButton;

    private Drawable trimBarStartDrawable;
    private Drawable trimBarEndDrawable;
    private Drawable playDrawable;
    private Drawable stopDrawable;

    /* 最小裁剪时长 */
    private int minTrimDuration = 5000;
    /* 最大裁剪时长 */
    private int maxTrimDuration = 60 * 1000;

    /**
     * Pixel spans matching minTrimDuration and maxTrimDuration; -1 until computeThumbnailLayout
     * runs. moveLeftBar and moveRightBar keep the gap between the bars' inner edges within them.
     */
    private float minTrimWidth = -1;
    private float maxTrimWidth = -1;

    private Uri videoUri;
    private TMediaInfo mediaInfo;

    private TrimListener trimListener;

    /**
     * Cleared when the video is no longer than minTrimDuration; it gates only the two bar drag
     * areas, not the progress touch area.
     */
    private boolean touchEnabled = true;

    /* 缩略图两端预留的空间 */
    private final int edgePadding = dp2pixel(getContext(), 24);

    /**
     * Left edge of the left bar in this view's coordinates; -1 means use the default position
     * edgePadding.
     */
    private int leftBarPos = -1;

    /**
     * Left edge of the right bar; -1 means the default of right edge at width minus edgePadding.
     */
    private int rightBarPos = -1;

    /**
     * Applied to the scroller once, on the first layout pass.
     */
    private int initialScrollX = 0;

    /**
     * Together with userSeeking, decides in setPlayState whether the progress marker hides when
     * playback stops.
     */
    private boolean playClickEnabled = true;

    private boolean userSeeking = false;

    /**
     * Set on the first move beyond the dead zone so ACTION_UP reports trimBarEnd only after a real
     * drag.
     */
    private boolean draggingStart = false;
    private boolean draggingEnd = false;
    /**
     * Set when a bar is dragged or a scroll is reported with needChangePlayState true.
     */
    public boolean hasClipped = false;
    private LocationState locationState = LocationState.Location_none;

    /* 是否显示删除按钮 */
    private boolean showDeleteButton = false;

    /* 缩略图总宽度 */
    private int contentWidth = -1;
    /* 缩略图左右偏移 */
    private int edgeOffset = -1;

    /* 刷新进度数 */
    private int progressPosition = 0;

    /**
     * Set on the first layout pass so the initial scroll is applied once, after the thumbnail
     * children exist.
     */
    private boolean scrollPending = false;

    /**
     * Created on the constructing thread; thumbnail() posts every bitmap through it.
     */
    private ThumbnailHandler handler = new ThumbnailHandler(this);

    /**
     * When false, the next onScroll reports needChangePlayState false, and onScroll then sets it
     * true so later scrolls report true.
     */
    private boolean startAtZero;

    public TrimView(Context context, Uri videoUri, int leftBarPos, int rightBarPos,
                    int initialScrollX, TMediaInfo mediaInfo, boolean showDeleteButton) {
        super(context);

        this.showDeleteButton = showDeleteButton;
        this.leftBarPos = leftBarPos;
        this.rightBarPos = rightBarPos;
        this.initialScrollX = initialScrollX;
        if (initialScrollX == 0) {
            startAtZero = true;
        } else {
            startAtZero = false;
        }
        setBackgroundColor(0x80000000);

        this.videoUri = videoUri;
        this.mediaInfo = mediaInfo;

        // Children are created only when both the media info and the Uri are present; the layout,
        // touch and progress methods dereference those children.
        if (mediaInfo != null && videoUri != null) {
            loadDrawables();
            createChildViews();
        }
    }

    /**
     * 获取左裁剪按钮左边位置
     */
    public int getLeftTrimBarLeft() {
        return leftBarPos;
    }

    /**
     * 获取右裁剪按钮左边位置
     */
    public int getRightTrimBarLeft() {
        return rightBarPos;
    }

    /**
     * The position the left bar takes when leftBarPos is -1.
     */
    public int getDefaultLeftTrimBarLeft() {
        return edgePadding;
    }

    /**
     * 设置裁剪回调
     */
    public void setTrimListener(TrimListener trimListener) {
        this.trimListener = trimListener;
    }

    /**
     * 设置最短裁剪时长
     */
    public void setMinTrimDuration(int duration) {
        // Can only lower the minimum: with the default 5000, a call with 3000 takes effect and
        // 8000 is ignored. minTrimWidth is derived from it inside computeThumbnailLayout, so it
        // affects bar spacing only if called before that first layout computation.
        if (duration > minTrimDuration) {
            return;
        }

        minTrimDuration = duration;
    }

    /**
     * 设置最大裁剪时长
     */
    public void setMaxTrimDuration(int duration) {
        try {
            // Caps the value at the video length: 60000 on a 45000 ms video stores 45000. If
            // mediaInfo is null the exception is caught and the value is stored unchanged.
            if (duration > mediaInfo.mDuration) {
                duration = mediaInfo.mDuration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.maxTrimDuration = duration;
    }

    /**
     * 获取最大裁剪时长
     */
    public int getMaxTrimDuration() {
        return maxTrimDuration;
    }

    /**
     * 获取裁剪开始位置
     */
    public int getTrimStartTime() {
        // Measured at the left bar's inner (right) edge, so the bar's own width is outside the
        // trimmed range.
        return positionToTime(leftTrimBar.getRight(), false);
    }

    /**
     * 获取裁剪结束位置
     */
    public int getTrimEndTime() {
        // Measured at the right bar's inner (left) edge.
        return positionToTime(rightTrimBar.getLeft(), true);
    }

    /**
     * 加载图片资源
     */
    private void loadDrawables() {
        Resources res = getResources();
        trimBarStartDrawable = res.getDrawable(R.drawable.ic_trim_bar);
        trimBarEndDrawable = res.getDrawable(R.drawable.ic_trim_bar);
        playDrawable = res.getDrawable(R.drawable.video_clipper_btn_paly);
        stopDrawable = res.getDrawable(R.drawable.video_clipper_btn_stop);
    }

    /**
     * 创建子控件
     */
    private void createChildViews() {
        // Children are drawn in insertion order, so views added later (masks, label, buttons)
        // paint over the thumbnail strip added first.
        final Context context = getContext();

        LayoutParams childParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Views using these 1x1 params get their real bounds from explicit layout() calls in
        // layoutChildren and layoutThumbnailStrip.
        LayoutParams childParams2 = new LayoutParams(1, 1);

        /* 缩略图滚动条 */
        thumbScroller = new BTHorizontalScrollView(context);
        thumbScroller.setScrollListener(this);
        thumbScroller.setHorizontalScrollBarEnabled(false);
        thumbScroller.setVerticalScrollBarEnabled(false);
        thumbScroller.setHorizontalFadingEdgeEnabled(false);
        thumbScroller.setVerticalFadingEdgeEnabled(false);
        thumbScroller.setFadingEdgeLength(0);
        thumbScroller.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(thumbScroller, childParams2);
        /* 缩略图容器 */
        thumbContainer = new LinearLayout(context);
        // Wrap-content width is replaced by an explicit layout() to contentWidth plus edgeOffset
        // on both sides.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        thumbScroller.addView(thumbContainer, lp);
        /* 裁剪起始按钮 */
        leftTrimBar = new ImageView(context);
        leftTrimBar.setImageDrawable(trimBarStartDrawable);
        addView(leftTrimBar, childParams1);
        /* 裁剪结束按钮 */
        rightTrimBar = new ImageView(context);
        rightTrimBar.setImageDrawable(trimBarEndDrawable);
        addView(rightTrimBar, childParams1);

        topLine = new View(context);
        topLine.setBackgroundColor(Color.parseColor("#F6B10B"));
        // FrameLayout converts these params to its own type; the 3 px height becomes the measured
        // height that layoutChildren uses as the line thickness.
        addView(topLine, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 3));
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.parseColor("#F6B10B"));
        addView(bottomLine, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 3));

        progressDrag = new ImageView(context);
        progressDrag.setImageResource(R.drawable.ic_video_progress_drag);
        addView(progressDrag, childParams1);

        leftDragArea = new View(getContext());
        leftDragArea.setId(R.id.trim_view_border_left_drag);
        leftDragArea.setBackgroundColor(0x00000000);
        leftDragArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // Returning false lets the event go to views underneath when dragging is disabled.
                if (!touchEnabled) {
                    return false;
                }

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Adding 0.5 before the int cast rounds the x coordinate to the nearest
                        // pixel.
                        dragStartX = (int) (event.getX() + .5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // A tap without a qualifying move leaves draggingStart false and reports
                        // nothing.
                        if (draggingStart) {
                            if (trimListener != null) {
                                trimListener.trimBarEnd(true,
                                        positionToTime(leftTrimBar.getRight(), false));
                            }
                            draggingStart = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int offset = (int) (event.getX() + .5f) - dragStartX;
                        // Ignores a leftward move while the bar already sits at its leftmost
                        // position edgePadding.
                        if (leftTrimBar.getLeft() == edgePadding
                                && leftTrimBar.getLeft() + offset < leftTrimBar.getLeft()) {
                            return true;
                        }
                        // A 5 px dead zone on either side keeps small jitters from moving the bar.
                        if (offset > 5 || offset < -5) {
                            hasClipped = true;
                            playClickEnabled = false;
                            draggingStart = true;
                            trimListener.trimBarStart(true);
                            // moveLeftBar may shrink the offset to respect edge, minimum and
                            // maximum limits before the new time is read.
                            moveLeftBar(offset);
                            if (trimListener != null) {
                                trimListener.trimBarMove(true,
                                        positionToTime(leftTrimBar.getRight(), false));
                            }
                        }
                    }

                }
                // Consuming every event keeps the rest of the gesture coming to this area.
                return true;
            }
        });
        addView(leftDragArea, childParams1);

        rightDragArea = new View(getContext());
        rightDragArea.setId(R.id.trim_view_border_right_drag);
        rightDragArea.setBackgroundColor(0x00000000);
        rightDragArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                if (!touchEnabled) return false;

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        dragStartX = (int) (event.getX() + .5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (draggingEnd) {
                            if (trimListener != null) {
                                trimListener.trimBarEnd(false,
                                        positionToTime(rightTrimBar.getLeft(), true));
                            }
                            draggingEnd = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int offset = (int) (event.getX() + .5f) - dragStartX;
                        // Mirror of the left case: ignores a rightward move while the bar's right
                        // edge already sits at width minus edgePadding.
                        if (rightTrimBar.getRight() == getWidth() - edgePadding
                                && rightTrimBar.getRight() + offset > rightTrimBar.getRight()) {
                            return true;
                        }
                        if (offset > 5 || offset < -5) {
                            hasClipped = true;
                            playClickEnabled = false;
                            draggingEnd = true;
                            trimListener.trimBarStart(false);
                            moveRightBar(offset);
                            trimListener.trimBarMove(false,
                                    positionToTime(rightTrimBar.getLeft(), true));
                        }
                    }
                }

                return true;
            }
        });
        addView(rightDragArea, childParams1);

        progressTouchArea = new View(getContext());
        progressTouchArea.setBackgroundColor(0x00000000);
        progressTouchArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        progressStartX = (int) (event.getX() + .5f);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int offset = (int) (event.getX() + .5f) - progressStartX;
                        // Converts the marker's left edge shifted by the finger offset into a time
                        // in ms.
                        int newPosition = positionToTime(progressDrag.getLeft() + offset, false);
                        // These flags are set on any move, even one inside the 20 px dead zone.
                        userSeeking = true;
                        playClickEnabled = true;
                        // Larger 20 px dead zone; the target time is then clamped into the trimmed
                        // range before the marker moves.
                        if (offset > 20 || offset < -20) {
                            if (newPosition <= getTrimStartTime()) {
                                newPosition = getTrimStartTime();
                            }
                            if (newPosition >= getTrimEndTime()) {
                                newPosition = getTrimEndTime();
                            }
                            updateProgress(newPosition);
                            // Seeks are reported through the same trimBarMove callback as a left
                            // bar move.
                            trimListener.trimBarMove(true, newPosition);
                        }

                    }
                }

                return true;
            }
        });
        addView(progressTouchArea, childParams1);

        /* 裁剪起始按钮左灰色区域 */
        leftMask = new View(context);
        // The two masks dim the thumbnails outside the trimmed range; layoutMasks keeps them
        // against the bars.
        leftMask.setBackgroundColor(0x99000000);
        addView(leftMask, childParams2);
        /* 裁剪结束按钮右灰色区域 */
        rightMask = new View(context);
        rightMask.setBackgroundColor(0x99000000);
        addView(rightMask, childParams2);
        /* 裁剪时长 */
        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(14);
        durationText.setGravity(Gravity.CENTER);

        addView(durationText, childParams1);
        // The delete button exists only when requested; layoutChildren checks both the flag and
        // the field.
        if (showDeleteButton) {
            deleteButton = new TextView(context);
            deleteButton.setId(R.id.trim_delete_id);
            deleteButton.setTextColor(getResources().getColor(R.color.text_assist));
            deleteButton.setTextSize(16);
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setText(R.string.str_delete);
            addView(deleteButton, childParams1);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (trimListener != null) {
                        trimListener.onDeleteClick();
                    }
                }
            });
        }
        playButton = new ImageView(context);
        playButton.setId(R.id.trim_view_play_button);
        // Starts with the stop image; setPlayState swaps it with the play image as playback
        // changes.
        playButton.setImageDrawable(stopDrawable);

        final int padding = dp2pixel(getContext(), 15);
        playButton.setPadding(padding, padding, padding, padding);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With userSeeking cleared and playClickEnabled set, a later setPlayState(false,
                // true) hides the marker while setPlayState(false, false) keeps it.
                userSeeking = false;
                playClickEnabled = true;
                trimListener.changePlayState();
            }
        });
        addView(playButton, childParams1);
    }

    /**
     * 子布局显示规则
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout lays the children out first; layoutChildren then replaces those positions
        // with explicit bounds.
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren(left, top, right, bottom);
    }

    /**
     * 布局子控件
     */
    private void layoutChildren(int left, int top, int right, int bottom) {
        // Order matters: the bars are placed first because drag areas, masks, lines and the label
        // derive from their bounds, and the thumbnail strip is laid out before refreshTimeText and
        // updateProgress because positionToTime needs contentWidth and the scroller.
        final Context context = getContext();
        final int layoutWidth = right - left;
        final int timeLineTop = dp2pixel(context, 5);
        // Example: with leftBarPos -1, edgePadding 72 and a 30 px bar, the bar spans 72 to 102.
        int leftTrimBarLeft = leftBarPos == -1 ? edgePadding : leftBarPos;
        int leftTrimBarRight = leftTrimBarLeft + leftTrimBar.getMeasuredWidth();
        int leftTrimBarBottom = timeLineTop + leftTrimBar.getMeasuredHeight();
        leftTrimBar.layout(leftTrimBarLeft, timeLineTop, leftTrimBarRight, leftTrimBarBottom);
        // The drag area enlarges the bar's hit target by half the bar width plus 5dp on each side
        // and 20 px above and below. For the bar at 72 to 102 at density 3 it spans 42 to 132.
        int leftDragTop = leftTrimBar.getTop() - 20;
        int leftDragLet = leftTrimBar.getLeft()
                - leftTrimBar.getWidth() / 2 - BTScreenUtils.dp2px(getContext(), 5);
        int leftDragRight = leftTrimBar.getRight()
                + leftTrimBar.getWidth() / 2 + BTScreenUtils.dp2px(getContext(), 5);
        int leftDragBottom = leftTrimBar.getBottom() + 20;
        leftDragArea.layout(leftDragLet, leftDragTop, leftDragRight, leftDragBottom);
        // rightBarPos stores the bar's left edge, so its right edge is that plus the bar width; by
        // default the right edge is the width minus edgePadding.
        int rightTrimBarRight = rightBarPos != -1 ? rightBarPos
                + rightTrimBar.getMeasuredWidth() : layoutWidth - edgePadding;
        int rightTrimBarLeft = rightTrimBarRight - rightTrimBar.getMeasuredWidth();
        int rightTrimBarBottom = timeLineTop + rightTrimBar.getMeasuredHeight();
        rightTrimBar.layout(rightTrimBarLeft, timeLineTop, rightTrimBarRight, rightTrimBarBottom);
        int rightDragRight = rightTrimBar.getRight()
                + rightTrimBar.getWidth() / 2 + BTScreenUtils.dp2px(getContext(), 5);
        int rightDragTop = rightTrimBar.getTop() - 20;
        int rightDragLet = rightTrimBar.getLeft()
                - rightTrimBar.getWidth() / 2 - BTScreenUtils.dp2px(getContext(), 5);
        int rightDragBottom = rightTrimBar.getBottom() + 20;
        rightDragArea.layout(rightDragLet, rightDragTop, rightDragRight, rightDragBottom);

        // The label is right-aligned 20dp from the right edge and sits 12dp below the right drag
        // area.
        int durationRight = layoutWidth - dp2pixel(context, 20);
        int durationLeft = durationRight - durationText.getMeasuredWidth();
        int durationTop = rightDragBottom + dp2pixel(context, 12);
        int durationBottom = durationTop + durationText.getMeasuredHeight();
        durationText.layout(durationLeft, durationTop, durationRight, durationBottom);
        if (showDeleteButton) {
            if (deleteButton != null) {
                int deleteLeft = dp2pixel(context, 20);
                int deleteRight = deleteLeft + deleteButton.getMeasuredWidth();
                int deleteTop = leftTrimBar.getBottom() + dp2pixel(context, 14);
                int deleteBottom = deleteTop + deleteButton.getMeasuredHeight();
                deleteButton.layout(deleteLeft, deleteTop, deleteRight, deleteBottom);
            }
        }

        // The play button is centred horizontally directly below the bars.
        int playLeft = (layoutWidth - playButton.getMeasuredWidth()) / 2;
        int playRight = (layoutWidth + playButton.getMeasuredWidth()) / 2;
        int playTop = leftTrimBar.getBottom();
        int playBottom = playTop + playButton.getMeasuredHeight();
        playButton.layout(playLeft, playTop, playRight, playBottom);

        // The strip spans the full width, from timeLineTop down to the bars' bottom edge.
        layoutThumbnailStrip(0, timeLineTop, right - left, leftTrimBar.getBottom());

        int startLeft = leftTrimBar.getLeft();
        int startBottom = leftTrimBar.getBottom();
        leftMask.layout(0, timeLineTop, startLeft, startBottom);

        int endRight = rightTrimBar.getRight();
        rightMask.layout(endRight, timeLineTop, layoutWidth, startBottom);

        // The top and bottom lines run from the middle of the left bar to the middle of the right
        // bar, framing the selected range.
        int maskLineleft = leftTrimBar.getRight() - leftTrimBar.getMeasuredWidth() / 2;
        int maskLineRight = rightTrimBar.getLeft() + leftTrimBar.getMeasuredWidth() / 2;
        int maskLineBottom = timeLineTop + topLine.getMeasuredHeight();
        topLine.layout(maskLineleft, timeLineTop, maskLineRight, maskLineBottom);

        int maskLineBottomleft = leftTrimBar.getRight() - leftTrimBar.getMeasuredWidth() / 2;
        int maskLineBottomRight = rightTrimBar.getLeft() + leftTrimBar.getMeasuredWidth() / 2;
        int maskLineBottomTop = leftTrimBar.getBottom() - bottomLine.getMeasuredHeight();
        bottomLine.layout(maskLineBottomleft, maskLineBottomTop, maskLineBottomRight,
                leftTrimBar.getBottom());
        // These run after the strip is laid out, so the first pass already uses the computed
        // contentWidth and edgeOffset.
        refreshTimeText();
        updateProgress(progressPosition);
        layoutMasks();

    }

    /**
     * 布局缩略图滚动条
     */
    private void layoutThumbnailStrip(int left, int top, int right, int bottom) {

        Context context = getContext();

        thumbScroller.layout(left, top, right, bottom);

        // First pass only: marks the initial scroll as pending and fixes the padding before and
        // after the thumbnails.
        if (-1 == edgeOffset) {
            scrollPending = true;
            // At scroll 0 the default left bar's inner edge then falls at edgeOffset, which
            // positionToTime maps to time 0 when the bar is measured at its drawable's width.
            edgeOffset = edgePadding + trimBarStartDrawable.getIntrinsicWidth();
        }
        if (-1 == contentWidth) {
            int width = right - left;

            try {
                // The visible content width is the strip minus edgeOffset on both sides; the
                // whole-video width is derived from it.
                computeThumbnailLayout(width - edgeOffset * 2);
            } catch (Exception e) {

            }
        }
        // The container is padded by edgeOffset on both ends so the first and last frames can
        // scroll to the bars' inner edges.
        thumbContainer.layout(0, 0, contentWidth + edgeOffset * 2, bottom - top);

        // Children are built only once: a left padding view, thumbCount ImageViews, and a right
        // padding view, so the ImageView for thumbTimes[i] is child i + 1.
        if (thumbContainer.getChildCount() == 0) {
            View leftPad = new View(context);
            leftPad.setBackgroundColor(Color.TRANSPARENT);
            thumbContainer.addView(leftPad, edgeOffset, thumbHeight);

            for (int i = 0; i < thumbCount; i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.MATRIX);

                int width = thumbWidth;
                // The last thumbnail takes the remainder: contentWidth 1000 and thumbWidth 120
                // give 9 thumbnails, the last 1000 - 8 * 120 = 40 px wide.
                if (i == thumbCount - 1) {
                    width = contentWidth - (thumbCount - 1) * thumbWidth;
                }

                thumbContainer.addView(iv, width, thumbHeight);
            }

            View rightPad = new View(context);
            rightPad.setBackgroundColor(Color.TRANSPARENT);
            thumbContainer.addView(rightPad, edgeOffset, thumbHeight);

            startThumbnailGeneration();
        }

        // The initial scroll is applied after the container has its full width, so the scroll
        // position is within range.
        if (scrollPending) {
            scrollPending = false;
            thumbScroller.scrollTo(initialScrollX, 0);
        }

    }

    /**
     * 缩略图尺寸
     */
    private void computeThumbnailLayout(int maxContentWidth) {
        // Computes contentWidth, thumbnail size, count and timestamps, and the pixel spans for the
        // minimum and maximum trim duration; it runs while contentWidth is still -1.
        TMediaInfo info = mediaInfo;

        long duration = info.mDuration;
        //视频时长不超过最短裁剪时长时，禁止拖动裁剪条
        if (duration <= minTrimDuration) {
            touchEnabled = false;
        }
        //视频超过最大裁剪时长时按最大裁剪时长计算宽度
        long _maxTrimDuration = duration > maxTrimDuration ? maxTrimDuration : duration;
        try {
            // Example: maxContentWidth 900, max 60000 and a 150000 ms video give wide 2 and
            // remainder 30000, so contentWidth = 2 * 900 + 0.5 * 900 = 2250. A 45000 ms video
            // gives exactly 900.
            int wide = (int) (duration / _maxTrimDuration);
            contentWidth = wide * maxContentWidth
                    + (int) (((float) (duration - wide * _maxTrimDuration)
                    / _maxTrimDuration) * maxContentWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        thumbHeight = thumbScroller.getHeight();

        if (info.mVideoRotation == 0 || info.mVideoRotation == 180) {
            // Thumbnails keep the video's aspect ratio at the strip height: height 120 for a
            // 1920x1080 video gives 213 px.
            thumbWidth = thumbHeight * info.mVideoWidth / info.mVideoHeight;
        }
        // 旋转90或270度时宽高互换
        else {
            thumbWidth = thumbHeight * info.mVideoHeight / info.mVideoWidth;
        }

        // Rounded up so the thumbnails cover the whole width, the last one being trimmed in
        // layoutThumbnailStrip.
        thumbCount = (int) Math.ceil((double) contentWidth / thumbWidth);

        thumbTimes = new long[thumbCount];

        int interval = 0;//截图间隔
        try {
            // Integer spacing in ms, so timestamps start at 0 and step evenly: 150000 ms over 11
            // thumbnails gives 13636 ms apart.
            interval = info.mDuration / thumbCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < thumbCount; i++) {
            thumbTimes[i] = interval * i;
        }

        // Example: 5000 / 60000 * 900 = 75 px as the smallest gap between the bars' inner edges.
        minTrimWidth = minTrimDuration / ((float) _maxTrimDuration) * maxContentWidth;
        maxTrimWidth = (int) (maxTrimDuration / ((float) _maxTrimDuration) * maxContentWidth);
        // The maximum span never exceeds the visible content width.
        if (maxTrimWidth > maxContentWidth) {
            maxTrimWidth = maxContentWidth;
        }
        //最大显示宽度小于整体宽度
        if (maxTrimWidth < maxContentWidth) {
            Rect leftTrimBarRect = getViewRect(leftTrimBar);
            int width = leftTrimBarRect.width();
            leftTrimBarRect.left = (int) (leftTrimBarRect.right + maxTrimWidth);
            leftTrimBarRect.right = leftTrimBarRect.left + width;
            setViewRect(rightTrimBar, leftTrimBarRect);
            rightBarPos = leftTrimBarRect.left;
        }
    }

    /**
     * 生成缩略图
     */
    private void startThumbnailGeneration() {

        // Requests one frame per entry of thumbTimes; results arrive through thumbnail() on this
        // object.
        thumbGenerator = new TThumbGenerator();
        try {
            int gnlThumbWidth = thumbWidth;
            int gnlThumbHeight = thumbHeight;
            if (mediaInfo != null) {
                // showThumbnail rotates each bitmap by the video rotation, so for 90 or 270
                // degrees the requested size swaps width and height to end up thumbWidth by
                // thumbHeight.
                if (mediaInfo.mVideoRotation == 90
                        || mediaInfo.mVideoRotation == 270) {
                    gnlThumbWidth = thumbHeight;
                    gnlThumbHeight = thumbWidth;
                }
            }
            String vPath = videoUri.getPath();
            boolean isVidPathExist = false;
            // A Uri whose path names an existing file is opened by path; any other Uri goes
            // through the context-based init.
            if (!TextUtils.isEmpty(vPath)) {
                File vFile = new File(vPath);
                isVidPathExist = vFile.exists();
            }
            if (isVidPathExist) {
                thumbGenerator.init(vPath, gnlThumbWidth, gnlThumbHeight,
                        false);
            } else {
                thumbGenerator.init(getContext(), videoUri,
                        gnlThumbWidth, gnlThumbHeight, false);
            }
            thumbGenerator.generateThumbAsynchronouslyForTimes(thumbTimes, this);
        } catch (Exception e) {

        }
    }

    /**
     * 更新进度
     *
     * @param time
     */
    public void updateProgress(int time) {
        // Stored so each layout pass can re-place the marker at the same time after bar or scroll
        // changes.
        progressPosition = time;

        // Example: edgeOffset 102, contentWidth 2250, a 150000 ms video and scroll 0 put 30000 ms
        // at 450 + 102 = 552 px.
        int x = time2point(time) + edgeOffset;

        int progressWidth = progressDrag.getMeasuredWidth();
        int progressLeft = x - progressWidth / 2;
        // The marker's centre is clamped between the left bar's inner edge and the right bar's
        // inner edge.
        if (progressLeft < leftTrimBar.getRight()) {
            progressLeft = leftTrimBar.getRight() - progressWidth / 2;
        }
        if ((progressLeft + progressWidth / 2) > rightTrimBar.getLeft()) {
            progressLeft = rightTrimBar.getLeft() - progressWidth / 2;
        }
        int progressRight = progressLeft + progressWidth;
        int progressBottom = leftTrimBar.getBottom() + dp2pixel(getContext(), 5);
        setViewRect(progressDrag, new Rect(progressLeft, 0, progressRight, progressBottom));

        int startTime = positionToTime(leftTrimBar.getRight(), false);
        int endTime = positionToTime(rightTrimBar.getLeft(), true);
        if (time < startTime) {
            time = startTime;
        }
        if (time > endTime) {
            time = endTime;
        }
        time = time - startTime;
        timeParse(time);
        // The touch area extends one bar width beyond each side of the marker to make it easier to
        // grab.
        int touchAreLeft = progressDrag.getLeft() - leftTrimBar.getMeasuredWidth();
        int touchAreaRight = progressDrag.getRight() + leftTrimBar.getMeasuredWidth();
        int touchAreaBottom = progressDrag.getBottom();
        int touchAreaTop = progressDrag.getTop();
        setViewRect(progressTouchArea, new Rect(touchAreLeft, touchAreaTop, touchAreaRight, touchAreaBottom));
    }

    /** Measurement function */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures the children first, giving layoutChildren their measured sizes; the
        // view's own size is then overridden.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        int measuredWidth = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.EXACTLY == widthMode) {
            // EXACTLY uses the given size, AT_MOST uses the full screen width, and UNSPECIFIED
            // yields 0.
            measuredWidth = widthSize;
        } else if (MeasureSpec.AT_MOST == widthMode) {
            measuredWidth = getResources().getDisplayMetrics().widthPixels;
        }
        return measuredWidth;
    }

    private int measureHeight(int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = 0;
        if (MeasureSpec.EXACTLY == heightMode) {
            measuredHeight = heightSize;
        } else if (MeasureSpec.AT_MOST == heightMode) {
            // AT_MOST uses getPreferredHeight; UNSPECIFIED yields 0.
            measuredHeight = getPreferredHeight();
        }
        return measuredHeight;
    }

    /**
     * 控件高度
     */
    public int getPreferredHeight() {
        try {
            // Two times the trim bar drawable's intrinsic height plus 10dp; both terms read the
            // same drawable, and a missing drawable counts as 0.
            int leftHeight = trimBarEndDrawable == null ? 0 : trimBarEndDrawable
                    .getIntrinsicHeight();
            int width = trimBarEndDrawable == null ? 0 : trimBarEndDrawable.getIntrinsicHeight();
            return leftHeight + width
                    + dp2pixel(getContext(), 10);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void showProgressView(boolean visible) {
        if (visible) {
            // startAlphaAnimation takes true to fade the marker out and false to fade it in; the
            // touch area is shown or removed without animation.
            startAlphaAnimation(progressDrag, false);
            progressTouchArea.setVisibility(VISIBLE);
        } else {
            startAlphaAnimation(progressDrag, true);
            progressTouchArea.setVisibility(GONE);
        }
    }

    /**
     * 移动左按钮
     *
     * @param xDistance
     */
    private void moveLeftBar(int xDistance) {
        // Limits are applied in order and later ones win: left edge, maximum gap, minimum gap,
        // then no crossing. Example: edgePadding 72, bar left at 80, request -20 gives left 60, so
        // the move shrinks to -8.
        Rect leftTrimBarRect = getViewRect(leftTrimBar);
        int left = leftTrimBarRect.left + xDistance;
        //约束左边界
        if (left <= edgePadding) {
            xDistance = edgePadding - leftTrimBarRect.left;
        }
        //约束最大宽度
        Rect rightTrimBarrect = getViewRect(rightTrimBar);
        // Keeps the gap no wider than maxTrimWidth: inner edge 110, right bar at 1000, max 900 and
        // a request of -20 give 990 ≤ 1000, so the move becomes 1000 - 110 - 900 = -10.
        if ((leftTrimBarRect.right + xDistance + maxTrimWidth) <= rightTrimBarrect.left) {
            xDistance = (int) (rightTrimBarrect.left - leftTrimBarRect.right - maxTrimWidth);
        }
        //约束最小宽度
        if ((leftTrimBarRect.right + xDistance + minTrimWidth) >= rightTrimBarrect.left) {
            xDistance = (int) (rightTrimBarrect.left - leftTrimBarRect.right - minTrimWidth);
        }
        //越界约束
        if ((leftTrimBarRect.right + xDistance) >= rightTrimBarrect.left) {
            xDistance = rightTrimBarrect.left - leftTrimBarRect.right;
        }
        // Only the bar, its drag area and the left mask move here; the lines and marker follow on
        // the next layout pass.
        leftTrimBarRect.left = leftTrimBarRect.left + xDistance;
        leftTrimBarRect.right = leftTrimBarRect.right + xDistance;
        setViewRect(leftTrimBar, leftTrimBarRect);

        Rect leftAreRect = getViewRect(leftDragArea);
        leftAreRect.left += xDistance;
        leftAreRect.right += xDistance;
        setViewRect(leftDragArea, leftAreRect);

        Rect leftMaskRect = getViewRect(leftMask);
        leftMaskRect.right = leftTrimBarRect.left;
        setViewRect(leftMask, leftMaskRect);

        // Remembered so the next layout pass keeps the bar where the drag left it.
        leftBarPos = leftTrimBarRect.left;

        refreshTimeText();
        layoutMasks();
    }

    /**
     * 移动右按钮
     *
     * @param xDistance
     */
    private void moveRightBar(int xDistance) {
        final int viewWidth = getWidth();
        // Mirror of moveLeftBar with the same order: right edge, maximum gap, minimum gap, no
        // crossing, later limits winning.
        Rect rightTrimBarRect = getViewRect(rightTrimBar);
        int right = rightTrimBarRect.right + xDistance;
        if (right >= (viewWidth - edgePadding)) {
            xDistance = viewWidth - edgePadding - rightTrimBarRect.right;
        }

        Rect leftTrimBarRect = getViewRect(leftTrimBar);

        Rect newTrimBar = getViewRect(rightTrimBar);
        //约束最大宽度
        if ((newTrimBar.left + xDistance - maxTrimWidth) >= leftTrimBarRect.right) {
            xDistance = (int) (leftTrimBarRect.right + maxTrimWidth - newTrimBar.left);
        }
        //约束最小宽度
        if ((newTrimBar.left + xDistance - minTrimWidth) <= leftTrimBarRect.right) {
            xDistance = (int) (leftTrimBarRect.right + minTrimWidth - newTrimBar.left);
        }
        //越界约束
        if ((newTrimBar.left + xDistance) < leftTrimBarRect.right) {
            xDistance = leftTrimBarRect.right - newTrimBar.left;
        }

        newTrimBar.left += xDistance;
        newTrimBar.right += xDistance;
        setViewRect(rightTrimBar, newTrimBar);

        Rect rightAreRect = getViewRect(rightDragArea);
        rightAreRect.left += xDistance;
        rightAreRect.right += xDistance;
        setViewRect(rightDragArea, rightAreRect);

        Rect leftMaskRect = getViewRect(rightMask);
        leftMaskRect.left = newTrimBar.right;
        setViewRect(rightMask, leftMaskRect);
        // Stores the left edge, matching how layoutChildren reads rightBarPos.
        rightBarPos = newTrimBar.left;
        refreshTimeText();
        layoutMasks();
    }

    /**
     * 获取视图矩型
     */
    private Rect getViewRect(View view) {
        // Returns a new Rect from the view's current layout bounds, so callers can change it
        // freely.
        Rect rect = new Rect();
        rect.left = view.getLeft();
        rect.top = view.getTop();
        rect.right = view.getRight();
        rect.bottom = view.getBottom();
        return rect;
    }

    /**
     * 设置视图矩型
     */
    private void setViewRect(View view, Rect rect) {
        // Null views or rects are ignored, and an unchanged rect skips the layout call.
        if (view == null || rect == null) {
            return;
        }
        Rect oldRect = getViewRect(view);
        if (oldRect.equals(rect)) {
            return;
        }

        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * DIP转化像素
     */
    public static int dp2pixel(Context context, int dpValue) {
        // Rounds to the nearest pixel: 24dp at density 3 becomes 72 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 像素转化DIP
     */
    public static int pixle2dp(Context context, int pixelValue) {
        // Inverse of dp2pixel with the same rounding.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pixelValue / scale + 0.5f);
    }

    /**
     * 像素转化成时间
     */
    private int positionToTime(int position, boolean isRightPosition) {
        // Turns a view x into an x within the thumbnails by adding the scroll and removing the
        // left padding, then scales by the share of contentWidth. Example: 552 px at scroll 0 with
        // edgeOffset 102 and contentWidth 2250 is 450 / 2250 = 0.2 of 150000 ms, i.e. 30000.
        // Positions before edgeOffset give negative times.
        float xOffset = position + thumbScroller.getScrollX() - edgeOffset;
        float f = xOffset / contentWidth;
        return (int) (f * mediaInfo.mDuration);
    }

    /**
     * 时间转化像素
     */
    public int time2point(int time) {
        if (mediaInfo != null) {
            // Inverse of positionToTime without edgeOffset; callers add it. The int cast
            // truncates, and the result is 0 without media info.
            float xOffset = (float) time / mediaInfo.mDuration * contentWidth;
            return (int) xOffset - thumbScroller.getScrollX();
        } else {
            return 0;
        }
    }

    /**
     *  获取缩略图滚动位置
     */
    public int getThumbnailScrollX() {
        // Returns 0 when the child views were never created.
        if (thumbScroller != null) {
            return thumbScroller.getScrollX();
        }
        return 0;
    }

    /**
     * 刷新时间数值
     */
    private void refreshTimeText() {
        // Shows the span between the bars' inner edges, capped at maxTrimDuration.
        int startTime = positionToTime(leftTrimBar.getRight(), false);
        int endTime = positionToTime(rightTrimBar.getLeft(), true);
        int trimDuration = endTime - startTime;
        trimDuration = trimDuration > maxTrimDuration ? maxTrimDuration : trimDuration;
        final String timeText = timeParse(trimDuration);
        durationText.setText(timeText);
    }

    /**
     * 时间格式化
     */
    public static String timeParse(long duration) {
        String time = "";
        // Example: 75500 ms gives minute 1 and second 15, so "1:15"; 9000 ms gives "0:09". Minutes
        // are not padded and leftover milliseconds are dropped.
        long minute = duration / 60000;
        long seconds = duration % 60000;
        long second = seconds / 1000;
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }

    /**
     * 布局左右遮罩
     */
    private void layoutMasks() {
        int scrollX = thumbScroller.getScrollX();

        int offset = edgeOffset;

        // The left mask always reaches the left bar's left edge, so the dimmed area grows and
        // shrinks with the bar.
        int leftOffset = leftTrimBar.getLeft();
        Rect leftMaskRect = getViewRect(leftMask);
        leftMaskRect.left = getLeft();
        leftMaskRect.right = leftOffset;
        setViewRect(leftMask, leftMaskRect);

        // The right mask starts at the right bar's right edge.
        int rightOffset = rightTrimBar.getRight();

        int width = thumbContainer.getWidth() - scrollX - thumbScroller.getWidth();
        width = width > offset ? thumbScroller.getWidth() : thumbScroller.getWidth();
        Rect rightMaskRect = getViewRect(rightMask);
        rightMaskRect.left = rightOffset;
        rightMaskRect.right = getRight();
        setViewRect(rightMask, rightMaskRect);
    }

    /**
     * 设置播放状态
     */
    public void setPlayState(boolean playing, boolean showProgress) {
        // Playing always shows the marker. When stopped, showProgress chooses which flag keeps it:
        // userSeeking when true, playClickEnabled when false.
        if (playing) {
            playButton.setImageDrawable(stopDrawable);
            showProgressView(true);
        } else {
            playButton.setImageDrawable(playDrawable);
            if (showProgress) {
                if (!userSeeking) {
                    showProgressView(false);
                }
            } else {
                if (!playClickEnabled) {
                    showProgressView(false);
                }
            }
        }
    }

    /**
     * 监听缩略图滚动
     */
    @Override
    public void onScroll(int scrollX, int scrollY) {
        // Scrolling changes which time lies under the left bar, so the new start time is reported
        // on every scroll.
        int startTime = positionToTime(leftTrimBar.getRight(), false);
        if (startAtZero) {
            if (trimListener != null) {
                hasClipped = true;
                trimListener.onScroll(startTime, true);
            }
            // After a reported scroll, the marker is faded out.
            showProgressView(false);
        } else {
            trimListener.onScroll(startTime, false);
        }
        // From here on every scroll reports needChangePlayState true.
        startAtZero = true;
        layoutMasks();
    }

    /**
     * 注销
     */
    public void destroy() {
        // Repeated calls do nothing.
        if (destroyed) {
            return;
        }

        // Set before the async cleanup, so ThumbnailHandler ignores bitmaps that arrive meanwhile.
        destroyed = true;

        // The generator is cancelled and released on a background executor rather than on the
        // calling thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (thumbGenerator == null) {
                    return;
                }

                thumbGenerator.cancel();
                thumbGenerator.uninit();
                thumbGenerator = null;
            }
        });

    }

    /**
     * 缩略图回调
     *
     * @param generator 缩略图生成器
     * @param timeSpec  时间索引源
     * @param thumbnail 缩略图
     * @param timeInMS  时间值
     * @param success   成功标志
     */
    @Override
    public void thumbnail(TThumbGenerator generator, String timeSpec, final Bitmap thumbnail,
                          long timeInMS, boolean success) {
        // Failed frames are ignored and their ImageView stays empty.
        if (!success) {
            return;
        }

        int thumbIndex = -1;
        // Maps the returned timestamp back to its slot by exact match against thumbTimes; a time
        // that matches no entry is dropped.
        for (int i = 0; i < thumbCount; i++) {
            if (timeInMS == thumbTimes[i]) {
                thumbIndex = i;
                break;
            }
        }

        if (thumbIndex == -1) {
            return;
        }

        // The bitmap is handed to the handler so the ImageView is updated on the handler's thread;
        // arg1 adds one to skip the left padding view.
        Message msg = handler.obtainMessage();
        msg.arg1 = thumbIndex + 1;
        msg.obj = thumbnail;
        handler.sendMessage(msg);

    }

    private void showThumbnail(int arg1, Bitmap thumbnail) {
        if (thumbnail != null) {
            // The thumbnail is rotated by the video rotation and moved back into positive
            // coordinates. Rotating w by h by 90 degrees places x in -h to 0, so it is shifted
            // right by h; 180 shifts by (w, h), and 270 shifts down by w. Other angles get
            // rotation only.
            Matrix matrix = new Matrix();

            int width = thumbnail.getWidth();
            int height = thumbnail.getHeight();

            int rotation = mediaInfo == null ? 0 : mediaInfo.mVideoRotation;
            matrix.postRotate(rotation);
            switch (rotation) {
                case 0:
                    break;
                case 90:
                    matrix.postTranslate(height, 0);
                    break;
                case 180:
                    matrix.postTranslate(width, height);
                    break;
                case 270:
                    matrix.postTranslate(0, width);
                    break;
            }

            ImageView iv = (ImageView) thumbContainer.getChildAt(arg1);
            iv.setImageBitmap(thumbnail);
            // The matrix takes effect because these ImageViews use ScaleType.MATRIX.
            iv.setImageMatrix(matrix);
        }
    }

    /**
     * true fades a visible view out and false fades a gone view in, each over 100 ms; a view
     * already in the target state is left alone. Visibility is set right after the animation
     * starts.
     */
    public void startAlphaAnimation(ImageView view, boolean isShow){
        if(isShow){
            if (view.getVisibility() == VISIBLE) {
                view.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(100);
                view.startAnimation(alphaAnimation);
                view.setVisibility(GONE);
            }
        }else{
            if (view.getVisibility() == GONE) {
                view.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(100);
                view.startAnimation(alphaAnimation);
                view.setVisibility(VISIBLE);
            }
        }

    }

    public void setPlayClick(boolean playClick) {
        // Sets the flag setPlayState checks when playback stops without showProgress.
        playClickEnabled = playClick;
    }

    /**
     * Returns the scroller's screen x and y, its width minus 42dp, and its height; all four are 0
     * when the child views were never created.
     */
    public int[] getThumbnailScrollerPointInScreen() {
        if (thumbScroller != null) {
            int[] location = new int[2];
            int[] size = new int[2];
            thumbScroller.getLocationOnScreen(location);
            size[0] = thumbScroller.getWidth() - ScreenUtils.dp2px(getContext(),42f);
            size[1] = thumbScroller.getHeight();
            return new int[]{location[0], location[1], size[0], size[1]};
        }
        return new int[4];
    }
}
