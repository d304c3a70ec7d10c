package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import com.dw.btime.R;
import com.dw.btime.mediapicker.GridViewSpecial;
import com.dw.btime.mediapicker.IImage;
import com.dw.btime.mediapicker.IImageList;
import com.dw.btime.mediapicker.LastSelectedMedia;
import com.dw.btime.mediapicker.MediaDateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the thumbnails and date titles of GridViewSpecial and answers its questions about the
 * grid: which line an image is on, the first image and the image count of a line, how many
 * titles lie above a line or a position. Each date item starts a new line; in vertical mode its
 * title (when it has one) takes a band of titleHeight just above its first line. Thumbnails are
 * loaded on a worker thread for the visible lines (not while flinging) and kept in a cache;
 * each loaded one asks the view to redraw.
 */
public class MediaGridAdapter {
    /** Width of the select-all / cancel-all text at the right end of a title; set by the constructor. */
    public static int selectAllWidth;
    /** Width of the expand mark at the right end of a folded title (old baby mode). */
    public static int toggleWidth;
    /** The id of the camera cell. */
    private static final long CAMERA_IMAGE_ID = -1000L;

    /** Mirrors the view's fling state; thumbnails are not loaded meanwhile. */
    public volatile boolean flinging = false;

    private final Context context;
    private final Handler uiHandler;
    private final Runnable redrawCallback;
    private final List<MediaDateItem> dateItems;
    private final GridViewSpecial.LayoutMetrics layout;
    private final int columnCount;
    private final int height;
    private final int scrollDirection;
    private final int titleHeight;
    private final int titlePadding;
    private final String selectAllText;
    private final String cancelAllText;
    private final int imageCount;
    private final boolean needSelectAll;
    private final Bitmap cameraBitmap;
    private final boolean oldBabyMode;

    // Line tables, built once from the date items.
    private int lineCount;
    private int[] lineFirstImage;   // lineCount + 1 entries; the last one is the image total
    private int[] lineColumns;      // images on each line
    private int[] lineDate;         // date item of each line
    private int[] lineTitleCount;   // titles at or above each line
    private boolean[] lineHasTitle; // a title band sits just above this line
    private int totalTitles;

    private final LruCache<Integer, Bitmap> thumbCache;
    private final HandlerThread loaderThread;
    private final Handler loaderHandler;
    private volatile boolean released = false;
    private int firstVisibleLine;
    private int lastVisibleLine;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint placeholderPaint = new Paint();
    private final Paint titleBgPaint = new Paint();
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectAllPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private Drawable toggleDrawable;

