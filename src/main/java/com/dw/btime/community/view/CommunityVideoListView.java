/*
 * Shows one community category as a two-column staggered grid of video posts and ad flows, with a
 * loading or retry footer at the end. Item data cached in CommunityMgr, or a page carried by a
 * list reply, passes through updateItems, which builds the list items and a post-id-to-PostVideo
 * map. Network replies arrive through message receivers registered in onRegisterMessageReceiver. A
 * reply matching mRequestId replaces the list, and one matching mMoreRequestId appends a page.
 * Refresh and load-more start only when mState is 0, and the list receiver sets it back to 0.
 * Like, comment and reply messages change the cached PostVideo objects and list items in place.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityVideoListAdapter;
import com.dw.btime.community.adapter.holder.CommunityVideoListHolder;
import com.dw.btime.community.controller.FeedsVideoActivity;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.CategoryFeedsListRes;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.PostVideo;
import com.dw.btime.dto.community.User;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

/**
 * The list items, the video map, the paging cursor and the adapter are shared by the click
 * handler, the message receivers and updateItems, and all of them run on the activity's message
 * looper and the UI.
 */
public class CommunityVideoListView extends CommunityBaseListView {

    private CommunityVideoListAdapter adapter;
    private List<BaseItem> items;
    private AliAnalytics analytics = AliAnalytics.instance;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Keyed by post id and cleared whenever the list is replaced. Click handling and the like,
     * comment and reply updates find videos only here, so a post missing from the map gets no
     * count changes.
     */
    private LongSparseArray<PostVideo> postVideoMap;
    /**
     * Nothing shown sets this to true, so a failed like reply never changes counts or shows an
     * error in this view.
     */
    private boolean showErrors = false;
    /**
     * Pixel values set in loadFromCache from 10dp and 7dp; the item decoration reads them, so they
     * are 0 until loadFromCache has run.
     */
    private int sidePadding;
    private int innerGap;
    private BTMessageLooper.OnMessageListener itemsListener;
    private BTMessageLooper.OnMessageListener likeListener;
    private BTMessageLooper.OnMessageListener commentAddListener;
    private BTMessageLooper.OnMessageListener commentDeleteListener;
    private BTMessageLooper.OnMessageListener replyAddListener;
    private BTMessageLooper.OnMessageListener replyDeleteListener;
    /**
     * Paging cursor saved from the last list reply that carried item data and passed to the
     * load-more request; while still null, onBTMore sends the same null cursor that a first-page
     * request uses.
     */
    private Long listId;
    private Integer startIndex;
    private Long startId;


    /**
     * A null analytics argument keeps the shared AliAnalytics instance. Inflating with this view
     * as root and attaching it returns this view, so the finds search the inflated children.
     */
    public CommunityVideoListView(Context context, AliAnalytics analytics) {
        super(context);
        if (analytics != null) {
            this.analytics = analytics;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.community_question_and_answer_list, this, true);
        mEmpty = v.findViewById(R.id.empty);
        mProgress = v.findViewById(R.id.progress);
        mRefreshProgressView = v.findViewById(R.id.progress_view);
        mUpdateBar = v.findViewById(R.id.update_bar);
        mRecyclerView = v.findViewById(R.id.recycler_list);
    }

    public CommunityVideoListView(Context context) {
        this(context, null);
    }

    /**
     * The map must exist before loadFromCache, because updateItems puts videos into it without a
     * null check.
     */
    @Override
    public void onCreate(BaseActivity activity, CategorySimple category, int index) {
        super.onCreate(activity, category, index);
        postVideoMap = new LongSparseArray<>();
        loadFromCache();
    }

