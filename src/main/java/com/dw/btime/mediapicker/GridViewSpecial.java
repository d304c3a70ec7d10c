/*
 * Draws a scrollable grid of media cells, grouped into date sections with title rows, and handles
 * taps, flings, long presses and drag-to-multi-select on it. Nothing is laid out until start() is
 * called. After that, onLayout works out the square cell size, the column count, the scroll limits
 * and a MediaGridAdapter; the adapter draws thumbnails and titles and answers line and title
 * lookups, while this view paints the selection, video and cloud overlays on top. onTouchEvent
 * first runs its own slide-select and auto-scroll logic, then passes every event to a
 * GestureDetector, whose listener maps points to global image indices through
 * computeSelectedIndex. All scrolling goes through the overridden scrollTo, which clamps the
 * offset and reports it to the Listener; in vertical mode the position is also mirrored to an
 * optional MediaPickerSlider. Call setListener and setImageList before start(), and call stop() to
 * release the adapter.
 */
package com.dw.btime.mediapicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.core.imageloader.OutOfMemoryException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.MediaGridAdapter;

/**
 * Implements SliderCallBack, so a bound slider can drive the vertical scroll through sliding() and
 * can ask whether a finger is down or a fling is running before it moves itself.
 */
public class GridViewSpecial extends View implements MediaPickerSlider.SliderCallBack {

    private static final String logTag = GridViewSpecial.class.getSimpleName();

    /**
     * AUTO_FIT as the configured column count makes computeLayout derive the count from the
     * preferred column width.
     */
    public static final int AUTO_FIT = -1;
    public static final int INDEX_NONE = -1;
    public static final int SCROLL_HORIZONTAL = 0;
    public static final int SCROLL_VERTICAL = 1;
    /**
     * Static and rewritten by every constructor from a dimension resource, so all instances share
     * the last value read.
     */
    public static int sTitleTextSize = 0;
    /**
     * A linear interpolator is used for both fling scrollers and the 200 ms scroll-to-pressed
     * animation, so those motions do not ease in or out.
     */
    private static final Interpolator flingInterpolator = new LinearInterpolator();
    /**
     * Static and set in computeLayout to 10 dp; it is the step in pixels that each auto-scroll
     * tick moves.
     */
    private static int autoScrollDistance;

    /**
     * Cell geometry rebuilt on every layout: cellWidth always equals cellHeight, spacing is the
     * gap between cells, offset is the cross-axis start that centres the lines, and padding is
     * reset to an empty Rect by loadCameraBitmap.
     */
    public static class LayoutMetrics {
        public int cellWidth;
        public int cellHeight;
        public int spacing;
        public int offset;
        public Rect padding;

        LayoutMetrics() {
        }
    }

    /**
     * Callbacks the grid uses to query selection state and to report taps, scroll position and
     * slide-selection ranges. onLayout calls onLayoutComplete with no null check, and start()
     * asserts that a listener has been set.
     */
    public interface Listener {
        boolean hideSelectOverlayForce();

        boolean isPhotoSelected();

        boolean isOverMaxNum();

        boolean atCloud(IImage image);

        boolean isSelected(IImage image);

        /**
         * Receives the scroll offset as a fraction of the scroll range, or 0 when the range is not
         * positive.
         */
        void onScroll(float offset);

        void onLayoutComplete(boolean changed);

        void onSelectStart(boolean select);

        /**
         * startSlideSelect passes the starting index in all three slots with true as the last
         * argument. updateSlideSelection passes the anchor index, the new index under the finger,
         * the previously reported end index and the current autoScrollStopped flag.
         */
        void onSelected(int startIndex, int curIndex, int endIndex, boolean autoScrolling);

        /**
         * clearAll is true only for taps on a section's select-all header. In that path, selected
         * is true when every image in the section was already selected.
         */
        void onImageTapped(int index, boolean selected, boolean clearAll);

        void onLargeView(int index);

        void onCameraImageClick(boolean video);
    }

    private Listener listener = null;
    /**
     * Sections in display order. A global image index counts across the image lists of all
     * sections in this order, skipping null sections and null lists (see findImage).
     */
    private List<MediaDateItem> dateItems = new ArrayList<>();
    /**
     * Total image count over all sections, recomputed by recountItems; it is the upper bound used
     * to reject hit-test indices.
     */
    private int imageCount;
    /**
     * Number of grid lines. A section never shares a line with the next one, so each section's
     * count is rounded up separately (getLine).
     */
    private int lineCount;
    /**
     * Number of sections with a non-empty title; each one adds titleHeight to the scrollable
     * length.
     */
    private int titleCount;
    /**
     * Only the limit for the active direction is set; the other is forced to 0 in onLayout. The
     * limit can be negative when content is shorter than the view, and scrollTo then still clamps
     * to 0.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Set at the end of the first successful onLayout. Together with started it gates drawing,
     * touches and keys through isReady.
     */
    private boolean layoutReady = false;
    private LayoutMetrics layout;
    /**
     * Set by start() so that the next onLayout discards any existing adapter even if it still
     * reports a valid layout.
     */
    private boolean needsAdapterRebuild = false;
    private MediaGridAdapter adapter;
    /**
     * Cell pressed by the current touch, or INDEX_NONE; setPressedIndex caps it at imageCount - 1.
     */
    private int pressedIndex = INDEX_NONE;
    private int selectedIndex = INDEX_NONE;
    private long lastTapTime = Long.MAX_VALUE;
    private boolean started = false;
    /**
     * Null means no scroll animation. computeScroll uses null as the idle signal and clears the
     * field when the animation ends.
     */
    private Scroller scroller = null;