    public MediaGridAdapter(Context context, Handler handler, Runnable redrawCallback,
                            List<MediaDateItem> dateItems, GridViewSpecial.LayoutMetrics layout,
                            int columnCount, int height, int scrollDirection, int titleHeight,
                            int titlePadding, String selectAllText, String cancelAllText,
                            int imageCount, int lineCount, boolean needSelectAll, Bitmap cameraBitmap,
                            boolean oldBabyMode) {
        this.context = context;
        this.uiHandler = handler;
        this.redrawCallback = redrawCallback;
        this.dateItems = dateItems != null ? dateItems : new ArrayList<MediaDateItem>();
        this.layout = layout;
        this.columnCount = Math.max(1, columnCount);
        this.height = height;
        this.scrollDirection = scrollDirection;
        this.titleHeight = titleHeight;
        this.titlePadding = titlePadding;
        this.selectAllText = selectAllText != null ? selectAllText : "";
        this.cancelAllText = cancelAllText != null ? cancelAllText : "";
        this.imageCount = imageCount;
        this.lineCount = lineCount;
        this.needSelectAll = needSelectAll;
        this.cameraBitmap = cameraBitmap;
        this.oldBabyMode = oldBabyMode;
        buildLineTables();

        placeholderPaint.setColor(0xFFEEEEEE);
        titleBgPaint.setColor(0xFFFFFFFF);
        titlePaint.setColor(ContextCompat.getColor(context, R.color.text_normal));
        titlePaint.setTextSize(GridViewSpecial.sTitleTextSize);
        selectAllPaint.setColor(ContextCompat.getColor(context, R.color.text_Y1));
        selectAllPaint.setTextSize(GridViewSpecial.sTitleTextSize);
        selectAllWidth = (int) Math.max(selectAllPaint.measureText(this.selectAllText),
                selectAllPaint.measureText(this.cancelAllText));
        if (oldBabyMode) {
            toggleDrawable = ContextCompat.getDrawable(context, R.drawable.ic_select_baby_toggle_down);
            toggleWidth = toggleDrawable != null ? toggleDrawable.getIntrinsicWidth() : 0;
        }

        // Room for about four screens of cells.
        int cellSize = Math.max(1, layout.cellHeight + layout.spacing);
        int lines = Math.max(1, height / cellSize + 1);
        thumbCache = new LruCache<Integer, Bitmap>(Math.max(64, lines * this.columnCount * 4));
        loaderThread = new HandlerThread("media-grid-thumbs");
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * The line tables, as GridViewSpecial counts lines: a date item of n images takes
     * ceil(n / columnCount) lines. A title counts once its date has images.
     */
    private void buildLineTables() {
        List<Integer> firstImages = new ArrayList<>();
        List<Integer> columns = new ArrayList<>();
        List<Integer> dates = new ArrayList<>();
        List<Integer> titleCounts = new ArrayList<>();
        List<Boolean> hasTitle = new ArrayList<>();
        int image = 0;
        int titles = 0;
        for (int d = 0; d < dateItems.size(); d++) {
            MediaDateItem item = dateItems.get(d);
            if (item == null || item.getImageList() == null) {
                continue;
            }
            int count = item.getImageList().getCount();
            if (count <= 0) {
                continue;
            }
            boolean titled = !TextUtils.isEmpty(item.mTitle);
            if (titled) {
                titles++;
            }
            int lines = (count + columnCount - 1) / columnCount;
            for (int l = 0; l < lines; l++) {
                firstImages.add(image);
                int inLine = Math.min(columnCount, count - l * columnCount);
                columns.add(inLine);
                dates.add(d);
                titleCounts.add(titles);
                hasTitle.add(l == 0 && titled);
                image += inLine;
            }
        }
        lineCount = firstImages.size();
        lineFirstImage = new int[lineCount + 1];
        lineColumns = new int[lineCount];
        lineDate = new int[lineCount];
        lineTitleCount = new int[lineCount];
        lineHasTitle = new boolean[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lineFirstImage[i] = firstImages.get(i);
            lineColumns[i] = columns.get(i);
            lineDate[i] = dates.get(i);
            lineTitleCount[i] = titleCounts.get(i);
            lineHasTitle[i] = hasTitle.get(i);
        }
        lineFirstImage[lineCount] = image;
        totalTitles = titles;
    }

    /**
     * True while this adapter was built for the same geometry, so the view can keep it.
     */
    public boolean isLayoutValid(GridViewSpecial.LayoutMetrics metrics, int columns, int height, int direction) {
        return metrics != null
                && metrics.cellWidth == layout.cellWidth
                && metrics.cellHeight == layout.cellHeight
                && metrics.spacing == layout.spacing
                && metrics.offset == layout.offset
                && columns == columnCount
                && height == this.height
                && direction == scrollDirection;
    }

    public int getCellHeight() {
        return layout.cellHeight;
    }

    /**
     * Titles at or above the line; 0 before the first line, all of them past the last.
     */
    public int getTitleCount(int line) {
        if (line < 0 || lineCount == 0) {
            return 0;
        }
        if (line >= lineCount) {
            return totalTitles;
        }
        return lineTitleCount[line];
    }

    /**
     * The line of a global image index, clamped to the lines there are.
     */
    public int getLineOfImage(int index) {
        if (lineCount == 0 || index <= 0) {
            return 0;
        }
        int low = 0;
        int high = lineCount - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (lineFirstImage[mid] <= index) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /**
     * The global index of the line's first image; the image total for a line past the end.
     */
    public int getFirstImageOfLine(int line) {
        if (line <= 0 || lineCount == 0) {
            return 0;
        }
        if (line >= lineCount) {
            return lineFirstImage[lineCount];
        }
        return lineFirstImage[line];
    }

    /**
     * The number of images on the line; 0 outside the grid.
     */
    public int getColumnCount(int line) {
        if (line < 0 || line >= lineCount) {
            return 0;
        }
        return lineColumns[line];
    }

    /**
     * The number of title bands lying wholly above the content position y (vertical mode).
     */
    public int getTitleCountAbove(int y) {
        int count = 0;
        for (int line = 0; line < lineCount; line++) {
            if (!lineHasTitle[line]) {
                continue;
            }
            int bottom = getTitleTop(line) + titleHeight;
            if (bottom <= y) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    private int getTitleTop(int line) {
        return layout.spacing + line * (layout.cellHeight + layout.spacing) + (lineTitleCount[line] - 1) * titleHeight;
    }

    private int getCellTop(int line) {
        return layout.spacing + line * (layout.cellHeight + layout.spacing) + lineTitleCount[line] * titleHeight;
    }

    /**
     * The media at the bottom of the viewport, the last real image of the last visible line, so
     * the picker can scroll back to it. Null when there is none.
     */
    public LastSelectedMedia getLastSelectedMedia(int viewHeight, int scrollY) {
        if (lineCount == 0) {
            return null;
        }
        int line;
        if (scrollDirection == GridViewSpecial.SCROLL_VERTICAL) {
            int y = scrollY + viewHeight - 1;
            int titles = getTitleCountAbove(y);
            line = (y - titles * titleHeight - layout.spacing) / Math.max(1, layout.cellHeight + layout.spacing);
        } else {
            line = lineCount - 1;
        }
        line = Math.max(0, Math.min(line, lineCount - 1));
        for (int index = getFirstImageOfLine(line + 1) - 1; index >= 0; index--) {
            IImage image = findImage(index);
            if (image != null && image.getId() != CAMERA_IMAGE_ID) {
                LastSelectedMedia media = new LastSelectedMedia();
                media.id = image.getId();
                media.dateTaken = image.getDateTaken();
                return media;
            }
        }
        return null;
    }

    /**
     * Lines [first, last) are on screen; their thumbnails are loaded unless a fling is running.
     */
    public void setVisibleRange(int first, int last) {
        if (first == firstVisibleLine && last == lastVisibleLine) {
            return;
        }
        firstVisibleLine = first;
        lastVisibleLine = last;
        if (!flinging) {
            scheduleLoad();
        }
    }

    public void onFlingStopped() {
        scheduleLoad();
    }

    /**
     * Drops the image's thumbnail and loads it again.
     */
    public void invalidateImage(int index) {
        thumbCache.remove(index);
        scheduleLoad();
    }

    public void release() {
        released = true;
        loaderHandler.removeCallbacksAndMessages(null);
        loaderThread.quit();
        thumbCache.evictAll();
    }

    private void scheduleLoad() {
        if (released) {
            return;
        }
        final int first = getFirstImageOfLine(firstVisibleLine);
        final int end = Math.min(getFirstImageOfLine(lastVisibleLine), imageCountOrTotal());
        loaderHandler.removeCallbacksAndMessages(null);
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                loadThumbnails(first, end);
            }
        });
    }

    private int imageCountOrTotal() {
        return Math.min(imageCount, lineFirstImage[lineCount]);
    }

    /**
     * Runs on the worker thread; stops when a fling starts or the adapter is released.
     */
    private void loadThumbnails(int first, int end) {
        for (int index = first; index < end; index++) {
            if (released || flinging) {
                return;
            }
            if (thumbCache.get(index) != null) {
                continue;
            }
            IImage image = findImage(index);
            if (image == null || image.getId() == CAMERA_IMAGE_ID) {
                continue;
            }
            Bitmap bitmap = null;
            try {
                image.setExpectWidth(layout.cellWidth);
                image.setExpectHeight(layout.cellHeight);
                bitmap = image.miniThumbBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                thumbCache.evictAll();
            }
            if (bitmap != null && !released) {
                thumbCache.put(index, bitmap);
                uiHandler.post(redrawCallback);
            }
        }
    }

    /**
     * The image at a global index, walking the date items.
     */
    private IImage findImage(int index) {
        if (index < 0) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem item = dateItems.get(i);
            if (item == null) {
                continue;
            }
            IImageList list = item.getImageList();
            if (list == null) {
                continue;
            }
            int count = list.getCount();
            if (index < start + count) {
                return list.getImageAt(index - start);
            }
            start += count;
        }
        return null;
    }

