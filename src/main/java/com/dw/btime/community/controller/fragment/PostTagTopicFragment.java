/*
 * Shows one category tab of a post-tag page as a RecyclerView feed of posts, ads, recommended
 * users, tag lists, attachment cards and a user-clock card, all held in the items list that
 * PostTagDetailAdapter renders. The first page comes from the tag home info cached in
 * CommunityMgr; pull-to-refresh and scroll-to-bottom send requests whose replies arrive on
 * registered message receivers and are matched by request id, cid and position. A refresh rebuilds
 * the list and reuses matching old item objects, while a load-more appends new items after
 * dropping the old load-more marker. Other receivers and the click callbacks from item views patch
 * like, comment, reply, follow and upload state in place and notify the adapter.
 */
package com.dw.btime.community.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.PostTagDetailAdapter;
import com.dw.btime.community.adapter.holder.CommunityPkViewHolder;
import com.dw.btime.community.adapter.holder.PostTagTopicBannerHolder;
import com.dw.btime.community.adapter.holder.PostTagTopicVideoHolder;
import com.dw.btime.community.adapter.holder.PostTagUserClockHolder;
import com.dw.btime.community.adapter.holder.RecommendHolder;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.controller.VideoPostTagActivity;
import com.dw.btime.community.item.CommunityPkDataItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostTagAttachItem;
import com.dw.btime.community.item.CommunityPostTagsItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.CommunityRecUserItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.PostTagBrandUserItem;
import com.dw.btime.community.item.PostTagUserClockItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.community.view.OnUserClickListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PkArgument;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagFeedItemList;
import com.dw.btime.dto.community.PostTagUserClock;
import com.dw.btime.dto.community.PostTagUserClockRes;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click and action listener interfaces of the adapter's holders and item views,
 * plus the custom-intent hook of PlayVideoUtils; the adapter is built with this fragment as its
 * first argument. The host PostTagHostActivity drives refresh and loading through the
 * IPostTagFragment methods.
 */
