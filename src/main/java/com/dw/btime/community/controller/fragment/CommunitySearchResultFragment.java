/*
 * Displays community search results for one search key as a scrolling list of mixed cards and
 * keeps that list current as like, follow and comment results come back. startSearch asks
 * CommunityMgr for the first page, and onBTMore asks for later pages using the paging cursor saved
 * from the last reply. Replies arrive on BTMessageLooper channels; the listeners turn the payload
 * into BaseItem rows, add them to the shared items list through resetItems and showItems, and
 * notify the adapter. Operation callbacks from the item views send further requests or open other
 * screens, and the results of those requests come back on the same message channels to patch
 * single rows in place.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunitySearchResultAdapter;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunitySearchNewActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.controller.VideoPostTagActivity;
import com.dw.btime.community.item.BrandUserItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.CommunitySearchIdeaItem;
import com.dw.btime.community.item.CommunitySearchIdeaMoreItem;
import com.dw.btime.community.item.CommunitySearchRecUserItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.item.CommunityTitleItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityShareHelper;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.BrandUserCard;
import com.dw.btime.dto.community.CommunityItemData;
import com.dw.btime.dto.community.IdeaCard;
import com.dw.btime.dto.community.IdeaSearchItem;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostCard;
import com.dw.btime.dto.community.PostItemDataList;
import com.dw.btime.dto.community.PostItemDataListRes;
import com.dw.btime.dto.community.SearchItemDataList;
import com.dw.btime.dto.community.SearchItemDataListRes;
import com.dw.btime.dto.community.UserCard;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnLoadMoreListener so that scrolling to the end calls onBTMore, OnItemClickListener
 * for row taps, and OnPlayVideoCustomIntent so that this fragment is passed as the intent
 * customizer when playing video.
 */
