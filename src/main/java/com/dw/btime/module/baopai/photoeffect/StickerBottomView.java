/*
 * Shows a horizontal row of recommended sticker categories above a horizontal row of stickers and
 * reports what the user picks through OnStickerBottomAction. setInfo fills both rows from BPMgr's
 * cached data and then asks the server for fresh categories. Replies come back to the two message
 * listeners, which match them by request id and reload the cached data. Tapping a sticker either
 * applies its local file or starts a download, whose progress and end reach onProgress and
 * downloadReceiver. The owner must call destroy to undo the registrations made on the first
 * attach.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.ScrollInfo;
import com.dw.btime.module.baopai.sticker.StickerItem;
import com.dw.btime.module.baopai.sticker.StickerItemAdapter;
import com.dw.btime.module.baopai.sticker.StickerRecommendCategoryAdapter;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own download-progress listener and as the click listener for both adapters, so all
 * user and network events land in this one class.
 */
public class StickerBottomView extends FrameLayout implements BPMgr.OnDownloadProgress
        , StickerItemAdapter.OnStickerItemClickListener, StickerRecommendCategoryAdapter.OnCategoryClickListener {

    private View bottomBar;
    private View categoryContainer;

    private RecyclerView categoryRecycler;
    private LinearLayoutManager categoryLayoutManager;
    private StickerRecommendCategoryAdapter categoryAdapter;

    private RecyclerView stickerRecycler;
    private LinearLayoutManager stickerLayoutManager;
    private StickerItemAdapter stickerAdapter;

    /**
     * A value of -1 means no category request is pending. checkRequest only sends a request while
     * the id is -1.
     */
    private int categoryRequestId = -1;
    /**
     * Id of the latest sticker-list request. Replies carrying any other id leave the views alone.
     */
    private int stickerRequestId = -1;
    /**
     * Categories whose sticker list has already been requested or answered. onCategoryClick skips
     * the network for these and uses the cache.
     */
    private LongSparseArray<Boolean> categoryChecked = new LongSparseArray<>();
    /**
     * Scroll position of the sticker row for each category, keyed by category id, so returning to
     * a category restores where the user left it.
     */
    private LongSparseArray<ScrollInfo>  scrollInfos= new LongSparseArray<>();
    private long sourceId;

    /**
     * Keeps the broadcast and message receivers registered only once across repeated attach calls,
     * until destroy clears it.
     */
    private boolean attached = false;

    private OnStickerBottomAction actionListener;
    private String pageNameWithId;

    public StickerBottomView(Context context) {
        this(context, null);
    }

    public StickerBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_sticker, this, true);

        bottomBar = findViewById(R.id.pg_sticker_bottom_bar);
        categoryContainer = findViewById(R.id.pg_sticker_category);
        // The bottom bar consumes all touches, so nothing behind it reacts while it is shown. The
        // category container passes touches through.
        ViewUtils.setOnTouchListenerReturnTrue(bottomBar);
        ViewUtils.setOnTouchListenerReturnFalse(categoryContainer);

        categoryRecycler = findViewById(R.id.sticker_decorate_type_category);
        stickerRecycler = findViewById(R.id.lst_stickers);

        categoryLayoutManager = new LinearLayoutManager(context);
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(categoryLayoutManager);

        stickerLayoutManager = new LinearLayoutManager(context);
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(stickerLayoutManager);

        LinearLayout libraryButton = findViewById(R.id.sticker_library_btn);
        ImageView cancelBtn = findViewById(R.id.iv_cancel);
        ImageView confirmBtn = findViewById(R.id.iv_confirm);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });
        libraryButton.setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a click event with the shared page fields plus a Type of Sticker_Store
                // before handing the tap to the listener.
                HashMap<String, String> map = PhotoEffectActivity.buildFromLog();
                map.put("Type", "Sticker_Store");
                AliAnalytics.logEventV3("TimelineV3", pageNameWithId,
                        "Click_PicEdit", null, map);
                if (actionListener != null) {
                    actionListener.onStickerStorageClick();
                }
            }
        }));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is skipped on later attaches because onDetachedFromWindow does not
        // unregister. Only destroy does.
        if (!attached) {
            attached = true;
            BTListenerMgr.registerMessageReceiver("/authoring/recommend/sticker/category/list/get", categoryListListener);
            BTListenerMgr.registerMessageReceiver("/authoring/recommend/sticker/list/get/by/category", stickerListListener);

            IntentFilter filter = new IntentFilter("sticker_download_action");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
        }
        // BPMgr holds a single progress listener. It is set on every attach and cleared on detach,
        // so progress only reaches a view that is on screen.
        BPMgr.getInstance().setDownloadStickerProgressListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BPMgr.getInstance().setDownloadStickerProgressListener(null);
    }

    /**
     * Logs one view event for each category and each sticker currently on screen. The checks on
     * first and last skip a row that has no visible items, where the positions are -1.
     */
    public void resumeLog() {
        if (categoryLayoutManager != null) {
            int first = categoryLayoutManager.findFirstVisibleItemPosition();
            int last = categoryLayoutManager.findLastVisibleItemPosition();
            if (first >= 0 && first <= last) {
                for (int i = first; i <= last; i++) {
                    // A visible position may not have a bound holder yet, so the instanceof check
                    // also filters out nulls.
                    RecyclerView.ViewHolder viewHolder = categoryRecycler.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof StickerRecommendCategoryAdapter.ViewHolder) {
                        StickerRecommendCategoryAdapter.ViewHolder holder = (StickerRecommendCategoryAdapter.ViewHolder) viewHolder;
                        AliAnalytics.logEventV3("TimelineV3", pageNameWithId,
                                "View_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                    }
                }
            }
        }

        if (stickerLayoutManager != null) {
            int first = stickerLayoutManager.findFirstVisibleItemPosition();
            int last = stickerLayoutManager.findLastVisibleItemPosition();
            if (first >= 0 && first <= last) {
                for (int i = first; i <= last; i++) {
                    RecyclerView.ViewHolder viewHolder = stickerRecycler.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof StickerItemAdapter.ViewHolder) {
                        StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder) viewHolder;
                        AliAnalytics.logEventV3("TimelineV3", pageNameWithId,
                                "View_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                    }
                }
            }
        }
    }

    /**
     * Undoes the registrations from onAttachedToWindow. The flag stops a second call from
     * unregistering twice, and a later attach can register again.
     */
    public void destroy() {
        if (attached) {
            attached = false;
            BTListenerMgr.unRegisterMessageReceiver("/authoring/recommend/sticker/category/list/get", categoryListListener);
            BTListenerMgr.unRegisterMessageReceiver("/authoring/recommend/sticker/list/get/by/category", stickerListListener);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * When BPMgr has no cached categories the bottom bar is shown and both rows stay empty until
     * the reply arrives. Otherwise the first category is checked and its cached stickers are shown
     * without a network call. A fresh category request is sent in either case.
     */
    public void setInfo(long sourceId) {
        this.sourceId = sourceId;
        List<AuthoringRecommendStickerCategory> categories = BPMgr.getInstance().getStickerRecommendCategories();
        if (categories.isEmpty()) {
            ViewUtils.setViewVisible(bottomBar);
        } else {
            ViewUtils.setViewGone(bottomBar);
            updateCategories(categories);
            AuthoringRecommendStickerCategory first = categories.get(0);
            if (first.getRecoScId() != null) {
                // Marking the first category as checked means a later tap on it reloads from cache
                // instead of sending a new request.
                categoryChecked.put(first.getRecoScId(), true);
                categoryAdapter.checkCategory(first.getRecoScId());
                loadStickers(first.getRecoScId(), false);
            }
        }
        checkRequest();
    }

    public void checkRequest() {
        if (categoryRequestId == -1) {
            categoryRequestId = BPMgr.getInstance().requestRecommendStickers(sourceId);
        }
    }

    private final BTMessageLooper.OnMessageListener categoryListListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle data = msg.getData();
            int requestId = data.getInt("requestId", -1);
            // Replies for other or older requests are ignored. The bottom bar is hidden on both
            // success and failure.
            if (categoryRequestId == requestId) {
                ViewUtils.setViewGone(bottomBar);
                if (msg.arg1 == 0) {
                    List<AuthoringRecommendStickerCategory> categories = BPMgr.getInstance().getStickerRecommendCategories();
                    updateCategories(categories);
                    AuthoringRecommendStickerCategory first = categories.isEmpty() ? null : categories.get(0);
                    if (first != null && first.getRecoScId() != null) {
                        categoryAdapter.checkCategory(first.getRecoScId());
                        // Only the server reply closes the reminder for the first category. The
                        // cached path in setInfo does not.
                        BPSpMgr.getInstance().closeRecommendCategoryRemind(first.getRecoScId());
                        loadStickers(first.getRecoScId(), false);
                    }
                } else {
                    // On failure the id goes back to -1 so that the next checkRequest call sends a
                    // new request. After a success the id stays set and no further category
                    // request is made.
                    categoryRequestId = -1;
                }
            }
        }
    };
    private final BTMessageLooper.OnMessageListener stickerListListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle data = msg.getData();
            int requestId = data.getInt("requestId", -1);
            long categoryId = data.getLong("extra_recscid", -1);

            // The category is marked checked for every reply, even a failed one or one for an
            // older request. That category will then load from cache on its next tap.
            if (categoryChecked != null) {
                categoryChecked.put(categoryId, true);
            }

            if (stickerRequestId == requestId) {
                stickerRequestId = -1;
                ViewUtils.setViewGone(categoryContainer);
                // A successful reply has filled BPMgr's cache, so loadStickers runs with
                // needRequest false to read it. Because currentCategoryId already equals
                // categoryId, the current scroll position is saved and then restored.
                if (msg.arg1 == 0) {
                    loadStickers(categoryId, false);
                }
            }
        }
    };

    private long currentCategoryId = -1;

    private void updateCategories(List<AuthoringRecommendStickerCategory> categories) {
        if (categoryAdapter == null) {
            categoryAdapter = new StickerRecommendCategoryAdapter(categories, pageNameWithId);
            categoryAdapter.setCategoryClickListener(this);
            categoryRecycler.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the scroll state of the category being left, switches to categoryId, shows its cached
     * stickers and restores its saved scroll, or goes to the start if none is saved. With
     * needRequest true it also asks the server for that category's stickers. The container is
     * shown only while the cache is empty and a request is going out.
     */
    private void loadStickers(long categoryId, boolean needRequest) {
        if (scrollInfos == null) {
            scrollInfos = new LongSparseArray<>();
        }
        // remember the scroll position of the category being left
        if (currentCategoryId >= 0) {
            // The state saved is the first visible item and the left edge of its view. For
            // example, item 3 partly scrolled off by 20 px is saved as (3, -20), which
            // scrollToPositionWithOffset later puts back in the same place.
            int position = stickerLayoutManager.findFirstVisibleItemPosition();
            int offset = 0;
            View sub = stickerLayoutManager.findViewByPosition(position);
            if (sub != null) {
                offset = sub.getLeft();
            }
            ScrollInfo info = new ScrollInfo(position, offset);
            scrollInfos.put(currentCategoryId, info);
        }
        currentCategoryId = categoryId;

        List<AuthoringSticker> stickers = BPMgr.getInstance().
                getRecommendStickers(categoryId);
        if (stickers != null && !stickers.isEmpty()) {
            ViewUtils.setViewGone(categoryContainer);
        } else if (needRequest) {
            ViewUtils.setViewVisible(categoryContainer);
        }
        if (stickerAdapter == null) {
            stickerAdapter = new StickerItemAdapter(this, stickers, pageNameWithId);
            stickerAdapter.setOnStickerItemClickListener(this);
            stickerRecycler.setAdapter(stickerAdapter);
        } else {
            stickerAdapter.setStickers(stickers);
            stickerAdapter.notifyDataSetChanged();
        }
        // A new request overwrites stickerRequestId, so a reply for a category the user has since
        // left no longer touches the views.
        if (needRequest) {
            stickerRequestId = BPMgr.getInstance().requestRecommendStickersWithCategory(sourceId, categoryId);
        }

        if (scrollInfos != null) {
            ScrollInfo info = scrollInfos.get(currentCategoryId);
            if (info != null) {
                stickerLayoutManager.scrollToPositionWithOffset(info.position, info.offset);
            } else {
                stickerLayoutManager.scrollToPosition(0);
            }
        } else {
            stickerLayoutManager.scrollToPosition(0);
        }
    }

    public void setOnStickerActionListener(OnStickerBottomAction listener) {
        this.actionListener = listener;
    }

    @Override
    public void onCategoryClick(int position, long categoryId) {
        if (categoryRecycler != null) {
            // findViewByPosition returns null when the item is not laid out. In that case the
            // centering is skipped and the stickers still load.
            View view = categoryLayoutManager.findViewByPosition(position);
            if (view != null) {
                int offset = view.getLeft();
                int extra = categoryRecycler.getWidth() / 2 - view.getWidth() / 2;
                categoryRecycler.smoothScrollBy(offset - extra, 0);
            }
        }
        if (categoryChecked == null) {
            categoryChecked = new LongSparseArray<>();
        }
        Boolean check = categoryChecked.get(categoryId);
        loadStickers(categoryId, check == null || !check);
    }

    @Override
    public void OnStickerItemClick(int position, AuthoringSticker sticker) {
        // A sticker with no picture or no sid can be neither looked up locally nor applied, so the
        // tap is dropped.
        if (sticker == null || sticker.getPicture() == null || sticker.getSid() == null) {
            return;
        }
        View view = stickerLayoutManager.findViewByPosition(position);
        if (view != null) {
            int offset = view.getLeft();
            int extra = stickerRecycler.getWidth() / 2 - view.getWidth() / 2;
            stickerRecycler.smoothScrollBy(offset - extra, 0);
        }

        // An empty result means there is no local file yet.
        String local = BPMgr.getInstance().isStickerDownloaded(sticker.getPicture());
        if (TextUtils.isEmpty(local)) {
            int ret = BPMgr.getInstance().downloadSticker(sticker);
            // 0: already downloading, 1: download started
            if (ret == 0) {
                ToastUtils.show(getContext(), R.string.sticker_already_downloading);
            } else if (ret == 1) {
                // The position is stored so that onProgress can find the row first without
                // searching.
                downloadingPosition = position;
                StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder)
                        stickerRecycler.findViewHolderForAdapterPosition(position);
                // The holder is refreshed only if it still shows this sticker, because a recycled
                // holder may now be bound to a different row.
                if (holder != null && holder.sid == sticker.getSid()) {
                    holder.updateDownloadStatus(holder.sid);
                }
            }
        } else {
            if (actionListener != null) {
                actionListener.onStickerApply(sticker.getSid(), local);
            }
        }
    }

    /**
     * Position of the row whose download was most recently started or matched. -1 means unknown.
     */
    private int downloadingPosition = -1;

    @Override
    public void onProgress(long sid, int percentage) {
        if (stickerAdapter == null) {
            return;
        }
        List<StickerItem> items = stickerAdapter.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        // Long.MIN_VALUE is treated as a progress report for no specific sticker and is ignored.
        if (sid == Long.MIN_VALUE) {
            return;
        }
        // The remembered position is reused only while it is in range and that item matches this
        // callback's sid and still reports downloading. Otherwise the list is searched for the
        // item matching this callback's sid.
        boolean needRefresh = downloadingPosition < 0 || downloadingPosition >= items.size();
        if (!needRefresh) {
            StickerItem current = items.get(downloadingPosition);
            if (current.sid != sid || !BPMgr.getInstance().isStickerDownloading(current.sid)) {
                needRefresh = true;
            }
        }
        if (needRefresh) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                StickerItem sub = items.get(i);
                if (sub != null && sid == sub.sid) {
                    found = true;
                    downloadingPosition = i;
                    break;
                }
            }
            // A sticker from another category is not in the current list, so there is no row to
            // update.
            if (!found) {
                return;
            }
        }
        // The holder update runs through post, on the view's UI thread. The runnable reads
        // downloadingPosition when it runs, not when it is posted.
        post(new Runnable() {
            @Override
            public void run() {
                if (stickerRecycler == null) {
                    return;
                }
                StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder)
                        stickerRecycler.findViewHolderForAdapterPosition(downloadingPosition);
                // The sid check protects against a row that was rebound to another sticker before
                // the posted update ran.
                if (holder != null && sid == holder.sid) {
                    holder.updateDownloadStatus(holder.sid);
                }
            }
        });
    }

    public void setPageNameWithId(String pageNameWithId) {
        this.pageNameWithId = pageNameWithId;
    }

    public String getPageNameWithId() {
        return pageNameWithId;
    }

    /**
     * Receives the local broadcast sent when a sticker download ends. It refreshes the matching
     * visible row, then applies the file on success or shows a failure toast. The apply runs even
     * when the sticker is no longer in the current list.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean ret = intent.getBooleanExtra("extra_download_success", false);
                // When the sid extra is missing it defaults to -1, which matches no item, so only
                // the apply or toast step runs.
                long sid = intent.getLongExtra("extra_download_sticker_id", -1);
                String path = intent.getStringExtra("extra_download_sticker_file_path");

                if (stickerAdapter == null) {
                    return;
                }
                List<StickerItem> items = stickerAdapter.getItems();
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        StickerItem sticker = items.get(i);
                        if (sticker != null && sticker.sid == sid) {
                            StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder)
                                    stickerRecycler.findViewHolderForAdapterPosition(i);
                            if (holder != null && holder.sid == sid) {
                                holder.updateDownloadStatus(sid);
                            }
                            // Sids are treated as unique within the list, so the search stops at
                            // the first match.
                            break;
                        }
                    }
                }

                if (ret) {
                    if (actionListener != null) {
                        actionListener.onStickerApply(sid, path);
                    }
                } else {
                    ToastUtils.show(getContext(), R.string.sticker_download_fail);
                }
            }
        }
    };

    /**
     * Callbacks to the hosting screen. onStickerApply receives the sticker id and its local file
     * path, either from a tap on an already downloaded sticker or from a successful download.
     */
    public interface OnStickerBottomAction {
        void onStickerStorageClick();
        void onStickerApply(long sid, String path);
        void onCancel();
        void onConfirm();
    }
}