    private int scrollDirection = SCROLL_HORIZONTAL;
    /**
     * Cross-axis paddings from attributes, subtracted from the available size in onLayout;
     * paddingEnd is also the base of layout.offset.
     */
    private int paddingStart;
    private int paddingEnd;
    /**
     * Resolved cells per full line. It stays AUTO_FIT (-1) until computeLayout runs, so getLine
     * and the hit tests are only meaningful after the first layout.
     */
    private int columnCount = AUTO_FIT;
    /**
     * Column count read from attributes. AUTO_FIT or a positive number; zero or other negatives
     * are treated as 1.
     */
    private int configuredColumns = AUTO_FIT;
    private int columnSpacing;
    private int preferredColumnWidth;
    /**
     * Gate checked on every ACTION_MOVE; when false, dragging never starts a slide selection.
     */
    private boolean canSlideSelected = false;
    /**
     * While true, the GestureListener ignores down, fling, scroll, long-press and tap callbacks,
     * so the drag selects cells instead of scrolling.
     */
    private boolean slideSelecting = false;
    /**
     * Time of the last slide-select end, used by startSlideSelect to refuse a new slide within 500
     * ms.
     */
    private long lastSelectTime;
    // touch
    private float downX;
    /**
     * Not overwritten when the down lands on the camera cell, so a drag starting there is measured
     * from the previous down point.
     */
    private float downY;
    // slider
    private MediaPickerSlider slider;
    /**
     * Updated only on down, up and cancel. During a move it is therefore the y of the down event,
     * and auto-scroll direction is judged against where the finger went down.
     */
    private float lastTouchY;
    /**
     * While true, computeScroll advances the scroller without applying its position, and
     * hideSliderLater does nothing.
     */
    private boolean isTouching;
    /**
     * Decoded again on every layout by loadCameraBitmap and handed to each newly built adapter.
     */
    public Bitmap mCameraBmp;
    /**
     * Reflective handles to View's scroll fields. onLayout writes the offset through them, which
     * bypasses this class's scrollTo override, its clamping and its listener callback.
     */
    private Field scrollXField;
    private Field scrollYField;
    /**
     * Handed to the adapter as its redraw request; postInvalidate may be called from any thread,
     * unlike invalidate.
     */
    private final Runnable postInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    };
    /**
     * Inset of the selection flag from the cell's top-right corner; it also widens the flag's
     * touch zone in isInSelectOverlay.
     */
    private int flagMargin;
    /**
     * Placeholder bitmaps decoded lazily by getErrorBitmap and then reused for every later call.
     */
    private Bitmap missingPictureBitmap;
    private Bitmap missingVideoBitmap;
    /**
     * When true, videos and photos cannot be picked together. onDown ignores videos once a photo
     * is selected, startSlideSelect and updateSlideSelection skip videos, and drawItems leaves the
     * flag off videos and masks them.
     */
    private boolean exclusion = false;
    /**
     * Y limits of the slide-select auto-scroll zones, set in computeLayout. A touch above
     * topBoundary scrolls up, and a touch below bottomBoundary scrolls down.
     */
    private float bottomBoundary;
    private float topBoundary;
    /**
     * -1 means nothing is pending. The toggle-header tap stores the current scroll here before
     * restarting the grid, and onDraw reapplies it once the new layout has drawn.
     */
    private int pendingScrollY = -1;

    /**
     * When true, onLayout keeps the current scroll offset clamped into the new range; otherwise
     * every layout resets the scroll to 0.
     */
    private boolean isLastBucketId;

    public void setIsLastBucketId(boolean select) {
        this.isLastBucketId = select;
    }

    /**
     * Enables the toggle-header hit test in onSingleTapUp and the pendingScrollY restore in
     * onDraw, and is passed to each new adapter.
     */
    public void setOldBabyFD(boolean oldBabyFD) {
        this.oldBabyMode = oldBabyFD;
    }

    private boolean oldBabyMode;

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
    }

    /**
     * Delegates to the adapter with the view height and current vertical scroll. Returns null when
     * there is no adapter or when the adapter throws.
     */
    public LastSelectedMedia getCurrentLastPhotoId() {
        try {
            if (adapter != null) {
                return adapter.getLastSelectedMedia(getHeight(), getScrollY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pixel widths of the duration templates, measured once each by drawItems the first time a
     * video in that duration bracket is drawn; 0 means not yet measured.
     */
    int shortDurationWidth, minuteDurationWidth, hourDurationWidth, longDurationWidth;
    Paint durationPaint;
    int durationPadding;

    public void setCanSlideSelected(boolean canSlideSelected) {
        this.canSlideSelected = canSlideSelected;
    }

    /**
     * Creates the slider only on the first call; later calls, even with another container, keep
     * the first slider.
     */
    public void bindSlider(View container) {
        if (slider == null) {
            slider = new MediaPickerSlider(container);
            slider.setCallBack(this);
        }
    }

    public void recoverSlider() {
        if (slider != null)
            slider.recoverSlider();
    }

    @Override
    public void sliding(int y) {
        if (scroller != null && !scroller.isFinished())
            scroller.forceFinished(true);

        updateSliderTitle();
        scrollBy(0, y - getScrollY());
    }

    @Override
    public boolean touching() {
        return isTouching;
    }

    @Override
    public boolean fling() {
        return flinging;
    }

    /**
     * Kept in step with maxScrollY on every vertical layout so the slider maps its travel onto the
     * full scroll range.
     */
    private void updateSliderMaxScroll() {
        if (slider != null)
            slider.setMaxGridScrollY(maxScrollY);
    }

    private void setGridViewHeight(int height) {
        if (slider != null)
            slider.setGridViewHeight(height);
    }

    /**
     * Called on every vertical scroller frame and on fling start, so the slider thumb and date
     * title follow programmatic scrolling.
     */
    private void syncSliderScroll() {
        if (slider != null)
            slider.updateSliderWithScrollY(getScrollY());
        updateSliderTitle();
    }

    private SimpleDateFormat dateFormat = null;

    /**
     * Takes the date of the cell at view point (10, 10), near the top-left corner, so the title
     * shows the first visible cell. Nothing is updated when that point hits spacing, a title band
     * or an index outside [0, imageCount).
     */
    private void updateSliderTitle() {
        int selectedIndex = computeSelectedIndex(10, 10);
        if (selectedIndex < 0 || selectedIndex >= imageCount) return;
        IImage image = findImage(selectedIndex);
        if (image == null) return;

        // the camera cell has no date, take the next cell in the row instead
        if (image.getId() == -1000L) {
            try {
                // Probes one cell width plus two spacings to the right, which lands in the next
                // column of the same line.
                selectedIndex = computeSelectedIndex(layout.cellWidth + 10 + layout.spacing * 2, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (selectedIndex >= 0 && selectedIndex < imageCount) {
                image = findImage(selectedIndex);
                if (image == null) return;
            }
        }

        // dateFormat is built in initialize from a pattern string resource with the default
        // locale; getDateTaken is treated as epoch milliseconds by java.util.Date.
        String title = dateFormat.format(new Date(image.getDateTaken()));
        if (slider != null)
            slider.updateTitle(title);
    }

    private void showSliderOverlay() {
        if (slider != null)
            slider.showSlider();
    }

    /**
     * Does nothing while a finger is down, so the slider stays visible for the whole drag; the up
     * and cancel handlers call this again.
     */
    private void hideSliderLater() {
        if (isTouching) return;
        if (slider != null)
            slider.postHideSlider();
    }

    public void setListener(Listener listener) {
        // Must be called before start(); the listener is used during layout and drawing without
        // null checks.
        Util.Assert(!started);
        this.listener = listener;
    }

    public void setMultiSelected(boolean multiSelected) {
        this.multiSelected = multiSelected;
    }

    private boolean multiSelected = false;
    private boolean needSelectAll;

    public void setNeedSelectAll(boolean selectAll) {
        this.needSelectAll = selectAll;
    }

    /**
     * Must be called before start(). The previously set list is cleared in place before the
     * reference is replaced, so a caller still holding the old list sees it emptied.
     */
    public void setImageList(List<MediaDateItem> items) {
        Util.Assert(!started);
        if (dateItems != null) {
            dateItems.clear();
        }
        dateItems = items;
        recountItems();
    }

    /**
     * Before an adapter exists, or while it reports a non-positive height, this falls back to a
     * third of the screen width; on a 1080 px wide screen that is 360.
     */
    public int getCellHeight() {
        int cellHeight = adapter != null ? adapter.getCellHeight() : 0;
        return cellHeight > 0 ? cellHeight : BTScreenUtils.getScreenWidth(getContext()) / 3;
    }

    /**
     * Null sections are skipped. Null image lists add no images, but a section with a null list
     * still counts a title if its title is non-empty.
     */
    private void recountItems() {
        imageCount = 0;
        titleCount = 0;
        if (dateItems == null) return;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem item = dateItems.get(i);
            if (item == null) continue;
            if (item.getImageList() != null) {
                imageCount += item.getImageList().getCount();
            }
            if (!TextUtils.isEmpty(item.mTitle)) {
                titleCount++;
            }
        }
    }

    /**
     * Rounds each section up separately. Sections of 7 and 2 images with 3 columns give (7+2)/3 =
     * 3 plus (2+2)/3 = 1, which is 4 lines. columnCount must already be resolved by computeLayout.
     */
    private int getLine() {
        int count;
        if (dateItems == null) return 0;
        int line = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem dateItem = dateItems.get(i);
            if (dateItem == null || dateItem.getImageList() == null) continue;
            count = dateItem.getImageList().getCount();
            line += (count + columnCount - 1) / columnCount;
        }
        return line;
    }

    /**
     * Walks the sections and accumulates their sizes until the index falls inside one. With
     * sections of 4 and 5 images, index 6 passes the first (4 > 6 is false, offset becomes 4) and
     * returns item 2 of the second. Negative or too large indices return null.
     */
    private IImage findImage(int index) {
        if (dateItems == null) return null;
        for (int i = 0, imageIndex = 0; i < dateItems.size(); i++) {
            MediaDateItem item = dateItems.get(i);
            if (item == null || item.getImageList() == null) continue;
            if (item.getImageList().getCount() + imageIndex > index) {
                if (index - imageIndex >= 0 && index - imageIndex < item.getImageList().getCount()) {
                    return item.getImageList().getImageAt(index - imageIndex);
                }
            } else {
                imageIndex += item.getImageList().getCount();
            }
        }
        return null;
    }

    public GridViewSpecial(Context context) {
        this(context, null);
    }

    public GridViewSpecial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads six attributes by position in the GridViewSpecial styleable: direction (invalid values
     * become horizontal), column count (default 1, not AUTO_FIT), spacing, preferred column width
     * and the two paddings. The array is recycled before the remaining setup, and the slide-select
     * threshold is fixed at 40 dp.
     */
    public GridViewSpecial(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridViewSpecial, defaultStyle, 0);
        scrollDirection = array.getInt(4, SCROLL_HORIZONTAL);
        if (scrollDirection != SCROLL_HORIZONTAL && scrollDirection != SCROLL_VERTICAL) {
            scrollDirection = SCROLL_HORIZONTAL;
        }
        configuredColumns = array.getInt(3, 1);
        columnSpacing = array.getDimensionPixelOffset(2, 2);
        preferredColumnWidth = array.getDimensionPixelSize(1, 80);
        paddingEnd = array.getDimensionPixelSize(5, 2);
        paddingStart = array.getDimensionPixelSize(0, 2);
        titleHeight = context.getResources().getDimensionPixelSize(R.dimen.picker_grid_title_height);
        titlePadding = context.getResources().getDimensionPixelSize(R.dimen.picker_grid_title_padding);
        sTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.picker_grid_title_textsize);
        dp10Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        array.recycle();
        touchThreshold = BTScreenUtils.dp2px(context, 40);
        initialize(context);
        findScrollFields();
    }

    /**
     * Called once from the constructor. It builds the gesture detector used by onTouchEvent and
     * the date format used for slider titles.
     */
    private void initialize(Context context) {
        lastTapTime = Long.MAX_VALUE;
        gestureDetector = new GestureDetector(context, new GestureListener());
        setFocusableInTouchMode(true);
        flagMargin = getResources().getDimensionPixelSize(R.dimen.picker_flag_dis);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format20), Locale.getDefault());
    }

    /**
     * Walks up from the direct superclass. getDeclaredField throws for every class that does not
     * declare mScrollX itself, and that is logged before moving on. The loop stops at the first
     * class that declares both fields, with them made accessible.
     */
    private void findScrollFields() {
        Class clazz = getClass().getSuperclass();
        while (clazz != null) {
            try {
                scrollXField = clazz.getDeclaredField("mScrollX");
                if (scrollXField != null) {
                    scrollXField.setAccessible(true);
                    scrollYField = clazz.getDeclaredField("mScrollY");
                    scrollYField.setAccessible(true);
                    break;
                }
            } catch (Exception e) {
                BTLog.e("btime", "Exception occurred getting mScrollX and mScrollY of View superclass " + Log.getStackTraceString(e));
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * Range is the maximum scroll plus the view's own length, so the scrollbar thumb size reflects
     * the viewport-to-content ratio.
     */
    @Override
    protected int computeVerticalScrollRange() {
        return maxScrollY + getHeight();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return maxScrollX + getWidth();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Until start() is called, only the framework layout runs, with no metrics, adapter or
        // scroll limits.
        if (!started) {
            return;
        }
        // Fresh metrics on every pass. padding is only filled later by loadCameraBitmap, which
        // must run before anything reads layout.padding.
        layout = new LayoutMetrics();
        // The cross-axis size available for cells: view height when scrolling horizontally, width
        // when scrolling vertically, minus both paddings.
        int w = scrollDirection == SCROLL_HORIZONTAL ? bottom - top - paddingEnd - paddingStart : right - left - paddingEnd - paddingStart;
        computeLayout(w);
        // Space left on the cross axis after columnCount cells and their gaps. Half of it is added
        // to paddingEnd to centre the lines: with w = 1000, spacing 4, preferred width 300 and
        // AUTO_FIT, columnCount = 1004/304 = 3, the leftover is 1004 - 912 = 92, and the offset is
        // paddingEnd + 46.
        int count = (scrollDirection == SCROLL_HORIZONTAL ? w + layout.spacing - (layout.cellHeight + layout.spacing) * columnCount : w + layout.spacing - (layout.cellWidth + layout.spacing) * columnCount);
        layout.offset = paddingEnd + (count) / 2;
        lineCount = getLine();
        if (scrollDirection == SCROLL_HORIZONTAL) {
            // Content length minus the view width. Each line costs a cell plus spacing, plus one
            // trailing spacing and the height of all titles.
            maxScrollX = (lineCount * (layout.cellWidth + layout.spacing) + layout.spacing + titleCount * titleHeight) - (right - left);
            maxScrollY = 0;
            try {
                // Writing the field directly keeps a restored position without triggering
                // listener.onScroll during layout.
                if (isLastBucketId) {
                    scrollXField.setInt(this, Math.max(0, Math.min(maxScrollX, getScrollX())));
                } else {
                    scrollXField.setInt(this, 0);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            maxScrollX = 0;
            // For example, 10 lines of 356 px cells with spacing 4, 3 titles of 40 px and a 1500
            // px tall view give 10*360 + 4 + 120 - 1500 = 2224.
            maxScrollY = lineCount * (layout.cellHeight + layout.spacing) + layout.spacing + titleCount * titleHeight - (bottom - top);
            updateSliderMaxScroll();
            setGridViewHeight(bottom - top);
            try {
                if (isLastBucketId) {
                    scrollYField.setInt(this, Math.max(0, Math.min(maxScrollY, getScrollY())));
                } else
                    scrollYField.setInt(this, 0);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Failures are printed and layout continues, so the adapter below may receive a null
            // or stale camera bitmap.
            loadCameraBitmap();
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cross-axis extent including padding, passed to the adapter and used in its validity
        // check.
        int height = scrollDirection == SCROLL_HORIZONTAL ? bottom - top : right - left;
        // The adapter is released and rebuilt when start() asked for it or when it reports that
        // the new metrics, columns, size or direction no longer match.
        if (adapter != null &&
                (needsAdapterRebuild
                        || !adapter.isLayoutValid(layout, columnCount, height, scrollDirection))) {
            adapter.release();
            adapter = null;
        }
        needsAdapterRebuild = false;

        if (adapter == null) {
            Resources r = getResources();
            adapter = new MediaGridAdapter(getContext(), handler, postInvalidateRunnable, dateItems, layout, columnCount, height, scrollDirection, titleHeight, titlePadding, r.getString(R.string.str_media_picker_select_all), r.getString(R.string.str_media_picker_cancel_all), imageCount, lineCount, needSelectAll, mCameraBmp, oldBabyMode);
        }
        // Runs before layoutReady is set, so isReady is still false during this callback.
        listener.onLayoutComplete(changed);
        // Primes the adapter's visible line range before the first draw; onDraw then refreshes it
        // every frame.
        updateVisibleRange();
        layoutReady = true;
    }

    /**
     * In AUTO_FIT mode, columns are how many preferred-width cells plus gaps fit, with one gap
     * allowance, and the cell keeps its preferred size. In fixed mode, the size fills the space: 4
     * columns in 1060 px with spacing 4 give (1060 - 12)/4 = 262. Cells are always square.
     */
    private void computeLayout(int factoredSize) {
        int spacing = columnSpacing;
        int size = preferredColumnWidth;
        if (configuredColumns == AUTO_FIT) {
            if (size > 0) {
                columnCount = (factoredSize + spacing) / (size + spacing);
                columnCount = columnCount <= 0 ? 1 : columnCount;
            } else {
                columnCount = 2;
                size = (factoredSize - (columnCount - 1) * spacing) / columnCount;
            }
        } else {
            columnCount = configuredColumns;
            columnCount = columnCount <= 0 ? 1 : columnCount;
            size = (factoredSize - ((columnCount - 1) * spacing)) / columnCount;
        }
        layout.cellHeight = size;
        layout.cellWidth = layout.cellHeight;
        layout.spacing = spacing;
        // The top auto-scroll zone is one cell tall; the bottom edge is the screen height minus
        // one and a half cells.
        topBoundary = layout.cellHeight;
        bottomBoundary = BTScreenUtils.getScreenHeight(getContext()) - 3 * topBoundary / 2;
        autoScrollDistance = BTScreenUtils.dp2px(getContext(), 10);
    }

    /**
     * Resets layout.padding to an empty Rect, so every padding term in drawItems is 0, and decodes
     * the camera icon anew on each layout.
     */
    private void loadCameraBitmap() throws OutOfMemoryException {
        layout.padding = new Rect();
        mCameraBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_mediapick_camera);
    }

    /**
     * Converts the scroll offset into the first line under the viewport and one past the last.
     * Vertically, the titles above the scroll position are subtracted first. With scrollY 0,
     * spacing 4, 356 px cells and a 1500 px view: first = -4/360 = 0 (integer division truncates
     * toward zero) and last = 1495/360 + 1 = 5.
     */
    private void updateVisibleRange() {
        int firstOffset;
        int lastOffset;

        if (scrollDirection == SCROLL_HORIZONTAL) {
            int scrollX = getScrollX();
            int viewWidth = getWidth();
            firstOffset = (scrollX - layout.spacing) / (layout.cellWidth + layout.spacing);
            lastOffset = (scrollX + viewWidth - layout.spacing - 1) / (layout.cellWidth + layout.spacing);
        } else {
            int scrollY = getScrollY();
            int viewHeight = getHeight();
            int titlesHeight = getHeaderRowsBefore(scrollY) * titleHeight;
            firstOffset = (scrollY - titlesHeight - layout.spacing) / (layout.cellHeight + layout.spacing);
            lastOffset = (scrollY + viewHeight - titlesHeight - layout.spacing - 1) / (layout.cellHeight + layout.spacing);
        }
        lastOffset++;
        // Clamped so an empty grid or overscroll never gives the adapter a negative or
        // out-of-range line.
        firstOffset = Math.max(Math.min(firstOffset, lineCount - 1), 0);
        lastOffset = Math.max(Math.min(lastOffset, lineCount), 0);
        if (adapter != null) adapter.setVisibleRange(firstOffset, lastOffset);
    }

    /**
     * Starts a drag selection from the cell under the down point. It needs multi-select mode, at
     * least 500 ms since the last selection ended, and a real cell; the camera cell and, in
     * exclusion mode, videos refuse. On success it anchors both indices on that cell and tells the
     * listener whether the anchor was already selected before reporting the one-cell range.
     */
    private boolean startSlideSelect() {
        if (!multiSelected) return false;
        long now = SystemClock.elapsedRealtime();
        // don't slide select just after a selection
        if (now - lastSelectTime < 500) return false;
        int index = computeSelectedIndex(downX, downY);
        if (index < 0 || index >= imageCount) return false;
        IImage item = findImage(index);
        if (item != null) {
            if (item.getId() == -1000L) {
                return false;
            }
            if (exclusion && item instanceof VideoObject) {
                return false;
            }
        }
        mStartIndex = mLastEndIndex = index;
        slideSelecting = true;
        // A null item still starts the slide, reported as not selected.
        boolean fromSelected = item != null && listener.isSelected(item);
        BTLog.d("SlideSelected", "fromSelected = " + fromSelected + "mStartIndex" + mStartIndex + " mLastEndIndex" + mLastEndIndex);
        listener.onSelectStart(fromSelected);
        listener.onSelected(index, index, index, true);
        return true;
    }

    /**
     * Compares raw event y, relative to this view, against the limits set in computeLayout.
     */
    private boolean isAboveBottomBoundary(float y) {
        return y < bottomBoundary;
    }

    private boolean isBelowTopBoundary(float y) {
        return y > topBoundary;
    }

    /**
     * Public counterpart of the up/cancel cleanup. It also stamps lastSelectTime, so a new slide
     * cannot start within 500 ms.
     */
    public void stopSlideSelected() {
        slideSelecting = false;
        stopAutoScroll();
        lastSelectTime = SystemClock.elapsedRealtime();
    }

    public int getCurrentPressed() {
        return pressedIndex;
    }

    public void invalidateImage(int index) {
        // INDEX_NONE is ignored; any other index is passed to the adapter as is.
        if (index != INDEX_NONE)
            adapter.invalidateImage(index);
    }

    /**
     * Puts the cell's leading edge at the start of the viewport; scrollTo clamps it near the end
     * of the content.
     */
    public void scrollToImage(int index) {
        Rect r = getCellRect(index);
        if (scrollDirection == 0) {
            scrollTo(r.left, 0);
        } else {
            scrollTo(0, r.top);
        }
    }

    /**
     * Scrolls the least needed. If the cell overhangs the far edge, its trailing edge is aligned
     * there; else if it overhangs the near edge, its leading edge is aligned. A fully visible cell
     * causes no scroll.
     */
    public void scrollToVisible(int index) {
        Rect r = getCellRect(index);
        if (scrollDirection == 0) {
            int left = getScrollX();
            int right = getScrollX() + getWidth();
            if (r.right > right) {
                scrollTo(r.right - getWidth(), 0);
            } else if (r.left < left) {
                scrollTo(r.left, 0);
            }
        } else {
            int top = getScrollY();
            int bottom = getScrollY() + getHeight();
            if (r.bottom > bottom) {
                scrollTo(0, r.bottom - getHeight());
            } else if (r.top < top) {
                scrollTo(0, r.top);
            }
        }
    }

    /**
     * Overload of View.getLocationOnScreen: fills in the view's own screen position, then adds the
     * cell's offset minus the scroll on the scrolling axis. Returns false only for INDEX_NONE.
     */
    public boolean getLocationOnScreen(int index, int[] location) {
        if (index == INDEX_NONE) return false;
        getLocationOnScreen(location);
        Rect r = getCellRect(index);
        if (scrollDirection == 0) {
            int offset = getScrollX();
            location[0] += r.left - offset;
            location[1] += r.top;
        } else {
            int offsetY = getScrollY();
            location[0] += r.left;
            location[1] += r.top - offsetY;
        }
        return true;
    }

    /**
     * Any index at or above imageCount becomes the last image; with no images, every index becomes
     * INDEX_NONE. A real index also animates the cell into view before the redraw.
     */
    public void setPressedIndex(int index) {
        if (pressedIndex == index) return;
        pressedIndex = Math.min(index, imageCount - 1);
        if (pressedIndex != INDEX_NONE) scrollToPressed(pressedIndex);
        invalidate();
    }

    /**
     * Same clamp as setPressedIndex, but with no scroll and no redraw. The per-image loop in
     * onDown leaves it at the section's last index.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex == index) return;
        selectedIndex = Math.min(index, imageCount - 1);
    }

    /**
     * Scrolls only along the active axis over 200 ms, just far enough to bring the overhanging
     * edge into view. computeScroll is called at once to apply the first step and schedule the
     * following frames through invalidate.
     */
    private void scrollToPressed(int index) {
        Rect r = getCellRect(index);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int right = scrollX + viewWidth;
        int viewBottom = scrollY + viewHeight;
        if (scrollDirection == 0) {
            if (r.right > right) {
                scroller = new Scroller(getContext(), flingInterpolator);
                scroller.startScroll(scrollX, scrollY, r.right - viewWidth - scrollX, 0, 200);
                computeScroll();
            } else if (r.left < scrollX) {
                scroller = new Scroller(getContext(), flingInterpolator);
                scroller.startScroll(scrollX, scrollY, r.left - scrollX, 0, 200);
                computeScroll();
            }
        } else {
            if (r.bottom > viewBottom) {
                scroller = new Scroller(getContext(), flingInterpolator);
                scroller.startScroll(scrollX, scrollY, 0, r.bottom - viewHeight - scrollY, 200);
                computeScroll();
            } else if (r.top < scrollY) {
                scroller = new Scroller(getContext(), flingInterpolator);
                scroller.startScroll(scrollX, scrollY, 0, r.top - scrollY, 200);
                computeScroll();
            }
        }
    }

    /**
     * Asserts a listener and forces a fresh adapter. The requested layout then builds the metrics,
     * adapter and scroll limits.
     */
    public void start() {
        Util.Assert(listener != null);
        started = true;
        needsAdapterRebuild = true;
        requestLayout();
    }

    /**
     * Releases the adapter and drops any scroll animation. layoutReady stays true, but with
     * started false, isReady rejects drawing and input until start() and a new layout.
     */
    public void stop() {
        scroller = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        started = false;
        pressedIndex = INDEX_NONE;
        selectedIndex = INDEX_NONE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing before start() and the first completed layout.
        if (!isReady()) return;

        if (adapter != null) {
            if (scrollDirection == SCROLL_HORIZONTAL) {
                adapter.drawHorizontal(canvas, getWidth(), getHeight(), getScrollX());
            } else {
                // Applied here, after the restarted grid has laid out. setScrollY goes through
                // scrollTo, so the saved offset is clamped to the new range.
                if (oldBabyMode && pendingScrollY >= 0) {
                    setScrollY(pendingScrollY);
                    pendingScrollY = -1;
                }
                adapter.drawVertical(canvas, getWidth(), getHeight(), getScrollY(), listener);
            }
        }
        // Overlays are drawn after the adapter so they sit on top of thumbnails.
        drawItems(canvas);
        updateVisibleRange();
    }

    private static final int INVALID_POSITION = -1;
    /**
     * Created on the constructing thread's looper. It drives the auto-scroll loop and is shared
     * with the adapter.
     */
    private final Handler handler = new Handler();
    private GestureDetector gestureDetector;
    private boolean tapEnabled = false;
    private volatile boolean flinging = false;
    private ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());

    /**
     * Mirrors the flag into the adapter. onFlingStopped runs on every call with false, including
     * each onDown when no fling was running.
     */
    private void setFling(boolean fling) {
        flinging = fling;
        if (adapter != null) {
            adapter.flinging = flinging;
            if (!flinging) adapter.onFlingStopped();
        }
    }

    /**
     * Advances the scroller every frame. While a finger is down, the position is computed but not
     * applied, so a drag wins over the animation.
     */
    @Override
    public void computeScroll() {
        if (scroller != null) {
            boolean more = scroller.computeScrollOffset();
            if (!isTouching) {
                if (scrollDirection == 0) {
                    scrollTo(scroller.getCurrX(), 0);
                } else {
                    scrollTo(0, scroller.getCurrY());
                    syncSliderScroll();
                }
            }
            // The fling flag is dropped once the scroller finishes or slows to the platform's
            // minimum fling velocity, even if the animation is still moving.
            if (flinging && (scroller.isFinished() || scroller.getCurrVelocity() <= viewConfiguration.getScaledMinimumFlingVelocity())) {
                setFling(false);
            }
            if (more) {
                invalidate();
            } else {
                // Clearing the scroller returns computeScroll to the superclass path, and the
                // slider is hidden after a delay.
                scroller = null;
                hideSliderLater();
            }
        } else {
            super.computeScroll();
        }
    }

    Rect getCellRect(int index) {
        int date = getDateOfImage(index);
        int offset = index - getFirstImageOfDate(date);
        int left, top;
        if (scrollDirection == 0) {
            left = layout.spacing + date * (layout.cellWidth + layout.spacing);
            top = layout.offset + offset * (layout.cellHeight + layout.spacing);
        } else {
            left = layout.offset + offset * (layout.cellWidth + layout.spacing);
            top = layout.spacing + date * (layout.cellHeight + layout.spacing) + getRowsOfDate(date) * titleHeight;
        }
        return new Rect(left, top, left + layout.cellWidth,
                top + layout.cellHeight);
    }

    /**
     * Maps a point in view coordinates to a global image index, or INVALID_POSITION when it hits
     * spacing, a title band, or a slot past the end of a short line.
     */
    int computeSelectedIndex(float xf, float yf) {
        int x = (int) xf;
        int y = (int) yf;
        int spacing = layout.spacing;
        int offset = layout.offset;
        if (scrollDirection == 0) {
            // In horizontal mode a grid column is one line along the scroll axis. The check below
            // rejects the gap in front of it.
            int column = (getScrollX() + x) / (layout.cellWidth + spacing);
            if (getScrollX() + x < spacing + (layout.cellWidth + spacing) * column) {
                return INVALID_POSITION;
            }
            // Cross-axis slot. It is capped at the last column, and the following check rejects
            // points past that cell's far edge.
            int row = (y - offset) / (layout.cellHeight + spacing);
            row = Math.min(columnCount - 1, row);
            if (y > offset + (layout.cellHeight + spacing) * row + layout.cellHeight) {
                return INVALID_POSITION;
            }
            // The horizontal index is line * columnCount + slot, with no section boundaries and no
            // titles taken into account.
            return columnCount * column + row;
        }
        // Removes the height of the titles above the touched content position so the remaining y
        // can be divided into equal lines. With no titles, scrollY 0 and y 400: line = 400/360 =
        // 1, and 400 is past the gap ending at 364, so the hit is valid.
        int gridY = y - getHeaderRowsBefore(getScrollY() + y) * titleHeight;
        int line = (getScrollY() + gridY) / (layout.cellHeight + spacing);
        if (getScrollY() + gridY < spacing + (layout.cellHeight + spacing) * line) {
            BTLog.d("GridViewSpecial", "computeSelectedIndex: one");
            return INVALID_POSITION;
        }
        // Column within the line. Capped at the last column; a point past that cell's right edge
        // is rejected.
        int row = (x - offset) / (layout.cellWidth + spacing);
        row = Math.min(columnCount - 1, row);
        if (x > offset + (layout.cellWidth + spacing) * row + layout.cellWidth) {
            BTLog.d("GridViewSpecial", "computeSelectedIndex: two");
            return INVALID_POSITION;
        }
        // Rejects empty slots at the end of a section's last, shorter line.
        if (row >= getColumnsOfDate(line)) {
            BTLog.d("GridViewSpecial", "computeSelectedIndex: three");
            return INVALID_POSITION;
        }
        // a touch on a date title between two lines selects nothing
        int startRect = spacing + (layout.cellHeight + spacing) * line + getRowsOfDate(line - 1) * titleHeight;
        // A title band exists above this line only when the cumulative title count increases at
        // it; otherwise the band has zero height.
        int endRect = getRowsOfDate(line) - getRowsOfDate(line - 1) > 0 ? startRect + titleHeight : startRect;
        if (getScrollY() + y > startRect && getScrollY() + y < endRect) {
            BTLog.d("GridViewSpecial", "computeSelectedIndex: four");
            return INVALID_POSITION;
        }
        // The adapter gives the global index of the line's first image; the column is added to it.
        return row + getFirstImageOfDate(line);
    }

    private Drawable unselectedOverlay;

    /**
     * The hit zone is the top-right two fifths of the cell in each dimension, enlarged by
     * flagMargin, and shifted from content to view coordinates. For a 300 px cell ending at x =
     * 300, y = 0 with flagMargin 10, it is (170, 0)-(300, 130). The drawable is only checked for
     * existence; its size is not used.
     */
    private boolean isInSelectOverlay(int index, float x, float y) {
        if (unselectedOverlay == null) {
            unselectedOverlay = getResources().getDrawable(R.drawable.ic_unselected_file_overlay);
        }
        if (unselectedOverlay == null) {
            return false;
        }
        Rect image = getCellRect(index);
        int right = image.right;
        int top = image.top;
        int bottom = image.bottom;
        int imageWidth = right - image.left;
        int imageHeight = bottom - top;
        Rect overlay = new Rect(right - imageWidth * 2 / 5 - flagMargin, top, right, top + imageHeight * 2 / 5 + flagMargin);
        overlay.offset(-getScrollX(), -getScrollY());
        boolean hit = overlay.contains((int) x, (int) y);
        return hit;
    }

    /**
     * Only active when select-all is enabled. For each section it counts the lines of all earlier
     * sections, places that section's title band in view coordinates, and tests the right-hand
     * strip of width selectAllWidth + titlePadding + 10. Returns the first section hit, or -1.
     */
    private int findDateHeaderAt(float xf, float yf, int width) {
        if (!needSelectAll) return -1;
        int x = (int) xf;
        int y = (int) yf;
        int start = width - titlePadding - MediaGridAdapter.selectAllWidth - 10;
        if (dateItems == null) return -1;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem date = dateItems.get(i);
            if (date == null) continue;
            int lineBefore = 0;
            if (i > 0) {
                for (int j = 0; j < i; j++) {
                    if (dateItems.get(j) == null || dateItems.get(j).getImageList() == null) continue;
                    lineBefore = lineBefore + (dateItems.get(j).getImageList().getCount() + columnCount - 1) / columnCount;
                }
            }
            int top = layout.spacing + (layout.cellHeight + layout.spacing) * lineBefore - getScrollY() + (getRowsOfDate(lineBefore) - 1) * titleHeight;
            Rect rect = new Rect(start, top, width, top + titleHeight);
            if (rect.contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * Same geometry as findDateHeaderAt but with the toggle strip width, and only in oldBabyMode.
     */
    private int findToggleHeaderAt(float xf, float yf, int width) {
        if (!oldBabyMode) return -1;
        int x = (int) xf;
        int y = (int) yf;
        int start = width - titlePadding - MediaGridAdapter.toggleWidth - 10;
        if (dateItems == null) return -1;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem date = dateItems.get(i);
            if (date == null) continue;
            int lineBefore = 0;
            if (i > 0) {
                for (int j = 0; j < i; j++) {
                    if (dateItems.get(j) == null || dateItems.get(j).getImageList() == null) continue;
                    lineBefore = lineBefore + (dateItems.get(j).getImageList().getCount() + columnCount - 1) / columnCount;
                }
            }
            int top = layout.spacing + (layout.cellHeight + layout.spacing) * lineBefore - getScrollY() + (getRowsOfDate(lineBefore) - 1) * titleHeight;
            Rect rect = new Rect(start, top, width, top + titleHeight);
            if (rect.contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * Gesture callbacks fed from onTouchEvent. Each one backs out while the grid is not ready or a
     * slide selection is running.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (!isReady() || slideSelecting) {
                return false;
            }
            // tapEnabled stays true unless this down stopped a running scroll; the matching tap-up
            // is then ignored, so catching a fling does not open a cell.
            setFling(false);
            tapEnabled = true;

            if (scroller != null && !scroller.isFinished()) {
                tapEnabled = false;
                scroller.forceFinished(true);
                return false;
            }
            int index = computeSelectedIndex(e.getX(), e.getY());
            // With exclusion on and a photo already selected, a down on a video sets no pressed or
            // selected state.
            if (index >= 0 && exclusion && hasPhotoSelected()) {
                IImage item = findImage(index);
                if (item != null && item instanceof VideoObject) {
                    return false;
                }
            }

            // A down outside every cell clears both indices, unless it lands on a section's
            // select-all header.
            if (index < 0 || index >= imageCount) {
                int dateIndex = findDateHeaderAt(e.getX(), e.getY(), getWidth());
                if (dateIndex < 0) {
                    setSelectedIndex(INDEX_NONE);
                    setPressedIndex(INDEX_NONE);
                    return true;
                }
                // Global index of the header's section's first image: the sum of the sizes of all
                // earlier non-null lists.
                int index1stImageBefore = 0;
                if (dateItems == null) return true;
                for (int i = 0; i < dateIndex; i++) {
                    if (dateItems.get(i) == null || dateItems.get(i).getImageList() == null)
                        continue;
                    index1stImageBefore += dateItems.get(i).getImageList().getCount();
                }
                if (dateIndex >= dateItems.size()) return true;
                if (dateItems.get(dateIndex) == null) return true;
                IImageList imageList = dateItems.get(dateIndex).getImageList();
                if (imageList == null)
                    return true;
                // An already fully selected section sets selectedIndex to -1; otherwise the loop
                // leaves it at the section's last image.
                if (allImagesSelected(imageList)) {
                    setSelectedIndex(-1);
                } else
                    for (int i = index1stImageBefore; i < imageList.getCount() + index1stImageBefore; i++) {
                        setSelectedIndex(i);
                    }
                return true;
            } else {
                // A down on the flag zone marks the cell as selected-index. Anywhere else on the
                // cell it becomes pressed, which also scrolls the cell fully into view.
                if (isInSelectOverlay(index, e.getX(), e.getY())) {
                    setSelectedIndex(index);
                } else
                    setPressedIndex(index);
                return true;
            }
        }

        /**
         * True for a null or empty list, and otherwise only when the listener reports every image
         * as selected.
         */
        private boolean allImagesSelected(IImageList imageList) {
            if (imageList == null) return true;
            for (int i = 0; i < imageList.getCount(); i++) {
                if (!listener.isSelected(imageList.getImageAt(i)))
                    return false;
            }
            return true;
        }

        /**
         * Velocities are negated because a finger moving right or down must lower the scroll
         * offset. The fling is bounded to [0, max] on the active axis, and vertical flings also
         * show the slider. computeScroll starts the first frame immediately.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (isReady() && !slideSelecting) {
                if (scrollDirection == 0) {
                    setSelectedIndex(INDEX_NONE);
                    setPressedIndex(INDEX_NONE);
                    scroller = new Scroller(getContext(), flingInterpolator);
                    scroller.fling(getScrollX(), 0, -(int) velocityX, 0,
                            0, maxScrollX, 0, 0);
                } else {
                    setSelectedIndex(INDEX_NONE);
                    setPressedIndex(INDEX_NONE);
                    scroller = new Scroller(getContext(), flingInterpolator);
                    scroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0,
                            0, maxScrollY);
                    showSliderOverlay();
                    syncSliderScroll();
                }
                setFling(true);
                computeScroll();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!isReady() || slideSelecting) return;
            // performLongClick returns true only when a long-click handler consumed the event;
            // only then are pressed and selected cleared.
            if (performLongClick()) {
                setSelectedIndex(INDEX_NONE);
                setPressedIndex(INDEX_NONE);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (isReady() && !slideSelecting) {
                setSelectedIndex(INDEX_NONE);
                setPressedIndex(INDEX_NONE);
                if (scrollDirection == 0)
                    scrollBy((int) distanceX, 0);
                else
                    scrollBy(0, (int) distanceY);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Fetched lazily on the first cell tap and reused for the click sound.
         */
        private AudioManager audioManager;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns early when the down that started this tap only stopped a scroll.
            if (!tapEnabled) return true;
            if (!isReady() || slideSelecting) return false;
            int index = computeSelectedIndex(e.getX(), e.getY());
            if (index >= 0 && index < imageCount) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                }
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                IImage item = findImage(index);
                if (item != null) {
                    // The camera cell reports the click, with whether the item is a video, and
                    // never toggles selection.
                    if (item.getId() == -1000L)
                        listener.onCameraImageClick(ImageManager.isVideo(item));
                    else if (isInSelectOverlay(index, e.getX(), e.getY())) {
                        // On the flag zone a tap toggles selection, except for videos in exclusion
                        // mode, which open the large view.
                        if (exclusion && item instanceof VideoObject) {
                            listener.onLargeView(index);
                        } else
                            listener.onImageTapped(index, true, false);
                    } else {
                        // Outside the flag, videos and cells whose overlays are forced hidden open
                        // the large view in multi-select mode and toggle selection otherwise; a
                        // photo with a visible flag always opens the large view.
                        if ((item instanceof VideoObject) || isSelectOverlayHidden()) {
                            if (multiSelected) {
                                listener.onLargeView(index);
                            } else
                                listener.onImageTapped(index, true, false);
                        } else {
                            listener.onLargeView(index);
                        }
                    }
                }
                return true;
            } else {
                // Taps outside cells may hit a select-all header. Every image in that section is
                // then reported, with clearAll true, one callback per image.
                int dateIndex = findDateHeaderAt(e.getX(), e.getY(), getWidth());
                if (dateIndex >= 0 && dateItems != null) {
                    int index1stImageBefore = 0;
                    for (int i = 0; i < dateIndex; i++) {
                        if (dateItems.get(i) == null || dateItems.get(i).getImageList() == null)
                            continue;
                        index1stImageBefore += dateItems.get(i).getImageList().getCount();
                    }
                    if (dateIndex < dateItems.size() && dateItems.get(dateIndex) != null) {
                        IImageList imageList = dateItems.get(dateIndex).getImageList();
                        if (imageList != null) {
                            // selected is true when the section was already fully selected and
                            // false otherwise; the listener receives the same value for every
                            // image.
                            if (allImagesSelected(imageList)) {
                                for (int i = index1stImageBefore; i < imageList.getCount() + index1stImageBefore; i++) {
                                    listener.onImageTapped(i, true, true);
                                }
                            } else
                                for (int i = index1stImageBefore; i < imageList.getCount() + index1stImageBefore; i++) {
                                    listener.onImageTapped(i, false, true);
                                }
                        }
                    }
                }
            }
            // Reached only by taps that did not land on a valid cell, because cell taps return
            // earlier.
            if (oldBabyMode) {
                int toggleIndex = findToggleHeaderAt(e.getX(), e.getY(), getWidth());
                if (toggleIndex >= 0) {
                    if (dateItems != null && dateItems.size() > toggleIndex && dateItems.get(toggleIndex) != null) {
                        // Expands a section only once. The flag is set on the item, and the
                        // current scroll is saved, before a full stop, recount and start rebuilds
                        // the grid from the updated sections; onDraw then restores the saved
                        // scroll.
                        if (!dateItems.get(toggleIndex).toggleUp) {
                            dateItems.get(toggleIndex).toggleUp = true;
                            pendingScrollY = getScrollY();
                            stop();
                            recountItems();
                            start();
                            // Logs a spread event to the analytics helper after the rebuild has
                            // been requested.
                            AliAnalytics.logTimeLineV3("local_gallery", "Spread", null, null);
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * Both flags are needed: started is cleared by stop(), and layoutReady is first set by
     * onLayout.
     */
    private boolean isReady() {
        return started && layoutReady;
    }

    /**
     * When ready, the five D-pad keys are consumed and do nothing; other keys go to the
     * superclass. When not ready or slide selecting, every key is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isReady() && !slideSelecting) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only D-pad centre is consumed on key-up; the other arrows fall through to the superclass
        // here.
        if (isReady() && !slideSelecting) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
            return super.onKeyUp(keyCode, event);
        } else {
            return false;
        }
    }

    /**
     * True when no auto-scroll runnable is scheduled. start and stop check it, so only one
     * runnable loops at a time.
     */
    private boolean autoScrollStopped = true;
    private AutoScrollRunnable autoScrollRunnable;
    /**
     * Set to 40 dp in the constructor. A drag must move farther than this sideways and less than
     * this vertically to start a slide selection.
     */
    private int touchThreshold;

    private boolean isAtMaxSelection() {
        if (listener != null)
            return listener.isOverMaxNum();
        return false;
    }

    /**
     * True when the point maps to a valid index whose item is the camera cell.
     */
    private boolean isCameraAt(float xf, float yf) {
        int index = computeSelectedIndex(xf, yf);
        if (index >= 0 && index < imageCount) {
            IImage item = findImage(index);
            return item != null && item.getId() == -1000L;
        }
        return false;
    }

    /**
     * Anchor of the current slide selection and the last end index reported, so onSelected fires
     * only when the cell under the finger changes.
     */
    private int mStartIndex, mLastEndIndex;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the grid is ready, touches are not consumed and the gesture detector sees
        // nothing.
        if (!isReady()) return false;
        try {
            float y = event.getY();
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    lastTouchY = y;
                    // A down on the camera cell keeps the previous down point, so a slide cannot
                    // be anchored there.
                    if (!isCameraAt(x, y)) {
                        downX = x;
                        downY = y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!canSlideSelected) {
                        break;
                    }
                    if (!slideSelecting && !isCameraAt(x, y)) {
                        // The drag must be mostly horizontal. With a 120 px threshold, moving 150
                        // px sideways and 30 px vertically qualifies, while 150 px sideways and
                        // 130 px vertically does not.
                        if (Math.abs(downX - x) > touchThreshold && Math.abs(downY - y) < touchThreshold) {
                            if (startSlideSelect() && !isAtMaxSelection()) {
                                slideSelecting = true;
                            }
                        }
                    }
                    if (slideSelecting) {
                        // Near the top edge and above the down point, auto-scroll runs upward;
                        // near the bottom edge and below it, downward. In between, any auto-scroll
                        // stops. Because startAutoScroll ignores calls while one runs, the
                        // direction only changes after a stop.
                        if(!isBelowTopBoundary(event.getY())){
                            if (y < lastTouchY) {
                                startAutoScroll(-autoScrollDistance);
                            }
                        } else if (!isAboveBottomBoundary(event.getY())) {
                            if (y > lastTouchY) {
                                startAutoScroll(autoScrollDistance);
                            }
                        } else {
                            stopAutoScroll();
                        }
                        // Runs on every move while sliding, so the range also follows the finger
                        // during auto-scroll.
                        updateSlideSelection(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger always clears pressed and selected indices. Ending a
                    // slide also stamps the 500 ms guard and stops auto-scroll.
                    setSelectedIndex(INDEX_NONE);
                    setPressedIndex(INDEX_NONE);
                    isTouching = false;
                    lastTouchY = y;
                    if (slideSelecting) {
                        lastSelectTime = SystemClock.elapsedRealtime();
                        slideSelecting = false;
                        stopAutoScroll();
                    }
                    hideSliderLater();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends a slide like up, but leaves the pressed and selected indices as
                    // they are.
                    isTouching = false;
                    lastTouchY = y;
                    if (slideSelecting) {
                        slideSelecting = false;
                        lastSelectTime = SystemClock.elapsedRealtime();
                        stopAutoScroll();
                    }
                    hideSliderLater();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The detector sees every event, including those of a slide; its callbacks back out on
        // their own while slideSelecting is set.
        gestureDetector.onTouchEvent(event);
        // Always consumed when ready, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Only the first call after a stop takes effect, so its distance is kept until stopAutoScroll.
     * The first tick is posted at once.
     */
    private void startAutoScroll(int distance) {
        if (autoScrollStopped) {
            BTLog.e("AutoScroll", "startAutoScroll==================>");
            autoScrollStopped = false;
            autoScrollRunnable = new AutoScrollRunnable(distance);
            handler.post(autoScrollRunnable);
        }
    }

    private void stopAutoScroll() {
        if (!autoScrollStopped) {
            BTLog.e("AutoScroll", "stopAutoScroll==================>");
            autoScrollStopped = true;
            // Removing the pending callback ends the loop between ticks; a tick already running
            // sees the flag and does not repost.
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Scrolls vertically by a fixed distance and reposts itself every 16 ms, roughly one frame at
     * 60 Hz, until autoScrollStopped is set. Clamping in scrollTo stops movement at either end.
     */
    class AutoScrollRunnable implements Runnable {
        private int distance;
        public AutoScrollRunnable(int distance) {
            this.distance = distance;
        }

        @Override
        public void run() {
            scrollBy(0, distance);
            if (autoScrollRunnable == null) {
                autoScrollRunnable = new AutoScrollRunnable(distance);
            }
            // On stop, the shared field is cleared so the next startAutoScroll creates a fresh
            // runnable.
            if (autoScrollStopped) {
                handler.removeCallbacks(autoScrollRunnable);
                autoScrollRunnable = null;
            } else {
                BTLog.e("AutoScroll", "run=================>scroll");
                handler.postDelayed(autoScrollRunnable, 16);
            }
        }
    }

    /**
     * Moves the slide range to the cell under the point. Points on spacing, titles or out of range
     * are ignored, and in exclusion mode videos are skipped, so the end never rests on them.
     */
    private void updateSlideSelection(float x, float y) {
        if (listener == null) return;
        int index = computeSelectedIndex(x, y);
        if (index >= 0 && exclusion) {
            IImage item = findImage(index);
            if (item != null && item instanceof VideoObject) {
                return;
            }
        }
        // Reports only when the end cell changed. The previous end goes along so the listener can
        // see which cells left or joined the range.
        if (mLastEndIndex != index) {
            if (mStartIndex >= 0 && mStartIndex < imageCount) {
                if (index >= 0 && index < imageCount) {
                    listener.onSelected(mStartIndex, index, mLastEndIndex, autoScrollStopped);
                    mLastEndIndex = index;
                }
            }
        }

    }

    /**
     * Routed through this class's scrollTo so gesture and auto-scroll movement is clamped and
     * reported to the listener.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    /**
     * position is a fraction of the range on the active axis; 0.5 with maxScrollY 2224 scrolls to
     * 1112, rounded to the nearest pixel.
     */
    public void scrollTo(float position) {
        if (scrollDirection == 0)
            scrollTo(Math.round(position * maxScrollX), 0);
        else
            scrollTo(0, Math.round(position * maxScrollY));
    }

    /**
     * Clamps the scroll axis to [0, max]. The listener gets the new clamped position as a fraction
     * of the range, or 0 when there is no range.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (scrollDirection == 0) {
            x = Math.max(0, Math.min(maxScrollX, x));
            // The listener is only notified once layout metrics exist, so scrolls before the first
            // layout are clamped silently.
            if (layout != null) {
                listener.onScroll(maxScrollX > 0 ? (float) x / maxScrollX : 0f);
            }
        } else {
            y = Math.max(0, Math.min(maxScrollY, y));
            if (layout != null) {
                listener.onScroll(maxScrollY > 0 ? (float) y / maxScrollY : 0f);
            }
        }
        // The superclass call stores the clamped offset and triggers the redraw, which moves the
        // adapter's drawing and the overlays together.
        super.scrollTo(x, y);
    }

    /**
     * Used as the number of title rows placed at or above the given line; differences between
     * neighbouring lines locate title bands. This helper and the four below return 0 before an
     * adapter exists.
     */
    private int getRowsOfDate(int date) {
        return adapter != null ? adapter.getTitleCount(date) : 0;
    }

    private int getDateOfImage(int image) {
        return adapter != null ? adapter.getLineOfImage(image) : 0;
    }

    private int getFirstImageOfDate(int date) {
        return adapter != null ? adapter.getFirstImageOfLine(date) : 0;
    }

    private int getColumnsOfDate(int date) {
        return adapter != null ? adapter.getColumnCount(date) : 0;
    }

    /**
     * Number of titles lying above a content y position, used to remove title heights before
     * dividing by the line height.
     */
    private int getHeaderRowsBefore(int y) {
        return adapter != null ? adapter.getTitleCountAbove(y) : 0;
    }

    private boolean isSelectOverlayHidden() {
        if (listener != null) return listener.hideSelectOverlayForce();
        return false;
    }

    private boolean hasPhotoSelected() {
        if (listener != null) return listener.isPhotoSelected();
        return false;
    }

    /* Item Drawing */
    private final Rect drawRect = new Rect();
    /**
     * drawRect is reused for every overlay bound so drawing allocates no Rect per cell.
     */
    private final Rect scratchRect = new Rect();
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Drawable selectedOverlay;
    private Drawable videoShadow;
    private Drawable selectedMask;
    private Drawable videoMask;
    private Drawable cloudOverlay;

    /**
     * Finds the visible lines in the same way as updateVisibleRange, then walks their images in
     * order, drawing masks, flags, video shadow and duration, and cloud badges. The cursor moves
     * one cell along the line and wraps after the adapter's column count for that line, so short
     * last lines of a section end early. Vertical positions add the title rows up to each image's
     * line.
     */
    private void drawItems(Canvas canvas) {
        IImage image;
        int firstOffset;
        int lastOffset;
        int left, top;
        if (scrollDirection == 0) {
            int scrollX = getScrollX();
            firstOffset = (scrollX - layout.spacing) / (layout.cellWidth + layout.spacing);
            lastOffset = (scrollX + getWidth() - layout.spacing - 1)
                    / (layout.cellWidth + layout.spacing) + 1;
        } else {
            int scrollY = getScrollY();
            int titleHeight = getHeaderRowsBefore(scrollY) * this.titleHeight;
            firstOffset = (scrollY - titleHeight - layout.spacing) / (layout.cellHeight + layout.spacing);
            lastOffset = (scrollY + getHeight() - titleHeight - layout.spacing - 1)
                    / (layout.cellHeight + layout.spacing) + 1;
        }
        firstOffset = Math.max(Math.min(firstOffset, lineCount - 1), 0);
        lastOffset = Math.max(Math.min(lastOffset, lineCount), 0);
        int date;

        int col = 0;
        int index = getFirstImageOfDate(firstOffset);
        // One past the last image to draw: the first image of the line after the last visible one,
        // capped at imageCount because lastOffset may equal lineCount.
        final int endIndex = Math.min(getFirstImageOfDate(lastOffset), imageCount);
        if (scrollDirection == 0) {
            left = layout.spacing + firstOffset * (layout.cellWidth + layout.spacing);
            top = layout.offset;
        } else {
            left = layout.offset;
            top = layout.spacing + firstOffset * (layout.cellHeight + layout.spacing);
        }

        for (; index < endIndex; index++) {
            image = findImage(index);
            if (image == null) continue;
            date = getDateOfImage(index);
            // the camera cell gets no overlays
            if (image.getId() != -1000L) {
                boolean drawSelectOverlay = false;
                boolean drawVideoDuration = false;
                boolean drawCloudOverlay = false;
                boolean selected = false;

                Drawable overlay = null;
                // The video check decides both whether a duration is drawn and which overlay rules
                // apply below.
                drawVideoDuration = ImageManager.isVideo(image);
                selected = listener.isSelected(image);
                drawCloudOverlay = listener.atCloud(image);
                // A selected photo, or any selected item in multi-select mode, gets a full-cell
                // mask and the selected flag, unless the listener forces overlays hidden. In
                // exclusion mode videos get the mask but no flag.
                if (selected) {
                    if ((!drawVideoDuration || multiSelected) && !isSelectOverlayHidden()) {
                        // draw mask
                        if (selectedMask != null) {
                            int x = left + layout.padding.left;
                            int y = top + layout.padding.top + getRowsOfDate(date) * titleHeight;
                            drawRect.set(x, y, x + layout.cellWidth, y + layout.cellHeight);
                            selectedMask.setBounds(drawRect);
                            selectedMask.draw(canvas);
                        }

                        // draw selected flag
                        if (selectedOverlay == null)
                            selectedOverlay = getResources().getDrawable(R.drawable.ic_selected_file_overlay);

                        overlay = selectedOverlay;
                        // The flag is drawn at its intrinsic size, flagMargin in from the cell's
                        // top-right corner, matching the zone that isInSelectOverlay tests.
                        if ((!drawVideoDuration || !exclusion) && overlay != null) {
                            int w = overlay.getIntrinsicWidth();
                            int h = overlay.getIntrinsicHeight();
                            int x = left + layout.cellWidth - layout.padding.right - w - flagMargin;
                            int y = top + flagMargin + layout.padding.top + getRowsOfDate(date) * titleHeight;
                            drawRect.set(x, y, x + w, y + h);
                            overlay.setBounds(drawRect);
                            overlay.draw(canvas);
                        }
                    }
                } else {
                    // Unselected cells get the empty flag under the same photo or multi-select
                    // condition.
                    if ((!drawVideoDuration || multiSelected) && !isSelectOverlayHidden())
                        drawSelectOverlay = true;
                }
                // draw Overlay
                if (drawSelectOverlay) {
                    // The drawable is shared with isInSelectOverlay, which may already have loaded
                    // it.
                    if (unselectedOverlay == null) {
                        unselectedOverlay = getResources().getDrawable(R.drawable.ic_unselected_file_overlay);
                    }
                    overlay = unselectedOverlay;
                    if ((!drawVideoDuration || !exclusion) && overlay != null) {
                        int w = overlay.getIntrinsicWidth();
                        int h = overlay.getIntrinsicHeight();
                        int x = left + layout.cellWidth - layout.padding.right - w - flagMargin;
                        int y = top + flagMargin + layout.padding.top + getRowsOfDate(date) * titleHeight;
                        drawRect.set(x, y, x + w, y + h);
                        overlay.setBounds(drawRect);
                        overlay.draw(canvas);
                    }
                }
                // In exclusion mode with a photo selected, videos are covered by a mask, matching
                // onDown, which ignores them in that state.
                if (drawVideoDuration) {
                    // check if need shadow mask
                    if (exclusion && hasPhotoSelected()) {
                        if (videoMask == null) {
                            videoMask = getResources().getDrawable(R.drawable.media_picker_video_mask);
                        }
                        if (videoMask != null) {
                            int x = left + layout.padding.left;
                            int y = top + layout.padding.top + getRowsOfDate(date) * titleHeight;
                            drawRect.set(x, y, x + layout.cellWidth, y + layout.cellHeight);
                            videoMask.setBounds(drawRect);
                            videoMask.draw(canvas);
                        }
                    }
                    // draw shadow
                    if (videoShadow == null) {
                        videoShadow = getResources().getDrawable(R.drawable.ic_cloud_file_overlay_shadow);
                    }
                    // The shadow strip spans the cell's width at its bottom edge, at the
                    // drawable's intrinsic height, beneath the duration text.
                    if (videoShadow != null) {
                        int w = layout.cellWidth - layout.padding.left - layout.padding.right;
                        int h = layout.cellHeight - layout.padding.top - layout.padding.bottom;
                        int x = left;
                        int overlayHeight = videoShadow.getIntrinsicHeight();
                        int y = h - overlayHeight + top + getRowsOfDate(date) * titleHeight;
                        drawRect.set(x, y, x + w, y + overlayHeight);
                        videoShadow.setBounds(drawRect);
                        videoShadow.draw(canvas);
                    }
                    long duration = image.getDuration();
                    // draw duration
                    if (durationPaint == null) {
                        // Paint and padding are created on the first video drawn and reused
                        // afterwards.
                        durationPaint = new Paint();
                        durationPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
                        durationPaint.setAntiAlias(true);
                        durationPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.picker_grid_duration_textsize));
                        durationPadding = getResources().getDimensionPixelSize(R.dimen.picker_grid_duration_padding);
                    }
                    // Right alignment uses the width of a template for the duration's bracket:
                    // under 10 minutes "0:00", under an hour "00:00", under ten hours "0:00:00",
                    // otherwise "00:00:00". For example, 754000 ms (12:34) uses the "00:00" width.
                    int durationWidth = 0;
                    if (duration >= 0 && duration < 10 * 60 * 1000) {
                        if (shortDurationWidth <= 0) {
                            shortDurationWidth = (int) durationPaint.measureText("0:00");
                        }
                        durationWidth = shortDurationWidth;
                    } else if (duration >= 10 * 60 * 1000 && duration < 60 * 60 * 1000) {
                        if (minuteDurationWidth <= 0) {
                            minuteDurationWidth = (int) durationPaint.measureText("00:00");
                        }
                        durationWidth = minuteDurationWidth;
                    } else if (duration >= 60 * 60 * 1000 && duration < 10 * 60 * 60 * 1000) {
                        if (hourDurationWidth <= 0) {
                            hourDurationWidth = (int) durationPaint.measureText("0:00:00");
                        }
                        durationWidth = hourDurationWidth;
                    } else {
                        if (longDurationWidth <= 0) {
                            longDurationWidth = (int) durationPaint.measureText("00:00:00");
                        }
                        durationWidth = longDurationWidth;
                    }
                    int w = layout.cellWidth - layout.padding.left - layout.padding.right;
                    int h = layout.cellHeight - layout.padding.top - layout.padding.bottom;
                    int x = left + w - durationPadding - durationWidth;
                    int y = top + h - durationPadding + getRowsOfDate(date) * titleHeight;
                    // drawText positions the baseline, so the text sits durationPadding above the
                    // cell's bottom and ends durationPadding from its right edge.
                    canvas.drawText(formatDuration(duration), x, y, durationPaint);
                }
                // draw cloudOverlay
                if (drawCloudOverlay) {
                    // The cloud badge sits at the cell's bottom-left corner at its intrinsic size.
                    if (cloudOverlay == null) {
                        cloudOverlay = getResources().getDrawable(R.drawable.ic_cloud_file_overlay);
                    }
                    overlay = cloudOverlay;
                    if (overlay != null) {
                        int w = overlay.getIntrinsicWidth();
                        int h = overlay.getIntrinsicHeight();
                        int x = left + layout.padding.left;
                        int y = top + layout.cellHeight - layout.padding.bottom - h + getRowsOfDate(date) * titleHeight;
                        drawRect.set(x, y, x + w, y + h);
                        overlay.setBounds(drawRect);
                        overlay.draw(canvas);
                    }
                }
            }

            // Counts cells on the current line and wraps to the next line once the adapter's
            // column count for that line is reached; the first visible line is assumed to start at
            // column 0.
            col++;
            if (col == getColumnsOfDate(date)) {
                if (scrollDirection == 0) {
                    left += layout.cellWidth + layout.spacing;
                    top = layout.offset;
                } else {
                    left = layout.offset;
                    top += layout.cellHeight + layout.spacing;
                }

                col = 0;
            } else {
                if (scrollDirection == 0) {
                    top += layout.cellHeight + layout.spacing;
                } else {
                    left += layout.cellWidth + layout.spacing;
                }
            }
        }
    }

    /**
     * Ignores null and swallows any Throwable from close, including errors.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Returns whatever available() reports on a freshly opened stream. Returns -1 when there is no
     * stream or opening it throws IOException, and the stream is closed in every case.
     */
    public static long getImageFileSize(IImage image) {

        InputStream is = null;
        try {
            is = image.fullSizeImageData();
            if (is == null) {
                return -1;
            }

            return is.available();
        } catch (IOException e) {
            return -1;
        } finally {
            closeSilently(is);
        }
    }

    private String formatDuration(final long duration) {
        // Zero and negative durations both display as "0:00".
        if (duration <= 0) {
            return "0:00";
        }
        // Whole seconds are split into hours, minutes within the hour and seconds. 3725000 ms
        // gives h = 1, m = 62 - 60 = 2 and s = 5, which formats as "1:02:05"; 65000 ms gives
        // "1:05", with minutes unpadded when there are no hours.
        long d = duration / 1000;
        long h = d / 3600;
        long m = d / 60;
        long s = d % 60;
        m -= h * 60;
        String sec = (Long.toString(s));
        String min = (Long.toString(m));
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        if (h > 0) {
            if (min.length() < 2) {
                min = "0" + min;
            }
            min = h + ":" + min;
        }
        String durationValue = min + ":" + sec;
        return durationValue;
    }

    /**
     * Returns a cached placeholder: one for images, another for everything else, each decoded on
     * first use. An OutOfMemoryError is rethrown as OutOfMemoryException; other exceptions are
     * printed and give null.
     */
    public Bitmap getErrorBitmap(IImage image) throws OutOfMemoryException {
        try {
            if (ImageManager.isImage(image)) {
                if (missingPictureBitmap == null) {
                    missingPictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_missing_thumbnail_picture);
                }
                return missingPictureBitmap;
            } else {
                if (missingVideoBitmap == null) {
                    missingVideoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_missing_thumbnail_video);
                }
                return missingVideoBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the auto-scroll loop so the handler does not keep scrolling a detached view.
        stopAutoScroll();
    }
    /**
     * Title row height and padding, read once in the constructor; every title adds titleHeight to
     * scroll ranges and cell positions.
     */
    private int titleHeight;
    private int titlePadding;
    private int dp10Size;
}