    /**
     * Draws the visible columns of a horizontal grid, in content coordinates (no titles).
     */
    public void drawHorizontal(Canvas canvas, int width, int height, int scrollX) {
        int cell = layout.cellWidth + layout.spacing;
        if (cell <= 0 || lineCount == 0) {
            return;
        }
        int first = Math.max(0, (scrollX - layout.spacing) / cell);
        int last = Math.min(lineCount, (scrollX + width - layout.spacing - 1) / cell + 1);
        for (int line = first; line < last; line++) {
            int left = layout.spacing + line * cell;
            int top = layout.offset;
            int firstImage = lineFirstImage[line];
            for (int i = 0; i < lineColumns[line]; i++) {
                drawCell(canvas, firstImage + i, left, top);
                top += layout.cellHeight + layout.spacing;
            }
        }
    }

    /**
     * Draws the titles and cells of the visible lines of a vertical grid, in content coordinates.
     * The listener tells whether every image of a date is selected (cancel-all instead of
     * select-all).
     */
    public void drawVertical(Canvas canvas, int width, int height, int scrollY, GridViewSpecial.Listener listener) {
        int cell = layout.cellHeight + layout.spacing;
        if (cell <= 0 || lineCount == 0) {
            return;
        }
        int titlesAbove = getTitleCountAbove(scrollY);
        int first = (scrollY - titlesAbove * titleHeight - layout.spacing) / cell;
        int last = (scrollY + height - titlesAbove * titleHeight - layout.spacing - 1) / cell + 1;
        first = Math.max(0, Math.min(first, lineCount - 1));
        last = Math.max(0, Math.min(last, lineCount));
        for (int line = first; line < last; line++) {
            if (lineHasTitle[line]) {
                drawTitle(canvas, width, line, listener);
            }
            int top = getCellTop(line);
            int left = layout.offset;
            int firstImage = lineFirstImage[line];
            for (int i = 0; i < lineColumns[line]; i++) {
                drawCell(canvas, firstImage + i, left, top);
                left += layout.cellWidth + layout.spacing;
            }
        }
    }