public class CommunitySearchResultFragment extends BaseFragment implements OnItemClickListener, OnLoadMoreListener, PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Comes from the "key" argument or from setKey. startSearch does nothing while it is null or
     * empty.
     */
    private String searchKey;
    /**
     * listId, startIndex and startId form the paging cursor. Each successful reply overwrites
     * them, and onBTMore sends them back unchanged to request the next page.
     */
    private Long listId;
    private Integer startIndex;
    private Long startId;
    /**
     * Null is treated as false in showItems. A reply with no data block sets it to false, so no
     * load-more footer is added after that reply.
     */
    private Boolean loadMore;

    private RecyclerListView recyclerView;
    private View emptyView;
    private View progressView;
    /**
     * STATE_MORE is set by the first search and STATE_REFRESH by a load-more request. Both
     * listeners reset the state to STATE_NONE, and onBTMore sends a request only in STATE_NONE, so
     * only one page request is outstanding at a time.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_MORE = 1;
    private static final int STATE_REFRESH = 3;
    private int state;
    /**
     * Holds the id returned by the last requestCommunitySearchItems call and is 0 until the first
     * one. A reply counts as answering that request (isFisp) only when its "requestId" equals this
     * nonzero value.
     */
    private int requestId;
    /**
     * Created lazily by resetItems and handed to the adapter when the adapter is first built.
     * Later changes are made here and then signalled with notify calls on the adapter.
     */
    private List<BaseItem> items;

    private CommunitySearchResultAdapter adapter;
    private CommunityPostItemView.OnOperListener operListener;

    private BTMessageLooper.OnMessageListener searchListListener;
    private BTMessageLooper.OnMessageListener searchItemListListener;
    private BTMessageLooper.OnMessageListener postLikeListener;
    private BTMessageLooper.OnMessageListener userFollowListener;
    private BTMessageLooper.OnMessageListener commentAddListener;
    private BTMessageLooper.OnMessageListener commentDeleteListener;

    /**
     * Created on the first share and destroyed in onDestroy.
     */
    private CommunityShareHelper shareHelper;
    private long sharePostId;
    private int screenWidth;

    /**
     * Created in the constructor so it exists before any reply. Both search listeners fill it with
     * the reply's user list, and post items are built with it.
     */
    private CommunityUserCacheHelper userCacheHelper;

    public CommunitySearchResultFragment() {
        userCacheHelper = new CommunityUserCacheHelper();
    }

    /**
     * Stores the key under "key". initData reads it back when the activity is created, so the
     * first search runs without a separate setKey call.
     */
    public static CommunitySearchResultFragment newInstance(String searchKey) {
        Bundle args = new Bundle();
        CommunitySearchResultFragment fragment = new CommunitySearchResultFragment();
        args.putString("key", searchKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_search_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Runs after onViewCreated, so recyclerView already exists when initData starts the search.
     * initOperListener must have run before showItems first builds the adapter, because that is
     * the only time the adapter receives operListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initScreenWidth();
        initOperListener();
    }

    /**
     * Each listener is kept in a field so that onDestroy can unregister exactly the same instance.
     */
    @Override
    public void onRegisterMessageReceiver() {
        // Handles replies to onBTMore page requests. Successful pages are always appended, so they
        // go through resetItems with isFisp true.
        registerMessageReceiver("/community/search/item/list", searchItemListListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressState(STATE_NONE);
                Bundle bundle = msg.getData();
                // A missing bundle gives reqId 0, and 0 never matches because requestId must be
                // nonzero.
                int reqId = bundle != null ? bundle.getInt("requestId", 0) : 0;
                boolean isFisp = false;
                if (requestId != 0 && requestId == reqId) {
                    isFisp = true;
                }
                // When the message is OK, the reply's cursor and user list are saved before the
                // posts are turned into rows. A null data block only clears loadMore, and addPosts
                // still runs with null posts so that the old footer is removed.
                if (BaseActivity.isMessageOK(msg)) {
                    PostItemDataListRes res = (PostItemDataListRes) msg.obj;
                    List<Post> posts = null;
                    if (res != null) {
                        PostItemDataList data = res.getPostItemDataList();
                        if (data != null) {
                            listId = data.getListId();
                            startIndex = data.getStartIndex();
                            startId = data.getStartId();
                            loadMore = data.getLoadMore();
                            posts = data.getPostList();
                            if (CommunitySearchResultFragment.this.userCacheHelper != null) {
                                CommunitySearchResultFragment.this.userCacheHelper.addUserCache(data.getUserList());
                            }
                            CommunityMgr.getInstance().addUserListToSearchCache(data.getUserList());
                        } else {
                            loadMore = false;
                        }
                        addPosts(posts, true, false);
                    }
                } else {
                    // On failure with an empty list, the empty view is shown. With rows already
                    // present and a matching request, addPosts(null, true, true) removes the old
                    // footer and appends the item-type-2 row that onItemClick treats as a retry.
                    if (items == null || items.size() == 0) {
                        showEmptyView(true, false,
                                getContext().getResources().getString(R.string.str_community_search_result_empty));
                    } else {
                        if (isFisp) addPosts(null, true, true);
                    }
                }
            }
        });

        // Handles replies to startSearch. The host activity's own state is reset first when the
        // host is CommunitySearchNewActivity.
        registerMessageReceiver("/community/search/list", searchListListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (getActivity() instanceof CommunitySearchNewActivity) {
                    ((CommunitySearchNewActivity) getActivity()).setState(STATE_NONE);
                }

                setProgressState(STATE_NONE);
                Bundle bundle = msg.getData();
                int reqId = bundle != null ? bundle.getInt("requestId", 0) : 0;
                // In the usual first-search case requestId is still 0, so isFisp is false and
                // addSearchItems clears the list before filling it. The list is extended in place
                // only when the reply carries the id of the last page request.
                boolean isFisp = requestId != 0 && requestId == reqId;

                if (BaseActivity.isMessageOK(msg)) {
                    SearchItemDataListRes res = (SearchItemDataListRes) msg.obj;
                    List<CommunityItemData> itemDataList = null;
                    if (res != null) {
                        SearchItemDataList data = res.getItemDataList();
                        if (data != null) {
                            listId = data.getListId();
                            startIndex = data.getStartIndex();
                            startId = data.getStartId();
                            loadMore = data.getLoadMore();
                            itemDataList = data.getDataList();
                            if (CommunitySearchResultFragment.this.userCacheHelper != null) {
                                CommunitySearchResultFragment.this.userCacheHelper.addUserCache(data.getUserList());
                            }
                            CommunityMgr.getInstance().addUserListToSearchCache(data.getUserList());
                        } else {
                            loadMore = false;
                        }
                    }
                    if (isFisp) {
                        addSearchItems(itemDataList, true, false);
                    } else {
                        addSearchItems(itemDataList, false, false);
                    }
                } else {
                    // On failure the empty view is shown in its network-error form when no network
                    // is available, and with the "no results" text otherwise.
                    if (!DWNetWorkUtils.networkIsAvailable(getContext())) {
                        showEmptyView(true, true, null);
                    } else {
                        showEmptyView(true, false,
                                getContext().getResources().getString(R.string.str_community_search_result_empty));
                    }
                }
            }
        });

        // Finishes a like or unlike started by operListener.onLike. The bundle carries the post id
        // and the requested like value.
        registerMessageReceiver("/community/post/like", postLikeListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = 0;
                boolean postLike = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    postId = bundle.getLong("community_post_id", 0);
                    postLike = bundle.getBoolean("community_post_like", false);
                }
                boolean isLike = false;
                boolean success = true;
                // On success the row takes the requested value. On failure the starting value is
                // the opposite of the request, which restores the previous state.
                if (BaseFragment.isMessageOK(msg)) {
                    isLike = postLike;
                } else {
                    // On failure while visible, a network error or any unlisted code shows an
                    // error and sets success to false. Codes 16005 and 16006 instead force isLike
                    // to true or false and leave success true, so updateLikeState still changes
                    // the count.
                    isLike = !postLike;
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                            success = false;
                        } else if (16005 == msg.arg1) {
                            isLike = true;
                        } else if (16006 == msg.arg1) {
                            isLike = false;
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            success = false;
                        }
                    } else {
                        // When the fragment is not visible, failures are silent. The row still
                        // gets the reverted like flag, but its count is not touched and no notify
                        // is sent.
                        success = false;
                    }
                }
                updateLikeState(postId, isLike, success);
            }
        });

        // Finishes a follow started by followUser. It first hides the waiting dialog that
        // followUser showed.
        registerMessageReceiver("/community/user/follow", userFollowListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    // Rows are patched only when the sender set "need_refresh". The relation
                    // defaults to 0 when the reply or its relation is null.
                    boolean needRefresh = bundle.getBoolean("need_refresh", false);
                    if (needRefresh) {
                        UserRelationRes res = (UserRelationRes) msg.obj;
                        int relation = res != null && res.getRelation() != null ? res.getRelation() : 0;
                        long uid = bundle.getLong("uid", 0);
                        updateFollowState(uid, relation);
                        if (isFragmentVisible()) {
                            // Relation 1 or 2 shows the follow-success tip, and any other value
                            // shows the unfollow tip. The tip is shown only while the fragment is
                            // visible.
                            if (relation == 1 || relation == 2) {
                                ConfigCommonUtils.showTipInfo(getContext(),
                                        R.string.str_community_follow_success);
                            } else {
                                ConfigCommonUtils.showTipInfo(getContext(),
                                        R.string.str_community_unfollow_success);
                            }
                        }
                    }
                } else {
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

        // A successful comment add raises the matching post's comment count by one. The reply
        // count passed here is ignored.
        registerMessageReceiver("/community/comment/add", commentAddListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long postId = bundle.getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateCommentCount(postId, 0, true);
                }
            }
        });

        // A successful delete lowers the comment count by one and the reply count by "reply_num",
        // which defaults to 0.
        registerMessageReceiver("/community/comment/delete", commentDeleteListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long postId = bundle.getLong("community_post_id", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateCommentCount(postId, replyNum, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The share helper is destroyed before the receivers are unregistered, and the field is set to
     * null so that a later share would build a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        unRegisterMessageReceiver(searchListListener);
        unRegisterMessageReceiver(searchItemListListener);
        unRegisterMessageReceiver(postLikeListener);
        unRegisterMessageReceiver(userFollowListener);
        unRegisterMessageReceiver(commentAddListener);
        unRegisterMessageReceiver(commentDeleteListener);
    }

    /**
     * The item animator is removed so that in-place notifyItemChanged payload updates, such as
     * like, follow and comment counts, redraw without animation.
     */
    private void initViews() {
        recyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setItemClickListener(this);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Reads the key and starts the first search. An empty key leaves the list and progress view
     * unchanged.
     */
    private void initData() {
        if (getArguments() != null) {
            searchKey = getArguments().getString("key");
        }
        startSearch();
    }

    /**
     * Builds rows for the first-search reply. Each CommunityItemData carries a type and a JSON
     * string, and a helper chosen by that type parses the string into its card class and adds zero
     * or more rows to newItems.
     */
    private void addSearchItems(List<CommunityItemData> itemDataList, boolean isFisp,
                                boolean isLoadMore) {
        List<BaseItem> newItems = null;
        resetItems(isFisp);
        int startPos = items.size();
        if (itemDataList != null) {
            newItems = new ArrayList<>();
            for (int i = 0; i < itemDataList.size(); i++) {
                CommunityItemData itemData = itemDataList.get(i);
                if (itemData != null) {
                    // A missing type becomes -1. Types other than 23, 24, 5, 25 and 26 add
                    // nothing, and their data is dropped.
                    int type = V.ti(itemData.getType(), -1);
                    if (type == 23) {
                        addBrandUserItems(newItems, itemData);
                    } else if (type == 24) {
                        addRecUserItems(newItems, itemData);
                    } else if (type == 5) {
                        addPromItems(newItems, itemData);
                    } else if (type == 25) {
                        addPostItems(newItems, itemData);
                    } else if (type == 26) {
                        addIdeaItems(newItems, itemData);
                    }
                }
            }
        }
        showItems(newItems, startPos, isFisp, isLoadMore);
    }

    /**
     * Adds rows only when the card parses and has at least one question. The result is an optional
     * separator and title, one idea row per question, and an optional "more" row.
     */
    private void addIdeaItems(List<BaseItem> baseItems, CommunityItemData itemData) {
        if (!TextUtils.isEmpty(itemData.getData())) {
            IdeaCard ideaCard = GsonUtil.convertJsonToObj(itemData.getData(), IdeaCard.class);
            if (ideaCard != null && !ArrayUtils.isEmpty(ideaCard.getQuestionList())) {
                if (!TextUtils.isEmpty(ideaCard.getTitle())) {
                    CommunityTitleItem titleItem = new CommunityTitleItem(8
                            , ideaCard.getTitle(), -1);
                    // The type-9 BaseItem goes before the title. addPostItems and addPromItems
                    // place the same type-9 item at the start of their blocks.
                    baseItems.add(new BaseItem(9));
                    baseItems.add(titleItem);
                }
                for (int i = 0; i < ideaCard.getQuestionList().size(); i++) {
                    IdeaSearchItem item = ideaCard.getQuestionList().get(i);
                    CommunitySearchIdeaItem ideaItem = new CommunitySearchIdeaItem(item, 6);
                    // Only the first question row is flagged as first, so a card of three
                    // questions yields first = true, false, false.
                    if (i == 0) {
                        ideaItem.first = true;
                    }
                    baseItems.add(ideaItem);
                }
                if (!TextUtils.isEmpty(ideaCard.getMoreStr())) {
                    CommunitySearchIdeaMoreItem moreItem = new CommunitySearchIdeaMoreItem(
                            7, ideaCard.getMoreStr());
                    // The "more" row carries the card's log track info, which onItemClick reads
                    // for the Click_More event.
                    moreItem.logTrackInfoV2 = ideaCard.getLogTrackInfo();
                    baseItems.add(moreItem);
                }
            }
        }
    }

    /**
     * Adds an optional separator and title, then one row per post. Posts with a positive
     * forceBannerType become banner rows and all other posts become type-5 post rows.
     */
    private void addPostItems(List<BaseItem> baseItems, CommunityItemData itemData) {
        if (!TextUtils.isEmpty(itemData.getData())) {
            PostCard postCard = GsonUtil.convertJsonToObj(itemData.getData(), PostCard.class);
            if (postCard != null && !ArrayUtils.isEmpty(postCard.getPosts())) {
                if (!TextUtils.isEmpty(postCard.getTitle())) {
                    CommunityTitleItem titleItem = new CommunityTitleItem(8
                            , postCard.getTitle(), -1);
                    baseItems.add(new BaseItem(9));
                    baseItems.add(titleItem);
                }
                for (Post post : postCard.getPosts()) {
                    // Banner types 6 and 7 both map to item type 12 and type 8 maps to item type
                    // 11. Any other positive type produces no row, so that post is skipped.
                    int forceBannerType = post.getForceBannerType();
                    if (forceBannerType > 0) {
                        CommunityPostForceBannerItem forceBannerItem = null;
                        if (ArrayUtils.isAny(forceBannerType, 7, 6)) {
                            forceBannerItem = new CommunityPostForceBannerItem(12, post, getContext(), userCacheHelper);
                        } else if (forceBannerType == 8) {
                            forceBannerItem = new CommunityPostForceBannerItem(11, post, getContext(), userCacheHelper);
                        }
                        if (forceBannerItem != null) {
                            forceBannerItem.updateUserInSearch();
                            // updateCanFullText receives getContentPadding, the horizontal space
                            // taken off the text width, so it can decide whether the post text
                            // fits.
                            forceBannerItem.updateCanFullText(getActivity(), getContentPadding());
                            baseItems.add(forceBannerItem);
                        }
                    } else {
                        CommunityPostItem postItem = new CommunityPostItem(5
                                , post, getActivity(), userCacheHelper);
                        postItem.updateUserInSearch();
                        postItem.updateCanFullText(getActivity(), getContentPadding());
                        baseItems.add(postItem);
                    }
                }
            }
        }
    }

    /**
     * Adds a type-9 item followed by a type-10 promotion row. onItemClick casts type-10 rows to
     * CommunityPromItem, so this is the only place that type may come from.
     */
    private void addPromItems(List<BaseItem> baseItems, CommunityItemData itemData) {
        if (!TextUtils.isEmpty(itemData.getData())) {
            AdFlow ad = GsonUtil.convertJsonToObj(itemData.getData(), AdFlow.class);
            if (ad == null) return;
            baseItems.add(new BaseItem(9));
            CommunityPromItem promItem = new CommunityPromItem(10, ad);
            baseItems.add(promItem);
        }
    }

    /**
     * Only a null list is rejected here, so a card with an empty user list still produces a type-4
     * row.
     */
    private void addRecUserItems(List<BaseItem> baseItems, CommunityItemData itemData) {
        if (!TextUtils.isEmpty(itemData.getData())) {
            UserCard userCard = GsonUtil.convertJsonToObj(itemData.getData(), UserCard.class);
            if (userCard != null && userCard.getUserList() != null) {
                CommunitySearchRecUserItem recUserItem = new CommunitySearchRecUserItem(
                        4, userCard.getUserList());
                baseItems.add(recUserItem);
            }
        }
    }

    /**
     * Only the first user of the card becomes a row, so a card with three users shows one
     * BrandUserItem of type 3.
     */
    private void addBrandUserItems(List<BaseItem> baseItems, CommunityItemData itemData) {
        if (!TextUtils.isEmpty(itemData.getData())) {
            BrandUserCard brandUserCard = GsonUtil.convertJsonToObj(itemData.getData(), BrandUserCard.class);
            if (brandUserCard != null && !ArrayUtils.isEmpty(brandUserCard.getUsers())) {
                BrandUserItem brandUserItem = new BrandUserItem(3
                        , brandUserCard.getUsers().get(0));
                baseItems.add(brandUserItem);
            }
        }
    }

    // Horizontal padding taken from the post content width
    private int getContentPadding() {
        // The 32dp value is the fallback when no activity is attached. With an activity the result
        // is twice the parent padding plus twice the content padding; for example, 16px and 12px
        // give 2×16 + 2×12 = 56.
        int width = ScreenUtils.dp2px(getContext(), 32.0F);
        if (getActivity() != null) {
            width = getActivity().getResources().getDimensionPixelOffset(R.dimen.community_parent_padding_left_right) * 2
                    + getActivity().getResources().getDimensionPixelOffset(R.dimen.community_content_padding_left_right) * 2;
        }

        return width;
    }

    /**
     * Turns a load-more page of posts into rows using the same banner and post mapping as
     * addPostItems. Null entries in the list are skipped. Passing null posts still runs resetItems
     * and showItems, which is how the failure path swaps the footer.
     */
    private void addPosts(List<Post> posts, boolean isFisp, boolean isLoadMore) {
        List<BaseItem> newItems = null;
        // Runs before startPos is read, so startPos points just past the last real row once any
        // footer has been removed.
        resetItems(isFisp);
        int startPos = items.size();
        if (posts != null) {

            newItems = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                if (post != null) {
                    CommunityPostForceBannerItem forceBannerItem = null;
                    int forceBannerType = post.getForceBannerType();
                    if (forceBannerType > 0) {
                        if (forceBannerType == 7 || forceBannerType == 6) {
                            forceBannerItem = new CommunityPostForceBannerItem(12, post, getContext(), userCacheHelper);
                        } else if (forceBannerType == 8) {
                            forceBannerItem = new CommunityPostForceBannerItem(11, post, getContext(), userCacheHelper);
                        }

                        if (forceBannerItem != null) {
                            forceBannerItem.updateUserInSearch();
                            newItems.add(forceBannerItem);
                        }
                    } else {
                        CommunityPostItem postItem = new CommunityPostItem(5, post, getActivity(), userCacheHelper);
                        postItem.updateUserInSearch();
                        newItems.add(postItem);
                    }
                }
            }
        }
        showItems(newItems, startPos, isFisp, isLoadMore);
    }

    /**
     * With isFisp false the whole list is cleared, and the caller's later notifyDataSetChanged
     * redraws it. With isFisp true only a trailing footer is removed, so the next page is appended
     * after the existing rows.
     */
    private void resetItems(boolean isFisp) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (!isFisp) {
            items.clear();
        } else {
            if (items.size() > 0) {
                // Searches from the end and removes only the first type-1 or type-2 row it finds.
                // Each removal is notified by index so the adapter stays in step with the list
                // before the insert notify in showItems.
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem item = items.get(i);
                    if (item != null) {
                        if (item.itemType == 1) {
                            items.remove(i);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        } else if (item.itemType == 2) {
                            items.remove(i);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends newItems, picks the footer, and then either builds the adapter on first use or
     * notifies it of the change.
     */
    private void showItems(List<BaseItem> newItems, int startPos, boolean isFisp, boolean isLoadMore) {
        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);
        }
        if (items.isEmpty()) {
            showEmptyView(true, false,
                    getContext().getResources().getString(R.string.str_community_search_result_empty));
        } else {
            // Footer choice: isLoadMore adds the type-2 retry row, and otherwise a true loadMore
            // adds the type-1 row. Only one footer is ever added, which is what resetItems relies
            // on when it stops after one removal.
            boolean hasMore = loadMore == null ? false : loadMore;
            // For example, 10 posts plus a type-1 footer make 11 rows. resetItems removes index
            // 10, startPos is 10, and 5 new posts give 15 rows; a true loadMore adds a footer for
            // 16 rows, and the notify below reports 6 rows inserted at position 10.
            if (isLoadMore) {
                items.add(new BaseItem(2));
            } else if (hasMore && !items.isEmpty()) {
                items.add(new BaseItem(1));
            }
            showEmptyView(false, false, null);
        }

        // The adapter is built once, from the first reply. It receives the current items, the
        // operation listener, the click callbacks for links, videos and post windows, and the
        // search key.
        if (adapter == null) {
            adapter = new CommunitySearchResultAdapter(recyclerView, getContext());
            adapter.setPageNameWithId(getPageNameWithId());
            adapter.setItems(items);
            adapter.setOnOperListener(operListener);
            // A link with an empty qbb6 value is ignored and not logged.
            adapter.setArticleClickListener(new CommunityPostArticleItemView.OnItemArticleClickListener() {
                @Override
                public void onItemArticleClick(String qbb6, String logTrackInfo) {
                    if (!TextUtils.isEmpty(qbb6)) {
                        onQbb6Click(qbb6);

                        HashMap<String, String> props = new HashMap<>();
                        props.put("itemType", "compostLink");
                        props.put("itemId", "2");
                        logClick("Click", logTrackInfo, props);
                    }
                }
            });
            adapter.setVideoClickListener(new CommunityPostVideoItemView.OnItemVideoClickListener() {
                @Override
                public void onItemVideoClick(FileItem fileItem, String logTrackInfo) {
                    if (fileItem != null) {
                        // A video with fileData plays through this fragment's playVideo, which
                        // passes this fragment as the intent customizer. Without fileData,
                        // PlayVideoUtils receives the whole FileItem instead.
                        if (fileItem.fileData != null) {
                            playVideo(0, 0, fileItem.local, fileItem.fileData, false, false, false);
                        } else {
                            PlayVideoUtils.playVideo(getActivity(), fileItem);
                        }

                        HashMap<String, String> props = new HashMap<>();
                        props.put("itemType", "compostLink");
                        props.put("itemId", "3");
                        logClick("Click_Video", logTrackInfo, props);
                    }
                }
            });
            // The window's qbb6 URL is opened only when the window item exists. The click is
            // logged for any non-null post row.
            adapter.setOnPostWindowClickCallback(new CommunityPostWindowView.OnPostWindowClickCallback() {
                @Override
                public void OnPostWindowClick(CommunityPostItem item) {
                    if (item != null) {
                        if (item.communityPostWindowItem != null) {
                            onQbb6Click(item.communityPostWindowItem.getQbb6Url());
                        }

                        HashMap<String, String> props = new HashMap<>();
                        props.put("itemType", "compostLink");
                        props.put("itemId", "1");
                        logClick("Click", item.logTrackInfoV2, props);
                    }
                }
            });
            adapter.setKey(searchKey);
            recyclerView.setAdapter(adapter);
        } else {
            // When appending, the insert range runs from startPos to the new end and includes the
            // footer. A cleared and refilled list gets a full refresh instead.
            if (isFisp) {
                adapter.notifyItemRangeInserted(startPos, items.size() - startPos);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates every post row whose pid matches. The like flag is always set and zaning is always
     * cleared, but the count changes and the row is redrawn with likePayload only when success is
     * true.
     */
    private void updateLikeState(long postId, boolean isLike, boolean success) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof CommunityPostItem) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        postItem.isLiked = isLike;
                        postItem.zaning = false;
                        // For example, likeNum 4 with a successful like becomes 5, and a
                        // successful unlike makes it 3. No lower bound is applied here.
                        if (success) {
                            if (isLike) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }

                            if (adapter != null) {
                                adapter.notifyItemChanged(i, CommunitySearchResultAdapter.likePayload);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Post rows are patched only when their uid matches, and they are redrawn with followPayload.
     * Brand-user and recommended-user rows receive every uid and relation through updateShip and
     * are redrawn each time.
     */
    private void updateFollowState(long uid, int relation) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null) {
                    if (item instanceof CommunityPostItem) {
                        CommunityPostItem postItem = (CommunityPostItem) item;
                        // The relation is written only when the row has a userItem, but a matching
                        // row is redrawn in either case.
                        if (postItem.uid == uid) {
                            if (postItem.userItem != null) {
                                postItem.userItem.relation = relation;
                                postItem.isRefresh = false;
                            }
                        } else {
                            continue;
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i, CommunitySearchResultAdapter.followPayload);
                        }
                    } else if (item instanceof BrandUserItem) {
                        BrandUserItem brandUserItem = (BrandUserItem) item;
                        brandUserItem.updateShip(uid, relation);
                        if (brandUserItem.isFollowed) {
                            brandUserItem.focusByClick = true;
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    } else if (item instanceof CommunitySearchRecUserItem) {
                        CommunitySearchRecUserItem recUserItem = (CommunitySearchRecUserItem) item;
                        recUserItem.updateShip(uid, relation);
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adjusts comment counts on type-5 rows whose pid matches. The cast is valid because type 5 is
     * only used for CommunityPostItem in this class.
     */
    private void updateCommentCount(long postId, int replyNum, boolean isComment) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 5) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == postId) {
                        if (isComment) {
                            postItem.commentNum++;
                        } else {
                            postItem.commentNum--;
                            // Both counts are clamped at zero. For example, commentNum 1 and
                            // replyNum 3 with reply_num 3 become 0 and 0, and replyNum 2 with
                            // reply_num 5 becomes 0 instead of -3.
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum -= replyNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }

                if (adapter != null) {
                    adapter.notifyItemChanged(i, CommunitySearchResultAdapter.likePayload);
                }
            }
        }
    }

    /**
     * Built once and reused. It turns taps inside post views into requests to CommunityMgr, screen
     * launches or shares, and log events.
     */
    private void initOperListener() {
        if (operListener == null) {
            operListener = new CommunityPostItemView.OnOperListener() {
                @Override
                public void onLike(long postId, long uid, boolean isLike, String logTrackInfo) {
                    AliAnalytics.logCommunityV3(getPageNameWithId(), "Like", logTrackInfo,
                            AliAnalytics.getLogExtInfo(null, isLike ? "1" : "0", null, null, null, null, null, null));
                    CommunityMgr.getInstance().requestPostLike(postId, uid, isLike);
                }

                @Override
                public void onComment(long postId, boolean isNew, String logTrackInfo) {
                    logClick("Click_Comment", logTrackInfo, null);
                    if (isNew) {
                        if (ConfigUtils.isEmptyUserName()) {
                            ConfigCommonUtils.showFixNameErrorDlg(getContext(), 1, postId);
                        } else {
                            Intent intent = new Intent(getContext(), CommunityNewTopicActivity.class);
                            intent.putExtra("community_from_comment", true);
                            intent.putExtra("community_post_id", postId);
                            getContext().startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                        intent.putExtra("community_post_id", postId);
                        intent.putExtra("community_from_comment", true);
                        getContext().startActivity(intent);
                    }
                }

                // The post is looked up by id, and shareItem returns silently when no row matches.
                @Override
                public void onMoreClick(long uid, long postId) {
                    shareItem(postId, findPostItem(postId), false);
                }

                @Override
                public void onFollow(long postId, long uid, String logTrackInfo) {
                    followUser(postId, uid, logTrackInfo);
                }

                @Override
                public void onAllTopicClick(long topicId, String logTrackInfo) {
                    openTopicDetail(topicId);
                }

                @Override
                public void onSingleClick(int itemType, long postId) {
                    openPostMedia(0, postId, itemType);
                }

                @Override
                public void onThumbClick(int itemType, long postId, int position) {
                    openPostMedia(position, postId, itemType);
                }

                @Override
                public void onAvatarClick(long uid, String logTrackInfo) {
                    openMyCommunity(uid);
                }

                @Override
                public void onShareTagClick(CommunityShareTagItem shareTagItem, String logTrackInfo) {
                    if (shareTagItem != null) {
                        String qbb6 = shareTagItem.qbb6Url;
                        if (!TextUtils.isEmpty(qbb6)) {
                            onQbb6Click(qbb6);
                        }

                        HashMap<String, String> props = new HashMap<>(3);
                        props.put("itemType", "compostLink");
                        props.put("itemId", "0");
                        props.put("title", shareTagItem.postfix);
                        logClick("Click", logTrackInfo, props);
                    }
                }

                @Override
                public void onContentClick(long topicId, String logTrackInfo) {
                    openTopicDetail(topicId);
                }

                // A non-empty qbb6 URL takes priority. Without one, tag type 1 opens the video tag
                // page and any other type, including null, opens the tag host page.
                @Override
                public void onPostTagClick(String qbb6, long tagId, String title, Integer type) {
                    if (TextUtils.isEmpty(qbb6)) {
                        if (type != null && type == 1) {
                            Intent intent = VideoPostTagActivity.buildIntent(getContext(), tagId, title);
                            startActivity(intent);
                        } else {
                            Intent intent = PostTagHostActivity.buildIntent(getContext(), tagId, title);
                            startActivity(intent);
                        }
                    } else {
                        onQbb6Click(qbb6);
                    }

                }
            };
        }
    }

    /**
     * Returns before logging when the post is not in the list. The helper is reused across shares,
     * and the post is looked up again through sharePostId before the share bar is shown.
     */
    private void shareItem(long postId, CommunityPostItem postItem, boolean isTagShare) {
        if (postItem == null) return;

        logClick("Click_Share", BaseItem.getLogTrackInfo(postItem), null);

        sharePostId = postId;
        if (shareHelper == null) {
            shareHelper = new CommunityShareHelper(getBTActivity(), getPageNameWithId());
        }
        CommunityPostItem post = findPostItem(sharePostId);
        shareHelper.showShareBar(post);
    }

    /**
     * Always sends a follow (true) and logs it as a "Like" event with value "1". The waiting
     * dialog shown here is hidden by the follow listener, on success and on failure.
     */
    private void followUser(long postId, long uid, String logTrackInfo) {
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Like", logTrackInfo,
                AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));

        showBTWaittingDialog();
        CommunityMgr.getInstance().requestUserFollow(uid, postId, true);
    }

    /**
     * Logs only when the post is in the list, but opens the detail screen for any id.
     */
    private void openTopicDetail(long postId) {
        CommunityPostItem postItem = findPostItem(postId);
        if (postItem != null) {
            logClick("Click", BaseItem.getLogTrackInfo(postItem), null);
        }
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        getContext().startActivity(intent);
    }

    /**
     * A uid of 0 opens nothing.
     */
    private void openMyCommunity(long uid) {
        if (uid == 0) return;
        Intent intent = MyCommunityActivity.buildIntent(getContext(), uid);
        getContext().startActivity(intent);
    }

    /**
     * Finds the first row whose item type equals postType and whose pid matches. Only post type 5
     * is handled, so other types open nothing.
     */
    private void openPostMedia(int index, long postId, int postType) {
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == postType) {
                if (postType == 5) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postId == postItem.pid) {
                        String logTrackInfo = BaseItem.getLogTrackInfo(postItem);
                        // A video post plays its first video file found by CommunityUtils. An
                        // image post opens the large viewer at the tapped index, with 0 for a
                        // single tap.
                        if (postItem.isVideo) {
                            FileItem fileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                            if (fileItem != null) {
                                logClick("Click_Video", logTrackInfo, null);
                                playVideo(0, 0, fileItem.local, fileItem.fileData, false, false, false);
                            }
                            break;
                        } else {
                            logClick("View_Image", logTrackInfo, null);
                            if (postItem.fileItemList != null) {
                                LargeViewParams params = LargeViewParam.makeParams(postItem.fileItemList);
                                openLargeView(index, params);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the large viewer only when there is at least one image. Saving is allowed, and the
     * tapped index is passed as the start position.
     */
    private void openLargeView(int index, LargeViewParams params) {
        if (params != null && params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
            Intent intent = QbbRouter.with(getContext()).build("qbb6url://app/largeView/base").forIntent();
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("can_save", true);
            intent.putExtra("position", index);
            startActivity(intent);
        }
    }

    /**
     * Passes this fragment twice: as the host, and as the OnPlayVideoCustomIntent whose
     * putCustomExtras adds nothing.
     */
    private void playVideo(long postId, long itemId, boolean local, Object object, boolean isMusic, boolean isBaby, boolean isQbb6) {
        PlayVideoUtils.playVideo(this, postId, itemId, local, object, isMusic, isBaby, isQbb6, this);
    }

    private void initScreenWidth() {
        final Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    /**
     * Linear scan that returns the first post row with the given pid, or null when none matches or
     * the list is empty.
     */
    private CommunityPostItem findPostItem(long postId) {
        CommunityPostItem item = null;
        if (items == null || items.isEmpty()) return item;
        for (BaseItem baseItem : items) {
            if (baseItem == null) continue;
            if (baseItem instanceof CommunityPostItem) {
                item = (CommunityPostItem) baseItem;
                if (item.pid == postId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * errorRes selects the network-error style, and text is the message for the normal empty
     * style.
     */
    private void showEmptyView(boolean show, boolean errorRes, String text) {
        DWViewUtils.setClickableEmptyViewVisibleV2(emptyView, getActivity(), show, errorRes, text, null, R.drawable.ic_search_empty_top_img);
    }

    /**
     * Stores the state for onBTMore's guard. The progress view is visible only in STATE_MORE, that
     * is, during the first search.
     */
    private void setProgressState(int p) {
        state = p;
        if (state == STATE_MORE) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else if (state == STATE_REFRESH) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        } else {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The request is sent before the old rows are cleared, and the reply fills the list again.
     * Calling it with a new key after setKey replaces the old results.
     */
    public void startSearch() {
        if (TextUtils.isEmpty(searchKey)) return;
        setProgressState(STATE_MORE);
        CommunityMgr.getInstance().requestCommunitySearch(searchKey);
        // Rows are cleared only once a list exists, so the very first search skips this step and
        // the adapter gets its key when showItems builds it.
        if (recyclerView != null && items != null && !items.isEmpty()) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (adapter != null) {
            adapter.setKey(searchKey);
        }
    }

    /**
     * Only stores the key; startSearch must be called afterwards to load results for it.
     */
    public void setKey(String key) {
        searchKey = key;
    }

    /**
     * Requests the next page with the saved cursor and keeps the returned id so the reply can be
     * matched. It is ignored while another search or page request is pending.
     */
    @Override
    public void onBTMore() {
        if (state == STATE_NONE) {
            requestId = CommunityMgr.getInstance().requestCommunitySearchItems(searchKey, startId, startIndex, listId);
            setProgressState(STATE_REFRESH);
        }
    }

    /**
     * Taps are dispatched by row class first and then by item type. Positions outside the list are
     * ignored.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if (item != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                if (item instanceof BrandUserItem) {
                    BrandUserItem brandUserItem = (BrandUserItem) item;
                    if (brandUserItem.uid > 0) {
                        openMyCommunity(brandUserItem.uid);
                    }
                    logClick("Click", logTrackInfo, null);
                } else if (item instanceof CommunitySearchIdeaItem) {
                    CommunitySearchIdeaItem searchIdeaItem = (CommunitySearchIdeaItem) item;
                    // Router failures are caught and printed so a bad route does not stop the
                    // click from being logged.
                    try {
                        RouteUrl route = new RouteUrl.Builder("qbb6url://parent/idea/question/detail")
                                .withInt("router", 3)
                                .withLong("key_qid", searchIdeaItem.qid).build();
                        QbbRouter.with(getContext()).build(route).go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logClick("Click", logTrackInfo, null);
                } else if (item instanceof CommunityPostItem) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    openTopicDetail(postItem.pid);
                } else if (item instanceof CommunitySearchIdeaMoreItem) {
                    // Opens a single-category search with type 256, the current key and the idea
                    // title string.
                    try {
                        RouteUrl route = new RouteUrl.Builder("qbb6url://parent/search/single")
                                .withInt("type", 256)
                                .withString("treasury_search_key", searchKey)
                                .withString("title", getResources().getString(R.string.str_community_title_idea))
                                .build();
                        QbbRouter.with(getContext()).build(route).go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logClick("Click_More", logTrackInfo, null);
                } else if (item.itemType == 2) {
                    if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                        onBTMore();
                    } else {
                        ToastUtils.show(getContext(), R.string.err_network_unvaliable);
                    }
                } else if (item.itemType == 10) {
                    CommunityPromItem promItem = (CommunityPromItem) item;
                    if (promItem != null && !TextUtils.isEmpty(promItem.url)) {
                        BTUrl btUrl = BTUrl.parser(promItem.url);
                        if (btUrl != null) {
                            loadBTUrl(promItem.url, null, 1, getPageName());
                        } else {
                            RouterGoUtils.toHelp(getContext(), promItem.url);
                        }

                        logClick("Click", logTrackInfo, null);
                        List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(item);
                        if (adTrackApis != null) {
                            AdMonitor.addMonitorLog(getContext(), adTrackApis, 2);
                        }
                    }

                }
            }
        }
    }

    /**
     * Events without log track info are dropped, so untracked rows produce no log entries.
     */
    private void logClick(String clickName, String logTrackInfo, HashMap<String, String> extProps) {
        if (TextUtils.isEmpty(logTrackInfo)) return;
        AliAnalytics.logCommunityV3(getPageNameWithId(),
                clickName, logTrackInfo, extProps);
    }

    @Override
    public String getPageName() {
        return "Community_Search_Result";
    }

    /**
     * The "up more" callback has no effect because the list only loads pages downward.
     */
    @Override
    public void onUpMore() {

    }

    @Override
    public void putCustomExtras(Intent baseIntent) {

    }
}
