/*
 * A filter picker panel for a photo editor: a horizontal list of filter thumbnails, an intensity
 * seek bar, and a bottom bar with close and confirm buttons, all reported through
 * OnFilterBarAction. setData binds the list to BPMgr's cached filters and asks BPMgr for a fresh
 * list, whose reply arrives through messageListener. Tapping a ready filter asks the listener to
 * apply it at once. A tap on a filter that still needs files starts a download through BPMgr.
 * Progress callbacks redraw the item's progress view, and the download broadcast applies the
 * filter when applyOnDownload is set. Receivers are registered on the first attach and stay
 * registered until destroy is called.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.filter.FilterItem;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.FanPercentProgressView;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditBottomBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.module.baopai.widget.CheckedImageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own BPMgr download progress listener and as the click target its FilterAdapter
 * forwards taps to.
 */
public class PhotoFilterView extends LinearLayout implements BPMgr.OnDownloadProgress,
        OnFilterItemClick {
    private RecyclerView filterRecyclerView;
    private LinearLayoutManager filterLayoutManager;

    /**
     * Holds the same list object as filterItems, so populateFilters and checkFilter change the
     * adapter's data in place and then only notify it.
     */
    private FilterAdapter filterAdapter;
    // FilterItem(RecyclerView data)
    private List<FilterItem> filterItems;

    private PhotoEditSeekBar intensitySeekBar;

    private PhotoEditBottomBar bottomBar;

    /**
     * Id of the filter list request still awaited, or -1 when none is pending. Replies with any
     * other id are ignored.
     */
    private int pendingRequestId = -1;

    private OnFilterBarAction actionListener;

    /**
     * True only after a tap started a download (downloadFilter returned 1). While true, the next
     * successful download broadcast applies its filter. It is cleared when a ready filter is
     * applied directly, when a download broadcast is handled, and on detach.
     */
    private boolean applyOnDownload = false;

    /**
     * Filter id the host confirmed through checkFilter. It starts at -1, and populateFilters
     * reapplies it so rebuilt items keep their check mark.
     */
    private long checkedFtId = -1;

    /**
     * Keeps attach and destroy from registering or unregistering the two receivers twice.
     */
    private boolean receiversRegistered = false;

    /**
     * Adapter position of the item whose download progress is being shown, or -1.
     * onFilterItemClick sets it when a download starts, and onProgress sets it when it finds the
     * reported id.
     */
    private int selectedPosition = -1;

    /**
     * Page name passed to every analytics event the adapter and resumeLog send. It stays null
     * until setPageNameWithId is called.
     */
    private String pageNameWithId;

    public PhotoFilterView(Context context) {
        this(context, null);
    }

    public PhotoFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public PhotoFilterView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_photo_filter, this);

        intensitySeekBar = findViewById(R.id.seek_bar_filter);
        intensitySeekBar.setFloatValueOffset(0);

        filterRecyclerView = findViewById(R.id.rv_filter);
        // need to Pause the ImageLoader.
        filterRecyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(
                SimpleImageLoader.with(this), true,  null));
        // A horizontal, non-reversed layout manager, which the visible-range lookups and centering
        // code below rely on.
        filterLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(filterLayoutManager);

        bottomBar = findViewById(R.id.ll_bottom_bar);
        bottomBar.setTitle(R.string.bp_filter);
        // Both buttons only forward to the host listener and do nothing while it is null.
        bottomBar.setOnBottomClickListener(new PhotoEditBottomBar.OnBottomClickListener() {
            @Override
            public void onCloseClick() {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });

        // Forwards each intensity change to the host listener.
        intensitySeekBar.setOnValueChangedListener(new PhotoEditSeekBar.OnValueChanged() {
            @Override
            public void onValueChange(int value) {
                if (actionListener != null) {
                    actionListener.onFilterIntensityChanged(value);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attach and detach pair can run many times, but the receivers are added only once.
        // Only destroy removes them, so the host must call destroy when the panel is discarded.
        if (!receiversRegistered) {
            // register listeners
            BTListenerMgr.registerMessageReceiver("/authoring/filter/list/get", messageListener);
            IntentFilter filter = new IntentFilter("filter_download_action");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
            receiversRegistered = true;
        }
        // setProgressListener
        BPMgr.getInstance().setDownloadFilterProgressListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear listeners
        applyOnDownload = false;
        BPMgr.getInstance().setDownloadFilterProgressListener(null);
    }

    /**
     * Removes both receivers once. Calling it again, or before any attach, does nothing.
     */
    public void destroy() {
        if (receiversRegistered) {
            receiversRegistered = false;
            // unregister listeners
            BTListenerMgr.unRegisterMessageReceiver("/authoring/filter/list/get", messageListener);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }
    }

    public void setOnFilterBarActionListener(OnFilterBarAction listener) {
        this.actionListener = listener;
    }

    public void showSeekBar(boolean isShow) {
        if (isShow) {
            ViewUtils.setViewVisible(intensitySeekBar);
        } else {
            ViewUtils.setViewInVisible(intensitySeekBar);
        }
    }

    public int getFilterIntensity() {
        return intensitySeekBar.getProgress();
    }

    /**
     * Sets the seek bar directly. Whether this also fires onFilterIntensityChanged depends on
     * PhotoEditSeekBar.
     */
    public void setFilterIntensity(int intensity) {
        intensitySeekBar.setProgress(intensity);
    }

    /**
     * Creates the list and adapter on the first call only. Each call then rebuilds the items from
     * BPMgr's cache and requests a fresh list if none is pending.
     */
    public void setData() {
        if (filterItems == null) {
            filterItems = new ArrayList<>();
        }
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(filterItems, this);
            filterRecyclerView.setAdapter(filterAdapter);
        }
        populateFilters();
        checkRequest();
    }

    /**
     * Sends a request only while none is outstanding. A successful reply leaves pendingRequestId
     * set, so later calls do not request again. A failed reply resets it to -1, so a later call
     * retries.
     */
    public void checkRequest() {
        if (pendingRequestId == -1) {
            pendingRequestId = BPMgr.getInstance().requestFilters();
        }
    }

    /**
     * Rebuilds the items from BPMgr's current list. A leading item built with no filter always
     * comes first, even when the list is null or empty.
     */
    private void populateFilters() {
        filterItems.clear();
        List<AuthoringFilter> list = BPMgr.getInstance().getFilterList();
        FilterItem loadingItem = new FilterItem(0, null);
        loadingItem.isChecked = loadingItem.ftId == checkedFtId ;
        filterItems.add(loadingItem);
        if (list != null) {
            for (AuthoringFilter filter : list) {
                // Entries without a filter id are skipped, so list indexes and BPMgr's indexes can
                // differ.
                if (filter != null && filter.getFtId() != null) {
                    FilterItem item = new FilterItem(0, filter);
                    item.isChecked = item.ftId == checkedFtId;
                    filterItems.add(item);
                }
            }
        }
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the position read at click time. Stale or out-of-range positions, for example during a
     * data reload, are dropped.
     */
    @Override
    public void onFilterItemClick(int position) {
        if (filterItems == null || position < 0 || position >= filterItems.size()) {
            return;
        }
        FilterItem filterItem = filterItems.get(position);
        if (filterItem != null) {
            // isFilterDownloaded returns a local path or null. The property file and the optional
            // special picture are checked separately.
            String propertyPath = BPMgr.getInstance().isFilterDownloaded(filterItem.propertyFile);
            String specialPicPath = null;
            if (filterItem.specialPicItem != null) {
                specialPicPath = BPMgr.getInstance().isFilterDownloaded(filterItem.specialPicItem.url);
            }
            // A filter with no special picture counts as having it, so only the property file
            // decides.
            boolean specialPicDownloaded = true;
            if (filterItem.specialPicItem != null && specialPicPath == null) {
                specialPicDownloaded = false;
            }
            // Items with id -1 or no property file need nothing downloaded and are applied at
            // once. Their path may be null.
            if (filterItem.ftId == -1 || TextUtils.isEmpty(filterItem.propertyFile)) {
                // no need to download
                filterItem.dataSource = propertyPath;
                applyOnDownload = false;
                if (actionListener != null) {
                    actionListener.onFilterNeedToApply(filterItem.ftId, filterItem.dataSource,
                            specialPicPath);
                }
            } else {
                // Starts a download when either file is missing. BPMgr's return value decides the
                // feedback.
                if (propertyPath == null || !specialPicDownloaded) {
                    int ret = BPMgr.getInstance().downloadFilter(filterItem.filter, filterItem.specialPicItem);
                    // 0 means a download is already running, and the user gets a toast. 1 means
                    // this tap started one, so the position and the apply flag are recorded and
                    // the item is redrawn to show its progress view. Any other value is ignored.
                    if (ret == 0) {
                        ToastUtils.show(getContext(), R.string.filter_already_downloading);
                    } else if (ret == 1) {
                        selectedPosition = position;
                        applyOnDownload = true;

                        if (filterAdapter != null) {
                            filterAdapter.notifyItemChanged(position);
                        }
                    }
                } else {
                    // Both files are already local, so the filter is applied now and any pending
                    // apply-on-download is cancelled.
                    filterItem.dataSource = propertyPath;
                    applyOnDownload = false;
                    if (actionListener != null) {
                        actionListener.onFilterNeedToApply(filterItem.ftId, filterItem.dataSource,
                                specialPicPath);
                    }
                }
            }
        }
    }

    @Override
    public void onProgress(long ftId, int percent) {
        if (filterAdapter != null && filterItems != null && !filterItems.isEmpty() && ftId != Long.MIN_VALUE) {
            boolean idNotDownloading = selectedPosition < 0 || selectedPosition >= filterItems.size();
            long notifyFtId = -1;
            if (!idNotDownloading) {
                FilterItem singleFilterItem = filterItems.get(selectedPosition);
                if (BPMgr.getInstance().isFilterDownloading(singleFilterItem.ftId)) {
                    notifyFtId = singleFilterItem.ftId;
                } else {
                    idNotDownloading = true;
                }
            }
            // Covers progress for downloads not started by a tap in this view, or reported after
            // selectedPosition went stale.
            if (idNotDownloading) {
                // look up the position of the reported filter
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    if (item != null && ftId == item.ftId) {
                        idNotDownloading = false;
                        notifyFtId = item.ftId;
                        selectedPosition = i;
                        break;
                    }
                }
            }
            if (!idNotDownloading) {
                final long checkFtId = notifyFtId;
                // The holder update is posted to the view's message queue. The runnable reads
                // selectedPosition when it runs, and the bound-id check skips a holder that was
                // recycled for another filter in the meantime.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterRecyclerView != null) {
                            FilterViewHolder holder =
                                    (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null && checkFtId == holder.boundFtId) {
                                holder.updateDownloadState(holder.boundFtId);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks every item with this id as checked and all others as unchecked. If a match exists, the
     * last matching position is centered, and the whole list is redrawn.
     */
    public void checkFilter(long ftId) {
        // confirmed selected
        checkedFtId = ftId;
        if (filterItems != null) {
            int top = -1;
            for (int i = 0; i < filterItems.size(); i++) {
                FilterItem item = filterItems.get(i);
                item.isChecked = item.ftId == ftId;
                if (item.isChecked) {
                    top = i;
                }
            }
            if (top >= 0) {
                // scroll the checked item to the center
                if (filterLayoutManager.findViewByPosition(top) == null) {
                    filterRecyclerView.scrollToPosition(top);
                }
                final int checkedPosition = top;
                // The offset moves the item's center to the list's center. Example: list width
                // 1000 gives center 500, item width 200 gives half-width 100, and left 700 gives
                // 700 - (500 - 100) = 300 pixels to scroll.
                post(new Runnable() {
                    @Override
                    public void run() {
                        View view = filterLayoutManager.findViewByPosition(checkedPosition);
                        if (view != null) {
                            int left = view.getLeft();
                            int recyclerViewCenterX = filterRecyclerView.getWidth() /2;
                            int viewCenterX = view.getWidth() / 2;
                            int offsetX = left - (recyclerViewCenterX - viewCenterX);
                            filterRecyclerView.smoothScrollBy(offsetX, 0);
                        }
                    }
                });
            }
            // Sets the check flags again from checkedFtId and redraws all rows, which also clears
            // the mask on items that were checked before.
            if (filterItems != null) {
                // refresh all items
                int length = filterItems.size();
                for (int i = 0; i < length; i++) {
                    FilterItem item = filterItems.get(i);
                    if (item != null) {
                        item.isChecked = item.ftId == checkedFtId;
                    }
                }
                if (filterAdapter != null) {
                    filterAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives BPMgr's filter list replies. arg1 of 0 is treated as success and rebuilds the items
     * from the updated cache. Any other value shows the error text from Utils.getErrorInfo.
     */
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = msg.getData().getInt("requestId", -1);
            if (pendingRequestId == requestId) {
                if (msg.arg1 == 0) {
                    populateFilters();
                } else {
                    pendingRequestId = -1;
                    ToastUtils.show(getContext(), Utils.getErrorInfo(getContext(), msg));
                }
            }
        }
    };

    /**
     * Handles the download-finished broadcast. It refreshes the progress view of the finished
     * filter, then applies it if a tap asked for that, or shows a failure toast.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean success = intent.getBooleanExtra("extra_download_success", false);
                long ftId = intent.getLongExtra("extra_download_filter_id", -1);
                String filePath = intent.getStringExtra("extra_download_filter_file_path");
                String picPath = intent.getStringExtra("extra_download_filter_pic_path");
                boolean foundFilter = false;
                // Only the first item with the id is refreshed. Its holder is touched only if it
                // is on screen and still bound to that id.
                if (filterItems != null && !filterItems.isEmpty()) {
                    for (int i = 0; i < filterItems.size(); i++) {
                        FilterItem item = filterItems.get(i);
                        if (item != null && item.ftId == ftId) {
                            FilterViewHolder holder = (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(i);
                            if (holder != null && holder.boundFtId == ftId) {
                                holder.updateDownloadState(ftId);
                            }
                            foundFilter = true;
                            break;
                        }
                    }
                }
                // If the id is not in the list, every visible holder refreshes its own state
                // instead. Exceptions from the layout manager lookups are swallowed.
                if (!foundFilter) {
                    try {
                        int start = filterLayoutManager.findFirstVisibleItemPosition();
                        int end = filterLayoutManager.findLastVisibleItemPosition();
                        if (start >= 0) {
                            for (int i = start; i <= end; i++) {
                                FilterViewHolder holder = (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.updateDownloadState(holder.boundFtId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }

                // The paths come from the broadcast extras, not from the item. On failure the flag
                // is cleared, so a later success for another download will not apply anything.
                if (success) {
                    if (applyOnDownload) {
                        applyOnDownload = false;
                        if (actionListener != null) {
                            actionListener.onFilterNeedToApply(ftId, filePath, picPath);
                        }
                    }
                } else {
                    applyOnDownload = false;
                    ToastUtils.show(getContext(), R.string.filter_download_fail);
                }
            }
        }
    };

    /**
     * Shows one filter, and also acts as the image loader target for its thumbnail, so loader
     * callbacks land in setThumbnail.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder implements ITarget {
        private ImageView thumbView;
        private TextView titleView;
        private CheckedImageView maskView;
        private FanPercentProgressView progressView;
        /**
         * Filter id this holder last showed, or -1 for a null item. Progress and broadcast
         * handlers compare against it to skip recycled holders.
         */
        public long boundFtId;
        private String logTrackInfo;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_filter_thumb);
            titleView = itemView.findViewById(R.id.tv_filter_name);
            maskView = itemView.findViewById(R.id.ck_filter_mask);
            progressView = itemView.findViewById(R.id.progress_filter_download);
        }

        /**
         * The item with ftId and ftAid both -1 gets the original-picture title and default icon.
         * Its image load is given a null source, so a loader callback also resolves to the default
         * icon through setThumbnail.
         */
        public void bindItem(FilterItem item) {
            if (item != null) {
                boundFtId = item.ftId;
                logTrackInfo = item.logTrackInfo;
                if (item.ftId == -1 && item.ftAid == -1) {
                    titleView.setText(R.string.original_picture);
                    ImageLoaderUtil.loadImage(itemView, null, this);
                    thumbView.setImageResource(R.drawable.ic_filter_original_default);
                } else {
                    titleView.setText(item.title);
                    ImageLoaderUtil.loadImage(itemView, item.thumbItem, this);
                }
                maskView.setChecked(item.isChecked);
                updateDownloadState(item.ftId);
            } else {
                boundFtId = -1;
                logTrackInfo = null;
                ImageLoaderUtil.loadImage(itemView, null, this);
            }
        }

        /**
         * Visibility depends only on whether BPMgr reports this id as downloading. The percent
         * shown is BPMgr's single current download progress, which is not tied to the id.
         */
        public void updateDownloadState(long ftId) {
            if (BPMgr.getInstance().isFilterDownloading(ftId)) {
                ViewUtils.setViewVisible(progressView);
                int downloadProgress = BPMgr.getInstance().getFilterDownloadProgress();
                progressView.setProgress(downloadProgress);
            } else {
                ViewUtils.setViewGone(progressView);
            }
        }

        /**
         * Placeholder and error both fall back to the same default image as an empty result.
         */
        @Override
        public void loadPlaceholder(Drawable placeHolder, int from) {
            setThumbnail(null, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setThumbnail(null, from);
        }

        @Override
        public void loadResult(Object result, int from) {
            setThumbnail((Drawable) result, from);
        }

        /**
         * A null drawable shows the default filter icon for id -1 and a plain color for every
         * other id.
         */
        public void setThumbnail(Drawable drawable, int from) {
            if (drawable == null) {
                if (boundFtId == -1) {
                    thumbView.setImageResource(R.drawable.ic_filter_original_default);
                } else {
                    thumbView.setImageResource(R.color.thumb_color);
                }
            } else {
                thumbView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Inner, not static, so click and view events can read pageNameWithId from the enclosing view.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private List<FilterItem> items;
        private OnFilterItemClick clickListener;

        FilterAdapter(List<FilterItem> elements, OnFilterItemClick clickListener) {
            this.items = elements;
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            Resources resources = context.getResources();
            // Every row is a square of this dimension with an 8 dp right margin, replacing the
            // layout's own params.
            int size = resources.getDimensionPixelOffset(R.dimen.filter_item_view_mask_width_height);
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.view_photo_filter_rv_item, parent, false);
            RecyclerView.LayoutParams params = new
                    RecyclerView.LayoutParams(size, size);
            params.rightMargin = BTScreenUtils.dp2px(context, 8.0F);
            itemView.setLayoutParams(params);
            return new FilterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final FilterViewHolder holder, @SuppressLint("RecyclerView") int position) {
            if (items != null && position >= 0 && position < items.size()) {
                FilterItem item = items.get(position);
                holder.bindItem(item);
                // A new click listener is set on each bind. It reads the holder's current adapter
                // position at click time, so inserts or moves since binding do not shift the
                // target.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AliAnalytics.logEventV3("TimelineV3", pageNameWithId, "Click_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                        if (clickListener != null) {
                            clickListener.onFilterItemClick(holder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Logs a view event each time a row enters the window, using the tracking info from its
         * last bind.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull FilterViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            AliAnalytics.logEventV3("TimelineV3", pageNameWithId, "View_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
        }
    }
    /**
     * Host callbacks. onFilterNeedToApply passes the filter id and the local paths, and either
     * path may be null.
     */
    public interface OnFilterBarAction {
        void onCancel();
        void onConfirm();
        void onFilterNeedToApply(long ftId, String filePath, String picUrl);
        void onFilterIntensityChanged(int intensity);
    }

    /**
     * Logs view events again for the rows visible now, for example when the page returns to the
     * foreground. Nothing is logged if the layout manager reports no visible range.
     */
    public void resumeLog() {
        if (filterLayoutManager != null) {
            int start = filterLayoutManager.findFirstVisibleItemPosition();
            int end = filterLayoutManager.findLastVisibleItemPosition();
            if (start >= 0 && start <= end) {
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder holder = filterRecyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof FilterViewHolder) {
                        AliAnalytics.logEventV3("TimelineV3", pageNameWithId,
                                "View_PicEdit",
                                ((FilterViewHolder) holder).logTrackInfo, PhotoEffectActivity.buildFromLog());
                    }
                }
            }
        }
    }

    /**
     * Set this before rows are shown, because analytics events read it at the moment they fire.
     */
    public void setPageNameWithId(String name) {
        this.pageNameWithId = name;
    }

    public String getPageNameWithId() {
        return pageNameWithId;
    }
}