    private void drawTitle(Canvas canvas, int width, int line, GridViewSpecial.Listener listener) {
        MediaDateItem item = dateItems.get(lineDate[line]);
        int top = getTitleTop(line);
        canvas.drawRect(0, top, width, top + titleHeight, titleBgPaint);
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        float baseline = top + (titleHeight - fm.bottom - fm.top) / 2f;
        canvas.drawText(item.mTitle, titlePadding, baseline, titlePaint);
        int right = width - titlePadding;
        if (needSelectAll) {
            String text = listener != null && allSelected(item.getImageList(), listener) ? cancelAllText : selectAllText;
            float textWidth = selectAllPaint.measureText(text);
            canvas.drawText(text, right - textWidth, baseline, selectAllPaint);
        } else if (oldBabyMode && !item.toggleUp && toggleDrawable != null) {
            int h = toggleDrawable.getIntrinsicHeight();
            int y = top + (titleHeight - h) / 2;
            toggleDrawable.setBounds(right - toggleWidth, y, right, y + h);
            toggleDrawable.draw(canvas);
        }
    }

    private boolean allSelected(IImageList list, GridViewSpecial.Listener listener) {
        if (list == null || list.getCount() == 0) {
            return false;
        }
        for (int i = 0; i < list.getCount(); i++) {
            IImage image = list.getImageAt(i);
            if (image != null && image.getId() != CAMERA_IMAGE_ID && !listener.isSelected(image)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The thumbnail cropped to fill the cell, the camera mark on the camera cell, or a grey cell
     * while the thumbnail is not loaded.
     */
    private void drawCell(Canvas canvas, int index, int left, int top) {
        dstRect.set(left, top, left + layout.cellWidth, top + layout.cellHeight);
        IImage image = findImage(index);
        if (image != null && image.getId() == CAMERA_IMAGE_ID) {
            canvas.drawRect(dstRect, placeholderPaint);
            if (cameraBitmap != null && !cameraBitmap.isRecycled()) {
                float x = left + (layout.cellWidth - cameraBitmap.getWidth()) / 2f;
                float y = top + (layout.cellHeight - cameraBitmap.getHeight()) / 2f;
                canvas.drawBitmap(cameraBitmap, x, y, bitmapPaint);
            }
            return;
        }
        Bitmap bitmap = thumbCache.get(index);
        if (bitmap == null || bitmap.isRecycled()) {
            canvas.drawRect(dstRect, placeholderPaint);
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Centre crop: the largest part of the bitmap with the cell's aspect ratio.
        if (bw * layout.cellHeight > bh * layout.cellWidth) {
            int w = layout.cellHeight > 0 ? bh * layout.cellWidth / layout.cellHeight : bw;
            srcRect.set((bw - w) / 2, 0, (bw + w) / 2, bh);
        } else {
            int h = layout.cellWidth > 0 ? bw * layout.cellHeight / layout.cellWidth : bh;
            srcRect.set(0, (bh - h) / 2, bw, (bh + h) / 2);
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
    }
}
