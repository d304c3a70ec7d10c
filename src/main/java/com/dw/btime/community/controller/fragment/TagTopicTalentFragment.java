/*
 * Shows a paged list of recommended users for one category of a post tag, inside a
 * PostTagHostActivity. onRefresh asks for the first page with cursors reset to 0, and onBTMore
 * asks for the next page with the stored cursors. Both share requestId, so only one list request
 * is in flight at a time. Replies arrive on the "/community/post/tag/category/item/list/get"
 * receiver and are checked by request id, category and position. They are then either rebuilt into
 * the list or appended to it as TopicTalentItem rows, with a trailing TYPE_MORE row while more
 * pages exist. Follow taps from the adapter send a follow request, and the
 * "/community/user/follow" reply updates both the cached User and the matching row.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.TagTopicTalentAdapter;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.TopicTalentItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagRecommendUser;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 版块详情 达人页面
 */
public class TagTopicTalentFragment extends BaseFragment
        implements OnItemClickListener, OnLoadMoreListener,IPostTagFragment{
    private RecyclerListView listView;
    private View emptyView;
    private View loadingView;
    private TagTopicTalentAdapter adapter;
    private LinearLayoutManager layoutManager;

    private long tagId;
    private long categoryId;
    /**
     * Rows shown by the adapter: TYPE_TALENT rows, plus at most one TYPE_MORE row at the end. The
     * same list is handed to the adapter in onActivityCreated and is mutated in place by the load
     * handlers.
     */
    private ArrayList<BaseItem> items;
    /**
     * Page position from the arguments, defaulting to -1. isCurrentResponse rejects every reply
     * while this is negative, so a fragment built without a position never shows data.
     */
    private int position;
    /**
     * Holds 0 when no list request is pending. onRefresh and onBTMore only send a request when it
     * is 0, the list receiver resets it on each accepted reply, and onDestroy cancels whatever is
     * still pending.
     */
    private int requestId = 0;
    /**
     * Paging cursor, together with startIdx and listId. All three start at -1, are set to 0 by
     * onRefresh, and are then copied from each reply, where a missing value becomes -1.
     */
    private long startId = -1;
    private int startIdx = -1;
    private long listId = -1;
    /**
     * Picks the reply path: true rebuilds the list and drives the empty and loading views, false
     * appends a page.
     */
    private boolean isRefreshing;
    /**
     * Set in onCreateView when an existing rootView is returned. It makes onViewCreated and
     * onActivityCreated skip rebinding views and recreating the adapter and items.
     */
    private boolean isViewReused;
    /**
     * Keeps the User objects from each list reply so the follow receiver can update the relation
     * on the cached User by uid.
     */
    private CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();

    /**
     * The keys "tid", "cid" and "position" must match the ones read back in onActivityCreated.
     */
    public static TagTopicTalentFragment newInstance(long tagId, long categoryId,int position) {
        Bundle args = new Bundle();
        args.putLong("tid", tagId);
        args.putLong("cid", categoryId);
        args.putInt("position", position);
        TagTopicTalentFragment fragment = new TagTopicTalentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBTMore() {
        // A load-more is dropped while any request, including a refresh, is pending. It sends
        // whatever cursors the last reply left, which are -1 if no page has loaded yet.
        if (requestId == 0) {
            isRefreshing = false;
            requestId = CommunityMgr.getInstance()
                    .requestPostTagCategoryData(tagId, categoryId,position, startId, startIdx, listId);
        }
    }

    @Override
    public void onUpMore() {
    }

    @Override
    public void onVisible() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls return the view kept in rootView, so the
        // fragment's views and list survive being recreated.
        if (null == rootView) {
            isViewReused = false;
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        }
        isViewReused = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isViewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            listView.setLoadMoreListener(this);
            listView.setItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isViewReused) {
            // Missing arguments leave tagId, categoryId and position at their field defaults of 0.
            // Missing keys in a present Bundle give -1.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1);
                categoryId = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }
            items = new ArrayList<>();
            // Follow taps only send the request and log the event with State "1". The row's follow
            // state changes later, when the "/community/user/follow" reply reaches
            // updateFollowRelation.
            adapter = new TagTopicTalentAdapter(listView, tagId, categoryId, getPageNameWithId()) {
                @Override
                public void onClickFollow(long uid, String logTrackInfoV2) {
                    CommunityMgr.getInstance().requestUserFollow(0, uid, true);
                    HashMap<String, String> trackInfo = new HashMap<>();
                    trackInfo.put("State", "1");
                    trackInfo.put("uid", String.valueOf(uid));
                    AliAnalytics.logCommunityV3(TagTopicTalentFragment.this.getPageNameWithId(), "Follow", logTrackInfoV2, trackInfo);

                }
            };
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an outstanding list request so its reply is not handled after the fragment is
        // gone.
        if (requestId != 0) {
            CommunityMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public String getPageNameWithId() {
        // Prefers the host activity's page name so analytics from this fragment are grouped under
        // the host page. It falls back to the base class when the context is another activity.
        PostTagHostActivity hostActivity = getHostActivity();
        if(hostActivity != null){
            return hostActivity.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long categoryId = bundle.getLong("cid");
                int position = bundle.getInt("position",-1);
                // Replies for another request, another category or another position are ignored
                // without touching requestId, so a sibling fragment's reply cannot clear this
                // one's pending state.
                if (!isCurrentResponse(message, categoryId,position)) {
                    return;
                }
                // Cleared before parsing so a new refresh or load-more can start even if this
                // reply turns out empty.
                requestId = 0;
                if (isRefreshing) {
                    stopHostRefreshAnimation();
                }
                if (isMessageOK(message)) {
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) message.obj;
                    if (isRefreshing) {
                        if(res != null){
                            DWViewUtils.setViewGone(loadingView);
                            // Only the first category in the reply is used, and only when its type
                            // is 3 and its item list is non-empty. Anything else falls through to
                            // applyRefreshData(null).
                            List<PostTagCategory> categories  = res.getList();
                            if(ArrayUtils.isNotEmpty(categories)){
                                PostTagCategory postTagCategory = categories.get(0);
                                if(postTagCategory != null && V.ti(postTagCategory.getType(),-1) == 3){
                                    ItemDataList itemDataList = postTagCategory.getItemDataList();
                                    if(itemDataList != null && ArrayUtils.isNotEmpty(itemDataList.getList())){
                                        if(userCacheHelper != null) {
                                            // Users are cached before the rows are built, so later
                                            // follow replies can find them.
                                            userCacheHelper.addUserCache(itemDataList.getUserInfos());
                                        }
                                        applyRefreshData(itemDataList);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached on an empty or unusable reply. It clears the list and shows the
                        // empty view without changing the cursors.
                        applyRefreshData(null);

                    } else {
                        if(res != null){
                            List<PostTagCategory> categories  = res.getList();
                            if(ArrayUtils.isNotEmpty(categories)){
                                PostTagCategory postTagCategory = categories.get(0);
                                if(postTagCategory != null && V.ti(postTagCategory.getType(),-1) == 3){
                                    ItemDataList itemDataList = postTagCategory.getItemDataList();
                                    if(itemDataList != null && ArrayUtils.isNotEmpty(itemDataList.getList())){
                                        if(userCacheHelper != null) {
                                            userCacheHelper.addUserCache(itemDataList.getUserInfos());
                                        }
                                        appendLoadMoreData(itemDataList);
                                        return;
                                    }
                                }
                            }
                        }
                        // An unusable page removes the TYPE_MORE row and adds no new one, which
                        // ends paging.
                        appendLoadMoreData(null);
                    }
                } else {
                    // A failed refresh shows the empty view and an error. A failed load-more
                    // changes nothing, so the existing rows and the more row stay as they were.
                    if (isRefreshing) {
                        DWViewUtils.setViewGone(loadingView);
                        DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                        ConfigCommonUtils.showError(getContext(),
                                getErrorInfo(message));
                    }
                }
            }
        });


        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (isMessageOK(message)) {
                    int relation = 0;
                    // The uid comes from the message bundle, not from the response body, and
                    // defaults to 0.
                    long uid = message.getData().getLong("uid", 0);
                    UserRelationRes res = (UserRelationRes) message.obj;
                    // When the reply carries no relation, relation stays 0 and the cache is not
                    // touched. The row is still set to 0, and the unfollow tip is shown.
                    if (res != null && res.getRelation() != null) {
                        relation = res.getRelation();
                        User user = userCacheHelper.getUserInCache(uid);
                        if (user != null) {
                            user.setRelation(relation);
                        }
                    }
                    updateFollowRelation(uid, relation);
                    if (isFragmentVisible()) {
                        // Relations 1 and 2 count as following. Every other value, including 0, is
                        // reported as an unfollow.
                        if (relation == 1 || relation == 2) {
                            ConfigCommonUtils.showFastTipInfo(getContext(), R.string.str_community_follow_success);

                        } else {
                            ConfigCommonUtils.showFastTipInfo(getContext(), R.string.str_community_unfollow_success);

                        }
                    }
                } else {
                    if (isFragmentVisible()) {
                        // Network failures are shown by their error code, and other failures by
                        // the message's error info. Both are shown only while the fragment is
                        // visible.
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(getContext(), message.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(),
                                    getErrorInfo(message));
                        }
                    }
                }
            }
        });

    }

    private boolean isCurrentResponse(Message message, long categoryId,int position) {
       // All three checks must hold: the message matches the pending requestId, the category id
       // matches, and the position matches and is not negative.
       return ConfigCommonUtils.isRequestIdOk(requestId, message) && categoryId == this.categoryId
                && this.position == position && this.position >= 0;
    }

    private void stopHostRefreshAnimation() {
        PostTagHostActivity activity = getHostActivity();
        if(activity != null){
            activity.stopRefreshAnimation();
        }
    }

    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Returns false when a request is already pending, so the caller knows no refresh was
        // started and that isRefreshing was left unchanged.
        if (requestId == 0) {
            isRefreshing = true;
            // Zeroed cursors ask the server for the first page.
            startId = 0;
            startIdx = 0;
            listId = 0;
            requestId = CommunityMgr.getInstance()
                    .requestPostTagCategoryData(tagId,categoryId,position, startId, startIdx, listId);
            return true;
        }
        return false;
    }

    @Override
    public void showLoadingView() {
        DWViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Guards against clicks on stale positions after the list has changed.
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        if (baseItem == null) {
            return;
        }
        // Only talent rows react to clicks. The TYPE_MORE row is ignored.
        if (baseItem.itemType == TagTopicTalentAdapter.TYPE_TALENT) {
            TopicTalentItem topicTalentItem = (TopicTalentItem) baseItem;
            CommunityUserItem userItem = null;
            if (topicTalentItem.getUserItem() != null) {
                userItem = topicTalentItem.getUserItem();
            }
            // Without a user item no profile screen opens, but the click is still logged with
            // tagId and Cid.
            if (userItem != null) {
                Intent intent = MyCommunityActivity.buildIntent(getContext(), userItem.uid);
                startActivity(intent);
            }
            //埋点 点击
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                    topicTalentItem.logTrackInfoV2, buildTrackParams());

        }
    }

    private HashMap<String, String> buildTrackParams() {
      HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("tagId", String.valueOf(tagId));
        hashMap.put("Cid", String.valueOf(categoryId));
        return hashMap;
    }

    /**
     * The host is found through the context. Any other activity yields null, and callers then skip
     * host-only actions.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if(context instanceof PostTagHostActivity){
            return (PostTagHostActivity) context;
        }
        return null;
    }


    /**
     * Rebuilds the list from a first-page reply. For example, a reply with three entries, of which
     * only one has type 13 and a parsable data string, yields one talent row marked first. A
     * TYPE_MORE row follows it if any cursor is at least 0.
     */
    private void applyRefreshData(ItemDataList itemDataList) {
        // Empties the list before refilling it, so a null reply leaves it empty and the empty view
        // visible.
        items = ArrayUtils.emptyArrayList(items);
        List<MItemData> rawList = null;
        if (itemDataList != null) {
            startId = V.tl(itemDataList.getStartId(), -1);
            startIdx = V.ti(itemDataList.getStartIdx(), -1);
            listId = V.tl(itemDataList.getListId(), -1);
            rawList = itemDataList.getList();
            if (ArrayUtils.isNotEmpty(rawList)) {
                MItemData itemData;
                TopicTalentItem topicTalentItem;
                PostTagRecommendUser talent;
                for (int i = 0; i < rawList.size(); i++) {
                    itemData = rawList.get(i);
                    // Only entries of type 13 with non-empty data are parsed. Other entries are
                    // skipped but still count toward rawList being non-empty.
                    if(itemData != null && !TextUtils.isEmpty(itemData.getData())
                            && V.ti(itemData.getType()) == 13){
                        talent = GsonUtil.convertJsonToObj(itemData.getData(), PostTagRecommendUser.class);
                        if (talent != null) {
                            topicTalentItem = new TopicTalentItem(talent, TagTopicTalentAdapter.TYPE_TALENT);
                            // Only the first talent row added in a refresh is flagged first.
                            if (items.isEmpty()) {
                                topicTalentItem.first = true;
                            }
                            items.add(topicTalentItem);
                        }
                    }
                }
            }
        }

        /***加载更多***/
        if ((startId >= 0 || startIdx >= 0 || listId >= 0)
                && ArrayUtils.isNotEmpty(rawList)
                && ArrayUtils.isNotEmpty(items)) {
            items.add(new BaseItem(TagTopicTalentAdapter.TYPE_MORE));
        }
        DWViewUtils.setViewGone(loadingView);
        // The empty view shows only when no rows were built.
        DWViewUtils.setEmptyViewVisible(emptyView, getContext(), ArrayUtils.isEmpty(items), false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void appendLoadMoreData(ItemDataList itemDataList) {
        // Scans from the end because the more row is kept last. Only the first match found is
        // removed, and this happens before new rows are added so the more row ends up last again.
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).itemType == TagTopicTalentAdapter.TYPE_MORE) {
                    items.remove(i);
                    break;
                }
            }
        }
        // A null page only removes the more row. The cursors keep their old values.
        if (itemDataList != null) {
            startId = V.tl(itemDataList.getStartId(), -1);
            startIdx = V.ti(itemDataList.getStartIdx(), -1);
            listId = V.tl(itemDataList.getListId(), -1);
            List<MItemData> rawList = itemDataList.getList();
            if (ArrayUtils.isNotEmpty(rawList)) {
                MItemData itemData;
                TopicTalentItem topicTalentItem;
                PostTagRecommendUser talent;
                for (int i = 0; i < rawList.size(); i++) {
                    itemData = rawList.get(i);
                    if(itemData != null && !TextUtils.isEmpty(itemData.getData())
                            && V.ti(itemData.getType()) == 13){
                        talent = GsonUtil.convertJsonToObj(itemData.getData(), PostTagRecommendUser.class);
                        if (talent != null) {
                            topicTalentItem = new TopicTalentItem(talent, TagTopicTalentAdapter.TYPE_TALENT);
                            if (ArrayUtils.isEmpty(items)) {
                                topicTalentItem.first = false;
                            }
                            items.add(topicTalentItem);
                        }
                    }
                }
            }

            /***加载更多***/
            if ((startId >= 0 || startIdx >= 0 || listId >= 0)
                    && ArrayUtils.isNotEmpty(rawList)
                    && ArrayUtils.isNotEmpty(items)) {
                items.add(new BaseItem(TagTopicTalentAdapter.TYPE_MORE));
            }
        }

        // The whole list is redrawn, because rows were both removed and appended.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新关注状态
     */
    private void updateFollowRelation(long uid, int relation) {
        // The scan stops at the first talent row whose user matches the uid. If no row matches,
        // nothing is redrawn, though the cached User may already have been updated.
        int index = -1;
        if (items != null) {
            BaseItem baseItem;
            TopicTalentItem topicItem;
            for (int i = 0; i < items.size(); i++) {
                baseItem = items.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TagTopicTalentAdapter.TYPE_TALENT) {
                        //更新对应ID内关注状态
                        topicItem = (TopicTalentItem) baseItem;
                        if (topicItem.getUserItem() != null && topicItem.getUserItem().uid == uid) {
                            topicItem.getUserItem().relation = relation;
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        // Only the changed row is redrawn, rather than the whole list.
        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }


}
