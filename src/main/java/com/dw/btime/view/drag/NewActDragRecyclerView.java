/*
 * Shows photos as square tiles in a four-column grid, with an optional leading audio tile and an
 * add tile, and lets a long-pressed photo be dragged to a new place. setFiles turns
 * LargeViewParams into the items list, either from each param's own data or by matching against
 * FileItem records. In display mode 0, long lists collapse to 12 tiles, and the last tile carries
 * a badge that expands the list when tapped. A long press puts a bitmap copy of the tile into a
 * floating window that follows the finger, while ItemTouchHelper, through DragItemTouchCallback,
 * reorders items via onDrag and reports each swap to the OnExchangeListener. On release,
 * onUnSelected slides the copy back to the window location held in downX/downY and then removes
 * it. Positions passed to listeners drop the audio tile, so they index photos only.
 */
package com.dw.btime.view.drag;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.PointEvaluator;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTAudioUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewActDragRecyclerView extends RecyclerView implements com.dw.btime.view.drag.OnDragListener,
        OnThumbClickListener {
    /**
     * Collapse threshold: in display mode 0, once there are this many photos or more, only MIN_MUN
     * - 1 = 12 tiles are shown until the list is toggled open.
     */
    public static final int MIN_MUN = 13;

    private DragAdapter adapter;
    private GridLayoutManager layoutManager;

    private int itemPadding;
    /**
     * Side of each square tile in pixels, computed in readAttributes from the screen width.
     */
    private int thumbWidth, thumbHeight;

    private GestureDetectorCompat gestureDetector;
    private RecyclerView.ViewHolder selectedHolder;

    private OnExchangeListener exchangeListener;
    private OnThumbClickListener thumbClickListener;
    private ItemTouchHelper.Callback touchCallback;

    //for drag
    public int downX, downY;
    /**
     * Floating ImageView added to the WindowManager while a tile is lifted; null when no drag
     * window exists.
     */
    private View dragView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    /**
     * True from when the floating view is added until removeDragView clears it; it gates move
     * handling, tile clicks and the return animation.
     */
    private boolean dragging = false;
    /**
     * Touch point minus the pressed tile's left/top, in this view's coordinates, so the floating
     * copy keeps the same grab point under the finger.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Previous touch Y seen by autoScroll; it starts at 0, so the first move after creation never
     * scrolls.
     */
    private int lastTouchY;
    private DragScrollView scrollView;

    private View pressedView;
    private int dragPosition; //拖动的View的Position
    int dragOffsetX;
    int dragOffsetY;

    /**
     * Backing list for DragAdapter; it is rebuilt by buildItems and buildItemsFromFileItems and
     * reordered in place by onDrag.
     */
    private List<BaseItem> items;
    /**
     * Kept so cancelAnimation can stop a running return animation before a new one starts or a new
     * touch begins.
     */
    private TValueAnimator animator;
    private HideViewRunnable hideRunnable;
    /**
     * The add tile appears only while the photo count is below this; it stays 0 until setMaxPhoto,
     * so by default only an empty list gets an add tile.
     */
    private int maxPhoto;
    private int addIconResId;
    /**
     * Last params passed in, kept so that expanding the collapsed list can rebuild from them.
     */
    private LargeViewParams largeViewParams;
    /**
     * When non-null, expandMoreItems rebuilds through buildItemsFromFileItems instead of
     * buildItems.
     */
    private List<FileItem> fileItems;
    /**
     * Treated as milliseconds: bindHolder rounds it to whole seconds, and any value above 0 adds
     * an audio tile at the front.
     */
    private long audioDuration;
    private int displayMode;        // 0  非立即要显示  1 立即显示
    /**
     * Number shown on the badge of the collapsed "more" tile, or -1 when nothing is hidden.
     */
    private int hiddenCount;
    private boolean toggled;        // 是否展开隐藏的图片，只在displayMode为0的时候生效
    /**
     * Touch position in this view's coordinates, recorded on ACTION_DOWN while a floating view
     * exists and again on long press.
     */
    public int windowX;
    public int windowY;


    public NewActDragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxPhoto = 0;
        // readAttributes does all of the setup, not just attribute reading: tile size, layout
        // manager, touch handling and the item animator.
        readAttributes(context, attrs, 0);
    }

    public NewActDragRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxPhoto = 0;

        readAttributes(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Measures height as AT_MOST with a very large size (16777215, which fits the 30-bit size
        // field of a MeasureSpec), so every row is laid out and the enclosing scroll view does the
        // scrolling.
        int expandHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandHeightSpec);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NewActDragRecyclerView,
                defStyle, 0);

        // Attributes are read by index within the NewActDragRecyclerView styleable: 2 is the
        // display mode, 1 the gap between tiles, 0 the outer padding.
        displayMode = array.getInt(2, 0);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_sub_padding);
        itemPadding = array.getDimensionPixelSize(1, defaultPadding);

        screenWidth = BTScreenUtils.getScreenWidth(context);
        screenHeight = BTScreenUtils.getScreenHeight(context);

        final int defaultPadding2 =
                getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_padding);
        int itemPadding = array.getDimensionPixelSize(0, defaultPadding2);
        // The local itemPadding is the outer padding on both sides; this.itemPadding is the gap
        // between the four columns. For example, a 1080 px screen with 30 px outer padding and a
        // 10 px gap gives (1080 - 60 - 30) / 4 = 247 px.
        thumbWidth = (screenWidth - itemPadding * 2 - this.itemPadding * 3) / 4;
        thumbHeight = thumbWidth;
        addIconResId = R.drawable.ic_new_activity_add;
        layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
        // Two touch paths work side by side: the gesture detector handles the long press that
        // creates the floating copy, and ItemTouchHelper with DragItemTouchCallback does the
        // reordering through this view's OnDragListener methods.
        ensureGestureDetector();
        addOnItemTouchListener(itemTouchListener);
        touchCallback = new DragItemTouchCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(this);
        // With no item animator, notifyItemMoved and notifyDataSetChanged apply without change
        // animations.
        setItemAnimator(null);
        array.recycle();
    }

    private void cancelAnimation() {
        // Update listeners are removed before cancel so no more moveDragView calls arrive; cancel
        // sets TValueAnimator.canceled, so the end listener skips removing the floating view.
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void ensureGestureDetector() {
        // The detector is created once and reused for every later call.
        if (gestureDetector != null) {
            return;
        }

        gestureDetector = new GestureDetectorCompat(getContext(), new DragGestureListener());
    }

    public void setExchangeListener(OnExchangeListener listener) {
        exchangeListener = listener;
    }

    public void setScrollView(DragScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setMaxPhoto(int max) {
        maxPhoto = max;
    }

    public void setListener(OnThumbClickListener listener) {
        this.thumbClickListener = listener;
    }

    public int[] getSize() {
        return new int[]{thumbWidth, thumbHeight};
    }

    public void setToggled(boolean toggled) {
        // Only takes effect on the next build of the items.
        this.toggled = toggled;
    }

    public void setFiles(LargeViewParams params) {
        buildItems(params);
    }

    public void setFiles(List<FileItem> fileItems, LargeViewParams params, long audioDuration) {
        this.audioDuration = audioDuration;
        // Any audio forces the expanded state, so an audio tile never meets the collapsed layout.
        if (audioDuration > 0L) {
            toggled = true;
        }
        buildItemsFromFileItems(params, fileItems);
    }

    public void setFiles(LargeViewParams params, long audioDuration) {
        this.audioDuration = audioDuration;
        if (audioDuration > 0L) {
            toggled = true;
        }
        buildItems(params);
    }

    public void setFiles(List<FileItem> fileItems, LargeViewParams params) {
        buildItemsFromFileItems(params, fileItems);
    }

    /**
     * DragHolder is passed in as the image target, so the loaded drawable lands in that holder's
     * thumbnail.
     */
    private void loadThumb(AutoFixedItem item, ITarget<Drawable> target) {
        if (item == null) {
            return;
        }

        if (item.islocal) {
            loadLocalThumb(item.filename, item.uri, target, item.rectF);
        } else {
            loadRemoteThumb(item, target);
        }
    }

    private void fillFaceRect(AutoFixedItem item, String gsonData) {
        // Does nothing when a face rect is already set; otherwise it parses gsonData into FileData
        // and takes the rect from the detect info, if any.
        if (item == null || TextUtils.isEmpty(gsonData)) return;
        if (item.rectF == null) {
            FileData fileData = FileDataUtils.createFileData(gsonData);
            if (fileData != null && fileData.getExtInfo() != null) {
                item.rectF =
                        ImageLoaderUtil.getFaceInfoRect(fileData.getExtInfo().getDetectInfo());
            }
        }
    }

    // 存在filename对应的图片，则返回对应的AutoFixedItem，没有则返回一个空的AutoFixedItem
    private AutoFixedItem findMatchingItem(String filename, List<FileItem> fileItems, String gsonData) {
        // Each FileItem's fileData is parsed lazily from its gsonData and stored back on the item,
        // so later lookups reuse it. The first record whose computed path equals filename is
        // copied into the result. When nothing matches, the result is an item of type 0 with no
        // filename; null is returned only for an empty filename.
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        AutoFixedItem matchingItem = new AutoFixedItem(0);

        if (fileItems != null) {
            FileItem item = null;
            boolean localFile;
            long fid;
            String url;
            // filePath and rectF keep their values between iterations
            String filePath = null;
            String existFile;
            int fileSize;
            RectF rectF = null;

            for (int i = 0; i < fileItems.size(); i++) {
                item = fileItems.get(i);
                if (item == null) continue;
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }

                if (item.fileData == null) continue;
                localFile = item.local;
                fid = 0L;
                url = null;
                existFile = null;
                fileSize = 0;
                if (localFile) {
                    // For a local record only the existing file path is taken; fid, url, existFile
                    // and fileSize stay at their reset values.
                    if (item.fileData instanceof LocalFileData) {
                        LocalFileData localData = ((LocalFileData) item.fileData);
                        filePath = localData.getExistFilePath();
                    }
                } else {
                    if (item.fileData instanceof FileData) {
                        FileData data = ((FileData) item.fileData);
                        if (data.getFid() != null) {
                            fid = data.getFid();
                        }
                        if (data.getExtInfo() != null) {
                            rectF = ImageLoaderUtil.getFaceInfoRect(data.getExtInfo().getDetectInfo());
                        }
                        // The returned array is used here as: element 0 the URL, 1 the local cache
                        // path, 2 a tag; when the tag is "larger", element 4 is an existing file
                        // and element 5 its size.
                        String[] imageUrl = ImageUrlUtil.getFitinImageUrl(data, thumbWidth, thumbHeight, true);
                        if (imageUrl != null) {
                            url = imageUrl[0];
                            filePath = imageUrl[1];
                            String tag = imageUrl[2];
                            if ("larger".equals(tag)) {
                                existFile = imageUrl[4];
                                // Integer.parseInt throws NumberFormatException if element 5 is
                                // not a number, and nothing in this method catches it.
                                fileSize = Integer.parseInt(imageUrl[5]);
                            }
                        }
                    }
                }
                if (filePath != null && filePath.equals(filename)) {
                    matchingItem.rectF = rectF;
                    matchingItem.filename = filename;
                    // A match is always marked remote, even when it came from a local record.
                    matchingItem.islocal = false;
                    matchingItem.url = url;
                    matchingItem.existFile = existFile;
                    matchingItem.fid = fid;
                    matchingItem.fileSize = fileSize;
                    // This only fills the rect if none was carried over from the matched or an
                    // earlier record.
                    fillFaceRect(matchingItem, gsonData);
                    return matchingItem;
                }
            }
        }

        return matchingItem;
    }

    private AutoFixedItem createItem(String filename, Uri uri, String gsonData) {
        // Returns null only when both filename and uri are null. If gsonData parses to FileData,
        // the item is remote and its filename becomes the fit-in cache path rather than the
        // filename passed in; otherwise it is local with the given filename and uri.
        if (filename == null && uri == null) {
            return null;
        }

        AutoFixedItem item = new AutoFixedItem(0);

        FileData fileData = FileDataUtils.createFileData(gsonData);
        if (fileData == null) {
            item.islocal = true;
            item.filename = filename;
            item.uri = uri;
            fillFaceRect(item, gsonData);
        } else {
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            String url = null;
            String filePath = null;
            String existFile = null;
            int fileSize = 0;

            String[] imageUrl = ImageUrlUtil.getFitinImageUrl(fileData,
                    thumbWidth, thumbHeight, true);
            if (imageUrl != null) {
                url = imageUrl[0];
                filePath = imageUrl[1];
                String tag = imageUrl[2];
                if ("larger".equals(tag)) {
                    existFile = imageUrl[4];
                    fileSize = Integer.parseInt(imageUrl[5]);
                }
            }

            if (fileData.getExtInfo() != null) {
                item.rectF = ImageLoaderUtil.getFaceInfoRect(fileData.getExtInfo().getDetectInfo());
            }
            item.filename = filePath;
            item.islocal = false;
            item.url = url;
            item.existFile = existFile;
            item.fid = fid;
            item.fileSize = fileSize;
            fillFaceRect(item, gsonData);
        }

        return item;
    }

    private void onPhotoCountChanged(int count) {
        // Only display mode 0 collapses, so other modes never need this.
        if (displayMode != 0) {
            return;
        }

        // The stored params still hold the previous count, so this detects a list that was
        // collapsible shrinking below the threshold. For example, going from 14 photos to 12 sets
        // toggled, so the add tile shows again. Only setToggled ever sets toggled back to false.
        if (largeViewParams != null && largeViewParams.size() >= MIN_MUN && count < MIN_MUN) {
            toggled = true;
        }
    }

    private void buildItemsFromFileItems(LargeViewParams params, List<FileItem> fileItems) {
        List<BaseItem> result = new ArrayList<>();
        // Unlike buildItems, an empty params list skips everything here, leaving the stored params
        // and hiddenCount unchanged, and falls through to the lone add tile.
        if (params != null && params.size() > 0) {
            onPhotoCountChanged(params.size());

            hiddenCount = -1;
            largeViewParams = params;
            this.fileItems = fileItems;
            int count = params.size();
            if (displayMode == 0 && !toggled && count >= MIN_MUN) {
                // For example, 20 photos give 12 tiles and hiddenCount 9: tiles 1 to 11 are
                // visible, and the 12th tile, under the badge, stands for itself plus the 8 after
                // it.
                hiddenCount = count - (MIN_MUN - 1) + 1;
                count = MIN_MUN - 1;
            }
            for (int i = 0; i < count; i++) {
                LargeViewParam param = params.get(i);
                AutoFixedItem item;
                // A photo counts as local when its file exists on disk or it has a content uri;
                // every other photo is looked up in the FileItem records.
                if (fileExists(param.filePath) || param.fileUri != null) {
                    item = new AutoFixedItem(0);
                    item.islocal = true;
                    if (param.fileUri != null) {
                        item.uri = Uri.parse(param.fileUri);
                    }
                    item.filename = param.filePath;
                    fillFaceRect(item, param.gsonData);
                } else {
                    item = findMatchingItem(param.filePath, fileItems, param.gsonData);
                }
                // filename为空时会返回null
                if (item != null) {
                    // Marks the final shown photo; isMoreItem uses this flag to find the badge
                    // tile.
                    item.last = (i == count - 1);
                    result.add(item);
                }
            }

            // Add tile rules: it only appears below maxPhoto. In mode 0 with 13 or more photos, it
            // appears only once expanded; in other modes, always. For example, with maxPhoto 9 and
            // 9 photos there is no add tile.
            if (params.size() < maxPhoto) {
                if (displayMode == 0) {
                    if (params.size() < MIN_MUN) {
                        result.add(new AutoFixedItem(1));
                    } else {
                        if (toggled) { //展开隐藏图片
                            result.add(new AutoFixedItem(1));
                        }
                    }
                } else {
                    result.add(new AutoFixedItem(1));
                }
            }
        }
        //列表为空时至少保留添加按钮
        if (result.isEmpty()) {
            // This runs even when maxPhoto is 0, so an empty grid always shows the add tile.
            result.add(new AutoFixedItem(1));
        }

        if (audioDuration > 0) {
            // The audio tile goes in at index 0, which is why the positions reported to listeners
            // are shifted down by one whenever it is present.
            result.add(0, new DragAudioItem(2, audioDuration));
        }
        items = result;
        if (touchCallback != null) {
            // Dragging is switched off when there are fewer than two tiles, as nothing could swap.
            boolean enabled = items.size() >= 2;
            ((DragItemTouchCallback) touchCallback).setEnable(enabled);
        }
        // The adapter is created on the first build only; it reads items directly, so later builds
        // just notify it.
        if (adapter == null) {
            adapter = new DragAdapter();
            setAdapter(adapter);
        } else {
            // The tile count may change (more tile expanded, photos added or removed), so the
            // whole list is signalled as changed.
            adapter.notifyDataSetChanged();
        }
    }

    private void buildItems(LargeViewParams params) {
        // Same layout rules as buildItemsFromFileItems, but each photo goes through createItem.
        // This method leaves fileItems untouched, so if an earlier call stored a list, expansion
        // still rebuilds through buildItemsFromFileItems.
        List<BaseItem> result = new ArrayList<>();
        if (params != null) {
            onPhotoCountChanged(params.size());

            hiddenCount = -1;
            largeViewParams = params;
            int count = params.size();
            if (displayMode == 0 && !toggled && count >= MIN_MUN) {
                hiddenCount = count - (MIN_MUN - 1) + 1;
                count = MIN_MUN - 1;
            }
            for (int i = 0; i < count; i++) {
                LargeViewParam param = params.get(i);
                Uri uri = null;
                if (param.fileUri != null) {
                    uri = Uri.parse(param.fileUri);
                }
                AutoFixedItem item = createItem(param.filePath, uri, param.gsonData);
                if (item != null) {
                    item.last = (i == count - 1);
                    result.add(item);
                }
            }

            if (params.size() < maxPhoto) {
                if (displayMode == 0) {
                    if (params.size() < MIN_MUN) {
                        result.add(new AutoFixedItem(1));
                    } else {
                        if (toggled) { //展开隐藏图片
                            result.add(new AutoFixedItem(1));
                        }
                    }
                } else {
                    result.add(new AutoFixedItem(1));
                }
            }
        }
        //列表为空时至少保留添加按钮
        if (result.isEmpty()) {
            result.add(new AutoFixedItem(1));
        }
        if (audioDuration > 0) {
            result.add(0, new DragAudioItem(2, audioDuration));
        }
        items = result;
        if (touchCallback != null) {
            boolean enabled = items.size() >= 2;
            ((DragItemTouchCallback) touchCallback).setEnable(enabled);
        }
        if (adapter == null) {
            adapter = new DragAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean fileExists(String path) {
        // Null or empty paths count as missing.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    private void loadLocalThumb(String path, Uri uri, ITarget<Drawable> target, RectF rectF) {
        // faceInfoType is 2 when a face rect is known and 1 otherwise; the thumbnail is requested
        // at twice the tile size.
        int faceInfoType = 1;
        if (rectF != null) {
            faceInfoType = 2;
        }
        ImageLoaderUtil.loadLocalImageThumb(
                SimpleImageLoader.with(NewActDragRecyclerView.this),
                path,
                uri,
                rectF,
                thumbWidth * 2,
                thumbHeight * 2,
                target,
                faceInfoType);
    }

    private void loadRemoteThumb(AutoFixedItem item, ITarget<Drawable> target) {
        if (item == null) {
            return;
        }

        // Nothing is loaded when the item has no URL, so such a tile keeps its placeholder colour.
        if (!TextUtils.isEmpty(item.url)) {
            // 如果图片已下载并且可用，按照大图逻辑处理
            int faceInfoType = 1;
            if (item.rectF != null) {
                faceInfoType = 2;
            }
            if (!TextUtils.isEmpty(item.existFile)) {
                File file = new File(item.existFile);
                // When the larger file is already on disk and decodes as a valid image, it is
                // loaded from there with fileSize passed for all three size arguments; otherwise a
                // tile-sized fit-in load is requested.
                if (file.exists() && BTBitmapUtils.isValidImage(item.existFile)) {
                    BTImageLoader.loadImage(getContext(),
                            item.url,
                            item.existFile,
                            item.filename,
                            faceInfoType,
                            item.fileSize,
                            item.fileSize,
                            item.fileSize,
                            target,
                            RequestManager.generateRequestTag(), item.rectF);
                } else {
                    BTImageLoader.loadImage(getContext(), item.url, item.filename, faceInfoType,
                            thumbWidth, thumbHeight, target,
                            RequestManager.generateRequestTag(), item.rectF);
                }
            } else {
                BTImageLoader.loadImage(getContext(), item.url,
                        item.filename, faceInfoType, thumbWidth, thumbHeight, target,
                        RequestManager.generateRequestTag(), item.rectF);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener and any pending hide task stops callbacks into a detached view.
        this.thumbClickListener = null;
        if (hideRunnable != null) {
            MyApplication.mHandler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onSelected(ViewHolder holder) {
        selectedHolder = holder;
    }

    @Override
    public boolean canNotDrag(ViewHolder holder) {
        // Add tiles, audio tiles and the collapsed "more" tile cannot be dragged.
        if (holder.getItemViewType() == 1
                || holder.getItemViewType() == 2
                || isMoreItem(holder.getAdapterPosition())) {
            return true;
        }
        return false;
    }

    @Override
    public void onDrag(int start, int end) {
        // Out-of-range indexes are ignored.
        if (items == null || items.isEmpty()
                || start < 0
                || start >= items.size()
                || end < 0
                || end >= items.size()) {
            return;
        }

        BaseItem item = items.get(end);
        // A tile may not be dropped onto the add, audio or "more" slot, so these stay fixed in
        // place.
        if (item.itemType == 1 ||
                item.itemType == 2 || isMoreItem(end)) {
            return;
        }

        //调整顺序时，取出新index的View做动画显示
        View view = layoutManager.findViewByPosition(end);
        if (view != null) {
            int[] position = new int[2];
            view.getLocationInWindow(position);
            downX = position[0];
            downY = position[1];
        }
        BaseItem element = null;

        // The element at the start index is taken out and reinserted at the target index. The
        // target view's window location was captured above into downX/downY, so the floating copy
        // returns there on release.
        element = items.remove(start);
        // A remove-then-insert keeps the order of every item in between, unlike a swap.
        items.add(end, element);
        if (adapter != null) {
            adapter.notifyItemMoved(start, end);
        }
        if (exchangeListener != null) {
            if (hasAudioItem()) {
                // For example, with an audio tile present, a move from adapter index 1 to 3 is
                // reported as 0 to 2.
                start -= 1;
                end -= 1;
            }
            exchangeListener.onExchange(start, end);
        }
    }

    @Override
    public void onUnSelected(ViewHolder holder) {
        // Callbacks for a holder other than the one from onSelected are ignored.
        if (selectedHolder != holder) {
            return;
        }

        // When a floating copy exists, the real tile stays hidden while the copy slides back.
        // Without one, only the selection is cleared.
        if (dragging) {
            if (holder == null || holder.itemView == null) {
                // Returning here leaves selectedHolder set.
                return;
            }

            if (holder.itemView.getVisibility() == View.VISIBLE) {
                holder.itemView.setVisibility(View.INVISIBLE);
            }

            animateBackToPosition(holder);
        }

        selectedHolder = null;
    }

    @Override
    public void onAdd() {
        if (thumbClickListener != null) {
            thumbClickListener.onAdd();
        }
    }

    private boolean hasAudioItem() {
        if (items != null) {
            for (BaseItem item : items) {
                if (item.itemType == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onThumbClick(int position) {
        // Taps are ignored while a floating copy is up.
        if (dragging) {
            return;
        }

        // A tap on the badge tile expands the list and reports onThumbSpread instead of a click.
        if (expandMoreItems(position)) {
            if (thumbClickListener != null) {
                thumbClickListener.onThumbSpread();
            }
            return;
        }

        if (hasAudioItem()) {
            position -= 1;
        }
        if (thumbClickListener != null) {
            thumbClickListener.onThumbClick(position);
        }
    }

    //是否展开更多view
    private boolean expandMoreItems(int position) {
        // Rebuilds through the same builder that produced the current list, now with toggled set,
        // so every photo and the add tile appear.
        if (isMoreItem(position)) {
            toggled = true;
            if (fileItems == null) {
                buildItems(largeViewParams);
            } else {
                buildItemsFromFileItems(largeViewParams, fileItems);
            }
            return true;
        }
        return false;
    }

    private boolean isMoreItem(int position) {
        // The "more" tile exists only when collapsed in mode 0 with exactly 12 tiles shown and
        // photos hidden behind them (11 photos and the add tile hide none). In that case it is
        // the photo marked last. An audio item would make the count 13, but setting an audio
        // duration also sets toggled, so the two never meet.
        if (displayMode == 0
                && adapter != null
                && adapter.getItemCount() == MIN_MUN - 1
                && hiddenCount > 0
                && !toggled) {
            BaseItem item = adapter.getItem(position);
            if (item != null && item.itemType == 0) {
                return ((AutoFixedItem) item).last;
            }
        }
        return false;
    }

    @Override
    public void onThumbSpread() {

    }

    @Override
    public boolean onAddTouch() {
        // Touches on the add tile are never consumed here.
        return false;
    }

    @Override
    public boolean onThumbLongClick() {
        // Long clicks are passed straight to the outer listener; returns false when none is set.
        if (thumbClickListener != null) {
            return thumbClickListener.onThumbLongClick();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Special handling applies only while a floating view exists. super.onTouchEvent still
        // runs for every event, and RecyclerView passes events from there to its item touch
        // listeners, including ItemTouchHelper's and the gesture detector's.
        if (dragView != null && dragPosition != RecyclerView.NO_POSITION) {
            try {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        windowX = (int) e.getX();
                        windowY = (int) e.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            // Raw coordinates are used because the floating window is placed in
                            // screen coordinates.
                            moveDragView((int) e.getRawX(), (int) e.getRawY());
                            autoScroll(e);
                            if (exchangeListener != null) {
                                exchangeListener.onDragging();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP only gives interception back to the parents; the floating view
                        // is ended by onUnSelected's return animation.
                        requestInterceptTouch(false);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                // Any exception here is printed and swallowed, so touch handling carries on.
                ex.printStackTrace();
            }
        }
        return super.onTouchEvent(e);
    }

    private void autoScroll(MotionEvent e) {
        // Without a DragScrollView nothing scrolls, and lastTouchY is not updated.
        if (e == null || scrollView == null) {
            return;
        }

        int y = (int) e.getY();
        //当前屏幕显示不全的认为是需要拉动到的
        int view_bottom_y = getHeight();
        int[] v_location = new int[2];
        getLocationInWindow(v_location);
        int view_bottom = v_location[1] + view_bottom_y + 100;

        int drag_y = v_location[1] + y + 100;
        // Scrolls only downward. It starts when the finger's window Y plus a 100 px margin passes
        // the screen height and this view's bottom also reaches past it. For example, with the
        // view top at 800, a 1920 px screen, y = 1100 and lastTouchY = 1080: 800 + 1100 + 100 =
        // 2000 > 1920, so the scroll view moves by 20.
        if (drag_y > screenHeight && view_bottom > screenHeight) {
            if (lastTouchY > 0) {
                int move = y - lastTouchY;
                if (move > 0) {
                    scrollView.scrollBy(0, move);
                }
            }
        }
        lastTouchY = y;
    }


    /*
     * 请求父类,祖父类...不拦截事件.
     */
    private void requestInterceptTouch(boolean disallowIntercept) {
        // The scroll view's setAllGetFocus is set to the opposite of the flag. Only the parent and
        // grandparent are asked, not further ancestors.
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
            scrollView.setAllGetFocus(!disallowIntercept);
        }

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            if (parent.getParent() != null) {
                parent.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }


    private void moveDragView(int rawX, int rawY) {
        if (dragView != null && windowManager != null) {
            // Subtracting the grab offsets keeps the spot the finger grabbed under the finger;
            // alpha is forced back to fully opaque.
            dragLayoutParams.alpha = 1.0f;
            dragLayoutParams.x = rawX - grabOffsetX;
            dragLayoutParams.y = rawY - grabOffsetY;
            try {
                windowManager.updateViewLayout(dragView, dragLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeDragView(boolean showPressed) {
        // A failed window removal is printed and ignored. dragging is reset only when a floating
        // view existed.
        if (dragView != null && windowManager != null) {
            try {
                windowManager.removeView(dragView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dragView = null;
            dragging = false;
        }
        if (showPressed) {
            // showPressed makes the original tile visible again.
            BTViewUtils.setViewVisible(pressedView);
        }
    }

    /**
     * 准备拖动
     */
    public void startDragInWindow(Bitmap bitmap, int downX, int downY) {
        // Any earlier floating view is removed first, without revealing the previously pressed
        // tile.
        removeDragView(false);

        try {
            dragLayoutParams = new WindowManager.LayoutParams();
            dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            dragLayoutParams.x = downX - grabOffsetX;
            //grabOffsetY必须在手指按下的瞬间记录
            dragLayoutParams.y = downY - grabOffsetY;
            // The window is 10% larger than the snapshot; a 247 px tile gives (int) 271.7 = 271
            // px.
            dragLayoutParams.width = (int) (bitmap.getWidth() * 1.1f);
            dragLayoutParams.height = (int) (bitmap.getHeight() * 1.1f);
            // Not touchable, so touches keep reaching this view underneath. Not focusable, so it
            // takes no focus. Laid out in screen coordinates, matching the raw touch positions
            // used to move it.
            dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragLayoutParams.format = PixelFormat.TRANSLUCENT;
            dragLayoutParams.windowAnimations = 0;

            ImageView mImage = new ImageView(getContext());
            mImage.setImageBitmap(bitmap);
            windowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(mImage, dragLayoutParams);
            }
            // These run only if window creation did not throw, so a failed addView leaves dragging
            // false.
            dragView = mImage;
            dragging = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateBackToPosition(ViewHolder viewHolder) {
        // Any previous return animation is stopped before a new one is built.
        cancelAnimation();

        ValueAnimator valueAnimator = TValueAnimator.ofObject(new PointEvaluator(),
                new Point(dragLayoutParams.x, dragLayoutParams.y),
                new Point(downX, downY));
        long duration = 200L;

        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                // The grab offsets are added back because moveDragView subtracts them again.
                moveDragView(point.x + grabOffsetX, point.y + grabOffsetY);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // With no holder view, the floating copy is left for the next onDown to remove.
                if (viewHolder == null || viewHolder.itemView == null) {
                    return;
                }
                BTViewUtils.setViewVisible(viewHolder.itemView);

                // After a cancel the copy is not removed here; cancelAnimation's callers or the
                // next onDown handle it. On normal completion, removal is posted so that it runs
                // after this callback returns.
                if (animation instanceof TValueAnimator && !((TValueAnimator) animation).canceled) {
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDragView(true);
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The cast holds because TValueAnimator.ofObject always returns a TValueAnimator.
        animator = (TValueAnimator) valueAnimator;
        valueAnimator.start();
    }

    // item类型: 0 图片, 1 添加, 2 语音
    class DragAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((DragHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        private BaseItem getItem(int position) {
            // Out-of-range positions give null, and getItemViewType then reports 0.
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = getItem(position);
            if (item != null) {
                return item.itemType;
            }
            return 0;
        }

        public DragHolder createHolder(ViewGroup parent, int viewType) {
            DragHolder holder;
            // Photo and add tiles share one layout and differ only in scale type and background.
            // Every tile view is sized to thumbWidth by thumbHeight.
            if (viewType == 1 || viewType == 0) {
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.drag_item_view, parent, false);
                holder = new DragHolder(v);
                holder.setListener(NewActDragRecyclerView.this);

                if (viewType == 1) {
                    holder.thumb.setScaleType(ImageView.ScaleType.CENTER);
                    holder.thumb.setBackgroundResource(R.color.thumb_color);
                } else {
                    holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holder.thumb.setImageResource(R.color.thumb_color);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.thumb.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                } else {
                    lp.width = thumbWidth;
                    lp.height = thumbHeight;
                }
                holder.thumb.setLayoutParams(lp);

                // The mask is sized only in display mode 0, the only mode where the badge tile
                // exists.
                if (displayMode == 0) {
                    lp = (FrameLayout.LayoutParams) holder.mask.getLayoutParams();
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                    } else {
                        lp.width = thumbWidth;
                        lp.height = thumbHeight;
                    }
                    holder.mask.setLayoutParams(lp);
                }
            } else {//语音item
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.drag_audio_item_view, parent, false);
                holder = new DragHolder(v);
                holder.setListener(NewActDragRecyclerView.this);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.audioThumbView.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                } else {
                    lp.width = thumbWidth;
                    lp.height = thumbHeight;
                }
                holder.audioThumbView.setLayoutParams(lp);
            }
            return holder;
        }

        public void bindHolder(DragHolder holder, int position) {
            BaseItem item = getItem(position);
            if (item == null) {
                return;
            }

            if (holder.itemView != null) {
                // The last column (position % 4 == 3) gets no right padding, so gaps fall only
                // between columns. Positions count the audio tile too.
                if (position % 4 == 3) {
                    holder.itemView.setPadding(0, 0, 0, itemPadding);
                } else {
                    holder.itemView.setPadding(0, 0, itemPadding, itemPadding);
                }
            }
            if (item.itemType == 1) {
                holder.setImage(addIconResId);
            } else if (item.itemType == 0) {
                AutoFixedItem afi = (AutoFixedItem) item;
                BTLog.i("DragAdapter", "onBindViewHolder: " + GsonUtil.createGson().toJson(afi)
                        + " \nindex = " + position);
                loadThumb(afi, holder);

                // Only the "more" tile gets the mask and the badge with the hidden count. Every
                // other bound tile has both cleared, since holders are reused.
                if (isMoreItem(position)) {
                    BTViewUtils.setViewVisible(holder.photoNumView);
                    BTViewUtils.setViewVisible(holder.mask);
                    holder.photoNumTv.setText(String.valueOf(hiddenCount));
                    BTViewUtils.setViewVisible(holder.photoNumTv);
                } else {
                    BTViewUtils.setViewGone(holder.photoNumView);
                    BTViewUtils.setViewGone(holder.mask);
                }
            } else {//语音item
                DragAudioItem dai = (DragAudioItem) item;
                if (holder.thumbAudioTv != null) {
                    // Adding 500 before dividing rounds milliseconds to the nearest second: 1499
                    // gives 1 and 1500 gives 2.
                    String audioTime = BTAudioUtils.formatAudioTime((dai.duration + 500) / 1000);
                    if (!TextUtils.isEmpty(audioTime)) {
                        holder.thumbAudioTv.setText(audioTime);
                    } else {
                        holder.thumbAudioTv.setText("");
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private OnItemTouchListener itemTouchListener = new OnItemTouchListener() {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the gesture detector for long-press detection. Returning false
            // never intercepts, so the RecyclerView and ItemTouchHelper still handle the same
            // gesture.
            gestureDetector.onTouchEvent(e);

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch while a floating copy is still up, for example after a canceled or
            // unfinished return animation, tears the copy down, shows the real tile, and returns
            // false.
            if (dragging) {
                cancelAnimation();

                if (selectedHolder != null) {
                    BTViewUtils.setViewVisible(selectedHolder.itemView);
                }

                removeDragView(true);
                selectedHolder = null;
                return false;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Order matters here: the touch point and tile location are recorded first. Add, audio
            // and "more" tiles are then rejected before anything is hidden or snapshotted.
            requestFocus();

            windowX = (int) e.getX();
            windowY = (int) e.getY();

            // Presses that land on no tile do nothing.
            pressedView = findChildViewUnder(e.getX(), e.getY());
            if (pressedView == null) {
                return;
            }

            int[] position = new int[2];
            pressedView.getLocationInWindow(position);
            downX = position[0];
            downY = position[1];

            DragHolder viewHolder = (DragHolder) getChildViewHolder(pressedView);
            if (viewHolder == null) {
                return;
            }
            if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2) {
                return;
            }

            int pressedPosition = layoutManager.getPosition(pressedView);
            if (isMoreItem(pressedPosition)) {//按压的是展开的更多，则拖拽无效
                return;
            }

            int tmpDownX = (int) e.getX();
            int tmpDownY = (int) e.getY();

            dragPosition = pressedPosition;
            if (dragPosition != RecyclerView.NO_POSITION) {
                // The original tile is hidden 300 ms later, so the copy appears to lift out of it.
                if (hideRunnable == null) {
                    hideRunnable = new HideViewRunnable(pressedView);
                }
                MyApplication.mHandler.removeCallbacks(hideRunnable);
                MyApplication.mHandler.postDelayed(hideRunnable, 300);

                // Offsets use this view's coordinates, matching the tile's left and top.
                grabOffsetX = windowX - pressedView.getLeft();
                grabOffsetY = windowY - pressedView.getTop();

                // Raw minus local coordinates gives this view's offset on screen at the moment of
                // the press.
                dragOffsetX = (int) (e.getRawX() - tmpDownX);
                dragOffsetY = (int) (e.getRawY() - tmpDownY);

                // The old drawing cache is destroyed first so a stale image is not reused;
                // createBitmap copies the cache into the bitmap shown in the window.
                pressedView.destroyDrawingCache();
                pressedView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(pressedView.getDrawingCache());
                startDragInWindow(bitmap, (int) e.getRawX(), (int) e.getRawY());
                // Stops the scroll view and ancestors from taking over the move events while the
                // copy is dragged.
                requestInterceptTouch(true);
            }
        }
    }

    class HideViewRunnable implements Runnable {
        private View view;

        public HideViewRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            // Clearing the field makes the next long press build a new runnable bound to its own
            // pressed view.
            hideRunnable = null;
        }
    }

    public static class TValueAnimator extends ValueAnimator {
        /**
         * ValueAnimator calls onAnimationEnd after a cancel as well, so this flag lets the end
         * listener tell a cancel from a normal finish.
         */
        boolean canceled;

        @Override
        public void cancel() {
            canceled = true;
            super.cancel();
        }

        /**
         * Works like ValueAnimator.ofObject but returns this subclass, so cancellations are
         * recorded.
         */
        public static TValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
            TValueAnimator anim = new TValueAnimator();
            anim.setObjectValues(values);
            anim.setEvaluator(evaluator);
            return anim;
        }
    }
}