public class PostTagTopicFragment extends BaseFragment implements
        CommunityPkViewHolder.onPkParticipateListener, PostTagTopicBannerHolder.OnBannerClickListener, PostTagTopicVideoHolder.OnVideoClickListener,
        RecommendHolder.OnRecommendUserClickListener, IPostTagFragment, CommunityPostArticleItemView.OnItemArticleClickListener,
        CommunityPostItemView.OnOperListener, CommunityPostVideoItemView.OnItemVideoClickListener, OnUserClickListener, PlayVideoUtils.OnPlayVideoCustomIntent {
    private RecyclerListView listView;
    private PostTagDetailAdapter adapter;
    /**
     * Backing list shared with the adapter through setItems; a refresh replaces it with a new list
     * and hands that to the adapter again, so code must read the field each time rather than keep
     * an old reference.
     */
    private List<BaseItem> items;
    private View loadingView;
    private View emptyView;

    private long tagId;
    /**
     * Category id of this tab; the -1 default is replaced from the arguments in onActivityCreated
     * and is matched against the cid carried by message replies.
     */
    private long cid = -1;

    /**
     * Tab position from the arguments; isCategoryRequest only accepts replies whose position
     * equals this and is not negative.
     */
    private int position;
    /**
     * True while a pull-to-refresh is in flight and false for load-more; it decides whether a
     * category reply rebuilds the list or appends to it.
     */
    private boolean refreshing;

    /**
     * Id of the pending category request; 0 means none is pending, which lets onBTMore and
     * onRefresh start a new one and makes replies with a stale id be ignored.
     */
    private int categoryRequestId = 0;
    /**
     * Id of the pending user-clock request, 0 when none; it keeps post add and delete events from
     * stacking duplicate user-clock requests.
     */
    private int userClockRequestId = 0;
    /**
     * Paging cursor sent with load-more requests together with startIdx and listId; each reply
     * overwrites all three and onRefresh resets them to 0.
     */
    private long startId = -1;
    private int startIdx = -1;
    private long listId = -1;
    private int singleLineHeight = 0;
    /**
     * Set in onCreateView when the inherited root view already exists, so onViewCreated and
     * onActivityCreated skip rebuilding the list and reloading data.
     */
    private boolean rootViewReused = false;
    /**
     * Collects user records from each reply's user infos so post items can be built with user data
     * and follow replies can update the cached User.
     */
    private CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();
    /**
     * Opens the post's window link if it has one and logs a click with itemId 1; the other
     * link-style callbacks use itemId 0, 2 and 3 to tell the sources apart.
     */
    private CommunityPostWindowView.OnPostWindowClickCallback postWindowCallback = new CommunityPostWindowView.OnPostWindowClickCallback() {
        @Override
        public void OnPostWindowClick(CommunityPostItem item) {
            if (item != null) {
                if (item.communityPostWindowItem != null) {
                    onQbb6Click(item.communityPostWindowItem.getQbb6Url());
                }
                HashMap<String, String> ut = new HashMap<>();
                ut.put("itemType", "compostLink");
                ut.put("itemId", "1");
                logCommunityEvent("Click", item.logTrackInfoV2, ut);
            }
        }
    };

    //操作的所添加的ugc要记录下来，如果有的话，在文章有变化之后在那个地方重新获取。
    private List<Long> uploadingPostIds;

    /**
     * Stores tag id, category id and tab position as arguments; onActivityCreated reads them back
     * with -1 defaults, so a fragment made without this factory ends up with tagId -1.
     */
    public static PostTagTopicFragment newInstance(long tid, long cid, int position) {
        Bundle args = new Bundle();
        args.putLong("tid", tid);
        args.putLong("cid", cid);
        args.putInt("position", position);
        PostTagTopicFragment fragment = new PostTagTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // this.rootView is an inherited field; when it is non-null the same view is returned and
        // the flag records that the list, adapter and data are already in place.
        View rootView = this.rootView;
        if (rootView == null) {
            rootViewReused = false;
            rootView = inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
            return rootView;
        } else {
            rootViewReused = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a freshly inflated view needs its views looked up and its adapter and listeners
        // wired; a reused view keeps the ones set up on the first pass.
        if (!rootViewReused) {
            loadingView = findViewById(R.id.view_loading);
            emptyView = findViewById(R.id.view_empty);
            listView = (RecyclerListView) findViewById(R.id.list_view);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            items = new ArrayList<>();
            // The adapter is created here, before onActivityCreated fills the list, so
            // showCategoryData normally finds it and just calls setItems and notifyDataSetChanged.
            adapter = new PostTagDetailAdapter(this, listView);
            adapter.setOnPostWindowClickCallback(postWindowCallback);
            adapter.setOnUserClockCallback(userClockCallback);
            adapter.setItems(items);

            listView.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onBTMore() {
                    // A non-zero categoryRequestId means a refresh or earlier page is still
                    // loading, so no second request is sent. Clearing refreshing makes the reply
                    // take the append path with the current cursor.
                    if (categoryRequestId == 0) {
                        refreshing = false;
                        categoryRequestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, cid, position, startId, startIdx, listId);
                    }
                }

                @Override
                public void onUpMore() {

                }
            });

            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    if (adapter == null) {
                        return;
                    }
                    // The position comes from the list view; values outside the adapter's range
                    // are ignored before getItem is called.
                    if (position < 0 || position >= adapter.getItemCount()) {
                        return;
                    }
                    final BaseItem baseItem = adapter.getItem(position);
                    if (baseItem == null) {
                        return;
                    }
                    // Dispatch by item type: post-like items (7, 17, 18) open the post detail, ad
                    // items 10 to 12 open their link, ad item 13 plays its video, attach item 3
                    // opens its link and attach item 19 opens the recommended user's community
                    // page. Ad items go to the ad log and posts to the community log, both with
                    // the ad monitor.
                    if (isPostLikeItem(baseItem)) {
                        CommunityPostItem item = (CommunityPostItem) baseItem;
                        logCommunityEvent("Click", item.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(getContext(), item.adTrackApiListV2, 2);
                        openTopicDetail(item.pid);
                    } else if (BaseItem.isAnyType(baseItem, 10, 11, 12)) {
                        CommunityPromItem item = (CommunityPromItem) baseItem;
                        logAdEvent("Click", item.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(getContext(), item.adTrackApiListV2, 2);
                        onQbb6Click(item.url);
                    } else if (baseItem.itemType == 13) {
                        CommunityPromItem item = (CommunityPromItem) baseItem;
                        logAdEvent("Click_Video", item.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(getContext(), item.adTrackApiListV2, 2);
                        playVideoItem(item.videoItem);
                    } else if (baseItem.itemType == 3) {
                        CommunityPostTagAttachItem item = (CommunityPostTagAttachItem) baseItem;
                        onQbb6Click(item.url);
                        logCommunityEvent("Click", item.logTrackInfoV2, null);
                    } else if (baseItem.itemType == 19) {
                        CommunityPostTagAttachItem item = (CommunityPostTagAttachItem) baseItem;
                        Intent intent = MyCommunityActivity.buildIntent(getContext(), item.recommendUid);
                        startActivity(intent);
                        logCommunityEvent("Click", item.logTrackInfoV2, null);
                    }
                }
            });
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the host on every activity creation, including when the
        // view is reused, so the host reaches the current instance.
        PostTagHostActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.setTopicFragment(this);
        }
        if (!rootViewReused) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                tagId = bundle.getLong("tid", -1);
                cid = bundle.getLong("cid", -1);
                position = bundle.getInt("position", -1);
            }
            // The first page is drawn from the tag home info already cached in CommunityMgr for
            // this tag instead of a network request; a null cache shows the empty view.
            PostTagDetailCategoryRes data = CommunityMgr.getInstance().getPostTagHomeInfoCache(tagId);
            showCategoryData(data);
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter and clearing the list's adapter drop the references between them
        // before the fragment goes away.
        super.onDestroy();
        if (adapter != null) {
            adapter.detach();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles a refresh reply: it is accepted only while refreshing, with the current request
        // id and the same cid. The host's refresh animation stops, the header is updated from the
        // returned tag and the matching category is shown.
        registerMessageReceiver("/community/post/tag/detail/category/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                long cid = bundle.getLong("cid", -1);
                if (refreshing && requestId == categoryRequestId && PostTagTopicFragment.this.cid == cid) {
                    categoryRequestId = 0;
                    PostTagHostActivity hostActivity = getHostActivity();
                    if (hostActivity != null) {
                        hostActivity.stopRefreshAnimation();
                    }
                    // On failure only the request id and animation are cleared; the list keeps its
                    // current content.
                    if (isMessageOK(msg)) {
                        PostTagDetailCategoryRes data = (PostTagDetailCategoryRes) msg.obj;

                        if (hostActivity != null && data.getPostTag() != null) {
                            hostActivity.updateHead(data.getPostTag());
                        }
                        showCategoryData(data);
                    }
                }
            }
        });
        // Handles category page replies for both refresh and load-more, as decided by the
        // refreshing flag when the reply arrives.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                long cid = bundle.getLong("cid");
                int position = bundle.getInt("position", -1);
                // The request id must match a pending, non-zero request, and cid and position must
                // match this tab, so replies meant for sibling tabs are dropped.
                if (isCategoryRequest(requestId, cid, position)) {
                    categoryRequestId = 0;
                    if (refreshing) {
                        stopHostRefresh();
                    }
                    if (isMessageOK(msg)) {
                        PostTagDetailCategoryRes data = (PostTagDetailCategoryRes) msg.obj;
                        // Refresh path: the first category in the reply replaces the list through
                        // bindItemDataList and the handler returns; a missing reply, category or
                        // item list falls through to the empty view.
                        if (refreshing) {
                            if (data != null) {
                                DWViewUtils.setViewGone(loadingView);
                                List<PostTagCategory> categories = data.getList();
                                if (ArrayUtils.isNotEmpty(categories)) {
                                    PostTagCategory category = categories.get(0);
                                    if (category != null) {
                                        PostTag postTag = data.getPostTag();
                                        ItemDataList itemDataList = category.getItemDataList();
                                        if (itemDataList != null) {
                                            bindItemDataList(itemDataList, postTag);
                                            return;
                                        }
                                    }
                                }
                            }
                            DWViewUtils.setViewGone(loadingView);
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        } else {
                            // Load-more path: users are cached and the cursor is taken from the
                            // first category before its items are appended.
                            List<PostTagCategory> categories = null;
                            if (data != null) {
                                categories = data.getList();
                            }
                            PostTag postTag = null;
                            if (ArrayUtils.isNotEmpty(categories)) {
                                PostTagCategory category = categories.get(0);
                                if (category != null) {
                                    ItemDataList itemDataList = category.getItemDataList();
                                    postTag = data.getPostTag();
                                    if (itemDataList != null) {
                                        if (userCacheHelper != null) {
                                            userCacheHelper.addUserCache(itemDataList.getUserInfos());
                                        }
                                        // Cursor defaults differ from bindItemDataList: a missing
                                        // list id or start index becomes -1 and a missing start id
                                        // -1000. Example: all three missing gives -1, -1000 and
                                        // -1, none non-negative, so no load-more marker is added.
                                        listId = V.tl(itemDataList.getListId(), -1L);
                                        startId = V.tl(itemDataList.getStartId(), -1000L);
                                        startIdx = V.ti(itemDataList.getStartIdx(), -1);
                                        // hasLoadMore also needs the current list to be non-empty,
                                        // checked before the new page is appended.
                                        boolean hasLoadMore = ((startId >= 0 || startIdx >= 0 || listId >= 0) && ArrayUtils.isNotEmpty(items));
                                        applyItemList(itemDataList.getList(), hasLoadMore, postTag);
                                        return;
                                    }
                                }
                            }

                            // A reply without usable data still goes through applyItemList, which
                            // removes the old load-more marker and appends nothing.
                            applyItemList(null, false, null);
                        }

                    } else {
                        // Load errors are only shown during a refresh; a failed load-more just
                        // clears the request id so the next scroll can try again.
                        if (refreshing) {
                            DWViewUtils.setViewGone(loadingView);
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Follow replies come from both followUser and onClickFollow; the wait dialog they show is
        // hidden here whatever the outcome.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    boolean needRefresh = bundle.getBoolean("need_refresh", false);
                    long uid = bundle.getLong("uid", 0);
                    if (needRefresh) {
                        UserRelationRes res = (UserRelationRes) msg.obj;
                        // If the reply has no relation, relation stays 0, the cached user is left
                        // alone and the tip shown is the unfollow one.
                        int relation = 0;
                        if (res != null && res.getRelation() != null) {
                            relation = res.getRelation();
                            User user = userCacheHelper.getUserInCache(uid);
                            if (user != null) {
                                user.setRelation(relation);
                            }
                        }
                        // Item relations are updated even when the fragment is hidden; only the
                        // tip depends on visibility.
                        updateFollowRelation(uid, relation);
                        if (isFragmentVisible()) {
                            // relations 1 and 2 mean the user is followed
                            if (relation != 1 && relation != 2) {
                                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_unfollow_success);
                            } else {
                                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_follow_success);
                            }
                        }
                    }
                } else {
                    // Network errors are shown from the error code alone, other failures from the
                    // error info in the message.
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Settles the like state after requestPostLike. On success the requested state is kept and
        // the count changes by one.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isLike = false;
                boolean requestLike = false;
                boolean updateNum = true;
                long pid = 0L;
                Bundle data = msg.getData();
                if (data != null) {
                    pid = data.getLong("community_post_id", 0);
                    requestLike = data.getBoolean("community_post_like", false);
                }
                if (isMessageOK(msg)) {
                    isLike = requestLike;
                } else {
                    // For a visible fragment, a network error or an unlisted error code reverts to
                    // the opposite of the request and keeps the count; code 16005 marks the post
                    // liked and adds one; for 16006 isLike keeps its false start value and the
                    // count drops by one. When hidden, any failure reverts without a count change.
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                            updateNum = false;
                            isLike = !requestLike;
                        } else if (16005 == msg.arg1) {
                            isLike = true;
                        } else if (16006 != msg.arg1) {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            updateNum = false;
                            isLike = !requestLike;
                        }
                    } else {
                        updateNum = false;
                        isLike = !requestLike;
                    }
                }
                updateLikeState(pid, isLike, updateNum);
            }
        });
        // A comment was added: the matching post's comment count goes up by one.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateCommentCount(pid, 0, true);
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                // reply_num is how many replies the deleted comment carried; they are taken off
                // the post's reply count together with the comment.
                int reply = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentCount(pid, reply, false);
                }
            }
        });
        // A reply was added or deleted: the post's reply count moves by one, floored at 0.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyCount(pid, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyCount(pid, false);
                }
            }
        });
        // Finishes an upload begun by addSelfPost: the placeholder found by its local id is
        // updated from the server post, the id is dropped from uploadingPostIds and the user clock
        // is reloaded.
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long localPostId = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        localPostId = bundle.getLong("community_local_post_id", 0);
                    }
                    // Posts added elsewhere, or with a local id of 0, are ignored, since only ids
                    // recorded in addSelfPost have placeholders in the list.
                    if (uploadingPostIds != null && !uploadingPostIds.isEmpty() && localPostId != 0) {
                        if (uploadingPostIds.contains(localPostId)) {
                            PostRes res = (PostRes) msg.obj;
                            Post post = null;
                            if (res != null) {
                                post = res.getPost();
                            }
                            updatePostItem(localPostId, post);
                            uploadingPostIds.remove(Long.valueOf(localPostId));
                            // Only one user-clock request runs at a time; its reply reaches the
                            // user-clock receiver, which updates or removes the card.
                            if (userClockRequestId == 0) {
                                userClockRequestId = CommunityMgr.getInstance().requestPostTagUserClock(tagId);
                            }
                        }
                    }
                }
            }
        });
        // Removes a deleted post and the type-9 item after it, and reloads the user clock even
        // when the list is empty.
        registerMessageReceiver("POST_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long pid = 0;
                    if (bundle != null) {
                        pid = bundle.getLong("community_post_id", 0);
                    }
                    if (userClockRequestId == 0) {
                        userClockRequestId = CommunityMgr.getInstance().requestPostTagUserClock(tagId);
                    }
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    int postIndex = -1;
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (isPostLikeItem(baseItem)) {
                            CommunityPostItem item = (CommunityPostItem) baseItem;
                            if (item.pid == pid) {
                                postIndex = i;
                                break;
                            }
                        }
                    }
                    // The type-9 item at postIndex + 1 is removed first so postIndex still points
                    // at the post when that is removed next. Example: post at 4 and type-9 at 5;
                    // removing 5 then 4 shifts later rows up by two.
                    if (postIndex >= 0) {
                        int promIndex = postIndex + 1;
                        if (promIndex >= 0 && promIndex < items.size()) {
                            BaseItem item = items.get(promIndex);
                            if (item.itemType == 9) {
                                if (adapter != null) {
                                    items.remove(promIndex);
                                    adapter.notifyItemRemoved(promIndex);
                                }
                            }
                        }
                    }
                    if (postIndex >= 0 && adapter != null) {
                        items.remove(postIndex);
                        adapter.notifyItemRemoved(postIndex);
                    }
                }
            }
        });

        registerMessageReceiver("/community/post/clock/tag/user/clock/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                long tid = bundle.getLong("tid", 0);
                // Accepts only the reply to the pending request for this tag; a reply for another
                // tag leaves the request id set.
                if (requestId != 0 && requestId == userClockRequestId) {
                    if (tid == tagId) {
                        userClockRequestId = 0;
                        if (isMessageOK(msg)) {
                            PostTagUserClockRes res = (PostTagUserClockRes) msg.obj;
                            if (res != null) {
                                updateUserClock(res.getUserClock());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops the host's pull-to-refresh animation; does nothing when not attached to a
     * PostTagHostActivity.
     */
    private void stopHostRefresh() {
        PostTagHostActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.stopRefreshAnimation();
        }
    }

    /**
     * A reply belongs to this tab when it carries the pending non-zero request id and this tab's
     * cid and position; a tab with a negative position never matches.
     */
    private boolean isCategoryRequest(int requestId, long cid, int position) {
        return requestId == categoryRequestId && categoryRequestId != 0 && PostTagTopicFragment.this.cid == cid && PostTagTopicFragment.this.position == position && position >= 0;
    }

    //每次都同步数据
    private void updateUserClock(PostTagUserClock userClock) {
        // A null clock removes the card and its following type-9 item; otherwise the existing card
        // is updated in place or a new card is put at the top.
        if (userClock == null) {
            if (items != null && !items.isEmpty()) {
                for (BaseItem item : items) {
                    if (item instanceof PostTagUserClockItem) {
                        int headerIndex = items.indexOf(item);
                        int lineIndex = headerIndex + 1;
                        // The type-9 item is removed before the card, so headerIndex stays valid
                        // for the second removal; the loop breaks right after because the list was
                        // changed while iterating.
                        if (lineIndex < items.size()) {
                            BaseItem lineItem = items.get(lineIndex);
                            if (lineItem.itemType == 9) {
                                items.remove(lineItem);
                                if (adapter != null) {
                                    adapter.notifyItemRemoved(lineIndex);
                                }
                            }
                        }
                        items.remove(headerIndex);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(headerIndex);
                        }
                        break;
                    }
                }
            }
        } else {
            if (items == null) {
                items = new ArrayList<>();
            }
            // A clock reply can arrive with no adapter yet, so one is created and attached here
            // the same way as in onViewCreated.
            if (adapter == null) {
                adapter = new PostTagDetailAdapter(this, listView);
                adapter.setOnPostWindowClickCallback(postWindowCallback);
                adapter.setOnUserClockCallback(userClockCallback);
                adapter.setItems(items);
                listView.setAdapter(adapter);
            }
            int userClockIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof PostTagUserClockItem) {
                    userClockIndex = i;
                    break;
                }
            }
            if (userClockIndex >= 0) {
                BaseItem item = items.get(userClockIndex);
                if (item instanceof PostTagUserClockItem) {
                    PostTagUserClockItem o = (PostTagUserClockItem) item;
                    o.update(userClock);
                    if (adapter != null) {
                        adapter.notifyItemChanged(userClockIndex);
                    }
                }

            } else {
                // Both inserts go to index 0, so the card ends at 0 and the type-9 item at 1,
                // matching the range of two notified from 0.
                items.add(0, new BaseItem(9));
                PostTagUserClockItem userClockItem = new PostTagUserClockItem(20, userClock);
                items.add(0, userClockItem);
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(0, 2);
                }
            }
        }
    }

    /**
     * Picks the category whose cid equals this tab's cid; if none matches but the reply has a post
     * tag, the list is still built with no data, giving an empty list and the empty view.
     */
    private void showCategoryData(@Nullable PostTagDetailCategoryRes data) {
        if (data != null) {
            DWViewUtils.setViewGone(loadingView);
            List<PostTagCategory> categories = data.getList();
            if (categories != null && !categories.isEmpty()) {
                PostTagCategory postCategory = null;
                for (int i = 0; i < categories.size(); i++) {
                    // getCid returns a boxed Long, checked for null and then unboxed, so the
                    // comparison with the long field is by value.
                    if (categories.get(i).getCid() != null && categories.get(i).getCid() == cid) {
                        postCategory = categories.get(i);
                        break;
                    }
                }
                ItemDataList itemDataList = null;
                if (postCategory != null && postCategory.getItemDataList() != null) {
                    itemDataList = postCategory.getItemDataList();
                }
                PostTag postTag = null;
                if (data.getPostTag() != null) {
                    postTag = data.getPostTag();
                }
                if (itemDataList != null || postTag != null) {
                    bindItemDataList(itemDataList, data.getPostTag());
                } else {
                    DWViewUtils.setViewGone(loadingView);
                    DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                }
            } else {
                DWViewUtils.setViewGone(loadingView);
                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
            }

        } else {
            DWViewUtils.setViewGone(loadingView);
            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        }
    }

    /**
     * Rebuilds the whole list from a refresh or cache reply into a new list, reusing old item
     * objects where the helpers find a match, then swaps it into items and the adapter. Cursor
     * defaults here are 0 for list id and start index and -1000 for start id.
     */
    private void bindItemDataList(ItemDataList data, PostTag postTag) {
        List<BaseItem> dataList = new ArrayList<>();
        if (data != null) {
            if (userCacheHelper != null) {
                userCacheHelper.addUserCache(data.getUserInfos());
            }
            listId = V.tl(data.getListId(), 0L);
            startId = V.tl(data.getStartId(), -1000L);
            startIdx = V.ti(data.getStartIdx(), 0);

            List<MItemData> list = data.getList();
            if (ArrayUtils.isNotEmpty(list)) {
                boolean hasLoadMore = false;
                // More pages are assumed only when this page has at least 20 entries and the
                // cursor moved off its defaults. Example: 20 entries with startId 350 add the
                // type-8 marker; 20 entries with no start id and no start index give -1000 and 0,
                // so none is added; 15 entries never add it.
                if (list.size() >= 20) {
                    if (startId != -1000 || startIdx != 0) {
                        hasLoadMore = true;
                    }
                }
                Post post;
                for (int i = 0; i < list.size(); i++) {
                    MItemData item = list.get(i);
                    if (item != null && item.getType() != null) {
                        String jsonData;
                        // Entries with no data string are skipped before any parsing.
                        if (!TextUtils.isEmpty(item.getData()) && item.getType()
                                != null) {
                            jsonData = item.getData();
                        } else {
                            continue;
                        }
                        if (jsonData != null) {
                            // item types: 1 post, 5 ad flow, 3 recommended users, 6 post tags, 27 attach item, 32 user clock
                            int type = item.getType();
                            if (type == 1) {
                                post = GsonUtil.convertJsonToObj(jsonData, Post.class);
                                addPost(dataList, post);
                            } else if (type == 5) {
                                addAdFlow(dataList, GsonUtil.convertJsonToObj(jsonData, AdFlow.class));
                            } else if (type == 3) {
                                addRecommendUsers(dataList, GsonUtil.convertJsonToObj(jsonData, RecommendUsers.class));

                            } else if (type == 6) {
                                addFeedItemList(item, dataList);
                            } else if (type == 27) {
                                addAttachItem(postTag, dataList, item);
                            } else if (type == 32) {
                                addUserClock(dataList, item);
                            }
                        }
                    }
                }
                if (hasLoadMore) {
                    dataList.add(new BaseItem(8));
                }
            }
        }
        DWViewUtils.setViewGone(loadingView);
        // The old items list is replaced only after the build, because addPost, addAdFlow and
        // addRecommendUsers search it for objects to reuse.
        items = dataList;
        DWViewUtils.setEmptyViewVisible(emptyView, getContext(), items.isEmpty(), false);

        // With no adapter yet one is created and attached; otherwise the new list is handed over
        // and a full redraw is requested.
        if (adapter == null) {
            adapter = new PostTagDetailAdapter(this, listView);
            adapter.setOnPostWindowClickCallback(postWindowCallback);
            adapter.setOnUserClockCallback(userClockCallback);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A type-15 recommend-users card from the old list is updated and reused if present, else a
     * new one is made; the old copy is removed so a second card in the same reply gets its own
     * item.
     */
    private void addRecommendUsers(List<BaseItem> resultList, RecommendUsers data) {
        if (data == null) {
            return;
        }
        CommunityRecUserItem item = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem o = items.get(i);
                if (o != null && o.itemType == 15) {
                    item = (CommunityRecUserItem) o;
                    item.update(data);
                    items.remove(i);
                    break;
                }
            }
        }
        if (item == null) {
            item = new CommunityRecUserItem(15, data);
        }
        resultList.add(item);
        resultList.add(new BaseItem(9));
    }


    /**
     * Adds an ad only when its flow type is present, its type is 1320 and it is not in the close
     * list; flow types 6, 7, 8 and 9 become item types 10, 11, 12 and 13, and other flow types add
     * nothing.
     */
    private void addAdFlow(List<BaseItem> resultList, AdFlow data) {
        if (data == null || data.getFlowType() == null)
            return;
        if (V.ti(data.getType()) != 1320) {
            return;
        }
        if (AdCloseHelper.getInstance().isInAdCloseList(data))
            return;
        int type = data.getFlowType();
        long aid = V.tl(data.getAid(), -1L);
        CommunityPromItem item = null;
        // Each branch first tries to reuse an old item of the same item type and aid, so refreshed
        // ads keep their objects.
        if (type == 6) {
            if (items != null) {
                item = takeExistingPromItem(data, aid, 10);
            }
            if (item == null) {
                item = new CommunityPromItem(10, data);
            }
        } else if (type == 7) {
            if (items != null) {
                item = takeExistingPromItem(data, aid, 11);
            }
            if (item == null) {
                item = new CommunityPromItem(11, data);
            }
        } else if (type == 8) {
            if (items != null) {
                item = takeExistingPromItem(data, aid, 12);
            }
            if (item == null) {
                item = new CommunityPromItem(12, data);
            }
        } else if (type == 9) {
            if (items != null) {
                item = takeExistingPromItem(data, aid, 13);
            }
            if (item == null) {
                item = new CommunityPromItem(13, data);
            }
        }

        if (item != null) {
            resultList.add(item);
            resultList.add(new BaseItem(9));
        }
    }

    /**
     * Finds an old item of the given type whose pid equals the ad's aid, updates it, removes it
     * from items so it is not matched again and returns it; null when none matches.
     */
    private CommunityPromItem takeExistingPromItem(AdFlow data, long aid, int type) {
        for (int i = 0; i < items.size(); i++) {
            BaseItem o = items.get(i);
            if (BaseItem.isType(o, type)) {
                CommunityPromItem promItem = (CommunityPromItem) o;
                if (promItem.pid == aid) {
                    promItem.update(data);
                    items.remove(i);
                    return promItem;
                }
            }
        }
        return null;
    }


    /**
     * Adds one post, reusing an old type-7, 17 or 18 item with the same pid. Force-banner types 6
     * and 7 map to item type 17 and 8 to 18; a positive type outside these adds nothing unless an
     * old sticky item was found, and 0 or below builds a type-7 item.
     */
    private void addPost(List<BaseItem> resultList, Post post) {
        if (post == null) {
            return;
        }
        long pid = V.tl(post.getId(), -1L);
        CommunityPostItem existItem = null;
        CommunityPostForceBannerItem stickyItem = null;
        if (items != null) {
            // The search stops at the first item with the pid, so at most one of existItem and
            // stickyItem is set.
            for (int i = 0; i < items.size(); i++) {
                BaseItem o = items.get(i);
                if (o == null) {
                    continue;
                }
                if (o.itemType == 7) {
                    CommunityPostItem existPost = (CommunityPostItem) o;
                    if (existPost.pid == pid) {
                        existPost.update(post, getContext(), userCacheHelper);
                        items.remove(i);
                        existItem = existPost;
                        break;
                    }
                }
                if (BaseItem.isAnyType(o, 17, 18)) {
                    CommunityPostForceBannerItem existSticky = (CommunityPostForceBannerItem) o;
                    if (existSticky.pid == pid) {
                        existSticky.update(post, getContext(), userCacheHelper);
                        items.remove(i);
                        stickyItem = existSticky;
                        break;
                    }
                }
            }
        }

        // If the post has become a force banner but the old item was type 7, existItem is not used
        // and a new banner item is built; the old one is already out of items.
        int forceBannerType = post.getForceBannerType();
        if (forceBannerType > 0) {
            CommunityPostForceBannerItem item = stickyItem;
            if (item == null) {
                if (ArrayUtils.isAny(Integer.valueOf(forceBannerType), 7, 6)) {
                    item = new CommunityPostForceBannerItem(17, post,
                            getContext(), userCacheHelper);
                } else if (forceBannerType == 8) {
                    item = new CommunityPostForceBannerItem(18, post,
                            getContext(), userCacheHelper);
                }
            }
            if (item != null) {
                item.singleLineHeight = singleLineHeight;
                resultList.add(item);
                resultList.add(new BaseItem(9));
            }
        } else {
            CommunityPostItem postItem = existItem;
            if (postItem == null) {
                postItem = new CommunityPostItem(7, post,
                        getContext(), userCacheHelper);
            }
            postItem.singleLineHeight = singleLineHeight;
            resultList.add(postItem);
            resultList.add(new BaseItem(9));
        }
    }

    /**
     * Parses a user-clock entry and adds a type-20 card with a type-9 item; unlike updateUserClock
     * it does not look for an existing card.
     */
    private void addUserClock(List<BaseItem> resultList, MItemData item) {
        if (!TextUtils.isEmpty(item.getData())) {
            PostTagUserClock userClock = GsonUtil.convertJsonToObj(item.getData(), PostTagUserClock.class);
            if (userClock != null) {
                PostTagUserClockItem postTagUserClockItem = new PostTagUserClockItem(20, userClock);
                resultList.add(postTagUserClockItem);
                resultList.add(new BaseItem(9));
            }
        }
    }

    /**
     * Appends one load-more page to items: the old type-8 marker is removed first so it stays
     * last, each entry becomes new item objects, and a new marker is added when more pages remain
     * and the page had entries.
     */
    private void applyItemList(List<MItemData> itemDataList, boolean hasLoadMore, PostTag postTag) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            // removeLoadMoreMarker scans from the end and drops only the last type-8 item.
            if (items.size() > 0) {
                removeLoadMoreMarker();
            }
        }
        AdFlow data;
        Post post;
        AdCloseHelper sAdCloseHelper = AdCloseHelper.getInstance();

        if (itemDataList != null) {
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData item = itemDataList.get(i);
                if (item == null) {
                    continue;
                }
                if (item.getType() == null) {
                    continue;
                }
                String jsonData;
                if (!TextUtils.isEmpty(item.getData()) && item.getType()
                        != null) {
                    jsonData = item.getData();
                } else {
                    continue;
                }
                if (jsonData != null) {
                    int type = item.getType();
                    if (type == 1) {
                        post = GsonUtil.convertJsonToObj(jsonData, Post.class);
                        addPostItem(post);
                    } else if (type == 5) {
                        data = GsonUtil.convertJsonToObj(jsonData, AdFlow.class);
                        addAdFlowItem(sAdCloseHelper, data);
                    } else if (type == 3) {
                        addRecommendUsersItem(GsonUtil.convertJsonToObj(jsonData, RecommendUsers.class));
                    } else if (type == 6) {
                        // Feed, attach and clock entries share the builders used by
                        // bindItemDataList, here given items itself as the target list.
                        addFeedItemList(item, items);
                    } else if (type == 27) {
                        addAttachItem(postTag, items, item);
                    } else if (type == 32) {
                        addUserClock(items, item);
                    }
                }

            }
        }

        // No marker is added for an empty page even if hasLoadMore is true.
        if (hasLoadMore && ArrayUtils.isNotEmpty(itemDataList)) {
            items.add(new BaseItem(8));
        }
        if (adapter == null) {
            adapter = new PostTagDetailAdapter(this, listView);
            adapter.setOnPostWindowClickCallback(postWindowCallback);
            adapter.setOnUserClockCallback(userClockCallback);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Load-more version: a new type-15 card every time, with no reuse of old items.
     */
    private void addRecommendUsersItem(RecommendUsers data) {
        if (data == null) {
            return;
        }
        CommunityRecUserItem item = new CommunityRecUserItem(15, data);
        items.add(item);
        items.add(new BaseItem(9));
    }


    /**
     * Same type filter, close-list check and flow-to-item mapping as addAdFlow, but a new item is
     * created each time.
     */
    private void addAdFlowItem(AdCloseHelper sAdCloseHelper, AdFlow data) {
        if (data == null) {
            return;
        }
        if (V.ti(data.getType()) != 1320) {
            return;
        }

        int type = V.ti(data.getFlowType());
        if (sAdCloseHelper.isInAdCloseList(data)) {
            return;
        }
        CommunityPromItem item = null;
        if (type == 6) {
            item = new CommunityPromItem(10, data);
        } else if (type == 7) {
            item = new CommunityPromItem(11, data);
        } else if (type == 8) {
            item = new CommunityPromItem(12, data);
        } else if (type == 9) {
            item = new CommunityPromItem(13, data);
        }

        if (item != null) {
            items.add(item);
            items.add(new BaseItem(9));
        }
    }


    /**
     * Load-more version of addPost with the same force-banner mapping but no reuse; force-banner
     * types other than 6, 7 and 8 add nothing.
     */
    private void addPostItem(Post post) {
        if (post == null) {
            return;
        }

        int forceBannerType = post.getForceBannerType();
        if (forceBannerType > 0) {
            CommunityPostForceBannerItem item = null;
            if (forceBannerType == 7 || forceBannerType == 6) {
                item = new CommunityPostForceBannerItem(17, post, getContext(), userCacheHelper);
            } else if (forceBannerType == 8) {
                item = new CommunityPostForceBannerItem(18, post, getContext(), userCacheHelper);
            }
            if (item != null) {
                items.add(item);
                items.add(new BaseItem(9));
            }
        } else {
            CommunityPostItem item = new CommunityPostItem(7, post, getContext(), userCacheHelper);
            items.add(item);
            items.add(new BaseItem(9));
        }

    }

    /**
     * Scanning from the end finds the marker at once, since applyItemList adds it last.
     */
    private void removeLoadMoreMarker() {
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem o = items.get(i);
            if (BaseItem.isType(o, 8)) {
                items.remove(i);
                break;
            }
        }
    }


    /**
     * Parses a list of post tags and adds it as one type-16 item with a type-9 item; data that
     * fails to parse adds nothing.
     */
    private void addFeedItemList(MItemData data, List<BaseItem> resultList) {
        PostTagFeedItemList list = GsonUtil.convertJsonToObj(data.getData(), PostTagFeedItemList.class);
        if (list == null) {
            return;
        }

        CommunityPostTagsItem item = new CommunityPostTagsItem(list.getList(), 16);
        resultList.add(item);
        resultList.add(new BaseItem(9));
    }


    private void addAttachItem(PostTag postTag, List<BaseItem> resultList, MItemData item) {
        if (!TextUtils.isEmpty(item.getData())) {
            PostTagAttachItem attachItem = GsonUtil.convertJsonToObj(item.getData(), PostTagAttachItem.class);
            if (attachItem == null) {
                return;
            }
            boolean addSpor = true;

            // Attach types 0, 1, 2, 3 and 4 map to item types 2, 4, 5, 3 and 19; type 5 becomes a
            // PK item titled with the tag's title, or an empty string with no tag; any other type
            // adds nothing and skips the type-9 item.
            switch (attachItem.getType()) {
                case 0:
                    resultList.add(new CommunityPostTagAttachItem(2, attachItem));
                    break;
                case 1:
                    resultList.add(new CommunityPostTagAttachItem(4, attachItem));
                    break;
                case 2:
                    resultList.add(new CommunityPostTagAttachItem(5, attachItem));
                    break;
                case 3:
                    resultList.add(new CommunityPostTagAttachItem(3, attachItem));
                    break;
                case 4:
                    resultList.add(new CommunityPostTagAttachItem(19, attachItem));
                    break;
                case 5:
                    if (attachItem.getPkData() != null)
                        resultList.add(new CommunityPkDataItem(6, attachItem.getPkData(), postTag == null ? "" : postTag.getTitle()));
                    break;
                default:
                    addSpor = false;
                    break;
            }

            if (addSpor) {
                resultList.add(new BaseItem(9));
            }
        }

    }


    /**
     * post操作
     */
    @Override
    public void onLike(final long postId, long uid, boolean like, String trackInfo) {
        // The like request is posted 200 ms later on the application handler; when that handler is
        // null no request is sent.
        if (LifeApplication.mHandler != null) {
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommunityMgr.getInstance().requestPostLike(postId, uid, like);
                }
            }, 200L);
        }
    }

    @Override
    public void onComment(long pid, boolean fromComment, String trackInfo) {
        // fromComment true opens the new-topic screen in comment mode, or the fix-name dialog if
        // the user has no name yet; false opens the post detail with the comment flag set.
        if (fromComment) {
            if (ConfigUtils.isEmptyUserName()) {
                ConfigCommonUtils.showFixNameErrorDlg(getContext(), 1, pid);
            } else {
                Intent intent = new Intent(getContext(), CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        } else {
            logCommunityEvent("Click", trackInfo, null);
            Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    @Override
    public void onMoreClick(long uid, long pid) {
        // findPostItem may return null, and that value is passed to the host's onShare unchanged.
        PostTagHostActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            CommunityPostItem item = findPostItem(pid);
            hostActivity.onShare(item);
        }
    }


    @Override
    public void onFollow(long uid, long pid, String trackInfo) {
        followUser(uid, pid, trackInfo);
    }


    @Override
    public void onAllTopicClick(long pid, String trackInfo) {
        logCommunityEvent("Click", trackInfo, null);
        // A post still uploading has only its local id, so its detail is not opened and a tip is
        // shown instead.
        if (uploadingPostIds != null && !uploadingPostIds.isEmpty() && uploadingPostIds.contains(pid)) {
            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_show_isuploading_toast);
        } else {
            openTopicDetail(pid);
        }
    }

    /**
     * A single image or video opens from index 0; thumbnails pass their own index.
     */
    @Override
    public void onSingleClick(int itemType, long pid) {
        openPostMedia(0, pid, itemType);
    }

    @Override
    public void onThumbClick(int itemType, long pid, int index) {
        openPostMedia(index, pid, itemType);
    }

    @Override
    public void onAvatarClick(long uid, String trackInfo) {
        startActivity(MyCommunityActivity.buildIntent(getContext(), uid));
    }

    @Override
    public void onShareTagClick(final CommunityShareTagItem item, String trackInfo) {
        // Opens the tag link when set and logs with itemId 0 and the tag postfix as title.
        if (item != null) {
            String url = item.qbb6Url;
            if (!TextUtils.isEmpty(url)) {
                onQbb6Click(url);
            }
            HashMap<String, String> ut = new HashMap<>(3);
            ut.put("itemType", "compostLink");
            ut.put("itemId", "0");
            ut.put("title", item.postfix);
            logCommunityEvent("Click", trackInfo, ut);
        }

    }

    /**
     * Types 7, 17 and 18 are the post-like items; the rest of this class casts them to
     * CommunityPostItem.
     */
    private boolean isPostLikeItem(BaseItem item) {
        if (item == null) {
            return false;
        }
        return item.itemType == 7
                || item.itemType == 18
                || item.itemType == 17;
    }

    @Override
    public void onContentClick(long pid, String trackInfo) {
        logCommunityEvent("Click", trackInfo, null);
        if (uploadingPostIds != null && !uploadingPostIds.isEmpty() && uploadingPostIds.contains(pid)) {
            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_show_isuploading_toast);
        } else {
            openTopicDetail(pid);
        }
    }

    /**
     * 帖子标签通用
     */
    @Override
    public void onPostTagClick(String qbb6Url, long tid, String title, Integer type) {
        // With no link, tag type 1 opens the video tag page and any other or null type the general
        // tag host; a link is opened through onQbb6Click.
        if (TextUtils.isEmpty(qbb6Url)) {
            if (type != null && type == 1) {
                startActivity(VideoPostTagActivity.buildIntent(getContext(), tid, title));
            } else {
                startActivity(PostTagHostActivity.buildIntent(getContext(), tid, title));
            }
        } else {
            onQbb6Click(qbb6Url);
        }
    }

    /**
     * 推荐用户卡片
     */
    @Override
    public void onRecAvatarClick(long uid, String trackInfo) {
        // Logs through the three-argument community log, without extra properties, then opens the
        // user's community page.
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click", trackInfo);
        toOwn(uid);
    }

    protected void toOwn(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(getContext(), uid);
        startActivity(intent);
    }


    @Override
    public void onRecFollowClick(CommunityUserItem item) {

    }


    /**
     * Logs a follow with State 1 and the uid, shows the wait dialog and sends the follow request;
     * the follow receiver hides the dialog and updates items.
     */
    private void followUser(long uid, long pid, String trackInfo) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("State", "1");
        properties.put("uid", String.valueOf(uid));
        logCommunityEvent("Follow", trackInfo, properties);

        showWaitDialog();
        CommunityMgr.getInstance().requestUserFollow(pid, uid, true);
    }


    /**
     * Applies a new relation to post-like items of that uid, to the brand user inside attach items
     * of types 4, 5 and 19, and to recommend-user cards. Every attach item of those types gets
     * needFollowBtn set whatever its uid, and any recommend-user card counts as an update.
     */
    private void updateFollowRelation(long uid, int relation) {
        boolean isUpdate = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostLikeItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.uid == uid) {
                        isUpdate = true;
                        if (postItem.userItem != null) {
                            postItem.userItem.relation = relation;
                            postItem.isRefresh = false;
                        }
                    }
                } else if (item != null && (item.itemType == 19 || item.itemType == 5
                        || item.itemType == 4)) {
                    CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
                    attachItem.needFollowBtn = true;
                    PostTagBrandUserItem brandUserItem = attachItem != null ? attachItem.mBrandUserItem : null;
                    CommunityUserItem userItem = brandUserItem != null ? brandUserItem.mUserItem : null;
                    if (userItem != null && userItem.uid == uid) {
                        isUpdate = true;
                        userItem.relation = relation;
                    }
                } else if (item != null && item.itemType == 15) {
                    CommunityRecUserItem recUserItem = (CommunityRecUserItem) item;
                    recUserItem.updateShip(uid, relation);
                    isUpdate = true;
                }
            }
        }
        if (isUpdate) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only type-7 items are searched; a video post plays its video file with this fragment adding
     * extras to the intent, other posts open the large image viewer at index.
     */
    private void openPostMedia(int index, long pid, int itemType) {
        if (items == null) {
            return;
        }
        FileItem fileItem = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType != itemType) {
                continue;
            }
            if (itemType == 7) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (pid == postItem.pid) {
                    AdMonitor.addMonitorLog(getContext(), postItem.adTrackApiListV2, 2);
                    if (postItem.isVideo) {
                        fileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                        if (fileItem != null) {
                            PlayVideoUtils.playVideo(this, 0L, 0L, fileItem.local, fileItem.fileData, false, false, false, this);
                        }
                    } else {
                        showLargeView(index, postItem.fileItemList);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds large-view params from the post's files and opens the large-view route only when at
     * least one param came out.
     */
    private void showLargeView(int index, List<FileItem> fileItemList) {
        if (fileItemList != null && !fileItemList.isEmpty()) {
            LargeViewParams params = LargeViewParam.makeParams(fileItemList);
            if (params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
                Intent intent = QbbRouter
                        .with(this)
                        .build("qbb6url://app/largeView/base")
                        .forIntent();
                intent.putExtra("extra_large_view_params", params);
                intent.putExtra("can_save", true);
                intent.putExtra("position", index);
                startActivity(intent);
            }
        }
    }

    private void openTopicDetail(long pid) {
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        startActivity(intent);
    }


    // Returns the matching post, or null when none matches
    private CommunityPostItem findPostItem(long pid) {
        CommunityPostItem item = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem o = items.get(i);
                if (isPostLikeItem(o)) {
                    item = (CommunityPostItem) o;
                    if (item.pid == pid) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets the like flag of the first post with pid, clears its zaning flag and, when num is true,
     * moves likeNum by one in the direction of like.
     */
    private void updateLikeState(long pid, boolean like, boolean num) {
        boolean isUpdate = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostLikeItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        isUpdate = true;
                        postItem.isLiked = like;
                        postItem.zaning = false;
                        if (num) {
                            if (like) {
                                postItem.likeNum += 1;
                            } else {
                                postItem.likeNum -= 1;
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (isUpdate) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds or removes one comment; on delete the reply count also drops by deleteReply. Example:
     * commentNum 1, replyNum 2, deleteReply 3 give commentNum 0 and replyNum -1, clamped to 0. It
     * updates each post with pid and notifies even when none matched.
     */
    private void updateCommentCount(long pid, int deleteReply, boolean add) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostLikeItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (add) {
                            postItem.commentNum += 1;
                        } else {
                            postItem.commentNum -= 1;
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum -= deleteReply;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves replyNum by one for each post with pid, not going below 0, and redraws the whole list.
     */
    private void updateReplyCount(long pid, boolean add) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (isPostLikeItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (add) {
                            postItem.replyNum += 1;
                        } else {
                            postItem.replyNum -= 1;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passed as the custom-intent listener in the playVideo calls here; adds the from_community
     * flag to the intent it is given.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    private void playVideoItem(FileItem fileItem) {
        PlayVideoUtils.playVideo((BaseActivity) getContext(), fileItem);
    }

    public int mRid;

    /**
     * Uses the host's page name when attached, so events logged here carry the host page's id.
     */
    @Override
    public String getPageNameWithId() {
        PostTagHostActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            return hostActivity.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }


    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }


    /**
     * Both log helpers tag events with the host-based page name from getPageNameWithId.
     */
    private void logCommunityEvent(String action, String label, HashMap<String, String> properties) {
        AliAnalytics.logCommunityV3(getPageNameWithId(), action, label, properties);
    }

    private void logAdEvent(String action, String label, HashMap<String, String> properties) {
        AliAnalytics.logAdV3(getPageNameWithId(), action, label, properties);
    }

    /**
     * Updates the placeholder with the local id from the server post, or resets its local state to
     * 0 when the reply has no post, and redraws only that row.
     */
    private void updatePostItem(long localPostId, @Nullable Post post) {
        if (items == null || items.isEmpty()) {
            return;
        }
        boolean isUpdate = false;
        int postIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (isPostLikeItem(item)) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (postItem.pid == localPostId) {
                    isUpdate = true;
                    if (post != null) {
                        postItem.update(post, getContext(), userCacheHelper);
                    } else {
                        postItem.localState = 0;
                    }
                    postIndex = i;
                    break;
                }
            }

        }
        if (isUpdate) {
            if (postIndex >= 0) {
                if (adapter != null) {
                    adapter.notifyItemChanged(postIndex);
                }
            }
        }

    }

    /**
     * Returns the host only while attached to a PostTagHostActivity, else null; callers check for
     * null.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        }
        return null;
    }


    /**
     * Lets the host tell whether this tab shows anything, treating a null list as empty.
     */
    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Starts a refresh when no category request is pending and returns true; returns false if
        // one is, so the host knows nothing was started. Cursors reset to 0 and the reply is
        // matched through categoryRequestId.
        if (categoryRequestId == 0) {
            refreshing = true;
            startId = 0;
            startIdx = 0;
            listId = 0;
            categoryRequestId = CommunityMgr.getInstance().requestPostTagHomeInfo(tagId, null, cid, position);
            return true;
        }
        return false;
    }

    @Override
    public void showLoadingView() {
        // Called through the host before a load; the view is hidden again once a reply is shown.
        DWViewUtils.setViewVisible(loadingView);
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }


    @Override
    public long getCid() {
        return cid;
    }

    /**
     * Puts the post from CommunityMgr.getFirstPost into the list as a type-7 item while it
     * uploads, recording its id so the post add receiver can replace it later. Nothing happens
     * when there is no post or no adapter yet.
     */
    public void addSelfPost() {
        Post post = CommunityMgr.getInstance().getFirstPost();
        if (post == null || adapter == null) {
            return;
        }
        CommunityPostItem item = new CommunityPostItem(7, post, getContext(), userCacheHelper);

        // If the post item has no user, one is built from the logged-in user's data so the row can
        // show an author.
        if (item.userItem == null) {
            UserData userData = UserDataMgr.getInstance().getUser();
            if (userData != null) {
                User user = new User();
                user.setUid(userData.getUID());
                user.setAvatar(userData.getAvatar());
                user.setDisplayName(userData.getScreenName());
                user.setGender(userData.getGender());
                item.userItem = new CommunityUserItem(7, user, null);
            }
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        if (uploadingPostIds == null) {
            uploadingPostIds = new ArrayList<>();
        }
        // A post with a null id is shown but not tracked, so the post add receiver never updates
        // it.
        if (post.getId() != null)
            uploadingPostIds.add(post.getId());
        try {
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item1 = items.get(i);
                if (item1 != null && item1.itemType == 7) {
                    index = i;
                    break;
                }
            }
            // With no type-7 item the new post goes to the end of the list. Otherwise it goes in front
            // of the first type-7 item.
            if (index < 0) {
                index = items.size();
            }
            items.add(index, item);
            items.add(index + 1, new BaseItem(9));
            // Example: items [clock 20, type 9, post 7, type 9] give index 2, so the new post
            // lands at 2 and its type-9 item at 3, notified as two rows from 2.
            adapter.notifyItemRangeInserted(index, 2);
            final int finalIndex = index;
            // The scroll check is posted so it runs after the list has handled the insert.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listView.getLayoutManager();
                    // scroll only when the new post is outside the visible range
                    if (linearLayoutManager != null && (finalIndex < linearLayoutManager.findFirstVisibleItemPosition()
                            || finalIndex > linearLayoutManager.findLastVisibleItemPosition())) {
                        linearLayoutManager.scrollToPosition(finalIndex);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CommunityPostItemView
     */
    @Override
    public void onClickFollow(long uid, String trackInfo) {
        // Same as followUser but with pid 0, for follow buttons not tied to a post.
        showWaitDialog();
        CommunityMgr mgr = CommunityMgr.getInstance();
        mgr.requestUserFollow(0L, uid, true);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("State", "1");
        properties.put("uid", String.valueOf(uid));
        logCommunityEvent("Follow", trackInfo, properties);
    }

    @Override
    public void onClickUser(long uid, String trackInfo) {
        // A uid of 0 or below opens nothing and logs nothing.
        if (uid <= 0) {
            return;
        }
        startActivity(MyCommunityActivity.buildIntent(getContext(), uid));
        HashMap<String, String> properties = new HashMap<>();
        properties.put("uid", String.valueOf(uid));
        logCommunityEvent("Click_Avatar", trackInfo, properties);
    }

    @Override
    public void onItemArticleClick(String qbb6Url, String logTrackInfoV2) {
        // Article links are opened and logged with itemId 2 only when the link is non-empty.
        if (!TextUtils.isEmpty(qbb6Url)) {
            onQbb6Click(qbb6Url);
            HashMap<String, String> ut = new HashMap<>();
            ut.put("itemType", "compostLink");
            ut.put("itemId", "2");
            logCommunityEvent("Click", logTrackInfoV2, ut);
        }

    }

    @Override
    public void onItemVideoClick(FileItem mFileItemVideo, String logTrackInfoV2) {
        // A video with file data plays with this fragment's extra intent fields; without file data
        // it goes to the plain player with the FileItem.
        if (mFileItemVideo != null) {
            if (mFileItemVideo.fileData != null) {
                PlayVideoUtils.playVideo(this, 0L, 0L, mFileItemVideo.local, mFileItemVideo.fileData, false, false, false, this);
            } else {
                PlayVideoUtils.playVideo((Activity) getContext(), mFileItemVideo);
            }

            HashMap<String, String> ut = new HashMap<>();
            ut.put("itemType", "compostLink");
            ut.put("itemId", "3");
            logCommunityEvent("Click_Video", logTrackInfoV2, ut);
        }
    }

    @Override
    public void onPkParticipate(String title, Long serverTagId, PkArgument pkArgument) {
        // Opens the new-post screen prefilled for a PK: the tag topic text, optional content and a
        // picture list.
        Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
        intent.putExtra("to_own_after_add_post", false);
        intent.putExtra("post_tag_id", serverTagId);
        intent.putExtra("community_from_post", true);
        intent.putExtra("community_post_topic_tag", getString(R.string.str_post_tag_detail_sign_des_format, title));

        if (pkArgument.getPostContent() != null) {
            intent.putExtra("community_post_pk_content", pkArgument.getPostContent());
        }
        // The picture list is always added, empty when the argument has none.
        ArrayList<String> gsonList = new ArrayList<>();
        if (pkArgument.getPostPic() != null && pkArgument.getPostPic().size() > 0) {
            gsonList.addAll(pkArgument.getPostPic());
        }
        intent.putExtra("gson_list", gsonList);
        // Started from the activity with POST_TAG_DETAIL_REQUEST so the result reaches the host
        // activity, with a bottom-to-top transition.
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, PostTagHostActivity.POST_TAG_DETAIL_REQUEST);
            getActivity().overridePendingTransition(R.anim.activity_bottom_to_top, R.anim.fake_anim);
        }
    }

    @Override
    public void onBannerClick(CommunityPostTagAttachItem item) {
        // Banner and video attach clicks open the link or play the video and log with the item's
        // track info.
        if (item != null) {
            onQbb6Click(item.url);
            logCommunityEvent("Click", item.logTrackInfoV2, null);
        }
    }

    @Override
    public void onVideoClick(CommunityPostTagAttachItem item) {
        if (item != null) {
            PlayVideoUtils.playVideo(getBTActivity(), item.videoItem);
            logCommunityEvent("Click_Video", item.logTrackInfoV2, null);
        }
    }

    /**
     * Handles the clock card button: with no inner link the host opens its new-topic screen,
     * otherwise the link opens; Id1 logs 1 or 0 for these two cases.
     */
    private PostTagUserClockHolder.OnUserClockCallback userClockCallback = new PostTagUserClockHolder.OnUserClockCallback() {
        @Override
        public void onUserClock(PostTagUserClockItem item) {
            if (item != null) {
                HashMap<String, String> ut = new HashMap<>();
                ut.put("Type1", "Button");
                ut.put("Id1", TextUtils.isEmpty(item.innerUrl) ? "1" : "0");
                logCommunityEvent("Click", item.logTrackInfoV2, ut);
                if (TextUtils.isEmpty(item.innerUrl)) {
                    PostTagHostActivity hostActivity = getHostActivity();
                    if (hostActivity != null) {
                        hostActivity.toCommunityNewTopic();
                    }
                } else {
                    onQbb6Click(item.innerUrl);
                }
            }
        }
    };

}
