/*
 * Runs a three-column staggered sticker picker inside a given RecyclerView: it lays out the grid,
 * slides it in and out from the bottom, loads sticker pages and tracks the picked sticker. show()
 * first fills the list from VEMgr's cached stickers and the paging cursor saved in VESpMgr for
 * VideoEditMgr.currentTid, then requests a fresh first page. Replies arrive through a message
 * receiver, are matched by requestId and merged by updateStickers. A footer row asks for the next
 * page when it is attached, and clicks pass through itemClickListener to OnStickerClickListener.
 * release() unregisters the receiver that init() registers.
 */
package com.dranoria.videoedit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.BTMessageLooper;
import com.dranoria.videoedit.dto.authoring.api.AuthoringSticker;
import com.dranoria.videoedit.dto.authoring.api.AuthoringStickerFeedsRes;
import com.dranoria.videoedit.mgr.VEMgr;
import com.dranoria.videoedit.mgr.VESpMgr;
import com.dranoria.videoedit.utils.BPViewUtils;
import com.dranoria.videoedit.view.FanPercentProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerHelper {

    /**
     * Implemented by the host: onStickerCountLimit and isOtherItemLoading can stop a click, while
     * onStillLoading and onSelectSticker report its result.
     */
    public interface OnStickerClickListener {
        /** 对应的贴纸还在加载中 */
        void onStillLoading(VideoStickerItem item);
        /** 是否有正在加载的贴纸 */
        boolean isOtherItemLoading();
        /** 贴纸数量到达上限*/
        boolean onStickerCountLimit();
        /** 选中当前贴纸*/
        void onSelectSticker(VideoStickerItem item);
    }

    private Context context;
    /**
     * Rows of three itemTypes: 1 sticker, 2 load-more footer, 3 spacing divider. The adapter,
     * updateStickers and the click handler all read this one list.
     */
    private List<BaseItem> items;
    private StickerAdapter adapter;
    private RecyclerView recyclerView;
    private VideoStickerItem currentItem;
    private OnStickerClickListener stickerClickListener;
    /**
     * Set only by a successful first-page reply, so show() asks for a fresh first page on every
     * show until one succeeds.
     */
    private boolean refreshed = false;

    public void setStickerClickListener(OnStickerClickListener stickerClickListener) {
        this.stickerClickListener = stickerClickListener;
    }

    private int gapPx, itemHeight, itemWidth;

    public StickerHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.gapPx = BTScreenUtils.dp2px(context, 12);
        // Tiles are a third of the screen width less four gaps, and cells are a third of the
        // screen width tall. With a 1080 px screen and a 36 px gap, itemWidth = (1080 - 144) / 3 =
        // 312 and itemHeight = 360; the 48 px difference is spent by the decoration as side
        // offsets.
        this.itemWidth = (BTScreenUtils.getScreenWidth(context, true) - (gapPx * 4)) / 3;
        this.itemHeight = BTScreenUtils.getScreenWidth(context, true) / 3;
        init();
    }

    public void init() {
        if (recyclerView == null) {
            return;
        }

        BTListenerMgr.registerMessageReceiver("/authoring/sticker/list/get", messageListener);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams layoutParams = params instanceof StaggeredGridLayoutManager.LayoutParams ? (StaggeredGridLayoutManager.LayoutParams) params : null;
                if (layoutParams == null || adapter == null) {
                    return;
                }

                int position = parent.getChildAdapterPosition(view);
                int type = adapter.getItemViewType(position);
                // Only sticker rows get side offsets; full-span dividers and the footer keep none.
                if (type != 1) {
                    return;
                }
                int spanIndex = layoutParams.getSpanIndex();
                // Each column's left and right offsets add up to diff, shrinking its content from
                // itemHeight to itemWidth when the list is as wide as the screen. With gap 36 and
                // diff 48, column 0 gets 36 and 12, column 1 gets 24 and 24, and column 2 gets 12
                // and 36. Both outer edges and both inner gaps (12 + 24) therefore come to 36 px.
                int diff = itemHeight - itemWidth;
                int column = spanIndex % 3;
                if (column == 0) {
                    outRect.set(gapPx, 0, diff - gapPx, 0);
                } else if (column == 1) {
                    outRect.set(gapPx * 2 - diff, 0, gapPx * 2 - diff, 0);
                } else {
                    outRect.set(diff - gapPx, 0, gapPx, 0);
                }
            }
        });
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // List height is 80% of the screen height, e.g. 2000 px gives 1600 px.
        params.height = BTScreenUtils.getScreenHeight(context, true) * 8 / 10;
        recyclerView.setLayoutParams(params);
    }

    public boolean isShowingList() {
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (recyclerView == null || recyclerView.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = BPViewUtils.transInAnimSetBottom();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.startAnimation(animation);
        // Cached stickers and the saved cursor are used only while the list is empty, so reopening
        // keeps rows already loaded and their load states.
        if (items == null || items.isEmpty()) {
            List<AuthoringSticker> stickers = VEMgr.getInstance().getVideoStickerList(VideoEditMgr.currentTid);
            if (stickers != null && !stickers.isEmpty()) {
                startIndex = VESpMgr.getInstance().getVideoStickerStartIndex(VideoEditMgr.currentTid);
                startId = VESpMgr.getInstance().getVideoStickerStartId(VideoEditMgr.currentTid);
                listId = VESpMgr.getInstance().getVideoStickerListId(VideoEditMgr.currentTid);
                hasMore = VESpMgr.getInstance().getVideoStickerLoadMore(VideoEditMgr.currentTid);
                updateStickers(stickers, true);
            }
        }
        if (!refreshed) {
            requestId = VEMgr.getInstance().requestVideoStickerList(VideoEditMgr.currentTid, null, null, null, true);
        }
    }

    /**
     * Paging cursor handed to requestMoreStickers. messageListener clears it before reading each
     * reply, so a failed reply also ends paging.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;
    private boolean hasMore;

    /**
     * Merges a page into items. With refresh, the old rows are dropped and replaced by a 20dp top
     * divider, the stickers, then a footer when hasMore or else a 16dp divider. Without refresh,
     * the last footer is removed and the same tail is appended. For example, 5 stickers with
     * hasMore false add 5 rows plus one 16dp divider. hasMore must already hold this page's value.
     */
    private void updateStickers(List<AuthoringSticker> list, boolean refresh) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // 移除尾部footer，刷新数据直接清空列表
        if (!refresh) {
            // Scans from the end and removes only the first footer found, notifying that single
            // removal.
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item.itemType == 2) {
                    items.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }

        List<BaseItem> newItems = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (AuthoringSticker sticker : list) {
                newItems.add(new VideoStickerItem(1, sticker));
            }
            boolean hasForeverFooter = !newItems.isEmpty() && hasMore;
            if (hasForeverFooter) {
                newItems.add(new BaseItem(2));
            }
            // The list is cleared only inside this non-empty branch, so an empty or null page
            // never drops existing rows.
            if (refresh) {
                newItems.add(0, new VideoStickerDivItem(3, BTScreenUtils.dp2px(context, 20)));
                items.clear();
            }
            if (!hasForeverFooter) {
                newItems.add(new VideoStickerDivItem(3, BTScreenUtils.dp2px(context, 16)));
            }
        }
        if (!newItems.isEmpty()) {
            items.addAll(newItems);
        }
        // The adapter and its click listener are created on the first merge; later merges rebind
        // every row.
        if (adapter == null) {
            adapter = new StickerAdapter();
            adapter.setClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list stays visible while it slides out and becomes GONE only when the animation ends,
     * after clearAnimation drops the finished animation.
     */
    public void hide() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            Animation animation = BPViewUtils.transOutAnimSetBottom();
            recyclerView.setVisibility(View.VISIBLE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (recyclerView == null) {
                        return;
                    }
                    recyclerView.clearAnimation();
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            recyclerView.startAnimation(animation);
        }
    }

    public void release() {
        BTListenerMgr.unRegisterMessageReceiver("/authoring/sticker/list/get", messageListener);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.setClickListener(null);
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Only one page request runs at a time: nothing is sent while requestId is nonzero, and
     * messageListener sets it back to 0 when the matching reply comes.
     */
    private void requestMoreStickers() {
        if (requestId == 0) {
            requestId = VEMgr.getInstance().requestVideoStickerList(VideoEditMgr.currentTid, startIndex, startId, listId, false);
        }
    }

    // 加载中贴纸的进度刷新
    public void notifyCurrentItem() {
        if (currentItem == null || items == null || items.isEmpty()) {
            return;
        }
        // The row is found by indexOf, and only that row is rebound so its progress ring redraws.
        int index = items.indexOf(currentItem);
        if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
            adapter.notifyItemChanged(index);
        }
    }

    private int requestId = 0;
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {

        @Override
        public void onMessage(Message message) {
            int requestMessageId = message.getData().getInt("requestId", 0);
            // Replies with no id or for another request are ignored.
            if (requestMessageId != 0 && requestMessageId == requestId) {
                List<AuthoringSticker> list = null;
                listId = null;
                startId = null;
                startIndex = null;
                hasMore = false;
                boolean refresh = message.getData().getBoolean("key_refresh", false);
                // An arg1 of 0 is taken as success; only then is the response read and, for a
                // refresh, refreshed set.
                if (message.arg1 == 0) {
                    if (refresh) {
                        refreshed = true;
                    }
                    AuthoringStickerFeedsRes res = (AuthoringStickerFeedsRes) message.obj;
                    if (res != null) {
                        list = res.getStickers();
                        listId = res.getListId();
                        startIndex = res.getStartIndex();
                        startId = res.getStartId();
                        hasMore = res.getLoadMore();
                    }
                }
                // A refresh is applied as one only when it brought stickers. A failed or empty
                // refresh takes the append path, which removes the footer and adds nothing.
                // Because hasMore is already false, no new footer appears and paging stops.
                updateStickers(list, refresh && list != null && !list.isEmpty());
                requestId = 0;
            }
        }
    };

    /**
     * Handles a sticker tap. It logs the tap, then stops at the count limit or while the current
     * pick is still loading. A second tap on the same sticker selects it again. Otherwise the
     * tapped sticker becomes current and its load state is worked out.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(VideoStickerItem item) {
            if (item == null) {
                return;
            }
            logClickEvent("Click", item.logTrackInfo);
            if (stickerClickListener != null && stickerClickListener.onStickerCountLimit()) {
                return;
            }
            if (items == null || items.isEmpty()) {
                return;
            }

            if (currentItem != null) {
                if (currentItem.loadState == 2) {
                    if (stickerClickListener != null) {
                        stickerClickListener.onStillLoading(currentItem);
                    }
                    return;
                }
                if (currentItem == item) {
                    if (stickerClickListener != null) {
                        stickerClickListener.onSelectSticker(currentItem);
                    }
                    return;
                }
            }
            VideoStickerItem lastItem = currentItem;
            currentItem = item;
            // The cache path is derived from the sticker's resources the first time it is needed
            // and kept on the item.
            if (TextUtils.isEmpty(currentItem.cacheFile)) {
                currentItem.cacheFile = VideoEditMgr.generateStickerPath(currentItem.resources);
            }
            File file = null;
            try {
                if (currentItem.cacheFile != null) {
                    file = new File(currentItem.cacheFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Load state is worked out in order. A cached file gives 3; otherwise any state but 2
            // becomes 1, and 1 then becomes 2 (loading); no resources gives 3. For example, a
            // sticker in state 1 with no cached file ends in 2 and shows its progress ring.
            if (file != null && file.exists()) {
                currentItem.loadState = 3;
            } else if (currentItem.loadState != 2) {
                currentItem.loadState = 1;
            }
            if (currentItem.loadState == 1) {
                currentItem.loadState = 2;
            }
            if (currentItem.resources == null) {
                currentItem.loadState = 3;
            }
            // If the host is loading another sticker, the new pick is undone: its state returns to
            // 1, the previous current item is restored, and nothing is selected.
            if (currentItem.loadState == 2 && stickerClickListener != null &&
                    stickerClickListener.isOtherItemLoading()) {
                currentItem.loadState = 1;
                currentItem = lastItem;
                return;
            }
            int index = items.indexOf(currentItem);
            if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
                adapter.notifyItemChanged(index);
            }
            if (stickerClickListener != null) {
                stickerClickListener.onSelectSticker(currentItem);
            }
        }
    };

    private void logClickEvent(String action, String track) {
        AliAnalytics.logEventV3("CommunityV3", getPageName(), action, track, null);
    }

    private String getPageName() {
        return "BP_Video_Edit";
    }

    public interface OnItemClickListener {
        void onItemClick(VideoStickerItem item);
    }

    /**
     * Adapter over the shared items list; the view type is the row's itemType, and any type other
     * than 1 or 3 uses the footer layout.
     */
    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnItemClickListener clickListener;

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.ve_adapter_video_edit_sticker, parent, false);
                return new StickerViewHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(context).inflate(R.layout.ve_video_sticker_div, parent, false);
                return new DividerViewHolder(view);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.ve_sticker_more_item_view, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final BaseItem baseItem = getItemAt(position);
            if (baseItem == null) {
                return;
            }
            if (baseItem.itemType == 1) {
                final StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                final VideoStickerItem stickerItem = (VideoStickerItem) baseItem;
                stickerViewHolder.bindItem(stickerItem);
                stickerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(stickerItem);
                        }
                    }
                });
            } else if (baseItem.itemType == 3) {
                // Dividers and the footer span all three columns.
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams layoutParams = params instanceof StaggeredGridLayoutManager.LayoutParams ? (StaggeredGridLayoutManager.LayoutParams) params : null;
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
                dividerViewHolder.bindItem((VideoStickerDivItem) baseItem);
            } else {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams layoutParams = params instanceof StaggeredGridLayoutManager.LayoutParams ? (StaggeredGridLayoutManager.LayoutParams) params : null;
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
            }
            if (baseItem instanceof VideoStickerItem) {
                AliAnalytics.monitorView(holder.itemView, "CommunityV3", getPageName(), ((VideoStickerItem) baseItem).logTrackInfo, null, null, null);
            }
        }

        /**
         * Attaching the footer row is what requests the next page, so scrolling to the end of the
         * list loads more.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.getItemViewType() == 2) {
                requestMoreStickers();
            }
        }

        public BaseItem getItemAt(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = getItemAt(position);
            if (item != null) {
                return item.itemType;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView stickerImage;
        private FanPercentProgressView progressView;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker_iv);
            progressView = itemView.findViewById(R.id.progressbar);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                // Every sticker cell is itemHeight tall, while its content width comes from the
                // column less the decoration offsets.
                layoutParams.height = itemHeight;
                itemView.setLayoutParams(layoutParams);
            }
        }

        public void bindItem(VideoStickerItem item) {
            if (item.loadState == 2) {
                BPViewUtils.setViewVisible(progressView);
                // Progress is clamped to 0..100, e.g. -5 shows 0 and 130 shows 100.
                int progress = item.progress < 0 ? 0 : Math.min(100, item.progress);
                progressView.setProgress(progress);
            } else {
                BPViewUtils.setViewGone(progressView);
            }
            // Only the first file item is shown, with its display size zeroed before loading; with
            // no file item, the loader gets null.
            FileItem fileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = 0;
                    fileItem.displayHeight = 0;
                }
            }
            ImageLoaderUtil.loadImage(fileItem, stickerImage);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class DividerViewHolder extends RecyclerView.ViewHolder {

        private Space spaceView;

        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
            spaceView = itemView.findViewById(R.id.sp);
        }

        /**
         * The divider's height comes from its item: 20dp at the top or 16dp at the end.
         */
        public void bindItem(VideoStickerDivItem div) {
            ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = div.h;
                spaceView.setLayoutParams(layoutParams);
            }
        }
    }
}
