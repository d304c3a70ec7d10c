/*
 * A pull-to-refresh RecyclerView of album rows (photo lines, titles, spacers, a previous-month tip
 * and a trailing "more" row) that subclasses fill with data. It stores the current year, month,
 * type and scope, and hosts an AlbumAdapter over mItems. Scroll, load-more and up-more events are
 * routed to hook methods that do nothing here. Thumbnail taps are turned into flat photo lists
 * built from groupList. Lifecycle calls must run in order: setActivity before initAdapter, and
 * onStart before data is shown. onStop drops the adapter and items, so the next initAdapter builds
 * a fresh adapter.
 */
package com.dw.btime.album;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for its own rows: photo-line holders report thumbnail taps and data changes
 * here, and the previous-month tip holder reports its clicks here.
 */
public class BaseAlbumListView extends FrameLayout implements NotifyListener, OnAlbumPrevMonthClickListener, OnThumbClickListener,
        RefreshableView.RefreshListener {
    protected AlbumStatisListView.ProgressListener mOnShowProgressListener;
    protected AlbumStatisListView.EmptyViewListener mOnShowEmptyViewListener;
    protected OnSelectedListener onSelectedListener;
    /**
     * Analytics tag shared by the previous-month tip's click log and its view-exposure monitor, so
     * both events are reported under the same cell.
     */
    private static String cellTag = "Qbb_Cloud_Album_Cell";
    public interface OnAlbumUpdateListener {
        void onAlbumUpdate();
    }
    protected IAlbumListTitleUpdateListener iAlbumListTitleUpdateListener;
    protected AlbumActivity mActivity;
    protected RefreshableView mUpdateBar;
    protected boolean mSelectable;
    protected RecyclerListView mListView;
    /**
     * Placeholder row of type TYPE_MORE; while a TYPE_MORE row is the last item, reaching the list
     * bottom calls onMore().
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    protected AlbumAdapter mAdapter;
    /**
     * Rows shown by the adapter; initAdapter hands this same list to the adapter. Set to null by
     * onStop, and every reader checks for null or empty first.
     */
    protected List<BaseItem> mItems = null;
    protected int mThumbnailWidth;
    protected int mThumbnailHeight;
    protected int mRequestId = 0;
    protected boolean mPause = false;
    /**
     * Starts true and is cleared by onStart; while true, initAdapter does not report empty or
     * non-empty state to the empty-view listener.
     */
    protected boolean mStop = true;
    protected boolean mShowLocalMedia;
    protected int mState;
    protected LinearLayoutManager layoutManager;
    protected OnAlbumUpdateListener mOnAlbumUpdateListener;
    protected OnClickThumbnailListener mOnClickThumbnailListener;
    /**
     * Title items whose groupList photos, taken in order, make up the lists passed on a thumbnail
     * click; cleared by onStart and dropped by onDestroy.
     */
    protected List<AlbumTitleItem> groupList;
    protected int mYear = 0;
    protected int mMonth = 0;
    protected int mType = 0;
    protected String mScope = "baby";
    /**
     * itemType codes used by the adapter to pick a layout; any code other than 1 to 4 is inflated
     * as the "more" row.
     */
    protected final static int TYPE_MORE = 0;
    public final static int TYPE_ALBUM_LINE = 1;
    public final static int TYPE_TITLE = 2;
    public final static int TYPE_2DP_LINE = 3;
    public final static int TYPE_PREV_MONTH = 4;

    public final static int MAX_CELL_NUM = 16;
    public final static int MIN_CELL_NUM = 4;
    public static final long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;

    /**
     * 是否允许禁用类操作
     */
    protected boolean mAllowDisable = false;

    public BaseAlbumListView(Context context) {
        super(context);
        initView(context);
    }

    public BaseAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setAlbumListTitleUpdateListener(IAlbumListTitleUpdateListener iAlbumListTitleUpdateListener) {
        this.iAlbumListTitleUpdateListener = iAlbumListTitleUpdateListener;
    }

    public void setOnShowProgressListener(AlbumStatisListView.ProgressListener onShowProgressListener) {
        this.mOnShowProgressListener = onShowProgressListener;
    }

    public void setOnShowEmptyViewListener(AlbumStatisListView.EmptyViewListener onShowEmptyViewListener) {
        this.mOnShowEmptyViewListener = onShowEmptyViewListener;
    }

    public void setOnAlbumUpdateListener(OnAlbumUpdateListener listener) {
        this.mOnAlbumUpdateListener = listener;
    }

    public void setOnClickThumbnailListener(OnClickThumbnailListener listener) {
        this.mOnClickThumbnailListener = listener;
    }

    public void setThumbnailSize(int width, int height) {
        mThumbnailWidth = width;
        mThumbnailHeight = height;
    }

    public void setAllowDisable(boolean allowDisable) {
        this.mAllowDisable = allowDisable;
    }

    /**
     * Inflates the layout into this FrameLayout and wires the update bar and the list before any
     * data arrives; both constructors call it.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_list_view, this, true);
        mUpdateBar = view.findViewById(R.id.album_list_update_bar);
        mUpdateBar.setRefreshListener(this);
        mUpdateBar.setOnUpMoreListener(new RefreshableView.OnUpMoreListener() {
            @Override
            public void onUpMore() {
                BaseAlbumListView.this.onMoreUp();
            }
        });
        mListView = view.findViewById(R.id.album_recycler_view);
        mListView.setItemViewCacheSize(20);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mListView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int dx, int dy, int state) {
                // Called on every scroll callback, so any override of updateTitleByScroll runs
                // very often.
                updateTitleByScroll();
            }
            @Override
            public void onIdea() {
            }
        });
        // With no item animator, notifyItemRemoved and notifyDataSetChanged update rows at once
        // without animation.
        mListView.setItemAnimator(null);
        mListView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Reads mItems once into a local; load-more is asked for only when the last row is
                // the TYPE_MORE placeholder, so an empty list or a list without that row never
                // calls onMore.
                List<BaseItem> list = mItems;
                if (list != null && list.size() > 0) {
                    BaseItem baseItem = list.get(list.size() - 1);
                    if (baseItem.itemType == TYPE_MORE) {
                        onMore();
                    }
                }
            }

            @Override
            public void onUpMore() {
            }
        });
    }

    public void setActivity(AlbumActivity activity) {
        mActivity = activity;
    }

    /**
     * Hook with no body here.
     */
    public void initHelper() {

    }

    /**
     * Stores the query for later loads and clears the title groups so thumbnail lists are rebuilt
     * for the new query; updateTime is not stored here.
     */
    public void onStart(int year, int month, int type, long updateTime, String scope) {
        mStop = false;
        mYear = year;
        mMonth = month;
        mType = type;
        mScope = scope;
        if (groupList != null) {
            groupList.clear();
        }
    }

    /**
     * Like onDoRefresh, onMore, onMoreUp, updateTitleByScroll and updateAllList below, this does
     * nothing in this class. onMore runs on load-more, onMoreUp on the bar's up-more, and
     * updateAllList when an activity message matches a row.
     */
    public void onRefresh(boolean fromHead) {
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
    }

    public void onMore() {
    }

    public void onMoreUp() {
    }

    /**
     * Read by setState's final branch to decide whether pull-to-refresh is enabled; true by
     * default.
     */
    protected boolean refreshEnabled() {
        return true;
    }

    protected void updateTitleByScroll() {

    }

    public void updateAllList() {

    }


    /**
     * Reads "lactid" from the message and ignores 0. It scans only TYPE_ALBUM_LINE rows and calls
     * updateAllList once for the first row holding that id, then stops. Any exception is printed
     * and swallowed.
     */
    protected void onNewActivity(Message msg) {
        try {
            if (mItems == null) return;
            if (!BaseActivity.isMessageOK(msg)) return;
            Bundle bundle = msg.getData();
            long lActId = bundle.getLong("lactid", 0);
            if(lActId==0) return;
            BaseItem bItem = null;
            for (Iterator<BaseItem> itemIter = mItems.iterator(); itemIter.hasNext(); ) {
                bItem = itemIter.next();
                if (bItem == null) continue;
                if (bItem.itemType == TYPE_ALBUM_LINE) {
                    AlbumPhotoLineItem item = (AlbumPhotoLineItem) bItem;
                    //一行,检测这一行里的图片是否符合
                    if (item.hasActId(lActId)) {
                        updateAllList();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as onNewActivity but keyed on "actid", and with no check for 0, so an id of 0 is
     * also searched for.
     */
    protected void updateActivity(Message msg) {
        try {
            if (mItems == null) return;
            if (!BaseActivity.isMessageOK(msg)) return;
            Bundle bundle = msg.getData();
            long aId = bundle.getLong("actid", 0);
            BaseItem bItem = null;
            for (Iterator<BaseItem> itemIter = mItems.iterator(); itemIter.hasNext(); ) {
                bItem = itemIter.next();
                if (bItem == null) continue;
                if (bItem.itemType == TYPE_ALBUM_LINE) {
                    AlbumPhotoLineItem item = (AlbumPhotoLineItem) bItem;
                    //一行,检测这一行里的图片是否符合
                    if (item.hasActId(aId)) {
                        updateAllList();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getType() {
        return mType;
    }

    public void toTop() {
        BTViewUtils.moveRecyclerListViewToTop(mListView);
    }

    public void setShowLocalMedia(boolean showLocalMedia) {
        mShowLocalMedia = showLocalMedia;
    }

    public void setSelectable(boolean selectable) {
        this.mSelectable = selectable;
    }

    /**
     * Returns 0 before a layout manager exists. RecyclerView's finder returns NO_POSITION (-1)
     * when no item is visible.
     */
    public int getListFirstVisibleItem() {
        if (layoutManager != null) {
            return layoutManager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Scans from the end, since the "more" row is normally last. It removes only the last
     * TYPE_MORE row found and tells the adapter that exact index, so the adapter's positions stay
     * in step with mItems. Returns whether a row was removed.
     */
    protected boolean removeMoreItem() {
        if (ArrayUtils.isNotEmpty(mItems)) {
            BaseItem bItem;
            for (int i = mItems.size() - 1; i >= 0; i--) {
                bItem = mItems.get(i);
                if (bItem == null) continue;
                if (bItem.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷新列表时，刷新adapter，但是数据不变，调用此接口仅刷新adapter
     */
    @Override
    public void notifyDataChanged() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThumbClick(PhotoItem info) {
        if (mOnClickThumbnailListener != null) {
            List<PhotoItem> currentGsonListWithLocal = getCurrentGsonListWithLocal();
            List<PhotoItem> currentGsonListWithoutLocal = getCurrentGsonListWithoutLocal();
            int index = currentGsonListWithLocal.indexOf(info);
            int indexWithoutLocal = currentGsonListWithoutLocal.indexOf(info);
            mOnClickThumbnailListener.onClickThumbnail(info.actId, info.itemId, index,
                    indexWithoutLocal, currentGsonListWithLocal, currentGsonListWithoutLocal, mYear, mMonth, mType, mScope);
        }
    }
    /**
     * Every photo of every title group, local ones included, in display order; empty when
     * groupList is null or empty.
     */
    private List<PhotoItem> getCurrentGsonListWithLocal() {
        List<PhotoItem> list = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(groupList)) {
            for (AlbumTitleItem albumTitleItem : groupList) {
                if (ArrayUtils.isNotEmpty(albumTitleItem.groupList)) {
                    list.addAll(albumTitleItem.groupList);
                }
            }
        }
        return list;
    }

    /**
     * Same walk as the list above, but keeps only photos whose isLocal is false.
     */
    private List<PhotoItem> getCurrentGsonListWithoutLocal() {
        List<PhotoItem> list = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(groupList)) {
            for (AlbumTitleItem albumTitleItem : groupList) {
                if (ArrayUtils.isNotEmpty(albumTitleItem.groupList)) {
                    for (PhotoItem item : albumTitleItem.groupList) {
                        if (!item.isLocal) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Detaches the adapter before dropping it and the items, so the list holds no stale rows; with
     * mAdapter null, the next initAdapter creates a new adapter.
     */
    public void onStop() {
        mStop = true;
        mListView.setAdapter(null);
        stopImageLoad();
        mItems = null;
        mAdapter = null;
    }

    /**
     * Unlike onStop, this keeps mItems and mAdapter but drops the activity and the title groups.
     */
    public void onDestroy() {
        mListView.setAdapter(null);
        stopImageLoad();
        mActivity = null;
        if (groupList != null) {
            groupList.clear();
            groupList = null;
        }
    }

    /**
     * mPause is only toggled by onResume and onPause here.
     */
    public void onResume() {
        mPause = false;
    }

    public void onPause() {
        mPause = true;
    }

    /**
     * Stops image loads that the loader tracks for this view.
     */
    protected void stopImageLoad() {
        SimpleImageLoader.with(this).stopAll();
    }

    /**
     * State 1 shows the progress indicator and hides this view. State 3 changes nothing. State 2
     * starts a refresh unless continueLoad is set. Any other value shows the view, hides progress,
     * sets pull-to-refresh from refreshEnabled() and ends both refresh and up-more. mState keeps
     * the value in every case.
     */
    protected void setState(int state, boolean continueLoad) {
        mState = state;
        if (state == 1) {
            if (mOnShowProgressListener != null) {
                mOnShowProgressListener.showProgress(true);
            }
            this.setVisibility(View.GONE);
        } else if (state == 3) {
            // 此状态不做处理
        } else if (state == 2) {
            if (!continueLoad) {
                startRefresh(false);
            }
        } else {
            this.setVisibility(View.VISIBLE);
            if (mOnShowProgressListener != null) {
                mOnShowProgressListener.showProgress(false);
            }
            setRefreshEnabled(refreshEnabled());
            finishRefresh();
            finishUpMore();
        }
    }


    /**
     * 刷新结束
     */
    protected void finishRefresh() {
        if (mUpdateBar != null) {
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * 上拉加载更多结束
     */
    private void finishUpMore() {
        if (mUpdateBar != null) {
            mUpdateBar.finishUpMore();
        }
    }

    /**
     * 设置允许上拉更多
     */
    protected void setUpMoreEnable(boolean allow) {
        if (mUpdateBar != null) {
            mUpdateBar.setAllowUpMore(allow);
        }
    }

    /**
     * 设置允许下拉刷新
     */
    protected void setRefreshEnabled(boolean allow) {
        if (mUpdateBar != null) {
            mUpdateBar.setRefreshEnabled(allow);
        }
    }

    /**
     * 主动调用刷新
     *
     * @param isTaskFinished 请求接口是否直接结束
     */
    protected void startRefresh(boolean isTaskFinished) {
        if (mUpdateBar != null) {
            mUpdateBar.startRefresh(isTaskFinished);
        }
    }

    /**
     * Receives the tapped photo's ids, its indexes in both flattened lists (-1 when absent) and
     * the current query, as built by onThumbClick.
     */
    public static interface OnClickThumbnailListener {
        void onClickThumbnail(long actId, long itemId, int index, int indexWithoutLocal, List<PhotoItem> groupList, List<PhotoItem> groupListWithoutLocal, int year, int month, int type, String scope);
    }

    /**
     * Linear scan that skips null entries and compares each Long, unboxed, to actItemId; a null or
     * empty list gives false.
     */
    public static boolean isLikedActiItem(List<Long> list, long actItemId) {
        int i;
        boolean find = false;
        if (ArrayUtils.isNotEmpty(list)) {
            for (i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i) == actItemId) {
                    find = true;
                    break;
                }
            }
        }
        return find;
    }

    /**
     * On the first call, creates the adapter with mActivity as the inflating context, so
     * setActivity must come first. Later calls swap in the current mItems and refresh all rows.
     * After that, it tells the empty-view listener whether the list is empty, but only while
     * started.
     */
    protected void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new AlbumAdapter(mListView, mActivity);
            mAdapter.setItems(mItems);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            if (!mStop) {
                if (mOnShowEmptyViewListener != null) {
                    mOnShowEmptyViewListener.showEmptyView(true, false);
                }
            }
        } else {
            if (!mStop) {
                if (mOnShowEmptyViewListener != null) {
                    mOnShowEmptyViewListener.showEmptyView(false, false);
                }
            }
        }
    }

    /***
     * 上传成功后列表更新
     *
     * @param itemId
     * @param status
     */
    protected void updateListAfterUpload(long itemId, int status) {
        if (ArrayUtils.isEmpty(mItems)) return;
        boolean notify = false;
        for (BaseItem item : mItems) {
            if (item != null && item.itemType == TYPE_ALBUM_LINE) {
                AlbumPhotoLineItem albumPhotoline = (AlbumPhotoLineItem) item;
                if (albumPhotoline.hasActId(itemId)) {
                    albumPhotoline.updatePhotoItemStatus(itemId, status);
                    notify = true;
                }
            }
        }
        if (notify) {
            notifyDataChanged();
        }
    }

    protected void addPrevMonthList() {
    }

    @Override
    public void onPrevMonthTipClick() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Type1", "Type");
        properties.put("Id1", "word_link");
        AliAnalytics.logTimeLineV3(cellTag, "Click", null, properties);
        BaseItem remove = removePrevMonthItem();
        if (remove != null) {
            addPrevMonthList();
        }
    }

    /**
     * Removes the first TYPE_PREV_MONTH row from the top, tells the adapter its index, and returns
     * it, or null if none is present.
     */
    protected BaseItem removePrevMonthItem() {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == BaseAlbumListView.TYPE_PREV_MONTH) {
                    mItems.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                    return baseItem;
                }
            }
        }
        return null;
    }

    /**
     * Adapter over mItems that inflates with the activity context passed in by initAdapter.
     */
    public class AlbumAdapter extends BaseRecyclerAdapter {
        private Context context;

        public AlbumAdapter(RecyclerView recyclerView, Context context) {
            super(recyclerView);
            this.context = context;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == BaseAlbumListView.TYPE_ALBUM_LINE) {
                View view = LayoutInflater.from(context).inflate(R.layout.album_photo_line, parent, false);
                holder = new AlbumLinePhotoHolder(view);
            } else if (viewType == BaseAlbumListView.TYPE_TITLE) {
                View view = LayoutInflater.from(context).inflate(R.layout.album_list_title, parent, false);
                holder = new AlbumTitleHolder(view);
            } else if (viewType == BaseAlbumListView.TYPE_2DP_LINE) {
                View view = LayoutInflater.from(context).inflate(R.layout.album_line_space, parent, false);
                holder = new BaseRecyclerHolder(view);
            } else if (viewType == BaseAlbumListView.TYPE_PREV_MONTH) {
                View view = LayoutInflater.from(context).inflate(R.layout.album_prev_month_item, parent, false);
                holder = new AlbumPrevMonthTipHolder(view);
                ((AlbumPrevMonthTipHolder) holder).setOnAlbumPrevMonthClickListener(BaseAlbumListView.this);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(view);
            }
            return (BaseRecyclerHolder) holder;

        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            BaseItem baseItem = getItem(position);
            if (baseItem.itemType == TYPE_ALBUM_LINE) {
                AlbumPhotoLineItem item = (AlbumPhotoLineItem) baseItem;
                ((AlbumLinePhotoHolder) holder).setNotifyListener(BaseAlbumListView.this);
                ((AlbumLinePhotoHolder) holder).setOnThumbClickListener(BaseAlbumListView.this);
                ((AlbumLinePhotoHolder) holder).setOnSelectedListener(onSelectedListener);
                ((AlbumLinePhotoHolder) holder).setInfo(item);
            } else if (baseItem.itemType == TYPE_TITLE) {
                AlbumTitleItem item = (AlbumTitleItem) baseItem;
                ((AlbumTitleHolder) holder).setInfo(item);
            } else if (baseItem.itemType == TYPE_MORE) {
                ((RecyclerMoreHolder) holder).setLoading(true);
            } else if (baseItem.itemType == TYPE_PREV_MONTH) {
                //上月数据
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Type1", "Type");
                properties.put("Id1", "word_link");
                AliAnalytics.monitorView(holder.itemView, "TimelineV3", cellTag, null, properties, null);

            }
        }

    }
}