    @Override
    protected void initRecyclerView(BaseActivity activity) {
        if (activity == null || mRecyclerView == null) {
            return;
        }

        // Two vertical columns. GAP_HANDLING_NONE keeps the layout from moving items between spans
        // to close gaps, and with no animator the like-payload rebinds redraw in place.
        layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLoadMoreListener(this);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setItemClickListener(DWViewUtils.createInternalRecycleClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    if (item != null) {
                        if (item instanceof FeedsVideoItem) {
                            if (item.itemType == 2) {
                                FeedsVideoItem feedsItem = (FeedsVideoItem) item;
                                User user = null;
                                if (getUserCacheHelper() != null) {
                                    // With no user cache helper the video screen is opened with a
                                    // null user.
                                    user = getUserCacheHelper().getUserInCache(feedsItem.uid);
                                }
                                // The PostVideo comes from postVideoMap; the item only holds its
                                // pid.
                                PostVideo video = findVideo(feedsItem.pid);
                                FeedsVideoActivity.start(getContext(), video, user);
                                logItemClick(position);
                            } else if (item.itemType == 4) {
                                logItemClick(position);
                                if (mOnQbb6UrlListener != null) {
                                    mOnQbb6UrlListener.onQbb6Click(((FeedsVideoItem) item).adFlowQbb6Url);
                                }
                            }
                            // Runs for both videos and ads, after the type-specific action,
                            // whenever the item carries a tracking list.
                            final FeedsVideoItem feedsItem = (FeedsVideoItem) item;
                            if (feedsItem.adTrackApiListV2 != null) {
                                AdMonitor.addMonitorLog(mActivity, feedsItem.adTrackApiListV2, 2);
                            }
                        }

                        // Type 3 is the footer left by a failed load-more; tapping it retries
                        // through onBTMore, but only while the network is available, otherwise it
                        // shows a toast.
                        if (item.itemType == 3) {
                            if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                                onBTMore();
                            } else {
                                ToastUtils.show(getContext(), R.string.err_network_unvaliable);
                            }
                        }
                    }
                }
            }
        }));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // The first two adapter positions form the first row and get the full side padding on
            // top; every other item gets half the inner gap. The even span gets the full side
            // padding on its left and half the gap on its right, and the odd span the reverse. Two
            // neighbours each add innerGap / 2, so with innerGap at 21 px each side gets 10 and
            // the visible gap is 20.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = null;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
                }
                if (layoutParams != null) {
                    int position = parent.getChildAdapterPosition(view);
                    int spanIndex = layoutParams.getSpanIndex();
                    if (position < 2) {
                        outRect.top = sidePadding;
                    } else {
                        outRect.top = innerGap / 2;
                    }
                    if (spanIndex % 2 == 0) {
                        outRect.left = sidePadding;
                        outRect.right = innerGap / 2;
                    } else {
                        outRect.left = innerGap / 2;
                        outRect.right = sidePadding;
                    }
                    outRect.bottom = innerGap / 2;
                } else {
                    // Views without staggered layout params get the default offsets.
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
    }

    /**
     * With cached item data the view goes to state 0 and renders it at once; with none it goes to
     * state 1, the same split that selfRefresh uses.
     */
    private void loadFromCache() {
        innerGap = BTScreenUtils.dp2px(getContext(), 7);
        sidePadding = BTScreenUtils.dp2px(getContext(), 10);
        List<MItemData> itemDataList = CommunityMgr.getInstance().getItemDataList(mCid);
        if (itemDataList != null && !itemDataList.isEmpty()) {
            setState(0);
            getCommunityIds();
            updateItems(itemDataList, false, false);
        } else {
            setState(1);
        }
    }

    /**
     * Unlike loadFromCache, neither the state nor the current items change when the cache is
     * empty.
     */
    @Override
    protected void updateListFromCache(boolean refresh) {
        super.updateListFromCache(refresh);
        List<MItemData> itemDataList = CommunityMgr.getInstance().getItemDataList(mCid);
        if (itemDataList != null && !itemDataList.isEmpty()) {
            getCommunityIds();
            updateItems(itemDataList, false, false);
        }
    }

    /**
     * Each listener is created and registered only while its field is null, so calling this again
     * does not register duplicates. Nothing is registered without an activity.
     */
    @Override
    protected void onRegisterMessageReceiver() {
        if (mActivity == null) {
            return;
        }
        if (itemsListener == null) {
            itemsListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    Bundle bundle = message.getData();
                    long cid = 0;
                    int requestId = 0;
                    if (bundle != null) {
                        cid = bundle.getLong("community_cid", 0);
                        requestId = bundle.getInt("requestId", 0);
                    }
                    if (cid != mCid) {
                        return;
                    }
                    if (mRequestId == 0 && mMoreRequestId == 0) {
                        return;
                    }

                    setState(0);

                    // A request id that matches neither pending id is still handled as a full
                    // refresh, with isLoadMore false and no pending id cleared.
                    boolean isLoadMore = false;
                    if (mRequestId == requestId) {
                        mRequestId = 0;
                    } else if (mMoreRequestId == requestId) {
                        mMoreRequestId = 0;
                        isLoadMore = true;
                    }

                    if (BaseActivity.isMessageOK(message)) {
                        CategoryFeedsListRes res = (CategoryFeedsListRes) message.obj;
                        List<MItemData> list = null;
                        if (res != null) {
                            FeedsItemDataList itemDataList = res.getItemDataList();
                            if (itemDataList != null) {
                                // User infos are cached before the items are built, so the new
                                // items can look their users up.
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(itemDataList.getUserInfos());
                                }
                                listId = itemDataList.getListId();
                                startIndex = itemDataList.getStartIndex();
                                startId = itemDataList.getStartId();
                                mLoadMore = itemDataList.getLoadMore();
                                list = itemDataList.getList();
                            } else {
                                // When the reply has no item data, load-more stops and the old
                                // cursor is kept.
                                mLoadMore = false;
                            }
                        }

                        // A refresh sets the cursor and then reads the whole list back from
                        // CommunityMgr's cache. A load-more appends only this reply's page.
                        if (!isLoadMore) {
                            setCommunityIds(startIndex, listId, startId, mLoadMore);
                            updateItems(CommunityMgr.getInstance().getItemDataList(mCid), false, false);
                        } else {
                            updateItems(list, true, false);
                        }
                    } else {
                        // When a request fails, an empty list gets the empty view with
                        // isEmptyClick true. A failed load-more swaps the loading footer for the
                        // retry footer through updateItems(null, true, true). A failed refresh
                        // over existing items leaves them unchanged.
                        if (items == null || items.size() == 0) {
                            setEmptyVisible(true, true, null);
                        } else {
                            if (isLoadMore) {
                                updateItems(null, true, true);
                            }
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/category/item/list/get", itemsListener);
        }
        if (likeListener == null) {
            likeListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    Bundle bundle = message.getData();
                    long postId = 0;
                    boolean like = false;
                    if (bundle != null) {
                        postId = bundle.getLong("community_post_id", 0);
                        like = bundle.getBoolean("community_post_like", false);
                    }
                    boolean update = true;
                    // With showErrors true, a network error shows it and keeps the counts. Code
                    // 16005 applies liked = true with a count change, and code 16006 applies liked
                    // = false with a count change. Any other code shows the error and keeps the
                    // counts. With showErrors false only the flags are reset.
                    if (!BaseActivity.isMessageOK(message)) {
                        like = !like;
                        if (showErrors) {
                            if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                                update = false;
                                ConfigCommonUtils.showError(mActivity, message.arg1);
                            } else if (16005 == message.arg1) {
                                like = true;
                            } else if (16006 != message.arg1) {
                                update = false;
                                ConfigCommonUtils.showError(mActivity, getErrorInfo(message));
                            } else {
                                like = false;
                            }
                        } else {
                            update = false;
                        }
                    }
                    updateLikeInList(postId, like, update);
                }
            };
            mActivity.registerMessageReceiver("/community/post/like", likeListener);
        }
        if (commentAddListener == null) {
            commentAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    Bundle bundle = message.getData();
                    long postId = bundle.getLong("community_post_id", -1);
                    if (BaseActivity.isMessageOK(message)) {
                        updateCommentCount(postId, 0);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/comment/add", commentAddListener);
        }
        if (commentDeleteListener == null) {
            commentDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    Bundle bundle = message.getData();
                    long postId = bundle.getLong("community_post_id", -1);
                    if (BaseActivity.isMessageOK(message)) {
                        updateCommentCount(postId, 1);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/comment/delete", commentDeleteListener);
        }
        if (replyAddListener == null) {
            replyAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    Bundle bundle = message.getData();
                    long postId = bundle.getLong("community_post_id", -1);
                    if (BaseActivity.isMessageOK(message)) {
                        updateReplyCount(postId, 0);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/reply/add", replyAddListener);
        }
        if (replyDeleteListener == null) {
            replyDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    Bundle bundle = message.getData();
                    long postId = bundle.getLong("community_post_id", -1);
                    if (BaseActivity.isMessageOK(message)) {
                        updateReplyCount(postId, 1);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/reply/delete", replyDeleteListener);
        }
    }

    @Override
    public void unRegisterMessageReceiver() {
        if (mActivity == null) {
            return;
        }
        mActivity.unregisterMessageReceiver(itemsListener);
        mActivity.unregisterMessageReceiver(likeListener);
        mActivity.unregisterMessageReceiver(commentAddListener);
        mActivity.unregisterMessageReceiver(commentDeleteListener);
        mActivity.unregisterMessageReceiver(replyAddListener);
        mActivity.unregisterMessageReceiver(replyDeleteListener);
    }

    /**
     * Lets the owner drive the protected attach and detach callbacks of this view.
     */
    public void attachedToWindow() {
        onAttachedToWindow();
    }

    public void detachedFromWindow() {
        onDetachedFromWindow();
    }

    @Override
    public void addLogIfNeed() {
    }


    /**
     * Action 0 increments and action 1 decrements; a null count counts as 0. A post with 0 replies
     * that gets a delete goes to -1 and is clamped back to 0.
     */
    private void updateReplyCount(long pid, int action) {
        PostVideo video = findVideo(pid);
        if (video != null) {
            int count = 0;
            if (video.getReplyNum() != null) {
                count = video.getReplyNum();
            }
            if (action == 0) {
                count++;
            } else if (action == 1) {
                count--;
                count = Math.max(count, 0);
            }
            video.setReplyNum(count);
        }
    }

    private void updateCommentCount(long pid, int action) {
        PostVideo video = findVideo(pid);
        if (video != null) {
            int count = 0;
            if (video.getCommentNum() != null) {
                count = video.getCommentNum();
            }
            if (action == 0) {
                count++;
            } else if (action == 1) {
                count--;
                count = Math.max(count, 0);
            }
            video.setCommentNum(count);
        }
    }

    /**
     * Two copies are updated. The map's PostVideo changes only when update is true, its likeNum
     * only when it is non-null, and that never drops below 0. For list items, liked is always set
     * and zaning cleared, even without update, so the pending state ends. Their likeNum moves with
     * no floor, and the like-payload rebind happens only when update is true.
     */
    private void updateLikeInList(long pid, boolean like, boolean update) {
        if (update) {
            PostVideo video = findVideo(pid);
            if (video != null) {
                if (video.getLikeNum() != null) {
                    int likeNum = video.getLikeNum();
                    if (like) {
                        likeNum++;
                    } else {
                        if (likeNum > 0) {
                            likeNum--;
                        }
                    }
                    video.setLikeNum(likeNum);
                }
                video.setLiked(like);
            }
        }
        if (items != null) {
            // The loop does not stop at the first match, so every item with this pid is updated.
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof FeedsVideoItem) {
                    FeedsVideoItem feedsItem = (FeedsVideoItem) item;
                    if (feedsItem.pid == pid) {
                        feedsItem.liked = like;
                        feedsItem.zaning = false;
                        if (update) {
                            if (like) {
                                feedsItem.likeNum++;
                            } else {
                                feedsItem.likeNum--;
                            }
                            if (adapter != null) {
                                adapter.notifyItemChanged(i, CommunityVideoListAdapter.likePayload);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A replace clears the items and the map. An append first removes the old footer so the new
     * page lands before the new footer.
     */
    private void updateItems(List<MItemData> list, boolean append, boolean noMore) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (!append) {
            items.clear();
            if (postVideoMap != null) {
                postVideoMap.clear();
            }
        } else {
            removeLoadingItem();
        }

        // Measured after the footer is removed. With 10 items plus a loading footer, the removal
        // leaves 10; 6 new items and a new footer make 17, so the inserted range starts at 10 and
        // spans 7.
        int oldSize = items.size();
        List<FeedsVideoItem> itemsList = null;
        if (list != null) {
            itemsList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MItemData itemData = list.get(i);
                // Entries without a type or without data are skipped; data type 20 becomes a video
                // item (type 2) and type 5 an ad item (type 4), and any other type is dropped.
                if (itemData == null || itemData.getType() == null
                        || TextUtils.isEmpty(itemData.getData())) {
                    continue;
                }
                int dataType = itemData.getType();
                if (dataType == 20) {
                    PostVideo postVideo = GsonUtil
                            .convertJsonToObj(itemData.getData(), PostVideo.class);
                    // Videos without a pid are dropped, since the map and the like updates need
                    // the key.
                    if (!isInvalidVideo(postVideo)) {
                        postVideoMap.put(postVideo.getPid(), postVideo);
                        itemsList.add(new FeedsVideoItem(2,
                                postVideo, getUserCacheHelper()));
                    }
                } else if (dataType == 5) {
                    AdFlow flow = GsonUtil.convertJsonToObj(itemData.getData(), AdFlow.class);
                    if (flow != null) {
                        FeedsVideoItem videoItem = new FeedsVideoItem(4, flow, getUserCacheHelper());
                        itemsList.add(videoItem);
                    }
                }
            }

        }
        // isNotEmpty also covers a null list, so a failed append adds nothing here.
        if (ArrayUtils.isNotEmpty(itemsList)) {
            items.addAll(itemsList);
        }
        if (items.isEmpty()) {
            // An empty result shows the empty view with isEmptyClick false, unlike the
            // failed-request path, which passes true.
            setEmptyVisible(true, false, null);
        } else {
            boolean hasMore = V.tb(mLoadMore);
            // noMore adds the retry footer (type 3); otherwise the loading footer (type 1) is
            // added only while mLoadMore is true.
            if (noMore) {
                items.add(new BaseItem(3));
            } else if (hasMore) {
                items.add(new BaseItem(1));
            }
            setEmptyVisible(false, false, null);
        }
        // The adapter is built on the first call and given this items list; after that only
        // notifications are sent.
        if (adapter == null) {
            adapter = new CommunityVideoListAdapter(mRecyclerView, mActivity, getPageNameWithId(), mCid, analytics);
            adapter.setItems(items);
            mRecyclerView.setAdapter(adapter);
        } else {
            if (append) {
                adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
            } else {
                adapter.notifyDataSetChanged();
                // A replaced, non-empty list scrolls back to the top.
                if (!items.isEmpty()) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        }
    }

    private boolean isInvalidVideo(PostVideo postVideo) {
        return postVideo == null || postVideo.getPid() == null;
    }

    // Removes the last loading/retry footer item, if any
    private void removeLoadingItem() {
        // Scans from the end and removes only the last footer found, with a matching removal
        // notice.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && BaseItem.isAnyType(item, 1, 3)) {
                items.remove(i);
                if (adapter != null) {
                    adapter.notifyItemRemoved(i);
                }
                return;
            }
        }
    }

    /**
     * Returns null before onCreate has created the map, or when the pid is not in it.
     */
    private PostVideo findVideo(long pid) {
        if (postVideoMap != null) {
            return postVideoMap.get(pid);
        }
        return null;
    }


    /**
     * State 2 with cached data, state 1 without. A new first-page request, with a null cursor,
     * starts only when no refresh is pending, so repeated calls do not stack requests.
     */
    @Override
    public void selfRefresh() {
        CommunityMgr mgr = CommunityMgr.getInstance();
        List<MItemData> itemDataList = mgr.getItemDataList(mCid);
        if (itemDataList != null && !itemDataList.isEmpty()) {
            setState(2);
        } else {
            setState(1);
        }
        if (mRequestId == 0) {
            mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
        }
    }

    /**
     * Expects a valid position; its only callers are in the click handler, after the bounds check.
     */
    private void logItemClick(int position) {
        BaseItem item = items.get(position);
        if (item instanceof FeedsVideoItem) {
            FeedsVideoItem feedsItem = (FeedsVideoItem) item;
            AliAnalytics.logCommunityV3(getPageNameWithId(),
                    "Click", feedsItem.logTrackInfoV2, null);
        }
    }

    /**
     * Only clears the adapter's isResume flag; nothing here sets it back.
     */
    public void onPause() {
        if (adapter != null) {
            adapter.isResume = false;
        }
    }

    /**
     * Tapping the empty view requests the first page unless a refresh is already pending.
     */
    @Override
    protected void setEmptyVisible(boolean show, boolean isEmptyClick, String emptyText) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, mActivity, show, isEmptyClick, emptyText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityMgr mgr = CommunityMgr.getInstance();
                        if (mRequestId == 0) {
                            mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
                        }
                    }
                });
    }

    /**
     * Ignored unless state is 0. The new request id replaces mRequestId, and state 2 holds off
     * other requests until the list reply sets state 0.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
            setState(2);
        }
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Sends the saved cursor. State 3 blocks further refresh and load-more until the list reply
     * sets state 0.
     */
    @Override
    public void onBTMore() {
        if (mState == 0) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            mMoreRequestId = mgr.requestItemListByCid(mCid, startIndex, listId, startId, true, false);
            setState(3);
        }
    }

    /**
     * With the adapter cleared, a later updateItems would build and attach a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * The range runs from span 0's first visible position to the last non-negative last-visible
     * position, scanning spans from the end. First positions [4, 5] and last [9, -1] skip the -1
     * and give holders 4 through 9. The local startIndex shadows the paging field, which stays
     * unchanged.
     */
    public void resumeWebp() {
        if (layoutManager == null || mRecyclerView == null) {
            return;
        }
        int[] startPositions = layoutManager.findFirstVisibleItemPositions(null);
        int[] endPositions = layoutManager.findLastVisibleItemPositions(null);
        int startIndex = startPositions[0];
        int endIndex = startIndex;

        // last valid visible position across the spans
        for (int i = endPositions.length - 1; i >= 0; --i) {
            if (endPositions[i] >= 0) {
                endIndex = endPositions[i];
                break;
            }
        }

        for (int i = startIndex; i <= endIndex; ++i) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
            // Footers and other holder types in the range are skipped.
            if (holder instanceof CommunityVideoListHolder) {
                ((CommunityVideoListHolder) holder).resumeWebP();
            }
        }
    }
}
