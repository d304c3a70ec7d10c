/*
 * Draws synchronized song lyrics as a vertical list centered on one row, with the playing row
 * highlighted and the rows around it fading with distance. Playback time arrives through
 * seekLrcToTime. It finds the row now playing and either starts a short Scroller animation or
 * jumps straight there. computeScroll then commits the finished animation through seekLrc.
 * Vertical finger drags browse rows by moving currentIndex, and 2.5 seconds after release the view
 * returns to playIndex. A tap is reported to the listener instead. The touch handlers and the
 * time-driven scrolling share currentIndex, playIndex, scrollOffsetY, touchMode and lastLrcTime.
 */
package com.dw.btime.common.music.lrcview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.music.lrc.ILrcView;
import com.dw.btime.config.music.lrc.ILrcViewListener;
import com.dw.btime.config.music.lrc.LrcRow;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.parent.R;

import java.util.List;

public class LrcView extends View implements ILrcView {
    public static final String TAG = "LrcView";

    public static final int DISPLAY_MODE_NORMAL = 0;
    public static final int DISPLAY_MODE_SEEK = 1;
    public static final int DISPLAY_MODE_SCALE = 2;

    private List<LrcRow> lrcRows;
    /**
     * Minimum vertical movement in pixels before a drag switches the view into seek mode; anything
     * shorter ends as a tap.
     */
    private int touchSlop = 10;
    private int touchMode = DISPLAY_MODE_NORMAL;
    private float touchDownY;
    /**
     * Row being played, drawn in the highlight color; it can differ from currentIndex while the
     * user browses.
     */
    private int playIndex = 0;
    /**
     * Row drawn at the vertical center of the view; onDraw lays every other row out relative to
     * it.
     */
    private int currentIndex = 0;
    private int highlightColor = 0xffffff00;
    private int normalColor = 0xffffffff;
    private int defaultActiveColor = 0xff00ffff;
    private int defaultProgressColor = 0xff00ffff;
    private int smallTextSize = 15;
    private int minSmallTextSize = 13;
    private int maxSmallTextSize = 18;
    private int textSize = 23;
    private int minTextSize = 15;
    private int maxTextSize = 35;
    private int lineSpacing = 10;
    private int displayMode = DISPLAY_MODE_NORMAL;
    private String loadingTipText = getResources().getString(R.string.str_treasury_downloading_lrc);
    private ILrcViewListener lrcListener;
    /**
     * Start time of the row after the one just reached, so seekLrcToTime ignores times before it;
     * 0 means no row has been reached since the last reset or end-of-list scroll.
     */
    private long lastLrcTime = 0;
    private boolean dragging = false;
    private boolean playing = false;
    /**
     * Set when a browse gesture ends while paused, so setIsPlaying(true) can snap back to
     * playIndex later.
     */
    private boolean pendingSeek = false;
    private Scroller scroller;
    /**
     * Extra upward shift applied to every drawn row while a scroll animation runs; it follows the
     * Scroller's Y and returns to 0 when the animation commits.
     */
    private int scrollOffsetY;
    private PointF firstPointer = new PointF();
    private PointF secondPointer = new PointF();
    private boolean touching = false;
    private int horizontalPadding;
    private TextPaint textPaint;
    /**
     * Distance the rows slide in one animated step, recomputed from the real layout heights before
     * each scroll.
     */
    private int lineOffset;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The whole setup runs inside a catch, so a failing attribute lookup leaves the field defaults
     * in place instead of failing inflation. A missing text-size attribute gives 32 px, and
     * missing spacing gives 10 px.
     */
    public LrcView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs);
        try {
            scroller = new Scroller(context, new LinearInterpolator());
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LrcView, defstyle, 0);
            highlightColor = typedArray.getColor(R.styleable.LrcView_hign_light_color, getResources().getColor(R.color.text_white));
            normalColor = typedArray.getColor(R.styleable.LrcView_normal_color, getResources().getColor(R.color.text_white));
            lineSpacing = typedArray.getDimensionPixelSize(R.styleable.LrcView_line_spacing, 10);
            textSize = typedArray.getDimensionPixelSize(R.styleable.LrcView_lrc_text_size, 32);
            horizontalPadding = typedArray.getDimensionPixelSize(R.styleable.LrcView_padding_l_and_r, 50);
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Initial step of one text height plus spacing; seekLrcToTime replaces it with
            // measured heights.
            lineOffset = textSize + lineSpacing;
            if (Build.VERSION.SDK_INT == 28 && BTDeviceInfoUtils.isHUAWEI()) {
                // 华为 Android 9 设备关闭当前view的硬件加速
                try {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                DWViewUtils.closeHDWIInO_MR1(this);
            }
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(ILrcViewListener listener) {
        lrcListener = listener;
    }

    public void setLoadingTipText(String loadingTipText) {
        this.loadingTipText = loadingTipText;
        postInvalidate();
    }

    /**
     * Completes a snap-back that resumeAfterDelay postponed because playback was paused.
     */
    public void setIsPlaying(boolean playing) {
        this.playing = playing;
        if (this.playing) {
            if (pendingSeek) {
                pendingSeek = false;
                seekLrc(playIndex, false);
            }
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. The Y value drives the slide offset, and the X
        // value carries the target row index plus one, as set by startScroll in seekLrcToTime.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollOffsetY = scroller.getCurrY();
            if (scroller.isFinished()) {
                int seekPosition = scroller.getCurrX();
                // For example, startScroll(5, ...) ends with playIndex 4; X values of 0 or 1 both
                // map to row 0.
                playIndex = seekPosition > 1 ? seekPosition - 1 : 0;
                currentIndex = playIndex;
                seekLrc(playIndex, false);
                // The offset is cleared in the same step that moves currentIndex one row down, so
                // the view does not jump when the animation ends.
                scrollOffsetY = 0;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        if (lrcRows == null || lrcRows.size() == 0) {
            if (loadingTipText != null) {
                textPaint.setColor(highlightColor);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(loadingTipText, width / 2, height / 2 - textSize, textPaint);
            }
            return;
        }
        if (currentIndex < 0 || currentIndex >= lrcRows.size()) {
            return;
        }
        final int xPos = width / 2;
        String text = getLrcText(currentIndex);
        Point point = BTScreenUtils.getDisplaySize(getContext());
        if (currentIndex == playIndex) {
            textPaint.setColor(highlightColor);
        } else {
            textPaint.setColor(normalColor);
        }

        // Text wraps at the display width minus both paddings, not the view width, so a row can
        // span several lines and its height varies.
        StaticLayout layout = new StaticLayout(text, textPaint, point.x - horizontalPadding * 2,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        final int centralLineHeight = layout.getHeight() / 2;
        // Centers the current row vertically. For example, with a view 600 high and a two-line
        // layout 60 high, the layout's top is at 300 - 30 = 270.
        final int centralYPos = height / 2 - centralLineHeight;
        canvas.save();
        canvas.translate(xPos, centralYPos - scrollOffsetY);
        layout.draw(canvas);
        canvas.restore();

        //绘制上一句
        int alpha = 40;
        int preIndex = currentIndex - 1;
        if (preIndex >= 0) {
            StaticLayout preLayout = new StaticLayout(getLrcText(preIndex), textPaint, point.x - horizontalPadding * 2,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            int yPos = centralYPos - lineSpacing - preLayout.getHeight();
            // Walks upward until a row's top would sit above minus one text size, which is roughly
            // off-screen.
            while (yPos > -textSize) {
                if (preIndex < 0) {
                    break;
                }
                text = getLrcText(preIndex);
                if (preIndex == playIndex) {
                    textPaint.setColor(highlightColor);
                } else {
                    textPaint.setColor(getLineColor(alpha));
                }
                preLayout = new StaticLayout(text, textPaint, point.x - horizontalPadding * 2,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.save();
                canvas.translate(xPos, yPos - scrollOffsetY);
                preLayout.draw(canvas);
                canvas.restore();
                alpha = alpha - 10;
                preIndex--;
                // Measures the next row up (an empty layout once preIndex is -1) so its top can be
                // placed one spacing above the row just drawn.
                preLayout = new StaticLayout(getLrcText(preIndex), textPaint, point.x - horizontalPadding * 2,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                yPos -= lineSpacing + preLayout.getHeight();
            }
        }

        //绘制下一句
        alpha = 40;
        final int topHeight = centralYPos + lineSpacing + layout.getHeight();
        int nextIndex = currentIndex + 1;
        int yPos = topHeight;
        // Walks downward from just below the current row, stopping at the view's bottom edge or
        // the last row.
        while (yPos < height) {
            if (nextIndex >= lrcRows.size()) {
                break;
            }
            text = getLrcText(nextIndex);
            if (nextIndex == playIndex) {
                textPaint.setColor(highlightColor);
            } else {
                textPaint.setColor(getLineColor(alpha));
            }
            layout = new StaticLayout(text, textPaint, point.x - 2 * horizontalPadding,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            canvas.save();
            canvas.translate(xPos, yPos - scrollOffsetY);
            layout.draw(canvas);
            canvas.restore();
            yPos += lineSpacing + layout.getHeight();
            alpha = alpha - 10;
            nextIndex++;
        }
    }

    /**
     * Maps the fade value to a color resource in bands. For example, 30 falls in the 26-35 band
     * and returns white_translate_35, 20 returns white_translate_25, and 0 or anything negative
     * returns white_translate_0.
     */
    private int getLineColor(int alpha) {
        if (alpha <= 40 && alpha > 35) {
            return getResources().getColor(R.color.white_translate_40);
        } else if (alpha <= 35 && alpha > 25) {
            return getResources().getColor(R.color.white_translate_35);
        } else if (alpha <= 25 && alpha > 10) {
            return getResources().getColor(R.color.white_translate_25);
        } else if (alpha <= 10 && alpha > 0) {
            return getResources().getColor(R.color.white_translate_10);
        } else {
            return getResources().getColor(R.color.white_translate_0);
        }
    }

    /**
     * Returns an empty string for any missing row, so callers can build layouts for neighbours
     * such as i - 2 without checking bounds.
     */
    private String getLrcText(int index) {
        if (lrcRows == null || lrcRows.isEmpty()) {
            return "";
        }
        if (index < 0 || index >= lrcRows.size()) {
            return "";
        }
        return lrcRows.get(index).content;
    }

    /**
     * Jumps both the highlighted and the centered row to position with no animation. The listener
     * hears about it only when notify is true, and every call inside this class passes false.
     */
    public void seekLrc(int position, boolean notify) {
        if (lrcRows == null || position < 0 || position > lrcRows.size()) {
            return;
        }

        try {
            LrcRow row = lrcRows.get(position);
            playIndex = position;
            currentIndex = position;
            postInvalidate();
            if (lrcListener != null && notify) {
                lrcListener.onLrcSeeked(position, row);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no lyrics, touches go to the default View handling. Otherwise the method returns
        // true so the rest of the gesture keeps arriving here.
        if (lrcRows == null || lrcRows.size() == 0) {
            return super.onTouchEvent(event);
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    touching = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == DISPLAY_MODE_SCALE) {
                        break;
                    }
                    handleTouchMove(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture that moved past the slop schedules the snap-back. One that never
                    // left normal mode counts as a tap.
                    if (touchMode == DISPLAY_MODE_SEEK) {
                        resumeAfterDelay();
                    } else {
                        handleTapUp(event);
                    }
                    // 取消时只处理一次，不再执行 ACTION_UP 的处理
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchMode == DISPLAY_MODE_SEEK) {
                        resumeAfterDelay();
                    } else {
                        handleTapUp(event);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    private void handleTapUp(MotionEvent event) {
        if (lrcListener != null) {
            lrcListener.onLrcClick();
        }
    }

    /**
     * After 2.5 seconds, either recenters on the playing row or leaves pendingSeek set if playback
     * is paused. Resetting touchMode to normal lets seekLrcToTime resume scrolling.
     */
    private void resumeAfterDelay() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    pendingSeek = false;
                    seekLrc(playIndex, false);
                } else {
                    pendingSeek = true;
                }
                touchMode = DISPLAY_MODE_NORMAL;
            }
        }, 2500);
    }

    private void handleTouchMove(MotionEvent event) {
        float y = event.getY();
        float offsetY = y - touchDownY;
        // Movement under touchSlop keeps normal mode, so the release is still treated as a tap.
        if (Math.abs(offsetY) < touchSlop) {
            return;
        }
        touchMode = DISPLAY_MODE_SEEK;
        int progress = (int) offsetY;
        // Each full text height of travel moves one row, and dragging up moves forward. For
        // example, with textSize 32 and a 70 px upward drag, 70 / 32 = 2 rows are added to
        // currentIndex.
        int number = Math.abs(progress / textSize);
        if (offsetY < 0) {
            currentIndex += number;
        } else if (offsetY > 0) {
            currentIndex -= number;
        }
        currentIndex = Math.min(Math.max(0, currentIndex), lrcRows.size() - 1);
        if (number > 0) {
            // The reference point moves only when at least one row was crossed, so slow drags add
            // up across move events.
            touchDownY = y;
            invalidate();
        }
    }

    private void setTwoPointerLocation(MotionEvent event) {
        firstPointer.x = event.getX(0);
        firstPointer.y = event.getY(0);
        secondPointer.x = event.getX(1);
        secondPointer.y = event.getY(1);
    }

    private void setNewFontSize(int change) {
        textSize += change;
        textSize = Math.max(textSize, minTextSize);
        textSize = Math.min(textSize, maxTextSize);
        smallTextSize += change;
        smallTextSize = Math.max(smallTextSize, minSmallTextSize);
        smallTextSize = Math.min(smallTextSize, maxSmallTextSize);
    }

    @Override
    public void setLrc(List<LrcRow> lrcRows) {
        // Stores the list reference itself, so reset and unInit later clear the caller's list
        // object too.
        this.lrcRows = lrcRows;
        postInvalidate();
    }

    /**
     * Stops any running scroll animation while an external position drag is in progress;
     * seekLrcToTime does nothing while dragging is set.
     */
    public void startDrag() {
        dragging = true;
        if (scroller != null) {
            scroller.abortAnimation();
        }
    }

    /**
     * Treats pos as a playback time and centers the row playing at that time. For example, rows
     * starting at 0, 5000 and 9000 with pos 6000 stop at i = 2 and seek row 1.
     */
    public void endDrag(int pos) {
        long time = (long) pos;
        if (lrcRows == null || lrcRows.isEmpty()) {
        } else if (time >= lrcRows.get(lrcRows.size() - 1).time) {
            seekLrc(lrcRows.size() - 1, false);
        } else {
            for (int i = 0; i < lrcRows.size(); i++) {
                if (lrcRows.get(i).time > time) {
                    seekLrc(i - 1, false);
                    break;
                }
            }
        }
        // A non-zero value lets any later time of at least 1 past the backward check. It also
        // makes the next row change take the animated branch, because last > 0.
        lastLrcTime = 1;
        dragging = false;
    }

    public void reset() {
        if (lrcRows != null) {
            lrcRows.clear();
        }
        playIndex = 0;
        currentIndex = 0;
        lastLrcTime = 0;
    }

    @Override
    public void seekLrcToTime(long time) {
        if (lrcRows == null || lrcRows.size() == 0) {
            return;
        }
        //如果在选择歌词、滚动歌词、拖动进度条的过程中，不执行歌词滚动的操作
        if (touchMode != DISPLAY_MODE_NORMAL) {
            return;
        }
        if (dragging) {
            return;
        }
        // While an animation is still running, new times are ignored so it is not restarted
        // midway.
        if (!scroller.isFinished() && scroller.timePassed() < scroller.getDuration()) {
            return;
        }

        if (time <= lrcRows.get(0).time) {
            seekLrc(0, false);
            return;
        }

        //防止歌词上下往复
        if (lastLrcTime > time) {
            return;
        }
        final int size = lrcRows.size();
        for (int i = 0; i < lrcRows.size(); i++) {
            // Reached after lastLrcTime was set to the last row's start time. This final step
            // scrolls onto the last row and resets lastLrcTime to 0.
            if (lastLrcTime >= lrcRows.get(size - 1).time) {
                if (getVisibility() == View.VISIBLE) {
                    Point point = BTScreenUtils.getDisplaySize(getContext());
                    StaticLayout layout = new StaticLayout(getLrcText(lrcRows.size() - 2), textPaint, point.x - horizontalPadding * 2,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    StaticLayout layout2 = new StaticLayout(getLrcText(lrcRows.size() - 1), textPaint, point.x - horizontalPadding * 2,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    // The slide distance is the gap between the centers of the last two rows. For
                    // example, heights 40 and 80 with spacing 10 give 10 + 20 + 40 = 70.
                    lineOffset = lineSpacing + layout.getHeight() / 2 + layout2.getHeight() / 2;
                    lastLrcTime = 0;
                    scroller.abortAnimation();
                    scroller.startScroll(size, 0, 0, lineOffset, 400);
                    playIndex = size - 1;
                    postInvalidate();
                } else {
                    seekLrc(size - 1, false);
                }
                break;
            }

            // The first row starting after time is the next row, so the one before it, i - 1, is
            // playing now.
            if (lrcRows.get(i).time > time) {
                long last = lastLrcTime;
                lastLrcTime = lrcRows.get(i).time;
                if (getVisibility() == VISIBLE) {
                    // When last is 0, no row was reached before this one, so the highlight moves
                    // without a slide animation.
                    if (last > 0) {
                        Point point = BTScreenUtils.getDisplaySize(getContext());
                        StaticLayout layout = new StaticLayout(getLrcText(i - 2), textPaint, point.x - horizontalPadding * 2,
                                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                        StaticLayout layout2 = new StaticLayout(getLrcText(i - 1), textPaint, point.x - horizontalPadding * 2,
                                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                        lineOffset = lineSpacing + layout.getHeight() / 2 + layout2.getHeight() / 2;
                        scroller.abortAnimation();
                        // The X start of i carries the target row to computeScroll, and Y runs
                        // from 0 to lineOffset over 400 ms.
                        scroller.startScroll(i, 0, 0, lineOffset, 400);
                    }
                    playIndex = i != 0 ? i - 1 : 0;
                    postInvalidate();
                } else {
                    // While hidden, the view jumps directly instead of animating.
                    seekLrc(i - 1, false);
                }
                break;
            }
        }
    }

    /**
     * Empties the list and drops the reference, so the next draw shows the loading tip again until
     * setLrc is called.
     */
    public void unInit() {
        if (lrcRows != null) {
            lrcRows.clear();
            lrcRows = null;
        }
    }

    public boolean lrcRowsIsEmpty() {
        if (lrcRows == null || lrcRows.isEmpty()) {
            return true;
        }
        return false;
    }
}
