/*
 * Shows a horizontal strip of media thumbnails for a preview screen and keeps it in step with the
 * current or checked item. init builds a RecyclerView with a horizontal LinearLayoutManager, then
 * posts a ThumbLoadTask that turns PickerData entries into FileItem rows sorted newest first and
 * installs or refreshes the adapter. Both display modes use the same items list. In mode 1 the
 * highlight follows a row position and rows the listener reports as unchecked are masked. In other
 * modes rows are added and removed through toggleSelect, the highlight follows the listener's
 * checked state, and scrolling finds rows by matching path or uri. Public methods return early
 * until init has run.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.MyApplication;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.mediapicker.IImage;
import com.dw.btime.mediapicker.PickerData;
import com.dw.btime.mediapicker.VideoObject;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.imageloader.decoder.MediaVideoThumbnailDecoder;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewThumbsView extends FrameLayout{
    /**
     * In dp: init converts it to pixels for thumbSize, and loadThumb falls back to the raw number
     * as pixels if thumbSize is still 0.
     */
    public static final int MINI_THUMB_TARGET_SIZE = 52;
    private RecyclerView recyclerView;
    private PreviewThumbsAdapter adapter;
    /**
     * Rows shown by the adapter, indexed by adapter position; stays null until the first non-empty
     * build or the first toggleSelect add.
     */
    private List<FileItem> items;
    /**
     * Set only by init; selectItem, toggleSelect and the posted build all return early while it is
     * false.
     */
    private boolean ready;
    private OnPreviewListener listener;
    private LinearLayoutManager layoutManager;
    private int thumbSize;
    private ColorDrawable placeholder;
    /**
     * In mode 1 this is an adapter position; in other modes it is the index passed to
     * listener.getImageByIndex, which need not match a row position after sorting.
     */
    private int selectedIndex;
    private int displayMode;
    public PreviewThumbsView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewThumbsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewThumbsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before selectItem or toggleSelect, which do nothing until ready is set here.
     */
    public void init(List<PickerData> allItems, int selectedIndex, OnPreviewListener listener, int displayMode) {
        ready = true;
        this.listener = listener;
        this.displayMode = displayMode;
        thumbSize = BTScreenUtils.dp2px(getContext(), MINI_THUMB_TARGET_SIZE);
        recyclerView = new RecyclerListView(getContext());
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        this.selectedIndex = selectedIndex;
        // The list build and refreshAdapter are posted through MyApplication.mHandler, so the list
        // and the RecyclerView are only touched on the main thread.
        MyApplication.mHandler.post(new ThumbLoadTask(allItems));
        // A fully transparent drawable shown while a thumbnail loads; when init runs on the
        // handler's thread, the posted task runs after init returns, so this is set before any row
        // binds.
        placeholder = new ColorDrawable(0);
    }

    /**
     * Refills items in place from the picks, so the adapter keeps the same list. A null or empty
     * picks list leaves the current rows untouched. Entries that are null or have neither path nor
     * uri are skipped, and each row's position and key come from the source index i, so skipped
     * entries leave gaps. Videos get fitType 3 and images 2 before the final sort.
     */
    private void setItemsFromPicks(ArrayList<PickerData> picks) {
        if (!ready) {
            return;
        }
        if (picks != null && !picks.isEmpty()) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            PickerData pick;
            for (int i = 0; i < picks.size(); i++) {
                pick = picks.get(i);
                if (pick == null || (TextUtils.isEmpty(pick.dataPath) && pick.dataUri == null)) {
                    continue;
                }
                FileItem fileItem = new FileItem(0, i, BaseItem.createKey(i));
                fileItem.uri = pick.dataUri;
                fileItem.url = pick.dataPath;
                if (pick.isVideo) {
                    fileItem.isVideo = true;
                    fileItem.fitType = 3;
                } else {
                    fileItem.fitType = 2;
                }
                fileItem.dateToken = pick.dateToken;
                items.add(fileItem);
            }
            sortItemsByDate();
        }
    }

    // newest first
    private void sortItemsByDate() {
        if (items != null && items.size() > 1) {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDate((FileItem) o1 , (FileItem) o2);
                }

                public int compareByDate(FileItem lhs, FileItem rhs) {
                    // Compares in descending dateToken order. Collections.sort is stable, so rows
                    // with equal tokens keep their insertion order; for example tokens 5, 9, 7 end
                    // up as 9, 7, 5.
                    if (lhs.dateToken > rhs.dateToken) {
                        return -1;
                    } else if (lhs.dateToken == rhs.dateToken) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * The first call attaches a new adapter and later calls only rebind. Mode 1 scrolls straight
     * to selectedIndex as a position. Other modes ask the listener for the image and search for
     * its row, because sorting can move it away from its source index.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new PreviewThumbsAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (displayMode == 1) {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(selectedIndex);
            }
        } else {
            scrollToSelected();
        }
    }

    private void scrollToSelected() {
        if (listener != null) {
            IImage imageItem = listener.getImageByIndex(selectedIndex);
            scrollToImage(imageItem);
        }
    }

    /**
     * Scrolls to the first row whose url equals the image's path or whose uri has the same string
     * form as its full-size uri. Nothing happens if the image has neither, if items is null, or if
     * no row matches.
     */
    private void scrollToImage(final IImage item) {
        if (item == null || (item.getDataPath() == null && item.fullSizeImageUri() == null)) {
            return;
        }
        if (items == null) {
            return;
        }
        int i = 0;
        final int count = items.size();
        FileItem fileItem;
        for (; i < count; i++) {
            fileItem = items.get(i);
            if (fileItem == null) {
                continue;
            }
            if (TextUtils.equals(item.getDataPath(), fileItem.url)
                    || isSameUri(fileItem.uri, item.fullSizeImageUri())) {
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(i);
                }
                break;
            }
        }
    }

    /**
     * The new index is stored before the adapter check, so a later refreshAdapter still scrolls to
     * it. Mode 1 rebinds only the old and new rows. Other modes rebind everything, because the
     * highlight there comes from the listener's checked state rather than the index.
     */
    public void selectItem(int index) {
        if (!ready) {
            return;
        }
        int last = selectedIndex;
        selectedIndex = index;
        if (adapter == null) {
            return;
        }
        if (displayMode == 1) {
            adapter.notifyItemChanged(last);
            adapter.notifyItemChanged(selectedIndex);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(selectedIndex);
            }
        } else {
            adapter.notifyDataSetChanged();
            scrollToSelected();
        }
    }

    /**
     * In mode 1 only row index is rebound, which refreshes its mask from onCheckSelected. In other
     * modes select adds a row for the image, re-sorts, installs or refreshes the adapter and
     * scrolls to the row. Deselect removes the first matching row.
     */
    public void toggleSelect(int index, IImage item, boolean select) {
        if (!ready) {
            return;
        }
        if (displayMode == 1) {
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
        } else {
            if (item == null || (item.getDataPath() == null && item.fullSizeImageUri() == null)) {
                return;
            }
            if (select) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Taken from the size before the add, so the new row's position and key follow the
                // last existing row, whatever position sorting later gives it.
                int position = items.size();
                FileItem fileItem = new FileItem(0, position, BaseItem.createKey(position));
                fileItem.uri = item.fullSizeImageUri();
                fileItem.url = item.getDataPath();
                if (item instanceof VideoObject) {
                    fileItem.isVideo = true;
                    fileItem.fitType = 3;
                } else {
                    fileItem.fitType = 2;
                }
                fileItem.dateToken = item.getDateTaken();
                items.add(fileItem);
                sortItemsByDate();
                if (adapter == null) {
                    adapter = new PreviewThumbsAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                scrollToImage(item);
            } else {
                if (items == null) {
                    return;
                }
                final int count = items.size();
                int deletePosition = -1;
                FileItem fileItem;
                for (int i = 0; i < count; i++) {
                    fileItem = items.get(i);
                    if (fileItem == null) {
                        continue;
                    }
                    if (TextUtils.equals(item.getDataPath(), fileItem.url)
                            || isSameUri(fileItem.uri, item.fullSizeImageUri())) {
                        items.remove(i);
                        deletePosition = i;
                        break;
                    }
                }
                // bindHolder pads the first and last rows differently, so the rows next to the
                // removed one are rebound. For example, with count 3 and deletePosition 2, row 1
                // becomes last and is rebound. With deletePosition 0, the row that moves into
                // position 0 is rebound.
                if (adapter != null && deletePosition >= 0) {
                    adapter.notifyItemRemoved(deletePosition);
                    if (deletePosition > 0) {
                        adapter.notifyItemChanged(deletePosition - 1);
                    }
                    if (deletePosition < count - 1) {
                        adapter.notifyItemChanged(deletePosition);
                    }
                }
            }
        }
    }

    /**
     * False when either uri is null; otherwise the two are compared by their string forms.
     */
    private boolean isSameUri(Uri uri1, Uri uri2) {
        return uri1 != null && uri2 != null
                && TextUtils.equals(uri1.toString(), uri2.toString());
    }

    /**
     * Reads the outer view's items, selectedIndex, displayMode, listener and placeholder directly,
     * so changes to those fields show up on the next bind.
     */
    class PreviewThumbsAdapter extends RecyclerView.Adapter {
        class ThumbHolder extends RecyclerView.ViewHolder {
            PreviewThumbsItemView thumbView;
            public ThumbHolder(View itemView) {
                super(itemView);
                // createHolder always passes a PreviewThumbsItemView, so thumbView is set for
                // every holder this adapter creates.
                if (itemView instanceof PreviewThumbsItemView) {
                    thumbView = (PreviewThumbsItemView) itemView;
                }
            }

            public PreviewThumbsItemView getThumbView() {
                return thumbView;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ThumbHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        private FileItem getItem(int index) {
            if (items != null && index >= 0 && index < items.size()) {
                return items.get(index);
            }
            return null;
        }

        public ThumbHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbHolder(new PreviewThumbsItemView(getContext()));
        }

        /**
         * Gives the first row start padding and the last row end padding; with a single row only
         * the start padding is applied. In mode 1 the highlight marks position == selectedIndex,
         * and the mask hides only for rows the listener reports as checked, so a null listener
         * masks every row. In other modes the highlight follows the checked state and the mask
         * stays hidden.
         */
        public void bindHolder(@NonNull final ThumbHolder holder, int position) {
            PreviewThumbsItemView thumbView = holder.getThumbView();
            final FileItem fileItem = getItem(position);
            if (fileItem == null) {
                return;
            }
            if (position == 0) {
                thumbView.addPadding(true, false);
            } else if (position == getItemCount() - 1) {
                thumbView.addPadding(false, true);
            } else {
                thumbView.addPadding(false, false);
            }
            // A recycled view is reset to the transparent placeholder before the new load starts.
            thumbView.setImage(placeholder);
            loadThumb(fileItem, thumbView);
            if (displayMode == 1) {
                thumbView.select(selectedIndex == position);
                if (listener != null && listener.onCheckSelected(fileItem)) {
                    thumbView.setMaskVisible(false);
                } else {
                    thumbView.setMaskVisible(true);
                }
            } else {
                if (listener != null && listener.onCheckSelected(fileItem)) {
                    thumbView.select(true);
                } else {
                    thumbView.select(false);
                }
                thumbView.setMaskVisible(false);
            }
            thumbView.setIsVideo(fileItem.isVideo);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Uses the holder's current adapter position at click time rather than the
                        // bound position, because removals can shift rows without rebinding them.
                        listener.onThumbClick(holder.getAdapterPosition(), fileItem);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * The height target is the view height, but never less than thumbSize, and the width starts
     * equal to it. When display sizes are known, landscape items scale the height by w/h and
     * portrait items scale the width by h/w. For example, with a 150px view height and a 156px
     * thumbSize, the height target is 156; w=400 and h=200 give ratio 2, so the height becomes 312
     * and the width stays 156.
     */
    private void loadThumb(final FileItem item, final PreviewThumbsItemView thumbView) {
        // Resets the tag before any early return below, so a view with no source keeps no earlier
        // tag.
        thumbView.setRequestTag(-1);
        int w = item.displayWidth;
        int h = item.displayHeight;
        int targetHeight = getHeight();
        if (thumbSize == 0) {
            thumbSize = MINI_THUMB_TARGET_SIZE;
        }
        if (targetHeight <= thumbSize) {
            targetHeight = thumbSize;
        }
        int targetWidth = targetHeight;
        if (w > 0 && h > 0) {
            float ratio = w * 1.0f / h;
            if (w > h) {
                targetHeight = (int)(targetHeight * ratio);
            } else {
                targetWidth = (int) (targetHeight / ratio);
            }
        }
        // gsonData stands in for a missing url. With neither one nor a uri the thumbnail stays on
        // the placeholder.
        if (TextUtils.isEmpty(item.url)) {
            if (TextUtils.isEmpty(item.gsonData)) {
                if (item.uri == null) {
                    return;
                }
            } else {
                item.url = item.gsonData;
            }
        }
        RequestManager manager = SimpleImageLoader.with(this);
        Request2 request;
        if (item.isVideo) {
            // Video start and end positions come from gsonData parsed as LocalFileData. If parsing
            // yields null, startPos is set to 0 and endPos is left as it was.
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            LocalFileData fileData = (LocalFileData) item.fileData;
            if (fileData == null) {
                item.startPos = 0;
            } else {
                if (fileData.getVideoStartPos() != null) {
                    item.startPos = fileData.getVideoStartPos();
                }
                if (fileData.getVideoEndPos() != null) {
                    item.endPos = fileData.getVideoEndPos();
                }
            }
            // Loads from the uri when there is no url, otherwise from ImageUrlImpl.getFileUri(url,
            // uri). The video thumbnail decoder is placed at index 0, ahead of the normal media
            // decoders, and only a target width is set.
            request = manager.load(TextUtils.isEmpty(item.url) ? item.uri : ImageUrlImpl.getFileUri(item.url, item.uri));
            MediaDecoders decoders = MediaDecoders.normalMediaDecoders();
            decoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(false));
            request.setMediaDecoders(decoders);
            request.setIndependence(true);
            // Each load gets a fresh tag that is stored on the item, the view and the request.
            item.requestTag = RequestManager.generateRequestTag();
            thumbView.setRequestTag(item.requestTag);
            request.setRequestTag(item.requestTag);
            request.setWidth(targetWidth);
            request.into(thumbView);
        } else {
            // Images prefer the url over the uri. Long images are fitted with fitOut and all
            // others with fitIn, both using the same height and width.
            if (!TextUtils.isEmpty(item.url)) {
                request = manager.load(item.url);
            } else {
                request = manager.load(item.uri);
            }
            request.setThumbnail(true);
            item.requestTag = RequestManager.generateRequestTag();
            thumbView.setRequestTag(item.requestTag);
            if (FileDataUtils.isLongImage(item.url)) {
                request.fitOut(targetHeight, targetWidth);
            } else {
                request.fitIn(targetHeight, targetWidth);
            }
            request.setRequestTag(item.requestTag);
            request.setIndependence(true).into(thumbView);
        }
    }

    /**
     * onCheckSelected drives the highlight and mask in bindHolder, and getImageByIndex is used
     * only outside mode 1 to turn selectedIndex into a row to scroll to.
     */
    public interface OnPreviewListener {
        void onThumbClick(int index, FileItem item);
        boolean onCheckSelected(FileItem fileItem);
        IImage getImageByIndex(int index);
    }

    /**
     * The constructor copies the caller's list, so changes to it after init do not affect the
     * posted build. run refreshes the adapter even when nothing was built, so the adapter is
     * always installed once the task runs.
     */
    class ThumbLoadTask implements Runnable {
        ArrayList<PickerData> pendingItems;
        ThumbLoadTask(List<PickerData> allItem) {
            pendingItems = new ArrayList<PickerData>(allItem);
        }
        @Override
        public void run() {
            if (pendingItems != null) {
                setItemsFromPicks(pendingItems);
            }
            refreshAdapter();
        }
    }
}
