/*
 * A bottom bar that shows a horizontal list of video filters. show() slides it in and fills the
 * list from VEMgr's cached filters; until one load has succeeded, it also sends a request and
 * remembers that request's id. The message listener accepts only the reply that carries this id,
 * and it rebuilds the items with an unfiltered entry at index 0. A tap goes through the click
 * listener, which moves the selection, sets the item's load state from whether its cache file
 * exists, centres the row and passes the item to OnFilterEditListener. onFinishInflate must run
 * first, because it finds the list, gives it a layout manager and registers the receiver that
 * destroy() removes.
 */
package com.dranoria.videoedit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.core.utils.BTMessageLooper;
import com.dranoria.videoedit.dto.authoring.api.AuthoringFilterListRes;
import com.dranoria.videoedit.mgr.VEMgr;
import com.dranoria.videoedit.utils.BPViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFilterBar extends LinearLayout {
    /**
     * Key in the reply's data bundle that holds the id of the request the reply answers.
     */
    private static final String KEY_REQUEST_ID = "requestId";
    /**
     * Set only by a successful reply (arg1 == 0). While it is false, every show() sends a new
     * request.
     */
    private boolean                   filtersLoaded = false;
    /**
     * Id of the latest request from show(). The value 0 never matches, because replies with id 0
     * are dropped.
     */
    private int                     requestId = 0;
    /**
     * Current rows, with the original entry always at index 0. setFilterList replaces the whole
     * list and never edits it in place.
     */
    private List<VideoFilterItem>   filterItems;
    private RecyclerView            filterList;
    private VideoFilterAdapter      filterAdapter;
    private LinearLayoutManager     layoutManager;
    private OnFilterEditListener    filterEditListener;
    /**
     * The item last accepted as selected. A refused tap puts the previous value back.
     */
    private VideoFilterItem         selectedItem;

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = msg.getData().getInt(KEY_REQUEST_ID, 0);
            // A reply to an older or different request has another id and is ignored, so a late
            // reply cannot replace a newer list.
            if (requestId != 0 && requestId == VideoFilterBar.this.requestId) {
                List<AuthoringFilter> items = null;
                // An arg1 of 0 means success. On failure, items stays null and the list is still
                // rebuilt, with only the original entry.
                if (msg.arg1 == 0) {
                    filtersLoaded = true;
                    AuthoringFilterListRes res = (AuthoringFilterListRes) msg.obj;
                    if (res != null) {
                        items = res.getFilters();
                    }
                }
                // Passing true forces a rebuild even when rows already exist.
                setFilterList(items, true);

            }
        }
    };
    private VideoFilterAdapter.OnItemClickListener itemClickListener = new VideoFilterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(VideoFilterItem item) {
            if (item == null) return;
            // The event is logged before any checks, so taps that are ignored below are still
            // counted.
            logEvent("Click", item.logTrackInfo);
            if (filterItems == null || filterItems.isEmpty()) return;
            if (selectedItem != null) {
                // While the current item is still downloading, the tap is refused and the host is
                // told which item is loading.
                if (selectedItem.loadState == VideoFilterItem.STATE_LOADING) {
                    if (filterEditListener != null) {
                        filterEditListener.onStillLoading(selectedItem);
                    }
                    return;
                }
                // Tapping the item that is already selected does nothing.
                if (selectedItem == item) return;
                selectedItem.selected = false;
                int index = filterItems.indexOf(selectedItem);
                if (filterAdapter != null && index >= 0 && index < filterAdapter.getItemCount()) {
                    filterAdapter.notifyItemChanged(index);
                }
            }
            // Kept so that the selection can be rolled back if another item is loading.
            final VideoFilterItem lastSelected = selectedItem;
            selectedItem = item;
            // The cache path is derived from propertyFile only once and then stored on the item.
            if (TextUtils.isEmpty(selectedItem.cacheFile)) {
                selectedItem.cacheFile = VideoEditMgr.generateFilterPath(selectedItem.propertyFile);
            }
            File fltFile = null;
            try {
                if (selectedItem.cacheFile != null) {
                    fltFile = new File(selectedItem.cacheFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A file already on disk means the item is finished. Otherwise the state resets to
            // none unless a download is running, and a none state then becomes loading, so from
            // here on the item is either finished or loading.
            if (fltFile != null && fltFile.exists()) {
                selectedItem.loadState = VideoFilterItem.STATE_FINISHED;
            } else {
                if (selectedItem.loadState != VideoFilterItem.STATE_LOADING) {
                    selectedItem.loadState = VideoFilterItem.STATE_NONE;
                }
            }
            if (selectedItem.loadState == VideoFilterItem.STATE_NONE) {
                selectedItem.loadState = VideoFilterItem.STATE_LOADING;
            }
            // With no file to fetch, the item counts as finished.
            if (selectedItem.propertyFile == null) {
                //原图
                selectedItem.loadState = VideoFilterItem.STATE_FINISHED;
            }
            // When the host reports another item loading, the tap is undone. The new item goes
            // back to none, and the previous selection is marked selected again and redrawn.
            if (selectedItem.loadState == VideoFilterItem.STATE_LOADING &&
                    filterEditListener != null && filterEditListener.isOtherItemLoading()) {
                selectedItem.loadState = VideoFilterItem.STATE_NONE;
                selectedItem = lastSelected;
                if (selectedItem != null) {
                    selectedItem.selected = true;
                    notifyCurrentItem();
                }
                return;
            }
            selectedItem.selected = true;
            final int position = filterItems.indexOf(selectedItem);
            if (filterAdapter != null && position >= 0 && position < filterAdapter.getItemCount()) {
                filterAdapter.notifyItemChanged(position);
            }
            // An off-screen row is first jumped into view. The posted runnable runs after layout
            // and scrolls by the gap between the row's left edge and the left edge that would
            // centre it. Example: a list 1000 px wide and a row 200 px wide at left 700 give a
            // target left of 400, so the scroll is 300.
            if (filterList != null && layoutManager != null) {
                View view = layoutManager.findViewByPosition(position);
                if (view == null) {
                    filterList.scrollToPosition(position);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        View view = layoutManager.findViewByPosition(position);
                        if (view != null) {
                            int rawLeft = view.getLeft();
                            int left = filterList.getWidth() / 2 - view.getWidth() / 2;
                            filterList.smoothScrollBy(rawLeft - left, 0);
                        }
                    }
                });
            }
            // A loading item is dispatched after 200 ms, any other item at once. dispatchSelected
            // reads the selectedItem field when it runs.
            if (selectedItem.loadState == VideoFilterItem.STATE_LOADING) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchSelected();
                    }
                }, 200);
            } else {
                dispatchSelected();
            }
        }

        private void dispatchSelected() {
            if (filterEditListener != null) {
                filterEditListener.onSelectedFilter(selectedItem);
            }
        }
    };

    public VideoFilterBar(Context context) {
        super(context);
    }

    public VideoFilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoFilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFilterEditListener(OnFilterEditListener listener) {
        filterEditListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain filter_list, and the other methods use filterList on
        // the assumption that this has run.
        filterList = findViewById(R.id.filter_list);
        filterList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gaps: the first row gets 16 dp before it and 13 dp after it, middle rows get 13
                // dp after them, and the last row gets 16 dp after it.
                int edge = BTScreenUtils.dp2px(getContext(), 16);
                int spacing = 13;
                spacing = BTScreenUtils.dp2px(getContext(), spacing);
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.set(edge, 0, spacing, 0);
                } else if (pos == (filterAdapter.getItemCount() - 1)) {
                    outRect.set(0, 0, edge, 0);
                } else {
                    outRect.set(0, 0, spacing, 0);
                }
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        // With no item animator, notifyItemChanged redraws a row in place without a change
        // animation.
        filterList.setItemAnimator(null);
        // Replies to filter list requests arrive on this topic. destroy() removes the receiver.
        BTListenerMgr.registerMessageReceiver("/authoring/filter/list/get", messageListener);
    }

    private void logEvent(String event, String infoc) {
        AliAnalytics.logEventV3("CommunityV3", "BP_Video_Edit", event, infoc, null);
    }

    /**
     * Returns early when the bar is already visible, so a repeated call neither replays the
     * animation nor sends another request. Cached filters are passed with notify false, which
     * fills the list only if it is empty.
     */
    public void show() {
        if (getVisibility() == VISIBLE) return;
        AnimationSet animationSet = BPViewUtils.transInAnimSetBottom();
        setVisibility(VISIBLE);
        startAnimation(animationSet);
        setFilterList(VEMgr.getInstance().getVideoFilterList(VideoEditMgr.currentTid), false);
        if (!filtersLoaded) {
            requestId =  VEMgr.getInstance().requestVideoFilterList(VideoEditMgr.currentTid);
        }
    }

    /**
     * The bar is set to GONE only when the slide-out animation ends, and clearAnimation drops the
     * finished animation.
     */
    public void hide() {
        if (getVisibility() != VISIBLE) return;
        AnimationSet animationSet = BPViewUtils.transOutAnimSetBottom();
        setVisibility(VISIBLE);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animationSet);
    }

    /**
     * Rebuilds when there are no rows yet or when notify is true; otherwise the current rows, with
     * their selection and load states, are kept. Null filters are skipped, and a null or empty
     * input gives a one-row list holding only the original entry.
     */
    private void setFilterList(List<AuthoringFilter> filters, boolean notify) {
        if (filterItems == null || filterItems.isEmpty() || notify) {
            List<VideoFilterItem> filterList = new ArrayList<>();
            if (filters != null && !filters.isEmpty()) {
                for (int i = 0; i < filters.size(); i++) {
                    AuthoringFilter item = filters.get(i);
                    if (item != null) {
                        filterList.add(new VideoFilterItem(0, item));
                    }
                }
            }
            VideoFilterItem item = new VideoFilterItem(0, null);
            item.isOriginal = true;
            filterList.add(0, item);
            filterItems = filterList;
            refreshAdapter();
        }
    }

    /**
     * The adapter is created and attached on first use. Later calls give it the new list and
     * redraw every row.
     */
    private void refreshAdapter() {
        if (filterAdapter == null) {
            filterAdapter = new VideoFilterAdapter(getContext());
            filterAdapter.setItems(filterItems);
            filterAdapter.setOnItemClickListener(itemClickListener);
            filterList.setAdapter(filterAdapter);
        } else {
            filterAdapter.setOnItemClickListener(itemClickListener);
            filterAdapter.setItems(filterItems);
            filterAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Redraws only the selected row. It does nothing when nothing is selected or the item is no
     * longer in the list.
     */
    public void notifyCurrentItem() {
        if (selectedItem != null && filterItems != null && !filterItems.isEmpty()) {
            int index = filterItems.indexOf(selectedItem);
            if (filterAdapter != null && index >= 0 && index < filterAdapter.getItemCount()) {
                filterAdapter.notifyItemChanged(index);
            }
        }
    }
    /**
     * Removes the receiver registered in onFinishInflate.
     */
    public void destroy() {
        BTListenerMgr.unRegisterMessageReceiver("/authoring/filter/list/get", messageListener);
    }

    /**
     * The click listener asks isOtherItemLoading before it accepts an item that needs loading. It
     * calls onStillLoading when a tap arrives during the current item's download, and
     * onSelectedFilter once a selection is accepted.
     */
    public interface OnFilterEditListener {
        /**
         * 是否有其他项正在加载
         */
        boolean isOtherItemLoading();

        /**
         * 选中滤镜
         */
        void onSelectedFilter(VideoFilterItem item);

        /**
         * 正在加载
         */
        void onStillLoading(VideoFilterItem oldItem);
    }
}
